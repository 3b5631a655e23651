/*
 * Lets the user photograph or pick a picture, crop it, send it to an online OCR service, and edit
 * the recognized text before inserting it into a label as text, a barcode or a QR code. Control
 * runs from the camera view or photo picker to cropImage, then DzImageCropActivity, recognizeImage
 * and OcrResultListener, which posts back to the main thread to dismiss the loading dialog and
 * fill editText. Each change to editText triggers refreshUi, which rebuilds one preview control in
 * labelView and copies the text into resultText. onCreate must call initViews before bindTexts and
 * refreshUi, because both use the views initViews looks up.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.ocr.OCROnline;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.data.InsertInfo;
import com.syrovia.weidacore.data.OCRNormalData;
import com.syrovia.weidacore.view.camera.OCRCameraView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.gson.Gson;

import com.syrovia.barcode.encoder.BarcodeEncoder;
import com.syrovia.barcode.encoder.QRCodeEncoder;

import com.syrovia.common.CameraHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * Description: OCR文字识别
 */
public class DzOcrActivity extends MyActivity {
    /**
     * Package-private so OcrResultListener can write the recognized text into it; that setText
     * fires the watcher added in initViews and so refreshes the preview.
     */
    EditText editText;
    /**
     * titleView
     */
    private TextView titleView;
    /**
     * speakView
     */
    private TextView speakView;
    /**
     * clearView
     */
    private TextView clearView;
    /**
     * selectTypeView
     */
    private TextView selectTypeView;
    /**
     * textIconView
     */
    private ImageView textIconView;
    private TextView textTextView;
    /**
     * barcodeIconView
     */
    private ImageView barcodeIconView;
    private TextView barcodeTextView;
    /**
     * qrcodeIconView
     */
    private ImageView qrcodeIconView;
    private TextView qrcodeTextView;
    /**
     * notSupportTipView
     */
    private TextView notSupportTipView;
    /**
     * Shown only while capturing; showCameraPreview and showResultView switch between this view
     * and resultLayout so that exactly one of them is visible.
     */
    private OCRCameraView cameraView;
    private LinearLayout resultLayout;
    /**
     * Copy of editText taken at the start of each refreshUi, before any early return; this copy,
     * not the live edit box, is what onTitleOptionClick inserts.
     */
    private String resultText;
    private LabelView labelView;
    /**
     * Root of the preview label; refreshUi removes its children and adds back at most one control
     * each time.
     */
    private LabelControl labelControl;

    /**
     * 加载框
     */
    private Dialog loadingDialog;
    /**
     * These strings are passed directly to labelControl.createControl as the control type and
     * stored as InsertInfo.mType on confirm.
     */
    private final String TYPE_TEXT = "Text";
    private final String TYPE_BARCODE = "Barcode";
    private final String TYPE_QRCODE = "Qrcode";
    // 当前显示的类型，默认文本
    private String currentType = TYPE_TEXT;
    // 默认宽高
    private final int defaultWidth = 40;
    /**
     * Preview label size; refreshUi places its single control at offset 4 with size 32, which
     * leaves a 4-unit border on each side (4 + 32 + 4 = 40).
     */
    private final int defaultHeight = 40;
    // 从相册选取图片的请求码
    private final int ACTION_PICK = 100;

