/*
 * Crops a photo to a fixed box and reports the cropped file's path. startWithSize stores the path
 * and box size in static fields before launching, and onCreate copies them into the CropLayout
 * after the views are bound. The confirm button writes the crop to a file and passes its path to
 * confirm. Back passes null instead.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.syrovia.camera.crop.CropLayout;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.weidacore.base.MyActivity;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class DzImageCropActivity extends MyActivity {

    /**
     * Static so the launch helpers can hand values to the activity instance. They hold whatever
     * the latest startWithSize call set, and a later launch overwrites them.
     */
    private static String photoPath;
    private static int cropWidth;
    private static int cropHeight;

    private CropLayout cropLayout;

    private void initTitle() {
        setTitle(ResourceUtils.getString(StringIds.wd_select_photo_picture_cropping));
        setOption(ResourceUtils.getString(StringIds.DzCommon_confirm));
        setOptionTextColor(ResourceUtils.getColor(ColorResources.MY_DARKGRAY_COLOR));
    }

    private void applyCropSettings() {
        // The crop box can be neither moved nor resized, so its size is exactly cropWidth by
        // cropHeight. start passes 0 for both.
        cropLayout.setCropViewCanMove(false);
        cropLayout.setCropViewCanScale(false);
        cropLayout.setCropSize(cropWidth, cropHeight);
        cropLayout.setPhotoFilePath(photoPath);
    }

    public static void startWithSize(Context context, String path, int width, int height, ActivityCallback callback) {
        photoPath = path;
        cropWidth = width;
        cropHeight = height;
        DzActivity.launchActivity(DzImageCropActivity.class, context, callback);
    }

    public static void start(Context context, String path, ActivityCallback callback) {
        // Equivalent to startWithSize with width and height 0.
        startWithSize(context, path, 0, 0, callback);
    }

    private void initViews() {
        ((LinearLayout) findViewById(ViewIds.title_option)).setVisibility(View.VISIBLE);
        AutoScaleTextView optText = (AutoScaleTextView) findViewById(ViewIds.title_opttext);
        optText.setVisibility(View.VISIBLE);
        // Tapping the title's option text runs confirmCrop.
        optText.setOnClickListener(view->confirmCrop());
        cropLayout = (CropLayout) findViewById(ViewIds.view_crop);
    }

    public void confirmCrop() {
        // An empty path leaves the screen open without confirming anything.
        String path = cropLayout.cropToFile();
        if (StringUtils.isEmpty(path)) {
            return;
        }
        confirm(path);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Reports null before the default back handling closes the screen.
        confirm(null);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_image_crop);
        initViews();
        initTitle();
        applyCropSettings();
    }
}
