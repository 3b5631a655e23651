/*
 * Declares an interface with no bodies: state and title queries, accessors for an UndoStack, the
 * selected BaseControl, DataInfo, LabelViewSettings and a SelectionManager, string lookups,
 * lookups by position and key, and refresh and applyChange steps.
 */
package app.storage;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.excel.DataInfo;

import app.undo.UndoStack;

public interface Guides
{
    boolean isReadOnly();

    Object getExtra(int i, String key);

    UndoStack getUndoStack();

    BaseControl getSelectedControl();

    String localize(String text);

    DataInfo getDataInfo();

    String getFileName();

    void refresh();

    boolean applyChange(boolean write);

    String translate(String text);

    LabelViewSettings getLabelManager();

    int findIndex(int i, String key);

    String getTitle();

    SelectionManager getSelectionManager();
}
