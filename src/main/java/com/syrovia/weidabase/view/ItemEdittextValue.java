/*
 * Shows a list row holding an editable API string. A TextWatcher writes every edit back into mApi,
 * which getApi returns, and a ViewHolder kept in the view's tag lets recycled rows swap their
 * watcher to the item now bound. The row reports itself as not clickable, so the edit box is the
 * only way to interact with it.
 */
package com.syrovia.weidabase.view;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemEdittextValue extends ItemBase {

    /**
     * Kept in step with the edit box by the watcher, so getApi returns the latest typed text.
     */
    private String mApi;

    public ItemEdittextValue(String api) {
        super(null, null);
        this.mApi = api;
    }

    public String getApi() {
        return mApi;
    }

    @SuppressLint("InflateParams")
    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View contentView;
        ViewHolder mViewHolder;
        // A new row gets a holder stored in its tag. A recycled row must come from this same
        // layout, or the tag cast fails.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edittext_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mEditText = contentView.findViewById(R.id.et_net_data_api);
            contentView.setTag(mViewHolder);
        } else {
            contentView = convertView;
            mViewHolder = (ViewHolder) contentView.getTag();
        }
        // The old watcher is removed before setText; otherwise the new text would be written into
        // the previously bound item's mApi.
        if (mViewHolder.mWatcher != null) {
            mViewHolder.mEditText.removeTextChangedListener(mViewHolder.mWatcher);
        }
        // The text is set before the new watcher is attached, so binding does not itself count as
        // an edit.
        mViewHolder.mEditText.setText(mApi);
        // Each bind replaces the row's previous watcher, so typing only reaches the bound item.
        mViewHolder.mWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mApi = s.toString();
            }
        };
        mViewHolder.mEditText.addTextChangedListener(mViewHolder.mWatcher);
        return contentView;
    }

    @Override
    protected boolean isClickable() {
        return false;
    }

    public static class ViewHolder {
        private EditText mEditText;
        private TextWatcher mWatcher;
    }
}
