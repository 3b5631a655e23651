/*
 * Holds the ascending table of font point sizes offered in the editor, from 5.5 to 300, with a
 * display label for each, plus the helpers built on it. MM2Pound and Pound2MM convert between
 * millimetres and points at 72 points per 25.4 mm. validPound snaps a size down onto the table.
 * getMatchedIndex binary-searches the table so that toShown, zoomIn and zoomOut can find a size's
 * label or its neighbours. Every lookup relies on the table staying sorted ascending.
 */
package com.syrovia.editor.label.utils;

import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.R;
import com.syrovia.view.ResourceUtils;

import java.util.Arrays;
import java.util.Comparator;

public class FontPoundList {
    public static final int DecimalLength = 1;
    /**
     * Built once when the class loads, so labels taken from resources follow the language active
     * at that moment; entries given a resource id can carry a localized label, the rest show the
     * plain number.
     */
    public static final FontPoundDesc[] sFontPoundDescs = {
            new FontPoundDesc(5.5d, Integer.valueOf(R.string.DzLabelEditor_font_pound_5_5)),
            new FontPoundDesc(6d),
            new FontPoundDesc(6.5d, Integer.valueOf(R.string.DzLabelEditor_font_pound_6_5)),
            new FontPoundDesc(7d),
            new FontPoundDesc(7.5d, Integer.valueOf(R.string.DzLabelEditor_font_pound_7_5)),
            new FontPoundDesc(8d),
            new FontPoundDesc(8.5d),
            new FontPoundDesc(9d, Integer.valueOf(R.string.DzLabelEditor_font_pound_9_0)),
            new FontPoundDesc(9.5d),
            new FontPoundDesc(10d),
            new FontPoundDesc(10.5d, Integer.valueOf(R.string.DzLabelEditor_font_pound_10_5)),
            new FontPoundDesc(11d),
            new FontPoundDesc(12d, Integer.valueOf(R.string.DzLabelEditor_font_pound_12_0)),
            new FontPoundDesc(13d),
            new FontPoundDesc(14d, Integer.valueOf(R.string.DzLabelEditor_font_pound_14_0)),
            new FontPoundDesc(15d, Integer.valueOf(R.string.DzLabelEditor_font_pound_15_0)),
            new FontPoundDesc(16d, Integer.valueOf(R.string.DzLabelEditor_font_pound_16_0)),
            new FontPoundDesc(17d),
            new FontPoundDesc(18d, Integer.valueOf(R.string.DzLabelEditor_font_pound_18_0)),
            new FontPoundDesc(19d),
            new FontPoundDesc(20d),
            new FontPoundDesc(21d),
            new FontPoundDesc(22d, Integer.valueOf(R.string.DzLabelEditor_font_pound_22_0)),
            new FontPoundDesc(24d, Integer.valueOf(R.string.DzLabelEditor_font_pound_24_0)),
            new FontPoundDesc(26d, Integer.valueOf(R.string.DzLabelEditor_font_pound_26_0)),
            new FontPoundDesc(28d),
            new FontPoundDesc(30d),
            new FontPoundDesc(32d),
            new FontPoundDesc(36d, Integer.valueOf(R.string.DzLabelEditor_font_pound_36_0)),
            new FontPoundDesc(40d),
            new FontPoundDesc(42d, Integer.valueOf(R.string.DzLabelEditor_font_pound_42_0)),
            new FontPoundDesc(44d),
            new FontPoundDesc(48d),
            new FontPoundDesc(50d),
            new FontPoundDesc(52d),
            new FontPoundDesc(54d, Integer.valueOf(R.string.DzLabelEditor_font_pound_54_0)),
            new FontPoundDesc(56d),
            new FontPoundDesc(60d),
            new FontPoundDesc(64d),
            new FontPoundDesc(68d),
            new FontPoundDesc(70d),
            new FontPoundDesc(72d),
            new FontPoundDesc(76d),
            new FontPoundDesc(80d),
            new FontPoundDesc(84d),
            new FontPoundDesc(88d),
            new FontPoundDesc(92d),
            new FontPoundDesc(96d),
            new FontPoundDesc(100d),
            new FontPoundDesc(110d),
            new FontPoundDesc(120d),
            new FontPoundDesc(130d),
            new FontPoundDesc(140d),
            new FontPoundDesc(150d),
            new FontPoundDesc(160d),
            new FontPoundDesc(170d),
            new FontPoundDesc(180d),
            new FontPoundDesc(190d),
            new FontPoundDesc(200d),
            new FontPoundDesc(210d),
            new FontPoundDesc(220d),
            new FontPoundDesc(230d),
            new FontPoundDesc(240d),
            new FontPoundDesc(250d),
            new FontPoundDesc(260d),
            new FontPoundDesc(270d),
            new FontPoundDesc(280d),
            new FontPoundDesc(290d),
            new FontPoundDesc(300d)
    };

