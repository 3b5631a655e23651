/*
 * Outside code, a stand-in: the Matrix 2 of 5 writer of the app's own ZXing copy, which the served
 * ZXing core lacks, written on the served OneDimensionalCodeWriter. Digits only, no check digit.
 * Each digit is three bars and two spaces, two of the five wide (3 modules), then a narrow space;
 * start 411111, stop 41111 (module widths, bar first).
 */
package com.syrovia.zxing.oned;

import com.google.zxing.oned.OneDimensionalCodeWriter;

import java.util.ArrayList;
import java.util.List;

public class Matrix25Writer extends OneDimensionalCodeWriter {
    /** The wide (1) and narrow (0) elements of each digit: weights 1, 2, 4, 7 and a parity element. */
    static final String[] DIGITS = {"00110", "10001", "01001", "11000", "00101", "10100", "01100", "00011", "10010", "01010"};

    private final int[] start;
    private final int[] stop;

    public Matrix25Writer() {
        this(new int[] {4, 1, 1, 1, 1, 1}, new int[] {4, 1, 1, 1, 1});
    }

    protected Matrix25Writer(int[] start, int[] stop) {
        this.start = start;
        this.stop = stop;
    }

    /** The module widths of one digit, bar first, ending with the space before the next. */
    protected int[] digit(String wide) {
        int[] widths = {1, 1, 1, 1, 1, 1};
        for (int i = 0; i < 5; i++) {
            widths[i] = wide.charAt(i) == '1' ? 3 : 1;
        }
        return widths;
    }

    @Override
    public boolean[] encode(String contents) {
        checkNumeric(contents);
        List<int[]> parts = new ArrayList<>();
        parts.add(start);
        for (int i = 0; i < contents.length(); i++) {
            parts.add(digit(DIGITS[contents.charAt(i) - '0']));
        }
        parts.add(stop);
        int width = 0;
        for (int[] part : parts) {
            for (int w : part) {
                width += w;
            }
        }
        boolean[] result = new boolean[width];
        int pos = 0;
        for (int[] part : parts) {
            pos += appendPattern(result, pos, part, true);
        }
        return result;
    }
}
