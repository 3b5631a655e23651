/*
 * Represents a two-dimensional code that encodes its display content as a QR code, PDF417 or Data
 * Matrix symbol. createEncodedMatrix picks the encoder and its ZXing hints from the code-type and
 * related properties, renderBitmap turns the matrix into a bitmap, and onDraw scales and aligns
 * that bitmap inside the control. On-screen bitmaps are cached per color key in bitmapCache, while
 * print and share renders are built fresh and recycled after drawing. Most property changes
 * re-encode the content to update the stored size and drop the cached bitmap for the current
 * colors.
 */
package com.syrovia.editor.label.control;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;

import com.syrovia.common.DzConfig;
import com.syrovia.common.EnumUtils;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.google.zxing.EncodeHintType;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.syrovia.barcode.encoder.BaseEncoder;
import com.syrovia.barcode.encoder.DataMatrixEncoder;
import com.syrovia.barcode.encoder.EncodeResult;
import com.syrovia.barcode.encoder.PDF417Encoder;
import com.syrovia.barcode.encoder.QRCodeEncoder;

import com.google.zxing.pdf417.encoder.Dimensions;

import app.res4.StringResourceIds;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.observe.ClassRegistry;
import app.observe.Property;
import app.observe.XmlTagSerializer;

/**
 * 二维码
 */
public class QRCodeControl extends ContentControl {

    /**
     * Read once when the class loads and shown as the display content whenever the real content is
     * empty.
     */
    public static final String emptyHintText = DzConfig.getString(StringResourceIds.DzLabelEditor_empty_qrcode_hint);
    /**
     * Dots per module used when converting an encoded matrix's size to millimetres, with 1 as the
     * fallback value.
     */
    public static final int minBarDots = DzConfig.getIntOr(StringResourceIds.DzLabelEditor_min_bar_dots, 1);

    /**
     * Each constant carries a fixed integer through HasValue, separate from its ordinal.
     */
    public enum CodeType implements EnumUtils.HasValue {
        QRCode(0), PDF417(1), DataMatrix(2);

        final int value;

        CodeType(int value) {
            this.value = value;
        }

        @Override
        public int value() {
            return value;
        }
    }

    /**
     * Chosen only for Data Matrix, where createEncodedMatrix maps Square and Rectangle to forced
     * shapes and None to no forced shape.
     */
    public enum DMCodeShape implements EnumUtils.HasValue {
        None(0), Square(1), Rectangle(2);

        final int value;

        DMCodeShape(int value) {
            this.value = value;
        }

        @Override
        public int value() {
            return value;
        }
    }

    /**
     * Each level maps one to one onto the ZXing error-correction level that is sent as a QR hint.
     */
    public enum EccLevel implements Serializable {
        Low(ErrorCorrectionLevel.L), Middle(ErrorCorrectionLevel.M),
        Quality(ErrorCorrectionLevel.Q), High(ErrorCorrectionLevel.H);

        final ErrorCorrectionLevel errorCorrectionLevel;

        EccLevel(ErrorCorrectionLevel errorCorrectionLevel) {
            this.errorCorrectionLevel = errorCorrectionLevel;
        }

        public ErrorCorrectionLevel getErrorCorrectionLevel() {
            return errorCorrectionLevel;
        }
    }

    /**
     * The value is passed as the QR MARGIN hint, so Zone4 asks for a quiet zone four modules wide
     * and None for no margin.
     */
    public enum ZoneSize implements EnumUtils.HasValue {
        None(0), Zone2(2), Zone4(4);

        final int value;

        ZoneSize(int value) {
            this.value = value;
        }

        @Override
        public int value() {
            return value;
        }
    }

    /**
     * 宽度
     */

    public static final Property widthProperty3 = new Property(QRCodeControl.class, widthProperty, 10.0);

