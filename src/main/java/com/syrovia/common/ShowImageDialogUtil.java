/*
 * Shows a ShowImageDialog at once with the placeholder, then swaps in an image resolved from
 * target according to its runtime type. A String is loaded on a new thread, and the method returns
 * without waiting. Integer, Color, Drawable and Bitmap targets are resolved on the caller's
 * thread. Any other type, or a target that yields nothing, leaves the placeholder showing.
 */
package com.syrovia.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ShowImageDialog;

/**
 * 显示图片效果
 * <p>
 * 使用要注意自动清除
 */
public class ShowImageDialogUtil {


    /**
     * 显示图片效果
     *
     * @param context     activity上下文，建议使用当前Activity上下文
     * @param target      目标值，String - filePath 或 url; int - drawableId ; {@link android.graphics.drawable.Drawable} ; {@link android.graphics.Bitmap} ; {@link android.graphics.Color}. 优先级依次减低。<br>
     *                    如果显示为空或全透明，则显示占位图
     * @param placeHolder 占位图
     * @return ShowImageDialog对象
     */
    public static ShowImageDialog showForTargetWithPlaceHolder(Context context, final Object target, Object placeHolder) {

        // With no context, no dialog is created and null is returned.
        if (context == null) return null;

        final ShowImageDialog tempShowImageView = new ShowImageDialog(context, placeHolder);
        tempShowImageView.show();


        if (target instanceof String == true) {
            /** filePath 或 url */
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    // Strings that DzString.startsWith reports as beginning with "http" go to
                    // loadUrl; all others go to loadFile.
                    if (DzString.startsWith((String) target, "http")) {
                        bitmap = DzBitmap.loadUrl((String) target);
                    } else {
                        bitmap = DzBitmap.loadFile((String) target);
                    }
                    // A failed load leaves the placeholder in place; otherwise setShowImage is
                    // called from this loader thread.
                    if (bitmap != null) {
                        tempShowImageView.setShowImage(new BitmapDrawable(context.getResources(), bitmap));
                    }
                }
            }).start();
            return tempShowImageView;

        }

        Object targetImage = null;
        if (target instanceof Integer) {
            try {
                Integer colorInt = ((int) target);
                Log.d("ShowImageDialogUtil", "int target to id = " + colorInt + ", " + DzInteger.toHexString(colorInt, false, DzArrays.HexSeperator.WithOx));
                // Non-negative values are tried as resource ids; negative ones are colors with the
                // top alpha bit set, so 0xFFFF0000 (-65536) becomes an opaque red ColorDrawable.
                if (colorInt >= 0) {
                    targetImage = ResourceUtils.getDrawable(colorInt);
                } else {
                    targetImage = new ColorDrawable(colorInt);
                }
            } catch (Throwable ex) {
                Integer colorInt = ((int) target);
                Log.d("ShowImageDialogUtil", "int target value is not drawable res id, try color int, int target = " + target + ", " + DzInteger.toHexString(colorInt, false, DzArrays.HexSeperator.WithOx));
                // Reached when the resource lookup throws, so the value is then used as a color.
                targetImage = new ColorDrawable((int) target);
            }

        } else if (target instanceof Color) {
            // Color instances and toArgb exist from API 26; on older releases nothing is set here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int colorInt = ((Color) target).toArgb();
                targetImage = new ColorDrawable(colorInt);
            }
        } else if (target instanceof Drawable) {
            targetImage = (Drawable) target;
        } else if (target instanceof Bitmap) {
            // The Bitmap goes to setShowImage as is, without being wrapped in a BitmapDrawable.
            targetImage = target;
        }

        if (targetImage != null) {
            tempShowImageView.setShowImage(targetImage);
        }


        return tempShowImageView;
    }



}
