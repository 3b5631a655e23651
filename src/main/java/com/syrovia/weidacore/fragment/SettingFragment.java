/*
 * Settings tab of the main screen, with an account header at the top and a grouped menu list below
 * that opens the app's management and settings screens. onCreateView inflates the layout, caches
 * the hosting MainActivity, binds the views and builds the menu. refreshAccountInfo then fills the
 * header each time the fragment resumes or is shown again. Tapping the header opens login details
 * when a remote login is active and the login screen otherwise, and both paths refresh the header
 * when they report OK. refreshContentWidthLanguage rebuilds both the header and the menu so that
 * resource strings are read again after a language change.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import app.settings.AdvancedSettingsPage;
import app.settings.LanguageSwitchActivity;
import app.settings.TestMenuListActivity;

import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.mvcontroller.view.PermissionActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidabase.main.FontListActivity;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.main.LogoListActivity;
import com.syrovia.weidacore.main.AboutUsActivity;
import com.syrovia.weidacore.main.BorderListActivity;
import com.syrovia.weidacore.main.LoginInfoActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.PrintHistoryActivity;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class SettingFragment extends DzBaseFragment {

    /**
     * 头像
     */
    private ImageView avatarView;
    /**
     * 显示名称
     */
    private AutoScaleTextView accountTitleView;
    /**
     * 显示内容
     */
    private AutoScaleTextView accountMessageView;

    /**
     * 设置列表
     */
    private DzListView settingListView;

    /**
     * 主页面
     */
    private MainActivity mainActivity;

    /**
     * 初始化视图
     */
    private void initViews(View view) {
        // 账号&登录view
        LinearLayout accountView = view.findViewById(ViewIds.ll_setting_account_view);
        // The whole account row is one click target, so a tap on the avatar, the title or the
        // message all lead to onAccountClick.
        accountView.setOnClickListener(v -> onAccountClick());
        // 头像
        avatarView = view.findViewById(ViewIds.img_user_avatar_view);
        // 显示名称
        accountTitleView = view.findViewById(ViewIds.tv_account_title);
        // 显示内容
        accountMessageView = view.findViewById(ViewIds.tv_account_message);
        // 列表
        settingListView = view.findViewById(ViewIds.setting_list_view);
    }

    /**
     * 头像或昵称的点击事件
     */
    private void onAccountClick() {
        // 若远程登录则查看详情，否则跳转登录页
        if (WdAccountManager.isRemoteLogin()) {
            // Login details report OK through this anonymous callback, which refreshes the header
            // directly; the login-screen path below instead posts the refresh through
            // RefreshOnLoginCallback.
            LoginInfoActivity.start(mainActivity, false, new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object result) {
                    refreshAccountInfo();
                }
            });
        } else {
            LoginActivity.start(mainActivity, new RefreshOnLoginCallback(SettingFragment.this));
        }
    }


    /**
     * 构建列表
     */
    private void buildSettingList() {
        // Items are added between beginGroup and endGroup, and each pair forms one visual group in
        // the rounded-rectangle list, so moving an endGroup changes which rows are grouped
        // together.
        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // The test entry is added only when DzApplication.isDebugMode() is true, and it uses a
        // literal title with no icon instead of a string id.
        if (DzApplication.isDebugMode()) {
            itemsBuilder.beginGroup();
            itemsBuilder.addItem(new ValueItem(null, "测试", null, true) {
                // This is the only entry that overrides the value colour; it draws the value in
                // the orange colour resource.
                @Override
                public int getValueColor() {
                    return ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR);
                }

                @Override
                public void onClick(View v) {
                    TestMenuListActivity.start(getActivity(), null);
                }
            });
            itemsBuilder.endGroup();
        }

        // 语言切换
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_language, StringIds.wd_language_switch, null, true) {
            @Override
            public void onClick(View v) {
                LanguageSwitchActivity.start(getActivity(), null);
            }
        });
        itemsBuilder.endGroup();

        // 字体管理
        itemsBuilder.beginGroup();
        // Font, logo, border, print data and print history all share this one group, which is
        // closed by the endGroup after the history item.
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_font, StringIds.wd_font_management, null, true) {
            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // Returns without opening anything when the fragment is no longer attached and
                // getActivity() gives null.
                if (activity == null) return;
                FontListActivity.start(activity, null, false, null);
            }
        });

        // logo管理
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_logo, StringIds.wd_logo_management, null, true) {
            @Override
            public void onClick(View v) {
                LogoListActivity.start(getActivity(), false, null);
            }
        });
        // 边框管理
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_border, StringIds.wd_border_management, null, true) {
            @Override
            public void onClick(View v) {
                BorderListActivity.start(getActivity(), false, null);
            }
        });
        // 打印数据
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_data, StringIds.wd_tip_data_file, null, true) {
            @Override
            public void onClick(View v) {
                DataListActivity.launch((MainActivity) getActivity(), 0, null, false, null);
            }
        });
        // 打印历史
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_history, StringIds.wd_printing_history, null, true) {
            @Override
            public void onClick(View v) {
                // When print history reports OK, the base onOk runs first, and then the host
                // switches back to its home page, but only if it is still a MainActivity.
                PrintHistoryActivity.launch(getActivity(), null, new DzActivity.ActivityCallback(){
                    @Override
                    public void onOk(Activity activity, Object result) {
                        super.onOk(activity, result);
                        if(getActivity() instanceof MainActivity){
                            ((MainActivity) getActivity()).showHome();
                        }
                    }
                });
            }
        });
        itemsBuilder.endGroup();

        // 高级设置
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_advanced, StringIds.wd_advanced_settings, null, true) {
            @Override
            public void onClick(View v) {
                AdvancedSettingsPage.open(mainActivity, null);
            }
        });
        itemsBuilder.endGroup();

        // 隐私与权限
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_privacy, StringIds.DzCommon_privacy_app_permission, null, true) {
            @Override
            public void onClick(View v) {
                PermissionActivity.start(mainActivity, ItemMode.RoundedRectangle, null);
            }
        });
        itemsBuilder.endGroup();

        // 关于我们
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new ValueItem(DrawableIds.setting_about, StringIds.DzCommon_about_us, null, true) {
            @Override
            public void onClick(View v) {
                // About us is opened with a plain explicit Intent from the cached mainActivity, so
                // no callback is passed and no result comes back.
                Intent intent = new Intent(mainActivity, AboutUsActivity.class);
                mainActivity.startActivity(intent);
            }
        });
        itemsBuilder.endGroup();

        // A fresh adapter replaces any earlier one, which is what lets refreshContentWidthLanguage
        // call this method again to pick up new strings.
        settingListView.setAdapter(itemsBuilder.buildAdapter());
    }

    /**
     * 刷新账号信息
     */
    final void refreshAccountInfo() {

        // Both texts start empty, so a remote login whose loginType matches none of the branches
        // below shows a blank title and message.
        String accountTitle = "";
        String accountMessage = "";

        // 远程登录
        if (WdAccountManager.isRemoteLogin()) {

            // Reached only when isRemoteLogin() is true; the header is filled from the account
            // info of the stored remote account.
            final WdAccountInfo accountInfo = WdAccountConfiguration.getWdRemoteAccount().accountInfo;

            int loginType = accountInfo.loginType;
            // The two factory-password login types show the factory name together with the team
            // edition label.
            if (loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() || loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
                // 公司密码登录：显示公司名称
                accountTitle = accountInfo.factoryName;
                accountMessage = ResourceUtils.getString(StringIds.wd_login_team_edition);
            } else if (loginType == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
                // 管理员密码登录：区分个人版与团队版
                accountTitle = accountInfo.username;
                // For a manager-password login, a self-registered user is labelled personal
                // edition and anyone else team edition; for example, a self-registered user shows
                // their username over the personal edition string.
                accountMessage = accountInfo.isSelfRegisterUser() ? ResourceUtils.getString(StringIds.wd_login_personal_edition) : ResourceUtils.getString(StringIds.wd_login_team_edition);
            } else if (loginType == ActLoginType.WdLoginTypeUserByNormalPSW.getValue()) {
                // 普通密码登录
                accountTitle = accountInfo.username;
                accountMessage = ResourceUtils.getString(StringIds.wd_login_team_edition);
            } else if (loginType == ActLoginType.WdLoginTypeOpenAccessWithoutUsers.getValue() || loginType == ActLoginType.WdLoginTypeOpenAccessWithUsers.getValue()) {
                // 开放访问：访客登录
                accountTitle = accountInfo.username;
                // Both open-access login types show the username with the guest label.
                accountMessage = ResourceUtils.getString(StringIds.wd_login_guest);
            }

            // 设置头像
            AvatarManager.downloadAvatarWithAccountInfo(accountInfo, avatarFile -> {
                // The file is decoded to a bitmap inside the download callback, and only the
                // setImageBitmap call is posted through the ViewHandlers handler; until that task
                // runs, the avatar keeps whatever image it showed before.
                final Bitmap bm = DzBitmap.loadFile(avatarFile);
                ViewHandlers.getHandler().post(() -> {
                    avatarView.setImageBitmap(bm);
                });
            });

        } else {
            // 未远程登录
            Bitmap bm = DzBitmap.drawableToBitmap(ResourceUtils.getDrawable(DrawableIds.cloud_head));
            // Without a remote login, the header shows the bundled cloud head drawable and the
            // prompt strings, set at once with no download.
            accountTitle = ResourceUtils.getString(StringIds.wd_login_cloud_directory);
            accountMessage = ResourceUtils.getString(StringIds.wd_login_experirence_more_features);

            avatarView.setImageBitmap(bm);
        }
        // 刷新显示名称
        accountTitleView.setText(accountTitle);
        // 刷新显示内容
        accountMessageView.setText(accountMessage);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutRes.fragment_layout_setting, container, false);
        // mainActivity is cached before buildSettingList creates click handlers that use it, and
        // initViews must also run first because it finds the list view that buildSettingList
        // fills.
        mainActivity = (MainActivity) getActivity();
        initViews(view);
        buildSettingList();
        return view;
    }

    /**
     * 切换页面都会调用
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the tab again through a hide/show transaction does not call onResume, so the
        // header is also refreshed here when the fragment becomes visible.
        if (!hidden) {
            refreshAccountInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The header is refreshed on every resume, which covers coming back from the screens that
        // the menu and header open.
        refreshAccountInfo();
    }

    /**
     * 刷新语言包
     */
    public void refreshContentWidthLanguage() {
        // Both the header and the menu are rebuilt because their texts are resolved from resources
        // only at the moment they are built.
        refreshAccountInfo();
        buildSettingList();
    }
}
