/*
 * Keeps the column widths and row heights of a TableControl and redistributes them when one size
 * is set by hand, keeping the total fixed. getInstance caches one helper per control; bind reads
 * the current sizes and totals. adjustSizes sets one entry, marks it (and, when growing, any entry
 * at or below 0.5) as fixed, rescales the unfixed entries and lifts any entry below the 0.5
 * minimum. setColumnWidth and setRowHeight then write the list back through 1-based indexes.
 */
package app.ui.guide;

import com.syrovia.editor.label.control.TableControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 表格寸辅助类
 *
 */

public class TableLayoutHelper {

    private TableControl control;
    private List colWidths;
    private List rowHeights;
    /**
     * Indexes in the order they were fixed, newest at the end; when every entry is fixed, one is
     * released from the front.
     */
    private List fixedCols = new ArrayList<>();//保存不可以调整宽度的列
    private List fixedRows = new ArrayList<>();

    private int colCount;
    private float totalWidth;
    private float widthOffset;

    private int rowCount;
    private float totalHeight;
    private float heightOffset;

    /**
     * Keyed by the control; this class never removes entries.
     */
    private static Map instances;

    /**
     * 调整 colWidths/rowHeights 尺寸
     */
    private void adjustSizes(int idx, float value, boolean isRow) {
        // Sizes are edited on a copy, so an early return leaves the stored list unchanged, but
        // fixedIdxs is the stored list and is edited in place.
        List<Float> sizeElemns = new ArrayList(isRow ? rowHeights : colWidths);
        List<Integer> fixedIdxs = isRow ? fixedRows : fixedCols;
        // An index past the end is ignored; a negative index throws from get.
        if (idx > sizeElemns.size() - 1) {
            return;
        }

        float oldValue = sizeElemns.get(idx);
        if (oldValue == value) {
            return;
        }

        sizeElemns.set(idx, value);
        boolean addedValue = value > oldValue;
        if (addedValue) {//放大了这一个元素
            //遍历所有元素，是否有不大于0.5的元素
            for (int i = 0; i < sizeElemns.size(); i++) {
                float elemnValue = sizeElemns.get(i);
                if (elemnValue <= 0.5f) {
                    if (fixedIdxs.contains(i)) {
                        // Removing before adding moves the index to the end, marking it as most
                        // recently fixed.
                        fixedIdxs.remove(Integer.valueOf(i));
                    }
                    fixedIdxs.add(i);
                }
            }
        }
        if (fixedIdxs.contains(idx)) {
            fixedIdxs.remove(Integer.valueOf(idx));
        }
        // The edited entry is always fixed last, so it is the last one released.
        fixedIdxs.add(idx);

        //判断fixedIdxs 是否已经包含所有元索，如果是，则清空第一个
        if (fixedIdxs.size() >= sizeElemns.size()) {
            if (addedValue) {//拖大一个元索，有可能fixed_ids已 "满”
                List<Integer> fixedIdsCopy = new ArrayList<>(fixedIdxs);
                for (int i = 0; i < fixedIdsCopy.size(); i++) {
                    Integer id = fixedIdsCopy.get(i);
                    if (sizeElemns.get(id) > 0.5 && fixedIdxs.size() > i) {
                        fixedIdxs.remove(i);
                        break;
                    }
                }
            } else {//压缩一个元索，肯定fixed_ids已 "满"
                fixedIdxs.remove(0);
            }
        }

        //可以被改变尺寸的元素之和
        float sizeSum = 0;
        for (int i = 0; i < sizeElemns.size(); i++) {
            if (!fixedIdxs.contains(i)) {
                sizeSum += sizeElemns.get(i);
            }
        }
        // No unfixed entries, or a zero sum, means no rescale; the stored sizes stay as they were.
        if (sizeSum <= 0) {
            return;
        }

        //扣除固定元素后，可分配给可调整元素的总尺寸
        double totalSize = isRow ? totalHeight : totalWidth;
        for (int i = 0; i < fixedIdxs.size(); i++) {
            totalSize -= sizeElemns.get(fixedIdxs.get(i));
        }

        List<Float> sizeElemnCopy = new ArrayList<>(sizeElemns);
        sizeElemns.clear();
        for (int i = 0; i < sizeElemnCopy.size(); i++) {
            if (fixedIdxs.contains(i)) {
                sizeElemns.add(sizeElemnCopy.get(i));
            } else {
                sizeElemns.add((float) (sizeElemnCopy.get(i) * totalSize / sizeSum));
            }
        }

        //最小尺寸为 0.5，如果一个元素的尺寸小于0.5，则先处理非固定元素，再处理固定元素
        for (int i = 0; i < sizeElemns.size(); i++) {
            if (sizeElemns.get(i) < 0.5f) {
                // Unfixed indexes come first, then the fixed ones oldest first. Example: total 30,
                // index 0 set to 29.5 gives [29.5,0.25,0.25] and order [1,2,0]. Index 1 rises to
                // 0.5 and index 2 drops to 0; index 2 rises to 0.5 and index 0 drops to 29, giving
                // [29,0.5,0.5].
                List resizeOrder = new ArrayList();
                for (int n = 0; n < sizeElemns.size(); n++) {
                    if (!fixedIdxs.contains(n)) {
                        resizeOrder.add(n);
                    }
                }
                resizeOrder.addAll(fixedIdxs);

                //找到后面第一个可以压缩的索引值
                for (int n2 = 0; n2 < resizeOrder.size(); n2++) {
                    int currIdx = (int) resizeOrder.get(n2);
                    float size = sizeElemns.get(currIdx);
                    if (size < 0.5f) {
                        sizeElemns.set(currIdx, 0.5f);
                        // Each shortfall is taken from the next entry in the order; the last entry
                        // in the order passes its shortfall on to nothing.
                        if (resizeOrder.size() > n2 + 1) {
                            int nextIdx = (int) resizeOrder.get(n2 + 1);
                            sizeElemns.set(nextIdx, sizeElemns.get(nextIdx) - (0.5f - size));
                        }
                    }
                }
                // One pass over the whole order handles every short entry, so the outer loop stops
                // after the first one it finds.
                break;
            }
        }

        // The new lists replace the stored ones; apply methods then read these.
        if (isRow) {
            rowHeights = sizeElemns;
            fixedRows = fixedIdxs;
        } else {
            colWidths = sizeElemns;
            fixedCols = fixedIdxs;
        }
    }

