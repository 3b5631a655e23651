/*
 * Lets the user decide how one spreadsheet column is inserted into a label (as text, barcode, QR
 * code or image) and previews that choice with the sheet's first data cell. start stores the
 * ExcelData and its sheet in static fields before launching. onCreate reads them in loadSheet
 * before findViews builds the column list, so the activity depends on start having run first. Each
 * type button sets selectedType and calls refreshSelection, which updates the radio marks and
 * rebuilds the preview. The title option returns the type and columnIndex as an InsertDataInfo.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelData;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida_label.adapter.SelectDataColumnAdapter;
import com.syrovia.weida_label.data.InsertDataInfo;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.code.encode.writer.BarcodeWriter;
import lib.code.encode.writer.QrCodeWriter;

/**
 * 当前用来设置列数据内容样式的界面
 * 与Excel读取表格数据有关
 */
public class InsertDataColumnActivity extends DzActivity {
    private TextView titleView;
    private RecyclerView recyclerView;
    /**
     * These four strings also name the control type passed to LabelControl.createControl in
     * refreshSelection.
     */
    private final String typeText = "Text";
    private final String typeBarcode = "Barcode";
    private final String typeQrcode = "Qrcode";
    private final String typeImage = "Image";
    String selectedType = typeText;
    private ImageView textIcon;
    private TextView textLabel;
    private ImageView barcodeIcon;
    private TextView barcodeLabel;
    private ImageView qrcodeIcon;
    private TextView qrcodeLabel;
    LinearLayout imageButtonLayout;
    private ImageView imageIcon;
    private TextView imageLabel;
    private TextView unsupportedTip;
    private ImageView previewImageView;
    private LabelView labelView;
    private LabelControl labelControl;
    /**
     * The preview label's width and height, also used to size the inner control with a 4-unit
     * margin on each side.
     */
    private final int defaultWidth = 40;
    private final int defaultHeight = 40;
    String firstCellText;
    boolean columnSelected;
    SelectDataColumnAdapter columnAdapter;
    private List<String> columnNames = new ArrayList<>();
    int columnIndex;
    /**
     * Static so that start can hand the data over before the activity exists; every instance reads
     * the last values that start stored.
     */
    static DzExcel.DzSheet sheet;
    static ExcelData excel;

