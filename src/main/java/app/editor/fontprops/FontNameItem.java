/*
 * Lets the user pick a font for the selected text controls and shows the current font by a display
 * name. Tapping opens the style's font chooser, seeded with the first FontControl's font name. A
 * confirmed choice is written to every FontControl, while cancelling changes nothing. refresh maps
 * the first control's stored name to the text shown.
 */
package app.editor.fontprops;

import android.view.View;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ValueItem;

import app.res.StringResources;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;
import app.storage.GlobalManager2;

import java.util.Map;

public class FontNameItem extends ControlMenuItem {
    public FontNameItem(PropertyContext propertyContext) {
        super(propertyContext);
        this.menuItem = new ValueItem((Object) null, Integer.valueOf(StringResources.DzLabelEditor_fontName_prop_name), (Object) null, true) {

            @Override
            public void onClick(View v) {
                FontControl control = FontNameItem.this.findControl(FontControl.class);
                // The chooser gets the first control and its current name; the chosen value is
                // cast to String when it is applied.
                control.getStyle().selectFont(control, control.getFontName(), new GlobalManager2.SelectListener() {

                    @Override
                    public void onSelected(Object param, Object value) {
                        for (BaseControl control : FontNameItem.this.getControls()) {
                            if (control instanceof FontControl) {
                                ((FontControl) control).setFontName((String) value);
                            }
                        }
                    }

                    @Override
                    public void onCancel(Object param) {
                    }
                });
            }
        };
    }

    /**
     * Maps a stored font name to display text. An empty name gives the localized default label. A
     * null map, or a name missing from FontManager's map, shows the name as is. A known name shows
     * its mapped value.
     */
    private String resolveFontName(String originalFontName) {
        String fontName = ResourceUtils.getString(StringResources.wd_default);
        if (StringUtils.isEmpty(originalFontName)) {
            return fontName;
        }
        Map<String, String> fontMap = FontManager.getFontNameMap();
        if (fontMap == null || !fontMap.containsKey(originalFontName)) {
            return originalFontName;
        }
        return fontMap.get(originalFontName);
    }

    @Override
    public void refresh(int flag) {
        ((ValueItem) this.menuItem).setValue(resolveFontName(findControl(FontControl.class).getFontName()));
    }
}
