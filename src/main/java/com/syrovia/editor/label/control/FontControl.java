/*
 * Adds font settings and text layout to label content controls, keeping the font name, height in
 * millimetres, a style bit set, character and line spacing, wrapping and automatic height in the
 * inherited property store. createPaint turns these settings into a TextPaint. createLayout and
 * createTextLayout pass that paint, together with spacing, wrapping and alignment, to a
 * WrappedText subclass. Line spacing can be a preset multiple or a free number; LineSpaceConverter
 * reads and writes it, and computeLineSpace turns it into a distance. Font height steps for
 * auto-fit come from FontSizes.
 */
package com.syrovia.editor.label.control;

import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.syrovia.common.EnumUtils;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.FontSizes;

import text.layout.WrappedText;

import app.observe.Property;
import app.observe.PropertyType;

import app.storage.GlobalManager2;

/**
 * FontControl 提供给打印内容有关的控件属性
 * 这个类提供有关字符打印布局设置，比如是否加粗、下划线、换行设置等
 *
 */
public abstract class FontControl extends ContentControl {
    public static class FontTextLayout extends WrappedText {
        /**
         * Converts the minimum text size, spacing and box size through the manager's pixelsToMm
         * before wrapping; the other constructor takes them as given.
         */
        public FontTextLayout(LabelViewSettings manager, Paint paint, String text, float charSpace, float lineSpace, FontControl.AutoReturnMode autoReturnMode, BaseControl.HorizontalAlignment horizontalAlignment, BaseControl.VerticalAlignment verticalAlignment, float width, float height) {
            super(paint, text, convert(manager, FontControl.minTextSize), convert(manager, charSpace), convert(manager, lineSpace), autoReturnMode, horizontalAlignment, verticalAlignment, convert(manager, width), convert(manager, height));
        }

        public static float convert(LabelViewSettings manager, float value) {
            // Only positive infinity exceeds Float.MAX_VALUE, so an infinite width or height
            // passes through unconverted.
            return value > Float.MAX_VALUE ? value : manager.pixelsToMm(value);
        }

        public FontTextLayout(Paint paint, String srcText, float charSpace, float lineSpace, FontControl.AutoReturnMode autoReturnMode, BaseControl.HorizontalAlignment horizontalAlignment, BaseControl.VerticalAlignment verticalAlignment, float width, float height) {
            super(paint, srcText, FontControl.minTextSize, charSpace, lineSpace, autoReturnMode, horizontalAlignment, verticalAlignment, width, height);
        }
    }

    // 文本不换行、单字换行、语义换行
    public enum AutoReturnMode {
        None,        // 文本不换行
        Char,        // 单字换行
        Word         // 语义换行
    }

    /**
     * Preset multiples that computeLineSpace turns into 0, 0.2, 0.5 or 1.0 times the line height
     * by ordinal, so the order of constants matters.
     */
    public static enum LineSpace {
        LineSpace_1_0,     // 行间距默认值
        LineSpace_1_2,     // 行间距1.2倍
        LineSpace_1_5,     // 行间距1.5倍
        LineSpace_2_0;     // 行间距2.0倍

        private LineSpace() {
        }
    }

    /**
     * Limits of 3 pt and 300 pt expressed in millimetres; createPaint enforces the minimum.
     */
    public static final float minTextSize = FontSizes.ptToMmDouble(3.0);
    public static final float maxTextSize = FontSizes.ptToMmDouble(300.0);

    /**
     * Mutable and shared by all controls; createPaint uses it as the typeface fallback.
     */
    public static String defaultFontName = LabelViewSettings.emptyText;

    // 字体大小的单位为 mm
    public static final float defaultFontHeight = FontSizes.ptToMmDouble(7.0);

    public static final Property fontNameProperty = new Property(FontControl.class, "fontName", defaultFontName, 4098);
    public static final Property fontHeightProperty = new Property(FontControl.class, "fontHeight", defaultFontHeight, 4098);
    /**
     * Bit set read by the accessors below: 1 bold, 2 italic, 4 underline, 8 strikethrough.
     */
    public static final Property fontStyleProperty = new Property(FontControl.class, "fontStyle", 0, 6146);
    public static final Property charSpaceProperty = new Property(FontControl.class, "charSpace", 0.0, 4098);
    public static final Property autoReturnProperty = new Property(FontControl.class, "autoReturn", AutoReturnMode.values(), AutoReturnMode.None, 4098);
    public static final Property autoHeightProperty = new Property(FontControl.class, "autoHeight", true, 4138);
    /**
     * Uses LineSpaceConverter, so the stored value may be a LineSpace or a FloatConfigValue.
     */
    public static final Property lineSpaceProperty = new Property(FontControl.class, "lineSpace", LineSpace.LineSpace_1_0, 4130, new LineSpaceConverter());

