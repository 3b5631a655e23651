/*
 * A print-setup screen for an asset table label. It loads a label, lets TableLayoutHelper build or
 * attach the table, and builds a settings list: label size, first column width, row count, header
 * and merged QR options, and content, font name, size and bold for the selected control. Each edit
 * goes to assetSettings or to the selected control, then refreshItemList rebuilds the list. Label
 * changes reach the list through labelListener, either at once or batched by scheduleRefresh.
 * launch must set the two static label paths before the activity starts, because initLabelView and
 * initLabelControl read them.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.utils.FontSizes;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.weidabase.view.dialog.InputContentFragmentDialog;

import java.text.DecimalFormat;

import ai.parse.TableLayoutHelper;

import app.permission.PrinterPermissionHelper;

import app.storage.Controller;
import app.storage.GlobalManager2;

import app.editor.actions.TextApplier;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeObserver;

import app.resources2.DrawableIds;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import com.syrovia.weidabase.view.InputContentDialog;
import app.ui.item.ValueMenuItem;

import android.text.TextUtils;
import android.util.Log;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
/**
 * Implements Controller and registers itself with setEditorManager(this), so the label view sends
 * text edits to setText; every other hook in this class returns false or does nothing.
 */
public class PrintAssetActivity extends BasePrintActivity implements Controller {
    @Override
    protected LabelControl.LabelType getLabelType() {
        return LabelControl.LabelType.Asset;
    }

    /**
     * The statics are written before the activity starts because hasPreset reads them later. An
     * empty labelName loads the label from fullPath; otherwise the label loads by labelName.
     */
    public static void launch(Context context, String labelName, String fullPath, DzActivity.ActivityCallback callback) {
        BasePrintActivity.overrideLabelPath = labelName;
        BasePrintActivity.defaultLabelPath = fullPath;
        DzActivity.launchActivity(PrintAssetActivity.class, context, callback);
    }

    // AllAffectViews: change flags that require the item list to be rebuilt
    private final ChangeObserver labelListener = new ChangeObserver() {
        @Override
        public void onChanged(ChangeEvent event) {
            // A finished change rebuilds the list at once. A change request goes through
            // scheduleRefresh instead, so a burst of requests costs one rebuild.
            if (event.matchesFlags(DzProperty.AllAffectViews)) {
                refreshItemList();
            }
        }

        @Override
        public void onChangeRequest(ChangeEvent2 event) {
            if (event.hasFlag(DzProperty.AllAffectViews)) {
                scheduleRefresh(null, event.source.flags);
            }
        }
    };

    /**
     * Bitmask of property flags waiting for a batched refresh; zero means no refresh runnable is
     * pending.
     */
    private int pendingRefresh;

    // Collects change notifications into a single refresh posted 10 ms later.
    private void scheduleRefresh(ChangeEvent event, int propertyId) {
        // Only the first request of a burst posts the runnable. For example, flags 0x2 and then
        // 0x4 within 10 ms leave 0x6 pending and cause one refreshItemList. A first request with
        // zero flags leaves the mask at 0, so its runnable skips the refresh and the next request
        // posts another.
        if (pendingRefresh == 0) {
            pendingRefresh |= propertyId;
            labelView.postDelayed(() -> {
                // The mask is cleared before the refresh, so any request raised while
                // refreshItemList runs starts a new batch with its own runnable.
                int pendingRefreshCopy = pendingRefresh;
                pendingRefresh = 0;
                if (pendingRefreshCopy != 0) {
                    refreshItemList();
                }
            }, 10);
        } else {
            pendingRefresh |= propertyId;
        }
    }

    @Override
    protected void initLabelControl() {
        labelControl = labelView.getLabelControl();
        labelControl.getManager().setSupportGrid(false);
        // Adds the listener that onDestroy removes again.
        labelControl.getSelectionManager().addListener(labelListener);
        // An existing helper is reused rather than replaced, which keeps its table settings.
        if (assetSettings == null)
            assetSettings = new TableLayoutHelper();
        // hasPreset is true when no preset name was given, so the label loaded from defaultLabelPath is
        // marked as an asset label and its table is rebuilt. Otherwise the helper only attaches to
        // the label that was loaded by name.
        if (hasPreset()) {
            labelControl.setLabelType(getLabelType());
            assetSettings.populateAssetTable(labelControl);
        } else {
            assetSettings.attachLabel(labelControl);
        }
        // The preview is sized from the loaded label's dimensions before the first list is built.
        applyRotation(labelControl.getOrientation().value());
        assetSettings.setSelectedIndex(-2);
    }


