/*
 * Tests version B's account screens under Robolectric against a local cloud server, which
 * VersionCloud starts before each test and stops once after the class. Most tests log in on B's
 * Template tab through loginInfo and start from the LoginInfoActivity that the login opens. The
 * new-user test works B's NewUserActivity form row by row and checks each refusal before it makes
 * a user that the cloud accepts. The team-switch test skips the screens entirely: it feeds two
 * logins straight to UserManager and then reads the users files that each login writes.
 */
package com.syrovia.weida_label;

import static com.syrovia.weida.VersionScreens.follow;
import static com.syrovia.weida.VersionScreens.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.weida.VersionCloud;
import com.syrovia.weida.VersionFlows;
import com.syrovia.weida.VersionScreens;
import com.syrovia.weida_label.main.LoginInfoActivity;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;
import com.syrovia.weida_label.main.NewUserActivity;
import com.syrovia.weida_label.main.TemplateFragment;
import com.syrovia.weida_label.main.UserDetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Version B's login info (Template tab, once logged in on the cloud stand-in): the team's rows list
 * its users and open a user's detail; a new user is made from B's own form; the team's factory
 * template row shows its text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        VersionScreens.agreed();
        // Runs before every test, whereas stopCloud runs only once, after all of them.
        VersionCloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        VersionCloud.stop();
    }

    /**
     * Logs in as the given user with B's MainActivity on its Template tab, then returns the
     * LoginInfoActivity that this login started.
     */
    static LoginInfoActivity loginInfo(String user) throws Exception {
        MainActivity main = VersionFlows.loggedInOnTemplate(MainActivity.class, TemplateFragment.class, user);
        return follow(main, LoginInfoActivity.class);
    }

    @Test
    public void loginInfoListsTheUsersAndOpensOne() throws Exception {
        VersionFlows.loginInfoOpensTheUser(MainActivity.class, TemplateFragment.class, LoginInfoActivity.class, UserDetailActivity.class);
    }

    @Test
    public void detailOfAUserNotInTheListOpens() throws Exception {
        LoginInfoActivity info = loginInfo(VersionFlows.fresh("dan"));
        // Opens the detail for a name the cloud never made, so the screen has no data for it and
        // must show the "not set" tip instead of failing.
        UserDetailActivity.start(info, VersionFlows.fresh("nobody"), null);
        UserDetailActivity detail = follow(info, UserDetailActivity.class);
        assertNotNull(VersionScreens.findText(VersionScreens.laidOut(detail), detail.getString(R.string.tip_not_set)));
    }

    @Test
    public void teamShowsTheFactoryTemplateRow() throws Exception {
        LoginInfoActivity info = loginInfo(VersionFlows.fresh("cal"));
        View root = VersionScreens.laidOut(info);
        assertNotNull(VersionScreens.texts(root), VersionScreens.findText(root, info.getString(R.string.tip_factory_all_template)));
    }

    @Test
    public void newUserIsMadeFromItsRows() throws Exception {
        String ann = VersionFlows.fresh("ann");
        LoginInfoActivity info = loginInfo(ann);
        View root = info.getWindow().getDecorView();
        // The team's rows fill in only after the login answers, so wait until ann's own row is
        // shown before tapping the new-user row.
        VersionCloud.waitFor(() -> VersionScreens.findText(VersionScreens.laidOut(root), ann) != null);
        tap(root, R.string.linfo_new_user);
        NewUserActivity form = follow(info, NewUserActivity.class);

        // a name already used: refused with the code's own message
        tap(VersionScreens.laidOut(form), R.string.linfo_user_name);
        VersionFlows.answer(form, ann);
        form.onTitleOptionClick(null);
        // The name is refused before anything reaches the cloud, because the app already lists
        // ann; the toast text comes from info, since both screens share the app's strings.
        assertTrue(ShadowToast.showedToast(info.getString(R.string.tip_duplicate_username_phone)));
        // one the cloud refuses (it compares names case-blind): the form stays with the name
        com.syrovia.weida.AccountJobsTest.refusedByTheCloud(form, ann.toUpperCase());

        // bob is a name that neither the app nor the cloud knows, so this time the form should be
        // accepted.
        String bob = VersionFlows.fresh("bob");
        tap(VersionScreens.laidOut(form), R.string.linfo_user_name);
        VersionFlows.answer(form, bob);
        tap(VersionScreens.laidOut(form), R.string.linfo_user_password);
        VersionFlows.answer(form, "pw3");
        form.onTitleOptionClick(null);
        // the new user logs in with the password as the login screen sends it; the form closes
        VersionCloud.waitFor(() -> VersionCloud.canLogin(bob, StringUtils.appendAt("pw3")));
        VersionCloud.waitFor(form::isFinishing);
    }

    @Test
    public void teamSwitchKeepsEachTeamsUsersInItsOwnFile() {
        // a save still pending for team A when the login moves to team B
        String[] teams = {VersionFlows.fresh("teamA"), VersionFlows.fresh("teamB")};
        // Two factory-name logins in a row, with A's users save still queued when B's login
        // arrives.
        for (String team : teams) {
            Login.LoginResult login = new Login.LoginResult();
            login.loginType = Login.LoginResult.LoginType_FactoryName;
            login.factoryID = team;
            login.userVersion = "1";
            UserManager.sUserManager.onLoginChanged(login);
        }
        // Runs the queued saves on the main looper. The users file path is sPrivatePath plus the
        // factory ID plus fnUsers.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String fileA = FileUtils.readFileText(GlobalManager.sPrivatePath + teams[0] + UserManager.fnUsers);
        // A's file must not mention team B; the file's text is the failure message, so a failure
        // shows what was actually written.
        assertFalse(fileA, StringUtils.contains(fileA, teams[1]));
        assertTrue(StringUtils.contains(FileUtils.readFileText(GlobalManager.sPrivatePath + teams[1] + UserManager.fnUsers), teams[1]));
    }
}
