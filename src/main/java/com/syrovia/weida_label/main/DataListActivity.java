/*
 * Lists the data files of the app's data folder in a three-column grid and lets the user pick one
 * to return to the caller, or delete files in edit mode. start stores the calling activity, a path
 * and the cloud flag in static fields before launching, and the new screen reads them in onCreate,
 * so each launch replaces the previous values. The fromCloud flag decides which file types are
 * listed. While the page lives, a handler registered with ShareServerActivity.piExcelReceived
 * reloads the list when another app sends a data file, and onDestroy unregisters the same handler.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.view.ShareServerActivity;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import app.storage.AppPaths;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.excel.DzExcel;
import com.syrovia.weida.adapter.DataListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据文件列表界面
 */
public class DataListActivity extends DzActivity {
    /**
     * These statics are written by start just before the launch and read by the instance it
     * creates.
     */
    private static DzActivity parentActivity;
    private static String dataPath;
    static boolean fromCloud;
    private IOSImageView backIcon;
    private TextView titleView;
    private RecyclerView dataRecycler;
    private DataListAdapter adapter;
    private FrameLayout dataFrame;
    private LinearLayout errorView;
    private TextView tipContent;
    private Handler handler;

    private TextView importFont;
    /**
     * Toggled by the title option; while it is true, the adapter shows delete buttons and the
     * option reads as finish.
     */
    private boolean editMode = false;

    public static void start(DzActivity parentActivity, String parentPath, boolean fromCloud, ResultCallback callback) {
        DataListActivity.parentActivity = parentActivity;
        DataListActivity.dataPath = parentPath;
        DataListActivity.fromCloud = fromCloud;
        DzActivity.launch(DataListActivity.class, parentActivity, callback);
    }

