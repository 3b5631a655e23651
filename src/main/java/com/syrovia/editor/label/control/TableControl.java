/*
 * Implements a label table: a container whose children form a row-major grid of cells, sized by
 * per-row heights and per-column widths, with rectangles of cells that can be merged into one. The
 * row and column counts, the height and width lists, the line width and the merge rectangles are
 * all properties. Editing methods such as insertColumn, removeRow, setColumnCount and
 * mergeSelection update those lists and the child list together, then rescale sizes through
 * distributeColumnWidths and distributeRowHeights. clearPropertyState rebuilds a CellLayout that
 * places each child, hides covered or surplus cells and collects the separator strips that onDraw
 * and drawChild paint. Merge rectangles hold rows in left/right and columns in top/bottom, 1-based
 * and inclusive, while cell Points hold the column in x and the row in y.
 */
package com.syrovia.editor.label.control;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.manager.SelectionManager.SelectedType;
import com.syrovia.editor.label.parser.FloatList;
import com.syrovia.editor.label.parser.RectList;
import com.syrovia.editor.label.utils.EditorLength;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.observe.ClassRegistry.ClassInfo;
import app.observe.Property;
import app.observe.XmlTagSerializer;
import app.observe.XmlTagSerializer.TagCreator;
import app.observe.XmlTagSerializer.TypeContext;

import org.xmlpull.v1.XmlSerializer;

/**
 * 表格对象，表格中的所有项都是 ContentControl
 *
 * @ClassName: TableControl
 */
public class TableControl extends ContainerControl {

    /**
     * 表格的宽度
     */
    public static final Property tableWidth = new Property(TableControl.class, /* postfix = */ BaseControl.widthProperty, /* defaultValue = */ 25F);

    /**
     * 表格的高度
     */
    public static final Property tableHeight = new Property(TableControl.class, /* postfix = */ BaseControl.heightProperty, /* defaultValue = */ 10.75F);

    /**
     * 线宽
     */
    public static final Property lineWidth = new Property(TableControl.class, /* postfix = */ "lineWidth", /* defaultValue = */ 0.25F, 4098);

    /**
     * 表格的行数
     */
    public static final Property rowCount = new Property(TableControl.class, /* postfix = */ "rows;row;rowCount", /* defaultValue = */ 2, 4130);

    /**
     * 表格的列数
     */
    public static final Property colCount = new Property(TableControl.class, /* postfix = */ "cols;col;colCount", /* defaultValue = */ 3, 4130);

    /**
     * 每行高度的列表
     */
    public static final Property rowHeights = new Property(TableControl.class, /* postfix = */ "rowHeight", /* defaultValue = */ null, 4098, /* converter = */ FloatList.converter);

    /**
     * 每列宽度的列表
     */
    public static final Property colWidths = new Property(TableControl.class, /* postfix = */ "colWidth", /* defaultValue = */ null, 4098, /* converter = */ FloatList.converter);

    /**
     * 已经合并的单元格列表
     */
    public static final Property mergedRects = new Property(TableControl.class, /* postfix = */ "group", /* defaultValue = */ null, 4130, /* converter = */ RectList.converter);

    /**
     * 本对象的类型信息
     */
    protected static final ClassInfo classInfo = new ClassInfo(TableControl.class, new TagCreator() {
        // Creates a table bound to the settings object that the type context passes in, so a
        // "Table" tag is read back as a TableControl.
        @Override
        public Object create(TypeContext tc) {
            return new TableControl((LabelViewSettings) tc);
        }

        @Override
        public String getTagName() {
            return "Table";
        }

    });

    /**
     * Orders merge rectangles by descending left (first row), then descending top (first column);
     * r2 minus r1 gives the reverse order. For example, rows 3..4 sort before rows 1..2.
     */
    public static final Comparator RECT_LEFT_COMPARATOR = new Comparator() {
        public int compareRects(Rect r1, Rect r2) {
            int ret = r2.left - r1.left;
            if (ret == 0)
                ret = r2.top - r1.top;
            return ret;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareRects((Rect) o1, (Rect) o2);
        }

    };

    /**
     * Tests a cell Point against a merge rectangle: the point's y (row) is checked against
     * left/right and its x (column) against top/bottom, with both bounds inclusive.
     */
    protected static boolean containsPoint(Rect rt, Point pt) {
        return pt.y >= rt.left && pt.y <= rt.right && pt.x >= rt.top && pt.x <= rt.bottom;
    }

    /**
     * Inclusive overlap test. Rectangles that only share a boundary row or column still count as
     * intersecting, because the comparison is strict greater-than.
     */
    protected static boolean intersects(Rect r1, Rect r2) {
        if (Math.max(r1.left, r2.left) > Math.min(r1.right, r2.right) || Math.max(r1.top, r2.top) > Math.min(r1.bottom, r2.bottom))
            return false;

        return true;
    }

    /**
     * A rectangle counts as empty only when an end is below its start. Bounds are inclusive, so a
     * single cell with left == right is not empty.
     */
    protected static boolean isEmptyRect(Rect rt) {
        return rt.right < rt.left || rt.bottom < rt.top;
    }

    /**
     * True only when the rectangle spans at least two cells. It may be wider than one along either
     * axis, provided the other axis is not inverted. A single cell (1,1,1,1) is not valid, so it
     * is never kept as a merge.
     */
    protected static boolean isValidRect(Rect rt) {
        return rt.right > rt.left && rt.bottom >= rt.top || rt.right >= rt.left && rt.bottom > rt.top;
    }

    /**
     * Clips r1 to r2 by taking the larger starts and smaller ends; the result may be inverted
     * (empty) when the two do not overlap.
     */
    protected static Rect intersectRects(Rect r1, Rect r2) {
        return new Rect(//
                /* left = */ Math.max(r1.left, r2.left), //
                /* top = */Math.max(r1.top, r2.top), //
                /* right = */ Math.min(r1.right, r2.right), //
                /* bottom = */ Math.min(r1.bottom, r2.bottom)//
        );
    }

    /**
     * Converts a merge rectangle's first row and column into a cell Point, so x takes top (column)
     * and y takes left (row).
     */
    protected static Point topLeftPoint(Rect rt) {
        return new Point(rt.top, rt.left);
    }

    /**
     * Builds a rectangle spanning two cell Points, with rows (y) in left/right and columns (x) in
     * top/bottom; passing the same point twice gives a single-cell rectangle.
     */
    protected static Rect rectFromPoints(Point pt1, Point pt2) {
        return new Rect(pt1.y, pt1.x, pt2.y, pt2.x);
    }

    /**
     * Grows rt in place so that it includes row x and column y. An empty rectangle, such as the
     * (31,31,0,0) starting value, collapses onto that single cell instead of being unioned.
     */
    protected static void expandRectTo(Rect rt, int x, int y) {
        if (rt == null)
            return;

        if (isEmptyRect(rt)) {
            rt.left = rt.right = x;
            rt.top = rt.bottom = y;
        } else {
            if (rt.left > x)
                rt.left = x;

            if (rt.right < x)
                rt.right = x;

            if (rt.top > y)
                rt.top = y;

            if (rt.bottom < y)
                rt.bottom = y;
        }
    }

    /**
     * Same as expandRectTo, but takes a cell Point, whose y is the row and x the column. A null
     * rectangle or point leaves the rectangle unchanged.
     */
    protected static void expandRectToPoint(Rect rt, Point pt) {
        if (rt == null || pt == null)
            return;

        if (isEmptyRect(rt)) {
            rt.left = rt.right = pt.y;
            rt.top = rt.bottom = pt.x;
        } else {
            if (rt.left > pt.y)
                rt.left = pt.y;

            if (rt.right < pt.y)
                rt.right = pt.y;

            if (rt.top > pt.x)
                rt.top = pt.x;

            if (rt.bottom < pt.x)
                rt.bottom = pt.x;
        }
    }

    /**
     * Unions rtSrc into rtDst in place; when rtDst is still empty it is replaced by a copy of
     * rtSrc, so the starting value adds nothing to the result.
     */
    protected static void unionRect(Rect rtDst, Rect rtSrc) {
        if (rtDst == null || rtSrc == null)
            return;

        if (isEmptyRect(rtDst)) {
            rtDst.left = rtSrc.left;
            rtDst.top = rtSrc.top;
            rtDst.right = rtSrc.right;
            rtDst.bottom = rtSrc.bottom;
        } else {
            if (rtDst.left > rtSrc.left)
                rtDst.left = rtSrc.left;

            if (rtDst.right < rtSrc.right)
                rtDst.right = rtSrc.right;

            if (rtDst.top > rtSrc.top)
                rtDst.top = rtSrc.top;

            if (rtDst.bottom < rtSrc.bottom)
                rtDst.bottom = rtSrc.bottom;
        }
    }

    /**
     * Converts a merge rectangle's last row and column into a cell Point: x takes bottom (column)
     * and y takes right (row).
     */
    protected static Point bottomRightPoint(Rect rt) {
        return new Point(rt.bottom, rt.right);
    }

    /**
     * Maps each child index to a map from a type code (0 text, 1 barcode, 2 QR code, 3 image) to a
     * control; rebuildControlMap fills it and insertCell reads it.
     */
    private Map controlsByCell;