    /**
     * One table entry: the size in points and the text shown for it, which toString and getDesc
     * both return.
     */
    public static class FontPoundDesc {
        public final float mPound;
        protected final String mDesc;

        public FontPoundDesc(float pound) {
            this.mPound = pound;
            this.mDesc = getFontPoundDesc(pound);
        }

        public FontPoundDesc(double pound) {
            this((float) pound);
        }

        /**
         * In English the label is always the number; in any other language the resource string is
         * used unless it comes back empty, in which case the number is used.
         */
        public FontPoundDesc(float pound, Object resId) {
            this.mPound = pound;
            switch (DzApplication.getActualLanguage()) {
                case ENGLISH:
                    this.mDesc = getFontPoundDesc(pound);
                    return;
                default:
                    String desc = ResourceUtils.getString(resId);
                    this.mDesc = TextUtils.isEmpty(desc) ? getFontPoundDesc(pound) : desc;
                    return;
            }
        }

        public FontPoundDesc(double pound, Object resId) {
            this((float) pound, resId);
        }

        @Override
        public String toString() {
            return this.mDesc;
        }


        public String getDesc() {
            return this.mDesc;
        }

        public String getShownLength() {
            return getShownLength(EditorLength.ShownType.Normal_MM);
        }

        public String getShownLength(EditorLength.ShownType shownType) {
            // Converts the size to millimetres first, so 12 pt is shown as a length of about 4.23
            // mm in the requested format.
            return new EditorLength(Pound2MM(this.mPound)).formatWithType(shownType);
        }

        /**
         * The size is turned into text through doubleToString with a precision argument of 1, and
         * a trailing ".0" is cut, so a result of "12.0" becomes "12" while "5.5" is kept.
         */
        protected static String getFontPoundDesc(float pound) {
            String desc = FloatConfigValue.doubleToString(pound, 1);
            return desc.endsWith(".0") ? desc.substring(0, desc.length() - 2) : desc;
        }
    }

    public static float MM2Pound(float length_mm) {
        // Example: 10 mm gives 720 / 25.4, about 28.35 pt; results under 3 pt are raised to 3, so
        // 0.5 mm gives 3 rather than 1.42.
        return Math.max((float) ((72.0f * length_mm) / 25.4), 3.0f);
    }

    public static float MM2Pound(double length_mm) {
        return MM2Pound((float) length_mm);
    }

    public static float Pound2MM(float pound) {
        // Inverse of MM2Pound without its lower bound: 12 pt gives 304.8 / 72, about 4.23 mm.
        return (float) ((pound * 25.4) / 72.0);
    }

    public static float Pound2MM(double pound) {
        return Pound2MM((float) pound);
    }

