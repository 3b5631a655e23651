package com.syrovia.editor;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.RectF;

import com.syrovia.common.SVGParser;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every kind of control the editor's insert panel offers is created, laid out and drawn. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ControlRenderTest {

    private static final String[] TAGS = {"Text", "Barcode", "Qrcode", "Line", "Rectangle", "Time", "ArcText", "Table", "Image"};

    @Test
    public void eachControlKindIsCreatedPlacedAndDrawn() {
        LabelControl label = LabelTestSupport.newLabel(50f, 30f);
        for (String tag : TAGS) {
            BaseControl control = label.createControl(tag);
            assertNotNull("createControl(" + tag + ")", control);
            control.setX(2f);
            control.setY(3f);
            if (control instanceof ContentControl && !tag.equals("Time") && !tag.equals("Image")) {
                ((ContentControl) control).setContent("6901234567892");
            }
            assertTrue(tag + " added", label.addChild(control));
            assertTrue(tag + " has a size", control.getWidthValue() > 0 && control.getHeightValue() > 0);
        }
        assertEquals(TAGS.length, label.getChildCount());

        Bitmap bitmap = label.renderBitmap(true);
        assertNotNull(bitmap);
        // 50 x 30 mm at the printer resolution the settings use: wider than high, both non-empty
        assertTrue(bitmap.getWidth() > bitmap.getHeight());
        assertTrue(bitmap.getHeight() > 0);
    }

    @Test
    public void refusedEan13ContentLeavesTheLabelDrawn() {
        LabelControl label = LabelTestSupport.newLabel(50f, 30f);
        for (String content : new String[] {"12345", "AB-77", "690123456789"}) {
            BarcodeControl barcode = (BarcodeControl) label.createControl("Barcode");
            barcode.setBarcodeType(BarcodeControl.BarcodeType.EAN13);
            barcode.setContent(content);
            label.addChild(barcode);
        }
        Bitmap bitmap = label.renderBitmap(true);
        assertNotNull(bitmap);
        // the refused contents are drawn as Code 128 (79 and 90 modules), the EAN-13 after them (its check digit added for the digit row) as well
        String drawn = shadowOf(bitmap).getDescription();
        assertTrue(drawn, drawn.contains("Bitmap (79 x 1)") && drawn.contains("Bitmap (90 x 1)") && drawn.contains("Bitmap (95 x 1)"));
    }

    /** An SVG border's path data with quadratic curves (Q, T and their relative forms) and repeated coordinates is followed to its end. */
    @Test
    public void svgBorderPathFollowsQuadraticCurves() throws Exception {
        Method doPath = SVGParser.class.getDeclaredMethod("doPath", String.class);
        doPath.setAccessible(true);
        Path path = (Path) doPath.invoke(null, "M10 10 q40 -8 80 0 T170 10 250 10 h20 30 l0 40 Q130 58 10 50 z");
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(300f, bounds.right, 0.01f);
    }
}
