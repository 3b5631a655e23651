package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows the guide after a delay by posting the attach step onto the content group's queue.
 */
public final class GuideShowTask implements Runnable {
  public final ViewGroup group;
  public final Activity activity;
  public final List items;
  public final List otherItems;

  // guideCallback 不保存，后续流程以 null 回调继续
  public GuideShowTask(ViewGroup group, Activity activity, List items, List otherItems, GuideManager.GuideCallback guideCallback) {
    this.group = group;
    this.activity = activity;
    this.items = items;
    this.otherItems = otherItems;
  }

  /**
   * The callback is passed on as null, so onDone is never reached through this chain.
   */
  public final void run() {
    GuideShowWorker.postShow(this.group, this.activity, this.items, this.otherItems, null);
  }
}
