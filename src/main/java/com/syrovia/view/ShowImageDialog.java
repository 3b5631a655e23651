/*
 * Shows a full-screen dialog holding one image, which can be dragged and pinch-zoomed and saved to
 * the gallery with a download button. A tap with no drag, or a second tap within 200 ms, dismisses
 * it. Callers on any thread store the image under Lock and queue one of three operation codes on a
 * main-thread handler. Before queuing, they check for pending codes so that repeated requests
 * collapse into one. The handler reads the latest stored image, puts it into the ImageView and,
 * for two of the codes, shows the dialog. Touch handling keeps its matrices in fields, and onStop
 * restores the first captured matrix so each showing starts unzoomed.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzByte;
import com.syrovia.common.DzImage;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;

public class ShowImageDialog extends Dialog
{
    /**
     * Static, so the double-tap window is shared by every instance of the dialog.
     */
    private static long lastClickTime;

    /**
     * Guards showImage, imageSetOK, imageView and the check-then-send steps on the handler queue,
     * since setters can run off the main thread.
     */
    private final Object Lock = new Object();

    // 仅刷新图片内容
    private static final int Ope_SetShowImageOnly = 0;
    // 刷新图片内容并显示对话框
    private static final int Ope_SetShowImageAndShow = 1;
    // 仅显示对话框
    private static final int Ope_SetShowOnly = 2;

    /**
     * False while a stored image has not yet reached the ImageView; onStart uses it to decide
     * whether an update must be queued.
     */
    private volatile boolean imageSetOK;

    private final Context mContext;
    /**
     * Holds whatever DzView.setViewContent accepts; the branches below store a Drawable or Bitmap
     * here.
     */
    private volatile Object showImage;
    private ImageView imageView;//需要展示的图片
    private final boolean canCancel;

    public ShowImageDialog(final Context mContext, final Object showImage)
    {
        this(mContext, showImage, true);
    }

    public ShowImageDialog(final Context mContext, final Object showImage, boolean canCancel)
    {
        super(mContext, R.style.ShowImageDialog);
        this.mContext = mContext;
        this.showImage = showImage;
        this.imageSetOK = false;
        this.canCancel = canCancel;
    }

    /**
     * Only records the image and marks it unapplied; nothing reaches the screen until a handler
     * message is processed.
     */
    public void doSetShowImageOnly(Object image)
    {
        synchronized (Lock)
        {
            showImage = image;
            imageSetOK = false;
        }
    }

    /**
     * Since the handler always reads the latest showImage, one pending update message is enough
     * for any number of rapid calls.
     */
    public void setShowImage(final Object image)
    {
        synchronized (Lock)
        {
            doSetShowImageOnly(image);
            // 未有需要显示的，避免占用UI线程时间
            if (!handler.hasMessages(Ope_SetShowImageOnly) && !handler.hasMessages(Ope_SetShowImageAndShow))
            {
                handler.sendEmptyMessage(Ope_SetShowImageOnly);
            }
        }
    }

    /**
     * Stores the image and queues one message that both applies it and shows the dialog.
     */
    public void setShowImageAndShow(final Object image)
    {
        synchronized (Lock)
        {
            doSetShowImageOnly(image);
            // 未有需要显示的，避免占用UI线程时间
            if (!handler.hasMessages(Ope_SetShowImageAndShow) && !(handler.hasMessages(Ope_SetShowImageOnly) && handler.hasMessages(Ope_SetShowOnly)))
            {
                handler.sendEmptyMessage(Ope_SetShowImageAndShow);
            }
        }
    }

    /**
     * Queues a show without touching the stored image; it is skipped if a show-and-set message is
     * already pending, since that message also shows.
     */
    public void setShow()
    {
        synchronized (Lock)
        {
            // 未有需要显示的，避免占用UI线程时间
            if (!handler.hasMessages(Ope_SetShowOnly) && !handler.hasMessages(Ope_SetShowImageAndShow))
            {
                handler.sendEmptyMessage(Ope_SetShowOnly);
            }
        }
    }

    /**
     * Shows the placeholder at once, or just shows the dialog when there is none, then swaps in
     * the target once it resolves. A String is a URL if it starts with "http" and otherwise a file
     * path; an Integer is a resource id or a colour; a Color, Drawable or Bitmap is used directly.
     * Anything else leaves the placeholder in place.
     */
    public void setShowForTargetWithPlaceHolder(Object target, Object placeHolder)
    {
        if (target == null && placeHolder == null)
        {
            return;
        }

        if (placeHolder != null)
        {
            setShowImageAndShow(placeHolder);
        }
        else
        {
            setShow();
        }

        Object showImg = null;
        if (target instanceof String)
        {
            // Loading runs on a new thread, and setShowImage passes the result to the main thread;
            // a failed load leaves the placeholder.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    String str = (String) target;
                    Bitmap bmp = DzString.startsWith(str, "http") ? DzBitmap.loadUrl(str) : DzBitmap.loadFile(str);
                    if (bmp != null)
                    {
                        setShowImage(new BitmapDrawable(getContext().getResources(), bmp));
                    }
                }
            }).start();
            showImg = null;
        }
        else if (target instanceof Integer)
        {
            try
            {
                int color = (int) target;
                Log.d("ShowImageDialog", "int target to id = " + color + ", " + DzInteger.toHexString(color, false, DzArrays.HexSeperator.WithOx));
                // A colour with alpha 0xFF has its top bit set and so is negative, while resource
                // ids are positive; for example 0xFF0000FF is used as a colour and 0x7F080001 as a
                // resource id.
                if (color >= 0)
                {
                    showImg = ResourceUtils.getDrawable(color);
                }
                else
                {
                    Drawable drawable = new ColorDrawable(color);
                    showImg = drawable;
                }
            }
            catch (Throwable e)
            {
                // If the resource lookup throws, the same int is used as a colour instead.
                Log.d("ShowImageDialog", "int target value is not drawable res id, try color int, int target = " + target + ", " + DzInteger.toHexString((int) target, false, DzArrays.HexSeperator.WithOx));
                Drawable drawable = new ColorDrawable((int) target);
                showImg = drawable;
            }
        }
        else if (target instanceof Color)
        {
            // Color.toArgb needs API 26; on older devices a Color target is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                Color color = (Color) target;
                showImg = new ColorDrawable(color.toArgb());
            }
            else
            {
                showImg = null;
            }
        }
        else if (target instanceof Drawable || target instanceof Bitmap)
        {
            showImg = target;
        }
        else
        {
            showImg = null;
        }

        if (showImg != null)
        {
            setShowImage(showImg);
        }
    }

    /**
     * Stores the image and queues its update, then calls show() directly on the calling thread.
     */
    public void show(final Object image)
    {
        setShowImage(image);
        show();
    }

    /**
     * Drops pending show messages but still queues the image update, so the ImageView holds this
     * image without the dialog reappearing.
     */
    public void dismissWith(final Object image)
    {
        synchronized (Lock)
        {
            handler.removeMessages(Ope_SetShowImageAndShow);
            handler.removeMessages(Ope_SetShowOnly);
            setShowImage(image);
        }
        super.dismiss();
    }

    @Override
    public void dismiss()
    {
        synchronized (Lock)
        {
            handler.removeMessages(Ope_SetShowImageOnly);
            handler.removeMessages(Ope_SetShowImageAndShow);
            handler.removeMessages(Ope_SetShowOnly);
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_showimage);
        // When canCancel is false, neither an outside touch nor the back key closes the dialog;
        // only the touch handling below does.
        setCanceledOnTouchOutside(canCancel);
        setCancelable(canCancel);
        Window window = getWindow();
        if (window != null)
        {
            View decorView = window.getDecorView();
            if (decorView != null)
            {
                // Lays the content out behind the status bar and hides the bar, so the image
                // covers the whole screen.
                int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // layout behind status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
                decorView.setSystemUiVisibility(uiFlags);
            }
            else
            {
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Fills the screen, and a dim amount of 1 makes everything behind the dialog fully
            // black.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setDimAmount(1);
        }
        synchronized (Lock)
        {
            // imageView is first set here under Lock. The update message is queued because an
            // image stored before onCreate had no view to go into.
            imageView = findViewById(R.id.imageView);
            if (!handler.hasMessages(Ope_SetShowImageOnly) && !handler.hasMessages(Ope_SetShowImageAndShow))
            {
                handler.sendEmptyMessage(Ope_SetShowImageOnly);
            }
        }
        // Brought to the front so the download button stays above the image when it is zoomed or
        // dragged.
        ImageView download = findViewById(R.id.download);
        download.bringToFront();
        download.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Drawable drawable = null;
                synchronized (Lock)
                {
                    // Reads the current drawable under Lock, so the saved drawable matches the one
                    // on screen even if an update is arriving.
                    drawable = imageView.getDrawable();
                }
                // 保存图片到相册
                DzImage.saveImageToGallery(mContext, DzByte.drawableToByteArray(drawable), "");
            }
        });

        imageView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any view that is not an ImageView has its touches consumed and ignored.
                ImageView view = ((v instanceof ImageView) ? (ImageView) v : null);
                if (view == null)
                {
                    return true;
                }

                // MATRIX scale type is needed for the setImageMatrix calls below to take effect;
                // onStop switches back to FIT_CENTER.
                view.setScaleType(ImageView.ScaleType.MATRIX);

                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    // 主点按下
                    case MotionEvent.ACTION_DOWN:
                        // The first matrix from the layout's own scaling is captured once, and
                        // onStop restores it.
                        if (!hasSavedOriginalMatrix)
                        {
                            originalMatrix.set(view.getImageMatrix());
                            hasSavedOriginalMatrix = true;
                        }
                        // Starting from the view's current matrix lets a new drag continue from
                        // where the last gesture left the image.
                        matrix.set(view.getImageMatrix());
                        savedMatrix.set(matrix);
                        startPoint.set(event.getX(), event.getY());
                        mode = DRAG;
                        break;
                    // 副点按下
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // Below 10 px the second finger is ignored, which also keeps the later
                        // scale division away from a tiny divisor.
                        oriDis = distance(event);
                        if (oriDis > 10f)
                        {
                            //如果两点间距离大于10，则视为双指触控，保存当前矩阵
                            savedMatrix.set(matrix);
                            //设置当前中点为中心点
                            midPoint = middle(event);
                            //判断为放大模式
                            mode = ZOOM;
                        }

                        break;
                    //副点松开
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = NONE;
                        break;
                    //主点松开
                    case MotionEvent.ACTION_UP:
                        // A second tap within 200 ms of the last recorded one closes the dialog;
                        // returning false does not consume the event.
                        if (isFastDoubleThreeClick())
                        {
                            ShowImageDialog.this.dismiss();
                            return false;
                        }
                        else
                        {
                            // A drag that ended with the matrix unchanged was a plain tap, and
                            // that also closes the dialog.
                            if (mode == DRAG & matrix.equals(savedMatrix))
                            {
                                ShowImageDialog.this.dismiss();
                                return false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == DRAG)
                        {
                            // Resetting to savedMatrix first means each move applies the total
                            // offset from startPoint, instead of adding up the offsets of every
                            // move event.
                            matrix.set(savedMatrix);
                            //平移事件
                            matrix.postTranslate(event.getX() - startPoint.x,
                                    event.getY() - startPoint.y);
                        }
                        else if (mode == ZOOM)
                        {
                            float newDis = distance(event);
                            if (newDis > 10f)
                            {
                                //放大事件根据比例重新绘制图片
                                matrix.set(savedMatrix);
                                // The scale is relative to the finger distance at the second
                                // touch; fingers that started 100 px apart and are now 150 px
                                // apart give 1.5, centred on midPoint.
                                float scale = (newDis / oriDis);
                                matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                            }
                        }

                }

                // Applied on every event, including down and up, which write the matrix back
                // unchanged.
                view.setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        synchronized (Lock)
        {
            // Queues an update only when the stored image has not yet been applied and none is
            // pending, for example after the dialog was hidden and shown again.
            if (!imageSetOK && !handler.hasMessages(Ope_SetShowImageOnly) && !handler.hasMessages(Ope_SetShowImageAndShow))
            {
                handler.sendEmptyMessage(Ope_SetShowImageOnly);
            }
        }
    }

    @Override
    protected void onStop()
    {
        // Undoes any drag or zoom, so the next showing starts at the original fit.
        if (hasSavedOriginalMatrix && imageView != null)
        {
            imageView.setImageMatrix(originalMatrix);
        }
        if (imageView != null)
        {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        super.onStop();
    }

    /**
     * All view work and show() calls run here, on the thread ViewHandlers gives this handler; view
     * and image are copied under Lock and then used outside it.
     */
    private final Handler handler = ViewHandlers.createHandler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            if (msg == null)
            {
                // 空消息，直接忽略
                return true;
            }

            switch (msg.what)
            {
                case Ope_SetShowImageOnly:
                case Ope_SetShowImageAndShow:
                    ImageView view;
                    Object image;
                    synchronized (Lock)
                    {
                        view = imageView;
                        image = showImage;
                        // Set before the view is updated, so an onStart that checks imageSetOK
                        // sees the stored image as already taken.
                        imageSetOK = true;
                    }
                    // If the image changes after the copy above, that change queued its own
                    // message and will be applied next.
                    DzView.setViewContent(view, image);
                    // Ope_SetShowImageAndShow deliberately falls through to the show case.
                    if (msg.what == Ope_SetShowImageOnly)
                    {
                        return true;
                    }
                    // 继续显示对话框
                case Ope_SetShowOnly:
                    show();
                    return true;
                default:
                    return true;
            }
        }
    });

    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    //平移、缩放用的矩阵
    private final Matrix matrix = new Matrix();
    private final Matrix savedMatrix = new Matrix();
    private final Matrix originalMatrix = new Matrix();
    private boolean hasSavedOriginalMatrix = false;

    /**
     * Holds one of NONE, DRAG or ZOOM; a pointer-up sets NONE, so the remaining finger neither
     * drags nor zooms until a new down event.
     */
    private int mode = 0;

    private final PointF startPoint = new PointF();
    private PointF midPoint = new PointF();

    /**
     * Starts at 1 and is only used as a divisor after a second-finger distance above 10 px has
     * replaced it.
     */
    private float oriDis = 1f;

    /**
     * Returns true when this call comes within 200 ms after the last recorded tap. The time is
     * recorded only when it returns false: taps at 1000 and 1150 ms give true and leave the record
     * at 1000. An interval of 0, or a negative one after a clock change, counts as slow.
     */
    private static boolean isFastDoubleThreeClick()
    {
        long time = System.currentTimeMillis();
        long interval = time - lastClickTime;
        if (0 < interval && interval < 200)
        {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * Euclidean distance between the first two pointers; this needs at least two pointers in the
     * event.
     */
    private float distance(MotionEvent event)
    {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        String result = String.valueOf(Math.sqrt(dx * dx + dy * dy));
        return Float.parseFloat(result);
    }

    /**
     * Midpoint of the first two pointers, used as the zoom pivot.
     */
    private PointF middle(MotionEvent event)
    {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        return new PointF(x / 2, y / 2);
    }
}
