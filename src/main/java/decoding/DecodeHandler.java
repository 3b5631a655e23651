/*
 * Runs barcode decoding on a DecodeThread for camera preview frames and for single bitmaps, and
 * delivers the results back on this handler's thread. The constructor starts the thread, waits for
 * its handler, starts the camera preview and asks for the first frame. The thread answers with
 * decode_succeeded or decode_failed messages, which handleMessage turns into stored preview state
 * and a ResultCallback call. requestDecode asks for one more frame, decodeBitmap queues a bitmap,
 * and quitDecoding stops the preview and the thread.
 */
package decoding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.res3.ViewIds;

import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;

import com.syrovia.basescanner.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * 解码处理程序
 */
@SuppressWarnings("rawtypes")
public final class DecodeHandler extends Handler {
    private final DecodeThread decodeThread;
    private final ResultCallback resultCallback;
    /**
     * Preview image of the last successful camera decode, as a mutable ARGB_8888 copy; it is null
     * after a failure or when the success carried no image.
     */
    private Bitmap barcodeBitmap;
    /**
     * Thumbnail width divided by the decoded source width, e.g. 300 / 600 = 0.5; it is reset to 1
     * before each result is applied.
     */
    private float scaleFactor = 1.0f;
    /**
     * Single slot used by postTask; a later postTask overwrites it, so every execute_delay message
     * still queued runs the newest task.
     */
    private DelayedTask pendingTask;

    /**
     * 构造函数
     *
     * @param listener 监听函数
     * @param formats 格式
     * @param hints 提示
     * @param characterSet 字符集
     * @param resultPointCallback 结果回调
     */
    public DecodeHandler(final ResultCallback listener, Collection formats, Map hints, String characterSet, ResultPointCallback resultPointCallback) {
        this.resultCallback = listener;
        decodeThread = new DecodeThread(this, formats, hints, characterSet, resultPointCallback);
        decodeThread.start();
        // 解码线程启动后开启相机预览，并请求解码
        CameraManager cameraManager = CameraManager.getInstance();
        if(cameraManager!=null) {
            cameraManager.startPreview();
            // awaitHandler blocks until the decode thread's handler exists, and the frame is
            // delivered to that handler as a decode message.
            cameraManager.requestPreviewFrame(decodeThread.awaitHandler(), ViewIds.decode);
        }
    }

    /**
     * 回调解码结果
     *
     * @param result 结果
     */
    private void notifyResult(Result result){
        if(resultCallback!=null){
            resultCallback.onResult(result);
        }
    }

    /**
     * 解码位图
     *
     * @param image 图片
     */
    public void decodeBitmap(Bitmap image){
        // A null image is answered at once on the caller's thread with a null result, without
        // involving the decode thread.
        if(image==null){
            if(resultCallback!=null)
                resultCallback.onResult(null);
            return;
        }
        Message message = decodeThread.awaitHandler().obtainMessage(ViewIds.decode_bitmap, image);
        message.sendToTarget();
    }

    /**
     * 添加一个【延迟】任务
     *
     * @param task 任务
     * @param delayMillis 延迟毫秒数
     */
    public void postTask(DelayedTask task, long delayMillis){
        pendingTask = task;
        Message message = Message.obtain(this, ViewIds.execute_delay);
        if(delayMillis>0)
            sendMessageDelayed(message, delayMillis);
        else
            sendMessage(message);
    }

    /**
     * 返回最新的条形码位图
     *
     * @return 位图
     */
    public Bitmap getBarcodeBitmap(){ return barcodeBitmap; }
    public float getScaleFactor(){ return scaleFactor; }

    /**
     * 停止【线程】
     */
    public void quitDecoding(){
        CameraManager cameraManager = CameraManager.getInstance();
        // 停止相机预览
        if(cameraManager!=null) {
            cameraManager.stopPreview();
        }
        // 停止解码线程
        Message quit = Message.obtain(decodeThread.awaitHandler(), ViewIds.quit);
        quit.sendToTarget();
        try {
            // 等待线程停止，最多 500ms
            decodeThread.join(500L);
        } catch (InterruptedException ignored){ }
        // 清除已发送的解码信息
        removeMessages(ViewIds.decode_succeeded);
        removeMessages(ViewIds.decode_failed);
    }

    /**
     * 请求相机预览解码
     */
    public void requestDecode(){
        CameraManager cameraManager = CameraManager.getInstance();
        if(cameraManager!=null) {
            cameraManager.requestPreviewFrame(decodeThread.awaitHandler(), ViewIds.decode);
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == ViewIds.decode_succeeded) {
            // 相机扫码成功
            Bundle bundle = message.getData();
            // Defaults are set before the bundle is read, so nothing from an earlier success
            // survives. Results from decodeBitmap carry no bundle data, so Message.getData()
            // yields an empty Bundle, the bitmap stays null and getFloat reads 0.
            scaleFactor = 1;
            barcodeBitmap = null;
            if (bundle != null) {
                byte[] compressedBitmap = bundle.getByteArray("barcode_bitmap");
                if(compressedBitmap!=null){
                    barcodeBitmap = BitmapFactory.decodeByteArray(compressedBitmap, 0, compressedBitmap.length, null);
                    // 复制为可修改的 ARGB_8888 位图
                    barcodeBitmap = barcodeBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
                scaleFactor = bundle.getFloat("barcode_scaled_factor");
            }
            notifyResult((Result) message.obj);
        }
        else if (message.what == ViewIds.decode_failed) {
            barcodeBitmap = null;
            scaleFactor = 1;
            notifyResult(null);
        }
        else if(message.what == ViewIds.execute_delay){
            if(pendingTask!=null) {
                pendingTask.execute();
            }
        }
    }

    /**
     * 延迟的任务定义
     */
    public interface DelayedTask {
        void execute();
    }
    /**
     * 结果回调定义
     */
    public interface ResultCallback {
        void onResult(Result result);
    }
}
