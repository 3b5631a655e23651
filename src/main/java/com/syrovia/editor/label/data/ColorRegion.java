package com.syrovia.editor.label.data;

/**
 * One ribbon colour region across the label: its colour and its offset and width in whole
 * millimetres.
 */
public class ColorRegion {
    public int color;
    /**
     * The region ends at offset + width; for example, offset 5 and width 20 ends at 25 mm.
     */
    public int offset;
    public int width;
}
