/*
 * Observer list whose notifyChanged calls onChanged on each registered StreamObserver while
 * holding the list's lock.
 */
package com.syrovia.view.adapter;

import android.database.Observable;

/**
 * AbsStreamAdapter的观察者列表。
 */
class StreamObservable extends Observable<StreamObserver> {

    /**
     * 通知所有观察者数据已改变。
     */
    public void notifyChanged() {
        synchronized (mObservers) {
            // Walks from the end, so an observer that unregisters itself in onChanged does not
            // shift one that has not been called yet.
            for (int i = mObservers.size() - 1; i >= 0; i--) {
                mObservers.get(i).onChanged();
            }
        }
    }
}
