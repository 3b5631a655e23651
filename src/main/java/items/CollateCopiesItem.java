/*
 * Switch row for collating printed copies; its starting state comes from the collate argument.
 */
package items;

import com.syrovia.view.menu.SwitchItem;

import app.resources2.StringIds;

/**
 * 逐份打印开关：多份多页时，按份依次打印各页。
 */
public class CollateCopiesItem extends SwitchItem {
    public CollateCopiesItem(boolean collate) {
        super(null, StringIds.DzDataController_print_collateCopies, collate);
    }
}
