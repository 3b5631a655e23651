/*
 * Lays out a label that holds one table as a form. The form has a header row whose first three
 * cells are merged, data rows whose second and third cells are merged, and optionally a
 * third-column run over the bottom rows that holds a QR code control. attachLabel or
 * populateAssetTable must run first, because they set the label, the table and the cached geometry
 * that every setter reads. The row, header and QR setters end with relayout, which recomputes
 * heights and widths from the cached inner size, drops all merges, then reapplies alignment,
 * merges and selection. The size setters only recompute heights or widths.
 */
package ai.parse;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格排版协助类.
 */
public class TableLayoutHelper {
    public LabelControl labelControl;
    public TableControl table;
    public float width; //整个table的宽
    public float height;
    public float innerWidth; //表格内部宽
    public float innerHeight; //表格内部高
    public float firstColumnWidth; //第一列宽度
    public int rowCount;
    public boolean hasHeader;
    public boolean qrMerged;
    public int qrRowSpan;

    /**
     * Not used by any method here; setRowCount applies no bounds.
     */
    public final int minRowCount = 2;
    public final int maxRowCount = 10;

    private float cellSpacing; //单元格间距
    private float paddingX;
    private float paddingY;
    private int columnCount;
    /**
     * Selection code read by applySelection: -2 selects child 4, -1 selects the table, 0 or more
     * selects that child, and any other value clears the selection.
     */
    private int selectedIndex = -3;
    private final String headerTitle = "企业名称"; //表头标题

