/*
 * Declares the change-notification contract for editor objects: provider interfaces for property
 * and collection changes, immutable records describing each change, and helper classes that keep
 * the observers. Observers are held in a reference-counted DzCounterStack, so an observer
 * registered twice needs two unregisters before it stops being notified. The helpers create the
 * stack on the first registration and drop it once it is empty. Notification walks a snapshot of
 * the observers, newest first, and catches each observer's exceptions. Change records are passed
 * back to providers through applyUndoRedo.
 */
package com.syrovia.editor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 属性集合接口
 */
public interface DzProvider {
    /** 改变类型 */
    enum ChangedType {
        /**
         * Set and Clear describe edits, while Undo and Redo describe replays; each change record
         * stores one of these values.
         */
        Set, Clear, Undo, Redo
    }

    /**
     * 计数栈
     *
     * @param <T> 基类
     */
    class DzCounterStack<T> implements Iterable<T> {
        /**
         * mMap holds each item's registration count and mItems the distinct items, with the most
         * recently first-added item at index 0. put and remove keep the same set of items in both.
         */
        protected final HashMap<T, Integer> mMap = new HashMap<T, Integer>();
        protected final ArrayList<T> mItems = new ArrayList<T>();

        /**
         * A repeated put only raises the count and keeps the item's position. Example: put(a),
         * put(b), put(a) leaves the order [b, a] with a counted 2.
         */
        public void put(T obj) {
            int num = counter(obj);
            if (num > 0) {
                mMap.put(obj, num + 1);
            } else {
                mMap.put(obj, 1);
                mItems.add(0, obj);
            }
        }

        /**
         * Removing an absent item does nothing; an item leaves the list only when its count drops
         * from 1.
         */
        public void remove(T obj) {
            int num = counter(obj);
            if (num > 1) {
                mMap.put(obj, num - 1);
            } else if (num == 1) {
                mMap.remove(obj);
                mItems.remove(obj);
            }
        }

        /**
         * Indexes the ordered list, where 0 is the newest distinct item; an out-of-range index
         * throws as ArrayList.get does.
         */
        public T get(int index) {
            return mItems.get(index);
        }

        /**
         * Counts distinct items, not registrations.
         */
        public int size() {
            return mMap.size();
        }

        public boolean isEmpty() {
            return mMap.isEmpty();
        }

        /**
         * Returns 0 for an item that was never put or has been fully removed.
         */
        public int counter(T key) {
            return (mMap.containsKey(key) ? mMap.get(key) : 0);
        }

        public boolean contains(T key) {
            return mMap.containsKey(key);
        }

        /**
         * Returns an iterator over a snapshot of the list. A put or remove made during iteration,
         * such as an observer unregistering itself while being notified, does not affect the
         * iteration in progress.
         */
        @Override
        public Iterator<T> iterator() {
            return new ArrayList<T>(mItems).iterator();
        }
    }

    /**
     * 属性改变信息
     */
    class DzPropertyChangedInfo {
        /** 属性所属的父对象 */
        public final DzPropertyProvider owner;

        /** 改变的属性 */
        public final DzProperty property;

        /** 旧值 */
        public final Object oldValue;

        /** 新值 */
        public final Object newValue;

        /** 改变类型 */
        public final ChangedType changeType;

        public DzPropertyChangedInfo(DzPropertyProvider owner, DzProperty property, Object oldValue, Object newValue, ChangedType changeType) {
            this.owner = owner;
            this.property = property;
            this.oldValue = oldValue;
            this.newValue = newValue;
            this.changeType = changeType;
        }

        /**
         * A record without a property reports no flags at all.
         */
        public boolean hasFlag(int flags) {
            return (property == null ? false : property.hasFlag(flags));
        }

        /**
         * Uses the same masks as DzProperty.isAffectView and isAffectData, but also handles a null
         * property.
         */
        public boolean isAffectView() {
            return (property == null ? false : property.hasFlag(DzProperty.AffectView | DzProperty.AffectData));
        }

