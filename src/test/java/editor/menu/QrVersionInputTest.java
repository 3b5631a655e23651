/*
 * One Robolectric test turns on DzApplication.testMode, opens the QR version row of a selected QR
 * code's menu, enters 99 and checks that the version stored is capped at 40.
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

import com.syrovia.common.DzApplication;

import org.junit.After;

import qrextraprops.QRPreviewProperty;

/** The QR version row (debuggable builds) refuses a version above 40: 99 becomes 40. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class QrVersionInputTest {

    /**
     * Resets testMode after each test, even a failed one, so other tests see the flag off.
     */
    @After
    public void releaseMode() {
        DzApplication.testMode = false;
    }

    @Test
    public void versionAbove40IsCappedAt40() {
        // The flag is set before the editor and the menu are built, so the version row is built
        // with the flag already on.
        DzApplication.testMode = true;
        DzActivity editor = editor();
        LabelControl label = label();
        QRCodeControl qr = (QRCodeControl) insert(label, "Qrcode");
        // The whole row view is clicked to open its input dialog, and 99 becomes version 40.
        show(editor, row(menu(editor, label, 0), QRPreviewProperty.class)).performClick();
        enter(editor, "99");
        assertEquals(40, qr.getVersion());
    }
}
