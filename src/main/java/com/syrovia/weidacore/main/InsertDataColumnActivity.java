/*
 * Lets the user pick columns of the data sheet attached to a label and previews the controls that
 * would be inserted for them. launch stores the source label statically. onCreate then runs
 * loadColumns, initViews, applyTexts and rebuildPreview in that order. loadColumns builds one
 * DataColumn per sheet header, marks the columns already referenced by data-sourced controls and
 * preselects the first unused one. Each adapter change or header-switch toggle rebuilds the
 * preview label from scratch, stacking the selected columns' controls vertically. Confirm returns
 * those controls in a ColumnResult, or null when the sheet has no columns.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.StringHelper;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weidacore.adapter.SelectDataColumnAdapter;
import com.syrovia.weidacore.base.MyActivity;

import resources.Ids;
import res.Layouts;
import res.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import columns.DataColumn;

/**
 * 选择数据列并插入到标签中
 */
public class InsertDataColumnActivity extends MyActivity {
    /**
     * Set by launch before the activity starts; if it is null, loadColumns leaves the column lists
     * null and rebuildPreview adds nothing.
     */
    private static LabelControl sourceLabel;

    private TextView titleView; // 标题
    /**
     * When true, initViews shows the empty tip and returns before the preview label is fetched, so
     * previewLabel stays null and rebuildPreview returns at once.
     */
    private boolean noColumns = false; // 当前标签是否没有对应数据

    private SelectDataColumnAdapter adapter;
    private boolean showHeader; // 标签数据是否显示标题
    private List<String> headers; // 数据列标题列表
    private List<DataColumn> columnItems; // 数据列选项列表
    private List<BaseControl> resultControls; // 生成的预览标签控制数据

    private LabelControl previewLabel; // 预览标签控制

