/*
 * Binds one template row to the fragment. Its callbacks open the template action dialog and keep
 * the fragment's selectedTemplates map in step with the row's toggled state. After an upload or
 * removal they dismiss the progress dialog and reload the list of the fragment's current account.
 * A local account is redrawn from its cached list, while a cloud account first downloads its
 * template list again.
 */
package com.syrovia.weidacore.fragment;

import androidx.fragment.app.FragmentActivity;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;

import app.resources2.StringIds;

import app.group.ui.TemplateListItem;

class FragmentTemplateItem extends TemplateListItem {
        final TemplateFragment fragment;

        FragmentTemplateItem(TemplateFragment fragment, FragmentActivity activity, String filePath, WdAccount account, boolean multiSelect, boolean selected, boolean showOptions) {
            super(activity, filePath, account, multiSelect, selected, showOptions);
            this.fragment = fragment;
        }

        @Override
        public void onSetTemplate(WdAccount account, WdLabelTemplate tmplItem) {
            // A null template offers no path or actions, so the callback is ignored.
            if (tmplItem == null) {
                return;
            }
            fragment.showTemplateActions(account, tmplItem);
        }

        @Override
        public void onTemplateUploaded() {
            // The dismissal is posted to the main handler so the dialog is only touched on the
            // main thread, whatever thread runs this callback. The list reload below does not wait
            // for it.
            ViewHandlers.mainHandler().post(() -> fragment.dismissProgressDialog());

            if (fragment.currentAccount().isLocalDire()) {
                fragment.refreshLocalList();
            } else if (fragment.currentAccount().isCloudDire()) {
                ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_uploaded_successfully));
                // The cloud list is redrawn in the download's completion callback, so it shows the
                // templates that were just uploaded.
                fragment.currentAccount().downloadLabelTemplateList(false, () -> fragment.refreshCloudList());
            }
        }

        @Override
        public void onTemplateClick(WdLabelTemplate item) {
            if (item == null) {
                return;
            }
            // The row's own check state flips first, and the map is then toggled on the same file
            // path, so the two stay in agreement. For example, a first tap adds the path and a
            // second tap on the same row removes it again.
            toggleSelected();
            String path = item.filePath();
            if (fragment.selectedTemplates.containsKey(path)) {
                fragment.selectedTemplates.remove(path);
            } else {
                fragment.selectedTemplates.put(path, item);
            }
            // Recomputes the selected-count tip and the select-all icon from the map's new size.
            fragment.updateSelectionState();
        }

        @Override
        public void onTemplateRemoved() {
            ViewHandlers.mainHandler().post(() -> fragment.dismissProgressDialog());
            if (fragment.currentAccount().isLocalDire()) {
                fragment.refreshLocalList();
            } else if (fragment.currentAccount().isCloudDire()) {
                // Unlike onTemplateUploaded, this call passes no completion callback to the cloud
                // download.
                fragment.currentAccount().downloadLabelTemplateList(false);
            }
        }
    }
