/*
 * Switch row that sets or clears right-to-left order on every selected TextControl; refresh shows
 * the isVerDisplayRtl state of the TextControl that findControl returns.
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
 * @{ 从右至左排属性菜单
 *
 */

public class RightToLeftMenu extends ControlMenuItem {
    public RightToLeftMenu(PropertyContext context) {
        super(context);
        menuItem = new SwitchItem(StringResources.DzLabelEditor_right_to_left, false) {
            // @{ 勾选改变

            /**
             * 勾选改变。
             */
            @Override
            protected void onCheckedChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) {
                float originalWidth;
                float originalHeight;
                for (BaseControl baseControl : RightToLeftMenu.this.getControls()) {
                    // Controls of other types are skipped.
                    if (baseControl instanceof TextControl) {
                        TextControl textControl = (TextControl) baseControl;
                        // For auto-height text, the current logical width is set again and the
                        // current height is passed to setSize. For example, 40 and 10 stay 40 and
                        // 10, with no swap as in the vertical switch.
                        if (textControl.isAutoHeight()) {
                            originalWidth = textControl.getLogicalWidth();
                            originalHeight = textControl.getLogicalHeight();
                            textControl.setLogicalWidth(originalWidth);
                            textControl.setSize(originalHeight);
                        }
                        // The flag is set after the size calls, for auto-height and fixed text
                        // alike.
                        textControl.setVerDisplayRtl(newValue);
                    }
                }
            }
            // @}
        };
    }
    // @}

    // @{ 更新属性值

    /**
     * 更新属性值。
     */
    @Override
    public void refresh(int flag) {
        ((SwitchItem)menuItem).setChecked(findControl(TextControl.class).isVerDisplayRtl());
    }
    // @}
}
