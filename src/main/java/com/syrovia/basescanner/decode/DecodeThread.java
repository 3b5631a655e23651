/*
 * Owns a looper thread that decodes camera preview frames and still bitmaps with ZXing and posts
 * each outcome to the handler given at construction. The constructor merges the caller's hints
 * with the format list, character set and point callback. run() then creates a DecodeWorkHandler
 * on the new thread and opens a latch, so getHandler, which blocks on it, can hand that handler to
 * callers. Frame and bitmap messages are decoded one at a time on that thread, and a quit message
 * stops it. The static decodeBitmap methods decode a Bitmap on the calling thread with a fresh
 * reader.
 */
package com.syrovia.basescanner.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrovia.basescanner.R;
import com.syrovia.basescanner.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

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
 * This thread does all the heavy lifting of decoding the images.
 */
public final class DecodeThread extends Thread
{

    // bundle
    public static final String      BARCODE_BITMAP = "barcode_bitmap";
    /**
     * Together with BARCODE_BITMAP, this is the bundle key sent with each successful frame decode;
     * it holds the ratio of thumbnail width to frame width.
     */
    public static final String      BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final Map<DecodeHintType,Object> hints;
    private final Handler mainHandler;
    /**
     * Released once by run() after decodeHandler is assigned; getHandler waits on it, which also
     * makes that assignment visible to the waiting thread.
     */
    private final CountDownLatch    handlerInitLatch;
    private Handler                 decodeHandler;

    DecodeThread( Handler mainHandler, Collection<BarcodeFormat> decodeFormats,
            Map<DecodeHintType,?> baseHints, String characterSet,
            ResultPointCallback resultPointCallback )
    {
        this.mainHandler = mainHandler;
        handlerInitLatch = new CountDownLatch( 1 );
        hints = new EnumMap<DecodeHintType,Object>( DecodeHintType.class );
        if( baseHints != null )
            hints.putAll( baseHints );
        // Null or empty formats mean scan for every listed format group; the union goes into a
        // fresh EnumSet.
        if( decodeFormats == null || decodeFormats.isEmpty() )
        {
            decodeFormats = EnumSet.noneOf( BarcodeFormat.class );
            decodeFormats.addAll( DecodeFormatManager.PRODUCT_FORMATS );
            decodeFormats.addAll( DecodeFormatManager.INDUSTRIAL_FORMATS );
            decodeFormats.addAll( DecodeFormatManager.QR_CODE_FORMATS );
            decodeFormats.addAll( DecodeFormatManager.DATA_MATRIX_FORMATS );
            decodeFormats.addAll( DecodeFormatManager.AZTEC_FORMATS );
            decodeFormats.addAll( DecodeFormatManager.PDF417_FORMATS );
        }
        // This is set after putAll, so the format list replaces any POSSIBLE_FORMATS the base
        // hints carried.
        hints.put( DecodeHintType.POSSIBLE_FORMATS, decodeFormats );
        if( characterSet != null )
            hints.put( DecodeHintType.CHARACTER_SET, characterSet );
        if( resultPointCallback != null )
            hints.put( DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback );
    }

    Handler getHandler()
    {
        try
        {
            handlerInitLatch.await();
        }
        catch( InterruptedException ie )
        {
        }
        return decodeHandler;
    }

    @Override
    public void run()
    {
        // prepare must come before the handler is built, because a Handler created without a
        // looper argument binds to the current thread's looper; that keeps the worker's messages
        // on this thread.
        Looper.prepare();
        decodeHandler = new DecodeWorkHandler( mainHandler, hints );
        handlerInitLatch.countDown();
        // Blocks here dispatching messages until the quit message calls quit on this looper, which
        // ends run() and the thread.
        Looper.loop();
    }

    static final class DecodeWorkHandler extends Handler
    {
        /**
         * Cleared on quit, so any message handled afterwards is ignored.
         */
        private boolean                 running = true;
        private final MultiFormatReader multiFormatReader;
        private final Handler           mainHandler;

        DecodeWorkHandler( Handler mainHandler, Map<DecodeHintType,Object> hints )
        {
            multiFormatReader = new MultiFormatReader();
            // The hints are set once, so every frame uses the same formats, character set and
            // point callback; decodeWithState below relies on this preset state.
            multiFormatReader.setHints( hints );
            this.mainHandler = mainHandler;
        }

        @Override
        public void handleMessage( Message message )
        {
            if( !running )
                return;

            if( message.what == R.id.decode )
            {
                // arg1 and arg2 carry the frame's width and height alongside the raw bytes.
                decode( (byte[]) message.obj, message.arg1, message.arg2 );
            }
            else if( message.what == R.id.decode_bitmap )
            {
                decodeBitmap( (Bitmap) message.obj, mainHandler );
            }
            else if( message.what == R.id.quit )
            {
                running = false;
                Looper.myLooper().quit();
            }
        }

