/*
 * Switch row that turns vertical text on or off for every selected TextControl; refresh shows the
 * isVerDisplay state of the TextControl that findControl returns.
 */
package editor.props;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


/**
 * @{ 文字竖排属性
 *
 */

public class VerticalDisplayMenu extends ControlMenuItem {
    public VerticalDisplayMenu(PropertyContext context) {
        super(context);
        menuItem = new SwitchItem(StringResources.DzLabelEditor_vertical_display, false) {
            //@{ 勾选改变

            /**
             * 勾选改变。
             */
            @Override
            protected void onCheckedChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) {
                float originalWidth;
                float originalHeight;
                for (BaseControl baseControl : VerticalDisplayMenu.this.getControls()) {
                    if (baseControl instanceof TextControl) {
                        TextControl textControl = (TextControl) baseControl;
                        // Swaps the dimensions for auto-height text: the old height becomes the
                        // logical width and the old width goes to setSize. A box 40 wide by 10
                        // high gives setLogicalWidth(10) and setSize(40).
                        if (textControl.isAutoHeight()) {
                            // Both values are read before either setter runs, since setting the
                            // width first would lose the old width.
                            originalWidth = textControl.getLogicalWidth();
                            originalHeight = textControl.getLogicalHeight();
                            textControl.setLogicalWidth(originalHeight);
                            textControl.setSize(originalWidth);
                        }
                        // Applied to every TextControl, auto-height or not.
                        textControl.setVerDisplay(newValue);
                    }
                }
            }
            //@}
        };
    }
    // @}

    // @{ 更新属性值

    /**
     * 更新属性值。
     */
    @Override
    public void refresh(int flag) {
        ((SwitchItem)menuItem).setChecked(findControl(TextControl.class).isVerDisplay());
    }
    // @}
}
