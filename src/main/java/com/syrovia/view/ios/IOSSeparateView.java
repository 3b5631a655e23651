/*
 * Lays out a row or column of text options, with one IOSTextView child for each entry of the
 * contents list, and tracks which option is selected. The content setters fill contents and then
 * call updateViews. updateViews adds or removes children to match the list, then reapplies each
 * child's text and a state-based rounded background. Colors, sizes and the separator gap are read
 * from XML attributes, with resource defaults, before the first content is loaded. Selection lives
 * in selectedIndex and shows through each child's selected state; a click only reports the old and
 * clicked index to the change listener. Indexes listed as not supported get no click listener and
 * a single-color background.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.TextViewCompat;

import com.syrovia.common.DimenResources;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ColorResources;
import com.syrovia.view.DimenResourceIds;
import com.syrovia.view.OnOpeProgressListener;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StyleableRes;

import java.util.ArrayList;
import java.util.List;


public class IOSSeparateView extends LinearLayout implements View.OnClickListener {
    /**
     * 选项之间的间隙的宽度和高度。
     */
    protected int separatorWidth;
    /**
     * iOSStyleView的控件内容大小
     */
    protected int textSize;
    /**
     * 控件背景是否经过了替换。
     */
    protected boolean customBackground;
    /**
     * 选中项目的背景颜色
     */
    protected int backgroundSelected;
    /**
     * 未选中项目的背景颜色
     */
    protected int backgroundNormal;
    /**
     * 选中项目的字体颜色
     */
    protected int foregroundSelected;
    /**
     * 字体颜色
     */
    protected int foregroundNormal;
    /**
     * 不支持的功能项
     */
    protected List<Integer> notSupportedIndexes;
    /**
     * 不支持项目的颜色
     */
    protected int notSupportedColor;
    /**
     * 选项内容列表。
     */
    protected final ArrayList<CharSequence> contents = new ArrayList<CharSequence>();
    /**
     * 选项改变事件的监听者。
     */
    protected IOSStyleView.OnSelectionChanged changedListener;
    /**
     * 操作进度的监听者。
     */
    protected OnOpeProgressListener progressListener;
    /**
     * 选中的选项的索引，-1 表示未选中。
     */
    protected int selectedIndex;
    /**
     * 选择项目的高度
     */
    private int itemHeight;

    public IOSSeparateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These two fields are set before initAttributes because it ends by loading contents, and
        // updateViews then reads both.
        notSupportedIndexes = new ArrayList<Integer>();
        selectedIndex = -1;

        initAttributes(context, attrs, 0);
    }

    /**
     * A null list counts as no unsupported indexes, so setNotSupportedIndexList(null) makes every
     * option clickable again.
     */
    private boolean isNotSupported(int index) {
        if (notSupportedIndexes != null && notSupportedIndexes.contains(index)) {
            return true;
        }
        return false;
    }

    /**
     * Each attribute falls back to a dimension or color resource when XML leaves it out. Content
     * is loaded last so that the items it creates already see these sizes and colors.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        /*obtain xml attr set*/
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.IOSSeparateView);

        Resources res = getResources();
        int iOS_segment_seperator_width = res.getDimensionPixelSize(DimenResourceIds.iOS_segment_seperator_width);
        separatorWidth = a.getDimensionPixelSize(StyleableRes.IOSSeparateView_separatorWidth, iOS_segment_seperator_width);
        int iOS_segment_text_size = res.getDimensionPixelSize(DimenResourceIds.iOS_segment_text_size);
        textSize = a.getDimensionPixelSize(StyleableRes.IOSSeparateView_separateTextSize, iOS_segment_text_size);
        int iOS_separateForegroundNormal = res.getColor(ColorResources.iOS_separateForegroundNormal);
        foregroundNormal = a.getColor(StyleableRes.IOSSeparateView_separateForegroundNormal, iOS_separateForegroundNormal);
        int iOS_separateBackgroundNormal = res.getColor(ColorResources.iOS_separateBackgroundNormal);
        backgroundNormal = a.getColor(StyleableRes.IOSSeparateView_separateBackgroundNormal, iOS_separateBackgroundNormal);
        int iOS_separateForegroundSelected = res.getColor(ColorResources.iOS_separateForegroundSelected);
        foregroundSelected = a.getColor(StyleableRes.IOSSeparateView_separateForegroundSelected, iOS_separateForegroundSelected);
        int iOS_separateBackgroundSelected = res.getColor(ColorResources.iOS_separateBackgroundSelected);
        backgroundSelected = a.getColor(StyleableRes.IOSSeparateView_separateBackgroundSelected, iOS_separateBackgroundSelected);
        int MY_HIG_BACKGROUND_COLOR = res.getColor(ColorResources.MY_HIG_BACKGROUND_COLOR);
        notSupportedColor = a.getColor(StyleableRes.IOSSeparateView_separateNotSupport, MY_HIG_BACKGROUND_COLOR);
        //选项的默认高度。
        itemHeight = (int) ResourceUtils.getDimension(DimenResources.sw_dp_48);
        // Padding acts as the border around the items. The check reads only the left side, and the
        // default then replaces all four sides.
        if (getPaddingLeft() <= 0) {
            int padding = res.getDimensionPixelSize(DimenResourceIds.iOS_segment_border_width);
            setPadding(padding, padding, padding, padding);
        }

        if (getBackground() == null) {
            setBackground(null);
        }

        // A missing content attribute gives null, which setSeparates treats as empty, so no
        // children are created.
        setSeparates(a.getString(StyleableRes.IOSSeparateView_separateContentList));
        a.recycle();
    }

    /**
     * updateViews removes every child here and also resets the selection to -1, since any index is
     * then out of range.
     */
    public void clearSeparates() {
        contents.clear();
        updateViews();
    }

    /**
     * Checks against the child count, not the content count; the two match after each updateViews.
     */
    public IOSTextView getSeparateView(int index) {
        if (index >= 0 && index < getChildCount()) {
            return (IOSTextView) getChildAt(index);
        }
        return null;
    }

    /**
     * 创建单个选项的视图。
     *
     * @returns 已创建的新视图，不为空
     */
    protected IOSTextView createSeparateView(int index) {
        // The index decides whether the child gets a leading separator margin and whether it is
        // clickable, based on the unsupported list at creation time.
        IOSTextView alert = new IOSTextView(getContext());

        // Weight 1 with a zero size on the main axis shares the length evenly among the items.
        // Only items after the first get separatorWidth as a top or left margin, which forms the
        // gap.
        if (getOrientation() == VERTICAL) {
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, 0, 1);
            lparam.gravity = Gravity.CENTER;
            if (index > 0) {
                lparam.topMargin = separatorWidth;
            }
            alert.setLayoutParams(lparam);
        } else {
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(
                    0, LayoutParams.MATCH_PARENT, 1);
            lparam.gravity = Gravity.CENTER;
            if (index > 0) {
                lparam.leftMargin = separatorWidth;
            }
            alert.setLayoutParams(lparam);
        }
        alert.setHeight(itemHeight);

        // This is a quarter of the space left over after the text. For example, itemHeight 96 px
        // and textSize 32 px give (96 - 32) / 2 / 2 = 16 px above and below.
        int verticalPive = (itemHeight - textSize) / 2 / 2;

        //设置内边距。
        alert.setPadding(1, verticalPive, 1, verticalPive);

        // The text is white and IOSTextView tints it per state with these lighting colors. Pressed
        // is 0, so the pressed state is skipped there and the selected or normal color stays.
        alert.setTextColor(Color.WHITE);
        alert.setLightingColorNormal(foregroundNormal);
        alert.setLightingColorPressed(0);
        alert.setLightingColorSelected(foregroundSelected);

        alert.setGravity(Gravity.CENTER);
        alert.setSelected(false);
        // Unsupported options get no click listener, so onClick never sees their index.
        if (!isNotSupported(index)) {
            alert.setOnClickListener(this);
        }
        alert.setSingleLine(false);

        // On API 27 and above with a positive size, the text shrinks uniformly to fit, between 1
        // px and textSize. Otherwise textSize is applied as a fixed pixel size.
        if (this.textSize > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            TextViewCompat.setAutoSizeTextTypeWithDefaults(alert, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(alert, 1, this.textSize, alert.getAutoSizeStepGranularity(), TypedValue.COMPLEX_UNIT_PX);
        } else {
            alert.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        }
        alert.setVisibility(View.VISIBLE);

        return alert;
    }

    /**
     * 创建选项的背景，不支持的选项使用单色背景。
     */
    protected Drawable createBackgroundDrawable(int index) {
        // One radius fills all eight values, an x and a y radius for each corner. The single
        // RoundRectShape is shared by both state drawables, and each has its own paint color.
        float radius = getResources().getDimensionPixelSize(DimenResourceIds.iOS_segment_corner_radius);
        float[] roundedRectangle = new float[]{
                radius, radius, radius, radius, radius, radius, radius, radius};

        RoundRectShape shapeDrawable = new RoundRectShape(roundedRectangle, null, null);
        ShapeDrawable shapeSelected = new ShapeDrawable(shapeDrawable);

        // An unsupported option gets one drawable in notSupportedColor with no state list, so
        // selecting it shows no change.
        if (isNotSupported(index)) {
            shapeSelected.getPaint().setColor(notSupportedColor);
            return shapeSelected;
        }

        shapeSelected.getPaint().setColor(backgroundSelected);

        ShapeDrawable shapeNormal = new ShapeDrawable(shapeDrawable);
        shapeNormal.getPaint().setColor(backgroundNormal);

        // StateListDrawable uses the first matching entry, so the selected entry must come before
        // EMPTY_STATE_SET, which matches any state.
        StateListDrawable rtv = new StateListDrawable();
        rtv.addState(SELECTED_STATE_SET, shapeSelected);
        rtv.addState(EMPTY_STATE_SET, shapeNormal);

        return rtv;
    }

    /**
     * 返回未选中项目的背景颜色。
     */
    public int getBackgroundNormal() {
        return backgroundNormal;
    }

    /**
     * 返回选中项目的背景颜色。
     */
    public int getBackgroundSelected() {
        return backgroundSelected;
    }

    /**
     * 返回未选中项目的文本颜色。
     *
     * @returns 文本颜色
     */
    public int getForegroundNormal() {
        return foregroundNormal;
    }

    /**
     * 返回选中项目的文本颜色。
     *
     * @returns 文本颜色
     */
    public int getForegroundSelected() {
        return foregroundSelected;
    }

    /**
     * 按选中索引取得选中的内容。
     *
     * @returns 选中项的内容，没有选中时返回 null。
     */
    public CharSequence getSelectedContent() {
        // A negative value means nothing is selected. setSelectedIndex and updateViews keep a
        // non-negative index below the content count.
        if (selectedIndex < 0) {
            return null;
        }
        return contents.get(selectedIndex);
    }

    /**
     * 返回选中的选项索引。参见 setSelectedIndex
     *
     * @returns 选中选项的索引，如果没有选中，则返回 -1。
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 返回选项的数量。参见 setSeparateCount
     *
     * @returns 非负整数。
     */
    public int getSeparateCount() {
        return contents.size();
    }

    /**
     * 返回选项的文本大小。参见 setSeparateTextSize
     */
    public int getSeparateTextSize() {
        return textSize;
    }

    /**
     * 返回选项之间分隔的宽度。参见 setSeperatorWidth
     *
     * @returns 分隔的宽度 (px)
     */
    public int getSeperatorWidth() {
        return separatorWidth;
    }

    /**
     * 设置指定选项的选中状态。
     */
    protected void setChildSelected(int index, boolean selected) {
        // Bounds come from the content count, so updateViews must already have created a child at
        // each such index.
        if (index >= 0 && index < getSeparateCount()) {
            View v = getChildAt(index);
            v.setSelected(selected);
        }
    }

    /**
     * 按内容列表增删子视图，并更新文本和背景。
     */
    protected void updateViews() {
        int i;
        int count = getSeparateCount();
        int childCount = getChildCount();

        // Children are only added or removed at the end. For example, 3 children and 5 entries
        // adds children for indexes 3 and 4, while 5 children and 3 entries removes the last two.
        // Existing children are reused, so their margins and listeners are not rebuilt here.
        if (count != childCount) {
            for (i = childCount; i < count; i++) {
                IOSTextView alert = createSeparateView(i);
                addView(alert);
            }

            for (i = childCount; i > count; i--) {
                removeView(getChildAt(i - 1));
            }
        }

        // Text and background are reapplied to every child on each pass, which is how background
        // color changes and the unsupported list take effect. Each pass creates a new drawable for
        // each child.
        for (i = 0; i < count; i++) {
            IOSTextView alert = (IOSTextView) getChildAt(i);
            alert.setText(contents.get(i).toString());
            alert.setBackgroundDrawable(createBackgroundDrawable(i));
        }

        // Drops a selection that no longer points at an entry after the list shrank.
        if (selectedIndex >= getSeparateCount()) {
            setSelectedIndex(-1);
        }
        if (customBackground)
            setBackground(null);
    }

    @Override
    public void onClick(View v) {
        // The child's position is its content index, because children mirror contents in order.
        int index = indexOfChild(v);

        CharSequence seletedSep = contents.get(index);

        int oldvale = selectedIndex;

        // The selection is not changed here. The listener gets the old index and the clicked one
        // and decides whether to call setSelectedIndex, and clicking the current option is still
        // reported.
        if (changedListener != null) {
            changedListener.onChanged(this, oldvale, index, IOSStyleView.OnChangeType.UIClick);
        }
    }

    /**
     * 设置背景。
     * 该参数可以为空。
     */
    @Override
    public void setBackground(Drawable drawable) {
        // Routes through setBackgroundDrawable, so null removes the layout's own background.
        setBackgroundDrawable(drawable);
    }

    /**
     * 设置背景颜色，并清除背景替换的标记。
     */
    @Override
    public void setBackgroundColor(int color) {
        customBackground = false;
        super.setBackgroundColor(color);
    }

    /**
     * 设置未选中项目的背景颜色。
     *
     * @param color 背景颜色
     */
    public void setBackgroundNormal(int color) {
        // Acts only on a real change, because updateViews rebuilds every item background.
        if (backgroundNormal != color) {
            backgroundNormal = color;
            updateViews();
        }
    }

    /**
     * 设置选中项目的背景颜色。
     *
     * @param color 选中项目的背景颜色
     */
    public void setBackgroundSelected(int color) {
        if (backgroundSelected != color) {
            backgroundSelected = color;
            updateViews();
        }
    }

    /**
     * 设置边框宽度（即内边距）。
     */
    public void setBorderWidth(int width) {
        setPadding(width, width, width, width);
    }

    /**
     * 设置未选中项目的文本颜色。
     *
     * @param color 文本颜色
     */
    public void setForegroundNormal(int color) {
        // Pushes the color straight into each child's normal lighting color. Backgrounds are
        // untouched, so updateViews is not needed.
        if (foregroundNormal != color) {
            foregroundNormal = color;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                IOSTextView alert = (IOSTextView) getChildAt(i);
                alert.setLightingColorNormal(color);
            }
        }
    }

    /**
     * 设置选中项目的文本颜色。
     *
     * @param color 选中项目的文本颜色
     */
    public void setForegroundSelected(int color) {
        if (foregroundSelected != color) {
            foregroundSelected = color;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                IOSTextView alert = (IOSTextView) getChildAt(i);
                alert.setLightingColorSelected(color);
            }
        }
    }

    public void setNotSupportedIndexList(List<Integer> list) {
        // The list is kept by reference, not copied. Existing children get their click listener
        // added or removed, and updateViews then swaps in the single-color or state-list
        // backgrounds.
        notSupportedIndexes = list;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(isNotSupported(i) ? null : this);
        }
        updateViews();
    }

    /**
     * 设置选项改变事件的监听者。
     *
     * @param listener 监听者
     */
    public void setOnChangedListener(IOSStyleView.OnSelectionChanged listener) {
        changedListener = listener;
    }

    /**
     * 设置操作进度的监听者。
     */
    public void setOpeProgressListener(OnOpeProgressListener listener) {
        progressListener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // contents is still null while the LinearLayout constructor runs, because field
        // initializers run after super(). The check skips child work in that case.
        if (contents != null) {
            // Children made for the old axis get the new axis' size and separator margin.
            boolean vertical = getOrientation() == VERTICAL;
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                LinearLayout.LayoutParams lparam = (LayoutParams) v.getLayoutParams();
                lparam.width = vertical ? LayoutParams.MATCH_PARENT : 0;
                lparam.height = vertical ? 0 : LayoutParams.MATCH_PARENT;
                // Margins on the other axis are zeroed so no gap stays behind from the previous
                // orientation.
                lparam.topMargin = (vertical && i > 0) ? separatorWidth : 0;
                lparam.leftMargin = (!vertical && i > 0) ? separatorWidth : 0;
                v.setLayoutParams(lparam);
            }
            updateViews();
        }
        if (customBackground)
            setBackground(null);
        invalidate();
    }

    /**
     * 设置选项的数量，不足时以空内容补齐，多余时从末尾删除。
     */
    public void setSeparateCount(int count) {

        // Zero or a negative count clears all options.
        if (count <= 0) {
            clearSeparates();
            return;
        }

        // Trims from the end or pads with empty strings. For example, going from 2 entries to 4
        // appends two empty entries and keeps the existing text and selection.
        if (getSeparateCount() != count) {
            while (getSeparateCount() > count) {
                contents.remove(getSeparateCount() - 1);
            }
            while (getSeparateCount() < count) {
                contents.add("");
            }
            updateViews();
        }
    }

    /**
     * 设置文本大小，将应用于所有选项。
     *
     * @param sizeInPixels 文本大小 (px)
     */
    public void setSeparateTextSize(int sizeInPixels) {
        if (textSize != sizeInPixels) {
            textSize = sizeInPixels;
            updateViews();
        }
    }

    /**
     * 通过字符串设置选项内容，字符串会被拆分为多个选项。
     *
     * @param value 内容字符串。可空
     */
    public void setSeparates(String value) {
        // Null or empty input yields an empty array, which clears all options; otherwise
        // StringUtils.splitByDelimiters produces the entries.
        if (TextUtils.isEmpty(value)) {
            setSeparates(new String[0]);
        } else {
            setSeparates(StringUtils.splitByDelimiters(value));
        }
    }

    /**
     * 设置选项之间的宽度。
     *
     * @param width 分隔的宽度。(px)
     */
    public void setSeperatorWidth(int width) {
        // The loop starts at 1 because the first child never carries a separator margin. Only the
        // margin for the current orientation is changed.
        if (separatorWidth != width) {
            separatorWidth = width;
            int count = getChildCount();
            for (int i = 1; i < count; i++) {
                View v = getChildAt(i);
                LinearLayout.LayoutParams lparam = (LayoutParams) v.getLayoutParams();
                if (getOrientation() == VERTICAL) {
                    lparam.topMargin = width;
                } else {
                    lparam.leftMargin = width;
                }
                v.setLayoutParams(lparam);
            }
        }
    }

    /**
     * 使用文本数组设置选项内容。参见 setSeparateCount
     *
     * @param list 内容列表。其中的空值将被跳过。
     */
    public void setSeparates(CharSequence[] list) {
        // Null entries are skipped, so the option count can be smaller than the array length and
        // later indexes shift. For example, {"A", null, "B"} gives two options, A at 0 and B at 1.
        contents.clear();
        if (list != null) {
            for (CharSequence s : list) {
                if (s == null) {
                    continue;
                }
                contents.add(s);
            }
        }
        updateViews();
    }

    /**
     * 使用对象的 toString() 结果设置选项内容。参见 setSeparateCount
     *
     * @param list Iterable对象。其中的空值将被跳过。
     */
    public void setSeparates(Iterable<?> list) {
        // Each element is stored as its toString() result, and nulls are skipped as in the array
        // version.
        contents.clear();
        if (list != null) {
            for (Object o : list) {
                if (o == null) {
                    continue;
                }
                contents.add(o.toString());
            }
        }
        updateViews();
    }

    /**
     * 根据输入的类型调用对应的方法设置选项内容。
     *
     * @param pContents 内容
     */
    public void setSeparates(Object pContents) {
        // String is tested first. An Integer or IntValue is resolved through
        // ResourceUtils.getString and then split like any string. Any other value, including null,
        // clears the options.
        if (pContents instanceof String) {
            setSeparates((String) pContents);
        } else if (pContents instanceof Integer) {
            setSeparates(ResourceUtils.getString((Integer) pContents));
        } else if (pContents instanceof IntValue) {
            setSeparates(ResourceUtils.getString(((IntValue) pContents).value));
        } else if (pContents instanceof CharSequence[]) {
            setSeparates((CharSequence[]) pContents);
        } else if (pContents instanceof Iterable<?>) {
            setSeparates((Iterable<?>) pContents);
        } else {
            setSeparates("");
        }
    }

    /**
     * 设置选中的选项，负数表示不选中任何选项。
     *
     * @param index 选项的位置（从零开始）
     */
    public void setSelectedIndex(int index) {
        // Indexes at or beyond the count are ignored, and any negative index is stored as -1; no
        // listener is notified. For example, with selection 2, setSelectedIndex(-5) unselects
        // child 2 and stores -1, while setSelectedIndex(2) again returns early.
        if (index < getSeparateCount()) {
            // 选中项未改变时不做处理
            if (index < 0 && selectedIndex < 0) {
                return;
            } else if (index >= 0 && selectedIndex == index) {
                return;
            }
            if (index < 0) {
                index = -1;
            }

            int oldSel = selectedIndex;
            // The old child is unselected before the new one is selected, so at most one child
            // shows the selected state.
            if (oldSel >= 0) {
                setChildSelected(oldSel, false);
            }
            selectedIndex = index;
            if (index >= 0) {
                setChildSelected(index, true);
            }
        }
    }

    /**
     * 选中指定位置的选项（不通知监听器）。
     */
    public void selectSeparate(int index) {
        setSelectedIndex(index);
    }
}
