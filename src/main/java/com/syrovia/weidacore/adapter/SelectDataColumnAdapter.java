/*
 * Shows a list of DataColumn entries in a RecyclerView, each row with a selection icon, a name
 * from the parallel names list at the same index, and a strip of insert-type buttons (text,
 * barcode and QR code, plus image when allowImage is set). Tapping the row flips column.selected,
 * and tapping a button sets column.insertType to 0, 1, 2 or 3. Every tap writes the column back
 * into items at its position and then calls the empty public hook onItemChanged; this class calls
 * no notify method, so redrawing is up to an override or the caller. onBindViewHolder highlights
 * the button that matches insertType with the base-colour drawable and a white-tinted icon, and
 * gives the other buttons the outline drawable and plain icons. The rounded backgrounds are built
 * lazily and one instance of each is shared by every row.
 */
package com.syrovia.weidacore.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.ShapeDrawables;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import columns.DataColumn;

import java.util.List;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class SelectDataColumnAdapter extends RecyclerView.Adapter<SelectDataColumnAdapter.SelectDataColumnViewHolder>{
    /**
     * DataColumn objects, cast on bind; read at the same index as names, so both lists must keep
     * the same length and order. A null list gives zero rows.
     */
    private List items;
    /**
     * Display names index-aligned with items; a names list shorter than items makes bind throw
     * IndexOutOfBoundsException for the extra rows.
     */
    private final List names;
    private final Context context;
    /**
     * Cached backgrounds, null until their getter first runs, then reused by all rows.
     */
    private GradientDrawable baseDrawable;
    private GradientDrawable whiteDrawable;
    private GradientDrawable outlineDrawable;
    /**
     * Corner radius passed unchanged to ShapeDrawables.createPartialRoundedDrawable for all three
     * backgrounds.
     */
    private final int cornerRadius = 16;

    public SelectDataColumnAdapter(Context context, List items, List names){
        this.context = context;
        this.items = items;
        this.names = names;
    }

    /**
     * Selects the text insert type. Removing and re-adding at the same index keeps the list size
     * and order; the column is the object captured at bind time, so the mutation itself already
     * shows in the list. A null column returns early and skips onItemChanged.
     */
    private void setStateZero(int position, DataColumn column){
        if(column == null) return;

        column.insertType = 0;
        items.remove(position);
        items.add(position, column);

        onItemChanged(position, items);
    }

    /**
     * Same pattern as setStateZero but selects type 1, the barcode button.
     */
    private void setStateOne(int position, DataColumn column){
        if(column == null) return;

        column.insertType = 1;
        items.remove(position);
        items.add(position, column);

        onItemChanged(position, items);
    }

    /**
     * Same pattern, selecting type 2, the QR code button.
     */
    private void setStateTwo(int position, DataColumn column){
        if(column == null) return;

        column.insertType = 2;
        items.remove(position);
        items.add(position, column);

        onItemChanged(position, items);
    }

    /**
     * Same pattern, selecting type 3, the image button, which is only reachable when allowImage
     * made it visible.
     */
    private void setStateThree(int position, DataColumn column){
        if(column == null) return;

        column.insertType = 3;
        items.remove(position);
        items.add(position, column);

        onItemChanged(position, items);
    }

    /**
     * Flips the selection flag, so a first tap turns false into true and a second tap turns it
     * back, then reports the row like the setState methods do.
     */
    private void toggleSelected(int position, DataColumn column){
        if(column == null) return;

        column.selected = !column.selected;
        items.remove(position);
        items.add(position, column);

        onItemChanged(position, items);
    }

    /**
     * Empty hook called after every tap with the changed position and the whole items list;
     * overriding it is the only way this adapter lets outside code refresh the row or read the new
     * state.
     */
    public void onItemChanged(int position, List list){

    }

    /**
     * Builds the base-colour rounded drawable on first use; the two true flags and cornerRadius
     * pick which corners are rounded in ShapeDrawables.
     */
    private GradientDrawable getBaseDrawable(){
        if(baseDrawable == null){
            baseDrawable = ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR), true, true, cornerRadius);
        }
        return baseDrawable;
    }

    /**
     * White rounded drawable, used as every row's root background.
     */
    private GradientDrawable getWhiteDrawable(){
        if(whiteDrawable == null){
            whiteDrawable = ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR), true, true, cornerRadius);
        }
        return whiteDrawable;
    }

    /**
     * Background for each insert-type button that is not the current choice; built once like the
     * others.
     */
    private GradientDrawable getOutlineDrawable(){
        if(outlineDrawable == null){
            outlineDrawable = ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR), true, true, cornerRadius);
        }
        return outlineDrawable;
    }

    /**
     * Null items counts as an empty list rather than throwing.
     */
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(SelectDataColumnViewHolder holder, final int position) {
        // Reset on every bind because a recycled holder keeps the views of the row it showed
        // before.
        holder.selectRoot.setBackground(getWhiteDrawable());

        DataColumn column = (DataColumn)items.get(position);
        // Drives the icon's selected state from the model flag.
        holder.selectIcon.setSelected(column.selected);

        final String name = (String)names.get(position);
        // Used columns show the name formatted together with the used-flag string in gray; unused
        // ones show the bare name in dark gray.
        if(column.used){
            String flag = ResourceUtils.getString(StringIds.wd_used);
            holder.nameView.setText(StringUtils.formatString(StringIds.str_anthority_title, name, flag));
            holder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        }else{
            holder.nameView.setText(name);
            holder.nameView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        }

        // Listeners are replaced on every bind so a recycled holder acts on its current row;
        // position and column are captured here, so the list must be rebound after items are
        // inserted or removed for taps to reach the right index.
        holder.selectRoot.setOnClickListener(v -> SelectDataColumnAdapter.this.toggleSelected(position, column));
        holder.insertTextLayout.setOnClickListener(v -> SelectDataColumnAdapter.this.setStateZero(position, column));
        holder.barcodeLayout.setOnClickListener(v -> SelectDataColumnAdapter.this.setStateOne(position, column));
        holder.qrcodeLayout.setOnClickListener(v -> SelectDataColumnAdapter.this.setStateTwo(position, column));
        holder.imageLayout.setOnClickListener(v -> SelectDataColumnAdapter.this.setStateThree(position, column));

        // allowImage controls whether the image button shows and whether type 3 gets its own
        // highlight.
        if(column.allowImage){
            holder.imageLayout.setVisibility(View.VISIBLE);
            int state = column.insertType;
            // Each branch sets all four backgrounds and icons, not just the chosen one, so no
            // highlight is left over from a recycled row. For example, insertType 2 gives the QR
            // code button the base background and a white-tinted icon, and the other three get
            // outline backgrounds.
            if(state == 0){
                // 文本
                holder.insertTextBg.setBackground(getBaseDrawable());
                holder.insertTextImg.setImageDrawable(DrawableUtils.tint(context, DrawableIds.insert_text, ColorResources.DZ_WHITE_COLOR));

                // 条形码
                holder.barcodeBg.setBackground(getOutlineDrawable());
                holder.barcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_barcode));

                // 二维码
                holder.qrcodeBg.setBackground(getOutlineDrawable());
                holder.qrcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_qrcode));

                // 图片
                holder.imageBg.setBackground(getOutlineDrawable());
                holder.imageImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_image));
            }else if(state == 1){
                // 文本
                holder.insertTextBg.setBackground(getOutlineDrawable());
                holder.insertTextImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_text));

                // 条形码
                holder.barcodeBg.setBackground(getBaseDrawable());
                holder.barcodeImg.setImageDrawable(DrawableUtils.tint(context, DrawableIds.insert_barcode, ColorResources.DZ_WHITE_COLOR));

                // 二维码
                holder.qrcodeBg.setBackground(getOutlineDrawable());
                holder.qrcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_qrcode));

                // 图片
                holder.imageBg.setBackground(getOutlineDrawable());
                holder.imageImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_image));
            }else if(state == 2){
                // 文本
                holder.insertTextBg.setBackground(getOutlineDrawable());
                holder.insertTextImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_text));

                // 条形码
                holder.barcodeBg.setBackground(getOutlineDrawable());
                holder.barcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_barcode));

                // 二维码
                holder.qrcodeBg.setBackground(getBaseDrawable());
                holder.qrcodeImg.setImageDrawable(DrawableUtils.tint(context, DrawableIds.insert_qrcode, ColorResources.DZ_WHITE_COLOR));

                // 图片
                holder.imageBg.setBackground(getOutlineDrawable());
                holder.imageImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_image));
            }else if(state == 3){
                // 文本
                holder.insertTextBg.setBackground(getOutlineDrawable());
                holder.insertTextImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_text));

                // 条形码
                holder.barcodeBg.setBackground(getOutlineDrawable());
                holder.barcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_barcode));

                // 二维码
                holder.qrcodeBg.setBackground(getOutlineDrawable());
                holder.qrcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_qrcode));

                // 图片
                holder.imageBg.setBackground(getBaseDrawable());
                holder.imageImg.setImageDrawable(DrawableUtils.tint(context, DrawableIds.insert_image, ColorResources.DZ_WHITE_COLOR));
            }else{
                // 文本
                holder.insertTextBg.setBackground(getOutlineDrawable());
                holder.insertTextImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_text));

                // 条形码
                holder.barcodeBg.setBackground(getOutlineDrawable());
                holder.barcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_barcode));

                // 二维码
                holder.qrcodeBg.setBackground(getOutlineDrawable());
                holder.qrcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_qrcode));

                // 图片
                holder.imageBg.setBackground(getOutlineDrawable());
                holder.imageImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_image));
            }
        }else{
            // GONE rather than INVISIBLE, so the hidden image button takes no space in the row.
            holder.imageLayout.setVisibility(View.GONE);

            // Only the three visible buttons are restyled; with the image button hidden,
            // insertType 3 falls to the final branch and shows no highlight.
            int state = column.insertType;
            if(state == 0){
                // 文本
                holder.insertTextBg.setBackground(getBaseDrawable());
                holder.insertTextImg.setImageDrawable(DrawableUtils.tint(context, DrawableIds.insert_text, ColorResources.DZ_WHITE_COLOR));

                // 条形码
                holder.barcodeBg.setBackground(getOutlineDrawable());
                holder.barcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_barcode));

                // 二维码
                holder.qrcodeBg.setBackground(getOutlineDrawable());
                holder.qrcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_qrcode));
            }else if(state == 1){
                // 文本
                holder.insertTextBg.setBackground(getOutlineDrawable());
                holder.insertTextImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_text));

                // 条形码
                holder.barcodeBg.setBackground(getBaseDrawable());
                holder.barcodeImg.setImageDrawable(DrawableUtils.tint(context, DrawableIds.insert_barcode, ColorResources.DZ_WHITE_COLOR));

                // 二维码
                holder.qrcodeBg.setBackground(getOutlineDrawable());
                holder.qrcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_qrcode));
            }else if(state == 2){
                // 文本
                holder.insertTextBg.setBackground(getOutlineDrawable());
                holder.insertTextImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_text));

                // 条形码
                holder.barcodeBg.setBackground(getOutlineDrawable());
                holder.barcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_barcode));

                // 二维码
                holder.qrcodeBg.setBackground(getBaseDrawable());
                holder.qrcodeImg.setImageDrawable(DrawableUtils.tint(context, DrawableIds.insert_qrcode, ColorResources.DZ_WHITE_COLOR));
            }else{
                // 文本
                holder.insertTextBg.setBackground(getOutlineDrawable());
                holder.insertTextImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_text));

                // 条形码
                holder.barcodeBg.setBackground(getOutlineDrawable());
                holder.barcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_barcode));

                // 二维码
                holder.qrcodeBg.setBackground(getOutlineDrawable());
                holder.qrcodeImg.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.insert_qrcode));
            }
        }
    }

    @Override
    public SelectDataColumnViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, while attachToRoot false leaves attaching the view to
        // RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_select_column_item, parent, false);
        return new SelectDataColumnViewHolder(view);
    }

    /**
     * Looks up the fifteen row views once per holder so that binding does no findViewById calls.
     */
    public static class SelectDataColumnViewHolder extends RecyclerView.ViewHolder{
        private final LinearLayout selectRoot;
        private final ImageView selectIcon;
        private final TextView nameView;

        /**
         * Each insert type uses three views: a LinearLayout that takes the tap, a RelativeLayout
         * whose background shows the state, and an ImageView for the icon.
         */
        private final LinearLayout insertTextLayout;
        private final RelativeLayout insertTextBg;
        private final ImageView insertTextImg;

        private final LinearLayout barcodeLayout;
        private final RelativeLayout barcodeBg;
        private final ImageView barcodeImg;

        private final LinearLayout qrcodeLayout;
        private final RelativeLayout qrcodeBg;
        private final ImageView qrcodeImg;

        private final LinearLayout imageLayout;
        private final RelativeLayout imageBg;
        private final ImageView imageImg;
        public SelectDataColumnViewHolder(View itemView) {
            super(itemView);
            selectRoot = itemView.findViewById(ViewIds.ll_select_column_item);
            selectIcon = itemView.findViewById(ViewIds.select_icon_view);
            nameView = itemView.findViewById(ViewIds.column_name_view);

            insertTextLayout = itemView.findViewById(ViewIds.ll_insert_text);
            insertTextBg = itemView.findViewById(ViewIds.rl_insert_text);
            insertTextImg = itemView.findViewById(ViewIds.img_insert_text);

            barcodeLayout = itemView.findViewById(ViewIds.ll_insert_barcode);
            barcodeBg = itemView.findViewById(ViewIds.rl_insert_barcode);
            barcodeImg = itemView.findViewById(ViewIds.img_insert_barcode);

            qrcodeLayout = itemView.findViewById(ViewIds.ll_insert_qrcode);
            qrcodeBg = itemView.findViewById(ViewIds.rl_insert_qrcode);
            qrcodeImg = itemView.findViewById(ViewIds.img_insert_qrcode);

            imageLayout = itemView.findViewById(ViewIds.ll_insert_image);
            imageBg = itemView.findViewById(ViewIds.rl_insert_image);
            imageImg = itemView.findViewById(ViewIds.img_insert_image);
        }
    }
}
