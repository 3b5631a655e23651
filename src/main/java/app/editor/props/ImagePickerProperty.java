/*
 * Provides a row that starts image selection through the editor settings' accept call. When a path
 * String comes back, it is loaded as the document thumbnail. If that import returns a result,
 * every selected image control gets as content the base name of its document file followed by the
 * result's suffix.
 */
package app.editor.props;

import android.view.View;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.menu.ValueItem;

import app.res.StringResources;
import editor.base.PropertyContext;
import editor.base.ControlMenuItem;
import com.syrovia.editor.label.data.ImportResult;
import app.storage.GlobalManager2;

public class ImagePickerProperty extends ControlMenuItem
{
    public ImagePickerProperty( PropertyContext propertyContext ) {
        super( propertyContext );

        menuItem = new ValueItem( null, StringResources.DzLabelEditor_propHeaderHint_image, StringResources.wd_choose_image, true ) {
            @Override
            public void onClick( View view ) {
                // The listener is the only way back: cancel does nothing, and only a String result
                // is acted on.
                ImagePickerProperty.this.getDocument().getEditorSettings().accept(ImagePickerProperty.this.getDocument(), new GlobalManager2.SelectListener(){
                    @Override
                    public void onCancel( Object sender ) {
                    }

                    @Override
                    public void onSelected( Object sender, Object args ) {
                        if ( args instanceof String){
                            ImportResult result = ImagePickerProperty.this.getDocument().loadThumbnail((String)args);
                            // A null import result leaves every control's content unchanged.
                            if ( result != null ) {
                                for ( BaseControl control : ImagePickerProperty.this.getControls() ) {
                                    if ( control instanceof ImageControl ) {
                                        // The content is built per control from that control's own
                                        // document file name, so image controls of one document
                                        // get the same string.
                                        String content = FileUtils.getBaseName( control.getDocument().getFileName() ) + result.suffix;
                                        ((ImageControl) control).setContent(content);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // do nothing
    }
}