    private IOSTextView switchTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activity_insert_data_column);

        loadColumns();    // 加载数据列
        initViews();    // 初始化界面控件
        applyTexts();   // 文字说明控件
        rebuildPreview();   // 重新生成预览标签
    }

    /**
     * 加载数据列及其默认选项
     */
    private void loadColumns() {
        if (sourceLabel == null)
            return;

        // 获取要设置的标签数据
        DataInfo d = sourceLabel.getDataInfo();
        if (d == null) {
            noColumns = true;
            return;
        }
        DzExcel.DzSheet dataSheet = d.mSheet;
        if (dataSheet == null) {
            noColumns = true;
            return;
        }
        headers = dataSheet.headers;
        if (headers == null || headers.isEmpty()) {
            noColumns = true;
            return;
        }

        // 收集标签中已经使用的数据列
        List<String> usedColumns = new ArrayList<>();
        collectTextContents(sourceLabel, usedColumns);

        // 列出所有的数据列
        columnItems = new ArrayList<>();
        boolean bSelected = false;
        for (int i = 0; i < headers.size(); i++) {
            String header = headers.get(i);
            DataColumn item = new DataColumn();
            item.index = i;
            item.name = header;
            // Columns are passed to hasImage counted from 1 while item.index counts from 0; for
            // example, the header at i = 0 is checked with hasImage(1).
            item.allowImage = dataSheet.hasImage(i + 1);
            item.used = isColumnUsed(usedColumns, header);
            // Columns that are used, or that have no image, start as text (0); an unused column
            // with images starts as an image (3).
            item.insertType = item.used || !dataSheet.hasImage(i + 1) ? 0 : 3;
            // Only the first unused column is preselected; every later column starts unselected.
            if (!bSelected && !item.used) {
                bSelected = true;
                item.selected = true;
            } else {
                item.selected = false;
            }
            columnItems.add(item);
        }

        // 默认选中第一列
        if (bSelected == false && !columnItems.isEmpty()) {
            DataColumn item = columnItems.get(0);
            if (item != null)
                item.selected = true;
        }
    }

    /**
     * 判断数据是否在标签中使用
     */
    private boolean isColumnUsed(List<String> usedColumns, String header) {
        // A header counts as used if some collected content equals it exactly or contains it as a
        // bracketed name; for example, "Name：[Name]" marks Name as used, but "Surname" does not.
        if (usedColumns == null || usedColumns.isEmpty()) {
            return false; // 没有使用列表，默认未使用
        }

        // 如果 header 为空，直接返回 false
        if (StringHelper.isEmpty(header)) {
            return false;
        }

        // 检查是否有一个与 header 相等，或包含 "[header]"
        for (int i = 0; i < usedColumns.size(); i++) {
            String usedColumn = usedColumns.get(i);
            if (StringHelper.isEmpty(usedColumn)) continue; // 跳过空条目

            // 情况1：usedColumn 完全等于 header
            if (StringHelper.equalsNullable(usedColumn, header)) {
                return true;
            }

            // 情况2：usedColumn 包含 header，且包含 "[header]"
            if (usedColumn.contains(header) && hasBracketedName(usedColumn, header)) {
                return true;
            }
        }

        return false; // 未找到匹配，返回 false
    }


    /**
     * 判断字段中是否有相等的名字
     */
    public boolean hasBracketedName(String content, String targetName) {
        // 匹配 [...] 的正则表达式
        Pattern pattern = Pattern.compile("\\[(.*?)\\]");
        Matcher matcher = pattern.matcher(content);

        while (matcher.find()) {
            String groupContent = matcher.group(1); // 获取括号内的内容
            if (groupContent != null && groupContent.equals(targetName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        titleView = findViewById(Ids.title_mainname);
        LinearLayout titleOptionView = findViewById(Ids.title_option);
        titleOptionView.setVisibility(View.VISIBLE);

        LinearLayout emptyView = findViewById(Ids.empty_view);
        TextView tipView = findViewById(Ids.tip_content);

        if (noColumns) {
            emptyView.setVisibility(View.VISIBLE);
            if (tipView != null) {
                tipView.setText(ResourceUtils.getString(Strings.DzCommon_data_not_found_data_column));
            }
            return;
        } else {
            emptyView.setVisibility(View.GONE);
            RecyclerView recyclerView = findViewById(Ids.recycler_view);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter reports each change with the whole list, which replaces columnItems
            // before the preview is rebuilt.
            adapter = new SelectDataColumnAdapter(this, columnItems, headers) {
                @Override
                public void onItemChanged(int position, List items) {
                    columnItems = items;
                    adapter.notifyItemChanged(position);
                    rebuildPreview();
                }
            };
            recyclerView.setAdapter(adapter);

            switchTitleView = findViewById(Ids.data_column_switch_title);

            // 标题显示开关
            SwitchButton switchButton = findViewById(Ids.data_column_switch_view);
            switchButton.setColors(ResourceUtils.getColor(app.resources2.ColorResources.DZ_BASE_COLOR), ResourceUtils.getColor(app.resources2.ColorResources.DZ_BACKGROUND_COLOR));
            switchButton.setOnCheckedChangeListener(this::onHeaderSwitchChanged);
        }

        // 初始化预览标签
        LabelView labelView = findViewById(Ids.labelView);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        previewLabel = labelView.getLabelControl();
        if (sourceLabel != null) {
            previewLabel.setLabelSettings(sourceLabel.getLabelSettings()); // 复制标签设置
            previewLabel.setDataInfo(sourceLabel.getDataInfo()); // 设置标签数据
        }

    }

    /**
     * 设置文字说明
     */
    private void applyTexts() {
        if (titleView != null) titleView.setText(Strings.wd_tip_data_column);

        setTitleOptionText(ResourceUtils.getString(Strings.DzCommon_confirm));

        if (switchTitleView != null) {
            switchTitleView.setText(ResourceUtils.getString(Strings.wd_data_column_display_head));
        }
    }

    private void onHeaderSwitchChanged(SwitchButton button, boolean checked) {
        showHeader = checked;
        rebuildPreview();
    }

    /**
     * 确定，返回结果给上个页面
     */
    @Override
    public void onTitleOptionClick(View v) {
        if (!noColumns) {
            ColumnResult result = new ColumnResult();
            // resultControls holds the controls from the last rebuildPreview, which are also
            // children of the preview label.
            result.controls = resultControls;
            returnResult(result);   // 传回上个页面要插入的控件
        } else {
            returnResult(null);
        }
        finish();
    }

    /**
     * 返回给上个页面的结果
     */
    public static class ColumnResult {
        public List<BaseControl> controls;
    }

    public static void launch(Context context, LabelControl control, DzActivity.ResultCallback onDismiss) {
        sourceLabel = control;
        launchActivity(InsertDataColumnActivity.class, context, onDismiss);
    }

    /**
     * Recursively walks containers and collects, without duplicates, the content of each
     * ContentControl that has a data source; other kinds of control are ignored.
     */
    private void collectTextContents(Object control, List<String> resultList) {
        if (resultList == null)
            resultList = new ArrayList<>();

        if (control instanceof ContentControl) {
            ContentControl cc = (ContentControl) control;
            if (cc.hasDataSource()) {
                String v = cc.getContent();
                if (!resultList.contains(v)) {
                    resultList.add(v);
                }
            }
        } else if (control instanceof ContainerControl) {
            ContainerControl ac = (ContainerControl) control;
            List list = ac.getChildren2().getItems();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    Object c = list.get(i);
                    collectTextContents(c, resultList);
                }
            }
        }
    }

    /**
     * 重新生成预览标签
     */
    private void rebuildPreview() {
        if (previewLabel == null) {
            return;
        }

        // Each rebuild starts from an empty preview and a new resultControls list, so controls
        // from earlier rebuilds are never returned.
        previewLabel.removeAllChildren(); // 清空所有的标签组件
        resultControls = new ArrayList<>();

        if (columnItems == null || columnItems.isEmpty()) {
            return;
        }
        List<BaseControl> controls = new ArrayList<>();
        // offset counts layout rows: a text control takes one row and each other kind takes two.
        int offset = 0; // 组件排列高度系数
        for (int i = 0; i < columnItems.size(); i++) {
            DataColumn item = columnItems.get(i);
            if (!item.selected)
                continue;

            // insertType selects the control kind: 0 text, 1 barcode, 2 QR code, 3 image; a
            // selected column with any other value adds nothing.
            int kind = item.insertType;
            String columnType = item.name;
            if (kind == 0) {// 文本框
                TextControl rc = (TextControl) previewLabel.createControl("Text");
                rc.setContentType(ContentControl.ContentType.Excel);
                if (showHeader) {
                    // With the header switch on, the content becomes the name, a full-width colon,
                    // then the name in brackets, so "Price" becomes "Price：[Price]"; with it off,
                    // the content is the bare name.
                    columnType += "：" + "[" + columnType + "]";
                }
                rc.setContent(columnType);

                controls.add(rc);
                offset += 1;
            } else if (kind == 1) { // 条形码
                BarcodeControl rc = (BarcodeControl) previewLabel.createControl("Barcode");
                rc.setContentType(ContentControl.ContentType.Excel);
                rc.setContent(columnType);
                rc.setTextPosition(0);

                controls.add(rc);
                offset += 2;
            } else if (kind == 2) { // 二维码
                QRCodeControl rc = (QRCodeControl) previewLabel.createControl("Qrcode");
                rc.setContentType(ContentControl.ContentType.Excel);
                rc.setContent(columnType);

                controls.add(rc);
                offset += 2;
            } else if (kind == 3) { // 图片
                ImageControl rc = (ImageControl) previewLabel.createControl("Image");
                rc.setContentType(ContentControl.ContentType.Excel);
                rc.setContent(columnType);

                controls.add(rc);
                offset += 2;
            }
        }

        if (controls.isEmpty() || offset == 0) {
            return;
        }

        float w = previewLabel.getWidth();
        float h = previewLabel.getHeight();
        // A margin of 2 on each side, so the usable width and height are each 4 smaller.
        float pw = w - 2 * 2; // 减去左右的边距
        float ph = h - 2 * 2;
        float top = 0;

        // The usable height is divided by at least four rows. Example: height 40 gives ph 36; one
        // text column (offset 1) gets tempH 36 / 4 = 9, and five rows would get 36 / 5 = 7.2.
        float tempH = ph / Math.max(4, offset);

        // 调整标签的绘制位置
        for (int i = 0; i < controls.size(); i++) {
            BaseControl rc = controls.get(i);
            rc.setX(2);
            // top counts the rows already used, so each control starts below the previous one plus
            // the margin; with tempH 9, a text at top 0 sits at y = 2 and the next control at y =
            // 11.
            rc.setY(top * tempH + 2);
            rc.setHorAlignment(BaseControl.HorizontalAlignment.Left);

            if (rc instanceof TextControl) {
                rc.setHeight(tempH);
                top += 1;
            } else {
                rc.setHeight(2 * tempH);
                top += 2;
            }

            // 条码在横向上延长
            if (rc instanceof BarcodeControl) {
                // Barcodes get a width of 1.5 times their height instead of the full usable width.
                rc.setWidthValue(rc.getHeightValue() * 1.5);
            } else {
                rc.setWidth(pw);
            }

            resultControls.add(rc);
            previewLabel.addChild(rc);
        }
    }

}
