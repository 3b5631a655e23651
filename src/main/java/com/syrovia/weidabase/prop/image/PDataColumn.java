/*
 * Edits which data column the selected content controls read from, and shows that column in a
 * value row. When the document has a data source, a header column picker supplies a 1-based column
 * number. A number within the sheet's header count sets both the column and its header name on
 * every ContentControl. A larger number, or a document without a data source, falls back to an
 * input dialog that clears the column property and stores only a typed name. The static onClick
 * runs this flow for other property items and reports the outcome to a listener; the row's own
 * click does not.
 */
package com.syrovia.weidabase.prop.image;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.manager.GlobalManager;
import app.editor.actions.HeaderColumnPicker;
import app.storage.GlobalManager2;
import com.syrovia.editor.label.manager.global.ILabelDataManager;
import com.syrovia.excel.DataInfo;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemIosValueIcon;

import java.util.List;

public class PDataColumn extends PropertyItem {
    /**
     * Each constructor call assigns this field, so it holds the activity of the most recently
     * built item.
     */
    private static CmActivity mActivity;

    /**
     * Reads the owner ContentControl of the given item but writes to every ContentControl in that
     * item's selection. The listener may be null. When given, it hears onOk once the picker result
     * is handled or the typed name is confirmed, and onCancel when the picker is cancelled.
     */
    public static void onClick(CmActivity activity, PropertyItem item, View view, final GlobalManager.OnSelectionListener listener) {
        final ContentControl owner = item.getOwner(ContentControl.class);
        // Captured before the picker opens so the fallback dialog is prefilled with the name in
        // effect at click time.
        final String oldValue = owner.getDataColumnName();
        if (owner.getDocument().hasDataSource(false)) {
            boolean isImage = (owner instanceof ImageControl);
            HeaderColumnPicker.pickDataColumn(owner.getEditorSettings(), owner, isImage, owner.getDataValue(), new GlobalManager2.SelectListener() {
                @Override
                public void onSelected(Object source, Object result) {
                    // If the result does not parse, nothing is written, but the listener still
                    // gets onOk with the raw result below.
                    DzInteger value = DzInteger.parse(result);
                    DataInfo dataInfo = owner.getDocument().getDataInfo();
                    if (value != null) {
                        if (value.value <= dataInfo.mSheet.headers.size()) {
                            // Column numbers are 1-based. For example, value 2 with headers Name,
                            // Price, Qty reads index 1, giving Price, and both the number and that
                            // name are stored.
                            String headerName = dataInfo.mSheet.headers.get(value.value - 1);
                            for (BaseControl c : item.getControls()) {
                                if (c instanceof ContentControl) {
                                    ((ContentControl) c).setDataColumn(value.value);
                                    ((ContentControl) c).setDataColumnName(headerName);
                                }
                            }
                        } else {
                            // A number past the last header has no header name, so the user types
                            // one instead. Removing dataColumnProperty leaves only the typed name
                            // stored on each control.
                            InputDialog dlg = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dataColumn_prop_name), null, oldValue, false, (InputDialog.OnDialogStringListener) text -> {
                                for (BaseControl c : item.getControls()) {
                                    if (c instanceof ContentControl) {
                                        ((ContentControl) c).removeValueOf(ContentControl.dataColumnProperty);
                                        ((ContentControl) c).setDataColumnName(text);
                                    }
                                }
                                if (listener != null) {
                                    listener.onOk(null, text);
                                }
                            });
                            dlg.show(activity.getSupportFragmentManager(), "InputDialog");
                            return;
                        }

                    }
                    // With the input dialog open, listener.onOk fires only when the text is
                    // confirmed.
                    if (listener != null) {
                        // Reached after a column and its header name are stored, or when the
                        // result did not parse as a number.
                        listener.onOk(source, result);
                    }
                }

                @Override
                public void onCancel(Object source) {
                    // Picker cancellation is only forwarded; the controls keep their current
                    // column.
                    if (listener != null) {
                        listener.onCancel(source);
                    }
                }
            });

        } else {
            // Without a data source there are no headers to pick from, so the name is typed
            // directly. onOk then receives a null source and the typed text.
            InputDialog dlg = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dataColumn_prop_name), null, oldValue, false, (InputDialog.OnDialogStringListener) text -> {
                for (BaseControl c : item.getControls()) {
                    if (c instanceof ContentControl) {
                        ((ContentControl) c).removeValueOf(ContentControl.dataColumnProperty);
                        ((ContentControl) c).setDataColumnName(text);
                    }
                }
                if (listener != null) {
                    listener.onOk(null, text);
                }
            });
            dlg.show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Builds a value row with a trailing list icon. Its click repeats the static flow without any
     * listener, and it also accepts String picker results as plain names.
     */
    public PDataColumn(CmActivity activity, PropertyGroup owner) {
        super(owner);
        mActivity = activity;
        mItemBase = new ItemIosValueIcon(null, R.string.DzLabelEditor_dataColumn_prop_name, null, R.drawable.icon_listview_normal_end, false) {
            @Override
            protected Object getShownValue() {
                // Picks the label in this order: a header name found in the loaded sheet, then the
                // stored name. With no loaded sheet it uses the stored name, then the column
                // number as text, then null.
                ContentControl owner = getOwner(ContentControl.class);
                String dataName = owner.getDataColumnName();
                if (owner.getDocument().hasDataSource(false)) {
                    int dataColumn = owner.getDataColumn();
                    DataInfo dataInfo = owner.getDocument().getDataInfo();
                    // If no sheet is loaded, no header can be looked up, so only the stored name
                    // and number are used.
                    if (dataInfo == null || dataInfo.mSheet == null) {
                        if (!TextUtils.isEmpty(dataName)) {
                            return dataName;
                        } else if (dataColumn > 0) {
                            // Example: with no stored name and column 3, the row shows "3".
                            return "" + dataColumn;
                        }
                        return null;
                    }
                    // findColumn resolves the stored number and name against the current sheet. A
                    // result above 0 is used as a 1-based header index; otherwise the stored name
                    // is shown as it is.
                    int realDataColumn = owner.getDocument().findColumn(dataColumn, dataName);
                    if (realDataColumn > 0) {
                        return dataInfo.mSheet.headers.get(realDataColumn - 1);
                    }
                    return dataName;
                }
                // Without a data source, only the typed name exists to show.
                return dataName;
            }

            @Override
            public void onClick(View view) {
                final ContentControl owner = getOwner(ContentControl.class);
                final String oldValue = owner.getDataColumnName();
                if (owner.getDocument().hasDataSource(false)) {
                    boolean isImage = (owner instanceof ImageControl);
                    HeaderColumnPicker.pickDataColumn(owner.getEditorSettings(), owner, isImage, owner.getDataValue(), new GlobalManager2.SelectListener() {
                        @Override
                        public void onSelected(Object source, Object result) {
                            // The picker may return a column number or a name. An Integer goes
                            // through the header lookup, while a String is stored as the name
                            // without touching the column number.
                            if (result instanceof Integer) {
                                DzInteger value = DzInteger.parse(result);
                                DataInfo dataInfo = owner.getDocument().getDataInfo();
                                if (value != null) {
                                    if (value.value <= dataInfo.mSheet.headers.size()) {
                                        String headerName = dataInfo.mSheet.headers.get(value.value - 1);
                                        for (BaseControl c : getControls()) {
                                            if (c instanceof ContentControl) {
                                                ((ContentControl) c).setDataColumn(value.value);
                                                ((ContentControl) c).setDataColumnName(headerName);
                                            }
                                        }
                                    } else {
                                        InputDialog dlg = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dataColumn_prop_name), null, oldValue, false, (InputDialog.OnDialogStringListener) text -> {
                                            for (BaseControl c : getControls()) {
                                                if (c instanceof ContentControl) {
                                                    ((ContentControl) c).removeValueOf(ContentControl.dataColumnProperty);
                                                    ((ContentControl) c).setDataColumnName(text);
                                                }
                                            }
                                        });
                                        // This uses the constructor's activity argument, not the
                                        // static field.
                                        dlg.show(activity.getSupportFragmentManager(), "InputDialog");
                                    }
                                }
                            } else if (result instanceof String) {
                                List<BaseControl> controls = getControls();
                                if (controls != null && controls.size() > 0) {
                                    for (BaseControl c : controls) {
                                        if (c instanceof ContentControl) {
                                            ((ContentControl) c).setDataColumnName((String) result);
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCancel(Object source) {
                        }
                    });
                } else {
                    // Same typed-name fallback as the static path, but no listener is notified.
                    InputDialog dlg = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dataColumn_prop_name), null, oldValue, false, (InputDialog.OnDialogStringListener) text -> {
                        for (BaseControl c : getControls()) {
                            if (c instanceof ContentControl) {
                                ((ContentControl) c).removeValueOf(ContentControl.dataColumnProperty);
                                ((ContentControl) c).setDataColumnName(text);
                            }
                        }
                    });
                    dlg.show(activity.getSupportFragmentManager(), "InputDialog");
                }
            }

            @Override
            protected void onIconClick() {
            }
        };

    }

    /**
     * The incoming value is ignored; the row is only refreshed.
     */
    @Override
    public void onPropertyChanged(int value) {
        ((ItemIosValueIcon) mItemBase).refreshView();
    }

}