    /**
     * Clamps to the table ends, then returns the largest entry not above the size, so 12.7 becomes
     * 12 and 23 becomes 22; anything at or above 300 gives 300 and anything under 5.5 gives 5.5.
     */
    public static float validPound(float pound) {
        float minPound = sFontPoundDescs[0].mPound;
        float maxPound = sFontPoundDescs[sFontPoundDescs.length - 1].mPound;
        if (pound < minPound) {
            return minPound;
        }
        if (pound >= maxPound) {
            return maxPound;
        }
        // Each step checks the half-open span from one entry up to the next; the last index has no
        // next entry and is skipped, which loses nothing because sizes at or above the maximum
        // have already returned.
        for (int i = 0; i < sFontPoundDescs.length; i++) {
            if (i < sFontPoundDescs.length - 1) {
                FontPoundDesc desc0 = sFontPoundDescs[i];
                FontPoundDesc desc1 = sFontPoundDescs[i + 1];
                if (pound >= desc0.mPound && pound < desc1.mPound) {
                    return desc0.mPound;
                }
            }
        }
        return minPound;
    }

    public static float validMM(float length_mm) {
        // Round-trips through points so a millimetre length snaps to a table size: 5 mm is about
        // 14.17 pt, snaps to 14 pt and comes back as about 4.94 mm.
        return Pound2MM(validPound(MM2Pound(length_mm)));
    }

    /**
     * Returns the entry's index on a match and otherwise minus the insertion point minus one,
     * following Arrays.binarySearch; whether two sizes match is decided by
     * FloatConfigValue.compare with argument 1.
     */
    public static int getMatchedIndex(float pound) {
        // The search key is a throwaway entry built with the numeric-label constructor; only its
        // mPound is compared.
        return Arrays.binarySearch(sFontPoundDescs, new FontPoundDesc(pound), new Comparator<FontPoundDesc>() {
            @Override
            public int compare(FontPoundDesc o1, FontPoundDesc o2) {
                return FloatConfigValue.compare(o1.mPound, o2.mPound, 1);
            }
        });
    }

    public static String toShown(float pound) {
        int index = getMatchedIndex(pound);
        // Sizes off the table still get a label, the plain number from getFontPoundDesc.
        if (index >= 0) {
            return sFontPoundDescs[index].toString();
        }
        return FontPoundDesc.getFontPoundDesc(pound);
    }

    public static boolean canZoomIn(float pound) {
        // Uses the same comparison as the search, so zoomIn stops at the largest entry and zoomOut
        // at the smallest.
        return FloatConfigValue.compare(pound, sFontPoundDescs[sFontPoundDescs.length - 1].mPound, 1) < 0;
    }

    public static boolean canZoomOut(float pound) {
        return FloatConfigValue.compare(pound, sFontPoundDescs[0].mPound, 1) > 0;
    }

    public static float zoomIn(float pound) {
        if (!canZoomIn(pound)) {
            return sFontPoundDescs[sFontPoundDescs.length - 1].mPound;
        }
        int index = getMatchedIndex(pound);
        // A size on the table moves to the next entry, a size between entries to the first larger
        // one: if 12.3 matches nothing, the search returns -14, the insertion point is 13, and the
        // result is 13 pt.
        if (index < 0) {
            // insertion point: first entry larger than pound
            index = -index - 1;
        } else {
            index++;
        }
        // Keeps the index inside the array.
        if (index >= sFontPoundDescs.length) {
            index = sFontPoundDescs.length - 1;
        }
        return sFontPoundDescs[index].mPound;
    }

    public static float zoomOut(float pound) {
        if (!canZoomOut(pound)) {
            return sFontPoundDescs[0].mPound;
        }
        int index = getMatchedIndex(pound);
        if (index < 0) {
            // For a size between entries, -index - 2 is the insertion point minus one, the largest
            // smaller entry: a search result of -14 gives index 12, which is 12 pt; a size on the
            // table steps to the previous entry instead.
            index = -index;
            index -= 2;
        } else {
            index--;
        }
        if (index < 0) {
            index = 0;
        }
        return sFontPoundDescs[index].mPound;
    }

