/*
 * Renders a one-dimensional barcode, plus its optional human-readable text, as a label-editor
 * control. The content comes from getDisplayContent, which substitutes a placeholder when the
 * content is empty. createEncodeResult encodes it and stores the decoded contents in encodeResult,
 * and getDisplayText and the print-bitmap path both read that field. clearPropertyState re-encodes
 * after most property changes to work out the stored millimetre size, and onDraw lays out the
 * bars, the text and, for the UPC/EAN/ISBN types, per-digit groups beside the guard bars. Screen
 * bitmaps are cached per fill colour in two maps that markAsInternal recycles. The barcode flags
 * pack the text position into bits 0–1 and a start/stop-off switch into bit 2.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;
import app.res4.StringResourceIds;

import com.syrovia.common.DzConfig;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.FontSizes;
import com.google.zxing.BarcodeFormat;

import com.syrovia.barcode.encoder.BarcodeEncoder;
import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.barcode.encoder.EncodeResult;
import text.layout.WrappedText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 条形码控件
 */
public class BarcodeControl extends FontControl {

    /**
     * 条码编码类型枚举
     */
    public enum BarcodeType implements EnumUtils.HasValue {
        /**
         * code is the persisted number returned by value(), and format is the ZXing format
         * createEncodeResult hands to the encoder. ISBN shares EAN_13, ITF14 shares ITF and
         * ECODE39 shares CODE_39. The three types with a null format are encoded as CODE_128. AUTO
         * can be stored, but getBarcodeType reports it as CODE128.
         */
        UPCA(20, "UPC-A", BarcodeFormat.UPC_A),
        UPCE(21, "UPC-E", BarcodeFormat.UPC_E),
        EAN13(22, "EAN-13", BarcodeFormat.EAN_13),
        EAN8(23, "EAN-8", BarcodeFormat.EAN_8),
        CODE39(24, "CODE-39", BarcodeFormat.CODE_39),
        ITF25(25, "ITF-25", BarcodeFormat.ITF),
        CODABAR(26, "CODABAR", BarcodeFormat.CODABAR),
        CODE93(27, "CODE-93", BarcodeFormat.CODE_93),
        CODE128(28, "CODE-128", BarcodeFormat.CODE_128),
        ISBN(29, "ISBN", BarcodeFormat.EAN_13),
        ECODE39(30, "ECODE-39", BarcodeFormat.CODE_39), // 拓展39码
        ITF14(31, "ITF-14", BarcodeFormat.ITF),
        ChinaPost(32, "CHINA POST", null),
        Matrix25(33, "MATRIX-25", null),
        Industrial25(34, "INDUSTRIAL-25", null),
        AUTO(60, "AUTO", BarcodeFormat.CODE_128), // 编码方式自适应
        ;

        final int code;                 // 条码内部代码
        final String displayName;        // 显示名称
        final BarcodeFormat format;

        BarcodeType(int code, String displayName, BarcodeFormat format) {
            this.code = code;
            this.displayName = displayName;
            this.format = format;
        }

        @Override
        public String toString() {
            return displayName;
        }

        @Override
        public int value() {
            return code;
        }
    }

    /**
     * 默认宽度
     */
    public static final Property defaultWidthProperty = new Property(BarcodeControl.class, widthProperty, 30d);
    /**
     * Takes a quarter of the default height and snaps it to a listed font size. For example, a
     * default width of 50 gives a height of 20, and 5 is then passed to snapToFontSize.
     */
    public double getDefaultFontSize() {
        return FontSizes.snapToFontSize((float)(getDefaultHeight() * 0.25));
    }
    public double getDefaultHeight() {
        return getDefaultWidth() * 0.4;
    }
    /**
     * An ungrouped barcode sizes itself from the root label. A wide label gives its full height, a
     * tall label 80% of its width, and any other label 80% of its smaller side, so a 50×40 label
     * that is neither wide nor tall gives 32. A grouped barcode always uses 30.
     */
    public double getDefaultWidth() {
        if (!isGrouped()) {
            // Assumes the document root is a LabelControl; any other root control throws
            // ClassCastException here.
            LabelControl parent = (LabelControl) getDocument().getRootControl();
            if (parent.isWide()) {
                return parent.getHeight();
            } else if (parent.isTall()) {
                return parent.getWidth() * 0.8;
            } else {
                return Math.min(parent.getWidth(), parent.getHeight()) * 0.8;
            }
        } else {
            return 30;
        }
    }

