/*
 * Implements a stepper row that keeps its value, bounds and step as ints scaled by 100. The minus
 * and plus buttons first move current by one scaled unit within min..max. applyChange then snaps
 * the old value to a multiple of step, computes a target one step away in the same direction, and
 * reports both as unscaled floats through onValueChanged. A subclass decides what to keep and
 * calls setValue, which stores the new value and refreshes the row when it differs. The minus and
 * plus icons are tinted gray at the matching bound.
 */
package app.ui.item;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ColorResources;
import com.syrovia.view.ViewIds;
import com.syrovia.view.DrawableIds;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemBase;

public abstract class StepperItem extends ItemBase {
	private int min;
	private int max;
	private final int step;
	private int current;
	private final boolean editable;
	/**
	 * All stored ints are float values times 100, so 2.5 is held as 250.
	 */
	private final float scale = 100.0f;

	public StepperItem(Object hint, float value, float minValue, float maxValue) {
		this(null, hint, value, minValue, maxValue, true);
	}

	public StepperItem(Object name, Object hint, float value, float minValue, float maxValue, boolean editable) {
		this(name, hint, value, minValue, maxValue, 1.0f, editable);
	}

	public StepperItem(
		Object name, Object hint, float currentValue, float minValue, float maxValue, float step, boolean editable
	) {
		super(name, hint);
		this.current = (int) (currentValue * scale);
		this.min = (int) (minValue * scale);
		this.max = (int) (maxValue * scale);
		// Casting truncates. snap divides by step, so step must scale to a nonzero int.
		this.step = (int) (step * scale);
		this.editable = editable;
	}

	// 按步长对齐旧值，并按变更方向计算目标值后通知子类
	private void applyChange(View view, int oldValue, int newValue) {
		// With step 100, pressing plus at 250 gives _f = 200 and _t = 300, reported as (2.0, 3.0).
		// Pressing minus at 250 gives _f = 200 and _t = 100, reported as (2.0, 1.0).
		int _f = snap(oldValue);

		int _t = _f;
		if (oldValue < newValue) {
			_t = snap(step + _f);
		}
		else if (oldValue > newValue) {
			_t = snap(_f - step);
		}

		// newValue is used only to pick the direction; the target is always derived from the
		// snapped old value.
		onValueChanged(view, (float) _f / scale, (float) _t / scale);
	}

	private int snap(int v) {
		return (v / step) * step;
	}

	/**
	 * Reports the snapped value, so current 250 with step 100 reads as 2.0.
	 */
	public float getValue() {
		return (float) snap(current) / scale;
	}

	protected abstract void onValueChanged(View view, float fromValue, float toValue);

	protected abstract Object getValueText();

	protected void onValueClick(View view) {}

	@Override
	protected View initView(View view, ViewGroup parent) {
		if (view == null) {
			int layoutId = LayoutRes.layout_item_steppervalue_ios;
			view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
		}
		ImageView imageView = view.findViewById(ViewIds.listitem_icon_begin);
		TextView nameView = view.findViewById(ViewIds.listitem_name);
		IOSImageView minusImage = view.findViewById(ViewIds.img_minus);
		minusImage.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_minus_min));
		final View itemView = view;
		minusImage.setOnClickListener(e -> {
			// Nothing happens at the lower bound. Otherwise current is decremented before the
			// callback, so the one-unit move stays even if the subclass ignores it.
			if (this.current <= this.min)
				return;
			applyChange(itemView, this.current, --this.current);
		});
		AutoScaleTextView valueView = view.findViewById(ViewIds.listitem_value);
		if (editable) {
			valueView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
			valueView.setOnClickListener(e -> onValueClick(valueView));
		}
		else {
			valueView.setTextColor(ResourceUtils.getColor(ColorResources.iOS_listValueColor));
		}

		IOSImageView addImage = view.findViewById(ViewIds.img_add);
		addImage.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_add_max));
		addImage.setOnClickListener(e -> {
			if (this.current >= this.max)
				return;
			applyChange(itemView, this.current, ++this.current);
		});

		// When the layout has no listitem_name view, initView returns null after the button
		// listeners have been set.
		if (nameView == null) {
			return null;
		}

		ColorStateList grayColorList = ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
		ColorStateList baseColorList = ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
		// Each button is gray when current sits on its bound and base-colored otherwise; when min
		// equals max, both are gray.
		if (this.current == this.min && this.current == this.max) {
			minusImage.setImageTintList(grayColorList);
			addImage.setImageTintList(grayColorList);
		}
		else if (this.current == this.min) {
			minusImage.setImageTintList(grayColorList);
			addImage.setImageTintList(baseColorList);
		}
		else if (this.current == this.max) {
			minusImage.setImageTintList(baseColorList);
			addImage.setImageTintList(grayColorList);
		}
		else {
			minusImage.setImageTintList(baseColorList);
			addImage.setImageTintList(baseColorList);
		}

		if (ViewUtils.setImageContent(imageView, beginIcon)) {
			imageView.setVisibility(View.VISIBLE);
		}
		else {
			imageView.setVisibility(View.GONE);
		}
		ViewUtils.setTextContent(nameView, getShownName());

		Object valueText = getValueText();
		// Only String results are applied. Any other type leaves the value view's previous text in
		// place.
		if (valueText instanceof String) {
			valueView.setText((String) valueText);
		}

		return view;
	}

	public void setValue(float value) {
		float current = this.current;
		// The new value is compared in scaled floats but stored truncated, so 1.237 is compared as
		// 123.7 and stored as 123.
		float newValue = value * this.scale;

		if (current != newValue) {
			this.current = (int) newValue;
			refreshView();
		}
	}
}
