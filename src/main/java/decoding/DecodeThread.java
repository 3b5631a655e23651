/*
 * Owns a looper thread that decodes barcodes with ZXing, plus static helpers that decode a Bitmap
 * synchronously on the caller's thread. The constructor builds one hint map. run() creates a
 * DecodeMessageHandler with that map and opens a latch that awaitHandler waits on, so callers can
 * post only once the handler exists. Camera frames arrive as decode messages, are cropped to the
 * camera framing rectangle and decoded. Each outcome goes back to the result handler as
 * decode_succeeded (with a JPEG thumbnail for frames) or decode_failed, and a quit message stops
 * the looper.
 */
package decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.res3.ViewIds;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import com.syrovia.basescanner.camera.CameraManager;
import com.syrovia.basescanner.decode.DecodeFormatManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 解码的线程
 */
public final class DecodeThread extends Thread {
    /**
     * Counted down once in run() after messageHandler is assigned, which also makes that
     * assignment visible to threads returning from await.
     */
    private final CountDownLatch handlerReady;
    private final Handler resultHandler;
    private final Map decodeHints;
    private Handler messageHandler;

    @SuppressWarnings({"rawtypes", "unchecked"})
    DecodeThread(Handler resultHandler, Collection decodeFormats, Map baseHints, String characterSet, ResultPointCallback resultPointCallback) {
        this.resultHandler = resultHandler;
        handlerReady = new CountDownLatch(1);
        // EnumMap keyed by DecodeHintType, so putAll throws a ClassCastException if baseHints
        // holds keys of another type.
        decodeHints = new EnumMap(DecodeHintType.class);
        if (baseHints != null) {
            decodeHints.putAll(baseHints);
        }
        // 未指定格式时使用默认的全部格式
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            // A fresh EnumSet replaces the parameter, so an empty collection passed in by the
            // caller is left untouched; the default is the union of six format groups.
            decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(DecodeFormatManager.PRODUCT_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.INDUSTRIAL_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.AZTEC_FORMATS);
            decodeFormats.addAll(DecodeFormatManager.PDF417_FORMATS);
        }
        decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if(resultPointCallback!=null){
            decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
    }
    /**
     * 解码图片
     *
     * @param bitmap 图片
     */
    public static Result decodeBitmap(Bitmap bitmap){
        // Null hints mean MultiFormatReader tries its default formats.
        return decodeBitmapWithHints(bitmap, null);
    }
    /**
     * 解码图片
     *
     * @param bitmap 图片
     * @param hints 提示
     */
    @SuppressWarnings("rawtypes")
    public static Result decodeBitmapWithHints(Bitmap bitmap, Map hints){
        try {
            // bitmap must be non-null; getPixels copies w*h ARGB values, e.g. 4 million ints for a
            // 2000x2000 image.
            final int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
            // 尝试解码
            MultiFormatReader reader = new MultiFormatReader();
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 解码图片
     *
     * @param bitmap 图片
     * @param formats 构造格式参数
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Result decodeBitmapWithFormats(Bitmap bitmap, BarcodeFormat... formats) {
        Map hints = new HashMap();
        List<BarcodeFormat> formatList  = new ArrayList<>();
        for(BarcodeFormat f : formats)
            formatList.add(f);
        // POSSIBLE_FORMATS receives exactly the given formats, in call order.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formatList);
        return decodeBitmapWithHints(bitmap, hints);
    }
    /**
     * 解码二维码
     *
     * @param bitmap 图片
     */
    public static Result decodeQrBitmap(Bitmap bitmap){
        return decodeBitmapWithFormats(bitmap, BarcodeFormat.QR_CODE);
    }
    /**
     * Blocks until run() has published the handler; an interrupt ends the wait early and may
     * return null.
     */
    Handler awaitHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException ignored) { }
        return messageHandler;
    }