        private Result decode( PlanarYUVLuminanceSource source )
        {
            if( source == null )
                return null;

            // HybridBinarizer turns the luminance values into black and white before the reader
            // scans them.
            BinaryBitmap bitmap = new BinaryBitmap( new HybridBinarizer( source ) );

            try
            {
                return multiFormatReader.decodeWithState( bitmap );
            }
            catch( Exception e )
            {
                // Any failure, including not finding a code, comes back as null, which the caller
                // turns into decode_failed.
                return null;
            }
            finally
            {
                // Reset runs after every attempt, hit or miss, so state from one frame does not
                // carry into the next.
                multiFormatReader.reset();
            }
        }

        /**
         * Decode a camera preview frame.
         */
        private void decode( byte[] data, int width, int height )
        {
            if( mainHandler == null )
                return;

            CameraManager cameraManager = CameraManager.get();
            // The source is built in the camera-to-screen orientation; if it is null,
            // decode(source) returns null and a failure is posted.
            PlanarYUVLuminanceSource src = cameraManager.buildLuminanceSource( data, width, height, cameraManager.cameraToScreenOrientation() );
            Result rawResult = decode( src );

            if( rawResult != null )
            {
                Message message = Message.obtain( mainHandler, R.id.decode_succeeded, rawResult );
                Bundle bundle = new Bundle();
                // Only camera-frame successes carry a thumbnail and a scale factor; bitmap
                // successes send neither.
                bundleThumbnail( src, bundle );
                message.setData( bundle );
                message.sendToTarget();
            }
            else
            {
                Message message = Message.obtain( mainHandler, R.id.decode_failed );
                message.sendToTarget();
            }
        }

        private void bundleThumbnail( PlanarYUVLuminanceSource source, Bundle bundle )
        {
            // ZXing renders a reduced-size ARGB thumbnail of the source region.
            int[] pixels = source.renderThumbnail();
            int width = source.getThumbnailWidth();
            Bitmap bitmap = Bitmap.createBitmap( pixels, 0, width, width, source.getThumbnailHeight(), Bitmap.Config.ARGB_8888 );
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 50 keeps the bytes placed in the Bundle small.
            bitmap.compress( Bitmap.CompressFormat.JPEG, 50, out );
            bundle.putByteArray( BARCODE_BITMAP, out.toByteArray() );
            // Ratio of thumbnail width to source width; for example, a 400-pixel-wide thumbnail of
            // an 800-pixel-wide source gives 0.5.
            bundle.putFloat( BARCODE_SCALED_FACTOR, (float) width / source.getWidth() );
        }

        /**
         * Decode a bitmap.
         */
        private void decodeBitmap( Bitmap bitmap, Handler pMainHandler )
        {
            if( pMainHandler == null )
                return;

            // Uses the static decoder with no hints, so the formats, character set and point
            // callback given to the constructor do not apply here.
            Result rawResult = DecodeThread.decodeBitmap( bitmap );
            if( rawResult != null )
            {
                Message message = Message.obtain( pMainHandler, R.id.decode_succeeded, rawResult );
                message.sendToTarget();
            }
            else
            {
                Message message = Message.obtain( pMainHandler, R.id.decode_failed );
                message.sendToTarget();
            }
        }
    }

    public static Result decodeQrCode( Bitmap src )
    {
        // Limits decoding to QR codes through the varargs overload.
        return decodeBitmap( src, BarcodeFormat.QR_CODE );
    }

    public static Result decodeBitmap( Bitmap src )
    {
        // Null hints let MultiFormatReader try its default set of formats.
        return decodeBitmap( src, (Map<DecodeHintType,?>) null );
    }

    public static Result decodeBitmap( Bitmap src, BarcodeFormat... barcodeFormat )
    {
        // Builds a hint map whose only entry is the given formats, kept in argument order.
        Map<DecodeHintType,?> hints = new HashMap<>();
        List<BarcodeFormat> formats = new ArrayList<>();
        for( BarcodeFormat format : barcodeFormat )
            formats.add( format );
        ( (Map<DecodeHintType,Object>) hints ).put( DecodeHintType.POSSIBLE_FORMATS, formats );
        return decodeBitmap( src, hints );
    }

    public static Result decodeBitmap( Bitmap src, Map<DecodeHintType,?> hints )
    {
        try
        {
            int width = src.getWidth();
            int height = src.getHeight();
            // One int per pixel, so a 640 by 480 bitmap needs 307,200 entries.
            int[] pixels = new int[width * height];
            src.getPixels( pixels, 0, width, 0, 0, width, height );
            RGBLuminanceSource source = new RGBLuminanceSource( width, height, pixels );
            // A new reader per call keeps these static methods independent of the worker's reader.
            MultiFormatReader multiFormatReader = new MultiFormatReader();
            BinaryBitmap bitmap = new BinaryBitmap( new HybridBinarizer( source ) );
            return multiFormatReader.decode( bitmap, hints );
        }
        catch( NotFoundException e )
        {
            // Only a missing code is caught, which leads to the null return; other exceptions
            // reach the caller.
            e.printStackTrace();
        }
        return null;
    }
}
