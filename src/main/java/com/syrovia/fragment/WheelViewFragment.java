/*
 * Shows a non-cyclic wheel picker over items, starting at initialPosition. onCreateView inflates
 * the wheel layout and calls initView, which sets the adapter and a selection listener, then the
 * start item and cyclic mode. Each selection the wheel reports is passed by index to the listener.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzBaseFragment;
import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;
import com.syrovia.view.wheelView.view.WheelView;

import java.util.List;

/**
 * @ClassName WheelViewFragment
 * @Description 自定义内容
 */
public class WheelViewFragment extends DzBaseFragment {
    private final int initialPosition;
    private final List items;
    private final WheelSelectListener listener;

    public interface WheelSelectListener {
        void onItemSelected(int index);
    }

    public WheelViewFragment(int initialPosition, List items, WheelSelectListener listener) {
        super();
        this.initialPosition = initialPosition;
        this.items = items;
        this.listener = listener;
    }

    private void initView(View rootView) {
        // 滚轮选择器
        WheelView wheelView = rootView.findViewById(ViewIds.view_wheelview);
        // items is handed to the adapter as passed, with no null or empty check in this fragment.
        wheelView.setAdapter(new wheel.WheelAdapter(items));
        wheelView.setOnItemSelectedListener(position -> {
            // A null listener is allowed; selections are then ignored.
            if (listener != null) {
                listener.onItemSelected(position);
            }
        });
        // initialPosition is passed through without a range check against items.size().
        wheelView.setCurrentItem(initialPosition);
        // Set to false so scrolling stops at the first and last items instead of wrapping around.
        wheelView.setCyclic(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = (View) inflater.inflate(LayoutRes.fragment_wheelview, container, false);
        initView(rootView);
        return rootView;
    }
}
