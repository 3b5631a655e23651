/*
 * Handles a tap on a template row when the fragment is not in multi-select mode. The row's
 * template is recorded as opened. It is then either opened in the editor together with the pending
 * spreadsheet data, or handed to the fragment's search listener as a file path. Taps in
 * multi-select mode, and taps on rows that are not TemplateListItem instances, do nothing here.
 */
package com.syrovia.weidacore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.TemplateActivity;

import app.group.ui.TemplateListItem;

class TemplateItemClickListener implements AdapterView.OnItemClickListener {
    final TemplateFragment fragment;

    TemplateItemClickListener(TemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int index, long id) {
        Object item = adapterView.getItemAtPosition(index);
        TemplateListItem menuItem = item instanceof TemplateListItem ? (TemplateListItem) item : null;
        if (menuItem != null) {
            if (!fragment.multiSelectMode) {
                WdLabelTemplate template = menuItem.loadTemplate();
                if (template != null) {
                    String filePath = template.filePath();
                    // The path is recorded with OpenedLabels before either branch opens or reports
                    // it.
                    OpenedLabels.onLabelOpened(filePath);
                    // A pending data file path or sheet ID comes from the fragment's PrintExcel
                    // result listener. It means the template is opened together with that data.
                    if (!StringUtils.isEmpty(fragment.pendingDataFilePath) || !StringUtils.isEmpty(fragment.pendingSheetId)) {
                        EditorActivity.startEditorWithData(fragment.activity, filePath, fragment.pendingDataFilePath, fragment.pendingSheetId);

                        // After one second, the pending values are cleared so the next tap opens
                        // normally. The host is cast to MainActivity and switched to fragment
                        // index 1.
                        ViewHandlers.mainHandler().postDelayed(() -> {
                            fragment.pendingDataFilePath = null;
                            fragment.pendingSheetId = null;
                            MainActivity mainActivity = (MainActivity) fragment.requireActivity();
                            mainActivity.switchFragment(1);
                        }, 1000);
                    } else {
                        if (fragment.searchListener != null) {
                            fragment.searchListener.onSearch(filePath);
                            // Under TemplateActivity, the activity finishes after reporting the
                            // path. With no listener set, nothing happens.
                            if (fragment.getActivity() instanceof TemplateActivity) {
                                fragment.requireActivity().finish();
                            }
                        }
                    }
                }
            }
        }
    }
}
