/*
 * setParam stores a bitmap and pixel sizes and asks for a redraw, and each bind copies those
 * values onto the parent_view container's layout params before showing the bitmap.
 */
package app.ui.item;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.view.menu.ItemBase;

/**
 * Menu row that shows one bitmap at a fixed size and margin set through setParam.
 */
public class ImageListItem extends ItemBase
{

    /**
     * These stay 0 and the bitmap stays null until setParam is called, so a row bound earlier gets
     * a zero-sized, empty container.
     */
    private int height;
    private int width;
    private int marginVertical;
    private int marginHorizontal;
    private Bitmap bitmap;
    private LinearLayout parentLayout;
    private ImageView imageView;

    protected int getLayoutId()
    {
        return Layout2.layout_item_image_view;
    }

    public ImageListItem()
    {
        super(null, null);
    }

    /**
     * Width, height and margins are in pixels; a row already shown is rebuilt with them.
     */
    public void setParam(Bitmap bitmap, int width, int height, int marginHorizontal, int marginVertical)
    {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.marginHorizontal = marginHorizontal;
        this.marginVertical = marginVertical;
        refreshView();
    }

    @Override
    protected View initView(View view, ViewGroup viewGroup)
    {
        if (view == null)
        {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(getLayoutId(), null);
        }

        parentLayout = (LinearLayout) view.findViewById(ViewIds.parent_view);
        RelativeLayout.LayoutParams params =
            (RelativeLayout.LayoutParams) parentLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        // The horizontal margin goes on both the left and right sides and the vertical margin on
        // both the top and bottom, so (8, 4) becomes left 8, top 4, right 8, bottom 4.
        params.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        parentLayout.setLayoutParams(params);
        imageView = (ImageView) view.findViewById(ViewIds.image_view);
        imageView.setImageBitmap(bitmap);
        return view;
    }
}
