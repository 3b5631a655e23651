/*
 * Shows OCR output for editing and lets the user insert it as text, a CODE_128 barcode or a QR
 * code, previewed on a 40 by 40 label. start stores JSON content in the static ocrText with
 * ocrTextIsPlain false. initViews turns it into newline-separated lines through parseOcrText, and
 * each refreshPreview afterwards overwrites ocrText with the edit box text and marks it plain.
 * Re-recognition asks for the camera permission, and an activity result with request code 3 and
 * RESULT_OK sends the saved image file to OcrClient while a loading dialog is shown. The OK button
 * returns insertType and ocrText as an InsertInfo result.
 */
package com.syrovia.weida_label.main;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.common.LoadingHelper;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida_label.data.InsertInfo;
import com.syrovia.weida_label.data.OCRData;
import com.google.zxing.BarcodeFormat;
import com.google.gson.Gson;

import ext.tools.barcode.generator.BarcodeGenerator;
import ext.tools.barcode.generator.QrCodeGenerator;
import ext.vision.ocr.api.CameraFileUtils;
import ext.vision.ocr.api.OcrClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DzOcrActivity extends DzActivity {

    private TextView titleView;
    private TextView reOcrView;
    private TextView clearView;
    private TextView selectInsertTypeView;

    private ImageView textIconView;
    private TextView textTextView;

    private ImageView barcodeIconView;
    private TextView barcodeTextView;

    private ImageView qrcodeIconView;
    private TextView qrcodeTextView;

    private TextView notSupportTipView;
    EditText editText;

    private LabelView labelView;
    private LabelControl labelControl;
    private final String textType = "Text";
    private final String barcodeType = "Barcode";
    private final String qrcodeType = "Qrcode";
    /**
     * Selected output kind, always one of the three type strings and starting as text; it is
     * passed to createControl and returned as InsertInfo.mType.
     */
    private String insertType = textType;
    private final int defaultWidth = 40;
    private final int defaultHeight = 40;
    /**
     * Static, so it is shared by every instance and outlives the activity. It holds the JSON given
     * to start until the first refreshPreview, and the edited plain text after that.
     */
    private static String ocrText;
    /** True once ocrText holds plain text rather than the raw JSON. */
    private static boolean ocrTextIsPlain;

    /**
     * Must run after setContentView. It fills the edit box before attaching the watcher, and sizes
     * the label canvas to the 40 by 40 units that refreshPreview lays out against.
     */
    private void initViews(){
        /**绑定控件 */
        titleView = findViewById(R.id.title_mainname);
        editText = findViewById(R.id.edittext_view);
        // JSON from start is parsed into lines; text already made plain by an earlier
        // refreshPreview is shown as it is and not parsed again.
        editText.setText(ocrTextIsPlain ? ocrText : parseOcrText(ocrText));
        /**editText 的监听*/
        editText.addTextChangedListener(new OcrTextWatcher(this));
        // The layout's speak_view serves here as the re-recognize button.
        reOcrView = findViewById(R.id.speak_view);
        clearView = findViewById(R.id.clear_view);
        selectInsertTypeView = findViewById(R.id.select_insert_type_view);

        textIconView = findViewById(R.id.text_icon_view);
        textTextView = findViewById(R.id.text_text_view);
        barcodeIconView = findViewById(R.id.barcode_icon_view);
        barcodeTextView = findViewById(R.id.barcode_text_view);
        qrcodeIconView = findViewById(R.id.qrcode_icon_view);
        qrcodeTextView = findViewById(R.id.qrcode_text_view);
        notSupportTipView = findViewById(R.id.not_support_tip_view);

        labelView = findViewById(R.id.labelView);
        // The label view gets the shared global manager before its label control is fetched and
        // sized.
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelControl = labelView.getLabelControl();
        labelControl.setWidth(40f);
        labelControl.setHeight(40f);
    }

    /**
     * Uses the views bound in initViews, so it must run after that method.
     */
    private void initTexts(){
        titleView.setText(R.string.str_ocr);

        setTitleOption(ResourceUtils.getString(R.string.str_ok));

        reOcrView.setText(R.string.tip_identify_again);
        clearView.setText(R.string.str_clear);
        selectInsertTypeView.setText(R.string.tip_choose_type);

        textTextView.setText(R.string.str_text);
        barcodeTextView.setText(R.string.str_barcode);
        qrcodeTextView.setText(R.string.str_qrcode);
        notSupportTipView.setText(R.string.str_invalid);
        ((TextView)findViewById(R.id.bottom_tip)).setText(R.string.tip_effect_preview);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        initViews();
        initTexts();
        refreshPreview();
    }

    public void onReOcrClick(View view){
        // Requests the camera permission; what happens once it is granted or denied is left to
        // PermissionCallback.
        PermissionUtils.request(this, Manifest.permission.CAMERA,new PermissionCallback(this));
    }

    public void onClearClick(View view) {
        // Only empties the field; the preview itself is rebuilt only by refreshPreview.
        editText.setText("");
    }

    @Override
    public void onTitleOptionClick(View aView) {
        InsertInfo insertInfo = new InsertInfo();
        insertInfo.mType = insertType;
        // Returns the static ocrText, which holds the edit box text as of the latest
        // refreshPreview.
        insertInfo.mContent = ocrText;
        setActivityResult(insertInfo);
        finish();
    }

    public void onTextViewClick(View view) {
        insertType = textType;
        refreshPreview();
    }

    public void onBarcodeViewClick(View view) {
        insertType = barcodeType;
        refreshPreview();
    }

    public void onQrcodeViewClick(View view) {
        insertType = qrcodeType;
        refreshPreview();
    }

    /**
     * Same rebuild as the voice screen: the selector is redrawn, the label emptied, and one 32 by
     * 32 control of insertType placed at (4, 4) on the 40-unit canvas. Empty or unencodable
     * barcode or QR text hides the label and shows the invalid tip. Unlike that screen, it writes
     * the snapshot to the static ocrText.
     */
    final void refreshPreview(){
        // 文字类型
        if (StringUtils.equalsNullable(insertType, textType)){
            textIconView.setImageResource(R.drawable.ocr_confirm);
            textTextView.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            barcodeIconView.setImageResource(R.drawable.radio_unselected);
            barcodeTextView.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIconView.setImageResource(R.drawable.radio_unselected);
            qrcodeTextView.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        }
        // 条码类型
        else if (StringUtils.equalsNullable(insertType, barcodeType)){
            textIconView.setImageResource(R.drawable.radio_unselected);
            textTextView.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIconView.setImageResource(R.drawable.ocr_confirm);
            barcodeTextView.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            qrcodeIconView.setImageResource(R.drawable.radio_unselected);
            qrcodeTextView.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        }
        // 二维码类型
        else if (StringUtils.equalsNullable(insertType, qrcodeType)){
            textIconView.setImageResource(R.drawable.radio_unselected);
            textTextView.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIconView.setImageResource(R.drawable.radio_unselected);
            barcodeTextView.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIconView.setImageResource(R.drawable.ocr_confirm);
            qrcodeTextView.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
        }

        // From here on ocrText is plain text, so a later initViews shows it directly instead of
        // parsing it as JSON.
        ocrText = editText.getText().toString();
        ocrTextIsPlain = true;
        //清除控件列表
        labelControl.removeAllChildren();
        BaseControl newControl = labelControl.createControl(insertType);

        float offset = 4f;
        newControl.setX(offset);
        newControl.setY(offset);

        float lenW = 32f;
        newControl.setWidth(lenW);
        newControl.setHeight(lenW);

        if(StringUtils.equalsNullable(insertType, textType)) {
            TextControl textControl = (TextControl) newControl;
            if (StringUtils.isEmpty(ocrText)) {
                // Empty text is shown as a single space, so the text control never gets empty
                // content.
                textControl.setContent(" ");
            } else {
                textControl.setContent(ocrText);
            }
            textControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
            textControl.setAutoWrap(false);
            notSupportTipView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            labelControl.addChild(textControl);
        }
        else if (StringUtils.equalsNullable(insertType, barcodeType)){
            if (StringUtils.isEmpty(ocrText)){
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
            }
            // 条码可一些识别的内容较杂, 故需判断内容的解析合法性
            else {
                BarcodeControl barcodeControl = (BarcodeControl) newControl;
                BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;

                // Content must pass the CODE_128 validity check before it is set; otherwise the
                // label stays empty and hidden.
                if (!new BarcodeGenerator(barcodeFormat).isValidContent(ocrText)) {
                    labelView.setVisibility(View.GONE);
                    notSupportTipView.setVisibility(View.VISIBLE);
                } else {
                    notSupportTipView.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);

                    barcodeControl.setBarcodeType(0);
                    barcodeControl.setContent(ocrText);

                    labelControl.addChild(barcodeControl);
                }
            }
        }
        else if (StringUtils.equalsNullable(insertType, qrcodeType)){
            if (StringUtils.isEmpty(ocrText)){
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
            }
            // 二维码可以一些识别的内容较杂, 故需判断内容的解析合法性
            else {
                QRCodeControl qrcodeControl = (QRCodeControl) newControl;
                Map<String, Object> mHints = new HashMap<>();
                // The trial QR encoding uses the new control's own error-correction level and
                // margin; a null result from generate counts as unencodable.
                mHints.put("ERROR_CORRECTION", qrcodeControl.getErrorCorrectionLevel().toHintValue());
                mHints.put("MARGIN", qrcodeControl.getMargin().value());
                if (new QrCodeGenerator(mHints).generate(ocrText) == null) {
                    labelView.setVisibility(View.GONE);
                    notSupportTipView.setVisibility(View.VISIBLE);
                } else {
                    notSupportTipView.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);

                    qrcodeControl.setContent(ocrText);

                    labelControl.addChild(qrcodeControl);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
        super.onActivityResult(aRequestCode, aResultCode, aData);

        // Only request code 3 with RESULT_OK starts recognition; other codes and cancelled results
        // do nothing here.
        if (aRequestCode == 3) {
            if (aResultCode == Activity.RESULT_OK) {
                // The loading dialog is shown before the upload starts and is handed to
                // OcrUploadCallback together with this activity.
                Dialog dialog = LoadingHelper.create(DzOcrActivity.this, "");
                dialog.show();
                // Recognition reads the file at the path returned by CameraFileUtils.getSaveFile
                // for the application context.
                OcrClient.recognize(DzOcrActivity.this, CameraFileUtils.getSaveFile(getApplicationContext()).getAbsolutePath(), new OcrUploadCallback(this, dialog));
            }
        }
    }

    /**
     * The static fields are set before launch, so the new instance's initViews sees this content
     * and parses it as JSON. Each call replaces any earlier text.
     */
    public static void start(Context aContext, String content, ResultCallback aCallback) {
        ocrText = content;
        ocrTextIsPlain = false;
        launch(DzOcrActivity.class, aContext, aCallback);
    }

    /**
     * Parses the JSON into OCRData.OcrData and joins the words of each line with newlines; for
     * example, lines "AB" and "12" give "AB\n12". A null parse result or a missing or empty line
     * list returns an empty string.
     */
    private String parseOcrText(String res) {
        Gson gson = new Gson();
        OCRData.OcrData rb = gson.fromJson(res, OCRData.OcrData.class);
        String result = "";
        if (rb != null) {
            List<OCRData.LineData> data = rb.getWordsResult();
            if (data != null && data.size() > 0) {
                for (OCRData.LineData item : data) {
                    Logger.info(item.words);
                    // While result is still empty, the next line's words replace it instead of
                    // being appended after a newline.
                    if (StringUtils.isEmpty(result)) {
                        result = item.words;
                    } else {
                        result += "\n" + item.words;
                    }
                }
            }
        }
        return result;
    }
}
