package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;


import com.syrovia.common.StringUtils;

import com.syrovia.common.DzApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The web page screen opened for the privacy policy shows its title and loads the policy's address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class WebViewActivityTest {

    /**
     * Runs before every test because the preference store is shared across tests; isFirstStart is
     * set to false so the screen opens as it would after the first start.
     */
    @Before
    public void agreedBefore() {
        // the preference store outlives other tests' applications: the agreement was given before
        DzApplication.prefs.put(ResourceUtils.getString(com.syrovia.common.DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    @Test
    public void privacyPolicyScreenLoadsItsUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records the started intent and does not launch the activity, so the
        // screen is built from that intent below.
        DzWebViewActivity.startPrivacyPolicy(app, null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(DzWebViewActivity.class.getName(), intent.getComponent().getClassName());

        DzWebViewActivity activity = Robolectric.buildActivity(DzWebViewActivity.class, intent).setup().get();
        // Drains tasks posted to the main looper during setup, so the title and the page load have
        // both happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ResourceUtils.getString(StringResources.DzCommon_privacy_policy), activity.getTitle().toString());
        WebView webView = activity.findViewById(ViewIds.wv_agreement);
        // the address comes from the agreement_web_privacy_page_url setting, as the screen reads it
        assertEquals(StringUtils.agreementPrivacyUrl, shadowOf(webView).getLastLoadedUrl());
    }
}
