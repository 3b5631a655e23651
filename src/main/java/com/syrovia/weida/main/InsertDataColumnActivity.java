/*
 * Lets the user pick how one spreadsheet column will be inserted into a label (as text, barcode,
 * QR code or image) and previews the column's row 1 cell in that form. start stores the data
 * source and its sheet in static fields before launching, so they must be set before onCreate
 * runs. loadColumnData pulls the column names and a sample cell for columnIndex. initViews binds
 * the views and a 40 by 40 preview label. updateTypeSelection redraws the choice icons and
 * rebuilds the preview each time selectedType changes. Confirming returns the chosen type and
 * column index to the caller and closes the screen.
 */
package com.syrovia.weida.main;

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
import com.syrovia.excel.ExcelDataSource;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.adapter.SelectDataColumnAdapter;
import com.google.zxing.BarcodeFormat;
import app.base.barcode.encoder.BarcodeEncoder;
import app.base.barcode.encoder.QRCodeEncoder;
import app.base.label.model.InsertResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * excel数据插入类型设置界面
 */
public class InsertDataColumnActivity extends DzActivity {

    /**
     * These strings are passed straight to labelControl.newControl to create the preview control
     * and are also returned as InsertResult.type, so changing one changes both which control is
     * requested and what the caller receives.
     */
    private final String TYPE_TEXT = "Text";
    private final String TYPE_BARCODE = "Barcode";
    private final String TYPE_QRCODE = "Qrcode";
    private final String TYPE_IMAGE = "Image";

    private final int defaultWidth = 40;
    private final int defaultHeight = 40;

    private TextView titleText;
    private RecyclerView recyclerView;
    private LinearLayout imageButtonLayout;
    private ImageView textIcon, barcodeIcon, qrcodeIcon, imageIcon;
    private TextView textLabel, barcodeLabel, qrcodeLabel, imageLabel;
    private TextView notSupportTip;
    private ImageView previewImage;
    private LabelView labelView;
    private LabelControl labelControl;
    /**
     * Replaced in loadColumnData by the sheet's own column name list; initViews hands it to the
     * adapter only after that load has run.
     */
    private List<String> columnValues = new ArrayList<>();
    private SelectDataColumnAdapter columnAdapter;
    /**
     * Position of the column in the column list; the sheet itself is read at columnIndex + 1, so
     * position 0 maps to sheet column 1.
     */
    int columnIndex;
    /**
     * Sample value taken from row 1 of the chosen column, which every preview type renders; it may
     * be empty, and each branch of updateTypeSelection handles that case.
     */
    private String cellValue;
    /**
     * True when the sheet marks the chosen column as an image column; it decides whether the image
     * choice is offered at all.
     */
    private boolean hasImageColumn;
    private String selectedType = TYPE_TEXT;

    /**
     * Static so that start can hand the data source to the instance DzActivity.launch creates;
     * both are set only by start and are read by loadColumnData and updateTypeSelection.
     */
    private static ExcelDataSource excelSource;
    private static DzExcel.DzSheet currentSheet;

    public static void start(Context context, ExcelDataSource excelSource, DzActivity.ResultCallback callback) {
        InsertDataColumnActivity.excelSource = excelSource;
        currentSheet = excelSource.sheet;
        DzActivity.launch(InsertDataColumnActivity.class, context, callback);
    }

    /**
     * Re-reads everything that depends on columnIndex, so it runs before initViews in onCreate and
     * again at the start of refreshPreview.
     */
    private void loadColumnData() {
        columnValues = currentSheet.columnNames;
        hasImageColumn = currentSheet.isImageColumn(columnIndex + 1);
        //判断是否是图片路径字段
        if (hasImageColumn) {
            // For an image column the sample is the source's base name joined to the cell value
            // with a dot, so base name data and cell logo.png give data.logo.png, instead of the
            // cell's display text.
            cellValue = excelSource.baseName + "." + currentSheet.getCellValue(1, columnIndex + 1);
        } else {
            cellValue = currentSheet.getCellText(1, columnIndex + 1);
        }
    }

