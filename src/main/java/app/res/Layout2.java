/*
 * Gives app code access to a fixed set of layout ids from the weidacore module's R.layout, one
 * field per layout under the same name. Each field is a non-final static int that is read once,
 * when this abstract holder class is first initialized. None is a compile-time constant, so none
 * can be used as a switch case label, and assigning to one changes the id that every later reader
 * sees.
 */
package app.res;

/**
 * Layout resource ids, taken from the generated R class.
 */
public abstract class Layout2 {
    /**
     * Entries are in alphabetical order of name: activity_ first, then dialog_, fragment_ and
     * layout_. Keeping that order makes a missing or duplicate name easy to spot when entries are
     * added.
     */
    public static int activity_data_file_preview = com.syrovia.weidacore.R.layout.activity_data_file_preview;
    public static int activity_data_list = com.syrovia.weidacore.R.layout.activity_data_list;
    public static int activity_data_select_preview = com.syrovia.weidacore.R.layout.activity_data_select_preview;
    /**
     * Shares its stem with layout_data_set_print_num below, but it is a separate layout resource
     * with its own id.
     */
    public static int activity_data_set_print_num = com.syrovia.weidacore.R.layout.activity_data_set_print_num;
    public static int activity_logolist = com.syrovia.weidacore.R.layout.activity_logolist;
    public static int dialog_insert_table_layout = com.syrovia.weidacore.R.layout.dialog_insert_table_layout;
    public static int fragment_input_content = com.syrovia.weidacore.R.layout.fragment_input_content;
    public static int layout_data_file_title_sheet_item = com.syrovia.weidacore.R.layout.layout_data_file_title_sheet_item;
    public static int layout_data_select = com.syrovia.weidacore.R.layout.layout_data_select;
    public static int layout_data_set_print_num = com.syrovia.weidacore.R.layout.layout_data_set_print_num;
    public static int layout_edittext_item = com.syrovia.weidacore.R.layout.layout_edittext_item;
    public static int layout_empty_item = com.syrovia.weidacore.R.layout.layout_empty_item;
    public static int layout_grid_button_item = com.syrovia.weidacore.R.layout.layout_grid_button_item;
    public static int layout_input_clear = com.syrovia.weidacore.R.layout.layout_input_clear;
    /**
     * layout_item_avatar_value2 is its own layout and not a second copy of the one above; the
     * trailing digit is part of the resource name.
     */
    public static int layout_item_avatar_value = com.syrovia.weidacore.R.layout.layout_item_avatar_value;
    public static int layout_item_avatar_value2 = com.syrovia.weidacore.R.layout.layout_item_avatar_value2;
    public static int layout_item_cache_value = com.syrovia.weidacore.R.layout.layout_item_cache_value;
    public static int layout_item_data_status_value = com.syrovia.weidacore.R.layout.layout_item_data_status_value;
    public static int layout_item_draw_color_value = com.syrovia.weidacore.R.layout.layout_item_draw_color_value;
    public static int layout_item_font = com.syrovia.weidacore.R.layout.layout_item_font;
    public static int layout_item_grid_button = com.syrovia.weidacore.R.layout.layout_item_grid_button;
    public static int layout_item_group_container = com.syrovia.weidacore.R.layout.layout_item_group_container;
    public static int layout_item_image_view = com.syrovia.weidacore.R.layout.layout_item_image_view;
    public static int layout_item_label_common = com.syrovia.weidacore.R.layout.layout_item_label_common;
    /**
     * Only location2 and location3 come through this class. PositionItem and LayerOrderItem read
     * layout_item_location1 and layout_item_location4 straight from the weidabase R.
     */
    public static int layout_item_location2 = com.syrovia.weidacore.R.layout.layout_item_location2;
    public static int layout_item_location3 = com.syrovia.weidacore.R.layout.layout_item_location3;
    public static int layout_item_select_color_value = com.syrovia.weidacore.R.layout.layout_item_select_color_value;
    public static int layout_item_steppervalue3_ios = com.syrovia.weidacore.R.layout.layout_item_steppervalue3_ios;
    /**
     * Only table_cell_location1 is mirrored here. SelectAllAction, TableColumnAction and
     * TableRowAction take table_cell_location4, 3 and 2 directly from the weidabase R.
     */
    public static int layout_item_table_cell_location1 = com.syrovia.weidacore.R.layout.layout_item_table_cell_location1;
    public static int layout_item_tipcontent = com.syrovia.weidacore.R.layout.layout_item_tipcontent;
    public static int layout_item_userinfo_ios = com.syrovia.weidacore.R.layout.layout_item_userinfo_ios;
    public static int layout_logo_header_view = com.syrovia.weidacore.R.layout.layout_logo_header_view;
    public static int layout_logo_item = com.syrovia.weidacore.R.layout.layout_logo_item;
    public static int layout_logo_title_item = com.syrovia.weidacore.R.layout.layout_logo_title_item;
    /**
     * A new entry should go in its alphabetical place and read from the same weidacore R.layout.
     */
    public static int layout_set_layout = com.syrovia.weidacore.R.layout.layout_set_layout;
}
