/*
 * Hosts a TemplateFragment in this screen's layout, opens it on the tab index passed to start, and
 * returns the keyword from the fragment's search as this screen's result before finishing.
 */
package com.syrovia.weidacore.main;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrovia.view.DzActivity;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.fragment.TemplateFragment;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

public class TemplateActivity extends MyActivity {

    private static int selectedIndex;

    private TemplateFragment fragment;

    /**
     * The index is kept in a static for setupFragment; a negative value leaves the fragment's
     * default tab.
     */
    public static void start(DzActivity activity, int init, DzActivity.ActivityCallback callback) {
        selectedIndex = init;
        launchActivity(TemplateActivity.class, activity, callback);
    }

    private void setupFragment() {
        FragmentManager mgr = getSupportFragmentManager();
        if (fragment == null) {
            // Reuses a fragment already in the container, for example one the fragment manager
            // restored, and adds a new one only when none is found.
            fragment = (TemplateFragment) mgr.findFragmentById(ViewIds.fragment_template_layout);
        }

        FragmentTransaction transaction = mgr.beginTransaction();
        if (fragment != null) {
            transaction.show(fragment);
        } else {
            fragment = new TemplateFragment();
            transaction.add(ViewIds.fragment_template_layout, fragment);
        }
        TemplateFragment.SearchListener listener = new TemplateFragment.SearchListener() {
            @Override public void onSearch(String keyword) {
                confirm(keyword);
                finish();
            }
        };
        // Each search confirms its keyword and closes the screen, so one search ends it.
        fragment.setSearchListener(listener);

        transaction.commitAllowingStateLoss();
        // Set selected tab
        if (selectedIndex >= 0) fragment.setSelectedTab(selectedIndex);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_template);
        LinearLayout container = findViewById(ViewIds.fragment_template_layout);
        // The title bar is attached to the fragment container before the fragment is set up.
        TitleBarHelper.setup(container, this);

        setupFragment();
    }

}