    private void initViews() {

        titleText = findViewById(R.id.title_mainname);
        recyclerView = findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Built from columnValues after loadColumnData has run, with position 0 selected at first.
        columnAdapter = new DataColumnAdapter(this, columnValues, 0);
        recyclerView.setAdapter(columnAdapter);

        textIcon = findViewById(R.id.text_icon_view);
        textLabel = findViewById(R.id.text_text_view);
        barcodeIcon = findViewById(R.id.barcode_icon_view);
        barcodeLabel = findViewById(R.id.barcode_text_view);
        qrcodeIcon = findViewById(R.id.qrcode_icon_view);
        qrcodeLabel = findViewById(R.id.qrcode_text_view);
        imageButtonLayout = findViewById(R.id.image_btn_layout);
        // The image choice is shown only for columns the sheet reports as image columns.
        if (hasImageColumn) {
            imageButtonLayout.setVisibility(View.VISIBLE);
        } else {
            imageButtonLayout.setVisibility(View.GONE);
        }
        imageIcon = findViewById(R.id.image_icon_view);
        imageLabel = findViewById(R.id.image_text_view);
        notSupportTip = findViewById(R.id.not_support_tip_view);
        previewImage = findViewById(R.id.image_view);
        labelView = findViewById(R.id.labelView);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);

        labelControl = labelView.getLabelControl();

