package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import mainpage.MainPageHelper;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.account.WdAccountMessage;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidacore.base.MyMainActivity;
import com.syrovia.weidacore.fragment.HelpFragment;
import com.syrovia.weidacore.fragment.HomeFragment;
import com.syrovia.weidacore.fragment.MessageFragment;
import com.syrovia.weidacore.fragment.SettingFragment;
import com.syrovia.weidacore.fragment.TemplateFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with bottom tabs. Each tab's fragment is created on first visit, then only hidden or
 * shown inside fl_content_main.
 */
public class MainActivity extends MyMainActivity {
    /**
     * Tab numbers accepted by switchFragment. Any other value throws IllegalStateException.
     */
    private final int TAB_HOME = 1;
    private final int TAB_TEMPLATE = 2;
    private final int TAB_HELP = 3;
    private final int TAB_MESSAGE = 4;
    private final int TAB_SETTING = 5;

    /**
     * Set in onCreate from the app language before initViews. It decides whether the message tab
     * is visible and whether its fragment is hidden or refreshed.
     */
    private boolean showMessageTab;

    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private TemplateFragment templateFragment;
    private HelpFragment helpFragment;
    private MessageFragment messageFragment;
    private SettingFragment settingFragment;

    private LinearLayout mainTab;

    private ImageView mainIcon;
    private TextView mainLabel;

    private ImageView templateIcon;
    private TextView templateLabel;

    private ImageView helpIcon;
    private TextView helpLabel;

    private ImageView messageIcon;
    private TextView messageLabel;

    private ImageView settingIcon;
    private TextView settingLabel;

    private TextView unreadCountView;

    /**
     * Read in onCreate: only TAB_TEMPLATE changes the opening tab, and every other value opens
     * home.
     */
    private static int startTab;

