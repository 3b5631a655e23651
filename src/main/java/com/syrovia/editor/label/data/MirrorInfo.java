/*
 * Stores mirror printing settings through plain getters and setters: a mode, row and column counts
 * and gaps, a multi-row flag and the label size. Its only logic splits the label size into equal
 * cells across the counts and returns each cell's size plus one gap.
 */
package com.syrovia.editor.label.data;

import com.syrovia.editor.label.control.LabelControl;

public class MirrorInfo {

    private LabelControl.MirrorMode mMirrorMode;    //镜像打印模式
    private int mMirrorRowCount;       //镜像打印行数
    private int mMirrorColCount;       //镜像打印列数
    private float mMirrorRowGap;       //镜像打印行间距
    private float mMirrorColGap;       //镜像打印列间距
    private boolean mMultiRowPrint;    //是多行同时打印还是多页循环打印
    private float mLabelWidth;         //标签的宽度
    private float mLabelHeight;        //标签的高度

    public LabelControl.MirrorMode getMirrorMode() {
        return mMirrorMode;
    }

    public void setMirrorMode(LabelControl.MirrorMode mirrorMode) {
        mMirrorMode = mirrorMode;
    }

    public int getMirrorRowCount() {
        return mMirrorRowCount;
    }

    public void setMirrorRowCount(int mirrorRowCount) {
        mMirrorRowCount = mirrorRowCount;
    }

    public int getMirrorColCount() {
        return mMirrorColCount;
    }

    public void setMirrorColCount(int mirrorColCount) {
        mMirrorColCount = mirrorColCount;
    }

    public float getMirrorRowGap() {
        return mMirrorRowGap;
    }

    public void setMirrorRowGap(float mirrorRowGap) {
        mMirrorRowGap = mirrorRowGap;
    }

    public float getMirrorColGap() {
        return mMirrorColGap;
    }

    public void setMirrorColGap(float mirrorColGap) {
        mMirrorColGap = mirrorColGap;
    }

    public boolean isMultiRowPrint() {
        return mMultiRowPrint;
    }

    public void setMultiRowPrint(boolean multiRowPrint) {
        mMultiRowPrint = multiRowPrint;
    }

    public float getLabelWidth() {
        return mLabelWidth;
    }

    public void setLabelWidth(float labelWidth) {
        mLabelWidth = labelWidth;
    }

    public float getLabelHeight() {
        return mLabelHeight;
    }

    public void setLabelHeight(float labelHeight) {
        mLabelHeight = labelHeight;
    }

    /**
     * Each column gets an equal share of the width left after the count minus one gaps, then one
     * gap is added back. For example, width 100, 3 columns and gap 5 give (100 - 2 * 5) / 3 + 5 =
     * 35. A count of zero or less returns the full width.
     */
    public float getNewWidth() {
        if (mMirrorColCount > 0)
            return (mLabelWidth - (mMirrorColCount - 1) * mMirrorColGap) / mMirrorColCount + mMirrorColGap;

        return mLabelWidth;
    }

    /**
     * Applies the same split to rows. Height 50, 2 rows and gap 4 give (50 - 4) / 2 + 4 = 27, and
     * a non-positive count returns the full height.
     */
    public float getNewHeight() {
        if (mMirrorRowCount > 0)
            return (mLabelHeight - (mMirrorRowCount - 1) * mMirrorRowGap) / mMirrorRowCount + mMirrorRowGap;

        return mLabelHeight;
    }
}
