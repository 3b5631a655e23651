/*
 * Holds the label editor's environment: print and view settings kept as DzProperty values, plus
 * printer DPI, screen density and zoom cached in fields that drive conversions between
 * millimetres, printer dots, dp and display units. A static global instance is the shared source
 * of settings; other instances copy its values when linked and, once registered, mirror later
 * changes through onPropertyChanged. Four groups of settings are saved as text under
 * FilePathManager.sConfig by posting a delayed write to the main handler, and are loaded back on a
 * WorkThread into the global instance. The conversions rely on updateUnitCache running after every
 * DPI, density or zoom change, which the constructor and those three setters do.
 */
package com.syrovia.editor.label.manager;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzFile;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.DzObject;
import com.syrovia.editor.DzObserver;
import com.syrovia.editor.DzParser;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.DzProvider;
import com.syrovia.editor.DzSerializer;
import com.syrovia.editor.label.R;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.data.DefaultParams;
import com.syrovia.editor.label.data.DrawLabelColor;
import com.syrovia.editor.label.data.LabelViewParams;
import com.syrovia.editor.label.data.PrintSettingParams;
import com.syrovia.editor.label.data.PrinterRibbonParam;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontPoundList;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import java.util.List;

/**
 * Each instance keeps its own property values through DzObject and its own DPI, density and zoom
 * fields. The link to a global instance is optional and is set either in the constructor or
 * through setGlobalEnvironmentManager. The root container, global manager and editor manager
 * references are only stored and returned here.
 */
public class EnvironmentManager extends DzObject implements DzSerializer.DzEnvironment, DzObserver.DzPropertyObserver, Manager {
    //-----------------------------------------------------------------------------------
    public final String LabelView_Param = "LabelView_Param.env"; // 标记编辑窗口的一些参数

    /**
     * The four file names are instance fields, and each is appended to FilePathManager.sConfig to
     * form the path for one save and load pair: LabelView_Param with saveLabelViewParams and
     * initLabelViewParams, Default_Param with saveDefaultParam and initDefaultParams,
     * Print_Setting_Param with savePrintSettingParam and initPrintSettingParams,
     * Printer_Ribbon_Param with savePrinterRibbonParam and initRibbonParam.
     */
    public final String Default_Param = "Default_Param.env";  // 标记标签缺省参数
    public final String Print_Setting_Param = "Print_Setting_Param.env"; // 标记打印设置参数
    public final String Printer_Ribbon_Param = "Printer_Ribbon_Param.env"; // 打印机碳带相关

    /**
     * getGapLength returns this step when the global instance has the grid turned off; with the
     * grid on, the grid size is returned instead.
     */
    public static final float GeneralStepper = 0.5f;// 移动位置的一个微调步伐
    public int AdditionalSteps = (0);
    public boolean EmbedContent = false;
    public int ForegroundColor = Color.BLACK;// 前色
    public int BackgroundColor = Color.WHITE;// 背色

    // 绘制标签颜色--------------------
    public static List<DrawLabelColor> drawLabelColorList = null;
    // 打印机绘制标签颜色的宽
    public static double printerDrawnColorWidth = 0;
    // 打印机绘制标签颜色的高
    public static double printerDrawnColorHeight = 0;
    public static String DefaultFontName = "";// 本机首选字体名称

    /**
     * The constructor copies this default DPI, and the density and zoom defaults below, into the
     * fields that the conversions read. Later changes must go through setPrinterDPI and its
     * siblings so that the field and the property stay together.
     */
    public static final DzProperty pPrinterDPI = new DzProperty(EnvironmentManager.class, "PrinterDPI", DzConfig.getFloat(R.string.DzCommon_printer_default_dpi, 203.0f), 65); // 打印机DPI
    /**
     * Conversions read mDensity, not this property; the property holds whatever value was last
     * passed to setDensity.
     */
    public static final DzProperty pDensity = new DzProperty(EnvironmentManager.class, "Density", 3.0, 65); // 标签视图像素比率
    /**
     * Zoom is neither copied by cloneGlobalEnvironmentParams nor mirrored by onPropertyChanged, so
     * each instance keeps its own zoom rate.
     */
    public static final DzProperty pZoomRate = new DzProperty(EnvironmentManager.class, "ZoomRate", 1.0, 65); // 标签编辑缩放比例

    //-----------------------------------------------------------------------------------
    // 标签编辑视窗参数
    public static final DzProperty pDisplayDataColumnName = new DzProperty(EnvironmentManager.class, "displayDataColumnName", false, 65); // 是否现实数据列占位名称

    public static final DzProperty pDataColumnNameHighlight = new DzProperty(EnvironmentManager.class, "dataColumnNameHighlight", false, 65); // 是否高亮数据列占位名称
    /**
     * Color properties are read back with getColor as an int array. The getters below return its
     * first entry, and fall back to Color.BLACK only when the array is null or empty.
     */
    public static final DzProperty pDataColumnNameHighlightColor = new DzProperty(EnvironmentManager.class, "dataColumnNameHighlightColor", ResourceUtils.getColor(R.color.iOS_positiveButtonColor), 65, DzParser.sColorParser); // 数据列占位名称高亮颜色
    public static final DzProperty pModifierBorderColor = new DzProperty(EnvironmentManager.class, "modifierBorderColor", ResourceUtils.getColor(R.color.iOS_positiveButtonColor), 65, DzParser.sColorParser); // 调整边框的颜色
    public static final DzProperty pTableCellSelectedColor = new DzProperty(EnvironmentManager.class, "tableCellSelectedColor", ResourceUtils.getColor(R.color.cell_background_selected), 65, DzParser.sColorParser); // 表格选中颜色
    public static final DzProperty pPictureAdsorption = new DzProperty(EnvironmentManager.class, "pictureAdsorption", true, 65); // 图片吸附
    public static final DzProperty pSupportGird = new DzProperty(EnvironmentManager.class, "supportGrid", false, 65);             // 是否支持网格
    /**
     * The default is declared as the integer 1, but the value is read and written as a float
     * through getGridSize and setGridSize. getGapLength uses it as the move step when the grid is
     * on.
     */
    public static final DzProperty pGridSize = new DzProperty(EnvironmentManager.class, "gridSize", 1, 65);                     // 网格大小
    public static final DzProperty pGridColor = new DzProperty(EnvironmentManager.class, "gridColor", ResourceUtils.getColor(R.color.DZ_SYSTEM_LINE_COLOR), 65, DzParser.sColorParser); // 网格颜色

    //-----------------------------------------------------------------------------------
    // 打印标签信息
    public static final DzProperty pLabelWidth = new DzProperty(EnvironmentManager.class, "labelWidth;width", 40.0, 65); // 标签宽度
    /**
     * The width and height names each hold two semicolon-separated names, as do a few properties
     * below; how DzProperty uses the extra names is decided inside that class.
     */
    public static final DzProperty pLabelHeight = new DzProperty(EnvironmentManager.class, "labelHeight;height", 30.0, 65); // 标签高度

    //-----------------------------------------------------------------------------------
    public static final DzProperty pOrientation = new DzProperty(EnvironmentManager.class, "printOrientation;orientation;direction", DzBitmap.Direction.values(), DzBitmap.Direction.Normal, 65); // 打印位图的Direction

