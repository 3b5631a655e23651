/*
 * Checks that a guide shown over one TextView through GuideManager.checkVersionAndShow with a
 * never-used key is added as the last child of the content view, and that one tap removes it and
 * runs the completion callback exactly once.
 */
package app.ui.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.weidabase.view.GuideOverlayView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A guide shown after the version check reports an update tells its caller when the user closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class GuideTest {

    @Test
    public void closingTheGuideReportsDone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView target = new TextView(activity);
        activity.setContentView(target);
        // A one-element array so the lambda can count callback runs; a second run would fail the
        // last check.
        final int[] done = {0};
        // a key never shown before, so the version check reports an update
        GuideManager.checkVersionAndShow(activity, new ArrayList<View>(Arrays.asList(target)),
                new ArrayList<String>(Arrays.asList("Tap to go on")), "GuideTestTip" + System.nanoTime(), () -> done[0]++);
        // Advances the main looper 500 ms so posted work, such as adding the overlay, runs before
        // the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup content = activity.findViewById(android.R.id.content);
        View overlay = content.getChildAt(content.getChildCount() - 1);
        assertTrue("the guide is shown", overlay instanceof GuideOverlayView);

        long now = SystemClock.uptimeMillis();
        // Only an ACTION_UP at (1, 1) is sent, with no ACTION_DOWN before it.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // -1 means the overlay is no longer a child of the content view.
        assertEquals("the guide is closed", -1, content.indexOfChild(overlay));
        assertEquals("the caller goes on", 1, done[0]);
    }
}
