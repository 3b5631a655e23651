/*
 * Keeps the label editor's view, print and default-content settings as observable properties on a
 * PropertyObject, plus cached scale factors for converting between millimetres, printer dots and
 * screen coordinates. Each instance may have a parent, which by default is the static
 * defaultInstance. Construction and syncFromParent copy the parent's values in bulk, and
 * onChangeRequest pulls one changed property back from the parent. The save methods snapshot this
 * instance's values and write them to env files on a delayed handler post. The load methods parse
 * those files on worker threads and apply the values to defaultInstance, not to the instance they
 * are called on.
 */
package com.syrovia.editor.label.manager;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;

import java.util.List;

import app.observe.ChangeEvent2;
import app.observe.ChangeRequestListener;
import app.observe.Property;
import app.observe.PropertyObject;
import app.observe.PropertyType;
import app.observe.XmlTagSerializer;

import app.res4.ColorResource;
import com.alibaba.fastjson.JSON;
import app.res4.StringResourceIds;

import com.syrovia.editor.label.data.DefaultParams;
import com.syrovia.editor.label.data.LabelViewParams;
import com.syrovia.editor.label.data.PrintSettingParams;
import com.syrovia.editor.label.data.PrinterRibbonParam;

import app.storage.AppPaths;
import app.storage.Controller;
import app.storage.GlobalManager2;

/**
 * 标签界面参数
 */
