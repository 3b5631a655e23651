/*
 * Drives a multi-page bitmap print job through a small state machine built on MiniFsm. A print
 * overload turns pages and copies into a flat list of page numbers, then enters a checking state
 * that refreshes the printer connection. Once connected, the subclass's getBitmap renders each
 * list entry, and DzPrinter receives them one at a time, the next one only after a success report.
 * Printer state changes and print progress arrive as Handler messages on the main looper and
 * become events by adding fixed offsets. Failures either end the job or pause it in a retry state
 * whose dialog buttons send continue or cancel events back in.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.MiniFsm;
import com.syrovia.data.Command;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.fragment.PrintProgressDialog;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter.PrintFailReason;
import com.syrovia.printer.IDzPrinter.PrintProgress;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.view.R;

public abstract class PrintStateMonitor extends MiniFsm
{
	/**
	 * Event codes passed to treatEvent. The two *_start values are bases to which a PrinterState
	 * ordinal or a DzPrinterManager progress message code is added, so one number carries both the
	 * source and the value.
	 */
	protected static final int pe_cancel                   = 1                                                 ;
	protected static final int pe_curr_state_start         = 16777216                                          ;
	protected static final int pe_print_progress_start     = 33554432                                          ;
	protected static final int pe_print_continue           = 134217728                                         ;

	/**
	 * State codes: each sub-state of ps_printing or ps_finished keeps its parent's upper bits and
	 * adds its own value below them, e.g. ps___checking is ps_printing plus 65536. The ps_printing
	 * and ps_finished cases hold the entry, exit and cancel handling shared by their group.
	 */
	protected static final int ps_idle                     = 16777216                                          ;

	protected static final int ps_printing                 = 33554432                                          ;
	protected static final int ps___checking               = 33619968                                          ;
	protected static final int ps___reconnect              = 33685504                                          ;
	protected static final int ps___printing               = 34078720                                          ;
	protected static final int ps___retrying               = 34537472                                          ;

	protected static final int ps_finished                 = 67108864                                          ;
	protected static final int ps___success                = 67174400                                          ;
	protected static final int ps___failed                 = 67239936                                          ;

	protected final Context mContext;

	/**
	 * Progress and error dialog. It is null when showing is disabled or the context is not an
	 * AppCompatActivity, so every use checks for null.
	 */
	protected PrintProgressDialog mDialog;

	/**
	 * Copy layout from the last print call; nextBitmap and onProgress use it to turn a list index
	 * back into a page and copy number.
	 */
	protected int printPages;
	protected int printCopies;
	protected boolean collateCopies;

	/**
	 * Length of mPrintPages, fixed when ps_printing is entered.
	 */
	protected int mTotalPages;

	protected Bundle printParams;

	protected Bitmap printBitmap;

	/**
	 * Flat list of page numbers, one entry per bitmap sent. mPrintSuccessPageNo indexes the entry
	 * now printing and advances after each success report. pageNumListMode is true when the caller
	 * supplied the list directly.
	 */
	protected DzArrayList<Integer> mPrintPages;
	protected int mPrintSuccessPageNo;
	protected boolean pageNumListMode;

	public PrintStateMonitor(Context context) {
		super("PrintStateMonitor");
		mContext = context;
	}

	public boolean print(int pages, int copies, boolean collate, Bundle params) {
		return print(null, pages, copies, collate, params);
	}

	public boolean print(DzArrayList<Integer> pageNums, Bundle params) {
		return print(pageNums, 0, 0, false, params);
	}

	/**
	 * Returns false only when there is no current printer. Otherwise it records the job, enters
	 * ps___checking and returns true without waiting for the print. An explicit page list is used
	 * as given; without one, getPrintPageList expands pages and copies.
	 */
	public boolean print(DzArrayList<Integer> pageNums, int pages, int copies, boolean collate, Bundle params) {
		if(DzPrinterManager.getCurrPrinter() == null) {
			return false;
		}

		if(params == null) {
			params = new Bundle();
		}
		// Copies are already expanded into mPrintPages, so each bitmap is sent as one copy. When
		// the caller passes a Bundle, this writes into it.
		params.putInt("PRINT_COPIES", 1);

		pageNumListMode  = !DzArrayList.isNullOrEmpty(pageNums);
		mPrintPages      = (pageNumListMode) ? pageNums : getPrintPageList(pages, copies, collate);

		printPages       = pages;
		printCopies      = copies;
		collateCopies    = collate;
		printParams      = params;

		changeState(ps___checking);
		return true;
	}

	/**
	 * Supplies the bitmap for a page number; returning null fails the job with
	 * PrintFailReason.Other.
	 */
	protected abstract Bitmap getBitmap(int pageNo);

	protected void onProgress(PrintProgress status, int page, int copy) {
	}

	protected boolean enableShowProgressMessageDialog() {
		return true;
	}

	protected boolean enableShowFailedMessageDialog() {
		return true;
	}

	/**
	 * True when the entry that just succeeded is the last one, e.g. with 6 entries and
	 * mPrintSuccessPageNo 5, 5 + 1 >= 6. It is read before mPrintSuccessPageNo is incremented.
	 */
	protected boolean isLastPage() {
		return mPrintSuccessPageNo + 1 >= mTotalPages;
	}

	/**
	 * Hook called at success or failure; returning false suppresses the toast or failure message
	 * and sends pe_cancel instead. When the progress dialog is disabled, it is also called with
	 * null on StartCopy and on success, and false then dismisses the dialog.
	 */
	protected boolean onFinished(PrintFailReason reason) {
		return true;
	}

	@Override
	public int stateEvent(int state, int event, int arg, Object extra) {
		switch(state) {
		case ps_printing: {
			if(event == pe_cancel) {
				changeState(ps___failed, 0, PrintFailReason.Cancelled);
				return RESULT_TREATED;
			}

			switch(event) {
			// Handlers are registered here so that connection and progress messages become events
			// for the sub-states, and the index starts at the first entry.
			case EVENT_ENTRY: // 进入状态
				DzPrinterManager.piCurrChanged.registerReceiver(currStateHandler);
				DzPrinterManager.piPrintProgress.registerReceiver(printProgressHandler);

				mTotalPages = mPrintPages.size();
				mPrintSuccessPageNo = 0;
				break;

			// Leaving the printing group undoes the registration and closes the progress dialog.
			case EVENT_EXIT: // 离开状态
				DzPrinterManager.piPrintProgress.unregisterReceiver(printProgressHandler);
				DzPrinterManager.piCurrChanged.unregisterReceiver(currStateHandler);

				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				break;

			default:
				break;
			}
			break;
		}

		case ps___checking: {
			// Cancelling before printing starts also drops the printer connection.
			if(event == pe_cancel) {
				changeState(ps___failed, 0, PrintFailReason.Cancelled);
				DzPrinter.getInstance().disconnect();
				return RESULT_TREATED;
			}

			switch(event) {
			case EVENT_ENTRY:
				if(enableShowProgressMessageDialog()) {
					mDialog = getPrintProgressDialog(mContext);
				}

				// Re-selects the current printer with the Refresh cause and waits for a new
				// connection state through currStateHandler. The 10-second timer fails the job
				// with Timeout if none arrives.
				DzPrinterManager.setCurrPrinter(DzPrinterManager.getCurrPrinter(), DzPrinterManager.DzConnectCause.Refresh);
				startTick0(10000);
				break;

			case EVENT_EXIT:
				stopTick0();
				break;

			case EVENT_TICK0: // 定时器超时
				changeState(ps___failed, 0, PrintFailReason.Timeout);
				return RESULT_TREATED;

			default:
				if(event == PrinterState.Connected.ordinal() + pe_curr_state_start) {
					changeState(ps___printing);
					return RESULT_TREATED;
				}
				// While checking, Disconnected or Connecting moves the job to ps___reconnect,
				// which waits for the connection to come back.
				if(event == PrinterState.Disconnected.ordinal() + pe_curr_state_start
				|| event == PrinterState.Connecting.ordinal() + pe_curr_state_start) {
					changeState(ps___reconnect);
					return RESULT_TREATED;
				}
				break;
			}
			break;
		}

		case ps___reconnect: {
			switch(event) {
			case EVENT_ENTRY:
				// Allows 35 seconds for the printer to come back.
				startTick0(35000);
				break;

			case EVENT_EXIT:
				stopTick0();
				break;

			case EVENT_TICK0:
				changeState(ps___failed, 0, PrintFailReason.Timeout);
				return RESULT_TREATED;

			default:
				if(event == PrinterState.Connected.ordinal() + pe_curr_state_start) {
					changeState(ps___printing);
					return RESULT_TREATED;
				}
				// Only Disconnected ends the wait. Connecting and other states are ignored until
				// Connected or the timer fires.
				if(event == PrinterState.Disconnected.ordinal() + pe_curr_state_start) {
					changeState(ps___failed, 0, PrintFailReason.Disconnected);
					return RESULT_TREATED;
				}
				break;
			}
			break;
		}

		case ps___retrying: {
			// Continue from the error dialog goes back through ps___checking, after which
			// ps___printing sends the entry at mPrintSuccessPageNo again. When every entry has
			// already succeeded, the event is left untreated.
			if(event == pe_print_continue) {
				if(mPrintSuccessPageNo < mTotalPages) {
					changeState(ps___checking);
				}
				break;
			}

			switch(event) {
			case EVENT_ENTRY:
				if(extra instanceof PrintFailReason) {
					PrintFailReason reason = (PrintFailReason)extra;
					// The reason is shown inside the dialog, with its continue and cancel buttons,
					// rather than as a toast. If the hook or the setting declines, the job is
					// cancelled.
					if(onFinished(reason) && enableShowFailedMessageDialog()) {
						setErrorMessage(mContext, getShownFailReason(reason, false));
					} else {
						treatEvent(pe_cancel);
					}
				} else {
					onProgress(PrintProgress.Failed);
					onFinished(PrintFailReason.Cancelled);
					treatEvent(pe_cancel);
				}
				break;

			default:
				break;
			}
			break;
		}

		case ps___printing: {
			switch(event) {
			case EVENT_ENTRY:
				// Prints the entry at the current index; the success branch below sends the later
				// entries.
				printBitmap = getBitmap(mPrintPages.get(mPrintSuccessPageNo));
				if(printBitmap == null) {
					changeState(ps___failed, 0, PrintFailReason.Other);
				} else {
					DzPrinter.getInstance().print(printBitmap, printParams);
				}
				break;

			// StartCopy only refreshes the 1-based counter, e.g. index 2 of 6 shows 3 of 6.
			case pe_print_progress_start + DzPrinterManager.WhatPrintStartCopy:
				onProgress(PrintProgress.StartCopy);

				if(enableShowProgressMessageDialog()) {
					// 显示进度
					if(mDialog != null) {
						mDialog.setPrintProgress(mPrintSuccessPageNo + 1, mTotalPages);
					}
				} else {
					if(!onFinished(null)) {
						if(mDialog != null) {
							mDialog.dismiss();
						}
					}
				}
				return RESULT_TREATED;

			case pe_print_progress_start + DzPrinterManager.WhatPrintSuccess:
				onProgress(PrintProgress.Success);

				// Otherwise the next bitmap is sent at once. nextBitmap reads mPrintSuccessPageNo
				// + 1 before the increment at the end, and the isLastPage check keeps that index
				// inside the list.
				if(isLastPage()) {
					changeState(ps___success, 0, ResourceUtils.getString(R.string.dzp_message_print_success, mTotalPages));
				} else {
					Bitmap bitmap = nextBitmap();
					if(bitmap != null) {
						DzPrinter.getInstance().print(bitmap, printParams);
					}
					// Reference comparison: the previous bitmap is recycled only when a different
					// object came back, so a bitmap reused for a repeated page is not recycled
					// after being handed to print.
					if(bitmap != printBitmap) {
						if(printBitmap != null) {
							printBitmap.recycle();
						}
						printBitmap = bitmap;
					}
					if(printBitmap == null) {
						changeState(ps___failed, 0, PrintFailReason.Other);
					} else {
						if(enableShowProgressMessageDialog()) {
							// 显示进度
							if(mDialog != null) {
								mDialog.setPrintProgress(mPrintSuccessPageNo + 1, mTotalPages);
							}
						} else {
							if(!onFinished(null)) {
								if(mDialog != null) {
									mDialog.dismiss();
								}
							}
						}
					}
				}
				++mPrintSuccessPageNo;
				return RESULT_TREATED;

			case pe_print_progress_start + DzPrinterManager.WhatPrintDataEnded:
				onProgress(PrintProgress.DataEnded);
				return RESULT_TREATED;

			case pe_print_progress_start + DzPrinterManager.WhatPrintFailed:
				onProgress(PrintProgress.Failed);
				// Only a PrintFailReason extra moves the job on; any other failure report leaves
				// it in ps___printing.
				if(extra instanceof PrintFailReason) {
					onGetPrintFailReason(0, (PrintFailReason)extra);
				}
				return RESULT_TREATED;

			default:
				// A disconnect mid-job fails it outright with Other, without the retry offer.
				if(event == PrinterState.Disconnected.ordinal() + pe_curr_state_start) {
					onProgress(PrintProgress.Failed);
					changeState(ps___failed, 0, PrintFailReason.Other);
					return RESULT_TREATED;
				}
				break;
			}
			break;
		}

		case ps_finished: {
			// pe_cancel, which the success and failure cases send when onFinished declines,
			// returns the machine to ps_idle.
			if(event == pe_cancel) {
				changeState(ps_idle);
				return RESULT_TREATED;
			}

			switch(event) {
			case EVENT_ENTRY:
				// Asks DzPrinter to cancel on each entry. The params and bitmap are released only
				// when the entry carries extra data.
				DzPrinter.getInstance().cancel(256);
				if(extra != null) {
					printParams = null;
					if(printBitmap != null) {
						printBitmap.recycle();
						printBitmap = null;
					}
				}
				break;

			case EVENT_EXIT:
				if(mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
				break;

			default:
				break;
			}
			break;
		}

		case ps___success: {
			// Shows the success toast unless onFinished returns false, in which case pe_cancel is
			// sent.
			if(event == EVENT_ENTRY) {
				if(onFinished(null)) {
					ToastUtils.show(R.string.dzp_title_print_state_success);
				} else {
					treatEvent(pe_cancel);
				}
			}
			break;
		}

		case ps___failed: {
			if(event == EVENT_ENTRY) {
				// Without a PrintFailReason, the job is reported as failed and cancelled.
				if(extra instanceof PrintFailReason) {
					PrintFailReason reason = (PrintFailReason)extra;
					if(onFinished(reason) && enableShowFailedMessageDialog()) {
						ToastUtils.show(getShownFailReason(reason, true));
					} else {
						treatEvent(pe_cancel);
					}
				} else {
					onProgress(PrintProgress.Failed);
					onFinished(PrintFailReason.Cancelled);
					treatEvent(pe_cancel);
				}
			}
			break;
		}
		}
		return RESULT_NOTTREATED;
	}

	/**
	 * Cancelled and Disconnected end the job in ps___failed; every other reason goes to
	 * ps___retrying, where the user may continue. A null reason is ignored.
	 */
	private void onGetPrintFailReason(int page, PrintFailReason reason) {
		if(reason == null) {
			return;
		}

		switch(reason) {
		case Cancelled:
		case Disconnected:
			changeState(ps___failed, page, reason);
			break;

		default:
			changeState(ps___retrying, page, reason);
			break;
		}
	}

	/**
	 * Progress messages arrive on the main looper. Code X becomes event pe_print_progress_start +
	 * X, and arg1 and obj are passed on as arg and extra.
	 */
	Handler printProgressHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			treatEvent(pe_print_progress_start + msg.what, msg.arg1, msg.obj);
		}
	};

	Handler currStateHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case DzPrinterManager.WhatCurrPrinterStateChanged:
				// WhatCurrPrinterStateChanged carries the PrinterState ordinal in arg2.
				// WhatCurrPrinterConnectedOK is treated as a Connected state.
				treatEvent(pe_curr_state_start + msg.arg2, 0, msg.obj);
				break;

			case DzPrinterManager.WhatCurrPrinterConnectedOK:
				treatEvent(PrinterState.Connected.ordinal() + pe_curr_state_start, 0, msg.obj);
				break;
			}
		}
	};

	/**
	 * Returns the bitmap for the entry after the current one. In list mode it reads the list;
	 * otherwise it recomputes the page from the index, e.g. with pages 2, copies 3 and index 1 it
	 * gives 1 % 2 = 1 collated and 1 / 3 = 0 uncollated. It returns null when the list is empty or
	 * the page is out of range.
	 */
	Bitmap nextBitmap() {
		if(!DzArrayList.isNullOrEmpty(mPrintPages)) {
			int nextPage = mPrintSuccessPageNo + 1;
			if(pageNumListMode) {
				if(nextPage <= mPrintPages.size()) {
					return getBitmap(mPrintPages.get(nextPage));
				}
			} else {
				int pageNo = 0;
				if(nextPage <= 0) {
					// 出错
				} else if(collateCopies) {
					// 按份打印
					pageNo = nextPage % printPages;
				} else {
					// 按页打印
					pageNo = nextPage / printCopies;
				}
				if(pageNo < printPages) {
					return getBitmap(pageNo);
				}
			}
		}
		return null;
	}

	/**
	 * Maps mPrintSuccessPageNo to a page and copy for the overridable onProgress. Without a page
	 * list, collated index 3 with 2 pages gives copy 3 / 2 = 1 and page 3 % 2 = 1. Uncollated with
	 * 3 copies, it gives page 3 / 3 = 1 and copy 3 % 3 = 0. Index 0 reports page 0, copy 0.
	 */
	void onProgress(PrintProgress status) {
		if(!DzArrayList.isNullOrEmpty(mPrintPages)) {
			if(pageNumListMode) {
				if(mPrintSuccessPageNo < mPrintPages.size()) {
					int page = mPrintPages.get(mPrintSuccessPageNo);
					int copy = 0;
					// With an explicit list, print stores pages and copies as 0, so copy stays 0.
					if(printPages > 0 && printCopies > 0) {
						copy = (collateCopies) ? (mPrintSuccessPageNo / printPages) : (mPrintSuccessPageNo % printCopies);
					}
					onProgress(status, page, copy);
				}
			} else {
				int page = 0;
				int copy = 0;
				if(mPrintSuccessPageNo <= 0) {
					// 出错
				} else if(collateCopies) {
					// 按份打印
					copy = mPrintSuccessPageNo / printPages;
					page = mPrintSuccessPageNo % printPages;
				} else {
					// 按页打印
					page = mPrintSuccessPageNo / printCopies;
					copy = mPrintSuccessPageNo % printCopies;
				}
				onProgress(status, page, copy);
			}
		}
	}

	public static DzArrayList<Integer> getPrintPageList(int pages, int copies, boolean collate) {
		return getPrintPageList(null, 0, pages, copies, collate);
	}

	/**
	 * Builds one entry per bitmap to send; with no pageNums, it uses pages consecutive numbers
	 * from start. Collated, pages 2 and copies 3 give [0,1,0,1,0,1]; uncollated, [0,0,0,1,1,1].
	 * Zero or negative copies give an empty list.
	 */
	public static DzArrayList<Integer> getPrintPageList(DzArrayList<Integer> pageNums, int start, int pages, int copies, boolean collate) {
		DzArrayList<Integer> result = new DzArrayList<Integer>();

		if(DzArrayList.isNullOrEmpty(pageNums)) {
			pageNums = new DzArrayList<Integer>();
			for(int i = 0; i < pages; ++i, ++start) {
				pageNums.add(start);
			}
		}

		int outer_limit = (collate) ? copies    : pageNums.size();
		int inern_limit = (collate) ? pageNums.size() : copies;

		for(int i = 0; i < outer_limit; ++i) {
			for(int j = 0; j < inern_limit; ++j) {
				result.add(pageNums.get((collate) ? j : i));
			}
		}

		return result;
	}

	/**
	 * Maps a reason to a message resource. Timeout picks a print-timeout text when show_detail is
	 * true and a connection-timeout text otherwise; unlisted reasons get the general message.
	 */
	static int getFailReasonResId(PrintFailReason reason, boolean show_detail) {
		switch(reason) {
		case Disconnected  : return R.string.dzp_message_printer_connect_failed;
		case Timeout       : return (show_detail) ? R.string.dzp_printer_print_time_out : R.string.dzp_message_printer_connect_timeout;
		case IsPrinting    : return R.string.dzp_message_print_failed_isprinting;
		case Cancelled     : return R.string.dzp_message_print_failed_cancelled;
		case LabelCanOpend : return R.string.dzp_message_print_failed_label_can_opend;
		case TphOpened     : return R.string.dzp_message_print_failed_ribbon_can_opened;
		case CoverOpened   : return R.string.dzp_message_print_failed_cover_opened;
		case VolTooLow     : return R.string.dzp_message_print_failed_voltoolow;
		case VolTooHigh    : return R.string.dzp_message_print_failed_voltoohigh;
		case IsRotating    : return R.string.dzp_message_print_failed_isrotating;
		case TphNotFound   : return R.string.dzp_message_print_failed_tphnotfound;
		case TphTooHot     : return R.string.dzp_message_print_failed_tphtoohot;
		case TphTooCold    : return R.string.dzp_message_print_failed_tphtoocold;
		case EnvNotReady   : return R.string.dzp_message_print_failed_env_not_ready;
		case No_Label      : return R.string.dzp_message_print_failed_no_label;
		case Usedup_Label  : return R.string.dzp_message_print_failed_usedup_label;
		case Unmatched_Label: return R.string.dzp_message_print_failed_unmatched_label;
		case Usedup_Ribbon : return R.string.dzp_message_print_failed_usedup_ribbon;
		case Usedup_Ribbon2: return R.string.dzp_message_print_failed_usedup_ribbon2;
		case No_Ribbon     : return R.string.dzp_message_print_failed_no_ribbon;
		case Unmatched_Ribbon   : return R.string.dzp_message_print_failed_unmatched_ribbon;
		case No_Ribbon2    : return R.string.dzp_message_print_failed_no_ribbon2;
		case Unmatched_Ribbon2  : return R.string.dzp_message_print_failed_unmatched_ribbon2;
		case No_Paper      : return R.string.dzp_message_print_failed_no_paper;
		default            : return R.string.dzp_message_print_failed_general;
		}
	}

	/**
	 * pe_print_continue is acted on only in ps___retrying.
	 */
	protected void onErrorDialogContinueBtnClick() {
		treatEvent(pe_print_continue);
	}

	protected void onErrorDialogCancelBtnClick() {
		treatEvent(pe_cancel);
	}

	/**
	 * Creates and shows the dialog once, then returns the same instance; its confirm and cancel
	 * buttons send pe_print_continue and pe_cancel. Returns null for a context that is not an
	 * AppCompatActivity.
	 */
	protected PrintProgressDialog getPrintProgressDialog(Context context) {
		if(!(context instanceof AppCompatActivity)) {
			return null;
		}

		AppCompatActivity activity = (AppCompatActivity)context;

		if(mDialog == null) {
			mDialog = new PrintProgressDialog(ResourceUtils.getString(R.string.dzp_str_printer), new PrintProgressDialog.OnButtonClickListener() {
				@Override
				public void onConfirm() {
					onErrorDialogContinueBtnClick();
				}

				@Override
				public void onCancel() {
					onErrorDialogCancelBtnClick();
				}
			});

			mDialog.setPrintProgress(mPrintSuccessPageNo + 1, mTotalPages);
			mDialog.show(activity.getSupportFragmentManager(), "PrinterProgressFragment");
		}

		return mDialog;
	}

	/**
	 * Ignores an empty message, creates the dialog if needed, and appends a common tip line below
	 * the reason.
	 */
	protected void setErrorMessage(Context context, String message) {
		if(DzString.isEmpty(message)) {
			return;
		}

		if(mDialog == null) {
			mDialog = getPrintProgressDialog(context);
		}

		if(mDialog == null) {
			return;
		}

		mDialog.setPrintErrorMessage(message + "\n" + ResourceUtils.getString(R.string.dzp_message_print_failed_common_tip));
	}

	/**
	 * Resolves the reason text; when the current printer's type is DEVICE_TYPE_HEAT_TRANSFER2, one
	 * character in it is replaced with another.
	 */
	static String getShownFailReason(PrintFailReason reason, boolean show_detail) {
		int resId = getFailReasonResId(reason, show_detail);

		String message = ResourceUtils.getString(resId);

		DzPrinterInfo info = DzPrinterManager.getCurrPrinter();
		if(info == null) {
			return message;
		}

		if(info.mDeviceType == Command.DEVICE_TYPE_HEAT_TRANSFER2
		&& DzString.contains(message, "\u78b3")) {
			return message.replace("\u78b3", "\u8272");
		}

		return message;
	}

}
