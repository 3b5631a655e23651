/*
 * Lists recently opened label templates that still load from their file path, and lets the user
 * open one or remove it from the opened-labels record. initData rebuilds the path list from
 * OpenedLabels on each refreshView and drops entries whose template no longer loads. refreshView
 * then shows either the empty tip or a list backed by a fresh CommonLabelAdapter. A main-looper
 * handler, registered in onCreate and removed in onDestroy, reruns refreshView whenever
 * OpenedLabels reports a change. Item clicks, the clear button and delete confirmations each act
 * on OpenedLabels.
 */
package com.syrovia.weidabase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import res.Layouts;
import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzContext;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.MessageDialog;
import com.syrovia.view.ios.IOSImageView;

import com.syrovia.weidabase.adapter.CommonLabelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用模板
 */
public class CommonTemplateFragment extends DzBaseFragment {

    private final Context context;
    private final OnTemplateOpenedListener listener;
    private final TemplateCallback callback;
    private IOSImageView clearButton;
    private DzListView listView;
    private LinearLayout emptyView;
    private TextView tipView;
    /**
     * Raw list of template file paths filled by initData; its positions match the ListView rows,
     * so item clicks index straight into it.
     */
    private List labelPaths;
    private final GlobalManager globalManager;


    /**
     * Only stores the collaborators; views and data are built later in onCreateView. With a null
     * listener, an item click only records the opening.
     */
    public CommonTemplateFragment(Context context, GlobalManager globalManager, OnTemplateOpenedListener listener, TemplateCallback callback) {
        this.context = context;
        this.listener = listener;
        this.callback = callback;
        this.globalManager = globalManager;
    }

    /**
     * Used when the system recreates the fragment: the list then takes the application context and
     * the shared global manager, and no listener.
     */
    public CommonTemplateFragment() {
        this(DzContext.getApplicationContext(), GlobalManager.sGlobalManager, null, null);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Rebuilt from scratch on each call, so repeated refreshes never duplicate entries.
        labelPaths = new ArrayList<>();
        List<OpenedLabels.OpenedInfo> openedInfos = OpenedLabels.getShownOpenedLabels();
        // Iterates a copy, so the deletes made inside the loop act on OpenedLabels while the loop
        // walks a separate list.
        List<OpenedLabels.OpenedInfo> tempList = new ArrayList<>(openedInfos);
        // Starts at index 1, so the first shown entry is never listed; null entries are skipped.
        for (int i = 1; i < tempList.size(); i++) {
            OpenedLabels.OpenedInfo info = tempList.get(i);
            if (info == null) continue;
            String filePath = info.getFilePath();
            // An entry whose template no longer loads is removed from OpenedLabels instead of
            // being shown.
            if (WdLabelTemplateCache.loadWdLabelTemplateByFilePath(filePath) != null) {
                labelPaths.add(filePath);
                // Stops once 32 paths are collected: adding the 32nd makes the size 32, which
                // exceeds 31, and later entries are neither listed nor checked.
                if (labelPaths.size() > 31) return;
            } else OpenedLabels.delete(filePath);
        }
    }


    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView adapterView, View view, int i, long l) {
            // Position i indexes labelPaths, the same list the adapter was built from; the path is
            // recorded as opened before the listener is told.
            OpenedLabels.onLabelOpened(labelPaths == null ? "" : (String) labelPaths.get(i));
            if (listener != null)
                listener.onTemplateOpened();
        }
    };

    /**
     * 初始化view
     */
    private void initView(View view) {
        clearButton = (IOSImageView) view.findViewById(ViewIds.img_clear);
        clearButton.setOnClickListener(v -> clearAllOpenedLabels());
        emptyView = (LinearLayout) view.findViewById(ViewIds.empty_view);
        tipView = (TextView) view.findViewById(ViewIds.tip_content);
        listView = (DzListView) view.findViewById(ViewIds.list_labels);
        // The views must be bound before this call, because refreshView reads emptyView, listView
        // and tipView.
        refreshView();
    }

    private void clearAllOpenedLabels() {
        // Only the OpenedLabels record is cleared here; this method does not redraw the list
        // itself.
        OpenedLabels.clearOpenedLabels();
    }

    private void refreshView() {
        initData();
        // No loadable templates: the empty view is shown with the not-found tip and the list is
        // hidden.
        if (labelPaths == null || labelPaths.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            tipView.setText(ResourceUtils.getString(StringResources.wd_label_no_found_common_template));
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built on every refresh from labelPaths as initData has just rebuilt
            // it.
            CommonLabelAdapter labelAdapter = new CommonLabelAdapter(context, globalManager, labelPaths) {
                @Override
                public void onDeleteBtnClick(final String path) {
                    MessageDialog dialog = new MessageDialog(ResourceUtils.getString(StringResources.wd_label_delete_common_template_title)
                            , ResourceUtils.getString(StringResources.wd_label_delete_common_template_message)
                            , ResourceUtils.getString(StringResources.DzCommon_cancel)
                            , ResourceUtils.getString(StringResources.DzCommon_delete)
                            , new MessageDialog.MessageActionListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onConfirm() {
                                    // After the delete, refreshView rebuilds the list from
                                    // OpenedLabels, so the removed row disappears.
                                    OpenedLabels.delete(path);
                                    refreshView();
                                }
                            });
                    // Shown through the child fragment manager, so the dialog belongs to this
                    // fragment.
                    dialog.show(getChildFragmentManager(), "MessageDialog");
                }
            };
            listView.setAdapter(labelAdapter);
            listView.setOnItemClickListener(itemClickListener);
            labelAdapter.setLabelPaths(labelPaths);
            listView.refreshList();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to OpenedLabels change notifications for the fragment's life; onDestroy
        // removes the same handler.
        OpenedLabels.piOpenedChange.addHandler(refreshHandler);
    }

    /**
     * Bound to the main looper, so refreshView touches the views on the UI thread whichever thread
     * posts the change.
     */
    protected Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 已打开标签列表变化
                case OpenedLabels.WhatOpenedChanged:
                    refreshView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layouts.layout_common_template, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops OpenedLabels from holding and calling this fragment's handler after
        // it is destroyed.
        OpenedLabels.piOpenedChange.removeHandler(refreshHandler);
    }

    /**
     * 打开文件后回调
     */
    public interface OnTemplateOpenedListener {
        void onTemplateOpened();
    }

    public interface TemplateCallback {
    }
}
