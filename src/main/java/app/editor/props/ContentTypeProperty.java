/*
 * Shows a two-choice row that switches the selected content controls between typed input and
 * data-file (Excel) content. Choosing the data file when the document has no data source, or when
 * the first control has no column, opens a column picker first. The type is applied only after a
 * column is picked. Cancelling calls refresh so the row shows the controls' real type again.
 * refresh shows ordinal 2 on the same segment as position 1.
 */
package app.editor.props;

import android.view.View;

import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceUtils;

import app.res.StringResources;
import editor.props.DataColumnMenu;
import editor.base.PropertyContext;
import editor.base.ControlMenuItem;
import app.storage.GlobalManager2;

import java.util.List;

public class ContentTypeProperty extends ControlMenuItem
{
    public ContentTypeProperty(final CmActivity activity, PropertyContext propertyContext ) {
        super(propertyContext );

        String contentValues = String.format("%s;%s",
                ResourceUtils.getString( StringResources.DzLabelEditor_contentType_values_image ),
                ResourceUtils.getString( StringResources.DzLabelEditor_dataFile_prop_name )
        );
        menuItem = new SeparateValueItem( StringResources.DzLabelEditor_contentType_prop_name, 0, contentValues ) {
            @Override
            protected void onSelectionChanged( View v1, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType ) {
                if ( oldIndex != newIndex ) {
                    final ContentControl.ContentType contentType;
                    // Position 0 means Input and any other position means Excel.
                    if ( newIndex == 0 ) {
                        contentType = ContentControl.ContentType.Input;
                    } else {
                        contentType = ContentControl.ContentType.Excel;
                    }
                    final List< ContentControl > controls = ContentTypeProperty.this.findControls( ContentControl.class );
                    // With no content controls selected there is nothing to change.
                    if ( controls == null || controls.isEmpty() ) {
                        return;
                    }
                    // switching to Excel without a bound data column asks for one first
                    if ( contentType == ContentControl.ContentType.Excel &&
                            ( !controls.get( 0 ).getDocument().hasDataSource( false ) || controls.get( 0 ).getDataColumn() <= 0 ) ) {
                        // v1 is the view from the selection callback; the listener decides whether
                        // the change goes through.
                        DataColumnMenu.showColumnPicker(activity, ContentTypeProperty.this, v1, new GlobalManager2.SelectListener() {
                            @Override
                            public void onCancel( Object sender ) {
                                // The row has already moved to the data-file segment. Re-reading
                                // the control puts it back on the type actually stored.
                                ContentTypeProperty.this.refresh( 0 );
                            }

                            @Override
                            public void onSelected( Object sender, Object args ) {
                                // args is not read here; the picker result only triggers setting
                                // Excel, marked as a UI click.
                                ContentTypeProperty.this.applyContentType( controls, ContentControl.ContentType.Excel, IOSStyleView.OnChangeType.UIClick );
                            }
                        });
                    } else {
                        // Input, or Excel with a usable column already bound, is applied at once
                        // with the original change type.
                        ContentTypeProperty.this.applyContentType( controls, contentType, changeType );
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // The first content control found decides the segment.
        int cm = findControl( ContentControl.class ).getContentType().ordinal();
        if ( cm == 2 ) {
            // Ordinals 0 and 1 map straight to positions 0 and 1. Ordinal 2 has no segment of its
            // own and is shown on position 1.
            cm = 1;
        }
        ( (SeparateValueItem) menuItem ).setSelectedIndex( cm );
    }

    /**
     * Sets the same type on every control in the list, in list order.
     */
    protected void applyContentType( List<ContentControl> list, ContentControl.ContentType contentType, IOSStyleView.OnChangeType changeType ) {
        for ( ContentControl control : list ) {
            control.setContentType( contentType );
        }
    }
}
