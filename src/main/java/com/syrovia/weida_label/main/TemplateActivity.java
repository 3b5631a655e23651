/*
 * Shows a template list fragment under a title bar and hands the group the user picks back to
 * whoever launched the screen. start launches it through the DzActivity result mechanism. onCreate
 * inflates the layout and calls showTemplateFragment, which reuses a fragment already in the
 * container or adds a new one. Either way the fragment gets a listener whose onGroupSelected
 * passes the group name to confirm.
 */
package com.syrovia.weida_label.main;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syrovia.android.weida.R;
import com.syrovia.view.DzActivity;
import com.syrovia.view.TitleBarHelper;

public class TemplateActivity extends DzActivity {
    private LinearLayout fragmentContainer;
    private FragmentManager fragmentManager;
    private TemplateFragment templateFragment;
    /**
     * Static, so only the latest listener is kept across instances. Each showTemplateFragment call
     * replaces it, and the listener holds a reference to the activity that created it.
     */
    private static TemplateFragment.GroupSelectListener fragmentCallback;
    public static void start(DzActivity callingContext,
                             ResultCallback result) {
        launch(TemplateActivity.class, callingContext, result);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        fragmentContainer = findViewById(R.id.fragment_template_layout);
        TitleBarHelper.setup(fragmentContainer, this);
        showTemplateFragment();
    }

    private void showTemplateFragment() {
        fragmentManager = getSupportFragmentManager();
        if (templateFragment == null) {
            // Looking up the container id finds a fragment the fragment manager re-created after
            // the activity was recreated.
            templateFragment = (TemplateFragment) fragmentManager.findFragmentById(R.id.fragment_template_layout);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On a fresh instance a fragment restored by the fragment manager is reused and given a new
        // listener; if none was restored, the else branch runs.
        if (templateFragment != null) {
            fragmentCallback = new TemplateGroupListener(this);
            templateFragment.setGroupSelectListener(fragmentCallback);
            transaction.show(templateFragment);
        } else {
            templateFragment = new TemplateFragment();
            fragmentCallback = new TemplateGroupListener(this);
            templateFragment.setGroupSelectListener(fragmentCallback);
            transaction.add(R.id.fragment_template_layout,templateFragment);
        }
        // commitAllowingStateLoss lets the commit go through even after state has been saved, so
        // this change may be missing from a later restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A group picked in the template list is returned to the caller.
     */
    static class TemplateGroupListener implements TemplateFragment.GroupSelectListener {
        private final TemplateActivity activity;

        TemplateGroupListener(TemplateActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onGroupSelected(String groupName) {
            // Passes the chosen group name to confirm, which closes this screen with it as the
            // result.
            activity.confirm(groupName);
        }
    }
}
