/*
 * Holds one table row. It has two integer-keyed maps, one for text content and one for bitmap
 * values stored as strings, plus a row number and a maximum line count. Every field is public and
 * also has a getter and a setter.
 */
package com.syrovia.weidabase.data;

import java.util.HashMap;
import java.util.Map;

public class TableItem {

    public Map<Integer, String> getmContentMap() {
        return mContentMap;
    }

    public void setmContentMap(Map<Integer, String> mContentMap) {
        this.mContentMap = mContentMap;
    }

    public Map<Integer, String> getmBitmapMap() {
        return mBitmapMap;
    }

    public void setmBitmapMap(Map<Integer, String> mBitmapMap) {
        this.mBitmapMap = mBitmapMap;
    }

    /**
     * Both maps start out empty, not null. The setters store the given map object itself, so the
     * caller and this row share that one map.
     */
    public Map<Integer, String> mContentMap = new HashMap<>();
    public Map<Integer, String> mBitmapMap = new HashMap<>();

    public int getmRowNum() {
        return mRowNum;
    }

    public void setmRowNum(int mRowNum) {
        this.mRowNum = mRowNum;
    }

    public int mRowNum;

    public int getMaxLineNum() {
        return maxLineNum;
    }

    public void setMaxLineNum(int maxLineNum) {
        this.maxLineNum = maxLineNum;
    }

    public int maxLineNum;
}