    /**
     * 构造一个文本控件。
     *
     * @param ownerManager 有效的编辑器引用
     */
    public FontControl(LabelViewSettings ownerManager) {
        super(ownerManager);
    }

    @Override
    public String toString() {
        return super.toString() + ", " + this.getFontName() + ", " + this.getFontHeightLabel();
    }

    public float getCharSpace() {
        return this.getFloat(charSpaceProperty);
    }

    public float getFontHeight() {
        return this.getFloat(fontHeightProperty);
    }

    /**
     * 获取以磅为单位的字体高度
     */
    public float getFontHeightPoints() {
        // The height is stored in millimetres and converted to points on read.
        return FontSizes.mmToPt(this.getFloat(fontHeightProperty));
    }

    public String getFontName() {
        return this.getString(fontNameProperty);
    }

    public int getFontStyle() {
        return this.getInt(fontStyleProperty);
    }

    public boolean isUnderline() {
        return (this.getFontStyle() & 4) != 0;
    }

    public AutoReturnMode getAutoReturnMode() {
        return (AutoReturnMode) this.getEnumOf(AutoReturnMode.values(), autoReturnProperty);
    }

    /**
     * Returns Object because the value can be either a preset or a number.
     */
    public Object getLineSpaceValue() {
        return this.getPropertyValue(lineSpaceProperty);
    }

    /**
     * 获取此控件中字体高度的标签值
     */
    public String getFontHeightLabel() {
        return FontSizes.toDisplayString(this.getFontHeightPoints());
    }

    public boolean isBold() {
        return (this.getFontStyle() & 1) != 0;
    }

    public boolean isItalic() {
        return (this.getFontStyle() & 2) != 0;
    }

    public boolean isStrikeThrough() {
        return (this.getFontStyle() & 8) != 0;
    }

    public boolean isAutoHeight() {
        return this.getBoolean(autoHeightProperty);
    }

    public boolean setAutoHeight(boolean value) {
        return this.setBoolean(autoHeightProperty, value);
    }

    public boolean setAutoReturnMode(AutoReturnMode value) {
        return this.setPropertyValue(autoReturnProperty, value);
    }

    public boolean setBold(boolean value) {
        int style = this.getFontStyle();
        // The mask keeps the other style bits: style 5 (bold and underline) with setBold(false)
        // becomes 5 & -2 = 4; the other setters follow the same pattern.
        return this.setFontStyle(value ? style | 1 : style & -2);
    }

    public boolean setCharSpace(float value) {
        return this.setFloat(charSpaceProperty, value);
    }

    public boolean setFontHeightDouble(double fontHeight) {
        return this.setDouble(fontHeightProperty, fontHeight);
    }

    public boolean setFontHeight(float fontHeight) {
        return this.setFloat(fontHeightProperty, fontHeight);
    }

    public boolean setFontName(String value) {
        return this.setString(fontNameProperty, value);
    }

    public boolean setItalic(boolean value) {
        int style = this.getFontStyle();
        return this.setFontStyle(value ? style | 2 : style & -3);
    }

    public boolean setStrikeThrough(boolean value) {
        int style = this.getFontStyle();
        return this.setFontStyle(value ? style | 8 : style & -9);
    }

    public boolean setFontStyle(int value) {
        return this.setInt(fontStyleProperty, value);
    }

    public boolean setUnderline(boolean value) {
        int style = this.getFontStyle();
        return this.setFontStyle(value ? style | 4 : style & -5);
    }

    public boolean setLineSpaceValue(float value) {
        return this.setFloat(lineSpaceProperty, value);
    }

    /**
     * 创建“打印”或“预览”时使用的画笔。
     *
     * @param result “打印”或“预览”的结果
     * @return “打印”或“预览”时使用的画笔，该画笔已经考虑了缩放比例、字体样式等因素的影响。
     */
    @Override
    protected Paint createPaint(BaseControl.DrawResult result) {
        // Starts from the base paint defaults, then applies typeface, size and style from this
        // control.
        Paint paint = super.applyPaintDefaults(new TextPaint(), result);
        GlobalManager2 painter = this.getManager().getPainter();

        boolean simulateBold;

        simulateBold = isBold();

        if (painter != null) {
            // 应用控件的字体名称，找不到时使用默认字体。
            Typeface typeface = painter.getFontTypeface(this, this.getFontName());
            if (typeface == null && !StringUtils.isEmpty(defaultFontName) && !defaultFontName.equalsIgnoreCase(this.getFontName())) {
                typeface = painter.getFontTypeface(this, defaultFontName);
            }

            if (typeface != null) {
                paint.setTypeface(typeface);
            }
        }


        // After both values go through pixelsToMm, a height below the 3 pt minimum is raised to
        // it.
        float minTextSize = this.getManager().pixelsToMm(FontControl.minTextSize); // 最小字号
        float fontSize    = this.getManager().pixelsToMm(this.getFontHeight());
        paint.setTextSize(Math.max(fontSize, minTextSize));
        paint.setFakeBoldText(simulateBold);

        // 应用斜体。
        final float backSlant = isItalic() ? -0.25f : 0.0f;
        paint.setTextSkewX(backSlant);

        paint.setUnderlineText(this.isUnderline());
        paint.setStrikeThruText(this.isStrikeThrough());
        paint.setLinearText(true);
        paint.setTextAlign(Paint.Align.LEFT); // 设置文本左对齐
        return paint;
    }

