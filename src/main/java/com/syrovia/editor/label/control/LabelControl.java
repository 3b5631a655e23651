/*
 * Models the root of a label document. Label-wide print settings are stored as observable Property
 * values: size, gap, orientation, darkness, tail and mirror layout. Child controls hang below the
 * label as a ContainerControl. loadLabel reads a file through XmlTagSerializer, ensureSynced then
 * pulls in the background and border images and the Excel data sheet, and setLoaded migrates
 * values from older file versions; saveToFile writes everything back, optionally embedding
 * resources. Companion image files share the label's base name and directory, so newImageFileName,
 * deleteUnusedFiles and cleanupLabelFiles all work from filePath. onDraw paints the label in
 * layers, with currentCell telling getDrawColor which color cell is being painted.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzLogger;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider.ChangedType;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;

import app.observe.ClassRegistry;
import app.observe.ItemCollection;
import app.observe.Property;
import app.observe.PropertyObject;
import app.observe.PropertyType;
import app.observe.XmlTagSerializer;
import app.res4.StringResourceIds;

import app.storage.AppPaths;
import com.syrovia.editor.label.manager.Guides;
import expr.Expressions;
import text.layout.WrappedText;

import com.syrovia.editor.label.data.ColorRegion;
import com.syrovia.editor.label.data.ImageBuffer;
import com.syrovia.editor.label.data.ImportResult;
import com.syrovia.editor.label.data.MirrorInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 标签的父控件。
 * <p>
 * 标签的位置属性不保存，尺寸为标签的宽度和高度。
 * <p>
 */
public class LabelControl extends ContainerControl implements Guides {

    /**
     * Extension of label files. generateFileName appends it to every new name, and
     * cleanupLabelFiles deletes companion files for a missing path only when that path's extension
     * equals this one, ignoring case.
     */
    public static final String LABEL_FILE_SUFFIX = ".wdfx";
    /**
     * setBorderImage appends this marker to a copied border image's extension, so "svg" becomes
     * "svg_dtmp". writeTypedProperty strips it again before the name is written. drawImageContent
     * checks for names ending in "svg_dtmp" to decide whether to decode the file directly at the
     * target size instead of scaling a bitmap.
     */
    public static final String SVG_IMAGE_FILE_SUFFIX = "_dtmp";

    public static final DzLogger logger = DzLogger.getLogger("DzLabelEditor.Control");

    /**
     * The default "1.4" is the current file version. setLoaded writes it back after migrating
     * older files, and isVersionBefore compares the value read from a file against a given
     * version.
     */
    public static final Property versionProperty = new Property(LabelControl.class, "version", "1.4", 4098);
    /**
     * Holds the border image file name, relative to the document directory. collectChildren only
     * keeps it when the value is a String, and writeTypedProperty handles it specially instead of
     * delegating to the base serializer.
     */
    public static final Property borderProperty = new Property(LabelControl.class, "border", (Object) null, 2);
    /**
     * A border scale of 0 means unset. drawImageContent then falls back to the global setting in
     * LabelViewSettings, and drawTiledBitmap multiplies its factor by this value only when it is
     * nonzero.
     */
    public static final Property borderScaleProperty = new Property(LabelControl.class, "borderScale", 0.0, 2);
    public static final Property templateIDProperty = new Property(LabelControl.class, "templateID", "", 4098);
    public static final Property labelNameProperty = new Property(LabelControl.class, "labelName;name", "", 4098);
    public static final Property internationalNameProperty = new Property(LabelControl.class, "internationalName", "",
            4098);
    /**
     * Wraps BaseControl.widthProperty, so the label width and the generic control width are one
     * stored value. The default of 40 matches the fallback used by getDefaultWidth when the
     * settings give no positive width.
     */
    public static final Property labelWidthProperty = new Property(LabelControl.class, BaseControl.widthProperty,
            "labelWidth;width", 40.0);
    /**
     * Wraps BaseControl.heightProperty in the same way as the width. The default of 30 matches
     * getDefaultHeight's fallback.
     */
    public static final Property labelHeightProperty = new Property(LabelControl.class, BaseControl.heightProperty,
            "labelHeight;height", 30.0);
    public static final Property gapTypeProperty = new Property(LabelControl.class, "gapType", GapType.values(),
            GapType.Gap, 4130);
    /**
     * getGapAdjustedSize adds this length to the size along the feed direction unless the gap type
     * is None.
     */
    public static final Property gapLengthProperty = new Property(LabelControl.class, "gapLength", 3.0, 4098);
    /**
     * Stored on BaseControl.directionProperty, but getDirection is overridden to report Normal.
     * The stored value is therefore reached only through getOrientation, setOrientation and
     * setOrientationIndex, which go to the superclass.
     */
    public static final Property printOrientationProperty = new Property(LabelControl.class,
            BaseControl.directionProperty, "printOrientation;orientation;direction", 0);
    /**
     * setLoaded rewrites darkness values from files older than 1.1; any old value outside 1..15
     * becomes 255, the same as this default.
     */
    public static final Property printDarknessProperty = new Property(LabelControl.class,
            "printDarkness;printStrength", 255, 4098);
    public static final Property printSpeedProperty = new Property(LabelControl.class, "printSpeed", 255, 4098);
    public static final Property printHorOffsetProperty = new Property(LabelControl.class,
            "printHorOffset;horizontalOffset", 0.0, 4098);
    public static final Property printVerOffsetProperty = new Property(LabelControl.class,
            "printVerOffset;verticalOffset", 0.0, 4098);
    public static final Property horFlipProperty = new Property(LabelControl.class, "horFlip", false, 4097);
    public static final Property repeatRemindProperty = new Property(LabelControl.class, "repeatRemind", false, 4097);
    /**
     * hasTail reads this flag. When it is set, getBounds removes the tail strip from the editable
     * area and getTailRegion returns that strip.
     */
    public static final Property isFlagLabelProperty = new Property(LabelControl.class, "isFlagLabel", false, 4130);
    public static final Property tailDirectionProperty = new Property(LabelControl.class, "tailDirection",
            TailDirection.values(), TailDirection.Right, 4098);
    /**
     * Length of the tail strip, in the same units as the label width and height. getBounds and
     * getTailRegion ignore it when it is not smaller than the dimension it is cut from.
     */
    public static final Property tailLengthProperty = new Property(LabelControl.class, "tailLength", 0.0, 4098);
    /**
     * LT2RB makes onDraw repeat the children rotated by 180° and makes hitTest also try the point
     * reflected through the centre. Syntropy makes drawMirrorCopies repeat the children in a rows
     * by columns grid.
     */
    public static final Property mirrorModeProperty = new Property(LabelControl.class, "mirrorMode",
            MirrorMode.values(), MirrorMode.None, 4098);
    /**
     * Row and column counts and gaps used by drawMirrorCopies and getMirrorInfo. getMirrorCount
     * multiplies the two counts for Syntropy mode.
     */
    public static final Property mirrorRowCountProperty = new Property(LabelControl.class, "mirrorRowCount", 0, 4131);
    public static final Property mirrorColCountProperty = new Property(LabelControl.class, "mirrorColCount", 0, 4130);
    public static final Property mirrorRowGapProperty = new Property(LabelControl.class, "mirrorRowGap", 0.0, 4098);
    public static final Property mirrorColGapProperty = new Property(LabelControl.class, "mirrorColGap", 0.0, 4098);
    /**
     * When set, each page consumes getMirrorCount data rows instead of one; getRowIndex applies
     * this when picking a sheet row.
     */
    public static final Property multirowPrintProperty = new Property(LabelControl.class, "multirowPrint", false,
            4130);
    /**
     * One color per vertical color cell. getColorCells splits the label width evenly among them
     * when ribbon cells do not apply.
     */
    public static final Property drawColorHexProperty = new Property(LabelControl.class, "drawColorHex", null, 3,
            PropertyType.INT_ARRAY_TYPE);
    public static final Property backgroundProperty = new Property(LabelControl.class, "background", (Object) null,
            4098);
    /**
     * Holds only the data file name. ensureSynced and loadExcelData resolve it against
     * AppPaths.DATA_DIR.
     */
    public static final Property dataFileProperty = new Property(LabelControl.class, "dataFile", null, 4194);
    /**
     * Holds the loaded DataInfo in memory. writeTypedProperty writes only its sheet id, and
     * ensureSynced reads that id back to reload the sheet.
     */
    public static final Property dataSheetProperty = new Property(LabelControl.class, "dataSheet", (Object) null,
            4162);
    /**
     * 1-based current data page. A change to this, the data file or the sheet invalidates the
     * cached page range in notifyChanged.
     */
    public static final Property currPageNoProperty = new Property(LabelControl.class,
            "currPageNo;currentPageNumber", 1, 4162);
    /**
     * Built on BaseControl.lockMovementProperty. setLoaded removes its value from files older than
     * 1.3.
     */
    public static final Property refreshProperty = new Property(LabelControl.class, 66,
            BaseControl.lockMovementProperty);

    public static final Property labelTypeProperty = new Property(LabelControl.class, "labelType", LabelType.values(),
            LabelType.Normal, 4098);
    public static final Property materialNameProperty = new Property(LabelControl.class, "BiaoQianCaiZhiName", null,
            4098);
    /**
     * When set, onDraw paints the background after the children instead of before, and
     * drawBackground whites the image out when printing.
     */
    public static final Property backgroundPhotoFrameProperty = new Property(LabelControl.class,
            "backgroundPhotoFrame", false, 4098);
    /**
     * Per-label switch. It is one of the checks that isRibbonCandidate requires together with the
     * global setting.
     */
    public static final Property supportRibbonColorProperty = new Property(LabelControl.class, "supportRibbonColor",
            false, 1);

    /**
     * Sentinel that getPageRange compares by identity to detect that no range has been computed
     * yet; invalidatePageRange puts it back.
     */
    public static final com.syrovia.editor.label.data.PageInfo emptyPageInfo = new com.syrovia.editor.label.data.PageInfo(null, 0, 0);
    /**
     * Caches the result of getPageRange until notifyChanged or invalidatePageRange resets it to
     * emptyPageInfo.
     */
    public static final Property pageInfoProperty = new Property(LabelControl.class, "pageInfo",
            LabelControl.emptyPageInfo, 1);

    /**
     * Assigned at the end of the static block. getTypeInfo returns it, and extractTemplateId and
     * parsePageInfo compare a parsed root's creator against it to accept only label files.
     */
    protected static final ClassRegistry.ClassInfo classInfo;

    /**
     * 模板数据，键名统一为大写。
     */
    protected Map tableMap;

    /**
     * 标签在编辑窗口中的操作模式。
     */
    public LabelView.OperationMode operationMode;

    /**
     * 绘制时是否按打印方向旋转画布。
     */
    private boolean applyRotation = false;

    /**
     * 当前正在绘制的颜色分区序号。
     */
    private int currentCell = 0;
    /**
     * Set only by the non-tiled branch of drawImageContent: bitmap pixels per screen pixel across
     * the short side of the border image.
     */
    protected float drawRatio;

    /**
     * 标签文件的路径。
     */
    protected String filePath = null;

    static {
        // 确保各控件类型已完成注册
        BarcodeControl.classInfo.creator.getTagName();
        ImageControl.classInfo.creator.getTagName();
        LineControl.classInfo.creator.getTagName();
        LogoControl.classInfo.creator.getTagName();
        QRCodeControl.classInfo.creator.getTagName();
        RectangleControl.classInfo.creator.getTagName();
        TableControl.classInfo.creator.getTagName();
        TextControl.classInfo.creator.getTagName();
        ArcTextControl.classInfo.creator.getTagName();
        DateTimeControl.classInfo.creator.getTagName();
        LabelViewSettings.defaultInstance.getClass();
        SelectionManager.selectionModeProp.getClass();
        // Reading a static field of each control class triggers that class's static initialisation
        // under Java's class loading rules, so these registrations finish before the registry is
        // dumped and before LabelControl adds its own entry. The values read are discarded.
        ClassRegistry.dumpRegistry();
        // The creator builds a LabelControl whose owner context is cast to LabelViewSettings, so
        // loading through any other owner type throws ClassCastException.
        classInfo = new ClassRegistry.ClassInfo(LabelControl.class, new XmlTagSerializer.TagCreator() {
            @Override
            public Object create(XmlTagSerializer.TypeContext owner) {
                return new LabelControl((LabelViewSettings) owner);
            }

            @Override
            public String getTagName() {
                return "LPAPI;LabelPrintAPI";
            }
        });
    }

    /**
     * The constructor is protected, so labels come from create or from the registered creator
     * while a file is loaded. It passes "Page" to the container and hands this label to the
     * manager as its guides.
     */
    protected LabelControl(LabelViewSettings manager) {
        super(manager, "Page");
        manager.setGuides(this);
    }

    /**
     * 获取边框图片（svg图片）名称。
     *
     * @return 返回边框图片名称。
     */
    public String getBorderImageName() {
        return (String) getPropertyValue(borderProperty);
    }

    public String getBackgroundImageName() {
        return (String) getPropertyValue(backgroundProperty);
    }

    @Override
    public boolean hasTemplateData() {
        // True from a call to setTemplateData with a non-null map until clearTemplateData or
        // setTemplateData(null).
        return tableMap != null;
    }

    @Override
    protected void collectChildren(Map images) {
        // Adds the background and border file names after the children's images. The keys are
        // upper-cased so deleteUnusedFiles can match listed files case-insensitively. Empty names
        // and non-String values are skipped.
        super.collectChildren(images);
        if (getPropertyValue(backgroundProperty) instanceof String) {
            String fileName = getBackgroundImageName();
            if (!TextUtils.isEmpty(fileName)) {
                images.put(StringUtils.upperKey(fileName), fileName);
            }
        }
        if (getPropertyValue(borderProperty) instanceof String) {
            String fileName = getBorderImageName();
            if (!TextUtils.isEmpty(fileName)) {
                images.put(StringUtils.upperKey(fileName), fileName);
            }
        }
    }

    /**
     * 边框图片的缩放比例。
     *
     * @return 返回边框图片的缩放比例。
     */
    public float getBorderScale() {
        return getFloat(borderScaleProperty);
    }

    public boolean setBorderScale(float scale) {
        return setFloat(borderScaleProperty, scale);
    }

    @Override
    public Object getCellValue(int row, String colName) {
        // A negative row bypasses the data sheet and uses only tableMap. Without a loaded sheet
        // the result is null when tableMap is absent or lacks the key, and "" when the key is
        // present with a null value. Keys go through StringUtils.upperKey, matching
        // setTemplateData.
        DataInfo dataInfo = row < 0 ? null : getDataInfo();

        if (dataInfo == null || dataInfo.mSheet == null) {
            if (tableMap != null) {
                String upperKey = StringUtils.upperKey(colName);
                if (!tableMap.containsKey(upperKey)) {
                    return null;
                }

                Object obj = tableMap.get(upperKey);
                if (obj == null) {
                    obj = "";
                }

                return obj;
            } else {
                return null;
            }
        }

        // With a sheet, the sheet row is the current page plus the manager's currentPage offset;
        // the row argument only serves as the column hint for findColumn. The result is an image
        // path: "" when the cell has no image, otherwise the DataInfo image directory followed by
        // the file name.
        final int currentRow = getCurrentPageNo() + getManager().currentPage;
        String imageFile = dataInfo.mSheet.getImage(currentRow, findColumn(row, colName));
        if (TextUtils.isEmpty(imageFile)) {
            return "";
        }

        return dataInfo.mImagePath + imageFile;
    }

