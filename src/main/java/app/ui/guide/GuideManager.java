/*
 * Entry point for a guide overlay over an activity's content view. It asks OperationalControl
 * whether the version key needs an update; if so, UpdateCheckCallback starts a chain of worker,
 * delayed and posted tasks that add and fill the overlay. The overlay is held in a static field so
 * those later steps and removeOverlay can reach it.
 */
package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.weidabase.view.GuideOverlayView;

import java.util.List;

public abstract class GuideManager {
    /**
     * Set by GuideShowWorker.attachOverlay and read by showGuide and removeOverlay; only the most
     * recently attached overlay is tracked.
     */
    static GuideOverlayView overlay;

    public interface GuideCallback {
        void onDone();
    }

    /**
     * A null activity or missing content group calls onDone at once, if a callback is given;
     * otherwise whether onDone is called depends on the version check's outcome.
     */
    public static void checkVersionAndShow(final Activity activity, final List items, final List otherItems, String versionKey, final GuideCallback callback) {
        if (activity == null) {
            if (callback != null) {
                callback.onDone();
                return;
            }
            return;
        }
        final ViewGroup group = (ViewGroup) activity.findViewById(16908290);
        if (group == null) {
            if (callback != null) {
                callback.onDone();
            }
        } else {
            OperationalControl.sOpControl.checkVersion(versionKey, 1, new UpdateCheckCallback(group, activity, items, otherItems, callback));
        }
    }

    public static void removeOverlay() {
        GuideOverlayView guideOverlayView = overlay;
        // Detaching only when the overlay still has a parent makes repeated calls harmless.
        if (guideOverlayView != null && guideOverlayView.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }
}
