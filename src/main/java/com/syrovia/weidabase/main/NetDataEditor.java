/*
 * Drives a list screen for creating or editing a network data source: a request URL (host) and an
 * ordered path of JSON field names leading to a returned array. openEditor puts the file name in a
 * static field and shows the screen; onCreate then builds a fresh config, fills it from the file
 * when one exists, and builds the rows. The row classes call addField, removeField and
 * renameField, and each of these rebuilds the list. Test connection fetches the host as JSON and
 * toasts how many records the path reaches. Saving writes the host and the comma-joined fields as
 * JSON, then clears the static state.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.res.ColorResources;
import app.res.DrawableIds;
import app.res.StringResources;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzTime;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.excel.NetDataInfo;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ListViewCallback;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ui.item.TextButtonItem;
import app.storage.AppPaths;

/**
 * Editor for a network data source: the request URL and the path of fields to the returned data array.
 */
public class NetDataEditor extends ListViewCallback {
    /**
     * Static, so it lives until clearState. It is parsed from the file in loadConfig and reused on
     * save, so any value read from the file that this screen does not set is written back
     * unchanged.
     */
    private static NetDataInfo netDataInfo = null;

    /**
     * Created in onCreate and set to null in clearState; the getters below return null rather than
     * throwing while it is absent.
     */
    NetDataConfig config = null;

    private List getFields() {
        return (config != null) ? config.fields : null;
    }

    private String getName() {
        return (config != null) ? config.name : null;
    }
    private String getHost() {
        return (config != null) ? config.host : null;
    }

    /**
     * Builds the toast text for a test response. A missing response or body gives the
     * connection-failure message with a count of 0. Otherwise formatResultCount walks the field
     * path from the top-level object, and any throwable from that walk gives an empty string.
     */
    private String describeResponse(Response response){
        if (response==null) {
            return StringUtils.formatString(activity, StringResources.string_format_snsd,
                    ResourceUtils.getString(StringResources.wb_net_data_server_connection_failure),
                    ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar),
                    0);
        }

