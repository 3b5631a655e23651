/*
 * Menu row showing the default barcode type. Tapping it opens a one-column picker listing every
 * BarcodeType value and writes the chosen one to the shared label settings. When that setter
 * returns true, the page saves the defaults and rebuilds its menu, which replaces this row with a
 * new one carrying the new type.
 */
package app.settings;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.menu.ValueItem;

import java.util.ArrayList;
import java.util.List;

import app.view.builder.ColorPickerBuilder;

import com.syrovia.view.pickerView.view.OptionsPickerView;

/**
* 条码类型选择
*/
class BarcodeTypeItem extends ValueItem {
    final BarcodeControl.BarcodeType barcodeType;
    final LabelParamListPage page;

    BarcodeTypeItem(LabelParamListPage page, Object _icon, Object _title, Object _value, boolean bShowIcon, BarcodeControl.BarcodeType _type) {
        super(_icon, _title, _value, bShowIcon);
        this.page = page;
        barcodeType = _type;
    }

    @Override
    public void onClick(View v) {
        // Options are listed in enum declaration order, so a picker position is also an index into
        // barcodeTypes.
        List<BarcodeControl.BarcodeType> barcodeTypes = DzArrayList.toList(BarcodeControl.BarcodeType.values());
        List<String> types = new ArrayList<>();
        for (BarcodeControl.BarcodeType _type:barcodeTypes) {
            types.add(_type.toString());
        }
        // Preselects the row's current type; for example, the third enum constant gives index 2.
        int nIndex = barcodeTypes.indexOf(barcodeType);
        final ColorPickerBuilder cpb = new ColorPickerBuilder(page.listActivity, (position, option2, option3, view) -> {
            BarcodeControl.BarcodeType _type = barcodeTypes.get(position);
            if (LabelViewSettings.defaultInstance.setBarcodeType(_type)) {
                page.refreshLabel();
                page.rebuildMenu();
            }
        });
        final OptionsPickerView dlg = cpb.setHighlightColor(Color.RED).setSelectedIndex(nIndex).
                setParent((ViewGroup) ViewUtils.getActivityContentRoot(page.listActivity)).
                build();
        dlg.setNPicker(types, null, null);
        dlg.show();
    }
}
