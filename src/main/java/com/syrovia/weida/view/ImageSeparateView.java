/*
 * Draws a row of equal-width rounded buttons, each with an icon, and tracks which ones are
 * selected. Callers supply the icon lists, the selection and the disabled indices through setters
 * that replace null with an empty list; setNormalIconIdList also fixes itemCount. onDraw derives
 * itemWidth from the view width and paints each slot according to its state. onTouchEvent reuses
 * that itemWidth to find the touched slot, toggles or sets its selection through selectIndex,
 * redraws, and reports the selection list.
 */
package com.syrovia.weida.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzBitmap;
import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageSeparateView extends View {
    protected List<Integer> normalIconIdList = new ArrayList<>();
    protected List<Integer> selectedIconIdList = new ArrayList<>();
    /**
     * Holds button positions, not icon ids; in single-select mode selectIndex leaves exactly one
     * entry.
     */
    protected List<Integer> selectedIndexList = new ArrayList<>();
    protected int normalBackgroundColor;
    protected int selectedBackgroundColor;
    protected boolean multiSelect;
    // 设置不支持选择的按钮
    protected List<Integer> notSupportIndexList = new ArrayList<>();
    /**
     * Set only in onDraw, so it is 0 before the first draw, and a touch at that point matches no
     * button.
     */
    private float itemWidth;
    private int itemCount;

    public ImageSeparateView(Context context) {
        this(context, null);
    }

    public ImageSeparateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageSeparateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.ImageSeparateView);
        Resources resources = getResources();
        normalBackgroundColor = typedArray.getColor(0, resources.getColor(R.color.iOS_separateImageBackgroundNormal));
        selectedBackgroundColor = typedArray.getColor(1, resources.getColor(R.color.iOS_separateImageBackgroundSelected));
        multiSelect = typedArray.getBoolean(2, false);
        typedArray.recycle();
    }



    /**
     * In multi-select a second tap on a button removes its index. The position is searched for
     * first because remove with an int argument removes by position, not by value; for a selection
     * [2, 0] and index 0, entry 1 is removed.
     */
    protected void selectIndex(int index) {
        // 多选时，判断按钮是否已经选择
        if (multiSelect) {
            if (selectedIndexList.contains(index)) {
                int listIndex = - 1;
                for (int listIter = 0; listIter < selectedIndexList.size(); listIter ++) {
                    if (selectedIndexList.get(listIter) == index) {
                        listIndex = listIter;
                        break;
                    }
                }
                if (listIndex >= 0) {
                    selectedIndexList.remove(listIndex);
                }
            } else {
                selectedIndexList.add(index);
            }
        } else {  // 单选
            selectedIndexList.clear();
            selectedIndexList.add(index);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = normalIconIdList.size();
        if(size <= 0){
            return;
        }
        // The integer division happens before the float conversion, so 301 pixels over 3 buttons
        // gives 100 each and leaves the last pixel unused.
        itemWidth = getWidth() / size;

        for (int index = 0; index < itemCount; index++) {
            int backgroundColor;
            int imageId;

            // 若按钮不支持选择，则背景为不可选择背景颜色，图标为普通图标
            if (notSupportIndexList.contains(index)) {
                // Disabled positions ignore selection: they always get this fixed resource
                // background and the normal icon.
                backgroundColor = ResourceUtils.getColor(R.color.MY_HIG_BACKGROUND_COLOR);
                imageId = normalIconIdList.get(index);
            } else {
                // 选中按钮使用选中背景颜色+选中时图标
                if (selectedIndexList.contains(index)) {
                    backgroundColor = selectedBackgroundColor;
                    imageId = index < selectedIconIdList.size() ? selectedIconIdList.get(index) : -1;
                } else {  // 未选中按钮使用普通背景颜色+未选中时图标
                    backgroundColor = normalBackgroundColor;
                    imageId = normalIconIdList.get(index);
                }
            }
            Paint paint = new Paint();
            paint.setColor(backgroundColor);
            // The background is inset 9 pixels on each side and 4 on top and bottom, with 10-pixel
            // corner radii. For a 300 by 60 view with 3 buttons, button 1 spans x 109 to 191 and y
            // 4 to 56.
            RectF rect = new RectF();
            // rect为按钮背景区域
            rect.left = itemWidth * index + 9;
            rect.top = 4;
            rect.bottom = getHeight() - 4;
            rect.right = itemWidth * (index + 1) - 9;
            canvas.drawRoundRect(rect, 10, 10, paint);

            // imageRect为图标区域，边长为背景高度的0.7倍，居中
            double imageRectLen = 0.7 * (rect.bottom - rect.top);
            // With the 52-pixel background height above, the icon square is 36.4 wide, and for
            // button 1 it starts at 100 + 0.5 * (100 - 36.4) = 131.8.
            RectF imageRect = new RectF();
            imageRect.left = (float) (itemWidth * index + 0.5 * (itemWidth - imageRectLen));
            imageRect.top = (float) (0.5 * (getHeight() - imageRectLen));
            imageRect.right = (float) (itemWidth * (index + 1) - 0.5 * (itemWidth - imageRectLen));
            imageRect.bottom = (float) (getHeight() - 0.5 * (getHeight() - imageRectLen));
            Bitmap mapBitmap = DzBitmap.loadResource(imageId);
            canvas.drawBitmap(mapBitmap, null, imageRect, new Paint());
            mapBitmap.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects; returning true for every action keeps the rest of the
        // gesture's events coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int index = 0; index < itemCount; index++) {
                // 若按钮不支持选择，则点击无效
                if (notSupportIndexList.contains(index)) {
                    continue;
                }
                Rect imageRect = new Rect();
                imageRect.left = (int) ((index) * itemWidth);
                imageRect.top = 0;
                imageRect.right = (int) ((index + 1) * itemWidth);
                imageRect.bottom = getHeight();
                if (imageRect.contains((int) event.getX(), (int) event.getY())) {
                    selectIndex(index);
                    invalidate();
                    if (itemButtonClickedListener != null) {
                        // The listener gets the same list object that selectIndex edits, not a
                        // copy.
                        itemButtonClickedListener.onItemButtonClicked(selectedIndexList);
                    }
                }
            }
        }
        return true;
    }

    protected OnItemButtonClickListener itemButtonClickedListener;

    /**
     * The list is kept by reference and itemCount is taken from it only here. onDraw divides the
     * width by the list's current size, so the two agree only while the list keeps the size it had
     * when passed in.
     */
    public void setNormalIconIdList(List<Integer> normalIconIdList) {
        if (normalIconIdList == null) {
            this.normalIconIdList = new ArrayList<>();
        } else {
            this.normalIconIdList = normalIconIdList;
        }
        itemCount = this.normalIconIdList.size();
    }

    public void setNotSupportIndexList(List<Integer> notSupportIndexList) {
        if (notSupportIndexList == null) {
            this.notSupportIndexList = new ArrayList<>();
        } else {
            this.notSupportIndexList = notSupportIndexList;
        }
    }

    public void setOnItemButtonClickedListener(OnItemButtonClickListener itemButtonClickedListener) {
        this.itemButtonClickedListener = itemButtonClickedListener;
    }

    public void setSelectedIconIdList(List<Integer> selectedIconIdList) {
        if (selectedIconIdList == null) {
            this.selectedIconIdList = new ArrayList<>();
        } else {
            this.selectedIconIdList = selectedIconIdList;
        }
    }

    /**
     * Unlike the other setters, this one triggers a redraw at once.
     */
    public void setSelectedIndexList(List<Integer> selectedIndexList) {
        if (selectedIndexList == null) {
            this.selectedIndexList = new ArrayList<>();
        } else {
            this.selectedIndexList = selectedIndexList;
        }
        invalidate();
    }



    // 点击按钮回调接口
    public interface OnItemButtonClickListener {
        /**
         * Called on each ACTION_DOWN that lands on an enabled button, after the selection has been
         * updated.
         */
        void onItemButtonClicked(List<Integer> selectedIndexList);
    }

}