    /**
     * Rebuilds controlsByCell from scratch, so each entry holds only the child now at that index,
     * under its own type code. Children of none of the four types get an empty inner map.
     */
    private void rebuildControlMap() {
        controlsByCell = new HashMap();

        List children = getChildren2().getItems();
        if (children != null && children.size() > 0) {
            for (int j = 0; j < children.size(); j++) {
                ContentControl control = (ContentControl) children.get(j);
                Map menus = new HashMap();

                //文本
                if (control instanceof TextControl)
                    menus.put(/*key=*/0, control);

                //一维码
                else if (control instanceof BarcodeControl)
                    menus.put(/*key=*/1, control);

                //二维码
                else if (control instanceof QRCodeControl)
                    menus.put(/*key=*/2, control);

                //图片
                else if (control instanceof ImageControl)
                    menus.put(/*key=*/3, control);

                // Keyed by list position j, so the entries match the row-major cell index that
                // insertCell receives.
                controlsByCell.put(/*key=*/j, menus);
            }
        }
    }

    /**
     * @Fields cellLayout : 单元格布局的缓存
     */
    protected CellLayout cellLayout;

    /**
     * 构造函数
     *
     * @param manager UI配置对象
     */
    public TableControl(LabelViewSettings manager) {
        // Children are held by the container under the "Cells" tag, while the table itself is read
        // and written as "Table".
        super(manager, /* tagName = */ "Cells");
    }

    /**
     * 单元格在表格中的合并关系类型
     */
    public enum MergeType {
        /**
         * 未合并
         */
        NotMerged,
        /**
         * 合并的主单元
         */
        MergedMaster,
        /**
         * 合并的从属单元格
         */
        MergedClient,
    }

    /**
     * 获取表格的行数
     *
     * @return 行数
     */
    public int getRowCount() {
        // Reads the stored rowCount property; setRowCount and setDirty keep it in the range 1 to
        // 30.
        return getInt(rowCount);
    }

    /**
     * Layout worked out once from the current properties. The constructor sets each child's
     * visibility, position and size, and records per-cell bounds and separator strips for drawing.
     */
    protected class CellLayout {
        /**
         * Separator strips as RectF values that have gone through the manager's pixelsToMm; onDraw
         * fills each one.
         */
        protected final DzArrayList separators = new DzArrayList();
        /**
         * Maps each laid-out child to the full, un-inset rectangle of its cell or merged area;
         * drawChild fills this area.
         */
        protected final Map cellBounds = new HashMap();
        protected final int rowTotal;
        protected final int colTotal;

        /**
         * Cell area given as origin plus size; stored as left, top, right and bottom.
         */
        class CellBounds {
            final RectF bounds;

            CellBounds(float x, float y, float w, float h) {
                bounds = new RectF(x, y, w + x, h + y);
            }
        }

        /**
         * Returns null for a null child and for children the layout did not place, such as covered
         * or surplus cells.
         */
        CellBounds getCellBounds(BaseControl child) {
            if (child == null)
                return null;

            if (!cellBounds.containsKey(child))
                return null;

            return (CellBounds) cellBounds.get(child);
        }

        /**
         * Builds the layout in four passes: mark merged cells, set visibility, position children
         * and measure the separator runs. It reads the property lists, so it has to be rebuilt
         * after any of them changes.
         */
        protected CellLayout() {
            FloatList rowHeightList = getRowHeights();
            FloatList colWidthList = getColumnWidths();
            // The child stride is the stored column-width list's size, which can be larger than
            // the column count after a shrink.
            int colCount = colWidthList.size();

            int _rowTotal = rowTotal = getRowCount();
            int _colTotal = colTotal = getColumnCount();
            // Whole-table rectangle (rows 1..rowTotal, columns 1..colTotal). It clips merges and
            // is also stored by identity in spanRects to mark a covered cell.
            Rect tableRect = new Rect(1, 1, _rowTotal, _colTotal);
            // spanRects[row][col] is null for a normal cell, the merge rectangle for a merge's
            // top-left (master) cell, and tableRect for any other cell inside a merge.
            Rect[][] spanRects = new Rect[_rowTotal][];
            // spanRows[r][c] marks that the horizontal line below row r in column c lies inside a
            // merge; spanCols[r][c] marks the same for the vertical line to the right of column c
            // in row r.
            boolean[][] spanRows = new boolean[_rowTotal][];
            boolean[][] spanCols = new boolean[_rowTotal][];
            for (int row = 0; row < _rowTotal; row++) {
                spanRects[row] = new Rect[_colTotal];
                spanRows[row] = new boolean[_colTotal];
                spanCols[row] = new boolean[_colTotal];
            }

            RectList mergedRects = (RectList) getPropertyValue(TableControl.mergedRects);
            int itemCount = mergedRects.size();
            // Processed from last to first, so when merges overlap, the lower-indexed rectangle
            // writes last and keeps its master cell.
            for (int k = itemCount - 1; k >= 0; --k) {
                Rect rect = intersectRects(mergedRects.get(k), tableRect);
                if (isValidRect(rect)) {
                    // Rectangle bounds are 1-based and inclusive, so the 0-based loops run from
                    // start minus one up to the end exclusive.
                    for (int row = rect.left - 1; row < rect.right; ++row) {
                        for (int col = rect.top - 1; col < rect.bottom; ++col)
                            spanRects[row][col] = tableRect;
                    }
                    // Restores the master cell after the whole area has been marked as covered, so
                    // only the top-left cell keeps the merge rectangle.
                    spanRects[rect.left - 1][rect.top - 1] = rect;
                }
            }

            // Walks every stored child slot, including rows and columns beyond the current counts;
            // those surplus cells are set Gone, covered cells Invisible and the rest Visible.
            for (int row = rowHeightList.size() - 1; row >= 0; --row) {
                for (int col = colCount - 1; col >= 0; --col) {
                    // Row-major index with the stored width-list size as the stride; for example,
                    // row 1, column 2 with 3 stored widths gives index 5.
                    int index = row * colCount + col;
                    Object item = getChild(index);
                    if (!(item instanceof BaseControl))
                        continue;
                    BaseControl child = (BaseControl) item;
                    if ((row >= rowTotal) || (col >= colTotal)) {
                        child.setVisibility(Visibility.Gone);
                        continue;
                    }

                    Rect rect = spanRects[row][col];
                    if (rect == tableRect)
                        child.setVisibility(Visibility.Invisible);
                    else
                        child.setVisibility(Visibility.Visible);
                }
            }

            // Positions advance from the gap size: each cell starts one line width after the
            // previous cell's end, and the first starts one line width in from the table edge.
            float x, y, w, h, _w, _h;
            float gapSize = getGapSize();
            y = gapSize;
            for (int row = 0; row < rowTotal; ++row) {
                x = gapSize;
                h = rowHeightList.get(row).value;
                for (int col = 0; col < colTotal; ++col) {
                    w = colWidthList.get(col).value;
                    Rect rect = spanRects[row][col];
                    _w = w;
                    _h = h;
                    // Covered cells are skipped here but still advance x, so the columns to the
                    // right keep their places.
                    if (rect != tableRect) {
                        int index = row * colCount + col;
                        Object item = getChild(index);
                        if (item instanceof BaseControl) {
                            BaseControl child = (BaseControl) item;
                            // For a master cell, the extra widths and heights of the merged area
                            // are added with one gap for each inner line. For example, columns
                            // 2..3 with widths 8 and 8 and a gap of 0.25 give 16.25.
                            if (rect != null) {
                                _w = w;
                                // The 1-based c from top to bottom-1 reads the 0-based widths of
                                // the following columns, and it marks vertical lines
                                // top-1..bottom-2, so the merge's right edge keeps its line.
                                for (int c = rect.top; c < rect.bottom; ++c) {
                                    _w += colWidthList.get(c).value + gapSize;
                                    for (int r = rect.left - 1; r < rect.right; ++r)
                                        spanCols[r][c - 1] = true;
                                }

                                _h = h;
                                // Same pattern for rows: the heights of the extra rows are added,
                                // and the horizontal lines inside the merge are marked so that no
                                // separator is drawn there.
                                for (int r = rect.left; r < rect.right; ++r) {
                                    _h += rowHeightList.get(r).value + gapSize;
                                    for (int c = rect.top - 1; c < rect.bottom; ++c)
                                        spanRows[r - 1][c] = true;
                                }
                            }

                            // Insets the child by 0.5 on each side when the cell is at least 1.5
                            // wide. A cell between 0.5 and 1.5 gets a centred 0.5 width, and a
                            // narrower one gets 0.5 at its left edge. For example, a width of 1.0
                            // gives x + 0.25 and width 0.5.
                            if (_w >= 1.5F) {
                                child.setX(x + 0.5f);
                                child.setWidth(_w - 1.0f);
                            } else if (_w >= 0.5F) {
                                child.setX(x + (_w - 0.5F) / 2.0F);
                                child.setWidth(0.5F);
                            } else {
                                child.setX(x);
                                child.setWidth(0.5F);
                            }
                            // Same inset rule vertically: 0.5 top and bottom when there is room,
                            // otherwise a fixed height of 0.5.
                            if (_h >= 1.5F) {
                                child.setY(y + 0.5F);
                                child.setHeight(_h - 1.0f);
                            } else if (_h >= 0.5F) {
                                child.setY(y + (_h - 0.5F) / 2.0F);
                                child.setHeight(0.5F);
                            } else {
                                child.setY(y);
                                child.setHeight(0.5F);
                            }
                            // Stores the un-inset area so that the cell fill covers the whole cell
                            // up to the separator lines.
                            cellBounds.put(child, new CellBounds(x, y, _w, _h));
                        }
                    }
                    // Advances by the column's own width plus one gap whether or not the cell was
                    // drawn; merged widths only affect the master's size.
                    x += w + gapSize;
                }
                y += h + gapSize;
            }

            // Horizontal separators come first, one scan for each line between two rows, split
            // into runs that stop wherever a merge crosses the line.
            DzArrayList separatorsPixels = new DzArrayList();
            float sepStart;
            // Starting at 0, after adding a row's height and gap y is the top of the gap strip
            // below that row. For example, a height of 5 and a gap of 0.25 give 5.25.
            y = 0;
            for (int row = 0; row < rowTotal - 1; ++row) {
                y += rowHeightList.get(row).value + gapSize;
                x = gapSize;
                int col = 0;
                // Each pass of the outer loop first skips columns whose line is inside a merge,
                // then extends a run until the next such column or the last column.
                while (col < colTotal) {
                    // 跳过行方向被合并的单元格，查找分隔线的起点
                    while (col < colTotal) {
                        w = colWidthList.get(col).value;
                        if (!spanRows[row][col])
                            break;
                        ++col;
                        x += w + gapSize;
                    }
                    if (col >= colTotal)
                        break;
                    // x is now the left edge of the first column whose line is not hidden, so the
                    // run starts after the preceding vertical gap.
                    sepStart = x;
                    // 查找分隔线的终点
                    while (col < colTotal) {
                        w = colWidthList.get(col).value;
                        // The run ends at the left edge of the merged column, so it also covers
                        // the vertical gap just before that column.
                        if (spanRows[row][col]) {
                            separatorsPixels.add(new RectF(sepStart, y, x, y + gapSize));
                            break;
                        }
                        ++col;
                        x += w + gapSize;
                    }
                    // A run reaching the last column stops one gap short of the end, where the
                    // outer border drawn by onDraw takes over. For example, three widths of 8 with
                    // a gap of 0.25 end at 24.75.
                    if (col >= colTotal)
                        separatorsPixels.add(new RectF(sepStart, y, x - gapSize, y + gapSize));
                }
            }
            // Vertical separators use the same run logic with rows and columns swapped, reading
            // spanCols.
            x = 0;
            for (int col = 0; col < colTotal - 1; ++col) {
                x += colWidthList.get(col).value + gapSize;
                y = gapSize;
                int row = 0;
                while (row < rowTotal) {
                    // 跳过列方向被合并的单元格，查找分隔线的起点
                    while (row < rowTotal) {
                        h = rowHeightList.get(row).value;
                        if (!spanCols[row][col])
                            break;
                        ++row;
                        y += h + gapSize;
                    }
                    if (row >= rowTotal)
                        break;
                    sepStart = y;
                    // 查找分隔线的终点
                    while (row < rowTotal) {
                        h = rowHeightList.get(row).value;
                        if (spanCols[row][col]) {
                            separatorsPixels.add(new RectF(x, sepStart, x + gapSize, y));
                            break;
                        }
                        ++row;
                        y += h + gapSize;
                    }
                    if (row >= rowTotal)
                        separatorsPixels.add(new RectF(x, sepStart, x + gapSize, y - gapSize));
                }
            }

            // All strips are converted with the manager's pixelsToMm before being stored, the same
            // conversion that onDraw applies to the stroke width.
            LabelViewSettings vs = getManager();
            for (Object item : separatorsPixels) {
                RectF rtSep = (RectF) item;
                separators.add(new RectF(//
                        /* left = */ vs.pixelsToMm(rtSep.left),//
                        /* top = */ vs.pixelsToMm(rtSep.top),//
                        /* right = */ vs.pixelsToMm(rtSep.right),//
                        /* bottom = */ vs.pixelsToMm(rtSep.bottom)//
                ));
            }
        }
    }

