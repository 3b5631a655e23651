/*
 * Shows a list of strings as text views inflated from stream_layout, reporting a tap on an item
 * through its own OnClickListener with the tapped text. setList swaps the list and notifies
 * registered observers; getCount goes through DzArrays.sizeOf, while getItem and getView index the
 * list directly.
 */
package com.syrovia.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzArrays;
import com.syrovia.view.R;

import java.util.List;

public class StreamAdapter extends AbsStreamAdapter {
    private LayoutInflater mInflater;
    private List<String> mList;
    /**
     * Read when a click happens, not when a view is bound, so a new listener also applies to views
     * that are already shown.
     */
    private OnClickListener onClickListener;

    public StreamAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Every list, an empty or null one too, notifies observers, so old views are dropped.
     */
    public void setList(List<String> list) {
        mList = list;
        this.notifyDataSetChanged();
    }

    public void setOnClickListener(OnClickListener listener) {
        // The check only skips assigning the same listener again; the result equals a plain
        // assignment.
        if (this.onClickListener != listener) {
            this.onClickListener = listener;
        }
    }

    @Override
    public int getCount() {
        return DzArrays.sizeOf(mList);
    }

    @Override
    public String getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.stream_layout, parent, false);
            viewHolder.textView = convertView.findViewById(R.id.text);
            convertView.setTag( R.string.DzCommon_setTagKey_content, viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag( R.string.DzCommon_setTagKey_content);
        }
        // 根据position获取数据
        String name = mList.get(position);
        viewHolder.textView.setText(name);
        // The anonymous listener needs a final copy, since viewHolder is reassigned above and
        // cannot be captured.
        ViewHolder finalViewHolder = viewHolder;
        // A new listener is attached on every bind, replacing the one from the view's earlier
        // position, and it reads the text shown at click time, so the reported name matches the
        // current item.
        viewHolder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onItemClickListener(finalViewHolder.textView.getText().toString());
                }
            }
        });
        return convertView;
    }

    public class ViewHolder {
        TextView textView;
    }

    /**
     * The interface On click listener.
     */
    public interface OnClickListener{
        /**
         * On item click listener.
         */
        void onItemClickListener(String name);
    }
}