    @Override
    protected boolean isLabelViewCentered() {
        return true;
    }

    @Override
    protected void initLabelView() {
        labelView = findViewById(ViewIds.labelview_label_print);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelView.setAlignmentMode(LabelView.AlignmentMode.Center);
        // isLabelViewCentered returns true here, so the label view is always editable on this
        // screen.
        labelView.setEditable(isLabelViewCentered());
        labelView.setEditorManager(this);
        if (hasPreset()) {
            // When there is no preset name, the label is loaded from defaultLabelPath instead.
            labelView.loadLabelFromName(BasePrintActivity.defaultLabelPath);
        } else {
            labelView.loadLabelFromName(BasePrintActivity.overrideLabelPath);
        }
        // Runs once the posted message is handled, after the label load above. initLabelState must
        // come before refreshItemList, because it fills fontSizes and addExtraItems indexes into
        // that array.
        labelView.post(() -> {
            LabelViewSettings lvs = labelView.getEnvironmentManager();
            lvs.setDisplayDataColumnName(false);
            lvs.setDataColumnNameHighlight(false);

            initLabelState();
            refreshItemList();
        });
    }

    /**
     * True when no label name was stored in overrideLabelPath, which sends loading to
     * defaultLabelPath.
     */
    private boolean hasPreset() {
        return StringUtils.isEmpty(BasePrintActivity.overrideLabelPath);
    }

    @Override
    protected void applyRotation(int orientationDegrees) {
        // Zoom and rotation are reset first; the size is then set in a posted task once zoomLayout
        // has laid out.
        zoomLayout.resetZoom();
        labelContainer.setRotation(0f);

        boolean isLandscape = labelControl.getWidth() < labelControl.getHeight();
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // The preview area is 35% of the screen height; a 2400 px tall screen gives 840.
        int labelAreaHeight = (int) (ScreenUtils.getScreenHeight(this) * 0.35);

        zoomLayout.post(() -> {
            ViewGroup.LayoutParams rlLabelParam = zoomLayout.getLayoutParams();

            int desiredLabelWidth, desiredLabelHeight;
            // Both branches give screenWidth by labelAreaHeight. On a 1080 by 2400 screen, the
            // first computes 1080 * 840 / 840 = 1080 wide and the second 840 * 1080 / 1080 = 840
            // high.
            if (isLandscape) {
                desiredLabelHeight = labelAreaHeight;
                desiredLabelWidth = screenWidth * desiredLabelHeight / labelAreaHeight;
            } else {
                desiredLabelWidth = screenWidth;
                desiredLabelHeight = labelAreaHeight * desiredLabelWidth / screenWidth;
            }

            rlLabelParam.width = desiredLabelWidth;
            rlLabelParam.height = desiredLabelHeight;
            zoomLayout.setLayoutParams(rlLabelParam);
        });
    }

    @Override
    protected boolean isTipShown() {
        return false;
    }

    /**
     * 显示文本输入对话框。
     */
    @Override
    public boolean setText(final BaseControl ctrl, String text, final TextApplier.TextCallback callback) {
        // The screen's keyboard is hidden before the dialog requests soft input for its own edit
        // box.
        DzSoftInput.hideSoftKeyboard(this);
        final InputContentDialog.Builder inputBuilder = new InputContentDialog.Builder(this, callback);
        // 0: cancel, 1: clear, 2: confirm
        inputBuilder.setOnDialogButtonClickedListener((type, editText, inputStr) -> {
            if (type == 0) {
                inputBuilder.dismiss();
            } else if (type == 1) {
                inputBuilder.clearContent();
            } else if (type == 2) {
                // On confirm, the text is sent through callback.onText for the same ctrl, and the
                // dialog is closed only after that call.
                if (callback != null) {
                    callback.onText(ctrl, inputStr);
                    inputBuilder.dismiss();
                }
            }
        });
        inputBuilder.setPositiveButtonContent(StringIds.DzCommon_cancel);
        inputBuilder.setNeutralButtonContent(StringIds.wd_clear);
        inputBuilder.setNegativeButtonContent(StringIds.DzCommon_confirm);
        // The edit box height is 125 scaled units, turned into pixels with the screen scale.
        inputBuilder.setEditAreaMinHeight((int) (ScreenUtils.getDensity(this) * 125));
        inputBuilder.create().show();
        inputBuilder.showSoftInput();
        // The existing text is filled in after the dialog is shown and soft input is requested.
        inputBuilder.setContent(text);
        return true;
    }

