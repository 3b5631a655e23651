/*
 * A stepper row with first, minus, plus and last buttons around a value label. Values are scaled
 * by 100 and kept as ints. Minus and plus move the stored value by one hundredth, and applyStep
 * turns that move into a whole step reported through the abstract onStepChange. First and last
 * report a jump to the bound through the same callback without changing the stored value. Button
 * styling is chosen at bind time from where the value sits in its range.
 */
package app.ui.item;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.ColorResources;
import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.common.ShapeDrawables;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemBase;

public abstract class SteppedValueItem extends ItemBase {

    // Values are kept as integers in hundredths of the float value
    private int value;
    /**
     * Bounds in the same hundredths as value; minus and plus stop at them, and equality with them
     * selects the button styling.
     */
    private int minValue;
    private int maxValue;
    /**
     * Step size in hundredths; it must be non-zero after scaling, since snapToStep divides by it.
     */
    private final int step;
    private final float scale = 100.0f;
    private final boolean valueClickable;

    public SteppedValueItem(Object key, Object value, float floatValue, float minValue, float maxValue, float step, boolean valueClickable) {
        super(key, value);
        // Each cast truncates toward zero rather than rounding; for example 1.25f, 0f, 3f and 0.5f
        // give value 125, min 0, max 300 and step 50.
        this.value = (int) (floatValue * scale);
        this.minValue = (int) (minValue * scale);
        this.maxValue = (int) (maxValue * scale);
        this.step = (int) (step * scale);
        this.valueClickable = valueClickable;
    }

    /**
     * Integer division drops the remainder toward zero: with step 50, 130 gives 100 and -130 gives
     * -100.
     */
    private int snapToStep(int value) {
        return (value / step) * step;
    }

    /**
     * Only the direction of the one-hundredth move matters. With step 50, plus moves 100 to 101:
     * oldStep is 100, newStep is snap(150) = 150, so onStepChange gets 1.0 and 1.5. Minus moves
     * 100 to 99, and newStep is snap(50) = 50, giving 1.0 and 0.5.
     */
    private void applyStep(View view, int oldValue, int snapValue) {
        int oldStep = snapToStep(oldValue);
        int newStep = oldStep;
        if (oldValue < snapValue) {
            newStep = snapToStep(oldStep + step);
        } else if (oldValue > snapValue) {
            newStep = snapToStep(oldStep - step);
        }
        float oldFloat = oldStep / scale;
        float newFloat = newStep / scale;
        onStepChange(view, oldFloat, newFloat);
    }

    protected abstract void onStepChange(View view, float oldValue, float newValue);

    /**
     * Returns the stored value rounded down to a whole step, so a stored 99 with step 50 reads as
     * 0.5.
     */
    public float getValue() {
        return snapToStep(value) / scale;
    }

    protected abstract Object getValueSource();

    protected void onValueClick(View view) {
    }

    /**
     * The int field is widened to float for the comparison. Only a differing value is stored,
     * truncated to hundredths, and followed by refreshView.
     */
    public void setValue(float value) {
        float scaledValue = value * scale;
        if (this.value != scaledValue) {
            this.value = (int) scaledValue;
            refreshView();
        }
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(Layout2.layout_item_steppervalue3_ios, null);
        }
        View itemView = convertView;

        ImageView icon_begin = (ImageView) itemView.findViewById(ViewIds.listitem_icon_begin);
        AutoScaleTextView name = (AutoScaleTextView) itemView.findViewById(ViewIds.listitem_name);
        if (null == name) {
            return null;
        }

        LinearLayout layout_first = itemView.findViewById(ViewIds.layout_first);
        // Reports a jump from the current, unsnapped value to the minimum; the stored value is
        // left unchanged.
        layout_first.setOnClickListener(v -> onStepChange(itemView, value / scale, minValue / scale));
        IOSImageView img_first = itemView.findViewById(ViewIds.img_first);

        LinearLayout layout_minus = itemView.findViewById(ViewIds.layout_minus);
        // Here value still means the field, because the local TextView named value is declared
        // further down; below that point the handlers must write this.value. A press at or below
        // minValue does nothing.
        layout_minus.setOnClickListener(v -> {
            if (value <= minValue)
                return;
            int oldValue = value;
            value -= 1;
            applyStep(itemView, oldValue, value);
        });
        IOSImageView img_minus = itemView.findViewById(ViewIds.img_minus);

