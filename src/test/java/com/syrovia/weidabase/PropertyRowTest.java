package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.EditText;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.base.PWidth;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A property row of the selected control (weidabase.prop): the width typed into its dialog becomes the control's width. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PropertyRowTest {

    @Test
    public void widthRowSetsTheSelectedControlsWidth() {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        DzActivity editor = Robolectric.buildActivity(DzActivity.class).setup().get();
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(50f);
        label.setLabelHeight(30f);
        BaseControl text = label.createControl("Text");
        label.addChild(text);

        PWidth row = new PWidth(editor, new PropertyGroup(text));
        row.onPropertyChanged(0);
        row.inputValue(null, String.valueOf(text.getLogicalWidth()));
        View dialog = Screens.dialog(editor, "InputDialog");
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(ViewIds.view_edittext1)).setText("23.5");
        dialog.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        Screens.idle();

        assertEquals(23.5f, text.getLogicalWidth(), 0.001f);
    }
}
