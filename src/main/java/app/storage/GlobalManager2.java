/*
 * Joins GlobalManager with FontProvider and nests two callback types: a one-argument consumer and
 * a listener with separate cancel and selection callbacks.
 */
package app.storage;

import app.editor.actions.FontProvider;
import com.syrovia.editor.label.manager.GlobalManager;

public interface GlobalManager2 extends GlobalManager, FontProvider
{
    interface Consumer
    {
        void accept(Object background);
    }

    interface SelectListener
    {
        void onCancel(Object data);

        void onSelected(Object background, Object image);
    }
}
