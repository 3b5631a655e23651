/*
 * Builds and shows a non-cancelable dialog near the top of the screen that explains why each
 * requested permission is needed. The constructors store the permission list. show() creates the
 * dialog and fills its text view through getShownTipContent(), which maps each permission through
 * getContentForPermission() and drops repeated explanations. dismiss() closes the dialog created
 * by the last show() call; it does nothing before show() or once the dialog is hidden.
 */
package com.syrovia.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syrovia.common.DzString;
import com.syrovia.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DzPermissionTipView {

    /**
     * Used to build the dialog and to measure the display width in show().
     */
    private final Activity mActivity;
    /**
     * Null when the List constructor receives null; getShownTipContent() treats that like an empty
     * list.
     */
    private final List<String> mPermissions;
    private AlertDialog mAlertDialog;

    public DzPermissionTipView(Activity activity, String[] permissions) {
        mActivity = activity;

        if (permissions != null) {
            // Arrays.asList gives a fixed-size list backed by the caller's array, so later writes
            // to that array change the tip text.
            mPermissions = Arrays.asList(permissions);
        } else {
            mPermissions = new ArrayList<String>();
        }
    }

    public DzPermissionTipView(Activity activity, List<String> permissions) {
        mActivity = activity;
        mPermissions = permissions;
    }


    public void show() {
        // Each call creates a new dialog and replaces the stored reference that dismiss() uses.
        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (window != null) {
            // The content is set after show() has created the dialog, so this layout replaces the
            // content the AlertDialog installs during creation.
            window.setContentView(R.layout.layout_dialog_permission);
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_agreement);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            Display defaultDisplay = mActivity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            // The dialog takes 85% of the display width, truncated to an int; a 1080-pixel-wide
            // display gives 918.
            layoutParams.width = (int) (point.x * 0.85);

            // With the TOP gravity set below, y is a 60-pixel offset down from the top edge.
            layoutParams.y = 60;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.TOP);

            ((TextView) window.findViewById(R.id.tv_content)).setText(getShownTipContent());
        }
    }

    public void dismiss() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Returns one line per distinct explanation, in the order the permissions first produce it;
     * CAMERA, RECORD_AUDIO, CAMERA yields two lines. Permissions without a known explanation map
     * to "", and several of them collapse into a single empty line.
     */
    private String getShownTipContent() {
        if (mPermissions == null || mPermissions.size() == 0) {
            return "";
        }

        List<String> result = new ArrayList<>();
        for (int i = 0; i < mPermissions.size(); i++) {
            String tipContent = getContentForPermission(mPermissions.get(i));
            // Location, Bluetooth and storage permissions share strings, so this check keeps fine
            // and coarse location, for example, from listing the same text twice.
            if (!result.contains(tipContent)) {
                result.add(tipContent);
            }
        }

        return TextUtils.join("\n", result);
    }

    /**
     * Checks the permission against fixed groups in order and returns the first match's text; a
     * null, empty or unrecognised permission gives "".
     */
    public static String getContentForPermission(String permission) {
        if (DzString.isEmpty(permission)) {
            return "";
        }

        if (DzString.equals(Manifest.permission.CAMERA, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_tip_camera);
        }

        if (DzString.equals(Manifest.permission.RECORD_AUDIO, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_tip_record_audio);
        }

        if (DzString.equals(Manifest.permission.ACCESS_FINE_LOCATION, permission)
                || DzString.equals(Manifest.permission.ACCESS_COARSE_LOCATION, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_tip_location);
        }

        if (DzString.equals(Manifest.permission.BLUETOOTH, permission)
                || DzString.equals(Manifest.permission.BLUETOOTH_ADMIN, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_tip_blutooth);
        }

        if (DzString.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE, permission)
                || DzString.equals(Manifest.permission.READ_EXTERNAL_STORAGE, permission)
                || DzString.equals(Manifest.permission.READ_MEDIA_IMAGES, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_tip_read_external_storage);
        }

        if (DzString.equals(Manifest.permission.CALL_PHONE, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_tip_call_phone);
        }

        if (DzString.equals(Manifest.permission.INTERNET, permission)) {
            return ResourceUtils.getString(R.string.DzCommon_message_no_permission_internet);
        }

        if (DzString.equals("android.permission.BLUETOOTH_SCAN", permission)
                || DzString.equals("android.permission.BLUETOOTH_CONNECT", permission)) {
            return ResourceUtils.getString(R.string.DzCommon_permission_tip_bluetooth_scan);
        }
        return "";
    }

}
