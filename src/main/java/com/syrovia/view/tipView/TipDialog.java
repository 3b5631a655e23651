/*
 * Shows a tutorial dialog that pages through a list of HelpInfo entries, showing one title,
 * description and icon at a time. The Builder inflates the layout and sends clicks on both buttons
 * to its own onClick. It keeps the list and the current index as shared state: setData resets the
 * index, and refreshView redraws the page and the button labels from that state. The right button
 * moves forward; past the last entry it dismisses the dialog (when auto-dismiss is on) and calls
 * onConfirm. The left button moves back; before the first entry it dismisses and calls onCancel.
 */
package com.syrovia.view.tipView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzString;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.R;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.dzlibrary.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public final class TipDialog {

    public interface OnListener {
        /**
         * Receives the dialog from getDialog when the right button is pressed on the last entry or
         * on an empty list.
         */
        void onConfirm(BaseDialog dialog);

        /**
         * Empty by default, so a listener only has to implement onConfirm; it is called when the
         * left button is pressed on the first entry.
         */
        default void onCancel() {
        }
    }

    public static class HelpInfo {
        private String desc;
        private String title;
        private int iconRes;

        public HelpInfo(int desc, int iconRes) {
            this(ResourceUtils.getString(desc), iconRes);
        }

        public HelpInfo(String desc, int iconRes) {
            // Without an explicit title, the entry uses the shared tutorial string resource as its
            // title.
            this(desc, iconRes, ResourceUtils.getString(R.string.DzCommon_tutorial));
        }

        public HelpInfo(String desc, int iconRes, String title) {
            this.desc = desc;
            this.iconRes = iconRes;
            this.title = title;
        }

        public int getIcon() {
            return iconRes;
        }

        public void setIcon(int iconRes) {
            this.iconRes = iconRes;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    public static class Builder extends com.dzlibrary.base.BaseDialog.Builder<Builder> {
        private final TextView mTitleView;
        private final TextView mDescView;
        private final ImageView mIconView;
        private final AutoScaleTextView mLeftBtn;
        private final AutoScaleTextView mRightBtn;

        private OnListener mListener;
        private boolean mAutoDismiss = true;
        private List<HelpInfo> mDataList; // 数据
        /**
         * Index into mDataList; onClick lets it reach -1 or size() only on the click that finishes
         * the dialog.
         */
        private int currentIndex = 0;     // 当前展示下标

        /**
         * The start texts label the buttons at either end of the list, and the step texts label
         * them in between; see refreshView.
         */
        private String startLeftBtnText = ResourceUtils.getString(R.string.DzCommon_cancel);
        private String startRightBtnText = ResourceUtils.getString(R.string.DzCommon_start);
        private String stepLeftBtnText = ResourceUtils.getString(R.string.DzCommon_previous);
        private String stepRightBtnText = ResourceUtils.getString(R.string.DzCommon_next);

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.tip_dialog_layout);
            setAnimStyle(BaseDialog.ANIM_IOS);
            setGravity(Gravity.CENTER);
            setCancelable(false);

            mTitleView = (TextView) findViewById(R.id.tip_dialog_title);
            mDescView = (TextView) findViewById(R.id.tip_dialog_desc);
            mIconView = (ImageView) findViewById(R.id.tip_dialog_icon);
            mLeftBtn = (AutoScaleTextView) findViewById(R.id.tip_dialog_left_btn);
            mRightBtn = (AutoScaleTextView) findViewById(R.id.tip_dialog_right_btn);

            // Registers both buttons with the base builder so that their clicks arrive in onClick
            // below.
            setOnClickListener(mLeftBtn, mRightBtn);

            initView();
        }

        private void initView() {
            mLeftBtn.setText(startLeftBtnText);
            mRightBtn.setText(startRightBtnText);
        }

        // 设置展示的内容
        public Builder setData(List<HelpInfo> data) {
            // A null or empty list is replaced by an empty one, so size() can be called later;
            // with it, the first right click confirms and the first left click cancels.
            if (DzArrays.isEmptyCollection(data)) {
                mDataList = new ArrayList<>();
            } else {
                mDataList = data;
            }
            currentIndex = 0;
            refreshView();
            return this;
        }

        // 刷新view
        private void refreshView() {
            try {
                // An index out of range, reached on the finishing click or with an empty list,
                // leaves the previous page on screen and only relabels the buttons.
                if (currentIndex >= 0 && currentIndex < mDataList.size()) {
                    HelpInfo data = mDataList.get(currentIndex);
                    mTitleView.setText(data.getTitle());
                    mDescView.setText(data.getDesc());
                    mIconView.setImageResource(data.getIcon());
                }

                // With three entries, index 0 shows start-left and step-right, index 1 shows both
                // step texts, and index 2 shows step-left and start-right.
                mLeftBtn.setText(currentIndex > 0 ? stepLeftBtnText : startLeftBtnText);
                mRightBtn.setText(currentIndex >= mDataList.size() - 1 ? startRightBtnText : stepRightBtnText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public Builder setCancel(int text) {
            return setCancel(getString(text));
        }

        public Builder setCancel(String text) {
            if (DzString.isEmpty(text)) {
                return this;
            }
            this.startLeftBtnText = text;
            // Applied to the button at once because start-left is the label shown at index 0,
            // where the dialog opens.
            mLeftBtn.setText(text);
            return this;
        }

        public Builder setCancelStep(int text) {
            return setCancelStep(getString(text));
        }

        public Builder setCancelStep(String text) {
            if (DzString.isEmpty(text)) {
                return this;
            }
            // Only stored; refreshView shows it once the index moves past 0.
            this.stepLeftBtnText = text;
            return this;
        }

        public Builder setConfirm(int text) {
            return setConfirm(getString(text));
        }

        public Builder setConfirm(String text) {
            if (DzString.isEmpty(text)) {
                return this;
            }
            this.startRightBtnText = text;
            // Applied at once because initView also shows it; refreshView shows it whenever the
            // index is on the last entry.
            mRightBtn.setText(text);
            return this;
        }

        public Builder setConfirmStep(int text) {
            return setConfirmStep(getString(text));
        }

        public Builder setConfirmStep(String text) {
            if (DzString.isEmpty(text)) {
                return this;
            }
            this.stepRightBtnText = text;
            return this;
        }

        public Builder setListener(OnListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public void autoDismiss() {
            // The dialog is dismissed only while mAutoDismiss is true, which is the default; the
            // listener is still called either way.
            if (mAutoDismiss) {
                dismiss();
            }
        }

        @Override
        public BaseDialog create() {
            return super.create();
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();

            if (id == R.id.tip_dialog_right_btn) {
                // Clamps first so the index never passes size(): with 3 entries, index 2 becomes
                // min(2,2)+1 = 3, which confirms; an empty list gives min(0,-1)+1 = 0, which also
                // confirms.
                currentIndex = Math.min(currentIndex, mDataList.size() - 1) + 1;
                refreshView();

                if (currentIndex >= mDataList.size()) { // 说明到底了
                    autoDismiss();
                    if (mListener == null) return;
                    mListener.onConfirm(getDialog());
                }
            } else if (id == R.id.tip_dialog_left_btn) {
                // Works like the right button in reverse: index 0 becomes max(0,0)-1 = -1, which
                // cancels, while index 2 becomes 1 and just shows the previous entry.
                currentIndex = Math.max(currentIndex, 0) - 1;
                refreshView();

                if (currentIndex < 0) { // 说明到底了
                    autoDismiss();
                    if (mListener == null) return;
                    mListener.onCancel();
                }
            }
        }
    }
}
