package app.view.listener;

import android.view.View;

import com.syrovia.view.ios.IOSStyleView;

/**
 * 监听数值改变回调
 */
public interface OnChangedListener {
    /** 数值改变回调 */
    void onValueChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType changeType);
}
