package com.syrovia.weidabase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

/** Finding what a screen or dialog shows, and the view to tap for it. */
public final class Screens {
    private Screens() {
    }

    static void idle() {
        // Runs everything posted to the main looper, such as toasts and fragment commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Static, so it outlives a single test; closeAll empties it.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Sets up a screen the test opens and keeps its controller for closeAll. */
    public static <T extends Activity> T open(ActivityController<T> screen) {
        // Added before setup, so a screen whose setup throws is still in the list.
        opened.add(screen);
        return screen.setup().get();
    }

    /**
     * Pauses, stops and destroys the screens the test opened: their handlers on the app's static
     * notifiers (login changes, fonts, logos) would otherwise answer in later tests.
     */
    public static void closeAll() {
        List<ActivityController<?>> screens = new ArrayList<>(opened);
        opened.clear(); // a screen failing to close is not closed again by the next test
        // Lifecycle order, the reverse of setup.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
    }

    /** The window content of the dialog fragment shown under this tag. */
    static View dialog(FragmentActivity activity, String tag) {
        // A shown dialog fragment is committed through the main looper; idling first lets
        // findFragmentByTag see it.
        idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // No fragment under the tag gives null.
        if (f == null) return null;
        Dialog d = f.getDialog();
        // A fragment not shown as a dialog has no Dialog, so its own view is returned.
        return d != null ? d.getWindow().getDecorView() : f.getView();
    }

    /** Lays a view tree out at phone size so lists make their rows. */
    static void layout(View root) {
        // Lists make their rows only during layout; exact 1080 by 1920 gives them a phone-sized
        // area.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The texts a view tree shows, for failure messages. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView && view.isShown()) sb.append('[').append(((TextView) view).getText()).append(']');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The view to tap for a text: the first clickable view holding it, or the text itself. */
    static View findText(View view, String text) {
        // getText may be a styled CharSequence, so it is compared by content. Hidden views never
        // match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            View v = view;
            // Climbs to the first ancestor with a click listener; above the top view the parent is
            // no View, the climb ends with null and the text view itself is returned.
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v != null ? v : view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                // Depth-first; the first match wins.
                if (found != null) return found;
            }
        }
        return null;
    }
}