    private void loadLayout(LabelControl labelControl, TableControl table) {

        // With no label or table, the defaults give a 70 by 50 label, 2 padding and a 66 by 46
        // inner area with 5 rows of 3 columns.
        if (labelControl == null || table == null) {
            width = 70;
            height = 50;
            rowCount = 5;
            columnCount = 3;
            paddingX = 2f;
            paddingY = 2f;
            innerWidth = width - paddingX * 2;
            innerHeight = height - paddingY * 2;
            cellSpacing = 0.25f;
            firstColumnWidth = 15;
            qrMerged = false;
            hasHeader = true;
            qrRowSpan = 1;
            return;
        }
        this.width = labelControl.getWidth();
        this.height = labelControl.getHeight();
        this.rowCount = table.getRowCount();
        this.columnCount = table.getColumnCount();
        paddingX = table.getX();
        paddingY = table.getY();
        innerWidth = table.getLogicalWidth();
        innerHeight = table.getLogicalHeight();
        this.cellSpacing = table.getGapSize();
        // Table columns and rows are addressed from 1, while children are addressed from 0.
        this.firstColumnWidth = table.getColumnWidth(1);
        this.qrMerged = false;
        this.hasHeader = isHeaderMerged();
        this.qrRowSpan = computeQrRowSpan();
        List children = table.getChildren2().getItems();
        if (null == children || children.isEmpty()) {
            return;
        }
        // The first QR child sets the span from its row down to the last row; for example, child 8
        // in a 5-row table is in row 2, so the span is 3.
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof QRCodeControl) {
                qrMerged = true;
                int startRow = i / 3; //二维码的起始行索引
                qrRowSpan = rowCount - startRow;
                break;
            }
        }
    }

    /**
     * Re-inserts cells so the QR position follows the first merged third-column cell. When there
     * is no such run, the old QR index gets insertCell with 0. When the run starts elsewhere, the
     * old index gets 0 and the new one gets 2.
     */
    private void refreshQrSelection(List<List<ContentControl>> rowGroups, List<BaseControl> alternativeCells) {
        if (table == null) return;
        int oldQrCellIndex = findQrIndex(rowGroups);
        if (alternativeCells == null || alternativeCells.isEmpty()) {
            // 撤销二维码优先
            if (oldQrCellIndex >= 0) {
                table.insertCell(labelControl.getManager(), oldQrCellIndex, 0);
            }
        } else {
            BaseControl first = alternativeCells.get(0);
            int newIndex = table.indexOfChild(first);
            if (oldQrCellIndex != newIndex) {
                if (oldQrCellIndex >= 0) {
                    table.insertCell(labelControl.getManager(), oldQrCellIndex, 0);
                }
                table.insertCell(labelControl.getManager(), newIndex, 2);
            }
        }

    }

    private void applySelection() {
        // Does nothing unless the table has more than four children and a label is attached.
        if (table == null || table.getChildCount() <= 4 || labelControl == null) return;
        if (this.selectedIndex == -2 && table.getChildCount() > 4) {
            BaseControl title = (BaseControl) table.getChild(4);
            labelControl.getSelectionManager().select(title);
        } else if (this.selectedIndex == -1) {
            labelControl.selectControl(table);
        } else if (this.selectedIndex >= 0 && table.getChildCount() > selectedIndex) {
            BaseControl control = (BaseControl) table.getChild(selectedIndex);
            labelControl.getSelectionManager().select(control);
        } else {
            labelControl.getSelectionManager().clearSelection();
        }
    }

    private void applyCellAlignment() {
        if (table == null || table.getChildren2() == null) return;
        List<BaseControl> allChildren = table.getChildren2().getItems();
        if (null == allChildren || allChildren.isEmpty()) return;
        if (columnCount == 0 || rowCount == 0) return;

        for (int i = 0; i < allChildren.size(); i++) {
            BaseControl childControl = (BaseControl) table.getChild(i);
            ContentControl content = (ContentControl) childControl;
            // Child 0 is the header cell: it is centred when a header exists and stretched
            // otherwise.
            if (i == 0) {
                if (hasHeader) {
                    //标题应该居中
                    content.setHorAlignment(BaseControl.HorizontalAlignment.Center);
                } else {
                    content.setHorAlignment(BaseControl.HorizontalAlignment.Stretch);
                }
                continue;
            }
            // Column position is i % 3; for example, child 7 is in column 1 and is left-aligned.
            int columnIndex = i % 3;
            if (columnIndex == 0) {
                content.setHorAlignment(BaseControl.HorizontalAlignment.Stretch);
            } else if (columnIndex == 1) {
                content.setHorAlignment(BaseControl.HorizontalAlignment.Left);
            } else {
                content.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            }
        }
    }

    private void refreshTable() {
        // All merges are dropped here so applyMerges can rebuild them from the current row count,
        // header and QR settings.
        table.clearMerges();
    }

    private void updateColumnWidths() {

        float firstColumnWidth = clampFirstColumnWidth();
        table.setColumnWidthFloat(1, firstColumnWidth);

        // With the defaults, the row height is (46 - 6 * 0.25) / 5 = 8.9, since rowCount + 1 gaps
        // surround the rows.
        float rowHeight = (innerHeight - (rowCount + 1) * cellSpacing) / rowCount;
        float qrWidth = rowHeight + cellSpacing;
        // A span of k rows covers k row heights plus k - 1 gaps, so with span 1 the QR column is
        // square with a row (8.9).
        float column3Width = qrRowSpan * qrWidth - cellSpacing;
        // The QR column is capped at 30% of the inner width (19.8 by default).
        column3Width = Math.min(column3Width, innerWidth * 0.3f);
        // Column 2 takes the remaining width after four gaps: 66 - 15 - 8.9 - 1 = 41.1 with the
        // defaults.
        float column2Width = innerWidth - firstColumnWidth - column3Width - cellSpacing * 4;
        table.setColumnWidthFloat(2, column2Width);
        table.setColumnWidthFloat(3, column3Width);
    }

    private void updateRowHeights() {
        float gap = cellSpacing;
        // Every row gets the same height, so any per-row heights set elsewhere are overwritten.
        float cellH = (innerHeight - (rowCount + 1) * gap) / rowCount;
        for (int i = 0; i < rowCount; i++) {
            table.setRowHeightFloat(i + 1, cellH);
        }
    }

    private void setInnerHeight(float height) {
        this.innerHeight = height;
        updateRowHeights();
    }

    private void setInnerWidth(float width2) {
        this.innerWidth = width2;
        // Unlike setInnerHeight, this also pushes the new width to the table before the columns
        // are recomputed.
        table.setLogicalWidth(width2);
        updateColumnWidths();
    }

    private List<List<ContentControl>> groupRows() {
        List<List<ContentControl>> groups = new ArrayList<>();
        if (table == null) return groups;
        List<ContentControl> buffer = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            BaseControl child = (BaseControl) table.getChild(i);
            if (!(child instanceof ContentControl)) continue;
            ContentControl contentControl = (ContentControl) child;
            buffer.add(contentControl);
            // Rows are cut by child index, not by how many controls were kept. A row that lost a
            // non-ContentControl child is shorter, which mergeRows skips. A trailing partial row
            // is dropped, and columnCount must not be zero.
            if (i % columnCount == columnCount - 1) { //按行分组
                groups.add(buffer);
                buffer = new ArrayList<>();
            }
        }
        return groups;
    }

    /**
     * Scans row by row and returns the child index of the first QR control, or -1 if there is
     * none.
     */
    private int findQrIndex(List<List<ContentControl>> rowGroups) {
        if (table == null) return -1;
        if (null == rowGroups || rowGroups.isEmpty()) return -1;
        for (List<ContentControl> rowGroup : rowGroups) {
            for (BaseControl control : rowGroup) {
                if (control instanceof QRCodeControl) {
                    return table.indexOfChild(control);
                }
            }
        }
        return -1;
    }

    private int computeQrRowSpan() {
        // Any span other than 1 is found only when the table's last cell is not merged.
        if (!isLastCellUnmerged()) return 1;
        if (table.getChildren2() == null) return 1;
        List<BaseControl> children = table.getChildren2().getItems();
        if (null == children) return 1;
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof QRCodeControl) {
                // Uses the table's live column count, whereas loadLayout divides by a fixed 3.
                int first_qr_row = i / table.getColumnCount();
                return rowCount - first_qr_row;
            }
        }
        return 1;
    }

    /**
     * Returns how many leading row groups get their value cells merged in pairs; the rest form the
     * QR run. For example, 5 rows with a span of 3 give 2.
     */
    private int computeRemovalCount() {
        int rows = rowCount;
        if (!qrMerged) {
            return rows;
        }
        int qrRows = qrRowSpan;
        if (rows > qrRows) {
            return rows - qrRows;
        }
        // When the span covers every row, it is shrunk: to rows - 1 when the header needs row 0,
        // otherwise to all rows with nothing paired. This overwrites qrRowSpan as a side effect.
        if (hasHeader) {
            qrRowSpan = rows - 1;
            return 1;
        }
        qrRowSpan = rows;
        return 0;
    }

    private boolean isLastCellUnmerged() {
        BaseControl last = table.getLastChild();
        // Relies on getLastChild not being null, so the table must have children.
        return table.getMergeTypeOf(last) == TableControl.MergeType.NotMerged;
    }

    private boolean isHeaderMerged() {
        BaseControl title = (BaseControl) table.getChild(0);
        return table.getMergeTypeOf(title) != TableControl.MergeType.NotMerged;
    }

    private void initHeader() {
        TextControl headerText = (TextControl) table.getChild(0);
        headerText.setHorAlignment(BaseControl.HorizontalAlignment.Center);
        headerText.setContent(headerTitle);
        mergeHeaderCells();
    }

    private List<BaseControl> mergeRows(final List<List<ContentControl>> rows, int removalCount) {
        List<BaseControl> alternativeCells = new ArrayList<>();
        if (rows == null || rows.isEmpty()) {
            return alternativeCells;
        }
        int startIndex = 0;
        // Row group 0 is the header, so with a header the pair merges start from group 1, although
        // removalCount still counts group 0.
        if (hasHeader) {
            startIndex = 1;
            mergeHeaderCells();
        }

        for (int i = startIndex; i < rows.size(); i++) {
            List<ContentControl> row = rows.get(i);
            if (row == null || row.size() != columnCount) {
                continue;
            }
            if (i < removalCount) {
                List<BaseControl> selection = new ArrayList<>();
                BaseControl orgName = row.get(1);
                BaseControl orgValue = row.get(2);
                selection.add(orgName);
                selection.add(orgValue);
                table.mergeSelection(selection);
            } else {
                BaseControl org = row.get(2);
                alternativeCells.add(org);
            }
        }
        return alternativeCells;
    }

    private void applyMerges() {
        List<List<ContentControl>> rows = groupRows();
        if (rows.isEmpty()) {
            return;
        }
        int removalCount = computeRemovalCount();
        List<BaseControl> alternativeCells = mergeRows(rows, removalCount);
        // All collected third cells are merged into a single block, and then the QR control is
        // moved to match it.
        if (!alternativeCells.isEmpty()) {
            table.mergeSelection(alternativeCells);
        }
        refreshQrSelection(rows, alternativeCells);
    }

    private void mergeHeaderCells() {
        // Always merges children 0 to 2, which matches a three-column header row.
        if (table == null) return;
        List<BaseControl> selection = new ArrayList<>();
        selection.add((BaseControl) table.getChild(0));
        selection.add((BaseControl) table.getChild(1));
        selection.add((BaseControl) table.getChild(2));
        table.mergeSelection(selection);
    }

    public void relayout() {
        if (table == null) {
            return;
        }
        updateRowHeights();
        updateColumnWidths();
        refreshTable();
        applyCellAlignment();
        applyMerges();
        // Selection is restored last because clearing and rebuilding merges changes which controls
        // are present.
        applySelection();
    }

    public void attachLabel(LabelControl lbl) {
        if (lbl == null) {
            return;
        }
        labelControl = lbl;
        List<BaseControl> children = labelControl.getChildren2() == null ? null : labelControl.getChildren2().getItems();
        if (children == null) {
            loadLayout(labelControl, table);
            return;
        }
        // Takes the first TableControl child. If none is found, the table field keeps its earlier
        // value, and a null table makes loadLayout fall back to defaults.
        for (BaseControl ctrl : children) {
            if (ctrl instanceof TableControl) {
                table = (TableControl) ctrl;
                break;
            }
        }
        loadLayout(labelControl, table);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        applySelection();
    }

    /**
     * Each true call inserts a row and each false call removes row 1, so calls must alternate with
     * the table's actual state.
     */
    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
        if (hasHeader) {
            // 增加一个表头
            table.insertRow(1);
            rowCount += 1;
            TextControl headerText = (TextControl) table.getChild(0);
            headerText.setContent(headerTitle);
            headerText.setHorAlignment(BaseControl.HorizontalAlignment.Center);
        } else {
            // 删除表头
            table.removeRow(1);
            rowCount -= 1;
        }
        relayout();
    }

    public void setHeight(float height) {
        this.height = height;
        labelControl.setLabelHeight(this.height);
        // The inner height excludes top and bottom padding, for example 50 - 2 * 2 = 46.
        setInnerHeight(this.height - paddingY * 2); //去除上下两个padding
    }

    public void setWidth(float width) {
        this.width = width;
        labelControl.setLabelWidth(width);
        setInnerWidth(this.width - paddingX * 2); //去除左右两个padding
    }

    public void setQrRowSpan(int span) {
        // Clamping of the span happens in relayout through computeRemovalCount, so the stored
        // value may change.
        qrRowSpan = span;
        updateColumnWidths();
        relayout();
    }

    public void setQrMerged(boolean qrMerged) {
        this.qrMerged = qrMerged;
        // The span is reset to 1 on every toggle, whichever way it goes.
        qrRowSpan = 1;
        relayout();
    }

    public void setRowCount(int newRC) {
        if (rowCount == newRC) {
            return;
        }
        if (rowCount > newRC) { //数据条数减少
            // Rows are removed from the bottom up, so shrinking from 5 to 3 removes row 5 and then
            // row 4.
            for (int i = rowCount - 1; i >= newRC; i--) {
                table.removeRow(i + 1);
                rowCount -= 1;
            }
        } else { //增加数据条数
            for (int i = rowCount; i < newRC; i++) {
                table.insertRow(i + 1);
                rowCount += 1;
            }
        }
        relayout();
    }

    public void setFirstColumnWidth(float col1W) {
        float nowWidth = table.getColumnWidth(1);
        // The request is compared before clamping, so an out-of-range request that clamps to the
        // current width still writes both columns.
        if (nowWidth == col1W) {
            return;
        }
        float nowCol2Width = table.getColumnWidth(2);
        firstColumnWidth = col1W;
        firstColumnWidth = clampFirstColumnWidth();
        table.setColumnWidthFloat(1, firstColumnWidth);
        // Column 2 absorbs the change so the total stays the same: a request of 30 clamps to 22,
        // and 41.1 + (15 - 22) = 34.1.
        table.setColumnWidthFloat(2, nowCol2Width + (nowWidth - firstColumnWidth));
    }

    /**
     * 填充办公资产表格
     */
    public void populateAssetTable(LabelControl lbl) {
        if (lbl == null) {
            return;
        }
        // The asset table is always built at the default size, whatever the label's current size
        // is.
        loadLayout(null, null); //使用默认值
        labelControl = lbl;
        labelControl.setLockMovement(true);
        labelControl.setLabelName("办公资产");
        table = (TableControl) labelControl.createControl("Table");
        table.setX(paddingX);
        table.setY(paddingY);
        table.setLogicalWidth(innerWidth);
        table.setSize(innerHeight);
        table.fitToSizeFloat(cellSpacing);
        table.setRowCount(rowCount);
        table.setColumnCount(columnCount);
        setWidth(width);
        setHeight(height);
        if (hasHeader) initHeader();

        List<String> firstCol = new ArrayList<>();
        firstCol.add("资产名称");
        firstCol.add("资产编号");
        firstCol.add("所属部门");
        firstCol.add("存放地点");
        List<BaseControl> rowMergeControl = new ArrayList<>(); //相邻两个单元格为一个值对
        for (int i = 3; i < rowCount * columnCount; i++) {
            TextControl childControl = (TextControl) table.getChild(i);
            int columnIndex = i % 3;
            if (columnIndex == 0) { //第一列文本
                // i / 4 picks the caption for each row: children 3, 6, 9 and 12 get captions 0 to
                // 3 in the default 5-row table.
                childControl.setContent(firstCol.get(i / firstCol.size()));
                childControl.setHorAlignment(BaseControl.HorizontalAlignment.Stretch);
            } else {
                childControl.setHorAlignment(BaseControl.HorizontalAlignment.Left);
                rowMergeControl.add((BaseControl) table.getChild(i));
            }
            // At the third column, the row's two collected value cells are merged and the buffer
            // starts again for the next row.
            if (columnIndex == 2) {
                //合并每行的后两列
                table.mergeSelection(rowMergeControl);
                rowMergeControl = new ArrayList<>();
            }
        }
        // The table is attached to the label only after all its cells are set up.
        labelControl.addChild(table);
    }

    public float maxColumnWidth() {
        // Truncated to a whole number, so 66 / 3 gives 22.
        return (int) (innerWidth / 3f);
    }

    public float minColumnWidth() {
        return (int) (5f);
    }

    /**
     * Stores the clamped value back into firstColumnWidth as well as returning it.
     */
    public float clampFirstColumnWidth() {
        float maxWidth = maxColumnWidth();
        float minWidth = minColumnWidth();
        firstColumnWidth = Math.min(Math.max(firstColumnWidth, minWidth), maxWidth);
        return firstColumnWidth;
    }
}