    /**
     * Enum properties are declared with the enum's full value list and a default. saveDefaultParam
     * stores them as ordinals, so reordering the constants of these enums changes what a saved
     * file maps back to.
     */
    public static final DzProperty pGapType = new DzProperty(EnvironmentManager.class, "gapType", LabelControl.GapType.values(), LabelControl.GapType.Gap, 65);         // 标签的分隔方式

    public static final DzProperty pAutoFontName = new DzProperty(EnvironmentManager.class, "autoFontName", true, 65); // 自动选择字体
    public static final DzProperty pFontName = new DzProperty(EnvironmentManager.class, "fontName", "HarmonyOS Sans", 65); // 字体名称

    public static final DzProperty pAutoFontHeight = new DzProperty(EnvironmentManager.class, "autoFontHeight", true, 65);// 自动选择字高
    /**
     * The default is the result of FontPoundList.Pound2MM(7.0), computed once when the class
     * loads, not the number 7 itself.
     */
    public static final DzProperty pFontHeight = new DzProperty(EnvironmentManager.class, "fontHeight", FontPoundList.Pound2MM(7.0), 65);  // 字体高度

    public static final DzProperty pAutoReturn = new DzProperty(EnvironmentManager.class, "autoReturn", FontControl.AutoReturnMode.values(), FontControl.AutoReturnMode.Word, 65);           // 自动换行模式

    public static final DzProperty pAutoHeight = new DzProperty(EnvironmentManager.class, "autoHeight", true, 65); // 自动调整高度

    public static final DzProperty pDateFormat = new DzProperty(EnvironmentManager.class, "dateFormat", "yyyy-MM-dd", 65);    // 日期格式
    public static final DzProperty pTimeFormat = new DzProperty(EnvironmentManager.class, "timeFormat", "HH:mm:ss", 65);     // 时间格式

    public static final DzProperty pBarcodeType = new DzProperty(EnvironmentManager.class, "type;barcodeType", BarcodeControl.BarcodeType.values(), BarcodeControl.BarcodeType.CODE128, 65);             // 条形码类型
    public static final DzProperty pEccLevel = new DzProperty(EnvironmentManager.class, "eccLevel", QRCodeControl.EccLevel.values(), QRCodeControl.EccLevel.Low, 65);             // 二维码纠错等级
    public static final DzProperty pZoneSize = new DzProperty(EnvironmentManager.class, "zoneSize", QRCodeControl.ZoneSize.values(), QRCodeControl.ZoneSize.None, 65);               // 二维码空白尺寸

    public static final DzProperty pImageTile = new DzProperty(EnvironmentManager.class, "tile;imageTile", false, 65); // 图片是否铺放
    public static final DzProperty pColorMode = new DzProperty(EnvironmentManager.class, "colorMode", ImageControl.ColorMode.values(), ImageControl.ColorMode.HalfTone, 65);       // 图片打印模式
    public static final DzProperty pThreshold = new DzProperty(EnvironmentManager.class, "threshold", 128, 65);                                          // 图片黑线阈值

    /**
     * Border scale is not written to any settings file, so it resets to 0 for a new process.
     */
    public static final DzProperty pBorderScale = new DzProperty(EnvironmentManager.class, "borderScale", 0, 65); // 打印边框浮动值

    public static final DzProperty pRecordPrintHistory = new DzProperty(EnvironmentManager.class, "recordPrintHistory", true, 65); // 记录打印历史
    public static final DzProperty pAutomaticPrintPage = new DzProperty(EnvironmentManager.class, "automaticPrintPage", true, 65); // 自动打印页

    public static final DzProperty pReturnPreviousPrinted = new DzProperty(EnvironmentManager.class, "returnPreviousPrinted", false, 65); // 是否返回上一次打印的位置

    public static final DzProperty pShownNullImage = new DzProperty(EnvironmentManager.class, "shownNullImageIfContentNull", true, 65);//显示空图标
    public static final DzProperty pShownLockIcon = new DzProperty(EnvironmentManager.class, "shownLockIcon", true, 65);//显示锁定图标

   //共有属性，不持久化
    public static final DzProperty pPrintSeparateLine = new DzProperty(LabelControl.class, "printSeparateLine", false, 65); // 打印分离线

    /**
     * The ribbon color flag is written by both saveLabelViewParams and savePrinterRibbonParam and
     * read by both initLabelViewParams and initRibbonParam, so the global value ends up as
     * whichever loader applies it last.
     */
    public static final DzProperty pSupportRibbonColor = new DzProperty(EnvironmentManager.class, "supportRibbonColor", false, 65); // 打印支持碳带颜色

    public static boolean shownNullImageIfContentNull = true; //显示空图标
    public static boolean isSingleDirectionCuttingBorder = false; //单向切割
    public static boolean shownBarcodeTextGap = true; //显示条形码文字间距

    /**
     * Every instance built with isSingleSelected false shares this manager, which is created with
     * mode None, so isEditable reports those instances as not editable. It is declared before
     * sGlobalEnvironmentManager because static fields initialize in textual order and that
     * instance's constructor reads this field.
     */
    protected static final SelectionManager sSelectionManager = new SelectionManager(SelectionManager.SelectionMode.None);
    /**
     * It is created with no global of its own, so its constructor skips cloning and it starts from
     * the property defaults. The init methods load saved settings into it, and getGapLength reads
     * its grid settings.
     */
    public static final EnvironmentManager sGlobalEnvironmentManager = new EnvironmentManager(false, null);

    //-----------------------------------------------------------------------------------
    // 转换系数
    protected float mDp2MMRate; // DP 转换毫米的比例
    /**
     * The constructor picks this once: either a fresh Single-mode manager owned by this instance,
     * or the shared static None-mode one.
     */
    protected final SelectionManager mSelectionManager;
    /**
     * Every unit conversion reads these cached copies. They change only through the DPI, density
     * and zoom setters, and each of those also calls updateUnitCache so that mDp2MMRate stays
     * consistent.
     */
    protected float mPrinterDPI, mDensity, mZoomRate; // 打印机DPI、标签视图像素比例、标签编辑缩放比例
    /**
     * The global instance this one copies from, or null; with null, the clone and register methods
     * do nothing.
     */
    protected EnvironmentManager mGlobalEnvironmentManager;

    protected RootContainer mRootContainer;
    protected GlobalManager mGlobalManager;
    protected EditorManager mEditorManager;

    /**
     * The DPI, density and zoom fields are filled first. When a global instance is given, its
     * settings are copied once, without registering for later changes. The final updateUnitCache
     * covers the case where no setter changed a value, because the setters recompute the cache
     * only on change.
     */
    public EnvironmentManager(boolean isSingleSelected, EnvironmentManager globalEnvironmentManager) {
        mPrinterDPI = pPrinterDPI.getFloat(null);
        mDensity = pDensity.getFloat(null);
        mZoomRate = pZoomRate.getFloat(null);
        mSelectionManager = (isSingleSelected ? new SelectionManager(SelectionManager.SelectionMode.Single) : sSelectionManager);
        mGlobalEnvironmentManager = globalEnvironmentManager;
        if (mGlobalEnvironmentManager != null) {
            cloneGlobalEnvironmentParams();
        }
        updateUnitCache();
    }

