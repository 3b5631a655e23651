/*
 * Keeps an ordered list of items and reports every insertion and removal to registered observers.
 * Each report is a change record holding the index, the item and a type (Set for an insert, Clear
 * for a removal), tagged with this collection and its Flags, so edits can be undone and redone.
 * While at least one property observer is registered, the collection also subscribes itself to
 * each item that is a property or collection provider and forwards the item's change reports
 * upward. The applyUndoRedo methods replay such records through insert and remove. Items can also
 * be built from a DzTagObject tree and written back out as XML under TagName.
 */
package com.syrovia.editor;

import com.syrovia.common.DzCollectionsUtils;
import com.syrovia.common.DzObjectsUtils;
import com.syrovia.data.DzTagObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * 图元容器类。<br/>
 * 容器里的图元如有变化时，会通知容器的观察者，以便进行 Redo 和 Undo 的记录。
 */
public class DzCollection implements DzProvider.DzCollectionProvider, DzProvider.DzPropertyProvider, DzObserver.DzCollectionObserver, DzObserver.DzPropertyObserver, Iterable<Object>, RandomAccess {
    /**
     * 标签名（用于序列化和反序列化）
     */
    public final String TagName;

    /**
     * 图元容器的属性标志，会随容器变化信息一起传递给观察者。
     */
    public final int Flags;

    /**
     * Backing list; it may hold null and duplicates. Changes made directly through getItems() or
     * iterator() skip every notification and item subscription.
     */
    protected final ArrayList<Object> mItems = new ArrayList<Object>(15);

    /**
     * The property helper holds observers registered through registerPropertyChanged. The
     * collection helper holds collection observers, including property observers that also
     * implement the collection observer interface.
     */
    protected final DzProvider.DzPropertyProviderHelper mPropertyProviderHelper = new DzProvider.DzPropertyProviderHelper();
    protected final DzProvider.DzCollectionProviderHelper mCollectionProviderHelper = new DzProvider.DzCollectionProviderHelper();

    public DzCollection() {
        this(0);
    }

    public DzCollection(int flags) {
        this(null, flags);
    }

    public DzCollection(String tagName) {
        this(tagName, 0);
    }

    public DzCollection(String tagName, int flags) {
        TagName = tagName;
        Flags = flags;
    }

    public String getTagName() {
        return TagName;
    }

    public void addHead(Object aItem) {
        insert(0, aItem);
    }

    public void addTail(Object aItem) {
        insert(size(), aItem);
    }

    public void addAll(Iterable<Object> aItems) {
        for (Object item : aItems) {
            addTail(item);
        }
    }

    /**
     * Accepts indexes 0 to size() inclusive and silently ignores any other. The change is reported
     * after the list is updated, so observers see the item already in place. The new item is
     * subscribed to only while a property observer exists.
     */
    public void insert(int aIndex, Object aItem) {
        if (aIndex >= 0 && aIndex <= size()) {
            mItems.add(aIndex, aItem);
            onCollectionChanged(aIndex, aItem, DzProvider.ChangedType.Set);

            if (hasPropertyChangedObserver()) {
                registerItemPropertyChanged(aItem, true);
            }
        }
    }

    public boolean removeHead() {
        return remove(0);
    }

    public boolean removeTail() {
        // On an empty list the index is -1, so this returns false.
        return remove(size() - 1);
    }

    public boolean remove(Object aItem) {
        // Removes the first item equal to aItem; an absent item gives index -1 and returns false.
        return remove(indexOf(aItem));
    }

    public boolean remove(int aIndex) {
        // The item is unsubscribed before it leaves the list, and the Clear record carries the
        // index it had, which undo uses to put it back.
        if (aIndex >= 0 && aIndex < size()) {
            Object item = get(aIndex);
            if (hasPropertyChangedObserver()) {
                registerItemPropertyChanged(item, false);
            }

            mItems.remove(aIndex);
            onCollectionChanged(aIndex, item, DzProvider.ChangedType.Clear);
            return true;
        } else {
            return false;
        }
    }