    /**
     * 高度
     */
    public static final Property heightProperty3 = new Property(QRCodeControl.class, heightProperty, 10.0);
    /**
     * 水平对齐
     */
    public static final Property horizontalAlignmentProperty = new Property(QRCodeControl.class, horAlignmentProperty, HorizontalAlignment.Center);
    /**
     * 垂直对齐
     */
    public static final Property verticalAlignmentProperty = new Property(QRCodeControl.class, verAlignmentProperty, VerticalAlignment.Center);
    /**
     * 密闭区大小
     */
    public static final Property zoneSizeProperty = new Property(QRCodeControl.class, "zoneSize", ZoneSize.values(), ZoneSize.None, 2);
    /**
     * 纠错等级
     */
    public static final Property eccLevelProperty = new Property(QRCodeControl.class, "eccLevel", EccLevel.values(), EccLevel.Low, 2);
    /**
     * 码类型
     */
    public static final Property codeTypeProperty = new Property(QRCodeControl.class, "type", CodeType.values(), CodeType.QRCode, 34);
    /**
     * 版本
     */
    public static final Property versionProperty = new Property(QRCodeControl.class, "version", 0, 2);
    /**
     * 模式
     */
    public static final Property modeProperty = new Property(QRCodeControl.class, "mode", 0, 2);
    /**
     * 掩码
     */
    public static final Property maskProperty = new Property(QRCodeControl.class, "mask", -1, 2);
    /**
     * DM码形状属性
     */
    public static final Property dmCodeShapeProperty = new Property(QRCodeControl.class, "dmCodeShape", DMCodeShape.values(), DMCodeShape.None, 2);
    /**
     * 水印模式
     */
    public static final Property waterMarkModeProperty = new Property(QRCodeControl.class, "waterMarkMode", -1, 34);
    /**
     * 水印种子
     */
    public static final Property waterMarkSeedProperty = new Property(QRCodeControl.class, "waterMarkSeed", 0, 2);

    /**
     * Either tag name, Qrcode or Barcode2D, builds this control.
     */
    protected static final ClassRegistry.ClassInfo classInfo = new ClassRegistry.ClassInfo(QRCodeControl.class, new XmlTagSerializer.TagCreator() {

        @Override
        public String getTagName() {
            return "Qrcode;Barcode2D";
        }

        @Override
        public Object create(XmlTagSerializer.TypeContext ctx) {
            return new QRCodeControl((LabelViewSettings) ctx);
        }
    });
    /**
     * Cleared whenever setContent runs, which then reports a change if it had been set.
     */
    protected Object rawBytes;
    /**
     * Created on first use; maps a color key (hex color plus _B or _F) to the bitmap rendered for
     * screen in that color.
     */
    protected Map bitmapCache;

    public QRCodeControl(LabelViewSettings settings) {
        super(settings);
    }

    @Override
    protected void clearPropertyState(Property prop) {
        super.clearPropertyState(prop);

        // Position and draw-color changes return here, before the symbol is re-encoded and before
        // any cache entry is dropped.
        if (prop == xOrYProperty || prop == drawColorProperty)
            return;

        // Removes the cached bitmap for the current colors so the next screen draw renders again.
        markAsInternal();

        // The stored size is the matrix size in dots times minBarDots, converted to millimetres;
        // e.g. a 21x21 matrix with minBarDots 2 converts 42 dots each way. A null result or matrix
        // sets 0x0.
        EncodeResult result = createEncodedMatrix();
        if (result != null && result.matrix != null) {
            setStoredSize(getManager().toMillimetersInt(result.width * minBarDots), getManager().toMillimetersInt(result.height * minBarDots));
        } else
            setStoredSize(0, 0);

    }

    /**
     * 获取绘图的颜色
     *
     * @param printing 是否是打印绘图的颜色
     * @return 绘图的颜色
     */
    @Override
    protected int[] getBackgroundColors(boolean printing) {
        // When printing, anti-color gives black and normal gives white. On screen, normal is fully
        // transparent and anti-color uses the base background.
        if (printing) {
            return isAntiColor() ? new int[]{Color.BLACK} : new int[]{Color.WHITE};
        }

        if (!isAntiColor())
            return new int[]{0x00000000};

        return super.getBackgroundColors(false);
    }

    /**
     * Reads the stored code type as a CodeType, which createEncodedMatrix uses to pick the
     * encoder.
     */
    public CodeType getCodeType() {
        return (CodeType) getEnumOf(CodeType.values(), codeTypeProperty);
    }

    @Override
    public ClassRegistry.ClassInfo getTypeInfo() {
        return classInfo;
    }

    public DMCodeShape getDmCodeShape() {
        return (DMCodeShape) getEnumOf(DMCodeShape.values(), dmCodeShapeProperty);
    }

