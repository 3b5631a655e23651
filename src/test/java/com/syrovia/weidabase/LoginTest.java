package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The login screen (Setting -> account) logs in with name and password against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginTest extends CloudScreenTest {

    @Test
    public void emptyNameIsRefusedThenNameAndPasswordLogIn() throws Exception {
        String phone = "139" + (System.nanoTime() % 100000000L);
        CloudStandIn.register(phone, StringUtils.appendAt("secret1"));

        LoginActivity login = Screens.open(Robolectric.buildActivity(LoginActivity.class));
        login.findViewById(ViewIds.img_select).performClick(); // agree to the terms
        ((MyEditTextView) login.findViewById(ViewIds.login_name)).setInputText(""); // it shows the last user
        login.findViewById(ViewIds.btn_first).performClick();
        // The empty-name refusal sends no request, so running the main looper's queued tasks once
        // is enough before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(
                ResourceUtils.getString(StringResources.DzDataController_enter_user_name_or_phone_number)));

        ((MyEditTextView) login.findViewById(ViewIds.login_name)).setInputText(phone);
        ((MyEditTextView) login.findViewById(ViewIds.login_password)).setInputText("secret1");
        login.findViewById(ViewIds.btn_first).performClick();
        CloudStandIn.waitFor(login::isFinishing);

        WdAccountInfo info = WdAccountConfiguration.getWdRemoteAccount().accountInfo;
        assertEquals(phone, info.username);
        assertFalse(StringUtils.isEmpty(info.loginID));
        assertTrue(info.loginType > 0);
    }
}
