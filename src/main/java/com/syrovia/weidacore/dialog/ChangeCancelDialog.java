/*
 * Hosts a ChangeCancelFragment inside a DzDialogFragment, giving it a title, a cancel button and a
 * width ratio of 0.95. The fragment's action and scale listeners are passed through unchanged.
 */
package com.syrovia.weidacore.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.fragment.ChangeCancelFragment;

import app.resources2.StringIds;

public class ChangeCancelDialog extends DzDialogFragment {

  private final String title;
  private final String topText;
  private final String bottomText;
  private final boolean showScaleBar;
  private final ChangeCancelFragment.ActionListener actionListener;
  private final ChangeCancelFragment.ScaleListener scaleListener;
  /**
   * Created lazily by getFragment and reused afterwards, so repeated calls return the same
   * fragment instance with the same listeners.
   */
  private ChangeCancelFragment fragment;

  /**
   * topText and bottomText become the fragment's change and cancel button labels. Either listener
   * may be null, because the fragment checks each one before calling it.
   */
  public ChangeCancelDialog(String title, String topText, String bottomText, boolean showScaleBar,ChangeCancelFragment.ActionListener actionListener,  ChangeCancelFragment.ScaleListener scaleListener) {
    this.title = title;
    this.topText = topText;
    this.bottomText = bottomText;
    this.actionListener = actionListener;
    this.showScaleBar = showScaleBar;
    this.scaleListener = scaleListener;
  }

  @Override
  protected int dialogStyle() {
    return 1;
  }

  @Override
  protected boolean shownTopLine() {
    return true;
  }

  @Override
  protected String getCancelButtonText() {
    return ResourceUtils.getString(StringIds.DzCommon_cancel);
  }

  @Override
  protected Fragment getFragment() {
    if (fragment == null) {
      // Arguments are passed by position, so topText fills changeText and bottomText fills
      // cancelText.
      fragment = new ChangeCancelFragment(topText, bottomText, showScaleBar,actionListener,scaleListener);
    }
    return fragment;
  }

  @Override
  protected float getHeightRatio() {
    return 0f;
  }

  @Override
  protected String getTitle() {
    return title;
  }

  @Override
  protected float getWidthRatio() {
    return 0.95f;
  }



}
