/*
 * Menu row that shows the current QR code control's watermark seed in orange. Tapping the row
 * opens an input dialog, and the confirmed text is parsed to an int and written to every QR code
 * control in the selection. The dialog is shown through the activity held in a static field, so a
 * constructor must have run before showSeedDialog is called.
 */
package app.label.qrmenu;

import android.text.TextUtils;
import android.view.View;

import app.res.ColorResources;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


public class WatermarkSeedMenu extends ControlMenuItem {

    /**
     * Because the field is static, all instances share it, and showSeedDialog uses the activity
     * passed to the most recently constructed menu.
     */
    private static CmActivity activity;

    public WatermarkSeedMenu(CmActivity act, PropertyContext context) {
        super(context);
        activity = act;

        menuItem = new ValueItem(null, "水印种子(VIP)", 0, true) {
            @Override
            public int getValueColor() {
                return ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR);
            }

            @Override
            protected Object getValue() {
                // Yields null as the value when the current control is not a QR code control.
                if (WatermarkSeedMenu.this.getControl() instanceof QRCodeControl) {
                    return "" + ((QRCodeControl) WatermarkSeedMenu.this.getControl()).getWaterMarkSeed();
                }
                return null;
            }

            @Override
            public void onClick(View view) {
                showSeedDialog(WatermarkSeedMenu.this, view);
            }
        };
    }

    /**
     * Static so it can be called with any ControlMenuItem. The dialog is pre-filled with the seed
     * of the control that findControl returns for that item.
     */
    public static void showSeedDialog(final ControlMenuItem menuItem, View view) {
        int seed = menuItem.findControl(QRCodeControl.class).getWaterMarkSeed();
        final InputDialog inputDialog = new InputDialog("水印种子（1级作弊）", null, "" + seed, true, (inputString, dialogID) -> {
            // An empty input, an unparsable one or a null parse result leaves the seed at 0, and
            // that 0 is still written to every QR code control.
            int newSeed = 0;
            if (!TextUtils.isEmpty(inputString)) {
                try {
                    IntValue value = IntValue.parseValue(inputString);
                    if (value != null) {
                        newSeed = value.value;
                    }
                } catch (Throwable e) {
                    // Parse failures are only logged, so the loop below still applies the default
                    // seed of 0.
                    e.printStackTrace();
                }
            }
            for (BaseControl bc : menuItem.getControls()) {
                if (bc instanceof QRCodeControl) {
                    ((QRCodeControl) bc).setWaterMarkSeed(newSeed);
                }
            }
        });
        inputDialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void refresh(int flag) {
        // Reloads the seed into the value text and redraws the row, so the row shows the control's
        // current seed.
        int seed = findControl(QRCodeControl.class).getWaterMarkSeed();
        ((ValueItem) menuItem).setValue("" + seed);
        ((ValueItem) menuItem).refreshView();
    }
}
