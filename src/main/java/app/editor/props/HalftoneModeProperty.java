/*
 * Shows a six-choice row, named with "(VIP)" in orange, for the halftone mode of the selected
 * image controls. A menu position is written as the mode value with no offset. refresh reads the
 * first image control and shows negative modes on position 0.
 */
package app.editor.props;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceUtils;

import app.res.ColorResources;
import app.res.StringResources;
import editor.base.PropertyContext;
import editor.base.ControlMenuItem;

public class HalftoneModeProperty extends ControlMenuItem
{
    public HalftoneModeProperty(PropertyContext propertyContext ) {
        super( propertyContext );

        // The six labels, joined with ';', give positions 0 to 5, and position 0 uses the auto
        // label.
        String strItems =
                String.format("%s;%s;%s;%s;%s;%s",
                        ResourceUtils.getString( StringResources.DzLabelEditor_codeShape_auto ),
                        ResourceUtils.getString( StringResources.DzLabelEditor_halftoneMode_1 ),
                        ResourceUtils.getString( StringResources.DzLabelEditor_halftoneMode_2 ),
                        ResourceUtils.getString( StringResources.DzLabelEditor_halftoneMode_3 ),
                        ResourceUtils.getString( StringResources.DzLabelEditor_halftoneMode_4 ),
                        ResourceUtils.getString( StringResources.DzLabelEditor_halftoneMode_5 )
                );
        // Position 3 is the selection until the first refresh sets the real one.
        menuItem = new SeparateValueItem( ResourceUtils.getString( StringResources.DzLabelEditor_halftoneMode_prop_name ) + "(VIP)", 3, strItems ) {
            @Override
            public int getNameColor() {
                return ResourceUtils.getColor( ColorResources.DZ_ORANGE_COLOR );
            }

            @Override
            protected Object getValue() {
                return null;
            }
            @Override
            protected void onSelectionChanged( View v1, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType ) {
                if ( oldIndex != newIndex ) {
                    // Example: choosing position 2 calls setHalftoneMode(2) on each image control,
                    // and non-image controls are skipped.
                    for ( BaseControl control : HalftoneModeProperty.this.getControls() ) {
                        if ( control instanceof ImageControl ) {
                            ( (ImageControl) control ).setHalftoneMode( newIndex );
                        }
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        int value = findControl( ImageControl.class ).getHalftoneMode();

        // A negative stored mode, such as -1, shows on the auto segment at position 0. Values from
        // 0 up are passed through unchanged.
        if ( value < 0 ) {
            value = 0;
        }
        ( (SeparateValueItem) menuItem ).setSelectedIndex( value );
    }
}
