/*
 * Lets the user dictate content by voice, edit it in a text box, choose whether it becomes text, a
 * CODE_128 barcode or a QR code, and preview it on a 40 by 40 label before returning it. Speech
 * results reach onSpeechResult through the AsrHelper callback and are posted on as an
 * AsrResultPoster. The three type buttons set insertType and call refreshPreview, which rebuilds
 * the single preview control from insertType and the edit box text and stores that text in
 * content. The title OK button returns insertType and content as an InsertInfo result and
 * finishes, and the speech helper is paused and resumed with the activity.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida_label.data.InsertInfo;
import com.google.zxing.BarcodeFormat;

import ext.tools.barcode.generator.BarcodeGenerator;
import ext.tools.barcode.generator.QrCodeGenerator;
import ext.tools.speech.asr.AsrHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own AsrHelper.Callback, passed to the AsrHelper constructor in the
 * speechHelper field.
 */
public class DzAsrActivity extends DzActivity implements AsrHelper.Callback {

    EditText editText;
    private TextView speakView;
    private TextView clearView;
    private TextView selectInsertTypeView;
    LinearLayout speakShownLayout;
    LinearLayout selectTypeLayout;
    private TextView textTextView;
    private TextView barcodeTextView;
    private TextView qrcodeTextView;
    private TextView titleView;
    private ImageView textIconView;
    private ImageView barcodeIconView;
    private ImageView qrcodeIconView;
    private TextView notSupportTipView;

    private LabelView labelView;
    private LabelControl labelControl;
    private final String textType = "Text";
    private final String barcodeType = "Barcode";
    private final String qrcodeType = "Qrcode";
    /**
     * Selected output kind, always one of the three type strings above and starting as text; it is
     * passed straight to labelControl.createControl and copied into InsertInfo.mType, so those
     * consumers share these string values.
     */
    private String insertType = textType;
    private final int defaultWidth = 40;
    private final int defaultHeight = 40;
    /**
     * Text snapshot written only inside refreshPreview; onTitleOptionClick returns this value
     * rather than reading the edit box again.
     */
    private String content;

    /**
     * Must run after setContentView so findViewById resolves; it sizes the label canvas to 40 by
     * 40 units, which the 4-unit offset and 32-unit control size in refreshPreview are laid out
     * against.
     */
    private void initViews(){
        /**绑定控件 */
        titleView = findViewById(R.id.title_mainname);
        editText = findViewById(R.id.edittext_view);
        /**editText 的监听*/
        editText.addTextChangedListener(new AsrTextWatcher(this));
        speakView = findViewById(R.id.speak_view);
        // Speaking is driven by touch events on this view, not by click handling.
        speakView.setOnTouchListener(new SpeakTouchListener(this));
        clearView = findViewById(R.id.clear_view);
        selectInsertTypeView = findViewById(R.id.select_insert_type_view);

        selectTypeLayout = findViewById(R.id.select_type_layout);
        speakShownLayout = findViewById(R.id.speak_shown_layout);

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
        titleView.setText(R.string.str_voice);

        setTitleOption(ResourceUtils.getString(R.string.str_ok));

        speakView.setText(R.string.tip_hold_to_speak);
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
        setContentView(R.layout.activity_asr);
        initViews();
        initTexts();
        // Builds the first preview with the default text type.
        refreshPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // speechHelper is created by its field initializer, so it already exists when any
        // lifecycle callback runs.
        speechHelper.resume();
    }

    @Override
    protected void onPause() {
        // The helper is paused before super.onPause, the reverse of onResume, where it is resumed
        // after super.onResume.
        speechHelper.pause();
        super.onPause();
    }

    public void onClearClick(View view) {
        // Only empties the field; the preview itself is rebuilt only by refreshPreview.
        editText.setText("");
    }

