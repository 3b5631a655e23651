/*
 * Lists the files in the app data folder as a three-column grid and returns the picked file path
 * to the caller. In edit mode the tiles offer deletion, which also removes the file's .images
 * companion. start stores the data path and the local or remote mode in statics before launching,
 * and onCreate copies the mode into mRemoteFlag; the title dropdown can switch the mode later. A
 * handler registered on ShareServerActivity.piExcelReceived reloads the list once the files of a
 * received file exist.
 */
package com.syrovia.weida.main;

import android.os.Bundle;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.view.ShareServerActivity;
import com.syrovia.common.DzConfig;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.common.StringUtils;
import app.storage.AppPaths;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weida.adapter.DataListAdapter;
import com.syrovia.weida.base.BaseActivity;
import com.syrovia.weida.view.DataTypePopup;

import java.util.ArrayList;
import java.util.List;

//工作内容：单据文件页面
public class DataListActivity extends BaseActivity {
    /**
     * Written by start and read once in onCreate; because it is static, it holds the mode of the
     * most recent launch.
     */
    static boolean sRemoteMode; //保存本地、远程的标志符
    private static DzActivity sSourceActivity; //保存上一个页面
    /**
     * Handed to the adapter as its filter text when the views are built.
     */
    private static String sDataPath;
    /**
     * mRemoteFlag is set from sRemoteMode in onCreate, and the title and the adapter
     * read only this instance field.
     */
    boolean mRemoteFlag; //本地远程标志

    private IOSImageView mBackIcon; //返回上一页的按钮
    private TextView mTitleName; //页面标题，单据源选择
    private RecyclerView mRecyclerView; //展示图标元素的容器
    private DataListAdapter mAdapter; //RecyclerView的适配器
    private LinearLayout mEmptyView; //当数据列表为空时的布局
    private TextView mTipView; //空数据列表的提示文字
    private TextView mImportButton; //导入文件的按钮

    ImageView mTitleIcon; //页面标题，箭头
    DataTypePopup mDataTypePopup; //单据的类型选择

    /**
     * Toggled by the title option. loadDataFiles reads it to pick the option label, and the
     * adapter learns it through setShowDelete.
     */
    private boolean mEditing = false; //判断是否出于编辑状态
    private FrameLayout mDataFileView; //展示数据页面的根容器
    private Handler mReceiver;

    private void initViews() {
        setBackIcon(R.drawable.icon_title_back);
        findViewById(R.id.title_mainname).setVisibility(View.GONE);
        // Inflated without a parent and then added to title_center_view, which is made visible in
        // place of the hidden title_mainname.
        View titleView = LayoutInflater.from(this).inflate(R.layout.layout_data_title_select_data_type, null);
        mTitleName = (TextView) titleView.findViewById(R.id.title_name_view);
        mTitleIcon = (ImageView) titleView.findViewById(R.id.title_label_name_icon);
        LinearLayout titleCenterView = (LinearLayout) findViewById(R.id.title_center_view);
        titleCenterView.setVisibility(View.VISIBLE);
        titleCenterView.addView(titleView);

        mDataFileView = (FrameLayout) findViewById(R.id.shown_data_file_view);
        mEmptyView = (LinearLayout) findViewById(R.id.empty_view);
        mTipView = (TextView) findViewById(R.id.tip_content);
        mRecyclerView = (RecyclerView) findViewById(R.id.data_recyclerview);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // The activity is passed both as the context and as the owner that the adapter calls back
        // on a pick or a delete.
        mAdapter = new DataFileAdapter(this, this, sDataPath);
        mRecyclerView.setAdapter(mAdapter);
        mImportButton = (TextView) findViewById(R.id.import_font);

        mBackIcon = (IOSImageView) findViewById(R.id.title_backicon_only);
        mBackIcon.setVisibility(View.VISIBLE);
        mBackIcon.setOnClickListener(new DataListBackClickListener(this));
    }

    private void bindTexts() {
        updateDataTypeTitle();
        mImportButton.setText(ResourceUtils.getString(R.string.tip_import_excel));
        mTipView.setText(R.string.message_no_data_file_was_found);
    }

