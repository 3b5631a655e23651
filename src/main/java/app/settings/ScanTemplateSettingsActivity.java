/*
 * Lets the user pick which companion app a scan-to-template QR code targets, then requests a code
 * and opens the template scan page. start stores title, code and source in static fields before
 * launching, so those values are shared by all instances and a later start overwrites them.
 * loadSettings reads the saved index from DzApplication.prefs and builds two parallel lists,
 * template ids and display names, linked by position. The segmented selector persists the index,
 * and the button requests a share code for the current login id using the id at that index.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.share.Share;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.ScanToTemplateActivity;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorResources;

public class ScanTemplateSettingsActivity extends ListViewDelegate {

    /**
     * Written by start and read later in shareQrCode and its callback.
     */
    private static String templateTitle;
    private static String templateCode;
    private static String templateSource;

    private int selectedTemplate;
    private List templateIds;
    private List templateNames;

    private ScanTemplateSettingsActivity(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    public static void start(Context context, String title, String code, String source, DzActivity.ActivityCallback callback) {
        templateTitle = title;
        templateCode = code;
        templateSource = source;
        MyListViewActivity.start(context, new ScanTemplateSettingsActivity(callback));
    }

    private String getSelectedTemplateCode() {
        // Falls back to "9", the first id, when the lists are missing or the saved index is past
        // their end. For example, index 1 gives "Y".
        if ((templateIds != null) && (selectedTemplate < templateIds.size())) {
            return (String) templateIds.get(selectedTemplate);
        }
        return "9";
    }

    private void loadSettings() {
        // Defaults to 0 when nothing is stored. The stored value is cast to int, so it must be an
        // Integer.
        selectedTemplate = (int) DzApplication.prefs.get("ScanTemplateApp", 0);
        // Ids and names must keep the same order and length, because the selector shows names
        // while getSelectedTemplateCode reads ids at the same index.
        templateIds = new ArrayList();
        templateIds.add("9");
        templateIds.add("Y");
        templateIds.add("5");
        templateIds.add("3");
        templateNames = new ArrayList();
        templateNames.add("演示应用");
        templateNames.add("烟草价签管理");
        templateNames.add("演示小店");
        templateNames.add("演示工坊");
    }

    private void setupTitle() {
        listActivity.setTitle("扫码取模设置");
        listActivity.showSearchText(null);
    }

    private void buildMenu() {
        ItemsBuilder menuBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);

        menuBuilder.beginGroup();
        {
            SeparateValueItem templateSetting = new SeparateValueItem("适配App", selectedTemplate, templateNames) {
                @Override
                protected void onSelectionChanged(View v, int oldIndex, int index, IOSStyleView.OnChangeType changeType) {
                    // Selecting the current index again skips the write.
                    if (index == selectedTemplate) {
                        return;
                    }
                    // The index is persisted before the field changes, so a reopened page starts
                    // on this choice.
                    DzApplication.prefs.put("ScanTemplateApp", index);
                    selectedTemplate = index;
                    setSelectedIndex(index);
                }
            };
            menuBuilder.addItem(templateSetting);
        }
        menuBuilder.endGroup();

        menuBuilder.beginGroup();
        {
            ItemTextButton shareItem = new ItemTextButton("生成二维码", ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR), ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR)) {
                @Override
                public void onClick(View v) {
                    shareQrCode();
                }
            };
            menuBuilder.addItem(shareItem);
        }
        menuBuilder.endGroup();

        listView.setAdapter(menuBuilder.createAdapter());
    }

    private void setupView() {
        setupTitle();
        buildMenu();
    }

    private void shareQrCode() {
        final String loginId = WdAccountConfiguration.getWdRemoteAccount().accountInfo.shownLoginId();

        // No request is made without a non-empty login id.
        if (StringUtils.isEmpty(loginId)) {
            return;
        }

        // The callback only checks that a code came back; the code value itself is not passed on.
        // ScanToTemplateActivity receives the selected index and the static fields instead.
        new Share.ShareRequest().requestCode(loginId, templateCode, getSelectedTemplateCode(), templateSource, code -> {
            if (code != null) {
                ScanToTemplateActivity.start(listActivity, selectedTemplate, templateTitle, templateCode, templateSource, null);
            }
        });
    }

    @Override
    public void onActivityCreated(DzActivity activity, final Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        if (listActivity == null) {
            return;
        }

        // loadSettings must run first, since buildMenu reads selectedTemplate and templateNames.
        loadSettings();
        setupView();
    }
}
