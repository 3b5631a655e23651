/*
 * Builds a panel with a change button, a cancel button and an optional seek bar. It reports taps
 * as integer action codes through ActionListener and seek bar moves as a scale factor through
 * ScaleListener. onCreateView inflates the layout and initView wires every view. The seek bar
 * position is read from and written back to the shared prefs under BORDER_SCALE, so it carries
 * over to later instances.
 */
package com.syrovia.weidacore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.syrovia.common.DzApplication;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

public class ChangeCancelFragment extends DzBaseFragment {

  private final String changeText;
  private final String cancelText;
  private final boolean showScaleBar;
  private final ActionListener actionListener;
  private final ScaleListener scaleListener;

  private AutoScaleTextView changeButton;
  private AutoScaleTextView cancelButton;

  public ChangeCancelFragment(String changeText, String cancelText,boolean showScaleBar, ActionListener actionListener, ScaleListener scaleListener) {
    this.changeText = changeText;
    this.cancelText = cancelText;
    this.showScaleBar = showScaleBar;
    this.actionListener = actionListener;
    this.scaleListener = scaleListener;
  }

  private void initView(View rootView){
      LinearLayout seekBarLayout = rootView.findViewById(ViewIds.ll_seekbar_layout);
      LinearLayout mainLayout = rootView.findViewById(ViewIds.popup_bottom_layout);
      // Tapping the bottom layout reports action -1. The buttons below report 1 for change and 2
      // for cancel.
      mainLayout.setOnClickListener(view -> {
          if (actionListener != null){
              actionListener.onAction(-1);
          }
      });

      if (showScaleBar){
          seekBarLayout.setVisibility(View.VISIBLE);
          SeekBar seekBar = rootView.findViewById(ViewIds.myseekbar);
          // Falls back to 100 when nothing is stored, which puts the bar at its maximum.
          int scale = (Integer) DzApplication.prefs.get("BORDER_SCALE", 100);
          // The progress is set before the change listener is attached, so restoring it does not
          // write prefs or notify scaleListener.
          seekBar.setProgress(scale);
          seekBar.setMax(100);
          seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
              @Override
              public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                  // Maps progress 0..100 to a scale of 0.1..1.1. For example, progress 50 gives
                  // 0.1 + 0.5 = 0.6, and the default 100 gives 1.1.
                  float dScale = 0.1f + (progress /100.0f);
                  // Stores the raw progress rather than the scale, on each progress change.
                  DzApplication.prefs.put("BORDER_SCALE",progress);
                  if (scaleListener != null){
                      scaleListener.onScaleChanged(dScale);
                  }
              }
              @Override
              public void onStartTrackingTouch(SeekBar seekBar) {
              }
              @Override
              public void onStopTrackingTouch(SeekBar seekBar) {
              }
          });
      }else {
          seekBarLayout.setVisibility(View.GONE);
      }


      changeButton = rootView.findViewById(ViewIds.btn_change);
      changeButton.setOnClickListener(view -> {
          if (actionListener != null) {
              actionListener.onAction(1);
          }
      });

      cancelButton = rootView.findViewById(ViewIds.btn_cancel);
      cancelButton.setOnClickListener(view -> {
          if (actionListener != null){
              actionListener.onAction(2);
          }
      });

      setButtonTexts(changeText,cancelText);
  }


  /**
   * Only updates buttons that already exist. A call made before onCreateView is dropped, and
   * initView later applies the constructor texts instead.
   */
  public void setButtonTexts(String changeText, String cancelText) {
      if (changeButton != null) changeButton.setText(changeText);
      if (cancelButton != null) cancelButton.setText(cancelText);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(LayoutRes.layout_change_cancle_popup_view, container, false);
      initView(rootView);
      return rootView;
  }


  /**
   * Receives -1, 1 or 2, as wired up in initView.
   */
  public interface ActionListener {
     void onAction(int action);
  }

  /**
   * Receives the 0.1..1.1 factor computed from the seek bar.
   */
  public interface ScaleListener{
     void onScaleChanged(float scale);
  }
}
