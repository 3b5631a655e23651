package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.ids.StringIds;
import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.base.BaseLoginActivity;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.main.RegisterActivity;
import com.syrovia.weidabase.main.RegisterResetPasswordActivity;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Register and reset password (login screen links): an empty form is refused, a filled one is
 * answered by the cloud; after a reset only the new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RegisterResetTest extends CloudScreenTest {

    @Test
    public void registerRefusesEmptyNameThenRegisters() throws Exception {
        // A per-test prefix plus the clock's low eight digits gives a number not registered
        // before, e.g. 123456789012 % 100000000 = 56789012 gives "13556789012".
        String phone = "135" + (System.nanoTime() % 100000000L);
        RegisterActivity screen = Screens.open(Robolectric.buildActivity(RegisterActivity.class));
        screen.findViewById(ViewIds.img_select).performClick(); // agree to the terms
        // With the terms agreed and the name empty, the first button must be refused with the
        // enter-name message rather than reach the cloud.
        screen.findViewById(ViewIds.btn_first).performClick();
        // The toast is posted to the main looper and only exists once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // looked for, not taken as the latest toast: a stray one of an earlier test's thread may come after it
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone)));

        // This time every field is filled, so the same button now registers.
        fillAndSend(screen, phone, "secret2");
        String done = ResourceUtils.getString(StringIds.DzDataController_register_registerd_successfully);
        // Polls until the success toast shows; a timeout reports the latest toast.
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(done), ShadowToast::getTextOfLatestToast);
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void resetRefusesEmptyNameThenResetsAndOnlyTheNewPasswordLogsIn() throws Exception {
        String phone = "134" + (System.nanoTime() % 100000000L);
        // The account has to exist before the reset screen can send a code for it. The login below
        // types plain "secret1", so both must name the same password.
        CloudStandIn.register(phone, StringUtils.appendAt("secret1"));
        RegisterResetPasswordActivity screen = Screens.open(Robolectric.buildActivity(RegisterResetPasswordActivity.class));
        // Unlike registering, no terms box is ticked before this empty-name attempt.
        screen.findViewById(ViewIds.btn_first).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // looked for, not taken as the latest toast: a stray one of an earlier test's thread may come after it
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(ResourceUtils.getString(StringResources.DzDataController_enter_email_or_phone)));

        fillAndSend(screen, phone, "secret3");
        String done = ResourceUtils.getString(StringResources.DzDataController_modify_password_successful);
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(done), ShadowToast::getTextOfLatestToast);
        assertEquals(true, screen.isFinishing());

        // The old password must now fail with the wrong-password message before the new one is
        // tried on the same screen.
        LoginActivity login = Screens.open(Robolectric.buildActivity(LoginActivity.class));
        login.findViewById(ViewIds.img_select).performClick(); // agree to the terms
        ((MyEditTextView) login.findViewById(ViewIds.login_name)).setInputText(phone);
        ((MyEditTextView) login.findViewById(ViewIds.login_password)).setInputText("secret1");
        login.findViewById(ViewIds.btn_first).performClick();
        String wrong = ResourceUtils.getString(StringResources.DzDataController_api_error_wrong_password);
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(wrong), ShadowToast::getTextOfLatestToast);
        ((MyEditTextView) login.findViewById(ViewIds.login_password)).setInputText("secret3");
        login.findViewById(ViewIds.btn_first).performClick();
        // The new password closes the login screen, and that is the only sign of success waited
        // for.
        CloudStandIn.waitFor(login::isFinishing);
    }

    /** Name, then the code the cloud sends for it, then the password, and the first button. */
    private static void fillAndSend(BaseLoginActivity screen, String phone, String password) throws Exception {
        ((MyEditTextView) screen.findViewById(ViewIds.login_name)).setInputText(phone);
        // This link asks the cloud for a code for the typed name.
        screen.findViewById(ViewIds.txt_register).performClick();
        String sent = ResourceUtils.getString(StringIds.DzDataController_sended_please_check);
        // The code is read only after the sent message shows, so sentCode finds the code of this
        // request.
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(sent), ShadowToast::getTextOfLatestToast);
        ((MyEditTextView) screen.findViewById(ViewIds.login_verify_code)).setInputText(CloudStandIn.sentCode(phone));
        ((MyEditTextView) screen.findViewById(ViewIds.login_password)).setInputText(password);
        // Submits; callers wait for the outcome.
        screen.findViewById(ViewIds.btn_first).performClick();
    }
}