    private TableLayoutHelper(TableControl tabLayoutControl) {
        bind(tabLayoutControl);
    }

    /**
     * 绑定处理单个表格的实例
     */
    public static TableLayoutHelper getInstance(TableControl tabLayoutControl) {
        if (instances == null) {
            instances = new HashMap();
        }
        if (!instances.containsKey(tabLayoutControl)) {
            TableLayoutHelper tableLayoutInstance = new TableLayoutHelper(tabLayoutControl);
            instances.put(tabLayoutControl,tableLayoutInstance);
        }
        return (TableLayoutHelper) instances.get(tabLayoutControl);
    }

    /**
     * 将 colWidths 的值更新到表格
     */
    private void applyColumns() {
        if (colWidths == null || colWidths.isEmpty()) {
            return;
        }
        for (int i = 0; i < colWidths.size(); i++) {
            float value = (float) colWidths.get(i);
            // Control columns are 1-based while colWidths is 0-based.
            control.setColumnWidthFloat(i + 1, value);
        }
    }

    /**
     * 将 rowHeights 的值写回到表格
     */
    private void applyRows() {
        if (rowHeights == null || rowHeights.isEmpty()) {
            return;
        }
        for (int j = 0; j < rowHeights.size(); j++) {
            float f = (float) rowHeights.get(j);
            control.setRowHeightFloat(j + 1, f);
        }
    }

    /*
     * 手动更新指定列的宽度
     */
    public void setColumnWidth(int idx, float value) {
        // idx is 0-based; a width below 0.5 is itself raised to the minimum by the adjust pass.
        adjustSizes(idx, value, false);
        applyColumns();
    }

    /**
     * 手动设置行高
     */
    public void setRowHeight(int idx, float value) {
        adjustSizes(idx, value, true);
        applyRows();
    }

    /**
     * 重置所有列宽为平均值
     */
    public void resetColumns() {
        if (colCount <= 0) {
            return;
        }
        // Uses the totals read at bind time, e.g. 30 / 3 gives 10 each; all columns become unfixed
        // again.
        float avgWidth = totalWidth / colCount;
        colWidths.clear();
        for (int i = 0; i < colCount; i++) {
            colWidths.add(avgWidth);
        }
        fixedCols = new ArrayList();
        applyColumns();
    }

    /**
     * 重置所有行高为平均值
     */
    public void resetRows() {
        if (rowCount <= 0) {
            return;
        }
        float avgHeight = totalHeight / rowCount;
        rowHeights.clear();
        for (int i = 0; i < rowCount; i++) {
            rowHeights.add(avgHeight);
        }
        fixedRows = new ArrayList();
        applyRows();
    }

    public float getWidthOffset() {
        return widthOffset;
    }

    public float getHeightOffset() {
        return heightOffset;
    }

    /**
     * A null control is ignored and the previous state kept; the fixed lists are not cleared here.
     */
    public void bind(TableControl tabLayoutControl) {
        if (tabLayoutControl == null) {
            return;
        }
        control = tabLayoutControl;
        //列宽度
        colWidths = new ArrayList();
        totalWidth = 0;
        widthOffset = 0;
        int cols = control.getColumnCount();
        for (int i = 1; i <= cols; i++) {
            float f = control.getColumnWidth(i);
            colWidths.add(f);
        }
        if (!(colWidths == null || colWidths.isEmpty())) {
            // colCount is updated only when at least one column was read.
            colCount = colWidths.size();
            float sum = 0;
            for (Object o : colWidths) {
                sum += (float) o;
            }
            totalWidth = sum;
        }
        // Largest width one column can reach while every other keeps the 0.5 minimum, e.g. 30 -
        // 2*0.5 = 29 for three columns.
        widthOffset = totalWidth - ((colCount - 1) * 0.5f);

        //行高
        rowHeights = new ArrayList();
        totalHeight = 0;
        heightOffset = 0;
        int rows = control.getRowCount();
        for (int i = 1; i <= rows; i++) {
            float f = control.getRowHeight(i);
            rowHeights.add(f);
        }
        if (!(rowHeights == null || rowHeights.isEmpty())) {
            rowCount = rowHeights.size();
            float sum = 0;
            Iterator it = rowHeights.iterator();
            while (it.hasNext()) {
                sum += (float) it.next();
            }
            totalHeight = sum;
        }
        // Same bound for rows: total height less 0.5 for each other row.
        heightOffset = totalHeight - ((rowCount - 1) * 0.5f);
    }

}
