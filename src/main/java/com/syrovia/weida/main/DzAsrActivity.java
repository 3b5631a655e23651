/*
 * Takes spoken input as text and previews it on a small label as plain text, a Code 128 barcode or
 * a QR code. Every text change and type tap calls refreshPreview. It marks the chosen type,
 * replaces the label's single child with a new control of that type, and shows either the label or
 * the invalid-input tip, depending on whether the text can be encoded. The speech helper runs
 * between onResume and onPause, and its results are posted to the UI handler. The title option
 * returns the current type and the last previewed text as an OcrResult.
 */
package com.syrovia.weida.main;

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
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.google.zxing.BarcodeFormat;
import lib.tools.code.encode.BarcodeEncoder;
import lib.tools.code.encode.QRCodeEncoder;
import lib.tools.speech.helper.SpeechHelper;
import lib.tools.recognize.result.OcrResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：语音识别预览
 **/
public class DzAsrActivity extends DzActivity implements SpeechHelper.SpeechCallback {
    //输入内容
    EditText inputEdit;
    /**
     * These view fields are found in initViews, so every method that uses them must run after
     * onCreate has called it.
     */
    private TextView titleView, clearView, insertTypeView, textLabel, barcodeLabel, qrcodeLabel, speakView, unsupportedView;
    private String inputText;
    //类型布局
    LinearLayout typeLayout, speakLayout;
    private ImageView textIcon, barcodeIcon, qrcodeIcon;
    //类型
    private final String textType = "Text", barcodeType = "Barcode", qrcodeType = "Qrcode";
    //当前类型
    private String currentType;
    private LabelView labelView;
    //编辑中的控件
    private LabelControl labelControl;
    //默认的宽、高
    private final int defaultWidth = 40, defaultHeight = 40;
    //语音识别辅助类
    SpeechHelper speechHelper;

    /**
     * The helper is created with this activity as its callback; the type starts as text.
     */
    public DzAsrActivity() {
        currentType = textType;
        speechHelper = new SpeechHelper(this);
    }

    /**
     * 绑定辅助视图
     */
    private void initViews() {
        titleView = findViewById(R.id.title_mainname);
        inputEdit = findViewById(R.id.edittext_view);
        inputEdit.addTextChangedListener(new AsrTextWatcher(this));
        speakView = findViewById(R.id.speak_view);
        speakView.setOnTouchListener(new SpeakTouchListener(this));
        clearView = findViewById(R.id.clear_view);
        insertTypeView = findViewById(R.id.select_insert_type_view);
        //类型选择字段
        typeLayout = findViewById(R.id.select_type_layout);
        //长按说话提示布局
        speakLayout = findViewById(R.id.speak_shown_layout);
        textIcon = findViewById(R.id.text_icon_view);
        textLabel = findViewById(R.id.text_text_view);
        barcodeIcon = findViewById(R.id.barcode_icon_view);
        barcodeLabel = findViewById(R.id.barcode_text_view);
        qrcodeIcon = findViewById(R.id.qrcode_icon_view);
        qrcodeLabel = findViewById(R.id.qrcode_text_view);
        //无效输入提示
        unsupportedView = findViewById(R.id.not_support_tip_view);
        //编辑视图预览
        labelView = findViewById(R.id.labelView);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelControl = labelView.getLabelControl();
        //设置宽高为40
        labelControl.setWidth(40);
        labelControl.setHeight(40);
    }

    /**
     * 绑定string资源
     */
    private void initTexts() {
        titleView.setText(R.string.str_voice);
        setTitleOption(ResourceUtils.getString(R.string.str_ok));
        speakView.setText(R.string.tip_hold_to_speak);
        clearView.setText(R.string.str_clear);
        insertTypeView.setText(R.string.tip_choose_type);
        textLabel.setText(R.string.str_text);
        barcodeLabel.setText(R.string.DzLabelEditor_propHeaderHint_barcode);
        qrcodeLabel.setText(R.string.DzLabelEditor_propHeaderHint_qrcode);
        unsupportedView.setText(R.string.str_invalid);
        TextView tipView = findViewById(R.id.bottom_tip);
        tipView.setText(R.string.tip_effect_preview);
    }

