/*
 * Gives a property menu a fixed-height row with no content, converting 36 dp to pixels with the
 * display density.
 */
package footerprops;

import android.view.View;

import app.ui.item.FixedHeightItem;

import com.syrovia.common.DzApplication;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * Empty trailing row, 36 dp tall, that ends every full property menu.
 */
public class MenuFooterProperty extends ControlMenuItem {

    public MenuFooterProperty(PropertyContext context) {
        super(context);
        // At density 2.75 this gives 36 * 2.75 = 99 px; the cast drops any fraction.
        int height = (int) (36 * DzApplication.getContext().getResources().getDisplayMetrics().density);
        menuItem = new FixedHeightItem(null, null, height) {
            @Override
            public void onClick(View v) {
                // not clickable
            }
        };
    }

    /**
     * The row shows no control value, so there is nothing to update.
     */
    @Override
    public void refresh(int flag) {
    }
}
