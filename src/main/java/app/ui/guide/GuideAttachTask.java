package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

/**
 * Adds the overlay to the group, then schedules highlighting after the overlay is laid out.
 */
public final class GuideAttachTask implements Runnable {
  public final Activity activity;
  public final ViewGroup group;
  public final List items;
  public final List otherItems;

  // guideCallback 不保存，后续流程以 null 回调继续
  public GuideAttachTask(Activity activity, ViewGroup group, List items, List otherItems, GuideManager.GuideCallback guideCallback) {
    this.activity = activity;
    this.group = group;
    this.items = items;
    this.otherItems = otherItems;
  }

  public final void run() {
    GuideShowWorker.attachOverlay(this.activity, this.group, this.items, this.otherItems, null);
  }
}
