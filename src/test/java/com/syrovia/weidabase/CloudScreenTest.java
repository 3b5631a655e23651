package com.syrovia.weidabase;

import com.syrovia.cloud.CloudTestSupport;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;

/**
 * What the tests of the sign-in, account and cloud list screens share: the terms agreed to and the cloud stand-in up
 * before each test; the screens it opened closed and its login ended after it (both would reach
 * later tests otherwise); the stand-in stopped after the class.
 */
abstract class CloudScreenTest {

    @Before
    public void agreedBefore() throws Exception {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        // start() returns at once when the server already runs, so calling it before every test is
        // cheap. The class's @AfterClass stops it.
        CloudStandIn.start();
    }

    @After
    public void closeScreensAndLogOut() {
        Screens.closeAll();
        CloudTestSupport.logout();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }
}
