/*
 * List adapter for the buttons of an alert, one row per item string. getView inflates a row once,
 * keeps a ButtonViewHolder in its tag and rebinds the holder when the row is reused. bind sets the
 * label, the first row's divider and a text color that depends on whether the item is in
 * destructiveItems. Subclasses can supply colors by returning non-null from getDestructiveColor or
 * getOtherColor, and can replace the holder through createHolder.
 */
package ui.alert;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrovia.view.ColorResources;
import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;

import java.util.List;

public abstract class AlertButtonAdapter extends BaseAdapter {

    private List items;
    private List destructiveItems;
    private boolean dividerVisible;

    public AlertButtonAdapter(List items, List destructiveItems, boolean dividerVisible) {
        this.items = items;
        this.destructiveItems = destructiveItems;
        this.dividerVisible = dividerVisible;
    }

    public ButtonViewHolder createHolder(View row) {
        return new ButtonViewHolder(row);
    }

    protected Integer getDestructiveColor() {
        return null;
    }

    protected Integer getOtherColor() {
        return null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to String, so the list must hold only strings or getView throws
        // ClassCastException.
        String item = (String) items.get(position);

        ButtonViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_alertbutton, parent, false);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set when it was inflated, so the view
            // lookups run once per row.
            holder = (AlertButtonAdapter.ButtonViewHolder) convertView.getTag();
        }

        holder.bind(parent.getContext(), item, position);
        return convertView;
    }

    class ButtonViewHolder {

        private TextView label;
        private View divider;

        public ButtonViewHolder(View root) {
            label = (TextView) root.findViewById(ViewIds.tvAlert);
            divider = root.findViewById(ViewIds.vDivider);
        }

        public void bind(Context context, String item, int position) {
            // The divider is set only for the first row, shown or hidden by dividerVisible.
            if (position == 0) {
                divider.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
            }
            label.setText(item);
            // Membership uses the list's contains, so a label equal to a destructive entry gets
            // the destructive color; a null from either color getter selects the resource color
            // instead.
            if (destructiveItems != null && destructiveItems.contains(item)) {
                Integer color = getDestructiveColor();
                label.setTextColor(color == null ? context.getResources().getColor(ColorResources.textColor_alert_button_destructive) : color);
            } else {
                Integer color = getOtherColor();
                label.setTextColor(color == null ? context.getResources().getColor(ColorResources.textColor_alert_button_others) : color);
            }
        }
    }
}
