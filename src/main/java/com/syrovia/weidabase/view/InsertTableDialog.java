/*
 * Builds a dialog for picking table dimensions with a TableSettingView grid. create inflates the
 * layout and wires the grid so each reported row and column count is stored in the builder and
 * shown in the title as rows x columns. Cancel and confirm taps go to one listener with index 0 or
 * 1 and the current counts. Button texts are read once in create, so setCancelText and
 * setConfirmText must come first, and a button whose text was never set is hidden.
 */
package com.syrovia.weidabase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.ViewIds;
import app.res.Layout2;
import res.StyleIds;

import com.syrovia.common.ScreenUtils;

public class InsertTableDialog extends Dialog {
    public InsertTableDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class InsertTableDialogBuilder {
        private final Context context;
        private String cancelText, confirmText;
        private OnTableButtonListener buttonListener;
        private InsertTableDialog dialog;
        /**
         * Start at 2 and 3, the grid's own initial selection, and follow the grid afterwards;
         * public so callers can read the final choice.
         */
        public int rowCount = 2, columnCount = 3;
        private TextView titleView;

        public InsertTableDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Each call builds a new dialog and replaces the stored one, so dismissDialog reaches only
         * the most recent.
         */
        public InsertTableDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialog = new InsertTableDialog(context, StyleIds.InsertTabletDialog);
            View layout = inflater.inflate(Layout2.dialog_insert_table_layout, null);
            titleView = layout.findViewById(ViewIds.title_width_height);
            TableSettingView settingView = layout.findViewById(ViewIds.table_view);
            // The grid calls this from every onDraw, so the title is filled on the first draw and
            // rewritten on each redraw, not only on changes.
            settingView.setRowOrColumnChangedListener((row, column) -> {
                rowCount = row;
                columnCount = column;
                String text = rowCount + " x " + columnCount;
                titleView.setText(text);
            });
            LinearLayout contentLayout = layout.findViewById(ViewIds.dialog_shown_layout);
            ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
            // 80 percent of the screen width, the same width TableSettingView measures itself to.
            int width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
            params.width = width;
            contentLayout.setLayoutParams(params);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }
            TextView cancelButton = layout.findViewById(ViewIds.cancel_view);
            if (cancelText != null) {
                cancelButton.setText(cancelText);
                cancelButton.setOnClickListener(view -> {
                    // Read at click time, so a listener set after create is still used; neither
                    // button dismisses the dialog here.
                    if (buttonListener != null) {
                        buttonListener.onButtonClick(
                                0,
                                rowCount,
                                columnCount);
                    }
                });
            } else {
                cancelButton.setVisibility(View.GONE);
            }
            TextView confirmButton = layout.findViewById(ViewIds.confirm_view);
            if (confirmText != null) {
                confirmButton.setText(confirmText);
                confirmButton.setOnClickListener(view -> {
                    if (buttonListener != null) {
                        buttonListener.onButtonClick(
                                1,
                                rowCount,
                                columnCount);
                    }
                });
            } else {
                confirmButton.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            // Taps outside do not close it; closing is left to dismissDialog.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public void setConfirmText(int resourceId) {
            // Resolved from the resource immediately, not when create runs.
            this.confirmText = (String) context.getText(resourceId);
        }

        public void setButtonListener(OnTableButtonListener buttonListener) {
            this.buttonListener = buttonListener;
        }

        public void setCancelText(int resourceId) {
            this.cancelText = (String) context.getText(resourceId);
        }
    }

    public interface OnTableButtonListener {
        /**
         * button is 0 for cancel and 1 for confirm.
         */
        void onButtonClick(int button, int rowCount, int columnCount);
    }
}
