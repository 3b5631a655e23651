package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

import app.resources2.StringIds;

/**
 * Copies stepper in units of 1000 per copy, limited to 1..500.
 */
class CopiesItem extends StepperItem {
    final PrintSharedDataActivity owner;
    CopiesItem(PrintSharedDataActivity owner, Object title, int value, int min, int max) {
        super(title, value, min, max);
        this.owner = owner;
    }

    @Override
    protected Object getValueText() {
        int count = ((int) value) / 1000;
        return "" + count;
    }

    @Override
    protected void onValueChanged(View v, int newValue, int oldValue) {
        // Uses the shared step rule, so the result stays between 1000 and 500000.
        int copyCount = owner.clampStepped(newValue, oldValue, 1000, 500 * 1000, 1000);
        this.owner.copiesPerPage = copyCount / 1000;
        setValue(copyCount);

        this.owner.refreshParamItems();
    }

    @Override
    public void onValueClick(View view) {
        String hint = EditorLength.rangeHintWithUnit(1, 500, "");
        final CopiesItem self = this;

        InputDialog dlg = new InputDialog(ResourceUtils.getString(StringIds.DzDataController_print_printCopies), hint, "" + ((int) getCurrentValue()) / 1000, true, (s, l) -> {
            // Empty or unparseable input falls back to 1 copy.
            int copies = 1;
            try {
                if (!TextUtils.isEmpty(s)) {
                    IntValue value = IntValue.parseValue(s);
                    if (value != null) {
                        copies = value.value;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Typed values are held to 1..500, the same range as the stepper.
            if (copies < 1) {
                copies = 1;
            } else if (copies > 500) {
                copies = 500;
            }

            self.setValue(copies * 1000);

            owner.copiesPerPage = copies;
            owner.refreshParamItems();
        });

        dlg.show(owner.getSupportFragmentManager(), "InputDialog");
    }
}
