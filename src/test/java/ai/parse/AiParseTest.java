package ai.parse;

import android.app.Activity;

import app.resources2.ViewIds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syrovia.basescanner.OcrStandIn;
import com.syrovia.basescanner.ScanSupport;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.weidacore.main.DzImageCropActivity;
import com.syrovia.weidacore.main.DzTakePhotoActivity;
import com.syrovia.weidacore.main.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * AI parse of a photographed label (editor insert "AI"): the AI photo screen takes the photo with
 * its camera and crops it, and, as EditorFunctionFragment.runAiRecognition, AiParseHelper decodes
 * the photo's code itself and sends the photo to OCR (accurate, then table) through the OCR
 * stand-in; on an empty label it builds a text control per OCR line and a QR code control with the
 * code's content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AiParseTest {

    @Before
    @After
    public void noHelper() {
        // the helper is a singleton that keeps the activity of its first caller: each test starts
        // with its own, and leaves none that holds its screen
        ReflectionHelpers.setStaticField(AiParseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(AiParseHelper.class, "activity", null);
    }

    @Test
    public void photoOfALabelBecomesTextAndQrControls() throws Exception {
        OcrStandIn.start("Cable A-17", "Rack 3");
        // The photo carries a QR code with this content, which AiParseHelper decodes itself.
        File photo = ScanSupport.qrPng("https://scanlink.example/l/17");
        CmActivity editor = Robolectric.buildActivity(DzActivity.class).setup().get();
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(50);
        label.setLabelHeight(30);

        // An array so the callback lambda can set it. Null means the parse has not answered yet.
        Boolean[] parsed = new Boolean[1];
        AiParseHelper helper = AiParseHelper.getInstance(editor);
        helper.setManualMode(false);
        DzTakePhotoActivity.startTakePhoto(editor, "AI", new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object path) {
                helper.parse(label, (String) path, success -> parsed[0] = success);
            }
        });
        // The camera screen is built from the intent the editor started.
        DzTakePhotoActivity camera = ScanSupport.nextStarted(editor, DzTakePhotoActivity.class);
        ScanSupport.takePicture(camera.findViewById(ViewIds.layout_ocr_camera), photo);
        // Confirming the crop screen hands the photo path back through onOk, which starts the
        // parse.
        ScanSupport.nextStarted(camera, DzImageCropActivity.class).findViewById(ViewIds.title_opttext).performClick();
        // The answer arrives asynchronously. idle() then runs the posted UI work so the controls
        // are in place before they are read.
        ScanSupport.waitFor(() -> parsed[0] != null);
        ScanSupport.idle();

        assertTrue(parsed[0]);
        List<String> texts = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        // Only text and QR code controls are collected; any other child is ignored.
        for (Object control : label.getChildren2().getItems()) {
            if (control instanceof TextControl) texts.add(((TextControl) control).getContent());
            if (control instanceof QRCodeControl) codes.add(((QRCodeControl) control).getContent());
        }
        // each line is inserted at the front, so the last line comes first
        assertEquals(List.of("Rack 3", "Cable A-17"), texts);
        assertEquals(List.of("https://scanlink.example/l/17"), codes);
    }
}
