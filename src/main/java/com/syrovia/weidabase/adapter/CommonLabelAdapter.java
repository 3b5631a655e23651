/*
 * Supplies list rows for a set of label file names, and each row previews one label. getView loads
 * the label's info through LabelsManager to choose the title background (cloud, online or local)
 * and to size the row. It then has the row's LabelView load the label and reads the localized name
 * and dimensions from its label control. Each row's child views are cached in a ViewHolder stored
 * in the view's tag. Delete taps go to onDeleteBtnClick, which is empty here unless a subclass
 * overrides it.
 */
package com.syrovia.weidabase.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.common.DzHelp;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weidabase.R;

import java.util.List;

public class CommonLabelAdapter extends BaseAdapter {
    private final Context mContext;
    private List<String> mLabelNames;
    private final GlobalManager mGlobalManager;

    public CommonLabelAdapter(Context context, GlobalManager globalManager, List<String> labelNames) {
        mContext = context;
        mLabelNames = labelNames;
        mGlobalManager = globalManager;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so visible rows change only after
     * the caller notifies the adapter.
     */
    public void setLabelPaths(List<String> mLabelNames) {
        this.mLabelNames = mLabelNames;
    }

    @Override
    public int getCount() {
        if (mLabelNames != null) {
            return mLabelNames.size();
        } else {
            return -1;
        }
    }

    @Override
    public Object getItem(int i) {
        if (mLabelNames != null) {
            return mLabelNames.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its child views; a recycled row reuses the
        // holder from its tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_item_label_common, null);
            holder = new ViewHolder();
            holder.mItemView = view.findViewById(R.id.ll_label);
            holder.mTitle = view.findViewById(R.id.item_label_title);
            holder.mLabelName = view.findViewById(R.id.item_label_name);
            holder.mLabelSize = view.findViewById(R.id.label_title_size);
            holder.mLabelView = view.findViewById(R.id.label_view_editor);
            holder.mDeleteView = view.findViewById(R.id.item_label_delete);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String filename = mLabelNames.get(i);
        LabelsManager.LabelInfo labelInfo = getLabelInfo(filename);
        // When the label info cannot be loaded, the row is returned as is. A recycled row keeps
        // whatever it showed last, but its delete button acts on this row's path.
        if (labelInfo == null) {
            holder.mDeleteView.setOnClickListener(view1 -> onDeleteBtnClick(filename));
            return view;
        }

        // Cloud takes precedence over online when both flags are set.
        if (labelInfo.isCloud()) {
            holder.mTitle.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_top_cloud));
        } else if (labelInfo.isOnline()) {
            holder.mTitle.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_top_online));
        } else {
            holder.mTitle.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_top_local));
        }

        ViewGroup.LayoutParams layoutParams = holder.mItemView.getLayoutParams();
        float density = DzHelp.getDensity(mContext);
        int width = DzHelp.getWidth(mContext);
        int height = DzHelp.getHeight(mContext);

        // The row is the screen width minus 32 dp on each side; for example, 1080 px at density 3
        // gives 1080 - 192 = 888.
        int newItemWidth = (int) (width - (32 * 2 * density));
        // Keeps the label's aspect ratio at that width and adds 80 dp; a label of height 30 and
        // width 40 gives 30*888/40 + 240 = 906.
        int itemHeight = (int) (labelInfo.labelHeight * newItemWidth / labelInfo.labelWidth + (40 * 2 * density));
        // Capped at 60% of the screen height, which is 1152 on a 1920 px screen, so the 906 above
        // is kept.
        itemHeight = itemHeight > (height * 0.6) ? (int) (height * 0.6) : itemHeight;

        layoutParams.width = newItemWidth;
        layoutParams.height = itemHeight;

        // Setting the params back makes the row take its new size on the next layout.
        holder.mItemView.setLayoutParams(layoutParams);

        String path = (String) getItem(i);
        holder.mLabelView.setGlobalManager(mGlobalManager);
        // Loads the label by the row's name; the name and size shown below are then read from the
        // loaded label control, not from LabelInfo.
        holder.mLabelView.loadLabelFromName(path);
        // 设置支持颜料色
        holder.mLabelView.getLabelControl().setSupportRibbonColor(true);

        String labelName = holder.mLabelView.getLabelControl().getLabelNameLocalized();
        holder.mLabelName.setText(labelName);

        String labelSize = new EditorLength(holder.mLabelView.getLabelControl().getWidth()).toSimpleString() + " x " + new EditorLength(holder.mLabelView.getLabelControl().getHeight()).toSimpleString();
        holder.mLabelSize.setText(labelSize);

        // Set again on every bind so a recycled row deletes the path it currently shows.
        holder.mDeleteView.setOnClickListener(view1 -> onDeleteBtnClick(path));
        return view;
    }

    private LabelsManager.LabelInfo getLabelInfo(String filename) {
        return LabelsManager.loadLabelInfo(filename);
    }

    public void onDeleteBtnClick(String filePath) {
    }

    /**
     * The child views of one row, found once when the row is inflated and reused on every rebind.
     */
    public static class ViewHolder {
        public ViewGroup mItemView;
        public AutoScaleTextView mLabelName;
        public AutoScaleTextView mLabelSize;
        public IOSImageView mDeleteView;
        public LinearLayout mTitle;
        public LabelView mLabelView;
    }
}
