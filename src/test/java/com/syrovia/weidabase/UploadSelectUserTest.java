/*
 * The tests log in on the login screen as the team account with its factory password, then start
 * the upload user list with a callback that stores its result in chosen. One test picks a listed
 * user and confirms, and expects the callback to get a SelectResult holding that user's ID. Two
 * tests tap the new-user button and fill the page it starts through its row dialogs, using enter.
 * They save, wait for the page to close and then check the team's child accounts and the list.
 * rowOf lays the screen out before reading list positions, so that the list has built its rows.
 */
package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.EditText;

import app.res.StringResources;
import app.res.ViewIds;
import app.ui.item.AccountItem;

import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidabase.view.MyEditTextView;
import com.syrovia.weidacore.main.MyApplication;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Upload a label (Home upload, for a team logged in with its factory password): the users picked
 * in the list are returned on confirm; "new" creates a team user (CreateAccountPage), which is
 * then listed and picked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UploadSelectUserTest extends CloudScreenTest {
    /**
     * Set only by the callback's onOk. It stays null unless the screen hands back a result.
     */
    private final AtomicReference<Object> chosen = new AtomicReference<>();

    @Test
    public void confirmReturnsThePickedUser() throws Exception {
        // One number serves the name and the phone, so both belong to the same run.
        long n = System.nanoTime() % 100000000L;
        // The ID addUser returns is what the confirmed result must hold.
        String workerID = CloudStandIn.addUser("DemoTeam", StringUtils.appendAt("team"), "worker" + n, "132" + n,
                StringUtils.appendAt("pw"));
        UploadSelectUserActivity screen = teamUploadScreen();
        // The confirm button is hidden while nothing is picked; one pick makes it visible.
        assertEquals(View.GONE, screen.findViewById(ViewIds.title_btn_confirm).getVisibility());

        DzListView users = screen.findViewById(ViewIds.searched_label_list);
        int row = rowOf(screen, "worker" + n);
        assertTrue("worker not listed: " + Screens.texts(users), row >= 0);
        // ListView children cover only the shown rows, so the child is found at row minus the
        // first visible position, e.g. row 5 with position 2 first gives child 3.
        users.performItemClick(users.getChildAt(row - users.getFirstVisiblePosition()), row, users.getItemIdAtPosition(row));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.title_btn_confirm).getVisibility());
        screen.findViewById(ViewIds.title_btn_confirm).performClick();

        assertTrue(screen.isFinishing());
        // A list of exactly one ID: the row tap picked one user.
        assertEquals(Collections.singletonList(workerID), ((UploadSelectUserActivity.SelectResult) chosen.get()).users);
    }

    @Test
    public void newUserIsCreatedListedAndPicked() throws Exception {
        String name = "packer" + (System.nanoTime() % 100000000L);
        UploadSelectUserActivity screen = teamUploadScreen();
        screen.findViewById(ViewIds.title_btn_new_user).performClick();
        // The new-user page is a DzListViewActivity built from the intent the upload screen just
        // started.
        DzListViewActivity page = Screens.open(Robolectric.buildActivity(DzListViewActivity.class,
                shadowOf(screen).getNextStartedActivity()));

        // save with no name, then with a wrong e-mail: the page's own messages
        page.findViewById(ViewIds.title_option_3).performClick();
        // Runs the main looper so the save click's toast is shown before it is checked.
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringResources.DzDataController_enter_user_name)));
        enter(page, ResourceUtils.getString(StringResources.wd_linfo_user_name), "CreateAccountName", name);
        // The e-mail row is filled with a value lacking @, which the next save refuses with the
        // invalid-e-mail message.
        enter(page, ResourceUtils.getString(StringResources.wd_register_email_address), "CreateAccountEmail", "no-address");
        page.findViewById(ViewIds.title_option_3).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringResources.DzDataController_api_error_invalid_email_number)));

        // The same row and dialog tag are used again, and the field gets a real address this time.
        enter(page, ResourceUtils.getString(StringResources.wd_register_email_address), "CreateAccountEmail", name + "@example.com");
        page.findViewById(ViewIds.title_option_3).performClick();
        // The page closes only once the cloud has created the user.
        CloudStandIn.waitFor(page::isFinishing, ShadowToast::getTextOfLatestToast);

        // the team's list now holds the user, and the upload screen has picked it
        WdAccountInfo created = null;
        // Every child account is scanned and the last one with the name is kept; none leaves
        // created null and fails the next assert.
        for (WdAccountInfo info : WdAccountConfiguration.getWdRemoteAccount().getChildWdAccountInfoList()) {
            if (name.equals(info.username)) created = info;
        }
        assertNotNull(created);
        assertEquals(name + "@example.com", created.userEmail);
        assertTrue(rowOf(screen, name) >= 0);
        // Confirm is tapped with no row tap: the created user must already be picked.
        screen.findViewById(ViewIds.title_btn_confirm).performClick();
        assertEquals(Collections.singletonList(created.userID), ((UploadSelectUserActivity.SelectResult) chosen.get()).users);
    }

    @Test
    public void newUserUnpickedStaysUnpickedAfterASearch() throws Exception {
        String name = "sorter" + (System.nanoTime() % 100000000L);
        UploadSelectUserActivity screen = teamUploadScreen();
        screen.findViewById(ViewIds.title_btn_new_user).performClick();
        DzListViewActivity page = Screens.open(Robolectric.buildActivity(DzListViewActivity.class,
                shadowOf(screen).getNextStartedActivity()));
        // Only a name is given here, with no e-mail, and the save succeeds.
        enter(page, ResourceUtils.getString(StringResources.wd_linfo_user_name), "CreateAccountName", name);
        page.findViewById(ViewIds.title_option_3).performClick();
        CloudStandIn.waitFor(page::isFinishing, ShadowToast::getTextOfLatestToast);

        // the new user, picked after its creation, is unpicked; a search lists it again, unpicked
        DzListView users = screen.findViewById(ViewIds.searched_label_list);
        int row = rowOf(screen, name);
        // The new user is already picked after its creation, so this row tap unpicks it.
        users.performItemClick(users.getChildAt(row - users.getFirstVisiblePosition()), row, users.getItemIdAtPosition(row));
        ((MyEditTextView) screen.findViewById(ViewIds.upload_select_user_edit_search)).setInputText(name);
        // The search still lists the user; the confirm below checks it came back unpicked.
        assertTrue(rowOf(screen, name) >= 0);
        // Called directly with a null view. With no user picked, chosen must stay null.
        screen.onConfirmClick(null);
        assertNull(chosen.get());
    }

    /** Logs in on the login screen as the team DemoTeam with its factory password, then opens the upload user list. */
    private UploadSelectUserActivity teamUploadScreen() throws Exception {
        LoginActivity login = Screens.open(Robolectric.buildActivity(LoginActivity.class));
        login.findViewById(ViewIds.img_select).performClick(); // agree to the terms
        ((MyEditTextView) login.findViewById(ViewIds.login_name)).setInputText("DemoTeam");
        ((MyEditTextView) login.findViewById(ViewIds.login_password)).setInputText("team");
        login.findViewById(ViewIds.btn_first).performClick();
        CloudStandIn.waitFor(login::isFinishing, ShadowToast::getTextOfLatestToast);
        // The login type shows the team name and factory password took the factory-password login,
        // which this list is for.
        assertEquals(ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue(),
                WdAccountConfiguration.getWdRemoteAccount().accountInfo.loginType);

        Application app = RuntimeEnvironment.getApplication();
        UploadSelectUserActivity.start(app, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                chosen.set(data);
            }
        });
        // The screen is built from the intent start recorded on the application, so start must
        // come first.
        return Screens.open(Robolectric.buildActivity(UploadSelectUserActivity.class, shadowOf(app).getNextStartedActivity()));
    }

    private static int rowOf(UploadSelectUserActivity screen, String username) {
        DzListView users = screen.findViewById(ViewIds.searched_label_list);
        // The decor view is measured and laid out at 1080 by 1920 before reading the list, so it
        // has made its rows.
        Screens.layout(screen.getWindow().getDecorView());
        for (int i = 0; i < users.getCount(); i++) {
            Object item = users.getItemAtPosition(i);
            // Positions whose item is not an AccountItem are skipped; -1 means no listed account
            // has this username.
            if (item instanceof AccountItem && username.equals(((AccountItem) item).getAccountInfo().username)) return i;
        }
        return -1;
    }

    /** Taps the page's row with this title and types the text into its input dialog. */
    private static void enter(DzListViewActivity page, String row, String dialogTag, String text) {
        // The page is laid out so its rows exist and are shown, which findText needs to match a
        // row.
        View root = page.getWindow().getDecorView();
        Screens.layout(root);
        // findText returns the first clickable view holding the title, so the click opens that
        // row's dialog.
        View item = Screens.findText(root, row);
        assertNotNull(row + " not in " + Screens.texts(root), item);
        item.performClick();
        // The dialog fragment is looked up under the tag the row uses; null means the tap opened
        // nothing.
        View dialog = Screens.dialog(page, dialogTag);
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(com.syrovia.view.ViewIds.view_edittext1)).setText(text);
        // The dialog's right button accepts the text; the idle after it lets the page handle the
        // change before the next step.
        dialog.findViewById(com.syrovia.view.ViewIds.tip_dialog_right_btn).performClick();
        Screens.idle();
    }
}
