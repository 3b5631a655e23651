/*
 * Hosts three bottom tabs, home, template and setting, as fragments in one container, each created
 * on first use and afterwards only hidden and shown. Each select*Tab method calls showTab and then
 * recolours the three tab buttons so the chosen one stands out. onCreate sets up the printer
 * manager, rebinds fragments after a recreation, and opens the template tab when there are no
 * opened labels. Picking a template group or returning from the printer list leads back to the
 * home tab, and a printer change receiver stays registered for the activity's lifetime.
 */
package com.syrovia.weida_label.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.common.DzLogger;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.DzMainActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.main.SettingFragment;
import com.syrovia.weida_label.manager.MyGlobalManager;

import java.util.List;

/**
 * 功能介绍：主页面
 * 底部有三个选项卡：主页、模板、设置
 */
public class MainActivity extends DzMainActivity implements View.OnClickListener, SettingFragment.PrinterListHost {

    public static final DzLogger logger = DzLogger.getLogger("MainActivity");

    private LinearLayout mainButton;
    private LinearLayout templateButton;
    private LinearLayout settingButton;

    private LinearLayout contentLayout;
    private ImageView mainIcon;
    private TextView mainLabel;
    private ImageView shopIcon;
    private TextView shopLabel;
    private ImageView settingIcon;
    private TextView settingLabel;

    /**
     * Static, so it outlives this instance; each creation or restore of the template fragment
     * replaces it with a listener bound to the current activity.
     */
    private static TemplateFragment.GroupSelectListener templateSelectCallback;

    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private TemplateFragment templateFragment;
    SettingFragment settingFragment;

    /**
     * Tab codes for showTab: 1 home, 2 template, 3 setting.
     */
    private final int tabHome = 1;
    private final int tabTemplate = 2;
    private final int tabSetting = 3;
    //记录选中标签
    private static int lastTabIndex = 0;

    private Handler printerStateHandler;

