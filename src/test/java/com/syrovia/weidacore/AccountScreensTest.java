/*
 * Robolectric tests that drive the account screens against the local cloud server that
 * AccountSupport starts, with each test using a freshly registered account. Every test opens a
 * screen, finds controls by their visible text with laidOut, tap, dialog and enter, and then
 * checks toasts, the account manager's login state, or the cloud's answers to direct HTTP calls.
 * Cloud answers arrive on the main looper, so each step idles or waits on it. Each test starts
 * from the agreement being given and the server running. It ends by settling answers, closing
 * screens and logging out, and the server stops once the class is done.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.syrovia.weidabase.Screens;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.main.LoginInfoActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.syrovia.basescanner.ScanSupport;
import com.syrovia.basescanner.android.HuaWeiCaptureActivity;
import com.syrovia.scanurl.ScanURL;
import com.syrovia.weidacore.main.AvatarListActivity;
import com.syrovia.weidacore.main.ScanLoginActivity;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.UUID;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

import app.resources2.StringIds;
import app.resources2.ViewIds;

/** Account info (Setting header when logged in): rows of the account, logout, password and nickname changes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AccountScreensTest {

    @Before
    public void setUp() throws Exception {
        // Marks the first-start agreement as given before any screen is built, so screens open as
        // they would on a later start.
        AppScreens.agreed();
        // Returns at once once a server is running or another run's server is in use, so after the
        // first test this costs nothing; the first call may retry for up to 30 s while the port is
        // held.
        AccountSupport.start();
    }

    @AfterClass
    public static void stopCloud() {
        // Also resets the flag for another run's server, so the next class tries to bind the port
        // again.
        AccountSupport.stop();
    }

    /** Lays the screen out at phone size so its list makes its rows. */
    static View laidOut(FragmentActivity activity) {
        // Lists make their rows only after layout, so the whole window is measured at exactly 1080
        // by 4000 pixels, tall enough for every row.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root;
    }

    /**
     * Walks the tree depth first and joins the text of each shown TextView in brackets; a row
     * showing Name and Mei gives "[Name][Mei]". It serves as an assertion message that tells what
     * the screen held.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof android.widget.TextView && view.isShown()) sb.append('[').append(((android.widget.TextView) view).getText()).append(']');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
        return sb.toString();
    }

    static void tap(FragmentActivity activity, String text) {
        // Picks the first ancestor with a click listener of the view that shows exactly this text,
        // so a tap on a label reaches its row.
        View v = AppScreens.clickableFor(laidOut(activity), text);
        assertNotNull("no " + text, v);
        v.performClick();
        // Idles the main looper so the dialog or activity started by the click is committed before
        // the next lookup.
        AppScreens.idle();
    }

    static View dialog(FragmentActivity activity, String tag) {
        // DialogFragment.show commits its transaction later, so the looper runs before the
        // fragment is looked up by tag.
        AppScreens.idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, f);
        Dialog d = f.getDialog();
        // Returns the dialog window's decor view when the fragment has a dialog, and otherwise the
        // fragment's own view.
        return d != null ? d.getWindow().getDecorView() : f.getView();
    }

    /** Fills the input dialog's fields and taps its confirm button. */
    static void enter(FragmentActivity activity, String first, String second) {
        View d = dialog(activity, "InputDialog");
        ((EditText) d.findViewById(ViewIds.view_edittext1)).setText(first);
        // A null second value leaves the second field alone, for single-field dialogs such as the
        // nickname one.
        if (second != null) ((EditText) d.findViewById(ViewIds.view_edittext2)).setText(second);
        d.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        AppScreens.idle();
    }

    private static LoginInfoActivity openFromSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches MainActivity to its settings tab first, because the account row only exists
        // there.
        main.findViewById(ViewIds.btn_setting).performClick();
        AppScreens.idle();
        main.findViewById(ViewIds.ll_setting_account_view).performClick();
        // Robolectric only records the start, so the test checks the intent's class and then
        // builds LoginInfoActivity itself.
        assertEquals(LoginInfoActivity.class.getName(), AppScreens.nextStarted(main));
        return Screens.open(Robolectric.buildActivity(LoginInfoActivity.class));
    }

    @Test
    public void accountInfoShowsTheAccountAndLogsOut() throws Exception {
        WdAccount account = AccountSupport.registeredAndLoggedIn("secret1");
        LoginInfoActivity info = openFromSettings();
        // Waits about 1.5 s (75 rounds of 20 ms sleep plus looper time) so that the screen's calls
        // on opening come back before the rows are read.
        AccountSupport.settle();
        View root = laidOut(info);
        assertNotNull(texts(root), AppScreens.findText(root, ResourceUtils.getString(StringIds.wd_login_personal_edition)));
        assertNotNull(AppScreens.findText(root, account.accountInfo.username));

        tap(info, ResourceUtils.getString(StringIds.wd_str_logout));
        // The confirm button has the same text as the row, so it is looked up inside the dialog's
        // view and not in the activity.
        View confirm = AppScreens.clickableFor(dialog(info, "LogoutTipDialog"), ResourceUtils.getString(StringIds.wd_str_logout));
        confirm.performClick();
        AppScreens.idle();
        assertFalse(WdAccountManager.isRemoteLogin());
        assertTrue(info.isFinishing());
    }

    @Test
    public void passwordChangeNeedsBothFieldsThenLogsInWithTheNewOne() throws Exception {
        WdAccount account = AccountSupport.registeredAndLoggedIn("secret1");
        String phone = account.accountInfo.username;
        LoginInfoActivity info = Screens.open(Robolectric.buildActivity(LoginInfoActivity.class));
        String title = ResourceUtils.getString(StringIds.wd_password);

        // The row is tapped again before each entry so that every attempt runs in a freshly opened
        // input dialog.
        tap(info, title);
        // An empty old password must give the old-password toast; the next attempt checks that an
        // empty new password gives its own toast.
        enter(info, "", "secret2");
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_enter_old_password)));
        tap(info, title);
        enter(info, "secret1", "");
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_enter_new_password)));

        tap(info, title);
        enter(info, "secret1", "secret2");
        // Succeeds once the screen finishes after the cloud answers; waitFor gives up after 20 s.
        AccountSupport.waitFor(info::isFinishing);
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_modify_password_successful)));

        // A new login with the new password proves that the cloud stored the change, not only the
        // screen.
        account.logout(null);
        assertEquals(phone, AccountSupport.login(phone, "secret2").accountInfo.username);
        assertTrue(WdAccountManager.isRemoteLogin());
    }

    @Test
    public void nicknameMustNotBeEmptyAndIsStoredInTheCloud() throws Exception {
        WdAccount account = AccountSupport.registeredAndLoggedIn("secret1");
        String phone = account.accountInfo.username;
        LoginInfoActivity info = Screens.open(Robolectric.buildActivity(LoginInfoActivity.class));
        String title = ResourceUtils.getString(StringIds.DzCommon_nick_name);

        tap(info, title);
        // A null second value fills only the first field, and an empty nickname must be refused
        // with a toast.
        enter(info, "", null);
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_enter_user_name)));

        tap(info, title);
        enter(info, "Mei", null);
        // Waits until a row of the relaid screen shows the new nickname.
        AccountSupport.waitFor(() -> AppScreens.findText(laidOut(info), "Mei") != null);
        account.logout(null);
        // After a fresh login, the account info reports the nickname in username, so the value
        // came back from the cloud.
        assertEquals("Mei", AccountSupport.login(phone, "secret1").accountInfo.username);
    }

    @After
    public void noFrame() throws Exception {
        // Clears the QR picture path that scanLoginCode set, so later tests start without a
        // scanned frame.
        System.clearProperty("scankit.frame");
        AccountSupport.settle(); // cloud answers land in the test that asked for them
        Screens.closeAll(); // account screens hear account changes until destroyed
        // the account a test logged in stays logged in for later tests (and classes) otherwise
        AccountSupport.logout();
    }

    /** The activity the given one started next (skipping permission requests), set up from its intent. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // A one-element array lets the lambda hand the found intent out.
        Intent[] started = {null};
        AccountSupport.waitFor(() -> { // a scanned code may be looked up in the cloud before its screen opens
            Intent i = shadowOf(from).getNextStartedActivity();
            while (i != null && i.getComponent() == null) i = shadowOf(from).getNextStartedActivity();
            return (started[0] = i) != null;
        }, () -> "nothing was started from " + from.getClass().getSimpleName());
        Intent intent = started[0];
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent, so it gets the extras its starter put
        // there.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Answers the activity's newest permission request as allowed. */
    private static void allow(Activity activity) {
        AppScreens.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // No pending request means nothing to answer.
        if (request == null) return;
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Clears the activity's flag for a request in progress, so that later permission requests
        // from it are not ignored.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppScreens.idle();
    }

    /** Template tab -> scan: the scan kit stand-in reads a scan-login code shown by another device. */
    private static ScanLoginActivity scanLoginCode() throws Exception {
        // A random UUID with its dashes removed makes every test's code different.
        String code = ScanURL.encode("sl", UUID.randomUUID().toString().replace("-", ""), (byte) 1, "W");
        // Puts the path of a PNG with the code as a QR picture in the scankit.frame property;
        // noFrame clears it after each test.
        System.setProperty("scankit.frame", ScanSupport.qrPng("https://scanlink.example/sl/" + code).getPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Grants the camera at application level so the permission check finds it allowed; allow
        // then answers any request that is still pending.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(ViewIds.btn_template).performClick();
        AppScreens.idle();
        main.findViewById(ViewIds.ll_template_scan_view).performClick();
        allow(main);
        // Both screens are started from MainActivity, the capture screen first; next takes them
        // off the queue in that order.
        next(main, HuaWeiCaptureActivity.class);
        return next(main, ScanLoginActivity.class);
    }

    @Test
    public void scanLoginFromTheTemplateTabIsApproved() throws Exception {
        WdAccount account = AccountSupport.registeredAndLoggedIn("secret1");
        ScanLoginActivity scanLogin = scanLoginCode();
        // The approval screen must show the logged-in account's phone.
        assertNotNull(AppScreens.findText(laidOut(scanLogin), account.accountInfo.userPhone));
        scanLogin.findViewById(ViewIds.btn_pc_login).performClick();
        AccountSupport.waitFor(scanLogin::isFinishing);
        assertTrue(ShadowToast.showedToast("登录成功！"));
    }

    @Test
    public void scanLoginWithoutAnAccountFailsAndStays() throws Exception {
        AccountSupport.logout();
        // Logging out is confirmed before scanning, so no earlier login is used for approval.
        AccountSupport.waitFor(() -> !WdAccountManager.isRemoteLogin());
        ScanLoginActivity scanLogin = scanLoginCode();
        scanLogin.findViewById(ViewIds.btn_pc_login).performClick();
        AccountSupport.waitFor(() -> ShadowToast.showedToast("登录失败！"));
        // After the failure toast the screen stays open.
        assertFalse(scanLogin.isFinishing());
    }

    @Test
    public void avatarChosenFromTheAvailableOnesIsTakenIntoUse() throws Exception {
        WdAccount account = AccountSupport.registeredAndLoggedIn("secret1");
        String loginID = account.accountInfo.loginID, userID = account.accountInfo.userID;
        // two pictures uploaded earlier (the later one is in use)
        String avatar = "/api/avatar?loginID=" + loginID + "&targetID=" + userID + "&avatarID=0";
        // Each upload returns its new avatarID in resultInfo; the two must differ so that choosing
        // the first one is a real change.
        int first = AccountSupport.call("POST", avatar, "picture-1").getJSONObject("resultInfo").getIntValue("avatarID");
        int second = AccountSupport.call("POST", avatar, "picture-2").getJSONObject("resultInfo").getIntValue("avatarID");
        assertTrue(second != first);

        LoginInfoActivity info = Screens.open(Robolectric.buildActivity(LoginInfoActivity.class));
        tap(info, ResourceUtils.getString(StringIds.wd_linfo_change_avatar));
        AppScreens.clickableFor(dialog(info, "ChangeAvatarDialog"), ResourceUtils.getString(StringIds.wd_available_avatars)).performClick();
        AvatarListActivity list = next(info, AvatarListActivity.class);
        RecyclerView grid = list.findViewById(ViewIds.lv_avatar_list);
        // The grid fills from the cloud, so the test waits for exactly the two uploaded pictures.
        AccountSupport.waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // The RecyclerView creates its child views only during layout, and getChildAt needs them.
        laidOut(list);
        grid.getChildAt(1).findViewById(ViewIds.cdv_item_avatar).performClick(); // newest first: the first picture
        assertTrue(list.isFinishing());

        // Asks the cloud with a login call every round until the account's avatar is the first
        // picture.
        AccountSupport.waitFor(() -> AccountSupport.call("POST", "/api/login", "loginID=" + loginID)
                .getJSONObject("resultInfo").getIntValue("userAvatarID") == first);
    }
}
