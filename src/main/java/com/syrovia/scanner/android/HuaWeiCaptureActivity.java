/*
 * Runs a barcode scan screen on the Huawei HMS scan kit. onCreate reads the intent extras, builds
 * a RemoteView camera view limited to a centred square box and to the requested formats, and adds
 * it to the layout's container. Each Activity lifecycle call is then forwarded to that RemoteView.
 * A result from the live camera, or from a gallery image picked through onAlbumClick, goes through
 * handleScanResult, which posts a ScannedEvent and closes the screen. Back, the back button and
 * manual input close it without a scan, and the flash button and the camera, focus and volume keys
 * toggle the torch.
 */
package com.syrovia.scanner.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.DzArrays;
import com.syrovia.common.PermissionUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogUtils;
import com.syrovia.view.DzActivity;
import com.huawei.hms.hmsscankit.OnLightVisibleCallback;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import barcode.scan.core.R;
import barcode.scan.core.event.ScannedEvent;

import java.io.IOException;

/**
 * 华为 扫码
 */
public class HuaWeiCaptureActivity extends DzActivity {

    /**
     * Built in onCreate. The lifecycle overrides, key handling and flash methods all dereference
     * it, so it must exist before any of them runs.
     */
    private RemoteView remoteView;
    LinearLayout flashButton;
    boolean enableManualInput;
    // 屏幕的高度
    int screenHeight;
    // 屏幕的宽度
    int screenWidth;
    // 扫码框大小
    final int scanBoxSize = 240;

    /**
     * Format codes from the "supportScanType" extra. Null or empty means every format in the live
     * scan, and no explicit format list for gallery decoding.
     */
    int[] supportScanTypes;

    String scanTitleName = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        scanTitleName = intent.getStringExtra("scanMiddleTitleName");
        supportScanTypes = intent.getIntArrayExtra("supportScanType");
        enableManualInput = intent.getBooleanExtra("enableManualInput", false);
        // A missing extra yields the default layout. A value of zero or below, such as an explicit
        // 0, is also replaced by the default in the check below.
        int scanLayout = intent.getIntExtra("scanLayout", R.layout.huawei_capture);
        if (scanLayout <= 0) {
            //如果没有传入布局，则使用默认的
            scanLayout = R.layout.huawei_capture;
        }
        setContentView(scanLayout);//设置显示的布局
        if(!StringUtils.isEmpty((CharSequence) scanTitleName)) {
            // Failures while setting the title are printed and ignored, so a custom layout without
            // a usable title view still opens.
            try {
                TextView scanTitleNameObj = findViewById(R.id.scan_middle_title_name);
                if(scanTitleNameObj != null) scanTitleNameObj.setText(scanTitleName);
            } catch (Throwable e) {
                // 不需要额外处理
                e.printStackTrace();
            }
        }
        FrameLayout frameLayout = findViewById(R.id.container);
        float mDensity = getResources().getDisplayMetrics().density;
        // 屏幕的宽度
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // 屏幕的高度
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // 创建一个宽：240dp,高：240dp的矩形框(扫码框)
        Rect rect = new Rect();
        // The box side is 240 dp converted to pixels and truncated, centred on the screen. For
        // example, a width of 1080 px at density 3 gives 720 px, so left = 540 - 360 = 180 and
        // right = 540 + 360 = 900. Top and bottom use the screen height the same way.
        rect.left = screenWidth / 2 - (int)(scanBoxSize * mDensity) / 2;
        rect.right = screenWidth / 2 + (int)(scanBoxSize * mDensity) / 2;
        rect.top = screenHeight / 2 - (int)(scanBoxSize * mDensity) / 2;
        rect.bottom = screenHeight / 2 + (int)(scanBoxSize * mDensity) / 2;

