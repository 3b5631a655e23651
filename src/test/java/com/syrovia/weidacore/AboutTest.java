/*
 * Opens the about screen and taps rows by their shown text, reading what each tap started from the
 * activity's shadow. One test checks that the version line starts with the app name and holds the
 * formatted version. It also checks that the agreement and privacy rows both open the app's web
 * page screen, with the page kind left in a static field. The other test checks that the phone row
 * dials only after the number is chosen in the sheet and the call is confirmed, and that
 * cancelling starts nothing.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.resources2.ViewIds;

import com.syrovia.common.DzApplication;
import com.syrovia.view.DzWebViewActivity;
import com.syrovia.view.DialogLayoutIds;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;
import com.syrovia.weidacore.main.AboutUsActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** About (Setting -> about): version line, the agreement and privacy pages, and the phone row that dials after two taps. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AboutTest {

    /**
     * Runs before each test, ahead of any screen it builds.
     */
    @Before
    public void agreed() {
        AppScreens.agreed();
    }

    /**
     * Taps the row showing this text, then returns the intent the about screen started; it is null
     * if the tap started none.
     */
    private static Intent tapAndNext(AboutUsActivity about, String text) {
        AccountScreensTest.tap(about, text);
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheAgreements() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        String version = ((TextView) about.findViewById(ViewIds.app_version)).getText().toString();
        assertTrue(version, version.startsWith(ResourceUtils.getString(StringResources.app_name)));
        // The version part is the localized format string filled with the app's version name, e.g.
        // the version line must hold that filled text, not the raw name.
        assertTrue(version, version.contains(ResourceUtils.getFormatString(StringResources.dzview_about_us_version, DzApplication.getVersionName(false))));

        // no agreement address is configured, so the app's own web page screen shows them
        Intent agreement = tapAndNext(about, ResourceUtils.getString(StringResources.dzview_agreement_user));
        assertEquals(DzWebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // After the user agreement tap the static field holds 1.
        assertEquals(1, (int) ReflectionHelpers.getStaticField(DzWebViewActivity.class, "agreementType"));
        Intent privacy = tapAndNext(about, ResourceUtils.getString(StringResources.DzCommon_privacy_policy));
        assertEquals(DzWebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // the page kind is handed over in a static field: user agreement 1, privacy policy 2
        assertEquals(2, (int) ReflectionHelpers.getStaticField(DzWebViewActivity.class, "agreementType"));
    }

    @Test
    public void phoneRowDialsOnlyAfterTheNumberAndTheCallAreChosen() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        String phone = ResourceUtils.getString(StringResources.dzview_about_us_phone);
        AccountScreensTest.tap(about, ResourceUtils.getString(StringResources.DzCommon_phone));
        View content = about.findViewById(android.R.id.content);

        // the sheet offers the number; cancel dials nothing
        AppScreens.clickableFor(content, ResourceUtils.getString(StringResources.DzCommon_cancel)).performClick();
        AppScreens.idle();
        // No intent was started, so the cancel tap dialed nothing.
        assertEquals(null, shadowOf(about).getNextStartedActivity());

        // The sheet is opened again, since cancel closed it.
        AccountScreensTest.tap(about, ResourceUtils.getString(StringResources.DzCommon_phone));
        AppScreens.clickableFor(content, phone).performClick();
        AppScreens.idle();
        // The first entry of the call dialog's string array is the label of the call button looked
        // for.
        String call = ResourceUtils.getStringArray(DialogLayoutIds.dzview_dialog_call)[0];
        View callButton = AppScreens.clickableFor(content, call);
        assertNotNull("the call confirmation shows", callButton);
        callButton.performClick();
        AppScreens.idle();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertNotNull(dial);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number from the app's resources, prefixed with tel:.
        assertEquals("tel:" + phone, dial.getDataString());
    }
}
