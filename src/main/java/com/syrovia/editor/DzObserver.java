/*
 * Marker interface for observers, with sub-interfaces for property changes, collection changes, or
 * both; a provider such as DzObject hands property observers its change records.
 */
package com.syrovia.editor;

/**
 * 观察者的生存代理类
 * <p>
 * 观察者类通常不会继承于此类型，而是实现其中的子接口
 */
public interface DzObserver {
    /**
     * 属性变化的观察者
     */
    interface DzPropertyObserver extends DzObserver {
        void onPropertyChanged(DzProvider.DzPropertyChangedInfo arg);
    }

    /**
     * 多成员变化的观察者
     */
    interface DzCollectionObserver extends DzObserver {
        void onCollectionChanged(DzProvider.DzCollectionChangedInfo arg);
    }

    /**
     * 属性和多成员变化的观察者
     */
    interface DzPropertyCollectionObserver extends DzPropertyObserver, DzCollectionObserver {
    }
}
