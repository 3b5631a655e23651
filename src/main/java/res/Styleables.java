/*
 * Exposes the custom attributes of the table setting view from the generated R class.
 */
package res;

/**
 * Styleable (custom view attribute) ids, taken from the generated R class.
 */
public abstract class Styleables {
    /**
     * An array of attribute ids that is passed to obtainStyledAttributes to read these attributes
     * from XML.
     */
    public static int[] TableSettingView = com.syrovia.weidacore.R.styleable.TableSettingView;
    /**
     * This and the fields below are indexes into the TypedArray that obtainStyledAttributes
     * returns, not attribute ids.
     */
    public static int TableSettingView_tsv_border_color_highlight = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_border_color_highlight;
    public static int TableSettingView_tsv_border_color_normal = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_border_color_normal;
    public static int TableSettingView_tsv_cell_color_highlight = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_cell_color_highlight;
    public static int TableSettingView_tsv_cell_color_normal = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_cell_color_normal;
    public static int TableSettingView_tsv_cell_margin = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_cell_margin;
    public static int TableSettingView_tsv_maxColumn = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_maxColumn;
    public static int TableSettingView_tsv_maxRow = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_maxRow;
    public static int TableSettingView_tsv_paddingHorizontal = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_paddingHorizontal;
    public static int TableSettingView_tsv_paddingVertical = com.syrovia.weidacore.R.styleable.TableSettingView_tsv_paddingVertical;
}
