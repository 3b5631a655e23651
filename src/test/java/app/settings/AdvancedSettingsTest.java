/*
 * Runs Robolectric tests that drive the advanced settings pages through PageSupport helpers:
 * opening a page, taking the next started list activity, tapping rows by their text and idling the
 * looper. Two tests change the shared default label parameters and record the value they found
 * first, and the @After method writes that value back and saves it. Each test picks a value that
 * differs from the current one, so its assertion proves a real change.
 */
package app.settings;

import static app.settings.PageSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.wheelView.view.WheelView;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.resources2.ArrayRes;
import app.resources2.StringIds;

/**
 * Setting -> Advanced opens its page; the tutorial row turns the editor guides back on, and the
 * label default parameters page (under the editing settings) takes a barcode type from its picker
 * and the gap type tapped in its list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AdvancedSettingsTest {
    /**
     * Both fields stay null unless their own test ran, so the restore step only touches the
     * setting that test changed.
     */
    private BarcodeControl.BarcodeType barcodeBefore;
    private LabelControl.GapType gapBefore;

    @After
    public void settingBack() {
        // the default parameters (and their saved file) outlive the test
        if (barcodeBefore != null) {
            LabelViewSettings.defaultInstance.setBarcodeType(barcodeBefore);
            LabelViewSettings.defaultInstance.saveDefaultParams();
            // Drains posted and delayed main-thread tasks, so any work the save queued runs before
            // the next test starts.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
        if (gapBefore != null) {
            LabelViewSettings.defaultInstance.setGapType(gapBefore);
            LabelViewSettings.defaultInstance.saveDefaultParams();
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    @Test
    public void tutorialRowTurnsTheGuidesBackOn() {
        // Starts with the flag off, so the assertion shows that the tap turned it on.
        DzApplication.prefs.put("Course_Ai", Boolean.FALSE);
        AdvancedSettingsPage.open(app(), null);
        MyListViewActivity page = started(MyListViewActivity.class);
        tap(page, ResourceUtils.getString(StringIds.DzCommon_restore_the_tutorial_status));
        assertEquals(Boolean.TRUE, DzApplication.prefs.get("Course_Ai", Boolean.FALSE));
    }

    @Test
    public void barcodeTypePickedInTheDefaultParametersIsKept() {
        MyListViewActivity params = defaultParameters();
        barcodeBefore = LabelViewSettings.defaultInstance.getBarcodeType();
        // Picks a type other than the current one: EAN13, or CODE39 when EAN13 is already set.
        BarcodeControl.BarcodeType chosen = barcodeBefore == BarcodeControl.BarcodeType.EAN13
                ? BarcodeControl.BarcodeType.CODE39 : BarcodeControl.BarcodeType.EAN13;

        // The barcode row lies below the first screen, so the page is laid out tall before the row
        // is searched for.
        find(tall(params), ResourceUtils.getString(StringIds.DzLabelEditor_barcodeType_prop_name)).performClick();
        idle();

        WheelView wheel = wheel(params.findViewById(android.R.id.content));
        assertNotNull("the barcode type picker is shown", wheel);
        // The picker opens on the saved type, and its wheel index is the enum ordinal.
        assertEquals(barcodeBefore.ordinal(), wheel.getCurrentItem());
        wheel.setCurrentItem(chosen.ordinal());
        tap(params, ResourceUtils.getString(StringIds.DzCommon_confirm));

        assertEquals(chosen, LabelViewSettings.defaultInstance.getBarcodeType());
        assertNull("the picker is closed", wheel(params.findViewById(android.R.id.content)));
        // The row's label is the toString of the newly chosen enum value.
        assertNotNull("the row shows the new type", find(tall(params), chosen.toString()));
    }

    @Test
    public void gapTypePickedInTheDefaultParametersIsKept() {
        MyListViewActivity params = defaultParameters();
        gapBefore = LabelViewSettings.defaultInstance.getGapType();
        LabelControl.GapType chosen = gapBefore == LabelControl.GapType.Hole ? LabelControl.GapType.Black : LabelControl.GapType.Hole;
        // Gap names come from the GapType string array indexed by ordinal, so the row for the
        // chosen type can be found by its text.
        String name = ResourceUtils.getStringList(ArrayRes.GapType, 1).get(chosen.ordinal());

        find(tall(params), name).performClick();
        idle();

        assertEquals(chosen, LabelViewSettings.defaultInstance.getGapType());
    }

    /** The label default parameters page, opened from Setting -> Advanced -> editing settings. */
    private static MyListViewActivity defaultParameters() {
        AdvancedSettingsPage.open(app(), null);
        // Each tap opens a further list page, so started is called again to get the newest one.
        tap(started(MyListViewActivity.class), ResourceUtils.getString(StringIds.wd_advantced_editing_settings));
        tap(started(MyListViewActivity.class), ResourceUtils.getString(StringIds.wd_advantced_label_default_param_setting));
        return started(MyListViewActivity.class);
    }

    /** The page laid out tall enough to hold its barcode rows, which lie below the first screen. */
    private static View tall(MyListViewActivity page) {
        View root = page.getWindow().getDecorView();
        // Exact specs of 1080 by 12000 force every row to be laid out without a real screen.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 12000);
        return root;
    }

    private static WheelView wheel(View view) {
        if (view instanceof WheelView) return (WheelView) view;
        // Searches depth-first and returns the first WheelView, or null once the picker has
        // closed.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WheelView found = wheel(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
