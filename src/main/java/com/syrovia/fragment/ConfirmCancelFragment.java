/*
 * Presents two lists, primaryItems and secondaryItems, through one RecyclerView on the same alert
 * list layout. onCreateView inflates the layout and calls initView, which sets a vertical
 * LinearLayoutManager and a ConfirmCancelDialogAdapter built from both lists. The adapter's
 * onItemClick override hands the tapped position to the listener unchanged. How rows of the two
 * lists map to positions is decided inside the adapter, not here.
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
import com.syrovia.view.adapter.ConfirmCancelDialogAdapter;

import java.util.List;

/**
 * @ClassName ConfirmCancelFragment
 * @Description ConfirmCancel对话框
 */
public class ConfirmCancelFragment extends DzBaseFragment {
    private final List primaryItems;
    private final List secondaryItems;
    private final ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public ConfirmCancelFragment(List primaryItems, List secondaryItems, ItemClickListener listener) {
        super();
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
        this.listener = listener;
    }

    private void initView(View rootView) {
        // Uses the same layout resource and RecyclerView id as AlertListFragment, so both dialogs
        // share one view structure.
        RecyclerView recyclerView = rootView.findViewById(ViewIds.recycler_alert);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        // Both lists go to the adapter as passed, including null, with no size or null checks in
        // this fragment.
        ConfirmCancelDialogAdapter adapter = new ConfirmCancelDialogAdapter(primaryItems, secondaryItems) {
            @Override
            public void onItemClick(int position) {
                // A null listener is allowed; clicks then have no effect beyond the adapter.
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