    /**
     * Links to the static global instance and copies its current settings. Later global changes
     * reach this instance only after registerGlobalEnvironmentChanged, or
     * setGlobalEnvironmentManager with isSync true.
     */
    public EnvironmentManager(boolean isSingleSelected) {
        this(isSingleSelected, sGlobalEnvironmentManager);
    }

    public RootContainer getRootContainer() {
        return mRootContainer;
    }

    public void setRootContainer(RootContainer container) {
        mRootContainer = container;
    }

    public SelectionManager getSelectionManager() {
        return mSelectionManager;
    }

    public GlobalManager getGlobalManager() {
        return mGlobalManager;
    }

    public void setGlobalManager(GlobalManager globalManager) {
        mGlobalManager = globalManager;
    }

    public EditorManager getEditorManager() {
        return mEditorManager;
    }

    public void setEditorManager(EditorManager editorManager) {
        mEditorManager = editorManager;
    }

    /**
     * True for instances built with isSingleSelected true. Those built with false share a manager
     * created with mode None, so they start out not editable.
     */
    public boolean isEditable() {
        return (mSelectionManager.getMode() != SelectionManager.SelectionMode.None);
    }

    /**
     * 获取打印机制定的DPI值
     */
    public float getPrinterDPI() {
        return mPrinterDPI;
    }

    /**
     * A value that EditorLength.equals reports equal to the current one counts as unchanged: the
     * cache is not updated, the property is not written, and false is returned. Otherwise the
     * field and the cache change first, then the property is written and its result returned.
     */
    public boolean setPrinterDPI(float value) {
        if (!EditorLength.equals(mPrinterDPI, value)) {
            mPrinterDPI = value;
            // Without this step, Dp2MM would keep using the rate derived from the old DPI, while
            // Printer2MM and MM2Printer would already use the new one.
            updateUnitCache();
            return setFloat(pPrinterDPI, value);
        }
        return false;
    }

    /**
     * The value is narrowed to float before the comparison, so doubles that differ only beyond
     * float precision count as the same value.
     */
    public boolean setPrinterDPI(double value) {
        return setPrinterDPI((float) value);
    }

    /**
     * 获取标签视图像素比率
     */
    public float getDensity() {
        return mDensity;
    }

    /**
     * Follows the same pattern as setPrinterDPI; density feeds only Dp2Display and mDp2MMRate.
     */
    public boolean setDensity(float value) {
        if (!EditorLength.equals(mDensity, value)) {
            mDensity = value;
            updateUnitCache();
            return setFloat(pDensity, value);
        }
        return false;
    }

    public boolean setDensity(double value) {
        return setDensity((float) value);
    }

    /**
     * 获取标签编辑缩放比例
     */
    public float getZoomRate() {
        return mZoomRate;
    }

    /**
     * Zoom scales MM2Display and Display2MM directly and divides into mDp2MMRate; raising zoom
     * from 1 to 2, for example, halves the millimetres that one dp maps to.
     */
    public boolean setZoomRate(float value) {
        if (!EditorLength.equals(mZoomRate, value)) {
            mZoomRate = value;
            updateUnitCache();
            return setFloat(pZoomRate, value);
        }
        return false;
    }

    public boolean setZoomRate(double value) {
        return setZoomRate((float) value);
    }

    public boolean getDisplayDataColumnName() {
        return getBoolean(pDisplayDataColumnName);
    }

    public boolean setDisplayDataColumnName(boolean value) {
        return setBoolean(pDisplayDataColumnName, value);
    }

    public boolean getDataColumnNameHighlight() {
        return getBoolean(pDataColumnNameHighlight);
    }

    public boolean setDataColumnNameHighlight(boolean value) {
        return setBoolean(pDataColumnNameHighlight, value);
    }

    public int getDataColumnNameHighlightColor() {
        int[] colors = getColor(pDataColumnNameHighlightColor);
        return (colors == null || colors.length <= 0) ? Color.BLACK : colors[0];
    }

    public boolean setDataColumnNameHighlightColor(int color) {
        return setColor(pDataColumnNameHighlightColor, color);
    }

    public int getModifierBorderColor() {
        int[] colors = getColor(pModifierBorderColor);
        return (colors == null || colors.length <= 0) ? Color.BLACK : colors[0];
    }

    public boolean setModifierBorderColor(int color) {
        return setColor(pModifierBorderColor, color);
    }

    public int getTableCellSelectedColor() {
        int[] colors = getColor(pTableCellSelectedColor);
        return (colors == null || colors.length <= 0) ? Color.BLACK : colors[0];
    }

    public boolean setTableCellSelectedColor(int color) {
        return setColor(pTableCellSelectedColor, color);
    }

    public boolean getPictureAdsorption() {
        return getBoolean(pPictureAdsorption);
    }

    public boolean setPictureAdsorption(boolean value) {
        return setBoolean(pPictureAdsorption, value);
    }

    public boolean getSupportGrid() {
        return getBoolean(pSupportGird);
    }

    public boolean setSupportGrid(boolean value) {
        return setBoolean(pSupportGird, value);
    }

    public float getGridSize() {
        return getFloat(pGridSize);
    }

    public boolean setGridSize(float value) {
        return setFloat(pGridSize, value);
    }

    public int getGridColor() {
        int[] colors = getColor(pGridColor);
        return (colors == null || colors.length <= 0) ? Color.BLACK : colors[0];
    }

    public boolean setGridColor(int color) {
        return setColor(pGridColor, color);
    }

    public float getLabelWidth() {
        return getFloat(pLabelWidth);
    }

    public boolean setLabelWidth(float value) {
        return setFloat(pLabelWidth, value);
    }

    public boolean setLabelWidth(double value) {
        return setFloat(pLabelWidth, value);
    }

    public float getLabelHeight() {
        return getFloat(pLabelHeight);
    }

    public boolean setLabelHeight(float value) {
        return setFloat(pLabelHeight, value);
    }

    public boolean setLabelHeight(double value) {
        return setFloat(pLabelHeight, value);
    }

    public DzBitmap.Direction getLabelOrientation() {
        return getEnum(DzBitmap.Direction.values(), pOrientation);
    }

    public boolean setLabelOrientation(DzBitmap.Direction value) {
        return setValue(pOrientation, value);
    }
    /**
     * The raw int is passed to setValue, which decides how an int becomes a Direction.
     */
    public boolean setLabelOrientation(int value) {
        return setValue(pOrientation, value);
    }

    public LabelControl.GapType getGapType() {
        return getEnum(LabelControl.GapType.values(), pGapType);
    }

    public boolean setGapType(LabelControl.GapType value) {
        return setValue(pGapType, value);
    }

    public boolean getAutoFontName() {
        return getBoolean(pAutoFontName);
    }

    public boolean setAutoFontName(boolean value) {
        return setBoolean(pAutoFontName, value);
    }

    public String getFontName() {
        return getString(pFontName);
    }

    public boolean setFontName(String value) {
        return setString(pFontName, value);
    }

    public boolean getAutoFontHeight() {
        return getBoolean(pAutoFontHeight);
    }

    public boolean setAutoFontHeight(boolean value) {
        return setBoolean(pAutoFontHeight, value);
    }

    public float getFontHeight() {
        return getFloat(pFontHeight);
    }

