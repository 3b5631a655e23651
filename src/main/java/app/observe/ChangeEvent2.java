/*
 * Carries one property change (the observer it is for, the changed property, the old and new
 * values and the change type) in final fields, and answers flag queries by delegating to the
 * source property.
 */
package app.observe;

import com.syrovia.editor.DzProvider;

/**
 * 属性变化事件
 *
 */
public class ChangeEvent2 {

    // 监听器
    public final ChangeObserver2 listener;

    // 触发者，即发生变化的属性
    public final Property source;

    // 旧值
    public final Object oldValue;
    // 新值
    public final Object newValue;

    // 事件类型
    public final DzProvider.ChangedType changeType;

    public ChangeEvent2(ChangeObserver2 listener, Property source, Object oldValue, Object newValue, DzProvider.ChangedType changeType) {
        this.listener = listener;
        this.source = source;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.changeType = changeType;
    }

    /**
     * A null source makes every flag query return false instead of throwing.
     */
    public boolean hasFlag(int flag) { return source == null ? false : source.hasFlag(flag); }

    public boolean isLayoutChanged() { return hasFlag(4098); }

    public boolean isSelectionChanged() { return hasFlag(64); }

    public boolean isContentChanged() { return hasFlag(3); }
}
