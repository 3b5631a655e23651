/*
 * Implements a stepper row whose integer value counts thousandths of the displayed length.
 * onLengthChanged multiplies the incoming value by 1000 and rounds it, while getEditorLength and
 * getValueText divide by 1000. onValueChanged moves the value one step in the requested direction,
 * aligns it down to a multiple of step, clamps it to minValue..maxValue and stores it with
 * setValue.
 */
package app.ui.item;

import android.view.View;

import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.menu.StepperItem;

import app.listener.LengthListener;

public abstract class StepSliderItem extends StepperItem implements LengthListener {
	private int step;

	public StepSliderItem(Object name, int current, int step, int min, int max) {
		super(name, current, min, max);
		this.step = step;
	}

	public StepSliderItem(Object name, Object hint, int current, int step, int min, int max, boolean editable) {
		super(name, hint, current, min, max, editable);
		this.step = step;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onLengthChanged(float value) {
		// For example, 12.3456 becomes 12345.6, which rounds to 12346.
		super.setValue(Math.round(value * 1000));
	}

	// 按步长调整后对齐，并限制在最小值与最大值之间
	@Override
	protected void onValueChanged(View view, int fromValue, int toValue) {
		// With step 500, increasing from 1200 gives 1700, which aligns to 1500. Decreasing from
		// 1200 gives 1199, which aligns to 1000.
		if (fromValue < toValue) {
			fromValue += step;
		}
		else if (fromValue > toValue) {
			if (fromValue > 0) {
				fromValue -= 1;
			}
			else {
				fromValue -= step;
			}
		}

		// Integer division truncates toward zero, so a negative value aligns upward toward zero.
		fromValue = fromValue / step * step;
		if (fromValue < minValue) {
			fromValue = minValue;
		}
		if (fromValue > maxValue) {
			fromValue = maxValue;
		}

		setValue(fromValue);
	}

	@Override
	protected Object getValueText() {
		return getEditorLength().toNormalMmString();
	}

	/**
	 * 获取当前条目的长度值
	 */
	public EditorLength getEditorLength() {
		return new EditorLength(value / 1000.0f);
	}
}