    public EccLevel getEccLevel() {
        return (EccLevel) getEnumOf(EccLevel.values(), eccLevelProperty);
    }

    public int getMask() {
        return getInt(maskProperty);
    }

    public int getMode() {
        return getInt(modeProperty);
    }

    public int getVersion() {
        return getInt(versionProperty);
    }

    public int getWaterMarkMode() {
        return getInt(waterMarkModeProperty);
    }

    public int getWaterMarkSeed() {
        return getInt(waterMarkSeedProperty);
    }

    public ZoneSize getZoneSize() {
        return (ZoneSize) getEnumOf(ZoneSize.values(), zoneSizeProperty);
    }

    @Override
    public String getDisplayContent() {

        String content = super.getDisplayContent();
        // Empty content bound to an Excel data source is returned as it is, instead of being
        // replaced by the placeholder.
        if (TextUtils.isEmpty(content) && hasDataSource() && getContentType() == ContentType.Excel) {
            return content;
        }

        if (TextUtils.isEmpty(content))
            return getPlaceholderText();
        else {
            // Trimmed text is used only when it parses as a URI with a host, so spaces around a
            // link are not encoded; any other content keeps its whitespace.
            String trimmed = content.trim();
            return StringUtils.hasUriHost(trimmed) ? trimmed : content;
        }
    }

    @Override
    public String getPlaceholderText() {
        return emptyHintText;
    }

    /**
     * 获取填充色
     *
     * @param printing 是否是打印填充的颜色
     * @return 填充的颜色
     */
    @Override
    protected int[] getFillColors(boolean printing) {
        return printing || !isAntiColor() ? super.getFillColors(printing) : new int[]{LabelViewSettings.defaultInstance.copies};
    }

    /**
     * The default is square, with height equal to the default width.
     */
    public double getDefaultHeight() {
        return getDefaultWidth();
    }

    /**
     * Outside a group: 40% of height for wide labels, 40% of width for tall ones, otherwise 30% of
     * the smaller side; e.g. a 40x30 label that is neither gives 9. Inside a group it is 10.
     */
    public double getDefaultWidth() {
        if (!isGrouped()) {
            LabelControl root = (LabelControl) getDocument().getRootControl();
            double size;
            double r = 0.4;
            if (root.isWide())
                size = root.getHeight();
            else if (!root.isTall()) {
                size = Math.min(root.getWidth(), root.getHeight());
                r = 0.3;
            } else
                size = root.getWidth();

            return size * r;
        } else
            return 10;
    }

    /**
     * Takes a raw int rather than a CodeType and passes it straight to the property.
     */
    public boolean setCodeType(int value) {
        return setPropertyValue(codeTypeProperty, value);
    }

    @Override
    public boolean setContent(String value) {
        // Dropping rawBytes counts as a change, so the result is true even when the text itself is
        // unchanged.
        boolean changed = rawBytes != null;
        rawBytes = null;
        return super.setContent(value) || changed;
    }

    /**
     * Resets an unmatched ECC level to Low and an unmatched zone size to None; other properties in
     * the list, and a null list, have no effect.
     */
    @Override
    public void onUnmatchedProperties(List props) {
        if (props != null) {
            Iterator i = props.iterator();
            while (i.hasNext()) {
                Property p = (Property) i.next();
                if (p == eccLevelProperty)
                    setEccLevel(EccLevel.Low);
                else if (p == zoneSizeProperty)
                    setZoneSize(ZoneSize.None);
            }
        }
    }

    @Override
    protected boolean isPersistable(Property prop) {
        // 对齐属性不参与序列化
        if (prop == horizontalAlignmentProperty || prop == verticalAlignmentProperty)
            return false;

        return super.isPersistable(prop);
    }

    protected Bitmap getCachedBitmap() {
        if (bitmapCache == null)
            bitmapCache = new HashMap();

        // The key follows the color the modules use on screen: the background with _B under
        // anti-color, the fill with _F otherwise, so each color gets its own entry.
        String cacheKey;
        if (isAntiColor())
            cacheKey = IntValue.intToHex(getBackgroundColors(false)[0]) + "_B";
        else
            cacheKey = IntValue.intToHex(getFillColors(false)[0]) + "_F";

        Bitmap result = (Bitmap) bitmapCache.get(cacheKey);
        if (result == null) {
            // A null render, from empty content or a failed encode, is not stored, so the next
            // call encodes again.
            result = renderBitmap(createEncodedMatrix(), false);
            if (result != null)
                bitmapCache.put(cacheKey, result);
        }

        return result;
    }

