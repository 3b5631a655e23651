/*
 * Carries the editor's default settings as public fields marked for fastjson: font name and height
 * with their auto flags, QR error-correction level and zone size, barcode type, date and time
 * formats, gap type, image threshold, color mode and tiling, text wrapping and orientation, and
 * the size of a new label.
 */
package com.syrovia.editor.label.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.editor.label.Base;

/**
 * Holds data with no logic. The int fields are codes whose meaning comes from the code that reads
 * them, and a fresh instance holds zero, false or null in each field until it is assigned.
 */
public class DefaultParams extends Base {
    /* =========== 默认字体名称 ========== */
    @JSONField
    public String fontName;
    /* =========== 默认自动字体名称 ========== */
    @JSONField
    public boolean autoFontName;
    /* ============ 默认字体高度 ========== */
    @JSONField
    public float fontHeight;
    /* ============ 默认自动字体高度 ========== */
    @JSONField
    public boolean autoFontHeight;
    /* ============ 默认二维码纠错等级 ========== */
    @JSONField
    public int eccLevel;
    /* ============ 默认条码类型 ========== */
    @JSONField
    public int barcodeType;
    /* ============ 默认日期格式 ========== */
    @JSONField
    public String dateFormat;
    /* ============ 默认时间格式 ========== */
    @JSONField
    public String timeFormat;
    /* ============ 默认间隙类型 ========== */
    @JSONField
    public int gapType;
    /* =========== 默认二维码数据分区大小 ========== */
    @JSONField
    public int zoneSize;
    /* =========== 默认图形自动高度 =========== */
    @JSONField
    public boolean autoHeight;
    /* =========== 默认图形二值化阈值 =========== */
    @JSONField
    public int threshold;
    /* =========== 默认图形颜色模式 =========== */
    @JSONField
    public int colorMode;
    /* =========== 默认图形平铺填充 =========== */
    @JSONField
    public boolean imageTile;
    /* =========== 默认文本自动换行 =========== */
    @JSONField
    public int autoReturn;
    /* =========== 默认文本方向 =========== */
    @JSONField
    public int orientation;
    /* ========== 标签新建默认宽度 ========== */
    @JSONField
    public float labelWidth;
    /* ========== 标签新建默认高度 ========== */
    @JSONField
    public float labelHeight;
}
