/*
 * Carries the activity, content group, item lists and completion callback from
 * GuideManager.checkVersionAndShow into the version check's result. onUpdate starts a
 * GuideShowWorker that reads these fields to show the guide; onNoUpdate does nothing, so the
 * callback is not called then.
 */
package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import com.syrovia.cloud.operational.OperationalControl;

import java.util.List;

/**
 * Keeps the guide callback and hands it on with the guide, so closing the guide reports
 * completion.
 */
class UpdateCheckCallback extends OperationalControl.OnOperationalNeedUpdateCallback {
    final Activity activity;
    final ViewGroup group;
    final List items;
    final List otherItems;
    final GuideManager.GuideCallback callback;

    UpdateCheckCallback(ViewGroup viewGroup, Activity activity, List items, List otherItems, GuideManager.GuideCallback guideCallback) {
        this.group = viewGroup;
        this.activity = activity;
        this.items = items;
        this.otherItems = otherItems;
        this.callback = guideCallback;
    }

    @Override
    public void onUpdate() {
        new GuideShowWorker(this).start(4);
    }

    @Override
    public void onNoUpdate() {
    }
}
