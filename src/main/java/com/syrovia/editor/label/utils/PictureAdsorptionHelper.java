/*
 * Snaps selected images onto QR codes on the label. adsorption walks the current selection, and
 * for each image control it scans the label's child controls for the first QR code that is at
 * least half the image's size in each direction and contains the image's center. It then shrinks
 * the image to at most half that QR code's size and centers it inside.
 */
package com.syrovia.editor.label.utils;

import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;

import java.util.List;

public class PictureAdsorptionHelper {
    private final LabelControl mLabelControl;

    public PictureAdsorptionHelper(LabelControl labelControl) {
        mLabelControl = labelControl;
    }

    public void adsorption() {
        final List<Object> selectedItems = mLabelControl.getSelectionManager().getControls().getItems();
        // Only image controls in the selection are handled; other selected items are skipped.
        for (Object item : selectedItems) {
            if (item instanceof ImageControl) {
                adsorption((ImageControl) item);
            }

        }
    }

    private void adsorption(ImageControl imageControl) {
        if (null == imageControl) {
            return;
        }
        final float imageX = imageControl.getX();
        final float imageY = imageControl.getY();
        final float imageWidth = imageControl.getWidthValue();
        final float imageHeight = imageControl.getHeightValue();
        final List<Object> labelControlItems = mLabelControl.getChildren2().getItems();
        if(null == labelControlItems) {
            return;
        }
        for (Object item : labelControlItems) {
            if (!(item instanceof QRCodeControl)) {
                continue;
            }
            final QRCodeControl qrCodeControl = (QRCodeControl) item;
            final float qrCodeX = qrCodeControl.getX();
            final float qrCodeY = qrCodeControl.getY();
            final float qrCodeWidth = qrCodeControl.getWidthValue();
            final float qrCodeHeight = qrCodeControl.getHeightValue();
            // QR codes are tried in the children's order; the first that passes these checks is
            // used and the loop returns, so later ones are never looked at.
            if (qrCodeWidth < imageWidth * 0.5d // 二维码的宽度太小
                    || qrCodeHeight < imageHeight * 0.5d // 二维码的高度太小
                    || imageX + imageWidth * 0.5d < qrCodeX // 图片的中心X太小
                    || imageX + imageWidth * 0.5d > qrCodeX + qrCodeWidth //  图片的中心X太大
                    || imageY + imageHeight * 0.5d < qrCodeY // 图片的中心Y太小
                    || imageY + imageHeight * 0.5d > qrCodeY + qrCodeHeight) { // 图片的中心Y太大
                // 怎么都不会想到吸附的
                continue;
            }
            //这里需要吸附
            double newWidth = qrCodeWidth * 0.5d; //设置默认的宽度和高度
            // Width and height are capped separately, so an image only shrinks and its aspect
            // ratio may change. Example: an image at (20, 25) sized 30 by 10 over a QR code at
            // (10, 10) sized 40 by 40 gets 20 by 10.
            if (imageWidth < newWidth) {
                newWidth = imageWidth;
            }
            double newHeight = qrCodeHeight * 0.5d;
            if (imageHeight < newHeight) {
                newHeight = imageHeight;
            }
            // Centers the new box in the QR code: for the example above, x is 10 + (40 - 20) / 2 =
            // 20 and y is 10 + (40 - 10) / 2 = 25.
            final double newX = qrCodeX + (qrCodeWidth - newWidth) * 0.5d;
            final double newY = qrCodeY + (qrCodeHeight - newHeight) * 0.5d;
            //设置图片大小和位置
            imageControl.setX((float) newX);
            imageControl.setY((float) newY);
            imageControl.setWidth((float) newWidth);
            imageControl.setHeight((float) newHeight);
            //返回
            return;
        } // end for
    }
}
