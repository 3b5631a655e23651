/*
 * Shows a scanned value as editable text and previews it in a label as text, a barcode or a QR
 * code before handing it to the caller. launch stores the scan result and its text in static
 * fields that initViews reads to fill editText, so launch must run before the activity is created.
 * Each text change and each type switch calls updateScanView, which rebuilds one preview control
 * and a fresh InsertInfo; for QR codes it also copies version, error-correction level, mode and
 * mask from the latest scan. Rescanning replaces scanResult and then the text, and confirming
 * passes the last InsertInfo to the caller.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.data.InsertInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;

import com.syrovia.barcode.encoder.BarcodeEncoder;
import com.syrovia.barcode.encoder.QRCodeEncoder;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import java.util.HashMap;
import java.util.Map;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * Description: 扫码结果预览与插入
 */
public class DzScanActivity extends MyActivity {
    private EditText editText;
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

    private LabelView labelView;
    private LabelControl labelControl;
    /**
     * Static, so it carries the scanned text from launch into the new activity, and it is updated
     * by every updateScanView; the next launch overwrites it.
     */
    private static String lastContent;
    /**
     * Static latest scan; set by launch and by onReScanClick, and read only by the QR branch of
     * updateScanView.
     */
    private static ScanHelper.ScanResult scanResult;
    private final String TYPE_TEXT = "Text";
    private final String TYPE_BARCODE = "Barcode";
    private final String TYPE_QRCODE = "Qrcode";
    // 当前显示的类型，默认文本
    private String currentType = TYPE_TEXT;
    // 默认宽高
    private final int defaultWidth = 40;
    private final int defaultHeight = 40;
    /**
     * Rebuilt on each updateScanView; onCreate runs updateScanView, so it is set before
     * onTitleOptionClick can use it.
     */
    private InsertInfo insertInfo;

    /**
     * 初始化控件
     */
    private void initViews() {
        titleView = findViewById(ViewIds.title_mainname);
        editText = findViewById(ViewIds.edittext_view);
        // The text is set before the watcher is added, so it does not trigger updateScanView;
        // onCreate calls updateScanView itself after bindTexts.
        editText.setText(lastContent);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateScanView();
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
        // Gives the preview label its 40 by 40 size; updateScanView places its control at offset 4
        // with size 32, leaving a 4-unit border on each side (4 + 32 + 4 = 40).
        labelControl.setLogicalWidth(defaultWidth);
        labelControl.setSize(defaultHeight);
    }

    private void bindTexts() {
        // Unlike the OCR screen, there is no camera view here, so the confirm option set below
        // stays visible from the start.
        titleView.setText(StringIds.DzCommon_scan);
        setOption(ResourceUtils.getString(StringIds.DzCommon_confirm));
        speakView.setText(StringIds.wd_scan_again);
        clearView.setText(StringIds.wd_clear);
        selectTypeView.setText(StringIds.wd_choose_type);
        textTextView.setText(StringIds.DzLabelEditor_str_text);
        barcodeTextView.setText(StringIds.DzLabelEditor_propHeaderHint_barcode);
        qrcodeTextView.setText(StringIds.DzLabelEditor_propHeaderHint_qrcode);
        notSupportTipView.setText(StringIds.wd_invalid);
        ((TextView) findViewById(ViewIds.bottom_tip)).setText(StringIds.wd_tip_effect_preview);
    }

