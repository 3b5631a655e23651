/*
 * Supplies BaseGuideListActivity with the font-import guide: a title, three bulleted step titles
 * and, for each step, a list of two image resources. mItemTitles and mItemImages are
 * index-aligned, so image list i illustrates title i.
 */
package com.syrovia.weida.main;

import android.content.Context;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.weida.base.BaseGuideListActivity;

import java.util.ArrayList;
import java.util.List;

public class FontGuideListActivity extends BaseGuideListActivity {
    public static void start(Context context, DzActivity.ResultCallback resultListener) {
        launch(FontGuideListActivity.class, context, resultListener);
    }

    @Override
    public String getTitleText() {
        return com.syrovia.view.ResourceUtils.getString(R.string.tip_import_font);
    }

    @Override
    public void loadItems() {
        mItemTitles = new ArrayList<>();
        mItemTitles.add("● " + com.syrovia.view.ResourceUtils.getString(R.string.template_guide_title_1));
        mItemTitles.add("● " + com.syrovia.view.ResourceUtils.getString(R.string.template_guide_title_2));
        mItemTitles.add("● " + com.syrovia.view.ResourceUtils.getString(R.string.template_guide_title_3));

        mItemImages = new ArrayList<>();
        List<Integer> part1Images = new ArrayList<>();
        List<Integer> part2Images = new ArrayList<>();
        List<Integer> part3Images = new ArrayList<>();

        // "zh" selects the _zh drawables and any other language selects the _en set; a null
        // app-locale language falls back to the device default locale.
        String language = DzApplication.getAppLocale().getLanguage();
        if (StringUtils.equalsNullable((language == null ? java.util.Locale.getDefault().getLanguage() : language), "zh")) {
            part1Images.add(R.drawable.teach_font_1_zh);
            part1Images.add(R.drawable.teach_font_2_zh);

            part2Images.add(R.drawable.teach_font_3_zh);
            part2Images.add(R.drawable.teach_font_4_zh);

            part3Images.add(R.drawable.teach_font_5_zh);
            part3Images.add(R.drawable.teach_font_6_zh);
        } else {
            part1Images.add(R.drawable.teach_font_1_en);
            part1Images.add(R.drawable.teach_font_2_en);

            part2Images.add(R.drawable.teach_font_3_en);
            part2Images.add(R.drawable.teach_font_4_en);

            part3Images.add(R.drawable.teach_font_5_en);
            part3Images.add(R.drawable.teach_font_6_en);
        }

        // Added in step order to line up with the three titles above.
        mItemImages.add(part1Images);
        mItemImages.add(part2Images);
        mItemImages.add(part3Images);
    }
}
