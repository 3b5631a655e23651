/*
 * Runs a live barcode scan through the HMS RemoteView, with decoding of a picked photo and
 * optional manual entry, and ends with a single result. onCreate reads the intent extras,
 * registers the photo picker, builds a RemoteView limited to a centred square and adds it to the
 * container. The Activity lifecycle methods then forward to the RemoteView. Live results, photo
 * decodes and the manual-entry dialog each end by calling confirm or cancel and then finish,
 * either directly or through handleScanResult. pauseScan and resumeScan stop and restart
 * continuous scanning while a dialog is open, and supportedScanTypes is shared by the live and
 * photo paths.
 */
package com.syrovia.basescanner.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.DzArrays;
import com.syrovia.common.DzPhotoPicker;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.ResourceUtils;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import com.syrovia.view.alertView.listener.OnDismissListener;
import com.syrovia.view.alertView.listener.OnItemClickListener;
import app.res3.DrawableIds;
import res.LayoutIds;
import app.res3.ScanHelper;
import app.res3.StringIds;
import app.res3.ViewIds;

import java.io.IOException;

public class HuaWeiCaptureActivity extends DzActivity
{
    /**
     * Screen width and preview height in pixels, set in onCreate and used only to centre the scan
     * box.
     */
    int screenWidth, previewHeight;

    /**
     * Scan type codes from the supportScanType extra. When null or empty, the photo analyzer gets
     * no types and the live view gets the all-formats value.
     */
    int[] supportedScanTypes;
    /**
     * Built in onCreate. Every lifecycle, flash and pause method dereferences it, so none of them
     * may run before onCreate has built it.
     */
    private RemoteView remoteView;
    /**
     * Made visible only by the light-visibility callback, and nothing in this class hides it
     * again.
     */
    private LinearLayout flashLayout;
    /**
     * Side of the scan box in dp, multiplied by display density in onCreate: 240 at density 3.0
     * gives a 720 px box.
     */
    final int scanBoxSize = 240;

    /**
     * Registered in onCreate so that onAlbumClick can launch it. Its callback decodes the chosen
     * image.
     */
    DzPhotoPicker.PhotoPickerLauncher photoPicker;

