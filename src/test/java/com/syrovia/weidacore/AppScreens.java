package com.syrovia.weidacore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;

import java.time.Duration;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Moving through the main program's screens in tests: idling, the first-start agreement, texts. */
public final class AppScreens {
    private AppScreens() {
    }

    static void idle() {
        // Runs only the tasks due now on the paused main looper; idleFor also moves its clock
        // forward so delayed tasks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Marks the privacy agreement as already given, as on every start after the first. */
    static void agreed() {
        // Only screens that read the key after this call skip the agreement dialog.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    /** Taps "agree" in the first-start agreement dialog when one is showing. */
    public static boolean agree() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // False when no dialog was ever shown or the latest one is closed, so callers may call
        // this whether or not the dialog appears.
        if (dialog == null || !dialog.isShowing()) return false;
        View agree = dialog.getWindow().findViewById(com.syrovia.common.ResourceIds.tv_agree);
        if (agree == null) return false;
        agree.performClick();
        idle();
        return true;
    }

    /** Answers the activity's last permission request as the user allowing everything. */
    public static void allowRequestedPermissions(Activity activity) {
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) return;
        // One PERMISSION_GRANTED per requested permission, in the same order as the request.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granted before the callback so that permission checks made inside it already see them.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
    }

    /** Class name of the next activity the given one started, or null. */
    static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null also for an intent without a component, which cannot be matched by class.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Lays a view out at phone width and the given height (tall lists then hold every row). */
    static void layOut(View view, int height) {
        // EXACTLY in both directions, so the view takes exactly 1080 by height pixels whatever it
        // asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** The visible view showing exactly this text, or null. */
    static View findText(View view, CharSequence text) {
        // Invisible and gone subtrees are skipped. The search is depth-first in child order and
        // returns the first match; text is compared by characters only.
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

    /** The view to tap for a text: the first clickable ancestor of the view showing it. */
    static View clickableFor(View root, CharSequence text) {
        View v = findText(root, text);
        // Null when the text isn't found or no ancestor up to the root has a click listener.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v;
    }
}
