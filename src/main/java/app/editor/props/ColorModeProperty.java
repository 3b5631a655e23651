/*
 * Shows a three-choice segmented row for the color mode of the selected image controls and
 * converts between menu positions and ImageControl.ColorMode ordinals. Ordinal 1 has no segment,
 * so positions 0, 1 and 2 stand for ordinals 0, 2 and 3. A selection writes the mode to every
 * ImageControl in the selection, and refresh reads the first one found to pick the segment.
 */
package app.editor.props;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceUtils;

import app.res.StringResources;
import editor.base.PropertyContext;
import editor.base.ControlMenuItem;

public class ColorModeProperty extends ControlMenuItem
{
    public ColorModeProperty( PropertyContext propertyContext ) {
        super(propertyContext );

        // The three labels are joined with ';' in menu-position order, which is the order the
        // index mapping below relies on.
        String colorValues = String.format("%s;%s;%s",
                ResourceUtils.getString( StringResources.DzLabelEditor_label_original ),
                ResourceUtils.getString( StringResources.DzLabelEditor_colorMode_values_bw ),
                ResourceUtils.getString( StringResources.DzLabelEditor_colorMode_values_half )
        );
        menuItem = new SeparateValueItem( StringResources.DzLabelEditor_colorMode_prop_name, 0, colorValues ) {
            @Override
            protected Object getValue() {
                return null;
            }

            @Override
            protected void onSelectionChanged( View v1, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType ) {
                // Equal indices mean nothing changed, so the controls are not rewritten.
                if ( oldIndex != newIndex ) {
                    // the second color mode has no menu entry, so indices above 0 are shifted by one
                    if ( newIndex > 0 ) {
                        // Example: position 1 becomes ordinal 2 and position 2 becomes ordinal 3,
                        // while position 0 stays ordinal 0.
                        newIndex++;
                    }
                    // Non-image controls in a mixed selection are skipped.
                    for ( BaseControl control : ColorModeProperty.this.getControls() ) {
                        if ( control instanceof ImageControl ) {
                            ( (ImageControl) control ).setColorMode( ImageControl.ColorMode.values()[newIndex] );
                        }
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // The first ImageControl found stands for the whole selection when the row is redrawn.
        int cm = findControl( ImageControl.class ).getColorMode().ordinal();
        if ( cm > 0 ) {
            // This is the inverse of the selection mapping: ordinals 2 and 3 show as positions 1
            // and 2. Ordinal 1, which this row never writes, also lands on position 0.
            cm--;
        }
        ( (SeparateValueItem) menuItem ).setSelectedIndex( cm );
    }
}
