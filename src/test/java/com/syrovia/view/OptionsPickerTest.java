/*
 * Robolectric tests of the option picker. Each test builds an OptionsPickerView over a
 * DzListViewActivity with a listener that records the chosen entry, shows it, and finds the first
 * WheelView in the activity's content. It then drags that wheel up by whole rows using synthetic
 * touch events, clicks the confirm text, and checks what the listener received. The first test
 * uses one column and also checks the wheel's positions and that the picker closes; the second
 * uses two linked columns and checks that the second column follows the first.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.pickerView.builder.OptionsPickerBuilder;
import com.syrovia.view.pickerView.view.OptionsPickerView;
import com.syrovia.view.wheelView.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.syrovia.common.DzApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The option picker shows a wheel; turning it and pressing confirm hands back the chosen option. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class OptionsPickerTest {

    @Before
    public void agreedBefore() {
        // the preference store outlives other tests' applications: the agreement was given before
        DzApplication.prefs.put(ResourceUtils.getString(com.syrovia.common.DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    @Test
    public void turnedWheelReturnsTheChosenOption() {
        DzListViewActivity activity = Robolectric.buildActivity(DzListViewActivity.class).setup().get();
        final List<String> speeds = Arrays.asList("1", "2", "3", "4", "5");
        final List<String> chosen = new ArrayList<>();
        // The listener uses only o1, the first column's chosen position, as an index into speeds;
        // setSelectOptions(1) starts the wheel on "2".
        OptionsPickerView<String> picker = new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> chosen.add(speeds.get(o1)))
                .setSelectOptions(1)
                .build();
        picker.setNPicker(speeds, null, null);
        picker.show();
        assertTrue(picker.isShowing());

        ViewGroup content = activity.findViewById(android.R.id.content);
        WheelView wheel = find(content, WheelView.class);
        assertNotNull(wheel);
        // Confirms the start position from setSelectOptions(1) before dragging, so the later 3
        // comes from the drag alone.
        assertEquals(1, wheel.getCurrentItem());

        // Dragging two rows up moves the selection from index 1 to 3, that is from "2" to "4",
        // which the listener must then report.
        dragUp(wheel, 2);
        assertEquals(3, wheel.getCurrentItem());

        // The confirm button is found by its text and clicked; the two asserts that follow expect
        // the listener to have run once and the picker to be dismissed.
        AlertViewTest.findText(content, ResourceUtils.getString(StringResources.DzCommon_confirm)).performClick();
        assertEquals(Arrays.asList("4"), chosen);
        assertFalse(picker.isShowing());
    }

    @Test
    public void turnedFirstColumnShowsItsOwnSecondColumn() {
        DzListViewActivity activity = Robolectric.buildActivity(DzListViewActivity.class).setup().get();
        final List<String> sizes = Arrays.asList("A4", "A5");
        // A4 has two sides and A5 has three, so the second wheel must change its entries when the
        // first one turns.
        final List<List<String>> sides = Arrays.asList(Arrays.asList("A4 portrait", "A4 landscape"), Arrays.asList("A5 portrait", "A5 landscape", "A5 folded"));
        final List<String> chosen = new ArrayList<>();
        // setSelectOptions(0, 1) starts on A4 and its second side, "A4 landscape".
        OptionsPickerView<String> picker = new OptionsPickerBuilder(activity, (o1, o2, o3, v) -> chosen.add(sides.get(o1).get(o2)))
                .setSelectOptions(0, 1)
                .build();
        picker.setPicker(sizes, sides, null);
        picker.show();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // find returns the first WheelView in depth-first order, and one row up moves it from A4
        // to A5; the expected "A5 portrait" means the second column went back to index 0 instead
        // of keeping index 1, which would be "A5 landscape".
        dragUp(find(content, WheelView.class), 1);
        AlertViewTest.findText(content, ResourceUtils.getString(StringResources.DzCommon_confirm)).performClick();
        assertEquals(Arrays.asList("A5 portrait"), chosen);
    }

    /** Drags the wheel up by these rows and lets it settle. */
    private static void dragUp(WheelView wheel, int rows) {
        // For rows = 2 and row height h: the finger goes down at y = 2h, moves to y = h and then
        // to y = 0, a drag of 2h upward over 800 ms of event time.
        float row = wheel.getItemHeight();
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 10, rows * row / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, 10, 0, 0));
        // Lets time pass between the last move and the release, whose event time is t + 1200, 400
        // ms after the last move.
        SystemClock.sleep(300);
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 10, wheel.getHeight() / 2f, 0));
        // Running the main looper lets the wheel finish settling on a row before getCurrentItem is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the view itself when it matches, else the first match among
     * its descendants in child order, else null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
