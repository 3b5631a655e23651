/*
 * Lists the label files of an online or cloud label library, picked by a static source string, and
 * returns the templates of the labels held in selectedLabels as one comma-joined "templateID"
 * result. start stores the source before launching. onCreate builds the adapter from that source,
 * binds it to the list view and fills it. The title option button hands back the result and
 * closes. The selection map is keyed by file path, and each refresh drops entries whose files are
 * gone.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.weida.base.BaseActivity;
import com.syrovia.weida.view.LabelPathItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ScanToSelectTemplateActivity extends BaseActivity {
    private DzListView listView;
    private ItemsAdapter adapter;
    private List<String> labelPaths;
    /**
     * Static so that start can pass the source to the instance that onCreate later builds; each
     * start call overwrites it.
     */
    private static String labelSource;
    private LabelsManager labelsManager;
    /**
     * Keyed by label file path, and stays null when labelSource was empty.
     */
    Map<String, LabelsManager.LabelInfo> selectedLabels;
    /**
     * Item clicks go to TemplateItemClickListener, which is given this activity.
     */
    protected AdapterView.OnItemClickListener itemClickListener = new TemplateItemClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_to_select_template);
        // Order matters: loadLabels creates the adapter that initListView binds, and refreshList
        // then fills that adapter.
        loadLabels();
        initListView();
        initTitleBar();
        refreshList(adapter, listView);
    }

    @Override
    public void onTitleOptionClick(View v) {
        // Stays null when selectedLabels is null or empty, so "templateID" is then put with a null
        // value.
        String templateID = null;
        Map<String, LabelsManager.LabelInfo> labels;
        if ((labels = selectedLabels) != null) {
            Iterator iterator = labels.entrySet().iterator();
            while (iterator.hasNext()) {
                LabelsManager.LabelInfo label = (LabelsManager.LabelInfo) ((Map.Entry) iterator.next()).getValue();
                // Example: selected labels with templates A and B build "A,B," before trimming.
                templateID = (templateID == null ? "" : templateID) + label.template + ",";
            }
            // 去掉末尾的逗号
            if (templateID != null) {
                // Cuts off the trailing comma, so "A,B," becomes "A,B".
                templateID = StringUtils.substringRange(templateID, 0, templateID.length() - 1);
            }
        }
        Map<String, String> map = new HashMap<>();
        map.put("templateID", templateID);
        setActivityResult(map);
        finish();
    }

    private void initListView() {
        listView = (DzListView) findViewById(R.id.template_listview);
        listView.setOnItemClickListener(itemClickListener);
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        setTitleText("扫码取模设置（1级作弊）");
        setTitleOptionText("保存");
    }

    public static void start(Context context, String source, DzActivity.ResultCallback listener) {
        labelSource = source;
        DzActivity.launch(ScanToSelectTemplateActivity.class, context, listener);
    }

    private void loadLabels() {
        // With an empty source the adapter stays null, so initListView binds null and refreshList
        // returns at once.
        if (StringUtils.isEmpty(labelSource)) return;
        selectedLabels = new HashMap<>();// 存储已经被选择的标签
        adapter = new ItemsAdapter();
        // Sources containing neither "Online" nor "Remote" leave labelsManager null, and the list
        // stays empty.
        if (StringUtils.contains(labelSource, "Online")) {// 加载在线资源图库
            labelsManager = LabelsManager.sOnlineLabels;
        } else if (StringUtils.contains(labelSource, "Remote")) {// 加载云端资源图库
            labelsManager = LabelsManager.sCloudLabels;
        }
        if (labelsManager != null) {
            // Paths are read once here; refreshList copies them on every call.
            labelPaths = labelsManager.getLabelPaths(0);
        }
    }

    /**
     * First prunes selections whose files no longer exist, then builds one item per existing path
     * and marks it when the path is selected.
     */
    protected void refreshList(ItemsAdapter adapter, DzListView listView) {
        if (adapter == null ) return;
        if (selectedLabels != null) {// 剔除文件已不存在的已选标签
            // Iterates over a copy so that removing from selectedLabels does not break the
            // iteration.
            Map<String, LabelsManager.LabelInfo> cloneSelecteds = new HashMap<>(selectedLabels);
            for (Iterator iterator = cloneSelecteds.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, LabelsManager.LabelInfo> entry = (Map.Entry) iterator.next();
                String path = entry.getKey();
                if (!FileUtils.isExistingFile(path)) {
                    selectedLabels.remove(path);
                }
            }
        }
        List<ItemBase> menus = new ArrayList<>();
        List<String> labels = null;
        if (labelPaths != null) {
            labels = new ArrayList<>();
            // addAll returns false for an empty labelPaths, which leaves menus empty.
            if (labels.addAll(labelPaths)) {
                for (final String path : labels) {
                    if (FileUtils.isExistingFile(path)) {
                        boolean has = selectedLabels != null && selectedLabels.containsKey(path);
                        menus.add(new LabelPathItem(this, path, true, true, has));
                    }
                }
            }
        }
        adapter.setItems(menus);
        listView.refresh();// 刷新列表
    }
}
