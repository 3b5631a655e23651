/*
 * Lets the user pick a label's gap type from a list that a configured string of enum names can
 * narrow. getGapTypeShownTypes builds the shown texts and fills gapMaps, which maps list position
 * to GapType ordinal. onChanged maps a picked position to an ordinal. onPropertyChanged maps the
 * owner's ordinal to a position. An empty map means the full list is shown and positions equal
 * ordinals.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.view.menu.ItemSeparateValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签编辑界面属性对话框的“标签间隙模式”属性项的定义
 */
public class PGapType extends PropertyItem {

    /**
     * 构造函数
     *
     * @param owner     所属属性页对象
     */
    public PGapType(PropertyGroup owner) {
        super(owner);
        List<String> selectValues = getGapTypeShownTypes();
        mItemBase = new ItemSeparateSValue(R.string.dzp_label_gaptype, 0, selectValues) {
            @Override
            protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                if (oldIndex == newIndex) {
                    return;
                }
                for (BaseControl control : getControls()) {
                    if (control instanceof LabelControl) {
                        // Without a mapping the position itself is used as the ordinal, which is
                        // the case when the unfiltered list is shown.
                        Integer mapped = gapMaps.get(newIndex);
                        int index = mapped != null ? mapped : newIndex;
                        ((LabelControl) control).setGapType(LabelControl.GapType.values()[index]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        int value = getOwner(LabelControl.class).getGapType().ordinal();
        // A gap type outside the configured list cannot be shown. The owner is therefore moved to
        // the first configured type, and that type's list position is selected.
        if (!gapMaps.containsValue(value)) {
            String[] strs = DzString.split(ResourceUtils.getString(R.string.DzCommon_shown_label_gap_type));
            String firstType = strs[0];
            for (Map.Entry<Integer, Integer> entry : gapMaps.entrySet()) {
                int index = entry.getValue();
                LabelControl.GapType shownGapType = LabelControl.GapType.values()[index];
                if (DzString.equals(shownGapType.name(), firstType)) {
                    getOwner(LabelControl.class).setGapType(shownGapType);
                    value = entry.getKey();
                }
            }
        } else {
            for (Map.Entry<Integer, Integer> entry : gapMaps.entrySet()) {
                int index = entry.getValue();
                int key = entry.getKey();
                // This is a reverse lookup: with gapMaps {0→2, 1→0}, an owner ordinal of 0 selects
                // position 1.
                if (index == value) {
                    value = key;
                }
            }
        }
        ((ItemSeparateValue) mItemBase).setSelectedIndex(value);
    }

    /**
     * Filled by getGapTypeShownTypes from the constructor. As a field initializer it runs before
     * the constructor body, even though it is declared below it.
     */
    Map<Integer, Integer> gapMaps = new HashMap<>();

    @SuppressWarnings("ConstantConditions")
    private List<String> getGapTypeShownTypes() {
        List<String> shownTexts = ResourceUtils.getStringArray(R.array.GapType, 1);
        String[] gapTypes = DzString.split(ResourceUtils.getString(R.string.DzCommon_shown_label_gap_type));
        List<String> ret = new ArrayList<>();
        if (gapTypes != null && gapTypes.length > 0) {
            for (int i = 0; i < gapTypes.length; i++) {
                String gapType = gapTypes[i];
                if (DzString.isEmpty(gapType)) continue;
                // valueOf throws IllegalArgumentException for a name that is not a GapType
                // constant.
                int index = LabelControl.GapType.valueOf(gapType).ordinal();
                ret.add(shownTexts.get(index));
                int size = ret.size() - 1;
                // Keys are positions in ret. If the configured names have ordinals 2 then 0, ret
                // holds texts[2] and texts[0], and gapMaps becomes {0→2, 1→0}.
                gapMaps.put(size, index);
            }
        } else {
            ret = shownTexts;
        }
        return ret;
    }
}
