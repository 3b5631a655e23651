/*
 * Runnable that GuideShowWorker.postShow posts onto the content group's queue. When run, it passes
 * its activity, group, both item lists and completion callback to GuideShowWorker.attachOverlay,
 * which creates the overlay.
 */
package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

public final class GuideAttachTask implements Runnable {
  public final Activity activity;
  public final ViewGroup group;
  public final List items;
  public final List otherItems;
  public final GuideManager.GuideCallback guideCallback;

  public GuideAttachTask(Activity activity, ViewGroup group, List items, List otherItems, GuideManager.GuideCallback guideCallback) {
    this.activity = activity;
    this.group = group;
    this.items = items;
    this.otherItems = otherItems;
    this.guideCallback = guideCallback;
  }

  public final void run() {
    GuideShowWorker.attachOverlay(this.activity, this.group, this.items, this.otherItems, this.guideCallback);
  }
}
