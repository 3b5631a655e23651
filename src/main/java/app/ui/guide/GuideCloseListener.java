package app.ui.guide;

import com.syrovia.weidabase.view.GuideOverlayView;

/**
 * Close handler for the overlay; removes it, then notifies the guide callback.
 */
public final class GuideCloseListener implements GuideOverlayView.OnGuideClickListener {
  public final GuideManager.GuideCallback guideCallback;

  public GuideCloseListener(GuideManager.GuideCallback guideCallback) {
    this.guideCallback = guideCallback;
  }

  @Override
  public final void onClose() {
    GuideShowWorker.dismiss(this.guideCallback);
  }
}
