/*
 * Builds, styles and shows Android dialogs: alert dialogs with resolved title and message, close
 * and confirm dialogs, a progress dialog and a non-cancelable loading dialog. Show methods funnel
 * into showDialogWithCountdown, which shows the dialog first and only then touches its buttons,
 * wiring cancel to a click on the negative button, starting an optional auto-click countdown and
 * applying centered, recolored styling. Button helpers look buttons up by type on a shown dialog
 * and skip quietly when the dialog or the button is null. ProgressHolder keeps the progress bar
 * and its percent label together for later updates.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.common.StringUtils;
import app.resources2.LayoutRes;

/**
 * 对话框辅助类。
 */
public abstract class DialogHelper {
    /**
     * Shared listener whose click does nothing, for buttons that need a listener but no action of
     * their own.
     */
    public static OnClickListener emptyClickListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    ///////////////////////////////////////////////////////////////////////////
    // AlertDialog Helper Methods
    ///////////////////////////////////////////////////////////////////////////
    public static void applyDialogStyle(AlertDialog dialog) {
        // Styling runs only when the context asks for the iOS-like title style; otherwise the
        // platform look is kept unchanged.
        if (dialog == null || !DzActivity.isIosTitleStyle(dialog.getContext()))
            return;

        Resources res = dialog.getContext().getResources();
        // The framework title and message views are found by their resource names in the "android"
        // package; an unknown name yields id 0, so findViewById can return null, hence the checks.
        TextView txvTitle = (TextView) dialog.findViewById(res.getIdentifier("alertTitle", "id", "android"));
        if (txvTitle != null)
            txvTitle.setGravity(Gravity.CENTER);

        TextView txvMessage = (TextView) dialog.findViewById(res.getIdentifier("message", "id", "android"));
        if (txvMessage != null)
            txvMessage.setGravity(Gravity.CENTER);

        // Only visible buttons are recolored, so hidden buttons are left as they are.
        Button btnNegative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (btnNegative != null && btnNegative.getVisibility() == View.VISIBLE)
            btnNegative.setTextColor(res.getColor(ColorResources.iOS_negativeButtonColor));

        Button btnNeutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
        if (btnNeutral != null && btnNeutral.getVisibility() == View.VISIBLE)
            btnNeutral.setTextColor(res.getColor(ColorResources.DZ_BLACK_COLOR));

        Button btnPositive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (btnPositive != null && btnPositive.getVisibility() == View.VISIBLE)
            btnPositive.setTextColor(res.getColor(ColorResources.iOS_positiveButtonColor));
    }

    /**
     * Title and message are passed as Object and resolved to text through ResourceUtils, so the
     * same call can take text or a resource reference.
     */
    public static AlertDialog.Builder createDialogBuilder(Context context, Object title, Object msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        CharSequence s = ResourceUtils.getText(title);
        // A title that resolves to null falls back to the application name.
        if (s == null) {
            builder.setTitle(StringResources.app_name);
        } else {
            builder.setTitle(s);
        }

        s = ResourceUtils.getText(msg);
        // This test is on the raw msg argument rather than the resolved text: a null argument
        // gives an empty message.
        if (msg == null) {
            builder.setMessage("");
        } else {
            builder.setMessage(s);
        }
        return builder;
    }

    /**
     * 对话框的内部类。 用于在按钮上显示倒计时，倒计时结束后自动点击该按钮。
     */
    static class CountdownRunnable implements Runnable {
        /**
         * Holds the button label captured on the first run; later runs format from this saved
         * label rather than from the already formatted text.
         */
        final Button btn;
        int count;
        CharSequence title;

        public CountdownRunnable(Button button, int countdownSeconds) {
            btn = button;
            count = countdownSeconds;
        }

        @Override
        public void run() {
            // Trace for 3 seconds: runs show the counts 3, 2, 1 and 0 one second apart; after
            // showing 0, count becomes -1 and the next run comes 100 ms later and clicks the
            // button.
            if (count < 0) {
                if (btn != null) {
                    btn.performClick();
                }
            } else {
                if (btn != null) {
                    // The label is read only once; a null label becomes an empty string, so the
                    // format never receives null.
                    if (title == null && (title = btn.getText()) == null) {
                        title = "";
                    }
                    btn.setText(StringUtils.formatString(btn.getContext(), StringResources.DzCommon_autoCommit_format, title, count));
                    --count;
                    // The runnable reposts itself on the button, so the countdown runs on the
                    // button's UI thread and follows the button's lifecycle.
                    btn.postDelayed(this, count < 0 ? 100 : 1000);
                }
            }
        }
    }

