/*
 * Drives the team member screens under Robolectric against whatever AccountSupport starts in
 * setUp. The rename test first creates a new user through REST calls and logs the app in as the
 * team. It then walks Setting, account info, member search and user detail, and checks the new
 * name by logging in as that user through the same calls. The email test opens the weidabase
 * member detail list directly and types an address into it. Screens are closed after each test,
 * and the remote account is logged out once after all of them.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.syrovia.weidabase.Screens;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.main.LoginInfoActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.SearchUserActivity;
import com.syrovia.weidacore.main.UserDetailActivity;


import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.resources2.StringIds;
import app.resources2.ViewIds;

/** Team members (Setting header -> account info of the team DemoTeam): search a user, open its detail, rename it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MembersTest {

    @Before
    public void setUp() throws Exception {
        AppScreens.agreed();
        AccountSupport.start();
    }

    @After
    public void closeScreens() {
        Screens.closeAll(); // they would go on hearing account changes in later tests
    }

    @AfterClass
    public static void signOutAndStop() {
        // The remote account is logged out only if one is set, and AccountSupport.stop runs after
        // that.
        if (WdAccountConfiguration.getWdRemoteAccount() != null) WdAccountConfiguration.getWdRemoteAccount().logout(null);
        AccountSupport.stop();
    }

    @Test
    public void userFoundByNameIsRenamedInTheCloud() throws Exception {
        // The suffix is the last eight decimal digits of System.nanoTime, zero-padded. For
        // example, 123456789012 gives "56789012", so name is "member56789012" and phone is the
        // eleven digits "13556789012". Each run therefore gets a new name and phone.
        String n = String.format("%08d", System.nanoTime() % 100000000L), name = "member" + n, phone = "135" + n;
        // Logs in as the team over REST only to get its loginID, which the next call needs to add
        // the user under that team.
        String loginID = AccountSupport.call("POST", "/api/login", "username=DemoTeam&password="
                + StringUtils.appendAt("team")).getJSONObject("resultInfo").getString("loginID");
        AccountSupport.call("POST", "/api/user", "loginID=" + loginID + "&username=" + name + "&userPhone=" + phone
                + "&userPassword=" + StringUtils.appendAt("pw"));
        // The app itself logs in as the team only after the user exists, so the user list fetched
        // after login can hold it.
        AccountSupport.login("DemoTeam", "team");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(ViewIds.btn_setting).performClick();
        AppScreens.idle();
        main.findViewById(ViewIds.ll_setting_account_view).performClick();
        // Robolectric records the started intent but does not launch it, so the account info
        // screen is built from that intent.
        LoginInfoActivity info = Screens.open(Robolectric.buildActivity(LoginInfoActivity.class, shadowOf(main).getNextStartedActivity()));
        AccountSupport.settle();
        // the team's users are fetched from the cloud after the login; the screen offers them once they are in
        AccountSupport.waitFor(() -> hasUser(name) && AppScreens.clickableFor(AccountScreensTest.laidOut(info),
                ResourceUtils.getString(StringIds.wd_enter_team_member)) != null);
        AccountScreensTest.tap(info, ResourceUtils.getString(StringIds.wd_enter_team_member));
        SearchUserActivity search = next(info, SearchUserActivity.class);

        ((MyEditTextView) search.findViewById(ViewIds.edit_search)).setInputText(name);
        // Idling lets the search typed above run before the list is laid out and read.
        AppScreens.idle();
        AccountScreensTest.laidOut(search);
        View row = AppScreens.clickableFor(search.findViewById(ViewIds.searched_label_list), name); // not the search box
        // The list's texts form the failure message, showing what the search did list.
        assertNotNull(AccountScreensTest.texts(search.findViewById(ViewIds.searched_label_list)), row);
        row.performClick();
        UserDetailActivity detail = next(search, UserDetailActivity.class);

        // an emptied name is refused with the screen's own message
        rename(detail, "");
        // The refusal leaves the detail screen open, so the valid rename below runs on the same
        // screen.
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_enter_user_name)));
        rename(detail, name + "x");
        // The test waits until the detail screen finishes, which marks the end of a successful
        // save.
        AccountSupport.waitFor(detail::isFinishing, ShadowToast::getTextOfLatestToast);
        // Logging in with the new user's phone and password returns its current username, which
        // must now end in the added x.
        assertEquals(name + "x", AccountSupport.call("POST", "/api/login", "username=" + phone + "&password="
                + StringUtils.appendAt("pw")).getJSONObject("resultInfo").getString("username"));
    }

    /** In the fuller member detail list (weidabase), an address typed key by key keeps the dot before its domain. */
    @Test
    public void typedEmailKeepsTheDotBeforeItsDomain() {
        Application app = RuntimeEnvironment.getApplication();
        // Opens the weidabase detail list for "member" from the application context; the started
        // intent is then built into the list page.
        com.syrovia.weidabase.main.UserDetailActivity.show(app, "member", null);
        DzListViewActivity page = Screens.open(Robolectric.buildActivity(DzListViewActivity.class,
                shadowOf(app).getNextStartedActivity()));
        AccountScreensTest.tap(page, ResourceUtils.getString(com.syrovia.weidabase.R.string.DzDataController_register_email_address));
        // The first text field anywhere under the page's decor view is taken as the email input.
        EditText email = editText(page.getWindow().getDecorView());
        assertNotNull(AccountScreensTest.texts(page.getWindow().getDecorView()), email);
        // Appending one character at a time imitates typing, so text watchers on the field see
        // each key rather than the whole address at once.
        for (char c : "ann@example.com".toCharArray()) email.append(String.valueOf(c));
        assertEquals("ann@example.com", email.getText().toString());

        // After confirming, the address must show on the laid-out page, not only in the field.
        AccountScreensTest.tap(page, ResourceUtils.getString(StringIds.DzCommon_confirm));
        assertNotNull(AccountScreensTest.texts(page.getWindow().getDecorView()),
                AppScreens.findText(AccountScreensTest.laidOut(page), "ann@example.com"));
    }

    /** The first text field in a view tree, or null. */
    private static EditText editText(View view) {
        // The search is depth-first in child order: a view is checked before its children, so the
        // first field in tree order wins. A tree without one gives null.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the logged-in team's fetched users hold this name. */
    private static boolean hasUser(String name) {
        WdAccountInfo.WdAccountInfos users = WdAccountConfiguration.getWdRemoteAccount().getChildWdAccountInfos();
        // Before the fetch, the list or its items can be null, which counts as not found, so
        // waitFor keeps polling.
        if (users == null || users.items == null) return false;
        for (WdAccountInfo user : users.items) if (user != null && name.equals(user.username)) return true;
        return false;
    }

    /** Taps the user name row, types the name and saves the detail. */
    private static void rename(UserDetailActivity detail, String name) {
        // The name row opens the dialog found under "userNameDialog". Its right button only
        // accepts the text; the title option then saves the detail.
        AccountScreensTest.tap(detail, ResourceUtils.getString(StringIds.wd_linfo_user_name));
        View d = AccountScreensTest.dialog(detail, "userNameDialog");
        ((EditText) d.findViewById(ViewIds.view_edittext1)).setText(name);
        d.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        // Idling after each click lets posted work finish before the next step.
        AppScreens.idle();
        detail.findViewById(ViewIds.title_option).performClick();
        AppScreens.idle();
    }

    private static <T extends FragmentActivity> T next(FragmentActivity from, Class<T> cls) {
        // Idling first ensures a start posted by the click is recorded before the intent is read.
        // setup then takes the new screen through create, start and resume.
        AppScreens.idle();
        android.content.Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
