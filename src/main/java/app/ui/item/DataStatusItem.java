/*
 * Renders a row with an optional leading icon, the shown name, a parenthesized status, a value,
 * and either a trailing arrow or a spacer view. initView inflates the layout only when no recycled
 * view is given. It then sets every widget's content and visibility from the current state, so a
 * recycled view carries nothing over from an earlier row.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;

public abstract class DataStatusItem extends ItemBase {
	public Object value;
	/**
	 * A null status hides the status view. Otherwise the status is wrapped in parentheses, so
	 * "Synced" is shown as "(Synced)".
	 */
	private Object status;
	private boolean showArrow;

	protected DataStatusItem(Object name, Object hint, Object status, Object value, boolean showArrow) {
		super(name, hint);
		this.value = value;
		this.showArrow = showArrow;
		this.status = status;
	}

	protected int getItemLayoutId() {
		return Layout2.layout_item_data_status_value;
	}

	/**
	 * 获取当前条目的值
	 *
	 * @return 条目的值
	 */
	protected Object getValue() {
		return value;
	}

	@Override
	protected View initView(View view, ViewGroup parent) {
		if (view == null) {
			int layoutId = getItemLayoutId();
			view = LayoutInflater.from(parent.getContext()).inflate(layoutId, null);
		}

		IOSImageView beginImageView = view.findViewById(ViewIds.listitem_icon_begin);
		View dummyImage = view.findViewById(ViewIds.padding_value_right);
		IOSTextView nameView = view.findViewById(ViewIds.listitem_name);
		IOSTextView statusView = view.findViewById(ViewIds.listitem_status);
		IOSTextView valueView = view.findViewById(ViewIds.listitem_value);
		View endImageView = view.findViewById(ViewIds.listitem_icon_end);
		// The leading icon is shown only when setImageContent reports that it set beginIcon;
		// otherwise it is removed from the layout.
		if (ViewUtils.setImageContent(beginImageView, beginIcon)) {
			beginImageView.setVisibility(View.VISIBLE);
		}
		else {
			beginImageView.setVisibility(View.GONE);
		}

		ViewUtils.setTextContent(nameView, getShownName());
		if (status != null) {
			statusView.setVisibility(View.VISIBLE);
			ViewUtils.setTextContent(statusView, "(" + status + ")");
		}
		else {
			statusView.setVisibility(View.GONE);
		}

		ViewUtils.setTextContent(valueView, getValue());
		// The arrow and the padding view swap, so exactly one of them is visible, whichever branch
		// runs.
		if (showArrow) {
			endImageView.setVisibility(View.VISIBLE);
			dummyImage.setVisibility(View.GONE);
		}
		else {
			endImageView.setVisibility(View.GONE);
			dummyImage.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
