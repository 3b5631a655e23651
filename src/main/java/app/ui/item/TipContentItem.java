/*
 * Renders a row that shows a literal tip string in the given color, using the text_btn view of the
 * tip-content layout. Both are reapplied on every bind, and the name and hint passed to ItemBase
 * are null.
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

public class TipContentItem extends ItemBase {
	private String text;
	/**
	 * Resolved through ResourceUtils.getColor at bind time, not set on the view as a raw color.
	 */
	private int textColor;

	public TipContentItem(String text, int textColor) {
		super(null, (Object) null);
		this.text = text;
		this.textColor = textColor;
	}

	protected int getItemLayoutId() {
		return Layout2.layout_item_tipcontent;
	}

	@Override
	protected View initView(View viewByLayout, ViewGroup parent) {
		if (viewByLayout == null) {
			// A recycled view is reused, so this row relies on the text and color being set again
			// below.
			viewByLayout = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), null);
		}

		TextView textView = viewByLayout.findViewById(ViewIds.text_btn);
		textView.setText(text);
		textView.setTextColor(ResourceUtils.getColor(textColor));

		return viewByLayout;
	}
}
