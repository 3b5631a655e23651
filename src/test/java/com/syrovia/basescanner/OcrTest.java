package com.syrovia.basescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.resources2.StringIds;
import app.resources2.ViewIds;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.data.InsertInfo;
import com.syrovia.weidacore.main.DzImageCropActivity;
import com.syrovia.weidacore.main.DzOcrActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.view.camera.OCRCameraView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * OCR of a photo (editor insert "OCR"): a photo taken with the camera or picked from the album is cropped, DzOcrActivity
 * sends it to OCROnline (accurate_basic, language auto-detect) over the ocr_host setting to the OCR
 * stand-in, and the lines it reads fill the edit box; confirming returns the text for insertion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class OcrTest {

    @Test
    public void photoTextFillsTheBoxAndIsInsertedOnConfirm() throws Exception {
        // Each start rewrites the text file, so these lines are what this photo reads as.
        OcrStandIn.start("SKU 20931", "Best before 2027-01-31");
        Object[] inserted = new Object[1];
        DzOcrActivity ocr = ocrOfAPhoto(inserted, false);

        assertEquals("SKU 20931\nBest before 2027-01-31", ((EditText) ocr.findViewById(ViewIds.edittext_view)).getText().toString());
        // The title option confirms: the callback gets an InsertInfo with the box's text and the
        // screen finishes.
        ocr.onTitleOptionClick(null);
        assertNotNull("nothing inserted", inserted[0]);
        assertEquals("SKU 20931\nBest before 2027-01-31", ((InsertInfo) inserted[0]).mContent);
        assertTrue(ocr.isFinishing());
    }

    @Test
    public void photoWithNoTextGivesNothingToMakeACodeOf() throws Exception {
        // No lines: the text file is empty, so the reading is empty.
        OcrStandIn.start(); // the service finds no words in the photo picked from the album
        DzOcrActivity ocr = ocrOfAPhoto(new Object[1], true);

        assertEquals("", ((EditText) ocr.findViewById(ViewIds.edittext_view)).getText().toString());
        // With an empty box the code view shows the invalid tip and hides the label view.
        ocr.onBarcodeViewClick(null);
        TextView tip = ocr.findViewById(ViewIds.not_support_tip_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(ResourceUtils.getString(StringIds.wd_invalid), tip.getText().toString());
        assertEquals(View.GONE, ocr.findViewById(ViewIds.labelView).getVisibility());
    }

    /**
     * Opens the OCR screen, takes a photo with its camera (or picks it through the album button),
     * crops it as shown and waits for the reading.
     */
    private static DzOcrActivity ocrOfAPhoto(Object[] inserted, boolean fromAlbum) throws Exception {
        // A set-up host to launch from; the OCR screen reports back through the callback, not
        // through a result.
        Activity host = Robolectric.buildActivity(DzActivity.class).setup().get();
        DzOcrActivity.launch(host, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                inserted[0] = data;
            }
        });
        DzOcrActivity ocr = ScanSupport.nextStarted(host, DzOcrActivity.class);
        // Runs the OCR screen's posted start-up work before its camera view is looked up.
        ScanSupport.idle();

        OCRCameraView camera = ocr.findViewById(ViewIds.layout_ocr_camera);
        File photo = ScanSupport.qrPng("not read by OCR");
        if (fromAlbum) {
            ((ViewGroup) camera.getChildAt(1)).getChildAt(0).performClick();
            // The album button starts a picker for a result; answering it with the photo's file
            // URI stands for the user's pick.
            ShadowActivity.IntentForResult picker = shadowOf(ocr).getNextStartedActivityForResult();
            shadowOf(ocr).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        } else {
            ScanSupport.takePicture(camera, photo);
        }
        DzImageCropActivity crop = ScanSupport.nextStarted(ocr, DzImageCropActivity.class);
        // Taken before the crop is confirmed, so the wait only accepts a dialog shown after this
        // point.
        Dialog before = ShadowDialog.getLatestDialog();
        crop.findViewById(ViewIds.title_opttext).performClick();
        assertTrue("the crop screen closes with the cropped photo", crop.isFinishing());
        // the loading dialog shows (posted) while the photo is read, and closes with the answer of the OCR thread
        ScanSupport.waitFor(() -> {
            Dialog loading = ShadowDialog.getLatestDialog();
            // A dialog newer than before that no longer shows means the loading ended and the OCR
            // answer reached the main thread.
            return loading != null && loading != before && !loading.isShowing();
        });
        return ocr;
    }
}
