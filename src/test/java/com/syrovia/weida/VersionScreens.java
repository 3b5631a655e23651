package com.syrovia.weida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;

import java.time.Duration;

import org.robolectric.Robolectric;

/** Moving through the screens of versions A and B in tests (shared by both versions' tests). */
public final class VersionScreens {
    private VersionScreens() {
    }

    public static void idle() {
        // Runs only the tasks already due on the paused main looper. idleFor also advances its
        // clock, so delayed tasks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Marks the privacy agreement as already given, as on every start after the first. */
    public static void agreed() {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    /** Builds the activity the given one started, checking its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        idle();
        // getNextStartedActivity removes the intent it returns, so a second follow from the same
        // activity sees the next started one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // Built from the started intent so its extras reach the new activity.
        T started = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return started;
    }

    /** Class name of the next activity the given one started, or null. */
    public static String nextStarted(Activity activity) {
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** The shown fragment of this type in the activity. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded() && !f.isHidden()) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** Lays a view tree out at a tall phone size so lists make all their rows. */
    public static View laidOut(View root) {
        // 6000 px tall with EXACTLY specs, so lists bind every row and not just the first
        // screenful.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        return root;
    }

    public static View laidOut(Activity activity) {
        return laidOut(activity.getWindow().getDecorView());
    }

    /** The texts a view tree shows, for failure messages. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        // isShown also checks ancestors, so the message lists only text that is actually visible.
        if (view instanceof TextView && view.isShown()) sb.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The visible view showing exactly this text, or null. */
    public static View findText(View view, CharSequence text) {
        // Hidden or gone subtrees are skipped. The search is depth-first and returns the first
        // exact match, not a partial one.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.toString().contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps the row or view showing this text: its first clickable ancestor, or the list item
     * holding it.
     */
    public static void tap(View root, CharSequence text) {
        laidOut(root);
        View shown = findText(root, text);
        assertNotNull("no " + text + " in " + texts(root), shown);
        View v = shown;
        // Climbs to the first ancestor with a click listener. A ListView row has none and is
        // tapped through performItemClick at its position instead.
        while (v != null && !v.hasOnClickListeners()) {
            if (v.getParent() instanceof ListView) {
                ListView list = (ListView) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // Null when the root was reached without finding a listener or list row.
        assertNotNull("nothing to tap for " + text, v);
        v.performClick();
        idle();
    }

    public static void tap(View root, int textId) {
        tap(root, ResourceUtils.getString(textId));
    }
}
