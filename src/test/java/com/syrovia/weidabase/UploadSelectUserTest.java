package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import app.res.ViewIds;
import app.ui.item.AccountItem;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidacore.main.MyApplication;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Upload a label (Home upload): after logging in, the users picked in the list are returned on confirm. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class UploadSelectUserTest {

    @Before
    public void agreedBefore() throws Exception {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @Test
    public void confirmReturnsThePickedUser() throws Exception {
        long n = System.nanoTime() % 100000000L;
        String phone = "133" + n;
        CloudStandIn.register(phone, StringUtils.appendAt("secret1"));
        String workerID = CloudStandIn.addUser(phone, StringUtils.appendAt("secret1"), "worker" + n, "132" + n,
                StringUtils.appendAt("pw"));

        // logged in as the team's manager, with the team's user list fetched
        Robolectric.buildActivity(DzActivity.class).setup();
        AtomicBoolean loggedIn = new AtomicBoolean();
        WdAccountManager.loginWithUsername(phone, null, StringUtils.appendAt("secret1"),
                WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath, null, () -> loggedIn.set(true));
        CloudStandIn.waitFor(loggedIn::get);
        WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
        AtomicBoolean listed = new AtomicBoolean();
        WdAccountRequest.downloadAccountListWithLoginId(account.accountInfo.shownLoginId(),
                DzApplication.Language.SIMPLIFIED_CHINESE.code, (failed, infos) -> {
                    account.saveChildAccountInfos(infos);
                    listed.set(true);
                });
        CloudStandIn.waitFor(listed::get);

        AtomicReference<Object> chosen = new AtomicReference<>();
        Application app = RuntimeEnvironment.getApplication();
        UploadSelectUserActivity.start(app, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                chosen.set(data);
            }
        });
        UploadSelectUserActivity screen = Robolectric.buildActivity(UploadSelectUserActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, screen.findViewById(ViewIds.title_btn_confirm).getVisibility());

        DzListView users = screen.findViewById(ViewIds.searched_label_list);
        Screens.layout(screen.getWindow().getDecorView());
        int row = -1;
        for (int i = 0; i < users.getCount(); i++) {
            Object item = users.getItemAtPosition(i);
            if (item instanceof AccountItem && ("worker" + n).equals(((AccountItem) item).getAccountInfo().username)) row = i;
        }
        assertTrue("worker not listed: " + Screens.texts(users), row >= 0);
        users.performItemClick(users.getChildAt(row - users.getFirstVisiblePosition()), row, users.getItemIdAtPosition(row));
        assertEquals(View.VISIBLE, screen.findViewById(ViewIds.title_btn_confirm).getVisibility());
        screen.findViewById(ViewIds.title_btn_confirm).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Collections.singletonList(workerID), ((UploadSelectUserActivity.SelectResult) chosen.get()).users);
    }
}
