package printparams;

import com.syrovia.common.DzInteger;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.ResourceUtils;

import app.resources2.ArrayRes;

/**
 * Display names of the print darkness and speed of the current printer. Entry 0 of the string
 * array is the "default" text, shown for values out of the printer's range (such as 255); named
 * entries are used when the array holds exactly count + 1 strings, otherwise a 1-based number.
 */
public class PrintParamText {
    public static String getDarknessName(int darkness) {
        // The range comes from the current printer's parameters, so the same value can get a
        // different name on another printer.
        return getName(darkness, BluetoothPrinter.getInstance().getParam().darknessCount, ArrayRes.PrintDarkness);
    }

    public static String getSpeedName(int speed) {
        return getName(speed, BluetoothPrinter.getInstance().getParam().speedCount, ArrayRes.PrintSpeed);
    }

    private static String getName(int value, int count, int arrayId) {
        String[] names = ResourceUtils.getResources().getStringArray(arrayId);
        // Only 0..count-1 is a real value. Anything negative or too large gets names[0].
        if (value >= 0 && value < count) {
            // Names sit one past the default entry, so value 0 uses names[1]. The numbered form
            // shows value + 1.
            return count + 1 == names.length ? names[value + 1] : DzInteger.toString(value + 1, 0);
        }
        return names[0];
    }
}