    @Override
    public void onTitleOptionClick(View aView) {
        // Packages the chosen type and the last snapshot into the result delivered through
        // setActivityResult, then closes the screen.
        InsertInfo insertInfo = new InsertInfo();
        insertInfo.mType = insertType;
        insertInfo.mContent = content;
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
     * Redraws the selector and rebuilds the preview from scratch. The label is emptied, one
     * control of insertType is created at (4, 4) sized 32 by 32, leaving a 4-unit border on the
     * 40-unit canvas (4 + 32 + 4 = 40), and then filled according to the type. For barcode and QR
     * code, empty or unencodable text hides the label, shows the invalid tip and adds no child.
     */
    final void refreshPreview(){
        // 文字类型
        if (StringUtils.equalsNullable(insertType,textType)){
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

        content = editText.getText().toString();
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
            if (StringUtils.isEmpty(content)) {
                // Empty text is shown as a single space, so the text control never gets empty
                // content; text mode never shows the invalid tip.
                textControl.setContent(" ");
            } else {
                textControl.setContent(content);
            }
            textControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
            // With wrapping off, the content stays on its own lines, centered in the 32 by 32 box.
            textControl.setAutoWrap(false);
            notSupportTipView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            labelControl.addChild(textControl);
        }
        else if (StringUtils.equalsNullable(insertType, barcodeType)){
            // Empty text cannot become a barcode, so the preview is hidden and the invalid tip
            // shown.
            if (StringUtils.isEmpty(content)){
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
            }
            // 条码可一些识别的内容较杂, 故需判断内容的解析合法性
            else {
                BarcodeControl barcodeControl = (BarcodeControl) newControl;
                BarcodeFormat barcodeFormat = BarcodeFormat.CODE_128;

                // Content is checked against CODE_128 before it is set on the control; text that
                // BarcodeGenerator rejects leaves the label empty and hidden.
                if (!new BarcodeGenerator(barcodeFormat).isValidContent(content)) {
                    labelView.setVisibility(View.GONE);
                    notSupportTipView.setVisibility(View.VISIBLE);
                } else {
                    notSupportTipView.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);

                    barcodeControl.setBarcodeType(0);
                    barcodeControl.setContent(content);

                    labelControl.addChild(barcodeControl);
                }
            }
        }
        else if (StringUtils.equalsNullable(insertType, qrcodeType)){
            if (StringUtils.isEmpty(content)){
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
            }
            // 二维码可以一些识别的内容较杂, 故需判断内容的解析合法性
            else {
                QRCodeControl qrcodeControl = (QRCodeControl) newControl;
                // The hints are built from the new control's own error-correction level and
                // margin, so the trial encoding uses the same settings as the control.
                Map<String, Object> mHints = new HashMap<>();
                mHints.put("ERROR_CORRECTION", qrcodeControl.getErrorCorrectionLevel().toHintValue());
                mHints.put("MARGIN", qrcodeControl.getMargin().value());
                // A null result from generate counts as unencodable; the generated output is used
                // only for this check.
                if (new QrCodeGenerator(mHints).generate(content) == null) {
                    labelView.setVisibility(View.GONE);
                    notSupportTipView.setVisibility(View.VISIBLE);
                } else {
                    notSupportTipView.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);

                    qrcodeControl.setContent(content);

                    labelControl.addChild(qrcodeControl);
                }
            }
        }
    }

    public static void start(Context aContext, ResultCallback aCallback) {
        // The caller's callback is handed to launch, which ties it to the InsertInfo passed to
        // setActivityResult.
        launch(DzAsrActivity.class, aContext, aCallback);
    }

    //语音识别的助手
    AsrHelper speechHelper = new AsrHelper(this);

    @Override
    public void onSpeechResult(String res) {
        // The recognized text is wrapped in an AsrResultPoster and posted to the handler from
        // ViewHandlers.get(), so it is handled in a later message rather than inside the callback.
        com.syrovia.view.ViewHandlers.get().post(new AsrResultPoster(this, res));
    }
}
