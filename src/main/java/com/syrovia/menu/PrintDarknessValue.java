/*
 * Stepper value for print darkness, with the step count taken from the current printer parameters.
 * Step 0 stands for 255 and step n for darkness n-1, for both the getter and the shown text.
 * Stepping into the range 1 to darknessMinSuggested skips over it: upward to the first step past
 * it, downward to 0.
 */
package com.syrovia.menu;

import android.view.View;

import com.syrovia.data.DzPrinterParam;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.view.R;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemStepperValue;

/**
 * 打印浓度项值
 */
public class PrintDarknessValue extends ItemStepperValue {
    public PrintDarknessValue() {
        super(R.string.dzp_print_printDarkness, 0, 0, getPrintDarknessCount());
    }

    /**
     * For example, step 3 gives darkness 2 and step 0 gives 255.
     */
    public int getPrintDarkness() {
        return itemValue <= 0 ? 255 : itemValue - 1;
    }

    /**
     * With a count of 5, darkness 2 stores step 3, while 5, -1 or 255 store step 0.
     */
    public void setPrintDarkness(int printDarkness) {
        if (printDarkness < 0 || printDarkness >= getPrintDarknessCount()) {
            setValue(0);
        } else {
            setValue(printDarkness + 1);
        }
    }

    @Override
    protected void onChanged(View valueView, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
        IDzPrinter2.PrinterParam mPrinterParam = DzPrinter.getInstance().getPrinterParam();
        int minSuggested = mPrinterParam.darknessMinSuggested;
        if (oldValue < newValue) {
            if (newValue > 0 && newValue <= minSuggested) {
                // With minSuggested 2, stepping from 0 to 1 jumps to 3, and stepping from 3 to 2
                // drops to 0.
                setValue(++minSuggested);
            }
        } else {
            if (newValue > 0 && newValue <= minSuggested) {
                setValue(0);
            }
        }
    }

    @Override
    protected Object getShownValue() {
        return itemValue <= 0 ? DzPrinterParam.getPrintDarknessDesc(255) :
                DzPrinterParam.getPrintDarknessDesc(itemValue - 1);
    }

    /**
     * Static because it feeds the super call; it reads the DzPrinter singleton on each call, so
     * the constructor takes the count at creation time.
     */
    protected static int getPrintDarknessCount() {
        IDzPrinter2.PrinterParam mPrinterParam = DzPrinter.getInstance().getPrinterParam();
        return mPrinterParam.darknessCount;
    }
}
