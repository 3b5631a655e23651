/*
 * Shows a dialog whose content is swapped through replaceFragment between three fragments: the
 * printer list, a printer's details and its debug info. The list's item callback opens details,
 * details go back to the list or on to debug info, and debug info returns to details. The list's
 * second callback dismisses the dialog. Each fragment is created lazily and cached, so moving back
 * and forth reuses the same instances.
 */
package com.syrovia.view;

import androidx.fragment.app.Fragment;

import com.syrovia.data.DzPrinterInfo;
import com.syrovia.fragment.PrinterDebugInfoFragment;
import com.syrovia.fragment.PrinterDetailFragment;
import com.syrovia.fragment.PrinterListFragment;

public class PrinterListDialog extends DzDialogFragment {

	private final CmActivity mActivity;
	private final boolean enableShowPrinterDetails;
	private final boolean hasZuoBi;
	private PrinterListFragment mPrinterListFragment;
	private PrinterDetailFragment mPrinterDetailFragment;
	private PrinterDebugInfoFragment mPrinterDebugInfoFragment;
	private DzPrinterInfo mPrinterDetailInfo;

	public PrinterListDialog(CmActivity activity, boolean enableShowPrinterDetails, boolean hasZuoBi) {
		mActivity = activity;
		this.enableShowPrinterDetails = enableShowPrinterDetails;
		this.hasZuoBi = hasZuoBi;
	}

	@Override
	protected Fragment getFragment() {
		return getPrinterListFragment();
	}

	/**
	 * Built once; the same list fragment is returned on every call, including when details go back
	 * to it.
	 */
	private PrinterListFragment getPrinterListFragment() {
		if(mPrinterListFragment == null) {
			mPrinterListFragment = new PrinterListFragment(mActivity,enableShowPrinterDetails, hasZuoBi, (DzPrinterInfo info) -> {
				// 显示打印机详情
				replaceFragment(getPrinterDetailFragment(info));
			}, () -> {
				dismiss();
			});
		}
		return mPrinterListFragment;
	}

	/**
	 * Cached per printer info; a call with a different printer creates a new fragment bound to that
	 * info. Returns null when info is null.
	 */
	private PrinterDetailFragment getPrinterDetailFragment(DzPrinterInfo info) {
		if(info==null){
			return null;
		}
		// Identity comparison: the same info object reuses the fragment, and clearing the debug
		// fragment here forces it to be rebuilt for the new printer.
		if(mPrinterDetailFragment == null || mPrinterDetailInfo != info) {
			mPrinterDetailInfo = info;
			mPrinterDebugInfoFragment = null;
			mPrinterDetailFragment = new PrinterDetailFragment(info, hasZuoBi, () -> {
				// 返回列表
				replaceFragment(getPrinterListFragment());
			},()->{
				// 显示调试信息
				replaceFragment(getPrinterDebugInfoFragment(info));
			});
		}
		return mPrinterDetailFragment;
	}


	/**
	 * Cached like the detail fragment, and bound to the printer info of the current detail fragment.
	 */
	private PrinterDebugInfoFragment getPrinterDebugInfoFragment(DzPrinterInfo info) {
		if(info==null){
			return null;
		}
		// The info argument is used only when the fragment is first built; later calls return the
		// cached one until getPrinterDetailFragment clears it.
		if(mPrinterDebugInfoFragment == null) {
			mPrinterDebugInfoFragment = new PrinterDebugInfoFragment(info,()->{
				replaceFragment(getPrinterDetailFragment(info));
			});
		}
		return mPrinterDebugInfoFragment;
	}

	@Override
	protected float getWidthRatio() {
		return 0.95F;
	}

	@Override
	protected float getHeightRatio() {
		return 0.9F;
	}

	@Override
	protected int dialogStyle() {
		return 1;
	}

}