    /**
     * Copy of the table's list properties, trimmed to the current counts, which writeTypedProperty
     * writes while the table is being serialized.
     */
    protected class TableSnapshot {
        protected final FloatList columnWidths;
        protected final FloatList rowHeights;
        protected final RectList mergedRects;

        /**
         * The width and height lists are cloned and cut down only when they hold more entries than
         * the count; otherwise the live list object is kept.
         */
        TableSnapshot() {
            FloatList colWidthList = getColumnWidths();
            int colWidthCount = colWidthList.size();
            int colCount = getColumnCount();
            if (colWidthCount > colCount) {
                colWidthList = (FloatList) colWidthList.clone();
                colWidthList.setSize(colCount);
            }
            columnWidths = colWidthList;

            FloatList rowHeightList = getRowHeights();
            int rowHeightCount = rowHeightList.size();
            int rowCount = getRowCount();
            if (rowHeightCount > rowCount) {
                rowHeightList = (FloatList) rowHeightList.clone();
                rowHeightList.setSize(rowCount);
            }
            rowHeights = rowHeightList;

            // Merges are clipped to the table, and any that no longer span two cells are dropped.
            // The remaining ones are sorted by RECT_LEFT_COMPARATOR, so rows that start later come
            // first.
            RectList mergedRectList = (RectList) ((RectList) getPropertyValue(TableControl.mergedRects)).clone();
            Rect tableRt = new Rect(1, 1, rowCount, colCount);

            for (int i = mergedRectList.size() - 1; i >= 0; --i) {
                Rect rt = intersectRects(mergedRectList.get(i), tableRt);
                if (isValidRect(rt))
                    mergedRectList.set(i, rt);
                else
                    mergedRectList.remove(i);
            }
            mergedRectList.sort(RECT_LEFT_COMPARATOR);
            mergedRects = mergedRectList;
        }
    }

    /**
     * Non-null only between writeHeader and writeFooter; while it is set, writeTypedProperty
     * writes the three lists from it.
     */
    protected TableSnapshot snapshot2;

    /**
     * Once the base accepts the width, it is spread across the columns for an upright table, and
     * across the rows otherwise.
     */
    @Override
    public boolean setWidth(float width) {
        if (!super.setWidth(width))
            return false;
        if (isUpright())
            distributeColumnWidths(width);
        else
            distributeRowHeights(width);
        return true;
    }

    /**
     * Finds the merge containing the cell and clips it to the table. The cell is the master when
     * the clipped merge starts at that row (y) and column (x), and a client otherwise. A null
     * point or a merge clipped to one cell gives NotMerged.
     */
    public MergeType getMergeType(Point ptCell) {
        int nRectIndex = indexOfMergeRect(ptCell);
        if (nRectIndex < 0)
            return MergeType.NotMerged;

        RectList mergedRectList = (RectList) getPropertyValue(mergedRects);
        Rect rtMerged = mergedRectList.get(nRectIndex);
        rtMerged = intersectRects(rtMerged, new Rect(1, 1, getRowCount(), getColumnCount()));
        if (!isValidRect(rtMerged))
            return MergeType.NotMerged;

        return (rtMerged.left == ptCell.y && rtMerged.top == ptCell.x) ? MergeType.MergedMaster : MergeType.MergedClient;
    }

    /**
     * A child that is not in the table has no position, and so gives NotMerged.
     */
    public MergeType getMergeTypeOf(BaseControl cell) {
        return getMergeType(getCellPosition(cell));
    }

    /**
     * Empty text is rejected before any child is asked.
     */
    @Override
    public boolean canEditText(String newText) {
        if (StringUtils.isEmpty(newText))
            return false;

        // 表格只要有一个单元格能编辑文字，即返回能
        List children = getChildren2().getItems();
        if (children != null && children.size() > 0) {
            for (BaseControl item : (List<BaseControl>) children) {
                if (item.canEditText(newText))
                    return true;
            }
        }
        return false;
    }

    /**
     * 1-based row number; returns 0 outside 1..list size, where the size may be larger than the
     * row count.
     */
    public float getRowHeight(int nRow) {
        FloatList rowHeightList = getRowHeights();
        return nRow > 0 && nRow <= rowHeightList.size() ? rowHeightList.get(nRow - 1).value : 0;
    }

    /**
     * Same any-child rule as canEditText, applied to isTextValid.
     */
    @Override
    public boolean isTextValid(String text) {
        if (StringUtils.isEmpty(text))
            return false;

        // 表格只要有一个单元格的文字有效，即返回有效
        List children = getChildren2().getItems();
        if (children != null && children.size() > 0) {
            for (BaseControl item : (List<BaseControl>) children) {
                if (item.isTextValid(text))
                    return true;
            }
        }
        return false;
    }

    public FloatList getRowHeights() {
        return (FloatList) getPropertyValue(rowHeights);
    }

