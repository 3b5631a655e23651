/*
 * Builds one list row that shows a template preview, a localized name and a selected or unselected
 * look. The selection flag is fixed when the row is made, so a change in selection needs a new
 * item. Row views are reused through a tag-stored holder. The preview is sized after layout, from
 * its measured width and the template's aspect ratio, and its height is capped.
 */
package com.syrovia.cloud.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import app.ids.DrawableIds;
import res.LayoutIds;
import app.ids.ViewIds;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;

public class ItemChooseTemplate extends ItemBase {

    /**
     * Template shown by this row; when null, initView returns the inflated row with nothing filled
     * in.
     */
    private final WdLabelTemplate mLabelInfo;
    private final String mFilePath;
    /**
     * Chooses the selected background and shows the tag icon.
     */
    private final boolean mIsLabelSelected;

    private final Context mContext;

    /**
     * Caches the row's child views on the row's tag, so reused rows skip findViewById.
     */
    static class ViewHolder {
        RelativeLayout labelViewContainer;
        LabelView labelView;
        IOSTextView labelName;
        AppCompatImageView tagView;
    }

    private final LayoutInflater layoutInflater;


    public ItemChooseTemplate(Context context, String filePath, WdLabelTemplate labelInfo, boolean labelInfoSelected) {
        super(null, null);
        mContext = context;
        layoutInflater = LayoutInflater.from(context); // 布局
        mLabelInfo = labelInfo;
        mFilePath = filePath;
        mIsLabelSelected = labelInfoSelected;
    }


    @Override
    protected View initView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(LayoutIds.listitem_choose_template, parent, false);
            holder.labelViewContainer = convertView.findViewById(ViewIds.choose_template_item_container);
            holder.labelView = convertView.findViewById(ViewIds.labelView);
            holder.labelName = convertView.findViewById(ViewIds.labelName);
            holder.tagView = convertView.findViewById(ViewIds.choose_template_tag);
            convertView.setTag(holder);
        }
        if (null != mLabelInfo) {
            if (mIsLabelSelected) {
                holder.labelViewContainer.setBackground(ResourceUtils.getDrawable(DrawableIds.choose_template_selected));
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.labelViewContainer.setBackground(ResourceUtils.getDrawable(DrawableIds.choose_template_normal));
                holder.tagView.setVisibility(View.GONE);
            }
            // A recycled row may still carry a capped width; restore full width before measuring.
            ViewGroup.LayoutParams resetParams = holder.labelView.getLayoutParams();
            resetParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.labelView.setLayoutParams(resetParams);
            // Runs after layout so the measured width is known. Height is width times height over
            // width: a 800-wide view for a 40x60 template gives 1200. On a 1080-wide screen the
            // cap is 270, so the height becomes 270 and the width 270*40/60 = 180.
            holder.labelView.post(() -> {
                int viewWidth = holder.labelView.getMeasuredWidth();
                ViewGroup.LayoutParams layoutParams = holder.labelView.getLayoutParams();
                float actualTemplateWidth = (float) mLabelInfo.templateWidth;
                float actualTemplateHeight = (float) mLabelInfo.templateHeight;
                int actualTemplateHeightFinal = (int) (viewWidth * actualTemplateHeight / actualTemplateWidth);
                // MATCH_PARENT is kept when no height cap applies.
                int actualTemplateWidthFinal = ViewGroup.LayoutParams.MATCH_PARENT;

                // The cap is a quarter of the screen width, not the height, so tall templates
                // shrink to keep rows short.
                double maxHeight = ScreenUtils.getScreenWidth(mContext) * 0.25;
                if (actualTemplateHeightFinal > maxHeight) {
                    actualTemplateHeightFinal = (int) maxHeight;
                    actualTemplateWidthFinal = (int) (actualTemplateHeightFinal * actualTemplateWidth / actualTemplateHeight);
                }

                layoutParams.height = actualTemplateHeightFinal;
                layoutParams.width = actualTemplateWidthFinal;
                holder.labelView.setLayoutParams(layoutParams);
                holder.labelView.setGlobalManager(GlobalManager.sGlobalManager);
                // Loads the preview from the template folder joined with the template's file name.
                holder.labelView.loadLabelFromName(FileUtils.appendSeparator(mFilePath) + mLabelInfo.fileName());
            });


            // The default name is templateName, used when no entry matches the current language.
            String name = mLabelInfo.templateName;
            String title = mLabelInfo.internationalName;
            String language = DzApplication.getLanguage().code;
            if (!StringUtils.isEmpty(title)) {
                // internationalName holds entries separated by "|=|", each like "code=name". For
                // "en=Price|=|fr=Prix" and language "fr", the row shows "Prix". Pieces without "="
                // are skipped, and the first matching code wins.
                String[] titles = title.split("[|]=[|]");
                for (String s : titles) {
                    if (StringUtils.contains(s, "=")) {
                        String[] newTitles = StringUtils.splitByAny(s, "=");
                        if (StringUtils.equalsNullable(newTitles[0], language)) {
                            name = newTitles[1];
                            break;
                        }
                    }
                }
            }
            holder.labelName.setText(name);

        }
        return convertView;
    }
}
