/*
 * Defines a list-style adapter whose subclasses supply the count, items, ids and views, while one
 * StreamObservable per adapter keeps the registered observers and tells them of changes when
 * notifyDataSetChanged is called.
 */
package com.syrovia.view.adapter;

import android.view.View;
import android.view.ViewGroup;

public abstract class AbsStreamAdapter {

    private final StreamObservable mObservable = new StreamObservable();

    public void registerDataSetObserver(StreamObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(StreamObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract long getItemId(int position);

    public abstract View getView(int position, View convertView, ViewGroup parent);
}
