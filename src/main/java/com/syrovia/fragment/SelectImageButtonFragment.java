/*
 * Builds a row of ImageTextView buttons, one per drawable and label pair, sized to fit the screen
 * width. onCreateView inflates the layout, and initView checks the lists, works out button size
 * and gap from ScreenUtils density and screen width, then adds one button per index. Each button's
 * click reports its index to the listener. The no-arg constructor leaves both lists null, so
 * initView returns early and no buttons are added.
 */
package com.syrovia.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syrovia.common.DzApplication;
import com.syrovia.common.ScreenUtils;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ImageTextView;
import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;

import java.util.List;

/**
 * @ClassName SelectImageButtonFragment
 * @Description 图片选择按钮
 */
public class SelectImageButtonFragment extends DzBaseFragment {
    private final List drawables;
    private final List labels;
    private final ImageSelectListener listener;

    public interface ImageSelectListener {
        void onItemClick(int position);
    }

    public SelectImageButtonFragment() {
        this(null, null, null);
    }

    public SelectImageButtonFragment(List drawables, List labels, ImageSelectListener listener) {
        super();
        this.drawables = drawables;
        this.labels = labels;
        this.listener = listener;
    }

    private void initView(View rootView) {
        // Both lists must be non-null, non-empty and of equal length, or no buttons are added.
        // Elements are later cast to Drawable and String.
        if (null == drawables || null == labels || drawables.size() == 0 || labels.size() == 0 || drawables.size() != labels.size()) {
            return;
        }

        Context context = DzApplication.getContext();
        float segry = ScreenUtils.getDensity(context);
        // 设置内容
        LinearLayout llItems = rootView.findViewById(ViewIds.linear_item_border);
        int size = drawables.size();
        // There are size + 1 gaps: one before the first button, one between each pair, and one
        // after the last.
        int totalGap = size + 1;
        int width = ScreenUtils.getScreenWidth(context);
        // 每个按钮之间的间距为16dp
        int gapSize = (int) (16.0f * segry) * totalGap;
        // 如果设置的宽度超出父布局就使用均分后的宽度
        int itemSize = (int) (100.0f * segry);
        // All 100 dp items are compared with all gaps at once; if they do not fit, the screen width
        // left after gaps is split evenly among the buttons.
        if (width <= (itemSize * size + gapSize)) {
            // Example: width 600 px, segry 2, three buttons. itemSize starts at 200, and 200 × 3 +
            // 128 = 728 ≥ 600, so itemSize becomes (600 − 128) / 3 = 157.
            itemSize = (width - gapSize) / size;
        }
        // Halved because each spacing is built from two gap values: padding plus margin at the
        // edges, and two neighbouring margins between buttons. Continuing the example, (600 − 471)
        // / 4 / 2 = 16, so each spacing is 32 px.
        int gap = (width - itemSize * size) / totalGap / 2;
        // 设置按钮距离容器的间距
        llItems.setPadding(gap, 0, gap, 0);
        // 按钮的布局，以及按钮之间的间距
        android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
        layoutParams.weight = 1.0f;
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(gap, 0, gap, 0);

        for (int i = 0; i < size; i++) {
            // A final copy per iteration, so each click lambda reports its own position rather
            // than the loop's final value.
            final int index = i;
            // The buttons use the fragment's context, while the sizing above uses DzApplication's
            // context.
            ImageTextView btnItem = new ImageTextView(getContext());
            btnItem.setImageDrawable((Drawable) drawables.get(index));
            btnItem.setText((String) labels.get(index));
            btnItem.setLayoutParams(layoutParams);
            btnItem.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(index);
                }
            });
            llItems.addView(btnItem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(LayoutRes.layout_select_image_button_dialog, container, false);
        initView(rootView);
        return rootView;
    }
}
