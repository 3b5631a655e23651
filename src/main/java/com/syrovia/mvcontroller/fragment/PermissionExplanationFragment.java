package com.syrovia.mvcontroller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import res.LayoutIds;
import app.res5.ViewIds;

/**
 * Shows the message it was given in an auto-scaling text view. The message is held in a field set
 * by the constructor and kept in the saved state, so a recreated fragment shows it again.
 */
public class PermissionExplanationFragment extends DzBaseFragment {

    private String message;

    public PermissionExplanationFragment(String message) {
        this.message = message;
    }

    /**
     * Used when the system recreates the fragment; onCreate reads the message back.
     */
    public PermissionExplanationFragment() {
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
        View view = inflater.inflate(LayoutIds.layout_permission_explanation_dialog, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ((AutoScaleTextView)view.findViewById(ViewIds.tip_dialog_desc)).setText(message);
    }

}