    /**
     * Like the other Controller hooks except setText, this returns false without doing anything.
     */
    @Override
    public boolean resolveValue(BaseControl ctrl, GlobalManager2.Consumer action) {
        return false;
    }

    @Override
    public boolean selectColumn(BaseControl ctrl, Object data, Iterable enumerable, int moveType, GlobalManager2.SelectListener onSelectListener) {
        return false;
    }

    @Override
    public void setImage(BaseControl ctrl, Uri imageUri) {
    }

    /**
     * Font size table from FontSizes.createFontSizes, filled in initLabelState; the font size item
     * indexes into it.
     */
    private FontSizes.FontSize[] fontSizes;
    /**
     * Position in fontSizes of the selected control's size, or the negative value from
     * FontSizes.findIndex when the size is not listed. Shared with FontSizeItem, which changes it.
     */
    private int fontIndex;
    /**
     * Size of the selected text control in points, replaced by the table entry's size when
     * fontIndex matches one.
     */
    private float fontSize;

    @Override
    protected void addExtraItems(ItemsBuilder itemsBuilder) {
        itemsBuilder.beginSection();

        // One-element arrays hold the width and height that the dialogs show and overwrite, so
        // each accepted value stays with its item.
        float[] labelWidthRef = new float[]{assetSettings.width};
        DecimalFormat labelWidthFormatter = new DecimalFormat("#.##");
        // Both items use limits of 20 to 200 and the #.## format, so 35.5 shows as 35.5 and 40.0
        // as 40 in the dialog.
        itemsBuilder.addItem(new LabelWidthItem(this, StringIds.DzLabelEditor_label_width, labelWidthRef[0] + "", labelWidthFormatter, 20, 200, labelWidthRef));
        float[] labelHeightRef = new float[]{assetSettings.height};
        itemsBuilder.addItem(new LabelHeightItem(this, StringIds.DzLabelEditor_label_height, labelHeightRef[0] + "", labelWidthFormatter, 20, 200, labelHeightRef));

        // The stepper holds the column width in thousandths of a millimetre, so 12.5 mm becomes
        // 12500.
        int columnWidthMm001 = Math.round(assetSettings.clampFirstColumnWidth() * 1000);
        float minColumnWidth = assetSettings.minColumnWidth();
        float maxColumnWidth = assetSettings.maxColumnWidth();
        itemsBuilder.addItem(new StepperItem(null, StringIds.wd_function_asset_col_width,
                columnWidthMm001, Math.round(minColumnWidth * 1000), Math.round(maxColumnWidth * 1000), false) {
            @Override
            protected Object getValueText() {
                // Turns the stored thousandths back into millimetres for display, so 12500 shows
                // as 12.5 with the mm unit.
                return String.format("%s %s", FloatConfigValue.parse(Float.valueOf(value / 1000f)).format(2), ResourceUtils.getString(StringIds.str_mm));
            }

            @Override
            protected void onValueChanged(View itemView, int oldValue, int newValue_) {
                // clampStep gets the min and max in thousandths and a step of 1000. Its result is
                // clamped again in millimetres, and that same value is stored in the item and in
                // assetSettings.
                int radius = (int) (minColumnWidth * 1000);
                int newStep = clampStep(oldValue, newValue_, radius, (int) (maxColumnWidth * 1000), 1000);
                float newValue = Math.min(Math.max(newStep / 1000f, minColumnWidth), maxColumnWidth);
                setValue((int) (newValue * 1000));
                assetSettings.setFirstColumnWidth(newValue);
            }
        });

        // Row count uses the same scaling by 1000 with a range of 2 to 10 rows; 4 rows is stored
        // as 4000 and shown as 4.
        int maxRowCount = 10;
        StepperItem rowCountItem = new StepperItem(null, StringIds.wd_function_asset_row_count,
                Math.round(assetSettings.rowCount * 1000), Math.round(2 * 1000), Math.round(maxRowCount * 1000), false) {

            @Override
            protected Object getValueText() {
                return "" + (value / 1000);
            }

            @Override
            protected void onValueChanged(View itemView, int oldValue, int newValue_) {
                int oldValue_ = 2 * 1000;
                int newValue = clampStep(oldValue, newValue_, oldValue_, maxRowCount * 1000, 1000);
                // The stepped value becomes whole rows and is clamped to 2..maxRowCount, so 11000
                // becomes 11 and then 10. The list is then rebuilt from the new assetSettings.
                newValue /= 1000;
                newValue = Math.min(Math.max(newValue, 2), maxRowCount);
                setValue(newValue * 1000);
                assetSettings.setRowCount(newValue);
                refreshItemList();
            }
        };
        itemsBuilder.addItem(rowCountItem);

        itemsBuilder.addItem(new SwitchItem(StringIds.wd_function_asset_shown_title, assetSettings.hasHeader) {
            @Override
            protected void onCheckedChanged(View view, boolean isChecked, OnChangeType changeType) {
                assetSettings.setHasHeader(isChecked);
                refreshItemList();
            }
        });

        itemsBuilder.addItem(new SwitchItem(StringIds.DzLabelEditor_propHeaderHint_qrcode, assetSettings.qrMerged) {
            @Override
            protected void onCheckedChanged(View view, boolean isChecked, OnChangeType changeType) {
                // Index of the last table cell; 2 columns by 5 rows gives 9.
                int lastIndex = (assetSettings.table.getColumnCount() * assetSettings.table.getRowCount()) - 1;
                // The last cell is selected only the first time the switch is turned on in this
                // activity. Turning it off while the last cell is selected moves the selection to
                // the cell before it, for example from 9 to 8. Both selection changes happen
                // before setQrMerged.
                if (qrcodeFirstToggle && isChecked) {
                    qrcodeFirstToggle = false;
                    assetSettings.setSelectedIndex(lastIndex);
                }
                if (!isChecked && lastIndex == assetSettings.table.indexOfChild(labelControl.getSelectionManager().getFirst())) {
                    assetSettings.setSelectedIndex(lastIndex - 1);
                }
                assetSettings.setQrMerged(isChecked);
                refreshItemList();
            }
        });

        if (assetSettings.qrMerged) {
            // Shows qrRowSpan minus one and stores the chosen value plus one, so a span of 3 shows
            // as 2; an unchanged value is ignored.
            itemsBuilder.addItem(new SeparateValueItem(StringIds.wd_function_asset_qrcode_size_title, assetSettings.qrRowSpan - 1,
                    StringIds.wd_function_asset_qrcode_size_content) {
                @Override
                protected void onValueChanged(View view, int oldValue, int newValue, OnChangeType changeType) {
                    if (oldValue == newValue) return;
                    assetSettings.setQrRowSpan(newValue + 1);
                    refreshItemList();
                }
            });
        }
        itemsBuilder.endSection();

        // The content and font sections appear only when something is selected, and they use only
        // the first selected control.
        if (labelControl.getSelectionManager().getControlCount() != 0) {
            BaseControl selected = labelControl.getSelectionManager().getFirst();
            if (selected instanceof ContentControl) {
                ContentControl selectedControl = (ContentControl) selected;
                String content = selectedControl.getContent();

                itemsBuilder.beginSection();
                // The row shows the selected control's content. A tap on the row opens a content
                // dialog, and a tap on the scan icon starts the permission and scan flow below.
                itemsBuilder.addItem(new ValueMenuItem(null, StringIds.wd_content_prop_name, content, DrawableIds.icon_action_scan, true) {
                    @Override
                    protected void onIconClick() {
                        PrinterPermissionHelper.requestScanCamera(PrintAssetActivity.this, new PrinterPermissionHelper.PrinterCallback() {
                            @Override
                            public void onFailed(String content) {
                                // A failed permission check is only shown in an alert; only
                                // a scan result is written into the control.
                                AlertView inputContentDlg = new AlertView(null, content, ResourceUtils.getString(StringIds.str_close), null, null, PrintAssetActivity.this, AlertView.Style.Alert, null);
                                inputContentDlg.show();
                            }

                            @Override
                            public void onSuccess() {
                                new ScanLauncher().start(PrintAssetActivity.this, new ScanHelper.ScanCallback() {
                                    @Override
                                    public void onResult(ScanHelper.ScanResult result) {
                                        selectedControl.setContent(result.text);
                                    }
                                });
                            }

                        });
                    }

                    @Override
                    public void onClick(View v) {
                        // The dialog's result goes straight to the selected control's setContent.
                        InputContentFragmentDialog contentDialog = new InputContentFragmentDialog(null, null, false,
                                selectedControl::setContent);
                        contentDialog.show(getSupportFragmentManager(), "InputContentFragmentDialog");
                    }
                });
                itemsBuilder.endSection();

                if (selectedControl instanceof TextControl) {
                    TextControl textControl = (TextControl) selectedControl;

                    itemsBuilder.beginSection();
                    // The row shows the local font name when the font list has one, and
                    // FontNameItem keeps the same resolved name to preselect the list.
                    String fontName = resolveFontLocalName(textControl.getFontName());
                    itemsBuilder.addItem(new FontNameItem(this, null, StringIds.DzLabelEditor_fontName_prop_name, fontName, true,
                            fontName, textControl));

                    // findIndex can return a negative value when the size is not in the table. In
                    // that case fontSize keeps the control's own size.
                    fontIndex = FontSizes.findIndex(fontSize = textControl.getFontHeightPoints());
                    if (fontIndex >= 0) {
                        fontSize = fontSizes[fontIndex].size;
                    }
                    // The constructor reads fontIndex and fontSizes, so both must be set on the
                    // lines above first.
                    itemsBuilder.addItem(new FontSizeItem(textControl));

                    boolean isBold = textControl.isBold();
                    itemsBuilder.addItem(new SwitchItem(StringIds.DzLabelEditor_label_font_style_bold, isBold) {
                        @Override
                        protected void onCheckedChanged(View view, boolean isChecked, OnChangeType changeType) {
                            textControl.setBold(isChecked);
                            setChecked(isChecked);
                        }
                    });
                    itemsBuilder.endSection();
                }
            }
        }
    }