    public boolean setLineSpace(LineSpace value) {
        return this.setPropertyValue(lineSpaceProperty, value);
    }

    /**
     * 设置适配后的字体高度。
     *
     * @param oldHeight 原字体高度
     * @param newHeight 新字体高度
     * @return 设置字体高度的结果
     */
    protected boolean setFitHeight(float oldHeight, float newHeight) {
        // oldHeight is not used here; only the new height is stored.
        return this.setFontHeight(newHeight);
    }

    @Override
    public void setDirty(boolean dirty) {
        super.setDirty(dirty);
        // Clearing the dirty flag resets the font name to LabelViewSettings.emptyText when a
        // manager is attached, after ContentControl's degree cleanup has run.
        if (!dirty) {
            LabelViewSettings manager = this.getManager();
            if (manager != null) {
                this.setFontName(LabelViewSettings.emptyText);
            }
        }

    }

    public String getDefaultFontName() {
        LabelViewSettings defaultInstance = LabelViewSettings.defaultInstance;
        // When the shared settings use a fixed font, its name wins; otherwise the static
        // defaultFontName is returned.
        return !defaultInstance.isAutoFontName() ? defaultInstance.getFontName() : defaultFontName;
    }

    public float getBaseFontHeight() {
        return this.getFontHeight();
    }

    /**
     * 按控件的属性创建文本布局，各参数为 false 时使用缺省值。
     */
    public FontTextLayout createLayout(Paint paint, String text, boolean useCharSpace, boolean useLineSpace, boolean useAutoReturn, boolean useHorAlignment, boolean useVerAlignment, boolean useWidth, boolean useHeight) {
        // Each false flag substitutes a neutral value: zero spacing, no wrapping, Left and Top
        // alignment, and zero size. The FontTextLayout constructor converts sizes through the
        // manager.
        return new FontTextLayout(this.getManager(), paint, text, useCharSpace ? this.getCharSpace() : 0.0F, useLineSpace ? this.getLineSpaceForPaint(paint) : 0.0F, useAutoReturn ? this.getAutoReturnMode() : AutoReturnMode.None, useHorAlignment ? this.getHorAlignment() : HorizontalAlignment.Left, useVerAlignment ? this.getVerAlignment() : VerticalAlignment.Top, useWidth ? this.getWidthValue() : 0.0F, useHeight ? this.getHeightValue() : 0.0F);
    }

    /**
     * 创建文本布局，并在指定区域的左上角绘制。
     *
     * @param context             绘制时使用的画布与画笔
     * @param srcText             要绘制的文本
     * @param workRect            绘制区域
     * @param charSpace           字间距
     * @param lineSpace           行间距
     * @param autoReturnMode      换行方式
     * @param horizontalAlignment 水平对齐方式
     * @param verticalAlignment   垂直对齐方式
     * @return 创建的文本布局
     */
    public FontTextLayout createTextLayout(DrawContext context, String srcText, RectF workRect, float charSpace, float lineSpace, AutoReturnMode autoReturnMode, HorizontalAlignment horizontalAlignment, VerticalAlignment verticalAlignment) {
        // Uses the non-converting constructor, so the rect and spacing must already be in paint
        // units; the layout is drawn at the rect's top-left corner before it is returned.
        FontTextLayout t = new FontTextLayout(context.paint, srcText, charSpace, lineSpace, autoReturnMode, horizontalAlignment, verticalAlignment, workRect.width(), workRect.height());
        t.drawAt(context.canvas, context.paint, workRect.left, workRect.top);
        return t;
    }

    public FontTextLayout createTextLayoutAligned(DrawContext context, String srcText, RectF workRect, HorizontalAlignment horizontalAlignment) {
        // Single-line form with no spacing, no wrapping and top alignment.
        return this.createTextLayout(context, srcText, workRect, 0.0F, 0.0F, AutoReturnMode.None, horizontalAlignment, VerticalAlignment.Top);
    }

