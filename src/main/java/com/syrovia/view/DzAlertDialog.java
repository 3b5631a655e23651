/*
 * Static helpers build, show and restyle platform AlertDialogs, and the file also holds two small
 * dialog types and a countdown runnable. Every show overload ends in show(AlertDialog, int, int).
 * That method shows the dialog, turns cancellation into a negative-button click, may start an
 * auto-click countdown on one button, and then centers text and recolors buttons when DzActivity
 * reports iOS style. The showYesNo, showOKCancel and showYesNoCancel families build through
 * getBuilder, add their buttons, and let outside touches cancel only while a countdown runs.
 * setButtonContent and showButton change buttons after showing.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.common.DzString;

public abstract class DzAlertDialog {
	/**
	 * These are aliases: BUTTON_YES and BUTTON_OK share the positive id, while BUTTON_NO,
	 * BUTTON_CANCEL and BUTTON_CLOSE share the negative id. BUTTON_3_NO is the neutral button,
	 * which showYesNoCancel labels as no.
	 */
	public static final int BUTTON_NO = AlertDialog.BUTTON_NEGATIVE;
	public static final int BUTTON_YES = AlertDialog.BUTTON_POSITIVE;
	
	public static final int BUTTON_OK = AlertDialog.BUTTON_POSITIVE;
	public static final int BUTTON_CANCEL = AlertDialog.BUTTON_NEGATIVE;
	
	public static final int BUTTON_CLOSE = BUTTON_CANCEL;
	
	public static final int BUTTON_3_NO = AlertDialog.BUTTON_NEUTRAL;
	
	/**
	 * A shared listener whose onClick does nothing.
	 */
	public static OnClickListener emptyListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	public static AlertDialog show(Builder builder) {
		// Shows without a countdown: with a delay of 0, setAutoCommit returns at once and the
		// button index is ignored.
		return show(builder.create(), 0, 0);
	}

	public static AlertDialog show(AlertDialog dialog) {
		return show(dialog, 0, 0);
	}

	/**
	 * show dialog
	 * @param autoCommitWhich
	 * 			<ul>
	 * 			<li> Dialog 点击按钮类型
	 * 			<ul>
	 * 			<li> AlertDialog.BUTTON_NEGATIVE 点击取消
	 * 			<li> AlertDialog.BUTTON_POSITIVE 点击确定
	 * 			<li> AlertDialog.BUTTON_NEUTRAL
	 * 			</ul>
	 * 			</ul>
	 */
	public static AlertDialog show(Builder builder, int autoCommitWhich, int delays) {
		if (builder == null) {
			return null;
		}
		return show(builder.create(), autoCommitWhich, delays);
	}
	
	public static AlertDialog show(AlertDialog dialog, int autoCommitWhich, int delays) {
		if (dialog == null) {
			return null;
		}
		
		// The dialog is shown before any getButton call, because AlertDialog sets up its button
		// views when first shown; setAutoCommit and applyIfIOSStyle depend on those buttons.
		dialog.show();
		// Back presses, and outside touches where enabled, become a click on the negative button,
		// so its listener also handles cancellation; no click happens if that button is missing or
		// hidden.
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog_) {
				if (dialog_ instanceof AlertDialog) {
					performClickButton((AlertDialog) dialog_, BUTTON_CANCEL);
				}
			}
		});

		setAutoCommit(dialog, autoCommitWhich, delays);
		applyIfIOSStyle(dialog);
		return dialog;
	}

	/**
	 * A delay of 0 or less, a null dialog, or a missing or non-visible button leaves the dialog
	 * without a countdown.
	 */
	public static void setAutoCommit(AlertDialog dialog, int whichButton, int delays) {
		if (delays <= 0 || dialog == null) {
			return;
		}
		Button btx = dialog.getButton(whichButton);
		if (btx == null || btx.getVisibility() != View.VISIBLE) {
			return;
		}
		
		// The first tick runs once the button's queue handles it, and AutoCommitRunnable then
		// reposts itself.
		btx.post(new AutoCommitRunnable(btx, delays));
	}
	
	public static void applyIfIOSStyle(AlertDialog dialog) {
		if (dialog == null || !DzActivity.isIOSStyle(dialog.getContext())) {
			return;
		}
		Resources res = dialog.getContext().getResources();
		// The title and message are the platform's own views, found by id name in the android
		// package, and each is centered only if found.
		int textId = res.getIdentifier("alertTitle", "id", "android");
		TextView tv = (TextView) dialog.findViewById(textId);// 获取title
		if (tv != null) {
			tv.setGravity(Gravity.CENTER);
		}
		textId = res.getIdentifier("message", "id", "android");
		tv = (TextView) dialog.findViewById(textId);// 获取message
		if (tv != null) {
			tv.setGravity(Gravity.CENTER);
		}
		// Only visible buttons are recolored, so showButton calls this again whenever it makes a
		// button visible.
		tv = dialog.getButton(BUTTON_CANCEL);
		if (tv != null && tv.getVisibility() == View.VISIBLE) {
			tv.setTextColor(res.getColor(R.color.iOS_negativeButtonColor));
		}
		tv = dialog.getButton(BUTTON_3_NO);
		if (tv != null && tv.getVisibility() == View.VISIBLE) {
			tv.setTextColor(res.getColor(R.color.DZ_BLACK_COLOR));
		}
		tv = dialog.getButton(BUTTON_OK);
		if (tv != null && tv.getVisibility() == View.VISIBLE) {
			tv.setTextColor(res.getColor(R.color.iOS_positiveButtonColor));
		}
	}

	public static AlertDialog show(Context context, Object title,
			Object message, OnClickListener clickListener) {
		return show(context, title, message, 0, clickListener);
	}

	public static AlertDialog show(Context context, Object title,
			Object message, int delays, OnClickListener clickListener) {
		Builder builder = getBuilder(context, title, message);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.str_close, clickListener);
		AlertDialog dialog = builder.create();
		// Outside touches cancel only while a countdown runs, and that cancel clicks the close
		// button early. With delays 5 the close label counts down 5 to 0 and is clicked after
		// about 5.1 s.
		dialog.setCanceledOnTouchOutside(delays > 0);
		return show(dialog, BUTTON_CLOSE, delays);
	}

	public static AlertDialog showYesNo(Context context, Object title, Object message
            ,OnClickListener positiveListener, OnClickListener negativeListener) {
		return showYesNo(context, title, message, AlertDialog.BUTTON_POSITIVE, 0, positiveListener, negativeListener);
	}
	public static AlertDialog showYesNo(Context context, Object title,
 Object message,int autoCommitWhich,int autoCommitDelay,
	                                    OnClickListener positiveListener, OnClickListener negativeListener) {
		Builder builder = getBuilder(context, title, message);
		builder.setCancelable(true);
		// Negative is no and positive is yes, so BUTTON_NO or BUTTON_YES selects the button to
		// count down.
		builder.setNegativeButton(R.string.str_no, negativeListener);
		builder.setPositiveButton(R.string.str_yes, positiveListener);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(autoCommitDelay > 0);
		return show(dialog, autoCommitWhich, autoCommitDelay);
	}

	public static AlertDialog showOKCancel(Context context, Object title,
 Object message, OnClickListener okClickListener,
	                                       OnClickListener cancelClickListener) {
		return showOKCancel(context, title, message, AlertDialog.BUTTON_POSITIVE, 0, okClickListener, cancelClickListener);
	}
	public static AlertDialog showOKCancel(Context context, Object title,
 Object message,int autoCommitWhich,int autoCommitDelay,
	                                       OnClickListener okClickListener,
	                                       OnClickListener cancelClickListener) {
		Builder builder = getBuilder(context, title, message);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.DzCommon_cancel, cancelClickListener);
		builder.setPositiveButton(R.string.DzCommon_confirm, okClickListener);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(autoCommitDelay > 0);
		return show(dialog, autoCommitWhich, autoCommitDelay);
	}

	public static AlertDialog showYesNoCancel(Context context, Object title,
 Object message, OnClickListener positiveClickListener,
	                                          OnClickListener neutralClickListener, OnClickListener negativeClickListener) {
		return showYesNoCancel(context, title, message, AlertDialog.BUTTON_POSITIVE, 0,
				positiveClickListener, neutralClickListener, negativeClickListener);
	}
	public static AlertDialog showYesNoCancel(Context context, Object title,
 Object message, int autoCommitWhich, int autoCommitDelay,
	                                          OnClickListener positiveClickListener,
	                                          OnClickListener neutralClickListener, OnClickListener negativeClickListener) {
		Builder builder = getBuilder(context, title, message);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.DzCommon_cancel, negativeClickListener);
		// A back press clicks the negative cancel button, not the neutral no.
		builder.setNeutralButton(R.string.str_no, neutralClickListener);
		builder.setPositiveButton(R.string.str_yes, positiveClickListener);
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(autoCommitDelay > 0);
		return show(dialog, autoCommitWhich, autoCommitDelay);
	}

	public static ProgressInfo showProgressBar(Context context, Object title, Object message,
	                                           Object negativeText, OnClickListener negativeClickListener) {
		Builder builder = getBuilder(context, title, message);
		builder.setCancelable(true);
		// The negative label is resolved through ResourceUtils.getString in the same way as title
		// and message.
		builder.setNegativeButton(ResourceUtils.getString(negativeText), negativeClickListener);

		View v = LayoutInflater.from(context).inflate(R.layout.layout_progressbar, null);
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.dzview_progressbar);
		TextView tx = (TextView) v.findViewById(R.id.dzview_progresshint);
		builder.setView(v);

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		// Shown without a countdown and with outside touches ignored.
		dialog = show(dialog);
		if (dialog == null) {
			return null;
		}

		ProgressInfo info = new ProgressInfo(dialog, pb, tx);
		// Starts at 0, so the hint reads 0%.
		info.setProgress(0);
		return info;
	}

	/**
	 * Builds the dialog but does not show it; the caller shows and dismisses it. The image
	 * animation starts here, before the dialog is on screen.
	 */
	public static Dialog showLoadingDialog(Context context, Object message) {
		View v = LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null);

		if (v == null) {
			return null;
		}

		// Only the inner dialog_view layout becomes the content, not the inflated root v.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView image = (ImageView) v.findViewById(R.id.dialog_rotate_img);
		TextView tipTextView = (TextView) v.findViewById(R.id.dialog_tip_conent);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_loading_anim);
		if (image != null) {
			image.startAnimation(anim);
		}

		if (tipTextView != null) {
			tipTextView.setText(ResourceUtils.getString(message));
		}

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(false);
		dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		return dialog;
	}

	public static void setButtonContent(
			AlertDialog dialog,
			int whichButton, Object content) {
		setButtonContent(dialog, whichButton, content, null, null);
	}

	public static void setButtonContent(
			AlertDialog dialog,
			int whichButton, Object content,
			OnClickListener listener) {
		setButtonContent(dialog, whichButton, content, null, listener);
	}

	public static void setButtonContent(
			AlertDialog dialog,
			int whichButton, Object content,
			Object allContent) {
		setButtonContent(dialog, whichButton, content, allContent, null);
	}

	public static void setButtonContent(
			AlertDialog dialog,
			int whichButton, Object content,
			Object allContent, OnClickListener listener) {
		if (dialog == null) {
			return;
		}
		Button btn = dialog.getButton(whichButton);
		if (btn == null) {
			return;
		}

		// A non-null listener replaces the button's handler through setButton; with null the
		// existing handler stays.
		if (listener != null) {
			dialog.setButton(whichButton, "", listener);
		}

		// When both content values are null, the button is hidden and cleared. Otherwise the text
		// is written first and the button is then shown, which re-applies the iOS colors.
		if (content == null && allContent == null) {
			showButton(dialog, whichButton, false);
			DzView.setViewContent(btn, null);
		} else {
			DzView.setViewContent(btn, content, allContent);
			showButton(dialog, whichButton, true);
		}
	}

	public static void showButton(AlertDialog dialog, int whichButton, boolean visible) {
		if (dialog == null) {
			return;
		}
		Button btn = dialog.getButton(whichButton);
		if (btn == null) {
			return;
		}

		if (visible) {
			btn.setVisibility(View.VISIBLE);
			applyIfIOSStyle(dialog);
		} else {
			// GONE, not INVISIBLE, so the button gives up its space in the button row.
			btn.setVisibility(View.GONE);
		}

		btn.requestLayout();
	}

	public static Builder getBuilder(Context context, Object title, Object message) {
		Builder builder = new Builder(context);

		// A title that resolves to null falls back to app_name.
		String tt = ResourceUtils.getString(title);
		if (tt == null) {
			builder.setTitle(R.string.app_name);
		} else {
			builder.setTitle(tt);
		}

		String ms = ResourceUtils.getString(message);
		// This tests message, not ms, so a non-null message that ResourceUtils resolves to null
		// passes null to setMessage.
		if (message == null) {
			builder.setMessage("");
		} else {
			builder.setMessage(ms);
		}

		return builder;
	}

	/**
	 * Returns false, with no click, for a null dialog or a missing or non-visible button. This is
	 * why cancelling a dialog that has no negative button runs no listener.
	 */
	static boolean performClickButton(AlertDialog dialog, int whichButton) {
		if (dialog == null) {
			return false;
		}
		Button btn = dialog.getButton(whichButton);
		if (btn != null && btn.getVisibility() == View.VISIBLE) {
			btn.performClick();
			return true;
		}
		return false;
	}

	/**
	 * Shows mContent and mLabelName and closes from its close icon; with the one-argument
	 * constructor both texts stay null.
	 */
	public static class DzSimpleDialog extends Dialog {
		Context mContext;
		String mContent;
		String mLabelName;

		public DzSimpleDialog(Context context) {
			super(context);
			mContext = context;
		}

		public DzSimpleDialog(Context context, int theme, String mContents, String mLabelNames) {
			super(context, theme);
			mContext = context;
			mContent = mContents;
			mLabelName = mLabelNames;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Texts are read only here in onCreate, so they must come through the constructor
			// before the first show.
			this.setContentView(R.layout.layout_label_details_dialog);
			TextView textView = (TextView) this.findViewById(R.id.label_details_content);
			if (textView != null) {
				textView.setText(mContent);
			}
			textView = (TextView) this.findViewById(R.id.label_details_title);
			if (textView != null) {
				textView.setText(mLabelName);
			}

			ImageView imageView = (ImageView) this.findViewById(R.id.label_details_close);
			if (imageView != null) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
			}
		}
	}

	public interface OnShareClickListener{
		void onLabel();
		void onBitmap();
	}

	/**
	 * Counts down on a button and then clicks it. With delays 3, each tick shows the saved label
	 * with the count 3, 2, 1, 0, one second apart. The count then drops to -1, and 100 ms later
	 * the click fires, about 3.1 s after the first tick.
	 */
	static class AutoCommitRunnable implements Runnable {
		final Button mButton;
		int mAutoCommitDelays;
		/**
		 * Holds the button's label from the first tick, so later ticks format from it and not from
		 * already formatted text.
		 */
		CharSequence mText;

		public AutoCommitRunnable (Button button, int delays) {
			mButton = button;
			mAutoCommitDelays = delays;
		}

		public void run() {
			// A negative count means 0 has already been shown, so this tick clicks and does not
			// repost, which ends the loop.
			if (mAutoCommitDelays < 0 && mButton != null) {
				mButton.performClick();
			} else {
                if (mButton == null) {
                    return;
                }

                if (mText == null) {
                    mText = mButton.getText();
                    if (mText == null) {
                        mText = "";
                    }
                }

				String text = DzString.format(mButton.getContext(), R.string.DzCommon_autoCommit_format,
						mText, mAutoCommitDelays);
				mButton.setText(text);
				mButton.postDelayed(this, --mAutoCommitDelays < 0 ? 100 : 1000);
			}
		}
	}

	/**
	 * Returned by showProgressBar so the caller can update the bar and hint and dismiss mDialog;
	 * mHint may be null.
	 */
	public static class ProgressInfo {
		public final AlertDialog mDialog;
		public final ProgressBar mBar;
		public final TextView mHint;

		public ProgressInfo (AlertDialog dialog, ProgressBar bar) {
			this(dialog, bar, null);
		}
		public ProgressInfo (AlertDialog dialog, ProgressBar bar, TextView hint) {
			mDialog = dialog;
			mBar = bar;
			mHint = hint;
		}

		public void setProgress(int progress) {
			if (mHint != null) {
				// Shows the raw value with a percent sign, for example 42 gives 42%, with no
				// scaling by the bar's maximum.
				mHint.setText(progress + "%");
			}

			if (mBar != null) {
				mBar.setProgress(progress);
			}
		}
	}
}
