/*
 * Shared base for printer list rows, holding a level-indexed table of signal icon ids and two
 * static flags.
 */
package app.printer.item;

import com.syrovia.view.menu.ItemBase;

import app.res5.DrawableIds;

/**
 * 打印机列表项，含信号强度图标
 */
public abstract class BaseSignalItem extends ItemBase {

    protected BaseSignalItem() {
        super(null, null);
    }

    /**
     * Index 0 holds 0 instead of an icon id, and indexes 1 to 6 hold the six printer_rssi ids in
     * order.
     */
    public static final int[] rssiLevelIcons = new int[]{
            0,
            DrawableIds.printer_rssi_0,
            DrawableIds.printer_rssi_1,
            DrawableIds.printer_rssi_2,
            DrawableIds.printer_rssi_3,
            DrawableIds.printer_rssi_4,
            DrawableIds.printer_rssi_5};

    public static boolean isEnabled;
    public static boolean isSelected;
}
