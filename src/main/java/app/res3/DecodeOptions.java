/*
 * Collects barcode formats, decode hints and an optional character set, then decodes a still image
 * with them. Builder-style setters return this so calls can be chained. decodeBitmap passes the
 * current formats, hints and character set to a new DecodeHandler and turns its result into a
 * ScanCallback call. decodeFile loads a Bitmap from a path and hands it to decodeBitmap.
 */
package app.res3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.google.zxing.Result;
import decoding.DecodeHandler;
import decoding.FormatSets;

public class DecodeOptions extends ScanHelper {
    public static final Set<BarcodeFormat> oneDFormats = FormatSets.ONE_D;
    public static final Set<BarcodeFormat> twoDFormats = FormatSets.TWO_D;
    public static final Set<BarcodeFormat> productFormats = FormatSets.PRODUCT;
    public static final Set<BarcodeFormat> postalFormats = FormatSets.POSTAL;
    public static final Set<BarcodeFormat> hintFormats = FormatSets.HINT;
    public static final Set<BarcodeFormat> matrixFormats = FormatSets.MATRIX;


    /**
     * The union starts as a copy of the product set, and the static block then adds the 1D, 2D and
     * matrix sets; postal and hint formats are not added.
     */
    public static final Set<BarcodeFormat> allFormats = EnumSet.copyOf(productFormats);

    static {
        allFormats.addAll(oneDFormats);
        allFormats.addAll(twoDFormats);
        allFormats.addAll(matrixFormats);

    }

    protected String characterSet;
    protected final Map<DecodeHintType, Object> hints = new HashMap<>();

    /**
     * A HashSet, so adding a format that is already present leaves the set unchanged.
     */
    protected final Set<BarcodeFormat> formats = new HashSet<>();

    /**
     * The given map's entries are copied into this instance's own map, so later changes to the
     * argument do not reach it; null gives empty hints.
     */
    public DecodeOptions(Map<DecodeHintType, ?> hints) {
        setHints(hints);
    }


    public DecodeOptions addFormat(BarcodeFormat format) {
        formats.add(format);
        return this;
    }

    /**
     * A null collection is ignored and the current formats are kept.
     */
    public DecodeOptions addFormats(Collection<BarcodeFormat> formats) {
        if (formats != null) {
            for (BarcodeFormat barcodeFormat : formats) {
                addFormat(barcodeFormat);
            }
        }
        return this;
    }

    public DecodeOptions addHint(final DecodeHintType type, final Object value) {
        hints.put(type, value);
        return this;
    }

    public DecodeOptions setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
        return this;
    }

    /**
     * The formats are cleared before adding, so passing null leaves the set empty.
     */
    public DecodeOptions setFormats(Collection<BarcodeFormat> formats) {
        this.formats.clear();
        return addFormats(formats);
    }

    /**
     * The old hints are replaced, not merged: passing null clears them all.
     */
    public DecodeOptions setHints(Map<DecodeHintType, ?> hints) {
        this.hints.clear();
        if (hints != null) {

            for (Map.Entry<DecodeHintType, ?> entry : hints.entrySet()) {
                addHint(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }


    /**
     * 解析Bitmap
     *
     * @param bitmap   带解析的Bitmap
     * @param callback 结果回调
     */
    public void decodeBitmap(Bitmap bitmap, ScanHelper.ScanCallback callback) {
        // With no callback, no decoding is done and the method returns silently.
        if (callback == null) {
            return;
        }
        // DecodeHandler reports failure as a null Result, which becomes onError(null); anything
        // else is wrapped in a ScanResult.
        new DecodeHandler(new DecodeHandler.ResultCallback() {
            @Override
            public void onResult(Result data) {
                if (data == null) {
                    callback.onError(null);
                } else {
                    callback.onResult(new ScanResult(data));
                }
            }
        }, formats, hints, characterSet, null).decodeBitmap(bitmap);
    }

    /**
     * 解析Bitmap
     *
     * @param filePath 带解析的Bitmap对应的文件路径
     * @param callback 结果回调
     */
    public void decodeFile(String filePath, ScanHelper.ScanCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            callback.onError(null);
            return;
        }

        try {
            Bitmap bitmap;
            // BitmapFactory returns null when the file cannot be decoded; that null is passed on
            // to decodeBitmap unchanged.
            bitmap = BitmapFactory.decodeFile(filePath);
            decodeBitmap(bitmap, callback);
        } catch (Exception e) {
            callback.onError(e);
        }
    }

}
