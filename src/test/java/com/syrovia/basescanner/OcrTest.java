package com.syrovia.basescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.syrovia.cloud.ocr.OCROnline;
import com.syrovia.cloud.ocr.OnResultListener;
import com.syrovia.cloud.ocr.model.OcrError;
import com.syrovia.weidacore.data.OCRNormalData;
import com.syrovia.weidacore.main.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * OCR of a photo (editor insert "OCR"): the picture goes to OCROnline as DzOcrActivity sends it
 * (accurate_basic, language auto-detect), over the ocr_host setting to the OCR stand-in; the lines
 * come back in words_result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class OcrTest {

    @Test
    public void photoTextComesBackLineByLine() throws Exception {
        OcrStandIn.start("SKU 20931", "Best before 2027-01-31");
        File photo = ScanSupport.qrPng("not read by OCR");

        String[] json = new String[1];
        String[] error = new String[1];
        OCROnline.Builder builder = new OCROnline.Builder().setMode("accurate_basic");
        Map<String, String> params = new HashMap<>();
        params.put("language_type", "auto_detect");
        builder.setParams(params);
        OCROnline.getInstance().newBuilder(builder).startRecognize(photo.getPath(), new OnResultListener<String>() {
            @Override
            public void onResult(String result) {
                json[0] = result;
            }

            @Override
            public void onError(OcrError e) {
                error[0] = e.getErrorMessage();
            }
        });
        ScanSupport.waitFor(() -> json[0] != null || error[0] != null);

        assertEquals(null, error[0]);
        OCRNormalData data = new Gson().fromJson(json[0], OCRNormalData.class);
        assertNotNull(data.words_result);
        List<String> lines = new ArrayList<>();
        for (OCRNormalData.LineData line : data.words_result) {
            lines.add(line.words);
        }
        assertEquals(List.of("SKU 20931", "Best before 2027-01-31"), lines);
    }
}
