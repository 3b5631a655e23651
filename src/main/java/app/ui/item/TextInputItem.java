/*
 * Binds an editable text field to the item's text. The field is filled from text on bind, and a
 * watcher copies each edit back, so getText returns what the user last typed. A ViewHolder stored
 * as the view's tag keeps the EditText and its current watcher across recycling.
 */
package app.ui.item;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.view.menu.ItemBase;

public class TextInputItem extends ItemBase {

    private String text;

    public TextInputItem(String text) {
        super(null, null);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(Layout2.layout_edittext_item, null);
            holder = new ViewHolder();
            holder.editText = convertView.findViewById(ViewIds.et_net_data_api);
            convertView.setTag(holder);
        } else {
            // A recycled view must have been inflated by this method, since its tag is cast to
            // ViewHolder.
            holder = (ViewHolder) convertView.getTag();
        }
        // Removing the old watcher before setText stops that call from writing this text into the
        // item the view was previously bound to.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }
        holder.editText.setText(text);
        // A new watcher is added each time this runs. The watcher added on the previous bind of the
        // same EditText is removed first.
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                text = s.toString();
            }
        };
        holder.editText.addTextChangedListener(holder.textWatcher);

        return convertView;
    }

    /**
     * Returns false; the row's only interaction is typing in the field.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    public static class ViewHolder {
        private EditText editText;
        private TextWatcher textWatcher;
    }
}
