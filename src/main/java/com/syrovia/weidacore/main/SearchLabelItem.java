/*
 * Result row for the label search screen that routes template events back to SearchLabelActivity.
 * After a template is removed or uploaded the search is rerun, but only while the result list is
 * showing; a set-template event opens the generate options, and a null template is ignored.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.group.ui.TemplateListItem;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.template.WdLabelTemplate;

class SearchLabelItem extends TemplateListItem {
    final SearchLabelActivity searchActivity;

    SearchLabelItem(SearchLabelActivity activity, FragmentActivity fragmentActivity, String filePath, WdAccount account, boolean firstFlag, boolean secondFlag, boolean thirdFlag) {
        super(fragmentActivity, filePath, account, firstFlag, secondFlag, thirdFlag);
        this.searchActivity = activity;
    }

    @Override
    public void onTemplateRemoved() {
        // When the results are hidden, no rerun is scheduled, so the history or empty view stays
        // in place.
        if (this.searchActivity.searchedLabelList.getVisibility() == View.VISIBLE) {
            this.searchActivity.startSearch();
        }

    }

    @Override
    public void onTemplateUploaded() {
        if (this.searchActivity.searchedLabelList.getVisibility() == View.VISIBLE) {
            this.searchActivity.startSearch();
        }

    }

    @Override
    public void onSetTemplate(WdAccount account, WdLabelTemplate template) {
        if(template == null) {
            return;
        }
        searchActivity.showGenerateOptions(account, template);
    }

}