    /**
     * Runs on the main looper because it touches views. Only a new list refreshes the badge; other
     * message codes are ignored.
     */
    private final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WdMessageManager.WhatMessageList) {
                updateUnreadBadge();
            }
        }
    };

    /**
     * Posted to mainTab so it runs once the view is attached. ShareData is read and then cleared,
     * so one shared payload is handled once even though onRestart calls this again. An empty value
     * means nothing was shared.
     */
    private void loadSharedData() {
        mainTab.post(() -> {
            String shareData = (String) DzApplication.prefs.get("ShareData", "");
            DzApplication.prefs.put("ShareData", "");
            if (!TextUtils.isEmpty(shareData)) {
                PrintSharedDataActivity.start(MainActivity.this, shareData, new ActivityCallback() {
                    @Override
                    public void onOk(Activity act, Object data) {
                        // A successful shared print closes the main screen as well.
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Hides every fragment created so far. Null ones are skipped because they were never added to
     * the transaction's container.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (homeFragment != null)
            transaction.hide(homeFragment);
        if (templateFragment != null) {
            transaction.hide(templateFragment);
        }
        if (helpFragment != null) {
            transaction.hide(helpFragment);
        }
        // The message fragment is only hidden when the message tab is enabled.
        if (showMessageTab) {
            if (messageFragment != null) {
                transaction.hide(messageFragment);
            }
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    private void initViews() {
        this.fragmentManager = getSupportFragmentManager();

        // 首页
        this.mainTab = findViewById(ViewIds.btn_main);
        this.mainTab.setOnClickListener(v -> {
            showHome();
        });
        // 模板标签
        LinearLayout templateTab = findViewById(ViewIds.btn_template);
        templateTab.setOnClickListener(v -> {
            showTemplate();
        });
        // 帮助页面
        LinearLayout helpTab = findViewById(ViewIds.btn_help);
        helpTab.setOnClickListener(v -> {
            showHelp();
        });
        // 消息页面
        FrameLayout messageTab = findViewById(ViewIds.btn_message);
        messageTab.setOnClickListener(v -> {
            showMessage();
        });

        // GONE removes the message tab from the layout, so the other tabs take its space.
        if (showMessageTab) {
            messageTab.setVisibility(View.VISIBLE);
        } else {
            messageTab.setVisibility(View.GONE);
        }

        this.unreadCountView = findViewById(ViewIds.message_num_view);

        // 设置页面
        LinearLayout settingTab = findViewById(ViewIds.btn_setting);
        settingTab.setOnClickListener(v -> {
            showSetting();
        });

        LinearLayout content = findViewById(ViewIds.fl_content_main);
        TitleBarHelper.setup(content, this);

        this.mainIcon = findViewById(ViewIds.img_main);
        this.mainLabel = findViewById(ViewIds.txt_main);
        this.templateIcon = findViewById(ViewIds.img_template);
        this.templateLabel = findViewById(ViewIds.txt_template);
        this.helpIcon = findViewById(ViewIds.img_help);
        this.helpLabel = findViewById(ViewIds.txt_help);
        this.messageIcon = findViewById(ViewIds.img_message);
        this.messageLabel = findViewById(ViewIds.txt_message);
        this.settingIcon = findViewById(ViewIds.img_setting);
        this.settingLabel = findViewById(ViewIds.txt_setting);

        // The starting highlight matches the home tab that onCreate shows by default.
        highlightMainTab();
    }

    /**
     * Each highlight method recolours all five tabs: the active one in DZ_BASE_COLOR, the rest in
     * DZ_GRAY_COLOR. Adding a tab means updating all five methods.
     */
    private void highlightMainTab() {
        mainIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_main),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR))));
        mainLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));

        templateIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_template),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        templateLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        helpIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_help),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        helpLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        messageIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_message),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        messageLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        settingIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_setting),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        settingLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
    }

    private void highlightTemplateTab() {
        mainIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_main),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        mainLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        templateIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_template),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR))));
        templateLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));

        helpIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_help),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        helpLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        messageIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_message),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        messageLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        settingIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_setting),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        settingLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
    }

    private void highlightHelpTab() {
        mainIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_main),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        mainLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        templateIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_template),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        templateLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        helpIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_help),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR))));
        helpLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));

        messageIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_message),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        messageLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        settingIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_setting),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        settingLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
    }

    private void highlightMessageTab() {
        mainIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_main),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        mainLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        templateIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_template),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        templateLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        helpIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_help),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        helpLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        messageIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_message),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR))));
        messageLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));

        settingIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_setting),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        settingLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
    }

    private void highlightSettingTab() {
        mainIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_main),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        mainLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        templateIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_template),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        templateLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        helpIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_help),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        helpLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        messageIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_message),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR))));
        messageLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));

        settingIcon.setBackground(
                DrawableUtils.tint(ResourceUtils.getDrawable(DrawableIds.tabbar_setting),
                        ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR))));
        settingLabel.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
    }

    private void updateUnreadBadge() {
        List<WdAccount> accountList = new ArrayList<>();
        // The local account is always counted. The remote account is added only while a remote
        // login is active.
        accountList.add(WdAccountConfiguration.getWdLocalAccount());
        if (WdAccountManager.isRemoteLogin()) {
            accountList.add(WdAccountConfiguration.getWdRemoteAccount());
        }
        final int unreadCount = WdAccountMessage.unreadMessageCountForAccountList(accountList);
        // Zero hides the badge entirely instead of showing "0".
        if (unreadCount == 0) {
            this.unreadCountView.setVisibility(View.GONE);
        } else {
            this.unreadCountView.setVisibility(View.VISIBLE);
            this.unreadCountView.setText(String.valueOf(unreadCount));
        }
    }

    /**
     * Labels are set again here so they follow a language change. onBeforeFinish calls this too.
     */
    private void refreshTabTitles() {
        this.mainLabel.setText(StringIds.DzCommon_home);
        this.templateLabel.setText(StringIds.DzLabelEditor_button_template);
        this.helpLabel.setText(StringIds.DzCommon_help);
        this.messageLabel.setText(StringIds.DzCommon_message);
        this.settingLabel.setText(StringIds.DzCommon_setting);
    }

    /**
     * All conditions must hold. A fragment hidden with transaction.hide counts as not visible.
     */
    public boolean isFragmentVisible(Fragment fragment) {
        return fragment != null && fragment.isAdded() &&
                fragment.isResumed() && !fragment.isHidden() && fragment.getUserVisibleHint();
    }

    public void showHome() {
        switchFragment(TAB_HOME);
        highlightMainTab();
    }

    public void showSetting() {
        switchFragment(TAB_SETTING);
        highlightSettingTab();
    }

    public void showTemplate() {
        switchFragment(TAB_TEMPLATE);
        highlightTemplateTab();
    }

    private void showHelp() {
        switchFragment(TAB_HELP);
        highlightHelpTab();
    }

    private void showMessage() {
        switchFragment(TAB_MESSAGE);
        highlightMessageTab();
    }

    /**
     * One transaction hides every created fragment, then shows or adds the target.
     * commitAllowingStateLoss avoids a throw when switching after state is saved, but such a
     * switch may be lost on restore.
     */
    public void switchFragment(int tabNumber) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        switch (tabNumber) {
            case TAB_HOME:
                if (homeFragment != null) {
                    transaction.show(homeFragment);
                } else {
                    homeFragment = new HomeFragment();
                    transaction.add(ViewIds.fl_content_main, homeFragment);
                }
                break;
            case TAB_TEMPLATE:
                if (templateFragment != null) {
                    transaction.show(templateFragment);
                } else {
                    templateFragment = new TemplateFragment();
                    // The listener is stored in a static field and built only when the first
                    // TemplateFragment is created. It captures this MainActivity.
                    searchListener = key -> {
                            EditorActivity.startEditorForSelect(
                                    MainActivity.this, key);
                    };

                    templateFragment.setSearchListener(searchListener);
                    transaction.add(ViewIds.fl_content_main, templateFragment);
                }
                break;
            case TAB_HELP:
                if (helpFragment != null) {
                    transaction.show(helpFragment);
                } else {
                    helpFragment = new HelpFragment();
                    transaction.add(ViewIds.fl_content_main, helpFragment);
                }
                break;
            case TAB_MESSAGE:
                if (messageFragment != null) {
                    transaction.show(messageFragment);
                } else {
                    messageFragment = new MessageFragment();
                    transaction.add(ViewIds.fl_content_main, messageFragment);
                }
                break;
            case TAB_SETTING:
                if (settingFragment != null) {
                    transaction.show(settingFragment);
                } else {
                    settingFragment = new SettingFragment();
                    transaction.add(ViewIds.fl_content_main, settingFragment);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + tabNumber);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MainPageHelper.INSTANCE.init(this);

        //连接上次选择的打印机
        DzPrinterManager.connectLastPrinter(this);

        LabelViewSettings settings = LabelViewSettings.defaultInstance;
        settings.loadLabelViewParams();
        settings.loadDefaultParams();
        settings.loadPrintSettingParams();
        settings.loadPrinterRibbonParams();
        //已打开的模板
        List<OpenedLabels.OpenedInfo> openedLabels = OpenedLabels.getOpenedLabels();
        if (openedLabels == null || openedLabels.isEmpty()) {
            settings.setSupportRibbonColor(true);
            settings.savePrinterRibbonParams();
        }

        DzApplication.Language language = DzApplication.getLanguage();
        // The message tab is shown only for Simplified or Traditional Chinese. equalsNullable
        // compares the codes even when one is null.
        showMessageTab = StringUtils.equalsNullable(language.code, DzApplication.Language.SIMPLIFIED_CHINESE.code)
                || StringUtils.equalsNullable(language.code, DzApplication.Language.TRADITIONAL_CHINESE.code);

        // showMessageTab must be set before initViews, which uses it for the tab's visibility.
        setContentView(LayoutRes.activity_main_wd);
        initViews();
        // Fragments restored into the content container are dropped, since new ones are added below.
        if (savedInstanceState != null) {
            FragmentTransaction restored = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment.getId() == ViewIds.fl_content_main) {
                    restored.remove(fragment);
                }
            }
            restored.commitNow();
        }

        updateUnreadBadge();
        refreshTabTitles();

        // showTemplate also moves the highlight. The home path relies on the highlight already set
        // in initViews.
        if (startTab == TAB_TEMPLATE) {
            showTemplate();
        } else {
            switchFragment(TAB_HOME);
        }

        loadSharedData();
        // Paired with the call on piMessageChanged in onDestroy using the same handler instance.
        WdMessageManager.piMessageChanged.addHandler(messageHandler);


        //检测更新
        OperationalControl.sOpControl.checkVersion("updateApplication",
                11,
                new OperationalControl.OnOperationalNeedUpdateCallback() {
                    @Override
                    public void onUpdate() {
                        new WorkThread() {
                            @Override
                            public void loop() {

                                // The local update message is added and refreshed through the view
                                // handler after 300 ms, not on the work thread itself.
                                ViewHandlers.getHandler().postDelayed(() -> {
                                    WdMessageManager.addLocalMessage(
                                            ResourceUtils.getString(StringIds.wd_update_content));
                                    WdMessageManager.refreshMessageListForAccount();
                                }, 300L);

                            }
                        }.start(4);
                    }


                    @Override
                    public void onNoUpdate() {

                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainPageHelper.INSTANCE.fini();
        // Uses the same messageHandler instance that onCreate passed to piMessageChanged.
        WdMessageManager.piMessageChanged.removeHandler(messageHandler);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to this screen checks again for data shared while it was stopped.
        loadSharedData();
    }

    /**
     * Only fragments that are currently visible reload. Hidden ones keep their old content until
     * shown.
     */
    @Override
    public void onLayoutChanged() {
        if (isFragmentVisible(homeFragment)) {
            homeFragment.refreshShownLabel();
        }
        if (isFragmentVisible(templateFragment)) {
            templateFragment.reloadTemplates();
        }
    }

    @Override
    public void onPrinterUnavailable() {
        super.onPrinterUnavailable();
    }

    private static TemplateFragment.SearchListener searchListener;

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean shouldShowBackText() {
        return true;
    }

    /**
     * Refreshes texts after a language change. The message fragment is touched only when its tab
     * is enabled.
     */
    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        MainPageHelper.INSTANCE.refresh(this);
        refreshTabTitles();
        if (settingFragment != null)
            settingFragment.refreshContentWidthLanguage();
        if (showMessageTab) {
            if (messageFragment != null)
                messageFragment.refreshContentWidthLanguage();
        }
        if (homeFragment != null)
            homeFragment.refreshContentWidthLanguage();
        if (templateFragment != null)
            templateFragment.refreshContentWidthLanguage();
    }
}
