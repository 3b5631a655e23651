/*
 * Outside code, a stand-in: the Industrial 2 of 5 writer (Standard 2 of 5) of the app's own ZXing
 * copy, which the served ZXing core lacks, written on the served OneDimensionalCodeWriter. Digits
 * only, no check digit; the bars alone carry the digits (five bars, two wide, 3 modules), every
 * space is narrow; start 313111, stop 31113 (module widths, bar first).
 */
package com.syrovia.zxing.oned;

public class Industrial25Writer extends Matrix25Writer {
    public Industrial25Writer() {
        super(new int[] {3, 1, 3, 1, 1, 1}, new int[] {3, 1, 1, 1, 3});
    }

    @Override
    protected int[] digit(String wide) {
        int[] widths = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        for (int i = 0; i < 5; i++) {
            widths[2 * i] = wide.charAt(i) == '1' ? 3 : 1;
        }
        return widths;
    }
}