    public boolean setDmCodeShape(int value) {
        return setPropertyValue(dmCodeShapeProperty, value);
    }

    public boolean setEccLevel(EccLevel value) {
        return setPropertyValue(eccLevelProperty, value);
    }

    public boolean setMask(int value) {
        return setInt(maskProperty, value);
    }

    public boolean setMode(int value) {
        return setInt(modeProperty, value);
    }

    public boolean setVersion(int value) {
        return setInt(versionProperty, value);
    }

    public boolean setWaterMarkMode(int value) {
        return setPropertyValue(waterMarkModeProperty, value);
    }

    public boolean setWaterMarkSeed(int value) {
        return setPropertyValue(waterMarkSeedProperty, value);
    }

    public boolean setZoneSize(ZoneSize value) {
        return setPropertyValue(zoneSizeProperty, value);
    }

    @Override
    protected void onDraw(DrawContext context) {

        super.onDraw(context);

        Bitmap bitmap = getCachedBitmap();
        // Print and share always re-encode and render with printing colors instead of using the
        // screen cache; a cache miss also re-encodes, with screen colors.
        if (bitmap == null || context.result == DrawResult.Print || context.result == DrawResult.Share) {
            EncodeResult result = createEncodedMatrix();
            if (result != null && result.matrix != null)
                bitmap = renderBitmap(result, context.result == DrawResult.Print || context.result == DrawResult.Share);
            else
                bitmap = null;
        }

        if (bitmap != null) {
            int backgroundWidth, backgroundHeight;

            // QR codes fit a square based on the shorter side of the box; the 0.0001 added before
            // each int cast keeps values such as 59.99999 from truncating down a pixel.
            if (getCodeType() == CodeType.QRCode) {

                if (context.pixelWidth < context.pixelHeight)
                    backgroundWidth = backgroundHeight = (int) (context.pixelWidth + 0.0001);
                else
                    backgroundWidth = backgroundHeight = (int) (context.pixelHeight + 0.0001);

                float acc = (float) backgroundWidth / (float) bitmap.getWidth();

                // 放大倍数较小时取整数倍，避免模块大小不一
                if (acc < 2.5f) {
                    acc = (int) (acc + 0.0001);
                    backgroundWidth = bitmap.getWidth() * (int) acc;
                    backgroundHeight = backgroundWidth;
                }
            } else {
                // Other types keep the bitmap's aspect ratio: when the box is relatively wider
                // than the bitmap, the height limits the size, otherwise the width does.
                if (context.pixelWidth / context.pixelHeight > (float) bitmap.getWidth() / (float) bitmap.getHeight()) {
                    // 按高度缩放
                    backgroundHeight = (int) (context.pixelHeight + 0.0001);
                    // Integer math; e.g. a height of 100 for a 60x20 bitmap gives a width of 300,
                    // and the scale of 5 is kept as it is.
                    backgroundWidth = backgroundHeight * bitmap.getWidth() / bitmap.getHeight();
                    float acc = (float) backgroundHeight / (float) bitmap.getHeight();
                    if (acc < 2.5f) {
                        // The same whole-number snapping as for QR codes, applied to both sides so
                        // the ratio is kept.
                        backgroundWidth = bitmap.getWidth() * (int) (acc + 0.0001);
                        backgroundHeight = bitmap.getHeight() * (int) (acc + 0.0001);
                    }
                } else {
                    // 按宽度缩放
                    backgroundWidth = (int) (context.pixelWidth + 0.0001);
                    backgroundHeight = backgroundWidth * bitmap.getHeight() / bitmap.getWidth();
                    float acc = (float) backgroundWidth / (float) bitmap.getWidth();
                    if (acc < 2.5f) {
                        backgroundWidth = bitmap.getWidth() * (int) (acc + 0.0001);
                        backgroundHeight = bitmap.getHeight() * (int) (acc + 0.0001);
                    }

                }
            }
            int lbx, lby, rtx, rty;
            // Offsets place the drawn rect inside the box; centering truncates half the space left
            // over, and a drawn size larger than the box gives a negative offset.
            switch (getHorAlignment()) {
                case Left:
                    lbx = 0;
                    break;
                case Right:
                    lbx = (int) (context.pixelWidth - backgroundWidth);
                    break;
                default:
                    lbx = (int) ((context.pixelWidth - backgroundWidth) / 2f);
                    break;
            }

            switch (getVerAlignment()) {
                case Bottom:
                    lby = (int) (context.pixelHeight - backgroundHeight);
                    break;
                case Top:
                    lby = 0;
                    break;
                default:
                    lby = (int) ((context.pixelHeight - backgroundHeight) / 2f);
                    break;
            }

            rtx = lbx + backgroundWidth;
            rty = lby + backgroundHeight;

            // A null source rect draws the whole bitmap, scaled into the target rect.
            context.canvas.drawBitmap(bitmap, null, new Rect(lbx, lby, rtx, rty), context.paint);
        }

        // Only bitmaps built for this draw are recycled, and the cached one stays in use; the
        // check calls getCachedBitmap again, which renders and caches if the entry is missing.
        if (bitmap != null && bitmap != getCachedBitmap())
            bitmap.recycle();
    }

