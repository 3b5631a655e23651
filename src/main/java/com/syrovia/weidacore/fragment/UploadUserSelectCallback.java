/*
 * Continues an upload after the user-selection screen returns. Given a SelectResult, it shows an
 * action list built from the fragment's actions. Picking the first action uploads the captured
 * templates to the selected users through the captured account. Completion ends multi-select and
 * advances the uploadRetryCount shared with the fragment.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.weidabase.main.UploadSelectUserActivity;

import java.util.List;

import app.resources2.ColorResources;

class UploadUserSelectCallback extends DzActivity.ActivityCallback {
    final TemplateFragment fragment;
    /**
     * Action labels for the list. Index 0 is the upload entry that the fragment adds first.
     */
    final List actions;
    final WdAccount account;
    final List templates;

    UploadUserSelectCallback(TemplateFragment fragment, List actions, WdAccount account, List templates) {
        this.fragment = fragment;
        this.actions = actions;
        this.account = account;
        this.templates = templates;
    }

    @Override
    public void onOk(Activity activity, Object data) {
        super.onOk(activity, data);
        // Any other result type, including null, ends here without a dialog.
        if (data instanceof UploadSelectUserActivity.SelectResult) {
            AlertListDialog dialog = new AlertListDialog(null, this.actions,
                    ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR),
                    selectIndex -> {
                if (selectIndex == 0) {
                    List users = ((UploadSelectUserActivity.SelectResult) data).users;
                    account.uploadLabelTemplateList(templates, users, () -> {
                        fragment.exitMultiSelect();
                        // The counter is shared with the fragment's manager-password upload path.
                        // Completions that find 0 to 4 only increment it, and the one that finds 5
                        // reloads the cloud list and resets it to 0, so the cloud list reloads on
                        // every sixth completion.
                        if (fragment.uploadRetryCount == 5) {
                            fragment.refreshCloudList();
                            fragment.uploadRetryCount = 0;
                        } else {
                            ++fragment.uploadRetryCount;
                        }
                    });
                }
            });
            // Shown 100 ms later through the fragment's own activity, not through the activity
            // passed to onOk.
            ViewHandlers.mainHandler().postDelayed(() -> dialog.show(fragment.activity.getSupportFragmentManager(),
                    "uploadDialog"), 100L);
        }
    }
}