        public boolean isAffectData() {
            return (property == null ? false : property.hasFlag(DzProperty.AffectData | DzProperty.XmlForceSave));
        }

        public boolean isAffectEnv() {
            return (property == null ? false : property.hasFlag(DzProperty.AffectEnv));
        }
    }


    /**
     * 列表改变信息
     */
    class DzCollectionChangedInfo {
        /** 属性所属的父对象 */
        public final DzCollectionProvider owner;

        /**
         * Flag bits use the DzProperty flag constants and are tested by the methods below; index
         * and object are stored as given.
         */
        public final int flags;
        public final int index;
        public final Object object;

        /** 改变类型 */
        public final ChangedType changeType;

        public DzCollectionChangedInfo(DzCollectionProvider owner, int flags, int index, Object item, ChangedType changeType) {
            this.owner = owner;
            this.flags = flags;
            this.index = index;
            this.object = item;
            this.changeType = changeType;
        }

        /**
         * True when any of the given bits is set, like DzProperty.hasFlag.
         */
        public boolean hasFlag(int flags) {
            return ((this.flags & flags) != 0);
        }

        public boolean isAffectView() {
            return ((this.flags & (DzProperty.AffectView | DzProperty.AffectData)) != 0);
        }

        public boolean isAffectData() {
            return ((this.flags & (DzProperty.AffectData | DzProperty.XmlForceSave)) != 0);
        }

        public boolean isAffectEnv() {
            return ((this.flags & DzProperty.AffectEnv) != 0);
        }
    }

    /** 属性句柄 */
    interface DzPropertyProvider extends DzProvider {
        /**
         * 注册绑定属性改变事件
         *
         * @param observer 事件处理对象
         */
        void registerPropertyChanged(DzObserver.DzPropertyObserver observer);

        /**
         * 注销绑定属性改变事件
         *
         * @param observer 事件处理对象
         */
        void unregisterPropertyChanged(DzObserver.DzPropertyObserver observer);

        /**
         * 注销绑定所有属性改变事件
         */
        void unregisterAllPropertyChanged();

        /**
         * 是否订阅了属性改变事件
         *
         * @return 订阅事件标识
         */
        boolean hasPropertyChangedObserver();

        /**
         * 根据用户操作应用Undo或Redo属性
         *
         * @param info 属性改变信息
         * @param undo 区分Undo或是Redo
         */
        void applyUndoRedo(DzPropertyChangedInfo info, boolean undo);
    }


    /** 列表句柄 */
    interface DzCollectionProvider extends DzProvider {
        /**
         * 注册绑定列表改变事件
         *
         * @param observer 事件处理对象
         */
        void registerCollectionChanged(DzObserver.DzCollectionObserver observer);

        /**
         * 注销绑定列表改变事件
         *
         * @param observer 事件处理对象
         */
        void unregisterCollectionChanged(DzObserver.DzCollectionObserver observer);

        /**
         * 注销绑定所有列表改变事件
         */
        void unregisterAllCollectionChanged();

        /**
         * 是否订阅了列表改变事件
         *
         * @return 订阅事件标识
         */
        boolean hasCollectionChangedObserver();

        /**
         * 根据用户操作应用Undo或Redo列表改变
         *
         * @param info 列表改变信息
         * @param undo 区分Undo或是Redo
         */
        void applyUndoRedo(DzCollectionChangedInfo info, boolean undo);
    }


    /** 属性句柄帮助类 */
    class DzPropertyProviderHelper {
        /**
         * Null until the first registration and reset to null when the last observer leaves, so
         * null means there are no observers.
         */
        protected DzCounterStack<DzObserver.DzPropertyObserver> mPropertyChangedObserver = null;

        /**
         * Null observers are ignored. Registering the same observer again raises its count and
         * does not add a second entry.
         */
        public void registerPropertyChanged(DzObserver.DzPropertyObserver observer) {
            if (observer == null)
                return;
            else if (mPropertyChangedObserver == null)
                mPropertyChangedObserver = new DzCounterStack<DzObserver.DzPropertyObserver>();
            mPropertyChangedObserver.put(observer);
        }

