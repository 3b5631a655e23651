/*
 * Contract for data actions on a control: handling an index, setting an image from a Uri, and
 * three column-selection calls that take candidate values and a starting index and report through
 * a listener.
 */
package app.editor.actions;

import android.net.Uri;

import app.storage.GlobalManager2;

import com.syrovia.editor.label.control.BaseControl;

public interface DataSource {
    boolean onIndex(int index, Object additionalParam);
    void setImage(BaseControl control, Uri uri);
    boolean selectColumn(BaseControl control, Object additionalParam, Iterable<?> values, int index, GlobalManager2.SelectListener callback);
    boolean selectDataColumn(BaseControl control, Object additionalParam, Iterable<?> values, int index, GlobalManager2.SelectListener callback);
    boolean selectImageColumn(BaseControl control, Object additionalParam, Iterable<?> values, int index, GlobalManager2.SelectListener callback);
}
