/*
 * Lists the languages the application supports and lets the user switch between them. onPostCreate
 * copies the supported languages and the current language, then updateView builds a list in which
 * the current language is marked. Tapping another language stores it through
 * DzApplication.setLanguage and rebuilds the list so the mark moves.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.view.ItemLanguageView;
import com.syrovia.weidacore.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LanguageListActivity extends DzListViewClient {
    private LanguageListActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    /**
     * 显示界面
     * @param context 一般传入当前Activity
     * @param listener 进度条监听器(DzActivity类的实现接口)
     */
    public static void show(Context context, DzActivity.ActivityCallback listener) {
        LanguageListActivity client = new LanguageListActivity(listener);
        DzListViewActivity.show(context, client);
    }

    private final List<DzApplication.Language> languages = new ArrayList<DzApplication.Language>();
    private DzApplication.Language currLanguage;

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);

        DzApplication.Language[] langs = DzApplication.getSupportedLanguages();
        languages.addAll(Arrays.asList(langs));

        currLanguage = DzApplication.getLanguage();

        updateView();
    }

    private void updateView() {
        mActivity.setTitle(R.string.wd_language_switch);

        // The title is set first, so an empty language list still shows the title but no adapter
        // is set.
        if (languages.size() <= 0) return;

        ItemsBuilder items = new ItemsBuilder(ItemMode.RoundedRectangle);
        items.beginNoDividerGroup();
        for (final DzApplication.Language language : languages) {
            // The automatic entry shows only its resource label; every other entry shows the
            // resource label followed by getLabel() in parentheses, formatted as "name(label)".
            String destStr = language == DzApplication.Language.AUTO
                    ? ResourceUtils.getString(language.labelResId)
                    : String.format("%s(%s)",
                    ResourceUtils.getString(language.labelResId),
                    language.getLabel());
            items.addNoDivider(new ItemLanguageView(null, destStr, null, currLanguage == language) {
                @Override
                public void onClick(View view) {
                    // Tapping the already selected language does nothing, so setLanguage is not
                    // called again and the list is not rebuilt.
                    if (currLanguage != language) {
                        currLanguage = language;
                        DzApplication.setLanguage(language);
                        updateView(); // 选择后刷新列表
                    }
                }
            });

            // Closing and reopening the group right after the automatic entry separates it from
            // the explicit languages that follow.
            if (language == DzApplication.Language.AUTO) {
                items.endGroup();
                items.beginGroup();
            }
        }
        items.endNoDividerGroup();
        setAdapter(items);
    }
}