    /**
     * 点击指定按钮。
     *
     * @param dialog     相关的对话框。
     * @param buttonType 按钮类型。
     * @return 若成功点击并执行按钮功能则返回true，否则返回false。
     */
    static boolean clickButton(AlertDialog dialog, int buttonType) {
        // Returns true only when a visible button of that type exists and was clicked; a missing
        // or hidden button gives false and no click.
        if (dialog == null)
            return false;
        Button btn = dialog.getButton(buttonType);
        if (btn != null && btn.getVisibility() == View.VISIBLE) {
            btn.performClick();
            return true;
        }
        return false;
    }

    /**
     * 启动对话框按钮的自动倒计时功能。
     *
     * @param dialog           相关的对话框。
     * @param buttonType       需要启动倒计时的按钮类型。
     * @param countdownSeconds 倒计时的秒数。
     */
    public static void startCountdown(AlertDialog dialog, int buttonType, int countdownSeconds) {
        // Zero or negative seconds mean no countdown, which is how showDialog turns the feature
        // off.
        if (countdownSeconds <= 0 || dialog == null)
            return;
        final Button btn = dialog.getButton(buttonType);
        if (btn != null && btn.getVisibility() == View.VISIBLE) {
            // Posting rather than running directly lets the first label update happen after the
            // current layout pass.
            btn.post(new CountdownRunnable(btn, countdownSeconds));
        }
    }

    /**
     * 设置对话框按钮的显示，仅需要设置文本，不需要设置点击事件。
     *
     * @param dialog     相关的对话框。
     * @param buttonType 需要设置的按钮类型。
     * @param text       文本。
     */
    public static void setButtonText(AlertDialog dialog, int buttonType, Object text) {
        // Passing a null listener keeps whatever click handler the button already has.
        configureButton(dialog, buttonType, text, null, null);
    }

    /**
     * 设置对话框按钮的显示及点击事件。
     *
     * @param dialog     相关的对话框。
     * @param buttonType 需要设置的按钮类型。
     * @param text       文本。
     * @param listener   点击事件的监听实例。
     */
    public static void setButton(AlertDialog dialog, int buttonType, Object text, OnClickListener listener) {
        configureButton(dialog, buttonType, text, null, listener);
    }

    /**
     * 设置对话框按钮的显示。
     *
     * @param dialog     相关的对话框。
     * @param buttonType 需要设置的按钮类型。
     * @param text       按钮文本。
     * @param compound   复合按钮信息。
     * @param listener   点击事件的监听实例。
     */
    public static void configureButton(AlertDialog dialog, int buttonType, Object text, Object compound, OnClickListener listener) {
        if (dialog == null)
            return;

        Button btn = dialog.getButton(buttonType);
        if (btn == null)
            return;

        // A new listener is installed through dialog.setButton with an empty label; the real label
        // is applied just below, so the empty text is replaced.
        if (listener != null) {
            dialog.setButton(buttonType, "", listener);
        }

        // A button with neither text nor compound drawable is hidden and cleared; anything else
        // makes it visible, which also reapplies styling.
        if (text == null && compound == null) {
            setButtonVisible(dialog, buttonType, false);
            ViewUtils.setTextContent(btn, null);
        } else {
            ViewUtils.setTextAndCompoundDrawables(btn, text, compound);
            setButtonVisible(dialog, buttonType, true);
        }
    }

    /**
     * 显示对话框。
     *
     * @param dialog 需要显示的对话框。
     * @return 成功则返回对话框本身，否则返回null。
     */
    public static AlertDialog showDialog(AlertDialog dialog) {
        // Zero seconds skips the countdown, so this only shows, wires cancel and styles.
        return showDialogWithCountdown(dialog, 0, 0);
    }

