/*
 * Edits and saves a network data source: a request host plus an ordered list of field names,
 * written as Gson JSON to a .netdata file under FilePathManager.sDataPath. show keeps the file
 * path in a static field. onPostCreate creates a fresh NetDataSettingInfo, initData fills it from
 * an existing file, and refreshList rebuilds the whole list view from it after edits. The host row
 * opens NetDataAPISettingActivity, the field rows add, rename or delete names, and a test row
 * fetches the host as JSON and reports how many array elements the field path reaches. Saving or
 * destroying the screen clears both static and instance state.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.excel.NetDataInfo;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.view.ItemTextView;
import com.google.gson.Gson;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetDataSettingActivity extends DzListViewClient {

    /**
     * Mutable holder that is shared with NetDataAPISettingActivity. Its values are read through
     * getHost, getFileName and getDataList, which return null while the holder itself is null.
     */
    public static class NetDataSettingInfo {
        public String mHost;
        public List<String> mDataList;
        public String mFileName;
    }

    /**
     * Static, so the object parsed by initData stays available until clear. On save it is reused
     * and updated, not rebuilt.
     */
    private static NetDataInfo mNetDataInfo;
    private NetDataSettingInfo mNDSInfo;
    /**
     * A null path or a path to a missing file means a new source; a path to an existing file means
     * editing that source.
     */
    private static String mFilePath;

    public static void show(Context context, String filePath, DzActivity.ActivityCallback onProgressListener) {
        mFilePath = filePath;

        DzListViewActivity.show(context, new NetDataSettingActivity(onProgressListener));
    }

    private NetDataSettingActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);

        if (mActivity == null) {
            return;
        }

        // Created before initData so the loading code can write into it. For a new source it stays
        // empty, so the accessors return null.
        mNDSInfo = new NetDataSettingInfo();

        initData();

        refreshView();
    }

    private void initData() {
        //若mFilePath为空 则新建, 否则为编辑
        if (!DzFile.exists(mFilePath)) {
            return;
        }

        // Set before the JSON is parsed, so the title and the save name come from the file even if
        // parsing yields nothing.
        mNDSInfo.mFileName = DzFile.fileNameWithoutExt(mFilePath);

        String jsonString = DzFile.loadString(mFilePath);
        mNetDataInfo = new Gson().fromJson(jsonString, NetDataInfo.class);
        // A null parse result leaves the host and fields unset, so the screen acts like a new
        // source apart from its name.
        if (mNetDataInfo == null) {
            return;
        }

        mNDSInfo.mHost = mNetDataInfo.getNetDataHost();

        String netDataMap = mNetDataInfo.getNetDataMap();
        if (DzString.isEmpty(netDataMap)) {
            return;
        }
        // Each piece becomes one field name, kept in order because loopParse walks the names as a
        // path.
        String[] dataList = DzString.split(netDataMap);
        if (dataList == null || dataList.length <= 0) {
            return;
        }

        // Copied into an ArrayList because Arrays.asList has a fixed size, while addData,
        // modifyData and deleteData insert and remove entries.
        mNDSInfo.mDataList = new ArrayList<>(Arrays.asList(dataList));
    }

    private void refreshView() {
        refreshContent();

        refreshList();
    }

    private void refreshContent() {
        // Checks existence, not null, so a path that is given but missing still gets the generic
        // title.
        if (DzFile.exists(mFilePath)) {
            mActivity.setTitle(getFileName());
        } else {
            mActivity.setTitle(R.string.wd_tip_data_file);
        }
        mActivity.setOptionText(ResourceUtils.getString(R.string.DzCommon_save));
    }

    private void refreshList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        // Only a null path shows the description row. An edited source keeps the name taken from
        // its file and shows that name as the title instead.
        if (mFilePath == null) { // 新建
            builder.beginNoDividerGroup();
            // Shows the current name, which is empty for a new source. The dialog result updates
            // both this row and mNDSInfo directly, without rebuilding the list.
            builder.addNoDivider(new ItemCommonView(null, ResourceUtils.getString(R.string.wb_net_data_descrption), getFileName(), true) {

                @Override
                public void onClick(View view) {
                    InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wb_net_data_descrption), null, null, false,
                            (InputDialog.OnDialogStringListener) (text) -> {
                                this.setValue(text);
                                if (mNDSInfo != null) {
                                    mNDSInfo.mFileName = text;
                                }
                            });
                    inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
                }
            });
            builder.endNoDividerGroup();
        }
        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.wb_net_data_request));
        // Host row. The edit screen changes the same mNDSInfo object, and the callback stores it
        // back and rebuilds the list so the new host and the test row appear.
        builder.addNoDivider(new ItemCommonView(null, ResourceUtils.getString(R.string.wb_net_data_request_api), getHost(), true) {

            @Override
            public void onClick(View view) {
                NetDataAPISettingActivity.show(mActivity, mNDSInfo, new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object o) {
                        mNDSInfo = (NetDataSettingInfo) o;
                        refreshList();
                    }
                });
            }
        });

        builder.endNoDividerGroup(ResourceUtils.getString(R.string.wb_net_data_request_tip));

        builder.beginNoDividerGroup(ResourceUtils.getString(R.string.wb_net_data_return));
        // Tinted add icon. This row has no value and opens a dialog whose text addData appends.
        Drawable addTintDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.cell_create), ResourceUtils.getColor(R.color.DZ_GREEN_COLOR));
        builder.addNoDivider(new ItemCommonView(addTintDrawable, ResourceUtils.getString(R.string.wb_net_data_return_add_field), null, true) {

            @Override
            public void onClick(View view) {
                InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wb_net_data_return_add_field), null, null, false,
                        (InputDialog.OnDialogStringListener) (text) -> {
                            addData(text);
                        });
                inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
            }
        });

        List<String> dataList = getDataList();
        // Adds one row per field in list order; each row shows the field text as both its name and
        // its value.
        if (dataList != null && dataList.size() > 0) {
            // Built once and shared by every field row, instead of once per row.
            Drawable removeTintDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.cell_remove), ResourceUtils.getColor(R.color.DZ_RED_COLOR));
            for (int i = 0; i < dataList.size(); i++) {
                String data = dataList.get(i);
                builder.addNoDivider(new ItemCommonView(removeTintDrawable, data, dataList.get(i), true) {

                    @Override
                    public void onIconClick(View view) {
                        // Deletion waits for confirmation, and only position 0 of the action sheet
                        // triggers it.
                        AlertView alertView = new AlertView(ResourceUtils.getString(R.string.wd_tip_operation_cannot_resumed), null, ResourceUtils.getString(R.string.DzCommon_cancel), new String[]{ResourceUtils.getString(R.string.wb_net_data_return_remove_field)}, null, mActivity, AlertView.Style.ActionSheet, (o, pos) -> {
                            if (pos == 0) {
                                // Deletes by the row's name text. With duplicate names, deleteData
                                // removes the first equal entry, which may not be this row.
                                deleteData((String) this.itemName);
                            }
                        });
                        alertView.setOnDismissListener((o) -> {
                        });
                        alertView.show();
                    }

                    @Override
                    public void onClick(View view) {
                        // The dialog is prefilled with the current name, and modifyData then
                        // replaces the first entry equal to that name.
                        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wb_net_data_return_modify_field), null, (String) itemName, true,
                                (InputDialog.OnDialogStringListener) (text) -> {
                                    modifyData((String) itemName, text);
                                });
                        inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
                    }
                });
            }
        }
        builder.endNoDividerGroup(ResourceUtils.getString(R.string.wb_net_data_return_tip));

        // The test row appears only once a host is set, because request sends to getHost().
        if (!DzString.isEmpty(getHost())) {
            builder.beginNoDividerGroup();
            builder.addNoDivider(new ItemTextView(R.string.wb_net_data_test_connection, R.color.iOS_hintTextColor) {
                @Override
                public void onClick(View view) {
                    request();
                }
            });
            builder.endNoDividerGroup();
        }

        mListView.setAdapter(builder.getAdapter());
    }

    /**
     * Creates the list on the first add, so a new source holds null rather than an empty list
     * until then. No duplicate check is made, so a repeated name is appended again.
     */
    private void addData(String text) {
        if (getDataList() == null) {
            mNDSInfo.mDataList = new ArrayList<>();
        }
        mNDSInfo.mDataList.add(text);

        refreshList();
    }

    /**
     * Keeps the field's position. It finds the first entry equal to minData, removes it, and
     * inserts curData at the same index. For example, [a, b, c] with b changed to x gives [a, x,
     * c]. An unknown minData changes nothing and skips the refresh.
     */
    public void modifyData(String minData, String curData) {
        List<String> dataList = getDataList();
        if (dataList == null) return;
        int indexOf = dataList.indexOf(minData);
        if (indexOf >= 0) {
            dataList.remove(indexOf);
            dataList.add(indexOf, curData);
            refreshList();
        }
    }

    /**
     * Removes the first equal entry and rebuilds the list only if something was actually removed.
     */
    public void deleteData(String data) {
        List<String> dataList = getDataList();
        if (dataList == null) return;
        boolean remove = dataList.remove(data);
        if (remove) {
            refreshList();
        }
    }

    @Override
    protected void onTitleOptionClick(View view) {
        // A new source gets a fresh NetDataInfo; an edited source reuses the object parsed in
        // initData.
        if (mNetDataInfo == null) {
            mNetDataInfo = new NetDataInfo();
        }
        //拼接,分隔保存
        mNetDataInfo.setNetDataHost(getHost());
        List<String> dataList = getDataList();
        // A null list means no field was ever loaded or added, and it leaves the map as it was. A
        // list emptied by deletions is saved as an empty string.
        if (dataList != null) {
            // Joins the fields with commas, so [data, list] becomes data,list.
            String join = TextUtils.join(",", dataList);
            mNetDataInfo.setNetDataMap(join);
        }
        String json = new Gson().toJson(mNetDataInfo);

        //文件名为空时,以当前时间命名
        if (DzString.isEmpty(getFileName())) {
            if (mNDSInfo != null) {
                mNDSInfo.mFileName = DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.MilliSecond);
            }
        }

        // The file name is the description, or the timestamp fallback above, plus .netdata inside
        // the data directory.
        DzFile.saveString(FilePathManager.sDataPath + getFileName() + ".netdata", json);

        // Resets the static fields before finishing so loaded data does not carry into the next
        // show call. onOk receives null, so the opener gets no data back.
        clear();
        onOk(mActivity, null);
        mActivity.finish();
    }

    /**
     * Clears state also when the screen closes without saving, because mNetDataInfo and mFilePath
     * are static and would otherwise outlive this screen.
     */
    @Override
    public void onPrevDestroy(DzActivity activity) {
        super.onPrevDestroy(activity);

        clear();
    }

    private void clear() {
        mNetDataInfo = null;
        mNDSInfo = null;
        mFilePath = null;
    }

    private void request() {
        // Sends a JSON object request to the host through NoHttp's shared queue with what set to
        // 0. Success and failure responses both go through getParseResult, and the result is shown
        // as a toast.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(getHost());

        RequestQueue requestQueue = NoHttp.getRequestQueueInstance();
        requestQueue.add(0, request, new OnResponseListener<JSONObject>() {

            public void onStart(int what) {
                Log.i("aa", "NetData request start, " + what);
            }

            public void onSucceed(int what, Response<JSONObject> response) {
                String parseResult = getParseResult(response);

                ToastUtils.show(parseResult);
            }

            public void onFailed(int what, Response<JSONObject> response) {
                String parseResult = getParseResult(response);
                ToastUtils.show(parseResult);
            }

            public void onFinish(int what) {
                Log.i("aa", "NetData request finish, " + what);
            }
        });
    }

    /**
     * A missing response or body reports a connection failure with a count of 0. Otherwise
     * loopParse walks the field path, and any Throwable it throws leaves an empty message.
     */
    private String getParseResult(Response<JSONObject> response) {
        if (response == null) {
            return DzString.format(mActivity, R.string.string_format_snsd, ResourceUtils.getString(R.string.wb_net_data_server_connection_failure), ResourceUtils.getString(R.string.wb_net_data_returns_num_data_bar), 0);
        }
        JSONObject data = response.get();
        if (data == null) {
            return DzString.format(mActivity, R.string.string_format_snsd, ResourceUtils.getString(R.string.wb_net_data_server_connection_failure), ResourceUtils.getString(R.string.wb_net_data_returns_num_data_bar), 0);
        }
        String parseResult = "";
        try {
            parseResult = loopParse(0, data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return parseResult;
    }

    /**
     * Treats the field list as a path: every field but the last must name a nested object, and the
     * last must name an array whose length is reported as the item count. For example, fields
     * [data, list] with the body {"data":{"list":[1,2,3]}} descend into data at index 0, then read
     * list at index 1 and report 3. A missing key, a wrong value type or an empty list reports an
     * incorrect field with 0.
     */
    private String loopParse(int index, JSONObject object) {
        List<String> dataList = getDataList();
        if (dataList == null || dataList.size() == 0 || object == null) {
            return DzString.format(mActivity, R.string.string_format_snsd, ResourceUtils.getString(R.string.wb_net_data_return_filed_incorect), ResourceUtils.getString(R.string.wb_net_data_returns_num_data_bar), 0);
        }
        // index < size - 1 selects an intermediate field; the last index falls through to the else
        // branch.
        if (index < dataList.size() - 1) {
            String field = dataList.get(index);
            if (object.has(field)) {
                try {
                    return loopParse(index + 1, object.getJSONObject(field));
                } catch (JSONException e) {
                    e.printStackTrace();
                    return DzString.format(mActivity, R.string.string_format_snsd, ResourceUtils.getString(R.string.wb_net_data_return_filed_incorect), ResourceUtils.getString(R.string.wb_net_data_returns_num_data_bar), 0);
                }
            } else {
                return DzString.format(mActivity, R.string.string_format_snsd, ResourceUtils.getString(R.string.wb_net_data_return_filed_incorect), ResourceUtils.getString(R.string.wb_net_data_returns_num_data_bar), 0);
            }
        } else {
            String field = dataList.get(index);
            if (object.has(field)) {
                try {
                    // getJSONArray throws if the value is not an array, which lands in the catch
                    // below.
                    JSONArray arr = object.getJSONArray(field);
                    return DzString.format(mActivity, R.string.string_format_snsd, ResourceUtils.getString(R.string.wb_net_data_server_connection_successful), ResourceUtils.getString(R.string.wb_net_data_returns_num_data_bar), arr.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return DzString.format(mActivity, R.string.string_format_snsd, ResourceUtils.getString(R.string.wb_net_data_return_filed_incorect), ResourceUtils.getString(R.string.wb_net_data_returns_num_data_bar), 0);
                }
            } else {
                return DzString.format(mActivity, R.string.string_format_snsd, ResourceUtils.getString(R.string.wb_net_data_return_filed_incorect), ResourceUtils.getString(R.string.wb_net_data_returns_num_data_bar), 0);
            }
        }
    }

    /**
     * These accessors tolerate a null holder, because clear sets mNDSInfo to null.
     */
    private String getHost() {
        return mNDSInfo != null ? mNDSInfo.mHost : null;
    }

    private String getFileName() {
        return mNDSInfo != null ? mNDSInfo.mFileName : null;
    }

    private List<String> getDataList() {
        return mNDSInfo != null ? mNDSInfo.mDataList : null;
    }
}
