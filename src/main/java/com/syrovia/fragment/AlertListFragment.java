/*
 * Shows a vertical list inside a dialog-style fragment. onCreateView inflates the list layout and
 * immediately calls initView, which attaches a RecyclerView to an AlertListDialogAdapter built
 * from the stored items and mode. A tapped row reaches the adapter's onItemClick override, which
 * passes its position to the listener given at construction. The fragment keeps no selection state
 * of its own.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.DzBaseFragment;
import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;
import com.syrovia.view.adapter.AlertListDialogAdapter;

import java.util.List;

/**
 * @ClassName AlertListFragment
 * @Description 列表对话框
 */
public class AlertListFragment extends DzBaseFragment {
    /**
     * Stored by reference and not copied here, so the adapter is built from the very list the
     * caller passed in.
     */
    private final List items;
    private final int mode;
    private final ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public AlertListFragment(List items, int mode, ItemClickListener listener) {
        super();
        this.items = items;
        this.mode = mode;
        this.listener = listener;
    }

    private void initView(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(ViewIds.recycler_alert);

        // Vertical and not reversed, so adapter position 0 is the top row and positions grow
        // downward.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        AlertListDialogAdapter adapter = new AlertListDialogAdapter(items, mode) {
            @Override
            public void onItemClick(int position) {
                // A null listener is allowed; taps are then silently dropped.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(LayoutRes.layout_alert_list_dialog, container, false);
        initView(rootView);
        return rootView;
    }
}