    /**
     * Builds a fresh array with the same sizes and resource ids as sFontPoundDescs, so labels are
     * resolved in the language active at the time of the call and changes to the returned array do
     * not touch the shared table.
     */
    public static FontPoundDesc[] getFontPoundDescs() {
        return new FontPoundDesc[]{
                new FontPoundDesc(5.5d, Integer.valueOf(R.string.DzLabelEditor_font_pound_5_5)),
                new FontPoundDesc(6d),
                new FontPoundDesc(6.5d, Integer.valueOf(R.string.DzLabelEditor_font_pound_6_5)),
                new FontPoundDesc(7d),
                new FontPoundDesc(7.5d, Integer.valueOf(R.string.DzLabelEditor_font_pound_7_5)),
                new FontPoundDesc(8d),
                new FontPoundDesc(8.5d),
                new FontPoundDesc(9d, Integer.valueOf(R.string.DzLabelEditor_font_pound_9_0)),
                new FontPoundDesc(9.5d),
                new FontPoundDesc(10d),
                new FontPoundDesc(10.5d, Integer.valueOf(R.string.DzLabelEditor_font_pound_10_5)),
                new FontPoundDesc(11d),
                new FontPoundDesc(12d, Integer.valueOf(R.string.DzLabelEditor_font_pound_12_0)),
                new FontPoundDesc(13d),
                new FontPoundDesc(14d, Integer.valueOf(R.string.DzLabelEditor_font_pound_14_0)),
                new FontPoundDesc(15d, Integer.valueOf(R.string.DzLabelEditor_font_pound_15_0)),
                new FontPoundDesc(16d, Integer.valueOf(R.string.DzLabelEditor_font_pound_16_0)),
                new FontPoundDesc(17d),
                new FontPoundDesc(18d, Integer.valueOf(R.string.DzLabelEditor_font_pound_18_0)),
                new FontPoundDesc(19d),
                new FontPoundDesc(20d),
                new FontPoundDesc(21d),
                new FontPoundDesc(22d, Integer.valueOf(R.string.DzLabelEditor_font_pound_22_0)),
                new FontPoundDesc(24d, Integer.valueOf(R.string.DzLabelEditor_font_pound_24_0)),
                new FontPoundDesc(26d, Integer.valueOf(R.string.DzLabelEditor_font_pound_26_0)),
                new FontPoundDesc(28d),
                new FontPoundDesc(30d),
                new FontPoundDesc(32d),
                new FontPoundDesc(36d, Integer.valueOf(R.string.DzLabelEditor_font_pound_36_0)),
                new FontPoundDesc(40d),
                new FontPoundDesc(42d, Integer.valueOf(R.string.DzLabelEditor_font_pound_42_0)),
                new FontPoundDesc(44d),
                new FontPoundDesc(48d),
                new FontPoundDesc(50d),
                new FontPoundDesc(52d),
                new FontPoundDesc(54d, Integer.valueOf(R.string.DzLabelEditor_font_pound_54_0)),
                new FontPoundDesc(56d),
                new FontPoundDesc(60d),
                new FontPoundDesc(64d),
                new FontPoundDesc(68d),
                new FontPoundDesc(70d),
                new FontPoundDesc(72d),
                new FontPoundDesc(76d),
                new FontPoundDesc(80d),
                new FontPoundDesc(84d),
                new FontPoundDesc(88d),
                new FontPoundDesc(92d),
                new FontPoundDesc(96d),
                new FontPoundDesc(100d),
                new FontPoundDesc(110d),
                new FontPoundDesc(120d),
                new FontPoundDesc(130d),
                new FontPoundDesc(140d),
                new FontPoundDesc(150d),
                new FontPoundDesc(160d),
                new FontPoundDesc(170d),
                new FontPoundDesc(180d),
                new FontPoundDesc(190d),
                new FontPoundDesc(200d),
                new FontPoundDesc(210d),
                new FontPoundDesc(220d),
                new FontPoundDesc(230d),
                new FontPoundDesc(240d),
                new FontPoundDesc(250d),
                new FontPoundDesc(260d),
                new FontPoundDesc(270d),
                new FontPoundDesc(280d),
                new FontPoundDesc(290d),
                new FontPoundDesc(300d)
        };
    }
}
