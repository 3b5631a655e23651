/*
 * Pairs a name string ID with an image resource ID for one button.
 */
package com.syrovia.weidacore.data;

/**
 * 图片按钮信息
 */
public class ImageButtonInfo {
    public int nameId;// 名称字符串ID
    public int resId;// 图片资源ID

    public ImageButtonInfo(int nameId, int resId) {
        this.nameId = nameId;
        this.resId = resId;
    }
}
