/*
 * Provides a test screen that scans a QR code and checks whether its raw bytes carry a watermark
 * value matching a checksum of the decoded text and a seed. The seed is edited through an input
 * dialog and kept only in memory, so it starts at 0 each time the screen opens. Scanning checks
 * camera permission and runs the camera scanner, then passes text, raw bytes and the current seed
 * to hasDtWaterMarkQrCode. That method takes a 2-bit mask type and a 10-bit watermark from one of
 * three header layouts and compares the watermark with calcDtCheckSum.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.basescanner.DBHuaWeiCameraScanner;
import com.syrovia.basescanner.DBScanner;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzPermissionUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.view.ItemTextView;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

import java.nio.charset.StandardCharsets;

public class WaterMarkTestActivity extends MyListViewClient {

    private WaterMarkTestActivity(DzActivity.ActivityCallback progressListener) {
        super(progressListener);
    }

    public static void show(Context context, DzActivity.ActivityCallback progressListener) {
        MyListViewActivity.show(context, new WaterMarkTestActivity(progressListener));
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        refreshContent();
        updateView();
    }

    private void refreshContent() {
        mActivity.setTitle("二维码水印校验");
        mActivity.setBottomContent(null);
    }

    /**
     * Read when each scan result arrives, so a newly entered seed applies to the next scan.
     */
    private int mWaterMarkSeed = 0;

    private void updateView() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginNoDividerGroup();
        builder.add(new ItemCommonView(null, "水印种子", mWaterMarkSeed + "", true) {
            @Override
            public void onClick(View view) {
                InputDialog inputDlg = new InputDialog("水印种子（1级作弊）", null, mWaterMarkSeed + "", true, new InputDialog.OnDialogStringListener() {
                    @Override
                    public void onOKClick(String text) {
                        // Empty input, a null parse result or a thrown parse error all leave the
                        // seed and the row unchanged.
                        if (!TextUtils.isEmpty(text)) {
                            try {
                                DzInteger val = DzInteger.parse(text);
                                if (val != null) {
                                    mWaterMarkSeed = val.value;
                                    setValue(mWaterMarkSeed + "");
                                }
                            } catch (Throwable err) {
                                err.printStackTrace();
                            }
                        }
                    }
                });
                inputDlg.show(mActivity.getSupportFragmentManager(), "InputDialog");
            }
        });
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        builder.add(new ItemTextView(R.string.DzCommon_scan, R.color.DZ_BASE_COLOR) {
            @Override
            public void onClick(View view) {
                DzPermissionUtils.checkCameraPermissionToScan(mActivity, new DzPermissionUtils.OnCheckPermissionCallback() {
                    @Override
                    public void onSuccess() {
                        // 华为相机的方式
                        DBHuaWeiCameraScanner scanner = new DBHuaWeiCameraScanner();
                        scanner.start(mActivity, new DBScanner.OnScannerListener() {
                            @Override
                            public void onOk(DBScanner.ScanResult result) {
                                if (result != null) {
                                    if (hasDtWaterMarkQrCode(result.mText, result.mRawBytes, mWaterMarkSeed)) {
                                        ToastUtils.show("检验成功");
                                    } else {
                                        ToastUtils.show("检验失败");
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailed(String msg) {
                        // 拒绝权限
                        AlertView alertView = new AlertView(null, msg, ResourceUtils.getString(R.string.str_close), null, null,
                                mActivity, AlertView.Style.Alert, null);
                        alertView.show();
                    }
                });
            }
        });
        builder.endNoDividerGroup();

        setAdapter(builder);
    }

    // 解码二维码后，根据原始字节检验是否带有二维码水印
    public static boolean hasDtWaterMarkQrCode(String text, byte[] bytes, int seed) {
        // A null array or fewer than three bytes fails; the first byte's high nibble picks the
        // layout family and its low nibble the variant.
        if (bytes != null && bytes.length >= 3) {
            // The 0xFF mask matters because Java bytes are signed: byte 0xD0 is -48, and -48 >>> 4
            // without the mask gives a huge positive number instead of 13.
            int qrType = ((int) bytes[0] & 0xFF) >>> 4;
            int qrVersion = bytes[0] & 0x0F;
            int maskType = 0;
            int water = 0;
            if (qrType == 5) {
                if (qrVersion == 9) {
                    // This layout needs a fourth byte and a second byte of exactly 0x3D; the third
                    // byte's top two bits give the mask type, and its low six bits join the fourth
                    // byte's high nibble.
                    if (bytes.length < 4) return false;
                    if (((int) bytes[1] & 0xFF) >>> 4 != 3) return false;
                    if ((bytes[1] & 0x0F) != 13) return false;
                    maskType = ((int) bytes[2] & 0xFF) >>> 6;
                    water = (bytes[2] & 0x3F) << 4;
                    water = applyWaterByte(water, bytes[3]);
                } else if (qrVersion == 3) {
                    // The second byte's high nibble must be 13; its next two bits give the mask
                    // type, and its lowest two bits sit above all eight bits of the third byte.
                    if (((int) bytes[1] & 0xFF) >>> 4 != 13) return false;
                    maskType = (((int) bytes[1] & 0xFF) >>> 2) & 0x03;
                    water = (bytes[1] & 0x03) << 8;
                    water = water | ((int) bytes[2] & 0xFF);
                } else {
                    return false;
                }
            } else if (qrType == 3) {
                if (qrVersion != 13) return false;
                // Example: bytes 0x3D, 0x85, 0xA0 give mask type 0x85 >>> 6 = 2 and watermark
                // (0x05 << 4) | (0xA0 >>> 4) = 80 | 10 = 90.
                maskType = ((int) bytes[1] & 0xFF) >>> 6;
                water = (bytes[1] & 0x3F) << 4;
                water = applyWaterByte(water, bytes[2]);
            } else {
                return false;
            }

            // A watermark of 1022 passes whatever the seed and text; calcDtCheckSum never returns
            // more than 1021, so no computed checksum can take this value.
            if (water == 1022) {
                return true;
            } else {
                return water == calcDtCheckSum(maskType, seed, text);
            }
        }
        return false;
    }

    /**
     * Fills the low four bits with the data byte's high nibble; the caller has already shifted the
     * upper bits left by four.
     */
    private static int applyWaterByte(int water, byte data) {
        return water | (((int) data & 0xFF) >>> 4);
    }


    /**
     * Starting offsets chosen by mask type; it has four entries, so any 2-bit mask is a valid
     * index.
     */
    static final int[] sDtWaterMarkCheckSums = new int[]{
            197, 257, 571, 991
    };

    public static int calcDtCheckSum(int maskType, int seed, String textData) {
        // Masking the sum with 0xFFFFF keeps its low 20 bits, so even a negative seed gives a
        // non-negative start.
        int val = (seed + sDtWaterMarkCheckSums[maskType & 0x03]) & 0xFFFFF;
        if (!TextUtils.isEmpty(textData)) {
            byte[] bytes = textData.getBytes(StandardCharsets.UTF_8);
            // Example with seed 0, mask type 2 and text "A": the start is 571, adding 571 >>> 5 =
            // 17 gives 588, adding 65 * 3 + 11 = 206 gives 794, and 794 % 1019 + 3 = 797.
            for (int i = 0; i < bytes.length; ++i) {
                val += (val >>> 5);
                // The multiplier is 3 when i mod 4 is 0 or 1 and 5 when it is 2 or 3; the addend
                // is 11 for even i and 13 for odd i.
                val += ((int) bytes[i] & 0xFF) * ((i & 0x02) == 0 ? 3 : 5) + ((i & 0x01) == 0 ? 11 : 13);
            }
        }
        // A null or empty text skips the loop, so seed 0 and mask 0 give 197 % 1019 + 3 = 200; for
        // a non-negative sum the result lies between 3 and 1021.
        return val % 1019 + 3;
    }
}
