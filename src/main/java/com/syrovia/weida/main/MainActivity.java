/*
 * Hosts a three-tab screen (home, template, setting) whose fragments share one content container:
 * each tab's fragment is created the first time it is needed, and after that tabs are switched by
 * hiding all of them and showing one. Before building views, onCreate sets up the printer manager
 * and label view settings. It then drops fragments restored by the system, may show a what's-new
 * dialog, and picks the starting tab from the opened labels and the static lastTabIndex. Picking a
 * template sends the user back to the home tab through a listener. A language change re-inits the
 * global manager and fonts and refreshes the fragments that exist; onDestroy unregisters the
 * printer receiver and calls fini on the global manager.
 */
package com.syrovia.weida.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrovia.android.weida.R;
// the versions' global manager (B's), which starts the old stack's managers as A's did
import com.syrovia.weida_label.manager.MyGlobalManager;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.DzLogger;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzCourseUtil;
import com.syrovia.view.DzMainActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends DzMainActivity implements View.OnClickListener, SettingFragment.PrinterListHost {
    public static final DzLogger logger = DzLogger.getLogger("MainActivity");

    /**
     * Static, so it outlives a recreated activity in the same process; onCreate compares it with
     * templateTab to choose the starting tab, and onSelect sets it.
     */
    private static int lastTabIndex;
    /**
     * Static and replaced each time a new TemplateFragment is created in showFragment.
     */
    private static TemplateFragment.OnSelectListener templateListener;
    private FragmentManager fragmentManager;
    private LinearLayout mainButton;
    private LinearLayout templateButton;
    private LinearLayout settingButton;
    private LinearLayout contentLayout;

    private ImageView mainIcon;
    private TextView mainText;
    private ImageView shopIcon;
    private TextView shopText;
    private ImageView settingIcon;
    private TextView settingText;

    /**
     * These final fields with constant initializers are constant expressions, which is what lets
     * showFragment use them as case labels; any other tab number makes showFragment throw.
     */
    private final int homeTab = 1;
    private final int templateTab = 2;
    private final int settingTab = 3;

    /**
     * Each stays null until its tab is first shown, so every caller that touches them checks for
     * null.
     */
    private TemplateFragment templateFragment;
    private HomeFragment homeFragment;
    SettingFragment settingFragment;

    DzCourseUtil courseUtil;

    /**
     * Needs setContentView to have run first. It sets up the bar with home highlighted (icon
     * variant 2, dark text) and the others plain (variant 1, gray), so showFragment(homeTab) alone
     * already looks right.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();

        mainButton = (LinearLayout) findViewById(R.id.btn_main);
        mainButton.setOnClickListener(this);
        templateButton = (LinearLayout) findViewById(R.id.btn_template);
        templateButton.setOnClickListener(this);
        settingButton = (LinearLayout) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(this);

        contentLayout = (LinearLayout)findViewById(R.id.fl_content_main);
        TitleBarHelper.setup(contentLayout, this);

        mainIcon = (ImageView) findViewById(R.id.img_main);
        mainIcon.setBackgroundResource(R.drawable.tabbar_main2);
        mainText = (TextView) findViewById(R.id.txt_main);
        mainText.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        shopIcon = (ImageView) findViewById(R.id.img_shop);
        shopIcon.setBackgroundResource(R.drawable.tabbar_template1);
        shopText = (TextView) findViewById(R.id.txt_shop);
        shopText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        settingIcon = (ImageView) findViewById(R.id.img_setting);
        settingIcon.setBackgroundResource(R.drawable.tabbar_setting1);
        settingText = (TextView) findViewById(R.id.txt_setting);
        settingText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
    }

    /**
     * Kept separate from initViews so onLanguageChanged can re-apply the strings without
     * rebuilding the views.
     */
    private void setTabTexts() {
        mainText.setText(R.string.main_button_home);
        shopText.setText(R.string.main_button_template);
        settingText.setText(R.string.main_button_setting);
    }

    /**
     * Does everything in one transaction: hide every fragment that exists, then show the wanted
     * one or add it new, so only one tab is visible. For example, showFragment(2) then
     * showFragment(1) then showFragment(2) adds Template, then hides it and adds Home, then hides
     * Home and shows the existing Template. It does not recolor the tab bar; the select methods do
     * that.
     */
    public void showFragment(int tab) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (tab) {
            case homeTab:
                if (homeFragment != null) {
                    transaction.show(homeFragment);
                } else {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fl_content_main, homeFragment);
                }
                break;
            case templateTab:
                if (templateFragment != null) {
                    transaction.show(templateFragment);
                } else {
                    templateFragment = new TemplateFragment();
                    // Picking a template refreshes the home fragment if it exists, then switches
                    // to home; selectHomeTab creates the home fragment if it is still missing.
                    templateListener = new TemplateFragment.OnSelectListener() {
                        @Override
                        public void onSelect(String path) {
                            // A picked template is opened on the home tab.
                            int tab = 1;
                            lastTabIndex = tab;
                            if (tab == 1) {
                                if (homeFragment != null)
                                    homeFragment.refreshAll();
                                selectHomeTab();
                            } else if (tab == 2) {
                                openPrinterList();
                            } else {
                                selectHomeTab();
                            }
                        }
                    };
                    templateFragment.setOnSelectListener(templateListener);
                    transaction.add(R.id.fl_content_main, templateFragment);
                }
                break;
            case settingTab:
                if (settingFragment != null) {
                    transaction.show(settingFragment);
                } else {
                    settingFragment = new SettingFragment();
                    transaction.add(R.id.fl_content_main, settingFragment);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + tab);
        }

        // Allowing state loss lets this run after the activity state is saved, for example from a
        // result callback, without throwing.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Whatever the printer list returns, the callback brings the user back to the home tab.
     */
    public void openPrinterList() {
        PrinterListActivity.start(this, new DzActivity.ResultCallback() {
            @Override
            public void onResult(android.app.Activity activity, Object data) {
                selectHomeTab();
            }
        });
    }

    /**
     * The three select methods follow one pattern: switch the fragment, then give the chosen tab
     * icon variant 2 and dark text and the other two variant 1 and gray.
     */
    public void selectHomeTab() {
        showFragment(homeTab);

        mainIcon.setBackgroundResource(R.drawable.tabbar_main2);
        mainText.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        shopIcon.setBackgroundResource(R.drawable.tabbar_template1);
        shopText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        settingIcon.setBackgroundResource(R.drawable.tabbar_setting1);
        settingText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
    }

    public void selectTemplateTab() {
        showFragment(templateTab);

        shopIcon.setBackgroundResource(R.drawable.tabbar_template2);
        shopText.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        mainIcon.setBackgroundResource(R.drawable.tabbar_main1);
        mainText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        settingIcon.setBackgroundResource(R.drawable.tabbar_setting1);
        settingText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
    }

    public void selectSettingTab() {
        showFragment(settingTab);

        settingIcon.setBackgroundResource(R.drawable.tabbar_setting2);
        settingText.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        mainIcon.setBackgroundResource(R.drawable.tabbar_main1);
        mainText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
        shopIcon.setBackgroundResource(R.drawable.tabbar_template1);
        shopText.setTextColor(ResourceUtils.getColor(R.color.MY_GRAY_COLOR));
    }

    /**
     * Tabs are told apart by view id; a click on any other view does nothing.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_main) {
            selectHomeTab();
        } else if (id == R.id.btn_template) {
            selectTemplateTab();
        } else if (id == R.id.btn_setting) {
            selectSettingTab();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Printer manager and label settings are set up before the layout is set and before any
        // tab fragment is created here.
        DzPrinterManager.init(this, MyGlobalManager.sPrivatePath);
        LabelViewSettings.defaultInstance.loadLabelViewParams();
        LabelViewSettings.defaultInstance.loadDefaultParams();
        LabelViewSettings.defaultInstance.loadPrintSettingParams();

        setContentView(R.layout.activity_main);

        initViews();
        setTabTexts();

        // Fragments restored into the content container are dropped, since new ones are added below.
        if (savedInstanceState != null) {
            // After recreation the fragment fields are null, so the fragments the system restored
            // would stay in the container next to the new ones added below. commitNow removes them
            // at once, before showFragment runs.
            FragmentTransaction restored = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment.getId() == R.id.fl_content_main) {
                    restored.remove(fragment);
                }
            }
            restored.commitNow();
        }

        //告知用户，最新的版本有什么新功能
        OperationalControl.sOpControl.checkVersion("shownNewVersionFeatures", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
            @Override
            public void onUpdate() {
                showUpdateCourses();
            }
        });

        List<OpenedLabels.OpenedInfo> labels = OpenedLabels.getOpenedLabels();
        // With opened labels, the template tab is shown only if lastTabIndex is 2; otherwise home
        // is shown and initViews' highlight already matches. With a null or empty list, the
        // template tab opens on its inner tab 1.
        if (labels != null && labels.size() > 0) {
            if (lastTabIndex == templateTab) {
                selectTemplateTab();
            } else {
                showFragment(homeTab);
            }
        } else {
            selectTemplateTab();
            // templateFragment is non-null here because showFragment assigned it just above, even
            // though the transaction was not committed synchronously.
            templateFragment.setCurrentTab(1);
        }

        // The no-argument Handler is bound to the looper of the thread running onCreate. The same
        // instance must be passed to unregisterReceiver in onDestroy.
        printerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        DzPrinterManager.piCurrChanged.registerReceiver(printerHandler);
    }

    private Handler printerHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DzPrinterManager.piCurrChanged.unregisterReceiver(printerHandler);
        // Runs after the receiver is removed, each time this activity is destroyed.
        MyGlobalManager.sGlobalManager.fini();
    }

    /**
     * Builds three sections in order (new features, improvements, bug fixes) and keeps the
     * DzCourseUtil in courseUtil. Confirm and cancel do nothing.
     */
    public void showUpdateCourses() {
        List<DzCourseUtil.DzUpdateCourseItemObj> list = new ArrayList<>();
        List<String> list1 = new ArrayList<>();
        list1.add("文本和序列号增加文字竖排显示功能。");
        list1.add("设置界面调整，增加高级设置功能（包括：编辑器设置、默认属性设置、记录打印历史、自动计算打印页数、打印完成返回上一个界面）");
        list1.add("增加远程数据功能");
        list1.add("字体管理界面增加“导入字体”教程");
        list1.add("数据文件界面增加“导入Excel”教程");
        list1.add("数据预览界面增加刷新功能");
        list1.add("厂商密码登录时，上传目录时的选择用户界面，增加可以搜索用户的功能");
        list1.add("上传目录时的选择用户界面，增加可以搜索用户的功能");
        list1.add("上传模板选择用户的界面，修改了标题的搜索、上传、新建功能");
        DzCourseUtil.DzUpdateCourseItemObj item1 = new DzCourseUtil.DzUpdateCourseItemObj(DzCourseUtil.DzUpdateCourseItemType.DzUpdateCourseItemTypeNew, list1);
        List<String> list2 = new ArrayList<>();
        list2.add("进入数据预览界面后，当前选中的条目居中");
        list2.add("优化表格，当新增行列时不改变表格总宽高");
        list2.add("表格单元格周边留白减小，相同单元格大小，最大可现实的字体大小比旧版本大一些");
        list2.add("绑定数据源的模板,数据源文件被删除之后，模板设置界面和数据选择界面会有相应的提示");
        list2.add("所有显示模板的列表，模板显示的大小自适应");
        list2.add("当图片、logo 颜色模式为黑白或者半色调时，如果灰度阈值为0， 图片、logo改为不显示");
        list2.add("所有显示模板的列表，模板显示的大小自适应");
        list2.add("优化了所有元素新插入时的大小和位置");
        list2.add("编辑界面编辑区域的高度为上一次手动拖动调整的高度");
        list2.add("标签设置界面修改模板属性后实时修改，去掉了标题上的确定按钮");
        DzCourseUtil.DzUpdateCourseItemObj item2 = new DzCourseUtil.DzUpdateCourseItemObj(DzCourseUtil.DzUpdateCourseItemType.DzUpdateCourseItemTypeOptimize, list2);
        List<String> list3 = new ArrayList<>();
        list3.add("解决弧形文字，同时存在数字、英文、符号时，文字没有左右对齐的问题");
        list3.add("背景图片按钮撤销后高亮没有改变的问题");
        list3.add("解决阈值改为0后，下次点击输入框中显示的值是-1的问题");
        DzCourseUtil.DzUpdateCourseItemObj item3 = new DzCourseUtil.DzUpdateCourseItemObj(DzCourseUtil.DzUpdateCourseItemType.DzUpdateCourseItemTypeFixBug, list3);
        list.add(item1);
        list.add(item2);
        list.add(item3);
        courseUtil = new DzCourseUtil(this, list, new DzCourseUtil.OnClickListener() {
            @Override
            public void onConfirm() {
            }

            public void onCancel() {
            }
        });
        courseUtil.showUpdateCourse();
    }

    /**
     * Hides only fragments that were already created; a tab never opened has nothing to hide.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (templateFragment != null) {
            transaction.hide(templateFragment);
        }
        if (settingFragment != null) {
            transaction.hide(settingFragment);
        }
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();

        // The global manager and fonts are re-initialised for the new language before the texts
        // and fragments are refreshed; fragments never created are skipped.
        MyGlobalManager.sGlobalManager.init(this);
        FontManager.init(this);
        setTabTexts();

        if (settingFragment != null) {
            settingFragment.refresh();
        }
        if (homeFragment != null) {
            homeFragment.refreshAll();
        }
        if (templateFragment != null) {
            templateFragment.refreshAll();
        }
    }

    public boolean hasOwnTitleBar() {
        return true;
    }
}