    /**
     * Clips to the label rectangle before anything else, so no layer can spill outside it. Print
     * output gets a white fill and optional tear lines. Other output may be rotated and gets the
     * background unless the label is a photo frame. Then come the border, editor-only tail shading
     * and grid, and finally the children once per color cell.
     */
    @Override
    protected void onDraw(BaseControl.DrawContext context) {
        Path p = new Path();
        p.addRect(new RectF(0, 0, getPixelWidth(), getPixelHeight()), Path.Direction.CW);
        context.canvas.clipPath(p);

        if (context.result == BaseControl.DrawResult.Print) {// 清除标签背景图（透明区域打印结果为白色）
            context.canvas.drawColor(Color.WHITE);
            if (LabelViewSettings.defaultInstance.isPrintSeparateLine())
                drawTearLines(context);
        } else {
            // The canvas is rotated by the orientation's value about the centre, and the rotation
            // stays in effect for every later layer drawn in this call.
            if (isApplyRotation()) {
                context.canvas.rotate(getOrientation().value(), context.pixelWidth / 2.0F,
                        context.pixelHeight / 2.0F);
            }
            if (!isBackgroundPhotoFrame()) {
                drawBackground(context);
            }
        }

        // With fitBorderToLabel set, drawImageContent draws the border in three slices. Otherwise
        // the border bitmap is decoded at the label's pixel size and drawn as a nine-slice by
        // drawTiledBitmap.
        if (LabelViewSettings.fitBorderToLabel) {
            drawImageContent(context.canvas, true);
        } else {
            String bgImageName = getDocument().getDirectory() + getBorderImageName();
            if (FileUtils.isExistingFile(bgImageName)) {
                Bitmap bitmap = DzBitmap.decodeFile(bgImageName, (int) getWidthPx(), (int) getHeightPx(),
                        getDrawColor());
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Slice lines fall at 33% and 66% of the bitmap. A 300×300 bitmap gives left
                    // 99, top 99, right 198 and bottom 198, with borderWidth and borderHeight of
                    // 15.
                    int left = (int) (width * 0.33);
                    int top = (int) (height * 0.33);
                    int right = (int) (width * 0.66);
                    int bottom = (int) (height * 0.66);
                    float borderWidth = width / 20.0F;
                    float borderHeight = height / 20.0F;

                    float labelWidth = getWidth();
                    float labelHeight = getHeight();
                    double scale;
                    // When the label is at least a twentieth of the bitmap in both directions, the
                    // scale is scaleToScreen(1)/20. Otherwise it is the smaller of the two
                    // bitmap-to-label ratios; for a 15 by 15 border on a 10 by 5 label the ratios
                    // are 1.5 and 3, so the scale is 1.5.
                    if (labelWidth >= borderWidth && labelHeight >= borderHeight) {
                        scale = getManager().scaleToScreen(1) / 20.0F;
                    } else {
                        double scaleW = borderWidth / labelWidth;
                        double scaleH = borderHeight / labelHeight;
                        scale = Math.min(scaleW, scaleH);
                    }
                    drawTiledBitmap(context.canvas, bitmap, left, top, right, bottom, scale, true);
                }
            }
        }

        // The tail region is shaded only in the editor, never in print or preview output.
        if (hasTail() && context.result == BaseControl.DrawResult.Editor) {
            drawTailLock(context);
        }

        LabelViewSettings settings = LabelViewSettings.defaultInstance;
        if (settings.isSupportGrid() && getOperationMode() == LabelView.OperationMode.CellAlignment
                && context.result == BaseControl.DrawResult.Editor) {
            float gridSize = getManager().mmToScreen(settings.getGridSize());
            float width;
            if (hasTail()) {
                width = getPixelWidth() - getManager().mmToScreen(getTailLength());
            } else {
                width = getPixelWidth();
            }
            float height = getPixelHeight();
            int color = settings.getGridColor();

            Paint paint = new Paint();
            paint.setColor(color);
            // Lines start at i = 1 so none lands on the left or top edge. A 400-wide area with
            // gridSize 20 gets vertical lines at x = 20 through 380, 19 in all. With a tail, the
            // width shrinks by the tail length converted to screen units.
            for (int i = 1; i < width / gridSize; i++) {
                context.canvas.drawLine(i * gridSize, 0, i * gridSize, height, paint);
            }
            for (int i = 1; i < height / gridSize; i++) {
                context.canvas.drawLine(0, i * gridSize, width, i * gridSize, paint);
            }
        }