        /**
         * Each call removes one registration, so an observer registered twice stays until it has
         * been unregistered twice.
         */
        public void unregisterPropertyChanged(DzObserver.DzPropertyObserver observer) {
            if (observer != null && mPropertyChangedObserver != null) {
                mPropertyChangedObserver.remove(observer);
                if (mPropertyChangedObserver.isEmpty())
                    mPropertyChangedObserver = null;
            }
        }

        /**
         * Drops every observer at once, whatever their counts.
         */
        public void unregisterAllPropertyChanged() {
            mPropertyChangedObserver = null;
        }

        public boolean hasPropertyChangedObserver() {
            return (mPropertyChangedObserver != null && mPropertyChangedObserver.size() > 0);
        }

        public boolean hasPropertyChangedObserver(DzObserver.DzPropertyObserver observer) {
            return (mPropertyChangedObserver != null && mPropertyChangedObserver.contains(observer));
        }

        /**
         * Iterates a snapshot, so an observer may register or unregister during its callback. An
         * exception from one observer is caught and the remaining observers are still called.
         */
        public void onPropertyChanged(DzPropertyChangedInfo info) {
            if (mPropertyChangedObserver != null) {
                for (DzObserver.DzPropertyObserver observer : mPropertyChangedObserver) {
                    try {
                        observer.onPropertyChanged(info);
                    } catch (Exception e) {
                        //不能影响同级的其他对象
                    }
                }
            }
        }

        /**
         * Forwards collection changes only to property observers that also implement
         * DzCollectionObserver; all others are skipped.
         */
        public void onCollectionChanged(DzCollectionChangedInfo info) {
            if (mPropertyChangedObserver != null) {
                for (DzObserver.DzPropertyObserver observer : mPropertyChangedObserver) {
                    try {
                        if (observer instanceof DzObserver.DzCollectionObserver)
                            ((DzObserver.DzCollectionObserver) observer).onCollectionChanged(info);
                    } catch (Exception e) {
                        //不能影响同级的其他对象
                    }
                }
            }
        }
    }

    /** 列表集合句柄帮助类 */
    class DzCollectionProviderHelper {
        /**
         * Has the same lazily created, reference-counted lifecycle as the property helper, but for
         * collection observers.
         */
        protected DzCounterStack<DzObserver.DzCollectionObserver> mCollectionChangedObserver = null;

        public void registerCollectionChanged(DzObserver.DzCollectionObserver observer) {
            if (observer == null)
                return;
            else if (mCollectionChangedObserver == null)
                mCollectionChangedObserver = new DzCounterStack<DzObserver.DzCollectionObserver>();
            mCollectionChangedObserver.put(observer);
        }

        /**
         * Resets to null once the last registration is removed.
         */
        public void unregisterCollectionChanged(DzObserver.DzCollectionObserver observer) {
            if (observer != null && mCollectionChangedObserver != null) {
                mCollectionChangedObserver.remove(observer);
                if (mCollectionChangedObserver.isEmpty())
                    mCollectionChangedObserver = null;
            }
        }

        public void unregisterAllCollectionChanged() {
            mCollectionChangedObserver = null;
        }

        public boolean hasCollectionChangedObserver() {
            return (mCollectionChangedObserver != null && mCollectionChangedObserver.size() > 0);
        }

        public boolean hasCollectionChangedObserver(DzObserver.DzCollectionObserver observer) {
            return (mCollectionChangedObserver != null && mCollectionChangedObserver.contains(observer));
        }

        /**
         * Uses the same snapshot iteration and per-observer exception catching as the property
         * helper.
         */
        public void onCollectionChanged(DzCollectionChangedInfo info) {
            if (mCollectionChangedObserver != null) {
                for (DzObserver.DzCollectionObserver observer : mCollectionChangedObserver) {
                    try {
                        observer.onCollectionChanged(info);
                    } catch (Exception e) {
                        //不能影响同级的其他对象
                    }
                }
            }
        }
    }
}
