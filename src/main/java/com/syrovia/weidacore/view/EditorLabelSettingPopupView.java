/*
 * Shows a drop-down menu of eight tappable rows for the label editor and reports which row was
 * tapped as an index from 0 to 7. The constructor inflates the layout and fills the first seven
 * row texts from string resources. It also makes every row dismiss the popup before calling the
 * callback. Each show method first runs initWindow, which sizes the window from the display, dims
 * the host activity and restores it when the popup closes. The context must be an Activity,
 * because initWindow casts it in order to dim its window.
 */
package com.syrovia.weidacore.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

import com.syrovia.common.DzHelp;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.weidacore.R;

public class EditorLabelSettingPopupView extends PopupWindow {

    /**
     * Receives the tapped row as a zero-based index: the first row gives 0 and the eighth gives 7.
     */
    public interface OnLabelSettingItemClickedCallback {
        void onClick(int type);
    }

    private final Context mContext;

    public EditorLabelSettingPopupView(Context context, OnLabelSettingItemClickedCallback callback) {
        super(context);

        mContext = context;
        // Inflated without a parent because PopupWindow hosts the view through setContentView.
        @SuppressLint("InflateParams") View layout = LayoutInflater.from(context).inflate(R.layout.layout_label_setting_popup_view, null);

        ((AutoScaleTextView) (layout.findViewById(R.id.setting_popup_item_text_1))).setText(ResourceUtils.getString(R.string.wd_tip_label_settings));
        ((AutoScaleTextView) (layout.findViewById(R.id.setting_popup_item_text_2))).setText(ResourceUtils.getString(R.string.wd_advantced_editing_settings));
        ((AutoScaleTextView) (layout.findViewById(R.id.setting_popup_item_text_3))).setText(ResourceUtils.getString(R.string.DzCommon_new_create));
        ((AutoScaleTextView) (layout.findViewById(R.id.setting_popup_item_text_4))).setText(ResourceUtils.getString(R.string.DzCommon_open));
        ((AutoScaleTextView) (layout.findViewById(R.id.setting_popup_item_text_5))).setText(ResourceUtils.getString(R.string.DzCommon_save));
        ((AutoScaleTextView) (layout.findViewById(R.id.setting_popup_item_text_6))).setText(ResourceUtils.getString(R.string.DzCommon_save_as));
        ((AutoScaleTextView) (layout.findViewById(R.id.setting_popup_item_text_7))).setText(ResourceUtils.getString(R.string.DzCommon_share));

        layout.findViewById(R.id.setting_popup_item_1).setOnClickListener((v -> {
            // Dismissing first runs the dismiss listener, which restores the activity alpha,
            // before the callback runs. A null callback just closes the popup.
            dismiss();
            if (null != callback) callback.onClick(0);
        }));
        layout.findViewById(R.id.setting_popup_item_2).setOnClickListener((v -> {
            dismiss();
            if (null != callback) callback.onClick(1);
        }));
        layout.findViewById(R.id.setting_popup_item_3).setOnClickListener((v -> {
            dismiss();
            if (null != callback) callback.onClick(2);
        }));
        layout.findViewById(R.id.setting_popup_item_4).setOnClickListener((v -> {
            dismiss();
            if (null != callback) callback.onClick(3);
        }));
        layout.findViewById(R.id.setting_popup_item_5).setOnClickListener((v -> {
            dismiss();
            if (null != callback) callback.onClick(4);
        }));
        layout.findViewById(R.id.setting_popup_item_6).setOnClickListener((v -> {
            dismiss();
            if (null != callback) callback.onClick(5);
        }));
        layout.findViewById(R.id.setting_popup_item_7).setOnClickListener((v -> {
            dismiss();
            if (null != callback) callback.onClick(6);
        }));
        layout.findViewById(R.id.setting_popup_item_8).setOnClickListener((v -> {
            dismiss();
            if (null != callback) callback.onClick(7);
        }));

        setContentView(layout);
    }

    private void initWindow() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Width is 40% and height 50% of the display in pixels; on a 1080 by 2400 screen that
        // gives 432 by 1200.
        setWidth((int) (metrics.widthPixels * 0.4));
        setHeight((int) (metrics.heightPixels * 0.5));
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Lowers the activity window alpha to 0.8 while the popup is open, and the dismiss
        // listener sets it back to 1. Because initWindow runs on every show, the listener is set
        // again each time.
        backgroundAlpha((Activity) mContext, 0.8f);
        setOnDismissListener(() -> backgroundAlpha((Activity) mContext, 1f));
    }

    private void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        // FLAG_DIM_BEHIND is added on both the dim call and the restore call and is not cleared
        // here.
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    public void showAtBottom(View anchor) {
        initWindow();
        // Drops below the anchor, aligned to its end edge and 8 dp lower; at density 2.5 the
        // offset is 20 px.
        PopupWindowCompat.showAsDropDown(this, anchor, 0, (int) (8 * DzHelp.getDensity(mContext)), Gravity.END);
    }

    public void showAtRight(View anchor) {
        initWindow();
        // Places the popup at the bottom-left of the anchor's window, with offsets of +8 dp and -8
        // dp converted to pixels by the screen density.
        showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, (int) (8 * DzHelp.getDensity(mContext)), (int) (-8 * DzHelp.getDensity(mContext)));
    }
}