    @Override
    protected void addCopyItems(ItemsBuilder itemsBuilder) {
        itemsBuilder.beginSection();
        // Copies are scaled by 1000 with a range of 1 to 500, so 3 copies is 3000. PrintCopiesItem
        // also receives the unscaled bounds for its input dialog.
        itemsBuilder.addItem(copiesItem = new PrintCopiesItem(this, StringIds.DzDataController_print_printCopies,
                Math.round(copies * 1000), Math.round(1 * 1000), Math.round(500 * 1000), 1, 500));
        itemsBuilder.endSection();
    }

    @Override
    protected boolean isDifferentCopiesEnabled() {
        return false;
    }

    @Override
    public boolean onIndex(int menuId, Object arg) {
        return false;
    }

    /**
     * Set to false the first time the merged QR switch is turned on, so only that first time
     * selects the last cell.
     */
    private boolean qrcodeFirstToggle = true;
    private int pendingSelection = -2;

    @Override
    public boolean accept(BaseControl ctrl, GlobalManager2.SelectListener selectionListener) {
        return false;
    }

    @Override
    public boolean clearValue(BaseControl ctrl, GlobalManager2.SelectListener selectionListener) {
        return false;
    }

    @Override
    public boolean selectDataColumn(BaseControl ctrl, Object data, Iterable enumerable, int moveType, GlobalManager2.SelectListener onSelectListener) {
        return false;
    }

