/*
 * Runnable posted on the new overlay by attachOverlay; when run, it shows both item lists and
 * installs the close listener through GuideShowWorker.showGuide.
 */
package app.ui.guide;

import java.util.List;

public final class GuideHighlightTask implements Runnable {
  public final List items;
  public final List otherItems;
  public final GuideManager.GuideCallback guideCallback;

  public GuideHighlightTask(List items, List otherItems, GuideManager.GuideCallback guideCallback) {
    this.items = items;
    this.otherItems = otherItems;
    this.guideCallback = guideCallback;
  }

  public final void run() {
    GuideShowWorker.showGuide(this.items, this.otherItems, this.guideCallback);
  }
}
