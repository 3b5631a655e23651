/*
 * Switch menu item for collated printing that is on by default. It has two state texts, off first
 * and on second, under the auto-paging title, and it reports itself as not clickable to its
 * ItemIosSwitcherValue base.
 */
package com.syrovia.weidabase.view;

import com.syrovia.printer.view.R;
import com.syrovia.view.menu.ItemIosSwitcherValue;

/**
 * @brief 逐份打印开关
 */
public class CollateCopiesValue extends ItemIosSwitcherValue
{
    public static final Object[] switchTexts = {
            R.string.dzp_print_collateCopies_off,
            R.string.dzp_print_collateCopies_on,
    };

    /**
     * @brief 默认开启
     */
    public CollateCopiesValue()
    {
        this(true);
    }

    /**
     * @param enable 是否开启
     */
    public CollateCopiesValue(boolean enable)
    {
        super(null, com.syrovia.weidabase.R.string.wd_auto_paging, enable);
        // Replaces the state texts after the base constructor has run.
        objects = switchTexts;
    }

    @Override
    protected boolean isClickable()
    {
        return false;
    }
}
