/*
 * Binds a row with a name and a seek bar from 0 to 100, keeping the bar's position in progress.
 * Changes on the bar write back to progress and call onProgressChange with a fraction, while
 * setProgress pushes changes made in code to the bar when one is bound.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

public class ItemSeekBarValue extends ItemBase {
	/** 当前进度 */
	public int progress;
	
	public ItemSeekBarValue(Object beginIcon, Object name, int selectedIndex) {
		super(beginIcon, name);
		this.progress = selectedIndex;
	}
	
	/**
	 * Returns early on an unchanged value; when no bar is bound, the value is only stored and the
	 * next initView applies it.
	 */
	public void setProgress(int newIndex) {
		if (this.progress == newIndex) {
			return;
		}

		this.progress = newIndex;
		SeekBar view = getSeekBarView();
		if (view != null) {
			view.setProgress(this.progress);
		}
	}
	
	protected SeekBar getSeekBarView() {
		return (SeekBar)getChild(R.id.listitem_seekbar);
	}
	
	protected int getLayoutResID() {
		return R.layout.layout_item_seekbar;
	};
	
	@Override
	protected View initView(View lastView, ViewGroup parent) {
		
		View view = lastView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
		}
		
		AutoScaleTextView nameView	= (AutoScaleTextView)view.findViewById(R.id.listitem_name);
		
		if (nameView == null) {
			return null;
		}
		
		// 名称
		DzView.setViewContent(nameView, getShownName());
		
		SeekBar View	=(SeekBar)view.findViewById(R.id.listitem_seekbar);
		
		// The listener is detached first so that the setProgress call in code does not report to a
		// listener an earlier bind left on a reused bar.
		View.setOnSeekBarChangeListener(null);
		View.setProgress(progress);
		View.setMax(100);
		
		View.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ItemSeekBarValue.this.progress = progress;
				// Scales 0–100 to 0–1, so 35 becomes 0.35; fromUser is not checked, so changes
				// made in code also arrive here.
				onProgressChange(progress/100f);
			}
		});

		return view;
	}
	
	/**
	 * Empty hook for subclasses; it receives the fraction computed in the listener.
	 */
	protected void onProgressChange(float value){
		
	}

}