    public FontTextLayout createTextLayoutWrapped(DrawContext context, String srcText, RectF workRect, AutoReturnMode autoReturnMode, HorizontalAlignment horizontalAlignment) {
        return this.createTextLayout(context, srcText, workRect, 0.0F, 0.0F, autoReturnMode, horizontalAlignment, VerticalAlignment.Top);
    }

    public boolean autoFitWidth() {
        // Reads the current height in millimetres, converts it to points, rounds up with
        // ceilFontSize and stores the result back in millimetres.
        float fontSizePixels = this.getBaseFontHeight();
        float fontSizePoints = FontSizes.ptToMm(FontSizes.ceilFontSize(FontSizes.mmToPt(fontSizePixels)));
        return this.setFitHeight(fontSizePixels, fontSizePoints);
    }

    public boolean autoFitHeight() {
        float fontSizePixels = this.getBaseFontHeight();
        // Same conversion, but moves to the previous listed size, so the text shrinks by one step.
        float fontSizePoints = FontSizes.ptToMm(FontSizes.previousFontSize(FontSizes.mmToPt(fontSizePixels)));
        return this.setFitHeight(fontSizePixels, fontSizePoints);
    }

    protected float getLineSpaceForPaint(Paint paint) {
        // The line height is read from the paint, so it reflects the text size already set on it.
        float maxLineHeight = WrappedText.lineHeight(paint);
        return this.computeLineSpace(maxLineHeight);
    }

    protected float computeLineSpace(float maxLineHeight) {
        // Stretch vertical alignment always yields zero extra spacing.
        if (this.getVerAlignment() == VerticalAlignment.Stretch) {
            return 0.0F;
        } else {
            Object value = this.getLineSpaceValue();
            if (value instanceof LineSpace) {
                // If the line height is 4 mm after toMillimeters, LineSpace_1_5 adds 2 mm and
                // LineSpace_2_0 adds 4 mm.
                switch (((LineSpace) value).ordinal()) {
                    case 0:
                    default:
                        return 0.0F;
                    case 1:
                        return (float) (getManager().toMillimeters(maxLineHeight) * 0.2);
                    case 2:
                        return (float) (getManager().toMillimeters(maxLineHeight) * 0.5);
                    case 3:
                        return (float) (getManager().toMillimeters(maxLineHeight) * 1.0);
                }
            } else {
                // A numeric value is used directly, with 0 when it cannot be parsed.
                return FloatConfigValue.parse(value, 0.0F);
            }
        }
    }

    public float getPrintLineSpace() {
        if (this.getVerAlignment() == VerticalAlignment.Stretch) {
            return 0.0F;
        } else {
            // Builds a print-mode paint so the spacing matches the printed text size.
            Paint paint = this.createPaint(DrawResult.Print);
            return this.getLineSpaceForPaint(paint);
        }
    }

    public static class LineSpaceConverter extends PropertyType {
        public LineSpaceConverter() {
        }

        @Override
        public Object fromObject(Object value) {
            // Presets and FloatConfigValue pass through unchanged; boxed numbers are wrapped as
            // FloatConfigValue.
            if (value instanceof LineSpace) {
                return value;
            } else if (value instanceof FloatConfigValue) {
                return value;
            } else if (value instanceof Float) {
                return new FloatConfigValue((Float) value);
            } else if (value instanceof Double) {
                return new FloatConfigValue((Double) value);
            } else if (value instanceof Integer) {
                return new FloatConfigValue(((Integer) value).intValue());
            } else {
                Object result;
                if (value instanceof String) {
                    String s = (String) value;
                    // Strings are first matched case-insensitively against the tokens toText
                    // writes, then tried through EnumUtils.valueOf, and finally parsed as a
                    // number.
                    if (s.compareToIgnoreCase("1_0") == 0) {
                        return LineSpace.LineSpace_1_0;
                    }

                    if (s.compareToIgnoreCase("1_2") == 0) {
                        return LineSpace.LineSpace_1_2;
                    }

                    if (s.compareToIgnoreCase("1_5") == 0) {
                        return LineSpace.LineSpace_1_5;
                    }

                    if (s.compareToIgnoreCase("2_0") == 0) {
                        return LineSpace.LineSpace_2_0;
                    }

                    result = EnumUtils.valueOf(LineSpace.class, value);
                    if (result != null) {
                        return result;
                    }
                }

                result = FloatConfigValue.parse(value);
                return result;
            }
        }

        @Override
        public String toText(Object value) {
            if (value instanceof LineSpace) {
                // Presets are written as "1_0", "1_2", "1_5" or "2_0", which fromObject reads
                // back; other values use the base text form.
                switch (((LineSpace) value).ordinal()) {
                    case 0:
                    default:
                        return "1_0";
                    case 1:
                        return "1_2";
                    case 2:
                        return "1_5";
                    case 3:
                        return "2_0";
                }
            } else {
                return super.toText(value);
            }
        }
    }
}
