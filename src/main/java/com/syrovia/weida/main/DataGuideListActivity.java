/*
 * Fills the base guide list with three bulleted titles on importing spreadsheet data, each paired
 * with two screenshots, and uses the import-excel string as the page title. Chinese screenshots
 * are used when the language is "zh", English ones otherwise.
 */
package com.syrovia.weida.main;

import android.content.Context;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.base.BaseGuideListActivity;

import java.util.ArrayList;
import java.util.List;

//工作内容：教学单据文件的说明记录页面
public class DataGuideListActivity extends BaseGuideListActivity {
    @Override
    public String getTitleText() {
        return ResourceUtils.getString(R.string.tip_import_excel);
    }

    @Override
    public void loadItems() {//初始化显示板块，来确定文字条目和图片的数据
        // The lists are rebuilt from scratch on every call because the base class calls loadItems
        // on each refresh; title i is paired with mItemImages entry i.
        mItemTitles = new ArrayList<>();
        mItemTitles.add("● " + ResourceUtils.getString(R.string.template_guide_title_1));
        mItemTitles.add("● " + ResourceUtils.getString(R.string.template_guide_title_2));
        mItemTitles.add("● " + ResourceUtils.getString(R.string.template_guide_title_3));

        mItemImages = new ArrayList<>();
        List<Integer> imagesFirst = new ArrayList<>();
        List<Integer> imagesSecond = new ArrayList<>();
        List<Integer> imagesThird = new ArrayList<>();
        // The app locale wins, and the device default is used only when the app locale's language
        // is null.
        String languages = DzApplication.getAppLocale().getLanguage();
        if (languages == null) {
            languages = java.util.Locale.getDefault().getLanguage();
        }
        // Only an exact "zh" selects the Chinese set. For example, "zh" gives teach_excel_1_zh and
        // teach_excel_2_zh to the first row, while "en", "ja" or any other language gets the _en
        // images.
        if (StringUtils.equalsNullable(languages, "zh")) {
            imagesFirst.add(R.drawable.teach_excel_1_zh);
            imagesFirst.add(R.drawable.teach_excel_2_zh);
            imagesSecond.add(R.drawable.teach_excel_3_zh);
            imagesSecond.add(R.drawable.teach_excel_4_zh);
            imagesThird.add(R.drawable.teach_excel_5_zh);
            imagesThird.add(R.drawable.teach_excel_6_zh);
        } else {
            imagesFirst.add(R.drawable.teach_excel_1_en);
            imagesFirst.add(R.drawable.teach_excel_2_en);
            imagesSecond.add(R.drawable.teach_excel_3_en);
            imagesSecond.add(R.drawable.teach_excel_4_en);
            imagesThird.add(R.drawable.teach_excel_5_en);
            imagesThird.add(R.drawable.teach_excel_6_en);
        }
        // Added in title order, so the first title gets images 1 and 2, the second 3 and 4, and
        // the third 5 and 6.
        mItemImages.add(imagesFirst);
        mItemImages.add(imagesSecond);
        mItemImages.add(imagesThird);
    }

    public static void start(Context context, DzActivity.ResultCallback parent) {
        DzActivity.launch(DataGuideListActivity.class, context, parent);
    }
}
