/*
 * Builds a picker of up to three wheel columns in a view added over a parent. setNPicker gives
 * independent columns; setPicker gives linked ones, where the second and third columns are
 * sublists chosen by the earlier selections. Columns and the config's selections must be in place
 * before show, since createView reads them once to fill the wheels; afterwards linked columns are
 * swapped as the earlier wheels change. Confirming passes the wheels' current positions to the
 * config's listener and removes the view. The columns list, the wheels list and rootView are the
 * state shared by these calls.
 */
package com.syrovia.view.pickerView.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;
import com.syrovia.view.ViewIds;
import com.syrovia.view.wheelView.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import app.picker.PickerConfig;
import wheel.WheelAdapter;

/**
 * 选项选择器：底部弹出最多三列滚轮，点“确定”时把各列选中的位置交给配置中的选择监听（PickerConfig.optionsSelectListener），
 * 点“取消”或空白处关闭。界面由PickerConfig.layoutRes展开，加在PickerConfig.parentView（没有时为界面内容）之上。
 */
public class OptionsPickerView<T> {

    protected final PickerConfig config;
    private final List<List<T>> columns = new ArrayList<>();
    /**
     * Holds only the wheels actually shown, in column order, so its size equals the number of
     * columns in use.
     */
    private final List<WheelView> wheels = new ArrayList<>();
    // 关联选择时第二、三列的全部子列表，互不关联时为null。
    private List<List<T>> options2Items;
    private List<List<List<T>>> options3Items;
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
        // Clearing the linked lists marks the columns as independent, so createView installs no
        // linking listeners.
        options2Items = null;
        options3Items = null;
        // Null lists leave no gap: setNPicker(a, null, c) gives two columns, a and c, shown in the
        // first two wheels.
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
        options2Items = options2;
        options3Items = options3;
        if (options1 != null) {
            columns.add(options1);
        }
        // The second column is the sublist at option1 only when option1 is in range, e.g. option1
        // 2 with three sublists takes options2.get(2); otherwise only the first column appears.
        if (options2 != null && config.option1 < options2.size()) {
            columns.add(options2.get(config.option1));
            // The third column needs both option1 and option2 in range, so call setSelectOptions
            // before setPicker for them to take effect here.
            if (options3 != null && config.option1 < options3.size() && config.option2 < options3.get(config.option1).size()) {
                columns.add(options3.get(config.option1).get(config.option2));
            }
        }
    }

    public void setSelectOptions(int option1) {
        // Only the stored selection changes; wheels already created keep their position until the
        // view is built again.
        config.option1 = option1;
    }

    public void setSelectOptions(int option1, int option2) {
        config.option1 = option1;
        config.option2 = option2;
    }

    public boolean isShowing() {
        // A view removed from its parent counts as not showing.
        return rootView != null && rootView.getParent() != null;
    }

    public void show() {
        // A second show while showing is ignored, so the view is never added twice.
        if (isShowing()) {
            return;
        }
        parentView = config.parentView;
        if (parentView == null && config.context instanceof Activity) {
            parentView = ((Activity) config.context).findViewById(android.R.id.content);
        }
        // Without an explicit parent or an Activity context there is nowhere to attach, so nothing
        // is shown.
        if (parentView == null) {
            return;
        }
        rootView = createView();
        parentView.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (isShowing()) {
            // rootView is cleared either way, so isShowing is false afterwards and the next show
            // builds a fresh view.
            parentView.removeView(rootView);
        }
        rootView = null;
    }

    /**
     * 把各列选中的位置交给选择监听。
     */
    public void returnData() {
        if (config.optionsSelectListener != null) {
            // A column without a wheel reports 0; the values are positions in each wheel's current
            // list, not the items themselves.
            int o1 = wheels.size() > 0 ? wheels.get(0).getCurrentItem() : 0;
            int o2 = wheels.size() > 1 ? wheels.get(1).getCurrentItem() : 0;
            int o3 = wheels.size() > 2 ? wheels.get(2).getCurrentItem() : 0;
            // rootView is still set here because the submit handler calls returnData before
            // dismiss.
            config.optionsSelectListener.onLayout(o1, o2, o3, rootView);
        }
    }

    private FrameLayout createView() {
        FrameLayout root = (FrameLayout) LayoutInflater.from(config.context).inflate(config.layoutRes, parentView, false);
        // Any click that reaches the root view closes the picker.
        root.setOnClickListener(v -> dismiss());
        root.findViewById(ViewIds.content_container).setBackgroundColor(config.backgroundColor);
        root.findViewById(ViewIds.rv_topbar).setBackgroundColor(config.titleBackgroundColor);

        TextView cancel = root.findViewById(ViewIds.btnCancel);
        cancel.setText(config.cancelText != null ? config.cancelText : ResourceUtils.getString(StringResources.DzCommon_cancel));
        cancel.setTextColor(config.textColorCancel);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.sumSize);
        cancel.setOnClickListener(v -> dismiss());

        TextView title = root.findViewById(ViewIds.tvTitle);
        title.setText(config.titleText);
        title.setTextColor(config.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.titleSize);

        TextView submit = root.findViewById(ViewIds.btnSubmit);
        submit.setText(config.sumText != null ? config.sumText : ResourceUtils.getString(StringResources.DzCommon_confirm));
        submit.setTextColor(config.textColorSubmit);
        submit.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.sumSize);
        submit.setOnClickListener(v -> {
            returnData();
            dismiss();
        });

        root.findViewById(ViewIds.optionspicker).setBackgroundColor(config.wheelBackgroundColor);

        wheels.clear();
        int[] selections = {config.option1, config.option2, config.option3};
        int[] wheelIds = {ViewIds.options1, ViewIds.options2, ViewIds.options3};
        for (int i = 0; i < wheelIds.length; i++) {
            WheelView wheel = root.findViewById(wheelIds[i]);
            // Wheels past the column count are hidden and left out of wheels.
            if (i >= columns.size()) {
                wheel.setVisibility(View.GONE);
                continue;
            }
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
        }
        // 关联选择：前一列选中项改变时，后面的列换成新选中项的子列表。
        for (int i = 1; options2Items != null && i < wheels.size(); i++) {
            final int column = i;
            wheels.get(i - 1).setOnItemSelectedListener(index -> showLinkedColumn(column));
        }
        return root;
    }

    /**
     * 把第column列（1或2）换成前面各列选中项的子列表并选中第一项，其后的列随之更换。
     */
    private void showLinkedColumn(int column) {
        // Both wheels exist: column is at least 1 and below the wheel count, so at least two
        // wheels are shown.
        int o1 = wheels.get(0).getCurrentItem();
        int o2 = wheels.get(1).getCurrentItem();
        List<T> options = null;
        // Out-of-range selections leave options null, and that null is what the new adapter
        // receives.
        if (column == 1 && o1 < options2Items.size()) {
            options = options2Items.get(o1);
        } else if (column == 2 && o1 < options3Items.size() && o2 < options3Items.get(o1).size()) {
            options = options3Items.get(o1).get(o2);
        }
        wheels.get(column).setAdapter(new WheelAdapter<>(options));
        // The refilled column starts at its first item, and the recursion then refreshes the next
        // one from it; changing column 0 refills column 1, then column 2 with
        // options3Items.get(o1).get(0).
        wheels.get(column).setCurrentItem(0);
        if (column + 1 < wheels.size()) {
            showLinkedColumn(column + 1);
        }
    }
}
