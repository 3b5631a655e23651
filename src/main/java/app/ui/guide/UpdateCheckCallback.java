package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import com.syrovia.cloud.operational.OperationalControl;

import java.util.List;

/**
 * The guide callback is not stored, so completion is never reported from here.
 */
class UpdateCheckCallback extends OperationalControl.OnOperationalNeedUpdateCallback {
    final Activity val$activity;
    final ViewGroup val$group;
    final List val$items;
    final List val$otherItems;

    UpdateCheckCallback(ViewGroup viewGroup, Activity activity, List items, List otherItems, GuideManager.GuideCallback guideCallback) {
        this.val$group = viewGroup;
        this.val$activity = activity;
        this.val$items = items;
        this.val$otherItems = otherItems;
    }

    @Override
    public void onUpdate() {
        // The argument 4 is passed to WorkThread.start as is.
        new GuideShowWorker(this).start(4);
    }

    @Override
    public void onNoUpdate() {
    }
}
