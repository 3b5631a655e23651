/*
 * Lets the user choose columns of the label's data sheet and previews them as new controls on a
 * small label. initData turns each header of the source label's sheet into a DataColumn, marks the
 * columns the label already binds, and preselects one. setupViews binds the list adapter, the
 * header switch and the preview label. Every selection or switch change calls refreshLabelView,
 * which rebuilds the preview children and the insertedControls list, and onConfirmClick hands that
 * list to the ColumnCallback. When the label has no data info, sheet or headers, noData switches
 * the screen to an empty view and confirmation reports null.
 */
package com.syrovia.weidacore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.StringUtils;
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
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.SwitchButton;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.adapter.SelectDataColumnAdapter;

import columns.DataColumn;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class InsertDataColumnFragment extends DzBaseFragment {

    /**
     * Holds DataColumn entries, one per sheet header and in header order; the adapter may replace
     * the whole list.
     */
    private List dataColumns;
    /**
     * The raw sheet header list, also handed to the adapter; its entries are read as strings.
     */
    private List headers;
    /**
     * Controls from the last preview rebuild, passed out by onConfirmClick; null until
     * refreshLabelView has run past its previewControl check.
     */
    private List insertedControls;
    private IOSTextView switchTitleView;
    private LabelControl previewControl;
    /**
     * When true, text controls bind to name：[name] instead of the bare column name.
     */
    private boolean showHeaderPrefix;
    /**
     * Set by initData when there is nothing to choose; setupViews and onConfirmClick branch on it.
     */
    private boolean noData = false;
    private final ColumnCallback callback;
    private final LabelControl sourceLabelControl;
    private SelectDataColumnAdapter adapter;

    /**
     * Result object for the callback; columns holds the preview controls, not DataColumn items.
     */
    public static class SelectedColumns {
        public List columns;
    }

    public interface ColumnCallback {

        void onColumnsSelected(SelectedColumns selectedColumns);
    }

    /**
     * With a null label, initData returns without building columns and without setting noData.
     * With a null callback, onConfirmClick does nothing.
     */
    public InsertDataColumnFragment(LabelControl labelEditorControl, ColumnCallback callback) {
        sourceLabelControl = labelEditorControl;
        this.callback = callback;
    }

    /**
     * Needs the source label's data info, its sheet and a non-empty header list; each missing
     * piece sets noData and stops.
     */
    private void initData() {
        if (sourceLabelControl == null) {
            return;
        }

        final DataInfo dataInfo = sourceLabelControl.getDataInfo();
        if (dataInfo == null) {
            noData = true;
            return;
        }

        final DzExcel.DzSheet sheet = dataInfo.mSheet;
        if (sheet == null) {
            noData = true;
            return;
        }

        headers = sheet.headers;
        if (headers == null || headers.isEmpty()) {
            noData = true;
            return;
        }
        // Column names already bound anywhere in the source label, gathered recursively so that
        // nested containers count too.
        final List usedHeaders = new ArrayList<>();
        collectHeaders(sourceLabelControl, usedHeaders);

        dataColumns = new ArrayList<>();
        boolean seenChecked = false;
        int headerIndex = 0;
        while (headerIndex < headers.size()) {
            // Header positions are handed to the adapter and to DataColumn.index zero based.
            String headerValue = (String) headers.get(headerIndex);
            final DataColumn item = new DataColumn();
            item.index = headerIndex;
            item.name = headerValue;
            // hasImage is queried after the increment, so it gets the one-based position: the
            // header at index 0 is checked as hasImage(1).
            headerIndex++;
            item.allowImage = sheet.hasImage(headerIndex);
            item.used = hasMatchingColumn(usedHeaders, headerValue);
            // Image columns default to an image control (type 3) unless the label already uses
            // them; every other column defaults to text (type 0). initData only ever assigns these
            // two types.
            if (item.used || !sheet.hasImage(headerIndex)) {
                item.insertType = 0;
            } else {
                item.insertType = 3;
            }
            // Only the first unused column is preselected. With headers A, B, C and A already
            // bound, B is selected and A and C are not.
            if (!seenChecked && !item.used) {
                seenChecked = true;
                item.selected = true;
            } else {
                item.selected = false;
            }
            dataColumns.add(item);
        }

        // If every column is already used, the loop selects nothing, so the first column is
        // selected here instead.
        if (!seenChecked && !dataColumns.isEmpty()) {
            DataColumn firstItem = (DataColumn) dataColumns.get(0);
            if (firstItem != null) {
                firstItem.selected = true;
            }
        }
    }

    /**
     * With noData the method stops after showing the empty view and leaves adapter,
     * switchTitleView and previewControl null. Later updateSwitchTitle and refreshLabelView calls
     * then return without doing any work.
     */
    private void setupViews(View root) {
        final LinearLayout emptyView = (LinearLayout) root.findViewById(ViewIds.empty_view);
        final TextView tipView = (TextView) root.findViewById(ViewIds.tip_content);
        if (noData) {
            emptyView.setVisibility(View.VISIBLE);
            if (tipView != null) {
                tipView.setText(ResourceUtils.getString(StringIds.DzCommon_data_not_found_data_column));
            }
            return;
        }

        emptyView.setVisibility(View.GONE);
        final RecyclerView recyclerView = (RecyclerView) root.findViewById(ViewIds.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter may hand back a replacement list; storing it keeps dataColumns matching what
        // the list shows before the preview is rebuilt.
        adapter = new SelectDataColumnAdapter(getActivity(), dataColumns, headers) {
            @Override
            public void onItemChanged(int position, List newItems) {
                dataColumns = newItems;
                adapter.notifyItemChanged(position);
                refreshLabelView();
            }
        };
        recyclerView.setAdapter(adapter);

        switchTitleView = (IOSTextView) root.findViewById(ViewIds.data_column_switch_title);
        SwitchButton switchButton = (SwitchButton) root.findViewById(ViewIds.data_column_switch_view);
        switchButton.setColors(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR), ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
        // Toggling only changes how text controls are named, but the whole preview is rebuilt
        // rather than edited in place.
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showHeaderPrefix = isChecked;
            refreshLabelView();
        });

        LabelView labelView = (LabelView) root.findViewById(ViewIds.labelView);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelView.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
        previewControl = labelView.getLabelControl();
        // The preview shares the source label's data file and info, so its controls can show
        // values from the same sheet.
        if (sourceLabelControl != null) {
            previewControl.setDataFile(sourceLabelControl.getDataFileName());
            previewControl.setDataInfo(sourceLabelControl.getDataInfo());
        }
        previewControl.getManager().labelBorderColor = ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR);
    }

    /**
     * A header counts as used when a bound name equals it or holds it inside square brackets. For
     * the header Name, both Name and Name：[Name] match, while Names and [Name2] do not; an empty
     * header never matches.
     */
    private boolean hasMatchingColumn(List columns, String headerValue) {
        if (columns == null || columns.isEmpty()) {
            return false;
        }
        if (StringUtils.isEmpty(headerValue)) {
            return false;
        }
        for (int i = 0; i < columns.size(); i++) {
            String value = (String) columns.get(i);
            if (StringUtils.isEmpty(value)) {
                continue;
            }
            if (StringUtils.equalsNullable(value, headerValue)) {
                return true;
            }
            if (value.contains(headerValue) && hasBracketedName(value, headerValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the control tree depth first. Content controls with a data source add their column
     * name once, containers recurse into their children, and anything else is ignored.
     */
    private void collectHeaders(Object source, List dest) {
        if (dest == null) {
            dest = new ArrayList<>();
        }
        if (source instanceof ContentControl) {
            ContentControl contentControl = (ContentControl) source;
            if (contentControl.hasDataSource()) {
                String columnName = contentControl.getDataColumnName();
                if (dest.contains(columnName)) {
                    return;
                }
                dest.add(columnName);
            }
            return;
        }
        if (source instanceof ContainerControl) {
            List children = ((ContainerControl) source).getChildren2().getItems();
            if (children == null || children.isEmpty()) {
                return;
            }
            for (int i = 0; i < children.size(); i++) {
                collectHeaders(children.get(i), dest);
            }
        }
    }


    private void updateSwitchTitle() {
        if (switchTitleView != null) {
            String title = ResourceUtils.getString(StringIds.wd_data_column_display_head);
            switchTitleView.setText(title);
        }
    }

    /**
     * Clears the preview and builds one control per selected column in list order, then stacks
     * them from top to bottom. A text control takes one row and a barcode, QR code or image takes
     * two; unknown types are skipped.
     */
    private void refreshLabelView() {
        if (previewControl == null) {
            return;
        }
        previewControl.removeAllChildren();
        insertedControls = new ArrayList<>();
        if (dataColumns == null || dataColumns.isEmpty()) {
            return;
        }
        List insertedList = new ArrayList<>();
        int totalRows = 0;
        for (int i = 0; i < dataColumns.size(); i++) {
            DataColumn item = (DataColumn) dataColumns.get(i);
            if(item.selected) {
                // createControl is called with a type name, and its result is cast to the matching
                // control class.
                ContentControl control = null;
                final String itemName = item.name;
                switch (item.insertType) {
                    case 1:
                        BarcodeControl barcodeControl = (BarcodeControl) previewControl.createControl("Barcode");
                        barcodeControl.setContentType(ContentControl.ContentType.Excel);
                        barcodeControl.setDataColumnName(itemName);
                        barcodeControl.setTextPosition(0);
                        control = barcodeControl;
                        insertedList.add(control);
                        totalRows += 2;
                        break;

                    case 0:
                        TextControl textControl = (TextControl) previewControl.createControl("Text");
                        textControl.setContentType(ContentControl.ContentType.Excel);
                        String displayName = showHeaderPrefix ?  itemName + "：[" + itemName + "]" : itemName;
                        textControl.setDataColumnName(displayName);
                        control = textControl;
                        insertedList.add(control);
                        totalRows++;
                        break;

                    case 2:
                        QRCodeControl qrCodeControl = (QRCodeControl) previewControl.createControl("Qrcode");
                        qrCodeControl.setContentType(ContentControl.ContentType.Excel);
                        qrCodeControl.setDataColumnName(itemName);
                        control = qrCodeControl;
                        insertedList.add(control);
                        totalRows += 2;
                        break;

                    case 3:
                        ImageControl imageControl = (ImageControl) previewControl.createControl("Image");
                        imageControl.setContentType(ContentControl.ContentType.Excel);
                        imageControl.setDataColumnName(itemName);
                        control = imageControl;
                        insertedList.add(control);
                        totalRows += 2;
                        break;

                    default:
                }
            }
        }

        if(!insertedList.isEmpty() && totalRows != 0) {
            float margin = 2.0F;
            float totalAvailableHeight = previewControl.getLogicalHeight() - (2.0F * margin);
            float totalAvailableWidth = previewControl.getLogicalWidth() - (2.0F * margin);
            // With fewer than four rows, rowHeight is still a quarter of the space, so the
            // controls keep that size instead of filling the label. Example: a logical height of
            // 30 leaves 26 after the two margins. One text and one barcode make 3 rows, raised to
            // 4, so rowHeight is 6.5; the text sits at y 2 with size 6.5 and the barcode at y 8.5
            // with size 13.
            int maxExpectedRows = Math.max(4, totalRows);
            float rowHeight = (totalAvailableHeight / maxExpectedRows);

                int currentRow = 0;
                for (int i = 0; i < insertedList.size(); i++) {
                    BaseControl itemControl = (BaseControl) insertedList.get(i);
                    itemControl.setX(margin);
                    // currentRow advances by the number of rows each control takes, so every
                    // control starts where the rows of the ones before it end.
                    itemControl.setY((currentRow * rowHeight) + margin);
                    itemControl.setHorAlignment(BaseControl.HorizontalAlignment.Left);

                    if (itemControl instanceof TextControl) {
                        itemControl.setSize(rowHeight);
                        currentRow++;
                    } else {
                        itemControl.setSize(2.0F * rowHeight);
                        currentRow += 2;
                    }

                    if (itemControl instanceof BarcodeControl) {
                        // Barcodes get a width 1.5 times their logical height; all others are
                        // stretched to the available width.
                        itemControl.setWidthValue(itemControl.getLogicalHeight() * 1.5);
                    } else {
                        itemControl.setLogicalWidth(totalAvailableWidth);
                    }
                    // insertedControls keeps the same order as the preview children.
                    insertedControls.add(itemControl);
                    previewControl.addChild(itemControl);
                }

        }
    }

    /**
     * Scans every non-greedy bracket group, so in A[x] B[y] both x and y are tested. The match is
     * exact and case-sensitive.
     */
    public boolean hasBracketedName(String text, String target) {
        Matcher matcher = Pattern.compile("\\[(.*?)\\]").matcher(text);
        while (matcher.find()) {
            String matchedContent = matcher.group(1);
            if (matchedContent != null && matchedContent.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands over the controls of the latest preview; with noData the callback gets null instead of
     * a SelectedColumns.
     */
    public void onConfirmClick() {
        if (!noData) {
            SelectedColumns columns = new SelectedColumns();
            columns.columns = insertedControls;
            if (callback != null) {
                callback.onColumnsSelected(columns);
            }
        } else if (callback != null) {
            callback.onColumnsSelected(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters: data comes before views so the adapter gets the columns, and views come
     * before the preview rebuild so previewControl exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.activity_insert_data_column, container, false);
        initData();
        setupViews(view);
        updateSwitchTitle();
        refreshLabelView();
        return view;
    }
}
