/*
 * Menu item that lets the user pick a label gap type, optionally limited to the types named in a
 * configuration string. loadGapTypeNames builds the shown names and fills gapIndexMap from list
 * position to enum ordinal. The selection handler turns a picked position back into an ordinal for
 * every LabelControl. refresh turns the current ordinal into a position, and switches to the first
 * configured type when the current one is not shown. An empty map means positions equal ordinals.
 */
package app.label.settings;

import android.view.View;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.ListMenuItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import app.res.AttrIds;
import app.res.StringResources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 标签间隙类型选择菜单
 */

public class GapTypeMenu extends ControlMenuItem {
    /**
     * Keys are menu positions and values are GapType ordinals; if positions 0 and 1 show ordinals
     * 3 and 0, the map is {0=3, 1=0}.
     */
    Map<Integer,Integer> gapIndexMap = new HashMap<>();
    public GapTypeMenu(PropertyContext holder) {
        super(holder);
        List<String> aLabelGapTypeList = this.loadGapTypeNames();
        this.menuItem = new SeparateValueItem(StringResources.wdvc_label_gaptype, 0, aLabelGapTypeList) {
            @Override
            protected void onSelectionChanged(View sender, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                // Re-selecting the same position changes nothing.
                if (oldValue != newValue) {
                    Iterator iterator = GapTypeMenu.this.getControls().iterator();

                    while(iterator.hasNext()) {
                        BaseControl item = (BaseControl)iterator.next();
                        if (item instanceof LabelControl) {
                            // Positions missing from the map, as when every type is shown, are
                            // used directly as ordinals.
                            int id = gapIndexMap.containsKey(newValue) ? gapIndexMap.get(newValue) : newValue;
                            ((LabelControl)item).setGapType(LabelControl.GapType.values()[id]);
                        }
                    }

                }
            }
        };
    }

    private List<String> loadGapTypeNames() {
        // The name list is indexed by GapType ordinal.
        List<String> suppliedLabelGapTypeStrs = ResourceUtils.getStringList(AttrIds.GapType, 1);
        //按配置的间隙类型筛选要显示的类型，并记录列表位置到枚举序号的映射；未配置时显示全部类型
        String showLabelGapTypeStr = ResourceUtils.getString(StringResources.DzCommon_shown_label_gap_type);
        String[] split = StringUtils.splitByDelimiters(showLabelGapTypeStr);
        List<String>  newLabelGapTypeStrings = new ArrayList<>();
        if (split != null && split.length > 0){
            for (int i = 0; i < split.length; i++) {
                String value = split[i];
                if (!StringUtils.isEmpty(value)) {
                    // Each configured name must match a GapType constant exactly, or valueOf
                    // throws IllegalArgumentException.
                    LabelControl.GapType gapType = LabelControl.GapType.valueOf(value);
                    int enumIndex = gapType.ordinal();
                    String gapName = suppliedLabelGapTypeStrs.get(enumIndex);
                    newLabelGapTypeStrings.add(gapName);
                    // The name was just appended, so its position is the last index.
                    int positionId = newLabelGapTypeStrings.size()-1;
                    gapIndexMap.put(positionId,enumIndex);
                }
            }
        }else {
            return suppliedLabelGapTypeStrs;
        }
        return newLabelGapTypeStrings;
    }

    @Override
    public void refresh(int flag) {
        int gapTypeIndex = this.findControl(LabelControl.class).getGapType().ordinal();

        if (!gapIndexMap.isEmpty() && !gapIndexMap.containsValue(gapTypeIndex)){
            //当前类型不在显示列表中时，改用配置中的第一个类型
            String showLabelGapTypeStr = ResourceUtils.getString(StringResources.DzCommon_shown_label_gap_type);
            // The first configured name is the fallback; the loop sets that type on the control
            // and selects its position.
            String  defaultGapType= StringUtils.splitByDelimiters(showLabelGapTypeStr)[0];
            for (Map.Entry<Integer, Integer> entry : gapIndexMap.entrySet()){
                int id = entry.getValue();
                LabelControl.GapType gapType = LabelControl.GapType.values()[id];
                if (StringUtils.equalsNullable(gapType.name(),defaultGapType)){
                    this.findControl(LabelControl.class).setGapType(gapType);
                    gapTypeIndex = entry.getKey();
                }
            }
        }else {
            //枚举序号转换为列表位置
            for (Map.Entry<Integer, Integer> entry : gapIndexMap.entrySet()){
                // When the map is empty nothing matches, and the ordinal stays as the position.
                int id = entry.getValue();
                int gapID = entry.getKey();
                if (id == gapTypeIndex){
                    gapTypeIndex = gapID;
                    break;
                }
            }

        }

        ((ListMenuItem)this.menuItem).setSelection(gapTypeIndex);
    }
}
