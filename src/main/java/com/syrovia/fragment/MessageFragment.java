package com.syrovia.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzBaseFragment;

/**
 * Body of a MessageDialog: the message text.
 */
public class MessageFragment extends DzBaseFragment {
    private final String message;

    public MessageFragment(String message) {
        super();
        this.message = message;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code, with no layout resource. A null message shows as empty text.
        TextView view = new TextView(inflater.getContext());
        // The text is centred both ways in whatever space the dialog gives it.
        view.setGravity(Gravity.CENTER);
        view.setText(message);
        return view;
    }
}