    /**
     * 默认高度
     */
    public static final Property defaultHeightProperty = new Property(BarcodeControl.class, heightProperty, 10d);
    /**
     * 默认字体与字号
     */
    public static final Property defaultFontNameProperty = new Property(BarcodeControl.class, fontNameProperty, "\u6761\u5f62\u7801");
    /**
     * The default font height is 6.5 pt converted to millimetres.
     */
    public static final Property defaultFontSizeProperty = new Property(BarcodeControl.class, fontHeightProperty, FontSizes.ptToMmDouble(6.5));
    /**
     * Supplies sample digits whose lengths are noted beside each case. onDraw's substring indices
     * expect the encoded contents to be longer, for example 13 characters for EAN-13 against this
     * 12-digit sample. Every other type gets the empty-barcode hint text.
     */
    @Override
    public String getPlaceholderText() {
        switch (getBarcodeType()) {
            case EAN13: return "690123456789"; // 12
            case EAN8: return "6901234"; // 7
            case UPCA: return "69012345678"; // 11
            case UPCE: return "0123456"; // 7
            case ISBN: return "978012345678"; // 12
            default:
                return emptyBarcodeHint;
        }
    }
    public static final String emptyBarcodeHint = DzConfig.getString(StringResourceIds.DzLabelEditor_empty_barcode_hint); // 空条码提示
    @Override
    public String getDisplayContent() {
        // When the content is empty and the control is bound to an Excel data source, the empty
        // value is kept, so createEncodeResult encodes nothing. Otherwise the placeholder stands
        // in for empty content.
        String value = super.getDisplayContent();
        if (TextUtils.isEmpty(value) && hasDataSource() && getContentType() == ContentControl.ContentType.Excel) {
            return value;
        } else {
            return TextUtils.isEmpty(value) ? getPlaceholderText() : value;
        }
    }

    /**
     * 对齐方式与条码编码方式
     */
    public static final Property alignmentProperty = new Property(BarcodeControl.class, horAlignmentProperty, HorizontalAlignment.Center);
    public static final Property textAlignmentProperty = new Property(BarcodeControl.class, "textAlignment", HorizontalAlignment.values(), HorizontalAlignment.Center, 4098);
    /**
     * Defaults to CODE128. The value is read back through getEnumOf against BarcodeType.values().
     */
    public static final Property barcodeTypeProperty = new Property(BarcodeControl.class, "type;barcodeType", BarcodeType.values(), BarcodeType.CODE128, 4130);
    /**
     * A missing value and AUTO both resolve to CODE128, so no switch over the result ever sees
     * AUTO.
     */
    public BarcodeType getBarcodeType() {
        BarcodeType value = (BarcodeType) getEnumOf(BarcodeType.values(), barcodeTypeProperty);
        return value != null && value != BarcodeType.AUTO ? value : BarcodeType.CODE128;
    }
    public boolean setBarcodeType(BarcodeType value) {
        return setPropertyValue(barcodeTypeProperty, value);
    }
    @Override
    protected boolean isPersistable(Property property) {
        // The layout properties inherited from the text base class are left out of saved output
        // for this control; every other property defers to the parent's rule.
        if (property == alignmentProperty
                || property == verAlignmentProperty
                || property == charSpaceProperty
                || property == autoReturnProperty
                || property == autoHeightProperty
                || property == lineSpaceProperty
        ) {
            return false;
        }
        return super.isPersistable(property);
    }