public class LabelViewSettings extends PropertyObject
        implements XmlTagSerializer.TypeContext, ChangeRequestListener {
    /**
     * 打印机的DPI关联属性，即每英寸的点数<br>
     * Associated Property of printerDpi, means Dots Per Inch
     */
    public static final Property printerDpi = new Property(LabelViewSettings.class, "PrinterDPI", DzConfig.getFloat(StringResourceIds.DzCommon_printer_default_dpi, 203.0F), 65);

    /**
     * 密度关联属性<br>
     * 数据类型：double<br>
     * Associated Property of Density
     */
    public static final Property density = new Property(LabelViewSettings.class, "Density", 3.0, 65);
    /**
     * Backing property for screenScale; setScreenScale writes it after updating the field, and the
     * constructor seeds screenScale from it.
     */
    public static final Property zoomRate = new Property(LabelViewSettings.class, "ZoomRate", 1.0, 65);

    /**
     * 纸张对齐方式
     */
    public static final Property paperAlignmentMode = new Property(LabelViewSettings.class, "PaperAlignmentMode", 0, 65);

    /**
     * 显示数据列名
     */
    public static final Property displayDataColumnName = new Property(LabelViewSettings.class, "displayDataColumnName", false, 65);

    /**
     * 数据列名高亮
     */
    public static final Property dataColumnNameHighlight = new Property(LabelViewSettings.class, "dataColumnNameHighlight", false, 65);

    /**
     * 数据列名高亮颜色
     */
    public static final Property dataColumnNameHighlightColor = new Property(LabelViewSettings.class, "dataColumnNameHighlightColor", ResourceUtils.getColor(ColorResource.DZ_RED_COLOR), 65,
            PropertyType.INT_ARRAY_TYPE);

    /**
     * 修改边框颜色
     */
    public static final Property modifierBorderColor = new Property(LabelViewSettings.class, "modifierBorderColor", ResourceUtils.getColor(ColorResource.DZ_RED_COLOR), 65,
            PropertyType.INT_ARRAY_TYPE);

    /**
     * 表格选中单元格颜色
     */
    public static final Property tableCellSelectedColor = new Property(LabelViewSettings.class, "tableCellSelectedColor", ResourceUtils.getColor(ColorResource.cell_background_selected), 65, PropertyType.INT_ARRAY_TYPE);

    /**
     * 图片吸附
     */
    public static final Property pictureAdsorption = new Property(LabelViewSettings.class, "pictureAdsorption", true, 65);

    /**
     * 支持网格
     */
    public static final Property supportGrid = new Property(LabelViewSettings.class, "supportGrid", false, 65);

    /**
     * 网格尺寸
     */
    public static final Property gridSize = new Property(LabelViewSettings.class, "gridSize", 1, 65);

    /**
     * 网格颜色
     */
    public static final Property gridColor = new Property(LabelViewSettings.class, "gridColor", ResourceUtils.getColor(ColorResource.DZ_SYSTEM_LINE_COLOR), 65, PropertyType.INT_ARRAY_TYPE);

    /**
     * 标签宽度<br>
     * Label Width
     */
    public static final Property labelWidth = new Property(LabelViewSettings.class, "labelWidth;width", 40.0, 65);

    /**
     * 标签高度<br>
     * Label Height
     */
    public static final Property labelHeight = new Property(LabelViewSettings.class, "labelHeight;height", 30.0, 65);
    /**
     * Enum-valued property: the values array and default are passed together, and
     * getPrintOrientation reads it back through getEnumOf with the same values array.
     * saveDefaultParams persists it by ordinal, so reordering DzBitmap.Direction changes the
     * meaning of saved files.
     */
    public static final Property printOrientation = new Property(LabelViewSettings.class, "printOrientation;orientation;direction",
            DzBitmap.Direction.values(), DzBitmap.Direction.Normal, 65);

    /**
     * 纸张类型
     */
    public static final Property gapType = new Property(LabelViewSettings.class, "gapType", LabelControl.GapType.values(), LabelControl.GapType.Gap, 65);

    /**
     * 自动字体规格<br>
     * Auto Name<br>
     */
    public static final Property autoFontName = new Property(LabelViewSettings.class, "autoFontName", true, 65);

    /**
     * 字体名称<br>
     * Font Name<br>
     */
    public static final Property fontName = new Property(LabelViewSettings.class, "fontName", "HarmonyOS Sans", 65);

    /**
     * 自动字体高度<br>
     * Auto Height<br>
     */
    public static final Property autoFontHeight = new Property(LabelViewSettings.class, "autoFontHeight", true, 65);

    /**
     * 字体高度<br>
     * Font Height<br>
     */
    public static final Property fontHeight = new Property(LabelViewSettings.class, "fontHeight", FontSizes.ptToMmDouble(7.0),
            65);

    /**
     * Same enum-property pattern as printOrientation. The default is Word, and the saved ordinal
     * is indexed back into AutoReturnMode.values() when defaults are loaded.
     */
    public static final Property autoReturn = new Property(LabelViewSettings.class, "autoReturn", FontControl.AutoReturnMode.values(),
            FontControl.AutoReturnMode.Word, 65);

    /**
     * 自动高度
     */
    public static final Property autoHeight = new Property(LabelViewSettings.class, "autoHeight", true, 65);

    /**
     * 默认的日期格式<br>
     * <p>
     * Date Format of Date Control<br>
     * See: {@link java.text.SimpleDateFormat}<br>
     */
    public static final Property dateFormat = new Property(LabelViewSettings.class, "dateFormat", "yyyy-MM-dd", 65);

    /**
     * 默认的时间格式<br>
     * Time Format of Date Control<br>
     */
    public static final Property timeFormat = new Property(LabelViewSettings.class, "timeFormat", "HH:mm:ss", 65);
    /**
     * getBarcodeType never hands AUTO or null to callers; both are mapped to CODE128. A saved
     * ordinal therefore never refers to AUTO.
     */
    public static final Property barcodeType = new Property(LabelViewSettings.class, "type;barcodeType", BarcodeControl.BarcodeType.values(),
            BarcodeControl.BarcodeType.CODE128, 65);
    public static final Property eccLevel = new Property(LabelViewSettings.class, "eccLevel", QRCodeControl.EccLevel.values(),
            QRCodeControl.EccLevel.Low, 65);
    public static final Property zoneSize = new Property(LabelViewSettings.class, "zoneSize", QRCodeControl.ZoneSize.values(),
            QRCodeControl.ZoneSize.None, 65);
    /**
     * Read through isImageTile and included in both the default-params file and the parent-copy
     * list.
     */
    public static final Property imageTile = new Property(LabelViewSettings.class, "tile;imageTile", false, 65);
    public static final Property colorMode = new Property(LabelViewSettings.class, "colorMode", ImageControl.ColorMode.values(),
            ImageControl.ColorMode.HalfTone, 65);
    public static final Property threshold = new Property(LabelViewSettings.class, "threshold", 128, 65);
    public static final Property borderScale = new Property(LabelViewSettings.class, "borderScale", 0, 65);

    /**
     * 记录打印历史
     */
    public static final Property recordPrintHistory = new Property(LabelViewSettings.class, "recordPrintHistory", true, 65);

    /**
     * 自动打印页
     */
    public static final Property automaticPrintPage = new Property(LabelViewSettings.class, "automaticPrintPage", true, 65);

    /**
     * 返回上次打印的
     */
    public static final Property returnPreviousPrinted = new Property(LabelViewSettings.class, "returnPreviousPrinted", false, 65);

    /**
     * 图片为空则显示空图
     */
    public static final Property shownNullImageIfContentNull = new Property(LabelViewSettings.class, "shownNullImageIfContentNull", true, 65);

    /**
     * 显示锁图标
     */
    public static final Property shownLockIcon = new Property(LabelViewSettings.class, "shownLockIcon", true, 65);

    /**
     * 打印时分离线
     */
    public static final Property printSeparateLine = new Property(LabelControl.class, "printSeparateLine", false, 65);

    /**
     * 支持打印机色带颜色
     */
    public static final Property supportRibbonColor = new Property(LabelViewSettings.class, "supportRibbonColor", false, 65);
    public static List ribbonCells;

    public static boolean defaultsReady = true;
    public static boolean fitBorderToLabel = false;
    public static boolean useDefaultParams = true;
    public static String emptyText = "";
    /**
     * Shared by every instance built with isSingleselection false, including defaultInstance. It
     * must be declared above defaultInstance: static fields initialise in textual order, so
     * defaultInstance's constructor would otherwise assign a null manager.
     */
    protected static final SelectionManager sharedSelection = new SelectionManager(SelectionManager.SelectionMode.None);

    public static double ribbonLabelWidth;
    public static double ribbonLabelHeight;

    /**
     * Root of the settings chain. It is built with a null parent, so its constructor skips
     * copyFromParent, and all Property fields above are already initialised when it runs. The
     * one-argument constructor uses it as the parent, and every load method writes into it.
     */
    public static final LabelViewSettings defaultInstance = new LabelViewSettings(false, null);

    /**
     * The save and load methods build their paths from string literals equal to these names.
     * Changing a field alone does not move any file.
     */
    public final String labelViewFileName = "LabelView_Param.env";
    public final String defaultFileName = "Default_Param.env";
    public final String printSettingFileName = "Print_Setting_Param.env";
    public final String printerRibbonFileName = "Printer_Ribbon_Param.env";
    public int currentPage = 0;
    public boolean embedResources;
    public boolean dirty = false;
    /**
     * Plain fields like this one are not Property-backed, so they are neither copied from the
     * parent nor saved to any env file.
     */
    public int backgroundColor = Color.BLACK;
    public int labelBorderColor = BaseControl.labelBorderColor;
    public int copies = -1;
    protected final SelectionManager selectionManager;
    protected LabelViewSettings parent;
    protected Controller controller;
    protected Guides guides;

    /// 打印机的DPI<br>
    /// Printer DPI
    protected float dpiScale;
    /// 密度<br>
    /// Density
    protected float labelScale;
    /// 屏幕缩放比例<br>
    /// Zoom Rate of Screen
    protected float screenScale;

    /// 真实尺寸单位和标签单位的缩放比例<br>
    /// Ratio of Actual Size unit and Design size unit
    protected float unitScale;

    protected GlobalManager2 painter;

    public boolean isAutoFontHeight() {
        return getBoolean(autoFontHeight);
    }

    public boolean setAutoFontHeight(boolean value) {
        return setBoolean(autoFontHeight, value);
    }

    public boolean isAutoFontName() {
        return getBoolean(autoFontName);
    }

    public boolean setAutoFontName(boolean value) {
        return setBoolean(autoFontName, value);
    }

    public int getPaperAlignmentMode() {
        return getInt(paperAlignmentMode);
    }

    public boolean setPaperAlignmentMode(int value) {
        return setFloat(paperAlignmentMode, value);
    }

    public boolean isAutoHeight() {
        return getBoolean(autoHeight);
    }

    public boolean setAutoHeight(boolean value) {
        return setBoolean(autoHeight, value);
    }

    public boolean isDisplayDataColumnName() {
        return getBoolean(displayDataColumnName);
    }
    public boolean setDisplayDataColumnName(boolean value) {
        return setBoolean(displayDataColumnName, value);
    }

    public boolean isDataColumnNameHighlight() {
        return getBoolean(dataColumnNameHighlight);
    }
    public boolean setDataColumnNameHighlight(boolean value) {
        return setBoolean(dataColumnNameHighlight, value);
    }

    /**
     * A colour is stored as an int array, and only element 0 is used. A null or empty array reads
     * as Color.BLACK; the table-cell, highlight and grid colour getters follow the same rule.
     */
    public int getModifierBorderColor() {
        int[] colors = getIntArray(modifierBorderColor);
        return colors != null && colors.length > 0 ? colors[0] : Color.BLACK;
    }

    public boolean setModifierBorderColor(int value) {
        return setSingleInt(modifierBorderColor, value);
    }

    public int getTableCellSelectedColor() {
        int[] colors = getIntArray(tableCellSelectedColor);
        return colors != null && colors.length > 0 ? colors[0] : Color.BLACK;
    }

    public boolean setTableCellSelectedColor(int value) {
        return setSingleInt(tableCellSelectedColor, value);
    }

    public int getDataColumnNameHighlightColor() {
        int[] colors = getIntArray(dataColumnNameHighlightColor);
        return colors != null && colors.length > 0 ? colors[0] : Color.BLACK;
    }

    public boolean setDataColumnNameHighlightColor(int value) {
        return setSingleInt(dataColumnNameHighlightColor, value);
    }

    public boolean isPictureAdsorption() {
        return getBoolean(pictureAdsorption);
    }
    public boolean setPictureAdsorption(boolean value) {
        return setBoolean(pictureAdsorption, value);
    }

    public boolean isSupportGrid() {
        return getBoolean(supportGrid);
    }
    public boolean setSupportGrid(boolean value) {
        return setBoolean(supportGrid, value);
    }

    public float getGridSize() {
        return getFloat(gridSize);
    }
    public boolean setGridSize(float value) {
        return setFloat(gridSize, value);
    }

    public int getGridColor() {
        int[] colors = getIntArray(gridColor);
        return colors != null && colors.length > 0 ? colors[0] : Color.BLACK;
    }

    public boolean setGridColor(int value) {
        return setSingleInt(gridColor, value);
    }

    public boolean isSupportRibbonColor() {
        return getBoolean(supportRibbonColor);
    }
    public boolean setSupportRibbonColor(boolean value) {
        return setBoolean(supportRibbonColor, value);
    }

    public float getLabelWidth() {
        return getFloat(labelWidth);
    }

    public boolean setLabelWidth(float value) {
        return setFloat(labelWidth, value);
    }

    public float getLabelHeight() {
        return getFloat(labelHeight);
    }

    public boolean setLabelHeight(float value) {
        return setFloat(labelHeight, value);
    }

    public boolean isPrintSeparateLine() {
        return getBoolean(printSeparateLine);
    }

    public boolean setPrintSeparateLine(boolean value) {
        return setBoolean(printSeparateLine, value);
    }

    public boolean isImageTile() {
        return getBoolean(imageTile);
    }

    public boolean setImageTile(boolean value) {
        return setBoolean(imageTile, value);
    }

    public float getBorderScale() {
        return getFloat(borderScale);
    }

    public boolean setBorderScale(float value) {
        return setFloat(borderScale, value);
    }

    public int getThreshold() {
        return getInt(threshold);
    }

    public boolean setThreshold(int value) {
        return setInt(threshold, value);
    }

    public String getDateFormat() {
        return getString(dateFormat);
    }

    public boolean setDateFormat(String value) {
        return setString(dateFormat, value);
    }

    public String getTimeFormat() {
        return getString(timeFormat);
    }

    public boolean setTimeFormat(String value) {
        return setString(timeFormat, value);
    }

    public boolean isRecordPrintHistory() {
        return getBoolean(recordPrintHistory);
    }

    public boolean setRecordPrintHistory(boolean value) {
        return setBoolean(recordPrintHistory, value);
    }

    public boolean isAutomaticPrintPage() {
        return getBoolean(automaticPrintPage);
    }

    public boolean setAutomaticPrintPage(boolean value) {
        return setBoolean(automaticPrintPage, value);
    }

    public boolean isReturnPreviousPrinted() {
        return getBoolean(returnPreviousPrinted);
    }

    public boolean setReturnPreviousPrinted(boolean value) {
        return setBoolean(returnPreviousPrinted, value);
    }

    public boolean isShownNullImageIfContentNull() {
        return getBoolean(shownNullImageIfContentNull);
    }

    public boolean setShownNullImageIfContentNull(boolean value) {
        return setBoolean(shownNullImageIfContentNull, value);
    }

    public boolean isShownLockIcon() {
        return getBoolean(shownLockIcon);
    }

    public boolean setShownLockIcon(boolean value) {
        return setBoolean(shownLockIcon, value);
    }


    /**
     * Looks the stored value up in BarcodeType.values(). A null result or AUTO is replaced by
     * CODE128, so callers such as saveDefaultParams can call ordinal() on the result without a
     * null check.
     */
    public BarcodeControl.BarcodeType getBarcodeType() {
        BarcodeControl.BarcodeType type = (BarcodeControl.BarcodeType) getEnumOf(BarcodeControl.BarcodeType.values(), barcodeType);
        return type == null || type == BarcodeControl.BarcodeType.AUTO ? BarcodeControl.BarcodeType.CODE128 : type;
    }

    public boolean setBarcodeType(BarcodeControl.BarcodeType value) {
        return setPropertyValue(barcodeType, value);
    }

    public QRCodeControl.EccLevel getEccLevel() {
        return (QRCodeControl.EccLevel) getEnumOf(QRCodeControl.EccLevel.values(), eccLevel);
    }

    public boolean setEccLevel(QRCodeControl.EccLevel value) {
        return setPropertyValue(eccLevel, value);
    }

    public QRCodeControl.ZoneSize getZoneSize() {
        return (QRCodeControl.ZoneSize) getEnumOf(QRCodeControl.ZoneSize.values(), zoneSize);
    }

    public boolean setZoneSize(QRCodeControl.ZoneSize value) {
        return setPropertyValue(zoneSize, value);
    }

    public ImageControl.ColorMode getColorMode() {
        return (ImageControl.ColorMode) getEnumOf(ImageControl.ColorMode.values(), colorMode);
    }

    public boolean setColorMode(ImageControl.ColorMode value) {
        return setPropertyValue(colorMode, value);
    }


    public float getFontHeight() {
        return getFloat(fontHeight);
    }

    public boolean setFontHeight(float value) {
        return setFloat(fontHeight, value);
    }

    /**
     * Returns the cached dpiScale field that setPrinterDpi keeps, rather than reading the
     * printerDpi property.
     */
    public float getPrinterDpi() {
        return dpiScale;
    }

    /**
     * Values within three decimals of the cached dpi are treated as equal and return false without
     * touching the field or the property. Otherwise the field is updated and unitScale recomputed
     * before the property is written, so listeners reacting to the property see the new ratio.
     */
    public boolean setPrinterDpi(float dpi) {
        if (EditorLength.equalsThreeDecimals(this.dpiScale, dpi)) return false;
        dpiScale = dpi;
        updateScaleRatio();
        return setFloat(printerDpi, dpi);
    }

    public float getScreenScale() {
        return screenScale;
    }

    /**
     * Same guard-update-recompute-store order as setPrinterDpi, applied to screenScale and the
     * zoomRate property.
     */
    public boolean setScreenScale(float scale) {
        if (EditorLength.equalsThreeDecimals(this.screenScale, scale)) return false;
        screenScale = scale;
        updateScaleRatio();
        return setFloat(zoomRate, scale);
    }

    /**
     * Narrows the double to float and delegates, so precision below float resolution is lost
     * before the three-decimal comparison.
     */
    public boolean setScreenScaleDouble(double scale) {
        return setScreenScale((float) scale);
    }

    /**
     * Returns labelScale, the cached density value, which is also the numerator of unitScale.
     */
    public float getDisplayLabelHeight() {
        return labelScale;
    }

    /**
     * Stores into labelScale and the density property using the same three-decimal guard. A change
     * here alters unitScale and scaleToScreen results, but not the dpi-based millimetre
     * conversions.
     */
    public boolean setDisplayLabelHeight(float labelHeight) {
        if (EditorLength.equalsThreeDecimals(this.labelScale, labelHeight)) return false;
        labelScale = labelHeight;
        updateScaleRatio();
        return setFloat(density, labelHeight);
    }

    public FontControl.AutoReturnMode getAutoReturnMode() {
        return (FontControl.AutoReturnMode) getEnumOf(FontControl.AutoReturnMode.values(), autoReturn);
    }

    public boolean setAutoReturnMode(FontControl.AutoReturnMode value) {
        return setPropertyValue(autoReturn, value);
    }

    public DzBitmap.Direction getPrintOrientation() {
        return (DzBitmap.Direction) getEnumOf(DzBitmap.Direction.values(), printOrientation);
    }

    public boolean setPrintOrientation(DzBitmap.Direction value) {
        return setPropertyValue(printOrientation, value);
    }

    public LabelControl.GapType getGapType() {
        return (LabelControl.GapType) getEnumOf(LabelControl.GapType.values(), gapType);
    }

    public boolean setGapType(LabelControl.GapType value) {
        return setPropertyValue(gapType, value);
    }

    public String getFontName() {
        return getString(fontName);
    }

    public boolean setFontName(String value) {
        return setString(fontName, value);
    }

    /**
     * Builds a child of defaultInstance whose values start as copies of the defaults.
     */
    public LabelViewSettings(boolean isSingleselection) {
        this(isSingleselection, defaultInstance);
    }

    /**
     * The settings argument becomes the parent; passing null gives a root instance with property
     * defaults only.
     */
    public LabelViewSettings(boolean isSingleselection, LabelViewSettings settings) {
        // The three scale fields are seeded from their properties before any parent copy. The
        // setters called by copyFromParent compare against these starting values and skip the
        // write when the parent's value matches.
        dpiScale = printerDpi.asFloat(null);
        labelScale = density.asFloat(null);
        screenScale = zoomRate.asFloat(null);

        // Single selection gives this instance its own manager in Single mode. Otherwise the
        // static sharedSelection, in None mode, is reused, so a selection made through one shared
        // instance is visible through all the others.
        if (isSingleselection) {
            // 自己单独一份自己的选择管理器<br>
            // Single selection for myself
            selectionManager = new SelectionManager(SelectionManager.SelectionMode.Single);
        } else {
            // 和其它LabelViewSettings实例共享一份选择管理器<br>
            // Share one selection manager instance with other LabelViewSettings instances
            selectionManager = sharedSelection;
        }

        // 设置继承对象<br>
        // Set the parent object
        this.parent = settings;

        // The parent must be assigned before this call, since copyFromParent reads this.parent.
        if (settings != null) {
            copyFromParent();
        }

        // Needed because every copied scale setter may have been skipped by its equality guard.
        // Without it, unitScale would stay 0 for instances whose scales match the defaults.
        updateScaleRatio();
    }

    /**
     * Copies most settings from the parent through the public setters, so each copy goes through
     * the normal property-setting path. Screen zoom, border scale, paper alignment and the
     * separate-line setting are not copied, so each instance keeps its own values for those.
     */
    public void copyFromParent() {
        LabelViewSettings parent = this.parent;
        if (parent == null) {
            return;
        }
        // Any Throwable from one setter aborts the remaining copies. Settings already copied stay
        // set and the rest keep their previous values; the error is only printed.
        try {
            setPrinterDpi(parent.getPrinterDpi());
            setDisplayLabelHeight(parent.getDisplayLabelHeight());
            setDisplayDataColumnName(parent.isDisplayDataColumnName());
            setDataColumnNameHighlight(parent.isDataColumnNameHighlight());
            setDataColumnNameHighlightColor(parent.getDataColumnNameHighlightColor());
            setPictureAdsorption(parent.isPictureAdsorption());
            setSupportGrid(parent.isSupportGrid());
            setGridSize(parent.getGridSize());
            setGridColor(parent.getGridColor());
            setModifierBorderColor(parent.getModifierBorderColor());
            setTableCellSelectedColor(parent.getTableCellSelectedColor());
            setSupportRibbonColor(parent.isSupportRibbonColor());
            setLabelWidth(parent.getLabelWidth());
            setLabelHeight(parent.getLabelHeight());
            setPrintOrientation(parent.getPrintOrientation());
            setGapType(parent.getGapType());
            setAutoFontName(parent.isAutoFontName());
            setFontName(parent.getFontName());
            setAutoFontHeight(parent.isAutoFontHeight());
            setFontHeight(parent.getFontHeight());
            setAutoReturnMode(parent.getAutoReturnMode());
            setAutoHeight(parent.isAutoHeight());
            setDateFormat(parent.getDateFormat());
            setTimeFormat(parent.getTimeFormat());
            setBarcodeType(parent.getBarcodeType());
            setEccLevel(parent.getEccLevel());
            setZoneSize(parent.getZoneSize());
            setImageTile(parent.isImageTile());
            setColorMode(parent.getColorMode());
            setThreshold(parent.getThreshold());
            setRecordPrintHistory(parent.isRecordPrintHistory());
            setAutomaticPrintPage(parent.isAutomaticPrintPage());
            setReturnPreviousPrinted(parent.isReturnPreviousPrinted());
            setShownNullImageIfContentNull(parent.isShownNullImageIfContentNull());
            setShownLockIcon(parent.isShownLockIcon());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    protected void updateScaleRatio() {
        // Example: density 3, dpi 203 and zoom 1 give 3 × 25.4 / 203 / 1 ≈ 0.3754. Floating-point
        // arithmetic means a zero dpi or zoom yields an infinite or NaN ratio rather than an
        // exception.
        unitScale = (float) (labelScale * 25.4 / dpiScale / screenScale);
    }

    /**
     * 按密度与屏幕缩放比例换算
     */
    public float scaleToScreen(float value) {
        // Multiplies by density and divides by zoom, with no dpi involved. For example, 10 at
        // density 3 and zoom 1.5 gives 10 × 3 / 1.5 = 20.
        return value * labelScale / screenScale;
    }

    /**
     * 真实尺寸单位转换为设备像素
     */
    public float mmToPixels(double mm) {
        // Multiplies by dots per millimetre. At 203 dpi, 40 gives 40 × 203 / 25.4 ≈ 319.69.
        return (float) (mm * dpiScale / 25.4);
    }

    /**
     * 整数真实尺寸转换为点数
     */
    public float dotsToMm(int dots) {
        // Same formula as mmToPixels applied to an int: the input is multiplied by dpiScale /
        // 25.4, so 10 at 203 dpi gives about 79.92.
        return (float) (dots * dpiScale / 25.4);
    }

    /**
     * 点数转为真实尺寸单位
     */
    public float toMillimeters(double dots) {
        // Inverse of mmToPixels: 320 at 203 dpi gives 320 × 25.4 / 203 ≈ 40.04. The float and int
        // overloads below use the identical formula.
        return (float) (dots * 25.4 / dpiScale);
    }

    /**
     * 点数转为真实尺寸单位
     */
    public float toMillimetersFloat(float dots) {
        return (float) (dots * 25.4 / dpiScale);
    }

    /**
     * 点数转为真实尺寸单位
     */
    public float toMillimetersInt(int dots) {
        return (float) (dots * 25.4 / dpiScale);
    }

    /**
     * 真实尺寸单位转换为屏幕坐标
     */
    public float mmToScreen(double mm) {
        // Converts to dots first, then applies zoom. At 203 dpi and zoom 2, 10 gives about 79.92 ×
        // 2 ≈ 159.84.
        return mmToPixels(mm) * screenScale;
    }

    /**
     * 真实尺寸单位转换为屏幕坐标
     */
    public float lengthToScreen(float mm) {
        // pixelsToMm uses the same dpiScale / 25.4 multiplier as mmToPixels, so this returns the
        // same value as mmToScreen for the same input. toScreenPoint is built on it.
        return pixelsToMm(mm) * screenScale;
    }

    /**
     * 真实尺寸单位转换为设备像素
     */
    public float pixelsToMm(float pixels) {
        // Multiplies by dpiScale / 25.4, so the input is scaled up by dots per millimetre: 10 at
        // 203 dpi gives about 79.92. Both lengthToScreen and rectToMm rely on this formula.
        return (float) (pixels * dpiScale / 25.4);
    }

    /**
     * 屏幕坐标转换为真实尺寸单位
     */
    public float screenToMm(float screen) {
        // Divides out the zoom first, then converts dots back to millimetres. With zoom 2 and 203
        // dpi, 160 gives 80 dots, which is 80 × 25.4 / 203 ≈ 10.01. This undoes lengthToScreen for
        // the same settings.
        return toMillimetersFloat(screen / screenScale);
    }

    /**
     * 标签单位转换为真实尺寸单位
     */
    public float unitToMm(float unit) {
        // Depends only on the cached unitScale, so it is correct only after updateScaleRatio has
        // run for the current scales. With the ratio 0.3754 from the example above, 100 gives
        // about 37.54.
        return unit * unitScale;
    }

    /**
     * 屏幕坐标点转换为真实尺寸坐标点
     */
    public PointF toUnitPoint(PointF screen) {
        // Each axis goes through screenToMm independently. Because screenToMm inverts
        // lengthToScreen, toUnitPoint(toScreenPoint(p)) returns p up to float rounding.
        return new PointF(screenToMm(screen.x), screenToMm(screen.y));
    }

    /**
     * 真实尺寸坐标点转换为屏幕坐标点
     */
    public PointF toScreenPoint(PointF unit) {
        // Each axis is scaled by dpiScale / 25.4 and then by zoom. A fresh PointF is returned and
        // the argument is left unchanged.
        return new PointF(lengthToScreen(unit.x), lengthToScreen(unit.y));
    }

    /**
     * Each edge goes through pixelsToMm, so every coordinate is multiplied by dpiScale / 25.4 with
     * no zoom applied. For example, a left edge of 10 at 203 dpi becomes about 79.92. A new RectF
     * is returned.
     */
    public RectF rectToMm(RectF screenRect) {
        return new RectF(pixelsToMm(screenRect.left), pixelsToMm(screenRect.top),
                pixelsToMm(screenRect.right), pixelsToMm(screenRect.bottom));
    }

    /**
     * For non-single instances this is the static shared manager, so changes made through it
     * affect every such instance.
     */
    public SelectionManager getSelectionManager() {
        return selectionManager;
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller value) {
        controller = value;
    }

    public GlobalManager2 getPainter() {
        return painter;
    }

    public void setPainter(GlobalManager2 painter) {
        this.painter = painter;
    }

    public Guides getGuides() {
        return guides;
    }

    public void setGuides(Guides guides) {
        this.guides = guides;
    }

    /**
     * 获取网格的有效大小<br>
     * 未启用网格时为0.5<br>
     */
    public float getEffectiveGridSize() {
        // Reads defaultInstance rather than this instance, so a child's own grid settings do not
        // affect the result. When the grid is off, the fixed 0.5 is returned regardless of
        // gridSize.
        LabelViewSettings lvs = defaultInstance;
        return lvs.isSupportGrid() ? lvs.getGridSize() : 0.5f;
    }

    /**
     * 通知父对象已被修改<br>
     * Notify that parent has been changed
     */
    public void notifyParentChanged() {
        // Calls the parent's onDetached with this instance and does nothing for a root instance.
        if (parent != null) {
            parent.onDetached(this);
        }
    }

    /**
     * 恢复默认设置<br>
     * Reset to default settings
     */
    public void resetToDefaults() {
        // Resets only the view-related settings that saveLabelViewParams persists, then saves
        // them. The highlight and border colours are set from iOS_positiveButtonColor, which
        // differs from the DZ_RED_COLOR defaults the properties were declared with.
        try {
            setDisplayDataColumnName(false);
            setDataColumnNameHighlight(false);
            setDataColumnNameHighlightColor(ResourceUtils.getColor(ColorResource.iOS_positiveButtonColor));
            setPictureAdsorption(true);
            setSupportGrid(false);
            setGridSize(1.0f);
            setGridColor(ResourceUtils.getColor(ColorResource.DZ_SYSTEM_LINE_COLOR));
            setModifierBorderColor(ResourceUtils.getColor(ColorResource.iOS_positiveButtonColor));
            setTableCellSelectedColor(ResourceUtils.getColor(ColorResource.cell_background_selected));
            setSupportRibbonColor(false);
            // The save snapshots the values just set. Any exception from an earlier setter skips
            // this save.
            saveLabelViewParams();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存默认参数设置到本地文件<br>
     * Save the default settings to a local file
     */
    public void saveDefaultParams() {
        // The snapshot is taken on the calling thread. The file write happens later, so changes
        // made after this call are not in that write.
        try {
            final DefaultParams params = new DefaultParams();
            params.labelWidth = getLabelWidth();
            params.labelHeight = getLabelHeight();
            // Enum settings are stored by ordinal. loadDefaultParams indexes values() with these
            // numbers, so enum order must stay stable for saved files to load as intended.
            params.orientation = getPrintOrientation().ordinal();
            params.gapType = getGapType().ordinal();
            params.autoFontName = isAutoFontName();
            params.fontName = getFontName();
            params.autoFontHeight = isAutoFontHeight();
            params.fontHeight = getFontHeight();
            params.autoReturn = getAutoReturnMode().ordinal();
            params.autoHeight = isAutoHeight();
            params.dateFormat = getDateFormat();
            params.timeFormat = getTimeFormat();
            // getBarcodeType never returns null, but getPrintOrientation, getGapType, getEccLevel,
            // getZoneSize and getColorMode are cast from getEnumOf as-is. A null there would throw
            // here, and the catch below would skip the whole save.
            params.barcodeType = getBarcodeType().ordinal();
            params.eccLevel = getEccLevel().ordinal();
            params.zoneSize = getZoneSize().ordinal();
            params.imageTile = isImageTile();
            params.colorMode = getColorMode().ordinal();
            params.threshold = getThreshold();
            // The lock is held only while posting the Runnable, not while the file is written 100
            // ms later on the handler's thread.
            synchronized (DzApplication.lock) {
                // Each call posts its own write, so several saves in quick succession each write a
                // file in the order posted.
                ViewHandlers.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The text written is whatever params.toString() returns, and
                        // loadDefaultParams later parses that text with fastjson.
                        String envText = params.toString();
                        FileUtils.saveFileText(AppPaths.DATA_DIR + "Default_Param.env", envText);
                    }
                }, 100L);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 异步获取默认设置<br>
     */
    public void loadDefaultParams() {
        // Runs on a WorkThread started with start(4). Results land in defaultInstance
        // asynchronously, so callers cannot rely on the values being applied when this method
        // returns.
        new WorkThread() {
            @Override
            public void loop() {
                try {
                    String fileName = AppPaths.DATA_DIR + "Default_Param.env";
                    // A missing file leaves every default untouched.
                    if (FileUtils.isExistingFile(fileName)) {
                        String json = FileUtils.readFileText(fileName);
                        // A null parse result also leaves the defaults untouched.
                        DefaultParams params = JSON.parseObject(json, DefaultParams.class);
                        if (params != null) {
                            // Values go to defaultInstance whichever instance this was called on.
                            // Children pick them up only through their own onChangeRequest or a
                            // later syncFromParent.
                            LabelViewSettings lvs = defaultInstance;
                            lvs.setLabelWidth(params.labelWidth);
                            lvs.setLabelHeight(params.labelHeight);
                            // An out-of-range ordinal throws at this indexing. The setters already
                            // run keep their new values, and the remaining ones are skipped by the
                            // catch below.
                            lvs.setPrintOrientation(DzBitmap.Direction.values()[params.orientation]);
                            lvs.setGapType(LabelControl.GapType.values()[params.gapType]);
                            lvs.setAutoFontName(params.autoFontName);
                            lvs.setFontName(params.fontName);
                            lvs.setAutoFontHeight(params.autoFontHeight);
                            lvs.setFontHeight(params.fontHeight);
                            lvs.setAutoReturnMode(FontControl.AutoReturnMode.values()[params.autoReturn]);
                            lvs.setAutoHeight(params.autoHeight);
                            lvs.setDateFormat(params.dateFormat);
                            lvs.setTimeFormat(params.timeFormat);
                            lvs.setBarcodeType(BarcodeControl.BarcodeType.values()[params.barcodeType]);
                            lvs.setEccLevel(QRCodeControl.EccLevel.values()[params.eccLevel]);
                            lvs.setZoneSize(QRCodeControl.ZoneSize.values()[params.zoneSize]);
                            lvs.setImageTile(params.imageTile);
                            lvs.setColorMode(ImageControl.ColorMode.values()[params.colorMode]);
                            lvs.setThreshold(params.threshold);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * 保存LabelView参数设置到本地文件<br>
     * Save the label view settings to a local file
     */
    public void saveLabelViewParams() {
        // Persists only the ten view-related settings; the print and ribbon settings have their
        // own files. supportRibbonColor is written both here and by savePrinterRibbonParams.
        try {
            final LabelViewParams params = new LabelViewParams();
            params.displayDataColumnName = isDisplayDataColumnName();
            params.dataColumnNameHighlight = isDataColumnNameHighlight();
            params.dataColumnNameHighlightColor = getDataColumnNameHighlightColor();
            params.pictureAdsorption = isPictureAdsorption();
            params.supportGrid = isSupportGrid();
            params.gridSize = getGridSize();
            params.gridColor = getGridColor();
            params.modifierBorderColor = getModifierBorderColor();
            params.tableCellSelectedColor = getTableCellSelectedColor();
            params.supportRibbonColor = isSupportRibbonColor();
            // Same deferred-write pattern as saveDefaultParams: snapshot now, post the write under
            // the lock, write 100 ms later.
            synchronized (DzApplication.lock) {
                ViewHandlers.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String envText = params.toString();
                        FileUtils.saveFileText(AppPaths.DATA_DIR + "LabelView_Param.env", envText);
                    }
                }, 100L);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载LabelView参数设置的线程<br>
     * LabelView Settings Loader
     */
    public void loadLabelViewParams() {
        // Applies the parsed view settings to defaultInstance on a worker thread. A missing file
        // or a null parse result changes nothing.
        new WorkThread() {
            @Override
            public void loop() {
                try {
                    String fileName = AppPaths.DATA_DIR + "LabelView_Param.env";
                    if (FileUtils.isExistingFile(fileName)) {
                        String json = FileUtils.readFileText(fileName);
                        LabelViewParams params = JSON.parseObject(json, LabelViewParams.class);
                        if (params != null) {
                            // All values go to the shared root, not to this instance.
                            LabelViewSettings lvs = defaultInstance;
                            lvs.setDisplayDataColumnName(params.displayDataColumnName);
                            lvs.setDataColumnNameHighlight(params.dataColumnNameHighlight);
                            // A stored colour of 0 is treated as absent and the current colour is
                            // kept. The same check guards the grid, border and selected-cell
                            // colours, so a colour whose int value is 0 can never be restored from
                            // the file.
                            if (params.dataColumnNameHighlightColor != 0) {
                                lvs.setDataColumnNameHighlightColor(params.dataColumnNameHighlightColor);
                            }

                            lvs.setPictureAdsorption(params.pictureAdsorption);
                            lvs.setSupportGrid(params.supportGrid);
                            lvs.setGridSize(params.gridSize);
                            lvs.setSupportRibbonColor(params.supportRibbonColor);

                            // Unlike the colours, grid size is applied unconditionally, so a
                            // stored 0 is set as the grid size.
                            if (params.gridColor != 0) {
                                lvs.setGridColor(params.gridColor);
                            }
                            if (params.modifierBorderColor != 0) {
                                lvs.setModifierBorderColor(params.modifierBorderColor);
                            }
                            if (params.tableCellSelectedColor != 0) {
                                lvs.setTableCellSelectedColor(params.tableCellSelectedColor);
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * 保存打印设置参数<br>
     * Save the print settings to a local file
     */
    public void savePrintSettingParams() {
        // Writes only the three print-history and page settings, using the same deferred-write
        // pattern as the other save methods.
        try {
            final PrintSettingParams params = new PrintSettingParams();
            params.recordPrintHistory = isRecordPrintHistory();
            params.automaticPrintPage = isAutomaticPrintPage();
            params.returnPreviousPrinted = isReturnPreviousPrinted();
            synchronized (DzApplication.lock) {
                ViewHandlers.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String envText = params.toString();
                        FileUtils.saveFileText(AppPaths.DATA_DIR + "Print_Setting_Param.env", envText);
                    }
                }, 100L);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载打印设置参数的线程<br>
     * Print Settings Loader
     */
    public void loadPrintSettingParams() {
        // Same load pattern: worker thread, skipped when the file is missing or parses to null,
        // and the values applied to defaultInstance.
        new WorkThread() {
            @Override
            public void loop() {
                try {
                    String fileName = AppPaths.DATA_DIR + "Print_Setting_Param.env";
                    if (FileUtils.isExistingFile(fileName)) {
                        String json = FileUtils.readFileText(fileName);
                        PrintSettingParams params = JSON.parseObject(json, PrintSettingParams.class);
                        if (params != null) {
                            // The three values are applied in order; an exception partway leaves
                            // earlier ones applied.
                            LabelViewSettings lvs = defaultInstance;
                            lvs.setRecordPrintHistory(params.recordPrintHistory);
                            lvs.setAutomaticPrintPage(params.automaticPrintPage);
                            lvs.setReturnPreviousPrinted(params.returnPreviousPrinted);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * 保存打印机色带参数<br>
     * Save the printer ribbon settings to a local file
     */
    public void savePrinterRibbonParams() {
        // Persists only the ribbon-colour flag to its own file, independent of the view-settings
        // file that also contains it.
        try {
            final PrinterRibbonParam params = new PrinterRibbonParam();
            params.supportRibbonColor = isSupportRibbonColor();
            synchronized (DzApplication.lock) {
                ViewHandlers.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String envText = params.toString();
                        FileUtils.saveFileText(AppPaths.DATA_DIR + "Printer_Ribbon_Param.env", envText);
                    }
                }, 100L);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载打印机色带参数的线程<br>
     * Printer Ribbon Settings Loader
     */
    public void loadPrinterRibbonParams() {
        // Restores just the ribbon flag into defaultInstance on a worker thread.
        new WorkThread() {
            @Override
            public void loop() {
                try {
                    String fileName = AppPaths.DATA_DIR + "Printer_Ribbon_Param.env";
                    if (FileUtils.isExistingFile(fileName)) {
                        String json = FileUtils.readFileText(fileName);
                        PrinterRibbonParam params = JSON.parseObject(json, PrinterRibbonParam.class);
                        if (params != null) {
                            // Because both this file and LabelView_Param.env carry
                            // supportRibbonColor, whichever loader finishes last decides the value
                            // in defaultInstance.
                            defaultInstance.setSupportRibbonColor(params.supportRibbonColor);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * 同步自父对象<br>
     * Synchronize from parent
     */
    public void syncFromParent() {
        // Copies first, then calls the parent's onAttached with this instance, so the parent sees
        // a child whose values already match. A root instance does nothing.
        if (parent != null) {
            copyFromParent();
            parent.onAttached(this);
        }
    }

    /**
     * Matches the changed property by identity against the static Property fields and re-reads
     * only that one value from the parent. parent is dereferenced without a null check, so this
     * expects to run only on an instance that has a parent.
     */
    @Override
    public void onChangeRequest(ChangeEvent2 evt) {
        // Any property not listed below, including zoomRate, paperAlignmentMode and
        // printSeparateLine, is ignored, so those settings stay per-instance.
        Property source = evt.source;
        if (source == printerDpi) {
            // Routed through setPrinterDpi so the cached dpi field and unitScale follow the
            // parent, not only the property.
            setPrinterDpi(parent.getPrinterDpi());
        } else if (source == density) {
            // Uses setDisplayLabelHeight so labelScale and unitScale stay in step with the density
            // property.
            setDisplayLabelHeight(parent.getDisplayLabelHeight());
        } else if (source == displayDataColumnName) {
            setDisplayDataColumnName(parent.isDisplayDataColumnName());
        } else if (source == dataColumnNameHighlight) {
            setDataColumnNameHighlight(parent.isDataColumnNameHighlight());
        } else if (source == dataColumnNameHighlightColor) {
            setDataColumnNameHighlightColor(parent.getDataColumnNameHighlightColor());
        } else if (source == modifierBorderColor) {
            setModifierBorderColor(parent.getModifierBorderColor());
        } else if (source == tableCellSelectedColor) {
            setTableCellSelectedColor(parent.getTableCellSelectedColor());
        } else if (source == supportRibbonColor) {
            setSupportRibbonColor(parent.isSupportRibbonColor());
        } else if (source == pictureAdsorption) {
            setPictureAdsorption(parent.isPictureAdsorption());
        } else if (source == supportGrid) {
            setSupportGrid(parent.isSupportGrid());
        } else if (source == gridSize) {
            setGridSize(parent.getGridSize());
        } else if (source == gridColor) {
            setGridColor(parent.getGridColor());
        } else if (source == labelWidth) {
            setLabelWidth(parent.getLabelWidth());
        } else if (source == labelHeight) {
            setLabelHeight(parent.getLabelHeight());
        } else if (source == printOrientation) {
            setPrintOrientation(parent.getPrintOrientation());
        } else if (source == gapType) {
            setGapType(parent.getGapType());
        } else if (source == autoFontName) {
            setAutoFontName(parent.isAutoFontName());
        } else if (source == fontName) {
            setFontName(parent.getFontName());
        } else if (source == autoFontHeight) {
            setAutoFontHeight(parent.isAutoFontHeight());
        } else if (source == fontHeight) {
            setFontHeight(parent.getFontHeight());
        } else if (source == autoReturn) {
            setAutoReturnMode(parent.getAutoReturnMode());
        } else if (source == autoHeight) {
            setAutoHeight(parent.isAutoHeight());
        } else if (source == dateFormat) {
            setDateFormat(parent.getDateFormat());
        } else if (source == timeFormat) {
            setTimeFormat(parent.getTimeFormat());
        } else if (source == barcodeType) {
            // getBarcodeType on the parent maps AUTO and null to CODE128, so a parent holding AUTO
            // propagates CODE128 to the child.
            setBarcodeType(parent.getBarcodeType());
        } else if (source == eccLevel) {
            setEccLevel(parent.getEccLevel());
        } else if (source == zoneSize) {
            setZoneSize(parent.getZoneSize());
        } else if (source == imageTile) {
            setImageTile(parent.isImageTile());
        } else if (source == colorMode) {
            setColorMode(parent.getColorMode());
        } else if (source == threshold) {
            setThreshold(parent.getThreshold());
        } else if (source == borderScale) {
            setBorderScale(parent.getBorderScale());
        } else if (source == recordPrintHistory) {
            setRecordPrintHistory(parent.isRecordPrintHistory());
        } else if (source == automaticPrintPage) {
            setAutomaticPrintPage(parent.isAutomaticPrintPage());
        } else if (source == returnPreviousPrinted) {
            setReturnPreviousPrinted(parent.isReturnPreviousPrinted());
        } else if (source == shownNullImageIfContentNull) {
            setShownNullImageIfContentNull(parent.isShownNullImageIfContentNull());
        } else if (source == shownLockIcon) {
            setShownLockIcon(parent.isShownLockIcon());
        }
    }
}
