/*
 * A dialog that switches among three fragments: a printer list, one printer's detail and its debug
 * info. Picking a printer in the list replaces it with the detail; the detail can go back to the
 * list or on to debug info, and debug info returns to the detail. Each fragment is made on first
 * use and cached; the detail and debug fragments are rebuilt when a different printer object is
 * passed. The list fragment is the initial content, and it can also dismiss the dialog.
 */
package com.syrovia.mvcontroller.view;

import androidx.fragment.app.Fragment;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.mvcontroller.fragment.PrinterDebugInfoFragment;
import com.syrovia.mvcontroller.fragment.PrinterDetailFragment;
import com.syrovia.mvcontroller.fragment.PrinterListFragment;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzDialogFragment;

public class PrinterListDialog extends DzDialogFragment {
    private PrinterListFragment listFragment;
    private PrinterDetailFragment detailFragment;
    private PrinterDebugInfoFragment debugInfoFragment;
    private DzPrinterInfo detailPrinter;
    private DzPrinterInfo debugInfoPrinter;

    private final CmActivity activity;
    private final boolean isSelectable;
    private final boolean isCompact;

    /**
     * A null printer yields null with no fragment created; otherwise the instance is cached and
     * reused while the same printer is passed, and recreated for a different printer.
     */
    private PrinterDebugInfoFragment getDebugInfoFragment(DzPrinterInfo printer) {
        if (printer == null) {
            return null;
        }

        // Compares by reference, so a different DzPrinterInfo object for the same device still
        // creates a new fragment.
        if (debugInfoFragment == null || debugInfoPrinter != printer) {
            debugInfoPrinter = printer;
            // The callback reopens the detail fragment for this same printer.
            debugInfoFragment = new PrinterDebugInfoFragment(printer, () -> replaceFragment(getDetailFragment(printer)));
        }
        return debugInfoFragment;
    }

    /**
     * Same caching rule: the detail fragment is reused for the same printer and recreated when a
     * different printer is passed in.
     */
    private PrinterDetailFragment getDetailFragment(DzPrinterInfo printer) {
        if (printer == null) {
            return null;
        }

        if (detailFragment == null || detailPrinter != printer) {
            detailPrinter = printer;
            // The first callback returns to the list and the second opens debug info for this
            // printer.
            detailFragment = new PrinterDetailFragment(printer, isCompact, () -> replaceFragment(getListFragment()), () -> replaceFragment(getDebugInfoFragment(printer)));
        }
        return detailFragment;
    }

    private PrinterListFragment getListFragment() {
        if (listFragment == null) {
            // Created once; choosing a printer opens its detail, and the second callback closes
            // the dialog.
            listFragment = new PrinterListFragment(activity, isSelectable, isCompact, printer -> replaceFragment(getDetailFragment(printer)), () -> dismiss());
        }
        return listFragment;
    }

    @Override
    protected Fragment getFragment() {
        return getListFragment();
    }

    public PrinterListDialog(CmActivity activity, boolean isSelectable, boolean isCompact) {
        this.activity = activity;
        this.isSelectable = isSelectable;
        this.isCompact = isCompact;
    }

    @Override
    protected int dialogStyle() {
        return 1;
    }

    @Override
    protected float getHeightRatio() {
        return 0.9f;
    }

    @Override
    protected float getWidthRatio() {
        return 0.95f;
    }
}