    /**
     * Draws the outer frame and the separators after the base drawing. It needs cellLayout, which
     * clearPropertyState creates.
     */
    @Override
    protected void onDraw(DrawContext dc) {
        super.onDraw(dc);

        // A zero or negative line width draws no lines at all.
        float gapSize = getManager().pixelsToMm(getGapSize());
        if (gapSize <= 0)
            return;

        Paint paint = dc.paint;
        paint.setStrokeWidth(gapSize);
        paint.setStyle(Style.STROKE);
        // The stroke is centred on its path, so insetting by half the width keeps the whole frame
        // inside the pixel area.
        float halfSize = gapSize / 2.0F;
        Canvas canvas = dc.canvas;
        canvas.drawRect(halfSize, halfSize, dc.pixelWidth - halfSize, dc.pixelHeight - halfSize, paint);

        // Separators are filled rectangles that already have the line's thickness, so they use
        // FILL rather than a stroke.
        paint.setStyle(Style.FILL);

        DzArrayList rects = cellLayout.separators;
        for (Object item : rects) {
            RectF rt = (RectF) item;
            canvas.drawRect(rt, paint);
        }
    }

    /**
     * Every property change except a position change shrinks the stored size to the table's
     * minimum, then spreads the logical size over the rows and columns and rebuilds the layout.
     */
    @Override
    protected void clearPropertyState(Property property) {
        super.clearPropertyState(property);
        if (property == BaseControl.xOrYProperty)
            return;

        // The minimum allows 0.5 per cell plus one line per boundary. For example, 3 columns with
        // a line width of 0.25 give 1.5 + 1.0 = 2.5.
        int rowCount = getRowCount();
        int colCount = getColumnCount();
        setStoredSize(//
                /* width = */ colCount * 0.5f + (colCount + 1) * getGapSize(), //
                /* height = */rowCount * 0.5f + (rowCount + 1) * getGapSize()//
        );
        distributeColumnWidths(getLogicalWidth());
        distributeRowHeights(getLogicalHeight());

        // The layout is replaced only after the lists are redistributed, because the CellLayout
        // constructor reads them.
        cellLayout = new CellLayout();
    }

