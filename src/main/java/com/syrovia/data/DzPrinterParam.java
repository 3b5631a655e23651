/*
 * Turns printer setting codes into display text from app resources and steps codes through their
 * cycle. Darkness and speed read their level counts from the singleton printer's current
 * parameters, while the other lookups use fixed tables.
 */
package com.syrovia.data;

import com.syrovia.common.DzInteger;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.view.R;
import com.syrovia.view.ResourceUtils;

public abstract class DzPrinterParam
{
    public static int getDeviceTypeDescId(int deviceType)
    {
        // Every code except 240, 1 and 2 gets the generic label.
        switch(deviceType) {
        case 240:   return R.string.dzp_printer_type_otp_writer;
        case 1:     return R.string.dzp_printer_type_thermal_transfer;
        case 2:     return R.string.dzp_printer_type_thermal_sensitive;
        default:    return R.string.dzp_printer_type_other_device;
        }
    }

    public static String getGapTypeDesc(int gapType)
    {
        String[] descs = ResourceUtils.getAppResources().getStringArray(R.array.GapType);
        // Entry 0 is the fallback, so codes 0 to 4 read entries 1 to 5: code 2 gives descs[3], and
        // code 7 gives descs[0].
        if (gapType >= 0 && gapType < 5) {
            return descs[gapType + 1];
        } else {
            return descs[0];
        }
    }

    public static String getPrintDarknessDesc(int darkness)
    {
        DzPrinter printer = (DzPrinter) DzPrinter.getInstance();
        int paramCount = printer.getPrinterParam().darknessCount;
        String[] descs = ResourceUtils.getAppResources().getStringArray(R.array.PrintDarkness);
        if (darkness >= 0 && darkness < paramCount) {
            // Named labels are used only when the array holds one fallback plus one label per
            // level. With 5 levels, darkness 2 gives descs[3] from a 6-entry array; with any other
            // array size it gives the one-based number 3 as text.
            if (paramCount + 1 == descs.length) {
                return descs[darkness + 1];
            } else {
                return DzInteger.toString(darkness + 1, 0);
            }
        } else {
            return descs[0];
        }
    }

    public static String getPrintSpeedDesc(int speed)
    {
        DzPrinter printer = (DzPrinter) DzPrinter.getInstance();
        int paramCount = printer.getPrinterParam().speedCount;
        String[] descs = ResourceUtils.getAppResources().getStringArray(R.array.PrintSpeed);
        if (speed >= 0 && speed < paramCount) {
            if (paramCount + 1 == descs.length) {
                return descs[speed + 1];
            } else {
                return DzInteger.toString(speed + 1, 0);
            }
        } else {
            return descs[0];
        }
    }

    public static int getNextParamValue(int paramValue, int paramCount)
    {
        // With paramCount 4 the cycle is 0..3, then 4, then 255, then back to 0: 3 gives 4, 4
        // gives 255 and 255 gives 0.
        if (paramValue > paramCount) {
            return 0;
        } else if (paramValue == paramCount) {
            return 255;
        } else {
            return paramValue + 1;
        }
    }

    public static int getPrevParamValue(int paramValue, int paramCount)
    {
        // Walks the same cycle backward: with paramCount 4, 0 gives 255, 255 gives 4 and 4 gives
        // 3.
        if (paramValue <= 0) {
            return 255;
        } else if (paramValue > paramCount) {
            return paramCount;
        } else {
            return paramValue - 1;
        }
    }
}