    public boolean setFontHeight(float value) {
        return setFloat(pFontHeight, value);
    }

    public FontControl.AutoReturnMode getAutoReturn() {
        return getEnum(FontControl.AutoReturnMode.values(), pAutoReturn);
    }

    public boolean setAutoReturn(FontControl.AutoReturnMode value) {
        return setValue(pAutoReturn, value);
    }

    public boolean getAutoHeight() {
        return getBoolean(pAutoHeight);
    }

    public boolean setAutoHeight(boolean value) {
        return setBoolean(pAutoHeight, value);
    }

    public String getDateFormat() {
        return getString(pDateFormat);
    }

    public boolean setDateFormat(String value) {
        return setString(pDateFormat, value);
    }

    public String getTimeFormat() {
        return getString(pTimeFormat);
    }

    public boolean setTimeFormat(String value) {
        return setString(pTimeFormat, value);
    }

    public BarcodeControl.BarcodeType getBarcodeType() {
        BarcodeControl.BarcodeType value = getEnum(BarcodeControl.BarcodeType.values(), pBarcodeType);
        // AUTO is replaced here, so cloning, mirroring and saveDefaultParam all pass CODE128 on
        // instead of AUTO.
        if (value == null || value == BarcodeControl.BarcodeType.AUTO) {
            value = BarcodeControl.BarcodeType.CODE128;
        }
        return value;
    }

    public boolean setBarcodeType(BarcodeControl.BarcodeType value) {
        return setValue(pBarcodeType, value);
    }

    public QRCodeControl.EccLevel getEccLevel() {
        return getEnum(QRCodeControl.EccLevel.values(), pEccLevel);
    }

    public boolean setEccLevel(QRCodeControl.EccLevel value) {
        return setValue(pEccLevel, value);
    }

    public QRCodeControl.ZoneSize getZoneSize() {
        return getEnum(QRCodeControl.ZoneSize.values(), pZoneSize);
    }

    public boolean setZoneSize(QRCodeControl.ZoneSize value) {
        return setValue(pZoneSize, value);
    }

    public boolean getImageTile() {
        return getBoolean(pImageTile);
    }

    public boolean setImageTile(boolean value) {
        return setBoolean(pImageTile, value);
    }

    public ImageControl.ColorMode getColorMode() {
        return getEnum(ImageControl.ColorMode.values(), pColorMode);
    }

    public boolean setColorMode(ImageControl.ColorMode value) {
        return setValue(pColorMode, value);
    }

    public int getThreshold() {
        return getInteger(pThreshold);
    }

    public boolean setThreshold(int value) {
        return setInteger(pThreshold, value);
    }

    public float getBorderScale() {
        return getFloat(pBorderScale);
    }

    public boolean setBorderScale(float value) {
        return setFloat(pBorderScale, value);
    }

    public boolean getRecordPrintHistory() {
        return getBoolean(pRecordPrintHistory);
    }

    public boolean setRecordPrintHistory(boolean value) {
        return setBoolean(pRecordPrintHistory, value);
    }

    public boolean getAutomaticPrintPage() {
        return getBoolean(pAutomaticPrintPage);
    }

    public boolean setAutomaticPrintPage(boolean value) {
        return setBoolean(pAutomaticPrintPage, value);
    }

    public boolean getReturnPreviousPrinted() {
        return getBoolean(pReturnPreviousPrinted);
    }

    public boolean setReturnPreviousPrinted(boolean value) {
        return setBoolean(pReturnPreviousPrinted, value);
    }

    public boolean getShownNullImage() {
        return getBoolean(pShownNullImage);
    }

    public boolean setShownNullImage(boolean value) {
        return setBoolean(pShownNullImage, value);
    }

    public boolean getShownLockIcon() {
        return getBoolean(pShownLockIcon);
    }

    public boolean setShownLockIcon(boolean value) {
        return setBoolean(pShownLockIcon, value);
    }

    public boolean getPrintSeparateLine() {
        return getBoolean(pPrintSeparateLine);
    }

    public boolean setPrintSeparateLine(boolean value) {
        return setBoolean(pPrintSeparateLine, value);
    }

    public boolean getSupportRibbonColor() {
        return getBoolean(pSupportRibbonColor);
    }

    public boolean setSupportRibbonColor(boolean value) {
        return setBoolean(pSupportRibbonColor, value);
    }

    //-----------------------------------------------------------------------------------
    // 所有单位换算的实现

    /**
     * 将打印机座标系的数据转换为毫米座标
     */
    public float Printer2MM(double pixels) {
        // Dots to millimetres is pixels × 25.4 / DPI: at 203 DPI, 203 dots give 25.4 mm and 8 dots
        // give about 1.001 mm. A DPI of zero gives Infinity or NaN rather than an exception,
        // because the division is done in floating point.
        return (float) (pixels * 25.4 / mPrinterDPI);
    }

    /**
     * 将打印机坐标系的数据转换为毫米坐标
     */
    public float Printer2MM(float pixels) {
        return (float) (pixels * 25.4 / mPrinterDPI);
    }

    /**
     * 将打印机坐标系的数据转换为毫米坐标
     */
    public float Printer2MM(int pixels) {
        // The int is promoted to double before the multiply, so large pixel counts do not overflow
        // int.
        return (float) (pixels * 25.4 / mPrinterDPI);
    }

    /**
     * 将打印机坐标系的数据转换为毫米坐标
     */
    public PointF Printer2MM(Point location) {
        // Returns a new PointF and only reads the input Point.
        return new PointF(Printer2MM(location.x), Printer2MM(location.y));
    }

    public PointF Printer2MM(PointF location) {
        return new PointF(Printer2MM(location.x), Printer2MM(location.y));
    }

    public RectF Printer2MM(Rect bounds) {
        // Each edge is converted on its own, so an inverted rectangle stays inverted.
        return new RectF(Printer2MM(bounds.left), Printer2MM(bounds.top), Printer2MM(bounds.right), Printer2MM(bounds.bottom));
    }

    public RectF Printer2MM(RectF bounds) {
        return new RectF(Printer2MM(bounds.left), Printer2MM(bounds.top), Printer2MM(bounds.right), Printer2MM(bounds.bottom));
    }

    /**
     * 将毫米坐标系的数据转换为打印机座标系
     */
    public float MM2Printer(double mm) {
        // Millimetres to dots is mm × DPI / 25.4, with no rounding: at 203 DPI a 40 mm label width
        // gives about 319.69 dots, so callers that need whole dots must round themselves.
        return (float) (mm * mPrinterDPI / 25.4);
    }

    /**
     * 将毫米坐标系的数据转换为打印机座标系
     */
    public float MM2Printer(float mm) {
        return (float) (mm * mPrinterDPI / 25.4);
    }

    /**
     * 将毫米坐标系的数据转换为打印机座标系
     */
    public float MM2Printer(int mm) {
        return (float) (mm * mPrinterDPI / 25.4);
    }

    public PointF MM2Printer(Point location) {
        return new PointF(MM2Printer(location.x), MM2Printer(location.y));
    }

    public PointF MM2Printer(PointF location) {
        return new PointF(MM2Printer(location.x), MM2Printer(location.y));
    }

    public RectF MM2Printer(Rect bounds) {
        return new RectF(MM2Printer(bounds.left), MM2Printer(bounds.top), MM2Printer(bounds.right), MM2Printer(bounds.bottom));
    }