        // getColorClipRects returns null for zero or one cells, and print output always takes the
        // single pass. In each pass, currentCell makes getDrawColor return that cell's color. save
        // and restore also undo the LT2RB rotation left by drawMirrorRotation before the next
        // cell.
        List rects = getColorClipRects(context.pixelWidth, context.pixelHeight);
        if (context.result != BaseControl.DrawResult.Print && rects != null && rects.size() > 0) {
            for (int i = 0; i < rects.size(); i++) {
                currentCell = i;
                context.canvas.save();
                context.canvas.clipRect((Rect) rects.get(i));
                super.onDraw(context);
                // A photo-frame background is drawn on top of the children, so the frame image
                // covers them rather than sitting behind them.
                if (isBackgroundPhotoFrame()) {
                    drawBackground(context);
                }
                drawMirrorRotation(context);
                drawMirrorCopies(context);
                context.canvas.restore();
            }
        } else {
            super.onDraw(context);
            if (isBackgroundPhotoFrame()) {
                drawBackground(context);
            }
            drawMirrorRotation(context);
            drawMirrorCopies(context);
        }
        // Reset so that color lookups made outside onDraw fall back to the first cell's color.
        currentCell = 0;
    }

    @Override
    public boolean turnPage(int row) {
        // row is a relative step, and 0 is a no-op that reports success. With a loaded sheet, the
        // target is the current page plus the step, clamped to 1..getPageCount; page 3 with a step
        // of -5 becomes page 1. The method returns true when setCurrentPageNo reports a change,
        // otherwise the superclass result.
        if (row == 0) {
            return true;
        }

        boolean result = super.turnPage(row);
        if (hasDataSource(true)) {
            getDataInfo();
            row += getCurrentPageNo();
            if (row < 1) {
                row = 1;
            } else if (row > getPageCount()) {
                row = getPageCount();
            }
            if (setCurrentPageNo(row)) {
                return true;
            }
        }
        return result;
    }

    /**
     * Always returns null for the label; hit testing goes through hitTest instead.
     */
    public BaseControl findHitTarget(BaseControl.HitTestPosition position, float controlX, float controlY, Map arg) {
        return null;
    }

    @Override
    public BaseControl.HitTestResult hitTest(PointF point) {
        // When nothing but the label itself is hit and the mode is LT2RB, the point is reflected
        // through the centre of getBounds. In a 0..40 wide area, x = 5 becomes 35. A child found
        // there is reported as Inside with the extra flag set. The PointF passed in is modified in
        // place, so the caller sees the reflected coordinates afterwards.
        BaseControl.HitTestResult result = super.hitTest(point);
        if ((result == null || result.control == this) && getMirrorMode() == MirrorMode.LT2RB) {
            // 旋转镜像时，按中心对称位置再判断一次
            RectF bounds = getBounds();
            point.x = bounds.centerX() * 2.0F - point.x;
            point.y = bounds.centerY() * 2.0F - point.y;
            BaseControl.HitTestResult mirrored = super.hitTest(point);
            if (mirrored != null) {
                BaseControl control = mirrored.control;
                if (control != this) {
                    result = new BaseControl.HitTestResult(BaseControl.HitTestPosition.Inside, control, true);
                }
            }
        }
        return result;
    }

    @Override
    public BaseControl getRootControl() {
        return this;
    }

    @Override
    public ClassRegistry.ClassInfo getTypeInfo() {
        return classInfo;
    }

    /**
     * Without a sheet, the text comes from tableMap, and only String values count: Bitmap,
     * Drawable, null or a missing key all give "". With a sheet, the row comes from getRowIndex,
     * so multirow printing can pick different rows for different copies. An image column yields
     * the bare image file name without the image directory, unlike getCellValue; a null cell
     * becomes "".
     */
    public String getCellText(DataInfo dataInfo, int row, String columnName, int paddedIndex, int paddedCount) {
        if (dataInfo == null || dataInfo.mSheet == null) {
            if (tableMap != null) {
                String upperKey = StringUtils.upperKey(columnName);
                if (!tableMap.containsKey(upperKey)) {
                    return "";
                }

                Object obj = tableMap.get(upperKey);
                return obj instanceof String ? (String) obj : "";
            } else {
                return "";
            }
        }

        final int currentRow = getRowIndex(paddedIndex, paddedCount);
        final int column = findColumn(row, columnName);

        String result = dataInfo.mSheet.hasImage(column) ? dataInfo.mSheet.getImage(currentRow,
                findColumn(row, columnName)) : dataInfo.mSheet.getText(currentRow, findColumn(row, columnName));
        return StringUtils.nullToEmpty(result);
    }

    protected int getRowIndex(int paddedIndex, int paddedCount) {
        // Without multirow printing the row is the current page plus the manager's currentPage
        // offset. With multirow printing, page 2 with offset 0, mirror count 3, paddedIndex 0 and
        // paddedCount 0 gives (2 - 1) * 3 + 0 + 1 + 0 = 4.
        int currentRow = getCurrentPageNo() + getManager().currentPage;
        if (isMultirowPrint()) {
            currentRow--;
            currentRow = currentRow * getMirrorCount() + paddedIndex + 1 + paddedCount;
        }
        return currentRow;
    }

    public void fireChanged() {
        // Marks the environment property as changed; setTemplateData calls this after every real
        // change to tableMap.
        markChangedProperty(BaseControl.environmentProperty);
    }

    /**
     * Returns null for an empty tag, a tag whose created object is not a BaseControl, or any
     * Throwable during creation. A new control is reset first so applyDefaults starts from default
     * values, then receives the per-type defaults.
     */
    public BaseControl createControl(String typeTag) {
        if (TextUtils.isEmpty(typeTag)) {
            return null;
        }

        try {
            Object object = ClassRegistry.createObject(getManager(), typeTag);
            if (!(object instanceof BaseControl)) {
                return null;
            }

            BaseControl result = (BaseControl) object;
            result.reset();// 控件重置为默认值
            applyDefaults(typeTag, result);

            return result;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * 递归查找指定路径的控件
     *
     * @param path 控件在当前 Label 中的相对路径，如：- 控件路径 0 表示当前 Label 的第一个子控件 - 控件路径 2.1
     *             表示当前 Label 的第三个子控件中的第二个子控件
     * @return 返回符合条件的控件对象；未找到时返回 {@code null}
     */
    public BaseControl findControlByPath(String path) {
        // null gives null and "" gives the label itself. Each dot-separated index must be a
        // non-negative integer within the current container's children; "2.1" walks to the third
        // child, then to that child's second child. A non-numeric part makes parseInt throw, which
        // is caught and gives null.
        if (path == null) {
            return null;
        }

        if (path.isEmpty()) {
            return this;
        }

        String[] indexer = StringUtils.splitByChar(path, '.');
        if (indexer != null && indexer.length > 0) {
            try {
                BaseControl result = this;
                for (String index : indexer) {
                    int position = Integer.parseInt(index);
                    if (!(result instanceof ContainerControl)) {
                        return null;
                    }
                    ItemCollection children = ((ContainerControl) result).getChildren2();
                    if (position < 0 || position >= children.size()) {
                        return null;
                    }
                    Object child = children.get(position);
                    if (!(child instanceof BaseControl)) {
                        return null;
                    }
                    result = (BaseControl) child;
                }
                return result;
            } catch (Throwable e) {
                return null;
            }
        }

        return null;
    }

    @Override
    protected boolean isPersistable(Property property) {
        // Position, alignment, the printing flag and repeatRemind are never written to the label
        // file; all other properties follow the superclass rule.
        if (property == BaseControl.xProperty || property == BaseControl.yProperty
                || property == BaseControl.horAlignmentProperty || property == BaseControl.verAlignmentProperty
                || property == BaseControl.printingProperty || property == repeatRemindProperty) {
            return false;
        }
        return super.isPersistable(property);
    }

    public static String extractTemplateId(String filePath) {
        // Parses the file as a tag tree without building controls, and only when the root tag
        // resolves to LabelControl's ClassInfo. Only direct non-container child tags are checked;
        // the first one accepted by templateIDProperty.isNamed supplies its text. Any failure
        // prints the stack trace and returns null.
        try {
            DzTagObject root = DzTagObject.parseFile(filePath);
            if (root == null) {
                return null;
            }

            if (ClassRegistry.findCreator(root.name) != LabelControl.classInfo) {
                return null;
            }
            ArrayList children = root.children;
            if (children != null) {
                for (Object object : children) {
                    DzTagObject tag = (DzTagObject) object;
                    if (tag.type != DzTagObject.Type.Container && templateIDProperty.isNamed(tag.name)) {
                        return tag.text;
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static PageInfo parsePageInfo(String fileName) {
        // Returns the nested PageInfo type, not the data.PageInfo used by the page-range property.
        // It starts from defaults and overwrites fields for each recognised direct child tag, so a
        // repeated tag keeps the last value. Width, height, orientation and gap type are matched
        // through LabelViewSettings' properties, and dataFile stays null.
        try {
            DzTagObject root = DzTagObject.parseFile(fileName);
            if (root == null) {
                return null;
            }

            if (ClassRegistry.findCreator(root.name) != LabelControl.classInfo) {
                return null;
            }

            PageInfo result = new PageInfo(fileName);
            ArrayList children = root.children;
            if (children != null) {
                for (Object object : children) {
                    DzTagObject tag = (DzTagObject) object;
                    if (tag.type != DzTagObject.Type.Container) {
                        if (labelNameProperty.isNamed(tag.name)) {
                            result.labelName = tag.text;
                        } else if (internationalNameProperty.isNamed(tag.name)) {
                            result.internationalName = tag.text;
                        } else if (LabelViewSettings.labelWidth.isNamed(tag.name)) {
                            result.width = LabelViewSettings.labelWidth.asFloat(tag.text);
                        } else if (LabelViewSettings.labelHeight.isNamed(tag.name)) {
                            result.height = LabelViewSettings.labelHeight.asFloat(tag.text);
                        } else if (LabelViewSettings.printOrientation.isNamed(tag.name)) {
                            result.orientation = (DzBitmap.Direction) LabelViewSettings.printOrientation.asEnumOf(
                                    DzBitmap.Direction.values(), tag.text);
                        } else if (LabelViewSettings.gapType.isNamed(tag.name)) {
                            result.gapType = (GapType) LabelViewSettings.gapType.asEnumOf(GapType.values(),
                                    tag.text);
                        } else if (LabelControl.printDarknessProperty.isNamed(tag.name)) {
                            result.printDarkness = LabelControl.printDarknessProperty.asInt(tag.text);
                        } else if (LabelControl.labelTypeProperty.isNamed(tag.name)) {
                            result.labelType = (LabelType) LabelControl.labelTypeProperty.asEnumOf(
                                    LabelType.values(), tag.text);
                        } else if (LabelControl.templateIDProperty.isNamed(tag.name)) {
                            result.templateID = LabelControl.templateIDProperty.asString(tag.text);
                        } else if (materialNameProperty.isNamed(tag.name)) {
                            result.materialName = materialNameProperty.asString(tag.text);
                        }
                    }
                }
            }
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 创建一个标签；未指定属性时使用缺省设置。
     *
     * @return 返回标签；
     */
    public static LabelControl create(PropertyObject prop, LabelViewSettings manager) {
        // With a null prop, size comes from getDefaultWidth and getDefaultHeight, and gap type and
        // orientation come from the global settings. Otherwise every value is copied from prop.
        LabelControl result = new LabelControl(manager);
        if (prop != null) {
            result.copyFrom(prop);
        } else {
            result.setWidthValue(result.getDefaultWidth());
            result.setHeightValue(result.getDefaultHeight());
            LabelViewSettings o = LabelViewSettings.defaultInstance;
            result.setGapType(o.getGapType());
            result.setOrientation(o.getPrintOrientation());
        }
        // Every created label gets a freshly generated file name, even when copied from another
        // object, so it never points at the source's file.
        result.filePath = generateFileName();
        return result;
    }

    /**
     * 延迟清理标签文件未引用的图片；标签文件不存在时删除其附属文件。
     */
    public static void cleanupLabelFiles(final String fileName) {
        // Runs 100 ms later on the main handler. An existing label file is loaded and its
        // unreferenced companion images are deleted; if loading fails, nothing is deleted. For a
        // missing label file with the label extension, every file named base.* in its directory is
        // deleted and matching entries are evicted from the image buffer.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        ViewHandlers.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FileUtils.isExistingFile(fileName)) {
                    LabelControl control = LabelControl.loadLabel(fileName, LabelViewSettings.defaultInstance);
                    if (control != null) {
                        control.deleteUnusedFiles();
                        return;
                    }
                } else if (LABEL_FILE_SUFFIX.equalsIgnoreCase(FileUtils.getExtension(fileName))) {
                    FileUtils.deleteMatching(FileUtils.getParentPath(fileName), FileUtils.getBaseName(fileName) + ".*");
                    ImageBuffer.getDefaultImageBuffer().removeByMatchFileName(FileUtils.getParentPath(fileName)
                            + FileUtils.getBaseName(fileName));
                }
            }
        }, 100L);
    }

    public static String generateFileName() {
        // The name is the local directory, a new id from IdGenerator and ".wdfx".
        return AppPaths.LOCAL_DIR + IdGenerator.newId() + LABEL_FILE_SUFFIX;
    }

    public boolean loadFromPath(String info) {
        return loadFromName(info, false);
    }

    /**
     * convert builds an ImportResult directly from the path; otherwise loadImageFile imports the
     * image. An empty path or a null import result returns false and leaves the background
     * unchanged.
     */
    public boolean loadFromName(String path, boolean convert) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        ImportResult importResult;
        if (convert) {
            importResult = ImportResult.create(null, null, path);
        } else {
            importResult = loadImageFile(path);
        }

        if (importResult == null) {
            return false;
        }

        setBackgroundFile(importResult);
        return true;
    }

    public boolean saveToFile(String fileName, boolean embedResources) {
        // embedResources is a flag on the shared manager, and writeTypedProperty reads it while
        // serialising. It is set for this save only and reset to false in finally, even when
        // writing throws.
        LabelViewSettings d = getManager();
        d.embedResources = embedResources;

        String oldFilePath = filePath;
        // The template ID is set from the base name of the path held before this save. It stays
        // set even when the save fails.
        setTemplateID(FileUtils.getBaseName(oldFilePath));
        boolean saved = false;
        try {
            // filePath is switched to the target before serialising, so getFileName and
            // getDirectory report the new location while writing. The finally block restores the
            // old path when the save returned false or threw.
            filePath = fileName;
            saved = XmlTagSerializer.saveFile(this, fileName);
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            d.embedResources = false;
            if (!saved) {
                filePath = oldFilePath;
            }
        }
    }

    public boolean save() {
        return saveToFile(filePath, false);
    }

    public boolean saveWithResources(boolean embedResources) {
        return saveToFile(filePath, embedResources);
    }

    /**
     * 删除未被引用的图片文件。
     */
    public void deleteUnusedFiles() {
        // Collects every image name still referenced by the children, the background and the
        // border, keyed in upper case. Each companion file from listPageFiles that is not among
        // them is deleted from the label's directory and evicted from the image buffer.
        Map inputImages = new HashMap<>();
        collectChildren(inputImages);

        ArrayList fileNames = listPageFiles();
        if (fileNames != null && fileNames.size() > 0) {
            String tempPath = FileUtils.getParentPath(filePath);
            for (Object object : fileNames) {
                String fileName = (String) object;
                if (!inputImages.containsKey(StringUtils.upperKey(fileName))) {
                    FileUtils.deleteFile(tempPath + fileName);
                    ImageBuffer.getDefaultImageBuffer().removeByMatchFileName(tempPath + FileUtils.getBaseName(fileName));
                }
            }
        }
    }

    /**
     * Lists the label's companion files in its directory. deleteUnusedFiles and newImageFileName
     * both work from this set.
     */
    protected ArrayList listPageFiles() {
        return FileUtils.listFilesMatching(FileUtils.getParentPath(filePath),
                FileUtils.getBaseName(filePath) + ".*.*");
    }

    @Override
    public String newImageFileName(String suffix) {
        // A null suffix gives null, and a suffix without a leading dot gets one, so "png" becomes
        // ".png". The index is the lowest positive number N such that BASE.N is not the
        // upper-cased base name of an existing companion. For abc.wdfx with abc.1.png present, N
        // is 2 and the result is filePath with its extension changed to ".2.png".
        if (suffix == null) {
            return null;
        }
        if (!suffix.isEmpty() && suffix.charAt(0) != '.') {
            suffix = "." + suffix;
        }
        ArrayList fileNames = listPageFiles();
        Map usedNames = new HashMap<>();
        if (fileNames != null && fileNames.size() > 0) {
            for (Object object : fileNames) {
                usedNames.put(StringUtils.upperKey(FileUtils.getBaseName((String) object)), null);
            }
        }
        String baseName = StringUtils.upperKey(FileUtils.getBaseName(filePath));
        int index;
        for (index = 1; usedNames.containsKey(baseName + "." + index); index++) {
        }
        return FileUtils.changeExtension(filePath, "." + index + suffix);
    }

    @Override
    public RectF getBounds() {
        // The editable area is the label minus the tail strip. A 40-wide label with a 10-long tail
        // on the Right gives right = 30; a 30-high label with a 5-long tail Up gives top = 5. A
        // tail not shorter than the dimension it is cut from leaves the rectangle whole.
        RectF result = new RectF(0, 0, getWidth(), getHeight());
        if (hasTail()) {
            float tailLength = getTailLength();
            switch (getTailDirection()) {
                case Up:
                    if (tailLength < result.bottom) {
                        result.top = tailLength;
                    }
                    break;
                case Down:
                    if (tailLength < result.bottom) {
                        result.bottom = result.bottom - tailLength;
                    }
                    break;
                case Left:
                    if (tailLength < result.right) {
                        result.left = tailLength;
                    }
                    break;
                case Right:
                    if (tailLength < result.right) {
                        result.right = result.right - tailLength;
                    }
                    break;
            }
        }

        return result;
    }

    /**
     * 删除选中的控件，然后选中同一容器中的最后一个控件。
     */
    public void deleteSelectedControl() {
        // Without a selection manager or a selected control nothing happens. A selected control
        // without a parent is treated as a child of the label. If the selection is empty after
        // deleting, the last child of the same parent is selected. When the parent has no children
        // left, the parent itself is selected, except that the label is never selected this way.
        SelectionManager selectionManager = getSelectionManager();
        if (selectionManager == null) {
            return;
        }
        BaseControl control = selectionManager.getFirst();
        if (control == null) {
            return;
        }
        ContainerControl parent = control.getParent();
        if (parent == null) {
            parent = this;
        }
        selectionManager.deleteSelected();
        if (selectionManager.isSelectionEmpty()) {
            control = parent.getLastChild();
            if (control != null) {
                selectionManager.select(control);
            } else if (parent != this) {
                selectionManager.select(parent);
            }
        }
    }

    public boolean setBackgroundFile(ImportResult cmd) {
        // Stores only a name, not a path: the label's base name followed by the import suffix. A
        // null import clears the background to "".
        String fileName = cmd == null ? "" : FileUtils.getBaseName(getFileName()) + cmd.suffix;
        return setPropertyValue(backgroundProperty, fileName);
    }

    public boolean setBorderImage(String fileName) {
        // An empty name clears the border, and a missing source file returns false without
        // changes. The extension gets exactly one SVG marker: "svg" and "svg_dtmp" both become
        // "svg_dtmp". The file is copied to a new companion name from newImageFileName, and only
        // that file name is stored.
        if (StringUtils.isEmpty(fileName)) {
            return setPropertyValue(borderProperty, "");
        }
        if (!FileUtils.isExistingFile(fileName)) {
            return false;
        }

        String fileExtension = FileUtils.getExtension(fileName);
        fileExtension = StringUtils.removeSuffixIgnoreCase(fileExtension, SVG_IMAGE_FILE_SUFFIX);
        fileExtension += SVG_IMAGE_FILE_SUFFIX;

        String newFileName = newImageFileName(fileExtension);
        FileUtils.copyFile(fileName, newFileName);
        return setPropertyValue(borderProperty, FileUtils.getFileName(newFileName));
    }

    /**
     * 获取排列的镜像信息。
     *
     * @return 返回镜像信息；
     */
    @Override
    public MirrorInfo getMirrorInfo() {
        // Builds a fresh snapshot of the current mirror settings and label size on every call;
        // later property changes do not update a returned MirrorInfo.
        MirrorInfo mirror = new MirrorInfo();
        mirror.setMirrorMode(getMirrorMode());
        mirror.setMirrorRowCount(getMirrorRows());
        mirror.setMirrorColCount(getMirrorCols());
        mirror.setMirrorRowGap(getMirrorRowGap());
        mirror.setMirrorColGap(getMirrorColGap());
        mirror.setMultiRowPrint(isMultirowPrint());
        mirror.setLabelWidth(getWidth());
        mirror.setLabelHeight(getHeight());
        return mirror;
    }

    public void selectControl(BaseControl control) {
        // A null control clears the selection instead of selecting nothing.
        if (control == null) {
            clearSelection();
            return;
        }
        getSelectionManager().select(control);
    }

    public void clearSelection() {
        getSelectionManager().clearSelection();
    }

    public float getGapLength() {
        return getFloat(gapLengthProperty);
    }

    public boolean setGapLength(float gapLength) {
        return setFloat(gapLengthProperty, gapLength);
    }

    /**
     * 获取尾部区域。
     *
     * @return 返回尾部区域。
     */
    public RectF getTailRegion() {
        if (hasTail()) {
            // The complement of getBounds. A 40-wide label with a 10-long tail on the Right gives
            // the strip from 30 to 40. A tail not shorter than the dimension yields the whole
            // label, and a label without a tail yields null.
            RectF result = new RectF(0, 0, getWidth(), getHeight());
            float tailLength = getTailLength();
            switch (getTailDirection()) {
                case Up:
                    if (tailLength < result.bottom) {
                        result.bottom = tailLength;
                    }
                    break;
                case Down:
                    if (tailLength < result.bottom) {
                        result.top = result.bottom - tailLength;
                    }
                    break;
                case Left:
                    if (tailLength < result.right) {
                        result.right = tailLength;
                    }
                    break;
                case Right:
                    if (tailLength < result.right) {
                        result.left = result.right - tailLength;
                    }
                    break;
            }
            return result;
        }
        return null;
    }

    public GapType getGapType() {
        return (GapType) getEnumOf(GapType.values(), gapTypeProperty);
    }

    public boolean setGapType(GapType gapType) {
        return setPropertyValue(gapTypeProperty, gapType);
    }

    public float getWidth() {
        return getFloat(labelWidthProperty);
    }

    public boolean setLabelWidth(float newWidth) {
        return setFloat(labelWidthProperty, newWidth);
    }

    public float getHeight() {
        return getFloat(labelHeightProperty);
    }

    public boolean setLabelHeight(float newHeight) {
        return setFloat(labelHeightProperty, newHeight);
    }

    public DzBitmap.Direction getOrientation() {
        // Goes to super.getDirection because this class's own getDirection always reports Normal.
        return super.getDirection();
    }

    public boolean setOrientation(DzBitmap.Direction newOrientation) {
        return super.setDirection(newOrientation);
    }

    public boolean setOrientationIndex(int index) {
        return super.setDirectionIndex(index);
    }

    /**
     * 标签本身不旋转，打印方向通过 {@link #getOrientation()} 获取。
     */
    @Override
    public DzBitmap.Direction getDirection() {
        return DzBitmap.Direction.Normal;
    }

    public int getPrintDarkness() {
        return getInt(printDarknessProperty);
    }

    public boolean setPrintDarkness(int printDarkness) {
        return setInt(printDarknessProperty, printDarkness);
    }

    public int getPrintSpeed() {
        return getInt(printSpeedProperty);
    }

    public boolean setPrintSpeed(int printSpeed) {
        return setInt(printSpeedProperty, printSpeed);
    }

    public float getHorOffset() {
        return getFloat(printHorOffsetProperty);
    }

    public boolean setHorOffset(float offset) {
        return setFloat(printHorOffsetProperty, offset);
    }

    public float getPrintVerOffset() {
        return getFloat(printVerOffsetProperty);
    }

    public boolean setPrintVerOffset(float offset) {
        return setFloat(printVerOffsetProperty, offset);
    }

    public boolean isHorFlip() {
        return getBoolean(horFlipProperty);
    }

    public boolean setHorFlip(boolean horFlip) {
        return setBoolean(horFlipProperty, horFlip);
    }

    public boolean hasTail() {
        // The tail mode is stored under isFlagLabelProperty, so setFlagLabel is its setter.
        return getBoolean(isFlagLabelProperty);
    }

    public boolean setFlagLabel(boolean useTailMode) {
        return setBoolean(isFlagLabelProperty, useTailMode);
    }

    public TailDirection getTailDirection() {
        return (TailDirection) getEnumOf(TailDirection.values(), tailDirectionProperty);
    }

    public boolean setTailDirection(TailDirection tailDirection) {
        return setPropertyValue(tailDirectionProperty, tailDirection);
    }

    public float getTailLength() {
        return getFloat(tailLengthProperty);
    }

    public boolean setTailLength(float tailLength) {
        return setFloat(tailLengthProperty, tailLength);
    }

    public MirrorMode getMirrorMode() {
        return (MirrorMode) getEnumOf(MirrorMode.values(), mirrorModeProperty);
    }

    public boolean setMirrorMode(MirrorMode arrangeMode) {
        return setPropertyValue(mirrorModeProperty, arrangeMode);
    }

    public int getMirrorRows() {
        return getInt(mirrorRowCountProperty);
    }

    public boolean setMirrorRowCount(int mirrorRowCount) {
        return setPropertyValue(mirrorRowCountProperty, mirrorRowCount);
    }

    public int getMirrorCols() {
        return getInt(mirrorColCountProperty);
    }

    public boolean setMirrorColCount(int mirrorColCount) {
        return setPropertyValue(mirrorColCountProperty, mirrorColCount);
    }

    /**
     * 多行打印时，每页占用的数据行数。
     */
    public int getMirrorCount() {
        // Only multirow printing uses more than one row per page; count starts at 1 plus the
        // highest child mirror index. LT2RB adds one more, so a maximum index of 2 gives 4.
        // Syntropy uses columns times rows and ignores the children. None returns count when it is
        // above 1, otherwise 1.
        if (isMultirowPrint()) {
            int count = 1;

            int maxChildMirrorIndex = maxChildExtent();
            count += maxChildMirrorIndex;

            switch (getMirrorMode()) {
                case LT2RB:
                    return count + 1;
                case Syntropy:
                    return getMirrorCols() * getMirrorRows();
            }

            if (count > 1) {
                return count;
            }
        }

        return 1;
    }

    /**
     * 返回子控件中最大的镜像序号。
     */
    private int maxChildExtent() {
        // Returns 0 when there are no children. Only direct children are checked, and
        // non-BaseControl items are skipped.
        List c = getChildren2().getItems();
        int mirrorIndex = 0;
        if (c != null && c.size() > 0) {
            for (Object object : c) {
                if (object instanceof BaseControl) {
                    mirrorIndex = Math.max(((BaseControl) object).getMirrorIndex(), mirrorIndex);
                }
            }
        }
        return mirrorIndex;
    }

    public float getMirrorRowGap() {
        return getFloat(mirrorRowGapProperty);
    }

    public boolean setMirrorRowGap(float mirrorRowGap) {
        return setPropertyValue(mirrorRowGapProperty, mirrorRowGap);
    }

    public float getMirrorColGap() {
        return getFloat(mirrorColGapProperty);
    }

    public boolean setMirrorColGap(float mirrorColGap) {
        return setPropertyValue(mirrorColGapProperty, mirrorColGap);
    }

    public float getHeightPx() {
        // Converts with mmToPixels; the drawing code uses mmToScreen for canvas units instead.
        return getManager().mmToPixels(getHeight());
    }

    public float getWidthPx() {
        return getManager().mmToPixels(getWidth());
    }

    public float getPrintWidth() {
        // The print width is the label width for upright orientations and the height otherwise.
        return BaseControl.isUprightDirection(getOrientation()) ? getWidth() : getHeight();
    }

    public String getDataFileName() {
        return getString(dataFileProperty);
    }

    public boolean setDataFile(String tableFileName) {
        // An empty name clears the file, the sheet and the page number; if clearing the file
        // reports no change, the method returns false and the others are kept. Otherwise only the
        // file name is stored and the data is loaded, possibly after copying the file into
        // DATA_DIR. The method returns true even when loading fails and the sheet becomes null.
        if (TextUtils.isEmpty(tableFileName)) {
            if (!setString(dataFileProperty, null)) {
                return false;
            }
            removeValueOf(dataSheetProperty);
            removeValueOf(currPageNoProperty);
            return true;
        }

        setString(dataFileProperty, FileUtils.getFileName(tableFileName));
        setDataInfo(loadDataInfo(tableFileName, true));
        return true;
    }

    public String getLabelName() {
        return getString(labelNameProperty);
    }

    public boolean setLabelName(String labelName) {
        return setString(labelNameProperty, labelName);
    }

    public String getLabelNameLocalized() {
        // Picks the current language's entry from the stored international names, falling back to
        // the plain label name.
        return getNameForKey(getString(internationalNameProperty));
    }

    /**
     * 从多语言名称（"语言=名称" 以 "|=|" 连接）中取出当前语言的名称，找不到时返回标签名称。
     */
    public String getNameForKey(String names) {
        // Items are separated by the literal "|=|". With language "de", "en=Box|=|de=Kiste" gives
        // "Kiste". An item "de=" splits into just "de", so the length check returns "". No
        // matching item, or empty names, gives the plain label name.
        if (TextUtils.isEmpty(names)) {
            return getString(labelNameProperty);
        }
        String language = DzApplication.getActualLanguage().code;
        for (String item : names.split("[|]=[|]")) {
            if (StringUtils.contains(item, "=")) {
                String[] parts = item.split("=");
                if (StringUtils.equalsIgnoreCase(parts[0], language)) {
                    return parts.length > 1 ? parts[1] : "";
                }
            }
        }
        return getString(labelNameProperty);
    }

    /**
     * 将当前语言的名称合并到多语言名称中。
     */
    public String mergeInternationalName(String names, String name) {
        // "en=Box" with language "de" and name "Kiste" becomes "en=Box|=|de=Kiste". A null name is
        // stored as "language=". Empty names start from an empty array, so the result is just
        // "de=Kiste".
        String language = DzApplication.getActualLanguage().code;
        boolean empty = StringUtils.isEmpty(names);
        int i = 0;
        String[] items;
        if (!empty) {
            items = names.split("[|]=[|]");
        } else {
            items = new String[0];
        }
        if (name == null) {
            name = "";
        }
        // Every item whose code equals the current language, ignoring case, is replaced.
        // Otherwise a new item is appended.
        if (StringUtils.contains(names, language)) {
            // The contains test on the whole string is only a pre-check: "en=Hide" contains "de"
            // without having a "de" item. When the loop finds nothing, i is reset to 0 so every
            // existing item is copied before the new entry.
            boolean found = false;
            for (; i < items.length; i++) {
                if (StringUtils.contains(items[i], "=")
                        && StringUtils.equalsIgnoreCase(items[i].split("=")[0], language)) {
                    items[i] = language + "=" + name;
                    found = true;
                }
            }
            if (found) {
                return StringUtils.joinStrings("|=|", items);
            }
            i = 0;
        }
        String[] merged = new String[items.length + 1];
        for (; i < items.length; i++) {
            merged[i] = items[i];
        }
        merged[items.length] = language + "=" + name;
        return StringUtils.joinStrings("|=|", merged);
    }

    public String getInternationalName() {
        return getString(internationalNameProperty);
    }

    public boolean setInternationalName(String name) {
        // Rewrites only the current language's entry inside the stored multi-language string and
        // keeps the other languages.
        String laName = getInternationalName();
        String dbName = mergeInternationalName(laName, name);
        return setString(internationalNameProperty, dbName);
    }

    public String getTemplateID() {
        return getString(templateIDProperty);
    }

    public boolean setTemplateID(String templateID) {
        return setString(templateIDProperty, templateID);
    }

    public String getVersion() {
        return getString(versionProperty);
    }

    /**
     * 判断标签文件的版本是否早于指定版本。
     */
    public boolean isVersionBefore(String version) {
        // Returns false when the file stored no version. The comparison is lexicographic on the
        // strings, ignoring case; "1.3" is before "1.4".
        if (!hasPropertyDef(versionProperty)) {
            return false;
        }
        return getVersion().compareToIgnoreCase(version) < 0;
    }

    public int[] getDrawColors() {
        return getIntArray(drawColorHexProperty);
    }

    /**
     * 获取标签按颜色划分的区域列表。
     */
    public List getColorCells() {
        // Ribbon cells take priority when isRibbonCandidate holds. Otherwise there is one cell per
        // draw color, or null when there are no colors.
        if (isRibbonCandidate()) {
            return LabelViewSettings.ribbonCells;
        } else {
            int[] colors = getDrawColors();
            if (colors == null || colors.length <= 0) {
                return null;
            }

            List cells = new ArrayList<>();
            int cellCount = colors.length;
            // Cell width is the label width divided by the number of colors, truncated to an
            // integer. A 40-wide label with 3 colors gives cells 13 wide at offsets 0, 13 and 26.
            int cellWidth = (int) (getWidth() / cellCount);
            for (int i = 0; i < cellCount; ++i) {
                ColorRegion cell = new ColorRegion();
                cell.color = colors[i];
                cell.offset = i * cellWidth;
                cell.width = cellWidth;
                cells.add(cell);
            }
            return cells;
        }
    }

    public boolean setDrawColors(int[] prop) {
        return setIntArray(drawColorHexProperty, prop);
    }

    @Override
    public DataInfo getDataInfo() {
        // Returns null unless the stored sheet value is a loaded DataInfo, for example when only a
        // sheet id is held.
        Object value = getPropertyValue(dataSheetProperty);
        if (value instanceof DataInfo) {
            return (DataInfo) value;
        }

        return null;
    }

    /**
     * 设置清单数据。
     *
     * @param dataInfo 新的清单数据。
     * @return 设置结果。
     */
    public boolean setDataInfo(DataInfo dataInfo) {
        // When the value does not change, the method returns false and the page number is left
        // alone. A DataInfo with a sheet resets the page to 1; null, or a DataInfo without a
        // sheet, removes the page number value.
        if (!setPropertyValue(dataSheetProperty, dataInfo)) {
            return false;
        }

        if (dataInfo != null) {
            DzExcel.DzSheet sheet = dataInfo.mSheet;
            if (sheet != null) {
                sheet.getRowCount();
                setCurrentPageNo(1);
                return true;
            }
        }

        removeValueOf(currPageNoProperty);
        return true;
    }

    public int getCurrentPageNo() {
        return getInt(currPageNoProperty);
    }

    public boolean setCurrentPageNo(int currPageNo) {
        return setInt(currPageNoProperty, currPageNo);
    }

    public LabelType getLabelType() {
        return (LabelType) getEnumOf(LabelType.values(), labelTypeProperty);
    }

    public boolean setLabelType(LabelType labelType) {
        return setPropertyValue(labelTypeProperty, labelType);
    }

    public boolean isSupportRibbonColor() {
        return getBoolean(supportRibbonColorProperty);
    }

    public boolean setSupportRibbonColor(boolean supportRibbonColor) {
        return setBoolean(supportRibbonColorProperty, supportRibbonColor);
    }

    public boolean isBackgroundPhotoFrame() {
        return getBoolean(backgroundPhotoFrameProperty);
    }

    public String getMaterialName() {
        return getString(materialNameProperty);
    }

    /**
     * 判断是否多行打印。
     *
     * @return 多行打印时返回 {@code true}，否则返回 {@code false}。
     */
    public boolean isMultirowPrint() {
        return getBoolean(multirowPrintProperty);
    }

    public boolean setMultirowPrint(boolean prop) {
        return setPropertyValue(multirowPrintProperty, prop);
    }

    @Override
    public boolean hasDataSource(boolean loaded) {
        if (loaded) {
            DataInfo dataInfo = getDataInfo();
            return dataInfo != null && dataInfo.mSheet != null;
        }
        return !TextUtils.isEmpty(getDataFileName());
    }

    /**
     * 数据页数。
     */
    public int getPageCount() {
        // Without a loaded sheet there is exactly one page. Otherwise it is the row count divided
        // by rows per page, rounded up: 10 rows at 4 rows per page give 3 pages. A mirror count of
        // 0, possible in Syntropy mode with zero rows or columns, falls back to the raw row count.
        if (!hasDataSource(true)) {
            return 1;
        }
        DataInfo dataInfo = getDataInfo();
        if (dataInfo == null) {
            return 1;
        }
        double count = getMirrorCount();
        if (count > 0.0) {
            return (int) Math.ceil(dataInfo.mSheet.getRowCount() / count);
        }
        return dataInfo.mSheet.getRowCount();
    }

    @Override
    public void invalidatePageRange() {
        // Puts the sentinel back so the next getPageRange call recomputes the range.
        setPropertyValue(pageInfoProperty, emptyPageInfo);
    }

    @Override
    public com.syrovia.editor.label.data.PageInfo getPageRange() {
        // Computes the range only while the sentinel is stored, then caches the result. A sheet
        // with content, current page 3 and 5 pages gives (3, 5); a sheet without content gives (1,
        // 1). A configured file that has not loaded gives (1, 1), and a loaded DataInfo without a
        // sheet gives null.
        Property property = pageInfoProperty;
        com.syrovia.editor.label.data.PageInfo range = (com.syrovia.editor.label.data.PageInfo) getPropertyValue(property);
        if (range == emptyPageInfo) {
            if (hasDataSource(false)) {
                DataInfo dataInfo = getDataInfo();
                if (dataInfo != null) {
                    DzExcel.DzSheet sheet = dataInfo.mSheet;
                    if (sheet != null) {
                        boolean hasContent = sheet.hasContent();
                        int currentPage = hasContent && getCurrentPageNo() > 1 ? getCurrentPageNo() : 1;
                        int pageCount = hasContent && getPageCount() > 1 ? getPageCount() : 1;
                        range = new com.syrovia.editor.label.data.PageInfo(this, currentPage, pageCount);
                    } else {
                        range = null;
                    }
                } else {
                    range = new com.syrovia.editor.label.data.PageInfo(this, 1, 1);
                }
            } else {
                range = super.getPageRange();
            }
            setPropertyValue(property, range);
        }
        return range;
    }

    @Override
    protected void notifyChanged(Property property, Object oldValue, Object newValue,
            ChangedType type) {
        super.notifyChanged(property, oldValue, newValue, type);
        // Only the data file, the sheet and the page number affect the page range; every other
        // change just goes to the superclass.
        if (property != dataFileProperty && property != dataSheetProperty && property != currPageNoProperty) {
            return;
        }
        invalidatePageRange();
    }

    @Override
    protected boolean ensureSynced() {
        // The background image, the border image decoded at label pixel size in the current draw
        // color, and the data file import into DATA_DIR each count as a change. The sheet is
        // reloaded on every call from the stored file name and sheet id, or cleared when no file
        // is set.
        boolean changed = loadImageProperty(backgroundProperty);
        if (loadImageFromProperty(borderProperty, (int) getWidthPx(), (int) getHeightPx(), getDrawColor())) {
            changed = true;
        }
        Property fileProperty = dataFileProperty;
        String dataDir = AppPaths.DATA_DIR;
        if (importFile(fileProperty, dataDir)) {
            changed = true;
        }
        int i = 0;
        if (hasDataSource(false)) {
            String dataFile = getDataFileName();
            Property sheetProperty = dataSheetProperty;
            setPropertyValue(sheetProperty, loadExcelData(dataDir, dataFile, getString(sheetProperty), true));
        } else {
            setPropertyValue(dataSheetProperty, null);
        }
        // The superclass sync repeats while it reports changes, capped at 5 extra passes so a
        // value that keeps changing cannot loop forever.
        while (i < 5 && super.ensureSynced()) {
            i++;
            changed = true;
        }
        return changed;
    }

    @Override
    public void writeTypedProperty(XmlSerializer serializer, Property property, String namespace) throws IOException {
        // Background and border go through the image path below, the data file and sheet have
        // their own encoding, and every other property uses the superclass writer.
        Property background = backgroundProperty;
        if (property != background && property != borderProperty) {
            String value = "";
            if (property == dataFileProperty) {
                String dataFile = getDataFileName();
                if (!TextUtils.isEmpty(dataFile)) {
                    // When embedding, the data file content from DATA_DIR is stored through
                    // encodePassword with the file name as second argument; otherwise only the
                    // name is written. An unset file writes an empty tag.
                    if (getManager().embedResources) {
                        value = BaseControl.encodePassword(AppPaths.DATA_DIR + dataFile, dataFile);
                    } else {
                        value = dataFile;
                    }
                }
                XmlTagSerializer.writeTextTag(serializer, property.name, value, namespace);
                return;
            }
            if (property == dataSheetProperty) {
                DataInfo dataInfo = getDataInfo();
                // Only the sheet id is written; an unloaded sheet writes "".
                String sheetId = dataInfo != null ? dataInfo.mSheetId : value;
                XmlTagSerializer.writeTextTag(serializer, property.name, sheetId, namespace);
                return;
            }
            super.writeTypedProperty(serializer, property, namespace);
            return;
        }
        String fileName;
        if (property == background) {
            fileName = getBackgroundImageName();
        } else {
            fileName = getBorderImageName();
        }
        // When embedding, the image content from the document directory is stored, with its
        // extension taken after removing the SVG marker. A "abc.1.svg_dtmp" file passes "svg".
        if (getManager().embedResources) {
            String data = BaseControl.encodePassword(getDocument().getDirectory() + fileName,
                    FileUtils.getExtension(StringUtils.removeSuffixIgnoreCase(fileName, SVG_IMAGE_FILE_SUFFIX)));
            XmlTagSerializer.writeTextTag(serializer, property.name, data, namespace);
            return;
        }
        // Without embedding, the name is written without the SVG marker: "abc.1.svg_dtmp" is
        // written as "abc.1.svg".
        String storedName = StringUtils.removeSuffixIgnoreCase(fileName, SVG_IMAGE_FILE_SUFFIX);
        XmlTagSerializer.writeTextTag(serializer, property.name, storedName, namespace);
    }

    @Override
    public String getFileName() {
        return filePath;
    }

    public void setFileName(String name) {
        filePath = name;
    }

    @Override
    public String getDirectory() {
        // The directory of the label file is where its companion images are looked up and created.
        return FileUtils.getParentPath(filePath);
    }

    public Bitmap renderBitmap(boolean forPrint) {
        // Controls that match the date-time check are refreshed to the current time before the
        // settings are copied and properties synced, so the bitmap shows current values.
        if (hasMatchingChild(false)) {
            updateTime(new Date(), true, true);
        }
        getManager().copyFromParent();
        syncProperties();

        // Adding 0.5 before truncating rounds to the nearest pixel: 319.6 becomes 320. A failing
        // allocation returns null, and a failing draw recycles the bitmap and returns null.
        int bitmapWidth = (int) (getPixelWidth() + 0.5);
        int bitmapHeight = (int) (getPixelHeight() + 0.5);

        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            Canvas canvas = new Canvas(bitmap);
            onDraw(new BaseControl.DrawContext(canvas, forPrint ? BaseControl.DrawResult.Print
                    : BaseControl.DrawResult.Preview));
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            if (bitmap != null) {
                bitmap.recycle();
            }
            return null;
        }
    }

    /**
     * 解析 "id=名称" 或 "value=名称" 形式的引用。
     */
    protected String resolveRefs(String comp) {
        // "id=Name" becomes "[value]" and "value=Name" becomes "[]value", where value is the first
        // child that accepts Name and translates it. Any other key gives "[]". A reference without
        // "=" is wrapped as "[ref]". No matching child, an empty name or no children leaves the
        // text unchanged.
        List c = getChildren2().getItems();
        if (c != null && c.size() > 0) {
            String[] cc = StringUtils.splitByAny(comp, "=");
            if (cc != null && cc.length > 1) {
                String key = cc[0];
                String name = cc[1];
                if (!StringUtils.isEmpty(name)) {
                    for (Object object : c) {
                        BaseControl control = (BaseControl) object;
                        if (control.canEditText(name)) {
                            String value = control.translateText(name);
                            if (StringUtils.equalsIgnoreCase(key, "id")) {
                                return "[" + value + "]";
                            }
                            if (StringUtils.equalsIgnoreCase(key, "value")) {
                                return "[]" + value;
                            }
                            return "[]";
                        }
                    }
                }
            } else {
                comp = "[" + comp + "]";
            }
        }
        return comp;
    }

    /**
     * 解析文本中以方括号（含全角方括号和【】）括起的引用。
     */
    @Override
    public String resolveText(String text) {
        // Empty text gives null, and text with none of the three opening brackets is returned
        // unchanged. Full-width parentheses become ASCII ones, and the two characters backslash
        // and n become a newline before parsing.
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (text.indexOf('[') < 0 && text.indexOf('\uff3b') < 0 && text.indexOf('\u3010') < 0) {
            return text;
        }
        String source = text.replaceAll("\uff08", "(").replaceAll("\uff09", ")").replace("\\n", "\n");
        String result = null;
        int pos = 0;
        while (pos < source.length()) {
            List starts = new ArrayList<>();
            int bracket = source.indexOf('[', pos);
            if (bracket >= 0) {
                starts.add(Integer.valueOf(bracket));
            }
            int wideBracket = source.indexOf('\uff3b', pos);
            if (wideBracket >= 0) {
                starts.add(Integer.valueOf(wideBracket));
            }
            int cornerBracket = source.indexOf('\u3010', pos);
            if (cornerBracket >= 0) {
                starts.add(Integer.valueOf(cornerBracket));
            }
            if (starts.size() <= 0) {
                return result + source.substring(pos);
            }
            try {
                // The earliest opening bracket wins, and each kind closes with its own partner:
                // '[' with ']', U+FF3B with U+FF3D, U+3010 with U+3011. "Price: [id=Name]" yields
                // "Price: " followed by the result of resolveRefs("id=Name").
                int start = (Integer) Collections.min(starts);
                int cornerEnd = -1;
                int end;
                if (bracket < 0) {
                    end = -1;
                } else {
                    end = source.indexOf(']', bracket + 1);
                }
                int wideEnd = wideBracket < 0 ? -1 : source.indexOf('\uff3d', wideBracket + 1);
                if (cornerBracket >= 0) {
                    cornerBracket++;
                    cornerEnd = source.indexOf('\u3011', cornerBracket);
                }
                if (start != bracket) {
                    if (start == wideBracket) {
                        end = wideEnd;
                    } else {
                        end = cornerEnd;
                    }
                }
                if (start >= 0 && end >= 0) {
                    if (result == null) {
                        result = "";
                    }
                    result = result + source.substring(pos, start);
                    start++;
                    String refs = source.substring(start, end).replace('\uff0c', ',');
                    // For an expression, a bracket after the start of the text is copied back with
                    // ASCII brackets instead of being resolved, so the expression keeps its
                    // references.
                    if (Expressions.isExpression(source) && pos > 0) {
                        result = result + "[" + refs + "]";
                        pos = end + 1;
                        continue;
                    }
                    int next;
                    // Bracket content is split at commas (full-width ones were turned into ASCII)
                    // and at newlines, whichever comes first. Each piece goes through resolveRefs,
                    // and a piece that ended at a newline gets its newline back.
                    for (int from = 0; from < refs.length(); from = next) {
                        next = refs.indexOf(',', from);
                        int lineEnd = refs.indexOf('\n', from);
                        String ref;
                        if (next >= 0 && (next < lineEnd || lineEnd < 0)) {
                            ref = refs.substring(from, next);
                            next++;
                        } else if (lineEnd >= 0) {
                            ref = refs.substring(from, lineEnd);
                            next = lineEnd + 1;
                        } else {
                            ref = refs.substring(from);
                            next = refs.length() + 2;
                        }
                        String resolved = resolveRefs(ref);
                        if (resolved != null) {
                            ref = resolved;
                        }
                        result = result + ref;
                        // lineEnd is bumped to just past the newline, which equals next only when
                        // this piece was cut at that newline. With no newline, lineEnd becomes 0
                        // and next is at least 1, so no newline is added.
                        if (next == ++lineEnd) {
                            result = result + "\n";
                        }
                    }
                    pos = end + 1;
                    continue;
                }
                if (result == null) {
                    return null;
                }
                return result + source.substring(pos);
            } catch (Throwable e) {
                e.printStackTrace();
                return result;
            }
        }
        return result;
    }

    @Override
    public int findColumn(int index, String name) {
        // Columns are 1-based, and 0 means not found or no sheet. The index is tried first as a
        // hint: headers [Name, Price] with index 2 and name "price" return 2 at once. Index 5 with
        // "Name" falls back to the scan and returns 1.
        DataInfo dataInfo = getDataInfo();
        if (dataInfo != null) {
            DzExcel.DzSheet sheet = dataInfo.mSheet;
            if (sheet != null) {
                if (index > 0 && index <= sheet.headers.size()
                        && StringUtils.compareNullableIgnoreCase(dataInfo.mSheet.headers.get(index - 1), name) == 0) {
                    return index;
                }
                if (!TextUtils.isEmpty(name)) {
                    int size = dataInfo.mSheet.headers.size();
                    for (int i = 0; i < size; i++) {
                        if (StringUtils.compareNullableIgnoreCase(dataInfo.mSheet.headers.get(i), name) == 0) {
                            return i + 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    public double getDefaultHeight() {
        // A non-positive height in the global settings falls back to 30, matching the property
        // default.
        LabelViewSettings cfg = LabelViewSettings.defaultInstance;
        double labelHeight;
        if (cfg.getLabelHeight() > 0) {
            labelHeight = cfg.getLabelHeight();
        } else {
            labelHeight = 30;
        }
        return labelHeight;
    }

    public double getDefaultWidth() {
        // A non-positive width in the global settings falls back to 40, matching the property
        // default.
        LabelViewSettings cfg = LabelViewSettings.defaultInstance;
        double labelWidth;
        if (cfg.getLabelWidth() > 0) {
            labelWidth = cfg.getLabelWidth();
        } else {
            labelWidth = 40;
        }
        return labelWidth;
    }

    /**
     * 加载完成后按文件版本转换旧的属性值，并更新版本号。
     */
    @Override
    public void setLoaded(boolean loaded) {
        // Files before 1.1 have darkness 1..15 and speed 1..5 shifted down by one, so 8 becomes 7;
        // other values become 255. Files before 1.4 without a tail lose their mirror mode. Files
        // before 1.3 with locked movement run countMatching(true) and drop the refresh value.
        super.setLoaded(loaded);

        if (loaded) {
            if (isVersionBefore("1.1")) {
                if (hasPropertyDef(printDarknessProperty)) {
                    int printDarkness = getPrintDarkness();
                    if (printDarkness >= 1 && printDarkness <= 15) {
                        setPrintDarkness(printDarkness - 1);
                    } else {
                        setPrintDarkness(255);
                    }
                }
                if (hasPropertyDef(printSpeedProperty)) {
                    int printSpeed = getPrintSpeed();
                    if (printSpeed >= 1 && printSpeed <= 5) {
                        setPrintSpeed(printSpeed - 1);
                    } else {
                        setPrintSpeed(255);
                    }
                }
            }
            if (isVersionBefore("1.4")) {
                if (!hasTail()) {
                    setMirrorMode(MirrorMode.None);
                }
                if (isVersionBefore("1.3")) {
                    if (isLockMovement()) {
                        countMatching(true);
                    }
                    removeValueOf(refreshProperty);
                }
            }
        }
        // The version is set to the current default on every call, even when loaded is false, so a
        // label saved afterwards always carries the current version.
        Property property = versionProperty;
        setPropertyValue(property, property.defaultValue);
    }

    public LabelControl setTemplateData(Map d) {
        // Setting null when no map is held returns without firing a change. Otherwise the old map
        // is replaced by a fresh copy, not shared with the caller.
        if (d == null) {
            if (tableMap == null) {
                return this;
            }

            tableMap = null;
        } else {
            tableMap = new HashMap(d.size());
            for (Object entry : d.entrySet()) {
                Map.Entry me = (Map.Entry) entry;
                String key = StringUtils.upperKey((String) me.getKey());
                Object value = me.getValue();

                // Keys are upper-cased so lookups are case-insensitive. Only null, String, Bitmap
                // and Drawable values are kept; any other value type is dropped.
                if (value == null || value instanceof String || value instanceof Bitmap || value instanceof Drawable) {
                    tableMap.put(key, value);
                }
            }
        }

        fireChanged();

        return this;
    }

    /**
     * 清空所有子控件。
     */
    @Override
    public void removeAllChildren() {
        // The selection is cleared first so it cannot keep pointing at removed controls.
        clearSelection();
        super.removeAllChildren();
    }

    public LabelControl clearTemplateData() {
        return setTemplateData(null);
    }

    /**
     * 判断是否为宽条形。
     *
     * @return 宽高比大于 1.6 时返回 {@code true}，否则返回 {@code false}。
     */
    public boolean isWide() {
        // 50 by 20 gives 2.5, which is wide. Float division makes a zero height give Infinity,
        // which counts as wide for a positive width, while 0 by 0 gives NaN, which does not.
        return getWidth() / getHeight() > 1.6;
    }

    /**
     * 判断是否为竖条形。
     *
     * @return 高宽比大于 1.6 时返回 {@code true}，否则返回 {@code false}。
     */
    public boolean isTall() {
        return getHeight() / getWidth() > 1.6;
    }

    /**
     * 获取走纸方向上的标签长度，有间隙时包含间隙长度。
     *
     * @return 返回标签长度；
     */
    public float getGapAdjustedSize() {
        float labelSize;
        // Upright orientations feed along the height, others along the width. A 40 by 30 upright
        // label with a gap of 3 gives 33; gap type None adds nothing.
        if (BaseControl.isUprightDirection(getOrientation())) {
            labelSize = getHeight();
        } else {
            labelSize = getWidth();
        }

        if (getGapType() != GapType.None) {
            labelSize += getGapLength();
        }

        return labelSize;
    }

    public LabelView.OperationMode getOperationMode() {
        return operationMode;
    }

    public void setOperationMode(LabelView.OperationMode operationMode) {
        this.operationMode = operationMode;
    }

    private void drawMirrorRotation(BaseControl.DrawContext result) {
        // Rotates by 180° about the centre of getBounds (passed through rectToMm) and redraws the
        // children with 1 in the argument where drawMirrorCopies passes the copy index. The
        // rotation is left on the canvas.
        if (getMirrorMode() == MirrorMode.LT2RB) {
            RectF bounds = getBounds();
            bounds = getManager().rectToMm(bounds);
            result.canvas.rotate(180.0F, bounds.centerX(), bounds.centerY());
            BaseControl.DrawContext dc = new BaseControl.DrawContext(result.canvas, result.paint, result.result,
                    result.direction, result.pixelWidth, result.pixelHeight, true, 1);
            super.drawChildren(dc);
        }
    }

    private void drawTearLines(final BaseControl.DrawContext result) {
        // Draws a 2-pixel-thick dashed strip along one edge chosen by orientation: bottom for
        // Normal, right for Right90, top for Rotate180, left for Left90. Dashes are 4 pixels long
        // and alternate starting with black, or the fill color outside print. A 10-pixel edge gets
        // black 0..4, white 4..8 and black 8..10, the last clipped by Math.min.
        int flag = 1;

        if (getOrientation() == DzBitmap.Direction.Normal) {
            final float pitch = 4;
            final float width = 2;

            float startY = result.pixelHeight - width;
            float endY = result.pixelHeight;
            float offsetX = 0;
            float endX = result.pixelWidth;

            while (offsetX < endX) {
                int color = flag == 1 ? (result.result == BaseControl.DrawResult.Print ?
                        Color.BLACK : getFillColors(false)[0]) : (result.result == BaseControl.DrawResult.Print ?
                        Color.WHITE : getBackgroundColors(false)[0]);
                result.paint.setColor(color);
                result.canvas.drawRect(offsetX, startY, Math.min(offsetX + pitch, endX), endY, result.paint);
                offsetX += pitch;
                flag ^= 1;
            }
        } else if (getOrientation() == DzBitmap.Direction.Right90) {
            final float pitch = 4;
            final float width = 2;

            float startX = result.pixelWidth - width;
            float endX = result.pixelWidth;
            float offsetY = 0;
            float endY = result.pixelHeight;

            while (offsetY < endY) {
                int color = flag == 1 ? (result.result == BaseControl.DrawResult.Print ?
                        Color.BLACK : getFillColors(false)[0]) : (result.result == BaseControl.DrawResult.Print ?
                        Color.WHITE : getBackgroundColors(false)[0]);
                result.paint.setColor(color);
                result.canvas.drawRect(startX, offsetY, endX, Math.min(offsetY + pitch, endY), result.paint);
                offsetY += pitch;
                flag ^= 1;
            }
        } else if (getOrientation() == DzBitmap.Direction.Rotate180) {
            final float pitch = 4;
            final float width = 2;

            int startY = 0;
            int endY = (int) width;
            float offsetX = 0;
            float endX = result.pixelWidth;

            while (offsetX < endX) {
                int color = flag == 1 ? (result.result == BaseControl.DrawResult.Print ?
                        Color.BLACK : getFillColors(false)[0]) : (result.result == BaseControl.DrawResult.Print ?
                        Color.WHITE : getBackgroundColors(false)[0]);
                result.paint.setColor(color);
                result.canvas.drawRect(offsetX, startY, Math.min(offsetX + pitch, endX), endY, result.paint);
                offsetX += pitch;
                flag ^= 1;
            }
        } else if (getOrientation() == DzBitmap.Direction.Left90) {
            final float pitch = 4;
            final float width = 2;

            int startX = 0;
            int endX = (int) width;
            float offsetY = 0;
            float endY = result.pixelHeight;

            while (offsetY < endY) {
                int color = flag == 1 ? (result.result == BaseControl.DrawResult.Print ?
                        Color.BLACK : getFillColors(false)[0]) : (result.result == BaseControl.DrawResult.Print ?
                        Color.WHITE : getBackgroundColors(false)[0]);
                result.paint.setColor(color);
                result.canvas.drawRect(startX, offsetY, endX, Math.min(offsetY + pitch, endY), result.paint);
                offsetY += pitch;
                flag ^= 1;
            }
        }
    }

    private void drawMirrorCopies(BaseControl.DrawContext result) {
        // Works only in Syntropy mode, using the document's mirror settings. Every grid position
        // except row 0, column 0 is drawn, since the original already fills that spot. The copy at
        // row 1, column 2 of a 3-column grid is shifted by 2 column gaps and 1 row gap and drawn
        // with index 1 * 3 + 2 = 5.
        MirrorInfo arrange = getDocument().getMirrorInfo();
        if (arrange != null && arrange.getMirrorMode() == MirrorMode.Syntropy) {
            int rows = arrange.getMirrorRowCount();
            int cols = arrange.getMirrorColCount();
            double colGap = arrange.getMirrorColGap();
            double rowGap = arrange.getMirrorRowGap();
            for (int i = 0; i < rows; i++) {
                double deltaY = i * rowGap;
                for (int k = 0; k < cols; k++) {
                    if (k != 0 || i != 0) {
                        result.canvas.save();
                        result.canvas.translate(getManager().mmToScreen(k * colGap),
                                getManager().mmToScreen(deltaY));
                        BaseControl.DrawContext dc = new BaseControl.DrawContext(result.canvas, result.paint,
                                result.result, result.direction, result.pixelWidth, result.pixelHeight, true,
                                i * cols + k);
                        super.drawChildren(dc);
                        result.canvas.restore();
                    }
                }
            }
        }
    }

    private void drawTailLock(final BaseControl.DrawContext result) {
        // Shades the tail strip with black at alpha 64 out of 255 and writes a notice that the
        // area cannot be edited, at a text size of one sixth of the strip height.
        if (hasTail()) {
            RectF rect = getTailRegion();
            if (rect != null) {
                Paint paint = new Paint();
                paint.setColor(Color.argb(64, 0, 0, 0));

                rect = getManager().rectToMm(rect);
                result.canvas.drawRect(rect, paint);

                TextPaint textPaint = new TextPaint();
                textPaint.setColor(Color.WHITE);
                textPaint.setTextSize(rect.height() / 6.0F);

                String text = ResourceUtils.getString(StringResourceIds.DzLabelEditor_tail_region_cannot_edit);
                final float lineSpacing = 0f;

                // The text box is 60% by 40% of the strip, placed 20% from the left and 30% from
                // the top, which centres it: 20 + 60 + 20 and 30 + 40 + 30.
                WrappedText t = new WrappedText(textPaint, text, FontSizes.ptToMmDouble(3.0), 0f, lineSpacing,
                        FontControl.AutoReturnMode.Char, BaseControl.HorizontalAlignment.Center,
                        BaseControl.VerticalAlignment.Center, rect.width() * 0.6f, rect.height() * 0.4f);

                float left = rect.left + rect.width() * 0.2f;
                float top = rect.top + rect.height() * 0.3f;

                t.drawAt(result.canvas, textPaint, left, top);
            }
        }
    }

    /**
     * 标签纸的间隙类型
     */
    public enum GapType implements EnumUtils.HasValue {
        /**
         * value() returns the code given here, which need not match the ordinal.
         */
        None(0),
        Hole(1),
        Gap(2),
        Black(3),
        Transparent(4);

        private final int code;

        GapType(int code) {
            this.code = code;
        }

        @Override
        public int value() {
            return code;
        }
    }

    public enum TailDirection {
        Up,
        Down,
        Left,
        Right
    }

    public enum MirrorMode {
        None,
        LT2RB,
        Syntropy
    }

    public enum LabelType implements EnumUtils.HasValue {
        /**
         * value() returns the code given here. The codes are not consecutive, so they cannot be
         * derived from the ordinal.
         */
        Normal(0),
        Line(1),
        Asset(2),
        Dianli(3),
        Dianli_other(300),
        Dianli_biaoxiang(301),
        Dianli_dianneng(302),
        Dianli_kongkai(303),
        JiaQian(4),
        JiaQian_store_money_qrcode(4001),
        JiaQian_store_tobacco(401),
        JiaQian_store_medicine(402),
        SchoolTable(5),
        Name(6),
        Photo(7),
        Jewelry(8);

        private final int code;

        LabelType(int code) {
            this.code = code;
        }

        @Override
        public int value() {
            return code;
        }
    }

    /**
     * Lightweight snapshot of a label's page settings, used for file listings without loading the
     * label; it is distinct from the data.PageInfo held in pageInfoProperty.
     */
    public static class PageInfo {
        public String templateID;
        public String fileName;
        public String internationalName;
        public String labelName;
        public float width;
        public float height;
        public DzBitmap.Direction orientation;
        public GapType gapType;
        public int printDarkness;
        public LabelType labelType;
        public String dataFile;
        public String materialName;

        public PageInfo(String fileName) {
            // Each field takes what the matching property parses from a null text, and
            // parsePageInfo then overwrites fields tag by tag. templateID, labelName and dataFile
            // are not set here and stay null.
            this.fileName = fileName;
            this.internationalName = LabelControl.internationalNameProperty.asString(null);
            this.width = LabelViewSettings.labelWidth.asFloat(null);
            this.height = LabelViewSettings.labelHeight.asFloat(null);
            this.orientation = (DzBitmap.Direction) LabelViewSettings.printOrientation.asEnumOf(
                    DzBitmap.Direction.values(), null);
            this.gapType = (GapType) LabelViewSettings.gapType.asEnumOf(GapType.values(), null);
            this.printDarkness = LabelControl.printDarknessProperty.asInt(null);
            this.labelType = (LabelType) LabelControl.labelTypeProperty.asEnumOf(LabelType.values(), null);
            this.materialName = LabelControl.materialNameProperty.asString(null);
        }

        public PageInfo(LabelControl labelControl) {
            // Copies current values from a loaded label, including the data file name that the
            // file-based constructor leaves null.
            this.templateID = labelControl.getTemplateID();
            this.fileName = labelControl.getFileName();
            this.internationalName = labelControl.getInternationalName();
            this.labelName = labelControl.getLabelName();
            this.width = labelControl.getWidth();
            this.height = labelControl.getHeight();
            this.orientation = labelControl.getOrientation();
            this.gapType = labelControl.getGapType();
            this.printDarkness = labelControl.getPrintDarkness();
            this.labelType = labelControl.getLabelType();
            this.dataFile = labelControl.getDataFileName();
            this.materialName = labelControl.getMaterialName();
        }
    }

    /**
     * 按颜色分区计算绘制时各分区的裁剪区域。
     *
     * @param width  画布宽度；
     * @param height 画布高度；
     * @return 返回裁剪区域列表；只有一个分区时返回 {@code null}。
     */
    public List getColorClipRects(double width, double height) {
        // No cells, or exactly one cell, gives null, so onDraw then draws the children in a single
        // pass without clipping.
        List cells = getColorCells();
        if (cells == null || cells.isEmpty()) {
            return null;
        }

        if (cells.size() == 1) {
            return null;
        }

        int globalAlign = LabelViewSettings.defaultInstance.getPaperAlignmentMode();
        int rightMM = 0;
        int leftMM = 0;
        for (int i = 0; i < cells.size(); ++i) {
            ColorRegion cell = (ColorRegion) cells.get(i);
            // leftMM starts at 0 and can only go down, and rightMM starts at 0 and can only go up,
            // so the measured span always includes screen position 0.
            leftMM = (int) Math.min(getManager().mmToScreen(cell.offset), leftMM);
            rightMM = (int) Math.max(getManager().mmToScreen(cell.offset)
                    + getManager().mmToScreen(cell.width), rightMM);
        }
        int cellsWidth = rightMM - leftMM;

        // 分区在纸张上的对齐方式：靠末端或居中
        boolean alignEnd = false;
        boolean alignCenter = false;

        if (cellsWidth != 0) {
            // Alignment applies only to a nonzero span. A setting of exactly 0 aligns to the end,
            // and bit 0x200 centres; when both hold, end alignment wins.
            alignEnd = globalAlign == 0;
            alignCenter = (globalAlign & 0x200) != 0;
        }

        DzBitmap.Direction direction = getOrientation();
        List rects = new ArrayList<>();
        for (int i = 0; i < cells.size(); ++i) {
            ColorRegion cell = (ColorRegion) cells.get(i);

            int cellLeft = (int) getManager().mmToScreen(cell.offset);
            int cellWidth = (int) getManager().mmToScreen(cell.width);

            int offset;
            // Horizontal orientations align against the canvas width, rotated ones against the
            // height. A 400 canvas with a 300 span and leftMM 0 gives offset 100 for end alignment
            // and 50 for centring.
            if (direction == DzBitmap.Direction.Normal || direction == DzBitmap.Direction.Rotate180) {
                if (alignEnd) {
                    offset = (int) (width - cellsWidth - leftMM * 2);
                } else if (alignCenter) {
                    offset = (int) ((width - cellsWidth - leftMM * 2) * 0.5);
                } else {
                    offset = 0;
                }
            } else if (direction == DzBitmap.Direction.Right90 || direction == DzBitmap.Direction.Left90) {
                if (alignEnd) {
                    offset = (int) (height - cellsWidth - leftMM * 2);
                } else if (alignCenter) {
                    offset = (int) ((height - cellsWidth - leftMM * 2) * 0.5);
                } else {
                    offset = 0;
                }
            } else {
                offset = 0;
            }

            Rect r = null;
            // Normal keeps cells left to right, and Rotate180 mirrors them: with width 400, a cell
            // at 0 that is 100 wide and offset 100 goes to 100..200 in Normal and 200..300 in
            // Rotate180. Right90 mirrors along the height, and Left90 keeps the order along the
            // height.
            if (direction == DzBitmap.Direction.Normal) {
                cellLeft += offset;
                r = new Rect(cellLeft, 0, cellLeft + cellWidth, (int) height);
            } else if (direction == DzBitmap.Direction.Rotate180) {
                cellLeft = (int) (width - cellLeft - cellWidth - offset);
                r = new Rect(cellLeft, 0, cellLeft + cellWidth, (int) height);
            } else if (direction == DzBitmap.Direction.Right90) {
                cellLeft = (int) (height - cellLeft - cellWidth - offset);
                r = new Rect(0, cellLeft, (int) width, cellLeft + cellWidth);
            } else if (direction == DzBitmap.Direction.Left90) {
                cellLeft += offset;
                r = new Rect(0, cellLeft, (int) width, cellLeft + cellWidth);
            }

            if (r != null) {
                rects.add(r);
            }
        }

        return rects;
    }

    /**
     * Returns null when the root object is not a label, or when parsing or IO fails. The path is
     * recorded before ensureSynced because image and data loading resolve names against the
     * label's directory.
     */
    public static LabelControl loadLabel(String fileName, LabelViewSettings manager) {
        try {
            XmlTagSerializer.XmlObject labelControl = XmlTagSerializer.loadFile(fileName, manager);
            if (!(labelControl instanceof LabelControl)) {
                return null;
            }
            ((LabelControl) labelControl).filePath = fileName;// 同步文件名
            ((LabelControl) labelControl).ensureSynced();
            return (LabelControl) labelControl;
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取 excel 文件中的清单列表；文件不在数据目录中时，先复制（或移动）到数据目录。
     *
     * @param dataDir  数据目录。
     * @param filePath 清单文件路径。
     * @param sheetId  页面名称；
     * @return 返回加载的清单列表；
     */
    public static DataInfo loadExcelData(String dataDir, String filePath, String sheetId, boolean watch) {
        // Returns null for an empty data directory or path. The data directory is created if
        // missing before any copy or move.
        if (StringUtils.isEmpty(dataDir) || StringUtils.isEmpty(filePath)) {
            return null;
        }

        String savePath = FileUtils.appendSeparator(dataDir);
        FileUtils.ensureDirExists(savePath);

        String fileDir = FileUtils.getParentPath(filePath);
        String dataFile;
        boolean moved = false;
        // A file outside the data directory is copied into it under the same name. A file under
        // the data directory but in another folder is moved there instead, after deleting any file
        // already at the target. A file with no folder, or already in the data directory, is used
        // in place, and fileDir is cleared so failure cleanup leaves it alone.
        if (!TextUtils.isEmpty(fileDir) && !StringUtils.equalsLoose(fileDir, savePath)) {
            dataFile = savePath + FileUtils.getFileName(filePath);
            if (StringUtils.startsWithIgnoreCase(filePath, savePath)) {
                FileUtils.deleteFile(dataFile);
                if (!FileUtils.moveFile(filePath, dataFile)) {
                    return null;
                }
                moved = true;
            } else if (!FileUtils.copyFile(filePath, dataFile)) {
                return null;
            }
        } else {
            dataFile = TextUtils.isEmpty(fileDir) ? savePath + filePath : filePath;
            fileDir = null;
        }

        // Sheet images are looked up in a folder named after the data file with its extension
        // changed to ".images".
        String imagePath = FileUtils.appendSeparator(FileUtils.changeExtension(dataFile, ".images"));
        DzExcel excel = DzExcel.loadFile(dataFile, imagePath, null,
                (int) LabelViewSettings.defaultInstance.getPrinterDpi(), watch);
        // When the workbook cannot be read, a moved file is moved back and a copied file is
        // deleted, so failure leaves the data directory as it was.
        if (excel == null) {
            if (moved) {
                // A file moved for this load is put back if the workbook cannot be read.
                FileUtils.moveFile(dataFile, filePath);
            } else if (fileDir != null) {
                FileUtils.deleteFile(dataFile);
            }
            return null;
        }

        // An unknown or null sheet id falls back to the first sheet. The returned id is the found
        // sheet's own id, or the requested id when the workbook has no sheet at all.
        DzExcel.DzSheet dzSheet = excel.getSheet(sheetId);
        if (dzSheet == null) {
            dzSheet = excel.getFirstSheet();
        }
        String resultSheetId = dzSheet != null ? dzSheet.sheetId : sheetId;

        return new DataInfo(FileUtils.getFileName(dataFile), excel, dzSheet, resultSheetId, imagePath);
    }

    /**
     * 加载清单文件。
     *
     * @param fileName 清单文件路径。
     * @param watch    传给清单加载的参数。
     * @return 返回加载的清单列表；
     */
    public static DataInfo loadDataInfo(final String fileName, boolean watch) {
        // The shared data directory and the first sheet are always used.
        return loadExcelData(AppPaths.DATA_DIR, fileName, null, watch);
    }

    /**
     * 为新建的控件设置缺省属性。
     */
    private void applyDefaults(String type, BaseControl control) {
        // Does nothing for an empty type or a null control, and type tags not listed are left at
        // their reset values. A control whose class does not match its tag throws
        // ClassCastException, which is caught and printed, leaving the settings applied so far.
        if (StringUtils.isEmpty(type) || control == null) {
            return;
        }
        try {
            switch (type) {
                case "Qrcode": {
                    QRCodeControl qrCode = (QRCodeControl) control;
                    qrCode.setWidthValue(qrCode.getDefaultWidth());
                    qrCode.setHeightValue(qrCode.getDefaultHeight());
                    final LabelViewSettings settings = LabelViewSettings.defaultInstance;
                    qrCode.setZoneSize(settings.getZoneSize());
                    qrCode.setEccLevel(settings.getEccLevel());
                    return;
                }
                case "Rectangle": {
                    RectangleControl rectangle = (RectangleControl) control;
                    rectangle.setWidthValue(rectangle.getDefaultSize());
                    rectangle.setHeightValue(rectangle.getDefaultSize());
                    rectangle.setLineWidth(rectangle.getDefaultLineWidth());
                    rectangle.setCornerWidth(rectangle.getDefaultCornerWidth());
                    return;
                }
                case "Line": {
                    LineControl line = (LineControl) control;
                    line.setWidthValue(line.getDefaultLength());
                    line.setHeightValue(line.getDefaultThickness());
                    line.setStoredSize(0.25f, 0.25f);
                    return;
                }
                case "Logo": {
                    LogoControl logo = (LogoControl) control;
                    logo.setWidthValue(logo.getDefaultWidth());
                    logo.setHeightValue(logo.getDefaultHeight());
                    final LabelViewSettings settings = LabelViewSettings.defaultInstance;
                    logo.setTile(settings.isImageTile());
                    logo.setColorMode(ImageControl.ColorMode.Original);
                    logo.setThreshold(settings.getThreshold());
                    return;
                }
                case "Text": {
                    TextControl text = (TextControl) control;
                    text.setWidthValue(text.getMaxHeight());
                    text.setHeightValue(text.getMinHeight());
                    text.setFontName(text.getDefaultFontName());
                    text.setFontHeightDouble(text.getDefaultFontSize());
                    final LabelViewSettings settings = LabelViewSettings.defaultInstance;
                    text.setAutoReturnMode(settings.getAutoReturnMode());
                    text.setAutoHeight(settings.isAutoHeight());
                    return;
                }
                case "Time": {
                    String hideString = ResourceUtils.getString(StringResourceIds.DzLabelEditor_label_hide);
                    final LabelViewSettings settings = LabelViewSettings.defaultInstance;
                    String dateFormat = settings.getDateFormat();
                    String timeFormat = settings.getTimeFormat();
                    DateTimeControl dateTime = (DateTimeControl) control;
                    dateTime.setWidthValue(dateTime.getMaxHeight());
                    dateTime.setHeightValue(dateTime.getMinHeight());
                    dateTime.setFontName(dateTime.getDefaultFontName());
                    dateTime.setFontHeightDouble(dateTime.getDefaultFontSize());
                    dateTime.setAutoReturnMode(FontControl.AutoReturnMode.None);
                    dateTime.setAutoHeight(settings.isAutoHeight());
                    // A format equal to the localised hide label, compared loosely, becomes an
                    // empty format, so that part is not shown.
                    if (StringUtils.equalsLoose(dateFormat, hideString)) {
                        dateTime.setDateFormat("");
                    } else {
                        dateTime.setDateFormat(dateFormat);
                    }
                    if (StringUtils.equalsLoose(timeFormat, hideString)) {
                        dateTime.setTimeFormat("");
                    } else {
                        dateTime.setTimeFormat(timeFormat);
                    }
                    // The control starts out showing the current date and time.
                    dateTime.onDateTimeChanged(new Date(), true, true);
                    return;
                }
                case "Image": {
                    ImageControl image = (ImageControl) control;
                    image.setWidthValue(image.getDefaultWidth());
                    image.setHeightValue(image.getDefaultHeight());
                    final LabelViewSettings settings = LabelViewSettings.defaultInstance;
                    image.setTile(settings.isImageTile());
                    image.setColorMode(settings.getColorMode());
                    image.setThreshold(settings.getThreshold());
                    return;
                }
                case "Table": {
                    TableControl table = (TableControl) control;
                    table.setWidthValue(table.getMaxColumnWidth());
                    table.setHeightValue(table.getMaxRowHeight());
                    table.fitToSize(table.getDefaultCellSize());
                    // Row and column counts are what the table properties parse from a null text.
                    table.setRowCount(TableControl.rowCount.asInt(null));
                    table.setColumnCount(TableControl.colCount.asInt(null));
                    return;
                }
                case "ArcText": {
                    ArcTextControl arcText = (ArcTextControl) control;
                    arcText.setWidthValue(arcText.getMaxHeight());
                    arcText.setHeightValue(arcText.getMinHeight());
                    arcText.setFontName(arcText.getDefaultFontName());
                    arcText.setFontHeightDouble(arcText.getDefaultFontSize());
                    arcText.setAutoReturnMode(LabelViewSettings.defaultInstance.getAutoReturnMode());
                    arcText.setAutoHeight(false);
                    arcText.setLineWidth(arcText.getArcStep());
                    return;
                }
                case "Barcode": {
                    BarcodeControl barcode = (BarcodeControl) control;
                    barcode.setWidthValue(barcode.getDefaultWidth());
                    barcode.setHeightValue(barcode.getDefaultHeight());
                    barcode.setFontName(barcode.getDefaultFontName());
                    barcode.setFontHeightDouble(barcode.getDefaultFontSize());
                    barcode.setBarcodeType(LabelViewSettings.defaultInstance.getBarcodeType());
                    return;
                }
                default:
                    break;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void drawBackground(final BaseControl.DrawContext result) {
        // The background is read from the document directory on every draw, and an image that does
        // not exist is treated as no image.
        String fileName = getDocument().getDirectory() + getBackgroundImageName();
        Bitmap image;
        if (FileUtils.isExistingFile(fileName)) {
            image = DzBitmap.loadFile(fileName);
        } else {
            image = null;
        }

        // A photo-frame background is whited out when printing.
        if (isBackgroundPhotoFrame() && result.result == BaseControl.DrawResult.Print) {
            image = DzBitmap.whiteOut(image);
        }

        LabelViewSettings cfg = getManager();
        float radius = cfg.mmToScreen(0.0f);
        RectF bounds = new RectF(0, 0, getPixelWidth(), getPixelHeight());
        if (image == null) {
            // Without an image, the label area is filled with a rounded rectangle of radius
            // mmToScreen(0), in the color held by cfg.copies.
            result.paint.setColor(cfg.copies);
            result.paint.setStyle(Paint.Style.FILL);
            result.canvas.drawRoundRect(bounds, radius, radius, result.paint);
            if (getSelectionManager().getControlCount() == 0
                    && getSelectionMode() != SelectionManager.SelectionMode.None) {
                result.paint.setColor(BaseControl.singleBorderColor);
            } else {
                result.paint.setColor(getManager().labelBorderColor);
            }
            result.paint.setStyle(Paint.Style.STROKE);
            result.paint.setStrokeWidth(1.0f);
            return;
        }
        Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
        Rect rect = new Rect(0, 0, (int) getPixelWidth(), (int) getPixelHeight());
        result.canvas.drawBitmap(image, src, rect, result.paint);
        // The bitmap was loaded for this draw only and is recycled right after use.
        image.recycle();
    }

    /**
     * 将边框图分成首、中、尾三段绘制到整个标签上；tile 为 true 时中段平铺，否则拉伸。
     */
    private void drawImageContent(Canvas canvas, boolean tile) {
        // A missing border file or a failed decode draws nothing. Sizes are computed both in
        // screen units for the canvas and in printer dots for scaling the bitmap.
        String fileName = getDocument().getDirectory() + getBorderImageName();
        if (!FileUtils.isExistingFile(fileName)) {
            return;
        }

        float width = getWidth();
        float height = getHeight();
        int screenWidth = (int) getManager().mmToScreen(width);
        int screenHeight = (int) getManager().mmToScreen(height);
        int dotsWidth = (int) getManager().mmToPixels(width);
        int dotsHeight = (int) getManager().mmToPixels(height);
        Bitmap image = DzBitmap.decodeFile(fileName, 0, 0, getDrawColor());
        if (image == null) {
            return;
        }

        boolean wideImage;
        boolean needRotate;
        if (LabelViewSettings.fitBorderToLabel) {
            // 边框图与标签的横竖方向不一致时，先旋转边框图
            float ratio = (float) image.getHeight() / image.getWidth();
            float labelRatio = (float) dotsHeight / dotsWidth;
            double imageRatio = ratio;
            // The image is turned when its shape disagrees with the label's. A 100 by 300 image
            // (ratio 3) on a 400 by 300 label (ratio 0.75) is rotated Right90. wideImage records
            // the ratio before rotation.
            needRotate = imageRatio > 1.1 && labelRatio < 1.0F || imageRatio < 0.9 && labelRatio > 1.0F;
            if (needRotate) {
                image = DzBitmap.rotateAndConvert(image, DzBitmap.Direction.Right90, Bitmap.Config.ARGB_8888);
            }
            wideImage = imageRatio < 1.0;
        } else {
            wideImage = false;
            needRotate = false;
        }

        int offsetY;
        int offsetX;
        if (!StringUtils.endsWith(fileName, "svg_dtmp") && !LabelViewSettings.fitBorderToLabel) {
            offsetY = 0;
            offsetX = 0;
        } else {
            // SVG borders, or any border when fitting is on, get a 1 mm margin on every side:
            // twice that is taken from the dot and screen sizes, and the drawing shifts by one
            // margin.
            int dotsMargin = Math.round(getManager().mmToPixels(1.0)) * 2;
            dotsWidth -= dotsMargin;
            dotsHeight -= dotsMargin;
            offsetY = Math.round(getManager().mmToScreen(1.0));
            int screenMargin = offsetY * 2;
            screenWidth -= screenMargin;
            screenHeight -= screenMargin;
            offsetX = offsetY;
        }

        double scale = getBorderScale();
        if (getBorderScale() == 0.0F) {
            scale = LabelViewSettings.defaultInstance.getBorderScale();
        }

        int destWidth;
        int destHeight;
        if (scale > 0.0) {
            // With a positive scale, the image is fitted inside the dot area keeping its aspect,
            // then scaled. A 200 by 100 image in a 400 by 300 area gives 400 by 200, and scale 0.5
            // gives 200 by 100.
            int fitHeight = image.getHeight() * dotsWidth / image.getWidth();
            int fitWidth;
            if (fitHeight > dotsHeight) {
                fitWidth = image.getWidth() * dotsHeight / image.getHeight();
                fitHeight = dotsHeight;
            } else {
                fitWidth = dotsWidth;
            }
            destWidth = (int) (fitWidth * scale);
            destHeight = (int) (fitHeight * scale);
        } else {
            // Without a positive scale, a twentieth of the image size (integer division) is
            // converted to screen units, then shrunk by the larger overflow ratio so it fits the
            // dot area.
            destWidth = (int) getManager().scaleToScreen(image.getWidth() / 20);
            destHeight = (int) getManager().scaleToScreen(image.getHeight() / 20);
            double wRatio = (float) destWidth / dotsWidth;
            double hRatio = (float) destHeight / dotsHeight;
            if (wRatio > 1.0 || hRatio > 1.0) {
                double ratio = Math.max(wRatio, hRatio);
                destWidth = (int) (destWidth / ratio);
                destHeight = (int) (destHeight / ratio);
            }
        }

        Bitmap dest;
        if (StringUtils.endsWith(fileName, "svg_dtmp")) {
            if (needRotate) {
                dest = DzBitmap.rotateAndConvert(DzBitmap.decodeFile(fileName, destHeight, destWidth,
                        getDrawColor()), wideImage ? DzBitmap.Direction.Left90 : DzBitmap.Direction.Right90,
                        Bitmap.Config.ARGB_8888);
            } else {
                dest = DzBitmap.decodeFile(fileName, destWidth, destHeight, getDrawColor());
            }
        } else {
            dest = DzBitmap.scale(image, destWidth, destHeight);
        }

        Paint paint = new Paint();
        // When the scaled border is more elongated than the screen area along its long side, it is
        // stretched over the whole area in one draw. A 400 by 50 border (ratio 8) on a 300 by 100
        // area (ratio 3) takes this path.
        if (screenWidth > screenHeight) {
            if ((float) destWidth / destHeight > (float) screenWidth / screenHeight) {
                canvas.drawBitmap(dest, null, new RectF(offsetX, offsetY, offsetX + screenWidth,
                        offsetY + screenHeight), paint);
                return;
            }
        } else if ((float) destHeight / destWidth > (float) screenHeight / screenWidth) {
            canvas.drawBitmap(dest, null, new RectF(offsetX, offsetY, offsetX + screenWidth,
                    offsetY + screenHeight), paint);
            return;
        }

        if (tile) {
            // Integer division: an area wider than it is tall gives 0 and is sliced left, middle,
            // right; otherwise top, middle, bottom.
            int direction = dotsHeight / dotsWidth;
            int middleSrc;
            int rightSrc;
            int rightDst;
            float ratio;
            int leftDst;
            int leftSrc;
            int middleDst;
            int topSrc;
            int topDst;
            int bottomSrc;
            int bottomDst;
            if (direction < 1) {
                // Tiled: each end keeps 45% and the middle 10% repeats. A 100 by 40 bitmap on a
                // 500 by 80 area gives a ratio of 0.5, ends 90 wide, a middle of 320 and a step of
                // 20.
                leftSrc = (int) Math.floor(dest.getWidth() * 0.45F);
                rightSrc = (int) Math.floor(dest.getWidth() * 0.45F);
                middleSrc = dest.getWidth() - leftSrc - rightSrc;
                ratio = (float) dest.getHeight() / screenHeight;
                leftDst = (int) (leftSrc / ratio);
                rightDst = (int) (rightSrc / ratio);
                middleDst = screenWidth - leftDst - rightDst;
                topSrc = 0;
                topDst = 0;
                bottomSrc = 0;
                bottomDst = 0;
            } else {
                topSrc = (int) Math.floor(dest.getHeight() * 0.45F);
                bottomSrc = (int) Math.floor(dest.getHeight() * 0.45F);
                middleSrc = dest.getHeight() - topSrc - bottomSrc;
                ratio = (float) dest.getWidth() / screenWidth;
                topDst = (int) (topSrc / ratio);
                bottomDst = (int) (bottomSrc / ratio);
                middleDst = screenHeight - topDst - bottomDst;
                leftDst = 0;
                rightSrc = 0;
                rightDst = 0;
                leftSrc = 0;
            }
            int step = (int) (middleSrc / ratio);
            // Leftover space that is not a whole number of steps is removed by shrinking the area
            // and centring it. A middle of 330 with a step of 20 leaves 10, so the area narrows by
            // 10 and shifts by 5.
            int remainder = middleDst - middleDst / step * step;
            int shift = (int) Math.ceil(remainder / 2);
            if (direction < 1) {
                if (remainder > 0) {
                    offsetX += shift;
                    screenWidth -= remainder;
                }
                canvas.drawBitmap(dest, new Rect(0, 0, leftSrc, destHeight), new RectF(offsetX, offsetY,
                        leftDst + offsetX, screenHeight + offsetY), paint);
                for (; leftDst < screenWidth - rightDst; leftDst += step) {
                    int x = offsetX + leftDst;
                    canvas.drawBitmap(dest, new Rect(leftSrc, 0, destWidth - rightSrc, destHeight),
                            new RectF(x, offsetY, x + step, offsetY + screenHeight), paint);
                }
                int right = offsetX + screenWidth;
                canvas.drawBitmap(dest, new Rect(destWidth - rightSrc, 0, destWidth, destHeight),
                        new RectF(right - rightDst, offsetY, right, offsetY + screenHeight), paint);
                return;
            }
            if (remainder > 0) {
                offsetY += shift;
                screenHeight -= remainder;
            }
            canvas.drawBitmap(dest, new Rect(0, 0, destWidth, topSrc), new RectF(offsetX, offsetY,
                    offsetX + screenWidth, offsetY + topDst), paint);
            for (; topDst < screenHeight - bottomDst; topDst += step) {
                int y = offsetY + topDst;
                canvas.drawBitmap(dest, new Rect(0, topSrc, destWidth, destHeight - bottomSrc),
                        new RectF(offsetX, y, offsetX + screenWidth, y + step), paint);
            }
            int bottom = offsetY + screenHeight;
            canvas.drawBitmap(dest, new Rect(0, destHeight - bottomSrc, destWidth, destHeight),
                    new RectF(offsetX, bottom - bottomDst, offsetX + screenWidth, bottom), paint);
            return;
        }

        int direction = dotsHeight / dotsWidth;
        int leftSrc;
        int rightSrc;
        int rightDst;
        int leftDst;
        int bottomSrc;
        int topSrc;
        int bottomDst;
        int topDst;
        if (direction < 1) {
            // Not tiled: the first slice is half the width, the last one pixel less than half, and
            // whatever lies between is stretched over the middle. On a 100-pixel bitmap that
            // middle is the single pixel column at 50.
            leftSrc = (int) Math.floor(dest.getWidth() * 0.5F);
            rightSrc = leftSrc - 1;
            float ratio = (float) dest.getHeight() / screenHeight;
            this.drawRatio = ratio;
            rightDst = (int) (rightSrc / ratio);
            leftDst = (int) (leftSrc / ratio);
            bottomSrc = 0;
            topSrc = 0;
            bottomDst = 0;
            topDst = 0;
        } else {
            topSrc = (int) Math.floor(dest.getHeight() * 0.5F);
            bottomSrc = topSrc - 1;
            float ratio = (float) dest.getWidth() / screenWidth;
            this.drawRatio = ratio;
            topDst = (int) (topSrc / ratio);
            bottomDst = (int) (bottomSrc / ratio);
            leftDst = 0;
            leftSrc = 0;
            rightSrc = 0;
            rightDst = 0;
        }
        if (direction < 1) {
            int right = offsetX + screenWidth;
            canvas.drawBitmap(dest, new Rect(0, 0, leftSrc, destHeight), new RectF(offsetX, offsetY,
                    leftDst + offsetX, screenHeight + offsetY), paint);
            canvas.drawBitmap(dest, new Rect(leftSrc, 0, destWidth - rightSrc, destHeight),
                    new RectF(offsetX + leftDst, offsetY, right - rightDst, offsetY + screenHeight), paint);
            canvas.drawBitmap(dest, new Rect(destWidth - rightSrc, 0, destWidth, destHeight),
                    new RectF(right - rightDst, offsetY, right, offsetY + screenHeight), paint);
            return;
        }
        int bottom = offsetY + screenHeight;
        canvas.drawBitmap(dest, new Rect(0, 0, destWidth, topSrc), new RectF(offsetX, offsetY,
                offsetX + screenWidth, offsetX + topDst), paint);
        canvas.drawBitmap(dest, new Rect(0, topSrc, destWidth, destHeight - bottomSrc),
                new RectF(offsetX, topDst + offsetY, offsetX + screenWidth, bottom - bottomDst), paint);
        canvas.drawBitmap(dest, new Rect(0, destHeight - bottomSrc, destWidth, destHeight),
                new RectF(offsetX, bottom - bottomDst, offsetX + screenWidth, bottom), paint);
    }

    /**
     * 以九宫格方式绘制边框图：四角按比例缩放，tile 为 true 时四边平铺。
     */
    private void drawTiledBitmap(Canvas canvas, Bitmap bitmap, int left, int top, int right, int bottom,
            double scale, boolean tile) {
        // Nine-slice drawing: the four corners are scaled uniformly, and with tile set the edge
        // slices repeat between them, the last repeat cropped to fit. Everything is inset by a
        // margin of scaleToScreen(1) on each side.
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float margin = getManager().scaleToScreen(1);
        float screenWidth = getManager().mmToScreen(getWidth());
        float doubleMargin = 2.0F * margin;
        double areaWidth = screenWidth - doubleMargin;
        double areaHeight = getManager().mmToScreen(getHeight()) - doubleMargin;
        double imageWidth = width;
        double imageHeight = height;
        // The factor comes out as fit, the largest uniform scale at which the whole bitmap fits
        // inside the area; it is then multiplied by a nonzero border scale. A non-positive or NaN
        // scale argument is replaced by 1 first.
        double fit = Math.min(areaWidth / imageWidth, areaHeight / imageHeight);
        if (!(scale > 0.0)) {
            scale = 1.0;
        }
        double factor;
        if (scale < fit) {
            factor = Math.max(scale, fit);
        } else {
            factor = Math.min(scale, fit);
        }
        if (getBorderScale() != 0.0F) {
            factor *= (double) getBorderScale();
        }
        int scaledWidth = (int) Math.floor(imageWidth * factor);
        int scaledHeight = (int) Math.floor(imageHeight * factor);
        int srcLeft = (int) Math.floor(left);
        int srcTop = (int) Math.floor(top);
        int srcRight = (int) Math.ceil(right);
        int srcBottom = (int) Math.ceil(bottom);
        int srcMiddleHeight = srcBottom - srcTop;
        int srcMiddleWidth = srcRight - srcLeft;
        int dstLeft = (int) Math.floor(srcLeft * factor);
        int dstTop = (int) Math.floor(srcTop * factor);
        int dstRight = (int) Math.ceil(srcRight * factor);
        int dstBottom = (int) Math.ceil(srcBottom * factor);
        // rightStart and bottomStart are where the right and bottom corner slices start, so those
        // corners sit flush with the far edges. An area 400 wide with a scaled width of 150 and
        // dstRight 99 gives rightStart 349.
        int rightStart = (int) (areaWidth - (scaledWidth - dstRight));
        int bottomStart = (int) (areaHeight - (scaledHeight - dstBottom));
        Paint paint = new Paint();
        int tileHeight = dstBottom - dstTop;
        float leftEdgeRight = dstLeft + margin;
        float topEdgeBottom = dstTop + margin;
        canvas.drawBitmap(bitmap, new Rect(0, 0, srcLeft, srcTop), new RectF(margin, margin, leftEdgeRight,
                topEdgeBottom), paint);
        int tileWidth = dstRight - dstLeft;
        float rightEdgeLeft = rightStart + margin;
        float areaRight = (int) areaWidth + margin;
        canvas.drawBitmap(bitmap, new Rect(srcRight, 0, width, srcTop), new RectF(rightEdgeLeft, margin, areaRight,
                topEdgeBottom), paint);
        float bottomEdgeTop = bottomStart + margin;
        float areaBottom = (int) areaHeight + margin;
        canvas.drawBitmap(bitmap, new Rect(0, srcBottom, srcLeft, height), new RectF(margin, bottomEdgeTop,
                leftEdgeRight, areaBottom), paint);
        canvas.drawBitmap(bitmap, new Rect(srcRight, srcBottom, width, height), new RectF(rightEdgeLeft,
                bottomEdgeTop, areaRight, areaBottom), paint);
        if (tile) {
            // Edge slices repeat every tileWidth until rightStart. The last repeat is cropped in
            // proportion: remain 20 with a tile 50 wide over a 99-wide source middle gives srcEnd
            // = srcLeft + 20 * 99 / 50 = srcLeft + 39.
            for (; dstLeft < rightStart; dstLeft += tileWidth) {
                int remain = rightStart - dstLeft;
                int srcEnd;
                int dstEnd;
                if (remain < tileWidth) {
                    srcEnd = remain * srcMiddleWidth / tileWidth + srcLeft;
                    dstEnd = rightStart;
                } else {
                    dstEnd = dstLeft + tileWidth;
                    srcEnd = srcLeft + srcMiddleWidth;
                }
                float tileLeft = dstLeft + margin;
                float tileRight = dstEnd + margin;
                canvas.drawBitmap(bitmap, new Rect(srcLeft, 0, srcEnd, srcTop), new RectF(tileLeft, margin,
                        tileRight, topEdgeBottom), paint);
                canvas.drawBitmap(bitmap, new Rect(srcLeft, srcBottom, srcEnd, height), new RectF(tileLeft,
                        bottomEdgeTop, tileRight, areaBottom), paint);
            }
            // Works like the horizontal loop but down the left and right edges, stopping at
            // bottomStart with the same proportional crop.
            for (; dstTop < bottomStart; dstTop += tileHeight) {
                int remain = bottomStart - dstTop;
                int srcEnd;
                int dstEnd;
                if (remain < tileHeight) {
                    srcEnd = srcTop + remain * srcMiddleHeight / tileHeight;
                    dstEnd = bottomStart;
                } else {
                    dstEnd = dstTop + tileHeight;
                    srcEnd = srcTop + srcMiddleHeight;
                }
                float tileTop = dstTop + margin;
                float tileBottom = dstEnd + margin;
                canvas.drawBitmap(bitmap, new Rect(0, srcTop, srcLeft, srcEnd), new RectF(margin, tileTop,
                        leftEdgeRight, tileBottom), paint);
                canvas.drawBitmap(bitmap, new Rect(srcRight, srcTop, width, srcEnd), new RectF(rightEdgeLeft,
                        tileTop, areaRight, tileBottom), paint);
            }
        }
    }

    /**
     * 判断当前标签是否使用彩色碳带的分色区域。
     */
    public boolean isRibbonCandidate() {
        // Ribbon cells apply only when the global and per-label switches are both on and ribbon
        // cells exist. The label must also match the ribbon size exactly: for a 50 by 30 ribbon, a
        // Right90 or Left90 label must be 30 wide and 50 high. Any other orientation value gives
        // false.
        if (!LabelViewSettings.defaultInstance.isSupportRibbonColor()) {
            return false;
        }
        if (!isSupportRibbonColor()) {
            return false;
        }
        if (LabelViewSettings.ribbonCells == null) {
            return false;
        }
        DzBitmap.Direction direction = getOrientation();
        float width = getWidth();
        float height = getHeight();
        if (direction != DzBitmap.Direction.Normal && direction != DzBitmap.Direction.Rotate180) {
            if (direction != DzBitmap.Direction.Left90 && direction != DzBitmap.Direction.Right90) {
                return false;
            }
            return width == LabelViewSettings.ribbonLabelHeight && height == LabelViewSettings.ribbonLabelWidth;
        }
        return width == LabelViewSettings.ribbonLabelWidth && height == LabelViewSettings.ribbonLabelHeight;
    }

    public int getDrawColor() {
        // Returns the color of the cell onDraw is currently painting, or black when there are no
        // cells or the index is out of range.
        List cells = getColorCells();
        if (cells != null && cells.size() > currentCell) {
            return ((ColorRegion) cells.get(currentCell)).color;
        }
        return Color.BLACK;
    }

    public boolean isSyntropyMirror() {
        // True only when Syntropy mirroring and multirow printing are both on.
        return getMirrorMode() == MirrorMode.Syntropy && isMultirowPrint();
    }

    public boolean isApplyRotation() {
        // Read by onDraw outside print mode to rotate the canvas by the print orientation.
        return applyRotation;
    }

    public void setApplyRotation(boolean applyRotation) {
        this.applyRotation = applyRotation;
    }

}
