/*
 * A list row shown when a list has no entries: it inflates an image-and-text layout, fills the
 * image from beginIcon and the text from the item's shown name, and stretches itself to the
 * parent's height. initView runs the height, image and text steps on every bind, whether the view
 * is new or recycled. The height step is deferred with post so that it reads the parent's size
 * after layout.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ColorResources;
import com.syrovia.view.DimenResourceIds;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;

/**
 * 列表为空时显示的列表项
 */
public class EmptyItem extends ItemBase {

    private static final int textSizeNormal = DimenResourceIds.text_size_normal;

    private static final int emptyTextColor = ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR);

    private int textColor;

    /**
     * Holds a dimension resource id, not a size, and defaults to the normal text size.
     */
    private int textSize = textSizeNormal;

    private int imageColor;

    /**
     * Row height in pixels. A value of 0 means the parent's measured height minus its vertical
     * padding.
     */
    private int height = 0;

    public EmptyItem(Object key, Object name, int textColor) {
        super(key, name);
        setTextColor(textColor);
    }

    /**
     * 加载带图片及文字的空列表
     */
    private View inflateEmptyView(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_empty, parent, false);
    }

    /**
     * 调整加载空列表的View的高度，如不设置高度，默认为父容器去掉上下内边距后的高度
     */
    private void adjustHeight(View view, ViewGroup parent) {
        // Posted so the parent has been measured first; run at once, getMeasuredHeight could still
        // be 0 on the first bind. Example: a parent measured at 800 with 16 top and 16 bottom
        // padding gives a row 768 high.
        view.post(new Runnable() {
            @Override
            public void run() {
                int parentVerPadding = parent.getPaddingTop() + parent.getPaddingBottom();
                int h = height == 0 ? parent.getMeasuredHeight() - parentVerPadding : height ;
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, h));
            }
        });
    }

    private void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    private void bindImage(View view) {
        ImageView imageView = view.findViewById(ViewIds.emptyImage);
        if (imageView != null) {
            ViewUtils.setImageContent(imageView, beginIcon);
            //如果图片颜色不为none，则设置颜色过滤器
            if (this.imageColor != 0) {
                imageView.setColorFilter(imageColor);
            }
        }
    }

    private void bindText(View view) {
        TextView textView = view.findViewById(ViewIds.emptyText);
        if (textView != null) {
            ViewUtils.setTextContent(textView, getShownName());
            textView.setTextColor(textColor);
            textView.setTextSize(ResourceUtils.getDimensionSp(textSize));
        }
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = inflateEmptyView(parent);
        }
        adjustHeight(view, parent);
        bindImage(view);
        bindText(view);
        return view;
    }
}
