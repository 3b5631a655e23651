/*
 * Each test registers a fresh account, logs it in through the account manager, and opens the
 * change-e-mail or change-phone screen by its static start method with a callback. The screen is
 * then built from the intent the application recorded as started. The tests first check the
 * screen's refusal messages, then changeTo requests a code, types the code the cloud sent and
 * confirms. Finally they check that the callback got the new address and that the logged-in
 * account's info now holds it.
 */
package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.base.BaseLoginActivity;
import com.syrovia.weidabase.main.RegisterResetEmailActivity;
import com.syrovia.weidabase.main.RegisterResetPhoneNumberActivity;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.main.MyApplication;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Change e-mail and change phone (account info of a registered account): an empty or wrong field
 * shows the screen's message; a new address with the code the cloud sent is stored and returned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ResetEmailPhoneTest extends CloudScreenTest {
    /**
     * Written only by the callback's onOk. JUnit makes a new test instance per test, so it starts
     * null in each test and holds what the screen handed back on success.
     */
    private final AtomicReference<Object> returned = new AtomicReference<>();

    @Test
    public void wrongEmailIsRefusedThenTheNewEmailIsStored() throws Exception {
        // The account object is kept so the test can check, after the change, that this same
        // object's info field was updated.
        WdAccount account = registeredAndLoggedIn("131");
        // start must run before started: started takes the intent this call records on the
        // application, and getNextStartedActivity removes it once read.
        RegisterResetEmailActivity.start(RuntimeEnvironment.getApplication(), callback());
        BaseLoginActivity screen = started(RegisterResetEmailActivity.class);

        screen.findViewById(ViewIds.btn_first).performClick();
        // Runs the main looper so the toast the click posted has been shown before it is looked
        // for.
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone)));
        ((MyEditTextView) screen.findViewById(ViewIds.login_name)).setInputText("not-an-address");
        // Asking for a code with a malformed address brings the e-mail error message, not the
        // code-sent one.
        screen.findViewById(ViewIds.txt_register).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringResources.wd_enter_email_address_error)));

        // The nanoTime part gives a new address on each run, so the change is not to an address an
        // earlier test already used.
        String email = "u" + System.nanoTime() + "@example.com";
        changeTo(screen, email);
        assertEquals(email, returned.get());
        assertEquals(email, account.accountInfo.userEmail);
    }

    @Test
    public void emptyCodeIsRefusedThenTheNewPhoneIsStored() throws Exception {
        WdAccount account = registeredAndLoggedIn("130");
        RegisterResetPhoneNumberActivity.start(RuntimeEnvironment.getApplication(), callback());
        BaseLoginActivity screen = started(RegisterResetPhoneNumberActivity.class);

        // The remainder has at most eight digits and is not padded, e.g. nanoTime ending in
        // 12345678 gives 13612345678.
        String phone = "136" + (System.nanoTime() % 100000000L);
        ((MyEditTextView) screen.findViewById(ViewIds.login_name)).setInputText(phone);
        // A phone number but no code: the replace button stops at the verification-code message.
        screen.findViewById(ViewIds.btn_first).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringResources.DzDataController_enter_verification_code)));

        changeTo(screen, phone);
        assertEquals(phone, returned.get());
        assertEquals(phone, account.accountInfo.userPhone);
    }

    /** The new address, its code from the cloud, and the replace button; waits for the screen to close. */
    private static void changeTo(BaseLoginActivity screen, String address) throws Exception {
        ((MyEditTextView) screen.findViewById(ViewIds.login_name)).setInputText(address);
        screen.findViewById(ViewIds.txt_register).performClick();
        // The code only exists once the cloud has answered, so the sent message is waited for
        // before sentCode is read.
        String sent = ResourceUtils.getString(StringResources.DzDataController_sended_please_check);
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(sent), ShadowToast::getTextOfLatestToast);
        ((MyEditTextView) screen.findViewById(ViewIds.login_verify_code)).setInputText(CloudStandIn.sentCode(address));
        screen.findViewById(ViewIds.btn_first).performClick();
        // The screen closes only after the change succeeded and the callback ran, so returned is
        // set once this wait ends.
        CloudStandIn.waitFor(screen::isFinishing, ShadowToast::getTextOfLatestToast);
    }

    private DzActivity.ActivityCallback callback() {
        // Only onOk is overridden, so an outcome reported by another callback method leaves
        // returned unchanged.
        return new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object result) {
                returned.set(result);
            }
        };
    }

    private static <T extends Activity> T started(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        // Built through Screens.open so closeAll tears the screen down after the test.
        return Screens.open(Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()));
    }

    /** A fresh registered account, logged in as the login screen does. */
    private static WdAccount registeredAndLoggedIn(String prefix) throws Exception {
        String phone = prefix + (System.nanoTime() % 100000000L);
        CloudStandIn.register(phone, StringUtils.appendAt("secret1"));
        // Opened through Screens.open, so closeAll closes this screen with the others.
        Screens.open(Robolectric.buildActivity(DzActivity.class));
        AtomicBoolean loggedIn = new AtomicBoolean();
        // The last argument runs on success; the dire path is taken from the account that is
        // current before the login.
        WdAccountManager.loginWithUsername(phone, null, StringUtils.appendAt("secret1"),
                WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath, null, () -> loggedIn.set(true));
        CloudStandIn.waitFor(loggedIn::get);
        // Read again after the login, so the account returned is the one the login left as
        // current.
        return WdAccountConfiguration.getWdRemoteAccount();
    }
}
