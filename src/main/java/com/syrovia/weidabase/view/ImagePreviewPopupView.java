/*
 * Popup that shows a bitmap supplied by the caller at screen width with its aspect ratio kept. A
 * download button saves the displayed image to the gallery, and a tap on the background dismisses
 * the popup. It mirrors the history popup, but takes the bitmap directly instead of loading it
 * from a file.
 */
package com.syrovia.weidabase.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrovia.common.DzByte;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzImage;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzPopupViews;
import com.syrovia.weidabase.R;

public class ImagePreviewPopupView extends DzPopupViews.Popup
{

    private DzActivity mActivity;
    private Bitmap mBitmap;


    public ImagePreviewPopupView(DzActivity activity, Bitmap bitmap) {
        super(LayoutInflater.from(activity).inflate(R.layout.layout_image_preview_dialog, null));
        this.mActivity = activity;
        // Both fields are set before findView, which reads them.
        this.mBitmap = bitmap;
        findView(rootView);
    }


    private void findView(View view) {

        final ImageView preImageView = (ImageView) view.findViewById(R.id.dialog_image_view);
        // With a null bitmap the image view keeps its layout size and gets no image.
        if (mBitmap != null) {
            // 获取屏幕的宽度
            int defaultWidth = DzHelp.getWidth(mActivity);

            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            if (width > 0) {
                ViewGroup.LayoutParams layoutParams = preImageView.getLayoutParams();
                layoutParams.width = defaultWidth;
                // Example: a 600 by 900 bitmap on a 720-wide screen gets a height of 900 × 720 /
                // 600 = 1080. The width check prevents division by zero.
                layoutParams.height = (int) (height * ((double) defaultWidth / width));
            }

            preImageView.setImageBitmap(mBitmap);
        }
        LinearLayout downloadBtn = (LinearLayout) view.findViewById(R.id.dialog_image_download);
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Encodes the view's current drawable rather than mBitmap, so what is saved is
                // what is on screen.
                Drawable drawable = preImageView.getDrawable();
                DzImage.saveImageToGallery(mActivity, DzByte.drawableToByteArray(drawable), "");
            }
        });

        RelativeLayout bgLayout = (RelativeLayout) view.findViewById(R.id.bg_layout);
        bgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
