/*
 * Sets up a new label before editing it. A LabelView is built only to obtain its LabelControl, and
 * that control gets a free name. The setting rows for name, width, height, alignment and gap type
 * all edit the control through one PropertyContext. The create button then opens the editor with
 * the same control, so the values chosen here carry into the editor.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import android.app.Activity;

import app.label.settings.GapTypeMenu;
import app.label.settings.LabelAlignMenu;
import app.label.settings.LabelHeightSetting;
import app.label.settings.LabelNameSetting;
import app.label.settings.LabelWidthSetting;
import editor.base.PropertyContext;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ItemsBuilder;

public class CreateNewLabelActivity extends DzActivity {

    private ListView paramList;
    private TextView createButton;

    private LabelControl labelControl;

    private void initViews() {
        paramList =  findViewById(R.id.label_param_list);
        createButton =  findViewById(R.id.btn_create_new);
    }

    /**
     * The view is never added to the layout; it only supplies a LabelControl wired to the global
     * manager.
     */
    private void initParams() {
        LabelView v = new LabelView(this);
        v.setGlobalManager(GlobalManager.sGlobalManager);
        labelControl = v.getLabelControl();
        // The label name and the file name both come from getFirstUnusedName of the local labels,
        // so they start out equal.
        labelControl.setLabelName(LabelsManager.sLocalLabels.getFirstUnusedName());
        labelControl.setFileName(LabelsManager.sLocalLabels.getFirstUnusedName());
        ItemsBuilder ib = new ItemsBuilder();
        // Every setting row below shares this one context, so they all read and write the same
        // labelControl.
        PropertyContext p = new PropertyContext(labelControl);

        ib.beginGroup();
        ib.add(new LabelNameSetting(this, p, false).getMenuItem());
        ib.endGroup();

        ib.beginGroup();
        ib.add(new LabelWidthSetting(this, p, false).getMenuItem());
        ib.add(new LabelHeightSetting(this, p, false).getMenuItem());
        ib.endGroup();

        ib.beginGroup();
                ib.add(new LabelAlignMenu(p).getMenuItem());
        ib.endGroup();

        ib.beginGroup();
        ib.add(new GapTypeMenu(p).getMenuItem());
        ib.endGroup();

        // Called after all rows are created so the settings are refreshed before the adapter shows
        // them.
        p.refresh(2);
        paramList.setAdapter(ib.createAdapter());
    }

    private void initTitle() {
        this.setTitle(R.string.tip_new_label);
        createButton.setText(R.string.main_func_newlabel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creat_new_label);
        // initTitle must follow initViews because it writes into createButton, and initParams
        // needs paramList from initViews.
        initViews();
        initTitle();
        initParams();
    }

    /**
     * Passes the edited labelControl on, so the editor opens with the name, size, alignment and
     * gap type chosen here.
     */
    public void onCreateNewLabelClick(View v) {
        com.syrovia.weidacore.main.EditorActivity.startEditorWithLabel(this, labelControl, new com.syrovia.weida.main.CreateNewLabelActivity.NewLabelEditorListener(this));
    }

    public static void start(Context context, ResultCallback callback) {
        DzActivity.launch(CreateNewLabelActivity.class, context, callback);
    }
}
