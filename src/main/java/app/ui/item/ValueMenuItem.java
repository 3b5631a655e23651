package app.ui.item;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ValueItem;

/**
 * Value row with an action icon at its end; a tap on the icon calls onIconClick, a tap on the row
 * calls onClick.
 */
public abstract class ValueMenuItem extends ValueItem {
    private final int iconId;

    public ValueMenuItem(Object key, Object name, Object value, int iconId, boolean showEndIcon) {
        super(key, name, value, showEndIcon);
        this.iconId = iconId;
    }

    protected abstract void onIconClick();

    @Override
    protected View initView(View view, ViewGroup parent) {
        view = super.initView(view, parent);
        IOSImageView endView = view.findViewById(ViewIds.listitem_icon_end);
        // An id of 0, or one setImageContent cannot show, leaves the end icon as the base row set
        // it and without a click listener.
        if (iconId != 0 && ViewUtils.setImageContent(endView, iconId)) {
            endView.setVisibility(View.VISIBLE);
            endView.setOnClickListener(v -> onIconClick());
        }
        return view;
    }
}
