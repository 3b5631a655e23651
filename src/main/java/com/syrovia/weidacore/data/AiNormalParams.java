/*
 * Applies OCR text lines and ZXing QR and barcode results to a label, either by overwriting the
 * text of existing content controls whose area contains a recognized line's centre, or by adding
 * new text, QR code and barcode controls. Positions come from image pixel coordinates scaled into
 * label units by the ratio of label size to bitmapWidth and bitmapHeight, so those inherited
 * fields must be set to the image size before either path runs. parseData builds the OCR data from
 * JSON with Gson, and the constructor only stores the three results, any of which may be null.
 */
package com.syrovia.weidacore.data;

import android.graphics.PointF;
import android.graphics.Rect;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AiNormalParams extends AIParams {
    private final OCRNormalData data;
    private final Result barcodeResults;
    private final Result qrcodeResults;

    @Override
    public void changeContent(LabelControl labelControl) {
        // Starts the recursive walk at the label itself, which serves both as the root of the tree
        // and as the source of the scaling size.
        changeContent(labelControl, labelControl);
    }

    @Override
    public void insertNewControl(LabelControl labelControl) {
        if (labelControl == null) {
            return;
        }
        float labelWidth = labelControl.getWidth();
        float labelHeight = labelControl.getHeight();
        List<OCRNormalData.LineData> words_results = this.data == null ? null : this.data.words_result;
        // QR and barcode controls are added only inside this branch, so when there are no OCR
        // lines nothing is inserted, even if codes were found.
        if (words_results != null && !words_results.isEmpty()) {
            for (OCRNormalData.LineData words_result : words_results) {
                TextControl textControl = (TextControl) labelControl.createControl("Text");
                textControl.setContent(words_result.words);
                // Scales image pixels to label units; for example a label 50 wide, a bitmap 1000
                // wide and a left of 200 give x = 50 * 200 / 1000 = 10.
                textControl.setX(labelWidth * words_result.location.left / bitmapWidth);
                textControl.setY(labelHeight * words_result.location.top / bitmapHeight);
                textControl.setWidth(labelWidth * words_result.location.width / bitmapWidth);
                textControl.setHeight(labelHeight * words_result.location.height / bitmapHeight);
                textControl.setAutoReturnMode(FontControl.AutoReturnMode.Word);
                textControl.setAutoHeight(false);
                // Each control goes to index 0, so later insertions come before earlier ones: the
                // barcode ends up first, then the QR code, then the text lines in reverse order.
                labelControl.insertChild(0, textControl);
            }
            if (this.qrcodeResults != null) {
                String text = this.qrcodeResults.getText();
                ResultPoint[] resultPoints = this.qrcodeResults.getResultPoints();
                // Takes the bounding box of all result points; for points (10,20), (110,20) and
                // (10,120) this gives left 10, right 110, top 20, bottom 120, so width and height
                // are both 100.
                if (resultPoints != null && resultPoints.length > 0) {
                    ResultPoint resultPoint = resultPoints[0];
                    float left = resultPoint.getX();
                    float right = resultPoint.getX();
                    float top = resultPoint.getY();
                    float bottom = resultPoint.getY();
                    if (resultPoints.length > 1) {
                        for (int i = 1; i < resultPoints.length; i++) {
                            ResultPoint point = resultPoints[i];
                            left = Math.min(left, point.getX());
                            right = Math.max(right, point.getX());
                            top = Math.min(top, point.getY());
                            bottom = Math.max(bottom, point.getY());
                        }
                    }
                    float width = right - left;
                    float height = bottom - top;
                    QRCodeControl qrcodeControl = (QRCodeControl) labelControl.createControl("Qrcode");
                    qrcodeControl.setContent(text);
                    qrcodeControl.setX(labelWidth * left / bitmapWidth);
                    qrcodeControl.setY(labelHeight * top / bitmapHeight);
                    // Uses the larger of the scaled width and height as the single size, so the QR
                    // control is square and covers both extents.
                    float w = Math.max(width * labelWidth / bitmapWidth, height * labelHeight / bitmapHeight);
                    qrcodeControl.setWidth(w);
                    labelControl.insertChild(0, qrcodeControl);
                }
            }
            // A barcode result whose format is QR_CODE is skipped, so only linear and other non-QR
            // formats produce a barcode control.
            if (this.barcodeResults != null && this.barcodeResults.getBarcodeFormat() != BarcodeFormat.QR_CODE) {
                String text = this.barcodeResults.getText();
                ResultPoint[] resultPoints = this.barcodeResults.getResultPoints();
                // With no result points the box stays at zero, giving a zero-width barcode at the
                // label origin.
                float left = 0, right = 0, top = 0, bottom = 0;
                if (resultPoints != null && resultPoints.length > 0) {
                    ResultPoint resultPoint = resultPoints[0];
                    left = resultPoint.getX();
                    right = resultPoint.getX();
                    top = resultPoint.getY();
                    bottom = resultPoint.getY();
                    if (resultPoints.length > 1) {
                        for (int i = 1; i < resultPoints.length; i++) {
                            ResultPoint point = resultPoints[i];
                            left = Math.min(left, point.getX());
                            right = Math.max(right, point.getX());
                            top = Math.min(top, point.getY());
                            bottom = Math.max(bottom, point.getY());
                        }
                    }
                }
                float width = right - left;
                BarcodeControl barcodeControl = (BarcodeControl) labelControl.createControl("Barcode");
                barcodeControl.setContent(text);
                barcodeControl.setX(labelWidth * left / bitmapWidth);
                barcodeControl.setY(labelHeight * top / bitmapHeight);
                float w = labelWidth * width / bitmapWidth;
                barcodeControl.setWidth(w);
                // Height is a third of the width; a scaled width of 30 gives a height of 10.
                barcodeControl.setHeight(w / 3.0f);
                barcodeControl.setTextPosition(0);
                labelControl.insertChild(0, barcodeControl);
            }
        }
    }

    /**
     * Stores the results as given; every use below checks for null before reading them.
     */
    public AiNormalParams(Result qrcodeResults, Result barcodeResults, OCRNormalData data) {
        this.qrcodeResults = qrcodeResults;
        this.barcodeResults = barcodeResults;
        this.data = data;
    }

    /**
     * Any parse error is caught and printed, and null is returned, so callers must handle a null
     * result.
     */
    public static OCRNormalData parseData(String json) {
        Gson gson;
        try {
            gson = new Gson();
            return gson.fromJson(json, OCRNormalData.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks the control tree, sending content controls to the overload below and recursing into
     * each child of a container; other control kinds are ignored.
     */
    private void changeContent(LabelControl labelControl, BaseControl baseControl) {
        if (baseControl == null) {
            return;
        }
        if (baseControl instanceof ContentControl) {
            // The cast picks the ContentControl overload instead of calling this method again.
            changeContent(labelControl, (ContentControl) baseControl);
        } else if (baseControl instanceof ContainerControl) {
            ContainerControl containerControl = (ContainerControl) baseControl;
            ContainerControl.ChildList dzChildren = containerControl.getChildren2();
            List<Object> baseControls = dzChildren.getItems();
            if (baseControls != null && !baseControls.isEmpty()) {
                for (BaseControl child : (List<BaseControl>) (List) baseControls) {
                    changeContent(labelControl, child);
                }
            }
        }
    }

    private void changeContent(LabelControl labelControl, ContentControl contentControl) {
        if (contentControl == null) {
            return;
        }
        if (this.data == null || this.data.words_result == null || this.data.words_result.isEmpty()) {
            return;
        }
        if (labelControl == null) {
            return;
        }
        float labelWidth = labelControl.getWidth();
        float labelHeight = labelControl.getHeight();
        // Iterates over a copy of the OCR lines taken at the start of the call.
        ArrayList<OCRNormalData.LineData> lineDatas = new ArrayList<OCRNormalData.LineData>(this.data.words_result);
        for (OCRNormalData.LineData lineData : lineDatas) {
            // Converts the line's box to label units and truncates each edge to int; with a bitmap
            // 1000 wide, a label 50 wide, left 100 and width 200, the rect spans x 5 to 15 and its
            // centre x is 10.
            Rect rect = new Rect((int)((float)lineData.location.left * labelWidth / this.bitmapWidth), (int)((float)lineData.location.top * labelHeight / this.bitmapHeight), (int)((float)(lineData.location.left + lineData.location.width) * labelWidth / this.bitmapWidth), (int)((float)(lineData.location.top + lineData.location.height) * labelHeight / this.bitmapHeight));
            PointF pointF = new PointF();
            pointF.x = ((float)rect.left + (float)rect.right) / 2.0f;
            pointF.y = ((float)rect.top + (float)rect.bottom) / 2.0f;
            BaseControl.HitTestResult result = contentControl.hitTest(pointF);
            // Every line whose centre falls inside the control overwrites its content, so when
            // several lines match, the last one in list order wins.
            if (result == null) continue;
            if (result.position != BaseControl.HitTestPosition.Inside) continue;
            contentControl.setContent(lineData.words);
        }
    }
}