    /**
     * 显示对话框，并设置对话框按钮的自动倒计时功能。
     *
     * @param dialog           需要显示的对话框。
     * @param buttonType       需要启动倒计时的按钮类型。
     * @param countdownSeconds 倒计时的秒数。
     * @return 成功则返回对话框本身，否则返回null。
     */
    public static AlertDialog showDialogWithCountdown(AlertDialog dialog, int buttonType, int countdownSeconds) {
        if (dialog == null)
            return null;

        // show must come first: the alert's buttons and framework views exist only once it is
        // shown, and the countdown and styling below look them up.
        dialog.show();
        // Canceling by back key or outside touch is turned into a click on the negative button, so
        // its listener runs the same as when the button is pressed; with no visible negative
        // button, cancel does nothing more.
        dialog.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog instanceof AlertDialog)
                    clickButton((AlertDialog) dialog, AlertDialog.BUTTON_NEGATIVE);
            }
        });

        startCountdown(dialog, buttonType, countdownSeconds);
        applyDialogStyle(dialog);

        return dialog;
    }

    /**
     * 显示带倒计数的关闭对话框。 支持启动定时功能，若干秒后点击关闭按钮。
     *
     * @param context          环境上下文。
     * @param title            对话框的标题。
     * @param message          对话框的文本内容。
     * @param autoCloseSeconds 自动点击关闭按钮前的倒计时秒数。
     * @param listener         点击关闭按钮后的监听回调。
     * @return 成功则返回对话框本身，否则返回null。
     */
    public static AlertDialog showCloseDialog(Context context, Object title, Object message, int autoCloseSeconds, OnClickListener listener) {
        AlertDialog.Builder builder = createDialogBuilder(context, title, message);

        // Outside-touch cancel is enabled only when auto-close is on; back-key cancel stays on
        // because of setCancelable.
        builder.setCancelable(true);
        // 设置对话框的关闭按钮。
        builder.setNegativeButton(StringResources.str_close, listener);

        AlertDialog dialog = builder.create();
        // With cancel routed to the negative button, an outside touch here acts like pressing
        // close.
        dialog.setCanceledOnTouchOutside(autoCloseSeconds > 0);
        return showDialogWithCountdown(dialog, AlertDialog.BUTTON_NEGATIVE, autoCloseSeconds);
    }

    /**
     * Same close dialog with no auto-close countdown.
     */
    public static AlertDialog showSimpleCloseDialog(Context context, Object title, Object message, OnClickListener listener) {
    	return showCloseDialog(context, title, message, 0, listener);
    }

    /**
     * 设置某个类型按钮是否可见。
     *
     * @param dialog     相关的对话框。
     * @param buttonType 需要设置的按钮类型。
     * @param isVisible  是否可见。
     */
    public static void setButtonVisible(AlertDialog dialog, int buttonType, boolean isVisible) {
        // A null dialog or a button type the dialog lacks leaves everything as is.
        if (dialog != null) {
            final Button btn = dialog.getButton(buttonType);
            if (btn != null) {
                if (isVisible) {
                    btn.setVisibility(View.VISIBLE);
                    // Styling is reapplied because it colors visible buttons only, and this button
                    // has just become visible.
                    applyDialogStyle(dialog);
                } else {
                    btn.setVisibility(View.GONE);
                }
                // requestLayout lets the button bar re-measure after a visibility change.
                btn.requestLayout();
            }
        }
    }

    /**
     * Returns null when inflation gives no view; otherwise returns an unshown dialog that the
     * caller must show and later dismiss.
     */
    public static Dialog createLoadingDialog(Context context, Object text) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(LayoutRes.layout_dialog_loading, null);
        if (v == null) {
            return null;
        }
        LinearLayout layout = (LinearLayout) v.findViewById(ViewIds.dialog_view);
        ImageView spaceshipImage = (ImageView) v.findViewById(ViewIds.dialog_rotate_img);
        TextView tipTextView = (TextView) v.findViewById(ViewIds.dialog_tip_conent);
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, AnimResIds.dialog_loading_anim);

        // Views missing from the layout are skipped, so the dialog still builds without the
        // spinner image or the tip text.
        if (spaceshipImage != null) {
            spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        }

        if (tipTextView != null) {
            tipTextView.setText(ResourceUtils.getText(text));
        }

        Dialog loadingDialog = new Dialog(context, StyleRes.loading_dialog);
        // Not cancelable, so the back key cannot dismiss it; only the caller's dismiss closes it.
        loadingDialog.setCancelable(false);
        // The inner view found by id is used as the content, filling the dialog in both
        // directions.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return loadingDialog;
    }

    // 显示确认对话框，并可对指定按钮启动自动倒计时。
    public static AlertDialog showConfirmDialog(Context context, Object title, Object message, int buttonType, int autoCommitSeconds, OnClickListener commitListener, OnClickListener cancelListener) {
        AlertDialog.Builder builder = createDialogBuilder(context, title, message);

        builder.setCancelable(true);
        // 设置对话框的取消按钮。
        builder.setNegativeButton(StringResources.DzCommon_cancel, cancelListener);
        // 设置对话框的确定按钮。
        builder.setPositiveButton(StringResources.DzCommon_confirm, commitListener);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(autoCommitSeconds > 0);
        return showDialogWithCountdown(dialog, buttonType, autoCommitSeconds);
    }
    
    /**
     * Counts down on nothing, since zero seconds skips the countdown; the positive type is passed
     * only to fill the argument.
     */
    public static AlertDialog showSimpleConfirmDialog(Context context, Object title, Object message, OnClickListener commitListener, OnClickListener cancelListener) {
    	return showConfirmDialog(context, title, message, Dialog.BUTTON_POSITIVE, 0, commitListener, cancelListener);
    }

    /**
     * 显示带进度条的对话框。
     *
     * @param context        环境上下文。
     * @param title          对话框的标题。
     * @param message        对话框的文本内容。
     * @param action         取消动作的显示。
     * @param actionListener 取消动作的监听。
     * @return 进度条持有类。
     */
    public static ProgressHolder showProgressDialog(Context context, Object title, Object message, Object action, OnClickListener actionListener) {
        // 创建对话框构建类。
        AlertDialog.Builder builder = createDialogBuilder(context, title, message);

        // Back-key cancel clicks the negative action button through the cancel listener set in
        // showDialogWithCountdown.
        builder.setCancelable(true);
        // 设置取消对话框的监听。
        builder.setNegativeButton(ResourceUtils.getText(action), actionListener);

        // The progress bar and hint views are looked up before the dialog exists, so they are kept
        // directly rather than found again later.
        View view = LayoutInflater.from(context).inflate(LayoutRes.layout_progressbar, null);
        ProgressBar progressBar = (ProgressBar) view.findViewById(ViewIds.dzview_progressbar);
        TextView indicator = (TextView) view.findViewById(ViewIds.dzview_progresshint);

        builder.setView(view);
        // 不可以点击对话框外部取消，必须由用户选择。
        AlertDialog dialog = builder.create();
        // Outside touches are blocked so that only the action button or back key can end the
        // progress dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog = showDialog(dialog);
        if (dialog == null)
            return null;

        ProgressHolder holder = new ProgressHolder(dialog, progressBar, indicator);
        // Starts the display at 0 so the hint shows "0%" right away.
        holder.setProgress(0);
        return holder;
    }

    /**
     * 通用的进度条信息。
     */
    public static class ProgressHolder {
        /**
         * The fields are public and final; callers dismiss the dialog or update the views through
         * them.
         */
        public final AlertDialog dialog;
        public final ProgressBar progressBar;
        public final TextView hintView;

        public ProgressHolder(AlertDialog dialog, ProgressBar progressBar, TextView hintView) {
            this.dialog = dialog;
            this.progressBar = progressBar;
            this.hintView = hintView;
        }

        /**
         * The value is used as given, with no clamping: 45 shows "45%" and sets the bar to 45, and
         * either view is skipped when null.
         */
        public void setProgress(int progress) {
            TextView hintView = this.hintView;
            if (hintView != null) {
                hintView.setText(progress + "%");
            }
            ProgressBar progressBar = this.progressBar;
            if (progressBar != null) {
                progressBar.setProgress(progress);
            }
        }
    }
}
