/*
 * Shows the most recently opened label on the home tab. When no label is open it shows an empty
 * panel; otherwise it shows a preview with the label's name and size, a paging bar and a grid of
 * action buttons. onCreateView binds the views and registers two handlers, one on the opened-label
 * event and one on the login event, that both call refreshAll; onDestroy removes them. Edits to
 * the shown label reach labelListener, which HomeLabelViewListener moves to whichever LabelControl
 * the preview holds, and requestUpdate merges them into one onUpdateFlags pass. Actions open other
 * screens with callback objects that call refreshAll or refreshLabelView when they return.
 */
package com.syrovia.weida_label.main;

import android.os.Bundle;
import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import app.storage.AppPaths;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weida_label.base.BaseFragment;
import com.syrovia.weida_label.manager.MyGlobalManager;
import com.syrovia.weida_label.view.ImageTextView;

import java.util.ArrayList;
import java.util.List;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeObserver;
import app.observe.ChangeRequestListener;
import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidacore.view.CommonTemplateDialog;

/**
 * Tab页面
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private IOSTextView titleTemplateView;                                          //模板
    private IOSImageView scanIcon;                                                  //扫描
    private LinearLayout nullLayout;                                                //未打开标签页面
    private LinearLayout nullView;                                                  //未打开标签新建
    private TextView nullText;                                                      //未打开标签新建文本描述
    private LinearLayout shownLabelLayout;                                          //打开已有标签页面
    private LinearLayout pageContainer;                                             //页面操作容器
    private LinearLayout functionLayout;                                            //功能操作容器
    private LabelView labelViewer;                                                  // 用于预览的标签
    private AutoScaleTextView labelName;                                            //显示当前打开的标签名称
    private AutoScaleTextView labelSize;                                            //显示当前打开的标签大小
    private IOSImageView pageLeftView;                                              //预览标签页面向左翻页
    private IOSImageView pageRightView;                                             //预览标签页面向右翻页
    private IOSTextView pageInfoView;                                               //预览标签页面提示

    /**
     * Zero means no update is posted; any nonzero value means a 10 ms post is already queued, and
     * later requests are only OR-ed in.
     */
    protected int pendingFlags;                                                     //待处理的界面刷新标志
    MainActivity mainActivity;
    /**
     * refreshLabelList uses these fixed pixel sizes both to work out how many buttons fit per row
     * and for each button's layout params.
     */
    private final int itemWidth = 216;                                              //功能按钮宽度(px)
    private final int itemHeight = 216;                                             //功能按钮高度(px)

    /**
     * Both handlers are kept so that onDestroy can unregister the same objects that onCreateView
     * added.
     */
    private Handler openedHandler;
    private Handler loginHandler;

    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * 用于创建当前标签可用的功能按钮
     * @return 功能按钮列表
     */
    private List<ImageTextView> createFunctionViews() {
        // The buttons depend on the recent label's info, and the list stays empty when that info
        // cannot be loaded. Otherwise new, edit, print and share are always added, and delete and
        // upload only when the label allows them, so there are 4 to 6 buttons.
        List<ImageTextView> views = new ArrayList<>();
        LabelsManager.LabelInfo labelInfo = LabelsManager.loadLabelInfo(OpenedLabels.getRecentOpened());
        if (labelInfo != null) {

            // 新建标签
            {
                ImageTextView view = createFunctionView(R.drawable.main_new, R.string.main_func_newlabel);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createNewLabel();
                    }
                });
                views.add(view);
            }

            // 编辑标签
            {
                ImageTextView view = createFunctionView(R.drawable.main_edit, R.string.main_func_edit);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openEditor();
                    }
                });
                views.add(view);
            }

            // 打印标签
            {
                ImageTextView view = createFunctionView(R.drawable.main_print, R.string.main_func_print);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        printLabel();
                    }
                });
                views.add(view);
            }

            // 删除标签
            if (labelInfo.canDelete()) {
                ImageTextView view = createFunctionView(R.drawable.main_delete, R.string.main_func_delete);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteCurrentLabel();
                    }
                });
                views.add(view);
            }

            // 分享标签
            {
                ImageTextView view = createFunctionView(R.drawable.main_share, R.string.main_func_share);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareLabel();
                    }
                });
                views.add(view);
            }

            // 上传标签
            if (labelInfo.canUpload()) {
                ImageTextView view = createFunctionView(R.drawable.main_upload, R.string.main_func_upload);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadLabel();
                    }
                });
                views.add(view);
            }
        }
        return views;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast ties this fragment to MainActivity; mainActivity is later passed to dialogs and
        // managers, and ScanResultCallback checks it.
        mainActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_layout_home, container, false);
        bindViews(view);
        updateEmptyTexts();

        // Both handlers run refreshAll. Each is registered here and removed in onDestroy, so a
        // destroyed fragment is not refreshed by the static event sources.
        openedHandler = ViewHandlers.create(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
        OpenedLabels.piOpenedChange.addHandler(openedHandler);
        loginHandler = ViewHandlers.create(new Runnable() {
            @Override
            public void run() {
                refreshAll();
            }
        });
        LoginManager.piLoginChanged.addHandler(loginHandler);

        // Fills the screen once now instead of waiting for either event.
        refreshAll();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These removals pair with the addHandler calls in onCreateView; without them the static
        // event sources would keep calling refreshAll on this fragment.
        OpenedLabels.piOpenedChange.removeHandler(openedHandler);
        LoginManager.piLoginChanged.removeHandler(loginHandler);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the existing preview on every return to the fragment, with the same
        // refreshView(false) call that refreshLabelView uses when the label object is unchanged.
        if (labelViewer != null) {
            labelViewer.refreshView(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the two title views use this fragment as their listener; every other clickable view
        // gets its own listener in bindViews.
        int id = view.getId();
        if (id == R.id.title_common_template_view) {
            openTemplateChooser();
        } else if (id == R.id.title_scan_view) {
            scanCode();
        }
    }

    /**
     * 查找并绑定所有View
     * @param view 页面根View
     */
    private void bindViews(View view) {
        titleTemplateView = view.findViewById(R.id.title_common_template_view); //模板选择
        titleTemplateView.setOnClickListener(this);
        scanIcon = view.findViewById(R.id.title_scan_view); // 扫描
        scanIcon.setOnClickListener(this);
        nullLayout = view.findViewById(R.id.null_layout);
        nullView = view.findViewById(R.id.main_null_view);                          //新建标签
        nullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewLabel();
            }
        });
        nullText = view.findViewById(R.id.main_null_text_view);                     //新建标签提醒
        shownLabelLayout = view.findViewById(R.id.shown_label_layout);              //标签预览页面
        pageContainer = view.findViewById(R.id.main_container_page);
        functionLayout = view.findViewById(R.id.layout_function);
        labelViewer = (LabelView) view.findViewById(R.id.main_label_viewer);        // 用于预览的标签
        labelViewer.setAlignmentMode(LabelView.AlignmentMode.Top);                  // 将标签显示在顶部
        labelViewer.setGlobalManager(MyGlobalManager.sGlobalManager);
        // The view listener moves labelListener from one LabelControl to the next whenever the
        // preview swaps its label, so edits are tracked only on the shown label.
        labelViewer.setEventListener(new HomeLabelViewListener(this));
        labelSize = view.findViewById(R.id.label_size);
        labelName = view.findViewById(R.id.label_name);

        pageLeftView = view.findViewById(R.id.iv_pageleft);
        pageLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage();
            }
        });
        pageRightView = view.findViewById(R.id.iv_pageright);
        pageRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage();
            }
        });
        pageInfoView = view.findViewById(R.id.tv_pageinfo);
        // Tapping the page text opens the data row picker rather than turning a page.
        pageInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseDataSource();
            }
        });
    }

    /**
     * 根据界面显示语言来更新主页控件上面要显示的文字
     */
    private void updateEmptyTexts() {
        titleTemplateView.setText(R.string.label_common_folder);
        nullText.setText(R.string.str_click_to_new);
    }

    /**
     * 用于设置展示要打开标签界面view的内容
     * @param param 已加载的标签控件，可为空
     */
    void refreshLabelView(Object param) {
        String labelFileName = OpenedLabels.getRecentOpened();   //获取当前打开的标签
        if (TextUtils.isEmpty(labelFileName)) {
            labelName.setText("");
            labelSize.setText("");
            // With no recent label, the name and size are cleared and the preview is loaded with
            // null data.
            labelViewer.loadLabelFromData(null);
        } else {
            LabelControl labelControl = null;
            if (param instanceof LabelControl) {
                labelControl = (LabelControl) param;
            }

            // Fast path: the preview is only redrawn when the caller passes the LabelControl the
            // viewer already holds and the viewer still shows the same file. refreshAll passes
            // null, so it always reloads from the file name, while DataSelectCallback passes its
            // control so the same object is redrawn instead of reloaded.
            if (
                    (labelControl != null
                            && ObjectUtils.isEqual(labelControl, labelViewer.getLabelControl())
                            && StringUtils.equalsNullable(labelViewer.getFileName(), labelFileName))
            ) {
                labelViewer.refreshView(false);
            } else {
                labelViewer.loadLabelFromName(labelFileName);
            }
            // Loading can leave no LabelControl; in that case the name and size texts keep their
            // previous values.
            if (labelViewer.getLabelControl() == null) {
                return;
            }
            labelName.setText(labelViewer.getLabelControl().getLabelName()); //显示标签名字
            String source = "";
            // The source suffix comes from the first of Local, Remote or Online found in the file
            // name, checked in that order; a name with none of them gets no suffix.
            if (labelViewer.getFileName().contains("Local")) {
                source = "(" + DzConfig.getString(R.string.label_local_folder) + ")";
            } else if (labelViewer.getFileName().contains("Remote")) {
                source = "(" + DzConfig.getString(R.string.label_cloud_folder) + ")";
            } else if (labelViewer.getFileName().contains("Online")) {
                source = "(" + DzConfig.getString(R.string.label_online_folder) + ")";
            }
            // The size reads as width x height, each formatted by EditorLength.toSimpleString,
            // followed by the source suffix in parentheses.
            String size = new EditorLength(labelViewer.getLabelControl().getWidth()).toSimpleString()
                    + " x " + new EditorLength(labelViewer.getLabelControl().getHeight()).toSimpleString()
                    + source;
            labelSize.setText(size);
        }
    }

    /**
     * 刷新显示已经打开标签的列表功能
     */
    final void refreshLabelList() {
        // Only one of the empty panel and the preview panel is ever visible. The choice depends on
        // whether any label is open at all, not only the recent one.
        if (OpenedLabels.getOpenedLabels().size() <= 0) {
            nullLayout.setVisibility(View.VISIBLE);
            shownLabelLayout.setVisibility(View.GONE);
        } else {
            nullLayout.setVisibility(View.GONE);
            shownLabelLayout.setVisibility(View.VISIBLE);

            // The grid is rebuilt from scratch each time because the delete and upload buttons
            // depend on the current label's info.
            functionLayout.removeAllViews();

            List<ImageTextView> views = createFunctionViews();

            LinearLayout.LayoutParams containerLp = (LinearLayout.LayoutParams) functionLayout.getLayoutParams();
            // Buttons per row equal the screen width minus the container's side margins, divided
            // by itemWidth. For example, with a 1080 px screen, 30 px margins and 5 buttons,
            // fitCount is 1020 / 216 = 4, giving 4 per row over 2 rows.
            int tempContainerWidth = ScreenUtils.getScreenWidth(getActivity()) - containerLp.leftMargin - containerLp.rightMargin;
            int fitCount = tempContainerWidth / itemWidth;

            int totalCount = views.size();
            int itemCountOfLine = Math.min(fitCount, totalCount);
            int lineCount = (int) Math.ceil(totalCount * 1.0d / itemCountOfLine);
            // sp splits the leftover width into itemCountOfLine + 1 equal gaps. In the example
            // that is (1020 - 4 * 216) / 5 = 31 px, and the container height becomes 2 * 216 = 432
            // px.
            int sp = (tempContainerWidth - itemCountOfLine * itemWidth) / (itemCountOfLine + 1);
            containerLp.height = lineCount * itemHeight;
            LinearLayout tempParentLayout = null;
            for (int i = 0; i < totalCount; i++) {
                int lineItemIndex = i % itemCountOfLine;
                // A new horizontal row starts at each multiple of itemCountOfLine, so rows fill
                // left to right and the last row may hold fewer buttons.
                if (lineItemIndex == 0) {
                    tempParentLayout = new LinearLayout(mainActivity);
                    functionLayout.addView(tempParentLayout);
                }
                ImageTextView imageTextView = views.get(i);
                tempParentLayout.addView(imageTextView);
                LinearLayout.LayoutParams itemLp = (LinearLayout.LayoutParams) imageTextView.getLayoutParams();
                itemLp.width = itemWidth;
                itemLp.height = itemHeight;
                // Every button gets the gap on its left; only the button that closes a full row
                // also gets it on the right. A full row therefore spans itemCountOfLine buttons
                // and itemCountOfLine + 1 gaps.
                if (lineItemIndex == itemCountOfLine - 1) {
                    itemLp.setMargins(sp, 0, sp, 0);
                } else {
                    itemLp.setMargins(sp, 0, 0, 0);
                }
            }
        }
    }

    public void openTemplateChooser() {
        new CommonTemplateDialog(mainActivity)
                .show(getChildFragmentManager(), "CommonTemplate");
    }

    /**
     * 刷新标签列表和标签预览
     */
    void refreshAll() {
        // The button grid and panel visibility are refreshed first, then the preview reloads with
        // no cached control.
        refreshLabelList();
        refreshLabelView(null);
    }

    /**
     * 创建功能操作按钮
     * @param imageId 图标资源
     * @param textId 文字资源
     * @return 功能按钮
     */
    private ImageTextView createFunctionView(int imageId, int textId) {
        FragmentActivity activity = getActivity();
        ImageTextView view = new ImageTextView(activity);
        view.setImageId(imageId);
        view.setText(textId);
        view.setWeightImageTop(3);
        view.setWeightImage(6);
        view.setWeightImageBottom(2);
        view.setWeightText(4);
        view.setWeightTextBottom(3);
        view.setTextSize(40);
        view.setTextColor(R.color.MY_DARKGRAY_COLOR);

        return view;
    }

    /**
     * 扫描
     */
    public void scanCode() {
        // The scan result comes back through ScanResultCallback, which forwards the scanned text
        // to ScanManger.
        new ScanLauncher().start(mainActivity, new ScanResultCallback(this));
    }

    /**
     * 创建标签分享到别的应用
     */
    public void shareLabel() {
        // Shares the label as it is held in the preview LabelView, together with its file name.
        LabelsManager.shareLabelTemp(mainActivity, labelViewer, labelViewer.getFileName());
    }

    /**
     * 删除标签
     */
    public void deleteCurrentLabel() {
        // The label is looked up again by the preview's file name; if it is missing, the
        // invalid-file toast shows and nothing is deleted.
        LabelsManager.LabelInfo info = LabelsManager.loadLabelInfo(labelViewer.getFileName());
        if (info != null) {
            // batchDeleteLabels takes a list, so the single label is wrapped in one. Only
            // DeleteLabelCallback.onSuccess drops it from the opened labels and refreshes.
            LabelsManager.batchDeleteLabels(mainActivity, java.util.Collections.singletonList(info)
                    , new DeleteLabelCallback(this, info));
        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.tip_invalid_file));
        }

    }

    /**
     * 打开编辑器
     */
    public void openEditor() {
        com.syrovia.weidacore.main.EditorActivity.startEditorForFile((MainActivity) getActivity(), null);
    }

    public void printLabel() {
        PrintListActivity.launch((MainActivity) getActivity(), labelViewer, null);

    }

    /**
     * 上传标签
     */
    public void uploadLabel() {
        final LabelsManager.LabelInfo info = LabelsManager.loadLabelInfo(labelViewer.getFileName());
        if (info != null) {
            // Login types 1 and 2 first let the user pick target users through
            // UploadSelectUserActivity. Type 3 uploads straight to the logged-in user's own ID,
            // and any other type does nothing.
            int type = LoginManager.getLoginType();

            if (type == 1 || type == 2) {
                UploadSelectUserActivity.start(mainActivity, new UploadTargetCallback(this, info));
            } else if (LoginManager.getLoginType() == 3) {
                String userid = LoginManager.getLoginUserID();
                List<String> list = new ArrayList<>();
                list.add(userid);
                // 直接上传
                LabelsManager.batchUploadLabels(mainActivity, list, info
                        , new UploadLabelCallback(this));
            }

        } else {
            ToastUtils.show(ResourceUtils.getString(R.string.tip_invalid_file));
        }
    }

    /**
     * 新建标签
     */
    public void createNewLabel() {
        // CreateLabelCallback refreshes everything once the creation screen returns a result.
        CreateNewLabelActivity.start((MainActivity) getActivity(), new CreateLabelCallback(this));
    }

    public void chooseDataSource() {
        LabelControl control = labelViewer.getLabelControl();
        if (control != null) {
            // Nothing happens unless the label names a data file and that file exists under
            // AppPaths.DATA_DIR; the picker then opens in single-select mode.
            String dataSetId = control.getDataFileName();
            if (StringUtils.isEmpty(dataSetId)) {
                return;
            }
            String dataPath = AppPaths.DATA_DIR + dataSetId;
            if (FileUtils.isExistingFile(dataPath)) {
                DataSelectPreViewActivity.start(getActivity()
                        , dataPath
                        , control
                        , DataSelectPreViewActivity.PreViewType.SingleSelect
                        , null
                        , new DataSelectCallback(this, control));
            }
        }
    }

    public void nextPage() {
        // The static ContentControl.sAutoPage flag is cleared before any manual page turn. It is
        // shared by every ContentControl, not just this label, and turnPage receives a relative
        // step: +1 here, -1 in previousPage.
        ContentControl.sAutoPage = false;
        getLabelControl().turnPage(1);
    }

    public void previousPage() {
        ContentControl.sAutoPage = false;
        getLabelControl().turnPage(-1);
    }

    public void updatePageButtons() {
        PageInfo info = getLabelControl().getPageRange();
        if (info != null) {
            int current = info.mPageNo;
            int total = info.mPageMax;
            // Both arrows are reset to dark gray first. Page 1 then greys the left arrow and the
            // last page greys the right one, so a one-page label (1 of 1) greys both.
            pageLeftView.setForegroundColor(R.color.MY_DARKGRAY_COLOR);
            pageRightView.setForegroundColor(R.color.MY_DARKGRAY_COLOR);
            if (current == 1) {
                pageLeftView.setForegroundColor(R.color.MY_GRAY_COLOR);
            }
            if (current == total) {
                pageRightView.setForegroundColor(R.color.MY_GRAY_COLOR);
            }
        }
    }

    /**
     * 更新标签预览页面分页组件上的提醒信息
     */
    protected void updatePageInfo() {
        // Without a page range the whole paging bar is hidden. Otherwise its text is
        // PageInfo.toString, canPrev and canNext enable the arrows, and updatePageButtons then
        // sets their colors.
        PageInfo info = getLabelControl().getPageRange();
        if (info == null) {
            pageContainer.setVisibility(View.GONE);
        } else {
            // These views are looked up by id under pageContainer; they are the same ids whose
            // views bindViews stores in pageInfoView, pageLeftView and pageRightView.
            ViewUtils.setText((TextView) pageContainer.findViewById(R.id.tv_pageinfo), info.toString());
            pageContainer.findViewById(R.id.iv_pageleft).setEnabled(info.canPrev());
            pageContainer.findViewById(R.id.iv_pageright).setEnabled(info.canNext());
            pageContainer.setVisibility(View.VISIBLE);
            updatePageButtons();
        }
    }

    /**
     * 按刷新标志更新界面
     * @param updateFlags 刷新标志
     */
    public void onUpdateFlags(int updateFlags) {
        // Flag 0x1000 refreshes the paging bar. Flag 1 reports the label to sLocalLabels, but only
        // when the preview says it is dirty.
        if ((updateFlags & 0x1000) != 0) {
            updatePageInfo();
        }
        if ((updateFlags & 1) != 0) {
            if (labelViewer.getDirty()) {
                // 通知 LabelsManager 标签改变
                LabelsManager.sLocalLabels.onLabelChanged(getLabelControl());
            }
        }

    }

    protected void requestUpdate(int updateFlags) {
        // The first request after an idle period posts one runnable 10 ms later, and requests made
        // before it runs are OR-ed into pendingFlags. So requestUpdate(0x1000) followed by
        // requestUpdate(1) ends in a single onUpdateFlags(0x1001).
        if (pendingFlags == 0) {
            pendingFlags |= updateFlags;
            labelViewer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flags are read and cleared before they are handled, so any request made
                    // during onUpdateFlags starts a new post.
                    int pf = pendingFlags;
                    pendingFlags = 0;
                    onUpdateFlags(pf);
                }
            }, 10);
        } else {
            pendingFlags |= updateFlags;
        }
    }

    protected LabelControl getLabelControl() {
        return labelViewer.getLabelControl();
    }

    /**
     * Created with the fragment; HomeLabelViewListener attaches it only to the LabelControl the
     * preview currently shows.
     */
    protected final ChangeRequestListener labelListener = new HomeLabelListener(this);

    /**
     * Follows the shown label: value changes mark it modified, page and layout changes refresh the
     * paging bar.
     */
    static class HomeLabelListener implements ChangeObserver {
        private final HomeFragment fragment;

        HomeLabelListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged(ChangeEvent ce) {
            // A value set asks for the dirty check (flag 1).
            if (ce.isSetChange()) {
                fragment.requestUpdate(1);
            }
        }

        @Override
        public void onChangeRequest(ChangeEvent2 ce) {
            // A page-info change refreshes the paging bar and a layout change asks for the dirty
            // check; one event can request both.
            if (ce.source == LabelControl.pageInfoProperty) {
                fragment.requestUpdate(0x1000);
            }
            if (ce.isLayoutChanged()) {
                fragment.requestUpdate(1);
            }
        }
    }

    /**
     * Moves the change listener to the newly shown label; a tap on the preview opens the editor.
     */
    static class HomeLabelViewListener implements LabelView.LabelEventListener {
        private final HomeFragment fragment;

        HomeLabelViewListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onControlChanged(LabelView view, LabelControl from, LabelControl to) {
            // The listener is detached from the old control before it is attached to the new one,
            // so only one label feeds requestUpdate.
            if (from != null) {
                from.onDetached(fragment.labelListener);
            }
            if (to != null) {
                to.onAttached(fragment.labelListener);
            }
            // Clearing pendingFlags makes requestUpdate post a fresh paging-bar update for the new
            // label, instead of only OR-ing into a post already queued for the old one.
            fragment.pendingFlags = 0;
            fragment.requestUpdate(0x1000);
        }

        @Override
        public void onControlTapped(LabelView view, BaseControl.HitTestResult hitTestResult) {
            fragment.openEditor();
        }
    }

    /**
     * A scanned code is handed to the scan manager (template link, printer, login ...).
     */
    static class ScanResultCallback extends ScanHelper.ScanCallback {
        private final HomeFragment fragment;

        ScanResultCallback(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(ScanHelper.ScanResult result) {
            // Null results are ignored, and so is a fragment that has no activity.
            if (result != null && fragment.mainActivity != null) {
                ScanManger.sScanManger.onScanOK(fragment.mainActivity, result.text, null);
            }
        }
    }

    /**
     * Runs after a successful delete: the file is removed from the opened labels before
     * refreshAll, so the grid and preview reflect the remaining labels.
     */
    static class DeleteLabelCallback implements LabelsManager.BatchDeleteLabelsCallback {
        private final HomeFragment fragment;
        private final LabelsManager.LabelInfo info;

        DeleteLabelCallback(HomeFragment fragment, LabelsManager.LabelInfo info) {
            this.fragment = fragment;
            this.info = info;
        }

        @Override
        public void onSuccess() {
            OpenedLabels.delete(info.getFileName());
            fragment.refreshAll();
        }
    }

    /**
     * The chosen user IDs receive the label.
     */
    static class UploadTargetCallback extends com.syrovia.view.DzActivity.ResultCallback {
        private final HomeFragment fragment;
        private final LabelsManager.LabelInfo info;

        UploadTargetCallback(HomeFragment fragment, LabelsManager.LabelInfo info) {
            this.fragment = fragment;
            this.info = info;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onResult(Activity activity, Object data) {
            // Only a List result starts the upload; its elements are cast to user ID strings
            // without a check.
            if (data instanceof List) {
                LabelsManager.batchUploadLabels(fragment.mainActivity, (List<String>) data, info, new UploadLabelCallback(fragment));
            }
        }
    }

    /**
     * After any successful upload, whether direct or through UploadTargetCallback, the whole
     * screen is refreshed.
     */
    static class UploadLabelCallback implements LabelsManager.BatchUploadLabelsCallback {
        private final HomeFragment fragment;

        UploadLabelCallback(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess() {
            fragment.refreshAll();
        }
    }

    /**
     * A newly created label becomes the shown one.
     */
    static class CreateLabelCallback extends com.syrovia.view.DzActivity.ResultCallback {
        private final HomeFragment fragment;

        CreateLabelCallback(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(Activity activity, Object data) {
            // Refreshes whatever data comes back, including none.
            fragment.refreshAll();
        }
    }

    /**
     * The row picked in the data preview becomes the shown page of the label.
     */
    static class DataSelectCallback extends com.syrovia.view.DzActivity.ResultCallback {
        private final HomeFragment fragment;
        private final LabelControl control;

        DataSelectCallback(HomeFragment fragment, LabelControl control) {
            this.fragment = fragment;
            this.control = control;
        }

        @Override
        public void onResult(Activity activity, Object data) {
            // The first element is taken as the picked row's 0-based index, and the offset index +
            // 1 - mPageNo reaches that page. For example, row 4 while on page 2 turns by 3 to page
            // 5.
            if (data instanceof List && !((List<?>) data).isEmpty() && ((List<?>) data).get(0) instanceof Integer) {
                control.turnPage((Integer) ((List<?>) data).get(0) + 1 - control.getPageRange().mPageNo);
            }
            // Runs even when no row was picked. The control itself is passed so that
            // refreshLabelView redraws it instead of reloading the file.
            fragment.refreshLabelView(control);
        }
    }
}
