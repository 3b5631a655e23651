package com.syrovia.weida.view;

import com.syrovia.cloud.font.FontManager;
import com.syrovia.view.menu.ValueItem;

/**
 * A font row: the font's shown name, and as value its state (download progress while it is
 * downloading); a font that is not available yet shows the end icon to download it.
 */
public class FontItem extends ValueItem {

    protected FontManager.FontStatusInfo fontStatus;

    public FontItem(Object name) {
        super(null, name, null, true);
    }

    /**
     * The list's item click handles a tap on this row.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    public FontManager.FontStatusInfo getFontStatus() {
        return fontStatus;
    }

    /**
     * Sets the value text shown for the font's state.
     */
    public void setFontStatus(FontManager.FontStatusInfo fontStatus) {
        this.fontStatus = fontStatus;
        // DownloadingInfo is checked first, so a downloading font shows its percent, for example
        // "42%", whatever its status field holds.
        if (fontStatus instanceof FontManager.DownloadingInfo) {
            setValue(((FontManager.DownloadingInfo) fontStatus).percent + "%");
        } else if (fontStatus != null && fontStatus.fontStatus == FontManager.FontStatus.IsAvailable) {
            setValue("\u2713");
        } else {
            // A null status, or one that is neither downloading nor available, clears the value.
            setValue(null);
        }
    }
}
