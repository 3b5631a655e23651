/*
 * Shows a scanned string in an edit box and lets the user insert it as text, a Code 128 barcode or
 * a QR code, with a preview on a small label. start() stores the string in the static text field,
 * and initViews() shows it without any parsing. refresh() copies the edit box back into text and
 * rebuilds the single preview control for the chosen type, or shows the invalid tip. The OK button
 * returns that type and text as an OcrResult. Scanning again goes through ScanLauncher, and a
 * successful result with request code 3 runs OcrService on the saved photo behind a loading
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
import lib.tools.ocr.model.OcrResult;
import lib.tools.scan.ScanLauncher;

import java.util.HashMap;
import java.util.Map;

public class DzScanActivity extends DzActivity {

    /**
     * Selected insert type, matched by value against the constants below and returned as
     * OcrResult.type; it starts as Text.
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
     * Static so start() can set it before the activity is created. From the first refresh() on, it
     * mirrors the edit box and is the content the OK button returns.
     */
    private static String text;
    /**
     * The preview control sits at 4,4 with size 32 in this 40 by 40 label, leaving a 4-unit margin
     * on each side.
     */
    private final int defaultWidth = 40;
    private final int defaultHeight = 40;

    public static void start(Context context, String scanText, DzActivity.ResultCallback resultListener) {
        text = scanText;
        launch(DzScanActivity.class, context, resultListener);
    }

    @Override
    public void onTitleOptionClick(View view) {
        // Returns text as last stored by refresh(), not a fresh read of the edit box.
        OcrResult ocrResult = new OcrResult();
        ocrResult.type = currentType;
        ocrResult.content = text;

        setActivityResult(ocrResult);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        initViews();
        bindStrings();
        refresh();
    }

    private void bindStrings() {
        titleView.setText(R.string.str_scan);
        setTitleOptionText(com.syrovia.view.ResourceUtils.getString(R.string.str_ok));
        speakView.setText(R.string.tip_scan_again);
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
        // Shown exactly as passed to start(). After a recreation in the same process, it is
        // whatever refresh() last stored.
        editText.setText(text);
        // Registered after setText, so the initial fill does not fire the watcher.
        editText.addTextChangedListener(new ScanTextWatcher(this));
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

    /**
     * The type handlers only store the type; refresh() does the restyling and the preview rebuild.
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
     * Only the edit box is cleared here; text follows at the next refresh().
     */
    public void onClearClick(View view) {
        editText.setText("");
    }

    public void onReScanClick(View view) {
        new ScanLauncher().startScan(view.getContext(), new ScanResultListener(this));
    }

    /**
     * First styles exactly one of the three choices as selected and the other two as unselected
     * and gray. Then it stores the edit box in text and replaces the label's children with one new
     * control of the current type.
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

        // parseQRCode() below reads this field, so it must be updated before the QR branch runs.
        text = editText.getText().toString();
        // Clearing first keeps the label at no more than one control per refresh.
        labelControl.removeAllChildren();
        // The casts below require createControl to return the matching TextControl, BarcodeControl
        // or QRCodeControl subtype for each type string.
        BaseControl targetControl = labelControl.createControl(currentType);
        // Placed 4 units in from the corner at 32 by 32, so it is centered in the 40 by 40 label.
        targetControl.setX(4f);
        targetControl.setY(4f);
        targetControl.setWidth(32f);
        targetControl.setHeight(32f);

        if (StringUtils.equalsNullable(currentType, textType)) {
            notSupportTip.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            com.syrovia.editor.label.control.TextControl textControl = (com.syrovia.editor.label.control.TextControl) targetControl;
            // Empty text is previewed as one space, while the text field stays empty.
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
            // Empty content can't form a barcode, so the tip replaces the preview and no control
            // is added.
            if (StringUtils.isEmpty(text)) {
                labelView.setVisibility(View.GONE);
                notSupportTip.setVisibility(View.VISIBLE);
            } else {
                BarcodeControl barcodeControl = (BarcodeControl) targetControl;
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder(BarcodeFormat.CODE_128);
                // Content the CODE_128 encoder rejects shows the invalid tip and leaves the label
                // empty.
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
            if (StringUtils.isEmpty(text)) {
                labelView.setVisibility(View.GONE);
                notSupportTip.setVisibility(View.VISIBLE);
            } else {
                // Reached only with non-empty text.
                parseQRCode(targetControl);
            }
        }
    }

    /**
     * Trial-encodes text as a QR code using the control's own error correction and margin. A null
     * result shows the invalid tip; otherwise the control gets the text and becomes the label's
     * only child. It relies on refresh() having just stored the edit box in text.
     */
    private void parseQRCode(BaseControl targetControl) {
        QRCodeControl qrCodeControl = (QRCodeControl) targetControl;
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("ERROR_CORRECTION", qrCodeControl.getErrorCorrection().toLevel());
        parameters.put("MARGIN", qrCodeControl.getMargin().value());
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(parameters);
        // The encoded output is only a validity check and is discarded.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A photo was taken: run text recognition on the saved image
        if (requestCode == 3 && resultCode == RESULT_OK) {
            final Dialog alterDialog = DialogHelper.createLoadingDialog(this, "");
            alterDialog.show();

            // The dialog is passed to the listener together with this activity; the photo path
            // comes from CacheDirectory.
            OcrService.recognize(this, CacheDirectory.getPhotoFile(getApplicationContext()).getAbsolutePath(), new ScanRecognizeListener(this, alterDialog));

        }
    }
}
