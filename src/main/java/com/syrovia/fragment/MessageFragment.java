package com.syrovia.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.DzBaseFragment;

/**
 * Body of a MessageDialog: the message text, kept in the saved state so a recreated fragment shows it again.
 */
public class MessageFragment extends DzBaseFragment {
    private String message;

    public MessageFragment(String message) {
        super();
        this.message = message;
    }

    /**
     * Used when the system recreates the fragment; onCreate reads the message back.
     */
    public MessageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            message = savedInstanceState.getString("message");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("message", message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(message);
        return view;
    }
}
