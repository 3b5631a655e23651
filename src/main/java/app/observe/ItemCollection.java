/*
 * Ordered, observable list in which every insert and removal goes through insert or removeAt.
 * These fire a ChangeEvent of type Set or Clear, carrying index and value, first to listeners and
 * then to observers. While at least one observer is attached, items are attached too:
 * ChangeObserver2 items get onAttached or onDetached with this collection, and ChangeSource items
 * get it as a listener. notifyChange replays those events for undo and redo. Children are parsed
 * from tag objects and written back as XML.
 */
package app.observe;

import com.syrovia.common.ObjectUtils;
import com.syrovia.data.DzTagObject;
import com.syrovia.editor.DzProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import org.xmlpull.v1.XmlSerializer;

public class ItemCollection implements ChangeSource, ChangeObserver2, ChangeListener, ChangeRequestListener,
        Iterable, RandomAccess {
    public final String name;
    public final int kind;
    protected final ArrayList items = new ArrayList(15);
    protected final ObserverBroadcaster observers = new ObserverBroadcaster();
    protected final EventBroadcaster listeners = new EventBroadcaster();

    public ItemCollection(int kind) {
        this.name = null;
        this.kind = kind;
    }

    public ItemCollection(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    /**
     * Grows by appending nulls and shrinks with removeLast, so each step fires its own event. For
     * example, size 5 with setSize(3) removes index 4 and then index 3.
     */
    public void setSize(int newSize) {
        int oldSize = items.size();
        if (newSize <= 0) {
            clear();
        } else if (oldSize < newSize) {
            for (; oldSize < newSize; ++oldSize) {
                append(null);
            }
        } else {
            for (; oldSize > newSize; --oldSize) {
                removeLast();
            }
        }
    }

    public void prepend(Object value) {
        insert(0, value);
    }

    @Override
    public void onChanged(ChangeEvent2 event, boolean canUndo) {
        // Passes the event only to items equal to event.listener; a null event reaches no one.
        for (Object obj : items) {
            if (obj instanceof ChangeObserver2) {
                ChangeObserver2 o = (ChangeObserver2) obj;
                if (event != null && o.equals(event.listener))
                    o.onChanged(event, canUndo);
            }
        }
    }

    @Override
    public void onAttached(ChangeRequestListener listener) {
        if (listener != null) {
            // Items are attached only when the observer count goes from none to some.
            boolean hadObservers = hasObservers();
            observers.addObserver(listener);
            if (listener instanceof ChangeListener)
                listeners.addListener((ChangeListener) listener);
            if (!hadObservers && hasObservers())
                attachItems(true);
        }
    }

    public void append(Object value) {
        insert(size(), value);
    }

    /**
     * Moves through removeAt and insert, so the move fires change events for undo.
     * Only the first equal occurrence moves. A null or absent object returns false.
     */
    public boolean moveToFront(Object o) {
        if (o == null)
            return false;
        List items = getItems();
        if (items == null)
            return false;
        if (items.indexOf(o) < 0)
            return false;
        if (!remove(o))
            return false;
        insert(0, o);
        return true;
    }

    /**
     * Works like moveToFront but re-adds at the end, firing a Clear event and then a Set event.
     */
    public boolean moveToEnd(Object o) {
        if (o == null)
            return false;
        List items = getItems();
        if (items == null)
            return false;
        if (items.indexOf(o) < 0)
            return false;
        if (!remove(o))
            return false;
        append(o);
        return true;
    }

    /**
     * Moves the object one place toward the end, that is one layer up in drawing order. False when
     * it is absent or already last.
     */
    public boolean moveUp(Object o) {
        int index = indexOf(o);
        if (index < 0 || index >= size() - 1)
            return false;
        removeAt(index);
        // The removal shortened the list, so index + 1 lands after the former neighbour. For
        // example, [a,b,c] with moveUp(a) gives [b,a,c].
        insert(index + 1, o);
        return true;
    }

    /**
     * Moves the object one place toward the front, one layer down. False when absent or first.
     */
    public boolean moveDown(Object o) {
        int index = indexOf(o);
        if (index <= 0)
            return false;
        removeAt(index);
        // For example, [a,b,c] with moveDown(c) removes index 2 and inserts at 1, giving [a,c,b].
        insert(index - 1, o);
        return true;
    }

    public boolean clear() {
        if (size() <= 0)
            return false;
        // Clear events go from last to first while the items are still present, so each event's
        // index and value are the current ones.
        for (int i = size() - 1; i >= 0; --i) {
            notifyChanged(i, get(i), DzProvider.ChangedType.Clear);
        }
        if (hasObservers())
            attachItems(false);
        items.clear();
        return true;
    }

    public Object get(int index) {
        return items.get(index);
    }

    public List getItems() {
        // Returns the backing list itself; changes made through it fire no events.
        return items;
    }

    public String getName() {
        return name;
    }

    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator iterator() {
        return items.iterator();
    }

    @Override
    public void addListener(ChangeListener listener) {
        listeners.addListener(listener);
    }

    @Override
    public void onChanged(ChangeEvent changeEvent) {
        // Item events go to listeners only, not to observers.
        listeners.dispatch(changeEvent);
    }

    public boolean hasListeners() {
        return listeners.hasListeners();
    }

    public boolean hasObservers() {
        return observers.hasObservers();
    }

    @Override
    public void removeListener(ChangeListener listener) {
        listeners.removeListener(listener);
    }

    @Override
    public void onDetached(ChangeRequestListener listener) {
        if (listener != null) {
            boolean hadObservers = hasObservers();
            if (listener instanceof ChangeListener)
                listeners.removeListener((ChangeListener) listener);
            observers.removeObserver(listener);
            // Items are detached only when the last observer leaves.
            if (hadObservers && !hasObservers())
                attachItems(false);
        }
    }

    public void insert(int index, Object value) {
        // An index out of range is ignored without an event; index == size appends.
        if ((index < 0) || (index > size()))
            return;
        items.add(index, value);
        notifyChanged(index, value, DzProvider.ChangedType.Set);
        if (hasObservers())
            attachItem(value, true);
    }

    protected void notifyChanged(int index, Object value, DzProvider.ChangedType changedType) {
        // No event object is built when no one is listening.
        if (!hasObservers() && !hasListeners())
            return;
        ChangeEvent changeEvent = new ChangeEvent(this, kind, index, value, changedType);
        listeners.dispatch(changeEvent);
        observers.dispatch(changeEvent);
    }

    protected void attachItems(boolean attach) {
        for (Object item : items) {
            attachItem(item, attach);
        }
    }

    public boolean remove(Object object) {
        // An absent object gives index -1, which removeAt rejects, so the result is false.
        return removeAt(indexOf(object));
    }

    /**
     * Set stands for an insert and Clear for a removal, at the event's index.
     * Undo reverses the recorded step and redo repeats it. Each case first checks whether the list
     * already reflects the target state, so replaying a step twice changes nothing. For example,
     * redo of a Set of v at index 2 does nothing if get(2) already equals v.
     */
    @Override
    public void notifyChange(ChangeEvent changeEvent, boolean undoRequested) {
        if (changeEvent == null)
            return;
        int index;

        if(undoRequested) {

            // undo insert and remove

            switch(changeEvent.changeType) {
                case Set:
                    index = changeEvent.index;
                    // Undo of an insert removes only when the slot still holds the inserted value.
                    if((index < 0) ||
                            (index >= size()) ||
                            !ObjectUtils.isEqual(get(changeEvent.index), changeEvent.value)) // remove
                        break;
                    removeAt(changeEvent.index);
                    break;
                case Clear:    // undo clear
                    index = changeEvent.index;
                    if((index >= 0) &&
                            (index < size()) &&
                            ObjectUtils.isEqual(get(changeEvent.index), changeEvent.value))
                        break;
                    // Undo of a removal puts the value back at its old index.
                    insert(changeEvent.index, changeEvent.value);
                    break;
                default:
                    break;
            }

        } else {    // redo/apply insert and remove
            switch(changeEvent.changeType) {
                case Set:    // insert
                    index = changeEvent.index;
                    if((index >= 0) &&
                            (index < size()) &&
                            ObjectUtils.isEqual(get(changeEvent.index), changeEvent.value))
                        break;
                    insert(changeEvent.index, changeEvent.value);
                    break;
                case Clear:    // remove
                    index = changeEvent.index;
                    if((index < 0) ||
                            (index >= size()) ||
                            !ObjectUtils.isEqual(get(changeEvent.index), changeEvent.value))
                        break;
                    removeAt(changeEvent.index);
                    break;
                default:
                    break;
            }
        }
    }

    public int size() {
        return items.size();
    }

    protected void attachItem(Object item, boolean attach) {
        // ChangeObserver2 is checked first; items of neither type, such as the nulls from setSize,
        // are skipped.
        if (item instanceof ChangeObserver2) {
            if (attach)
                ((ChangeObserver2) item).onAttached(this);
            else
                ((ChangeObserver2) item).onDetached(this);
        } else if (item instanceof ChangeSource) {
            if (attach)
                ((ChangeSource) item).addListener(this);
            else
                ((ChangeSource) item).removeListener(this);
        }
    }

    public boolean removeAt(int index) {
        if ((index < 0) || (index >= size()))
            return false;
        Object object = get(index);
        // The item is detached before removal, and the event then reports its old index.
        if (hasObservers())
            attachItem(object, false);

        items.remove(index);
        notifyChanged(index, object, DzProvider.ChangedType.Clear);
        return true;
    }

    @Override
    public void onChangeRequest(ChangeEvent2 event) {
        // An item's change request is passed on to this collection's observers.
        observers.notifyChanged(event);
    }

    public boolean removeLast() {
        // On an empty list this asks for index -1 and returns false.
        return removeAt(size() - 1);
    }

    public Object parseChild(DzTagObject obj, XmlTagSerializer.TypeContext context) {
        return XmlTagSerializer.fromTag(obj, context);
    }

    public boolean parseChildren(DzTagObject obj, XmlTagSerializer.TypeContext context) {
        if (obj.children != null) {
            for (Object childObj : obj.children) {
                DzTagObject child = (DzTagObject) childObj;
                Object value = parseChild(child, context);
                // A child that parses to null is kept as its raw tag object.
                if (value == null)
                    value = child;
                append(value);
            }
        }
        return true;
    }

    public boolean writeXml(XmlSerializer writer, String indent) throws IOException {
        XmlTagSerializer.writeStartTag(writer, name, items, indent);

        // Each nesting level adds four spaces; a null indent stays null.
        String childIndent = indent == null ? null : indent + "    ";
        for (Object obj : items) {
            if (obj instanceof XmlTagSerializer.XmlObject) {
                if (!XmlTagSerializer.writeObject((XmlTagSerializer.XmlObject) obj, writer, childIndent))
                    return false;
            } else if (obj instanceof DzTagObject) {
                DzTagObject attr = (DzTagObject) obj;
                // Tag objects marked as attributes are skipped here, and items of any other type
                // are not written.
                if (!attr.isAttribute())
                    attr.writeTo(writer, childIndent);
            }
        }
        XmlTagSerializer.writeEndTag(writer, name, indent);
        return true;
    }
}
