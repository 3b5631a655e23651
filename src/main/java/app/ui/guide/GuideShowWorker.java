/*
 * Shows the guide as a chain of steps. loop, on the WorkThread started by UpdateCheckCallback,
 * schedules GuideShowTask 300 ms later. That calls postShow, which posts GuideAttachTask to the
 * group. attachOverlay creates the overlay, stores it in GuideManager.overlay and adds it full
 * size, then posts GuideHighlightTask, whose showGuide displays the items and attaches
 * GuideCloseListener. Closing calls dismiss. showGuide and dismiss read the shared static overlay,
 * so they rely on attachOverlay having run first.
 */
package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syrovia.common.WorkThread;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidabase.view.GuideOverlayView;

import java.util.List;

class GuideShowWorker extends WorkThread {
    final UpdateCheckCallback updateCheck;

    GuideShowWorker(UpdateCheckCallback updateCheck) {
        this.updateCheck = updateCheck;
    }

    @Override
    public void loop() {
        ViewHandlers.getHandler().postDelayed(new GuideShowTask(this.updateCheck.group, this.updateCheck.activity, this.updateCheck.items, this.updateCheck.otherItems, this.updateCheck.callback), 300L);
    }

    public static void postShow(ViewGroup group, final Activity activity, List items, final List otherItems, final GuideManager.GuideCallback callback) {
        group.post(new GuideAttachTask(activity, group, items, otherItems, callback));
    }

    public static void attachOverlay(final Activity activity, final ViewGroup group, final List items, final List otherItems, final GuideManager.GuideCallback callback) {
        GuideOverlayView guideOverlayView = new GuideOverlayView(activity);
        // Stored before it is added so the later highlight step and removeOverlay can find it.
        GuideManager.overlay = guideOverlayView;
        // MATCH_PARENT in both directions, so the overlay covers the whole content area.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        group.addView(GuideManager.overlay, lp);
        // Posting on the overlay runs showGuides later from its queue, after addView has returned.
        GuideManager.overlay.post(new GuideHighlightTask(items, otherItems, callback));
    }

    public static void showGuide(List items, final List otherItems, final GuideManager.GuideCallback callback) {
        GuideManager.overlay.showGuides(items, otherItems);
        GuideManager.overlay.setOnGuideClickListener(new GuideCloseListener(callback));
    }

    /**
     * Removes the overlay first, then reports completion; a null callback only skips the report.
     */
    public static void dismiss(GuideManager.GuideCallback callback) {
        GuideManager.removeOverlay();
        if (callback != null) {
            callback.onDone();
        }
    }
}
