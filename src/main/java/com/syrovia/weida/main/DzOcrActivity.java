/*
 * Lets the user review recognized text, pick whether to insert it as text, a Code 128 barcode or a
 * QR code, and preview that choice on a small label. The static text field brings the recognition
 * JSON in through start(). initViews() turns it into lines for the edit box, and from the first
 * refresh() onward it holds the edited plain text that onTitleOptionClick() returns along with the
 * chosen type. Each type click goes to refresh(), which restyles the three choices and rebuilds
 * the single preview control, or shows the invalid tip when the content can't be encoded. A
 * successful result with request code 3 sends the saved photo to OcrService behind a loading
 * dialog.
 */
package com.syrovia.weida.main;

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
import com.syrovia.common.CameraUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.google.zxing.BarcodeFormat;

import lib.recognition.ocr.util.CacheDirectory;
import lib.recognition.ocr.util.OcrService;
import lib.tools.code.encoder.BarcodeEncoder;
import lib.tools.code.encoder.QRCodeEncoder;
import lib.tools.ocr.model.OcrResponse;
import lib.tools.ocr.model.OcrResult;
import lib.tools.ocr.model.OcrTextItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DzOcrActivity extends DzActivity {

    /**
     * Selected insert type, compared by value against the three constants below and returned as
     * OcrResult.type; it starts as Text, so the first refresh() previews plain text.
     */
    private String currentType = "Text";
    private final String textType = "Text";
    private final String barcodeType = "Barcode";
    private final String qrcodeType = "Qrcode";
    private TextView titleView;
    private TextView speakView;
    private TextView clearView;
    private TextView selectTypeView;
    private ImageView textIcon;
    private TextView textLabel;
    private ImageView barcodeIcon;
    private TextView barcodeLabel;
    private ImageView qrcodeIcon;
    private TextView qrcodeLabel;
    private LabelView labelView;
    private LabelControl labelControl;
    EditText editText;
    private TextView notSupportTip;
    /**
     * Static so start() can hand the content over before the activity exists. It holds raw JSON
     * until refresh() overwrites it with the edit box text, and it keeps that plain text within
     * the process when the activity is recreated, which initViews() relies on.
     */
    private static String text;
    /**
     * True when rebuilt from saved state; text is then already plain text and must not be parsed
     * as JSON again.
     */
    private boolean restored;
    /**
     * The preview control is placed at 4,4 with size 32 inside this 40 by 40 label, leaving 4
     * units on every side (4 + 32 + 4 = 40).
     */
    private final int defaultWidth = 40;
    private final int defaultHeight = 40;

    public static void start(Context context, String ocrText, DzActivity.ResultCallback resultListener) {
        text = ocrText;
        launch(DzOcrActivity.class, context, resultListener);
    }

    @Override
    public void onTitleOptionClick(View view) {
        // Content is the static text as of the last refresh(), not read from the edit box here.
        OcrResult ocrResult = new OcrResult();
        ocrResult.type = currentType;
        ocrResult.content = text;

        setActivityResult(ocrResult);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr);
        restored = savedInstanceState != null;

        // Order matters: initViews() fills the editor from the parsed JSON (or, on recreation, from
        // the plain text already copied) before refresh() copies
        // the editor into text, so text stops being JSON from here on.
        initViews();
        bindStrings();
        refresh();
    }

    private void bindStrings() {
        titleView.setText(R.string.str_ocr);
        setTitleOptionText(com.syrovia.view.ResourceUtils.getString(R.string.str_ok));
        speakView.setText(R.string.tip_identify_again);
        clearView.setText(R.string.str_clear);
        selectTypeView.setText(R.string.tip_choose_type);
        textLabel.setText(R.string.str_text);
        barcodeLabel.setText(R.string.DzLabelEditor_propHeaderHint_barcode);
        qrcodeLabel.setText(R.string.DzLabelEditor_propHeaderHint_qrcode);
        notSupportTip.setText(R.string.str_invalid);
        ((TextView) findViewById(R.id.bottom_tip)).setText(R.string.tip_effect_preview);
    }

    private void initViews() {
        titleView = findViewById(R.id.title_mainname);
        editText = findViewById(R.id.edittext_view);
        // A fresh start parses the JSON from start() into lines; a recreation shows the already
        // plain text unchanged.
        editText.setText(restored ? text : parseResult(text));
        // Added after setText, so filling the box initially does not fire the watcher.
        editText.addTextChangedListener(new OcrTextWatcher(this));
        speakView = findViewById(R.id.speak_view);
        clearView = findViewById(R.id.clear_view);
        selectTypeView = findViewById(R.id.select_insert_type_view);

        textIcon = findViewById(R.id.text_icon_view);
        textLabel = findViewById(R.id.text_text_view);
        barcodeIcon = findViewById(R.id.barcode_icon_view);
        barcodeLabel = findViewById(R.id.barcode_text_view);
        qrcodeIcon = findViewById(R.id.qrcode_icon_view);
        qrcodeLabel = findViewById(R.id.qrcode_text_view);
        notSupportTip = findViewById(R.id.not_support_tip_view);

        labelView = findViewById(R.id.labelView);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelControl = labelView.getLabelControl();

        labelControl.setWidth(defaultWidth);
        labelControl.setHeight(defaultHeight);
    }

    // Joins the recognized text items of the OCR JSON response, one per line
    private String parseResult(String ocrText) {
        // Gson returns null for null or empty input, which leaves the result empty.
        OcrResponse response = new com.google.gson.Gson().fromJson(ocrText, OcrResponse.class);
        String result = "";
        if (response != null) {
            List<OcrTextItem> list = response.getItems();
            if (list != null && list.size() > 0) {
                for (OcrTextItem item : list) {
                    DzActivity.logger.info(item.text);

                    // The newline goes only between items, so items "AB" and "12" give "AB\n12". A
                    // leading item with empty text leaves result empty, and the next item then
                    // replaces it instead of following a blank line.
                    if (StringUtils.isEmpty(result)) {
                        result = item.text;
                    }else {
                        result += "\n" + item.text;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Each of the three type handlers only records the type; refresh() both restyles the choices
     * and rebuilds the preview.
     */
    public void onTextViewClick(View view) {
        currentType = textType;
        refresh();
    }

    public void onBarcodeViewClick(View view) {
        currentType = barcodeType;
        refresh();
    }

    public void onQrcodeViewClick(View view) {
        currentType = qrcodeType;
        refresh();
    }

    /**
     * The static text is emptied only when refresh() next copies the edit box.
     */
    public void onClearClick(View view) {
        editText.setText("");
    }

    public void onReOcrClick(View view) {
        CameraUtils.takePhoto(this, new OcrRetakeListener(this));
    }

    /**
     * Works in two stages. First it marks exactly one choice as selected (confirm icon, base
     * color) and the other two as unselected and gray. Then it copies the edit box into text and
     * rebuilds the preview with one control of the current type.
     */
    final void refresh() {
        if (StringUtils.equalsNullable(currentType, textType)) {
            textIcon.setImageResource(R.drawable.ocr_confirm);
            textLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_BASE_COLOR));

            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));

            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(currentType, barcodeType)) {
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));

            barcodeIcon.setImageResource(R.drawable.ocr_confirm);
            barcodeLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_BASE_COLOR));

            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(currentType, qrcodeType)) {
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));

            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));

            qrcodeIcon.setImageResource(R.drawable.ocr_confirm);
            qrcodeLabel.setTextColor(com.syrovia.view.ResourceUtils.getColor(R.color.MY_BASE_COLOR));
        }

        // From here text is the plain, possibly edited string, and it is what the OK button
        // returns.
        text = editText.getText().toString();
        // Children are cleared first, so the label holds at most one control after each refresh.
        labelControl.removeAllChildren();
        // The casts below require createControl to return TextControl, BarcodeControl or
        // QRCodeControl for "Text", "Barcode" and "Qrcode" respectively.
        BaseControl targetControl = labelControl.createControl(currentType);
        targetControl.setX(4f);
        targetControl.setY(4f);
        targetControl.setWidth(32f);
        targetControl.setHeight(32f);

        if (StringUtils.equalsNullable(currentType, textType)) {
            notSupportTip.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            com.syrovia.editor.label.control.TextControl textControl = (com.syrovia.editor.label.control.TextControl) targetControl;
            // Empty text is previewed as a single space; the text field itself stays empty.
            if (StringUtils.isEmpty(text)) {
                textControl.setContent(" ");
            } else {
                textControl.setContent(text);
            }

            textControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
            textControl.setAutoLineWrap(false);
            labelControl.addChild(textControl);

        } else if (StringUtils.equalsNullable(currentType, barcodeType)) {
            // Barcodes need content: empty text hides the label, shows the invalid tip and adds no
            // control.
            if (StringUtils.isEmpty(text)) {
                labelView.setVisibility(View.GONE);
                notSupportTip.setVisibility(View.VISIBLE);
            } else {
                BarcodeControl barcodeControl = (BarcodeControl) targetControl;
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder(BarcodeFormat.CODE_128);
                // Encodability is tested with a CODE_128 encoder before the control gets the
                // content. Rejected content shows the invalid tip, and the label is left without
                // children.
                if (barcodeEncoder.canEncode(text)) {
                    notSupportTip.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    barcodeControl.setBarcodeType(0);
                    barcodeControl.setContent(text);
                    labelControl.addChild(barcodeControl);
                } else {
                    labelView.setVisibility(View.GONE);
                    notSupportTip.setVisibility(View.VISIBLE);
                }
            }
        } else if (StringUtils.equalsNullable(currentType, qrcodeType)) {
            // An empty QR code is handled like an empty barcode: the label is hidden and the tip
            // is shown.
            if (StringUtils.isEmpty(text)) {
                labelView.setVisibility(View.GONE);
                notSupportTip.setVisibility(View.VISIBLE);
            } else {
                QRCodeControl qrCodeControl = (QRCodeControl) targetControl;
                Map<String, Object> parameters = new HashMap<>();
                // The trial encoding uses the new control's own error correction level and margin,
                // so the check runs with the same settings the control carries.
                parameters.put("ERROR_CORRECTION", qrCodeControl.getErrorCorrection().toLevel());
                parameters.put("MARGIN", qrCodeControl.getMargin().value());
                QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(parameters);
                // A null result counts as unencodable; the encoded output is used only for this
                // check and then dropped.
                if (qrCodeEncoder.encode(text) == null) {
                    labelView.setVisibility(View.GONE);
                    notSupportTip.setVisibility(View.VISIBLE);
                } else {
                    notSupportTip.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    qrCodeControl.setContent(text);
                    labelControl.addChild(qrCodeControl);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo was taken: run text recognition on the saved image
        if (requestCode == 3 && resultCode == RESULT_OK) {
            final Dialog alterDialog = DialogHelper.createLoadingDialog(this, "");
            alterDialog.show();

            // The loading dialog and this activity go to the listener; recognition reads the photo
            // from the file path given by CacheDirectory.
            OcrService.recognize(this, CacheDirectory.getPhotoFile(getApplicationContext()).getAbsolutePath(), new OcrRecognizeListener(this, alterDialog));

        }
    }
}
