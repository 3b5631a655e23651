/*
 * Outside code, a stand-in: the China Post 2 of 5 writer (Data Logic 2 of 5) of the app's own ZXing
 * copy, which the served ZXing core lacks, written on the served OneDimensionalCodeWriter. The digits
 * of Matrix 2 of 5 between start 1111 and stop 311 (module widths, bar first).
 */
package com.syrovia.zxing.oned;

public class ChinaPostWriter extends Matrix25Writer {
    public ChinaPostWriter() {
        super(new int[] {1, 1, 1, 1}, new int[] {3, 1, 1});
    }
}