    @Override
    public boolean selectImageColumn(BaseControl ctrl, Object data, Iterable enumerable, int moveType, GlobalManager2.SelectListener onSelectListener) {
        return false;
    }

    /**
     * Finds the first entry in FontManager's list whose fontName matches and returns its
     * fontNameL. The input comes back unchanged when it is empty, when there is no list, or when
     * nothing matches.
     */
    private String resolveFontLocalName(String fontName) {
        if (!StringUtils.isEmpty(fontName)) {
            ApiResult.VersionItems fontInfos_ = FontManager.getFontInfos();
            if (fontInfos_ != null) {
                for (Object item : fontInfos_.items) {
                    Font.FontInfo fontInfo = (Font.FontInfo) item;
                    if (StringUtils.equalsNullable(fontInfo.fontName, fontName)) {
                        fontName = fontInfo.fontNameL;
                        break;
                    }
                }
            }
        }
        return fontName;
    }

    /**
     * Table layout state for the asset label, covering size, column width, rows, header and QR
     * settings; initLabelControl creates it when it is null.
     */
    TableLayoutHelper assetSettings;

    /**
     * Stepper over positions in fontSizes, scaled by 1000. It writes the chosen size to the
     * control in millimetres, and it reads and writes the activity's fontIndex and fontSize.
     */
    class FontSizeItem extends StepperItem {
        protected final EditorLength editorLength = new EditorLength();
        private final TextControl control;