    final void updateDataTypeTitle() {
        mTitleIcon.setBackgroundResource(R.drawable.history_down);
        if (!mRemoteFlag) {
            mTitleName.setText(ResourceUtils.getString(R.string.tip_data_file));
        } else {
            mTitleName.setText(ResourceUtils.getString(R.string.data_remote_data));
        }
    }

    final void loadDataFiles() {//获取数据目录下的文件
        // listFiles returns bare names, so AppPaths.DATA_DIR must end with a separator for the
        // joined paths to be valid. For example, sDataDir "/data/" with name "a.xls" gives
        // "/data/a.xls".
        List<String> filesName = FileUtils.listFilesFiltered(AppPaths.DATA_DIR, new DataFileFilter(this));
        List<String> filesFinalPath = new ArrayList<>();

        if (filesName != null && filesName.size() > 0) {//当filesName有文件
            // The edit or finish option is shown only while there are files.
            setTitleOption(mEditing ? R.string.str_finish : R.string.dzview_str_edit);

            mEmptyView.setVisibility(View.GONE);//隐藏无数据页面
            mRecyclerView.setVisibility(View.VISIBLE);//显示可选择的数据页面

            for (String name : filesName) { //拼装文件名称和路径，文件绝对路径
                String filePath = AppPaths.DATA_DIR + name;
                filesFinalPath.add(filePath);
            }
            mAdapter.setData(mRemoteFlag, filesFinalPath);//更新适配器数据
            mAdapter.notifyDataSetChanged();
        } else {
            // The cast selects the Integer overload of setTitleOption for the null argument.
            setTitleOption((Integer) null);
            mEmptyView.setVisibility(View.VISIBLE);//显示无数据页面
            mRecyclerView.setVisibility(View.GONE);//隐藏可选择的数据页面
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        bindTexts();//显示文字
        loadDataFiles();//请求数据
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Copied before the views are built, because bindTexts and loadDataFiles below read
        // mRemoteFlag.
        mRemoteFlag = sRemoteMode;

        // the version's own layout: the main program's activity_data_list holds other views
        setContentView(R.layout.version_activity_data_list);

        initViews();//初始化组件
        bindTexts();//显示文字
        // The same Handler instance is removed in onDestroy, so received files stop reloading this
        // page once it is gone.
        mReceiver = new ExcelReceivedHandler(this);
        ShareServerActivity.piExcelReceived.addHandler(mReceiver);
        loadDataFiles();//请求数据
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareServerActivity.piExcelReceived.removeHandler(mReceiver);
    }

    public void onSetDataClick(View view) {
        DataGuideListActivity.start(this, null);
    }

    public void onTitleClick(View view) { //箭头点击选择单据源
        // The arrow points up while the popup is open; updateDataTypeTitle turns it back down when
        // a type is chosen.
        mTitleIcon.setBackgroundResource(R.drawable.history_up);
        mDataTypePopup = new DataTypePopup(this, new DataTypeSelectListener(this));
        mDataTypePopup.showAsDropDown(mTitleName);
    }

    /**
     * Does not call super, so this edit toggle replaces the base title-option handling.
     */
    @Override
    public void onTitleOptionClick(View view) {
        // On the first tap mEditing becomes true, the option reads str_finish and the tiles show
        // delete; the next tap reverses both.
        mEditing = !mEditing;
        setTitleOption(mEditing ? R.string.str_finish : R.string.dzview_str_edit);
        mAdapter.setShowDelete(mEditing);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Called with the path of a received file. Files in the data folder whose names start with its
     * base name are checked, and the list reloads only if each listed name is an existing file.
     */
    private void reloadIfFilesExist(String filePath) {//重新加载页面
        if (StringUtils.isEmpty(filePath)) {//为空则不处理
            return;
        }
        // The extension is dropped here, and DataFilePrefixFilter keeps only the name part, so
        // matching is done on the base file name inside the data folder.
        final String filePreFix = FileUtils.removeExtension(filePath);
        List<String> filesPreFixName = FileUtils.listFilesFiltered(AppPaths.DATA_DIR, new DataFilePrefixFilter(this, filePreFix));
        if (filesPreFixName != null) {
            for (String name : filesPreFixName) {
                String fileFinalPath = AppPaths.DATA_DIR + name;
                if (!FileUtils.isExistingFile(fileFinalPath)) { //有文件不存在则不刷新页面
                    return;
                }
            }
            loadDataFiles();
        } else {
            // Only a null list shows the no-data toast; an empty list skips the loop and still
            // reloads.
            ToastUtils.show(DzConfig.getString(R.string.message_no_data_file_was_found));
        }
    }

    /**
     * The statics are set before the launch, because the new instance reads them in onCreate and
     * initViews; a later start overwrites them.
     */
    public static void start(DzActivity context, String dataPath, boolean remote, DzActivity.ResultCallback parent) {
        sSourceActivity = context;
        sDataPath = dataPath;
        sRemoteMode = remote;
        DzActivity.launch(DataListActivity.class, context, parent);
    }

    /**
     * The data file grid of this screen: a picked file is returned to the caller, a deleted file
     * (with its image folder) is removed from the data folder.
     */
    static class DataFileAdapter extends com.syrovia.weida.adapter.DataListAdapter {
        private final DataListActivity activity;

        DataFileAdapter(Context context, DataListActivity activity, String filterText) {
            super(context, filterText);
            this.activity = activity;
        }

        @Override
        public void onFileItemClick(String file) {
            // The picked file's full path is passed to confirm as this page's result.
            activity.confirm(file);
        }

        @Override
        public void onFileItemDelete(String file) {
            FileUtils.deleteFile(file);
            // The companion is found by replacing the file's extension with .images.
            FileUtils.deleteFile(FileUtils.changeExtension(file, ".images"));
            // The list is reloaded right away, so the deleted tile disappears and the empty view
            // appears if no files remain.
            activity.loadDataFiles();
        }
    }

    static class DataListBackClickListener implements View.OnClickListener {
        private final DataListActivity activity;

        DataListBackClickListener(DataListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Closes through cancel, so the caller receives no file.
            activity.cancel();
        }
    }

    /**
     * Lists the remote (net data) files in remote mode, the other supported data files otherwise.
     */
    static class DataFileFilter implements StringUtils.StringFilter {
        private final DataListActivity activity;

        DataFileFilter(DataListActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean isNeeded(String name) {
            DzExcel.Type type = DzExcel.getFileType(name);
            // The flag is read on every call, so after a dropdown switch the next load filters by
            // the new mode.
            if (activity.mRemoteFlag) {
                return type == DzExcel.Type.NETDATA;
            }
            return type != DzExcel.Type.NONE && type != DzExcel.Type.NETDATA;
        }
    }

    /**
     * The files that belong to one received data file (same name, any extension).
     */
    static class DataFilePrefixFilter implements StringUtils.StringFilter {
        private final DataListActivity activity;
        private final String prefix;

        DataFilePrefixFilter(DataListActivity activity, String prefix) {
            this.activity = activity;
            this.prefix = FileUtils.getFileName(prefix);
        }

        @Override
        public boolean isNeeded(String name) {
            return name != null && name.startsWith(prefix);
        }
    }

    /**
     * A data file received from another app reloads the list once it is stored.
     */
    static class ExcelReceivedHandler extends Handler {
        private final DataListActivity activity;

        ExcelReceivedHandler(DataListActivity activity) {
            // Bound to the main looper, so handleMessage and the view updates it triggers run on
            // the main thread.
            super(android.os.Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            // An obj that is not a String becomes null, which reloadIfFilesExist ignores.
            activity.reloadIfFilesExist(msg.obj instanceof String ? (String) msg.obj : null);
        }
    }

    /**
     * The chosen data type switches the list between local and remote data.
     */
    static class DataTypeSelectListener implements DataTypePopup.OnDataTypeSelectListener {
        private final DataListActivity activity;

        DataTypeSelectListener(DataListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDataTypeSelected(boolean remote) {
            // Only the instance flag changes; sRemoteMode keeps its launch value, and the edit
            // state is left as it is.
            activity.mRemoteFlag = remote;
            activity.updateDataTypeTitle();
            activity.loadDataFiles();
        }
    }
}
