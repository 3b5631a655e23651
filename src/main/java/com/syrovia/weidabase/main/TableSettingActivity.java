/*
 * Lets the user edit a table's column widths, shown in millimetres, while the sum of the widths
 * stays fixed. The static columnWidths and titleResId are read in onCreate. computeWidths sums the
 * widths into totalWidth and derives maxWidth, which leaves half a unit for every other column.
 * Each column is a stepper row working in thousandths. A step or a typed value goes through
 * resizeColumn, which spreads the difference over the unlocked columns and replaces columnWidths
 * with a new list, and then the rows are rebuilt. Confirm returns columnWidths inside a
 * ValueHolder and closes the screen.
 */
package com.syrovia.weidabase.main;

import android.os.Bundle;
import android.view.View;

import app.res.ColorResources;
import app.res.DrawableIds;
import res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;
import app.ui.item.TextButtonItem;
import model.ValueHolder;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.weidabase.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *    更改表格列宽
 */
public class TableSettingActivity extends BaseActivity {
    /**
     * Static, so a value stored before launch reaches the new instance. It holds boxed Float
     * widths. resizeColumn replaces the list, divideEqually edits it in place, and onDestroy nulls
     * it.
     */
    private static List	            columnWidths;
    private static int	            titleResId;

    private DzListView              listView;
    private int                     columnCount;
    private float                   totalWidth;
    float                           maxWidth;
    /**
     * Step in thousandths: 500 is a step of 0.5 width units, the same floor that resizeColumn
     * enforces.
     */
    private final int 	            widthStep = 500;              // 宽度变更步长
    /**
     * Boxed Integer column indices that resizeColumn will not rescale, kept in locking order. The
     * front entry is the oldest and is dropped first when shrinking would lock every column.
     */
    private List                    lockedIndices = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_table_setting);
        initViews();
        initTitle();
        // Must run before refreshItems, because the rows need columnCount, totalWidth and
        // maxWidth.
        computeWidths();
        refreshItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the static list keeps these widths out of a later launch of this screen.
        columnWidths = null;
        lockedIndices = null;
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        initTitle();
        refreshItems();
    }

    /**
     * Sets column index to width and rescales the unlocked columns so the total stays totalWidth.
     * All work is done on a copy that is published only at the end. Because of this, the early
     * returns for an unchanged width or zero unlocked width leave columnWidths as it was, though
     * lock changes made before that point remain.
     */
    final void resizeColumn(int index, float width) {
        List list = new ArrayList(columnWidths);
        float old_width = (float) list.get(index);
        if(old_width == width){
            //宽度没改变
            return;
        }
        list.set(index, width);
        boolean addWidth = width > old_width;
        // When a column grows, every column at 0.5 or less is locked, or moved to the end if
        // already locked, so it is not shrunk further.
        if(addWidth){
            for(int i = 0; i<list.size(); i++){
                float cur_width = (float) list.get(i);
                if(cur_width <= 0.5f){
                    if(lockedIndices.contains(i)){
                        lockedIndices.remove(Integer.valueOf(i));
                    }
                    lockedIndices.add(i);
                }
            }
        }
        if(lockedIndices.contains(index)){
            lockedIndices.remove(Integer.valueOf(index));
        }
        // The edited column always becomes the newest lock, so its new width is kept exactly.
        lockedIndices.add(Integer.valueOf(index));
        // If every column is now locked, nothing could absorb the change, so one lock is released.
        // When growing, the first lock in order with width above 0.5 is released. remove(i) works
        // by position, and that matches tmp because the loop stops after one removal. When
        // shrinking, the oldest lock is released.
        if(lockedIndices.size()>=list.size()){
            if(addWidth){
                List tmp = new ArrayList(lockedIndices);
                for(int i=0; i<tmp.size(); i++){
                    int column = (int) tmp.get(i);
                    float cur_width = (float) list.get(column);
                    if(cur_width > 0.5f && lockedIndices.size() > i){
                        lockedIndices.remove(i);
                        break;
                    }
                }
            }else{
                lockedIndices.remove(0);
            }
        }
        // availWidth is the sum of the unlocked widths and becomes the denominator of the scale
        // factor below.
        float availWidth = 0;
        for(int i = 0; i<list.size(); i++){
            boolean lock = lockedIndices.contains(i);
            if(lock){
                continue;
            }
            availWidth += (float)list.get(i);
        }
        if(availWidth <= 0){
            return;
        }
        // setWidth is what the locked columns leave of totalWidth. Each unlocked width is
        // multiplied by setWidth / availWidth. Example: total 30 in three columns of 10, column 0
        // set to 16 with no other locks: availWidth is 20 and setWidth is 14, so columns 1 and 2
        // each become 10*14/20 = 7.
        double setWidth = this.totalWidth;
        for(int i = 0; i<lockedIndices.size(); i++){
            int column = (int) lockedIndices.get(i);
            setWidth -= (float) list.get(column);
        }
        List old_list = new ArrayList(list);
        list.clear();
        for(int i = 0; i<old_list.size(); i++){
            if (lockedIndices.contains(i)) {
                list.add(old_list.get(i));
            }else{
                float cur_width = (float) old_list.get(i);
                list.add((float) (cur_width * setWidth / availWidth));
            }
        }
        // Scaling can push a column under 0.5, including below zero when the locked widths exceed
        // totalWidth.
        boolean btooSmall = false;
        for(int i=0; i<list.size(); i++){
            float cur_width = (float) list.get(i);
            if(cur_width < 0.5f){
                btooSmall = true;
                break;
            }
        }
        // Walks the columns unlocked first, then locked in lock order. Any column under 0.5 is
        // raised to 0.5, and the shortfall is taken from the next column in that order. A column
        // lowered this way is checked again on the next pass of the loop. A shortfall at the last
        // column in the order is not passed on.
        if (btooSmall) {
            List columnlist = new ArrayList();
            for(int columnIndex = 0; columnIndex<list.size(); columnIndex++){
                if (!lockedIndices.contains(columnIndex)) {
                    columnlist.add(columnIndex);
                }
            }
            columnlist.addAll(lockedIndices);

            for(int i = 0; i<columnlist.size(); i++){
                int column = (int) columnlist.get(i);
                float cur_width = (float) list.get(column);
                if(cur_width < 0.5f){
                    list.set(column, 0.5f);
                    //下一列宽度减少相应的量
                    if(columnlist.size()>(i+1)){
                        int next_column = (int) columnlist.get(i+1);
                        float next_width = (float) list.get(next_column);
                        list.set(next_column, next_width-(0.5f-cur_width));
                    }
                }
            }
        }
        columnWidths = list;
    }

    private void initViews() {
        setBackIcon(DrawableIds.icon_title_back);
        listView        = (DzListView) findViewById(ViewIds.table_listview);
    }

    /**
     * Adds each width to totalWidth, which starts at 0 for a new instance, and also resets the
     * locks. maxWidth leaves 0.5 for each other column: 3 columns totalling 30 give 30 - 0.5*2 =
     * 29. With no widths, columnCount and totalWidth stay 0 and maxWidth becomes 0 - 0.5*(-1) =
     * 0.5.
     */
    private void computeWidths(){
        lockedIndices = new ArrayList();
        if (columnWidths != null && columnWidths.size() > 0) {
            columnCount = columnWidths.size();
            Iterator it = columnWidths.iterator();
            while(it.hasNext()){
                float width = (float) it.next();
                totalWidth += width;
            }
        }
        maxWidth = totalWidth - 0.5f*(columnCount-1);
    }

    /**
     * Every column gets totalWidth / columnCount, written into the same static list. The lock list
     * is left as it is.
     */
    private void divideEqually(){
        if(columnCount>0){
            float width = totalWidth / columnCount;
            columnWidths.clear();
            for(int i = 0; i<columnCount; i++){
                columnWidths.add(width);
            }
        }
    }

    private void initTitle() {
        setTitleText(ResourceUtils.getString(titleResId));
        setOption(ResourceUtils.getString(StringResources.DzCommon_confirm));
    }

    /**
     * The holder carries the same list object as the static field. onDestroy later nulls only that
     * field, so the holder still keeps the widths.
     */
    @Override
    public void onTitleOptionClick(View v) {
        super.onTitleOptionClick(v);
        ValueHolder result = new ValueHolder();
        result.value = columnWidths;
        confirm(result);
        finish();
    }

    /**
     * Rebuilds the whole adapter, so each row starts from the current columnWidths. Widths go to
     * the stepper as width*1000 truncated to int, for example 7.25 becomes 7250, with
     * maxWidth*1000 as the upper bound.
     */
    protected void refreshItems() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.beginGroup();
        builder.add(new TextButtonItem(StringResources.wd_prop_table_divide_all_equally, ColorResources.DZ_GRAY_COLOR) {
            @Override
            public void onClick(View v) {
                divideEqually();
                refreshItems();
            }
        });
        builder.endGroup();

        if (columnWidths != null && columnCount > 0) {
            builder.beginGroup();
            for (int i = 0; i < columnCount; i++) {
                float width = (float) columnWidths.get(i);
                int step = i + 1;
                builder.add(new ColumnWidthItem(this, null, IntValue.formatDecimal(step), (int)(width*1000), widthStep, (int)(maxWidth*1000), i, width));
            }
            builder.endGroup();
        }

        listView.setAdapter(builder.build());
    }

    /**
     * One stepper row per column. index selects the entry in columnWidths, and width is that entry
     * when the row was built and serves as the dialog's default text.
     */
    class ColumnWidthItem extends StepperItem {
        final TableSettingActivity outer;
        final int 	    index;              // 索引
        final float 	width;              // 每一个表格设置的宽度

        ColumnWidthItem(TableSettingActivity outer, Object icon, Object text, int valueUmc, int stepDelta, int maxUmc, int index, float width) {
            super(icon, text, valueUmc, stepDelta, maxUmc);
            this.outer = outer;
            this.index = index;
            this.width = width;
        }

        @Override
        protected Object getValueText() {
            return FloatConfigValue.doubleToString(value/1000f, 2) + ResourceUtils.getString(StringResources.DzLabelEditor_str_mm);
        }

        /**
         * Values are thousandths. The shift before rounding moves a stepped value onto a multiple
         * of widthStep. Example from 7250: stepping down to 6750 adds 500 to get 7250, which
         * rounds to 7000. Stepping up to 7750 subtracts 1 to get 7749, which rounds to 7500. A
         * value equal to the old one becomes 0 before clamping.
         */
        @Override
        protected void onValueChanged(View view, int newValueUmc, int oldValueUmc) {
            // 按修改方向调整
            if (newValueUmc < oldValueUmc) {
                newValueUmc += widthStep;
            } else if (newValueUmc > oldValueUmc) {
                newValueUmc = newValueUmc > 0 ? newValueUmc - 1 : newValueUmc - widthStep;
            } else {
                newValueUmc = 0;
            }

            // 归整到步长的整数倍
            newValueUmc = newValueUmc / widthStep * widthStep;

            // 检查有效范围
            if (newValueUmc < minValue)
                newValueUmc = minValue;

            if (newValueUmc > maxValue)
                newValueUmc = maxValue;

            // 修改界面显示值
            setValue(newValueUmc);

            // 处理列宽变更
            outer.resizeColumn(index, ((float)newValueUmc/1000f));

            // 刷新界面
            outer.refreshItems();
        }

        /**
         * The dialog is titled with the 1-based column number, and the hint shows the range 0 to
         * maxWidth. A typed value is clamped into that range. If parse returns null, newWidth
         * stays 0 and is applied as 0. Anything thrown while parsing or applying is printed and
         * otherwise ignored.
         */
        @Override
        protected void onValueClick(View v) {
            String hint = ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm) + "\n" + EditorLength.rangeHintText(Integer.toString(0), Float.toString(maxWidth));

            InputDialog dlg = new InputDialog(
                    IntValue.formatDecimal(index + 1),
                    hint,
                    Float.toString(width),
                    true,
                    (content, addUnit) -> {
                        // 计算输入的长度
                        float newWidth = 0;
                        try {
                            FloatConfigValue fcValue = FloatConfigValue.parse(content);
                            if (null != fcValue) {
                                newWidth = Math.max(0, Math.min(fcValue.value, maxWidth));
                            }

                            // 修改界面显示值
                            setValue((int)(newWidth*1000));

                            // 处理列宽变更
                            outer.resizeColumn(index, newWidth);

                            // 刷新界面
                            outer.refreshItems();

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
            );
            dlg.show(outer.getSupportFragmentManager(), "InputDialog");
        }
    }
}