        JSONObject jsonObject = (JSONObject) response.get();
        if(jsonObject == null){
            return StringUtils.formatString(activity, StringResources.string_format_snsd,
                    ResourceUtils.getString(StringResources.wb_net_data_server_connection_failure),
                    ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar),
                    0);
        }

        try {
            return formatResultCount(0, jsonObject);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return "";
    }

    /**
     * Acts only when dataFileName names an existing file. The base name becomes config.name, the
     * JSON is parsed into netDataInfo, and the stored map string is split back into field names.
     * It writes into config, which onCreate assigns just before calling it.
     */
    private void loadConfig() {
        if (FileUtils.isExistingFile(dataFileName)) {
            config.name = FileUtils.getBaseName(dataFileName);
            String content = FileUtils.readFileText(dataFileName);
            netDataInfo = new Gson().fromJson(content, NetDataInfo.class);
            if (netDataInfo != null) {
                config.host = netDataInfo.getNetDataHost();
                String netDataMap = netDataInfo.getNetDataMap();
                if (!StringUtils.isEmpty(netDataMap)) {
                    String[] values = StringUtils.splitByDelimiters(netDataMap);
                    // Copied into an ArrayList because the Arrays.asList list has a fixed size and
                    // would reject the add and remove calls in this class.
                    if (values != null && values.length > 0)
                        config.fields = new ArrayList(Arrays.asList(values));
                }
            }
        }
    }

    // Every field but the last names a nested object; the last one names the data array.
    private String formatResultCount(int i, JSONObject previous) {
        // i indexes into fields and previous is the object reached so far. Example: fields
        // [result, list] and body {"result":{"list":[1,2,3]}}. At i=0, the code descends into
        // result; at i=1, the last index, it reads list as an array and gives the success message
        // with 3. An empty path, a missing key or a value of the wrong type gives the
        // field-incorrect message with 0.
        List fields = getFields();
        if (fields == null || fields.size() == 0 || previous == null) {
            return StringUtils.formatString(activity, StringResources.string_format_snsd,
                    ResourceUtils.getString(StringResources.wb_net_data_return_filed_incorect),
                    ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar),
                    0);
        }

        // Every key before the last must hold an object; getJSONObject throws JSONException for
        // any other value type.
        if (i < fields.size() - 1) {
            String key = (String) fields.get(i);
            if (previous.has(key)) {
                try {
                    JSONObject object = previous.getJSONObject(key);
                    return formatResultCount(i + 1, object);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return StringUtils.formatString(activity, StringResources.string_format_snsd,
                            ResourceUtils.getString(StringResources.wb_net_data_return_filed_incorect),
                            ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar),
                            0);
                }
            } else {
                return StringUtils.formatString(activity, StringResources.string_format_snsd,
                        ResourceUtils.getString(StringResources.wb_net_data_return_filed_incorect),
                        ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar),
                        0);
            }
        } else {
            // With a single field, i=0 is already the last index, so the top-level object must
            // hold the array itself.
            String key = (String) fields.get(i);
            if (previous.has(key)) {
                try {
                    JSONArray jsonArray = previous.getJSONArray(key);
                    return StringUtils.formatString(activity, StringResources.string_format_snsd,
                            ResourceUtils.getString(StringResources.wb_net_data_server_connection_successful),
                            ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar),
                            jsonArray.length());
                } catch (JSONException e) {
                    e.printStackTrace();
                    return StringUtils.formatString(activity, StringResources.string_format_snsd,
                            ResourceUtils.getString(StringResources.wb_net_data_return_filed_incorect),
                            ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar),
                            0);
                }
            } else {
                return StringUtils.formatString(activity, StringResources.string_format_snsd,
                        ResourceUtils.getString(StringResources.wb_net_data_return_filed_incorect),
                        ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar),
                        0);
            }
        }
    }

    /**
     * A new source with no existing file gets a generic title. The save option text and colour are
     * set again on every refresh.
     */
    private void refreshTitleBar() {
        if (FileUtils.isExistingFile(dataFileName))
            activity.setTitle(getName());
        else
            activity.setTitle(StringResources.wd_data_remote_data);
        activity.setOption(ResourceUtils.getString(StringResources.DzCommon_save));
        activity.setOptionTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
    }

    /**
     * Rebuilds every row from config on each call, so callers change config first and then call
     * this. The description row is added only for a new source; for an existing file, loadConfig
     * takes the name from the file.
     */
    private void refreshItems() {
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        if (dataFileName == null) {
            ib.beginGroup();
            ib.add(new DescriptionItem(this, null, ResourceUtils.getString(StringResources.wb_net_data_descrption),
                    getName(), true));
            ib.endGroup();
        }
        ib.beginGroupWithTitle(ResourceUtils.getString(StringResources.wb_net_data_request));
        ib.add(new ValueItem(null, ResourceUtils.getString(StringResources.wb_net_data_request_api),
                getHost(), true) {
            @Override
            public void onClick(View view) {
                // The page's result replaces config, so whatever it returns is what later
                // refreshes, tests and the save read.
                ApiRequestPage.start(activity, config, new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity fromActivity, Object result) {
                        config = (NetDataConfig) result;
                        refreshItems();
                    }
                });
            }
        });
        ib.endGroupWithTip(ResourceUtils.getString(StringResources.wb_net_data_request_tip));

        ib.beginGroupWithTitle(ResourceUtils.getString(StringResources.wb_net_data_return));

        Drawable addDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.cell_create),
                ResourceUtils.getColor(ColorResources.DZ_GREEN_COLOR));
        ib.add(new AddFieldItem(this, addDrawable, ResourceUtils.getString(StringResources.wb_net_data_return_add_field),
                null, true));

        // Each field gets its own row, in path order, with its name as both label and value.
        List fields = getFields();
        if (fields != null && fields.size() > 0) {
            Drawable removeDrawable = DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.cell_remove),
                    ResourceUtils.getColor(ColorResources.DZ_RED_COLOR));
            for (int i = 0; i < fields.size(); i++) {
                String desc = (String) fields.get(i);
                ib.add(new FieldItem(this, removeDrawable, desc, fields.get(i), true));
            }
        }
        ib.endGroupWithTip(ResourceUtils.getString(StringResources.wb_net_data_return_tip));

        //测试连接
        if (!StringUtils.isEmpty(getHost())) {
            ib.beginGroup();
            ib.add(new TextButtonItem(StringResources.wb_net_data_test_connection,ColorResources.iOS_hintTextColor) {
                @Override
                public void onClick(View view) {
                    testConnection();
                }
            });
            ib.endGroup();
        }

        listView.setAdapter(ib.build());
    }

    private void refreshView() {
        refreshTitleBar();
        refreshItems();
    }

    private void testConnection() {
        // The request is queued with what=0. Success and failure are both summarised by
        // describeResponse, which treats a missing body as a connection failure.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(getHost());
        NoHttp.getRequestQueueInstance().add(0, request, new OnResponseListener<JSONObject>() {
            @Override
            public void onStart(int what) {
                Log.i("aa", "NetData request start, " + what);
            }

            @Override
            public void onSucceed(int what, Response<JSONObject> response) {
                ToastUtils.show(describeResponse(response));
            }

            @Override
            public void onFailed(int what, Response<JSONObject> response) {
                ToastUtils.show(describeResponse(response));
            }

            @Override
            public void onFinish(int what) {
                Log.i("aa", "NetData request finish, " + what);
            }
        });
    }

    /**
     * Creates the list on first use for a new source, which needs config to be non-null (true
     * between onCreate and clearState). Duplicate names are accepted and appended.
     */
    final void addField(String field) {
        if (getFields() == null) {
            config.fields = new ArrayList();
        }
        getFields().add(field);
        refreshItems();
    }

    public void removeField(String field) {
        List fields = getFields();
        // remove(Object) drops only the first equal entry, and the list is rebuilt only when an
        // entry was actually removed.
        if (fields != null && fields.remove(field)) {
            refreshItems();
        }
    }

    public void renameField(String oldField, String newField) {
        List fields = getFields();
        if (fields != null) {
            // Removing and inserting at the same index keeps the field's place in the path; for
            // example, renaming b in [a, b, c] to x gives [a, x, c].
            int i = fields.indexOf(oldField);
            if (i >= 0) {
                fields.remove(i);
                fields.add(i, newField);
                refreshItems();
            }
        }
    }

    /**
     * Static hand-off from openEditor to the screen's instance; null means a new source with no
     * backing file.
     */
    static private String dataFileName = null;

    public static void openEditor(Context ctx, String fileName, DzActivity.ActivityCallback callback) {
        // Must be set before the screen is shown, because onCreate reads it through loadConfig and
        // refreshItems.
        dataFileName = fileName;
        DzListViewActivity.show(ctx, new NetDataEditor(callback));
    }

    private NetDataEditor(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    @Override
    public void onCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // Without an activity nothing is built, and config stays null.
        if (activity == null)
            return;
        // loadConfig writes into config, so a fresh instance has to exist first.
        config = new NetDataConfig();
        loadConfig();
        refreshView();
    }

    @Override
    public void onDestroy(DzActivity activity) {
        super.onDestroy(activity);
        // Clears the static fields so the next openEditor call does not inherit this screen's file
        // name or parsed info.
        clearState();
    }

    private void clearState() {
        netDataInfo = null;
        config = null;
        dataFileName = null;
    }

    @Override
    protected void onTitleOptionClick(View view) {
        // A new source has no parsed info yet, so an empty one is created to hold the host and
        // fields.
        if (netDataInfo == null)
            netDataInfo = new NetDataInfo();
        if (StringUtils.isEmpty(getHost())) {
            ToastUtils.show(ResourceUtils.getString(StringResources.wd_tip_please_entry_full_api));
            return;
        } else {
            netDataInfo.setNetDataHost(getHost());

        }
        List fields = getFields();
        // With no field list, the map keeps whatever value netDataInfo already had, such as the
        // one loaded from the file.
        if(fields != null){
            String result  = TextUtils.join(",", fields );
            netDataInfo.setNetDataMap(result);
        }
        String json = new Gson().toJson(netDataInfo);
        // An unnamed source is named after the current time to the millisecond, and that name
        // becomes the file's base name before the .netdata suffix.
        if(StringUtils.isEmpty(getName()) && config != null){
            config.name = DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.MilliSecond);
        }
        FileUtils.saveFileText(AppPaths.DATA_DIR + getName() + ".netdata", json);

        // State is cleared right after the write; onDestroy calls clearState again, which only
        // assigns nulls.
        clearState();

        onOk(activity, null);
        activity.finish();
    }

    /**
     * Mutable holder shared with the row classes and the API page. fields is a raw List whose
     * entries every reader casts to String, in path order.
     */
    public static class NetDataConfig {
        public String name;
        public String host;
        public List fields;//可能包含subfield
    }
}