    public RectF MM2Printer(RectF bounds) {
        return new RectF(MM2Printer(bounds.left), MM2Printer(bounds.top), MM2Printer(bounds.right), MM2Printer(bounds.bottom));
    }

    /**
     * 将dp转换为毫米
     */
    public float Dp2MM(double dp) {
        // Uses the rate cached by updateUnitCache. At density 3, 203 DPI and zoom 1 the rate is
        // about 0.3754, so 100 dp gives about 37.54 mm.
        return (float) (dp * mDp2MMRate);
    }

    /**
     * 将dp转换为毫米
     */
    public float Dp2MM(float dp) {
        // The float and int forms skip the double cast but use the same cached rate, so their
        // results match the double form up to float rounding.
        return dp * mDp2MMRate;
    }

    /**
     * 将dp转换为毫米
     */
    public float Dp2MM(int dp) {
        return dp * mDp2MMRate;
    }

    public PointF Dp2MM(Point location) {
        return new PointF(Dp2MM(location.x), Dp2MM(location.y));
    }

    public PointF Dp2MM(PointF location) {
        return new PointF(Dp2MM(location.x), Dp2MM(location.y));
    }

    public RectF Dp2MM(Rect bounds) {
        return new RectF(Dp2MM(bounds.left), Dp2MM(bounds.top), Dp2MM(bounds.right), Dp2MM(bounds.bottom));
    }

    public RectF Dp2MM(RectF bounds) {
        return new RectF(Dp2MM(bounds.left), Dp2MM(bounds.top), Dp2MM(bounds.right), Dp2MM(bounds.bottom));
    }

    /**
     * 将dp转换为显示坐标
     */
    public float Dp2Display(double dp) {
        // Only the density is applied here; Display2MM accounts for the zoom.
        return (float) (dp * mDensity);
    }

    /**
     * 将dp转换为显示坐标
     */
    public float Dp2Display(float dp) {
        // Only density is applied here: at density 3, 10 dp become 30 display units whatever the
        // zoom or DPI.
        return dp * mDensity;
    }

    /**
     * 将dp转换为显示坐标
     */
    public float Dp2Display(int dp) {
        return dp * mDensity;
    }

    public PointF Dp2Display(Point point) {
        return new PointF(Dp2Display(point.x), Dp2Display(point.y));
    }

    public PointF Dp2Display(PointF point) {
        return new PointF(Dp2Display(point.x), Dp2Display(point.y));
    }

    public RectF Dp2Display(Rect bounds) {
        return new RectF(Dp2Display(bounds.left), Dp2Display(bounds.top), Dp2Display(bounds.right), Dp2Display(bounds.bottom));
    }

    public RectF Dp2Display(RectF bounds) {
        return new RectF(Dp2Display(bounds.left), Dp2Display(bounds.top), Dp2Display(bounds.right), Dp2Display(bounds.bottom));
    }

    /**
     * 将显示坐标转换为毫米
     */
    public float Display2MM(double display) {
        // Undoes the zoom first, treats the result as printer dots, then converts with Printer2MM.
        // At zoom 2 and 203 DPI, 406 display units give 203 dots and then 25.4 mm. A zoom of zero
        // makes the result infinite or NaN.
        return Printer2MM(display / mZoomRate);
    }

    /**
     * 将显示坐标转换为毫米
     */
    public float Display2MM(float display) {
        return Printer2MM(display / mZoomRate);
    }

    /**
     * 将显示坐标转换为毫米
     */
    public float Display2MM(int display) {
        // Dividing the int by the float zoom gives a float, so no integer division happens here.
        return Printer2MM(display / mZoomRate);
    }

    public PointF Display2MM(Point point) {
        return new PointF(Display2MM(point.x), Display2MM(point.y));
    }

    public PointF Display2MM(PointF point) {
        return new PointF(Display2MM(point.x), Display2MM(point.y));
    }

    public RectF Display2MM(Rect bounds) {
        return new RectF(Display2MM(bounds.left), Display2MM(bounds.top), Display2MM(bounds.right), Display2MM(bounds.bottom));
    }

    public RectF Display2MM(RectF bounds) {
        return new RectF(Display2MM(bounds.left), Display2MM(bounds.top), Display2MM(bounds.right), Display2MM(bounds.bottom));
    }

    /**
     * 将毫米转换为显示坐标
     */
    public float MM2Display(double mm) {
        // The inverse of Display2MM multiplies the dots by the zoom: at 203 DPI and zoom 1.5, 40
        // mm gives about 319.69 × 1.5 ≈ 479.5 display units.
        return MM2Printer(mm) * mZoomRate;
    }

    /**
     * 将毫米转换为显示坐标
     */
    public float MM2Display(float mm) {
        return MM2Printer(mm) * mZoomRate;
    }

    /**
     * 将毫米转换为显示坐标
     */
    public float MM2Display(int mm) {
        return MM2Printer(mm) * mZoomRate;
    }

    public PointF MM2Display(Point point) {
        return new PointF(MM2Display(point.x), MM2Display(point.y));
    }

    public PointF MM2Display(PointF point) {
        return new PointF(MM2Display(point.x), MM2Display(point.y));
    }

    public RectF MM2Display(Rect bounds) {
        return new RectF(MM2Display(bounds.left), MM2Display(bounds.top), MM2Display(bounds.right), MM2Display(bounds.bottom));
    }

    public RectF MM2Display(RectF bounds) {
        return new RectF(MM2Display(bounds.left), MM2Display(bounds.top), MM2Display(bounds.right), MM2Display(bounds.bottom));
    }

    /**
     * 获取移动步长：全局支持网格时为网格大小，否则为默认微调步长
     */
    public float getGapLength() {
        // Reads the static global instance rather than this one, so a linked instance's own grid
        // settings do not change the step. With the global grid on and size 2, for example, the
        // step is 2; with the grid off it is 0.5.
        EnvironmentManager globalEnv = sGlobalEnvironmentManager;
        return globalEnv.getSupportGrid() ? globalEnv.getGridSize() : GeneralStepper;
    }

    protected void updateUnitCache() {
        // Folds density, DPI and zoom into one factor equal to Dp2Display followed by Display2MM,
        // that is dp × density / zoom × 25.4 / DPI. It must run again after any of the three
        // fields changes.
        mDp2MMRate = (float) (mDensity * 25.4 / mPrinterDPI / mZoomRate);
    }

    //-----------------------------------------------------------------------------------
    // 全局参数的同步问题
    public boolean setGlobalEnvironmentManager(EnvironmentManager value, boolean isSync) {
        // Linking an instance to itself is refused with false, so an instance never subscribes to
        // its own property changes through this method.
        if (this == value) {
            return false;
        }
        // 清理旧的关联
        if (mGlobalEnvironmentManager != null) {
            // Unregistration and registration act on this instance's link, so the observer added
            // or removed is this instance.
            unregisterGlobalEnvironmentChanged();
        }
        // 建立新的关联，立即同步数据
        mGlobalEnvironmentManager = value;
        // A null value leaves the instance unlinked once the old link has been dropped.
        if (mGlobalEnvironmentManager != null) {
            if (isSync) {
                // With isSync true, the instance stays in step with the global through
                // onPropertyChanged.
                registerGlobalEnvironmentChanged();
            } else {
                // With isSync false, this clones the global values into this instance once.
                cloneGlobalEnvironmentParams();
            }
        }
        // Returns true whenever the link was replaced, including when the new value is null or the
        // same global as before.
        return true;
    }

