package com.syrovia.editor;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.data.ImportResult;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Random;

import javax.imageio.ImageIO;

/** A label file is saved and reopened with the same controls and values; edits undo and redo. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LabelFileUndoTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savedLabelReopensWithSameControls() throws Exception {
        LabelControl label = LabelTestSupport.newLabel(60f, 40f);
        label.setLabelName("Shelf tag");
        TextControl text = (TextControl) label.createControl("Text");
        text.setContent("Milk 1L");
        text.setX(4f);
        text.setY(5f);
        label.addChild(text);
        BarcodeControl barcode = (BarcodeControl) label.createControl("Barcode");
        barcode.setContent("6901234567892");
        label.addChild(barcode);
        QRCodeControl qr = (QRCodeControl) label.createControl("Qrcode");
        qr.setContent("https://example.com/p/7");
        label.addChild(qr);

        File file = new File(tmp.getRoot(), "shelf.wdfx");
        assertTrue(label.saveToFile(file.getPath(), false));

        LabelControl reopened = LabelControl.loadLabel(file.getPath(), new LabelViewSettings(true));
        assertNotNull(reopened);
        assertEquals("Shelf tag", reopened.getLabelName());
        assertEquals(60f, reopened.getWidth(), 0.001f);
        assertEquals(40f, reopened.getHeight(), 0.001f);
        assertEquals(3, reopened.getChildCount());
        TextControl t = (TextControl) reopened.getChild(0);
        assertEquals("Milk 1L", t.getContent());
        assertEquals(4f, t.getX(), 0.001f);
        assertEquals(5f, t.getY(), 0.001f);
        assertEquals("6901234567892", ((BarcodeControl) reopened.getChild(1)).getContent());
        assertEquals("https://example.com/p/7", ((QRCodeControl) reopened.getChild(2)).getContent());
    }

    @Test
    public void editsUndoAndRedo() throws Exception {
        LabelControl label = LabelTestSupport.newLabel(50f, 30f);
        TextControl text = (TextControl) label.createControl("Text");
        text.setContent("before");
        label.addChild(text);
        LabelView view = openInEditor(label, "undo.wdfx");
        TextControl shown = (TextControl) view.getLabelControl().getChild(0);
        assertFalse(view.canUndo());

        shown.setContent("after");
        LabelTestSupport.idle();
        assertTrue(view.canUndo());
        view.undo();
        LabelTestSupport.idle();
        assertEquals("before", ((TextControl) view.getLabelControl().getChild(0)).getContent());
        assertTrue(view.canRedo());
        view.redo();
        LabelTestSupport.idle();
        assertEquals("after", ((TextControl) view.getLabelControl().getChild(0)).getContent());
    }

    @Test
    public void newImageOfALabelWithBracketsInItsNameDoesNotReuseAFile() throws Exception {
        LabelControl label = LabelTestSupport.newLabel(40f, 30f);
        assertTrue(label.saveToFile(new File(tmp.getRoot(), "Shelf (2).wdfx").getPath(), false));
        assertTrue(new File(tmp.getRoot(), "Shelf (2).1.png").createNewFile());
        assertEquals(new File(tmp.getRoot(), "Shelf (2).2.png").getPath(), label.newImageFileName(".png"));
    }

    @Test
    public void importedImageWhoseCopyIsNoSmallerKeepsItsBitmap() throws Exception {
        LabelControl label = LabelTestSupport.newLabel(40f, 30f);
        assertTrue(label.saveToFile(new File(tmp.getRoot(), "photo.wdfx").getPath(), false));
        ImageControl image = (ImageControl) label.createControl("Image");
        label.addChild(image);
        // a 200 x 200 noise picture: over 60 KB, and saving it again gives no smaller file
        BufferedImage noise = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        File photo = tmp.newFile("noise.png");
        ImageIO.write(noise, "png", photo);
        assertTrue(photo.length() > 61440);

        ImportResult result = image.loadImageFile(photo.getPath());
        assertNotNull(result);
        assertFalse("the imported bitmap is still usable", result.bitmap.isRecycled());
    }

    @Test
    public void bringingAControlToTheTopIsUndone() throws Exception {
        LabelControl label = LabelTestSupport.newLabel(50f, 30f);
        for (String content : new String[]{"a", "b"}) {
            TextControl text = (TextControl) label.createControl("Text");
            text.setContent(content);
            label.addChild(text);
        }
        LabelView view = openInEditor(label, "layers.wdfx");
        LabelControl shown = view.getLabelControl();
        assertTrue(shown.getChildren2().moveToEnd(shown.getChild(0)));
        LabelTestSupport.idle();
        assertEquals("a", ((TextControl) shown.getChild(1)).getContent());
        assertTrue(view.canUndo());
        view.undo();
        LabelTestSupport.idle();
        assertEquals("a", ((TextControl) view.getLabelControl().getChild(0)).getContent());
    }

    /** Saves the label under this name and opens the file in an editable LabelView, as the editor does. */
    private LabelView openInEditor(LabelControl label, String name) {
        File file = new File(tmp.getRoot(), name);
        assertTrue(label.saveToFile(file.getPath(), false));
        LabelView view = new LabelView(RuntimeEnvironment.getApplication());
        view.setEditable(true);
        assertTrue(view.loadLabelFromName(file.getPath()));
        return view;
    }
}
