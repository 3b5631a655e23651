/*
 * Tracks which controls are selected, in order, and keeps each control's selected type in step
 * with the collection. The head is marked First and the rest Others, and controls leaving the
 * selection get a null type. The mode decides how select and setControls behave: None refuses,
 * Single keeps one control, and Multiple keeps several that share one parent. Listener
 * registration, change notification and iteration go straight to the underlying item collection,
 * while bounds, centre, resizing and removal act on the current members.
 */
package com.syrovia.editor.label.manager;

import android.graphics.PointF;
import android.graphics.RectF;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.FontControl;

import java.util.ArrayList;
import java.util.Iterator;

import app.observe.ChangeEvent;
import app.observe.ChangeListener;
import app.observe.ChangeNotifier;
import app.observe.ChangeRequestListener;
import app.observe.ChangeSource;
import app.observe.ItemCollection;
import app.observe.Property;
import app.observe.PropertyObject;

/**
 * 选择状态管理器
 */
public class SelectionManager extends PropertyObject implements ChangeSource, ChangeNotifier, Iterable {

    public enum SelectionMode {
        None,
        Single,
        Multiple,
    }

    public enum SelectedType {
        None,
        First,
        Others,
    }

    /**
     * Stores the mode as a property with None as its default; setMode writes it alongside the
     * field.
     */
    public static final Property selectionModeProp = new Property(SelectionManager.class, "SelectionMode", SelectionMode.values(), SelectionMode.None, 0);

    /**
     * 选中对象集合
     */
    protected final ItemCollection controls = new ItemCollection(33);
    /**
     * 选择状态
     */
    protected SelectionMode mode = (SelectionMode) selectionModeProp.asEnum(SelectionMode.class, SelectionMode.None);

    /**
     * 构造选择状态管理器
     *
     * @param mode 状态类型
     */
    public SelectionManager(SelectionMode mode) {
        // For Single and None this clears the selection, which is still empty on a new manager.
        setMode(mode);
    }

    /**
     * 获取集合中心
     */
    public PointF getCenter() {
        // An empty selection yields an empty rectangle and a centre of (0, 0).
        RectF rectF = getBounds();
        return new PointF(rectF.centerX(), rectF.centerY());
    }

    public ItemCollection getControls() {
        return this.controls;
    }

    /**
     * 获取选中的 Control 的数量
     */
    public int getControlCount() {
        return this.controls.size();
    }

    /**
     * 获取集合的边界
     */
    public RectF getBounds() {
        RectF rectF = new RectF();
        // RectF.union takes the first non-empty rectangle as it is, then grows to cover each later
        // one. Items that are not BaseControl are skipped.
        for (Object object : controls) {
            if (object instanceof BaseControl) {
                rectF.union(((BaseControl) object).getAbsoluteRect());
            }
        }
        return rectF;
    }

    /**
     * 获取选择状态
     */
    public SelectionMode getMode() {
        return mode;
    }

    public boolean isSelectionEmpty() {
        return controls.isEmpty();
    }

    /**
     * 从父容器中删除被选值
     */
    public void refreshControls() {
        // Works on a copy of the items, so the loop is unaffected if removing a child changes the
        // selection. The selection itself is not cleared here.
        ArrayList<Object> childControls = new ArrayList<>();
        childControls.addAll(controls.getItems());
        for (Object controlObj : childControls) {
            BaseControl control = (BaseControl) controlObj;
            ContainerControl parent = control.getParent();
            if (parent != null) {
                parent.removeChild(control);
            }
        }
    }

    public boolean replaceControl(BaseControl oldControl, BaseControl newControl) {
        // Nulls fail, and replacing a control with itself succeeds without change. The call also
        // fails if the old control is not selected or the new one already is, so no control is
        // held twice.
        if (oldControl == null || newControl == null) {
            return false;
        }
        if (oldControl == newControl) {
            return true;
        }
        int index = controls.indexOf(oldControl);
        if (index < 0) {
            return false;
        }
        if (controls.indexOf(newControl) >= 0) {
            return false;
        }
        // The new control takes the old one's position and selected type, so a replaced head stays
        // First. The old control's type is left as it was.
        controls.removeAt(index);
        controls.insert(index, newControl);
        newControl.setSelectedType(oldControl.getSelectedType());
        return true;
    }

