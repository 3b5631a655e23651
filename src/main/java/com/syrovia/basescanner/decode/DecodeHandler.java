/*
 * Runs barcode decoding on camera preview frames or on single bitmaps and reports each outcome to
 * a DecodeListener. The constructor starts a DecodeThread, starts the camera preview and asks for
 * a frame to be sent to the worker's handler. The worker posts success or failure back to this
 * handler, which stores the thumbnail and scale factor and then calls the listener.
 * restartPreviewAndDecode requests the next frame, decodeBitmap queues a still image, executeDelay
 * schedules a callback on this handler's thread, and quitSynchronously stops the preview and the
 * worker.
 */
package com.syrovia.basescanner.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.syrovia.basescanner.R;
import com.syrovia.basescanner.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.Map;

public final class DecodeHandler extends Handler
{
    private final DecodeThread      decodeThread;
    private final DecodeListener    mListener;

    /**
     * Ratio of thumbnail width to decoded frame width from the last success; it is reset to 1.0
     * before each result is read, so a failure leaves it at 1.0.
     */
    private float                   scaleFactor = 1.0f;
    /**
     * Mutable copy of the last success's thumbnail, or null when that result carried none or the
     * last decode failed.
     */
    private Bitmap                  barcode;

    public DecodeHandler( DecodeListener listener, Collection<BarcodeFormat> decodeFormats,
            Map<DecodeHintType,?> baseHints, String characterSet, ResultPointCallback resultPointCallback )
    {
        mListener = listener;
        decodeThread = new DecodeThread( this, decodeFormats, baseHints, characterSet, resultPointCallback );
        decodeThread.start();

        // Start ourselves capturing previews and decoding.
        CameraManager cameraManager = CameraManager.get();
        if( cameraManager != null )
        {
            cameraManager.startPreview();
            // getHandler blocks until the worker thread has built its handler, so the frame
            // request always has a target.
            cameraManager.requestPreviewFrame( decodeThread.getHandler(), R.id.decode );
        }
    }

    @Override
    public void handleMessage( Message message )
    {
        if( message.what == R.id.decode_succeeded )
        {
            Bundle bundle = message.getData();

            // Both values are reset first, so a success whose bundle lacks a thumbnail does not
            // expose the previous result's image.
            scaleFactor = 1.0f;
            barcode = null;

            if( bundle != null )
            {
                byte[] compressedBitmap = bundle.getByteArray( DecodeThread.BARCODE_BITMAP );
                if( compressedBitmap != null )
                {
                    barcode = BitmapFactory.decodeByteArray( compressedBitmap, 0, compressedBitmap.length, null );
                    // Mutable copy:
                    barcode = barcode.copy( Bitmap.Config.ARGB_8888, true );
                }
                scaleFactor = bundle.getFloat( DecodeThread.BARCODE_SCALED_FACTOR );
            }
            // The listener runs after barcode and scaleFactor are updated, so it can read them
            // through the getters.
            onDecodeComplate( (Result) message.obj );
        }
        else if( message.what == R.id.decode_failed )
        {
            barcode = null;
            scaleFactor = 1.0f;
            onDecodeComplate( null );
        }
        else if( message.what == R.id.execute_delay )
        {
            // Nothing runs if executeDelay was never called.
            if( executor != null )
                executor.execute();
        }
    }

    private void onDecodeComplate( Result result )
    {
        if( mListener != null )
            mListener.onComplete( result );
    }

    public void quitSynchronously()
    {
        CameraManager cameraManager = CameraManager.get();
        if( cameraManager != null )
        {
            cameraManager.stopPreview();
        }
        // Quit goes through the worker's queue, so a frame decode that is already running finishes
        // before the looper stops.
        Message quit = Message.obtain( decodeThread.getHandler(), R.id.quit );
        quit.sendToTarget();
        try
        {
            // Wait at most half a second
            decodeThread.join( 500L );
        }
        catch( InterruptedException e )
        {
        }

        // Be absolutely sure we don't send any queued up messages
        removeMessages( R.id.decode_succeeded );
        removeMessages( R.id.decode_failed );
    }

    private DelayExecutor executor;

    public void executeDelay( DelayExecutor exec, long delayMillis )
    {
        // Only one executor is kept: a second call before the first delay fires replaces it, and
        // both pending messages then run the new one.
        executor = exec;
        Message message = Message.obtain( DecodeHandler.this, R.id.execute_delay );
        if( delayMillis > 0 )
            sendMessageDelayed( message, delayMillis );
        else
            sendMessage( message );
    }

    public void restartPreviewAndDecode()
    {
        // Continue capturing camera frames
        CameraManager cameraManager = CameraManager.get();
        if( cameraManager != null )
            cameraManager.requestPreviewFrame( decodeThread.getHandler(), R.id.decode );
    }

    /**
     * A null bitmap is reported as a failure at once on the caller's thread, without touching the
     * worker. Otherwise the worker decodes the bitmap and replies with decode_succeeded or
     * decode_failed, and such a success carries no thumbnail.
     */
    public void decodeBitmap( Bitmap bitmap )
    {
        if( bitmap == null )
        {
            if( mListener != null )
                mListener.onComplete( null );
        }
        else
        {
            // Hand the bitmap to the decode thread
            Message message = decodeThread.getHandler().obtainMessage( R.id.decode_bitmap, bitmap );
            message.sendToTarget();
        }
    }

    public static interface DecodeListener
    {
        void onComplete( Result result );
    }

    public static interface DelayExecutor
    {
        void execute();
    }

    public Bitmap getBarcode()
    {
        return barcode;
    }

    public float getScaleFactor()
    {
        return scaleFactor;
    }
}
