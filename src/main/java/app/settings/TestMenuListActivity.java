/*
 * Builds a test menu with entries for a BLE speed test page, a region switch, the current printer
 * region pattern and a QR watermark check. The region row reads the saved area name from
 * ConfigStore, opens a picker over a fixed list of area names, stores the choice and asks for an
 * app restart. loadAreas must run before buildMenu, because the menu reads prefs and areaNames
 * while building and inside its click handlers.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.ConfigStore;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.BLESpeedTestPrinterListActivity;
import com.syrovia.weidacore.main.WaterMarkTestActivity;

import java.util.ArrayList;
import java.util.List;

import com.syrovia.view.alertView.listener.OnItemClickListener;
import com.syrovia.view.pickerView.view.OptionsPickerView;
import text.layout.callback.LayoutCallback;
import app.view.builder.ColorPickerBuilder;
import app.resources2.StringIds;

public class TestMenuListActivity extends ListViewDelegate {
    /**
     * Index 0 is the default entry, which is stored as an empty string rather than as its name.
     */
    private List areaNames;
    private ConfigStore prefs;

    /**
     * ConfigStore key under which the chosen area name is stored.
     */
    private String areaKey = "area";

    private TestMenuListActivity(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    public static void start(Context context, DzActivity.ActivityCallback callback) {
        MyListViewActivity.start(context, new TestMenuListActivity(callback));
    }

    private void buildMenu() {
        ItemsBuilder menuBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);

        menuBuilder.beginGroup();
        {
            menuBuilder.add(new ValueItem(null, "蓝牙BLE测速(令牌流控)", null, true) {
                @Override
                public void onClick(View v) {
                    BLESpeedTestPrinterListActivity.launch(listActivity, null);
                }
            });
        }
        menuBuilder.endGroup();

        menuBuilder.beginGroup();
        {
            // Read once per build; the row shows the stored name, which is empty for the default.
            String areaName = (String) prefs.get(areaKey, "");
            menuBuilder.add(new ValueItem(null, "地区切换", areaName, true) {
                @Override
                public void onClick(View v) {
                    // With no stored name, the picker starts on the default entry at index 0.
                    // Otherwise it starts at the stored name's position in areaNames.
                    int selectedIndex = !StringUtils.isEmpty(areaName) ? areaNames.indexOf(areaName) : 0;
                    ColorPickerBuilder builder = new ColorPickerBuilder(listActivity, new LayoutCallback() {
                        @Override
                        public void onLayout(int selectedIndex, int width, int height, View layout) {
                            // Picking index 0 stores "", so the default is recorded as no area;
                            // picking index 4 stores the fifth name.
                            String areaName = selectedIndex != 0 ? (String) areaNames.get(selectedIndex) : "";
                            prefs.put(areaKey, areaName);
                            // The menu is not rebuilt after storing, so the row keeps its old
                            // value; this alert asks for a restart, and confirming it calls
                            // restartApp.
                            AlertView alertView = new AlertView(null, "所在地区改变，请重新启动App。", ResourceUtils.getString(StringIds.DzCommon_confirm), null, null,
                                    listActivity, AlertView.Style.Alert, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object sender, int which) {
                                    DzApplication.restartApp();
                                }
                            });
                            alertView.show();
                        }
                    });
                    // The picker is built with a red highlight, the computed starting index and
                    // the activity's content root as its parent.
                    OptionsPickerView dialog = builder.setHighlightColor(Color.RED).setSelectedIndex(selectedIndex).setParent((ViewGroup) ViewUtils.getActivityContentRoot(listActivity)).build();
                    // Only the first picker column is filled, with the area names.
                    dialog.setNPicker(areaNames, null, null);
                    dialog.show();
                }
            });
            // Shows BluetoothPrinter.locateRegex as the row's value.
            menuBuilder.add(new ValueItem(null, "本地区的打印机限制", BluetoothPrinter.locateRegex, false));
        }
        menuBuilder.endGroup();

        menuBuilder.beginGroup();
        {
            menuBuilder.add(new ValueItem(null, "二维码水印校验", null, true) {
                @Override
                public void onClick(View v) {
                    WaterMarkTestActivity.show(listActivity, null);
                }
            });
        }
        menuBuilder.endGroup();

        setListItems(menuBuilder);
    }

    private void loadAreas() {
        // The list is built once per instance, while prefs is fetched again on every call.
        if (areaNames == null) {
            areaNames = new ArrayList();
            areaNames.add("默认");
            areaNames.add("中国");
            areaNames.add("中国台湾");
            areaNames.add("中国香港");
            areaNames.add("日本");
            areaNames.add("韩国");
            areaNames.add("美国");
        }
        prefs = ConfigStore.getInstance(listActivity);
    }

    private void setupTitle() {
        listActivity.setTitle("测试（2级作弊）");
        listActivity.showSearchText(null);
    }

    @Override
    public void onActivityCreated(DzActivity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        // The order matters here: buildMenu dereferences prefs and areaNames, which loadAreas
        // sets.
        setupTitle();
        loadAreas();
        buildMenu();
    }
}
