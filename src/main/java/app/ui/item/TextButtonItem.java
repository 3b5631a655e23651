/*
 * Renders a row containing one text button. The string resource and color id given at construction
 * are applied to the text_btn view on every bind. The name and hint passed to ItemBase are both
 * null.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemBase;

public abstract class TextButtonItem extends ItemBase {

	/**
	 * textRes goes to setText as a string resource id. textColor is resolved through
	 * ResourceUtils.getColor rather than used as a color directly.
	 */
	private int textRes, textColor;

	public TextButtonItem(int textRes, int textColor) {
		super(null, (Object) null);
		this.textRes = textRes;
		this.textColor = textColor;
	}

	/**
	 * 获取当前条目的布局ID，子类在需要的情况下重写
	 */
	protected int getItemLayoutId() {
		return Layout2.layout_set_layout;
	}

	/**
	 * 用于初始化 View
	 */
	@Override
	protected View initView(View viewByLayout, ViewGroup parent) {
		if (viewByLayout == null) {
			// A recycled view skips inflation but still has its text and color reapplied below.
			viewByLayout = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), null);
		}

		
		TextView textView = viewByLayout.findViewById(ViewIds.text_btn);
		textView.setText(textRes);
		textView.setTextColor(ResourceUtils.getColor(textColor));
		

		return viewByLayout;
	}
}
