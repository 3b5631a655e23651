/*
 * Shows a popup menu of eight items as a DialogFragment placed beside or below an anchor view, and
 * reports the tapped item's index to a listener. newInstance stores the anchor, side and listener
 * in plain fields. onStart sizes the window, places it from the anchor's screen position and binds
 * the item clicks. A tap dismisses the dialog before the listener is called.
 */
package com.syrovia.weidacore.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.syrovia.common.ScreenUtils;

import res.Layouts;
import app.resources2.ViewIds;

public class LabelMenuDialog extends DialogFragment {
    private View anchorView;
    private boolean anchorRight;
    private OnPopupItemSelectListener listener;

    public interface OnPopupItemSelectListener {
        void onItemSelected(int i);
    }

    /**
     * The values are kept in fields, not in arguments, so a fragment rebuilt by the system has a
     * null anchor and listener, and onStart then skips layout and click binding.
     */
    public static LabelMenuDialog newInstance(View anchorView, boolean anchorRight, OnPopupItemSelectListener listener) {
        LabelMenuDialog dialog = new LabelMenuDialog();
        dialog.anchorView = anchorView;
        dialog.anchorRight = anchorRight;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.layout_label_setting_popup_view, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && anchorView != null) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window takes 40% of screen width and 50% of height; a 1080x2400 screen gives
            // 432x1200 pixels.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
            params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            // Position relative to anchor
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int anchorWidth = anchorView.getWidth();
            float density = getResources().getDisplayMetrics().density;
            if (anchorRight) {
                // With right anchoring the dialog sits just past the anchor's right edge, its top
                // level with the anchor's top. The status bar height is taken off as below.
                params.x = x + anchorWidth;
                params.y = y - ScreenUtils.getStatusBarHeight(getContext());
                params.gravity = Gravity.LEFT | Gravity.TOP;
            } else {
                // The dialog's top-left sits at the anchor's bottom-left: an anchor at (100, 300),
                // 80 tall, with a 60 px status bar gives x 100 and y 320.
                params.x = x;
                params.y = y + anchorView.getHeight() - ScreenUtils.getStatusBarHeight(getContext());
                params.gravity = Gravity.START | Gravity.TOP;
            }
            window.setAttributes(params);
            // Binding runs on every onStart; setOnClickListener replaces any earlier listener, so
            // repeats do not stack.
            bindItemClicks(getView());
        }
    }

    private void bindItemClicks(View root) {
        // Array position becomes the index reported to the listener: item_1 is 0 and item_8 is 7.
        int[] itemIds = {
                ViewIds.setting_popup_item_1, ViewIds.setting_popup_item_2, ViewIds.setting_popup_item_3,
                ViewIds.setting_popup_item_4, ViewIds.setting_popup_item_5, ViewIds.setting_popup_item_6,
                ViewIds.setting_popup_item_7, ViewIds.setting_popup_item_8
        };
        for (int i = 0; i < itemIds.length; i++) {
            LinearLayout item = root.findViewById(itemIds[i]);
            // Copies the loop counter into an effectively final local so the lambda can capture
            // it.
            int index = i;
            item.setOnClickListener(v -> onPopupItemClick(index, v));
        }
    }

    private void onPopupItemClick(int which, View v) {
        // Dismisses first and then notifies, so the listener runs while the dialog is already
        // closing; with a null listener the tap only closes it.
        dismiss();
        if (listener != null) {
            listener.onItemSelected(which);
        }
    }
}