        RemoteView.Builder builder = new RemoteView.Builder().setContext(this).setBoundingBox(rect);
        // 设置支持的码制
        int len = supportScanTypes == null ? 0 : supportScanTypes.length;
        // With no types every format is scanned, and one type uses the single-argument form. For
        // several types, the first is the primary format and the whole array is passed as the
        // additional ones.
        if (len == 0) {
            builder.setFormat(HmsScan.ALL_SCAN_TYPE);
        }
        else if (len == 1) {
            builder.setFormat(supportScanTypes[0]);
        }
        else {
            builder.setFormat(supportScanTypes[0], supportScanTypes);
        }
        remoteView = builder.build();
        // Looked up before the callbacks are set, because the light-visibility callback below
        // writes to it.
        flashButton = findViewById(R.id.btn_flash);
        // 监听闪光灯可见性
        remoteView.setOnLightVisibleCallback(new OnLightVisibleCallback() {
            @Override
            public void onVisibleChanged(boolean visible) {
                // INVISIBLE rather than GONE keeps the button's space in the layout while visible
                // is false.
                if (visible) {
                    // 设置闪光灯图标
                    flashButton.setVisibility(View.VISIBLE);
                } else {
                    flashButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        // 监听识别结果
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] results) {
                // Only the first result is used, and only when it carries a non-empty original
                // value. Null or empty arrays leave the live scan running.
                if (results != null && results.length > 0 && results[0] != null && !TextUtils.isEmpty(results[0].getOriginalValue())) {
                    handleScanResult(results[0], null);
                }
            }
        });
        TextView manualInputView = findViewById(R.id.scan_manual_input);
        TextView tipView = findViewById(R.id.scan_tip);
        // Exactly one of the manual-input link and the plain tip is shown, chosen by the
        // enableManualInput extra.
        manualInputView.setVisibility(enableManualInput ? View.VISIBLE : View.GONE);
        tipView.setVisibility(enableManualInput ? View.GONE : View.VISIBLE);
        // The listener is attached only when manual input is enabled. A click posts an
        // InputEventV2 instead of a scan result and closes the screen.
        if(enableManualInput) manualInputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果允许手动输入，按照用户要求
                postResult(new InputEventV2(0, 0, 0));
                finish();
            }
        });
        // The RemoteView receives the saved state and is then added to fill the container. Its
        // later lifecycle calls come from the overrides below.
        remoteView.onCreate(savedInstanceState);
        // 设置布局
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.addView(remoteView, params);
    }

    @Override
    protected void onStart() {
        super.onStart();
        remoteView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        remoteView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        remoteView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        remoteView.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        remoteView.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels with RESULT_CANCELED. Camera, focus and volume keys toggle the torch and
        // return true, so the key is consumed here and, for example, the volume stays unchanged.
        switch (keyCode) {
            // 监听按键
            case KeyEvent.KEYCODE_BACK:
                setResult(RESULT_CANCELED);
                finish();
                return true;
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                remoteView.switchLight();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void showDecodeFailDialog() {
        // Continuous scanning stays paused while the failure dialog is shown and resumes only from
        // the dialog's sure callback.
        pauseScan();
        DialogUtils.showDialog(this, R.string.DzScanner_title_decode_fail, R.string.DzScanner_msg_decode_image_fail,
            new DialogCallback() {
                @Override
                public void sure() {
                    resumeScan();
                }
            });
    }

    public void pauseScan() {
        remoteView.pauseContinuouslyScan();
    }

    public void resumeScan() {
        remoteView.resumeContinuouslyScan();
    }

    /**
     * 处理相册选图的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x1113 is the request code that onAlbumClick starts the picker with. Other codes and
        // cancelled picks are ignored.
        if (resultCode == RESULT_OK && requestCode == 0x1113) {
            try {
                // An IOException while loading the image shows the same failure dialog as a decode
                // that finds nothing.
                Bitmap mImg = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()); // 获取相册图片
                // 调用解码接口
                HmsScanAnalyzerOptions.Creator creator = new HmsScanAnalyzerOptions.Creator();
                // Formats are filtered only when types were given. The first type is passed alone
                // and the rest are copied from index 1, so {A, B, C} becomes A with {B, C}.
                if(!DzArrays.isEmptyInts(supportScanTypes)) {
                    // 自定义码制识别
                    // 多个码制时，首位码制单独传入，其余作为其他码制
                    if(supportScanTypes.length > 1) {
                        int[] subTypes = DzArrays.copyOfRangeInts(supportScanTypes, 1, supportScanTypes.length);
                        creator.setHmsScanTypes(supportScanTypes[0], subTypes);
                    } else {
                        // 如果只有一个，则调用只有一个参数的
                        creator.setHmsScanTypes(supportScanTypes[0]);
                    }
                }
                // Photo mode is set because the kit decodes a still bitmap here rather than camera
                // frames.
                HmsScanAnalyzerOptions options = creator.setPhotoMode(true).create();
                HmsScan[] hmsScan = ScanUtil.decodeWithBitmap(this, mImg, options);
                if (hmsScan != null && hmsScan.length > 0 && hmsScan[0] != null && !TextUtils.isEmpty(hmsScan[0].getOriginalValue())) {
                    // The picked bitmap travels with the result, while the live camera path passes
                    // null.
                    handleScanResult(hmsScan[0], mImg);
                } else {
                    showDecodeFailDialog();
                }
            } catch (IOException e) {
                showDecodeFailDialog();
            }
        }
    }

    /**
     * 相册
     */
    public void onAlbumClick(View view) {
        // The picker starts only inside the permission callback, that is, after the storage
        // permission request reports back.
        PermissionUtils.requestStoragePermission(this, new PermissionCallback() {
            @Override
            public void onCallback() {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                String IMAGE_UNSPECIFIED = "image/*";
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(pickIntent, 0x1113);
            }
        });
    }

    /**
     * 监听返回按钮
     */
    public void onBackClick(View view) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * 监听闪关灯按钮
     */
    public void onFlashClick(View view) {
        // 切换闪光灯状态（开启、关闭）
        boolean isLightOn = remoteView.getLightStatus();
        if(isLightOn) {
            // 如果开着，关闭它
            remoteView.switchLight();
        } else {
            // 如果关着，开启它
            remoteView.switchLight();
        }
        // 更新按钮状态
        updateFlashButton(!isLightOn, R.id.btn_flash_img);
    }

    /**
     * 更新按钮状态
     *
     * @param isChecked 闪光灯是否开启
     * @param checkId 要更新图标的控件 id
     */
    private void updateFlashButton(boolean isChecked, int checkId) {
        // Ids other than the two flash views leave closeId at 0 and return without touching any
        // view. When the torch is now on, the icon and tip offer switching it off, and the
        // reverse.
        int closeId = 0, closeTip = 0;
        if (checkId == R.id.btn_flash_img || checkId == R.id.btn_flash_txt) {
            closeId = isChecked ? R.drawable.scan_close_light : R.drawable.scan_open_light;
            closeTip = isChecked ? R.string.DzScanner_press_to_light_off : R.string.DzScanner_press_to_light_on;
        }
        if (closeId == 0) {
            return;
        }
        ImageView view1 = findViewById(checkId);
        view1.setImageResource(closeId);
        TextView view2 = findViewById(R.id.btn_flash_txt);
        view2.setText(getResources().getText(closeTip));
    }
    /**
     * 处理扫描结果
     *
     * @param hwScan 扫描结果
     * @param bitmap 扫描图片
     */
    private void handleScanResult(HmsScan hwScan, Bitmap bitmap){
        // A null scan posts an empty result instead. Both branches finish the activity.
        if (hwScan != null) {
            postResult(new ScannedEvent(hwScan.getOriginalValue(), bitmap));
            finish();
        } else {
            postEmptyResult();
            finish();
        }
    }

}
