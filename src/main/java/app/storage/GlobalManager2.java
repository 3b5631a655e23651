package app.storage;

import app.editor.actions.FontProvider;
import com.syrovia.editor.label.manager.GlobalManager;

/**
 * Adds font lookup to GlobalManager. The nested callbacks pass untyped objects.
 */
public interface GlobalManager2 extends GlobalManager, FontProvider
{
    interface Consumer
    {
        void accept(Object background);
    }

    interface SelectListener
    {
        void accept(Object data);

        void acceptPair(Object background, Object image);
    }
}
