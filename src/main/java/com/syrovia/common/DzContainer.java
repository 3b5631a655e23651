package com.syrovia.common;

/**
 * A container of elements that can tell its size and whether all its elements are null.
 */
public interface DzContainer<T> {
    int size();

    /**
     * True when every element is null; implementations decide what an empty container answers.
     */
    boolean isAllNull();
}
