/*
 * Describes a grid of cells addressed by column and row, whose subclasses give its size and create
 * and bind RecyclerView holders, all of view type 0 unless getItemViewType is overridden.
 */
package com.syrovia.view.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PanelAdapter {

    public abstract int getColumnCount();

    public abstract int getRowCount();

    public int getItemViewType(int column, int row) {
        return 0;
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int column, int row);
}