    /**
     * 编码标识
     */
    public static final Property barcodeFlagsProperty = new Property(BarcodeControl.class, "flags;barcodeFlags", 2, 4130);
    public int getBarcodeFlags() {
        return getInt(barcodeFlagsProperty);
    }
    public boolean setBarcodeFlags(int value) {
        return setInt(barcodeFlagsProperty, value);
    }
    /**
     * 是否输出起始位和停止位
     */
    public boolean isStartStopEnabled() {
        // The bit is inverted: a clear bit 2 means enabled.
        return (getBarcodeFlags() & 0x4) == 0;
    }
    /**
     * For example, flags 2 with value false become 6, and value true turns 6 back into 2; bits 0–1
     * are kept either way.
     */
    public boolean setStartStopEnabled(boolean value) {
        int flags = getBarcodeFlags();

        if (value) {
            flags &= ~0x4;
        } else {
            flags |= 0x4;
        }
        return setBarcodeFlags(flags);
    }

    /**
     * 文字位置
     */
    public static final int minBarDots = DzConfig.getIntOr(StringResourceIds.DzLabelEditor_min_bar_dots, 1); // 最小条码点数
    /**
     * onDraw treats 0 as no text, 1 as text above the bars and 2 as text below; any nonzero value
     * turns text handling on.
     */
    public int getTextPosition() {
        return getBarcodeFlags() & 0x3;
    }
    /**
     * The value is OR-ed in without masking, so only 0–3 leave the start/stop bit unchanged. For
     * example, flags 6 with value 1 become 5.
     */
    public boolean setTextPosition(int value) {
        int flags = getBarcodeFlags();

        flags &= ~0x3;
        flags |= value;
        return setBarcodeFlags(flags);
    }

    /**
     * 最近一次编码的内容信息
     */
    protected BaseEncoder.RealContents encodeResult;
    /**
     * Empty content clears encodeResult and returns null. Otherwise the content is encoded with
     * the type's format, or CODE_128 when the type has none. If the encoder returns null, a
     * RealContents built from the raw display content is stored so that getDisplayText still has
     * text to show.
     */
    protected EncodeResult createEncodeResult() {
        String content = getDisplayContent();
        if (StringUtils.isEmpty(content)) {
            encodeResult = null;
            return null;
        } else {
            BarcodeFormat format = getBarcodeType().format;
            if (format == null) {
                format = BarcodeFormat.CODE_128;
            }
            EncodeResult result = new BarcodeEncoder(format, null, getBarcodeType().name()).encode(content);
            if (result == null) {
                encodeResult = new BaseEncoder.RealContents(null, getDisplayContent(), false, false, true);
            } else {
                encodeResult = result.info;
            }
            return result;
        }
    }
    @Override
    protected void clearPropertyState(Property property) {
        // Any change other than position or draw colour triggers a re-encode and a resize.
        super.clearPropertyState(property);
        if (property != xOrYProperty && property != drawColorProperty) {
            // Drops and recycles the cached bitmaps first, so that getPrintBitmap below, and later
            // draws, rebuild them from the changed properties.
            markAsInternal();
            EncodeResult result = createEncodeResult();
            if (result != null && result.matrix != null) {
                LabelViewSettings manager = getManager();
                // The bar area is the encoder's dot size times minBarDots, converted to
                // millimetres. Height is clamped to at least 1 mm.
                float width = manager.toMillimetersInt(result.dotWidth * minBarDots);
                float height = manager.toMillimetersInt(result.dotHeight * minBarDots);
                if (height < 1) {
                    height = 1;
                }

                if (getTextPosition() != 0) {
                    Paint paint = createPaint(DrawResult.Print);
                    String text = getDisplayText();
                    // With text shown, the height grows by the bar-to-text gap plus one line
                    // height per text line.
                    float textHeight = WrappedText.lineHeight(paint) * WrappedText.splitLines(text).length;
                    height += manager.screenToMm(getBarModuleWidth() + textHeight);
                    // A print bitmap exists only for the guard-bar types, so only they get the
                    // extra width. The 14 dots are 7 on each side for the outer digits that onDraw
                    // places outside the bars. For example, a 95-dot EAN-13 with minBarDots 1 is
                    // sized as 109 dots wide. ISBN also reserves a second text line for its title
                    // above the bars.
                    if (getPrintBitmap() != null) {
                        switch (getBarcodeType()) {
                            case UPCA:
                            case UPCE:
                            case EAN13:
                                width += manager.toMillimetersInt(minBarDots * 14);
                                break;
                            case ISBN:
                                height += manager.screenToMm(textHeight + 0);
                                width += manager.toMillimetersInt(minBarDots * 14);
                                break;
                            default:
                                break;
                        }
                    }
                }
                setStoredSize(width, height);
            } else {
                // With nothing encodable, the stored size collapses to zero.
                setStoredSize(0, 0);
            }
        }
    }

