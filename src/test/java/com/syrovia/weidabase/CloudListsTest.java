package com.syrovia.weidabase;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.FontListActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The fonts and logos screens (Setting -> fonts / logos) list what the cloud stand-in offers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CloudListsTest {

    @Before
    public void agreedBefore() throws Exception {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @Test
    public void fontListShowsTheCloudFonts() throws Exception {
        FontListActivity.start(RuntimeEnvironment.getApplication(), null, false, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FontListActivity screen = Robolectric.buildActivity(FontListActivity.class, started).setup().get();
        View root = screen.getWindow().getDecorView();
        CloudStandIn.waitFor(() -> {
            Screens.layout(root);
            return Screens.findText(root, "DejaVuSans") != null;
        }, () -> Screens.texts(root));
    }
}