    public boolean clear() {
        if (size() <= 0) {
            return false;
        }

        // Removals are reported from the last index down while all items are still present, so
        // each record's index matches the list once only the later items are gone: for [a, b, c]
        // the records are (2, c), (1, b), (0, a). Items are unsubscribed after these reports,
        // unlike in remove(int).
        for (int i = size() - 1; i >= 0; --i) {
            onCollectionChanged(i, get(i), DzProvider.ChangedType.Clear);
        }

        if (hasPropertyChangedObserver()) {
            registerAllItemsPropertyChanged(false);
        }

        mItems.clear();

        return true;
    }

    public Object get(int aIndex) {
        return mItems.get(aIndex);
    }

    public int indexOf(Object aItem) {
        return mItems.indexOf(aItem);
    }

    public boolean contains(Object aItem) {
        return mItems.contains(aItem);
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    public int size()
    {
        return mItems.size();
    }

    /**
     * Grows by appending null items and shrinks by removing from the tail, one reported change per
     * step; going from 3 to 5 records Set changes at indexes 3 and 4. A target of 0 or less clears
     * the list.
     */
    public void setSize(int newSize){
        int curSize = mItems.size();

        if (newSize <= 0) {
            clear();
        } else if (curSize < newSize) {
            for (int i = curSize; i < newSize; i++) {
                addTail(null);
            }
        } else {
            for (int i = curSize; i > newSize; i--) {
                removeTail();
            }
        }

    }

    /**
     * 获取图元列表
     */
    public List<Object> getItems(){return mItems;}

    /**
     * 改成第一个
     */
    public boolean chageItemToFirst(Object aobj){
        // The move is a remove plus an insert at 0, so observers get two records: a Clear at the
        // old index and a Set at 0. Returns false for null or for an item not in the list.
        if(aobj == null)
            return false;

        List<Object> items  = getItems();

        if(items == null)
            return false;

        if(items.indexOf(aobj)<0)
            return false;

        //先删除，再添加
        if(!remove(aobj))
            return false;

        insert(0, aobj);

        return true;
    }


    /**
     * 改成最后一个
     */
    public boolean chageItemToLast(Object aobj){
        // Same two-step move as chageItemToFirst, but the item is appended; the Set record's index
        // is the size after the removal.
        if(aobj == null)
            return false;

        List<Object> items  = getItems();

        if(items == null)
            return false;

        if(items.indexOf(aobj)<0)
            return false;

        //先删除，再添加
        if(remove(aobj)== false)
            return false;

        addTail(aobj);
        return true;
    }

    @Override
    public Iterator<Object> iterator() {
        return mItems.iterator();
    }

    //---------- BEGIN DzProvider.DzPropertyProvider ----------//

    @Override
    public void registerPropertyChanged(DzObserver.DzPropertyObserver aObserver) {
        if (aObserver != null) {
            // Items are subscribed only when the first property observer arrives, so each item
            // holds one subscription to this collection however many observers register. An
            // observer that is also a collection observer is added to both registries.
            boolean hasObserver = hasPropertyChangedObserver();
            mPropertyProviderHelper.registerPropertyChanged(aObserver);
            if (aObserver instanceof DzObserver.DzCollectionObserver) {
                mCollectionProviderHelper.registerCollectionChanged((DzObserver.DzCollectionObserver) aObserver);
            }

            if (!hasObserver && hasPropertyChangedObserver()) {
                registerAllItemsPropertyChanged(true);
            }
        }
    }

    @Override
    public void unregisterPropertyChanged(DzObserver.DzPropertyObserver aObserver) {
        if (aObserver != null) {
            // Mirror of registration: item subscriptions are dropped only when the last property
            // observer leaves.
            boolean hasObserver = hasPropertyChangedObserver();
            if (aObserver instanceof DzObserver.DzCollectionObserver) {
                mCollectionProviderHelper.unregisterCollectionChanged((DzObserver.DzCollectionObserver) aObserver);
            }
            mPropertyProviderHelper.unregisterPropertyChanged(aObserver);

            if (hasObserver && !hasPropertyChangedObserver()) {
                registerAllItemsPropertyChanged(false);
            }
        }
    }

    @Override
    public void unregisterAllPropertyChanged() {
        // Runs only while a property observer exists. It then also empties the collection
        // registry, including observers added through registerCollectionChanged.
        if (hasPropertyChangedObserver()) {
            mCollectionProviderHelper.unregisterAllCollectionChanged();
            mPropertyProviderHelper.unregisterAllPropertyChanged();

            registerAllItemsPropertyChanged(false);
        }
    }

    @Override
    public boolean hasPropertyChangedObserver() {
        return mPropertyProviderHelper.hasPropertyChangedObserver();
    }

    @Override
    public void applyUndoRedo(DzProvider.DzPropertyChangedInfo aInfo, boolean aIsUndo) {

        // Forwards the property change to every item equal to the record's owner; items that are
        // not property providers are skipped.
        for(Object item : mItems){
            if(item instanceof DzProvider.DzPropertyProvider ){
                DzProvider.DzPropertyProvider provider = (DzProvider.DzPropertyProvider) item;
                if(provider !=null && aInfo != null && provider.equals(aInfo.owner)){
                    provider.applyUndoRedo(aInfo, aIsUndo);
                }
            }
        }
    }

    /**
     * 当容器中图元的属性值发生变化时调用此方法，将变化转发给容器的观察者。
     *
     * @param aInfo {@link DzProvider.DzPropertyChangedInfo} 类型的对象。
     */
    @Override
    public void onPropertyChanged(DzProvider.DzPropertyChangedInfo aInfo) {
        mPropertyProviderHelper.onPropertyChanged(aInfo);
    }

    //---------- END DzProvider.DzPropertyProvider ----------//

    //---------- BEGIN DzProvider.DzCollectionProvider ----------//

    @Override
    public void registerCollectionChanged(DzObserver.DzCollectionObserver aObserver) {
        mCollectionProviderHelper.registerCollectionChanged(aObserver);
    }

    @Override
    public void unregisterCollectionChanged(DzObserver.DzCollectionObserver aObserver) {
        mCollectionProviderHelper.unregisterCollectionChanged(aObserver);
    }

    @Override
    public void unregisterAllCollectionChanged() {
        mCollectionProviderHelper.unregisterAllCollectionChanged();
    }

    @Override
    public boolean hasCollectionChangedObserver() {
        return mCollectionProviderHelper.hasCollectionChangedObserver();
    }

    @Override
    public void applyUndoRedo(DzProvider.DzCollectionChangedInfo aInfo, boolean aIsUndo) {
        // Replays one collection change. Undoing a Set removes the item only if it is still at the
        // recorded index; undoing a Clear reinserts it unless that same item is already there.
        // Redo does the reverse. These guards make a repeated replay do nothing, and insert
        // ignores an out-of-range index. Because the work goes through insert and remove, the
        // replay is itself reported to observers.
        if (aInfo != null) {
            if (aIsUndo) {
                switch (aInfo.changeType) {
                    case Set:
                        if (aInfo.index < 0 || aInfo.index >= size() || !DzObjectsUtils.equals(get(aInfo.index), aInfo.object)) {
                            break;
                        }
                        remove(aInfo.index);
                        break;
                    case Clear:
                        if (aInfo.index < 0 || aInfo.index >= size() || !DzObjectsUtils.equals(get(aInfo.index), aInfo.object)) {
                            insert(aInfo.index, aInfo.object);
                        }
                        break;
                }
            } else {
                switch (aInfo.changeType) {
                    case Set:
                        if (aInfo.index < 0 || aInfo.index >= size() || !DzObjectsUtils.equals(get(aInfo.index), aInfo.object)) {
                            insert(aInfo.index, aInfo.object);
                        }
                        break;
                    case Clear:
                        if (aInfo.index < 0 || aInfo.index >= size() || !DzObjectsUtils.equals(get(aInfo.index), aInfo.object)) {
                            break;
                        }
                        remove(aInfo.index);
                        break;
                }
            }
        }
    }

    @Override
    public void onCollectionChanged(DzProvider.DzCollectionChangedInfo aInfo) {
        // Reports from a child collection reach only this collection's collection observers, while
        // the local reports below go to both registries.
        mCollectionProviderHelper.onCollectionChanged(aInfo);
    }

    //---------- END DzProvider.DzCollectionProvider ----------//

    /**
     * 当图元容器中的内容发生变化时调用此方法，通知观察者进行 Redo 和 Undo 的记录。
     *
     * @param aIndex 新增或者删除的图元所在下标。
     * @param aObject 新增或者删除的图元。
     * @param aChangedType 表示是新增还是删除的操作值。
     */
    protected void onCollectionChanged(int aIndex, Object aObject, DzProvider.ChangedType aChangedType) {
        // A change record is built only when someone listens; it names this collection as the
        // source and carries Flags.
        if (hasPropertyChangedObserver() || hasCollectionChangedObserver()) {
            DzProvider.DzCollectionChangedInfo info = new DzProvider.DzCollectionChangedInfo(this, Flags, aIndex, aObject, aChangedType);
            mCollectionProviderHelper.onCollectionChanged(info);
            mPropertyProviderHelper.onCollectionChanged(info);
        }
    }

    protected void registerAllItemsPropertyChanged(boolean aRegister) {
        for (Object item : mItems) {
            registerItemPropertyChanged(item, aRegister);
        }
    }

    protected void registerItemPropertyChanged(Object aItem, boolean aRegister) {
        // A property provider gets a property subscription, and only items that are not property
        // providers but are collection providers get a collection subscription. Null and plain
        // objects are skipped, since instanceof is false for them.
        if (aItem instanceof DzProvider.DzPropertyProvider) {
            if (aRegister) {
                ((DzProvider.DzPropertyProvider) aItem).registerPropertyChanged(this);
            } else {
                ((DzProvider.DzPropertyProvider) aItem).unregisterPropertyChanged(this);
            }
        } else if (aItem instanceof DzProvider.DzCollectionProvider) {
            if (aRegister) {
                ((DzProvider.DzCollectionProvider) aItem).registerCollectionChanged(this);
            } else {
                ((DzProvider.DzCollectionProvider) aItem).unregisterCollectionChanged(this);
            }
        }
    }

    public Object serializeItem(DzTagObject aTagObject, DzSerializer.DzEnvironment aEnv) throws XmlPullParserException {
        return DzSerializer.serialize(aTagObject, aEnv);
    }

    public boolean serializeItems(DzTagObject aParent, DzSerializer.DzEnvironment aEnv) throws XmlPullParserException {
        // Converts each child tag into an item through DzSerializer and keeps the raw tag when
        // conversion yields null. Items are appended with addTail, so each one is reported to
        // observers. Always returns true.
        if (aParent.children != null) {
            for (DzTagObject child : aParent.children) {
                Object item = serializeItem(child, aEnv);
                if (item == null) {
                    item = child;
                }
                addTail(item);
            }
        }
        return true;
    }

    public boolean serializeItems(XmlSerializer sResultBuffer, String aIndentation) throws IOException {
        // Writes TagName as the element, then each item indented four more spaces, or unindented
        // when aIndentation is null. Attribute-type tag objects and items of other types are not
        // written as children. A failed item returns false at once, before the end tag is written.
        DzSerializer.serializeStartTag(sResultBuffer, TagName, mItems, aIndentation);

        String indentation = aIndentation == null ? null : aIndentation + "    ";
        for (Object item : mItems) {
            if (item instanceof DzSerializer.DzSerializeObject) {
                if (!DzSerializer.serialize((DzSerializer.DzSerializeObject) item, sResultBuffer, indentation)) {
                    return false;
                }
            } else if (item instanceof DzTagObject) {
                DzTagObject tagEx = (DzTagObject) item;
                if (!tagEx.isAttribute()) {
                    tagEx.writeTo(sResultBuffer, indentation);
                }
            }
        }

        DzSerializer.serializeEndTag(sResultBuffer, TagName, aIndentation);

        return true;
    }

    public static boolean disjoint(DzCollection aChildren1, DzCollection aChildren2) {
        // Null or empty collections count as disjoint; otherwise DzCollectionsUtils compares the
        // two item lists.
        if (aChildren1 != null && aChildren1.size() > 0 && aChildren2 != null && aChildren2.size() > 0) {
            return DzCollectionsUtils.disjoint(aChildren1.getItems(), aChildren2.getItems());
        } else {
            return true;
        }
    }
}