    /**
     * 绘制条码位图及条码文字
     * @param c
     */
    @Override
    protected void onDraw(DrawContext c) {
        super.onDraw(c);
        Bitmap barcodeBitmap = getBarcodeBitmap();
        Bitmap printBitmap = getPrintBitmap();
        int alignY = 0;
        // On screen the cached bitmaps are reused. For print or share, or when no cached bitmap
        // exists, the content is encoded again in the output colours, and those fresh bitmaps are
        // recycled at the end of this method.
        if (barcodeBitmap == null || c.result == DrawResult.Print || c.result == DrawResult.Share) {
            EncodeResult result = createEncodeResult();
            if (result == null || result.matrix == null) {
                barcodeBitmap = printBitmap = null;
            } else {
                barcodeBitmap = createBitmap(result, c.result == DrawResult.Print || c.result == DrawResult.Share);
                printBitmap = encodePrintBitmap(result, c.result == DrawResult.Print || c.result == DrawResult.Share);
            }
        }

        int alignX = 0;
        int width = (int)Math.ceil(c.pixelWidth);
        int height = barcodeBitmap == null ? 0 : (int)Math.ceil(c.pixelHeight);
        // barScale is target pixels per barcode module. For example, 120 px for a 95-module bitmap
        // gives about 1.26.
        float barScale = barcodeBitmap == null ? 0 : (float) width / barcodeBitmap.getWidth();    // 宽度与条码原始点数的比值
        if (barcodeBitmap != null) {
            // When there are fewer than 2 pixels per module, the bars are drawn at native size,
            // clipped to the control width, and shifted by the slack. Left uses no shift, Right
            // all of it and Center half rounded up: 120 − 95 leaves 25, so alignX is 13. At a
            // scale of 2 or more the bitmap is stretched over the full width.
            if (barScale < 2) { // 宽度不足时
                barScale = Math.min(1, barScale);
                int w = Math.max(width - barcodeBitmap.getWidth(), 0);
                width = (int)Math.min(barcodeBitmap.getWidth(), c.pixelWidth);
                switch (getHorAlignment()) {
                    case Left:
                        w = 0;
                        break;
                    case Right:
                        break;
                    default:
                        w = (w + 1) / 2;
                        break;
                }
                alignX = w;
            }
        } else if (printBitmap != null) {
            if (printBitmap != getPrintBitmap()) {
                printBitmap.recycle();
            }
            printBitmap = null;
        }
        if (getTextPosition() != 0) {
            String displayText = getDisplayText();
            float textHeight = WrappedText.lineHeight(c.paint); // 单行文字高度
            float textAreaHeight = WrappedText.splitLines(displayText).length * textHeight;
            // UPC、EAN13与ISBN的首末位字符画在条码两侧，需在左右两边各留出7个条码点的位置
            if (barcodeBitmap != null) {
                BarcodeType barcodeType = getBarcodeType();
                switch (barcodeType) {
                    case UPCA:
                    case UPCE:
                    case EAN13:
                    case ISBN:
                        width = (int)Math.ceil(c.pixelWidth);
                        int codeWidth = barcodeBitmap.getWidth();
                        barScale = (float)width / (codeWidth + 14);
                        int w2;
                        if (barScale < 2) { // 宽度不足时
                            barScale = Math.min(1, barScale);
                            int w = width - barcodeBitmap.getWidth();
                            w2 = w - 14;
                            switch (getHorAlignment()) {
                                case Left:
                                    break;
                                case Right:
                                    alignX = w2;
                                    w2 = 0;
                                    break;
                                default:
                                    alignX = (w - 13) / 2;
                                    w2 /= 2;
                                    break;
                            }
                            alignX = (int) (alignX + 7 * barScale); // 左侧留出首位字符的位置
                            w2 = (int) (w2 + 7 * barScale); // 右侧留出末位字符的位置
                        } else {
                            w2 = (int) (7 * barScale);
                            alignX = w2;
                        }
                        width -= w2 + alignX;
                        // The ISBN title sits in the top text line, so the bars start one line
                        // lower and lose that much height.
                        if (barcodeType == BarcodeType.ISBN) {
                            // ISBN文字显示在条码上方，因此下移并减小图片高度
                            alignY = (int) (barScale * 0 + textHeight);
                            height -= alignY;
                        }
                        break;
                    default:
                        break;
                }
            }

            float barModuleWidth = getBarModuleWidth();
            // The bars end above the text area and the gap, so height here becomes the bar height
            // alone.
            height -= textAreaHeight + barModuleWidth;
            // Digit groups are laid out in module units scaled by barScale from alignX, matching
            // the guard ranges in the static block. For EAN-13 the left group spans modules 4–45
            // and the right group 50–91, and the first digit sits in the 7-module margin to the
            // left of the bars.
            if (width > 0 && height > 0 && printBitmap != null) {
                // 绘制条码下方的分段文字
                int y1 = alignY + height;
                float alignY2 = y1 + barModuleWidth;
                float bottom = alignY2 + textHeight;
                switch (getBarcodeType()) {
                    case UPCA: {
                        RectF rect2 = new RectF(11 * barScale + alignX, alignY2, alignX + 45 * barScale, bottom);
                        // The UPC-A indices require at least 12 characters of display text;
                        // shorter text throws StringIndexOutOfBoundsException.
                        createTextLayoutAligned(c, displayText.substring(1, 6), rect2, HorizontalAlignment.Stretch);
                        RectF rect3 = new RectF(alignX + 50 * barScale, alignY2, alignX + 84 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(6, 11), rect3, HorizontalAlignment.Stretch);
                        RectF rect4 = new RectF(alignX - 7 * barScale, alignY2, alignX - 1 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(0, 1), rect4, HorizontalAlignment.Right);
                        RectF rect5 = new RectF(alignX + width + 1 * barScale, alignY2, alignX + width + 7 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(11, 12), rect5, HorizontalAlignment.Left);
                        break;
                    }
                    case UPCE: {
                        RectF rect2 = new RectF(4 * barScale + alignX, alignY2, alignX + 45 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(1, 7), rect2, HorizontalAlignment.Stretch);
                        RectF rect3 = new RectF(alignX - 7 * barScale, alignY2, alignX - 1 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(0, 1), rect3, HorizontalAlignment.Right);
                        RectF rect4 = new RectF(alignX + width + 1 * barScale, alignY2, alignX + width + 7 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(7, 8), rect4, HorizontalAlignment.Left);
                        break;
                    }
                    case ISBN: {
                        StringBuilder sb = new StringBuilder();
                        // Builds the title from the 13 encoded digits, for example 1234567890123
                        // becomes "ISBN 123-4-567-89012-3", centred over the bar width in the top
                        // line.
                        sb.append("ISBN ").append(displayText.substring(0, 3)).append("-").append(displayText.substring(3,4))
                                .append("-").append(displayText.substring(4, 7)).append("-").append(displayText.substring(7, 12))
                                .append("-").append(displayText.substring(12, 13));
                        RectF rect0 = new RectF(alignX, 0, alignX + width, textHeight);
                        createTextLayoutAligned(c, sb.toString(), rect0, HorizontalAlignment.Center);
                        // 下方文字与EAN13相同，继续执行
                    }
                    case EAN13: {
                        RectF rect2 = new RectF(4 * barScale + alignX, alignY2, alignX + 45 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(1, 7), rect2, HorizontalAlignment.Stretch);
                        RectF rect3 = new RectF(50 * barScale + alignX, alignY2, alignX + 91 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(7, 13), rect3, HorizontalAlignment.Stretch);
                        RectF rect4 = new RectF(alignX - 7 * barScale, alignY2, alignX - 1 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(0, 1), rect4, HorizontalAlignment.Right);
                        break;
                    }
                    case EAN8: {
                        RectF rect0 = new RectF(4 * barScale + alignX, alignY2, alignX + 31 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(0, 4), rect0, HorizontalAlignment.Stretch);
                        RectF rect1 = new RectF(36 * barScale + alignX, alignY2, alignX + 63 * barScale, bottom);
                        createTextLayoutAligned(c, displayText.substring(4, 8), rect1, HorizontalAlignment.Stretch);
                        break;
                    }
                    default:
                        break;
                }
                // Draws the guard-range bitmap from the bottom of the bars downward, half a text
                // line plus the gap plus one pixel, so those bars reach into the digit row.
                c.canvas.drawBitmap(printBitmap, null, new Rect(alignX, y1, alignX + width, (int) (textHeight / 2 + barModuleWidth + 1) + y1), c.paint);
            } else if (getTextPosition() == 1) { // 文字在条码上方
                RectF rectLeft = new RectF(alignX, 0, alignX + width, textAreaHeight + 0);
                createTextLayoutWrapped(c, displayText, rectLeft, getAutoReturnMode(), getTextAlignment());
                // Text above the bars pushes the bars down by the text area plus the gap.
                alignY = (int) (textAreaHeight + barModuleWidth);
            } else if (getTextPosition() == 2) { // 文字在条码下方
                // Text below starts one gap under the bottom of the bars.
                float y0 = height + barModuleWidth;
                RectF rectLeft = new RectF(alignX, y0, alignX + width, textAreaHeight + y0);
                createTextLayoutWrapped(c, displayText, rectLeft, getAutoReturnMode(), getTextAlignment());
            }
        }
        // height starts at 0 when there is no bar bitmap and only shrinks afterwards, so this
        // check also keeps a null bitmap from being drawn.
        if (width > 0 && height > 0) {
            c.canvas.drawBitmap(barcodeBitmap, null, new Rect(alignX, alignY, width + alignX, height + alignY), c.paint);
        }
        // Recycles only bitmaps created during this draw; the cached instances stay alive until
        // markAsInternal.
        if (barcodeBitmap != null && barcodeBitmap != getBarcodeBitmap()) {
            barcodeBitmap.recycle();
        }
        if (printBitmap != null && printBitmap != getPrintBitmap()) {
            printBitmap.recycle();
        }
    }
    /**
     * Each Range is a start module and a length; the static block fills these lists.
     */
    public static final List<BarcodeEncoder.Range> ean13Guards = new ArrayList<>(); // EAN13的起始符、中间分隔符、终止符位置
    public static final List<BarcodeEncoder.Range> ean8Guards = new ArrayList<>(); // EAN8的起始符、中间分隔符、终止符位置
    public static final List<BarcodeEncoder.Range> upcaGuards = new ArrayList<>(); // UPC-A的起始符、中间分隔符、终止符位置
    public static final List<BarcodeEncoder.Range> upceGuards = new ArrayList<>(); // UPC-E的起始符、终止符位置
    /**
     * Returns null unless text is shown, the info is not marked invalid and the type is one of the
     * four guard-bar types. A null result sends onDraw to the generic text layout.
     */
    protected Bitmap encodePrintBitmap(EncodeResult result, boolean forPrint) {
        // Contents the type refuses are drawn as Code 128 (see BarcodeEncoder.encode), which has no guards
        if (result != null && result.matrix != null && getTextPosition() != 0 && !result.info.invalid) {
            BarcodeType barcodeType = getBarcodeType();
            switch (barcodeType) {
                case UPCA:
                    return BarcodeEncoder.createL1Bitmap(result.matrix, 1, getFillColors(forPrint)[0], getBackgroundColors(forPrint)[0], upcaGuards);
                case UPCE:
                    return BarcodeEncoder.createL1Bitmap(result.matrix, 1, getFillColors(forPrint)[0], getBackgroundColors(forPrint)[0], upceGuards);
                case EAN13:
                case ISBN:
                    return BarcodeEncoder.createL1Bitmap(result.matrix, 1, getFillColors(forPrint)[0], getBackgroundColors(forPrint)[0], ean13Guards);
                case EAN8:
                    return BarcodeEncoder.createL1Bitmap(result.matrix, 1, getFillColors(forPrint)[0], getBackgroundColors(forPrint)[0], ean8Guards);
                default:
                    break;
            }
        }
        return null;
    }
    /**
     * Renders one pixel per module using the first fill colour and the first background colour.
     */
    protected Bitmap createBitmap(EncodeResult result, boolean forPrint) {
        return result == null || result.matrix == null ? null : BarcodeEncoder.createL1Bitmap(result.matrix, 1, getFillColors(forPrint)[0], getBackgroundColors(forPrint)[0]);
    }
    /**
     * The gap between bars and text is one dot converted to millimetres under the default
     * parameters, and otherwise 1.
     */
    protected float getBarModuleWidth() {
        // 条码与文字之间的间隔
        if (LabelViewSettings.useDefaultParams) {
            return getManager().dotsToMm(1);
        }
        return 1;
    }

