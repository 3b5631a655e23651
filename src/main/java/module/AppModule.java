package module;

import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;

import registry.TypeRegistry;

/**
 * The label types of the main program: registered at start so that labels can be read from files
 * and controls created by tag name (LabelControl.createControl).
 */
public final class AppModule {
    static {
        // Runs once, when AppModule is first initialized. Until then these types are not
        // registered, so this must happen before any label is read or any control created by tag
        // name.
        TypeRegistry.registerTypes(LabelControl.class, TextControl.class, BarcodeControl.class,
                QRCodeControl.class, LineControl.class, RectangleControl.class, DateTimeControl.class,
                ArcTextControl.class, ImageControl.class, LogoControl.class, TableControl.class);
    }

    private AppModule() {
    }
}
