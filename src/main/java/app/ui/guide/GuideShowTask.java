/*
 * Runnable that GuideShowWorker.loop schedules 300 ms later on the ViewHandlers handler. When run,
 * it hands its captured fields to GuideShowWorker.postShow, which posts the attach step onto the
 * content group's queue.
 */
package app.ui.guide;

import android.app.Activity;
import android.view.ViewGroup;

import java.util.List;

public final class GuideShowTask implements Runnable {
  public final ViewGroup group;
  public final Activity activity;
  public final List items;
  public final List otherItems;
  public final GuideManager.GuideCallback guideCallback;

  public GuideShowTask(ViewGroup group, Activity activity, List items, List otherItems, GuideManager.GuideCallback guideCallback) {
    this.group = group;
    this.activity = activity;
    this.items = items;
    this.otherItems = otherItems;
    this.guideCallback = guideCallback;
  }

  public final void run() {
    GuideShowWorker.postShow(this.group, this.activity, this.items, this.otherItems, this.guideCallback);
  }
}