    /**
     * 监听文本输入改变事件，刷新预览视图
     */
    final void refreshPreview() {
        //类型视图的选中切换
        if (StringUtils.equalsNullable(currentType, textType)) {
            textIcon.setImageResource(R.drawable.ocr_confirm);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(currentType, barcodeType)) {
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIcon.setImageResource(R.drawable.ocr_confirm);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(currentType, qrcodeType)) {
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIcon.setImageResource(R.drawable.ocr_confirm);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
        }
        //更新文本内容
        inputText = inputEdit.getText().toString();
        // Clearing first keeps at most one control on the label; in the invalid branches nothing
        // is added, so the label stays empty.
        labelControl.removeAllChildren();
        // The casts below depend on createControl returning the class that matches the type
        // string.
        BaseControl baseControl = labelControl.createControl(currentType);
        baseControl.setX(4);
        baseControl.setY(4);
        baseControl.setWidth(32);
        baseControl.setHeight(32);
        if (StringUtils.equalsNullable(currentType, textType)) {
            unsupportedView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            TextControl textControl = (TextControl) baseControl;
            //内容为空时默认1个空格
            if (StringUtils.isEmpty(inputText)) {
                textControl.setContent(" ");
            } else {
                textControl.setContent(inputText);
            }
            textControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
            textControl.setAutoWrap(false);
            labelControl.addChild(textControl);
        } else if (StringUtils.equalsNullable(currentType, barcodeType)) {
            if (StringUtils.isEmpty(inputText)) {
                labelView.setVisibility(View.GONE);
                unsupportedView.setVisibility(View.VISIBLE);
            } else {
                BarcodeControl barcodeControl = (BarcodeControl) baseControl;
                // Whether CODE_128 can encode the text decides between showing the barcode and
                // showing the invalid tip.
                if (new BarcodeEncoder(BarcodeFormat.CODE_128).canEncode(inputText)) {
                    unsupportedView.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    barcodeControl.setTextPosition(0);
                    barcodeControl.setContent(inputText);
                    labelControl.addChild(barcodeControl);
                } else {
                    labelView.setVisibility(View.GONE);
                    unsupportedView.setVisibility(View.VISIBLE);
                }
            }
        } else if (StringUtils.equalsNullable(currentType, qrcodeType)) {
            if (StringUtils.isEmpty(inputText)) {
                labelView.setVisibility(View.GONE);
                unsupportedView.setVisibility(View.VISIBLE);
            } else {
                QRCodeControl qrcodeControl = (QRCodeControl) baseControl;
                //尝试对输入的文本进行编码
                Map<String, Object> hs = new HashMap<String, Object>();
                // The trial encode uses the new control's own error correction and margin, so a
                // null result means this control could not render the text.
                hs.put("ERROR_CORRECTION", qrcodeControl.getErrorCorrection().getHintValue());
                hs.put("MARGIN", qrcodeControl.getMargin().value());
                if (new QRCodeEncoder(hs).encode(inputText) != null) {
                    unsupportedView.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    qrcodeControl.setContent(inputText);
                    labelControl.addChild(qrcodeControl);
                } else {
                    labelView.setVisibility(View.GONE);
                    unsupportedView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 选择条形码
     */
    public void onBarcodeViewClick(View v) {
        currentType = barcodeType;
        refreshPreview();
    }

    /**
     * 清除输入内容
     */
    public void onClearClick(View v) {
        // Clearing the field fires AsrTextWatcher, so the preview refreshes too.
        inputEdit.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asr);
        initViews();
        initTexts();
        // refreshPreview needs the views bound by initViews, so it comes last.
        refreshPreview();
    }

    @Override
    protected void onPause() {
        // Speech stops before the base pause and starts again after the base resume, so it only
        // runs while the screen is in front.
        speechHelper.stop();
        super.onPause();
    }

    /**
     * 选择二维码
     */
    public void onQrcodeViewClick(View v) {
        currentType = qrcodeType;
        refreshPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();
        speechHelper.start();
    }

    /**
     * 选择文字
     */
    public void onTextViewClick(View v) {
        currentType = textType;
        refreshPreview();
    }

    @Override
    public void onTitleOptionClick(View v) {
        OcrResult result = new OcrResult();
        result.type = currentType;
        // The text goes back even when it could not be encoded for the chosen type.
        result.text = inputText;
        setActivityResult(result);
        finish();
    }

    /**
     * 启动语音识别界面
     *
     * @param context  上下文
     * @param callback 回调
     */
    public static void start(Context context, DzActivity.ResultCallback callback) {
        DzActivity.launch(DzAsrActivity.class, context, callback);
    }

    /**
     * 接收到识别结果
     *
     * @param result 文本
     */
    @Override
    public void onSpeechResult(String result) {
        // The result is not handled in the callback itself; it is posted to the shared handler,
        // which updates the field.
        ViewHandlers.getHandler().post(new AsrTextRunnable(this, result));
    }
}
