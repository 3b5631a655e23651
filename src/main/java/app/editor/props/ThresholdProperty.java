/*
 * Shows a slider row for the threshold of the selected image controls, with a maximum of 255 and a
 * default of 128. Moving the slider writes the value to every image control, and refresh reads the
 * first one found back into the slider.
 */
package app.editor.props;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.menu.SeekBarItem;

import app.res.StringResources;
import editor.base.PropertyContext;
import editor.base.ControlMenuItem;

public class ThresholdProperty extends ControlMenuItem {

    /**
     * Both fields are set before the slider is created, because the ThresholdSlider constructor
     * reads them. Creating it first would pass 0 for both.
     */
    private final int maxValue;
    private final int defaultValue;

    public ThresholdProperty( PropertyContext propertyContext ) {
        super(propertyContext );

        maxValue = 255;
        defaultValue = 128;

        menuItem = new ThresholdSlider();
    }

    @Override
    public void refresh(int flag) {
        // The first ImageControl found stands for the whole selection.
        int value = findControl( ImageControl.class ).getThreshold();
        ( (ThresholdSlider) menuItem ).applyThreshold( value );
    }

    class ThresholdSlider extends SeekBarItem
    {
        public ThresholdSlider() {
            super( null, StringResources.DzLabelEditor_threshold_prop_name, ThresholdProperty.this.defaultValue, ThresholdProperty.this.maxValue, true );
        }

        @Override
        protected void onValueChanged( int value ) {
            // Each reported value goes to all image controls in the selection, and other control
            // types are skipped.
            for ( BaseControl control : ThresholdProperty.this.getControls() ) {
                if ( control instanceof ImageControl ) {
                    ( (ImageControl) control ).setThreshold( value );
                }
            }
        }

        public void applyThreshold( int value ) {
            // Forwards the stored threshold to the slider position unchanged.
            setCurrentValue( value );
        }
    }
}