        public FontSizeItem(TextControl textControl) {
            // A listed size starts at its own index, fontIndex -1 starts at step 1, and any other
            // negative value starts at -fontIndex - 1, so -4 gives 3000.
            super(null, StringIds.DzLabelEditor_fontSize_prop_name,
                    (fontIndex >= 0 ? fontIndex : (fontIndex == -1 ? 1 : -fontIndex - 1)) * 1000, 0, Math.round((fontSizes.length - 1) * 1000), false);
            control = textControl;
        }

        @Override
        protected Object getValueText() {
            // A listed size shows its table text, with pt appended unless the language code is zh
            // or tc. An unlisted size shows editorLength's value with one decimal.
            if (fontIndex >= 0) {
                String size = fontSizes[fontIndex].toString();
                if (!StringUtils.equalsNullable(DzApplication.getLanguage().code, "zh") &&
                        !StringUtils.equalsNullable(DzApplication.getLanguage().code, "tc")) {
                    size += " pt";
                }
                return size;
            } else {
                return FloatConfigValue.doubleToString(editorLength.value, 1);
            }
        }

        @Override
        protected void onValueChanged(View view, int oldValue, int newValue_) {
            // For a listed size, stepValue moves one index from oldValue. For an unlisted size,
            // the move starts from the gap that fontIndex marks: -4 goes to 3 on an increase or 2
            // on a decrease, with a floor of 0.
            int newValue = stepValue(oldValue, newValue_, (fontSizes.length - 1) * 1000);
            newValue /= 1000;
            if (fontIndex < 0) {
                if (oldValue < newValue_) {
                    fontIndex = -fontIndex - 1;
                } else {
                    fontIndex = -fontIndex - 2;
                }
                if (fontIndex < 0) {
                    fontIndex = 0;
                }
            } else {
                fontIndex = newValue;
            }
            float fontSize_ = fontSizes[fontIndex].size;
            fontSize = fontSize_;
            // applyFontSize finds fontIndex again from the chosen size and moves the stepper to
            // it. The control receives the size converted from points to millimetres.
            applyFontSize(fontSize_);
            float mm = FontSizes.ptToMm(fontSize_);
            control.setFontHeight(mm);
        }