    /**
     * Called from OcrResultListener on the main thread; the checks make it do nothing when the
     * loading dialog was never created or is already hidden.
     */
    final void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initViews() {
        titleView = findViewById(ViewIds.title_mainname);
        cameraView = findViewById(ViewIds.layout_ocr_camera);
        // The listener is attached before showCameraPreview starts the camera, so album and
        // capture events from the view reach cameraCallback.
        cameraView.setOCRCameraCallback(cameraCallback);
        resultLayout = findViewById(ViewIds.layout_ocr_result);
        editText = findViewById(ViewIds.edittext_view);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every change, including setText from the OCR result and from
                // onClearClick, so the preview and resultText always follow the edit box.
                refreshUi();
            }
        });
        speakView = findViewById(ViewIds.speak_view);
        clearView = findViewById(ViewIds.clear_view);
        selectTypeView = findViewById(ViewIds.select_insert_type_view);
        textIconView = findViewById(ViewIds.text_icon_view);
        textTextView = findViewById(ViewIds.text_text_view);
        barcodeIconView = findViewById(ViewIds.barcode_icon_view);
        barcodeTextView = findViewById(ViewIds.barcode_text_view);
        qrcodeIconView = findViewById(ViewIds.qrcode_icon_view);
        qrcodeTextView = findViewById(ViewIds.qrcode_text_view);
        notSupportTipView = findViewById(ViewIds.not_support_tip_view);
        labelView = findViewById(ViewIds.labelView);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelControl = labelView.getLabelControl();
        // Gives the preview label its 40 by 40 size before refreshUi adds the first child.
        labelControl.setLogicalWidth(defaultWidth);
        labelControl.setSize(defaultHeight);
        // Posted to the main handler, so the camera starts only after the rest of onCreate has
        // run; its setOption("") therefore overrides the confirm text that bindTexts sets.
        showCameraPreview();
    }

    private File getPicFile(@NonNull Context context) {
        // Fixed file in the app's internal files directory; only the request code 3 branch of
        // onActivityResult reads it.
        return new File(context.getFilesDir(), "pic.jpg");
    }


    private void cropImage(String imgFilePath) {
        // An empty path from the camera or picker ends here, and the screen stays in camera mode.
        if(StringUtils.isEmpty(imgFilePath)) {
            return;
        }
        DzImageCropActivity.start(this, imgFilePath, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                // Only a String result, the cropped image path, switches to the result view and
                // starts recognition; any other result leaves the camera preview showing.
                if (data instanceof String) {
                    showResultView();
                    showLoadingDialog();
                    recognizeImage((String) data);
                }
            }
        });
    }

    /**
     * Parses the OCR JSON into OCRNormalData and joins the words of each line with a newline, e.g.
     * lines "AB" and "CD" give "AB\nCD". A null result or a missing or empty words_result gives
     * "". A line is appended only after a non-empty result, so a leading empty line adds no
     * newline: lines "" and "X" give "X". Any Throwable, including malformed JSON, returns a fixed
     * message that is then shown in the edit box like recognized text.
     */
    final String parseOcrResult(String jsonStr) {
        try {
            String resultText = "";
            Gson gson = new Gson();
            OCRNormalData normalData = gson.fromJson(jsonStr, OCRNormalData.class);
            if (normalData != null) {
                List<OCRNormalData.LineData> wordsResult = normalData.words_result;
                if (wordsResult != null && !wordsResult.isEmpty()) {
                    for (OCRNormalData.LineData lineData : wordsResult) {
                        logger.debug(lineData.words);
                        if (StringUtils.isEmpty(resultText)) {
                            resultText = lineData.words;
                        } else {
                            resultText += "\n" + lineData.words;
                        }
                    }
                }
            }
            return resultText;
        } catch (Throwable e) {
            e.printStackTrace();
            return "客户端验证失败。";
        }
    }

    private void recognizeImage(String picturePath) {
        // Asks for the accurate_basic recognition mode, and the params map below adds automatic
        // language detection.
        OCROnline.Builder builder = new OCROnline.Builder()
                .setMode("accurate_basic");
        Map<String, String> params = new HashMap<>();
        // 自动检测图片中的语种
        params.put("language_type", "auto_detect");
        builder.setParams(params);

        // Recognition is asynchronous; the listener holds this activity so its callbacks can reach
        // editText and the loading dialog.
        OCROnline.getInstance().newBuilder(builder)
                .startRecognize(picturePath, new OcrResultListener(this));
    }

    private void bindTexts() {
        titleView.setText(StringIds.wd_ocr);
        // Sets the confirm option text, but showCameraPreview, already posted from initViews,
        // clears it afterwards until a picture reaches the result view.
        setOption(ResourceUtils.getString(StringIds.DzCommon_confirm));
        speakView.setText(StringIds.wd_identify_again);
        clearView.setText(StringIds.wd_clear);
        selectTypeView.setText(StringIds.wd_choose_type);
        textTextView.setText(StringIds.DzLabelEditor_str_text);
        barcodeTextView.setText(StringIds.DzLabelEditor_propHeaderHint_barcode);
        qrcodeTextView.setText(StringIds.DzLabelEditor_propHeaderHint_qrcode);
        notSupportTipView.setText(StringIds.wd_invalid);
        ((TextView) findViewById(ViewIds.bottom_tip)).setText(StringIds.wd_tip_effect_preview);
    }

    /**
     * The first block marks the selected type with the confirm icon and base color and grays out
     * the other two; the rest rebuilds the preview control for currentType.
     */
    private void refreshUi() {
        if (StringUtils.equalsLoose(currentType, TYPE_TEXT)) {
            textIconView.setImageResource(DrawableIds.ocr_confirm);
            textTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
            barcodeIconView.setImageResource(DrawableIds.radio_unselected);
            barcodeTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            qrcodeIconView.setImageResource(DrawableIds.radio_unselected);
            qrcodeTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        } else if (StringUtils.equalsLoose(currentType, TYPE_BARCODE)) {
            textIconView.setImageResource(DrawableIds.radio_unselected);
            textTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            barcodeIconView.setImageResource(DrawableIds.ocr_confirm);
            barcodeTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
            qrcodeIconView.setImageResource(DrawableIds.radio_unselected);
            qrcodeTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        } else if (StringUtils.equalsLoose(currentType, TYPE_QRCODE)) {
            textIconView.setImageResource(DrawableIds.radio_unselected);
            textTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            barcodeIconView.setImageResource(DrawableIds.radio_unselected);
            barcodeTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            qrcodeIconView.setImageResource(DrawableIds.ocr_confirm);
            qrcodeTextView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
        }

        resultText = editText.getText().toString();
        // Clearing first keeps at most one child in the preview, and on an unsupported barcode or
        // QR value the label is left empty and hidden.
        labelControl.removeAllChildren();
        // A fresh control of the current type is made on every call; the casts below rely on
        // createControl returning TextControl, BarcodeControl or QRCodeControl for the three type
        // strings.
        BaseControl control = labelControl.createControl(currentType);
        control.setX(4);
        control.setY(4);
        control.setLogicalWidth(32);
        control.setSize(32);
        if (StringUtils.equalsLoose(currentType, TYPE_TEXT)) {
            notSupportTipView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            TextControl textControl = (TextControl) control;
            if (StringUtils.isEmpty(resultText)) {
                // Empty text is previewed as a single space; resultText itself stays empty.
                textControl.setContent(" ");
            } else {
                textControl.setContent(resultText);
            }
            textControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
            textControl.setAutoHeight(false);
            labelControl.addChild(textControl);
        } else if (StringUtils.equalsLoose(currentType, TYPE_BARCODE)) {
            // Empty text cannot be shown as a barcode, so the not-supported tip replaces the label
            // preview.
            if (StringUtils.isEmpty(resultText)) {
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
                return;
            }
            BarcodeControl barcodeControl = (BarcodeControl) control;
            // Content that the Code 128 encoder rejects shows the same tip as empty content.
            if (!new BarcodeEncoder(BarcodeFormat.CODE_128).isValidCode128(resultText)) {
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
                return;
            }

            notSupportTipView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            // Flags 0 are set before the content so the preview uses the control's plain barcode
            // settings.
            barcodeControl.setBarcodeFlags(0);
            barcodeControl.setContent(resultText);
            labelControl.addChild(barcodeControl);
        } else if (StringUtils.equalsLoose(currentType, TYPE_QRCODE)) {
            if (StringUtils.isEmpty(resultText)) {
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
                return;
            }
            QRCodeControl qRCodeControl = (QRCodeControl) control;

            Map<EncodeHintType, Object> hints = new HashMap<>();
            // The hints use the control's own error-correction level and a zero margin, so the
            // trial encode below checks the text at the same level the control will use.
            hints.put(EncodeHintType.ERROR_CORRECTION, qRCodeControl.getEccLevel().getErrorCorrectionLevel());
            hints.put(EncodeHintType.MARGIN, 0);
            QRCodeEncoder encoder = new QRCodeEncoder(hints);
            // A null matrix is taken to mean the text cannot be encoded as a QR code at this
            // level, and the tip is shown instead.
            if (encoder.encode(resultText).matrix == null) {
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
                return;
            }

            notSupportTipView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            qRCodeControl.setContent(resultText);
            labelControl.addChild(qRCodeControl);
        }
    }

    public static void launch(Context context, DzActivity.ActivityCallback callback){
        DzActivity.launchActivity(DzOcrActivity.class, context, callback);
    }

    private final OCRCameraView.OcrCameraListener cameraCallback = new OCRCameraView.OcrCameraListener() {
        @Override
        public void onPickFromAlbum() {
            // pickMediaLauncher is registered in onCreate; album clicks come from the camera view,
            // which starts only after onCreate, so the launcher is already set when this runs.
            pickMediaLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }

        @Override
        public void onPictureTaken(String imgFilePath) {
            // A captured picture goes through the same crop step as one picked from the album.
            cropImage(imgFilePath);
        }
    };

    /**
     * Posted to the main handler so it can be called from any thread; clearing the option text
     * hides the confirm action while the camera is showing.
     */
    private void showCameraPreview() {
        ViewHandlers.getMainHandler().post(() -> {
            cameraView.startCamera();
            cameraView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);

            setOption("");
        });
    }

    /**
     * Stops the camera before hiding it and restores the confirm option for the result view.
     */
    private void showResultView() {
        ViewHandlers.getMainHandler().post(() -> {
            cameraView.stopCamera();
            cameraView.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            setOption(ResourceUtils.getString(StringIds.DzCommon_confirm));
        });
    }
    /**
     * Creates the loading dialog lazily once and reuses it on later calls; dismissDialog closes it
     * when recognition ends.
     */
    private void showLoadingDialog() {
        ViewHandlers.getMainHandler().post(() -> {
            if (loadingDialog == null) {
                loadingDialog = DialogHelper.createLoadingDialog(this, "");
            }
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        });
    }
    /**
     * Request code 3 recognizes the picture saved at getPicFile, and ACTION_PICK resolves the
     * returned Uri to a file path before recognition; other codes and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Dialog dialog = DialogHelper.createLoadingDialog(this, "");
                if (dialog != null) {
                    dialog.show();
                }
                recognizeImage(getPicFile(getApplicationContext()).getAbsolutePath());
            }
        } else if (requestCode == ACTION_PICK) {
            if (resultCode == RESULT_OK) {
                //获取图片路径
                showResultView();
                showLoadingDialog();
                Uri uri = data.getData();
                String path = FileUtils.getPathFromUriOnly(uri);
                recognizeImage(path);
            }
        }
    }

    /**
     * 切换为一维码
     *
     * @param view
     */
    public void onBarcodeViewClick(View view) {
        currentType = TYPE_BARCODE;
        refreshUi();
    }

    /**
     * 清空键
     *
     * @param view
     */
    public void onClearClick(View view) {
        // Clearing goes through the text watcher, so refreshUi runs with empty text and the
        // barcode and QR previews switch to the not-supported tip.
        editText.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(LayoutRes.activity_ocr);
        initViews();
        bindTexts();
        refreshUi();
        // The photo picker contract is registered here in onCreate, as the Activity Result API
        // requires registration before the activity is started.
        pickMediaLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(), (Uri uri) -> {
                    String imgFilePath = FileUtils.resolveUriPath(DzOcrActivity.this, uri, true);
                    // Picks whose resolved path is not an existing file are dropped without any
                    // message.
                    if(!FileUtils.isExistingFile(imgFilePath)) {
                        return;
                    }
                    cropImage(imgFilePath);
                });
    }

    private ActivityResultLauncher<PickVisualMediaRequest> pickMediaLauncher;

    /**
     * 切换为二维码
     *
     * @param view
     */
    public void onQrcodeViewClick(View view) {
        currentType = TYPE_QRCODE;
        refreshUi();
    }

    /**
     * 重新识别键
     *
     * @param view
     */
    public void onReOcrClick(View view) {
        // CameraHelper decides which callback runs: onError shows an alert with a close button and
        // leaves the result view as it is, while onRetry returns to the live camera preview.
        CameraHelper.request(this, new CameraHelper.RequestCallback() {
            @Override
            public void onError(String errMsg) {
                new AlertView(null, errMsg, ResourceUtils.getString(StringIds.str_close),
                        null, null, DzOcrActivity.this, AlertView.Style.Alert, null).show();
            }

            @Override
            public void onRetry() {
                showCameraPreview();
            }
        });
    }

    /**
     * 切换为文本
     *
     * @param view
     */
    public void onTextViewClick(View view) {
        currentType = TYPE_TEXT;
        refreshUi();
    }

    /**
     * 确认插入
     */
    @Override
    public void onTitleOptionClick(View view) {
        // currentType and resultText are passed as they were at the last refreshUi, whichever
        // preview, control or not-supported tip, was being shown.
        InsertInfo info = new InsertInfo();
        info.mType = currentType;
        info.mContent = resultText;
        confirm(info);
        // Finishes only after confirm has handed the InsertInfo to the caller.
        finish();
    }
}
