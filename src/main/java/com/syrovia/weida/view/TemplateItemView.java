package com.syrovia.weida.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.menu.ItemBase;

/**
 * A label file shown in a template list: a preview of the label with its name under it; in
 * multi-select mode a selected label is highlighted.
 */
public class TemplateItemView extends ItemBase {

    protected final Context context;
    public final String labelFile;
    protected final boolean enabled;
    protected final boolean multiSelect;
    protected boolean selected;

    public TemplateItemView(Context context, String labelFile, boolean enabled, boolean multiSelect, boolean selected) {
        super(null, null);
        this.context = context;
        this.labelFile = labelFile;
        this.enabled = enabled;
        this.multiSelect = multiSelect;
        this.selected = selected;
    }

    /**
     * The label information read from the file; its file name is the label's path.
     */
    public LabelsManager.LabelInfo getLabelInfo() {
        return LabelsManager.loadLabelInfo(labelFile);
    }

    public String getDisplayName() {
        LabelsManager.LabelInfo info = getLabelInfo();
        // Falls back to the file's base name when no info or no shown name is available.
        if (info != null && info.getShownLabelName() != null) {
            return info.getShownLabelName();
        }
        return FileUtils.getBaseName(labelFile);
    }

    /**
     * Switches the selection and shows it on the given item view.
     */
    public void toggleSelected(View view) {
        // The flag flips in any mode, but the highlight only shows in multi-select mode.
        selected = !selected;
        if (view != null) {
            view.setBackgroundColor(backgroundColor());
        }
    }

    protected int backgroundColor() {
        // The colour depends on both flags, so a selected item in single mode stays transparent.
        return multiSelect && selected ? Color.rgb(0xCC, 0xE5, 0xFF) : Color.TRANSPARENT;
    }

    @Override
    protected boolean isEnabled() {
        return enabled;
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
        layout.setBackgroundColor(backgroundColor());

        LabelView preview = new LabelView(parent.getContext());
        preview.setGlobalManager(GlobalManager.sGlobalManager);
        // Each new row loads the label from its file again to draw the preview.
        preview.loadLabelFromName(labelFile);
        // The preview has a fixed height of 300 pixels.
        layout.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));

        TextView name = new TextView(parent.getContext());
        name.setGravity(Gravity.CENTER);
        name.setText(getDisplayName());
        layout.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mView = layout;
        return layout;
    }
}
