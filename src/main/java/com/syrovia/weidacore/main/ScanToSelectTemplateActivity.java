/*
 * Lets the user pick several template files from an account's shown label templates, then returns
 * their template IDs joined by commas under the key "templateID" when the title option is pressed.
 * start stores the current template path, an account type string and an account in static fields
 * before launching, and onCreate reads them through loadTemplates. Selections live in a map keyed
 * by file path, seeded with the current template. refreshTemplateList drops selections whose file
 * no longer exists and rebuilds one item per existing template file; clicking an item toggles its
 * path and rebuilds the whole list. The refresh runs on create, resume, layout change and
 * printer-unavailable events.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.MenuAdapter;
import com.syrovia.weidacore.base.MyActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;
import app.group.ui.TemplateListItem;

public class ScanToSelectTemplateActivity extends MyActivity {

    private MenuAdapter adapter;
    private DzListView templateListView;
    private List templates;
    /**
     * Chosen templates keyed by file path; null until loadTemplates gets past the empty-type
     * check.
     */
    private Map<String, WdLabelTemplate> selectedTemplates;

    /**
     * Static launch parameters written by start. They hold the values of the most recent launch
     * for every instance.
     */
    private static String templatePath;
    private static String accountType;
    private static WdAccount account;

    private void initListView() {
        templateListView = (DzListView) findViewById(ViewIds.template_listview);
        templateListView.setAdapter(adapter);
    }

    private void loadTemplates() {
        // With an empty account type, adapter, templates and selection all stay null.
        // refreshTemplateList then returns at once, so the list stays empty and saving returns an
        // empty ID string.
        if (StringUtils.isEmpty(accountType)) {
            return;
        }
        selectedTemplates = new HashMap<String, WdLabelTemplate>();

        // 加载当前文件
        WdLabelTemplate currentTemplate = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(templatePath);
        // The current template counts as selected before the list is built, whatever the cache
        // returns for that path.
        selectedTemplates.put(templatePath, currentTemplate);

        adapter = new MenuAdapter();

        // 计算账户
        if (StringUtils.contains(accountType, "Online")) {
            account = WdAccountConfiguration.getWdOnlineAccount();
        } else if (StringUtils.contains(accountType, "Remote")) {
            account = WdAccountConfiguration.getWdRemoteAccount();
        }

        if (account != null) {
            templates = account.shownLabelTemplateList();
        }
    }

    protected void refreshTemplateList(MenuAdapter adapter, DzListView listView) {
        if (adapter == null) {
            return;
        }

        if (selectedTemplates != null) {
            // Iterates over a copy so entries can be removed from selectedTemplates without
            // disturbing the loop.
            HashMap<String, WdLabelTemplate> copy = new HashMap<String, WdLabelTemplate>(selectedTemplates);
            for (Map.Entry<String, WdLabelTemplate> entry : copy.entrySet()) {
                String path = entry.getKey();
                if (!FileUtils.isExistingFile(path)) {
                    selectedTemplates.remove(path);
                }
            }
        }

        List items = new ArrayList<>();

        if (templates != null) {
            for (Object template : templates) {
                WdLabelTemplate labelTemplate = (WdLabelTemplate)template;
                String filePath = labelTemplate.filePath();
                // Templates whose file is gone are left out of the list, matching the pruning of
                // the selection above.
                if (FileUtils.isExistingFile(filePath)) {
                    boolean isSelected = (selectedTemplates != null && selectedTemplates.containsKey(filePath));

                    // Each item gets the account and its current selected flag. A click adds or
                    // removes the path, then rebuilds every item so the marks follow the map.
                    TemplateListItem listItem = new TemplateListItem(this, filePath, account, true, isSelected, true) {
                        @Override
                        public void onTemplateClick(WdLabelTemplate template) {
                            String path = template.filePath();
                            if (selectedTemplates.containsKey(path)) {
                                selectedTemplates.remove(path);
                            } else {
                                selectedTemplates.put(path, template);
                            }
                            refreshTemplateList(ScanToSelectTemplateActivity.this.adapter, templateListView);
                        }
                    };
                    items.add(listItem);
                }
            }
        }

        adapter.setItems(items);
        listView.refreshList();
    }

    private void initTitleBar() {
        setTitleText("扫码取模设置（1级作弊）");
        setOption("保存");
    }

    @Override
    public void onTitleOptionClick(View v) {
        StringBuilder sb = new StringBuilder();
        // Builds "id," for each selection, then cuts the last character. Example: IDs 12 and 34
        // give "12,34," and then "12,34". HashMap iteration means the ID order is not fixed.
        if(selectedTemplates != null) {
            for(Map.Entry<String,WdLabelTemplate> entry:selectedTemplates.entrySet()) {
                WdLabelTemplate match = entry.getValue();
                sb.append(match.templateID);
                sb.append(",");
            }
            String myTemps = sb.toString();
            myTemps = StringUtils.substringRange(myTemps, 0, sb.length()-1);
            sb = new StringBuilder(myTemps);
        }

        // 返回处理结果
        Map<String, String> resultMap = new HashMap<String, String>();
        // When no selection map exists, the result is an empty string.
        resultMap.put("templateID", sb.toString());
        // The result map is handed to confirm before the screen closes.
        confirm(resultMap);

        finish();
    }

    public static void start(Context context, String tmpPath, String accType, WdAccount account, DzActivity.ActivityCallback callback) {
        templatePath = tmpPath;
        accountType = accType;
        // Qualified with the class name because the parameter has the same name as the static
        // field.
        ScanToSelectTemplateActivity.account = account;
        DzActivity.launchActivity(ScanToSelectTemplateActivity.class, context, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_scan_to_select_template);
        loadTemplates();
        initListView();
        initTitleBar();
        refreshTemplateList(adapter, templateListView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks file existence on return, since files may have been deleted while this screen
        // was hidden.
        refreshTemplateList(adapter, templateListView);
    }

    @Override
    public void onLayoutChanged() {
        refreshTemplateList(adapter, templateListView);
    }

    @Override
    public void onPrinterUnavailable() {
        super.onPrinterUnavailable();
        refreshTemplateList(adapter, templateListView);
    }

}