    /**
     * Returns the child index of the first item in the settings' item list, compared by identity,
     * or -1 when either list is empty or that item is not a cell.
     */
    public int getSelectedIndex() {
        List children = getChildren2().getItems();
        if (children == null || children.size() <= 0)
            return -1;

        List selectedList = getLabelSetting().getItems();
        if (selectedList == null || selectedList.size() <= 0)
            return -1;

        Object selectedItem = selectedList.get(0);
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) == selectedItem)
                return i;
        }

        return -1;
    }

    /**
     * New children are passed on to the parent rather than added to the grid; cells are added
     * through super.addChild or insertChild instead.
     */
    @Override
    public boolean addChild(Object child) {
        return (child == null || getParent() == null) ? false : getParent().addChild(child);
    }

    /**
     * Computes the smallest rectangle holding every selected cell, with rows in left/right and
     * columns in top/bottom, or null when no cell is selected.
     */
    public Rect getSelectionBounds() {
        SelectionManager sm = getSelectionManager();
        // The (31,31,0,0) start is an empty rectangle, so the first selected cell replaces it; 31
        // is above the 30-row and 30-column limit.
        Rect rt = new Rect(31, 31, 0, 0);

        // 选择的内容不多，尝试对选中的控件进行遍历
        if (sm.getControlCount() * 4 < getRowCount() * getColumnCount()) {
            // Walks the selection list when fewer than a quarter of the cells could be selected,
            // and otherwise scans every cell. For example, a 5x6 table with 7 selected gives 28 <
            // 30, so the selection is walked; with 8 selected, 32 ≥ 30, so every cell is scanned.
            for (Object selected : sm.getControls()) {
                if (!(selected instanceof BaseControl))
                    continue;
                BaseControl control = (BaseControl) selected;
                if (control.getParent() == this)
                    expandRectToPoint(rt, getCellPosition(control));
            }
        } else {
            // The scan uses the same row-major stride as the layout (the stored width-list size)
            // and visits cells from the last to the first.
            int colCount = getColumnWidths().size();
            Object child;
            for (int row = getRowCount(); row > 0; --row) {
                for (int col = getColumnCount(); col > 0; --col) {
                    int index = (row - 1) * colCount + col - 1;
                    child = getChild(index);
                    if (!(child instanceof BaseControl))
                        continue;
                    if (((BaseControl) child).isSelected())
                        expandRectTo(rt, row, col);
                }
            }
        }
        return isEmptyRect(rt) ? null : rt;
    }

    @Override
    public boolean allowsChildren() {
        return false;
    }

    /**
     * 获取选中区域在表格中的左上角位置
     */
    public Point getSelectionTopLeft() {
        // The resulting Point holds the top-left column in x and the top-left row in y.
        Rect selectionRect = getSelectionBounds();
        return selectionRect == null ? null : topLeftPoint(selectionRect);
    }

    /**
     * Hit testing inside the table goes to dragBy rather than to the base child test.
     */
    @Override
    protected BaseControl hitTestChild(BaseControl baseControl, HitTestPosition srt, float x, float y, Map parents) {
        return dragBy(srt, x, y, parents);
    }

    /**
     * Fills the cell area before the child draws. Print mode fills black for reverse-colour cells
     * and white for the rest. In the editor, a selected cell gets the selection colour and a
     * reverse-colour cell its first draw colour or the label background. Otherwise the colour is
     * 0, which in Android's ARGB is fully transparent.
     */
    @Override
    protected void drawChild(BaseControl child, Canvas canvas, DrawResult flags) {
        LabelViewSettings manager = getManager();
        if (child.isSupportSelect()) {
            int color = 0;
            if (flags == DrawResult.Print) {
                color = child.isAntiColor() ? Color.BLACK : Color.WHITE;
            } else {
                if (flags == DrawResult.Editor && child.isSelected()) {
                    // 编辑时，某个单元格获得了选中效果，使用选中色填充该单元格
                    color = manager.getTableCellSelectedColor();
                } else if (child.isAntiColor()) {
                    // 单元格为反色，使用自定义颜色或标签背景色填充该单元格
                    int[] colors = child.getDrawColors();
                    // An empty or missing colour array falls back to the label's background
                    // colour.
                    color = (colors != null && colors.length > 0) ? colors[0] : getManager().backgroundColor;
                }
            }

            // Covered and surplus cells have no bounds in the layout and get no fill.
            CellLayout.CellBounds cell = cellLayout.getCellBounds(child);
            if (cell != null) {
                Paint handlePaint = createHandlePaint(getSelectionFlags());
                handlePaint.setColor(color);
                handlePaint.setStyle(Style.FILL);
                // 填充单元格
                RectF rtPixel = manager.rectToMm(cell.bounds);
                canvas.drawRect(rtPixel, handlePaint);
            }
        }

        // Empty text cells are not drawn, so only the cell fill appears for them.
        if (child instanceof TextControl && ((ContentControl) child).isContentEmpty())
            return;
        super.drawChild(child, canvas, flags);
    }

    /**
     * Overridden with an empty body, so the table draws no foreground of its own.
     */
    @Override
    protected void drawForeground(DrawContext dc) {
        /* 空函数体 */
    }

    @Override
    public ClassInfo getTypeInfo() {
        return classInfo;
    }

    /**
     * Uses the first child whose isTextValid accepts the text; returns null for empty text or when
     * no child accepts it.
     */
    @Override
    public String translateText(String text) {
        if (StringUtils.isEmpty(text))
            return null;

        // 调用表格中能编辑指定文字的第一个子项进行翻译
        List children = getChildren2().getItems();
        if (children != null && children.size() > 0) {
            for (BaseControl item : (List<BaseControl>) children) {
                if (item.isTextValid(text))
                    return item.translateText(text);
            }
        }
        return null;
    }

    /**
     * Hits on a child are tested with a 0.5 inset, matching the inset applied to cell controls
     * during layout.
     */
    @Override
    protected HitTestResult hitTestControl(BaseControl control, PointF pt) {
        return control.hitTestInset(pt, /*inset=*/0.5F);
    }

    /**
     * Appends one column unless the table already has 30.
     */
    public boolean addColumn() {
        int nColumns = getColumnCount();
        if (nColumns >= 30)
            return false;
        return setColumnCount(nColumns + 1);
    }

    @Override
    public int getMaxChildren() {
        return 796;
    }

    /**
     * Appends one row unless the table already has 30.
     */
    public boolean addRow() {
        int nRows = getRowCount();
        if (nRows >= 30)
            return false;

        return setRowCount(nRows + 1);
    }

    /**
     * Inserts a column before the 1-based column nColumn, copying that column's width. A value of
     * 0 or less takes the selection's top-left column, and columns+1 appends.
     */
    public boolean insertColumn(int nColumn) {
        int nColumns = getColumnCount();
        if (nColumns >= 30)
            return false;

        if (nColumn <= 0) {
            Point ptSelection = getSelectionTopLeft();
            if (ptSelection == null)
                return false;

            nColumn = ptSelection.x;
        }

        if (nColumn == getColumnCount() + 1)
            return addColumn();

        if (nColumn <= 0 || nColumn > getColumnCount())
            return false;

        // colCount is the width-list size before insertion, which serves as the child stride while
        // the new cells go in.
        FloatList columnList = getColumnWidths();
        int colCount = columnList.size();
        int rowCount = getRowHeights().size();
        int nIndex = nColumn - 1;

        // The width list grows first, so addColumn at the end finds the list already long enough
        // and adds no more cells.
        FloatList newColumnList = (FloatList) columnList.clone();
        float fWidth = newColumnList.get(nIndex).value;
        newColumnList.add(nIndex, new EditorLength(fWidth));
        setPropertyValue(colWidths, newColumnList);

        // 添加一列的控件
        BaseControl cell;
        // Rows are processed top-down, and earlier rows already hold one extra cell, so the stride
        // is colCount + 1. For example, in a 2x3 grid an insert at column 2 uses indexes 1 and 5.
        for (int row = 0; row < rowCount; ++row) {
            cell = createCell();
            insertChild(row * (colCount + 1) + nColumn - 1, cell);
        }

        // Merges entirely at or right of the new column shift one column right, merges entirely
        // left of it stay as they are, and merges that straddle it widen by one.
        boolean mergeUpdated = false;
        RectList mergedRectList = (RectList) getPropertyValue(mergedRects);
        if (mergedRectList != null && !mergedRectList.isEmpty()) {
            RectList newRects = new RectList(mergedRectList.size());
            for (Object rectItem : mergedRectList) {
                Rect rt = (Rect) rectItem;
                if (rt.top >= nColumn)
                    newRects.add(new Rect(rt.left, rt.top + 1, rt.right, rt.bottom + 1));
                else if (rt.bottom < nColumn) {
                    newRects.add(rt);
                    continue;
                } else
                    newRects.add(new Rect(rt.left, rt.top, rt.right, rt.bottom + 1));
                mergeUpdated = true;
            }
            if (mergeUpdated)
                setPropertyValue(mergedRects, newRects);
        }
        // Raises the stored column count and redistributes widths; the method returns true even if
        // this step does not succeed.
        addColumn();
        return true;
    }

    /**
     * Removing a cell keeps the grid full. A text cell is reset in place and keeps its selection
     * state. Any other control is replaced by a fresh text cell at its index, both in the children
     * and in the selection, and only then removed.
     */
    @Override
    public boolean removeChild(Object child) {
        if (child instanceof BaseControl) {
            int nIndex = indexOfChild(child);
            if (nIndex < 0)
                return false;

            BaseControl baseControl = (BaseControl) child;

            if (baseControl instanceof TextControl) {
                SelectedType st = baseControl.getSelectedType();
                baseControl.reset();
                configureCell(baseControl, /* resetDir = */true);
                baseControl.setSelectedType(st);
                return true;
            } else {
                // The new cell is inserted at the old index, which pushes the old control one
                // place on; super.removeChild then removes it by identity.
                BaseControl cell = createCell();
                insertChild(nIndex, cell);
                getSelectionManager().replaceControl(baseControl, cell);
                return super.removeChild(child);
            }
        } else {
            return super.removeChild(child);
        }
    }

    /**
     * Inserts a row above the 1-based row nRow, copying that row's height. A value of 0 or less
     * takes the selection's top-left row, and rows+1 appends.
     */
    public boolean insertRow(int nRow) {
        int nRows = getRowCount();
        if (nRows >= 30)
            return false;

        if (nRow <= 0) {
            Point ptSelection = getSelectionTopLeft();
            if (ptSelection == null)
                return false;

            nRow = ptSelection.y;
        }

        if (nRow == getRowCount() + 1)
            return addRow();

        if (nRow <= 0 || nRow > getRowCount())
            return false;

        FloatList rowList = getRowHeights();
        int colCount = getColumnWidths().size();

        FloatList newRowList = (FloatList) rowList.clone();

        int nIndex = nRow - 1;
        float fHeight = newRowList.get(nIndex).value;
        newRowList.add(nIndex, new EditorLength(fHeight));
        setPropertyValue(rowHeights, newRowList);

        // 添加一行的控件
        BaseControl cell;
        // All new cells go in at the first index of row nRow, each one pushing the previous one
        // right, so a whole row of colCount cells is inserted there.
        nIndex *= colCount;
        for (int col = 0; col < colCount; ++col) {
            cell = createCell();
            insertChild(nIndex, cell);
        }

        boolean mergeUpdated = false;
        RectList mergedRectList = (RectList) getPropertyValue(mergedRects);
        if (mergedRectList != null && !mergedRectList.isEmpty()) {
            RectList newRects = new RectList(mergedRectList.size());
            for (Object rectItem : mergedRectList) {
                Rect rt = (Rect) rectItem;
                // Merges at or below the new row shift down one, merges wholly above stay, and
                // merges that straddle it grow by one row.
                if (rt.left >= nRow)
                    newRects.add(new Rect(rt.left + 1, rt.top, rt.right + 1, rt.bottom));
                else if (rt.right < nRow) {
                    newRects.add(rt);
                    continue;
                } else
                    newRects.add(new Rect(rt.left, rt.top, rt.right + 1, rt.bottom));
                mergeUpdated = true;
            }
            if (mergeUpdated)
                setPropertyValue(mergedRects, newRects);
        }
        // The height list already has the new entry, so addRow only raises the count and
        // redistributes heights.
        addRow();
        return true;
    }

    /**
     * Merges the cells given in the selection into one rectangle and returns its master cell, or
     * null when fewer than two cells are given, the union is a single cell, the area is already a
     * single merge, or the property update fails.
     */
    public BaseControl mergeSelection(List selection) {
        if (selection == null || selection.size() < 2)
            return null;

        // Each selected cell adds its whole merge area (or its own cell), so an existing merge
        // that is partly selected is taken in whole.
        Rect selectionRect = new Rect(31, 31, 0, 0);
        Rect rtSelection;
        for (Object item : selection) {
            rtSelection = getMergeRectOf((BaseControl) item);
            if (rtSelection != null)
                unionRect(selectionRect, rtSelection);
        }

        if (!isValidRect(selectionRect))
            return null;

        // When both corners of the union lie in the same existing merge, the selection adds
        // nothing new and null is returned.
        int nFirstSelTopLeft = indexOfMergeRect(topLeftPoint(selectionRect));
        int nLastSelTopLeft = indexOfMergeRect(bottomRightPoint(selectionRect));
        if (nFirstSelTopLeft >= 0 && nFirstSelTopLeft == nLastSelTopLeft)
            return null;

        // Works on a clone and removes every existing merge that touches the new area, so merges
        // never overlap once it is stored.
        RectList mergedRectList = (RectList) ((RectList) getPropertyValue(mergedRects)).clone();
        int itemCount = mergedRectList.size();
        for (int k = itemCount - 1; k >= 0; --k) {
            Rect rect = mergedRectList.get(k);
            if (intersects(selectionRect, rect))
                mergedRectList.remove(k);
        }
        mergedRectList.add(selectionRect);
        if (!setPropertyValue(mergedRects, mergedRectList)) {
            return null;
        }
        // The returned cell is the child at the merge's top-left cell, the one the layout keeps
        // visible.
        return (BaseControl) getChild(getCellIndex(topLeftPoint(selectionRect)));
    }

    /**
     * Text cells have auto height turned off so the layout controls their height. resetDir also
     * centres them on both axes, while setDirty passes false so that existing alignment is kept.
     */
    protected void configureCell(BaseControl child, boolean resetDir) {
        if (child instanceof TextControl) {
            TextControl control = (TextControl) child;
            control.setAutoHeight(false);
            if (resetDir) {
                control.setHorAlignment(HorizontalAlignment.Center);
                control.setVerAlignment(VerticalAlignment.Center);
            }
        }
    }

    /**
     * Removes the 1-based column nColumn (or the selection's column when nColumn is 0 or less),
     * keeping at least one column, and then reselects the cell at the old selection point.
     */
    public boolean removeColumn(int nColumn) {
        int nColumns = getColumnCount();
        if (nColumns <= 1)
            return false;

        // The selection point is captured before any change, because the cells it refers to are
        // removed below.
        Point ptSelection = getSelectionTopLeft();
        if (nColumn <= 0) {
            if (ptSelection == null)
                return false;

            nColumn = ptSelection.x;
        }

        if (nColumn <= 0 || nColumn > getColumnCount())
            return false;

        FloatList columnList = getColumnWidths();
        int colCount = columnList.size();
        int rowCount = getRowHeights().size();
        int nIndex;

        FloatList newColumnList = (FloatList) columnList.clone();
        newColumnList.remove(nColumn - 1);
        setPropertyValue(colWidths, newColumnList);

        // After removing from earlier rows each row is one cell shorter, so the stride is colCount
        // - 1. For example, in a 2x3 grid removing column 2 uses indexes 1 and 3.
        for (int row = 0; row < rowCount; ++row) {
            nIndex = row * (colCount - 1) + nColumn - 1;
            super.removeChildAt(nIndex);
        }

        boolean mergeUpdated = false;
        RectList mergedRectList = (RectList) getPropertyValue(mergedRects);
        if (mergedRectList != null && !mergedRectList.isEmpty()) {
            RectList newRects = new RectList(mergedRectList.size());
            for (Object rectItem : mergedRectList) {
                Rect rt = (Rect) rectItem;
                // Merges right of the column shift left. A merge starting at the column keeps its
                // start but loses one from its end. A merge wholly left of the column stays as it
                // is. A straddling merge shrinks and is dropped if it no longer spans two cells.
                if (rt.top > nColumn)
                    newRects.add(new Rect(rt.left, rt.top - 1, rt.right, rt.bottom - 1));
                else if (rt.top == nColumn)
                    newRects.add(new Rect(rt.left, rt.top, rt.right, rt.bottom - 1));
                else if (rt.bottom < nColumn) {
                    newRects.add(rt);
                    continue;
                } else {
                    rt = new Rect(rt.left, rt.top, rt.right, rt.bottom - 1);
                    if (isValidRect(rt))
                        newRects.add(rt);
                }
                mergeUpdated = true;
            }
            if (mergeUpdated)
                setPropertyValue(mergedRects, newRects);
        }
        // Lowers the stored count to match the lists and redistributes widths; the list already
        // has the right length, so no cells are added.
        removeLastColumn();

        // The old selection column is clamped to the new count, so removing the last column
        // selects the new last column in that row.
        if (ptSelection != null) {
            if (ptSelection.x > getColumnCount())
                ptSelection.x = getColumnCount();
            nIndex = getCellIndex(ptSelection);
            if (nIndex >= 0) {
                Object selected = getChild(nIndex);
                if (selected instanceof BaseControl)
                    getSelectionManager().select((BaseControl) selected);
            }
        }
        return true;
    }

    /**
     * Properties are synced before the snapshot is taken, so the trimmed lists reflect current
     * values for writeTypedProperty.
     */
    @Override
    public void writeHeader(XmlSerializer s, String ns, Iterable usedNamespaces) throws IOException {
        syncProperties();
        snapshot2 = new TableSnapshot();
        super.writeHeader(s, ns, usedNamespaces);
    }

    /**
     * Row counterpart of removeColumn: keeps at least one row, removes that row's heights, cells
     * and merge extent, then reselects near the old position.
     */
    public boolean removeRow(int nRow) {
        int nRows = getRowCount();
        if (nRows <= 1)
            return false;

        Point ptSelection = getSelectionTopLeft();
        if (nRow <= 0) {
            if (ptSelection == null)
                return false;

            nRow = ptSelection.y;
        }

        if (nRow <= 0 || nRow > getRowCount())
            return false;

        FloatList rowList = getRowHeights();
        int colCount = getColumnWidths().size();

        FloatList newRowList = (FloatList) rowList.clone();
        newRowList.remove(nRow - 1);
        setPropertyValue(rowHeights, newRowList);

        int nIndex = nRow - 1;
        nIndex *= colCount;
        // Removing at the same index colCount times deletes one whole row, because each removal
        // shifts the rest of the row up.
        for (int col = 0; col < colCount; ++col)
            super.removeChildAt(nIndex);

        boolean mergeUpdated = false;
        RectList mergedRectList = (RectList) getPropertyValue(mergedRects);
        if (mergedRectList != null && !mergedRectList.isEmpty()) {
            RectList newRects = new RectList(mergedRectList.size());
            for (Object rectItem : mergedRectList) {
                Rect rt = (Rect) rectItem;
                // Merges below the row shift up. One starting at the row loses one from its end,
                // and one wholly above it stays. A straddling merge shrinks and is dropped when it
                // falls to a single cell.
                if (rt.left > nRow)
                    newRects.add(new Rect(rt.left - 1, rt.top, rt.right - 1, rt.bottom));
                else if (rt.left == nRow)
                    newRects.add(new Rect(rt.left, rt.top, rt.right - 1, rt.bottom));
                else if (rt.right < nRow) {
                    newRects.add(rt);
                    continue;
                } else {
                    rt = new Rect(rt.left, rt.top, rt.right - 1, rt.bottom);
                    if (isValidRect(rt))
                        newRects.add(rt);
                }
                mergeUpdated = true;
            }
            if (mergeUpdated)
                setPropertyValue(mergedRects, newRects);
        }
        removeLastRow();

        if (ptSelection != null) {
            if (ptSelection.y > getRowCount())
                ptSelection.y = getRowCount();
            nIndex = getCellIndex(ptSelection);
            if (nIndex >= 0) {
                Object selected = getChild(nIndex);
                if (selected instanceof BaseControl)
                    getSelectionManager().select((BaseControl) selected);
            }
        }
        return true;
    }

    /**
     * Sets the column count within 1..30. When the count grows, it pads the width list with the
     * last stored width and adds cells to each row, which needs at least one stored width.
     * Shrinking removes no cells; the layout hides the surplus ones.
     */
    public boolean setColumnCount(int nColumns) {
        if (nColumns < 1 || nColumns > 30)
            return false;
        if (!setInt(colCount, nColumns))
            return false;

        FloatList columnList = getColumnWidths();
        int colCount = columnList.size();

        if (nColumns > colCount) {
            FloatList newColumnList = (FloatList) columnList.clone();
            // New columns copy the current last column's width before all widths are rescaled to
            // the table width.
            float fWidth = newColumnList.get(colCount - 1).value;
            for (int col = colCount; col < nColumns; ++col)
                newColumnList.add(new EditorLength(fWidth));
            setPropertyValue(colWidths, newColumnList);

            int rowCount = getRowHeights().size();
            // Rows are processed from the bottom up, so inserting at the end of a row (row *
            // colCount in the old stride) does not move the rows above. For example, 2 rows going
            // from 2 to 3 columns insert at index 4, then at index 2.
            for (int row = rowCount; row > 0; --row) {
                for (int col = colCount; col < nColumns; ++col)
                    insertChild(row * colCount, createCell());
            }
        }

        // Rescales every width so that the columns and lines fill the current table width.
        distributeColumnWidths(getWidthValue());
        return true;
    }

    /**
     * The horizontal and vertical alignment properties are never persisted for the table; all
     * other properties follow the base rule.
     */
    @Override
    protected boolean isPersistable(Property prop) {
        // 表格对象没有任何的相对位置附加属性
        if (prop != BaseControl.horAlignmentProperty && prop != BaseControl.verAlignmentProperty)
            return super.isPersistable(prop);
        return false;
    }

    /**
     * 设置表格指定列的宽
     *
     * @param nColumn 列号（从1开始）
     * @param width    宽度
     * @return 是否设置成功
     */
    public boolean setColumnWidth(int nColumn, double width) {
        // 1-based column. The call is rejected when the column is out of range or when the width
        // matches the stored one to three decimals, so an unchanged width does not resize the
        // table.
        FloatList columnList = getColumnWidths();
        if (nColumn <= 0 || nColumn > columnList.size())
            return false;

        if (EditorLength.equalsThreeDecimals(columnList.get(nColumn - 1).value, (float) width))
            return false;

        FloatList newColumnList = (FloatList) columnList.clone();
        newColumnList.set(nColumn - 1, new EditorLength(width));
        setPropertyValue(colWidths, newColumnList);

        // The table's logical width then follows the new sum of column widths.
        updateColumnWidths();
        return true;
    }

    /**
     * Takes the space left after the lines and shares it among the columns in proportion to their
     * current widths. For example, a width of 25 with 3 columns and a line width of 0.25 leaves
     * 24; widths 4, 8 and 12 stay as they are, while with 12 left over they become 2, 4 and 6.
     */
    protected void distributeColumnWidths(double width) {
        int nColumns = getColumnCount();
        width -= (nColumns + 1) * getGapSize();
        FloatList columnList = getColumnWidths();
        if (columnList == null) {
            columnList = new FloatList();
            setPropertyValue(colWidths, columnList);
        }

        // A short list is padded in place with the last width, or with 8 when it is empty, before
        // the scale is worked out.
        if (columnList.size() < nColumns) {
            float padWidth;
            if (columnList.isEmpty())
                padWidth = 8f;
            else
                padWidth = columnList.get(columnList.size() - 1).value;

            while (columnList.size() < nColumns)
                columnList.add(new EditorLength(padWidth));
        }

        double totalWidth = 0.0;
        int i;
        for (i = 0; i < nColumns; i++) {
            totalWidth += columnList.get(i).value;
        }

        FloatList newColumnList = (FloatList) columnList.clone();
        // When every width is zero, scaling is impossible, so the space is split equally.
        if (totalWidth == 0) {
            for (i = 0; i < nColumns; i++) {
                newColumnList.set(i, new EditorLength(width / nColumns));
            }
        } else {
            // The scale is worked out from the first nColumns entries but applied to every stored
            // entry, including any beyond the column count.
            double fScale = width / totalWidth;
            for (i = 0; i < newColumnList.size(); i++) {
                newColumnList.set(i, new EditorLength(newColumnList.get(i).value * fScale));
            }
        }
        setPropertyValue(colWidths, newColumnList);
    }

    /**
     * Float overload of setColumnWidth.
     */
    public boolean setColumnWidthFloat(int nColumn, float width) {
        return setColumnWidth(nColumn, width);
    }

    /**
     * Row counterpart of distributeColumnWidths. It pads with the last height, or 5 when the list
     * is empty, splits equally when the total is zero, and otherwise scales in proportion.
     */
    protected void distributeRowHeights(double height) {
        int nRows = getRowCount();
        height -= (nRows + 1) * getGapSize();
        FloatList rowList = getRowHeights();

        if (rowList == null) {
            rowList = new FloatList();
            setPropertyValue(rowHeights, rowList);
        }

        if (rowList.size() < nRows) {
            float padHeight;
            if (rowList.isEmpty())
                padHeight = 5f;
            else
                padHeight = rowList.get(rowList.size() - 1).value;

            while (rowList.size() < nRows)
                rowList.add(new EditorLength(padHeight));
        }

        double totalHeight = 0.0;
        int i;
        for (i = 0; i < nRows; i++)
            totalHeight += rowList.get(i).value;

        FloatList newRowList = (FloatList) rowList.clone();
        if (totalHeight == 0) {
            for (i = 0; i < nRows; i++) {
                newRowList.set(i, new EditorLength(height / nRows));
            }
        } else {
            double fScale = height / totalHeight;
            for (i = 0; i < newRowList.size(); i++) {
                newRowList.set(i, new EditorLength(newRowList.get(i).value * fScale));
            }
        }
        setPropertyValue(rowHeights, newRowList);
    }

    /**
     * 设置线宽，线宽过大时按表格的宽高进行限制
     */
    public boolean fitToSize(double lineWidth) {
        // Lowers the line width until the row lines plus 0.5 per row fit the height. For example,
        // 2 rows and a height of 10.75 cap the width at (10.75 - 1) / 3 = 3.25.
        if ((getRowCount() + 1) * lineWidth + getRowCount() * 0.5f >= getHeightValue())
            lineWidth = Math.min(lineWidth, (getHeightValue() - getRowCount() * 0.5f) / (getRowCount() + 1));

        if ((getColumnCount() + 1) * lineWidth + getColumnCount() * 0.5f >= getWidthValue())
            lineWidth = Math.min(lineWidth, (getWidthValue() - getColumnCount() * 0.5f) / (getColumnCount() + 1));

        // Once the line width is stored, the widths and heights are redistributed, because the
        // space left for cells has changed.
        if (!setDouble(TableControl.lineWidth, lineWidth))
            return false;

        distributeColumnWidths(getWidthValue());
        distributeRowHeights(getHeightValue());
        return true;
    }

    /**
     * Stores an empty merge list, so every cell becomes unmerged.
     */
    public boolean clearMerges() {
        return setPropertyValue(mergedRects, new RectList());
    }

    /**
     * Float overload of fitToSize.
     */
    public boolean fitToSizeFloat(float lineWidth) {
        return fitToSize(lineWidth);
    }

    /**
     * Removes the merge that contains the given cell; returns false when the cell is not inside
     * any merge.
     */
    public boolean unmergeCell(BaseControl cell) {
        int nIndex = indexOfMergeRect(getCellPosition(cell));
        if (nIndex < 0)
            return false;

        // The list is cloned before the removal, so the property update sees a new value rather
        // than the same object changed in place.
        RectList mergedRectList = (RectList) ((RectList) getPropertyValue(mergedRects)).clone();
        mergedRectList.remove(/*index = */nIndex);
        return setPropertyValue(mergedRects, mergedRectList);
    }

    /**
     * 设置表格的行数（最少1行，最多30行）
     */
    public boolean setRowCount(int nRows) {
        // Row counterpart of setColumnCount. Extra rows are padded with the last height, and their
        // cells are appended at the end of the child list.
        if (nRows < 1 || nRows > 30)
            return false;
        if (!setInt(rowCount, nRows))
            return false;

        FloatList rowList = getRowHeights();
        int rowCount = rowList.size();

        // 行改变后列宽无需改变
        if (nRows > rowCount) {
            FloatList newRowList = (FloatList) rowList.clone();
            float fHeight = newRowList.get(rowCount - 1).value;
            for (int row = rowCount; row < nRows; ++row)
                newRowList.add(new EditorLength(fHeight));
            setPropertyValue(rowHeights, newRowList);

            // Calls super.addChild because this class's addChild passes children to the parent;
            // the new rows need (new rows x stored widths) cells.
            for (int col = (nRows - rowCount) * getColumnWidths().size(); col > 0; --col)
                super.addChild(createCell());
        }
        // Heights are rescaled to the table height whether the count went up or down.
        distributeRowHeights(getHeightValue());
        return true;
    }

    /**
     * Brings the table into a consistent state: creates missing lists, clamps the counts to 1..30,
     * redistributes sizes, drops bad merges, resizes the child list to one cell per slot and
     * reconfigures text cells.
     */
    @Override
    public void setDirty(boolean dirty) {
        super.setDirty(dirty);

        // 检查表格行高集合是否有初始化
        if (getPropertyValue(rowHeights) == null)
            setPropertyValue(rowHeights, new FloatList());

        // 检查表格列宽集合是否有初始化
        if (getPropertyValue(colWidths) == null)
            setPropertyValue(colWidths, new FloatList());

        // 检查表格合并集合是否有初始化
        if (getPropertyValue(mergedRects) == null)
            setPropertyValue(mergedRects, new RectList());

        // 检查表格的行数、列数设置是否有问题
        int nCols = getRowCount();
        // nCols holds the row count here; the column count is checked with the same variable
        // below.
        if (nCols < 1)
            setInt(rowCount, 1);
        else if (nCols > 30)
            setInt(rowCount, 30);

        nCols = getColumnCount();
        if (nCols < 1)
            setInt(colCount, 1);
        else if (nCols > 30)
            setInt(colCount, 30);

        // Redistributing pads each list to its count, so the sizes read next are at least the row
        // and column counts.
        distributeRowHeights(getLogicalHeight());

        FloatList rowList = getRowHeights();
        distributeColumnWidths(getLogicalWidth());

        FloatList columnList = getColumnWidths();
        RectList mergeRectList = (RectList) getPropertyValue(mergedRects);
        if (mergeRectList == null) {
            mergeRectList = new RectList();
            setPropertyValue(mergedRects, mergeRectList);
        }

        int nRowCount = rowList.size();
        int nColCount = columnList.size();
        Rect rt;
        int j;

        // Merges are scanned from last to first and each is tested against every lower-indexed
        // one, so when two overlap the lower-indexed merge is kept.
        for (int i = mergeRectList.size() - 1; i >= 0; --i) {
            rt = mergeRectList.get(i);
            boolean remove = false;

            // A merge is dropped when it starts before row or column 1, is inverted, or ends
            // beyond the stored row or column lists.
            if (rt.left < 1 || rt.top < 1 || rt.width() < 0 || rt.height() < 0 || rt.right > nRowCount || rt.bottom > nColCount)
                remove = true;
            else {
                for (j = i - 1; j >= 0; --j) {
                    if (intersects(mergeRectList.get(j), rt)) {
                        remove = true;
                        break;
                    }
                }
            }
            if (remove)
                mergeRectList.remove(/*index = */i);
        }

        // The child list is cut down or filled with fresh cells until it holds exactly rows x
        // columns of the stored lists.
        nCols = getChildCount();
        int nRows = nRowCount * nColCount;
        if (nCols > nRows)
            getChildren2().setSize(nRows);
        else if (nCols < nRows) {
            while (nCols < nRows) {
                super.addChild(createCell());
                ++nCols;
            }
        }
        Object child;
        // Existing alignment is kept (resetDir false), while auto height is turned off for every
        // text cell.
        for (int i = 0; i < nRows; ++i) {
            child = getChild(i);
            if (!(child instanceof BaseControl))
                continue;
            configureCell((BaseControl) child, /*resetDir = */ false);
        }
    }

    /**
     * Returns false when nothing in the table is selected. Otherwise it passes the selected cell's
     * index to insertCell as menu and its own menu argument as selid.
     */
    public boolean insertCellAtSelection(LabelViewSettings manager, int menu) {
        int index = getSelectedIndex();
        if (index == -1)
            return false;

        return insertCell(manager, index, menu);
    }

    /**
     * 1-based row. The call is rejected when the row is out of range or the height is unchanged to
     * three decimals; otherwise it stores the height and recomputes the table's height.
     */
    public boolean setRowHeight(int nRow, double height) {
        FloatList rowList = getRowHeights();
        if (nRow <= 0 || nRow > rowList.size())
            return false;

        if (EditorLength.equalsThreeDecimals(rowList.get(nRow - 1).value, (float) height))
            return false;

        FloatList newRowList = (FloatList) rowList.clone();
        newRowList.set(nRow - 1, new EditorLength(height));
        setPropertyValue(rowHeights, newRowList);

        updateRowHeights();
        return true;
    }

    /**
     * Clears the snapshot after the base writes the closing part, so later property writes use the
     * live values again.
     */
    @Override
    public void writeFooter(XmlSerializer s, String ns, Iterable tagDepths) throws IOException {
        super.writeFooter(s, ns, tagDepths);
        snapshot2 = null;
    }

    /**
     * Replaces the cell at index menu with a control of type selid (0 text, 1 barcode, 2 QR code,
     * 3 image). The new control carries over the old cell's content and data binding, then it is
     * selected and the layout rebuilt. An unknown selid changes nothing, but the method still
     * returns true.
     */
    public boolean insertCell(LabelViewSettings manager, int menu, int selid) {
        rebuildControlMap();

        // The current cell is cast to ContentControl, so every child at that index is expected to
        // be one.
        ContentControl selcontrol = (ContentControl) getChild(menu);

        Map menuMap = (Map) controlsByCell.get(menu);
        ContentControl control = null;
        // When the current cell already has the requested type, the same control is reused, and it
        // is only removed and inserted again.
        if (menuMap.containsKey(selid)) {
            control = (ContentControl) menuMap.get(selid);
        } else {
            //文本
            if (selid == 0) {
                control = new TextControl(manager);
                ((TextControl) control).setAutoHeight(false);
                control.setVerAlignment(VerticalAlignment.Center);
                control.setHorAlignment(HorizontalAlignment.Center);
            } //一维码
            else if (selid == 1)
                control = new BarcodeControl(manager);

            //二维码
            else if (selid == 2)
                control = new QRCodeControl(manager);

            //图片
            else if (selid == 3)
                control = new ImageControl(manager);

            // Content, content type, data column, its name and the degree offset are copied so
            // that switching type keeps what the cell was showing.
            if (control != null) {
                control.setContent(selcontrol.getContent());
                control.setContentType(selcontrol.getContentType());
                control.setDataColumn(selcontrol.getDataColumn());
                control.setDataColumnName(selcontrol.getDataColumnName());
                control.setDegreeOffset(selcontrol.getDegreeOffset());

                menuMap.put(selid, control);
            }
        }
        List selection = new ArrayList();
        if (control != null) {
            // The new control goes in at the same index only if the removal succeeds; the
            // selection is replaced either way, and is emptied when the removal fails.
            if (removeChildAt(menu)) {
                control.setSelectedType(SelectedType.First);
                insertChild(menu, control);
                selection.add(control);
            }
            getSelectionManager().setControls(selection);
            // Passing mergedRects runs clearPropertyState, which rebuilds the layout so that the
            // new control is placed in its cell.
            clearPropertyState(mergedRects);
        }
        return true;
    }

    /**
     * Float overload of setRowHeight.
     */
    public boolean setRowHeightFloat(int nRow, float height) {
        return setRowHeight(nRow, height);
    }

    /**
     * Every new grid cell is a text control with its editor hidden, centred, and marked not dirty.
     */
    protected BaseControl createCell() {
        TextControl control = new TextControl(getManager());
        control.setShowEditor(false);
        configureCell(control, /* resetDir = */true);
        control.setDirty(false);
        return control;
    }

    /**
     * Mirrors setWidth: the height goes to the rows for an upright table and to the columns
     * otherwise.
     */
    @Override
    public boolean setHeight(float height) {
        if (!super.setHeight(height))
            return false;

        if (isUpright())
            distributeRowHeights(height);
        else
            distributeColumnWidths(height);
        return true;
    }

    /**
     * Drops the last column by lowering the count; the cells stay in the child list but are laid
     * out as Gone.
     */
    public boolean removeLastColumn() {
        int nColumns = getColumnCount();
        if (nColumns <= 1)
            return false;
        return setColumnCount(nColumns - 1);
    }

    /**
     * Sums one line per boundary and the first nRows heights, then passes the total to the base
     * setSize.
     */
    protected void updateRowHeights() {
        FloatList rowList = getRowHeights();
        int nRows = getRowCount();
        float height = 0.0f;
        height += (nRows + 1) * getGapSize();

        for (int i = 0; i < nRows; ++i)
            height += rowList.get(i).value;

        super.setSize(height);
    }

    /**
     * Lowers the row count by one while keeping at least one row; surplus cells are hidden, not
     * removed.
     */
    public boolean removeLastRow() {
        int nRows = getRowCount();
        if (nRows <= 1)
            return false;

        return setRowCount(nRows - 1);
    }

    /**
     * Sets the logical width to the lines plus the first nCols widths. For example, 3 widths of 8
     * with a line width of 0.25 give 25.
     */
    protected void updateColumnWidths() {
        FloatList columnList = getColumnWidths();
        int nCols = getColumnCount();
        float columnWidth = 0.0F;
        columnWidth += (nCols + 1) * getGapSize();

        for (int i = 0; i < nCols; ++i)
            columnWidth += columnList.get(i).value;

        super.setLogicalWidth(columnWidth);
    }

    /**
     * 获取控件支持的最大嵌套深度
     */
    public int getNestingDepth() {
        // Fixed limit of 3.
        return 3;
    }

    /**
     * While a snapshot exists, the width, height and merge lists are written as text tags from its
     * trimmed copies; all other properties, and any write outside serialization, go to the base.
     */
    @Override
    public void writeTypedProperty(XmlSerializer s, Property property, String ns) throws IOException {
        if (snapshot2 == null) {
            super.writeTypedProperty(s, property, ns);
            return;
        }

        if (property == colWidths) {
            XmlTagSerializer.writeTextTag(s, /*name = */property.name, snapshot2.columnWidths.toString(), /*nameSpace=*/ns);
            return;
        }
        if (property == rowHeights) {
            XmlTagSerializer.writeTextTag(s, /*name = */property.name, snapshot2.rowHeights.toString(), /*nameSpace=*/ns);
            return;
        }
        if (property == mergedRects) {
            XmlTagSerializer.writeTextTag(s, /*name = */property.name, snapshot2.mergedRects.toString(), /*nameSpace=*/ns);
            return;
        }
        super.writeTypedProperty(s, property, ns);
    }

    /**
     * Grouped tables are capped at 30. Otherwise the cap is 0.8 of the root label's height for a
     * wide label, and half the maximum column width for the rest.
     */
    public double getMaxRowHeight() {
        if (isGrouped())
            return 30;

        LabelControl plateControl = (LabelControl) getDocument().getRootControl();
        return plateControl.isWide() ? plateControl.getHeight() * 0.8 : getMaxColumnWidth() * 0.5;
    }

    /**
     * Takes 4% of the smaller limit, rounded down to a multiple of 0.25 with a floor of 0.25. For
     * example, limits of 40 and 20 give 20 * 0.04 = 0.8, so 3 steps and 0.75.
     */
    public double getDefaultCellSize() {
        int minCellSize = (int) Math.floor(Math.min(getMaxColumnWidth(), getMaxRowHeight()) * 0.04 / 0.25);
        minCellSize = Math.max(1, minCellSize);
        return minCellSize * 0.25;
    }

    /**
     * Fixed value of 2.
     */
    public int getMinRows() {
        return 2;
    }

    /**
     * Grouped tables are capped at 30; otherwise the cap is 0.8 of the root label's width.
     */
    public double getMaxColumnWidth() {
        if (isGrouped())
            return 30;

        return ((LabelControl) getDocument().getRootControl()).getWidth() * 0.8;
    }

    /**
     * Maps a 1-based cell Point (x column, y row) to a row-major child index, or -1 when the point
     * is outside the stored lists. For example, (3,2) with 4 columns gives 4 * 1 + 2 = 6.
     */
    protected int getCellIndex(Point ptCell) {
        FloatList rowList = getRowHeights();
        FloatList columnList = getColumnWidths();

        if (ptCell.x < 1 || ptCell.x > columnList.size() || ptCell.y < 1 || ptCell.y > rowList.size())
            return -1;

        return columnList.size() * (ptCell.y - 1) + ptCell.x - 1;
    }

    /**
     * Inverse of getCellPosition's index rule. For example, index 6 with 4 stored widths gives
     * column 3, row 2; a child that is not in the table gives null.
     */
    public Point getCellPosition(BaseControl child) {
        int nIndex = indexOfChild(child);
        if (nIndex < 0)
            return null;

        int colCount = getColumnWidths().size();
        // 行列号从1开始
        return new Point(nIndex % colCount + 1, nIndex / colCount + 1);
    }

    public int getColumnCount() {
        return getInt(colCount);
    }

    /**
     * 1-based column number; returns 0 outside 1..stored list size.
     */
    public float getColumnWidth(int index) {
        FloatList columnList = getColumnWidths();
        return (index > 0 && index <= columnList.size()) ? columnList.get(index - 1).value : 0;
    }

    public FloatList getColumnWidths() {
        return (FloatList) getPropertyValue(colWidths);
    }

    /**
     * Searches from the last merge back, returning the highest index whose rectangle holds the
     * cell, or -1 for a null point or an unmerged cell.
     */
    protected int indexOfMergeRect(Point ptCell) {
        if (ptCell == null)
            return -1;
        RectList mergedRectList = (RectList) getPropertyValue(mergedRects);
        for (int i = mergedRectList.size() - 1; i >= 0; --i) {
            if (containsPoint(mergedRectList.get(i), ptCell))
                return i;
        }
        return -1;
    }

    /**
     * Always returns a rectangle. An unmerged cell, or a merge that is empty once clipped to the
     * table, gives the cell's own single-cell rectangle; this is what lets mergeSelection union
     * unmerged cells.
     */
    public Rect getMergeRectAt(Point ptCell) {
        int nRectIndex = indexOfMergeRect(ptCell);
        if (nRectIndex < 0)
            return rectFromPoints(ptCell, ptCell);

        RectList mergedRectList = (RectList) getPropertyValue(mergedRects);
        Rect rtMerged = mergedRectList.get(nRectIndex);
        rtMerged = intersectRects(rtMerged, new Rect(1, 1, getRowCount(), getColumnCount()));
        return isEmptyRect(rtMerged) ? rectFromPoints(ptCell, ptCell) : rtMerged;
    }

    public Rect getMergeRectOf(BaseControl cell) {
        return getMergeRectAt(getCellPosition(cell));
    }

    /**
     * The lineWidth property is the gap between cells, which the layout also uses as the separator
     * thickness.
     */
    public float getGapSize() {
        return getFloat(lineWidth);
    }

}
