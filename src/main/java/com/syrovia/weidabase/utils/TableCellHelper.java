/*
 * Keeps a working copy of a table control's column widths and row heights, redistributes them when
 * one size is edited, and writes them back to the control. Instances are cached per control in a
 * static map. refreshTableControl re-reads sizes from the control and clears the edit history.
 * editSize holds edited indexes at their values and scales the unedited ones so the total stays at
 * the sum read at refresh. It then raises any size under 0.5 to 0.5 and takes the difference from
 * the next item. Edit history is kept oldest first and capped so at least one index stays free to
 * absorb changes.
 */
package com.syrovia.weidabase.utils;

import com.syrovia.editor.label.control.TableControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableCellHelper
{
    /***
     * 表格控件
     */
    private TableControl mTableControl;

    // 变更过尺寸的单元格
    private List<Integer> _editedColIndexList = new ArrayList<Integer>();
    /**
     * Both edit lists hold 0-based indexes in edit order, oldest first. editSize keeps these sizes
     * fixed and rescales all other items.
     */
    private List<Integer> _editedRowIndexList = new ArrayList<Integer>();

    /*** 列 ***/
    // 最小值/默认值
    private static final float mColMinNum = 0.5f;
    // 所有列尺寸之和
    private float mColMaxNum;
    // 可实际调整的最大值
    private float mColUsableTotalValue;
    // 列数
    private int mColItemSize;
    // 列项目尺寸集合
    private List<Float> mItemColWidthList;

    /*** 行 ***/
    // 最小值/默认值
    private static final float mRowMinNum = 0.5f;
    // 所有行尺寸之和
    private float mRowMaxNum;
    // 可实际调整的最大值
    private float mRowUsableTotalValue;
    // 行数
    private int mRowItemSize;
    // 行项目尺寸集合
    private List<Float> mItemRowHeightList;

    /**
     * Lazily created cache of one helper per control. Nothing in this class removes entries.
     */
    private static Map<TableControl, TableCellHelper> maps;

    /**
     * 私有化构造，每个表格控件缓存一个实例
     */
    private TableCellHelper(TableControl tableControl)
    {
        refreshTableControl(tableControl);
    }

    /**
     * Returns the cached helper without re-reading sizes. Its sizes date from creation or the last
     * refreshTableControl call.
     */
    public static TableCellHelper getTableCellHelper(TableControl tableControl)
    {
        if (maps == null)
        {
            maps = new HashMap<TableControl, TableCellHelper>();
        }
        if (!maps.containsKey(tableControl))
        {
            TableCellHelper tempTableCellHelper = new TableCellHelper(tableControl);
            maps.put(tableControl, tempTableCellHelper);
        }
        return maps.get(tableControl);
    }

    /**
     * A null control leaves all state unchanged. The control's indexes are 1-based while the lists
     * are 0-based, so list item i is column or row i+1.
     */
    public void refreshTableControl(TableControl tableControl)
    {
        if (tableControl == null)
        {
            return;
        }
        this.mTableControl = tableControl;

        // 获取项目列尺寸
        mItemColWidthList = new ArrayList<Float>();
        mColMaxNum = 0;
        mColUsableTotalValue = 0;
        for (int i = 1, cc = mTableControl.getColumnCount(); i <= cc; i++)
        {
            float colWidth = mTableControl.getColumnWidth(i);
            mItemColWidthList.add(colWidth);
        }
        // 清楚已经编辑过的
        _editedColIndexList = new ArrayList<Integer>();
        // 依次累加尺寸
        if (mItemColWidthList != null && !mItemColWidthList.isEmpty())
        {
            // The item count is set only when at least one column exists; otherwise it keeps its
            // earlier value, which is 0 for a new helper.
            mColItemSize = mItemColWidthList.size();
            for (float k : mItemColWidthList)
            {
                mColMaxNum += k;
            }
        }

        // 可调整总数值
        mColUsableTotalValue = mColMaxNum - (mColItemSize - 1) * mColMinNum;

        // 获取项目行尺寸
        mItemRowHeightList = new ArrayList<Float>();
        mRowMaxNum = 0;
        mRowUsableTotalValue = 0;
        for (int i = 1, cc = mTableControl.getRowCount(); i <= cc; i++)
        {
            float rowHeight = mTableControl.getRowHeight(i);
            mItemRowHeightList.add(rowHeight);
        }
        // 清除已经编辑过
        _editedRowIndexList = new ArrayList<Integer>();
        // 依次累加尺寸
        if (mItemRowHeightList != null && !mItemRowHeightList.isEmpty())
        {
            mRowItemSize = mItemRowHeightList.size();
            for (float k : mItemRowHeightList)
            {
                mRowMaxNum += k;
            }
        }

        // 可调整的总数值
        mRowUsableTotalValue = mRowMaxNum - (mRowItemSize - 1) * mRowMinNum;
    }

    /**
     * 获取列可调整的总尺寸
     *
     * @return
     */
    public float getColUsableTotalValue()
    {
        // This is the widest one column can be while every other column keeps 0.5. For example,
        // three columns summing to 10 give 10 - 2 × 0.5 = 9.
        return mColUsableTotalValue;
    }

    /**
     * 调整COL列宽
     *
     * @param colIndex     变更项
     * @param editColWidth 新宽度
     */
    public void changeColWidth(int colIndex, float editColWidth)
    {
        // editSize updates the list and history first. The refresh then pushes every width to the
        // control, not only the edited one.
        editSize(colIndex, editColWidth, false);
        refreshTableColWidth();
    }

    /**
     * 平分COL所有列宽
     */
    public void dividedColWidth()
    {
        // 获得目标宽度
        float targetWidth = 0 >= mColItemSize ? 0 : mColMaxNum / mColItemSize;
        // Splits the total width evenly and clears the edit history; for example, widths 2, 3 and
        // 7 become 4, 4 and 4. The total used is the one from the last refresh, not the current
        // list.
        if (mColItemSize <= 0)
        {
            return;
        }
        // 重置宽度
        mItemColWidthList.clear();
        for (int i = 0; i < mColItemSize; i++)
        {
            mItemColWidthList.add(targetWidth);
        }
        // 重置参数
        _editedColIndexList = new ArrayList<Integer>();

        refreshTableColWidth();
    }

    /**
     * 获取行可调整的总尺寸
     *
     * @return
     */
    public float getRowUsableTotalValue()
    {
        // Same bound for rows: each other row keeps 0.5, so four rows summing to 8 give 8 - 3 ×
        // 0.5 = 6.5.
        return mRowUsableTotalValue;
    }

    /**
     * 调整每行行高
     *
     * @param rowIndex        变更项
     * @param editRowHeightla 新行高
     */
    public void changeRowHeight(int rowIndex, float editRowHeightla)
    {
        editSize(rowIndex, editRowHeightla, true);
        refreshTableRowHeight();
    }

    /**
     * 平分所有行高
     */
    public void dividedRowHeight()
    {
        // 获得目标高度
        float targetWidth = 0 > mRowItemSize ? 0 : mRowMaxNum / mRowItemSize;
        // Rows summing to 9 over 3 rows become 3 each, and the row edit history is cleared.
        if (mRowItemSize <= 0)
        {
            return;
        }
        // 重置高度
        mItemRowHeightList.clear();
        for (int i = 0; i < mRowItemSize; i++)
        {
            mItemRowHeightList.add(targetWidth);
        }
        // 重置参数
        _editedRowIndexList = new ArrayList<Integer>();

        refreshTableRowHeight();
    }

    /**
     * 刷新表格行高
     */
    private void refreshTableRowHeight()
    {
        if (mItemRowHeightList == null)
        {
            return;
        }

        if (mItemRowHeightList.isEmpty())
        {
            return;
        }

        for (int i = 0; i < mItemRowHeightList.size(); i++)
        {
            float rowHeight = mItemRowHeightList.get(i);
            mTableControl.setRowHeight(i + 1, rowHeight);
        }
    }

    /**
     * 刷新表格列宽
     */
    private void refreshTableColWidth()
    {
        if (mItemColWidthList == null)
        {
            return;
        }

        if (mItemColWidthList.isEmpty())
        {
            return;
        }

        for (int i = 0; i < mItemColWidthList.size(); i++)
        {
            float colWidth = mItemColWidthList.get(i);
            mTableControl.setColumnWidthFloat(i + 1, colWidth);
        }
    }

    /**
     * @param index
     * @param newSize
     * @param isRow   true 修改行 fase 修改列
     */
    private void editSize(int index, float newSize, boolean isRow)
    {
        // Works on a copy, so an early return leaves the stored list and its history untouched.
        List<Float> oldSizeList;
        if (isRow)
        {
            oldSizeList = new ArrayList<Float>(mItemRowHeightList);
        } else
        {
            oldSizeList = new ArrayList<Float>(mItemColWidthList);
        }

        List<Integer> tempList;
        if (isRow)
        {
            tempList = _editedRowIndexList;
        } else
        {
            tempList = _editedColIndexList;
        }

        // 校验修改的项目是否存在
        if (index > oldSizeList.size() - 1)
        {
            // An index past the end changes nothing.
            return;
        }
        float oldValue = oldSizeList.get(index);

        // 校验数据是否改变
        if (oldValue == newSize)
        {
            // An unchanged value returns before the history is touched.
            return;
        }

        oldSizeList.set(index, newSize);

        // 校验 数据是大了还是小了 true 大了 false 小了
        boolean isBigger = newSize > oldValue;

        // 1. 新值变大时，检查是否有被压到0.5的项
        if (isBigger)
        {
            // When the value grows, every item already at or below 0.5 is moved to the newest end
            // of the history. This keeps step 6 from shrinking it further.
            for (int i = 0; i < oldSizeList.size(); i++)
            {
                if (oldSizeList.get(i) <= 0.5f)
                {
                    // 把先记录的删掉，再重新添加，维持最早编辑的在前面，最后编辑的在后面
                    if (tempList.contains(i))
                    {
                        tempList.remove(Integer.valueOf(i));
                    }
                    tempList.add(i);
                }
            }
        }

        // 2. 把当前修改过的列加入到集合(无论新值大还是小, 先把当前的记录，防止新值如果比较大，其他将都为0.5的情况)
        if (tempList.contains(index))
        {
            tempList.remove(Integer.valueOf(index));
        }
        // The edited index always ends up as the newest history entry.
        tempList.add(index);

        // 3. 检查修改过集合是否过大(无论新值大还是小)
        if (tempList.size() >= oldSizeList.size())
        {
            // If every index is in the history, nothing is left to absorb the change, so one entry
            // is dropped. Growing drops the oldest entry whose size is still above 0.5; shrinking
            // drops the oldest entry.
            if (isBigger)
            {
                // 如果新值大，则从最早编辑的开始找，移除第一个尺寸大于0.5的
                List<Integer> tempList2 = new ArrayList<Integer>(tempList);
                for (int i = 0; i < tempList2.size(); i++)
                {
                    float value = oldSizeList.get(tempList2.get(i));
                    // remove(i) removes by position because i is an int. Positions in the copy
                    // match tempList because nothing is removed before the break.
                    if (value > 0.5f && tempList.size() > i)
                    {
                        tempList.remove(i);
                        break;
                    }
                }
            } else
            {
                // 如果新值小，则删除下标为0的元素，即最早编辑的
                tempList.remove(0);
            }
        }

        // 4. 获取将会被重新计算的值(无论新值大还是小,本逻辑用于计算除已修改的其他值的总和)
        float usefulTotalValue = 0;
        // Sum of the unedited items, the divisor of the scale factor. If it is not above zero
        // there is nothing to scale, and the stored sizes stay as they were.
        for (int i = 0; i < oldSizeList.size(); i++)
        {
            if (!tempList.contains(i))
            {
                usefulTotalValue += oldSizeList.get(i);
            }
        }

        if (usefulTotalValue <= 0)
        {
            return;
        }

        // 5. 获取除已修改的可以被使用的总数值(无论新值大还是小，本逻辑用于计算可以使用的最大值)
        double allValue = isRow ? mRowMaxNum : mColMaxNum;
        // allValue becomes the refresh total minus every edited item, new value included. This is
        // what the unedited items must add up to.
        for (int i = 0; i < tempList.size(); i++)
        {
            allValue -= oldSizeList.get(tempList.get(i));
        }

        // 6.计算未编辑过的新值
        List<Float> oldSizeList2 = new ArrayList<Float>(oldSizeList);
        oldSizeList.clear();
        // Example: columns 2, 3 and 5 (total 10) with index 0 set to 4 give a history of [0], an
        // unedited sum of 8 and an allValue of 10 - 4 = 6. The other items become 3 × 6/8 = 2.25
        // and 5 × 6/8 = 3.75, and the total stays at 10.
        for (int i = 0; i < oldSizeList2.size(); i++)
        {
            if (tempList.contains(i))
            {
                oldSizeList.add(oldSizeList2.get(i));
            } else
            {
                // 按照计算公式计算新值
                oldSizeList.add((float) (oldSizeList2.get(i) * allValue / usefulTotalValue));
            }
        }

        // 7. 判断是否有小于0.5的，用后续项填充
        for (int i = 0; i < oldSizeList.size(); i++)
        {
            // Runs at most once, when any item is under 0.5. Items are visited unedited first,
            // then edited oldest first. An item of 0.3 becomes 0.5 and 0.2 is taken from the next
            // item in that order; the last item in the order has no successor to take from.
            if (oldSizeList.get(i) < 0.5f)
            {
                List<Integer> tempList2 = new ArrayList<>();
                for (int l = 0; l < oldSizeList.size(); l++)
                {
                    if (!tempList.contains(l))
                    {
                        tempList2.add(l);
                    }
                }

                tempList2.addAll(tempList);

                // 未编辑过的在前，编辑过的在后；小于0.5的置为0.5，差值从下一项扣除
                for (int i2 = 0; i2 < tempList2.size(); i2++)
                {
                    int endindex = tempList2.get(i2);
                    float endvalue1 = oldSizeList.get(endindex);
                    if (endvalue1 < 0.5f)
                    {
                        oldSizeList.set(endindex, 0.5f);
                        if (tempList2.size() > i2 + 1)
                        {
                            int endindex2 = tempList2.get(i2 + 1);
                            float endvalue2 = oldSizeList.get(endindex2);
                            endvalue2 = endvalue2 - (0.5f - endvalue1);
                            oldSizeList.set(endindex2, endvalue2);
                        }
                    }
                }
                break;
            }
        }

        // Only here are the stored list and history replaced. The control changes only when the
        // caller's refresh method runs.
        if (isRow)
        {
            mItemRowHeightList = oldSizeList;
            _editedRowIndexList = tempList;
        } else
        {
            mItemColWidthList = oldSizeList;
            _editedColIndexList = tempList;
        }
    }

}
