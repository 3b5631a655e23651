/*
 * Lists the application's supported languages and switches the app language when a row is tapped.
 * loadLanguages refills the languages field and builds the list, putting the automatic entry in
 * its own group when it is supported. Each row keeps its index into languages, which
 * switchLanguage uses to pick the Language. When the language changes, onLanguageChanged reapplies
 * the title and rebuilds the list so the labels appear in the new language.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzApplication.Language;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemCheckBoxValue;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;

public class LanguageListActivity
        extends DzActivity {
    private TextView titleText;
    private DzListView languageList;
    /**
     * Refilled by each loadLanguages call; row indexes point into it, so it must stay in step with
     * the list currently shown.
     */
    final ArrayList<Language> languages = new ArrayList<Language>();

    // 自动启动标准Activity的常见模式

    public static void start(Context context, DzActivity.ResultCallback callback) {
        DzActivity.launch(LanguageListActivity.class, context, callback);
    }

    // DzActivity接口

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_list);
        initViews();
        applyTitle();
        loadLanguages();
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        applyTitle();
        loadLanguages();
    }

    /**
     * 切换语言
     */
    private void switchLanguage(int position) {
        DzApplication.setLanguage(languages.get(position));
    }

    private void initViews() {
        titleText = findViewById(R.id.title_mainname);
        languageList = findViewById(R.id.language_list);
    }

    private void applyTitle() {
        titleText.setText(R.string.str_language_switch);
    }

    private void loadLanguages() {
        languages.clear();
        for (Language temp : DzApplication.getSupportedLanguages()) {
            languages.add(temp);
        }
        // When AUTO is supported it is taken to be languages.get(0); the other rows then start at
        // index 1 so it is not listed twice.
        boolean autoEnabled = languages.contains(Language.AUTO);
        ItemsBuilder listBuilder = new ItemsBuilder();
        Language currentLanguage = DzApplication.getLanguage();
        if (autoEnabled) {
            Language autoLanguage = languages.get(0);
            int languageResId = autoLanguage.labelResId;
            listBuilder.beginGroup();
            listBuilder.add(new AutoLanguageItem(this, null, languageResId, null, (currentLanguage == autoLanguage), true));
            listBuilder.endGroup();
        }
        listBuilder.beginGroup();
        // 若有自动语言，第一项为自动语言，从1开始
        for (int i = autoEnabled ? 1 : 0; i < languages.size(); i++) {
            Language language = languages.get(i);
            String languageLabel = ResourceUtils.getString(language.labelResId);
            // Each label adds, in parentheses, the locale's display name in that same locale, so
            // the language is also named in its own tongue.
            languageLabel = languageLabel + "(" + language.locale.getDisplayName(language.locale) + ")";
            listBuilder.add(new LanguageItem(this, null, languageLabel, null, (currentLanguage == language), true, i));
        }
        listBuilder.endGroup();
        languageList.setAdapter(listBuilder.build());
    }

    /**
     * A language row, checked for the current language; a click switches to it.
     */
    static class LanguageItem extends ItemCheckBoxValue {
        private final LanguageListActivity activity;
        private final int index;

        LanguageItem(LanguageListActivity activity, Object key, Object name, Object value, boolean checked, boolean showEndIcon, int index) {
            super(key, name, checked);
            this.activity = activity;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The index is the row's position in languages at the time the list was built.
            activity.switchLanguage(index);
        }
    }

    /**
     * The row of the automatic language (system preference), always the first entry.
     */
    static class AutoLanguageItem extends LanguageItem {
        AutoLanguageItem(LanguageListActivity activity, Object key, Object name, Object value, boolean checked, boolean showEndIcon) {
            super(activity, key, name, value, checked, showEndIcon, 0);
        }
    }
}
