package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;

import app.res.ViewIds;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.StringUtils;
import com.syrovia.weidabase.main.GuestLoginActivity;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Guest login (login screen -> guest login): a user without a password logs in with the phone number alone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class GuestLoginTest extends CloudScreenTest {

    @Test
    public void phoneAloneLogsTheGuestIn() throws Exception {
        long n = System.nanoTime() % 100000000L;
        String factoryPhone = "137" + n, guestPhone = "136" + n;
        CloudStandIn.register(factoryPhone, StringUtils.appendAt("secret1"));
        String guestID = CloudStandIn.addUser(factoryPhone, StringUtils.appendAt("secret1"), "guest" + n, guestPhone,
                StringUtils.appendAt("")); // a user made with no password

        GuestLoginActivity login = Screens.open(Robolectric.buildActivity(GuestLoginActivity.class));
        ((MyEditTextView) login.findViewById(ViewIds.login_name)).setInputText(guestPhone);
        login.findViewById(ViewIds.img_select).performClick(); // agree to the terms
        login.findViewById(ViewIds.btn_first).performClick();
        // The screen finishing marks a successful login; on the 20 s timeout the latest toast text
        // goes into the failure message.
        CloudStandIn.waitFor(login::isFinishing, ShadowToast::getTextOfLatestToast);

        WdAccountInfo info = WdAccountConfiguration.getWdRemoteAccount().accountInfo;
        assertEquals(guestID, info.userID);
        assertEquals("guest" + n, info.username);
    }
}