    /**
     * 设置当前选中的 Control
     *
     * @param control 当前选择的 Control
     * @return 设置成功 true
     */
    public boolean select(BaseControl control) {
        if (control == null) {
            return false;
        }
        switch (mode) {
            // None mode never selects.
            case None:
                return false;
            case Single:
                // Selecting the current head again changes nothing; any other control replaces the
                // whole selection.
                if (!controls.isEmpty() && control == controls.get(0)) {
                    return true;
                }
                clearSelection();
                controls.append(control);
                control.setSelectedType(SelectedType.First);
                return true;
            case Multiple:
                // Multiple mode keeps all members under one parent. Controls whose parent differs
                // from the new control's are deselected first, which also promotes a new head when
                // the old head goes.
                ArrayList<BaseControl> foreigns = new ArrayList<>();
                for (BaseControl c : (Iterable<BaseControl>) controls) {
                    if (c.getParent() != control.getParent()) {
                        foreigns.add(c);
                    }
                }
                for (BaseControl c : foreigns) {
                    deselect(c);
                }
                // If the control is not already the head, the old head is demoted to Others only
                // when its parent allows selection. The new control then moves to, or is added at,
                // index 0 as First.
                if (controls.isEmpty() || control != controls.get(0)) {
                    if (!controls.isEmpty()) {
                        BaseControl first = (BaseControl) controls.get(0);
                        if (allowsSelection(first)) {
                            first.setSelectedType(SelectedType.Others);
                        }
                    }
                    // It is removed before being inserted so it is never held twice.
                    controls.remove(control);
                    controls.insert(0, control);
                    control.setSelectedType(SelectedType.First);
                }
                // Returns true whether or not the order changed.
                return true;
            default:
                return false;
        }
    }

    /**
     * 设置选中的Control集合，以第一项选项为主选中项
     *
     * @param items 待选中。集合项为BaseControl及其子类
     */
    public void setControls(Iterable items) {
        // Null items or None mode leave the current selection untouched; otherwise the selection
        // is cleared and rebuilt in item order.
        if (items == null || mode == SelectionMode.None) {
            return;
        }
        clearSelection();
        boolean isFirst = true;
        for (Object object : items) {
            BaseControl c = (BaseControl) object;
            controls.append(c);
            if (isFirst) {
                c.setSelectedType(SelectedType.First);
                // Single mode keeps only the first item and ignores the rest.
                if (mode == SelectionMode.Single) {
                    return;
                }
                isFirst = false;
            } else if (allowsSelection(c)) {
                c.setSelectedType(SelectedType.Others);
            } else {
                c.setSelectedType(SelectedType.First);
            }
        }
    }

