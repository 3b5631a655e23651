/*
 * A popup shows an optional hint at once and reveals a busy animation and cancel icon only after a
 * configured delay. onOpenEnter posts the reveal, and onCloseEnter clears the shared
 * mShowBusyRunnable field, so a popup closed before the delay never shows the animation or dims
 * its backdrop.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;

/**
 * 显示一个请等待的窗口
 */
public class DzBusyView extends DzPopupViews.PopupView {
    /**
     * Delay in ms before the animation appears, read from config with 2000 as the fallback.
     */
    public static final int sShowBusyDelay = DzConfig.getIntOr(R.string.dzview_show_busy_delay, 2000);
    protected Runnable mShowBusyRunnable;

    public DzBusyView(Context context, Object hint) {
        this(inflateView(context), hint);
    }

    protected DzBusyView(View contentView, Object hint) {
        super(contentView, contentView, null);

        TextView tvHint = (TextView) contentView.findViewById(R.id.tv_busy_hint);
        // The hint is visible only when setViewContent returns true; otherwise it is GONE.
        tvHint.setVisibility(DzView.setViewContent(tvHint, hint) ? View.VISIBLE : View.GONE);

        // 忙碌动画先隐藏，延迟一段时间后再显示
        mRoot.findViewById(R.id.iv_busy_animation).setVisibility(View.INVISIBLE);
        mRoot.findViewById(R.id.iv_busy_cancel).setVisibility(View.INVISIBLE);
    }

    protected static View inflateView(Context context) {
        return LayoutInflater.from(context == null ? DzApplication.getContext() : context).inflate(R.layout.popup_view_busy_animation, null);
    }

    /**
     * True whenever no show runnable is pending, meaning it has run or close has cleared it.
     */
    public boolean isBusyShown() {
        return mShowBusyRunnable == null;
    }

    @Override
    protected void onOpenEnter() {
        super.onOpenEnter();

        // The runnable is kept in the field so that its first check can tell whether close came
        // first. The post is not removed on close, so it still runs but then does nothing.
        mRoot.postDelayed(mShowBusyRunnable = new Runnable() {
            public void run() {
                if (mShowBusyRunnable != null) {
                    mShowBusyRunnable = null;
                    if (mActivity == null) {
                        return;
                    }
                    mRoot.findViewById(R.id.iv_busy_animation).setVisibility(View.VISIBLE);
                    mRoot.findViewById(R.id.iv_busy_cancel).setVisibility(View.VISIBLE);
                    ((AnimationDrawable) mRoot.findViewById(R.id.iv_busy_animation).getBackground()).start();

                    // The backdrop is dimmed only when the animation appears, not while the delay
                    // is pending.
                    setBackColor(mActivity.getResources().getColor(R.color.DZ_DISMISS_BLACK_COLOR));
                    mBack.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.popup_view_open_busy));
                    mRoot.findViewById(R.id.iv_busy_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCancelPressed();
                        }
                    });
                }
            }
        }, sShowBusyDelay);
    }

    @Override
    protected void onCloseEnter() {
        super.onCloseEnter();
        mShowBusyRunnable = null;
    }

    @Override
    public boolean isCanceledOnBack() {
        return false;
    }
}