    /**
     * 条码文字
     *
     * @return
     */
    public String getDisplayText() {
        // Reads the stored contents, so it is only current after createEncodeResult has run.
        // CODE-39 is wrapped in asterisks while start/stop is enabled. CODABAR loses its first and
        // last characters while it is disabled, so A1234B becomes 1234; text under 2 characters is
        // left as it is.
        String text = StringUtils.nullToEmpty(encodeResult == null ? null : encodeResult.contents);
        switch (getBarcodeType()) {
            case CODE39: // 输出起止位时，文字两端加上*
                if (isStartStopEnabled()) {
                    text = "*" + text + "*";
                }
                break;
            case CODABAR: // 不输出起止位时，去掉首尾字符
                if (!isStartStopEnabled() && text.length() >= 2) {
                    text = text.substring(1, text.length() - 1);
                }
                break;
            default:
                break;
        }
        return text;
    }
    public HorizontalAlignment getTextAlignment() {
        return (HorizontalAlignment) getEnumOf(HorizontalAlignment.values(), textAlignmentProperty);
    }
    public boolean setTextAlignment(HorizontalAlignment value) {
        return setPropertyValue(textAlignmentProperty, value);
    }

    /**
     * Keyed by the hex form of the first on-screen fill colour, so a colour change selects a
     * different entry instead of reusing stale bars.
     */
    protected Map printBitmapCache; // 结构：颜色，带文字区域的条码位图
    protected Bitmap getPrintBitmap() {
        if (printBitmapCache == null) {
            printBitmapCache = new HashMap();
        }
        // The key always uses screen colours (forPrint false); print output never goes through
        // this cache.
        String key = IntValue.intToHex(getFillColors(false)[0]);
        Bitmap result = (Bitmap) printBitmapCache.get(key);
        if (result == null) {
            result = encodePrintBitmap(createEncodeResult(), false);
            printBitmapCache.put(key, result);
        }
        return result;
    }