        AutoScaleTextView value = itemView.findViewById(ViewIds.listitem_value);
        // When clickable, the label gets the base color and forwards taps to onValueClick, which
        // does nothing unless overridden.
        if (valueClickable) {
            value.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
            value.setOnClickListener(v -> onValueClick(value));
        } else {
            value.setTextColor(ResourceUtils.getColor(ColorResources.iOS_listValueColor));
        }

        LinearLayout layout_add = itemView.findViewById(ViewIds.layout_add);
        // Mirrors minus in the other direction; a press at or above maxValue does nothing.
        layout_add.setOnClickListener(v -> {
            if (this.value >= maxValue)
                return;
            int oldValue = this.value;
            this.value += 1;
            applyStep(itemView, oldValue, this.value);
        });
        IOSImageView img_add = itemView.findViewById(ViewIds.img_add);

        LinearLayout layout_last = itemView.findViewById(ViewIds.layout_last);
        layout_last.setOnClickListener(v -> onStepChange(itemView, this.value / scale, maxValue / scale));
        IOSImageView img_last = itemView.findViewById(ViewIds.img_last);

        ColorStateList csl_normal = ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.iOS_separateForegroundNormal));
        ColorStateList csl_selected = ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.iOS_separateForegroundSelected));
        GradientDrawable drawable_selected = ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorResources.iOS_separateBackgroundSelected), true, true, 16.0f);
        GradientDrawable drawable_normal = ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorResources.iOS_separateBackgroundNormal), true, true, 16.0f);
        value.setBackground(drawable_normal);
        // Buttons that lead past an end of the range get the normal look and the rest get the
        // selected look. At the minimum, first and minus are normal; at the maximum, add and last
        // are; when minimum equals maximum all four are normal. Equality is tested on the
        // unsnapped stored value.
        if (this.value == minValue && this.value == this.maxValue) {
            img_first.setImageTintList(csl_normal);
            layout_first.setBackground(drawable_normal);
            img_minus.setImageTintList(csl_normal);
            layout_minus.setBackground(drawable_normal);
            img_add.setImageTintList(csl_normal);
            layout_add.setBackground(drawable_normal);
            img_last.setImageTintList(csl_normal);
            layout_last.setBackground(drawable_normal);
        } else if (this.value == minValue) {
            img_first.setImageTintList(csl_normal);
            layout_first.setBackground(drawable_normal);
            img_minus.setImageTintList(csl_normal);
            layout_minus.setBackground(drawable_normal);
            img_add.setImageTintList(csl_selected);
            layout_add.setBackground(drawable_selected);
            img_last.setImageTintList(csl_selected);
            layout_last.setBackground(drawable_selected);
        } else if (this.value == maxValue) {
            img_first.setImageTintList(csl_selected);
            layout_first.setBackground(drawable_selected);
            img_minus.setImageTintList(csl_selected);
            layout_minus.setBackground(drawable_selected);
            img_add.setImageTintList(csl_normal);
            layout_add.setBackground(drawable_normal);
            img_last.setImageTintList(csl_normal);
            layout_last.setBackground(drawable_normal);
        } else {
            img_first.setImageTintList(csl_selected);
            layout_first.setBackground(drawable_selected);
            img_minus.setImageTintList(csl_selected);
            layout_minus.setBackground(drawable_selected);
            img_add.setImageTintList(csl_selected);
            layout_add.setBackground(drawable_selected);
            img_last.setImageTintList(csl_selected);
            layout_last.setBackground(drawable_selected);
        }

        // The icon and the value label are hidden when their setter reports no content.
        icon_begin.setVisibility(ViewUtils.setImageContent(icon_begin, beginIcon) ? View.VISIBLE : View.GONE);
        ViewUtils.setTextContent(name, getShownName());
        value.setVisibility(ViewUtils.setTextContent(value, getValueSource()) ? View.VISIBLE : View.GONE);
        return itemView;
    }
}
