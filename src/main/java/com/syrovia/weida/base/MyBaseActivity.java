package com.syrovia.weida.base;

import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemsBuilder;

/**
 * Client of a MyListViewActivity: it is passed as the launching callback, receives the opened
 * activity and its list view in onCreate, fills the list and handles the title options.
 */
public abstract class MyBaseActivity extends DzActivity.ListProgressListener {

    /**
     * The list activity showing this client; set by MyListViewActivity.onCreate.
     */
    public MyListViewActivity activity;

    /**
     * The list view of that activity; set together with activity.
     */
    public DzListView listView;

    /**
     * The listener goes to ListProgressListener; activity and listView stay null until
     * MyListViewActivity.onCreate sets them.
     */
    protected MyBaseActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    /**
     * Shows the rows of the builder in the list view.
     */
    protected void setItems(ItemsBuilder builder) {
        // Rows set before onCreate has given the list view are dropped, not kept for later.
        if (listView != null) {
            listView.setAdapter(builder.build());
        }
    }

    /**
     * The three title handlers do nothing unless a subclass overrides them.
     */
    public void onTitleOptionClick(View view) {
    }

    public void onTitleOption2Click(View view) {
    }

    public void onTitleOption3Click(View view) {
    }
}
