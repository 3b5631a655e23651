package com.syrovia.camera.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a photo with a crop frame of the set size's aspect ratio in its middle, and crops the photo
 * to that frame. The frame stays where it is unless moving or scaling is allowed.
 */
public class CropLayout extends FrameLayout {

    private final ImageView mImageView;
    private final Paint mFramePaint = new Paint();
    private boolean mCanMove = true;
    private boolean mCanScale = true;
    private int mCropWidth;
    private int mCropHeight;
    private String mPhotoPath;

    public CropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(3);
        // A ViewGroup skips onDraw by default; without this the crop frame is never drawn.
        setWillNotDraw(false);
    }

    public void setCropViewCanMove(boolean canMove) {
        mCanMove = canMove;
    }

    public void setCropViewCanScale(boolean canScale) {
        mCanScale = canScale;
    }

    /** The size of the cropped picture; 0 for either keeps the photo's own. */
    public void setCropSize(int width, int height) {
        mCropWidth = width;
        mCropHeight = height;
        invalidate();
    }

    public void setPhotoFilePath(String path) {
        mPhotoPath = path;
        // A null path clears the picture; an unreadable file also leaves it empty, since
        // decodeFile then gives null.
        mImageView.setImageBitmap(path == null ? null : BitmapFactory.decodeFile(path));
    }

    /** The part of a picture of the given size that the frame covers: the largest centred rectangle of the crop ratio. */
    private Rect frameOf(int width, int height) {
        // With no crop size, the frame is the whole picture.
        if (mCropWidth <= 0 || mCropHeight <= 0) {
            return new Rect(0, 0, width, height);
        }
        // The frame fits the width first and falls back to the height if it would overflow. For
        // example, a 1000x800 view with a 300x400 crop gives h = 1333 > 800, so h = 800, w = 600,
        // left = 200, top = 0.
        int w = width, h = width * mCropHeight / mCropWidth;
        if (h > height) {
            h = height;
            w = height * mCropWidth / mCropHeight;
        }
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is in view coordinates here; cropToFile applies the same ratio to the photo's
        // own pixel size.
        canvas.drawRect(frameOf(getWidth(), getHeight()), mFramePaint);
    }

    /** Crops the photo to the frame, writes it next to the photo as a PNG and gives its path; "" if that fails. */
    public String cropToFile() {
        // The photo is decoded again at full size, so the crop is taken in photo pixels, not view
        // pixels.
        Bitmap photo = mPhotoPath == null ? null : BitmapFactory.decodeFile(mPhotoPath);
        if (photo == null) {
            return "";
        }
        Rect frame = frameOf(photo.getWidth(), photo.getHeight());
        Bitmap cropped = Bitmap.createBitmap(photo, frame.left, frame.top, frame.width(), frame.height());
        if (mCropWidth > 0 && mCropHeight > 0) {
            // The frame already has the crop ratio, so this only resizes, apart from integer
            // rounding.
            cropped = Bitmap.createScaledBitmap(cropped, mCropWidth, mCropHeight, true);
        }
        // The time-based name gives each crop a new file beside the photo.
        File out = new File(new File(mPhotoPath).getParentFile(), "crop_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return "";
        }
    }
}
