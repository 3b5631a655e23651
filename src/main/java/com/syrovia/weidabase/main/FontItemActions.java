/*
 * Font list row for FontListActivity that turns row actions into changes to the activity's
 * per-language common-font list and to FontManager's fonts. Deleting asks for confirmation first.
 * Selecting records the font as most recent and hands it back as the result before closing.
 * Downloading clears the font's download entry and starts it again.
 */
package com.syrovia.weidabase.main;

import app.res.StringResources;

import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import app.ui.item.FontListItem;

class FontItemActions extends FontListItem {

    final FontListActivity activity;

    FontItemActions(FontListActivity a, int position, CharSequence fontName) {
        super(position, fontName);

        this.activity = a;
    }

    @Override
    protected boolean isClickable() {
        // Rows respond to clicks only when the activity was started without a current font name;
        // this reads the static field that FontListActivity.start sets.
        return StringUtils.isEmpty(FontListActivity.currentFontName);
    }

    @Override
    public void onDeleteFont(Font.FontInfo font) {
        new AlertView(
                ResourceUtils.getString(StringResources.wd_tip_operation_cannot_resumed)
                , null
                , ResourceUtils.getString(StringResources.DzCommon_cancel)
                , new String[]{ResourceUtils.getString(StringResources.wd_delete_font_file)}
                , null
                , activity
                , AlertView.Style.ActionSheet
                , (o, which) -> {
            switch (which) {
                case 0:
                    // Index 0 is the single delete button. The name leaves the stored common list
                    // before the font itself is deleted.
                    activity.removeCommonFont(font);
                    FontManager.deleteFont(font);
                    break;
            }
        })
                .setOnDismissListener(o -> {

                }).show();
    }

    @Override
    public void onDownloadFont(FontManager.FontStatusInfo fontInfoStatus) {
        FontManager.removeFontFromDowmloadDict(fontInfoStatus.fontInfo.fontName);
        FontManager.downloadFont(fontInfoStatus.fontInfo);
        activity.selectedFontIndex = this.getItemType();
    }

    @Override
    public void onSelectFont(Font.FontInfo fontInfo) {
        // Order matters here: the font moves to the front of the common list and becomes the
        // result before finish() closes the screen.
        activity.addCommonFont(fontInfo);
        activity.confirm(fontInfo);
        activity.finish();
    }
}
