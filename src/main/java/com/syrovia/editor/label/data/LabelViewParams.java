/*
 * Holds label view display settings as fastjson-marked public fields: selection border color,
 * selected table cell color, highlighting and visibility of data column titles, grid visibility,
 * size and color, picture snapping, and a ribbon color flag.
 */
package com.syrovia.editor.label.data;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.editor.label.Base;

/**
 * Only stores values. Colors are plain ints, and booleans start false on a new instance.
 */
public class LabelViewParams extends Base {
    /* ============ 标签控件选中边框颜色 ============ */
    @JSONField
    public int modifierBorderColor;
    /* ============ 标签控件表格单元格选中颜色 ============ */
    @JSONField
    public int tableCellSelectedColor;
    /* ============ 表格控件数据列标题文本高亮显示模式 ============ */
    @JSONField
    public boolean dataColumnNameHighlight;
    /* ============ 表格控件数据列标题文本高亮显示颜色 ============ */
    @JSONField
    public int dataColumnNameHighlightColor;
    /* ============ 标签视图的网格是否显示 ============ */
    @JSONField
    public boolean supportGrid;
    /* ============ 标签网格尺寸 ============ */
    @JSONField
    public float gridSize;
    /* ============ 标签网格显示颜色 ============ */
    @JSONField
    public int gridColor;
    /* ============ 图片编辑框开启物体吸附效果 ============ */
    @JSONField
    public boolean pictureAdsorption;
    /* ============ 褪色墨水显示颜色 ============ */
    @JSONField
    public boolean supportRibbonColor;
    /* ============ 表格标题是否显示 ============ */
    @JSONField
    public boolean displayDataColumnName;

}
