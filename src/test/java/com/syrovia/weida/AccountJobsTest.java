package com.syrovia.weida;

import static com.syrovia.weida.VersionScreens.follow;
import static com.syrovia.weida.VersionScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.weida.main.LoginInfoActivity;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;
import com.syrovia.weida.main.NewUserActivity;
import com.syrovia.weida.main.TemplateFragment;
import com.syrovia.weida.main.UserDetailActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Version A's login info (Template tab, once logged in on the cloud stand-in): the factory's rows
 * list its users, open a user's detail, and make a new user from its rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AccountJobsTest {

    @Before
    public void setUp() throws Exception {
        VersionScreens.agreed();
        VersionCloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        VersionCloud.stop();
    }

    /** Logs the stand-in's team in from the Template tab; returns the login info it opens. */
    static LoginInfoActivity loginInfo(String user) throws Exception {
        MainActivity main = VersionFlows.loggedInOnTemplate(MainActivity.class, TemplateFragment.class, user);
        return follow(main, LoginInfoActivity.class);
    }

    @Test
    public void loginInfoListsTheUsersAndOpensOne() throws Exception {
        VersionFlows.loginInfoOpensTheUser(MainActivity.class, TemplateFragment.class, LoginInfoActivity.class, UserDetailActivity.class);
    }

    @Test
    public void newUserIsMadeFromItsRows() throws Exception {
        String ann = VersionFlows.fresh("ann");
        LoginInfoActivity info = loginInfo(ann);
        View root = info.getWindow().getDecorView(); // the rows come with the cloud's answer
        VersionCloud.waitFor(() -> VersionScreens.findText(VersionScreens.laidOut(root), info.getString(R.string.linfo_new_user)) != null);
        tap(root, R.string.linfo_new_user);
        NewUserActivity form = follow(info, NewUserActivity.class);

        // no name: refused with the code's own message
        form.onTitleOptionClick(null);
        assertTrue(ShadowToast.showedToast(info.getString(R.string.tip_user_can_not_empty)));

        // a name the cloud refuses (it compares names case-blind, the form does not): the form
        // stays open with the typed name once the refusal is shown
        refusedByTheCloud(form, ann.toUpperCase());

        tap(VersionScreens.laidOut(form), R.string.linfo_user_name);
        String bob = VersionFlows.fresh("bob");
        VersionFlows.answer(form, bob);
        tap(VersionScreens.laidOut(form), R.string.linfo_user_password);
        VersionFlows.answer(form, "pw3");
        form.onTitleOptionClick(null);

        // the new user logs in with the password as the login screen sends it; the form closes
        VersionCloud.waitFor(() -> VersionCloud.canLogin(bob, StringUtils.appendAt("pw3")));
        VersionCloud.waitFor(form::isFinishing);
    }

    /**
     * Saves the new user form under a name the cloud refuses: the cloud's answer is shown, and the
     * form stays, showing the name.
     */
    public static void refusedByTheCloud(DzActivity form, String name) throws Exception {
        tap(VersionScreens.laidOut(form), R.string.linfo_user_name);
        VersionFlows.answer(form, name);
        int toasts = ShadowToast.shownToastCount();
        form.onTitleOptionClick(null);
        VersionCloud.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(form.getString(R.string.DzDataController_api_error_duplicate_name), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertNotNull(VersionScreens.findText(VersionScreens.laidOut(form), name));
    }

    @Test
    public void detailOfAUserNotInTheListOpens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserDetailActivity.start(main, VersionFlows.fresh("nobody"), null);
        UserDetailActivity detail = follow(main, UserDetailActivity.class);
        assertTrue(VersionScreens.findText(VersionScreens.laidOut(detail.getWindow().getDecorView()), detail.getString(R.string.tip_not_set)) != null);
    }
}
