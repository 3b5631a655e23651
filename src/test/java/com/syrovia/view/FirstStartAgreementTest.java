package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** On the first start the first screen shows the agreement; once agreed the start goes on and it is not asked again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class FirstStartAgreementTest {

    @Test
    public void agreementIsAskedOnceAndAgreeingLetsTheStartGoOn() {
        // the start screens wait for this event before they go on
        final List<Integer> events = new ArrayList<>();
        // The handler runs on the main looper, so events are recorded only when that looper is
        // idled.
        Handler startWaiter = new Handler(Looper.getMainLooper(), msg -> {
            events.add(msg.what);
            return true;
        });
        DzApplication.activityNotifier.addHandler(startWaiter);
        // the preference store outlives a test's application: start from a first start
        String key = ResourceUtils.getString(com.syrovia.common.DzCommonStrings.isFirstStart);
        // TRUE forces a first start whatever an earlier test left behind.
        DzApplication.prefs.put(key, Boolean.TRUE);
        try {
            Robolectric.buildActivity(DzListViewActivity.class).setup();
            // Idling lets the posted dialog and any start event run before they are checked.
            shadowOf(Looper.getMainLooper()).idle();

            Dialog dialog = agreement();
            assertTrue(dialog instanceof AlertDialog);
            assertTrue(dialog.isShowing());
            TextView content = dialog.getWindow().findViewById(ResourceIds.tv_content);
            assertNotNull(content);
            assertTrue(content.getText().length() > 0);
            // No start event may be sent before the user agrees.
            assertFalse(events.contains(DzApplication.firstStartEvent));

            dialog.getWindow().findViewById(ResourceIds.tv_agree).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertTrue(events.contains(DzApplication.firstStartEvent));

            // a later screen is not asked again and the start event comes straight away
            int shown = agreements().size();
            events.clear();
            Robolectric.buildActivity(DzListViewActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(shown, agreements().size());
            assertTrue(events.contains(DzApplication.firstStartEvent));
        } finally {
            // activityNotifier is static and outlives this test, so the handler must be removed
            // even when an assert fails.
            DzApplication.activityNotifier.removeHandler(startWaiter);
            // This leaves a first start for what runs next. The other view tests put FALSE in
            // their own @Before.
            DzApplication.prefs.put(key, Boolean.TRUE);
        }
    }

    /**
     * The agreement dialogs shown in this test, found by their agree button: a dialog shown by an
     * earlier test's leftover thread may come among them, so neither the latest dialog nor the count
     * of all is looked at.
     */
    private static List<Dialog> agreements() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().findViewById(ResourceIds.tv_agree) != null) found.add(d);
        }
        return found;
    }

    /** The latest agreement dialog. */
    private static Dialog agreement() {
        List<Dialog> found = agreements();
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }
}
