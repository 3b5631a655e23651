/*
 * Hosts a signature pad with undo and redo buttons and six stroke-width buttons. onCreateView
 * inflates the layout and passes it to initView, which wires every listener and then selects index
 * 1 as the default width. selectPaintWidth turns a button index from 0 to 5 into a stroke width of
 * 4, 7, 10, 13, 16 or 19, scales it by screen density for the pad, and tints the matching button
 * with the highlight colour and the other five with the normal colour. getSignatureBitmap reads
 * the drawing back and returns null until the view has been created.
 */
package com.syrovia.mvcontroller.fragment;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovia.common.ScreenUtils;
import com.syrovia.mvcontroller.view.SignatureView;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceUtils;

import res.Colors;
import app.res5.ViewIds;
import res.Layouts;

public class SignatureFragment extends DzBaseFragment {
    /**
     * Set by initView; selectPaintWidth and getSignatureBitmap check it for null, while undo and
     * redo rely on initView having run before any click can reach them.
     */
    private SignatureView signatureView = null;
    /**
     * The six width buttons, in order; button N is the one selectPaintWidth highlights for index
     * N-1.
     */
    private ImageView paintWidthButton1 = null;
    private ImageView paintWidthButton2 = null;
    private ImageView paintWidthButton3 = null;
    private ImageView paintWidthButton4 = null;
    private ImageView paintWidthButton5 = null;
    private ImageView paintWidthButton6 = null;

    /**
     * Looks up the buttons and the pad in the inflated view and binds each click to this
     * fragment's handlers; it must run before any handler is used.
     */
    private void initView(View view) {
        // 撤销
        ImageView button = view.findViewById(ViewIds.signature_undo);
        button.setOnClickListener(v -> undo());

        // 复原
        button = view.findViewById(ViewIds.signature_redo);
        button.setOnClickListener(v -> redo());

        // 笔触粗细
        paintWidthButton1 = view.findViewById(ViewIds.signature_paint_width_1);
        // Index 0 maps to the thinnest stroke, 0*3+4 = 4 before scaling.
        paintWidthButton1.setOnClickListener(v -> selectPaintWidth(0));

        paintWidthButton2 = view.findViewById(ViewIds.signature_paint_width_2);
        paintWidthButton2.setOnClickListener(v -> selectPaintWidth(1));

        paintWidthButton3 = view.findViewById(ViewIds.signature_paint_width_3);
        paintWidthButton3.setOnClickListener(v -> selectPaintWidth(2));

        paintWidthButton4 = view.findViewById(ViewIds.signature_paint_width_4);
        paintWidthButton4.setOnClickListener(v -> selectPaintWidth(3));

        paintWidthButton5 = view.findViewById(ViewIds.signature_paint_width_5);
        paintWidthButton5.setOnClickListener(v -> selectPaintWidth(4));

        paintWidthButton6 = view.findViewById(ViewIds.signature_paint_width_6);
        paintWidthButton6.setOnClickListener(v -> selectPaintWidth(5));

        // 签名板
        signatureView = view.findViewById(ViewIds.view_signature);
        // Default index 1 gives 1*3+4 = 7 and highlights the second button; this call must come
        // after the pad lookup, because the null check in selectPaintWidth would otherwise skip it
        // with no effect.
        selectPaintWidth(1);
    }

    /**
     * Takes a button index, not a width; the parameter is overwritten with the unscaled width
     * before the tint branches compare it.
     */
    private void selectPaintWidth(int width) {
        if (signatureView != null) {
            float scale = ScreenUtils.getDensity(getActivity()); // 根据DPI决定笔触粗细
            // Indices 0..5 map to 4, 7, 10, 13, 16 and 19; for example, index 2 gives 2*3+4 = 10.
            width = (width * 3 + 4);                   // 决定笔触粗细及其范围
            // With density 2.0 the index-2 width of 10 becomes 20 pixels; the int cast drops any
            // fraction, so density 1.5 with width 7 gives 10.5, which becomes 10.
            signatureView.setPaintWidth((int) (width * scale));

            // The branches test the unscaled width, so an index outside 0..5 still sets a stroke
            // width but leaves every button tint as it was.
            if (width == 4) {
                // COLOR2 marks the selected button, and each branch resets the other five to COLOR
                // so only one stays highlighted.
                paintWidthButton1.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR2)));
                paintWidthButton2.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton3.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton4.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton5.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton6.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
            } else if (width == 7) {
                paintWidthButton1.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton2.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR2)));
                paintWidthButton3.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton4.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton5.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton6.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
            } else if (width == 10) {
                paintWidthButton1.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton2.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton3.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR2)));
                paintWidthButton4.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton5.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton6.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
            } else if (width == 13) {
                paintWidthButton1.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton2.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton3.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton4.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR2)));
                paintWidthButton5.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton6.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
            } else if (width == 16) {
                paintWidthButton1.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton2.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton3.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton4.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton5.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR2)));
                paintWidthButton6.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
            } else if (width == 19) {
                paintWidthButton1.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton2.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton3.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton4.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton5.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR)));
                paintWidthButton6.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(Colors.DZ_SYSTEM_ACTION_COLOR2)));
            }
        }
    }

    /**
     * Delegates to the pad, which holds the stroke history.
     */
    private void redo() {
        signatureView.redo();
    }

    private void undo() {
        signatureView.undo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(Layouts.layout_signature_dialog, container, false);
        initView(view);
        return view;
    }

    /**
     * Returns null before onCreateView has run, so callers must handle a missing bitmap.
     */
    public Bitmap getSignatureBitmap() {
        return signatureView == null
                ? null
                : signatureView.getBitmap();
    }
}
