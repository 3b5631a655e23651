/*
 * One Robolectric test uses MenuTestSupport to build the editor's property menu for a selected
 * barcode, then for a QR code, and taps a segment of one row for each. The text-position segment
 * must change the barcode's text position, and segment 3 of the error-correction row must set the
 * QR code's level to High.
 */
package editor.menu;

import static editor.menu.MenuTestSupport.*;
import static org.junit.Assert.*;

import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewIds;
import com.syrovia.editor.label.control.*;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.label.qrmenu.EccLevelMenu;
import barcodeprops.BarcodeCheckMenu;

/** Barcode or QR code selected: the text-position and error-correction rows change the code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CodeMenuTest {

    @Test
    public void textPositionAndEccLevelRowsChangeTheCodes() {
        DzActivity editor = editor();
        LabelControl label = label();
        BarcodeControl barcode = (BarcodeControl) insert(label, "Barcode");
        // Chooses a position other than the current one (2 if it is 1, otherwise 1), so the
        // assertion proves the tap changed it.
        int position = barcode.getTextPosition() == 1 ? 2 : 1;
        tapSegment(show(editor, row(menu(editor, label, 0), BarcodeCheckMenu.class)), position);
        assertEquals(position, barcode.getTextPosition());

        // Clearing the selection leaves only the QR code selected, so the next menu is built for
        // it alone.
        label.getSelectionManager().clearSelection();
        QRCodeControl qr = (QRCodeControl) insert(label, "Qrcode");
        tapSegment(show(editor, row(menu(editor, label, 0), EccLevelMenu.class)), 3);
        assertEquals(QRCodeControl.EccLevel.High, qr.getEccLevel());
    }
}
