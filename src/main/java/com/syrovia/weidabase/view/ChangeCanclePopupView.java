/*
 * Popup with change and cancel buttons, a tappable background, a tappable bottom area and an
 * optional seek bar. Each tap reports a fixed index to a single callback, and this code never
 * dismisses the popup on a tap. Seek bar movement goes to onProgressChange, which does nothing
 * here so that a subclass can override it. setContent sets the two button labels after
 * construction.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzPopupViews;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.weidabase.R;

public class ChangeCanclePopupView extends DzPopupViews.Popup
{

    /**
     * The two buttons whose text setContent changes; both are assigned once in the constructor.
     */
    private final AutoScaleTextView mChangeView, mCancelView;

    /**
     * isShow decides whether the seek bar row is shown and wired up. A null callback makes every
     * tap do nothing.
     */
    public ChangeCanclePopupView(DzActivity activity, boolean isShow, final OnLabelSettingItemClickedCallback labelItemClickedCallback)
    {
        super(LayoutInflater.from(activity).inflate(R.layout.layout_change_cancle_popup_view, null));

        rootView.findViewById(R.id.bg_view).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (labelItemClickedCallback != null)
                {
                    // A background tap reports 0.
                    labelItemClickedCallback.onClick(0);
                }
            }
        });

        LinearLayout llSeekBaeLayout = (LinearLayout) rootView.findViewById(R.id.ll_seekbar_layout);
        LinearLayout popupBottomLayout = (LinearLayout) rootView.findViewById(R.id.popup_bottom_layout);
        popupBottomLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (labelItemClickedCallback != null)
                {
                    // A tap on the bottom area reports -1, so the caller can tell it apart from
                    // the background.
                    labelItemClickedCallback.onClick(-1);
                }
            }
        });

        if (isShow)
        {
            llSeekBaeLayout.setVisibility(View.VISIBLE);
            SeekBar mSeekBar = (SeekBar) rootView.findViewById(R.id.myseekbar);
            // The default max is 100, so progress 90 survives when max then becomes 90, leaving
            // the thumb at the end. The listener is attached afterwards, so this initial value
            // never reaches onProgressChange.
            mSeekBar.setProgress(90);
            mSeekBar.setMax(90);
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
            {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // Maps progress 0..90 to 0.1..1.0; for example, 45 gives 0.45 + 0.1 = 0.55.
                    onProgressChange((float) progress / (float) 100 + 0.1f);

                }
            });
        } else
        {
            llSeekBaeLayout.setVisibility(View.GONE);
        }

        mChangeView = (AutoScaleTextView) rootView.findViewById(R.id.btn_change);
        mChangeView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (labelItemClickedCallback != null)
                {
                    // The change button reports 1.
                    labelItemClickedCallback.onClick(1);
                }
            }
        });

        mCancelView = (AutoScaleTextView) rootView.findViewById(R.id.btn_cancel);
        mCancelView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (labelItemClickedCallback != null)
                {
                    // The cancel button reports 2.
                    labelItemClickedCallback.onClick(2);
                }
            }
        });
    }

    /**
     * 显示两个按钮上的提示性内容
     *
     * @param changeText
     * @param cancelText
     */
    public void setContent(String changeText, String cancelText)
    {
        if (mChangeView != null)
        {
            mChangeView.setText(changeText);
        }
        if (mCancelView != null)
        {
            mCancelView.setText(cancelText);
        }
    }

    /**
     * 当seekBar的当前值改变时会调用该方法
     */
    public void onProgressChange(float progress)
    {
    }

    public interface OnLabelSettingItemClickedCallback
    {
        /**
         * @param index 0: 背景 1: 更改按钮 2: 取消按钮 -1: 底部区域
         */
        void onClick(int index);
    }
}
