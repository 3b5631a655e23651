/*
 * An activity showing a segment control above a list view. It registers itself as the segment
 * listener; the selection callback and title-option handlers add nothing to the base activity.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.syrovia.view.ios.IOSSegmentView;
import app.resources2.LayoutRes;
import com.syrovia.view.ios.IOSStyleView;

@SuppressLint("HandlerLeak")
public class DzGroupListActivity extends DzActivity implements IOSStyleView.OnSelectionChanged {

    protected DzListView listView;

    protected IOSSegmentView segmentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_grouplist_ios);

        // Views come from activity_grouplist_ios, so that layout must contain both ids.
        listView = findViewById(ViewIds.lv_listview);

        segmentView = findViewById(ViewIds.lv_group);
        // Segment changes arrive in onChanged below, which is empty here for subclasses to fill.
        segmentView.setOnChangedListener(this);

    }

    @Override
    public void onChanged(View view, int RowIndex, int ColIndex, IOSStyleView.OnChangeType Type) {

    }

    @Override
    public void onTitleOptionClick(View view) {
        super.onTitleOptionClick(view);

    }

    @Override
    public void onTitleOption2Click(View view) {
        super.onTitleOption2Click(view);

    }

    @Override
    public void onTitleOption3Click(View view) {
        super.onTitleOption3Click(view);

    }
}
