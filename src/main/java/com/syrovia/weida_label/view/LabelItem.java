package com.syrovia.weida_label.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weida_label.manager.MyGlobalManager;

/**
 * One label file of a template list: a preview of the label with its name under it; in
 * multi-select mode a selected label is highlighted.
 */
public class LabelItem extends ItemBase {

    /**
     * Full path of the label file shown by this item.
     */
    public final String labelFile;

    protected final Context context;
    protected final boolean selectMode;
    protected final boolean selected;

    public LabelItem(Context context, String labelFile, boolean selectMode, boolean selected) {
        super(null, null);
        this.context = context;
        this.labelFile = labelFile;
        this.selectMode = selectMode;
        this.selected = selected;
    }

    /**
     * The label's own name, or the file name when the label information can't be read.
     */
    public String getDisplayName() {
        LabelsManager.LabelInfo info = LabelsManager.loadLabelInfo(labelFile);
        if (info != null && info.getShownLabelName() != null) {
            return info.getShownLabelName();
        }
        return FileUtils.getBaseName(labelFile);
    }

    /**
     * The list's item click handles a tap on this row.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    @Override
    protected View initView(View v, ViewGroup parent) {
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(16, 16, 16, 16);
        layout.setBackgroundColor(selectMode && selected ? Color.rgb(0xCC, 0xE5, 0xFF) : Color.TRANSPARENT);

        LabelView preview = new LabelView(parent.getContext());
        preview.setGlobalManager(MyGlobalManager.sGlobalManager);
        preview.loadLabelFromName(labelFile);
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));

        TextView name = new TextView(parent.getContext());
        name.setGravity(Gravity.CENTER);
        name.setText(getDisplayName());
        layout.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mView = layout;
        return layout;
    }
}
