package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adds the overlay to the group, then schedules highlighting after the overlay is laid out.
 */
public final class GuideAttachTask implements Runnable {
  public final Activity val$activity;
  public final ViewGroup val$group;
  public final List val$items;
  public final List val$otherItems;

  // guideCallback 不保存，后续流程以 null 回调继续
  public GuideAttachTask(Activity activity, ViewGroup group, List items, List otherItems, GuideManager.GuideCallback guideCallback) {
    this.val$activity = activity;
    this.val$group = group;
    this.val$items = items;
    this.val$otherItems = otherItems;
  }

  public final void run() {
    GuideShowWorker.attachOverlay(this.val$activity, this.val$group, this.val$items, this.val$otherItems, null);
  }
}
