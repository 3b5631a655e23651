/*
 * Contract for choosing a font for a control through a listener and mapping a family name to a
 * Typeface.
 */
package app.editor.actions;

import android.graphics.Typeface;

import app.storage.GlobalManager2;

import com.syrovia.editor.label.control.BaseControl;

public interface FontProvider {
    boolean selectFont(BaseControl control, String text, GlobalManager2.SelectListener callback);
    Typeface getFontTypeface(BaseControl control, String fontFamily);
}
