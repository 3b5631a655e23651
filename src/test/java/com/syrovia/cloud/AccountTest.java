/*
 * Exercises account operations against a test server that CloudTestSupport starts once per class
 * and stops afterwards. The app is re-initialized before each test and logged out after it. Most
 * tests register a fresh phone number, log in and call the account's asynchronous methods. Each
 * callback flips an AtomicBoolean or fills a one-slot array, and waitFor polls that condition
 * until it holds. Failures are judged by the toast text, looked up from string resources, and by
 * an empty loginID on the remote account. The team tests log in as DemoTeam and create member
 * accounts under it.
 */
package com.syrovia.cloud;

import static com.syrovia.cloud.CloudTestSupport.login;
import static com.syrovia.cloud.CloudTestSupport.newPhone;
import static com.syrovia.cloud.CloudTestSupport.register;
import static com.syrovia.cloud.CloudTestSupport.requestCode;
import static com.syrovia.cloud.CloudTestSupport.sentCode;
import static com.syrovia.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import app.ids.StringIds;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.verifyCode.WdVerifyCodeManager;
import com.syrovia.cloud.verifyCode.WdVerifyCodeType;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in jobs of the login, register and account screens, through WdAccountManager / WdAccount. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class AccountTest {
    @BeforeClass
    public static void startServer() throws Exception {
        CloudTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CloudTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // Paired with logOut so that no test begins with an earlier test's session or settings.
        CloudTestSupport.initApp();
    }

    @After
    public void logOut() {
        CloudTestSupport.logout();
    }

    @Test
    public void registerLogInAndOut() throws Exception {
        String phone = newPhone();
        register(phone, "secret1");

        WdAccount account = login(phone, "secret1");
        // A non-empty loginID is the test's sign of a live session; the logout below must empty it
        // again.
        assertFalse("logged in", StringUtils.isEmpty(account.accountInfo.loginID));
        assertEquals(phone, account.accountInfo.userPhone);
        assertTrue(WdAccountManager.isRemoteLogin());

        AtomicBoolean out = new AtomicBoolean();
        // logout completes later; the runnable sets the flag and waitFor holds the test until
        // then, so the checks below see the finished state.
        account.logout(() -> out.set(true));
        waitFor(out::get);
        assertTrue(StringUtils.isEmpty(WdAccountConfiguration.getWdRemoteAccount().accountInfo.loginID));
        assertFalse(WdAccountManager.isRemoteLogin());
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        String phone = newPhone();
        register(phone, "old-pw");

        // The code returned here is the one resetPassword consumes below, with the same phone.
        String code = requestCode(phone, WdVerifyCodeType.WdVerifyTemplateCodeResetPassword);
        AtomicBoolean reset = new AtomicBoolean();
        WdAccountManager.resetPassword("new-pw", phone, code, () -> reset.set(true));
        waitFor(reset::get);

        WdAccount account = login(phone, "new-pw");
        assertFalse(StringUtils.isEmpty(account.accountInfo.loginID));
        account.logout(null);
    }

    @Test
    public void resetWithAWrongCodeIsNoSuccessAndLeavesNoBusyDialog() throws Exception {
        String phone = newPhone();
        register(phone, "old-pw");
        requestCode(phone, WdVerifyCodeType.WdVerifyTemplateCodeResetPassword);
        Robolectric.buildActivity(Activity.class).setup(); // the screen the busy dialog shows over

        AtomicBoolean reset = new AtomicBoolean();
        WdAccountManager.resetPassword("new-pw", phone, "wrong", () -> reset.set(true));
        // The incorrect-code toast shows the failure was handled, so only after it appears are the
        // success flag, success toast and dialog checked.
        waitFor(() -> ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_incorrectly)));
        assertFalse(reset.get());
        assertFalse(ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_modify_password_successful)));
        // The latest dialog is the busy dialog shown over the activity built above; after the
        // failure it must no longer be showing.
        assertFalse("busy dialog closed", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changeEmailAndPhone() throws Exception {
        String phone = newPhone();
        register(phone, "pw");
        WdAccount account = login(phone, "pw");

        String email = "user" + phone + "@example.com";
        AtomicBoolean sent = new AtomicBoolean();
        // The template type goes over as its numeric value in string form; only the callback's ok
        // flag ends the wait, and the message is ignored.
        WdVerifyCodeManager.sendVerifyCodeWithEmail(email, "" + WdVerifyCodeType.WdVerifyTemplateCodeModifyPhoneOrEmail.getValue(), (ok, msg) -> sent.set(ok));
        waitFor(sent::get);
        AtomicBoolean changed = new AtomicBoolean();
        // The email's code is taken from sentCode because it was requested by the call above
        // rather than through requestCode.
        account.resetUserEmail(email, sentCode(email), () -> changed.set(true));
        waitFor(changed::get);
        assertEquals(email, account.accountInfo.userEmail);

        // The local variable shares the imported method's name, yet the call on this line still
        // resolves to the method and yields a second fresh number.
        String newPhone = newPhone();
        String code = requestCode(newPhone, WdVerifyCodeType.WdVerifyTemplateCodeModifyPhoneOrEmail);
        AtomicBoolean changed2 = new AtomicBoolean();
        account.resetUserPhone(newPhone, code, () -> changed2.set(true));
        waitFor(changed2::get);
        assertEquals(newPhone, account.accountInfo.userPhone);
        account.logout(null);
    }

    @Test
    public void addedMemberIsListed() throws Exception {
        String phone = newPhone();
        register(phone, "pw");
        WdAccount account = login(phone, "pw");

        WdAccountInfo[] created = {null};
        // The callback receives the created WdAccountInfo, and its becoming non-null is what ends
        // the wait.
        account.createAccountWithUsername("member1", "", "", "member-pw", "pw", 0, info -> created[0] = info);
        waitFor(() -> created[0] != null);

        List<String> names = new ArrayList<>();
        AtomicBoolean listed = new AtomicBoolean();
        // If failed is true the assertion throws before listed is set, so the wait below never
        // sees success; names is filled before the flag, so the checks after waitFor see the whole
        // list.
        WdAccountRequest.downloadAccountListWithLoginId(account.accountInfo.loginID, "zh", (failed, infos) -> {
            assertFalse(failed);
            for (WdAccountInfo info : infos.items) names.add(info.username);
            listed.set(true);
        });
        waitFor(listed::get);
        assertTrue(names.toString(), names.contains("member1"));
        // The owner appears in the list with its phone as username, beside the new member.
        assertTrue(names.toString(), names.contains(phone));
        account.logout(null);
    }

    @Test
    public void templateTraversalNamesEachMemberAccount() throws Exception {
        WdAccount team = login("DemoTeam", "team");
        // A fresh number as suffix keeps the member name unique against server data left by other
        // tests.
        String name = "member" + newPhone();
        WdAccountInfo[] created = {null};
        team.createAccountWithUsername(name, "", "", "member-pw", "member-pw", 0, info -> created[0] = info);
        waitFor(() -> created[0] != null);

        List<String> owners = new ArrayList<>();
        // No wait follows, so the assertion relies on the visitor having run for every member
        // before traverseLabelTemplateList returns.
        team.traverseLabelTemplateList((owner, templates) -> owners.add(owner.accountInfo.username));
        assertTrue(owners.toString(), owners.contains(name));
        team.logout(null);
    }

    @Test
    public void removingAMemberAfterTheCloudEndedTheSessionLogsOut() throws Exception {
        WdAccount team = login("DemoTeam", "team");
        WdAccountInfo[] created = {null};
        team.createAccountWithUsername("member" + newPhone(), "", "", "member-pw", "member-pw", 0, info -> created[0] = info);
        waitFor(() -> created[0] != null);

        assertTrue(new File(CloudTestSupport.dataDir, "store/sessions.json").delete()); // the cloud asks for a new login
        team.removeAccount(created[0], () -> {
        });
        // removeAccount's own callback is not checked; the test passes once the remote session is
        // emptied, which is the app's reaction to the ended session.
        waitFor(() -> StringUtils.isEmpty(WdAccountConfiguration.getWdRemoteAccount().accountInfo.loginID));
    }

    @Test
    public void memberGroupWithoutASecondLevelShowsItsNames() {
        // The group fields are stored per language code; using the current one lets the display
        // getters read the same entries back.
        String lang = DzApplication.getLanguage().code;
        WdAccountInfo member = new WdAccountInfo();
        member.setGroupIndex("7", lang);
        member.setGroupPrinterName("P1", lang);
        member.setGroupFirstName("Shelf", lang);
        assertEquals("7", member.displayGroupIndex());
        assertEquals("P1", member.displayGroupPrinterName());
        assertEquals("Shelf", member.displayGroupFirstName());
    }

    @Test
    public void wrongPasswordShowsTheAppsMessage() throws Exception {
        String phone = newPhone();
        register(phone, "right");
        login(phone, "wrong");
        // Checked right after login returns, while the matching toast is waited for below.
        assertTrue(StringUtils.isEmpty(WdAccountConfiguration.getWdRemoteAccount().accountInfo.loginID));
        // this login's own toast (a stray one of an earlier test's thread may come after it)
        String wrong = ResourceUtils.getString(StringIds.DzDataController_api_error_wrong_password);
        waitFor(() -> ShadowToast.showedToast(wrong));
    }

    @Test
    public void serverDownGivesTheNetworkFailureCode() throws Exception {
        String phone = newPhone();
        register(phone, "pw");
        // The finally block resumes the server even when an assertion fails, since later tests in
        // the class share it.
        CloudTestSupport.pauseServer();
        try {
            // Cleared so the not-null check below only sees toasts from this login onward.
            ShadowToast.reset();
            login(phone, "pw");
            assertTrue(StringUtils.isEmpty(WdAccountConfiguration.getWdRemoteAccount().accountInfo.loginID));
            assertNotNull(ShadowToast.getTextOfLatestToast());
            // this login's own toast (a stray one of an earlier test's thread may come after it)
            String failed = ResourceUtils.formatString(StringIds.general_net_error, ApiResult.StatusCode_NetRequestFailed);
            waitFor(() -> ShadowToast.showedToast(failed));
        } finally {
            CloudTestSupport.resumeServer();
        }
    }
}
