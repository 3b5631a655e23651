package com.syrovia.weida_label;

import com.syrovia.android.weida.R;
import com.syrovia.weida.VersionFlows;
import com.syrovia.weida.VersionScreens;
import com.syrovia.weida_label.main.CreateNewLabelActivity;
import com.syrovia.weida_label.main.HomeFragment;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;
import com.syrovia.weida_label.main.TemplateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Version B's Template tab: a saved label is listed among the local templates, and the search (the
 * search screen B shares with version A) finds it by name and picks it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class TemplateJobsTest {

    @Before
    public void agreed() {
        VersionScreens.agreed();
    }

    @Test
    public void savedLabelIsListedSearchedAndPicked() {
        String name = com.syrovia.weida.TemplateJobsTest.savedLabelName(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
        MainActivity main = VersionFlows.mainOn(MainActivity.class, R.id.btn_template);
        com.syrovia.weida.TemplateJobsTest.listedAndSearched(main, TemplateFragment.class, name);
    }

    @Test
    public void closedTabIsLeftAlone() {
        com.syrovia.weida.TemplateJobsTest.closedTabIsLeftAlone(MainActivity.class, TemplateFragment.class);
    }
}
