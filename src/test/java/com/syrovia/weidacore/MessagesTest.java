package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.storage.AppPaths;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.msg.WdMessage;
import com.syrovia.cloud.msg.WdMessageInfo;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.weidacore.fragment.MessageFragment;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MessageActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.SplashActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import app.resources2.ViewIds;

/** The Message tab (Chinese languages only) lists the cloud's messages; one opened and closed is read. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, qualifiers = "zh-rCN")
public class MessagesTest {
    /**
     * This holds the language in force before the test, restored in the After step.
     */
    private DzApplication.Language was;

    @Before
    public void setUp() throws Exception {
        AppScreens.agreed();
        AccountSupport.start();
        // the phone's language (zh-rCN here), not one another test saved
        com.syrovia.common.PrefConfig.getInstance().putEnum("dz_language", DzApplication.Language.AUTO).commit();
        ReflectionHelpers.callStaticMethod(DzApplication.class, "updateLocale");
        was = DzApplication.getLanguage();
        // This sets the field without saving the preference, so nothing is stored for later tests.
        ReflectionHelpers.setStaticField(DzApplication.class, "language", DzApplication.Language.SIMPLIFIED_CHINESE);
    }

    @After
    public void language() throws Exception {
        ReflectionHelpers.setStaticField(DzApplication.class, "language", was);
        AccountSupport.settle(); // cloud answers land in the test that asked for them
        FileUtils.deleteFile(cachePath(WdAccountConfiguration.getWdLocalAccount())); // the start-up's list, if a test made it
        // the account a test logged in stays logged in for later tests (and classes) otherwise
        AccountSupport.logout();
    }

    @AfterClass
    public static void stopCloud() {
        AccountSupport.stop();
    }

    /**
     * This must build the same path WdMessageManager uses, or the After step deletes nothing and a
     * stale list reaches the next test.
     */
    private static String cachePath(WdAccount account) {
        return AppPaths.ROOT_DIR + WdMessageManager.MessageListPrefix + account.accountInfo.shownAccountId() + WdMessageManager.MessageListSuffix;
    }

    /**
     * The local account with the cloud's messages, as a first start leaves it behind the licence
     * check: the splash's message step makes its list (from the bundled Messages.zip), then the
     * splash downloads into it.
     */
    private static WdAccount localAccountWithMessages() throws Exception {
        // Without this the splash treats the message step as already done and creates no list.
        OperationalControl.sOpControl.removeVersion("createDefaultMessages"); // a first start
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        boolean[] stepDone = {false};
        // Any message posted through the splash's handler registry counts as the step finishing.
        splash.handlerRegistry.addHandler(new Handler(Looper.getMainLooper(), m -> stepDone[0] = true));
        splash.createDefaultMessages();
        AccountSupport.waitFor(() -> stepDone[0]);
        WdAccount account = WdAccountConfiguration.getWdLocalAccount();
        // The value starts as null and is set only by the callback. Only the fact that the
        // callback ran is awaited; its true or false value is not checked.
        Boolean[] fresh = {null};
        account.downloadMessageList(b -> fresh[0] = b);
        AccountSupport.waitFor(() -> fresh[0] != null);
        return account;
    }

    /**
     * A logged-in account with the cloud's messages downloaded into a list the test makes: the app
     * makes one for the local account only (the splash's message step).
     */
    private static WdAccount accountWithMessages() throws Exception {
        WdAccount account = AccountSupport.registeredAndLoggedIn("secret1");
        WdMessageInfo cache = new WdMessageInfo();
        cache.messages = new WdMessageInfo.WdMessages();
        // An empty list is saved first so the download has a list to go into.
        WdMessageManager.saveCache(cachePath(account), cache);
        Boolean[] fresh = {null};
        account.downloadMessageList(b -> fresh[0] = b);
        AccountSupport.waitFor(() -> fresh[0] != null);
        return account;
    }

    private static View messageTab(MainActivity main) {
        View button = main.findViewById(ViewIds.btn_message);
        // The button shows only for Chinese languages, so a wrong language fails here instead of
        // at the fragment search.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppScreens.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof MessageFragment) return f.getView();
        throw new AssertionError("no message tab");
    }

    private static WdMessage welcome(WdAccount account) {
        for (WdMessage m : account.shownMessageList()) if ("Welcome".equals(m.title)) return m;
        throw new AssertionError("no welcome message");
    }

    @Test
    public void openedMessageShowsItsTextAndIsReadAfterwards() throws Exception {
        WdAccount account = localAccountWithMessages();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountSupport.settle();
        View tab = messageTab(main);
        // the tab lists the downloaded messages once its refresh has run
        AccountSupport.waitFor(() -> {
            AccountScreensTest.laidOut(main);
            return AppScreens.clickableFor(tab, "Welcome") != null;
        });
        AccountScreensTest.laidOut(main);
        // The message must be unread before it is opened for the later check to mean anything.
        assertFalse(welcome(account).isRead());
        // released today, so its row says today instead of the date
        assertEquals(com.syrovia.view.ResourceUtils.getString(app.resources2.StringIds.DzCommon_today),
                ((TextView) AppScreens.clickableFor(tab, "Welcome").findViewById(ViewIds.message_date)).getText().toString());

        AppScreens.clickableFor(tab, "Welcome").performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), started.getComponent().getClassName());
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, started).setup().get();
        assertEquals("Messages from the cloud are listed here.", ((TextView) message.findViewById(ViewIds.message_content)).getText().toString());

        // The message becomes read when its screen is closed, so this is checked only after back
        // and an idle.
        message.onBackPressed();
        AppScreens.idle();
        assertTrue(welcome(account).isRead());
        AccountScreensTest.laidOut(main);
        View row = AppScreens.clickableFor(tab, "Welcome");
        // A read row hides its unread point.
        assertEquals(View.GONE, row.findViewById(ViewIds.message_tip_point).getVisibility());
    }

    @Test
    public void messageTabOnlyInChinese() {
        // MainActivity reads the language when it is built, so a new one is built after each
        // change.
        ReflectionHelpers.setStaticField(DzApplication.class, "language", DzApplication.Language.ENGLISH);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(ViewIds.btn_message).getVisibility());
        ReflectionHelpers.setStaticField(DzApplication.class, "language", DzApplication.Language.TRADITIONAL_CHINESE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.btn_message).getVisibility());
    }

    @Test
    public void loggingInWhileTheTabShowsListsTheAccountsMessages() throws Exception {
        WdAccount account = accountWithMessages();
        String phone = account.accountInfo.userPhone;
        // Logging out lets the tab start without the account's messages. The phone number is kept
        // for logging in again.
        account.logout(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountSupport.settle();
        View tab = messageTab(main);
        AccountScreensTest.laidOut(main);
        assertEquals(null, AppScreens.findText(tab, "Welcome"));

        AccountSupport.login(phone, "secret1");
        // the account's messages are downloaded after the login; the tab lists them once they are in
        AccountSupport.waitFor(() -> {
            AccountScreensTest.laidOut(main);
            return AppScreens.findText(tab, "Welcome") != null;
        });
        AccountScreensTest.laidOut(main);
        assertNotNull(AppScreens.findText(tab, "Welcome"));
    }
}
