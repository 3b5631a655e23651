package app.ui.guide;

import java.util.List;

/**
 * Runs after the overlay is posted, so target views have been measured before the guides are
 * drawn.
 */
public final class GuideHighlightTask implements Runnable {
  public final List items;
  public final List otherItems;

  // guideCallback 不保存，后续流程以 null 回调继续
  public GuideHighlightTask(List items, List otherItems, GuideManager.GuideCallback guideCallback) {
    this.items = items;
    this.otherItems = otherItems;
  }

  public final void run() {
    GuideShowWorker.showGuide(this.items, this.otherItems, null);
  }
}
