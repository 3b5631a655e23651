/*
 * Tracks whether the document is dirty and whether undo or redo is available. Both values are kept
 * in plain fields and in observable properties, so observers of dirtyProperty and undoTypeProperty
 * hear about changes. canUndo and canRedo are derived from the stored UndoType. Subclasses supply
 * pause, resume, undo and redo, and may override the empty grouping and owner hooks.
 */
package com.syrovia.editor.engine;

import app.observe.ChangeObserver;
import app.observe.Property;
import app.observe.PropertyObject;

public abstract class DzChangeEngine extends PropertyObject implements ChangeObserver {
    protected boolean dirty = false;
    protected UndoType undoType = UndoType.None;

    /**
     * Reads the observable property rather than the dirty field.
     */
    public boolean isDirty() {
        return getBoolean(dirtyProperty);
    }

    public UndoType getUndoType() {
        return (UndoType) getEnumOf(UndoType.values(), undoTypeProperty);
    }

    public boolean canUndo() {
        UndoType undoType = getUndoType();
        // UndoRedo counts as both undoable and redoable, so canRedo accepts it too.
        return undoType == UndoType.CanUndo || undoType == UndoType.UndoRedo;
    }

    public boolean canRedo() {
        UndoType undoType = getUndoType();
        return undoType == UndoType.CanRedo || undoType == UndoType.UndoRedo;
    }

    public boolean setDirty2(boolean dirty) {
        // The check uses the field. When the field already matches, the property is left alone and
        // false is returned; otherwise the field is updated first and the property setter's result
        // is returned.
        if (this.dirty == dirty) return false;
        this.dirty = dirty;
        return setBoolean(dirtyProperty, dirty);
    }

    public boolean setUndoType(UndoType undoType) {
        if (this.undoType == undoType) return false;
        this.undoType = undoType;
        return setPropertyValue(undoTypeProperty, undoType);
    }

    public abstract void pause();

    public abstract void resume();

    public abstract boolean redo();

    public abstract boolean undo();

    /**
     * The grouping and owner hooks do nothing here, so an engine without grouping works unchanged.
     */
    public void beginGroup() {
    }

    public void endGroup() {
    }

    public void register(Object owner) {
    }

    public void unregister(Object owner) {
    }

    // dirty
    public static final Property dirtyProperty = new Property(DzChangeEngine.class, "dirty", false, 1);
    // undoType
    public enum UndoType {
        None,
        CanUndo,
        CanRedo,
        UndoRedo
    } // enum UndoType
    /**
     * Defaults to None, matching the initial value of the undoType field.
     */
    public static final Property undoTypeProperty = new Property(DzChangeEngine.class, "undoType", UndoType.values(), UndoType.None, 1);
}
