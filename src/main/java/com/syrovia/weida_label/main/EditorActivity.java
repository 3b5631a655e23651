/*
 * Runs the label editor screen: the upper panel shows a LabelView, and the lower operation panel
 * switches between insert, move and parameter tabs. Most toolbar handlers read the current
 * selection from the view's SelectionManager and then move, align, distribute, copy or rotate the
 * selected controls on the current LabelControl. Saving first writes the bound data-table value
 * into each data-linked content control and copies files that share the label's base name. It then
 * saves or renames through the view and puts the edited text back. A label to open is handed over
 * through static fields before the activity starts, and bindViews in onCreate reads them. Panel
 * refreshes are driven by bit flags, results from other screens come back in onActivityResult
 * under request codes 1 to 4, and a save check with a dialog guards leaving the editor.
 */
package com.syrovia.weida_label.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dzlib.base.tools.image.ImageCache;
import dzlib.base.tools.image.ImageImporter;
import dzlib.base.tools.server.ShareServerClient;
import dzlib.label.param.menu.ParamMenu;
import dzlib.label.scan.ScanHelper;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.view.ShareServerActivity;
import com.syrovia.common.DensityUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.UriUtils;
import com.syrovia.editor.ControlList;
import com.syrovia.editor.LabelData;
import com.syrovia.editor.data.model.ImageResult;
import com.syrovia.editor.data.model.PageInfo;
import com.syrovia.editor.events.BaseListener;
import com.syrovia.editor.events.ChangeListener;
import com.syrovia.editor.events.EditorListener;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.EditorManager;
import app.storage.AppPaths;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.manager.callback.ControlCallback;
import com.syrovia.editor.label.manager.edit.text.TextCallback;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.ExcelFile;
import com.syrovia.view.BarUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.InputDialog;
import com.syrovia.view.ItemListener;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.MenuItem;
import com.syrovia.view.picker.builder.OptionDialogBuilder;
import com.syrovia.view.picker.dialog.OptionDialog;
import com.syrovia.weida_label.data.InsertDataInfo;
import com.syrovia.weida_label.data.InsertInfo;
import com.syrovia.weida_label.manager.MyGlobalManager;
import com.syrovia.weida_label.view.ImageTextView;
import com.syrovia.weida_label.view.LabelFunctionView;
import com.syrovia.weida_label.view.text.TextEditDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Serves as the LabelView's EditorManager, which supplies image, logo, option-list and text-editor
 * pickers to controls. It also acts as its EventListener, so label switches reach
 * onLabelControlChanged, and as the ItemListener for the parameter list rows.
 */
