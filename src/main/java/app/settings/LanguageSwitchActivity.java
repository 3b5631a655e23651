/*
 * Lists the app's supported languages as checkable rows and applies the tapped one through
 * DzApplication.setLanguage. onActivityCreated fills the list from getSupportedLanguages and the
 * saved choice, then buildMenu draws the rows. Tapping a row other than the current one updates
 * currentLanguage and calls buildMenu again, which moves the check mark.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.group.ui.CheckableItem;
import app.resources2.StringIds;

/**
 * 语言切换
 */
public class LanguageSwitchActivity extends ListViewDelegate {

    /**
     * Raw list holding DzApplication.Language values; buildMenu casts it back to the typed list
     * when iterating.
     */
    private final List languages = new ArrayList();// 语言列表
    private DzApplication.Language currentLanguage;

    private LanguageSwitchActivity(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    public static void start(Context context, DzActivity.ActivityCallback callback) {
        MyListViewActivity.start(context, new LanguageSwitchActivity(callback));
    }

    private void buildMenu() {
        listActivity.setTitle(StringIds.wd_language_switch);

        // With no languages, only the title is set and no rows are built.
        if (languages.size() <= 0) {
            return;
        }

        ItemsBuilder menuBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);

        menuBuilder.beginGroup();
        {
            for (final DzApplication.Language language : (List<DzApplication.Language>) languages) {
                String name;

                // The follow-system entry shows just its resource label. Every other entry shows
                // its resource label followed by getLabel() in parentheses.
                if (language == DzApplication.Language.AUTO) {
                    name = ResourceUtils.getString(language.labelResId);
                } else {
                    name = String.format("%s(%s)", ResourceUtils.getString(language.labelResId), language.getLabel());
                }

                menuBuilder.addItem(new CheckableItem(null, name, null, currentLanguage == language) {
                    @Override
                    public void onClick(View v) {
                        // Tapping the language that is already current does nothing.
                        if (currentLanguage != language) {
                            currentLanguage = language;
                            DzApplication.setLanguage(language);

                            buildMenu();
                        }
                    }
                });

                // Closing and reopening a subgroup right after the AUTO row separates it from the
                // specific languages that follow.
                if (language == DzApplication.Language.AUTO) {// 跟随系统语言
                    menuBuilder.endSubGroup();
                    menuBuilder.beginSubGroup();
                }
            }
        }
        menuBuilder.endGroup();

        setListItems(menuBuilder);
    }

    @Override
    public void onActivityCreated(DzActivity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);

        setSearchText("");

        // Each call appends to the same list instance.
        languages.addAll(Arrays.asList(DzApplication.getSupportedLanguages()));
        currentLanguage = DzApplication.getSavedLanguage();
        buildMenu();
    }
}
