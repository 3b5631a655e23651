/*
 * Builds list rows that preview saved label files, one row per file path string. For each row,
 * getView loads the template to size the card and renders the label in a LabelView in preview
 * mode. It then shows the label's name and size, a cloud, online or local tag taken from the path,
 * and for local labels the last opened time. Deletion is left to subclasses through onDelete,
 * which gets the row's path.
 */
package app.labellist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.cardview.widget.CardView;

import app.res.Layout2;
import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzApplication;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;

import java.util.List;

/**
 * 标签列表适配器
 */
public abstract class LabelListAdapter extends BaseAdapter
{
    private final Context context;
    /**
     * Expected to hold String file paths, because getView casts each item to String.
     */
    private List labels;
    private final GlobalManager globalManager;

    public LabelListAdapter(Context context, GlobalManager globalManager, List labels)
    {
        this.context = context;
        this.labels = labels;
        this.globalManager = globalManager;
    }

    /**
     * Called with the clicked row's file path; the adapter itself neither removes the item from
     * labels nor refreshes the list.
     */
    public abstract void onDelete(String label);

    // 加载标签模版
    private WdLabelTemplate loadTemplate(String label)
    {
        return WdLabelTemplateCache.loadWdLabelTemplateByFilePath(label);
    }

    // 设置标签数据
    public void setLabels(List labels)
    {
        // Only swaps the reference, so the caller must still trigger a refresh such as
        // notifyDataSetChanged.
        this.labels = labels;
    }

    @Override
    public int getCount()
    {
        if(labels != null)
            return labels.size();
        else
            return -1;
    }

    @Override
    public Object getItem(int position)
    {
        if(labels != null)
            return labels.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        View v;
        // Rows are recycled: a view is inflated only when none is passed in, and its child views
        // are cached in a ViewHolder kept as the view's tag.
        if(convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(Layout2.layout_item_label_common, null);
            holder = new ViewHolder();
            holder.card = v.findViewById(ViewIds.ll_label);
            holder.name = v.findViewById(ViewIds.item_label_name);
            holder.titleSize = v.findViewById(ViewIds.label_title_size);
            holder.view = v.findViewById(ViewIds.label_view_editor);
            holder.changeTime = v.findViewById(ViewIds.tv_change_time);
            holder.deleteButton = v.findViewById(ViewIds.item_label_delete);
            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        final String label = (String) labels.get(position);// 获取标签数据
        WdLabelTemplate template = loadTemplate(label);// 从文档加载标签模版
        // Because views are recycled, an unreadable label must clear every field and the delete
        // listener left by an earlier row, not just skip setup.
        if(template == null)
        {
            holder.name.setText("");
            holder.titleSize.setText("");
            holder.changeTime.setText("");
            holder.view.setVisibility(View.INVISIBLE);
            holder.deleteButton.setOnClickListener(null);
            return v;
        }
        // Visibility is restored here because a recycled view may have been hidden by the branch
        // above.
        holder.view.setVisibility(View.VISIBLE);

        // 调整标签卡片大小
        {
            ViewGroup.LayoutParams lp = holder.card.getLayoutParams();
            float density = ScreenUtils.getDensity(context);
            int dw = ScreenUtils.getScreenWidth(context);
            int dh = ScreenUtils.getScreenHeight(context);
            // Width is the screen width minus a 32dp margin on each side. Height follows the
            // template's aspect ratio plus 80dp for text and is capped at 60% of screen height.
            // For example, density 3 on a 1080x2340 screen gives w = 1080 - 192 = 888, and a 40x30
            // template gives 30*888/40 + 240 = 906, under the 1404 cap.
            int w = (int) (dw - 32 * 2 * density);
            int h = (int) (template.templateHeight * w / template.templateWidth + 80 * density);
            if(h > dh * 0.6) h = (int) (dh * 0.6);
            lp.width = w;
            lp.height = h;
            holder.card.setLayoutParams(lp);
        }

        String filePath = (String) getItem(position);// 获取标签数据
        holder.view.setGlobalManager(globalManager);// 设置全局管理器
        holder.view.loadLabelFromName(filePath);// 加载标签模版
        holder.view.getLabelControl().setPreviewMode(true);// 设为预览模式
        String labelName = holder.view.getLabelControl().getLabelName();
        holder.name.setText(labelName);// 显示标签名称
        String syncInfo = "";// 显示标签同步信息
        // The checks run in this order, so a path containing more than one of these folder names
        // takes the tag of the first match.
        if(StringUtils.contains(filePath, "/Remote/"))// 云端标签
            syncInfo = ResourceUtils.getString(StringResources.DzDataController_cloud);
        else if(StringUtils.contains(filePath, "/OnLine/"))// 在线标签
            syncInfo = ResourceUtils.getString(StringResources.DzDataController_online);
        else if(StringUtils.contains(filePath, "/Local/"))// 本地标签
            syncInfo = ResourceUtils.getString(StringResources.DzDataController_local);

        String labelSize = new EditorLength(holder.view.getLabelControl().getWidth()).toSimpleString() + " x " + new EditorLength(holder.view.getLabelControl().getHeight()).toSimpleString();
        if(!StringUtils.isEmpty(syncInfo))
            labelSize += "(" + syncInfo + ")";
        holder.titleSize.setText(labelSize);// 显示标签尺寸

        // Cleared first because the recycled holder may still show a time from another row.
        holder.changeTime.setText("");
        // Compares against the same localized local string, so only paths tagged by the /Local/
        // branch reach this block.
        if(StringUtils.equalsLoose(syncInfo, ResourceUtils.getString(StringResources.DzDataController_local)))// 本地标签
        {
            String lastEditTime = OpenedLabels.getOpenedTime(label);// 获取标签最近修改时间

            if(!StringUtils.isEmpty(lastEditTime))// 在最近修改标签中，则显示最近修改时间
                holder.changeTime.setText(DzApplication.isSimplifiedChineseLocale() ? "最近修改时间：" + lastEditTime : lastEditTime);
        }

        // 删除标签
        holder.deleteButton.setOnClickListener(view -> onDelete(filePath));
        return v;
    }

    public static class ViewHolder
    {
        public CardView card;
        public AutoScaleTextView name;
        public AutoScaleTextView titleSize;
        public LabelView view;
        public AutoScaleTextView changeTime;
        public IOSImageView deleteButton;
    }
}
