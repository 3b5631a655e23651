/*
 * Shows an inflated layout as a full-screen overlay inside the content area of the activity behind
 * the given context. The constructor inflates the view once, show adds it with addContentView and
 * asks for focus, and dismiss detaches it through DzView.removeView. The shared isShowing flag
 * stops show from adding the view twice and lets dismiss do nothing when the view is not shown.
 * Pressing back while the view has focus calls dismiss.
 */
package com.syrovia.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

/**
 * 气泡菜单
 */
public class FloatingMenu {
    public View mView;
    protected Context mContext;
    /**
     * Set only by show and cleared only by dismiss; the view can be shown again after dismiss.
     */
    private Boolean isShowing = false;
    public FloatingMenu(Context pContext, int resId, View.OnClickListener clickListener) {
        mContext = pContext;
        mView = initView(pContext, resId, clickListener);
    }

    public void show(){
        if(isShowing){
            return;
        }
        isShowing = true;
        WindowManager.LayoutParams pLayoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            pLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // 9.0及以上适配全面屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        pLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        pLayoutParams.format = PixelFormat.TRANSLUCENT;
        pLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        pLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        pLayoutParams.gravity = Gravity.CENTER;
        // The context passed to the constructor must resolve to an activity, because
        // addContentView is called on it directly.
        Activity act = DzContext.getActivity(mContext);
        act.addContentView(mView, pLayoutParams);
        // Posted so the focus request runs after the view has been attached again. The view needs
        // focus for its key listener to see the back key.
        mView.post(new Runnable() { // 每次显示都重新获取焦点，以便接收返回键
            @Override
            public void run() {
                mView.setFocusable(true);
                mView.setFocusableInTouchMode(true);
                mView.requestFocus();
            }
        });
    }

    public void dismiss() {
        if (isShowing && mView != null) {
            // The return value of removeView is not checked; isShowing is cleared once removal has
            // been attempted.
            DzView.removeView(mView);
            isShowing = false;
        }
    }

    private View initView(Context pContext, int resId, View.OnClickListener clickListener) {
        View view = LayoutInflater.from(pContext).inflate(resId, null);
        view.setOnClickListener(clickListener);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any event with the back key code is consumed and closes the menu. All other keys
                // fall through to default handling.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) { // 处理返回事件
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        view.post(new Runnable() { // 获取焦点，以便接收返回键
            @Override
            public void run() {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus(); //获取焦点
            }
        });
        return view;
    }
}
