package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import com.syrovia.cloud.operational.OperationalControl;

import java.util.List;

/**
 * The guide callback is not stored, so completion is never reported from here.
 */
class UpdateCheckCallback extends OperationalControl.OnOperationalNeedUpdateCallback {
    final Activity activity;
    final ViewGroup group;
    final List items;
    final List otherItems;

    UpdateCheckCallback(ViewGroup viewGroup, Activity activity, List items, List otherItems, GuideManager.GuideCallback guideCallback) {
        this.group = viewGroup;
        this.activity = activity;
        this.items = items;
        this.otherItems = otherItems;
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
