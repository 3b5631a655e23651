package com.syrovia.weida_label;

import static org.junit.Assert.assertEquals;

import com.syrovia.android.weida.R;
import com.syrovia.weida.VersionFlows;
import com.syrovia.weida.VersionScreens;
import com.syrovia.weida_label.adapter.OnlineUserAdapter;
import com.syrovia.weida_label.main.CreateNewLabelActivity;
import com.syrovia.weida_label.main.HomeFragment;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;
import com.syrovia.weida_label.main.TemplateFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Version B's Template tab: a saved label is listed among the local templates, and the search (the
 * search screen B shares with version A) finds it by name and picks it. An online user row shows
 * the user's group name in the program's language.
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

    @Test
    public void onlineUserShowsTheGroupNameOfTheLanguage() {
        assertEquals("Sales", com.syrovia.weida.TemplateJobsTest.onlineUserRowName(
                users -> new OnlineUserAdapter(RuntimeEnvironment.getApplication(), users)));
    }
}
