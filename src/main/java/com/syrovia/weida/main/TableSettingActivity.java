/*
 * Edits the widths of a caller's table columns while keeping their sum fixed. start() stores the
 * list and title in static fields before launch. Each resume recomputes the total and clears the
 * edit order, then rebuilds the rows, one per column plus a divide-equally row. setColumnWidth
 * sets one column and scales other columns to absorb the difference. Columns edited recently are
 * protected, and once every other column has been edited, only the oldest edit gives way. Tapping
 * OK returns the current list.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.common.NumberUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida.base.BaseActivity;
import com.syrovia.view.menu.DividerItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Edits the widths of table columns passed in through start() and returns the list with
 * setActivityResult when OK is tapped.
 */
public class TableSettingActivity extends BaseActivity {

    int maxValue = 500;

    /**
     * Static and set by start(). averageColumns fills the caller's own list in place. It keeps its
     * value until the next start(), so a recreated screen still has it.
     */
    private static List<Float> columnWidths;
    private static int titleResId;
    /**
     * The sum of all widths, recomputed in onResume; averageColumns divides it and loadItems
     * scales it by 1000 for each row's total.
     */
    private float totalWidth;
    private DzListView listView;

    /**
     * 记录修改过的哪些列?
     */
    private List<Integer> lockedIndexes;

    private void initViews() {
        setTitleLeftIcon(R.drawable.icon_title_back);
        listView = findViewById(R.id.table_listview);
    }

    /**
     * 这个是所有可以修改的列数值的总数,如果修改了某一列的值,其余的就跟之前成比例了
     **/
    private void computeTotalWidth() {
        // A fresh, empty edit order is made on every resume, so columns edited before a pause
        // count as unedited again.
        lockedIndexes = new ArrayList<>();
        totalWidth = 0;

        for (float i : columnWidths) {
            totalWidth += i;
        }
    }

    /**
     * 所有列平均分配列表总长度
     */
    final void averageColumns() {
        // Example: widths [10, 20, 30] with total 60 become [20, 20, 20]. A null or empty list is
        // left as it is.
        if (columnWidths != null && columnWidths.size() > 0) {
            int count = columnWidths.size();
            float averageValue = totalWidth / count;
            columnWidths.clear();
            for (int i = 0; i < count; i++) {
                columnWidths.add(averageValue);
            }
        }
    }

    private void updateTitle() {
        setTitleText(ResourceUtils.getString(titleResId));
        setTitleOption(ResourceUtils.getString(R.string.str_ok));
    }

    @Override
    public void refresh() {
        super.refresh();
        updateTitle();
        loadItems();
    }