    /**
     * Copies the persisted settings from the global instance through this instance's own setters.
     * Zoom, border scale and print separate line are not copied.
     */
    public void cloneGlobalEnvironmentParams() {
        if (mGlobalEnvironmentManager == null) {
            return;
        }
        try {
            // DPI and density go through their setters, which recompute mDp2MMRate whenever the
            // value differs; the zoom stays this instance's own.
            setPrinterDPI(mGlobalEnvironmentManager.getPrinterDPI());
            setDensity(mGlobalEnvironmentManager.getDensity());

            setDisplayDataColumnName(mGlobalEnvironmentManager.getDisplayDataColumnName());
            setDataColumnNameHighlight(mGlobalEnvironmentManager.getDataColumnNameHighlight());
            setDataColumnNameHighlightColor(mGlobalEnvironmentManager.getDataColumnNameHighlightColor());
            setPictureAdsorption(mGlobalEnvironmentManager.getPictureAdsorption());
            setSupportGrid(mGlobalEnvironmentManager.getSupportGrid());
            setGridSize(mGlobalEnvironmentManager.getGridSize());
            setGridColor(mGlobalEnvironmentManager.getGridColor());
            setModifierBorderColor(mGlobalEnvironmentManager.getModifierBorderColor());
            setTableCellSelectedColor(mGlobalEnvironmentManager.getTableCellSelectedColor());
            setSupportRibbonColor(mGlobalEnvironmentManager.getSupportRibbonColor());


            setLabelWidth(mGlobalEnvironmentManager.getLabelWidth());
            setLabelHeight(mGlobalEnvironmentManager.getLabelHeight());
            setLabelOrientation(mGlobalEnvironmentManager.getLabelOrientation());
            setGapType(mGlobalEnvironmentManager.getGapType());

            setAutoFontName(mGlobalEnvironmentManager.getAutoFontName());
            setFontName(mGlobalEnvironmentManager.getFontName());
            setAutoFontHeight(mGlobalEnvironmentManager.getAutoFontHeight());
            setFontHeight(mGlobalEnvironmentManager.getFontHeight());
            setAutoReturn(mGlobalEnvironmentManager.getAutoReturn());
            setAutoHeight(mGlobalEnvironmentManager.getAutoHeight());

            setDateFormat(mGlobalEnvironmentManager.getDateFormat());
            setTimeFormat(mGlobalEnvironmentManager.getTimeFormat());

            setBarcodeType(mGlobalEnvironmentManager.getBarcodeType());
            setEccLevel(mGlobalEnvironmentManager.getEccLevel());
            setZoneSize(mGlobalEnvironmentManager.getZoneSize());

            setImageTile(mGlobalEnvironmentManager.getImageTile());
            setColorMode(mGlobalEnvironmentManager.getColorMode());
            setThreshold(mGlobalEnvironmentManager.getThreshold());

            setRecordPrintHistory(mGlobalEnvironmentManager.getRecordPrintHistory());
            setAutomaticPrintPage(mGlobalEnvironmentManager.getAutomaticPrintPage());
            setReturnPreviousPrinted(mGlobalEnvironmentManager.getReturnPreviousPrinted());

            setShownNullImage(mGlobalEnvironmentManager.getShownNullImage());
            setShownLockIcon(mGlobalEnvironmentManager.getShownLockIcon());


        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void registerGlobalEnvironmentChanged() {
        if (mGlobalEnvironmentManager != null) {
            // Copying before registering lets the instance start from the global's current values
            // instead of waiting for each property's next change.
            cloneGlobalEnvironmentParams();
            mGlobalEnvironmentManager.registerPropertyChanged(this);
        }
    }

    public void unregisterGlobalEnvironmentChanged() {
        if (mGlobalEnvironmentManager != null) {
            // Stops onPropertyChanged calls from the current global; the link field itself is left
            // as it is.
            mGlobalEnvironmentManager.unregisterPropertyChanged(this);
        }
    }

    /**
     * 保存标签编辑视图参数
     */
    public void saveLabelViewParams() {
        try {
            // Values are read into a LabelViewParams snapshot on the calling thread, so changes
            // made during the 100 ms delay are not part of what gets written.
            final LabelViewParams params = new LabelViewParams();
            params.displayDataColumnName = getDisplayDataColumnName();
            params.dataColumnNameHighlight = getDataColumnNameHighlight();
            params.dataColumnNameHighlightColor = getDataColumnNameHighlightColor();
            params.pictureAdsorption = getPictureAdsorption();
            params.supportGrid = getSupportGrid();
            params.gridSize = getGridSize();
            params.gridColor = getGridColor();
            params.modifierBorderColor = getModifierBorderColor();
            params.tableCellSelectedColor = getTableCellSelectedColor();
            params.supportRibbonColor = getSupportRibbonColor();

            // The lock is held only while posting; the write itself runs later on the main thread,
            // outside this block.
            synchronized (DzApplication.lock) {
                // After 100 ms the main thread turns the snapshot into text and writes it with
                // DzFile.saveString. An exception thrown there escapes this method's try, which
                // covers only the snapshot and the post.
                ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String text = params.toString();
                        DzFile.saveString(FilePathManager.sConfig + LabelView_Param, text);
                    }
                }, 100L);
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 加载标签编辑视图参数
     */
    public void initLabelViewParams() {
        // Loading runs on a WorkThread, so this method returns before any value is applied.
        // Instances linked with isSync false will not see the loaded values unless they clone
        // again.
        new WorkThread() {
            @Override
            public void loop() {
                try {
                    String fileName = FilePathManager.sConfig + LabelView_Param;
                    // A missing file, or text that parses to null, leaves every global setting as
                    // it was.
                    if (!DzFile.exists(fileName)) {
                        return;
                    }
                    String text = DzFile.loadString(fileName);
                    LabelViewParams params = LabelViewParams.parse(text, LabelViewParams.class);
                    if (params == null) {
                        return;
                    }
                    // Values go to sGlobalEnvironmentManager whichever instance calls this method.
                    sGlobalEnvironmentManager.setDisplayDataColumnName(params.displayDataColumnName);
                    sGlobalEnvironmentManager.setDataColumnNameHighlight(params.dataColumnNameHighlight);
                    // A color of 0, which is also Color.TRANSPARENT, is treated as absent and the
                    // current color is kept. The booleans and the grid size have no such check, so
                    // a saved grid size of 0 with the grid on makes getGapLength return 0.
                    if (params.dataColumnNameHighlightColor != 0) {
                        sGlobalEnvironmentManager.setDataColumnNameHighlightColor(params.dataColumnNameHighlightColor);
                    }
                    sGlobalEnvironmentManager.setPictureAdsorption(params.pictureAdsorption);
                    sGlobalEnvironmentManager.setSupportGrid(params.supportGrid);
                    sGlobalEnvironmentManager.setGridSize(params.gridSize);
                    sGlobalEnvironmentManager.setSupportRibbonColor(params.supportRibbonColor);
                    if (params.gridColor != 0) {
                        sGlobalEnvironmentManager.setGridColor(params.gridColor);
                    }
                    if (params.modifierBorderColor != 0) {
                        sGlobalEnvironmentManager.setModifierBorderColor(params.modifierBorderColor);
                    }
                    if (params.tableCellSelectedColor != 0) {
                        sGlobalEnvironmentManager.setTableCellSelectedColor(params.tableCellSelectedColor);
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * 标签编辑视图窗口的参数恢复缺省
     */
    public void restoreDefaultValue(){
        // Resets this instance's view settings to the same values the property declarations use as
        // defaults, then saves them. The global instance is touched only if this is the global
        // instance.
        try {
            setDisplayDataColumnName(false);
            setDataColumnNameHighlight(false);
            setDataColumnNameHighlightColor(ResourceUtils.getColor(R.color.iOS_positiveButtonColor));
            setPictureAdsorption(true);
            setSupportGrid(false);
            setGridSize(1);
            setGridColor(ResourceUtils.getColor(R.color.DZ_SYSTEM_LINE_COLOR));
            setModifierBorderColor(ResourceUtils.getColor(R.color.iOS_positiveButtonColor));
            setTableCellSelectedColor(ResourceUtils.getColor(R.color.cell_background_selected));
            setSupportRibbonColor(false);
            // Saving from this instance overwrites the view-settings file that initLabelViewParams
            // later loads into the global instance.
            saveLabelViewParams();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 保存标签缺省参数
     */
    public void saveDefaultParam() {
        try {
            // Each enum is stored by its ordinal. If getLabelOrientation, getGapType,
            // getAutoReturn, getEccLevel, getZoneSize or getColorMode returned null, the ordinal
            // call would throw, the catch would print it, and no save would be posted.
            final DefaultParams params = new DefaultParams();
            params.labelWidth = getLabelWidth();
            params.labelHeight = getLabelHeight();
            params.orientation = getLabelOrientation().ordinal();
            params.gapType = getGapType().ordinal();
            params.autoFontName = getAutoFontName();
            params.fontName = getFontName();
            params.autoFontHeight = getAutoFontHeight();
            params.fontHeight = getFontHeight();
            params.autoReturn = getAutoReturn().ordinal();
            params.autoHeight = getAutoHeight();
            params.dateFormat = getDateFormat();
            params.timeFormat = getTimeFormat();
            // getBarcodeType never returns null or AUTO, so the stored barcode ordinal is always
            // that of a concrete type.
            params.barcodeType = getBarcodeType().ordinal();
            params.eccLevel = getEccLevel().ordinal();
            params.zoneSize = getZoneSize().ordinal();
            params.imageTile = getImageTile();
            params.colorMode = getColorMode().ordinal();
            params.threshold = getThreshold();
            // Uses the same delayed main-thread write as saveLabelViewParams, with the same
            // snapshot timing.
            synchronized (DzApplication.lock) {
                ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String text = params.toString();
                        DzFile.saveString(FilePathManager.sConfig + Default_Param, text);
                    }
                }, 100L);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 保存打印设置参数
     */
    public void savePrintSettingParam() {
        try {
            // Holds only the three print-history and paging flags; the shown-icon settings are not
            // part of this file.
            final PrintSettingParams params = new PrintSettingParams();
            params.recordPrintHistory = getRecordPrintHistory();
            params.automaticPrintPage = getAutomaticPrintPage();
            params.returnPreviousPrinted = getReturnPreviousPrinted();
            synchronized (DzApplication.lock) {
                ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String text = params.toString();
                        DzFile.saveString(FilePathManager.sConfig + Print_Setting_Param, text);
                    }
                }, 100L);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 保存打印支持碳带颜色参数
     */
    public void savePrinterRibbonParam() {
        try {
            // Writes only the ribbon color flag, which saveLabelViewParams also puts in its own
            // file.
            final PrinterRibbonParam params = new PrinterRibbonParam();
            params.supportRibbonColor = getSupportRibbonColor();
            synchronized (DzApplication.lock) {
                ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String text = params.toString();
                        DzFile.saveString(FilePathManager.sConfig + Printer_Ribbon_Param, text);
                    }
                }, 100L);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 加载标签缺省参数
     */
    public void initDefaultParams() {
        // Loads on a WorkThread into the global instance, and applies nothing if the file is
        // missing or does not parse.
        new WorkThread() {
            @Override
            public void loop() {
                try {
                    String fileName = FilePathManager.sConfig + Default_Param;
                    if (!DzFile.exists(fileName)) {
                        return;
                    }
                    String text = DzFile.loadString(fileName);
                    DefaultParams params = DefaultParams.parse(text, DefaultParams.class);
                    if (params == null) {
                        return;
                    }

                    sGlobalEnvironmentManager.setLabelWidth(params.labelWidth);
                    sGlobalEnvironmentManager.setLabelHeight(params.labelHeight);
                    // Ordinals index straight into values(). An out-of-range number throws, the
                    // catch prints it, and every setting after that line is skipped while those
                    // before it stay applied. For example, a saved gapType past the last GapType
                    // leaves width, height and orientation loaded, but nothing from gap type
                    // onward.
                    sGlobalEnvironmentManager.setLabelOrientation(DzBitmap.Direction.values()[params.orientation]);
                    sGlobalEnvironmentManager.setGapType(LabelControl.GapType.values()[params.gapType]);
                    sGlobalEnvironmentManager.setAutoFontName(params.autoFontName);
                    sGlobalEnvironmentManager.setFontName(params.fontName);
                    sGlobalEnvironmentManager.setAutoFontHeight(params.autoFontHeight);
                    sGlobalEnvironmentManager.setFontHeight(params.fontHeight);
                    sGlobalEnvironmentManager.setAutoReturn(FontControl.AutoReturnMode.values()[params.autoReturn]);
                    sGlobalEnvironmentManager.setAutoHeight(params.autoHeight);
                    sGlobalEnvironmentManager.setDateFormat(params.dateFormat);
                    sGlobalEnvironmentManager.setTimeFormat(params.timeFormat);
                    sGlobalEnvironmentManager.setBarcodeType(BarcodeControl.BarcodeType.values()[params.barcodeType]);
                    sGlobalEnvironmentManager.setEccLevel(QRCodeControl.EccLevel.values()[params.eccLevel]);
                    sGlobalEnvironmentManager.setZoneSize(QRCodeControl.ZoneSize.values()[params.zoneSize]);

                    sGlobalEnvironmentManager.setImageTile(params.imageTile);
                    sGlobalEnvironmentManager.setColorMode(ImageControl.ColorMode.values()[params.colorMode]);
                    sGlobalEnvironmentManager.setThreshold(params.threshold);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * 加载打印设置参数
     */
    public void initPrintSettingParams() {
        // Loads the three print-setting flags with the same pattern as initDefaultParams.
        new WorkThread() {
            @Override
            public void loop() {
                try {
                    String fileName = FilePathManager.sConfig + Print_Setting_Param;
                    if (!DzFile.exists(fileName)) {
                        return;
                    }
                    String text = DzFile.loadString(fileName);
                    PrintSettingParams params = PrintSettingParams.parse(text, PrintSettingParams.class);
                    if (params == null) {
                        return;
                    }
                    sGlobalEnvironmentManager.setRecordPrintHistory(params.recordPrintHistory);
                    sGlobalEnvironmentManager.setAutomaticPrintPage(params.automaticPrintPage);
                    sGlobalEnvironmentManager.setReturnPreviousPrinted(params.returnPreviousPrinted);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * 初始化碳带参数
     */
    public void initRibbonParam() {
        // Loads the ribbon flag on its own. initLabelViewParams also applies this flag from its
        // own file, and the two worker threads finish in no fixed order.
        new WorkThread() {
            @Override
            public void loop() {
                try {
                    String fileName = FilePathManager.sConfig + Printer_Ribbon_Param;
                    if (!DzFile.exists(fileName)) {
                        return;
                    }
                    String text = DzFile.loadString(fileName);
                    PrinterRibbonParam param = PrinterRibbonParam.parse(text, PrinterRibbonParam.class);
                    if (param == null) {
                        return;
                    }
                    sGlobalEnvironmentManager.setSupportRibbonColor(param.supportRibbonColor);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }.start(4);
    }

    /**
     * Each branch matches the changed property by identity, takes the current value from the
     * global instance through its getter rather than from changedInfo, and applies it through this
     * instance's setter. Properties with no branch, such as zoom and print separate line, are
     * ignored.
     */
    @Override
    public void onPropertyChanged(DzProvider.DzPropertyChangedInfo changedInfo) {
        // 目前就只需要简单的起到一个镜像的功效
        if (changedInfo.property == pPrinterDPI) {
            // DPI and density go through their setters, so a mirrored change also refreshes
            // mDp2MMRate.
            setPrinterDPI(mGlobalEnvironmentManager.getPrinterDPI());
        }

        else if (changedInfo.property == pDensity) {
            setDensity(mGlobalEnvironmentManager.getDensity());
        }

        // 标签编辑视图窗口参数
        else if (changedInfo.property == pDisplayDataColumnName) {
            setDisplayDataColumnName(mGlobalEnvironmentManager.getDisplayDataColumnName());
        } else if (changedInfo.property == pDataColumnNameHighlight) {
            setDataColumnNameHighlight(mGlobalEnvironmentManager.getDataColumnNameHighlight());
        } else if (changedInfo.property == pDataColumnNameHighlightColor) {
            setDataColumnNameHighlightColor(mGlobalEnvironmentManager.getDataColumnNameHighlightColor());
        } else if (changedInfo.property == pModifierBorderColor) {
            setModifierBorderColor(mGlobalEnvironmentManager.getModifierBorderColor());
        } else if (changedInfo.property == pTableCellSelectedColor) {
            setTableCellSelectedColor(mGlobalEnvironmentManager.getTableCellSelectedColor());
        } else if(changedInfo.property == pSupportRibbonColor){
            setSupportRibbonColor(mGlobalEnvironmentManager.getSupportRibbonColor());
        } else if (changedInfo.property == pPictureAdsorption) {
            setPictureAdsorption(mGlobalEnvironmentManager.getPictureAdsorption());
        } else if (changedInfo.property == pSupportGird) {
            setSupportGrid(mGlobalEnvironmentManager.getSupportGrid());
        } else if (changedInfo.property == pGridSize) {
            setGridSize(mGlobalEnvironmentManager.getGridSize());
        } else if (changedInfo.property == pGridColor) {
            setGridColor(mGlobalEnvironmentManager.getGridColor());
        }

        // 打印标签信息设置同步
        else if (changedInfo.property == pLabelWidth) {
            setLabelWidth(mGlobalEnvironmentManager.getLabelWidth());
        } else if (changedInfo.property == pLabelHeight) {
            setLabelHeight(mGlobalEnvironmentManager.getLabelHeight());
        } else if (changedInfo.property == pOrientation) {
            setLabelOrientation(mGlobalEnvironmentManager.getLabelOrientation());
        } else if (changedInfo.property == pGapType) {
            setGapType(mGlobalEnvironmentManager.getGapType());
        }

        // 打印标签信息中的文本设置同步
        else if (changedInfo.property == pAutoFontName) {
            setAutoFontName(mGlobalEnvironmentManager.getAutoFontName());
        } else if (changedInfo.property == pFontName) {
            setFontName(mGlobalEnvironmentManager.getFontName());
        } else if (changedInfo.property == pAutoFontHeight) {
            setAutoFontHeight(mGlobalEnvironmentManager.getAutoFontHeight());
        } else if (changedInfo.property == pFontHeight) {
            setFontHeight(mGlobalEnvironmentManager.getFontHeight());
        } else if (changedInfo.property == pAutoReturn) {
            setAutoReturn(mGlobalEnvironmentManager.getAutoReturn());
        } else if (changedInfo.property == pAutoHeight) {
            setAutoHeight(mGlobalEnvironmentManager.getAutoHeight());
        } else if (changedInfo.property == pDateFormat) {
            setDateFormat(mGlobalEnvironmentManager.getDateFormat());
        } else if (changedInfo.property == pTimeFormat) {
            setTimeFormat(mGlobalEnvironmentManager.getTimeFormat());
        }

        // 打印标签信息中的条形码设置同步
        else if (changedInfo.property == pBarcodeType) {
            // Because getBarcodeType maps AUTO to CODE128, a global set to AUTO arrives here as
            // CODE128.
            setBarcodeType(mGlobalEnvironmentManager.getBarcodeType());
        } else if (changedInfo.property == pEccLevel) {
            setEccLevel(mGlobalEnvironmentManager.getEccLevel());
        } else if (changedInfo.property == pZoneSize) {
            setZoneSize(mGlobalEnvironmentManager.getZoneSize());
        }

        // 打印标签信息中的图片设置同步
        else if (changedInfo.property == pImageTile) {
            setImageTile(mGlobalEnvironmentManager.getImageTile());
        } else if (changedInfo.property == pColorMode) {
            setColorMode(mGlobalEnvironmentManager.getColorMode());
        } else if (changedInfo.property == pThreshold) {
            setThreshold(mGlobalEnvironmentManager.getThreshold());
        }

        // 打印边框浮动值同步
        else if (changedInfo.property == pBorderScale) {
            // Border scale is synced only here; cloneGlobalEnvironmentParams does not copy it, so
            // a newly linked instance keeps its own value until the global changes it.
            setBorderScale(mGlobalEnvironmentManager.getBorderScale());
        }

        // 打印设置参数同步
        else if (changedInfo.property == pRecordPrintHistory) {
            setRecordPrintHistory(mGlobalEnvironmentManager.getRecordPrintHistory());
        } else if (changedInfo.property == pAutomaticPrintPage) {
            setAutomaticPrintPage(mGlobalEnvironmentManager.getAutomaticPrintPage());
        } else if(changedInfo.property == pReturnPreviousPrinted){
            setReturnPreviousPrinted(mGlobalEnvironmentManager.getReturnPreviousPrinted());
        }else if (changedInfo.property == pShownNullImage) {
            // The shown-icon flags are cloned and mirrored, but no save or init method here
            // persists them.
            setShownNullImage(mGlobalEnvironmentManager.getShownNullImage());
        } else if (changedInfo.property == pShownLockIcon) {
            setShownLockIcon(mGlobalEnvironmentManager.getShownLockIcon());
        }

    }

}
