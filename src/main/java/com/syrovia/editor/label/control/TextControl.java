/*
 * Draws and sizes a text control on a label. It builds a text layout from the control's display
 * text, keeps it in the drawer field, and uses it both to paint and to fit the control's size.
 * onDraw rebuilds the layout when data-bound print output or mirrored multi-row printing needs
 * fresh text. clearPropertyState rebuilds it after any property other than position changes, and
 * also resizes auto-height controls. Vertical display skips the stored layout and draws through
 * TextLayout directly, while the static properties and class info register the control's settings
 * and XML tag with the serializer.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;

import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;

import java.util.List;

import com.syrovia.editor.label.data.MirrorInfo;
import app.label.formula.FormulaUtils;
import text.layout.TextLayout;
import text.layout.WrappedText;
import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;
import app.res4.StringResourceIds;

public class TextControl extends FontControl {
    public static final String emptyTextHint = DzConfig.getString(StringResourceIds.DzLabelEditor_empty_text_hint);

    //region 静态属性
    public static final Property horizontalAlign = new Property(TextControl.class, 4130, BaseControl.horAlignmentProperty);
    public static final Property verticalAlign = new Property(TextControl.class, 4130, BaseControl.verAlignmentProperty);
    public static final Property autoFit = new Property(TextControl.class, 4130, FontControl.autoHeightProperty);
    /**
     * Whether the editor frame is shown for this text (table cells set it off); not stored in files.
     */
    public static final Property showEditorProperty = new Property(TextControl.class, "showEditor", true, 0);
    //endregion

    //region 公开属性
    public static final Property antiColorProp = new Property(TextControl.class, "antiColor", false, 4131);
    public static final Property lineWidthProp = new Property(ArcTextControl.class, "lineWidth", 0.5f, 4098);
    public static final Property verDisplayProp = new Property(TextControl.class, "verDisplay", false, 4131);
    public static final Property verDisplayRtlProp = new Property(TextControl.class, "verDisplayRTL", false, 4131);
    //endregion

    protected static final ClassRegistry.ClassInfo classInfo = new ClassRegistry.ClassInfo(TextControl.class, new XmlTagSerializer.TagCreator() {
        @Override
        public Object create(XmlTagSerializer.TypeContext context) {
            return new TextControl((LabelViewSettings) context);
        }

        @Override
        public String getTagName() {
            return "Text;String";
        }
    });

    /**
     * Holds the last layout built. onDraw casts it to FontTextLayout for horizontal drawing, and
     * clearPropertyState reads its content height to fit an auto-height control.
     */
    protected Object drawer;

    public TextControl(LabelViewSettings settings) {
        super(settings);
    }

    @Override
    protected void onDraw(DrawContext context) {
        super.onDraw(context);
        // Print and share output both count as printing, so they take the display content instead
        // of the spreadsheet text and may force a fresh layout.
        boolean isPrintView = context.result == DrawResult.Print || context.result == DrawResult.Share;
        boolean needResetDrawInfo = false;
        MirrorInfo drawOptions = getDocument().getMirrorInfo();
        // The layout is rebuilt when bound Excel content is printed with a data source, since each
        // record can yield different text, or when no layout exists yet. The && terms bind before
        // ||, so a null drawer alone is enough.
        if (isPrintView && getContentType() == ContentType.Excel && getDocument().hasDataSource(true) || (drawer == null)) {
            needResetDrawInfo = true;
        } else if (drawOptions != null && drawOptions.isMultiRowPrint() && drawOptions.getMirrorMode() != LabelControl.MirrorMode.None) {
            needResetDrawInfo = true;
        }
        if (needResetDrawInfo) {
            drawer = createLayout(context.paint, getDisplayText(isPrintView), true, true, true, true, true, true, !isAutoHeight());
        }

        // The anti-color background is painted only while the control's movement is not locked.
        if (!isMovementLocked() && isAntiColor()) {
            drawBackground(context);
        }
        // Vertical text is laid out on every draw from the current sizes, converted from
        // millimetres to whole pixels. The method then returns, so the stored layout is never
        // drawn over it.
        if (isVerDisplay()) {
            TextLayout.drawAligned(getDisplayText(isPrintView), (int) getManager().mmToPixels(getLogicalWidth()), (int) getManager().mmToPixels(getLogicalHeight()),
                    (int) getManager().mmToPixels(getFontHeight()), getHorAlignment(), getVerAlignment(), getFontStyle(), (int) getManager().mmToPixels(getCharSpace()),
                    (int) getManager().mmToPixels(getLineSpaceForPaint(context.paint)), getAutoReturnMode(), isVerDisplayRtl(), context.paint, context.canvas);
            return;
        }
        ((FontTextLayout) drawer).draw(context.canvas, context.paint);
    }

    @Override
    protected void clearPropertyState(Property property) {
        super.clearPropertyState(property);
        // Any property other than position invalidates the layout and size; a pure move keeps
        // both.
        if (property != xOrYProperty) {
            String text = getDisplayText(false);
            Paint paint = createPaint(DrawResult.Print);
            // The stored size is reset before measuring and written again below, once the minimum
            // is known.
            setStoredSize(0, 0);
            // The minimum extent is half a line height of the print paint, converted to
            // millimetres; a 40 px line gives 20 px before conversion.
            float drLimit = WrappedText.lineHeight(paint) / 2.0f;
            drLimit = getManager().toMillimeters(drLimit);
            drawer = createLayout(paint, text, true, true, true, true, true, true, !isAutoHeight());
            // 看是否需要更新宽高
            if (isAutoHeight()) {
                if (isVerDisplay()) {
                    if (isUpright()) {
                        // For upright vertical text, the measured extent raises drLimit itself, so
                        // the stored size set below also carries this larger value. The width is
                        // updated only if it differs at three decimals.
                        double height = TextLayout.layoutText(text, (int) getManager().mmToPixels(getLogicalHeight()),
                                (int) getManager().mmToPixels(getFontHeight()), getHorAlignment(), getVerAlignment(),
                                (int) getManager().mmToPixels(getCharSpace()), (int) getManager().mmToPixels(getLineSpaceForPaint(paint)), getAutoReturnMode(), isVerDisplayRtl());
                        drLimit = Math.max(drLimit, getManager().toMillimeters(height));
                        if (!EditorLength.equalsThreeDecimals(getLogicalWidth(), drLimit)) {
                            setLogicalWidth(drLimit);
                        }
                    } else {
                        // Here the maximum goes into a separate variable, so drLimit and the
                        // stored size keep the half-line minimum.
                        double width = TextLayout.layoutText(text, (int) getManager().mmToPixels(getLogicalHeight()),
                                (int) getManager().mmToPixels(getFontHeight()), getHorAlignment(), getVerAlignment(),
                                (int) getManager().mmToPixels(getCharSpace()), (int) getManager().mmToPixels(getLineSpaceForPaint(paint)), getAutoReturnMode(), isVerDisplayRtl());
                        // The measured extent is the logical width, as in the upright branch; it
                        // is compared against and written to the width.
                        float maxSize = Math.max(drLimit, getManager().toMillimeters(width));
                        if (!EditorLength.equalsThreeDecimals(getLogicalWidth(), maxSize)) {
                            setLogicalWidth(maxSize);
                        }
                    }
                } else {
                    // Horizontal text fits the height to the layout's content height, never below
                    // the half-line minimum. setSize is called only when the value differs at
                    // three decimals.
                    float maxHeight = Math.max(drLimit, getManager().toMillimeters(((FontTextLayout) drawer).contentHeight));
                    if (!EditorLength.equalsThreeDecimals(getLogicalHeight(), maxHeight)) {
                        setSize(maxHeight);
                    }
                }
                setStoredSize(drLimit, 1);
            } else {
                // Without auto height the size is left alone and only the minimum is stored.
                setStoredSize(drLimit, 1);
            }
            // 存在待处理属性时重新创建绘制信息
            if (pendingProperty != null) {
                // The layout is built again after the size writes above, so it reflects the final
                // dimensions.
                drawer = createLayout(paint, text, true, true, true, true, true, true, !isAutoHeight());
            }
        }
    }


    //region 颜色属性

    @Override
    public boolean isAntiColor() {
        return getBoolean(antiColorProp);
    }

    @Override
    public boolean setAntiColor(boolean value) {
        return setBoolean(antiColorProp, value);
    }
    //endregion

    @Override
    public ClassRegistry.ClassInfo getTypeInfo() {
        return classInfo;
    }

    @Override
    public String getPlaceholderText() {
        return DzConfig.getString(StringResourceIds.DzLabelEditor_empty_text_hint);
    }

    public double getDefaultFontSize() {
        double val;
        LabelViewSettings labelViewSettings = LabelViewSettings.defaultInstance;
        // A fixed font height from the shared default settings wins when auto font height is off
        // and that height is positive. Otherwise the size comes from the label shape.
        if (!labelViewSettings.isAutoFontHeight()) {
            double fontHeight = labelViewSettings.getFontHeight();
            if (fontHeight > 0) {
                return fontHeight;
            }
        }
        if (isGrouped()) {
            // Grouped controls use a fixed base value before snapping.
            val = 2.469;
        } else {
            LabelControl labelControl = (LabelControl) getDocument().getRootControl();
            // Examples before snapping: a wide label 20 tall gives 5.0, a tall label 30 wide gives
            // 3.0, and a 40 by 30 label gives min(40, 30) × 0.1 = 3.0. The result then passes
            // through FontSizes.snapToFontSize.
            if (labelControl.isWide()) {
                val = labelControl.getHeight() * 0.25;
            } else if (labelControl.isTall()) {
                val = labelControl.getWidth() * 0.1;
            } else {
                val = Math.min(labelControl.getWidth(), labelControl.getHeight()) * 0.1;
            }
        }
        return FontSizes.snapToFontSize((float) val);
    }

    public double getMinHeight() {
        // Both bounds follow the default font size: a default of 3.0 gives a minimum of 5.0 and,
        // below, a maximum of 18.0.
        return getDefaultFontSize() + 2;
    }

    public double getMaxHeight() {
        return 6 * getDefaultFontSize();
    }

    protected void drawBackground(DrawContext context) {
        Paint background = new Paint();
        background.setStyle(Paint.Style.FILL);
        // Fills the whole pixel area with the first background colour. The print colour set is
        // taken only for Print output, so Share output uses the other set.
        background.setColor(getBackgroundColors(context.result == DrawResult.Print)[0]);
        context.canvas.drawRect(0, 0, context.pixelWidth, context.pixelHeight, background);
    }

    /**
     * 获取文本显示内容
     *
     * @param isPrinting 是否打印
     */
    protected String getDisplayText(boolean isPrinting) {
        // Printing shows the display content. The editor shows getExcelText, which resolves bound
        // spreadsheet text when a data source exists.
        return isPrinting ? getDisplayContent() : getExcelText();
    }

    public float getLineWidth() {
        return getFloat(lineWidthProp);
    }

    public String getExcelText() {
        LabelViewSettings labelViewSettings = getDocument().getManager();
        // Bound Excel content is resolved through the formula helper with the mirror indexes and
        // the document's resolution of the column name. Every other case falls back to the
        // inherited display content.
        if (getContentType() == ContentType.Excel && getDocument().hasDataSource(true)) {
            String dataColumnName = getDataColumnName();
            return FormulaUtils.resolveText(getDocument(), getDataColumn(), getDocument().resolveText(dataColumnName), getMirrorIndex(), getIndexOfMirror());
        }
        return super.getDisplayContent();
    }

    public boolean isVerDisplay() {
        return getBoolean(verDisplayProp);
    }

    public boolean setLineWidth(float value) {
        return setFloat(lineWidthProp, value);
    }

    @Override
    @SuppressWarnings("rawtypes")
    public void onUnmatchedProperties(List unmatchedProps) {
        // A null list leaves every setting unchanged.
        if (unmatchedProps == null) {
            return;
        }
        // Each listed property known here gets a default: a fixed font name, 7 pt converted to
        // millimetres, auto height on, or no auto return.
        for (Object obj : unmatchedProps) {
            Property property = (Property) obj;
            if (property == fontNameProperty) {
                setFontName("HarmonyOS Sans");
            } else if (property == fontHeightProperty) {
                setFontHeight(FontSizes.ptToMmDouble(7.0));
            } else if (property == autoHeightProperty) {
                setAutoHeight(true);
            } else if (property == autoReturnProperty) {
                setAutoReturnMode(AutoReturnMode.None);
            }
        }
    }

    public boolean isVerDisplayRtl() {
        return getBoolean(verDisplayRtlProp);
    }

    @Override
    protected boolean isPersistable(Property p) {
        // Hidden properties are kept out of persistence only while the control is child-locked;
        // all others follow the inherited rule.
        if (p.isHidden()) {
            if (isChildLocked()) {
                return false;
            }
        }
        return super.isPersistable(p);
    }

    public boolean setShowEditor(boolean value) {
        return setBoolean(showEditorProperty, value);
    }

    public boolean setVerDisplay(boolean value) {
        return setBoolean(verDisplayProp, value);
    }

    public boolean setVerDisplayRtl(boolean value) {
        return setBoolean(verDisplayRtlProp, value);
    }

    @Override
    public void setDirty(boolean value) {
        super.setDirty(value);
        // 更新字段的宽高
        if (!value && getManager() != null) {
            // Only when the dirty flag is cleared and a manager is attached is the control
            // re-measured from its display content. It is then resized to fit, with a width of at
            // least 10, so content 4 mm wide gives a width of 10.
            String text = getDisplayContent();
            Paint paint = createPaint(DrawResult.Print);
            WrappedText dr = createLayout(paint, text, true, true, false, false, false, false, false);
            // A null layout leaves the size unchanged.
            if (dr != null) {
                setLogicalWidth(Math.max(getManager().pixelsToMm(dr.contentWidth), 10.0F));
                setSize(getManager().pixelsToMm(dr.contentHeight));
            }
        }
    }

    @Override
    protected int getHandleFlags(SelectionManager.SelectedType selectedType) {
        // With auto height, one bit is cleared from the inherited handle flags: bit value 2 when
        // vertical display and upright agree, and 4 when they differ. Without auto height the
        // flags pass through unchanged.
        if (isAutoHeight()) {
            if (isVerDisplay()) {
                if (isUpright()) {
                    return super.getHandleFlags(selectedType) & ~2;
                } else {
                    return super.getHandleFlags(selectedType) & ~4;
                }
            } else if (isUpright()) {
                return super.getHandleFlags(selectedType) & ~4;
            } else {
                return super.getHandleFlags(selectedType) & ~2;
            }
        } else {
            return super.getHandleFlags(selectedType);
        }
    }
}
