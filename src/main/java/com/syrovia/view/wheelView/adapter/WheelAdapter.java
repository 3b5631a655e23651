package com.syrovia.view.wheelView.adapter;

/**
 * Data source for a wheel: item count, item at an index, and reverse lookup.
 */
public interface WheelAdapter<T> {

    /**
     * @return item number
     */
    int getItemsCount();

    /**
     * @param index the item index
     * @return item
     */
    T getItem(int index);

    /**
     * @param o The object that extends the WheelAdapter interface.
     * @return index of item
     */
    int indexOf(T o);
}