        // The preview label is 40 by 40; updateTypeSelection places its single child at 4,4 with
        // size 32, leaving a margin of 4 on each side (4 + 32 + 4 = 40).
        labelControl.setWidth(40);
        labelControl.setHeight(40);
    }

    /**
     * Reloads the sample for the current columnIndex, shows or hides the image choice, moves the
     * list highlight to that column and redraws the preview.
     */
    final void refreshPreview() {
        loadColumnData();
        if (hasImageColumn) {
            imageButtonLayout.setVisibility(View.VISIBLE);
        } else {
            imageButtonLayout.setVisibility(View.GONE);
            // If image was selected but the new column is not an image column, the choice falls
            // back to text, because the image button is now hidden.
            if (StringUtils.equalsNullable(selectedType, TYPE_IMAGE)) {
                selectedType = TYPE_TEXT;
            }
        }
        columnAdapter.setSelectedPosition(columnIndex);

        updateTypeSelection();
    }

    private void applyTexts() {
        titleText.setText(R.string.tip_data_column);
        setTitleOption(ResourceUtils.getString(R.string.str_ok));
        textLabel.setText(R.string.str_text);
        barcodeLabel.setText(R.string.DzLabelEditor_propHeaderHint_barcode);
        qrcodeLabel.setText(R.string.DzLabelEditor_propHeaderHint_qrcode);
        imageLabel.setText(R.string.DzLabelEditor_propHeaderHint_image);
        notSupportTip.setText(R.string.str_invalid);
        ((TextView) findViewById(R.id.bottom_tip)).setText(R.string.tip_effect_preview);
    }

    /**
     * 刷新选中图标及控件效果
     */
    private void updateTypeSelection() {
        if (StringUtils.equalsNullable(selectedType, TYPE_TEXT)) {
            //文本
            textIcon.setImageResource(R.drawable.ocr_confirm);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            imageIcon.setImageResource(R.drawable.radio_unselected);
            imageLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(selectedType, TYPE_BARCODE)) {
            //条形码
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIcon.setImageResource(R.drawable.ocr_confirm);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            imageIcon.setImageResource(R.drawable.radio_unselected);
            imageLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(selectedType, TYPE_QRCODE)) {
            //二维码
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIcon.setImageResource(R.drawable.ocr_confirm);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
            imageIcon.setImageResource(R.drawable.radio_unselected);
            imageLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
        } else if (StringUtils.equalsNullable(selectedType, TYPE_IMAGE)) {
            //图片
            textIcon.setImageResource(R.drawable.radio_unselected);
            textLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            barcodeIcon.setImageResource(R.drawable.radio_unselected);
            barcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            qrcodeIcon.setImageResource(R.drawable.radio_unselected);
            qrcodeLabel.setTextColor(ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR));
            imageIcon.setImageResource(R.drawable.ocr_confirm);
            imageLabel.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
        }

        // Clears the previous preview before a fresh control of the selected type is created, so
        // at most one control is shown; for the image type the new control is never added and
        // previewImage is used instead.
        labelControl.removeAllChildren();
        BaseControl baseControl = labelControl.newControl(selectedType);
        baseControl.setX(4);
        baseControl.setY(4);
        baseControl.setWidth(32);
        baseControl.setHeight(32);

        if (StringUtils.equalsNullable(selectedType, TYPE_TEXT)) {
            previewImage.setVisibility(View.GONE);
            notSupportTip.setVisibility(View.GONE);
            labelView.setVisibility(View.VISIBLE);
            TextControl textControl = (TextControl) baseControl;
            // An empty cell is rendered as a single space so the text control still has content to
            // lay out.
            if (StringUtils.isEmpty(cellValue)) {
                textControl.setContent(" ");
            } else {
                textControl.setContent(cellValue);
            }
            textControl.setHorAlignment(BaseControl.HorizontalAlignment.Center);
            textControl.setVerAlignment(BaseControl.VerticalAlignment.Center);
            textControl.setAutoWrap(false);
            labelControl.addChild(textControl);
        } else if (StringUtils.equalsNullable(selectedType, TYPE_BARCODE)) {
            previewImage.setVisibility(View.GONE);
            if (StringUtils.isEmpty(cellValue)) {
                labelView.setVisibility(View.GONE);
                notSupportTip.setVisibility(View.VISIBLE);
            } else {
                BarcodeControl barcodeControl = (BarcodeControl) baseControl;
                // The sample must pass Code 128 validation; an empty or invalid value hides the
                // label preview and shows the not-supported tip instead of a barcode.
                BarcodeEncoder encoder = new BarcodeEncoder(BarcodeFormat.CODE_128);
                boolean check = encoder.isValid(cellValue);
                if (!check) {
                    labelView.setVisibility(View.GONE);
                    notSupportTip.setVisibility(View.VISIBLE);
                } else {
                    notSupportTip.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    barcodeControl.setTextPosition(0);
                    barcodeControl.setContent(cellValue);
                    labelControl.addChild(barcodeControl);
                }
            }
        } else if (StringUtils.equalsNullable(selectedType, TYPE_QRCODE)) {
            previewImage.setVisibility(View.GONE);
            if (StringUtils.isEmpty(cellValue)) {
                labelView.setVisibility(View.GONE);
                notSupportTip.setVisibility(View.VISIBLE);
            } else {
                QRCodeControl qrCodeControl = (QRCodeControl) baseControl;
                // The trial encoding uses the new control's own error correction level and margin,
                // so a value is tested under the same settings the inserted control will use.
                Map<String, Object> hints = new HashMap<>();
                hints.put("ERROR_CORRECTION", qrCodeControl.getErrorCorrectionLevel().toHintValue());
                hints.put("MARGIN", qrCodeControl.getMargin().value());
                QRCodeEncoder encoder = new QRCodeEncoder(hints);
                // A null encoding result means the value cannot be drawn as a QR code, and the tip
                // is shown instead.
                if (encoder.encode(cellValue) == null) {
                    labelView.setVisibility(View.GONE);
                    notSupportTip.setVisibility(View.VISIBLE);
                } else {
                    notSupportTip.setVisibility(View.GONE);
                    labelView.setVisibility(View.VISIBLE);
                    qrCodeControl.setContent(cellValue);
                    labelControl.addChild(qrCodeControl);
                }
            }
        } else if (StringUtils.equalsNullable(selectedType, TYPE_IMAGE)) {
            // The raw row 1 cell value is appended to the source's image directory; the preview is
            // a bitmap loaded from that path, and a missing file shows the tip.
            String imageName = currentSheet.getCellValue(1, columnIndex + 1);
            String imagePath = excelSource.imageDirectory + imageName;
            labelView.setVisibility(View.GONE);
            if (!FileUtils.fileExists(imagePath)) {
                notSupportTip.setVisibility(View.VISIBLE);
                previewImage.setVisibility(View.GONE);
            } else {
                notSupportTip.setVisibility(View.GONE);
                previewImage.setVisibility(View.VISIBLE);
                Bitmap bitmap = DzBitmap.loadFile(imagePath);
                previewImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_data_column);
        // The order matters: loadColumnData fills columnValues and hasImageColumn, which initViews
        // uses; applyTexts needs the bound views; updateTypeSelection needs labelControl from
        // initViews.
        loadColumnData();
        initViews();
        applyTexts();
        updateTypeSelection();
    }

    @Override
    public void onTitleOptionClick(View view) {
        // Reports the chosen type and column to the caller through setActivityResult before the
        // activity closes.
        InsertResult result = new InsertResult();
        result.type = selectedType;
        result.columnIndex = columnIndex;
        setActivityResult(result);
        finish();
    }

    /**
     * Each choice handler only sets selectedType and redraws; nothing is returned until the title
     * option is tapped.
     */
    public void onTextViewClick(View view) {
        selectedType = TYPE_TEXT;
        updateTypeSelection();
    }

    public void onBarcodeViewClick(View view) {
        selectedType = TYPE_BARCODE;
        updateTypeSelection();
    }

    public void onQrcodeViewClick(View view) {
        selectedType = TYPE_QRCODE;
        updateTypeSelection();
    }

    public void onImageViewClick(View view) {
        selectedType = TYPE_IMAGE;
        updateTypeSelection();
    }

}
