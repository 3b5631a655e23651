/*
 * Shows AlertView alerts and action sheets inside a Robolectric DzListViewActivity, taps their
 * buttons and checks what reaches the click listener. Every pick is collected in a list, so both
 * the number of callbacks and each position can be asserted. findText walks the view tree
 * depth-first to a label. It returns the clickable row above the label, so performClick reaches
 * the alert's handler. agreedBefore clears the first-start flag before each activity is built.
 */
package com.syrovia.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.alertView.view.AlertView;

import java.util.ArrayList;
import java.util.List;

import com.syrovia.common.DzApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An AlertView with buttons is shown over the screen and hands back the button that was tapped. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class AlertViewTest {

    @Before
    public void agreedBefore() {
        // the preference store outlives other tests' applications: the agreement was given before
        DzApplication.prefs.put(ResourceUtils.getString(com.syrovia.common.DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    @Test
    public void alertReturnsTheTappedButton() {
        DzListViewActivity activity = Robolectric.buildActivity(DzListViewActivity.class).setup().get();
        final List<Integer> chosen = new ArrayList<>();
        // Cancel is passed on its own and "Delete" is the only entry of the first button array, so
        // tapping it should report position 0.
        AlertView alert = new AlertView("Delete template", "The template is removed from this phone.", "Cancel",
                new String[]{"Delete"}, null, activity, AlertView.Style.Alert, (o, position) -> chosen.add(position));
        alert.show();
        assertTrue(alert.isShowing());

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertNotNull(findText(content, "The template is removed from this phone."));
        assertNotNull(findText(content, "Cancel"));
        // findText hands back the clickable ancestor of the label, not the bare TextView, so this
        // click fires the alert's listener.
        findText(content, "Delete").performClick();

        // Exactly one callback is expected; after dismissal the label is detached from the
        // content, so findText returns null.
        assertEquals(1, chosen.size());
        assertEquals(0, (int) chosen.get(0));
        assertFalse(alert.isShowing());
        assertEquals(null, findText(content, "Delete"));
    }

    @Test
    public void actionSheetCancelReturnsCancelPosition() {
        DzListViewActivity activity = Robolectric.buildActivity(DzListViewActivity.class).setup().get();
        final List<Integer> chosen = new ArrayList<>();
        // Title, message and the first button array are null; "Choose from album" is index 1 of
        // the second array.
        AlertView sheet = new AlertView(null, null, "Cancel", null, new String[]{"Take photo", "Choose from album"},
                activity, AlertView.Style.ActionSheet, (o, position) -> chosen.add(position));
        sheet.show();
        ViewGroup content = activity.findViewById(android.R.id.content);
        findText(content, "Choose from album").performClick();
        assertEquals(1, (int) chosen.get(0));

        // The first pick dismissed the sheet, so it is shown again; this second callback lands at
        // index 1 of chosen.
        sheet.show();
        findText(content, "Cancel").performClick();
        assertEquals(AlertView.CANCELPOSITION, (int) chosen.get(1));
        assertFalse(sheet.isShowing());
    }

    /** The view to tap for a text: the button row holding the label, or the label itself. */
    static View findText(View view, String text) {
        // contentEquals compares characters, so a styled CharSequence label still matches the
        // plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // A label with its own listener, or one whose parent is not a View (the window root),
            // is returned as is; otherwise the search climbs.
            return view.hasOnClickListeners() || !(view.getParent() instanceof View) ? view : clickableAncestor(view);
        }
        if (view instanceof ViewGroup) {
            // Children are searched in order and the first hit wins, so with duplicate text the
            // earliest match in the tree is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View clickableAncestor(View view) {
        View v = view;
        // Climbs one parent at a time until a view with click listeners is found, stopping where
        // the parent is no longer a View.
        while (v != null && !v.hasOnClickListeners()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        // With no clickable ancestor the label itself is returned, so callers still get a view.
        return v != null ? v : view;
    }
}
