package app.ui.guide;

import com.syrovia.weidabase.view.GuideOverlayView;

/**
 * Close handler for the overlay; removes it without notifying any callback.
 */
public final class GuideCloseListener implements GuideOverlayView.OnGuideClickListener {

  // guideCallback 不保存，关闭时以 null 回调移除引导层
  public GuideCloseListener(GuideManager.GuideCallback guideCallback) {
  }

  @Override
  public final void onClose() {
    GuideShowWorker.dismiss(null);
  }
}