        public void applyFontSize(float size) {
            // Nothing happens when FloatConfigValue.isEqual reports the new size equal to the
            // stored one. Otherwise the stepper is set with the same index mapping as in the
            // constructor.
            if (!FloatConfigValue.isEqual(editorLength.value, size, 2)) {
                editorLength.value = size;
                fontIndex = FontSizes.findIndex(size);
                if (fontIndex >= 0) {
                    super.setValue(fontIndex * 1000);
                } else if (fontIndex == -1) {
                    super.setValue(1000);
                } else {
                    super.setValue((-fontIndex - 1) * 1000);
                }
                refreshView();
            }
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    protected void initLabelState() {
        // labelControl and assetSettings are set up first, and fontSizes is filled before any list
        // is built from it.
        initLabelControl();
        initGapTypes();
        fontSizes = FontSizes.createFontSizes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        labelControl.getSelectionManager().removeListener(labelListener);
    }

    // Moves the value in steps of 1000 toward the requested one, kept within 0..maxSize.
    protected int stepValue(int oldValue, int newValue, int maxSize) {
        // A step up adds 1000 and rounds down, so 3000 or 3400 becomes 4000. A step down from a
        // positive value subtracts 1 and rounds down, so 3000 becomes 2000 and 3400 becomes 3000.
        // The result is then clamped to 0..maxSize.
        int delta = (oldValue < newValue) ? oldValue + 1000 : ((oldValue > newValue) ? ((oldValue > 0) ? oldValue - 1 : oldValue - 1000) : 0);
        delta = delta / 1000 * 1000;
        if (delta < 0) delta = 0;
        if (delta > maxSize) delta = maxSize;
        return delta;
    }

    /**
     * Label width row that shows its value in millimetres. A tap opens an input dialog with the
     * minValue..maxValue range, and the accepted width goes to widthRef, the row and assetSettings
     * before the list is rebuilt.
     */
    static class LabelWidthItem extends ValueItem {
        final PrintAssetActivity activity;
        final DecimalFormat format;
        final float minValue;
        final float maxValue;
        final float[] widthRef;

        LabelWidthItem(PrintAssetActivity context, Object title, Object text, DecimalFormat format, float minValue, float maxValue, float[] widthRef) {
            super(title, text);
            activity = context;
            this.format = format;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.widthRef = widthRef;
        }

        @Override
        protected Object getValue() {
            return String.format("%s %s", FloatConfigValue.parse(value).format(2), ResourceUtils.getString(StringIds.str_mm));
        }

        @Override
        public void onClick(View view) {
            String rangeHint = EditorLength.rangeHintTextWithUnit(format.format(this.minValue), this.format.format(this.maxValue), "");
            String currentValue = this.format.format(this.widthRef[0]);

            InputDialog dialog = new InputDialog(
                    ResourceUtils.getString(StringIds.DzLabelEditor_label_width),
                    rangeHint,
                    currentValue,
                    true,
                    (inputText, extraData) -> {
                        // Empty or unreadable input falls back to minValue. The result is then
                        // clamped and rounded to hundredths, so 250 becomes 200 and 33.456 becomes
                        // 33.46.
                        float resultValue = this.minValue;

                        if (!TextUtils.isEmpty(inputText)) {
                            try {
                                FloatConfigValue floatConfigValue = FloatConfigValue.parse(inputText);
                                if (floatConfigValue != null) {
                                    resultValue = floatConfigValue.value;
                                }
                            } catch (Throwable error) {
                                Log.e(
                                        "BasePrintActivity",
                                        "Print copies error = " + error
                                );
                            }
                        }

                        resultValue = Math.min(
                                Math.max(resultValue, this.minValue),
                                this.maxValue
                        );

                        resultValue = Math.round(resultValue * 100F) / 100F;
                        this.widthRef[0] = resultValue;
                        this.setValue(resultValue + "");
                        this.activity.assetSettings.setWidth(resultValue);
                        this.activity.refreshItemList();
                    }
            );
            dialog.show(this.activity.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Same flow as LabelWidthItem, but the result goes to heightRef and assetSettings.setHeight.
     */
    static class LabelHeightItem extends ValueItem {
        final PrintAssetActivity activity;
        final DecimalFormat format;
        final float minValue;
        final float maxValue;
        final float[] heightRef;

        LabelHeightItem(PrintAssetActivity context, Object title, Object text, DecimalFormat format, float minValue, float maxValue, float[] heightRef) {
            super(title, text);
            this.activity = context;
            this.format = format;
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.heightRef = heightRef;
        }

        @Override
        protected Object getValue() {
            return String.format("%s %s", FloatConfigValue.parse(value).format(2), ResourceUtils.getString(StringIds.str_mm));
        }

        @Override
        public void onClick(View view) {
            String rangeHint = EditorLength.rangeHintTextWithUnit(format.format(this.minValue), this.format.format(this.maxValue), "");
            String currentValue = this.format.format(this.heightRef[0]);

            InputDialog dialog = new InputDialog(
                    ResourceUtils.getString(StringIds.DzLabelEditor_label_height),
                    rangeHint,
                    currentValue,
                    true,
                    (inputText, extraData) -> {
                        // Falls back to minValue, then clamps and rounds like the width row; with
                        // a minimum of 20, an input of 15 becomes 20.
                        float resultValue = this.minValue;

                        if (!TextUtils.isEmpty(inputText)) {
                            try {
                                FloatConfigValue floatConfigValue = FloatConfigValue.parse(inputText);
                                if (floatConfigValue != null) {
                                    resultValue = floatConfigValue.value;
                                }
                            } catch (Throwable error) {
                                Log.e("BasePrintActivity",
                                        "Print copies error = " + error);
                            }
                        }

                        resultValue = Math.min(
                                Math.max(resultValue, this.minValue),
                                this.maxValue
                        );

                        resultValue = Math.round(resultValue * 100F) / 100F;
                        this.heightRef[0] = resultValue;
                        this.setValue(resultValue + "");
                        this.activity.assetSettings.setHeight(resultValue);
                        this.activity.refreshItemList();
                    }
            );

            dialog.show(this.activity.getSupportFragmentManager(), "InputDialog");
        }
    }
}
