/*
 * Robolectric tests for the menu list views. One test hands a page to DzListViewActivity.show,
 * builds the started activity from the intent that call recorded, and checks the adapter's item
 * count, the visible texts, and that clicking a row reaches that row's onClick. The other adds a
 * check-box item to a plain panel and checks that a value set later reaches the box once the main
 * looper runs. Both tests walk the view tree with collectTexts and rowShowing, which read only
 * visible TextViews.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.syrovia.view.menu.ItemCheckBoxValue;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.syrovia.common.DzApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** A settings page built with ItemsBuilder in DzListViewActivity shows its groups and rows; a tap reaches the row; a row shows a value set in code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class MenuListTest {

    @Before
    public void agreedBefore() {
        // the preference store outlives other tests' applications: the agreement was given before
        DzApplication.prefs.put(ResourceUtils.getString(com.syrovia.common.DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    /** A page as the settings screens write them: a ListViewCallback that fills the list once the screen is created. */
    static class PrintSettingsPage extends ListViewCallback {
        /**
         * Names of the rows whose onClick ran, in tap order; the test reads it after performClick.
         */
        final List<String> tapped = new ArrayList<>();

        PrintSettingsPage() {
            super(null);
        }

        @Override
        public void onCreate(DzActivity activity, Bundle savedInstanceState) {
            // Calls the base onCreate before setItems; the test later expects page.activity and
            // page.listView to hold the activity and its list.
            super.onCreate(activity, savedInstanceState);
            // Builds two groups: Printer with two rows and a footer text, and About with one row
            // and no footer text; setItems hands the builder to the page.
            ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
            builder.beginGroup("Printer");
            builder.add(row("Darkness", "8"));
            builder.add(row("Speed", "3"));
            builder.endGroup("Used by the next print");
            builder.beginGroup("About");
            builder.add(row("Version", "2.1"));
            builder.endGroup();
            setItems(builder);
        }

        /**
         * Each row is an anonymous NameValueItem whose onClick records its own name, so a tap can
         * be traced back to the row that received it.
         */
        private NameValueItem row(final String name, String value) {
            return new NameValueItem(null, name, value) {
                @Override
                public void onClick(View v) {
                    tapped.add(name);
                }
            };
        }
    }

    @Test
    public void groupsAndRowsAreShownAndATapReachesTheRow() {
        Application app = RuntimeEnvironment.getApplication();
        PrintSettingsPage page = new PrintSettingsPage();
        // Under Robolectric, show only records the start request, so the next lines read the
        // recorded intent and build the activity from it.
        DzListViewActivity.show(app, page);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("DzListViewActivity started", intent);

        DzListViewActivity activity = Robolectric.buildActivity(DzListViewActivity.class, intent).setup().get();
        // Drains the main looper so posted work, such as filling the list, has run before the list
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.activity == activity && page.listView != null);

        // each group: its header, its rows with a divider between them, its footer
        assertEquals(8, page.listView.getAdapter().getCount());
        // The 8 asserted above is 5 adapter items for Printer (header, two rows, one divider,
        // footer) plus 3 for About (header, row, footer).
        List<String> texts = new ArrayList<>();
        collectTexts(page.listView, texts);
        // Texts are matched by containment in one flat list, so neither their order nor which row
        // holds each text is checked here.
        for (String shown : new String[]{"Printer", "Darkness", "8", "Speed", "3", "Used by the next print", "About", "Version", "2.1"}) {
            assertTrue(shown + " shown in " + texts, texts.contains(shown));
        }

        // rowShowing returns the whole row view whose subtree shows Speed, not the TextView
        // itself; performClick returning true means a click listener is attached to that row.
        View speedRow = rowShowing(page.listView, "Speed");
        assertNotNull(speedRow);
        assertTrue(speedRow.performClick());
        assertEquals(1, page.tapped.size());
        assertEquals("Speed", page.tapped.get(0));
    }

    @Test
    public void checkBoxRowShowsAValueSetWhileItIsShown() {
        // A bare DzActivity hosts a LinearLayout so the item is tested outside any list adapter.
        DzActivity activity = Robolectric.buildActivity(DzActivity.class).setup().get();
        LinearLayout panel = new LinearLayout(activity);
        activity.setContentView(panel);
        ItemCheckBoxValue item = new ItemCheckBoxValue(null, "Selected", false);
        // The view returned by getViewAndAdd is searched for the check box by its id.
        CheckBox checkBox = item.getViewAndAdd(panel).findViewById(R.id.list_item_checkbox);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(checkBox.isChecked());

        item.setValue(true);
        // idleFor advances the main looper clock by 10 ms and runs what is due, so an update
        // posted with a delay of up to 10 ms also reaches the box.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(checkBox.isChecked());
    }

    /**
     * Depth-first in child order; only a TextView's own visibility is checked, so visible text
     * inside a hidden parent is still collected.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Checks only the direct children of list and returns the first whose texts include text, or
     * null when none does; for a ListView these are the rows currently laid out.
     */
    private static View rowShowing(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            if (texts.contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
