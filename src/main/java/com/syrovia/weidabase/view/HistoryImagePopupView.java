/*
 * Popup that loads an image from a file path and shows it at screen width with its aspect ratio
 * kept. A download button saves the displayed image to the gallery, and a tap on the background
 * dismisses the popup. All of this is wired up once, in the constructor.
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

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzByte;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzImage;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzPopupViews;
import com.syrovia.weidabase.R;

public class HistoryImagePopupView extends DzPopupViews.Popup
{

    private DzActivity mActivity;
    private String mImagePath = null;

    public HistoryImagePopupView(DzActivity activity, String path)
    {
        super(LayoutInflater.from(activity).inflate(R.layout.layout_label_preview_dialog, null));
        this.mActivity = activity;
        this.mImagePath = path;
        // findView reads mActivity and mImagePath, so both are set before the call.
        findView(rootView);
    }


    private void findView(View view)
    {
        // If loading returns null, the image view keeps its layout size and gets no image.
        Bitmap bitmap = DzBitmap.loadFile(mImagePath);
        final ImageView preImageView = (ImageView) view.findViewById(R.id.dialog_image_view);
        if (bitmap != null)
        {
            // 获取屏幕的宽度
            int defaultWidth = DzHelp.getWidth(mActivity);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            if (width > 0)
            {
                ViewGroup.LayoutParams layoutParams = preImageView.getLayoutParams();
                layoutParams.width = defaultWidth;
                // Example: a 400 by 300 bitmap on a 1080-wide screen gets a height of 300 × 1080 /
                // 400 = 810. The width check above prevents division by zero.
                layoutParams.height = (int) (height * ((double) defaultWidth / width));
            }

            preImageView.setImageBitmap(bitmap);
        }
        LinearLayout downloadBtn = (LinearLayout) view.findViewById(R.id.dialog_image_download);
        downloadBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Saves the drawable the view shows at tap time, encoded from the view rather than
                // read from the file.
                Drawable drawable = preImageView.getDrawable();
                DzImage.saveImageToGallery(mActivity, DzByte.drawableToByteArray(drawable), "");
            }
        });

        RelativeLayout bgLayout = (RelativeLayout) view.findViewById(R.id.bg_layout);
        bgLayout.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }
}
