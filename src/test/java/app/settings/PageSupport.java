package app.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opening a settings page the way the setting screens do, and tapping a row by its text. */
final class PageSupport {
    private PageSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Application app() {
        // Marks the first start as done before any page is opened.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        return RuntimeEnvironment.getApplication();
    }

    /** Builds the activity that the page's open call started, laid out at phone size. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T started(Class<T> type) {
        // Each call takes the next intent from the queue, so one started activity is used up per
        // call.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // skips what else was started meanwhile (answers of background work), up to the page's screen
        while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no " + type.getSimpleName() + " started");
        }
        // visible() attaches the window. Without it, isShown in find is false and no row is found.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        layout(activity);
        return activity;
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080 × 1920 layout. Rows below it are not shown, so find misses them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Taps the row showing this text. */
    static void tap(Activity activity, String text) {
        layout(activity);
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no row shows " + text);
        }
        view.performClick();
        idle();
    }

    /** The list row that shows this text. */
    static View rowOf(Activity activity, String text) {
        layout(activity);
        View v = find(activity.getWindow().getDecorView(), text);
        // Walks up until the parent is the list, so v ends as the row itself.
        while (v != null && !(v.getParent() instanceof android.widget.AbsListView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        if (v == null) {
            throw new AssertionError("no row shows " + text);
        }
        return v;
    }

    static View find(View view, String text) {
        // Text must match exactly, and hidden views with the same text are passed over.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            View v = view;
            // Climbs to the nearest ancestor with a click listener, so performClick reaches the
            // row. Falls back to the text view itself when there is none.
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v != null ? v : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
