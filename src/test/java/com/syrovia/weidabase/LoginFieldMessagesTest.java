package com.syrovia.weidabase;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.base.BaseLoginActivity;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.main.RegisterActivity;
import com.syrovia.weidabase.main.VerifyCodeLoginActivity;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The sign-in screens refuse what they check with their own message: terms not agreed to, an
 * empty code or password, and a password the cloud does not take (a personal account's or a team's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LoginFieldMessagesTest extends CloudScreenTest {

    @Test
    public void loginRefusesUnagreedTermsThenAWrongPassword() throws Exception {
        String phone = "129" + (System.nanoTime() % 100000000L);
        CloudStandIn.register(phone, StringUtils.appendAt("secret1"));
        LoginActivity login = Screens.open(Robolectric.buildActivity(LoginActivity.class));
        fill(login, ViewIds.login_name, phone);
        fill(login, ViewIds.login_password, "guess");
        // The press comes before img_select is ticked, so the agreement toast is expected and
        // nothing is sent; idling the looper is enough.
        login.findViewById(ViewIds.btn_first).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(agreement()));

        // Ticking and pressing again sends the login; after the wrong-password toast the screen
        // must still be open.
        login.findViewById(ViewIds.img_select).performClick();
        login.findViewById(ViewIds.btn_first).performClick();
        String wrong = ResourceUtils.getString(StringResources.DzDataController_api_error_wrong_password);
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(wrong), ShadowToast::getTextOfLatestToast);
        assertFalse(login.isFinishing());
    }

    @Test
    public void teamLoginRefusesAWrongPassword() throws Exception {
        LoginActivity login = Screens.open(Robolectric.buildActivity(LoginActivity.class));
        login.findViewById(ViewIds.img_select).performClick();
        fill(login, ViewIds.login_name, "DemoTeam");
        fill(login, ViewIds.login_password, "teem");
        login.findViewById(ViewIds.btn_first).performClick();
        String wrong = ResourceUtils.getString(StringResources.DzDataController_api_error_wrong_password);
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(wrong), ShadowToast::getTextOfLatestToast);
        assertFalse(login.isFinishing());
    }

    /**
     * Only the phone is filled and the code field is left empty, so the refusal is local and one
     * idle suffices.
     */
    @Test
    public void verifyCodeLoginRefusesAnEmptyCode() {
        VerifyCodeLoginActivity login = Screens.open(Robolectric.buildActivity(VerifyCodeLoginActivity.class));
        login.findViewById(ViewIds.img_select).performClick();
        fill(login, ViewIds.login_name, "12900000000");
        login.findViewById(ViewIds.btn_first).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringResources.DzDataController_enter_verification_code)));
    }

    /**
     * Register's agreement toast differs from login's: it is built with formatString and names
     * only the user agreement.
     */
    @Test
    public void registerRefusesUnagreedTermsThenAnEmptyPassword() {
        RegisterActivity register = Screens.open(Robolectric.buildActivity(RegisterActivity.class));
        fill(register, ViewIds.login_name, "12900000001");
        register.findViewById(ViewIds.btn_first).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.formatString(StringResources.wd_register_please_read_rick,
                ResourceUtils.getString(StringResources.DzCommon_user_agreement))));

        register.findViewById(ViewIds.img_select).performClick();
        register.findViewById(ViewIds.btn_first).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringResources.DzDataController_enter_password)));
    }

    /**
     * Casts the found view to MyEditTextView, so the id must belong to a field of that type on the
     * given screen.
     */
    private static void fill(BaseLoginActivity screen, int id, String text) {
        ((MyEditTextView) screen.findViewById(id)).setInputText(text);
    }

    /**
     * Fills wd_login_read_and_tick with the user agreement, then the privacy policy, in that
     * order, so it equals the login screen's toast exactly.
     */
    private static String agreement() {
        return String.format(ResourceUtils.getString(StringResources.wd_login_read_and_tick),
                ResourceUtils.getString(StringResources.DzCommon_user_agreement), ResourceUtils.getString(StringResources.DzCommon_privacy_policy));
    }
}