    private void updateScanView() {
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
        // Copied before any early return, so lastContent follows the edit box even when the
        // preview shows the not-supported tip.
        lastContent = editText.getText().toString();
        // 移除原有控件，确保只有一个控件存在，类型切换改变
        labelControl.removeAllChildren();
        BaseControl control = labelControl.createControl(currentType);
        control.setX(4);
        control.setY(4);
        control.setLogicalWidth(32);
        control.setSize(32);

        // A fresh InsertInfo is built every time; mQrMask starts at -1 and keeps that value unless
        // a scanned mask between 0 and 7 replaces it in the QR branch.
        insertInfo = new InsertInfo();
        insertInfo.mContent = lastContent;
        insertInfo.mType = currentType;
        insertInfo.mQrMask = -1;
        if (StringUtils.equalsLoose(currentType, TYPE_TEXT)) {
            notSupportTipView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            TextControl textControl = (TextControl) control;
            if (StringUtils.isEmpty(insertInfo.mContent)) {
                // Empty text is previewed as a single space, while insertInfo.mContent stays
                // empty.
                textControl.setContent(" ");
            } else {
                textControl.setContent(insertInfo.mContent);
            }
            textControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
            textControl.setAutoHeight(false);
            labelControl.addChild(textControl);
        } else if (StringUtils.equalsLoose(insertInfo.mType, TYPE_BARCODE)) {
            if (StringUtils.isEmpty(insertInfo.mContent)) {
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
                return;
            }
            BarcodeControl barcodeControl = (BarcodeControl) control;
            // Content that the Code 128 encoder rejects shows the not-supported tip and adds no
            // control, yet insertInfo keeps the barcode type and content.
            if (!new BarcodeEncoder(BarcodeFormat.CODE_128).isValidCode128(insertInfo.mContent)) {
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
                return;
            }

            notSupportTipView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            barcodeControl.setBarcodeFlags(0);
            barcodeControl.setContent(insertInfo.mContent);
            labelControl.addChild(barcodeControl);
        } else if (StringUtils.equalsLoose(insertInfo.mType, TYPE_QRCODE)) {
            if (StringUtils.isEmpty(insertInfo.mContent)) {
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
                return;
            }
            QRCodeControl qRCodeControl = (QRCodeControl) control;

            Map<EncodeHintType, Object> hints = new HashMap<>();
            // Only a margin hint taken from the control's zone size is given; no error-correction
            // hint is set for the trial encode.
            hints.put(EncodeHintType.MARGIN, qRCodeControl.getZoneSize().value());
            // QR parameters are copied only when the latest scan carries QrResultInfo; otherwise
            // insertInfo keeps its default version, level and mode and a mask of -1.
            if (scanResult != null && scanResult.extra instanceof ScanHelper.ScanResult.QrResultInfo) {
                ScanHelper.ScanResult.QrResultInfo qrResultInfo = (ScanHelper.ScanResult.QrResultInfo) scanResult.extra;
                com.google.zxing.qrcode.decoder.Version versionInfo = qrResultInfo.version;
                if (versionInfo != null) {
                    int version = versionInfo.getVersionNumber();
                    // Versions outside 1 to 40, the range of QR code versions, are ignored.
                    if (version >= 1 && version <= 40) {
                        insertInfo.mQrVersion = version;
                    }
                }
                if (qrResultInfo.ecLevel != null) {
                    // Picks the first EccLevel whose ZXing error-correction level has the same
                    // bits as the scanned level; if none matches, mEcLevel keeps its default.
                    for (QRCodeControl.EccLevel it : QRCodeControl.EccLevel.values()) {
                        if (it != null && it.getErrorCorrectionLevel().getBits() == qrResultInfo.ecLevel.getBits()) {
                            insertInfo.mEcLevel = it;
                            break;
                        }
                    }
                }
                // Only a positive mode is copied, and a mask is copied only in 0 to 7, the range
                // of the eight QR mask patterns.
                if (qrResultInfo.mode > 0) {
                    insertInfo.mQrMode = qrResultInfo.mode;
                }
                if (qrResultInfo.mask >= 0 && qrResultInfo.mask <= 7) {
                    insertInfo.mQrMask = qrResultInfo.mask;
                }
            }
            QRCodeEncoder encoder = new QRCodeEncoder(hints);
            // A null matrix is treated as text that cannot be encoded, and the tip is shown in
            // place of the QR preview.
            if (encoder.encode(lastContent).matrix == null) {
                labelView.setVisibility(View.GONE);
                notSupportTipView.setVisibility(View.VISIBLE);
                return;
            }

            notSupportTipView.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            if (insertInfo != null) {
                qRCodeControl.setContent(insertInfo.mContent);
                // The scanned parameters are applied even when the text has been edited since the
                // scan, because scanResult is still the latest scan.
                qRCodeControl.setMask(insertInfo.mQrMask);
                qRCodeControl.setEccLevel(insertInfo.mEcLevel);
                qRCodeControl.setVersion(insertInfo.mQrVersion);
                qRCodeControl.setMode(insertInfo.mQrMode);
            }
            labelControl.addChild(qRCodeControl);
        }
    }

    public static void launch(Context activity, ScanHelper.ScanResult result, DzActivity.ActivityCallback callback){
        // Both static fields must be set before the activity starts, since initViews reads
        // lastContent; result must not be null because its text is read here.
        scanResult = result;
        lastContent = result.text;
        DzActivity.launchActivity(DzScanActivity.class, activity, callback);
    }

    /**
     * 切换为一维码
     *
     * @param view
     */
    public void onBarcodeViewClick(View view) {
        currentType = TYPE_BARCODE;
        updateScanView();
    }

    /**
     * 清空键
     *
     * @param view
     */
    public void onClearClick(View view) {
        editText.setText("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and bindTexts and
        // updateScanView rely on those lookups.
        setContentView(LayoutRes.activity_scan);
        initViews();
        bindTexts();
        updateScanView();
    }

    /**
     * 切换为二维码
     *
     * @param view
     */
    public void onQrcodeViewClick(View view) {
        currentType = TYPE_QRCODE;
        updateScanView();
    }

    /**
     * 重新扫描键
     *
     * @param view
     */
    public void onReScanClick(View view) {
        // The scan is started with the clicked view's context, and its result arrives through the
        // callback below.
        new ScanLauncher().start(view.getContext(), new ScanHelper.ScanCallback() {
            @Override
            public void onResult(ScanHelper.ScanResult result) {
                // scanResult is replaced before the text, so QR parameters come from this result.
                scanResult = result;
                // setText fires the text watcher, so updateScanView rebuilds the preview and
                // InsertInfo with the new scan's QR parameters.
                editText.setText(result.text);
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
        updateScanView();
    }

    /**
     * 确认插入
     */
    @Override
    public void onTitleOptionClick(View view) {
        // Passes the InsertInfo from the last updateScanView, including any QR parameters copied
        // from the scan, even when the preview showed the not-supported tip.
        confirm(insertInfo);
        finish();
    }
}
