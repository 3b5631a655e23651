package com.syrovia.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 扩展滑动控件ScrollView，手指抬起时发送延迟消息，并根据纵向缩放设置是否允许父控件拦截触摸事件。
 */
public class DzScrollView extends ScrollView {

	private Handler handler;

	protected DzScrollView() {
		super(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// handler is never assigned in this class, so the message is sent only when it is set.
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(), 20);
			}

			// Lets the parent intercept when vertical scale is positive, otherwise forbids it.
			if (this.getScaleY() > 0) {
				requestDisallowInterceptTouchEvent(false);
			} else {
				requestDisallowInterceptTouchEvent(true);
			}
		}
		return super.onTouchEvent(ev);
	}

	// 设置滑动监听
	public void setOnScrollListener(ScrollListener onScrollListener) {
	}

	// 滑动监听接口
	public interface ScrollListener {
	}

}
