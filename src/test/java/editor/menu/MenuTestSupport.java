package editor.menu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.view.menu.MenuAdapter;

import org.robolectric.Robolectric;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * The editor's property panel as EditorPropListFragment drives it: a label with one selected
 * control, a ControlMenuBuilder for one tab, and a row of it shown in the activity window, where
 * taps and dialog input reach the control.
 */
public final class MenuTestSupport {
    private MenuTestSupport() {
    }

    public static void idle() {
        // Runs the main-looper tasks that are due, so clicks, dialog shows and fragment commits
        // posted by the code under test have happened before a test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DzActivity editor() {
        // Stored before the activity is built, so its setup already finds isFirstStart false.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        // setup() takes the activity through create, start, post-create and resume; visible() then
        // attaches its window, so views that show() adds get laid out and can be clicked.
        return Robolectric.buildActivity(DzActivity.class).setup().visible().get();
    }

    public static LabelControl label() {
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(50f);
        label.setLabelHeight(30f);
        return label;
    }

    /** Inserts a control of the insert panel's kind and selects it. */
    public static BaseControl insert(LabelControl label, String tag) {
        BaseControl control = label.createControl(tag);
        label.addChild(control);
        // The menu is built for the current selection, so the control must be selected before
        // menu() is called.
        label.getSelectionManager().select(control);
        return control;
    }

    /** The property menu of the selection for one tab, built and bound as the fragment does. */
    public static ControlMenuBuilder menu(DzActivity editor, LabelControl label, int tab) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("BARCODE_TYPE_NEW_UI", false);
        // The tab is passed as RADIO_BUTTON_INDEX; every test here asks for tab 0.
        bundle.putInt("RADIO_BUTTON_INDEX", tab);
        ControlMenuBuilder builder = new ControlMenuBuilder(editor, label, bundle);
        MenuAdapter adapter = builder.buildMenu();
        adapter.bindActivity(editor);
        return builder;
    }

    /**
     * Gives the first row of the type, searching the sections in order, or null when the menu has
     * no such row; tests rely on the null to show that a row is absent.
     */
    public static <T extends ControlMenuItem> T row(ControlMenuBuilder builder, Class<T> type) {
        for (PropertyContext section : builder.sections) {
            for (ControlMenuItem item : section.items) {
                if (type.isInstance(item)) {
                    return type.cast(item);
                }
            }
        }
        return null;
    }

    /** Shows the row's view in the editor window, so its listeners are attached. */
    public static View show(DzActivity editor, ControlMenuItem row) {
        // Each call adds a further panel to the window, and rows shown earlier stay attached.
        LinearLayout panel = new LinearLayout(editor);
        panel.setOrientation(LinearLayout.VERTICAL);
        editor.addContentView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View view = row.getMenuItem().getViewAndAdd(panel);
        idle();
        return view;
    }

    /** Taps segment i of a row with text or image segments. */
    public static void tapSegment(View rowView, int i) {
        View separate = rowView.findViewById(ViewIds.listitem_separate);
        // A row draws its segments either as an IOSSeparateView or as a plain ViewGroup whose
        // children are the segments; i counts from 0 in both.
        if (separate instanceof IOSSeparateView) {
            ((IOSSeparateView) separate).getSeparateView(i).performClick();
        } else {
            ((ViewGroup) separate).getChildAt(i).performClick();
        }
        idle();
    }

    /** Types into the input dialog the row opened and confirms it. */
    public static void enter(DzActivity editor, String text) {
        // Idles first because the dialog fragment is committed later than the tap that asked for
        // it; until then findFragmentByTag gives null.
        idle();
        DialogFragment f = (DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("InputDialog");
        Dialog d = f.getDialog();
        // A DialogFragment that shows no dialog keeps its content in the fragment's own view, so
        // both places are covered.
        View dialog = d != null ? d.getWindow().getDecorView() : f.getView();
        ((EditText) dialog.findViewById(ViewIds.view_edittext1)).setText(text);
        dialog.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        // Idles again so that the effects of the confirm button have happened before the caller
        // checks the control.
        idle();
    }
}
