/*
 * Lets the user dictate or type content, pick whether it becomes text, a barcode or a QR code, see
 * a live preview on a small label, and confirm the choice. Speech results are inserted into the
 * edit box on the main thread. Every edit and every type click runs refreshPreview, which
 * re-highlights the chosen option, rebuilds the single preview control on labelControl, and shows
 * either the label or the not-supported tip. Confirming packs currentType and the captured
 * inputText into an InsertInfo and finishes. The speech tool is created in onResume and destroyed
 * in onPause, and the hold-to-speak button starts and stops recognition between those two calls.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.speech.util.SpeechRecognizerTool;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.data.InsertInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import com.syrovia.barcode.encoder.BarcodeEncoder;
import com.syrovia.barcode.encoder.QRCodeEncoder;

import java.util.HashMap;
import java.util.Map;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class DzAsrActivity extends MyActivity implements SpeechRecognizerTool.ResultsCallback {

    /**
     * These strings are both the values kept in currentType and the names passed to
     * labelControl.createControl, so refreshPreview casts the created control to TextControl,
     * BarcodeControl or QRCodeControl according to which one is current.
     */
    private final String typeText = "Text";
    private final String typeBarcode = "Barcode";
    private final String typeQrcode = "Qrcode";
    private String currentType = typeText;
    /**
     * The label is 40 units wide, and the preview control sits at offset 4 with width 32, so it
     * spans 4 to 36 and leaves 4 units free on the far side.
     */
    private final int defaultWidth = 40;
    private final int defaultHeight = 40;

    private TextView titleText;
    private EditText editText;
    private TextView speakView;
    private TextView clearView;
    private TextView selectTypeView;
    private LinearLayout selectTypeLayout;
    private LinearLayout speakShownLayout;
    private TextView releaseEndText;

    private ImageView textIcon, barcodeIcon, qrcodeIcon;
    private TextView textOptionText, barcodeText, qrcodeText;
    private TextView notSupportTip;
    private LabelView labelView;

    private LabelControl labelControl;
    /**
     * Editor content captured by the last refreshPreview. Because every edit triggers a refresh,
     * this is what the preview shows and what onTitleOptionClick returns.
     */
    private String inputText;
    /**
     * Built with this activity as its results callback, so recognised speech arrives in onResults.
     */
    private final SpeechRecognizerTool speechTool = new SpeechRecognizerTool(this);


    private void initViews() {
        titleText = (TextView) findViewById(ViewIds.title_mainname);
        editText = (EditText) findViewById(ViewIds.edittext_view);
        speakView = (TextView) findViewById(ViewIds.speak_view);
        clearView = (TextView) findViewById(ViewIds.clear_view);
        selectTypeView = (TextView) findViewById(ViewIds.select_insert_type_view);
        selectTypeLayout = (LinearLayout) findViewById(ViewIds.select_type_layout);
        speakShownLayout = (LinearLayout) findViewById(ViewIds.speak_shown_layout);
        releaseEndText = (TextView) findViewById(ViewIds.txt_release_end);

        textIcon = (ImageView) findViewById(ViewIds.text_icon_view);
        textOptionText = (TextView) findViewById(ViewIds.text_text_view);
        barcodeIcon = (ImageView) findViewById(ViewIds.barcode_icon_view);
        barcodeText = (TextView) findViewById(ViewIds.barcode_text_view);
        qrcodeIcon = (ImageView) findViewById(ViewIds.qrcode_icon_view);
        qrcodeText = (TextView) findViewById(ViewIds.qrcode_text_view);
        notSupportTip = (TextView) findViewById(ViewIds.not_support_tip_view);
        labelView = (LabelView) findViewById(ViewIds.labelView);

        // Only afterTextChanged acts, so each change refreshes the preview once. That includes
        // clearing and voice insertions, not only typing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当输入框的内容发生变化时，更新预览界面
                refreshPreview();
            }
        });
        // 设置语音识别按钮的触摸监听器
        speakView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps the gesture on this view, so the matching
                // ACTION_UP is delivered here. Other actions return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // 按下时开始语音识别
                        speechTool.startASR(DzAsrActivity.this);
                        // While the button is held, the type selector is swapped for the speaking
                        // panel. ACTION_UP swaps them back.
                        selectTypeLayout.setVisibility(View.GONE);
                        speakShownLayout.setVisibility(View.VISIBLE);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // 松开时停止语音识别
                        speechTool.stopASR();
                        selectTypeLayout.setVisibility(View.VISIBLE);
                        speakShownLayout.setVisibility(View.GONE);
                        return true;
                }
                return false;
            }
        });

        // labelControl is fetched once here and reused by every refreshPreview, so initViews must
        // run before the first refresh. onCreate keeps that order.
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelControl = labelView.getLabelControl();
        labelControl.setLogicalWidth(defaultWidth);
        labelControl.setSize(defaultHeight);
    }

    private void initTexts() {
        titleText.setText(StringIds.wd_asr);
        setOption(ResourceUtils.getString(StringIds.DzCommon_confirm));
        speakView.setText(StringIds.wd_hold_to_speak);
        clearView.setText(StringIds.wd_clear);
        selectTypeView.setText(StringIds.wd_choose_type);

        textOptionText.setText(StringIds.DzLabelEditor_str_text);
        barcodeText.setText(StringIds.DzLabelEditor_propHeaderHint_barcode);
        qrcodeText.setText(StringIds.DzLabelEditor_propHeaderHint_qrcode);
        notSupportTip.setText(StringIds.wd_invalid);
        releaseEndText.setText(StringIds.wd_asr_release_end);

        ((TextView) findViewById(ViewIds.bottom_tip)).setText(StringIds.wd_tip_effect_preview);
    }

    // 清空输入框
    public void onClearClick(View ignore) {
        // Setting empty text fires the text watcher, which refreshes the preview and resets
        // inputText to empty.
        editText.setText("");
    }

    // 选择文本类型的点击事件
    public void onTextViewClick(View ignore) {
        // A type click changes only currentType. refreshPreview re-reads the editor and redraws
        // for the new type.
        currentType = typeText;
        refreshPreview();
    }

    // 选择条形码类型的点击事件
    public void onBarcodeViewClick(View ignore) {
        currentType = typeBarcode;
        refreshPreview();
    }

    // 选择二维码类型的点击事件
    public void onQrcodeViewClick(View ignore) {
        currentType = typeQrcode;
        refreshPreview();
    }

    // 确认选择的类型和文本
    @Override
    public void onTitleOptionClick(View ignore) {
        // The content is inputText as of the last refresh. It can be an empty string, because even
        // the first refresh in onCreate reads the editor.
        InsertInfo insertInfo = new InsertInfo();
        insertInfo.mType = currentType;
        insertInfo.mContent = inputText;
        confirm(insertInfo);
        finish();
    }

    /**
     * Runs in two phases. It first marks the current type's icon and label as selected and greys
     * the other two, then rebuilds the label preview for that type.
     */
    private void refreshPreview() {
        if (StringUtils.equalsLoose(currentType, typeText)) {
            textIcon.setImageResource(DrawableIds.ocr_confirm);
            textOptionText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
            barcodeIcon.setImageResource(DrawableIds.radio_unselected);
            barcodeText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            qrcodeIcon.setImageResource(DrawableIds.radio_unselected);
            qrcodeText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        } else if (StringUtils.equalsLoose(currentType, typeBarcode)) {
            textIcon.setImageResource(DrawableIds.radio_unselected);
            textOptionText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            barcodeIcon.setImageResource(DrawableIds.ocr_confirm);
            barcodeText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
            qrcodeIcon.setImageResource(DrawableIds.radio_unselected);
            qrcodeText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        } else if (StringUtils.equalsLoose(currentType, typeQrcode)) {
            textIcon.setImageResource(DrawableIds.radio_unselected);
            textOptionText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            barcodeIcon.setImageResource(DrawableIds.radio_unselected);
            barcodeText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            qrcodeIcon.setImageResource(DrawableIds.ocr_confirm);
            qrcodeText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
        }
        inputText = editText.getText().toString();
        // Clearing first keeps at most one control on the label. When content is rejected, no
        // child is added and the label is hidden.
        labelControl.removeAllChildren();

        // Created with a fixed position and size on every refresh, but added to the label only
        // when its content is usable.
        BaseControl baseControl = labelControl.createControl(currentType);
        baseControl.setX(4);
        baseControl.setY(4);
        baseControl.setLogicalWidth(32);
        baseControl.setSize(32);
        if (StringUtils.equalsLoose(currentType, typeText)) {
            notSupportTip.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            TextControl control = (TextControl) baseControl;
            // An empty editor previews a single space so the text control has content. inputText
            // itself stays empty.
            if (StringUtils.isEmpty(inputText)) {
                control.setContent(" ");
            } else {
                control.setContent(inputText);
            }
            control.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            control.setVerAlignment(BaseControl.VerticalAlignment.Center);
            control.setAutoHeight(false);
            labelControl.addChild(control);
        } else if (StringUtils.equalsLoose(currentType, typeBarcode)) {
            // Empty input cannot form a barcode, so the tip replaces the preview.
            if (StringUtils.isEmpty(inputText)) {
                labelView.setVisibility(View.GONE);
                notSupportTip.setVisibility(View.VISIBLE);
            } else {
                BarcodeControl control = (BarcodeControl) baseControl;
                // 内容无法编码为 CODE_128 时显示不支持提示
                if (!new BarcodeEncoder(BarcodeFormat.CODE_128).isValidCode128(inputText)) {
                    labelView.setVisibility(View.GONE);
                    notSupportTip.setVisibility(View.VISIBLE);
                } else {
                    notSupportTip.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    control.setBarcodeFlags(0);
                    control.setContent(inputText);
                    labelControl.addChild(control);
                }
            }
        } else if (StringUtils.equalsLoose(currentType, typeQrcode)) {
            if (StringUtils.isEmpty(inputText)) {
                labelView.setVisibility(View.GONE);
                notSupportTip.setVisibility(View.VISIBLE);
            } else {
                QRCodeControl control = (QRCodeControl) baseControl;
                // The hints take the error-correction level and quiet-zone size from the newly
                // created control, so the check encodes with that control's settings.
                Map<EncodeHintType, Object> hints = new HashMap<>();
                hints.put(EncodeHintType.ERROR_CORRECTION, control.getEccLevel().getErrorCorrectionLevel());
                hints.put(EncodeHintType.MARGIN, control.getZoneSize().value());
                // A null matrix means the content could not be encoded with these hints, and the
                // tip is shown instead of the preview.
                if (new QRCodeEncoder(hints).encode(inputText).matrix == null) {
                    labelView.setVisibility(View.GONE);
                    notSupportTip.setVisibility(View.VISIBLE);
                } else {
                    notSupportTip.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    control.setContent(inputText);
                    labelControl.addChild(control);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_asr);
        initViews();
        initTexts();
        refreshPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairing createTool here with destroyTool in onPause means recognition exists only while
        // the screen is in the foreground.
        speechTool.createTool();
    }

    @Override
    protected void onPause() {
        speechTool.destroyTool();
        super.onPause();
    }

    @Override
    public void onResults(String asr) {
        if (StringUtils.isEmpty(asr)) {
            return;
        }
        ViewHandlers.getMainHandler().post(() -> {
            Editable text = editText.getEditableText();
            if (text == null) {
                return;
            }
            // With text "abc", a cursor at 1 and asr "X", the result is "aXbc". A cursor at 3 (the
            // end) or -1 (no selection) appends instead, giving "abcX". Either edit fires the text
            // watcher and refreshes the preview.
            int cursor = editText.getSelectionStart();
            if (cursor >= 0 && cursor < text.length()) {
                text.insert(cursor, asr);
            } else {
                text.append(asr);
            }
        });
    }

    /**
     * The callback passed here goes to DzActivity.launchActivity together with this class.
     */
    public static void start(Context context, ActivityCallback callback) {
        DzActivity.launchActivity(DzAsrActivity.class, context, callback);
    }

}