    protected void loadItems() {
        final ItemsBuilder ib = new ItemsBuilder();
        ib.beginSection();
        ib.add(new DivideEquallyItem(this, R.string.prop_table_divide_all_equally, R.color.MY_GRAY_COLOR, true));
        ib.endSection();

        if (null != columnWidths && columnWidths.size() > 0) {
            int count = columnWidths.size();
            ib.beginSection();
            for (int i = 0; i < count; i++) {
                float value = columnWidths.get(i);
                int sequence = i + 1;
                // Widths are scaled by 1000 and truncated for the row, so 12.3456 becomes 12345;
                // the total is scaled the same way and i is the column index.
                int realValue = (int) (value * 1000);
                ib.add(new ColumnWidthItem(this, NumberUtils.toText(sequence),
                        realValue, 500, (int) (totalWidth * 1000), i));
                if (i < count - 1) {
                    ib.add(new DividerItem());
                }
            }
            ib.endSection();
        }

        listView.setAdapter(ib.build());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_setting);
        initViews();
        updateTitle();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Between onPause and onResume the edit order is null, so setColumnWidth may only run
        // while the screen is resumed.
        lockedIndexes = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        computeTotalWidth();
        loadItems();
    }

    @Override
    public void onTitleOptionClick(final View v) {
        super.onTitleOptionClick(v);
        // Returns whatever list is current; after any edit it is the new list built by
        // redistributeWidths, not the one passed to start().
        setActivityResult(columnWidths);
        finish();
    }

    public static void start(final Context context, final List<Float> columns, final int titleRes, final DzActivity.ResultCallback listener) {
        columnWidths = columns;
        titleResId = titleRes;
        DzActivity.launch(TableSettingActivity.class, context, listener);
    }

    /**
     * Replaces columnWidths with a list in which the difference between newWidth and the old width
     * is taken from other columns, keeping the sum. An unchanged width returns early, leaving the
     * list and the edit order untouched.
     */
    void setColumnWidth(int columnIndex, float newWidth) {

        float imbalance = newWidth - columnWidths.get(columnIndex);
        if (imbalance == 0) {//如果宽度没有改变,就什么都不做
            return;
        }

        //当前新的宽度
        columnWidths = redistributeWidths(columnIndex, newWidth, imbalance);

        //如果被修改过,那么将其置于末尾
        if (lockedIndexes.contains(columnIndex)) {
            int i = lockedIndexes.indexOf(columnIndex);
            if (i != -1) {
                lockedIndexes.remove(i);
            }
            lockedIndexes.add(columnIndex);
        }


    }

    //实际计算每一列的宽度比率
    private List<Float> redistributeWidths(int columnIndex,
                                           float newWidth, float imbalance) {
        // The edited column leaves the edit order first, so it is not counted among the columns to
        // adjust.
        int i = lockedIndexes.indexOf(columnIndex);
        if (i != -1) {
            lockedIndexes.remove(i);
        }

        Map<Integer, Float> toEdit = new HashMap<>();

        //其余列都修改过时,只调整最早修改的那一列
        if (!lockedIndexes.isEmpty() && lockedIndexes.size() == columnWidths.size() - 1) {
            // When every other column has been edited, only the oldest edit absorbs the change.
            // Example: [16, 17.6, 26.4] with edit order [0], and column 1 set to 20: the imbalance
            // is 2.4, so column 0 scales by (16 - 2.4) / 16 = 0.85 to 13.6, giving [13.6, 20,
            // 26.4].
            int theLockedIndexer = lockedIndexes.get(0);
            float value = columnWidths.get(theLockedIndexer);
            toEdit.put(theLockedIndexer, value);
        } else {
            // Otherwise every column that is neither the edited one nor already edited is
            // adjusted. Example: [10, 20, 30] with no edits, and column 0 set to 16: the imbalance
            // is 6, the sum is 50, and the rate is 44 / 50 = 0.88, giving [16, 17.6, 26.4], still
            // 60.
            for (int index = 0; index < columnWidths.size(); index++) {
                if (index != columnIndex && !lockedIndexes.contains(index)) {
                    toEdit.put(index, columnWidths.get(index));
                }
            }
        }

        //然后计算当前的长度
        float sum = 0;
        Collection<Float> values = toEdit.values();
        for (float value : values) {
            sum += value;
        }

        //其余列按比例缩放
        float rate = (sum - imbalance) / sum;

        Map<Integer, Float> valuesCopy = new HashMap<>();

        // Looping over a copy lets the loop write the scaled values back into toEdit.
        valuesCopy.putAll(toEdit);

        //然后在赋值给表格即可
        for (Map.Entry<Integer, Float> en : valuesCopy.entrySet()) {
            int k = en.getKey();
            float v = en.getValue();
            v *= rate;//重新计算宽度比率
            toEdit.put(k, v);
        }

        List<Float> newWidths = new ArrayList<>();

        //然后把所有的设置一遍(将所有的比例设置到列表中)
        for (i = 0; i < columnWidths.size(); i++) {
            if (toEdit.containsKey(i)) {
                newWidths.add(toEdit.get(i));
            } else if (i == columnIndex) {
                newWidths.add(newWidth);
            } else {
                newWidths.add(columnWidths.get(i));
            }
        }
        // The edited column goes to the end, so the front of the list is always the oldest edit.
        lockedIndexes.add(columnIndex);

        return newWidths;
    }

}
