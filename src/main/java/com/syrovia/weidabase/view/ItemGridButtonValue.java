/*
 * A settings row that shows a name above a three-column grid of barcode types, with one type
 * highlighted as selected. The value is a type name string; initView turns it into the matching
 * BarcodeType and gives the adapter the list together with that selection. Taps in the grid reach
 * onClick, which subclasses override. setValue rebuilds the row only when the stored name changes.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.view.DzView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.adapter.GridButtonAdapter;

import java.util.List;

public abstract class ItemGridButtonValue extends ItemBase {

    /**
     * Passed to a new adapter on every render; it may be null, which getBarcodeType treats as
     * having no selection.
     */
    private final List<BarcodeControl.BarcodeType> mDataList;
    /**
     * Held as an Object, but it is only ever given a String or null, which makes the String cast
     * in initView hold.
     */
    private Object itemValue;

    protected ItemGridButtonValue(Object tag, Object orig, String value, List<BarcodeControl.BarcodeType> list) {
        super(tag, orig);
        itemValue = value;
        mDataList = list;
    }

    /**
     * Refreshes only on a real change; setting the same string twice, or null twice, refreshes at
     * most once.
     */
    public ItemGridButtonValue setValue(String value) {
        if (value == null) {
            if (itemValue != null) {
                itemValue = null;
                refreshView();
            }
        } else if (!value.equals(itemValue)) {
            itemValue = value;
            refreshView();
        }
        return this;
    }

    protected Object getShownValue() {
        return itemValue;
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_grid_button;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }

        IOSTextView mNameView = (IOSTextView) view.findViewById(R.id.tx_grid_button);
        RecyclerView mRcvView = (RecyclerView) view.findViewById(R.id.rcv_grid_button);
        // A new layout manager and adapter are created on each initView, including for recycled
        // views.
        mRcvView.setLayoutManager(new GridLayoutManager(DzApplication.getContext(),3));
        GridButtonAdapter mAdapter = new GridButtonAdapter(this::onClick);
        // The selection is null when the value is empty or matches no type in the list.
        mAdapter.setData(mDataList, getBarcodeType((String) itemValue));
        mRcvView.setAdapter(mAdapter);

        DzView.setViewContent(mNameView, getShownName());
        return view;
    }

    /**
     * Compares each non-null entry's name() with typeName using DzString.equals and returns the
     * first match; an empty name, or a null or empty list, gives null.
     */
    private BarcodeControl.BarcodeType getBarcodeType(String typeName) {
        if (!DzString.isEmpty(typeName) && null != mDataList && mDataList.size() != 0) {
            for (BarcodeControl.BarcodeType item : mDataList) {
                if (item == null) {
                    continue;
                }
                if (DzString.equals(item.name(), typeName)) {
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Empty hook, handed to the adapter as a method reference.
     */
    public void onClick(BarcodeControl.BarcodeType value) {

    }
}
