/*
 * Tests single property rows from weidabase.prop against real controls under Robolectric. Each
 * test gets a fresh 50 by 30 label, adds a control of one kind to it through add, and wraps that
 * control in a PropertyGroup. Most rows are shown through shown, which lays a one-row ListView
 * into a blank DzActivity and returns the row's view; the width and tail-length rows are driven
 * through inputValue without being shown. Typed values go through type, which fills the
 * "InputDialog" and confirms it. The assertions then read the control back, or the row's text, or
 * the toast.
 */
package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.prop.base.PWidth;
import com.syrovia.weidabase.prop.content.PDataColumn;
import com.syrovia.weidabase.prop.date.PDateFormat;
import com.syrovia.weidabase.prop.date.PTimeFormat;
import com.syrovia.weidabase.prop.font.PLineSpaceF;
import com.syrovia.weidabase.prop.label.PLabelName;
import com.syrovia.weidabase.prop.label.PTailLength;
import com.syrovia.weidabase.prop.qrcode.PEccLevel;
import com.syrovia.weidabase.prop.rectangle.PFilled;
import com.syrovia.weidabase.prop.table.PRowCount;
import com.syrovia.weidacore.main.MyApplication;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Property rows of the selected control (weidabase.prop), one of each kind: a typed dimension, a
 * switch, a choice of values, a stepper, and the label name that
 * may not be empty. Each row is shown in a property list and worked as a person does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PropertyRowTest {
    /**
     * Hosts the property list and the input dialogs, and is rebuilt for every test.
     */
    private DzActivity editor;
    /**
     * A new label per test, so no control or name carries over between tests.
     */
    private LabelControl label;

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @Before
    public void newLabel() {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        editor = Screens.open(Robolectric.buildActivity(DzActivity.class));
        // Created with no view. Its size is set so the controls added later have a label to sit
        // on.
        label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(50f);
        label.setLabelHeight(30f);
    }

    @Test
    public void widthRowSetsTheSelectedControlsWidth() {
        BaseControl text = add("Text");
        PWidth row = new PWidth(editor, new PropertyGroup(text));
        // PWidth is never shown in a list: the change call prepares the row, and inputValue then
        // opens the input dialog with the current width.
        row.onPropertyChanged(0);
        row.inputValue(null, String.valueOf(text.getLogicalWidth()));
        type("23.5");

        // A float tolerance of 0.001 accepts 23.5 stored as a float.
        assertEquals(23.5f, text.getLogicalWidth(), 0.001f);
    }

    @Test
    public void filledSwitchFillsTheRectangle() {
        RectangleControl rectangle = (RectangleControl) add("Rectangle");
        PropertyGroup group = new PropertyGroup(rectangle);
        View row = shown(group, new PFilled(group));
        // A single click toggles the switch, so the test relies on a new rectangle starting
        // unfilled.
        row.findViewById(ViewIds.listitem_switcher).performClick();

        assertTrue(rectangle.isFilled());
    }

    @Test
    public void eccLevelChoiceSetsTheQrCodesLevel() {
        QRCodeControl qr = (QRCodeControl) add("Qrcode");
        PropertyGroup group = new PropertyGroup(qr);
        View row = shown(group, new PEccLevel(group));
        ((IOSSeparateView) row.findViewById(ViewIds.listitem_separate)).getSeparateView(2).performClick();

        // The third separate view is expected to pick the enum's third value, index 2 in both.
        assertEquals(QRCodeControl.EccLevel.values()[2], qr.getEccLevel());
    }

    @Test
    public void rowCountStepperAddsARow() {
        TableControl table = (TableControl) add("Table");
        // Read before the click, so the test holds whatever row count a new table starts with.
        int rows = table.getRowCount();
        PropertyGroup group = new PropertyGroup(table);
        View row = shown(group, new PRowCount(editor, group));
        row.findViewById(ViewIds.img_add).performClick();
        assertEquals(rows + 1, table.getRowCount());
    }

    @Test
    public void labelNameRefusesAnEmptyName() {
        PropertyGroup group = new PropertyGroup(label);
        View row = shown(group, new PLabelName(editor, group));
        // The first try types an empty name, which must raise the toast; the second try must store
        // a valid name.
        row.performClick();
        type("");
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(app.res.StringResources.wd_label_name_cant_empty)));

        row.performClick();
        type("Shelf tag");
        assertEquals("Shelf tag", label.getLabelName());
    }

    @Test
    public void customLineSpaceRowFollowsAChangedSpacing() {
        FontControl text = (FontControl) add("Text");
        text.setLineSpaceValue(1.5f);
        PropertyGroup group = new PropertyGroup(text);
        View row = shown(group, new PLineSpaceF(editor, group));
        // The spacing is changed behind the row after it was shown with 1.5, so the row can only
        // show 2.5 by reacting to the group's change call.
        text.setLineSpaceValue(2.5f); // changed elsewhere, e.g. by undo
        group.onPropertyChanged(0xFFFF);
        // Runs work that the change call posted to the main looper within 10 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));

        assertTrue(Screens.texts(row), Screens.texts(row).contains("2.5"));
    }

    @Test
    public void tailLengthKeepsTheTypedFraction() {
        PTailLength row = new PTailLength(editor, new PropertyGroup(label));
        // inputValue opens the dialog with "0"; the typed 12.5 must keep its fraction and not be
        // cut to 12.
        row.inputValue(null, "0");
        type("12.5");

        assertEquals(12.5f, label.getTailLength(), 0.001f);
    }

    @Test
    public void typedDataColumnNameDropsTheOldColumnNumber() {
        ContentControl text = (ContentControl) add("Text");
        // Column 2 named "Price" is set up first, so typing a name must also reset the column
        // number to 0.
        text.setDataColumn(2);
        text.setDataColumnName("Price");
        PropertyGroup group = new PropertyGroup(text);
        View row = shown(group, new PDataColumn(editor, group));
        row.performClick();
        type("Name");

        assertEquals("Name", text.getDataColumnName());
        assertEquals(0, text.getDataColumn());
    }

    @Test
    public void hiddenDateAndTimeRowsShowTheHideLabel() {
        DateTimeControl time = (DateTimeControl) add("Time");
        // Empty date and time formats make both rows show the hide label, which is bracketed the
        // way Screens.texts renders it.
        time.setDateFormat("");
        time.setTimeFormat("");
        String hide = "[" + ResourceUtils.getString(app.res.StringResources.DzLabelEditor_label_hide) + "]";
        PropertyGroup dates = new PropertyGroup(time);
        assertTrue(Screens.texts(shown(dates, new PDateFormat(dates))).contains(hide));
        // A second group, because shown adds its item to the group and each list should hold a
        // single row.
        PropertyGroup times = new PropertyGroup(time);
        assertTrue(Screens.texts(shown(times, new PTimeFormat(times))).contains(hide));
    }

    private BaseControl add(String kind) {
        // createControl only builds the control; addChild is what puts it on the label.
        BaseControl control = label.createControl(kind);
        label.addChild(control);
        return control;
    }

    /** The editor's property list holding this one row, laid out; returns the row's view. */
    private View shown(PropertyGroup group, PropertyItem item) {
        // The item joins the group and the group is refreshed before the adapter is set, so the
        // first layout already shows current values.
        group.addProperty(item);
        group.onPropertyChanged(0xFFFF);
        ListView list = new ListView(editor);
        // The list replaces the activity's whole content, so child 0 is this row.
        editor.setContentView(list);
        list.setAdapter(group.getAdapter());
        Screens.layout(list);
        // getChildAt returns a row only after layout; null here means nothing was shown.
        View row = list.getChildAt(0);
        assertNotNull(row);
        return row;
    }

    /** Types into the input dialog and confirms. */
    private void type(String text) {
        // Finds the dialog by its fragment tag. The right button confirms, and the idle lets the
        // confirm's posted work reach the control.
        View dialog = Screens.dialog(editor, "InputDialog");
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(ViewIds.view_edittext1)).setText(text);
        dialog.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        Screens.idle();
    }
}
