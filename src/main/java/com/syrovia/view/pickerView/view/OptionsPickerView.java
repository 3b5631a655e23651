package com.syrovia.view.pickerView.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;
import com.syrovia.view.wheelView.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import app.picker.PickerConfig;
import wheel.WheelAdapter;

/**
 * 选项选择器：底部弹出最多三列滚轮，点“确定”时把各列选中的位置交给配置中的选择监听（PickerConfig.wheelStyle），
 * 点“取消”或空白处关闭。界面加在PickerConfig.parentView（没有时为界面内容）之上。
 */
public class OptionsPickerView<T> {

    protected final PickerConfig config;
    private final List<List<T>> columns = new ArrayList<>();
    private final List<WheelView> wheels = new ArrayList<>();
    private FrameLayout rootView;
    private ViewGroup parentView;

    public OptionsPickerView(PickerConfig config) {
        this.config = config;
    }

    /**
     * 设置互不关联的各列选项，不用的列为null。
     */
    public void setNPicker(List<T> options1, List<T> options2, List<T> options3) {
        columns.clear();
        for (List<T> options : java.util.Arrays.asList(options1, options2, options3)) {
            if (options != null) {
                columns.add(options);
            }
        }
    }

    /**
     * 设置关联的各列选项：第二、三列按前一列的选中项取子列表。
     */
    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        columns.clear();
        if (options1 != null) {
            columns.add(options1);
        }
        if (options2 != null && config.option1 < options2.size()) {
            columns.add(options2.get(config.option1));
            if (options3 != null && config.option1 < options3.size() && config.option2 < options3.get(config.option1).size()) {
                columns.add(options3.get(config.option1).get(config.option2));
            }
        }
    }

    public void setSelectOptions(int option1) {
        config.option1 = option1;
    }

    public void setSelectOptions(int option1, int option2) {
        config.option1 = option1;
        config.option2 = option2;
    }

    public boolean isShowing() {
        return rootView != null && rootView.getParent() != null;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        parentView = config.parentView;
        if (parentView == null && config.context instanceof Activity) {
            parentView = ((Activity) config.context).findViewById(android.R.id.content);
        }
        if (parentView == null) {
            return;
        }
        rootView = createView();
        parentView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (isShowing()) {
            parentView.removeView(rootView);
        }
        rootView = null;
    }

    /**
     * 把各列选中的位置交给选择监听。
     */
    public void returnData() {
        if (config.wheelStyle != null) {
            int o1 = wheels.size() > 0 ? wheels.get(0).getCurrentItem() : 0;
            int o2 = wheels.size() > 1 ? wheels.get(1).getCurrentItem() : 0;
            int o3 = wheels.size() > 2 ? wheels.get(2).getCurrentItem() : 0;
            config.wheelStyle.onLayout(o1, o2, o3, rootView);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, config.context.getResources().getDisplayMetrics());
    }

    private TextView createButton(String text, int color) {
        TextView button = new TextView(config.context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.sumSize);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        return button;
    }

    private FrameLayout createView() {
        FrameLayout root = new FrameLayout(config.context);
        root.setBackgroundColor(0x60000000);
        root.setClickable(true);
        root.setOnClickListener(v -> dismiss());

        LinearLayout panel = new LinearLayout(config.context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(config.backgroundColor);
        panel.setClickable(true);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(config.context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(config.titleBackgroundColor);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        TextView cancel = createButton(config.cancelText != null ? config.cancelText : ResourceUtils.getString(StringResources.DzCommon_cancel), config.textColorCancel);
        cancel.setOnClickListener(v -> dismiss());
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = new TextView(config.context);
        title.setText(config.titleText);
        title.setTextColor(config.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.titleSize);
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        TextView submit = createButton(config.sumText != null ? config.sumText : ResourceUtils.getString(StringResources.DzCommon_confirm), config.textColorSubmit);
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });
        bar.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout row = new LinearLayout(config.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setBackgroundColor(config.wheelBackgroundColor);
        panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheels.clear();
        int[] selections = {config.option1, config.option2, config.option3};
        for (int i = 0; i < columns.size(); i++) {
            WheelView wheel = new WheelView(config.context);
            wheel.setAdapter(new WheelAdapter<>(columns.get(i)));
            wheel.setCyclic(config.isLooping);
            wheel.setTextSize(config.textSize);
            wheel.setTextColorOut(config.textColorOut);
            wheel.setTextColorCenter(config.textColorCenter);
            wheel.setDividerColor(config.dividerColor);
            wheel.setDividerType(config.dividerType);
            wheel.setLineSpacingMultiplier(config.lineSpacingMultiplier);
            wheel.setCurrentItem(selections[i]);
            wheels.add(wheel);
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return root;
    }
}
