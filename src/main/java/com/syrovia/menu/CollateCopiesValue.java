/*
 * Menu switch value for collated copies: the shorter constructors chain to the three-argument one,
 * defaulting to on and enabled, and that one attaches the shared off and on descriptions.
 */
package com.syrovia.menu;

import com.syrovia.printer.view.R;
import com.syrovia.view.menu.ItemSwitcherValue;

/**
 * 逐份打印开关项值
 */
public class CollateCopiesValue extends ItemSwitcherValue {
    public CollateCopiesValue() {
        this(true);
    }

    public CollateCopiesValue(boolean isOn) {
        this(isOn, true);
    }

    public CollateCopiesValue(boolean isOn, boolean enabled) {
        super(R.string.dzp_print_collateCopies, isOn, enabled);
        // Shared by every instance, with the off entry first and the on entry second.
        valueDescs = sOnOffDescs;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    public static final Object[] sOnOffDescs = {
            R.string.dzp_print_collateCopies_off, // 关闭模式
            R.string.dzp_print_collateCopies_on, // 打开模式
    };
}
