/*
 * Font-name row for font controls. A tap opens the font chooser from the owning control's style,
 * and the chosen name is written to every selected FontControl. onPropertyChanged shows the
 * owner's font under its display name.
 */
package com.syrovia.weidabase.prop.font;

import android.view.View;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.Map;

/**
 * 字体名称属性
 *
 */
public class PFontName extends PropertyItem {

    public PFontName(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_fontName_prop_name, null, true) {
            @Override
            public void onClick(View view) {
                final FontControl ctrl = getOwner(FontControl.class);
                ctrl.getStyle().selectFont(ctrl, ctrl.getFontName(), new GlobalManager.OnSelectionListener() {
                    @Override
                    public void onOk(Object key, Object value) {
                        for (final BaseControl ctrl : getControls()) {
                            if (ctrl instanceof FontControl) {
                                final FontControl fc = (FontControl) ctrl;
                                // The selected value is cast to String, so the chooser must
                                // deliver a font name string.
                                fc.setFontName((String) value);
                            }
                        }
                    }

                    @Override
                    public void onCancel(Object key) {
                    }
                });
            }

        };
    }

    public void onPropertyChanged(int reason) {
        String name = getShownName(getOwner(FontControl.class).getFontName());
        ((ItemCommonView) mItemBase).setValue(name);
    }

    /**
     * Maps a stored font name to the text shown. Empty or unsupported names show the localized
     * default label, names found in FontManager's name map show the mapped text, and any other
     * name is shown as is.
     */
    private String getShownName(String name) {
        String NdfFontName = ResourceUtils.getString(R.string.wd_default);
        if (DzString.isEmpty(name))
            return NdfFontName;

        if (FontManager.notSupportedFont(name))
            return NdfFontName;

        final Map<String, String> fontNameMap = FontManager.getFontNameMap();
        // A null map is treated as having no mapping.
        if (fontNameMap != null && fontNameMap.containsKey(name))
            return fontNameMap.get(name);

        return name;
    }
}