    @Override
    public void run() {
        // Looper.prepare must run before the Handler is built, so that the handler binds to this
        // thread's queue; loop() then blocks until quit.
        Looper.prepare();
        messageHandler = new DecodeMessageHandler(resultHandler, decodeHints);
        handlerReady.countDown();
        Looper.loop();
    }

    /**
     * Runs on the decode thread, where every decode and reply happens, so the reader below is used
     * by that one thread.
     */
    static final class DecodeMessageHandler extends Handler {
        private final MultiFormatReader multiFormatReader;
        private final Handler replyHandler;
        /**
         * Cleared by quit, so any message dispatched afterwards is ignored.
         */
        private boolean running = true;

        @SuppressWarnings("rawtypes")
        DecodeMessageHandler(Handler resultHandler, Map hints) {
            multiFormatReader = new MultiFormatReader();
            multiFormatReader.setHints(hints);
            replyHandler = resultHandler;
        }

        /**
         * Renders a grayscale thumbnail of the cropped source and stores it as JPEG at quality 50,
         * together with its width ratio; e.g. a 300-pixel thumbnail of a 600-pixel source gives
         * 0.5.
         */
        private void packPreview(PlanarYUVLuminanceSource src, Bundle bundle) {
            int[] pixels = src.renderThumbnail();
            int w = src.getThumbnailWidth();
            int h = src.getThumbnailHeight();
            Bitmap bitmap = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            bundle.putByteArray("barcode_bitmap", baos.toByteArray());
            bundle.putFloat("barcode_scaled_factor", (float) w / src.getWidth());
        }

        /**
         * 解码
         *
         * @param source 二维码源
         */
        private Result decodeSource(PlanarYUVLuminanceSource source) {
            if(source==null) {
                return null;
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // decodeWithState reuses the hints set once in the constructor. Every exception
                // counts as no result, and reset in finally clears per-decode state either way.
                return multiFormatReader.decodeWithState(bitmap);
            } catch(Exception x) {
                return null;
            } finally {
                multiFormatReader.reset();
            }
        }

        private void decodeFrame(byte[] data, int width, int height) {
            if (replyHandler == null) {
                return;
            }
            CameraManager cameraManager = CameraManager.getInstance();
            // arg1 and arg2 of the decode message give the frame size. The source is cropped to
            // the framing rectangle and may be null, which decodeSource reports as no result.
            PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(data, width, height, cameraManager.getFramingRect());
            Result rawResult = decodeSource(source);
            if (rawResult != null) {
                Message message = Message.obtain(replyHandler, ViewIds.decode_succeeded, rawResult);
                Bundle bundle = new Bundle();
                // The thumbnail is built only for successes; the result itself travels as
                // message.obj.
                packPreview(source, bundle);
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message message = Message.obtain(replyHandler, ViewIds.decode_failed);
                message.sendToTarget();
            }
        }
        private void decodeBitmapAndReply(Bitmap bitmap, Handler replyHandler){
            if (replyHandler == null) {
                return;
            }
            // Uses the static decoder with null hints, so the formats, character set and point
            // callback from the constructor do not apply to bitmaps.
            Result result = decodeBitmap(bitmap);
            if(result!=null) {
                Message message = Message.obtain(replyHandler, ViewIds.decode_succeeded, result);
                // No bundle is attached, so the receiving side gets no thumbnail.
                message.sendToTarget();
            } else {
                Message message = Message.obtain(replyHandler, ViewIds.decode_failed);
                message.sendToTarget();
            }
        }

        @Override
        public void handleMessage(Message message) {
            if (!running) {
                return;
            }
            int messageId = message.what;
            if (messageId == ViewIds.decode) {
                decodeFrame((byte[])message.obj, message.arg1, message.arg2);
            }
            else if(messageId == ViewIds.decode_bitmap) {
                decodeBitmapAndReply((Bitmap) message.obj, replyHandler);
            }
            else if (messageId == ViewIds.quit) {
                // running is cleared before the looper quits, so nothing further is decoded on
                // this thread.
                running = false;
                Looper.myLooper().quit();
            }
        }
    }
}
