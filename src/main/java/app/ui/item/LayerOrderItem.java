/*
 * Builds a list row of four image buttons and passes each tap to an abstract callback that a
 * subclass implements. initView inflates the layout only when no recycled view is passed in, but
 * it binds all four listeners on every call. A reused row therefore always calls into the item it
 * currently shows, not the item it was first built for.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.res.ViewIds;

import com.syrovia.view.menu.ItemBase;

/**
 * Row with the layer buttons (move up, move down) and the previous/next selection buttons.
 * Subclasses supply what each button does.
 */
public abstract class LayerOrderItem extends ItemBase {
    protected LayerOrderItem(Object key, Object value) {
        super(key, value);
    }

    /**
     * Can be overridden. A replacement layout must still contain ImageViews with the four ids used
     * in initView; otherwise the cast throws, or setOnClickListener is called on a null view.
     */
    protected int getLayoutId() {
        return com.syrovia.weidabase.R.layout.layout_item_location4;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout_ attributes on the XML root are not applied
            // by the inflater.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }
        ((ImageView) convertView.findViewById(ViewIds.location_last_page)).setOnClickListener(v -> onSelectPreviousClick());
        ((ImageView) convertView.findViewById(ViewIds.location_next_page)).setOnClickListener(v -> onSelectNextClick());
        ((ImageView) convertView.findViewById(ViewIds.location_layer_top)).setOnClickListener(v -> onMoveUpClick());
        ((ImageView) convertView.findViewById(ViewIds.location_layer_bottom)).setOnClickListener(v -> onMoveDownClick());
        return convertView;
    }

    public abstract void onSelectPreviousClick();

    public abstract void onSelectNextClick();

    public abstract void onMoveUpClick();

    public abstract void onMoveDownClick();
}