public class EditorActivity extends DzActivity implements
        EditorManager,
        LabelView.EventListener,
        ItemListener {

    /**
     * Static hand-off from startWithLabel, because the new activity instance does not exist yet
     * when the label is chosen. bindViews loads it in preference to the most recently opened label
     * and then sets it back to null, so it is used for one start only.
     */
    protected static LabelData pendingLabel;
    /**
     * Name of a control to select once the most recently opened label is open. It is set by
     * startWithLabelName and cleared in bindViews whether or not a control was found.
     */
    protected static String pendingLabelName;

    private View mainContainerPage;
    private TextView pageInfoText;
    private View pageLeftView;
    private View pageRightView;

    /**
     * Update bits collected by postUpdateFlags while a PendingUpdateRunnable is posted. A value of
     * zero is the test for whether a new runnable has to be scheduled.
     */
    protected int pendingUpdateFlags;
    /**
     * Layout bits ORed in by addUpdateFlags, kept apart from pendingUpdateFlags.
     */
    protected int pendingLayoutFlags;
    ImageView undoImage;
    ImageView redoImage;
    private LinearLayout insertLayout;
    private LinearLayout paramLayout;
    private LinearLayout moveLayout;
    private ImageView multipleSelectIcon;
    private LinearLayout multipleSelectHorView;
    private LinearLayout multipleSelectVerView;
    private ImageView moveHorGapView;
    private ImageView moveVerGapView;
    private Handler uiHandler;
    /**
     * Path of a received Excel file. If it is non-empty when onResume runs, the "use this file"
     * alert is shown. onPause clears it.
     */
    String pendingExcelPath;
    /**
     * Set by the select-all and single/multi toggle handlers so that refreshMultiSelectIcon shows
     * a toast describing the new selection mode.
     */
    boolean selectionTipPending = false;
    /**
     * Callback waiting on the request-code-4 image pick. pickImage sets it, and onActivityResult
     * hands it the picked Uri and then clears it.
     */
    protected ControlCallback pendingPickCallback;
    private ParamMenu paramMenu;
    /**
     * Classes of the controls seen at the last full parameter rebuild. Comparing them with the new
     * set decides whether the list view needs its adapter reattached or only a refresh.
     */
    private HashMap<Class<?>, Boolean> seenControlClasses;
    /**
     * Height of the fixed strip at the top of the operation panel, re-read from its layout params
     * on each adjustPanelHeights call. It is the lower bound for the panel height.
     */
    private float fixedOperationHeight;
    /**
     * Base height that adjustPanelHeights adds touchDownY to when sizing the label working area.
     */
    float workingBaseHeight;
    float touchY;
    float touchDownY;
    float touchDownX;
    /**
     * Equal-spacing buttons work only while these are true; updateSelectionPanels sets them when
     * more than two controls are selected.
     */
    boolean horGapEnabled = false;
    boolean verGapEnabled = false;
    boolean pendingRelayout = false;

    private LinearLayout allFrame;
    LinearLayout labelWorkingView;
    private LinearLayout excelButtonLayout;
    private ImageView excelButtonIcon;
    private TextView excelButtonText;
    private LinearLayout excelBackgroundView;
    private LinearLayout backgroundButtonView;
    private ImageView backgroundButtonIcon;
    private TextView backgroundButtonText;
    LinearLayout operationLayout;
    private LinearLayout fixedOperationView;
    private TextView labelHeightText;
    private TextView labelWidthText;
    private ImageTextView settingButton;
    private FrameLayout titleFrame;
    private ImageView upDownButton;
    LabelView labelView;
    private LinearLayout elementWorkingView;
    /**
     * Counts inserted controls so that placeControl staggers each new control a little further
     * from the top-left corner.
     */
    protected int insertOffsetIndex = 0;

    private TextView gridWidthText;
    private DzListView paramListView;
    private ItemsAdapter paramAdapter;

    /**
     * 底部栏按钮响应事件
     */
    /**
     * 手指移动横向中心
     */
    public void onMoveHorCenterClick(View view) {
        // Centres each selected control horizontally in its parent's bounds. For example, parent
        // bounds 0..40 and a width of 10 give left = 20 - 5 = 15.
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            RectF rectF = baseControl.getParent().getBounds();
            float left = rectF.centerX() - (baseControl.getWidthValue() / 2.0f);
            baseControl.setX(left);
        }
    }
    /**
     * 内容粘贴
     */
    public void onToolBtnCopyClick(View view) {
        // Duplicates each selected control, offsets the copy by 2 units right and down, adds it to
        // the same parent, and then makes the copies the whole selection.
        SelectionManager selectionManager = labelView.getSelectionManager();
        ControlList selectedItems = selectionManager.getControls();
        List<BaseControl> newItems = new ArrayList<BaseControl>();
        // Walks the selection from last to first, so copies are added to the parent in reverse
        // selection order.
        for (int i = selectedItems.size() - 1; i >= 0; i--) {
            Object item = selectedItems.get(i);
            if (item instanceof BaseControl) {
                BaseControl baseControl = (BaseControl) item;
                BaseControl copyBaseControl = baseControl.duplicate(); // 拷贝
                // duplicate may return null; that control is skipped and produces no copy.
                if (copyBaseControl != null) {
                    // 移动一段位置
                    copyBaseControl.setLeft(baseControl.getX() + 2f);
                    copyBaseControl.setTop(baseControl.getY() + 2f);

                    // 显示到画布中
                    if (baseControl.getParent().addChild(copyBaseControl)) {
                        copyBaseControl.setSelected(true);
                        newItems.add(copyBaseControl);
                    }
                }
            }
        }

        // The old selection is replaced only when at least one copy was added. Otherwise the
        // selection is left as it was.
        if (!newItems.isEmpty()) {
            selectionManager.clearSelection();
            // 选中新生成的控件
            for (BaseControl item : newItems) {
                selectionManager.select(item);
            }
            // unlockMovement(false) returns true when it had to release a movement lock, and the
            // toast tells the user the lock is off.
            if (getCurrentControl().unlockMovement(false)) {
                ToastUtils.show(R.string.DzLabelEditor_lockMovement_is_unlocked);
            }
        }
    }
    /**
     * 保存按钮点击
     */
    @Override
    public void onTitleOption2Click(View view) {
        saveLabel(view);
    }

    public void onUndoClick(View view) {
        labelView.undo();
    }
    public void onRedoClick(View view) {
        labelView.redo();
    }

    /**
     * 点击分页信息，预览数据表
     */
    public void onEditorPageClick(View view) {
        // Opens the single-select data preview only when there is a label, it names a data file,
        // and that file exists under DATA_DIR. In any other case the tap does nothing.
        LabelControl labelControl = labelView.getLabelControl();
        if (labelControl == null) return;
        String fileName = labelControl.getExcelFileName();
        if (!StringUtils.isEmpty(fileName)) {
            String filePath = AppPaths.DATA_DIR + fileName;
            if (FileUtils.isExistingFile(filePath)) {
                DataSelectPreViewActivity.start(this, filePath, labelControl,
                        DataSelectPreViewActivity.PreViewType.SingleSelect, null,
                        new ExcelPreviewCallback(this, labelControl));
            }
        }
    }
    /**
     * 上一页点击
     */
    public void onEditorLeftClick(View view) {
        LabelControl labelControl = labelView.getLabelControl();
        // Moves the data-table page back by one; onEditorRightClick moves it forward by one.
        // refreshExcelButton enables or disables the arrows from PageInfo.
        labelControl.turnPage(-1);
    }

    /**
     * 下一页点击
     */
    public void onEditorRightClick(View view) {
        LabelControl labelControl = labelView.getLabelControl();
        labelControl.turnPage(1);
    }

    /**
     * 添加表格事件
     */
    public void onInsertExcelClick(View view) {
        // With a data source already attached, goes straight to choosing a column to insert.
        // Without one, opens the data file list first so a table can be picked.
        if (getCurrentControl().hasDataSource(false)) { //有表格数据时，跳转到插入表格页面
            startInsertData();
        } else {
            openExcelList();
        }
    }

    /**
     * Current label from the view. Almost every handler goes through this method, and many of them
     * call methods on its result without a null check.
     */
    protected LabelControl getCurrentControl() {
        return labelView.getLabelControl();
    }

    final void startInsertData() {
        // Passes the current label's Excel object to the column chooser; the chosen column comes
        // back through InsertColumnCallback.
        InsertDataColumnActivity.start(this, getCurrentControl().getExcel(), new InsertColumnCallback(this));
    }

    /**
     * 重新布局
     */
    final boolean isRelayoutPending() {
        return pendingRelayout;
    }

    public void onSelectExcelClick(View view) {
        openExcelList();
    }

    /**
     * 标签设置
     */
    final void openLabelSettings() {
        LabelSettingActivity.start(this, labelView, new LabelSettingCallback(this));
    }

    /**
     * 添加Logo
     */
    public void onInsertLogoClick(View view) {
        // Reuses the EditorManager logo picker with a callback that inserts the chosen logo as a
        // new control.
        showLogoPicker(getCurrentControl(), new LogoInsertCallback(this));
    }

    /**
     * 扫码
     */
    public void onInsertScanClick(View view) {
        ScanHelper scanUtil = new ScanHelper();
        // The scan result is delivered to ScanResultHandler for this activity.
        scanUtil.startScan(view.getContext(), new ScanResultHandler(this));
    }

    /**
     * 自选图形
     */
    public void onInsertToolClick(View view) {
        // The clicked view's tag holds the control type string passed to createControl. If
        // createControl returns null, placeControl ignores it.
        Object tag = view.getTag();
        BaseControl baseControl = getCurrentControl().createControl((String) tag);
        insertControl(baseControl);
    }

    /**
     * 添加角度
     */
    public void onInsertDegreeClick(View view) {
        // Builds a centred text control of the Degree content type, filled with the default degree
        // string from resources, and inserts it like any other new control.
        ContentControl contentControl = new TextControl(getCurrentControl().getOwner());
        contentControl.setContent(ResourceUtils.getString(R.string.default_degree_content));
        contentControl.setContentType(ContentControl.ContentType.Degree);
        contentControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
        insertControl(contentControl);
    }

    /**
     * Moves the selection to the child just before the first selected control. At least one
     * control must be selected, because get(0) is read without a check.
     */
    public void onPropertyPreviousClick(View view) {
        SelectionManager selectionManager = labelView.getSelectionManager();
        List<Object> list = getCurrentControl().getChildren().toList();
        // If the selected control is not among the label's children, indexOf returns -1, which
        // becomes -2 and is then clamped to 0.
        int currentIndex = list.indexOf(selectionManager.getControls().toList().get(0));
        currentIndex--;
        selectionManager.clearSelection();
        // Clamps to 0..size-1, so stepping back from the first child (0 becomes -1) reselects the
        // first child.
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex > list.size() - 1) {
            currentIndex = list.size() - 1;
        }
        selectionManager.select((BaseControl) list.get(currentIndex));
    }

    /**
     * Moves the selection to the child just after the first selected control. Stepping past the
     * last child is clamped back to the last index, so the last child stays selected.
     */
    public void onPropertyNextClick(View view) {
        SelectionManager selectionManager = labelView.getSelectionManager();
        List<Object> list = getCurrentControl().getChildren().toList();
        int currentIndex = list.indexOf(selectionManager.getControls().toList().get(0));
        currentIndex++;
        selectionManager.clearSelection();
        if (currentIndex < 0) {
            currentIndex = 0;
        } else if (currentIndex > list.size() - 1) {
            currentIndex = list.size() - 1;
        }
        selectionManager.select((BaseControl) list.get(currentIndex));
    }

    /**
     * Brings each selected control to the front in selection order, then redraws. With several
     * selected, the last one in the list ends up frontmost.
     */
    public void onPropertyBringFrontClick(View view) {
        List<Object> selectedList = getCurrentControl().getSelectedControls().toList();
        ControlList list = getCurrentControl().getChildren();
        for (Object control : selectedList) {
            list.bringToFront(control);
        }

        labelView.refreshView(true);
    }

    /**
     * Sends each selected control to the back in selection order, so the last one processed ends
     * up rearmost.
     */
    public void onPropertyBringBackClick(View view) {
        List<Object> selectedList = getCurrentControl().getSelectedControls().toList();
        ControlList list = getCurrentControl().getChildren();
        for (Object control : selectedList) {
            list.sendToBack(control);
        }
        labelView.refreshView(true);
    }

    /**
     * 对齐-最左边
     */
    public void onPropertyMoveHorLeftClick(View view) {
        // Aligns left edges to the smallest x in the selection. For example, x values 3 and 7 both
        // become 3.
        float minX = Float.MAX_VALUE;

        List<Object> list = labelView.getSelectionManager().getControls().toList();

        for (Object item : list) {
            BaseControl baseControl = (BaseControl) item;
            if (minX > baseControl.getX()) {
                minX = baseControl.getX();
            }
        }

        for (Object item : list) {
            BaseControl baseControl = (BaseControl) item;
            baseControl.setX(minX);
        }
    }

    /**
     * 对齐-最右边
     */
    public void onPropertyMoveHorRightClick(View view) {
        // Aligns right edges to the largest x + width. For example, (x=2, w=10) and (x=5, w=4)
        // give right edges 12 and 9, so their new lefts become 2 and 8.
        float maxRight = Float.MIN_VALUE;

        List<Object> list = labelView.getSelectionManager().getControls().toList();

        for (Object item : list) {
            BaseControl baseControl = (BaseControl) item;
            float right = baseControl.getX() + baseControl.getWidthValue();
            if (maxRight < right) {
                maxRight = right;
            }
        }

        for (Object item : list) {
            BaseControl baseControl = (BaseControl) item;
            float left = maxRight - baseControl.getWidthValue() ;
            baseControl.setX(left);
        }
    }

    /**
     * 对齐-最上边
     */
    public void onPropertyMoveVerTopClick(View view) {
        // Aligns top edges to the smallest y among the selected controls.
        float minY = Float.MAX_VALUE;

        List<Object> list = labelView.getSelectionManager().getControls().toList();

        for (Object item : list) {
            BaseControl baseControl = (BaseControl) item;
            if (minY > baseControl.getY()) {
                minY = baseControl.getY();
            }
        }

        for (Object item : list) {
            BaseControl baseControl = (BaseControl) item;
            baseControl.setY(minY);
        }
    }

    /**
     * 对齐-最下边
     */
    public void onPropertyMoveVerBottomClick(View view) {
        // Aligns bottom edges to the largest y + height. Each new top is that bottom minus the
        // control's own height.
        float maxBottom = Float.MIN_VALUE;

        List<Object> list = labelView.getSelectionManager().getControls().toList();

        for (Object item : list) {
            BaseControl baseControl = (BaseControl) item;
            float bottom = baseControl.getY() + baseControl.getHeightValue();
            if (maxBottom < bottom) {
                maxBottom = bottom;
            }
        }

        for (Object item : list) {
            BaseControl baseControl = (BaseControl) item;
            float top = maxBottom - baseControl.getHeightValue();
            baseControl.setY(top);
        }
    }

    /**
     * 横向中心
     */
    public void onPropertyMoveHorCenterClick(View view) {
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            RectF rectF = baseControl.getParent().getBounds();
            float left = rectF.centerX() - (baseControl.getWidthValue() / 2.0f);
            baseControl.setX(left);
        }
    }

    /**
     * 纵向中心
     */
    public void onPropertyMoveVerCenterClick(View view) {
        // Centres each selected control vertically in its parent's bounds: top = centreY - height
        // / 2.
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            RectF rectF = baseControl.getParent().getBounds();
            float top = rectF.centerY() - (baseControl.getHeightValue() / 2.0f);
            baseControl.setY(top);
        }
    }

    /**
     * 平均间距-横向
     */
    public void onPropertyMoveHorGapClick(View view) {
        // Spreads the selected controls so the horizontal gaps between neighbours are equal. The
        // leftmost and rightmost controls stay where they are, and only the ones between them
        // move.
        if (horGapEnabled) {
            List<Object> list = labelView.getSelectionManager().getControls().toList();
            // Sorts a copy, so the selection list's own order is left untouched.
            List<Object> itemList = new ArrayList<Object>();
            for (Object item : list) {
                itemList.add(item);
            }
            Collections.sort(itemList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    BaseControl l = (BaseControl) lhs;
                    BaseControl r = (BaseControl) rhs;
                    if (l.getX() > r.getX()) {
                        return 1;
                    } else if (l.getX() < r.getX()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            // Free space is the last control's x minus the first control's right edge minus the
            // widths of the middle controls, shared over size-1 gaps. For example, A(x=0, w=10),
            // B(x=20, w=10) and C(x=50, w=10) give (50 - 10 - 10) / 2 = 15.
            float minX = ((BaseControl) itemList.get(0)).getX() + ((BaseControl) itemList.get(0)).getDisplayWidth();
            float gap = ((BaseControl) itemList.get(itemList.size() - 1)).getX() - minX;
            for (int i = 1; i < itemList.size() - 1; i++) {
                gap -= ((BaseControl) itemList.get(i)).getDisplayWidth();
            }

            gap = gap / (itemList.size() - 1);

            // Places each middle control after its predecessor's already updated right edge plus
            // the gap, so the order of the loop matters. In the example, B moves to 0 + 10 + 15 =
            // 25, which leaves 15 units before C at 50.
            for (int i = 1; i < itemList.size() - 1; i++) {
                BaseControl item = (BaseControl) itemList.get(i);
                BaseControl preItem = (BaseControl) itemList.get(i - 1);
                item.setLeft(preItem.getX() + preItem.getDisplayWidth() + gap);
            }
        }
    }

    /**
     * 平均间距-纵向
     */
    public void onPropertyMoveVerGapClick(View view) {
        // Vertical version of the equal-gap spread: controls are sorted by y, the top and bottom
        // controls stay fixed, and each middle control's top follows the previous control's bottom
        // plus the gap.
        if (verGapEnabled) {
            List<Object> list = labelView.getSelectionManager().getControls().toList();
            List<Object> itemList = new ArrayList<Object>();
            for (Object item : list) {
                itemList.add(item);
            }
            Collections.sort(itemList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    BaseControl l = (BaseControl) lhs;
                    BaseControl r = (BaseControl) rhs;
                    if (l.getY() > r.getY()) {
                        return 1;
                    } else if (l.getY() < r.getY()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            // Same arithmetic as the horizontal case, using y and display heights. For example,
            // tops 0, 20 and 50 with height 10 put the middle control at 25.
            float minY = ((BaseControl) itemList.get(0)).getY() + ((BaseControl) itemList.get(0)).getDisplayHeight();
            float gap = ((BaseControl) itemList.get(itemList.size() - 1)).getY() - minY;
            for (int i = 1; i < itemList.size() - 1; i++) {
                gap -= ((BaseControl) itemList.get(i)).getDisplayHeight();
            }

            gap = gap / (itemList.size() - 1);

            for (int i = 1; i < itemList.size() - 1; i++) {
                BaseControl item = (BaseControl) itemList.get(i);
                BaseControl preItem = (BaseControl) itemList.get(i - 1);
                item.setTop(preItem.getY() + preItem.getDisplayHeight() + gap);
            }
        }
    }

    /**
     * Saves the label to fileName, or in place when fileName is empty, and returns false on
     * failure. Data-linked text is swapped for its bound value only while the save runs.
     */
    protected boolean saveLabelToFile(String fileName) {
        //替换编辑文字为真实文字
        Map<ContentControl, String> contentMap = new HashMap<ContentControl, String>();
        LabelControl labelControl = labelView.getLabelControl();
        ControlList targetList = labelControl.getChildren();
        for (Object item : targetList) {
            if (item instanceof ContentControl) {
                ContentControl contentControl = (ContentControl) item;
                // Controls without Excel content keep their text. For data-linked ones, the edited
                // text is stored in contentMap first so it can be written back after the save.
                String contentExcel = contentControl.getExcelContent();
                String content = "";
                if (StringUtils.isEmpty(contentExcel)) {
                    content = contentControl.getContent();
                } else {
                    content = contentControl.getContent();
                    contentMap.put(contentControl, content);
                    // Only when the binding is active is the text replaced with the data table's
                    // value for the control's column. Otherwise it is written back unchanged.
                    if (contentControl.getDataBinding().isBound(true)) { // 存在数据表时，
                        content = labelControl.getDataBinding().getValue(contentControl.getExcelColumn(), contentExcel);
                    }
                }

                contentControl.setContent(content);
            }
        }
        //复制同名的其他文件
        String originFileName = labelView.getFileName();
        // Copies every file in the original folder whose name is the original base name followed
        // by a dot, renaming the base part to the target's. For example, item "Old.png" becomes
        // newPath + newName + ".png". A name ending in "Local" skips the copying.
        if (!StringUtils.isEmpty(originFileName) && !StringUtils.endsWith(originFileName, "Local")) {
            String targetPath = com.syrovia.common.FileUtils.getParentPath(originFileName);
            String targetName = com.syrovia.common.FileUtils.getBaseName(originFileName);
            List<String> list = com.syrovia.common.FileUtils.listFilesMatching(targetPath, targetName + ".*");
            if (list != null && list.size() > 0) {
                String newPath = com.syrovia.common.FileUtils.getParentPath(fileName);
                String newName = com.syrovia.common.FileUtils.getBaseName(fileName);
                for (String item : list) {
                    String sourceName = targetPath + item;
                    String targetFileName = newPath + newName + item.substring(targetName.length());
                    com.syrovia.common.FileUtils.copyFile(sourceName, targetFileName);
                }
            }
        }
        //保存文件
        boolean saved = true;
        // An empty fileName saves over the current file; a non-empty one goes through renameLabel
        // to the new name.
        if (TextUtils.isEmpty(fileName)) {
            if (!labelView.save()) {
                saved = false;
            }
        } else if (!labelView.renameLabel(fileName)) {    // 否则保存文件
            saved = false;
        }
        //恢复编辑文字
        if (contentMap.size() > 0) {
            for (Map.Entry<ContentControl, String> entry : contentMap.entrySet()) {
                entry.getKey().setContent(entry.getValue());
            }
        }
        if (!saved) {
            return false;
        }

        // The dirty flag is cleared only after a successful save. The local label list is then
        // told about the change, and the file is recorded as recently opened.
        labelView.setDirty(false); //标记为未修改
        // 通知本地标签列表更新
        LabelsManager.sLocalLabels.onLabelChanged(getCurrentControl());
        // 标记为已打开
        OpenedLabels.onLabelOpened(fileName);
        return true;
    }

    public void onLabelFunctionClick(View view) {
        openPrintList(new LabelFunctionView(this, new LabelFunctionCallback(this)));
    }

    /**
     * 保存为标签文件
     */
    private void saveLabel(View view) {
        // Always saves into LOCAL_DIR under the current file's own name. The toast appears only if
        // the save succeeded.
        if (saveLabelToFile(AppPaths.LOCAL_DIR + com.syrovia.common.FileUtils.getFileName(labelView.getFileName()))) {
            ToastUtils.show(R.string.tip_label_saved);
        }
    }

    /**
     * 全选
     */
    public void onMoveSelectAllClick(View view) {
        // Switches to multiple-selection mode first, then selects every child of the current
        // label, and sets the tip flag so the mode toast is shown.
        selectionTipPending = true;
        if (labelView.getSelectionManager().getMode() == SelectionManager.SelectionMode.Single) {
            labelView.getSelectionManager().setMode(SelectionManager.SelectionMode.Multiple);
        }
        ViewUtils.setImage(multipleSelectIcon, R.drawable.edit_mutiselect2);
        List<Object> items = getCurrentControl().getChildren().toList();
        for (Object item : items) {
            labelView.getSelectionManager().select((BaseControl) item);
        }
    }

    /**
     * 向左移动
     */
    public void onMoveLeftClick(View view) {
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            // Nudges each selected control 0.5 units left. The up, down and right handlers use the
            // same step.
            float left = baseControl.getX() - .5f;
            baseControl.setX(left);
        }
    }

    /**
     * 铺满标签区域
     */
    public void onMoveFillClick(View view) {
        // Stretches each selected control to cover the label bounds. With the LT2RB cut mode, the
        // bottom half is left out: a height of 30 is cut down to a bottom of top + 15.
        LabelControl currentLabel = getCurrentControl();
        RectF labelRectF = currentLabel.getBounds();
        if (currentLabel.hasCut()) {
            switch (currentLabel.getCutMode()) {
                case LT2RB:
                    labelRectF.bottom -= labelRectF.height() / 2f;
                    break;
                default:
                    break;
            }
        }
        // Does nothing if the area has no width or height, so controls are never sized to zero or
        // to a negative size.
        if (labelRectF.width() <= 0 || labelRectF.height() <= 0) {
            return;
        }
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            baseControl.setX(labelRectF.left);
            baseControl.setY(labelRectF.top);
            baseControl.setWidth(labelRectF.width());
            baseControl.setHeight(labelRectF.height());
        }
    }

    /**
     * 向上移动
     */
    public void onMoveTopClick(View view) {
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            float top = baseControl.getY() - .5f;
            baseControl.setY(top);
        }
    }

    /**
     * 垂直居中
     */
    public void onMoveVerCenterClick(View view) {
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            RectF rectF = baseControl.getParent().getBounds();
            float top = rectF.centerY() - (baseControl.getHeightValue() / 2.0f);
            baseControl.setY(top);
        }
    }
    /**
     *  移动向下
     */
    public void onMoveDownClick(View view) {
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            float top = baseControl.getY() + .5f;
            baseControl.setY(top);
        }
    }

    /**
     * 向右移动
     */
    public void onMoveRightClick(View view) {
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            float left = baseControl.getX() + .5f;
            baseControl.setX(left);
        }
    }

    /**
     * 删除
     */
    public void onToolBtnDeleteClick(View view) {
        // Deletes the selected controls, then asks the label to update.
        getCurrentControl().deleteSelection();
        getCurrentControl().update();
    }

    /**
     * 文字识别
     */
    public void onInsertOcrClick(View view) {
        // Asks for the camera permission; OcrPermissionCallback decides what happens once the
        // answer comes back.
        PermissionUtils.request(this, "android.permission.CAMERA", new OcrPermissionCallback(this));
    }

    /**
     * 添加语音
     */
    public void onInsertSpeechClick(View view) {
        PermissionUtils.request(this, new String[]{"android.permission.RECORD_AUDIO"}, new SpeechPermissionCallback(this));
    }

    /**
     * 添加图片
     */
    public void onInsertImageClick(View view) {
        try {
            //启动系统相册
            Intent getImage = new Intent(Intent.ACTION_PICK);
            getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 2 returns in onActivityResult, which copies the picked image into a new
            // image control.
            startActivityForResult(getImage, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新控件属性
     */
    public void updateSelectionPanels(int flags) {
        // With nothing selected, shows the insert tab and the Excel/background bar and hides the
        // move and parameter tabs. With a selection, shows the element panel and updates the
        // parameter list.
        if (labelView.getSelectedItems() == null || labelView.getSelectedItems().size() <= 0) {
            elementWorkingView.setVisibility(View.GONE);
            excelBackgroundView.setVisibility(View.VISIBLE);
            insertLayout.setVisibility(View.VISIBLE);
            moveLayout.setVisibility(View.GONE);
            paramLayout.setVisibility(View.GONE);
        } else {
            elementWorkingView.setVisibility(View.VISIBLE);
            excelBackgroundView.setVisibility(View.GONE);
            updateParamList(flags, this);
            // 修改控件的位置显示
            if (labelView.getSelectedItems().size() > 1) {
                multipleSelectHorView.setVisibility(View.VISIBLE);
                multipleSelectVerView.setVisibility(View.VISIBLE);
                // Equal spacing needs at least three controls, because the outer two stay fixed.
                // With exactly two selected, the alignment rows are shown but the gap buttons get
                // their disabled icons.
                if (labelView.getSelectedItems().size() > 2) {
                    horGapEnabled = true;
                    verGapEnabled = true;
                    moveHorGapView.setImageResource(R.drawable.property_move_hor_gap);
                    moveVerGapView.setImageResource(R.drawable.property_move_ver_gap);
                } else {
                    horGapEnabled = false;
                    verGapEnabled = false;
                    moveHorGapView.setImageResource(R.drawable.property_move_hor_gap_no);
                    moveVerGapView.setImageResource(R.drawable.property_move_ver_gap_no);
                }
            } else {
                // The alignment rows are null-checked here before being hidden.
                if (multipleSelectHorView != null) {
                    multipleSelectHorView.setVisibility(View.GONE);
                }
                if (multipleSelectVerView != null) {
                    multipleSelectVerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 更新参数列表，控件类型变化时重新设置适配器
     */
    protected void updateParamList(int flags, ItemListener listener) {
        // Bit 0x20 rebuilds the ParamMenu from the current label. Any other flags only update the
        // existing menu, so a call with 0x20 must have happened first. onLabelControlChanged
        // passes 4131 (0x1023), which includes it.
        if ((flags & 0x20) != 0) {
            paramMenu = new ParamMenu(getCurrentControl());
            HashMap<Class<?>, Boolean> controlClasses = new HashMap<Class<?>, Boolean>();
            for (BaseControl control : paramMenu.controls) {
                controlClasses.put(control.getClass(), true);
            }
            // The control classes count as changed on the first build, or when the set of classes
            // differs in size or in membership. Selecting a second text control keeps
            // {TextControl} and only refreshes the list, while adding a barcode makes the set
            // {TextControl, BarcodeControl} and reattaches the adapter.
            boolean classesChanged = seenControlClasses == null || seenControlClasses.size() != controlClasses.size();
            if (!classesChanged) {
                for (Class<?> controlClass : controlClasses.keySet()) {
                    if (!seenControlClasses.containsKey(controlClass)) {
                        classesChanged = true;
                        break;
                    }
                }
            }
            seenControlClasses = controlClasses;
            ItemsAdapter adapter = paramMenu.buildAdapter();
            if (adapter != null) {
                adapter.setItemListener(listener);
            }
            if (paramAdapter != null) {
                // paramAdapter is the long-lived adapter attached in bindViews; its contents are
                // replaced from the freshly built one.
                paramAdapter.copyFrom(adapter);
            }
            if (classesChanged) {
                if (paramListView != null) {
                    // Reattaching the adapter makes the list rebuild its rows when the kinds of
                    // controls change; otherwise a refresh redraws the existing rows.
                    paramListView.setAdapter(paramAdapter);
                }
            } else {
                if (paramListView != null) {
                    paramListView.refresh();
                }
            }
        } else {
            paramMenu.update(flags);
        }
    }

    /**
     * 页面切换按钮
     */
    public void onToolBtnMoveClick(View view) {
        // Tab switch: exactly one of the insert, move and parameter layouts is visible at a time.
        insertLayout.setVisibility(View.GONE);
        moveLayout.setVisibility(View.VISIBLE);
        paramLayout.setVisibility(View.GONE);
    }
    public void onToolBtnParamClick(View view) {
        insertLayout.setVisibility(View.GONE);
        moveLayout.setVisibility(View.GONE);
        paramLayout.setVisibility(View.VISIBLE);
    }

    public void initServerListener() {
        ShareServerClient.getInstance(this).addListener(new ServerStateListener(this), getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // bindViews has to run before initViewTexts, which reads the label's width and height. The
        // Excel-received handler is kept in uiHandler so that onDestroy can remove the same
        // instance.
        super.onCreate(bundle);
        setContentView(R.layout.activity_editor);
        bindViews();
        initViewTexts();
        initServerListener();
        ShareServerActivity.piExcelReceived.addHandler(uiHandler = new ExcelReceivedHandler(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        pendingExcelPath = null;
    }

    public void showExcelReceivedAlert() {
        // Two-button alert: cancel, or use the received Excel file. ExcelAlertHandler acts on the
        // choice.
        AlertView tAlertView = new AlertView(null, ResourceUtils.getString(R.string.tip_excel_file_received),
                ResourceUtils.getString(R.string.str_cancel),
                new String[]{ResourceUtils.getString(R.string.str_use)}, null,
                this, AlertView.Style.Alert, new ExcelAlertHandler(this));
        tAlertView.show();
    }

    /**
     * Saves first and does nothing more if saving fails. Login types 1 and 2 choose a work group
     * to upload to, type 3 uploads into the login user's own ID as the only target, and any other
     * type stops after the save.
     */
    public void uploadLabel() {
        if (saveLabelToFile(AppPaths.LOCAL_DIR + com.syrovia.common.FileUtils.getFileName(labelView.getFileName()))) {
            LabelControl.prepareFile(labelView.getFileName());
            LabelsManager.LabelInfo labelInfo = LabelsManager.loadLabelInfo(labelView, LabelsManager.sLocalLabels);
            if (LoginManager.getLoginType() == 1
                    || LoginManager.getLoginType() == 2) {
                WorkGroupPicker.show(this, new UploadGroupCallback(this, labelInfo));
            } else if (LoginManager.getLoginType() == 3) {
                String groupID = LoginManager.getLoginUserID();
                List<String> list = new ArrayList<String>();
                list.add(groupID);
                LabelsManager.batchUploadLabels(this, list, labelInfo, new UploadResultCallback(this));
            }
        }
    }

    public void shareLabel() {
        // Shares the label only after a successful save into LOCAL_DIR, so the file that gets
        // shared is the saved one.
        if (saveLabelToFile(AppPaths.LOCAL_DIR + com.syrovia.common.FileUtils.getFileName(labelView.getFileName()))) {
            LabelsManager.shareLabel(this, labelView);
        }
    }


    private void openPrintList(View view) {
        // Opens the print list for the current label view.
        PrintListActivity.start(this, labelView, null);
    }

    public static void startWithLabel(DzActivity activity, LabelData label, DzActivity.ResultCallback callback) {
        // The label must be stored before the start call, because bindViews reads it while the new
        // activity is being created.
        pendingLabel = label;
        DzActivity.start(EditorActivity.class, activity, callback);
    }

    public static void startWithLabelName(DzActivity activity, String name) {
        pendingLabelName = name;
        DzActivity.start(EditorActivity.class, activity, null);
    }

    private void openExcelList() {
        // hasData is captured now so that ExcelListCallback knows whether a data source existed
        // before the list was opened.
        final boolean hasData = getCurrentControl().hasDataSource(false);
        DataListActivity.start(this, AppPaths.DATA_DIR + getCurrentControl().getExcelFileName(), true,
                new ExcelListCallback(this, hasData));
    }

    public void exitEditor() {
        // Exits through runAfterSaveCheck with a dialog, so unsaved changes can be saved, dropped
        // or the exit cancelled.
        runAfterSaveCheck(new ExitRunnable(this), true);
    }

    public void onBackgroundImageClick(View view) {
        try {
            //启动系统相册
            Intent getImage = new Intent(Intent.ACTION_PICK);
            getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 1 returns as a background image in onActivityResult.
            startActivityForResult(getImage, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onUnLockClick(View view) {
        // Unlocks every child of the label at once; onLockClick locks them all.
        getCurrentControl().setChildrenLocked(false);
        ToastUtils.show(R.string.DzLabelEditor_lockMovement_children_unlocked);
    }

    public void onLockClick(View view) {
        getCurrentControl().setChildrenLocked(true);
        ToastUtils.show(R.string.DzLabelEditor_lockMovement_children_locked);
    }

    public void onToolBtnZoomInClick(View view) {
        LabelControl labelControl = getCurrentControl();
        labelControl.getViewport().zoomIn();
    }

    public void onToolBtnZoomOutClick(View view) {
        LabelControl labelControl = getCurrentControl();
        labelControl.getViewport().zoomOut();
    }

    public void onToolBtnRotateClick(View view) {
        // Rotates each unlocked selected control by a quarter turn, cycling 0 → 90 → 180 → 270 →
        // 0. Locked controls keep their angle.
        List<Object> items = labelView.getSelectionManager().getControls().toList();
        for (Object item : items) {
            BaseControl baseControl = (BaseControl) item;
            if (baseControl.isLocked()) {
                continue;
            }
            int newAngle = baseControl.getRotation().value() + 90;
            if (newAngle > 270) {
                newAngle = 0;
            }
            baseControl.setRotation(newAngle);
        }
    }

    public void onSingleMutiClick(View view) {
        // Toggles between single and multiple selection. The tip flag makes refreshMultiSelectIcon
        // announce the new mode.
        selectionTipPending = true;
        if (labelView.getSelectionManager().getMode() == SelectionManager.SelectionMode.Single) {
            labelView.getSelectionManager().setMode(SelectionManager.SelectionMode.Multiple);
        } else {
            labelView.getSelectionManager().setMode(SelectionManager.SelectionMode.Single);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the label on return to the editor, then offers any received Excel file that is
        // still pending.
        labelView.refreshView(false);

        if (!StringUtils.isEmpty(pendingExcelPath)) {
            showExcelReceivedAlert();
        }
    }

    /**
     * 启动的返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is a background image, 2 is an inserted image, 3 is an image imported
        // from the cache file, and 4 is a pick made on behalf of a control.
        switch (requestCode) {
            case 1:
                //插入的是背景图片
                if (resultCode == RESULT_OK) {
                    applyBackgroundImage(data.getData());
                }
                break;
            case 2:
                //插入图片
                if (resultCode == RESULT_OK) {
                    android.net.Uri image = data.getData();
                    insertImageFromUri(image);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // Shows a loading dialog and hands it, together with the cache file's path, to
                    // the image importer's callback.
                    final Dialog dialog = DialogHelper.createLoadingDialog(this, "");
                    dialog.show();
                    String filePath = ImageCache.getFile(getApplicationContext()).getAbsolutePath();
                    ImageImporter.importImage(this, filePath, new ImportImageCallback(this, dialog));
                }
                break;
            case 4:
                // Runs the stored callback only on success, and clears it in every case so a later
                // pick cannot reach a stale callback.
                if (resultCode == RESULT_OK && pendingPickCallback != null) {
                    // 存在待执行回调
                    Uri uri = data.getData();
                    pendingPickCallback.onResult(this, uri);
                }
                pendingPickCallback = null;
                break;
            default:
                break;
        }
        // The base class gets the result after the local handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Creates a control of the requested type. Only content controls receive the text and get
     * inserted; other types are dropped.
     */
    private void applyInsertInfo(InsertInfo content) {
        if (content != null) {
            String type = content.mType;
            BaseControl baseControl = getCurrentControl().createControl(type);

            if (baseControl instanceof ContentControl) {
                ContentControl contentControl = (ContentControl) baseControl;
                contentControl.setContent(content.mContent);
                insertControl(contentControl);
            }
        }
    }

    // 应用插入内容
    private void applyExcelInsert(InsertDataInfo data) {
        // A content control is inserted first and then bound to the chosen column. The column
        // title becomes its Excel content, and its content type is set to Excel.
        if (data != null) {
            String type = data.mType;
            LabelControl labelControl = getCurrentControl();
            BaseControl baseControl = labelControl.createControl(type);
            boolean isContent = baseControl instanceof ContentControl;
            if (isContent) {
                insertControl(baseControl);
            }
            ExcelFile excel = labelControl.getExcel();
            int index = data.mIndex;
            // An index past the sheet's column titles returns before any binding is made.
            if (index >= excel.sheet.titles.size()) {
                return;
            }
            String content = excel.sheet.titles.get(index);

            if (isContent) {
                ContentControl contentControl = (ContentControl) baseControl;
                contentControl.setContentType(ContentControl.ContentType.Excel);
                contentControl.setExcelColumn(index);
                contentControl.setExcelContent(content);
            }
        }
    }

    private void applyBackgroundImage(Uri uri) {
        LabelControl labelControl = getCurrentControl();
        // Imports the picked image under the label's file and sets it as the background. The
        // button turns highlighted or grey depending on whether a background path is set
        // afterwards.
        ImageResult imgControl = labelControl.importImage(uri, false, true);
        if (imgControl != null) {
            String path = com.syrovia.common.FileUtils.combinePath(labelControl.getFileName(), imgControl.fileName);
            if (labelControl.setBackgroundImage(path)) {
                if (StringUtils.isEmpty((CharSequence) labelControl.getBackgroundImage())) {
                    backgroundButtonIcon.setImageResource(R.drawable.edit_background_gray);
                    backgroundButtonText.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
                    backgroundButtonView.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_btn_white_24));
                } else {
                    backgroundButtonIcon.setImageResource(R.drawable.edit_background_white);
                    backgroundButtonText.setTextColor(ResourceUtils.getColor(R.color.white));
                    backgroundButtonView.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_btn_base_24));
                }
            }
        }
    }

    private void insertImageFromUri(Uri uri) {
        // Copies the picked image to a fixed Temp.png in TEMP_DIR, which is overwritten on each
        // insert, and loads it into a new image control. The control's content is the label file's
        // base name plus the loaded image's file name.
        String sourcePath = AppPaths.TEMP_DIR + "Temp.png";
        ImageControl imageControl = new ImageControl(getCurrentControl().getOwner());
        if (UriUtils.saveToFile(uri, sourcePath)) {
            ImageResult imgControl = imageControl.loadImage(sourcePath, null, true);
            if (imgControl != null) {
                String targetPath = com.syrovia.common.FileUtils.getBaseName(getCurrentControl().getFileName());
                imageControl.setContent(targetPath + imgControl.fileName);
                insertControl(imageControl);
            }
        }
    }

    @Override
    public boolean pickImage(BaseControl control, ControlCallback callback) {
        try {
            //启动系统相册
            Intent getImage = new Intent(Intent.ACTION_PICK);
            getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // The callback is stored before the picker starts, and cleared again if the start
            // throws, so onActivityResult never finds a callback for a pick that did not launch.
            pendingPickCallback = callback;
            startActivityForResult(getImage, 4);
            return true;
        } catch (Exception e) {
            pendingPickCallback = null;
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean showLogoPicker(BaseControl control, ControlCallback callback) {
        // Always reports that it handled the request; the chosen logo goes through
        // LogoSelectCallback to the control's callback.
        LogoListActivity.start(this, true, new LogoSelectCallback(this, callback));
        return true;
    }

    @Override
    public boolean showOptionList(BaseControl control, Object title, Iterable<?> list, int selectedIndex, ControlCallback callback) {
        // Converts the items to display strings: Strings as they are, barcode types via toString,
        // and menu items via their itemName. Items of other types are skipped.
        List<String> itemNames = new ArrayList<String>();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof String) {
                    itemNames.add((String) item);
                } else if (item instanceof BarcodeControl.BarcodeType) {
                    itemNames.add(item.toString());
                } else if (item instanceof MenuItem) {
                    itemNames.add(Objects.toString(((MenuItem) item).itemName));
                }
            }
        }

        // 编辑文本选择索引
        int columnIndex = 0;
        // The preselected row is the control's Excel column for content controls and 0 for
        // everything else.
        if (control instanceof ContentControl) {
            columnIndex = ((ContentControl) control).getExcelColumn();
        }

        OptionDialogBuilder tOptionBuilder = new OptionDialogBuilder(this, new OptionSelectHandler(this, callback));
        tOptionBuilder.setSelectedColor(Color.RED);
        tOptionBuilder.setSelectedIndex(columnIndex);
        tOptionBuilder.setParent((ViewGroup) ViewUtils.getContentView(this));
        OptionDialog tOptionDialog = tOptionBuilder.build();
        tOptionDialog.setItems(itemNames, null, null);
        tOptionDialog.display();
        return true;
    }


    @Override
    public boolean showTextEditor(BaseControl control, String title, TextCallback callback) {
        // Builds the text dialog with cancel, clear and confirm buttons. TextEditClickHandler
        // routes the clicks to the text callback, and focus is requested after show.
        TextEditDialogBuilder dialog = new TextEditDialogBuilder(this, callback);
        dialog.setListener(new TextEditClickHandler(this, dialog, callback));
        dialog.setCancelText(R.string.str_cancel);
        dialog.setClearText(R.string.str_clear);
        dialog.setConfirmText(R.string.str_confirm);
        dialog.create().show();//显示控件
        dialog.requestFocus();//设置焦点
        return true;
    }

    /**
     * 标签对象切换时的回调
     */
    @Override
    public void onLabelControlChanged(LabelView view, LabelControl oldControl, LabelControl newControl) {
        // Moves the label and viewport listeners from the old label to the new one, so changes to
        // a replaced label no longer reach this activity.
        if (oldControl != null) {
            oldControl.removeChangeListener(labelChangeListener);
            oldControl.getViewport().removeChangeListener(labelChangeListener);
            oldControl.getViewport().removeListener((BaseListener) editorListener);
        }
        if (newControl != null) {
            newControl.addChangeListener(labelChangeListener);
            newControl.getViewport().addChangeListener(labelChangeListener);
            newControl.getViewport().addListener((BaseListener) editorListener);
        }
        // 4131 (0x1023) rebuilds the parameter list through bit 0x20. refreshByFlags(-1) sets
        // every bit, so both the multi-select icon and the Excel button are refreshed.
        updateSelectionPanels(4131);
        refreshByFlags(-1);
    }

    @Override
    public boolean allowTextEdit(BaseControl control, String title, ControlCallback callback) {
        return true;
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public void onControlChanged(LabelView labelView, BaseControl.ChangeEvent event) {
    }

    /**
     * 更新底栏控件
     */
    protected void addUpdateFlags(int flags) {
        // Collects layout bits, then calls postUpdateFlags(0) so that a batched update gets
        // scheduled.
        pendingLayoutFlags |= flags;
        postUpdateFlags(0);
    }

    protected void postUpdateFlags(int flags) {
        // While pendingUpdateFlags is zero, each call posts a new runnable to run 10 ms later;
        // calls made while bits are pending only add their bits. Calls with flags 0 leave the
        // field at zero, so each of them posts a runnable.
        if (pendingUpdateFlags == 0) {
            pendingUpdateFlags |= flags;

            // 这里采用消息队列的形式，用于批量更新页面
            labelView.postDelayed(new PendingUpdateRunnable(this), 10);
        } else {
            pendingUpdateFlags |= flags;
        }
    }

    /**
     * Bit 0x1 refreshes the multi-select icon and bit 0x1000 refreshes the Excel button and page
     * bar; other bits are ignored here.
     */
    public void refreshByFlags(int flags) {
        if ((flags & 0x1) != 0) {
            refreshMultiSelectIcon();
        }
        if ((flags & 0x1000) != 0) {
            refreshExcelButton();
        }
    }

    protected void insertControl(BaseControl baseControl) {
        placeControl(baseControl, true);
    }

    /**
     * Places a new control at a staggered offset, fits it to the label, adds it, focuses it, and
     * releases a movement lock if needed. A null control is ignored.
     */
    protected void placeControl(BaseControl control, boolean animate) {
        if (control == null) {
            return;
        }
        LabelControl labelControl = getCurrentControl();
        float lableWidth = labelControl.getWidth();
        float labelHeight = labelControl.getHeight();
        float indexOfSize;
        // The step size follows the label's shorter side. A 30×60 label steps 30/40 = 0.75 units,
        // and a 40×30 label steps 30/30 = 1.
        if (lableWidth / labelHeight <= 1.0f) {
            indexOfSize = lableWidth / 40;
        } else {
            indexOfSize = labelHeight / 30;
        }


        // The offset cycles through 10 positions, starting at 2 steps and at 2.5 steps after the
        // first ten inserts. Index 0 gives 2, index 9 gives 11, and index 12 gives 2 + 2.5 = 4.5
        // steps.
        float controlSize = insertOffsetIndex % 10 * 1.0f;
        if (insertOffsetIndex < 10)
            controlSize += 2;
        else
            controlSize += 2.5f;
        insertOffsetIndex++;
        float controlLeftTop = controlSize * indexOfSize;

        control.setX(controlLeftTop);
        control.setY(controlLeftTop);
        control.fitSize(lableWidth, labelHeight);
        // With animate true the control is appended on top; with false it is inserted at index 0
        // of the children.
        if (animate) {
            labelControl.addChild(control);
        } else {
            labelControl.insertChild(0, control);
        }
        // Focus is cleared and then set, so the new control gets focus again even if it already
        // had it.
        labelControl.setFocusedControl((BaseControl) null);
        labelControl.setFocusedControl(control);
        if (labelControl.unlockMovement(false)) {
            ToastUtils.show(R.string.DzLabelEditor_lockMovement_is_unlocked);
        }
    }


    public void confirmBack() {
        // Goes back through the save-check dialog; BackRunnable runs only once the user has chosen
        // to save or not save.
        runAfterSaveCheck(new BackRunnable(this), true);
    }

    @Override
    public void confirmExit() {
        runAfterSaveCheck(new ConfirmExitRunnable(this), true);
    }

    /**
     * Gives outside helpers a way to reach the base class's confirmExit without passing through
     * this class's save check.
     */
    static void access$2500(EditorActivity activity) {
        activity.superConfirmExit();
    }

    private void superConfirmExit() {
        // Calls the base class's confirmExit directly; ConfirmExitRunnable reaches it through
        // access$2500 once the save check has passed.
        super.confirmExit();
    }

    static void access$3700(EditorActivity activity, View view) {
        activity.saveLabel(view);
    }

    static void access$3800(EditorActivity activity, InsertInfo info) {
        activity.applyInsertInfo(info);
    }

    static void access$3900(EditorActivity activity, InsertDataInfo info) {
        activity.applyExcelInsert(info);
    }

    /**
     * A clean label runs the action at once. A dirty label either asks Save / Don't save / Think
     * it over, or, when mayBeSection is false, saves silently and runs the action only if the save
     * succeeded.
     */
    protected void runAfterSaveCheck(Runnable runnable, boolean mayBeSection) {
        if (labelView.getDirty()) {
            // Always saves into AppPaths.LOCAL_DIR using the current file's name, whatever
            // folder the label was opened from.
            final String targetFileName = AppPaths.LOCAL_DIR + com.syrovia.common.FileUtils.getFileName(labelView.getFileName());
            if (mayBeSection) {
                AlertDialog tDialog = DialogHelper.showQuestion(this,
                        R.string.str_enquirement, R.string.tip_label_change_and_save, //是否保存修改过的文件
                        new SaveThenRunListener(this, targetFileName, runnable),
                        new DiscardThenRunListener(this, runnable),
                        new SaveDialogCancelListener(this));
                DialogHelper.setButtonText(tDialog, DialogInterface.BUTTON_POSITIVE,
                        R.string.str_save);
                DialogHelper.setButtonText(tDialog, DialogInterface.BUTTON_NEUTRAL,
                        R.string.str_notsave);
                DialogHelper.setButtonText(tDialog, DialogInterface.BUTTON_NEGATIVE,
                        R.string.str_thinking);
            } else {
                if (saveLabelToFile(targetFileName)) {
                    runnable.run();
                }
            }
        } else {
            runnable.run();
        }
    }


    public boolean saveLabelAs(String labelName, String labelPath) {
        // An empty display path only shows a toast and the method continues; an empty file name
        // returns false.
        if (StringUtils.isEmpty(labelPath)) {
            ToastUtils.show(R.string.DzLabelEditor_label_name_cant_empty);
        }

        if (StringUtils.isEmpty(labelName)) {
            return false;
        }


        LabelControl labelControl = getCurrentControl();
        ControlList targetList = labelControl.getChildren();
        // Writes the bound data values into data-linked content controls, just as saveLabelToFile
        // does, but keeps no copy of the edited text here.
        final List<Object> items = targetList.toList();
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof ContentControl) {
                    ContentControl contentControl = (ContentControl) item;
                    String con = "";
                    String contentExcel = contentControl.getExcelContent();
                    if (StringUtils.isEmpty(contentExcel)) {
                        con = contentControl.getContent();
                    } else {
                        con = contentControl.getContent();
                        if (contentControl.getDataBinding().isBound(true)) { // 存在数据表时，
                            con = labelControl.getDataBinding().getValue(contentControl.getExcelColumn(), contentExcel);
                        }
                    }

                    contentControl.setContent(con);
                }
            }
        }
        String targetName = labelControl.getFileName();
        if (!StringUtils.isEmpty(targetName)) {
            String targetPath = com.syrovia.common.FileUtils.getParentPath(targetName);
            targetName = com.syrovia.common.FileUtils.getBaseName(targetName);
            List<String> list = com.syrovia.common.FileUtils.listFilesMatching(targetPath, targetName + ".*");
            if (list != null && list.size() > 0) {
                for (String item : list) {
                    // Copies sibling files into LOCAL_DIR under the new base name, except ".wdfx"
                    // files, keeping each file's suffix after the old base name.
                    if (StringUtils.endsWith(item, ".wdfx")) {
                        continue;
                    }
                    String sourceName = targetPath + item; //旧文件名
                    String newName = AppPaths.LOCAL_DIR + com.syrovia.common.FileUtils.getBaseName(labelName);//新文件的根目录
                    String targetFileName = newName + item.substring(targetName.length());
                    com.syrovia.common.FileUtils.copyFile(sourceName, targetFileName);

                }
            }
        }

        //更改文件路径名称
        labelControl.setFileName(labelName);

        // A set background image is repointed to LOCAL_DIR under the new base name, keeping its
        // extension part.
        String imageName = labelControl.getBackgroundImage();
        if (!StringUtils.isEmpty(imageName)) {
            imageName =  com.syrovia.common.FileUtils.getBaseName(labelName) + com.syrovia.common.FileUtils.getExtensionPart(imageName, true);
            String imagePath = AppPaths.LOCAL_DIR + imageName;
            labelControl.setBackgroundImage(imagePath);
        }
        if (!StringUtils.isEmpty(labelPath)) {
            // Both the display name and the international name are set to labelPath.
            labelControl.setDisplayName(labelPath);
            labelControl.setInternationalName(labelPath);
        }

        if (TextUtils.isEmpty(labelName)) {
            if (!labelView.save()) {
                return false;
            }
        } else if (!labelView.renameLabel(labelName)) {    // 否则保存文件
            return false;
        }
        // The label is reopened from its new name, and it is marked unmodified only if the reopen
        // succeeds.
        if(labelView.openLabel(labelName)){
            labelView.setDirty(false); //标记为未修改
        }
         // 通知本地标签列表更新
        LabelsManager.sLocalLabels.onLabelChanged(labelView.getLabelControl());
        // 标记为已打开
        OpenedLabels.onLabelOpened(labelName);
        return true;
    }

    @Override
    public void onTitleOptionClick(View view) {
        openPrintList(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same handler instance added in onCreate from the Excel-received event.
        ShareServerActivity.piExcelReceived.removeHandler(uiHandler);
    }

    public void showRenameDialog() {
        Integer titleId = R.string.dzp_label_name;
        // Suggests the next unused local label name derived from the current one; RenameListener
        // acts on what the user enters.
        InputDialog.show(this, titleId, R.string.DzLabelEditor_label_name_cant_empty,
                new InputDialog.InputItem(titleId,
                        LabelsManager.sLocalLabels.getNextUnusedName(labelView.getLabelName()),
                        ResourceUtils.getText(titleId)),
                new RenameListener(this));
    }

    protected void refreshExcelButton() {
        // A page range means a data table is attached. The page bar is then shown with its arrows
        // enabled per hasPrevious and hasNext, and the button is highlighted only when
        // hasDataSource(true) is true.
        PageInfo info = getCurrentControl().getPageRange();
        if (info != null) {// 如果存在数据表对象
            // 设置按钮为选中状态
            if (getCurrentControl().hasDataSource(true)) {
                excelButtonIcon.setImageResource(R.drawable.edit_excel_white);
                excelButtonText.setTextColor(ResourceUtils.getColor(R.color.white));
                excelButtonLayout.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_btn_base_24));
            }
            // 更新显示为分页显示
            ViewUtils.setText(pageInfoText, info.toString());

            // 设置可操作按钮的状态
            pageLeftView.setEnabled(info.hasPrevious());
            pageRightView.setEnabled(info.hasNext());
            mainContainerPage.setVisibility(View.VISIBLE);
        } else {
            // Without a data table the page bar is hidden and the Excel button goes back to its
            // grey style.
            mainContainerPage.setVisibility(View.GONE);
            // 如果没有数据表，就选择恢复导入数据表状态 & 隐藏分页布局
            excelButtonIcon.setImageResource(R.drawable.edit_excel_gary);
            excelButtonText.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            excelButtonLayout.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_btn_white_24));
        }
    }

    protected void refreshMultiSelectIcon() {
        // Any mode other than Single shows the multi-select icon. The toast appears only when a
        // handler has set the tip flag.
        if (labelView.getSelectionManager().getMode() != SelectionManager.SelectionMode.Single) {
            ViewUtils.setImage(multipleSelectIcon, R.drawable.edit_mutiselect2);
            if (selectionTipPending) {
                ToastUtils.show(ResourceUtils.getString(R.string.tip_turn_on_selection));
            }
        } else {
            ViewUtils.setImage(multipleSelectIcon, R.drawable.edit_mutiselect1);
            if (selectionTipPending) {
                ToastUtils.show(ResourceUtils.getString(R.string.tip_turn_off_selection));
            }
        }
    }


    private void bindViews() {
        titleFrame = (FrameLayout) findViewById(R.id.title_main);
        this.findViewById(R.id.title_layout_view).setVisibility(View.GONE);
        setTitleOptionIcon(ResourceUtils.getDrawable(R.drawable.nav_print));
        setTitleOption2Icon(ResourceUtils.getDrawable(R.drawable.nav_save));
        settingButton = (ImageTextView) findViewById(R.id.label_setting_view);
        allFrame = (LinearLayout) findViewById(R.id.fram_all_view);
        labelWorkingView = (LinearLayout) findViewById(R.id.labelView_working_view);
        ViewGroup.LayoutParams workingParams = labelWorkingView.getLayoutParams();
        // The working area and the operation panel each start at half the screen height; the fixed
        // strip is 48 dp.
        workingParams.height = (int) (0.5 * ScreenUtils.getScreenHeight(this));
        operationLayout = (LinearLayout) findViewById(R.id.operation_layout);
        ViewGroup.LayoutParams operaParams = operationLayout.getLayoutParams();
        operaParams.height = (int) (0.5 * ScreenUtils.getScreenHeight(this));
        fixedOperationView = (LinearLayout) findViewById(R.id.fixed_operation_view);
        fixedOperationView.getLayoutParams().height = (int) (48 * DensityUtils.getDensity(this));
        labelWidthText = (TextView) findViewById(R.id.label_with_text_view);
        labelHeightText = (TextView) findViewById(R.id.label_height_text_view);
        gridWidthText = (TextView) findViewById(R.id.label_grid_width_text_view);
        excelBackgroundView = (LinearLayout) findViewById(R.id.excel_bgb_view);
        elementWorkingView = (LinearLayout) findViewById(R.id.element_working_view);
        this.mainContainerPage = findViewById(R.id.main_container_page);
        this.pageInfoText = (TextView) findViewById(R.id.tv_pageinfo);
        this.pageLeftView = findViewById(R.id.iv_pageleft);
        this.pageRightView = findViewById(R.id.iv_pageright);
        excelButtonLayout = (LinearLayout) findViewById(R.id.label_excel_btn_layout);
        excelButtonIcon = (ImageView) findViewById(R.id.label_excel_btn_icon);
        excelButtonText = (TextView) findViewById(R.id.label_excel_btn_text);
        backgroundButtonView = (LinearLayout) findViewById(R.id.label_bgimg_btn_view);
        backgroundButtonIcon = (ImageView) findViewById(R.id.label_bgimg_btn_icon);
        backgroundButtonText = (TextView) findViewById(R.id.label_bgimg_btn_text);
        undoImage = (ImageView) findViewById(R.id.img_undo);
        redoImage = (ImageView) findViewById(R.id.img_redo);
        insertLayout = (LinearLayout) findViewById(R.id.layout_insert_view);
        paramLayout = (LinearLayout) findViewById(R.id.layout_param_view);
        moveLayout = (LinearLayout) findViewById(R.id.layout_move_view);
        paramListView = (DzListView) findViewById(R.id.list_editor_param);
        paramListView.setAdapter(paramAdapter = new ItemsAdapter());
        labelView = (LabelView) findViewById(R.id.labelview_editor);
        labelView.setHasLockModifier(true);
        labelView.setGlobalManager(MyGlobalManager.sGlobalManager);
        labelView.setEditorManager(this);
        labelView.setAlignmentMode(LabelView.AlignmentMode.Top);
        // A pending label object takes priority over the most recently opened label and is cleared
        // once it has been loaded.
        boolean usePendingLabel = pendingLabel != null;
        if (usePendingLabel) {
            labelView.loadLabel(pendingLabel);
            pendingLabel = null;
        } else {
            String labelName = OpenedLabels.getRecentOpened();
            labelView.openLabel(labelName);
            if (!TextUtils.isEmpty(pendingLabelName)) {
                // Looks up the pending control name in the newly opened label and selects whatever
                // findControl returns.
                BaseControl baseControl = getCurrentControl().findControl(pendingLabelName);
                labelView.getSelectionManager().select(baseControl);
            }
            pendingLabelName = null;
        }
        labelView.setEventListener(this);
        labelView.addEditorListener(editorListener); // 增加编辑器状态监听
        // Sets the undo and redo buttons from the history of the label just loaded.
        undoImage.setEnabled(labelView.canUndo());
        redoImage.setEnabled(labelView.canRedo());
        labelView.addLoadListener(new LabelLoadListener(this));
        multipleSelectIcon = (ImageView) findViewById(R.id.img_multiple);
        upDownButton = (ImageView) findViewById(R.id.up_down_btn);
        upDownButton.setOnTouchListener(upDownTouchListener);
        multipleSelectHorView = (LinearLayout) findViewById(R.id.mutiple_select_hor_view);
        multipleSelectVerView = (LinearLayout) findViewById(R.id.mutiple_select_ver_view);
        moveHorGapView = (ImageView) findViewById(R.id.move_hor_gap_view);
        moveVerGapView = (ImageView) findViewById(R.id.move_ver_gap_view);
    }

    private void initViewTexts() {
        excelButtonText.setText("Excel");
        backgroundButtonText.setText(ResourceUtils.getString(R.string.str_label_background));
        labelWidthText.setText("W:" + getCurrentControl().getWidth());
        labelHeightText.setText("H:" + getCurrentControl().getHeight());
        settingButton.setText(R.string.str_label_label);
        settingButton.setImageId(R.drawable.edit_setting);
        settingButton.setTextSize(30);
        settingButton.setImageColor(ResourceUtils.getColor(R.color.iOS_hintTextColor));
        settingButton.setTextColor(R.color.MY_DARK_COLOR);
    }


    /**
     * Resizes the two panels from the current drag position. The title height has the status bar
     * height subtracted before it is used in the limits.
     */
    final void adjustPanelHeights() {
        float titleHeight = titleFrame.getLayoutParams().height - BarUtils.getStatusBarHeight(this);
        fixedOperationHeight = fixedOperationView.getLayoutParams().height;
        // The operation panel height is touchY - touchDownY, clamped to between the fixed strip
        // and the screen minus the title. For example, with screen 2000, title 150 and strip 144,
        // a difference of 50 becomes 144 and one of 2500 becomes 1850.
        float operationTargetHeight = touchY - touchDownY;
        // 调整操作面板高度(操作高度范围：操作面板固定高度 ~ 可用高度)
        float minOperationHeight = fixedOperationHeight;
        float maxOperationHeight = ScreenUtils.getScreenHeight(this) - titleHeight;
        if (operationTargetHeight <= minOperationHeight) {
            operationTargetHeight = minOperationHeight;
        } else if (operationTargetHeight >= maxOperationHeight) {
            operationTargetHeight = maxOperationHeight;
        }

        ViewGroup.LayoutParams operationLp = operationLayout.getLayoutParams();
        operationLp.height = (int) operationTargetHeight;
        operationLayout.setLayoutParams(operationLp);
        // 调整控制面板高度
        float finalWorkingHeight = workingBaseHeight + touchDownY;
        float maxWorkingHeight = ScreenUtils.getScreenHeight(this) - titleHeight - fixedOperationHeight;

        if (finalWorkingHeight <= 0) {
            finalWorkingHeight = 0;
        } else if (finalWorkingHeight >= maxWorkingHeight) {
            finalWorkingHeight = maxWorkingHeight;
        }

        ViewGroup.LayoutParams workingLp = labelWorkingView.getLayoutParams();
        workingLp.height = (int) finalWorkingHeight;
        labelWorkingView.setLayoutParams(workingLp);
    }

    /**
     * Touch listener on the up/down handle, attached in bindViews. It is created when the field is
     * initialised and holds a reference to this activity.
     */
    View.OnTouchListener upDownTouchListener = new UpDownTouchListener(this);

    /**
     * Added to each label and its viewport in onLabelControlChanged, and removed again when that
     * label is replaced.
     */
    protected final ChangeListener labelChangeListener = new LabelChangeHandler(this);

    /**
     * Added to the label view in bindViews and to each label's viewport in onLabelControlChanged.
     */
    protected final EditorListener editorListener = new EditorChangeHandler(this);
}