    /**
     * Pauses continuous scanning so the live view cannot deliver a result behind the dialog.
     * Closing the dialog cancels and finishes the activity.
     */
    private void showDecodeFailDialog() {
        pauseScan();
        DialogHelper.showSimpleCloseDialog(this, StringIds.DzScanner_title_decode_fail, StringIds.DzScanner_msg_decode_image_fail, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                cancel();
                finish();
            }
        });
    }

    /**
     * A non-null scan is confirmed together with its bitmap, which may be null. A null scan
     * cancels. Either way the activity finishes.
     */
    private void handleScanResult(HmsScan hmsScan, Bitmap bitmap) {
        if (hmsScan != null) {
            confirm(new ScanHelper.ScanResult(hmsScan, bitmap));
            finish();
        } else {
            cancel();
            finish();
        }
    }

    /**
     * Switches the flash icon and caption: on=true shows the close-light icon and the light-off
     * prompt. For any id other than the two flash views, btimg stays 0 and nothing changes.
     */
    private void updateFlashButton(boolean on, int id) {
        int btimg = 0;
        int btimgTxt = 0;
        if(id == ViewIds.btn_flash_img || id == ViewIds.btn_flash_txt){

            btimg = on
                    ? DrawableIds.scan_close_light
                    : DrawableIds.scan_open_light;

            btimgTxt = on
                    ? StringIds.DzScanner_press_to_light_off
                    : StringIds.DzScanner_press_to_light_on;
        }


        if(btimg != 0 ){

            ((ImageView) findViewById(id)).setImageResource(btimg);
            ((TextView) findViewById(ViewIds.btn_flash_txt)).setText(getResources().getText(btimgTxt));
        }
    }

    /***
     * click album, decode a picked image
     */
    public void onAlbumClick(View view) {
        // Picks images only. The result arrives in the PickResultCallback registered in onCreate.
        photoPicker.launch(DzPhotoPicker.MediaType.IMAGE_ONLY);
    }

    /***
     * click back
     */
    public void onBackClick(View view) {
        // Same cancel-and-finish path as the hardware back key in onKeyDown.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String mMiddleTitleName = intent.getStringExtra("scanMiddleTitleName");
        supportedScanTypes = intent.getIntArrayExtra("supportScanType");
        boolean isManulInput = intent.getBooleanExtra("enableManualInput", false);
        boolean returnScanEnhanceBitmap = intent.getBooleanExtra("scanResultDetailInfo", false);
        // A custom layout may replace huawei_capture, and a value of 0 or below falls back to it.
        // Any replacement must still contain the container, btn_flash, scan_manual_input and
        // scan_tip views, because they are used below without null checks.
        int customerLayout = intent.getIntExtra("scanLayout", LayoutIds.huawei_capture);
        setContentView(customerLayout > 0 ? customerLayout : LayoutIds.huawei_capture);
        photoPicker = DzPhotoPicker.register(this, new DzPhotoPicker.PickResultCallback() {
            @Override
            public void onCancelled() {
                // 用户未选择图片
            }

            @Override
            public void onPicked(Uri selectedUri) {
                try {
                    // 根据uri获取图片
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedUri);
                    // Recognition code: Call the decodeWithBitmap API to pass in the bitmap for code scanning.
                    HmsScanAnalyzerOptions.Creator options_creator = new HmsScanAnalyzerOptions.Creator();
                    // Types are passed as the first type plus the rest: {A, B, C} becomes
                    // setHmsScanTypes(A, {B, C}). A single type is passed alone, and null or empty
                    // sets none.
                    if (!DzArrays.isEmptyInts(supportedScanTypes)) {
                        if (supportedScanTypes.length > 1) {
                            int[] others = DzArrays.copyOfRangeInts(supportedScanTypes, 1, supportedScanTypes.length);
                            options_creator.setHmsScanTypes(supportedScanTypes[0], others);
                        } else {
                            options_creator.setHmsScanTypes(supportedScanTypes[0]);
                        }
                    }
                    // Photo mode marks the input as a still image. Only the first result is kept,
                    // and only if its original value is non-empty. Otherwise, or if loading the
                    // bitmap throws IOException, the decode-fail dialog is shown.
                    HmsScan[] hmsScans = ScanUtil.decodeWithBitmap(HuaWeiCaptureActivity.this, bitmap, options_creator.setPhotoMode(true).create());
                    // Processing of recognition results.
                    if (hmsScans != null && hmsScans.length > 0 && hmsScans[0] != null && !TextUtils.isEmpty(hmsScans[0].getOriginalValue())) {
                        handleScanResult(hmsScans[0], bitmap);
                    } else {
                        showDecodeFailDialog();
                    }
                } catch (IOException e) {
                    showDecodeFailDialog();
                }
            }
        });


        // The title view is optional: a missing view is skipped, and any error while setting the
        // text is only logged.
        if (!StringUtils.isEmpty(mMiddleTitleName)) {
            try {
                TextView tv = ((TextView) findViewById(ViewIds.scan_middle_title_name));
                if (tv != null)
                    tv.setText(mMiddleTitleName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }


        // 取景器区域

        FrameLayout containerLayout = (FrameLayout) findViewById(ViewIds.container);
        float density = getResources().getDisplayMetrics().density;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // The preview is taken as the top 85% of the screen, so a 2400 px screen height gives
        // 2040.
        previewHeight = (int) (screenHeight - (screenHeight * 0.15));
        Rect rect = new Rect();
        // Centres the box. A width of 1080 with a 720 px box gives left 180 and right 900. A
        // preview height of 2040 gives top 660 and bottom 1380.
        rect.left = screenWidth / 2 - (int) (density * scanBoxSize) / 2;
        rect.right = screenWidth / 2 + (int) (density * scanBoxSize) / 2;
        rect.top = previewHeight / 2 - (int) (density * scanBoxSize) / 2;
        rect.bottom = previewHeight / 2 + (int) (density * scanBoxSize) / 2;

        RemoteView.Builder options = new RemoteView.Builder()
                .setContext(this)
                .setBoundingBox(rect);

        // With scanResultDetailInfo set, each live result carries a bitmap, which the result
        // callback reads through getOriginalBitmap.
        if (returnScanEnhanceBitmap) {
            options.enableReturnBitmap();
        }
        // set scan format, such as Barcode.QRCODE_SCAN_TYPE and Barcode.PDF417_SCAN_TYPE .DATAMATRIX_SCAN_TYPE .QRCODE_SCAN_TYPE .CODE128_SCAN_TYPE .CODE39_SCAN_TYPE
        // 选择支持的条码码制格式
        int count = (supportedScanTypes == null) ? 0 : supportedScanTypes.length;
        // A null array counts as zero. With more than one type, the first type is passed together
        // with the whole array, so that first type appears twice.
        if (count == 0) {
            // all formats
            options.setFormat(8191);
        } else if (count == 1) {
            options.setFormat(supportedScanTypes[0]);
        } else {
            options.setFormat(supportedScanTypes[0], supportedScanTypes);
        }


        // Create RemoteView and set view callback by calling build.
        remoteView = options.build();

        flashLayout = (LinearLayout) findViewById(ViewIds.btn_flash);
        // Only the visible case is handled, so the flash button stays shown once it appears.
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
            @Override
            public void onVisibleChanged(boolean visible) {
                if (visible) {
                    flashLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        // An empty array, or a first result without a non-empty original value, goes to
        // handleScanResult with null. That cancels the activity instead of waiting for another
        // scan.
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    handleScanResult(result[0], result[0].getOriginalBitmap());
                } else {
                    handleScanResult(null, null);
                }
            }
        });

        TextView scan_manual_input = (TextView) findViewById(ViewIds.scan_manual_input);
        TextView scan_tip = (TextView) findViewById(ViewIds.scan_tip);
        // Manual input and the scan tip share one slot, so exactly one of the two is visible.
        scan_manual_input.setVisibility(isManulInput ? View.VISIBLE : View.GONE);
        scan_tip.setVisibility(isManulInput ? View.GONE : View.VISIBLE);
        if (isManulInput) {
            scan_manual_input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scanning is paused while the dialog is open and resumed by the dismiss
                    // listener below.
                    pauseScan();
                    final EditText et = new EditText(HuaWeiCaptureActivity.this);
                    ScreenUtils.initEditText(et, null, null, false);

                    AlertView mAlertView = new AlertView(ResourceUtils.getString(StringIds.DzScanner_scan_manual_input_dialog_title)
                            // title
                            , null
                            //description
                            , ResourceUtils.getString(StringIds.DzCommon_cancel)
                            //cancel
                            , null
                            //others
                            , new String[]{ResourceUtils.getString(StringIds.DzCommon_confirm)}
                            //confirm string
                            , HuaWeiCaptureActivity.this
                            , AlertView.Style.Alert
                            , new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // -1 is the cancel button
                            if (position != -1) {
                                String inputCode = et.getText().toString();
                                // The typed text serves as both the value and its raw bytes
                                // (platform default charset), with no bitmap. An empty entry is
                                // still confirmed.
                                ScanHelper.ScanResult scanResult = new ScanHelper.ScanResult(inputCode, inputCode.getBytes(), null);
                                confirm(scanResult);
                                finish();
                            }
                        }
                    });
                    mAlertView.addCustomView(et);
                    // Resumes scanning whenever the dialog closes, including after confirm, when
                    // the activity is already finishing.
                    mAlertView.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(Object o) {
                            resumeScan();
                        }
                    });
                    mAlertView.show();
                }
            });
        }


        //You must call onCreate() of the remoteView to initialize it.
        remoteView.onCreate(savedInstanceState);
        //Add remoteView to the FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);


        // The RemoteView fills the container, while the bounding box set above limits the area it
        // scans.
        containerLayout.addView(remoteView, params);
    }

    /**
     * Each lifecycle callback forwards to the RemoteView after super, which keeps the scanner in
     * step with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }

    /***
     * click flash light
     */
    public void onFlashClick(View view) {
        // The button is updated from the status read before the switch, so !on is the new light
        // state.
        boolean on = remoteView.getLightStatus();
        if (on) {
            remoteView.switchLight();

        } else {
            remoteView.switchLight();

        }
        updateFlashButton(!on, ViewIds.btn_flash_img);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and cancels, matching onBackClick.
            case KeyEvent.KEYCODE_BACK: {
                setResult(RESULT_CANCELED);
                finish();
                return true;
            }
            // Volume, focus and camera keys toggle the light and return true, so the system does
            // not also act on them.
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA: {
                remoteView.switchLight();
                return true;
            }
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }


    /**
     * Pause Scan
     */
    public void pauseScan() {
        // Called around dialogs so the live view stops delivering results while one is shown.
        remoteView.pauseContinuouslyScan();
    }

    /**
     * Resume Scan
     */
    public void resumeScan() {
        remoteView.resumeContinuouslyScan();
    }
}
