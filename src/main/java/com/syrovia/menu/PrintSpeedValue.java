/*
 * Stepper value for print speed, with the step count read from the current printer parameters.
 * Step 0 stands for 255 and step n for speed n-1, which getShownValue mirrors. onChanged is empty,
 * so unlike darkness no range is skipped.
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
 * 打印速度项值
 */
public class PrintSpeedValue extends ItemStepperValue {
    public PrintSpeedValue() {
        super(R.string.dzp_print_print_speed, 0, 0, getPrintSpeedCount());
    }

    public int getPrintSpeed() {
        return itemValue <= 0 ? 255 : itemValue - 1;
    }

    /**
     * Speeds outside 0 to count-1, 255 included, store step 0, which getPrintSpeed reports as 255;
     * with a count of 4, speed 3 stores step 4.
     */
    public void setPrintSpeed(int printSpeed) {
        if (printSpeed < 0 || printSpeed >= getPrintSpeedCount()) {
            setValue(0);
        } else {
            setValue(printSpeed + 1);
        }
    }

    @Override
    protected void onChanged(View valueView, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
    }

    @Override
    protected Object getShownValue() {
        return itemValue <= 0 ? DzPrinterParam.getPrintSpeedDesc(255) :
                DzPrinterParam.getPrintSpeedDesc(itemValue - 1);
    }

    /**
     * Static so the constructor can pass it to super; it reads the DzPrinter singleton on each
     * call.
     */
    protected static int getPrintSpeedCount() {
        IDzPrinter2.PrinterParam mPrinterParam = DzPrinter.getInstance().getPrinterParam();
        return mPrinterParam.speedCount;
    }
}