    /**
     * 初始化界面
     */
    private void initViews() {

        // Must be set before restoreFragments and showTab, which both use it.
        fragmentManager = getSupportFragmentManager();

        mainButton = (LinearLayout) findViewById(R.id.btn_main);
        mainButton.setOnClickListener(this);
        templateButton = (LinearLayout) findViewById(R.id.btn_template);
        templateButton.setOnClickListener(this);
        settingButton = (LinearLayout) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.fl_content_main);
        TitleBarHelper.setup(contentLayout, this);
        mainIcon = (ImageView) findViewById(R.id.img_main);
        // The starting look matches the home tab: its icon and dark label, the other two gray;
        // onCreate then picks the tab.
        mainIcon.setBackgroundResource(R.drawable.tabbar_main2);
        mainLabel = (TextView) findViewById(R.id.txt_main);
        mainLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        shopIcon = (ImageView) findViewById(R.id.img_shop);
        shopIcon.setBackgroundResource(R.drawable.tabbar_template1);
        shopLabel = (TextView) findViewById(R.id.txt_shop);
        shopLabel.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));

        settingIcon = (ImageView) findViewById(R.id.img_setting);
        settingIcon.setBackgroundResource(R.drawable.tabbar_setting1);
        settingLabel = (TextView) findViewById(R.id.txt_setting);
        settingLabel.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));

    }

    /**
     * 设置底部菜单文字内容
     */
    private void setTabLabels() {
        mainLabel.setText(R.string.main_button_home);
        shopLabel.setText(R.string.main_button_template);
        settingLabel.setText(R.string.main_button_setting);
    }

    /**
     * 显示当前选中界面
     *
     * @param tabnum 当前选中界面：1-主页、2-模板、3-设置
     */
    public void showTab(int tabnum) {
        // Every existing fragment is hidden first, so only the chosen one stays visible in the
        // container.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideAllFragments(fragmentTransaction);
        if (tabnum == tabHome) {
            // A fragment is added once and later only shown, so it keeps its state while tabs
            // switch.
            if (homeFragment != null) {
                fragmentTransaction.show(homeFragment);
            } else {
                homeFragment = new HomeFragment();
                fragmentTransaction.add(R.id.fl_content_main, homeFragment);
            }
        } else if (tabnum == tabTemplate) {
            if (templateFragment != null) {
                fragmentTransaction.show(templateFragment);
            } else {
                templateFragment = new TemplateFragment();
                // The listener is set before the fragment is added, so its selections reach this
                // activity from the start.
                templateSelectCallback = new TemplateSelectListener(this);
                templateFragment.setGroupSelectListener(templateSelectCallback);
                fragmentTransaction.add(R.id.fl_content_main, templateFragment);
            }
        } else if (tabnum == tabSetting) {
            if (settingFragment != null) {
                fragmentTransaction.show(settingFragment);
            } else {
                settingFragment = new SettingFragment();
                fragmentTransaction.add(R.id.fl_content_main, settingFragment);
            }
        } else {
            // Any value outside 1 to 3 is rejected.
            throw new IllegalStateException("Unexpected value: " + tabnum);
        }
        // commitAllowingStateLoss still commits after the state is saved, at the risk of the
        // change being lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }


    public boolean isMainActivity() {
        return true;
    }

    /**
     * 打开打印机界面
     */
    public void openPrinterList() {
        // Whatever the result, the listener selects the home tab.
        PrinterListActivity.launch(this, new PrinterSelectListener(this));
    }

    /**
     * 选择主页标签
     */
    public void selectHomeTab() {
        // The chosen tab gets the icon with suffix 2 and the dark colour; the others get suffix 1
        // and gray.
        showTab(tabHome);
        mainIcon.setBackgroundResource(R.drawable.tabbar_main2);
        mainLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        shopIcon.setBackgroundResource(R.drawable.tabbar_template1);
        shopLabel.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        settingIcon.setBackgroundResource(R.drawable.tabbar_setting1);
        settingLabel.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
    }

    /**
     * 选择设置标签
     */
    public void selectSettingTab() {
        showTab(tabSetting);
        settingIcon.setBackgroundResource(R.drawable.tabbar_setting2);
        settingLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        mainIcon.setBackgroundResource(R.drawable.tabbar_main1);
        mainLabel.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        shopIcon.setBackgroundResource(R.drawable.tabbar_template1);
        shopLabel.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
    }

    /**
     * 选择模板标签
     */
    public void selectTemplateTab() {
        showTab(tabTemplate);
        shopIcon.setBackgroundResource(R.drawable.tabbar_template2);
        shopLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        mainIcon.setBackgroundResource(R.drawable.tabbar_main1);
        mainLabel.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        settingIcon.setBackgroundResource(R.drawable.tabbar_setting1);
        settingLabel.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        // Clicks from any other view are ignored.
        int vid = view.getId();
        if (vid == R.id.btn_main) {
            selectHomeTab();
        } else if (vid == R.id.btn_setting) {
            selectSettingTab();
        } else if (vid == R.id.btn_template) {
            selectTemplateTab();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化打印机管理
        DzPrinterManager.init(this, MyGlobalManager.sPrivatePath);
        setContentView(R.layout.activity_main);
        initViews();
        setTabLabels();
        // After a recreation the fragment manager already holds the old fragments; binding them to
        // the fields first keeps showTab from adding second copies.
        if (savedInstanceState != null) {
            restoreFragments();
        }

        // 如果没有历史数据，则展示模板界面
        List<OpenedLabels.OpenedInfo> openedInfos = OpenedLabels.getOpenedLabels();
        if (openedInfos != null && openedInfos.size() > 0) {
            // lastTabIndex is compared with 2, the template tab code; any other value opens home
            // through showTab alone, keeping the home look set by initViews.
            if (lastTabIndex == 2) {
                selectTemplateTab();
            } else {
                showTab(tabHome);
            }
        } else {
            selectTemplateTab();
            // templateFragment is set by the selectTemplateTab call just above, so it is not null
            // here.
            templateFragment.setCurrentPageIndex(1);
        }
        // Registered here and unregistered in onDestroy with the same instance.
        printerStateHandler = new PrinterStateListener(this);
        DzPrinterManager.piCurrChanged.registerReceiver(printerStateHandler);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        DzPrinterManager.piCurrChanged.unregisterReceiver(printerStateHandler);
    }


    private void restoreFragments() {
        // Fragments are matched by type; any other fragment is left alone.
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof TemplateFragment) {
                templateFragment = (TemplateFragment) fragment;
                // The restored template fragment gets a listener bound to this activity instance.
                templateSelectCallback = new TemplateSelectListener(this);
                templateFragment.setGroupSelectListener(templateSelectCallback);
            } else if (fragment instanceof SettingFragment) {
                settingFragment = (SettingFragment) fragment;
            }
        }
    }

    private void hideAllFragments(FragmentTransaction fragmentTransaction) {
        // The null checks cover tabs that were never opened.
        if (homeFragment != null) {
            fragmentTransaction.hide(homeFragment);
        }
        if (templateFragment != null) {
            fragmentTransaction.hide(templateFragment);
        }
        if (settingFragment != null) {
            fragmentTransaction.hide(settingFragment);
        }
    }


    /**
     * A template picked on the template tab is shown on the home tab.
     */
    static class TemplateSelectListener implements TemplateFragment.GroupSelectListener {
        private final MainActivity activity;

        TemplateSelectListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGroupSelected(String groupName) {
            // The group name is not used; any selection only switches tabs.
            activity.selectHomeTab();
        }
    }

    /**
     * Whatever the printer list returns, the home tab is selected afterwards.
     */
    static class PrinterSelectListener extends DzActivity.ResultCallback {
        private final MainActivity activity;

        PrinterSelectListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onResult(Activity aActivity, Object data) {
            activity.selectHomeTab();
        }
    }

    /**
     * Registered on the printer state events while the main screen exists; the tabs show no printer
     * state of their own, so the messages are ignored.
     */
    static class PrinterStateListener extends Handler {
        private final MainActivity activity;

        PrinterStateListener(MainActivity activity) {
            // Bound to the main looper, so its messages are handled on the UI thread.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
        }
    }
}
