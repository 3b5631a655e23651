package model;

/**
 * Holds one value handed back as a screen's result (TableSettingActivity returns the column widths in it).
 */
public class ValueHolder {
    /**
     * Untyped; the reader casts it to whatever the screen stored.
     */
    public Object value;
}