    /**
     * 设置选中状态类型
     *
     * @param mode 选中状态类型
     * @return 设置成功返回 true
     */
    public boolean setMode(SelectionMode mode) {
        if (mode == null) {
            return false;
        }
        // The field is assigned before the property write, so it holds the new mode even when the
        // write reports false and the method returns without clearing.
        this.mode = mode;
        if (!setPropertyValue(SelectionManager.selectionModeProp, mode)) {
            return false;
        }
        // Switching to Single or None empties the selection; Multiple keeps the current members.
        switch (mode) {
            case Single:
            case None:
                clearSelection();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 清除选中
     */
    public void clearSelection() {
        if (!controls.isEmpty()) {
            // Each member's selected type is reset to null before the collection is emptied.
            for (BaseControl control : (Iterable<BaseControl>) controls) {
                control.setSelectedType(null);
            }
            controls.clear();
        }
    }

    /**
     * 取消选中
     *
     * @param control 待删除元素
     * @return 删除成功 true
     */
    public boolean deselect(BaseControl control) {
        if (control == null) {
            return false;
        }
        // A control that is not in the selection is ignored, and the call returns false.
        if (!controls.remove(control)) {
            return false;
        }
        SelectedType selectedType = control.getSelectedType();
        // When the removed control was the head and others remain, the control now at index 0 is
        // promoted to First.
        if (selectedType == SelectedType.First && controls.size() > 0) {
            ((BaseControl) controls.get(0)).setSelectedType(SelectedType.First);
        }
        // The result is whatever clearing the removed control's selected type reports.
        return control.setSelectedType(null);
    }

    /**
     * 快速调整当前选中元素的尺寸（放大）
     */
    public void increaseSize() {
        for (Object control : getControls().getItems()) {
            // Font controls grow by fitting their width to their content. Other controls step
            // width and height up to the smallest grid multiple strictly above the current size.
            if (control instanceof FontControl) {
                ((FontControl) control).autoFitWidth();
            } else {
                float deltaFactor = LabelViewSettings.defaultInstance.getEffectiveGridSize();
                BaseControl baseControl = (BaseControl) control;
                // With a grid of 1.5, a width of 4.0 gives floor(5.5 / 1.5) = 3, so 4.5. A width
                // already at 4.5 gives floor(6.0 / 1.5) = 4, so 6.0.
                float width = ((int) Math.floor((baseControl.getLogicalWidth() + deltaFactor) / (double) deltaFactor)) * deltaFactor;
                float height = ((int) Math.floor((baseControl.getLogicalHeight() + deltaFactor) / (double) deltaFactor)) * deltaFactor;
                baseControl.setLogicalWidth(width);
                baseControl.setSize(height);
            }
        }
    }

    /**
     * 快速调整当前选中元素的尺寸（缩小）
     */
    public void decreaseSize() {
        for (Object control : getControls().getItems()) {
            // Font controls shrink by fitting their height. Other controls step down by at least
            // one grid step, and height is set before width, the reverse of increaseSize.
            if (control instanceof FontControl) {
                ((FontControl) control).autoFitHeight();
            } else {
                float deltaFactor = LabelViewSettings.defaultInstance.getEffectiveGridSize();
                BaseControl baseControl = (BaseControl) control;
                // With a grid of 1.5, a width of 4.0 gives floor(2.5 / 1.5) = 1, so 1.5, and 4.5
                // gives floor(3.0 / 1.5) = 2, so 3.0. A width of 1.0 gives floor(-0.5 / 1.5) = -1,
                // so -1.5.
                float width = ((int) Math.floor((baseControl.getLogicalWidth() - deltaFactor) / (double) deltaFactor)) * deltaFactor;
                float height = (float) ((int) Math.floor((baseControl.getLogicalHeight() - deltaFactor) / (double) deltaFactor)) * deltaFactor;
                baseControl.setSize(height);
                baseControl.setLogicalWidth(width);
            }
        }
    }

    @Override
    public Iterator iterator() {
        return controls.iterator();
    }

    @Override
    public void addListener(ChangeListener listener) {
        // Change-request listeners go through the collection's attach and detach hooks; all other
        // listeners are added to or removed from it directly.
        if (listener instanceof ChangeRequestListener) {
            controls.onAttached((ChangeRequestListener) listener);
        } else {
            controls.addListener(listener);
        }
    }

    @Override
    public void removeListener(ChangeListener listener) {
        if (listener instanceof ChangeRequestListener) {
            controls.onDetached((ChangeRequestListener) listener);
        } else {
            controls.removeListener(listener);
        }
    }

    @Override
    public void notifyChange(ChangeEvent e, boolean thisFlag) {
        // Notifications are raised on the item collection, so they reach the listeners registered
        // through addListener.
        controls.notifyChange(e, thisFlag);
    }

    /**
     * Removes every selected control from its container.
     */
    public void deleteSelected() {
        // A snapshot array is iterated, so removals during the loop do not disturb it. Parentless
        // controls are skipped, and the selection is not cleared here.
        for (Object item : getControls().getItems().toArray()) {
            BaseControl control = (BaseControl) item;
            if (control.getParent() != null) {
                control.getParent().removeChild(control);
            }
        }
    }

    public boolean allowsSelection(BaseControl baseControl) {
        // A missing control, or one without a parent, counts as allowed; otherwise the parent's
        // allowsChildren decides.
        if (baseControl == null || baseControl.getParent() == null) {
            return true;
        }
        return baseControl.getParent().allowsChildren();
    }

    /**
     * 获取第一个选择
     */
    public BaseControl getFirst() {
        // Returns null for an empty selection; otherwise it returns the head, which select and
        // setControls mark First.
        if (isSelectionEmpty()) {
            return null;
        }
        return (BaseControl) controls.get(0);
    }
}