    private void initViews() {
        titleView = findViewById(R.id.title_mainname);
        dataFrame = findViewById(R.id.shown_data_file_view);
        errorView = findViewById(R.id.error_view);
        tipContent = findViewById(R.id.tip_content);

        dataRecycler = (RecyclerView) findViewById(R.id.data_recyclerview);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        dataRecycler.setLayoutManager(layoutManager);
        // dataPath from start is handed to the adapter as its filter text.
        adapter = new DataListFileAdapter(this, this, dataPath);
        dataRecycler.setAdapter(adapter);

        importFont = findViewById(R.id.import_font);
        backIcon = findViewById(R.id.title_backicon_only);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new DataListBackClickListener(this));
    }

    private void initTexts() {
        titleView.setText(ResourceUtils.getString(R.string.tip_data_file));
        importFont.setText(ResourceUtils.getString(R.string.tip_import_excel));
        tipContent.setText(R.string.message_no_data_file_was_found);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the version's own layout: the main program's activity_data_list holds other views
        setContentView(R.layout.version_activity_data_list);
        initViews();
        initTexts();
        // Registered after initViews because a received file can lead to refreshData, which
        // touches the views. The instance is kept in handler so that onDestroy removes the same
        // object.
        ShareServerActivity.piExcelReceived.addHandler(handler = new DataListExcelHandler(this));
        refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareServerActivity.piExcelReceived.removeHandler(handler);
    }

    @Override
    public void onTitleOptionClick(View v) {
        // Flipping the flag relabels the option and redraws every cell, so delete buttons appear
        // or vanish together.
        editMode = !editMode;
        setTitleOption(editMode ? R.string.str_finish : R.string.main_func_edit);
        adapter.setShowDelete(this.editMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * 检查与指定数据文件同名的文件，全部有效时刷新列表
     */
    private void loadDataFile(String dataFileName) {
        // An empty name, for example from a message that carried no String, is ignored.
        if (StringUtils.isEmpty(dataFileName)) {
            return;
        }

        // Example: if getBaseName gives report for the received name, then every file in DATA_DIR
        // whose base name is also report must exist; the first one that does not ends the method
        // without a refresh.
        String dataName = FileUtils.getBaseName(dataFileName);
        List<String> files = FileUtils.listFilesFiltered(AppPaths.DATA_DIR, new DataFileNameFilter(this, dataName));
        if (files != null) {
            for (String f : files) {
                if (!FileUtils.isExistingFile(AppPaths.DATA_DIR + f)) {
                    return;
                }
            }
            this.refreshData();
        } else {
          // A null list, unlike an empty one, lands here and shows the not-found message.
          ToastUtils.show(DzConfig.getString(R.string.message_no_data_file_was_found));
        }
    }


    public void onSetDataClick(View view) {
        ToastUtils.show("显示导入 Excel 的教程");
    }

    /**
     * 刷新表格文件列表
     */
    final void refreshData() {
        // 更新文件列表
        List<String> files = FileUtils.listFilesFiltered(AppPaths.DATA_DIR, new DataFileFilter(this));
        List<String> adds = new ArrayList<>();
        // Null and empty lists are handled alike: the title option is cleared and the hint view
        // replaces the grid.
        if (files == null || files.size() <= 0) {
            setTitleOption((Integer) null);
            // 无数据文件，显示提示信息
            errorView.setVisibility(View.VISIBLE);
            dataFrame.setVisibility(View.GONE);
        } else {
            // The label follows editMode, so a refresh after a delete still shows finish while
            // editing.
            setTitleOption(editMode ? R.string.str_finish : R.string.main_func_edit);
            // 有数据文件，显示列表信息
            errorView.setVisibility(View.GONE);
            dataFrame.setVisibility(View.VISIBLE);
            // 将路径名转换成绝对路径
            for (String f : files) {
                // The listed names are relative to DATA_DIR, so each one gets the folder prefixed,
                // for example a.xlsx becomes DATA_DIR + a.xlsx, and that full path is what clicks
                // and deletes receive.
                adds.add(AppPaths.DATA_DIR + f);
            }

            // In the empty branch the adapter keeps its previous data, which stays hidden with
            // dataFrame.
            adapter.setData(fromCloud, adds);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The data file grid: a picked file is returned to the caller, a deleted file is removed from
     * the data folder.
     */
    static class DataListFileAdapter extends DataListAdapter {
        private final DataListActivity activity;

        DataListFileAdapter(Context context, DataListActivity activity, String filterText) {
            super(context, filterText);
            this.activity = activity;
        }

        @Override
        public void onFileItemClick(String file) {
            activity.confirm(file);
        }

        @Override
        public void onFileItemDelete(String file) {
            // Refreshing right after the delete also switches to the hint view once the last file
            // is gone.
            FileUtils.deleteFile(file);
            activity.refreshData();
        }
    }

    static class DataListBackClickListener implements View.OnClickListener {
        private final DataListActivity activity;

        DataListBackClickListener(DataListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.cancel();
        }
    }

    /**
     * A data file received from another app is checked and the list reloaded.
     */
    static class DataListExcelHandler extends Handler {
        private final DataListActivity activity;

        DataListExcelHandler(DataListActivity activity) {
            // Bound to the main looper, so loadDataFile and the view changes it causes run on the
            // UI thread whichever thread posts the message.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // A non-String obj becomes null, which loadDataFile ignores.
            activity.loadDataFile(msg.obj instanceof String ? (String) msg.obj : null);
        }
    }

    /**
     * The files that share the base name of one data file.
     */
    static class DataFileNameFilter implements StringUtils.StringFilter {
        private final DataListActivity activity;
        private final String dataName;

        DataFileNameFilter(DataListActivity activity, String dataName) {
            this.activity = activity;
            this.dataName = dataName;
        }

        @Override
        public boolean isNeeded(String name) {
            // A null name never matches; any other name matches when its getBaseName equals
            // dataName, compared by equalsNullable.
            return name != null && StringUtils.equalsNullable(FileUtils.getBaseName(name), dataName);
        }
    }

    /**
     * The supported data files (net data files only for cloud data).
     */
    static class DataFileFilter implements StringUtils.StringFilter {
        private final DataListActivity activity;

        DataFileFilter(DataListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean isNeeded(String name) {
            // Cloud lists accept only NETDATA, while local lists accept every recognized type
            // except NETDATA, so no file appears in both lists.
            DzExcel.Type type = DzExcel.getFileType(name);
            if (fromCloud) {
                return type == DzExcel.Type.NETDATA;
            }
            return type != DzExcel.Type.NONE && type != DzExcel.Type.NETDATA;
        }
    }
}
