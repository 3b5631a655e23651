/*
 * Shows a row or column of equally sized image buttons, one ImageView per drawable resource id in
 * separateImageIds. Each button's rounded background is chosen from two index lists: items in
 * notSupportIndexList get the not-supported colour, items in selectedIndexList get the selected
 * colour, and the rest get the normal colour. The setters only store values. Nothing on screen
 * changes until refreshImages rebuilds the children from the current lists, colours and tint
 * setting. Taps on supported items are passed to the change listener, but the view does not change
 * its own selection.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.common.ScreenUtils;
import com.syrovia.view.ColorResources;
import com.syrovia.view.DimenResourceIds;
import com.syrovia.view.StyleableRes;

import java.util.ArrayList;
import java.util.List;


public class IOSSeparateImageView extends LinearLayout implements View.OnClickListener {

    // 分离图片id list
    private List separateImageIds = new ArrayList<Integer>();
    // 不支持的选项index列表
    protected List notSupportIndexList = new ArrayList<Integer>();
    // 选中的选项index列表
    protected List selectedIndexList = new ArrayList<Integer>();
    // 背景选中颜色
    protected int separateBackgroundSelected;
    // 背景正常颜色
    protected int separateBackgroundNormal;
    // 前景选中颜色
    protected int separateForegroundSelected;
    // 前景正常颜色
    protected int separateForegroundNormal;
    // 完全不支持的背景
    protected int separateBackgroundNotSupported;
    // 前景不支持的颜色（默认值跟前景正常值一样）
    protected int separateForegroundNotSupported;
    //点击事件回调接口
    protected IOSStyleView.OnSelectionChanged onChangedListener;
    // 选择类型
    protected int selectedType = 0;
    // 是否支持 tint color，改变图片颜色
    protected boolean supportedTintColor;
    // 图片的padding，注意区分Margin
    protected int separateImagePadding;
    // 图片的margin大小
    protected int marginLeft, marginTop, marginRight, marginBottom;

    public IOSSeparateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSSeparateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs, defStyleAttr);
    }

    /**
     * Colours fall back to library resources. The not-supported foreground defaults to the same
     * resource as the normal foreground.
     */
    private void loadAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.IOSSeparateImageView);
        Resources res = getResources();
        int defColor;

        defColor = res.getColor(ColorResources.iOS_separateForegroundNormal);
        separateForegroundNormal = ta.getColor(StyleableRes.IOSSeparateImageView_siv_foregroundNormal, defColor);
        defColor = res.getColor(ColorResources.iOS_separateBackgroundNormal);
        separateBackgroundNormal = ta.getColor(StyleableRes.IOSSeparateImageView_siv_backgroundNormal, defColor);
        defColor = res.getColor(ColorResources.iOS_separateForegroundSelected);
        separateForegroundSelected = ta.getColor(StyleableRes.IOSSeparateImageView_siv_foregroundSelected, defColor);
        defColor = res.getColor(ColorResources.iOS_separateBackgroundSelected);
        separateBackgroundSelected = ta.getColor(StyleableRes.IOSSeparateImageView_siv_backgroundSelected, defColor);
        defColor = res.getColor(ColorResources.MY_HIG_BACKGROUND_COLOR);
        separateBackgroundNotSupported = ta.getColor(StyleableRes.IOSSeparateImageView_siv_backgroundNotSupport, defColor);
        defColor = res.getColor(ColorResources.iOS_separateForegroundNormal);
        separateForegroundNotSupported = ta.getColor(StyleableRes.IOSSeparateImageView_siv_foregroundNotSupport, defColor);

        // 4 density-independent pixels converted to pixels and truncated; for example, density 1.5
        // gives 6 and density 2 gives 8.
        separateImagePadding = (int) (ScreenUtils.getDensity(context) * 4);

        ta.recycle();
    }

    /**
     * The margins are read only when createImageView builds a view, so they affect only views
     * created by later refreshImages calls.
     */
    public void setSeparateMargins(int left, int top, int right, int bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
    }

    /**
     * Returns the stored list itself, so changes made through it show up on the next
     * refreshImages.
     */
    public List<Integer> getSelectedIndexList() {
        return selectedIndexList;
    }

    /**
     * The int is boxed, so contains compares by Integer value.
     */
    private boolean isSelectedIndex(int index) {
        return selectedIndexList.contains(index);
    }

    private boolean isSupported(int index) {
        return !notSupportIndexList.contains(index);
    }

    // 创建Tint color list
    private ColorStateList createTintColorList(int index) {
        // Only an item that is supported and selected gets the selected tint; every other item,
        // supported or not, gets the normal tint.
        if (isSupported(index)) {
            if (isSelectedIndex(index)) {
                return ColorStateList.valueOf(separateForegroundSelected);
            } else {
                return ColorStateList.valueOf(separateForegroundNormal);
            }
        } else {
            return ColorStateList.valueOf(separateForegroundNormal);
        }
    }


    /**
     * Weight 1 with zero size along the layout axis shares the length equally. Orientation,
     * margins and padding are captured when the view is created, and refreshImages does not
     * reapply them.
     */
    private ImageView createImageView() {
        ImageView imageView = new ImageView(getContext());

        LayoutParams params;
        if (getOrientation() == LinearLayout.VERTICAL) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f);
        } else {
            params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        }

        params.gravity = Gravity.CENTER;
        params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        imageView.setLayoutParams(params);

        int padding = separateImagePadding;
        imageView.setPadding(padding, padding, padding, padding);

        imageView.setSelected(false);
        imageView.setOnClickListener(this);

        imageView.setVisibility(View.VISIBLE);

        return imageView;
    }

    // 设置分割背景
    private Drawable createSeparateBackground(int index) {
        // Every button is rounded on all four corners, using the same radius resource as the
        // segment view.
        int radius = getResources().getDimensionPixelSize(DimenResourceIds.iOS_segment_corner_radius);
        float[] radii;
        radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};

        Shape shape = new RoundRectShape(radii, null, null);
        ShapeDrawable sd;
        sd = new ShapeDrawable(shape);

        // Not-supported is checked first, so an index in both lists shows the not-supported
        // colour.
        if (isSupported(index)) { // 支持
            if (isSelectedIndex(index)) { // 选中
                sd.getPaint().setColor(separateBackgroundSelected);
            } else { // 非选中状态
                sd.getPaint().setColor(separateBackgroundNormal);
            }
        } else {
            sd.getPaint().setColor(separateBackgroundNotSupported);
        }

        return sd;
    }

    private int getSepatateCount() {
        return separateImageIds.size();
    }

    /**
     * Must be called after the setters for their changes to show. Children are added or removed at
     * the end until there is one per id, then each one's image, background and optional tint are
     * reset.
     */
    public void refreshImages() {

        int separateCount = getSepatateCount();
        int childCount = getChildCount();

        if (separateCount != childCount) {
            childCount = getChildCount();
            while (childCount < separateCount) {
                addView(createImageView());
                childCount++;
            }

            while (childCount > separateCount) {
                removeView(getChildAt(childCount - 1));
                childCount--;
            }
        }

        for (int i = 0; i < separateCount; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            // Each id is unboxed, so a null entry in the id list throws.
            imageView.setImageResource((Integer) separateImageIds.get(i));
            imageView.setBackground(createSeparateBackground(i));
            // With tinting off, an existing tint is not cleared.
            if (supportedTintColor) {
                imageView.setImageTintList(createTintColorList(i));
            }
        }

        // Setting the container background to null removes any background it had.
        setBackground(null);
    }

    @Override
    public void onClick(View view) {
        int index = indexOfChild(view);
        // Clicks on not-supported items are dropped, with no callback.
        if (isSupported(index)) { // 支持此项才执行点击事件
            if (onChangedListener != null) {
                // The old index is always passed as 0, and selectedIndexList is left unchanged;
                // the listener has to update the list and call refreshImages to show the change.
                onChangedListener.onChanged(this, 0, index, IOSStyleView.OnChangeType.UIClick);
            }
        }
    }

    public void setNotSupportIndexList(List<Integer> notSupportIndexList) {
        // A null or empty list is ignored, so this setter cannot clear the not-supported list.
        if (notSupportIndexList != null && notSupportIndexList.size() > 0) {
            this.notSupportIndexList = notSupportIndexList;
        }
    }

    public void setOnChangedListener(IOSStyleView.OnSelectionChanged onChangedListener) {
        this.onChangedListener = onChangedListener;
    }

    public void setSelectedIndexList(List<Integer> selectedIndexList) {
        if (selectedIndexList != null) {
            // The caller's list is stored by reference, not copied.
            this.selectedIndexList = selectedIndexList;
        }
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public void setSeparateBackgroundNormal(int separateBackgroundNormal) {
        // Stores the value only; it shows after the next refreshImages.
        this.separateBackgroundNormal = separateBackgroundNormal;
    }

    public void setSeparateBackgroundNotSupported(int separateBackgroundNotSupported) {
        this.separateBackgroundNotSupported = separateBackgroundNotSupported;
    }

    public void setSeparateBackgroundSelected(int separateBackgroundSelected) {
        this.separateBackgroundSelected = separateBackgroundSelected;
    }

    public void setSeparateBackgroundUnSupport(int separateBackgroundUnSupport) {
        this.separateForegroundNotSupported = separateBackgroundUnSupport;
    }

    public void setSeparateForegroundNormal(int separateForegroundNormal) {
        this.separateForegroundNormal = separateForegroundNormal;
    }

    public void setSeparateForegroundNotSupported(int separateForegroundNotSupported) {
        this.separateForegroundNotSupported = separateForegroundNotSupported;
    }

    public void setSeparateForegroundSelected(int separateForegroundSelected) {
        this.separateForegroundSelected = separateForegroundSelected;
    }

    public void setSeparateImageId(List<Integer> separateImageId) {
        // A null or empty list is ignored and the previous ids stay; a new list takes effect on
        // refreshImages.
        if (separateImageId != null && separateImageId.size() > 0) {
            separateImageIds = separateImageId;
        }
    }

    public void setSeparateImagePadding(int separateImagePadding) {
        this.separateImagePadding = separateImagePadding;
    }

    public void setSupportedTintColor(boolean supportedTintColor) {
        this.supportedTintColor = supportedTintColor;
    }
}
