/*
 * Lists data rows, each with a print count that can be lowered, raised or typed in, bounded by
 * minNum and maxNum. counts is read and written by adapter position in step with rows, so it needs
 * an entry at every position. Every edit goes through changeCount, which clamps the value, stores
 * it, rebinds the row and calls the onCountChanged hook. bindNumControls then shows the value and
 * switches the minus and add icons to their limit images at the bounds. Row cells and images are
 * drawn by DataItemView, with images loaded from the data file's image directory.
 */
package com.syrovia.weida.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.PathUtils;
import com.syrovia.common.StringUtils;
import app.storage.AppPaths;
import com.syrovia.excel.DzExcel;
import com.syrovia.excelview.DataRow;
import com.syrovia.view.DataItemView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSetPrintNumAdapter extends RecyclerView.Adapter<DataSetPrintNumAdapter.DataSetPrintNumViewHolder> {
    Context context;
    private List<DataRow> rows;
    /**
     * Kept parallel to rows by position; getCount unboxes each entry, so a null entry throws.
     */
    private DzArrayList<Integer> counts;
    private DzExcel excel;
    public final int VIEW_TYPE_ITEM = 0;
    public final int VIEW_TYPE_HEADER = 1;
    public final int VIEW_TYPE_FOOTER = 2;
    /**
     * Inclusive bounds, applied by bindNumControls for display and by changeCount for storage.
     */
    int maxNum;
    int minNum;

    public DataSetPrintNumAdapter(Context context, DzExcel excel, List<DataRow> rows, DzArrayList<Integer> counts, int maxNum, int minNum) {
        this.context = context;
        this.excel = excel;
        this.rows = rows;
        this.counts = counts;
        this.maxNum = maxNum;
        this.minNum = minNum;
    }

    @Override
    public int getItemCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    /**
     * Replaces the counts without notifying the adapter.
     */
    public void setCounts(DzArrayList<Integer> counts) {
        this.counts = counts;
    }

    public class DataSetPrintNumViewHolder extends RecyclerView.ViewHolder {
        private DataItemView dataItemView;
        private IOSImageView minusView;
        private IOSImageView addView;
        IOSTextView valueView;
        private LinearLayout layout;

        public DataSetPrintNumViewHolder(@NonNull View view) {
            super(view);
            layout = view.findViewById(R.id.layout_set_num);
            minusView = view.findViewById(R.id.img_minus);
            valueView = view.findViewById(R.id.listitem_value);
            addView = view.findViewById(R.id.img_add);
            dataItemView = view.findViewById(R.id.view_data_item);
        }
    }

    public void bindNumControls(DataSetPrintNumViewHolder holder, int position) {
        int value = getCount(position);
        // Only the displayed value is clamped, not the stored count; with minNum 1 and a stored 0,
        // the row shows 1 with the minimum minus icon. If minNum is not below maxNum, this first
        // branch wins.
        if (value <= minNum) {
            holder.minusView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_min));
            holder.addView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_normal));
            value = minNum;
        } else if (value >= maxNum) {
            holder.minusView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_normal));
            holder.addView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_max));
            value = maxNum;
        } else {
            holder.minusView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_normal));
            holder.addView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_normal));
        }

        holder.valueView.setText(StringUtils.objectToString(value));
    }

    @NonNull
    @Override
    public DataSetPrintNumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_data_set_print_item, parent, false);
        return new DataSetPrintNumViewHolder(view);
    }

    public int getCount(int position) {
        return counts.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull DataSetPrintNumViewHolder holder, int position) {
        bindNumControls(holder, position);
        // The listeners capture the position at bind time; notifyItemChanged in changeCount
        // triggers a rebind that attaches fresh ones.
        holder.minusView.setOnClickListener(new PrintNumMinusClickListener(this, position));
        holder.addView.setOnClickListener(new PrintNumAddClickListener(this, position));
        holder.valueView.setOnClickListener(new PrintNumValueClickListener(this, holder, position));

        DataRow row = rows.get(position);
        Map<Integer, String> contents = row.cells;
        Map<Integer, String> bitmaps = row.images;
        // Header row 0 fixes the line count for every row, so rows must not be empty.
        int maxLine = rows.get(0).cells.size();
        holder.dataItemView.setContents(contents);
        holder.dataItemView.setMaxLine(maxLine);
        holder.dataItemView.setCurrRowIndex(row.index);
        holder.dataItemView.setBitmaps(loadBitmaps(bitmaps));
        // The count controls' layout takes the same stripe colour as the data row.
        if (position % 2 == 0) {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(R.color.iOS_groupBackColor));
            holder.layout.setBackgroundColor(DzConfig.getColor(R.color.iOS_groupBackColor));
        } else {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(R.color.iOS_label_back));
            holder.layout.setBackgroundColor(DzConfig.getColor(R.color.iOS_label_back));
        }
        holder.dataItemView.setTextColor(DzConfig.getColor(R.color.iOS_dark_color));
        if (position == 0) {
            holder.dataItemView.setTextColor(DzConfig.getColor(R.color.iOS_neutralButtonColor));
        } else {
            holder.dataItemView.setTextColor(DzConfig.getColor(R.color.iOS_darkGary_color));
        }
    }

    public Map<Integer, Bitmap> loadBitmaps(Map<Integer, String> sourceBitmaps) {
        if (sourceBitmaps == null)
            return null;
        Map<Integer, Bitmap> bitmaps = new HashMap<>();
        for (Map.Entry<Integer, String> entry : sourceBitmaps.entrySet()) {
            int col = entry.getKey();
            String path = entry.getValue();
            Bitmap bitmap = loadBitmap(path);
            bitmaps.put(col, bitmap);
        }
        return bitmaps;
    }

    /**
     * Same image directory layout as DataSelectListAdapter: data file name with ".images" under
     * AppPaths.DATA_DIR.
     */
    public Bitmap loadBitmap(String name) {
        String imageDir = FileUtils.changeExtension(excel.fileName, ".images");
        imageDir = AppPaths.DATA_DIR + PathUtils.getName(imageDir);
        return DzBitmap.loadFile(imageDir + name);
    }

    /**
     * An empty hook, called after each count that is actually stored.
     */
    public void onCountChanged(int position, int oldCount, int newCount) {

    }

    /**
     * Sets the count of a row within minNum..maxNum and reports the change.
     */
    void changeCount(int position, int newCount) {
        // Clamp example: with minNum 1 and maxNum 10, a request of 12 gives 10, and if the count
        // is already 10 nothing is stored, notified or reported.
        newCount = Math.max(minNum, Math.min(maxNum, newCount));
        int oldCount = getCount(position);
        if (oldCount != newCount) {
            counts.set(position, newCount);
            // The rebind refreshes the number and the limit icons before the hook runs.
            notifyItemChanged(position);
            onCountChanged(position, oldCount, newCount);
        }
    }

    static class PrintNumMinusClickListener implements View.OnClickListener {
        private final DataSetPrintNumAdapter adapter;
        private final int position;

        PrintNumMinusClickListener(DataSetPrintNumAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Uses the stored count at click time; changeCount clamps the result, so a minus tap
            // at minNum changes nothing.
            adapter.changeCount(position, adapter.getCount(position) - 1);
        }
    }

    static class PrintNumAddClickListener implements View.OnClickListener {
        private final DataSetPrintNumAdapter adapter;
        private final int position;

        PrintNumAddClickListener(DataSetPrintNumAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Likewise, an add tap at maxNum changes nothing.
            adapter.changeCount(position, adapter.getCount(position) + 1);
        }
    }

    /**
     * A tap on the value asks for the count in an input dialog.
     */
    static class PrintNumValueClickListener implements View.OnClickListener {
        private final DataSetPrintNumAdapter adapter;
        private final DataSetPrintNumViewHolder holder;
        private final int position;

        PrintNumValueClickListener(DataSetPrintNumAdapter adapter, DataSetPrintNumViewHolder holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final android.widget.EditText input = new android.widget.EditText(adapter.context);
            // TYPE_CLASS_NUMBER without flags asks for digits only, with no sign.
            input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
            input.setText(String.valueOf(adapter.getCount(position)));
            new android.app.AlertDialog.Builder(adapter.context)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        try {
                            // The trimmed text is parsed and then clamped by changeCount; empty
                            // text or a number too large for an int also throws
                            // NumberFormatException.
                            adapter.changeCount(position, Integer.parseInt(input.getText().toString().trim()));
                        } catch (NumberFormatException e) {
                            // A value that is not a number leaves the count unchanged.
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