    private void findViews() {
        titleView = (TextView) findViewById(R.id.title_mainname);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);
        columnAdapter = new InsertColumnAdapter(this, columnNames, 0);
        recyclerView.setAdapter(columnAdapter);
        textIcon = (ImageView) findViewById(R.id.text_icon_view);
        textLabel = (TextView) findViewById(R.id.text_text_view);
        barcodeIcon = (ImageView) findViewById(R.id.barcode_icon_view);
        barcodeLabel = (TextView) findViewById(R.id.barcode_text_view);
        qrcodeIcon = (ImageView) findViewById(R.id.qrcode_icon_view);
        qrcodeLabel = (TextView) findViewById(R.id.qrcode_text_view);
        imageButtonLayout = (LinearLayout) findViewById(R.id.image_btn_layout);
        imageIcon = (ImageView) findViewById(R.id.image_icon_view);
        imageLabel = (TextView) findViewById(R.id.image_text_view);
        unsupportedTip = (TextView) findViewById(R.id.not_support_tip_view);
        previewImageView = (ImageView) findViewById(R.id.image_view);
        labelView = (LabelView) findViewById(R.id.labelView);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelControl = labelView.getLabelControl();
        // The preview label is fixed at 40 by 40 whatever the sheet holds.
        labelControl.setWidth(defaultWidth);
        labelControl.setHeight(defaultHeight);
    }

    private void loadSheet() {
        // Must run before findViews, which hands columnNames to the adapter. firstCellText is the
        // cell at (1, 1) used by the text, barcode and QR previews.
        columnNames = sheet.headers;
        firstCellText = sheet.getCellText(1, 1);
    }

    private void updateLabels() {
        titleView.setText(R.string.tip_data_column);
        setOptionText(ResourceUtils.getString(R.string.str_ok));
        textLabel.setText(R.string.str_text);
        barcodeLabel.setText(R.string.str_barcode);
        qrcodeLabel.setText(R.string.str_qrcode);
        imageLabel.setText(R.string.str_image);
        unsupportedTip.setText(R.string.str_invalid);
        TextView tipView = (TextView) findViewById(R.id.bottom_tip);
        tipView.setText(R.string.tip_effect_preview);
    }

    final void refreshSelection() {
        // This first part only restyles the four choices: the selected one gets the confirm icon
        // and base color, and the rest get the unselected icon and dark gray.
        if (StringUtils.equalsNullable(selectedType, typeText)) {
            textIcon.setImageResource(R.drawable.ocr_confirm);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            imageIcon.setImageResource(R.drawable.radio_unselected);
            imageLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(selectedType, typeBarcode)) {
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIcon.setImageResource(R.drawable.ocr_confirm);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            imageIcon.setImageResource(R.drawable.radio_unselected);
            imageLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(selectedType, typeQrcode)) {
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIcon.setImageResource(R.drawable.ocr_confirm);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            imageIcon.setImageResource(R.drawable.radio_unselected);
            imageLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(selectedType, typeImage)) {
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            imageIcon.setImageResource(R.drawable.ocr_confirm);
            imageLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
        }
        // The preview is rebuilt from an empty label each time; a 40 x 40 label with margin 4
        // gives a 32 x 32 control placed at (4, 4).
        labelControl.clearItems();
        BaseControl baseControl = labelControl.createControl(selectedType);
        float margin = 4;
        baseControl.setX(margin);
        baseControl.setY(margin);
        baseControl.setWidth(defaultWidth - margin * 2);
        baseControl.setHeight(defaultHeight - margin * 2);
        if (StringUtils.equalsNullable(selectedType, typeText)) {
            previewImageView.setVisibility(View.GONE);
            unsupportedTip.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            TextControl textControl = (TextControl) baseControl;
            // The text choice always previews, even for an empty cell, which becomes a single
            // space; the text is centered both ways and does not wrap.
            if (StringUtils.isEmpty(firstCellText)) {
                textControl.setContent(" ");
            } else {
                textControl.setContent(firstCellText);
            }
            textControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
            textControl.setAutoWrap(false);
            labelControl.addItem(textControl);
        } else if (StringUtils.equalsNullable(selectedType, typeBarcode)) {
            previewImageView.setVisibility(View.GONE);
            // Barcode and QR previews show the unsupported tip in place of the label when the cell
            // is empty or cannot be encoded. The early return leaves the created control out of
            // the label.
            if (StringUtils.isEmpty(firstCellText)) {
                labelView.setVisibility(View.GONE);
                unsupportedTip.setVisibility(View.VISIBLE);
                return;
            }
            BarcodeControl barcodeControl = (BarcodeControl) baseControl;
            // Whether the cell can be encoded is checked with a CODE_128 writer, and
            // setTextMode(0) is applied only after that check passes.
            BarcodeWriter barcodeWriter = new BarcodeWriter(BarcodeFormat.CODE_128);
            boolean isDataEncodeSupport = barcodeWriter.canEncode(firstCellText);
            if (!isDataEncodeSupport) {
                labelView.setVisibility(View.GONE);
                unsupportedTip.setVisibility(View.VISIBLE);
                return;
            }
            unsupportedTip.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            barcodeControl.setTextMode(0);
            barcodeControl.setContent(firstCellText);
            labelControl.addItem(barcodeControl);
        } else if (StringUtils.equalsNullable(selectedType, typeQrcode)) {
            previewImageView.setVisibility(View.GONE);
            if (StringUtils.isEmpty(firstCellText)) {
                labelView.setVisibility(View.GONE);
                unsupportedTip.setVisibility(View.VISIBLE);
                return;
            }
            QRCodeControl qrCodeControl = (QRCodeControl) baseControl;
            Map<String, Object> hints = new HashMap<>();
            // The test encode uses the error level and quiet zone of the freshly created control
            // as hints; a null result counts as unsupported.
            hints.put("ERROR_CORRECTION", qrCodeControl.getErrorLevel().getHintValue());
            hints.put("MARGIN", qrCodeControl.getQuietZone().value());
            QrCodeWriter writer = new QrCodeWriter(hints);
            if (writer.encode(firstCellText) == null) {
                labelView.setVisibility(View.GONE);
                unsupportedTip.setVisibility(View.VISIBLE);
                return;
            }
            unsupportedTip.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            qrCodeControl.setContent(firstCellText);
            labelControl.addItem(qrCodeControl);
        } else if (StringUtils.equalsNullable(selectedType, typeImage)) {
            // The image name comes from row 1 of column columnIndex + 1, so index 0 reads the same
            // cell as firstCellText. The name is then resolved under excel.imageFolder.
            String imageName = sheet.getCellValue(1, columnIndex + 1);
            String firstImagePath = excel.imageFolder + imageName;
            // The image choice never uses the LabelView: the file is decoded into
            // previewImageView, or the tip shows when the file is missing.
            labelView.setVisibility(View.GONE);
            if (!FileUtils.isExistingFile(firstImagePath)) {
                unsupportedTip.setVisibility(View.VISIBLE);
                previewImageView.setVisibility(View.GONE);
                return;
            }
            unsupportedTip.setVisibility(View.GONE);
            previewImageView.setVisibility(View.VISIBLE);
            Bitmap bitmap = DzBitmap.loadFile(firstImagePath);
            previewImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onTitleOptionClick(View v) {
        // The result carries only the chosen type and columnIndex; it is passed to returnResult,
        // and then finish closes the screen.
        InsertDataInfo info = new InsertDataInfo();
        info.mType = selectedType;
        info.mIndex = columnIndex;
        returnResult(info);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_data_column);
        // loadSheet must come before findViews so the adapter gets the sheet headers, and
        // refreshSelection runs last, once all views exist.
        loadSheet();
        findViews();
        updateLabels();
        refreshSelection();
    }

    /**
     * Each type handler only sets selectedType and rebuilds the preview through refreshSelection;
     * the View argument is unused.
     */
    public void onTextViewClick(View v) {
        selectedType = typeText;
        refreshSelection();
    }

    public void onBarcodeViewClick(View v) {
        selectedType = typeBarcode;
        refreshSelection();
    }

    public void onQrcodeViewClick(View v) {
        selectedType = typeQrcode;
        refreshSelection();
    }

    public void onImageViewClick(View v) {
        selectedType = typeImage;
        refreshSelection();
    }

    public static void start(Context context, ExcelData excel, DzActivity.ResultCallback caller) {
        // The ExcelData and its sheet are stored statically before the launch so that onCreate can
        // read them; a later start overwrites them.
        InsertDataColumnActivity.excel = excel;
        InsertDataColumnActivity.sheet = excel.sheet;
        DzActivity.startForResult(InsertDataColumnActivity.class, context, caller);
    }
}
