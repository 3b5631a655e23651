package com.syrovia.weidacore.data;

import com.syrovia.editor.label.control.QRCodeControl;

/**
 * 二维码自定义编辑所需要的数据
 */
public class InsertInfo {
    public String mType;  //类型列表类型
    public String mContent; //扫描后的结果
    /**
     * Defaults to null, and mQrMode, mQrVersion and mQrMask to 0, until the caller fills them in.
     */
    public QRCodeControl.EccLevel mEcLevel; //二维码纠错等级
    public int mQrMode;  //二维码模式
    public int mQrVersion; //二维码版本号
    public int mQrMask;  //二维码掩码图形
}