    @Override
    public void markAsInternal() {

        super.markAsInternal();

        // Until the first cached render there is no map, so there is nothing to drop.
        if (bitmapCache == null)
            return;

        String cacheKey;
        if (isAntiColor())
            cacheKey = IntValue.intToHex(getBackgroundColors(false)[0]) + "_B";
        else
            cacheKey = IntValue.intToHex(getFillColors(false)[0]) + "_F";
        // Only the entry for the current colors is removed; entries under other color keys stay in
        // the map.
        bitmapCache.remove(cacheKey);
    }

    protected Bitmap renderBitmap(EncodeResult result, boolean printing) {
        if (result == null || result.matrix == null)
            return null;

        getManager();
        // The first fill color and the first background color for the given mode go to
        // BaseEncoder.createBitmap in that order.
        int backgroundColor = getFillColors(printing)[0];
        int qrcodeColor = getBackgroundColors(printing)[0];
        return BaseEncoder.createBitmap(result.matrix, backgroundColor, qrcodeColor);
    }

    protected EncodeResult createEncodedMatrix() {
        // Null is returned only when the display content itself is empty, as in the Excel
        // data-source case, or when the code type matches no branch.
        if (StringUtils.isEmpty(getDisplayContent()))
            return null;

        Map<EncodeHintType, Object> hints = new HashMap<>();
        CodeType codeType = getCodeType();
        if (codeType == CodeType.QRCode) {
            EccLevel eccLevel = getEccLevel();
            hints.put(EncodeHintType.ERROR_CORRECTION, eccLevel.getErrorCorrectionLevel());
            hints.put(EncodeHintType.MARGIN, getZoneSize().value());

            int version = getVersion();
            // Optional QR hints are passed only when in range: version 1-40 and mask 0-7.
            // Out-of-range values leave the choice to the writer.
            if (version >= 1 && version <= 40)
                hints.put(EncodeHintType.QR_VERSION, version);

            int mask = getMask();
            if (mask >= 0 && mask <= 7)
                hints.put(EncodeHintType.QR_MASK_PATTERN, mask);

            // ZXing 3.5.3 has no hint for a forced mode, raw bytes or a watermark.
            return new QRCodeEncoder(hints).encode(getDisplayContent());
        } else if (codeType == CodeType.PDF417) {
            // PDF417 ignores the QR settings and uses fixed hints: no margin, error-correction
            // level 2, and between 2 and 30 columns and rows.
            hints.put(EncodeHintType.MARGIN, 0);
            hints.put(EncodeHintType.ERROR_CORRECTION, 2);
            hints.put(EncodeHintType.PDF417_DIMENSIONS, new Dimensions(2, 30, 2, 30));

            return new PDF417Encoder(hints).encode(getDisplayContent());
        } else if (codeType == CodeType.DataMatrix) {
            // Maps the shape property onto the ZXing shape hint; None, like any other value,
            // leaves the shape to the encoder.
            switch (getDmCodeShape()) {
                case Square:
                    hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
                    break;
                case Rectangle:
                    hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
                    break;
                default:
                    hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_NONE);
                    break;
            }

            return new DataMatrixEncoder(hints).encode(getDisplayContent());
        } else
            return null;
    }
}
