/*
 * Registers a fresh phone account, then on the verify-code login screen requests a code, types the
 * code the cloud sent, agrees to the terms and taps login. After the screen closes, it checks that
 * the current account holds that phone and that the password row stays hidden.
 */
package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.ids.StringIds;
import app.res.ViewIds;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.VerifyCodeLoginActivity;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Verify-code login (login screen -> verification login): the code the cloud sends logs the user in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class VerifyCodeLoginTest extends CloudScreenTest {

    @Test
    public void requestedCodeLogsIn() throws Exception {
        // The unpadded remainder gives a number unique to this run, which the next line registers.
        String phone = "138" + (System.nanoTime() % 100000000L);
        CloudStandIn.register(phone, StringUtils.appendAt("secret1"));

        VerifyCodeLoginActivity login = Screens.open(Robolectric.buildActivity(VerifyCodeLoginActivity.class));
        ((MyEditTextView) login.findViewById(ViewIds.login_name)).setInputText(phone);
        login.findViewById(ViewIds.txt_register).performClick();
        String sent = ResourceUtils.getString(StringIds.DzDataController_sended_please_check);
        // The code exists only after the cloud answered, so the sent message is waited for before
        // sentCode is read.
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(sent), ShadowToast::getTextOfLatestToast);

        ((MyEditTextView) login.findViewById(ViewIds.login_verify_code)).setInputText(CloudStandIn.sentCode(phone));
        login.findViewById(ViewIds.img_select).performClick(); // agree to the terms
        login.findViewById(ViewIds.btn_first).performClick();
        // The screen closes only after the login succeeded.
        CloudStandIn.waitFor(login::isFinishing, ShadowToast::getTextOfLatestToast);

        WdAccountInfo info = WdAccountConfiguration.getWdRemoteAccount().accountInfo;
        assertEquals(phone, info.userPhone);
        // This screen logs in by code alone, so its password row stays gone.
        assertEquals(View.GONE, login.findViewById(ViewIds.ll_login_password).getVisibility());
    }
}
