package com.syrovia.weida_label;

import static org.junit.Assert.assertTrue;

import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.weida.VersionFlows;
import com.syrovia.weida.VersionScreens;
import com.syrovia.weida_label.main.CreateNewLabelActivity;
import com.syrovia.weida_label.main.DataSelectPreViewActivity;
import com.syrovia.weida_label.main.HomeFragment;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;
import com.syrovia.weidacore.main.EditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.ViewIds;

/**
 * Version B's label jobs from its MainActivity: its new-label page opens the main program's editor
 * with the new label, which is saved; a label bound to data rows is previewed from Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LabelJobsTest {

    @Before
    public void agreed() {
        VersionScreens.agreed();
    }

    @Test
    public void newLabelOpensInTheEditorAndIsSaved() {
        EditorActivity editor = VersionFlows.newLabelInEditor(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class);
        LabelView labelView = editor.findViewById(ViewIds.labelview_editor);
        LabelControl label = labelView.getLabelControl();
        label.addChild(label.createControl("Text"));
        VersionFlows.save(editor);
        assertTrue(FileUtils.isExistingFile(labelView.getFileName()));
    }

    @Test
    public void homePreviewsTheDataRows() throws Exception {
        VersionFlows.homePreviewPicksARow(MainActivity.class, HomeFragment.class, CreateNewLabelActivity.class, DataSelectPreViewActivity.class);
    }
}
