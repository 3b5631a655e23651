/*
 * A popup with two actions, edit and delete. Each action dismisses the popup and then reports its
 * index to the callback: 0 for edit, 1 for delete. The constructor builds only the content view.
 * Each show method first sizes the window from the screen width through initWindow, then places it
 * either below an anchor view with end gravity or off the anchor's top-right corner.
 */
package com.syrovia.weidacore.view;

import android.app.Activity;
import android.content.Context;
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

public class MoreGroupSettingPopupView extends PopupWindow {

    private final Context mContext;

    public interface OnLabelSettingItemClickedCallback {
        void onClick(int pos);
    }

    public MoreGroupSettingPopupView(Context context, OnLabelSettingItemClickedCallback onLabelSettingItemClickedCallback) {
        super(context);
        mContext = context;
        View root = LayoutInflater.from(context).inflate(R.layout.layout_more_group_popup_view, null);

        AutoScaleTextView tvItemEdit = root.findViewById(R.id.setting_group_edit);
        tvItemEdit.setText(ResourceUtils.getString(R.string.DzCommon_edit));
        tvItemEdit.setOnClickListener((view) -> {
            // Dismiss runs before the callback, and a null callback just closes the popup.
            dismiss();
            if (onLabelSettingItemClickedCallback != null) {
                onLabelSettingItemClickedCallback.onClick(0);
            }
        });

        AutoScaleTextView tvItemDelete = root.findViewById(R.id.setting_group_delete);
        tvItemDelete.setText(ResourceUtils.getString(R.string.DzCommon_delete));
        tvItemDelete.setOnClickListener((view) -> {
            dismiss();
            if (onLabelSettingItemClickedCallback != null) {
                onLabelSettingItemClickedCallback.onClick(1);
            }
        });

        this.setContentView(root);
    }

    private void initWindow() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Both sides are taken from widthPixels. On a 1080 px wide screen the popup is 540 by 324
        // pixels.
        this.setWidth((int) (metrics.widthPixels * 0.5)); // 宽
        this.setHeight((int) (metrics.widthPixels * 0.3)); // 高
        this.setFocusable(true); // 是否焦点
        this.setOutsideTouchable(true); // 点击外部消失
        this.update();
        this.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 必须设置此项，点击外部才会消失
    }

    private void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

    public void showAtBottom(View parent) {
        initWindow();

        int offsetX = 0;
        // The offset is 8 times DzHelp.getDensity, so with a value of 3 the popup sits 24 px below
        // the anchor; Gravity.END lines up the popup's end edge with the anchor's.
        int offsetY = (int) (8 * DzHelp.getDensity(mContext));
        PopupWindowCompat.showAsDropDown(this, parent, offsetX, offsetY, Gravity.END);
    }

    public void showAtRight(View parent) {
        initWindow();

        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // x is the anchor's right edge and y is the anchor's top minus the popup height, so the
        // popup's bottom-left corner touches the anchor's top-right corner. For example, an anchor
        // at (100, 800) that is 200 wide, with a popup height of 324, gives (300, 476).
        this.showAtLocation(parent,  Gravity.NO_GRAVITY, location[0]+parent.getWidth(), location[1]-this.getHeight());
    }
}
