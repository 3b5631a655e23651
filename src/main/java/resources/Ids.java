/*
 * Exposes twelve view ids from the generated R class as static, non-final fields. Each field is
 * filled when this class is initialized.
 */
package resources;

/**
 * View ids, taken from the generated R class.
 */
public abstract class Ids {
    /**
     * Each value is the id of a view in a layout, as used with findViewById.
     */
    public static int data_column_switch_title = com.syrovia.weidacore.R.id.data_column_switch_title;
    public static int data_column_switch_view = com.syrovia.weidacore.R.id.data_column_switch_view;
    public static int edit_search = com.syrovia.weidacore.R.id.edit_search;
    public static int empty_view = com.syrovia.weidacore.R.id.empty_view;
    public static int labelView = com.syrovia.weidacore.R.id.labelView;
    public static int recycler_view = com.syrovia.weidacore.R.id.recycler_view;
    public static int search_empty_view = com.syrovia.weidacore.R.id.search_empty_view;
    public static int search_nothing_tip_view = com.syrovia.weidacore.R.id.search_nothing_tip_view;
    public static int searched_label_list = com.syrovia.weidacore.R.id.searched_label_list;
    public static int tip_content = com.syrovia.weidacore.R.id.tip_content;
    public static int title_mainname = com.syrovia.weidacore.R.id.title_mainname;
    public static int title_option = com.syrovia.weidacore.R.id.title_option;
}