    protected Map barcodeBitmapCache; // 结构：颜色，条码位图
    /**
     * Same scheme as getPrintBitmap, but holds the plain bar bitmap.
     */
    protected Bitmap getBarcodeBitmap() {
        if (barcodeBitmapCache == null) {
            barcodeBitmapCache = new HashMap();
        }
        String key = IntValue.intToHex(getFillColors(false)[0]);
        Bitmap result = (Bitmap) barcodeBitmapCache.get(key);
        if (result == null) {
            result = createBitmap(createEncodeResult(), false);
            barcodeBitmapCache.put(key, result);
        }
        return result;
    }

    protected static final ClassRegistry.ClassInfo classInfo;

    @Override
    public String getDefaultFontName() {
        // Returns the same escaped name as defaultFontNameProperty.
        return "\u6761\u5f62\u7801";
    }

    public BarcodeControl(LabelViewSettings manager) {
        super(manager);
    }

    @Override
    public void markAsInternal() {
        // Recycles every cached bitmap and drops both maps, so the next getter call rebuilds them
        // from scratch. Bitmaps already handed out become unusable after this.
        super.markAsInternal();
        if (barcodeBitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : (Set<Map.Entry<String, Bitmap>>) barcodeBitmapCache.entrySet()) {
                Bitmap b = entry.getValue();
                if (b != null) {
                    b.recycle();
                }
            }
            barcodeBitmapCache = null;
        }
        if (printBitmapCache != null) {
            for (Map.Entry<String, Bitmap> entry : (Set<Map.Entry<String, Bitmap>>) printBitmapCache.entrySet()) {
                Bitmap b = entry.getValue();
                if (b != null) {
                    b.recycle();
                }
            }
            printBitmapCache = null;
        }
    }

    @Override
    public ClassRegistry.ClassInfo getTypeInfo() {
        return classInfo;
    }

    // 输出时反色为黑色，否则为白色
    @Override
    protected int[] getBackgroundColors(boolean forPrint) {
        // The bitmap builders in this class read only element 0 of the returned array.
        if (forPrint) {
            if (isAntiColor()) {
                // In print mode the bars draw black when anti-colour is on and white otherwise; on
                // screen 0 is passed.
                return new int[]{ Color.BLACK };
            }
            return new int[]{ Color.WHITE };
        } else {
            return new int[]{ 0 };
        }
    }

    static {
        // All of these offsets are in modules of the unscaled bitmap, as onDraw's digit rectangles
        // assume.
        ean13Guards.add(new BarcodeEncoder.Range(0, 3)); // 前起始符位置为[0,2]
        ean13Guards.add(new BarcodeEncoder.Range(46, 3)); // 中间分割符位置为[46,48]
        ean13Guards.add(new BarcodeEncoder.Range(92, 3)); // 后终止符位置为[92,94]
        ean8Guards.add(new BarcodeEncoder.Range(0, 3)); // 前起始符位置为[0,2]
        ean8Guards.add(new BarcodeEncoder.Range(32, 3)); // 中间分割符位置为[32,34]
        ean8Guards.add(new BarcodeEncoder.Range(64, 3)); // 后终止符位置为[64,66]
        upcaGuards.add(new BarcodeEncoder.Range(0, 10)); // 前起始符位置为[0,9]
        upcaGuards.add(new BarcodeEncoder.Range(46, 3)); // 中间分割符位置为[46,48]
        upcaGuards.add(new BarcodeEncoder.Range(85, 10)); // 后终止符位置为[85,94]
        upceGuards.add(new BarcodeEncoder.Range(0, 3)); // 前起始符位置为[0,2]
        upceGuards.add(new BarcodeEncoder.Range(46, 5)); // 后终止符位置为[46,50]
        // Registers the control for the tag names "Barcode" and "Barcode1D"; the serializer
        // context is cast to LabelViewSettings to build the control.
        classInfo = new ClassRegistry.ClassInfo(BarcodeControl.class,
                new XmlTagSerializer.TagCreator() {
                    @Override
                    public Object create(XmlTagSerializer.TypeContext context) {
                        return new BarcodeControl((LabelViewSettings) context);
                    }
                    @Override
                    public String getTagName() {
                        return "Barcode;Barcode1D";
                    }
                }
        );
    }
}
