/*
 * Shows a switch row for tiling on the selected image controls. It starts unchecked, each toggle
 * writes to every ImageControl in the selection, and refresh sets the switch from the first one
 * found.
 */
package app.editor.props;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

import app.res.StringResources;
import editor.base.PropertyContext;
import editor.base.ControlMenuItem;

public class TileProperty extends ControlMenuItem
{
    public TileProperty( PropertyContext propertyContext ) {
        super(propertyContext );

        menuItem = new SwitchItem( StringResources.DzLabelEditor_isTile_prop_name, false ) {
            @Override
            protected void onCheckedChanged( View view, boolean isChecked, IOSStyleView.OnChangeType changeType ) {
                // Writes on every callback whatever its changeType, and non-image controls in the
                // selection are skipped.
                for ( BaseControl control : TileProperty.this.getControls() ) {
                    if ( control instanceof ImageControl ) {
                        ( (ImageControl) control ).setTile( isChecked );
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        ( (SwitchItem) menuItem ).setChecked( findControl( ImageControl.class ).isTile() );
    }
}
