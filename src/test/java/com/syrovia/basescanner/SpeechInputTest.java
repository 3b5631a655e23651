/*
 * Drives the speech-input screen through Robolectric. A host DzActivity starts DzAsrActivity with
 * a callback, and the started screen is taken from the host. speak then presses and releases the
 * speak view while the system property baidu.asr.text holds the text to be heard. Each test reads
 * the edit box, and where it confirms it checks that the callback got an InsertInfo carrying that
 * text. Two tests first pause-resume or recreate the screen, so the check covers an instance
 * rebuilt by the lifecycle.
 */
package com.syrovia.basescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.resources2.ViewIds;

import com.syrovia.view.DzActivity;
import com.syrovia.weidacore.data.InsertInfo;
import com.syrovia.weidacore.main.DzAsrActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * Speech input (editor insert "ASR"): holding the speak button runs SpeechRecognizerTool over the
 * Baidu speech stand-in, whose "heard" text is the system property baidu.asr.text; the text lands
 * in the edit box and confirming returns it for insertion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SpeechInputTest {

    @After
    public void silence() {
        // Needed after every test because system properties outlive the test instance; a leftover
        // value would be heard by the next press that does not set its own.
        System.clearProperty("baidu.asr.text");
    }

    @Test
    public void spokenTextFillsTheBoxAndIsInsertedOnConfirm() {
        Activity host = Robolectric.buildActivity(DzActivity.class).setup().get();
        // A one-slot array lets the anonymous callback write a result; it stays null unless onOk
        // runs.
        Object[] inserted = new Object[1];
        DzAsrActivity.start(host, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                inserted[0] = data;
            }
        });
        // The screen DzAsrActivity.start launched is fetched from the host; without it the test
        // has nothing to press or confirm.
        DzAsrActivity asr = ScanSupport.nextStarted(host, DzAsrActivity.class);

        speak(asr, "Fragile 易碎");

        assertEquals("Fragile 易碎", ((EditText) asr.findViewById(ViewIds.edittext_view)).getText().toString());

        // Confirm is called directly with a null view rather than through a click, and the
        // callback's data is then cast to InsertInfo.
        asr.onTitleOptionClick(null);
        assertNotNull("nothing inserted", inserted[0]);
        assertEquals("Fragile 易碎", ((InsertInfo) inserted[0]).mContent);
        assertTrue(asr.isFinishing());
    }

    @Test
    public void speechStillWorksAfterTheScreenPausesAndResumes() {
        Activity host = Robolectric.buildActivity(DzActivity.class).setup().get();
        DzAsrActivity.start(host, new DzActivity.ActivityCallback() {
        });
        ActivityController<DzAsrActivity> controller = ScanSupport.nextStartedController(host, DzAsrActivity.class);
        controller.pause().resume();
        DzAsrActivity asr = controller.get();

        speak(asr, "Fragile");

        assertEquals("Fragile", ((EditText) asr.findViewById(ViewIds.edittext_view)).getText().toString());
    }

    @Test
    public void textSpokenAfterTheScreenTurnedIsStillInserted() {
        Activity host = Robolectric.buildActivity(DzActivity.class).setup().get();
        Object[] inserted = new Object[1];
        DzAsrActivity.start(host, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                inserted[0] = data;
            }
        });
        ActivityController<DzAsrActivity> controller = ScanSupport.nextStartedController(host, DzAsrActivity.class);
        controller.recreate(); // as on turning the phone
        DzAsrActivity asr = controller.get();

        // Speaking goes to the recreated instance from controller.get(), so the insert below only
        // arrives if the callback reached that new instance.
        speak(asr, "Fragile");
        asr.onTitleOptionClick(null);

        assertNotNull("nothing inserted", inserted[0]);
        assertEquals("Fragile", ((InsertInfo) inserted[0]).mContent);
    }

    /** Holds the speak button while the speech stand-in hears this text, then lets it go. */
    private static void speak(DzAsrActivity asr, String text) {
        // Set before the button goes down so the text is already in place when the press starts
        // listening.
        System.setProperty("baidu.asr.text", text);
        View speak = asr.findViewById(ViewIds.speak_view);
        press(speak, MotionEvent.ACTION_DOWN);
        // Runs pending work between press and release, so the down event's effects finish before
        // the up event arrives.
        ScanSupport.idle();
        press(speak, MotionEvent.ACTION_UP);
        ScanSupport.idle();
    }

    private static void press(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, the point (10, 10) lies inside the
        // view, and the meta state is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(event);
        // Returns the event to the platform pool once dispatched; it must not be touched
        // afterwards.
        event.recycle();
    }
}
