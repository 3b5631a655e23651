/*
 * Builds a popup with two stacked text options, local data first and remote data second, and
 * reports the tapped one to the listener as a boolean. Each option closes the popup before calling
 * back, so a listener that opens another screen or popup never finds this one still showing.
 */
package com.syrovia.weida.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.view.ResourceUtils;

/**
 * Drop-down under the data list title to choose between the local data files and the remote
 * (net) data sources.
 */
public class DataTypePopup extends PopupWindow {

    /**
     * Receives the chosen data type: false for local files, true for remote data.
     */
    public interface OnDataTypeSelectListener {
        void onDataTypeSelected(boolean remote);
    }

    public DataTypePopup(Context context, final OnDataTypeSelectListener listener) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(createOption(context, ResourceUtils.getString(R.string.tip_data_file), false, listener));
        layout.addView(createOption(context, ResourceUtils.getString(R.string.data_remote_data), true, listener));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background drawable, together with focus and outside touch, lets a tap outside the
        // options close the popup without any callback.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView createOption(Context context, String text, final boolean remote, final OnDataTypeSelectListener listener) {
        TextView option = new TextView(context);
        option.setText(text);
        option.setGravity(Gravity.CENTER);
        option.setPadding(48, 32, 48, 32);
        option.setOnClickListener(v -> {
            // Dismisses before notifying; with a null listener a tap only closes the popup.
            dismiss();
            if (listener != null) {
                listener.onDataTypeSelected(remote);
            }
        });
        return option;
    }
}
