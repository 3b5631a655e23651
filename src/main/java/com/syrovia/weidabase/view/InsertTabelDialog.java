/*
 * Shows a centered dialog for choosing a table size. The TableSettingView inside it reports each
 * row or column change, the builder keeps the values in mRow and mColumn, and the title shows them
 * as "rows x columns". Up to two buttons report their index together with the size held at click
 * time. Unlike the input dialog's builder, the setters return nothing and cannot be chained, so
 * they must all be called before create.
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

import com.syrovia.common.DzHelp;
import com.syrovia.weidabase.R;

public class InsertTabelDialog extends Dialog {
    public InsertTabelDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private InsertTabelDialog dialog;
        private OnDialogButtonClickedListener mListener;
        private String positiveButtonText;
        private String negativeButtonText;
        private TextView mTitleView;
        /**
         * These defaults of 2 rows and 3 columns are what a button reports if the user never
         * changes the table view. Both fields are public and overwritten by the change callback.
         */
        public int mRow = 2;
        public int mColumn = 3;

        public Builder(Context context) {
            this.context = context;
        }

        public void setPositiveButtonContent(int resId) {
            this.positiveButtonText = (String) this.context.getText(resId);
        }

        public void setNegativeButtonContent(int resId) {
            this.negativeButtonText = (String) this.context.getText(resId);
        }

        public void setOnDialogButtonClickedListener(OnDialogButtonClickedListener listener) {
            this.mListener = listener;
        }

        public InsertTabelDialog create() {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dialog = new InsertTabelDialog(this.context, R.style.InsertTabletDialog);
            View layout = inflater.inflate(R.layout.dialog_insert_table_layout, (ViewGroup) null);
            mTitleView = layout.findViewById(R.id.title_width_height);
            TableSettingView tableSettingView = layout.findViewById(R.id.table_view);
            // Each change updates both fields and the title; row 4 and column 5 give the title "4
            // x 5". The title keeps its layout text until the first change.
            tableSettingView.setRowOrColumnChangedListener((row, column) -> {
                mRow = row;
                mColumn = column;
                mTitleView.setText(mRow + " x " + mColumn);
            });
            LinearLayout linearLayout = layout.findViewById(R.id.dialog_shown_layout);
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            // The panel width is 80% of DzHelp.getWidth, truncated, so a value of 1000 gives 800.
            double scale = 0.8;
            params.width = (int) (DzHelp.getWidth(this.context) * scale);
            linearLayout.setLayoutParams(params);
            this.dialog.setContentView(layout);
            Window window = this.dialog.getWindow();
            // getWindow is checked because it can return null; if so, the centering is simply
            // skipped.
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }

            TextView cancelView = (TextView) layout.findViewById(R.id.cancel_view);
            // The positive text labels cancel_view and reports 0; the negative text labels
            // confirm_view and reports 1. A button with no text set is removed with GONE.
            if (this.positiveButtonText != null) {
                cancelView.setText(this.positiveButtonText);
                cancelView.setOnClickListener((View v) -> {
                    if (this.mListener != null) {
                        // mRow and mColumn are read when the click happens, not when create runs,
                        // so the latest selection is sent.
                        this.mListener.onDialogButtonClicked(0, mRow, mColumn);
                    }

                });
            } else {
                cancelView.setVisibility(View.GONE);
            }

            TextView confirmView = (TextView) layout.findViewById(R.id.confirm_view);
            if (this.negativeButtonText != null) {
                confirmView.setText(this.negativeButtonText);
                confirmView.setOnClickListener((View v) -> {
                    if (this.mListener != null) {
                        this.mListener.onDialogButtonClicked(1, mRow, mColumn);
                    }

                });
            } else {
                confirmView.setVisibility(View.GONE);
            }

            this.dialog.setContentView(layout);
            this.dialog.setCanceledOnTouchOutside(false);
            return this.dialog;
        }

        /**
         * Unlike the input dialog, this does nothing about the soft keyboard; it only closes the
         * dialog if create has run.
         */
        public void dismiss() {
            if (this.dialog != null) {
                this.dialog.dismiss();
            }

        }
    }

    public interface OnDialogButtonClickedListener {
        /**
         * which is 0 or 1 according to the button mapping in create.
         */
        void onDialogButtonClicked(int which, int mRow, int mColumn);
    }
}
