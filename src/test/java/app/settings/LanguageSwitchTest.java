package app.settings;

import static app.settings.PageSupport.*;
import static org.junit.Assert.*;

import com.syrovia.common.DzApplication;
import com.syrovia.common.PrefConfig;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.StringIds;

/** Setting -> language lists the languages; tapping one makes it the saved language. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class LanguageSwitchTest {
    /**
     * May be null when no language was saved before the test; it is written back as it was read.
     */
    private String saved;

    @Before
    public void savedLanguage() {
        saved = PrefConfig.getInstance().getString("dz_language", null);
    }

    @After
    public void savedLanguageBack() {
        // the preferences singleton outlives the test: later tests run in the language saved before
        PrefConfig.getInstance().putString("dz_language", saved).commit();
    }

    @Test
    public void tappedLanguageBecomesTheSavedLanguage() {
        LanguageSwitchActivity.start(app(), null);
        MyListViewActivity page = started(MyListViewActivity.class);
        DzApplication.Language chosen = null;
        // First supported language that is neither AUTO nor the saved one, so the tap has to
        // change the saved language.
        for (DzApplication.Language language : DzApplication.getSupportedLanguages()) {
            // a language with resources of its own (zh) restarts the process, as on a device
            if (language != DzApplication.Language.AUTO && language != DzApplication.getSavedLanguage()
                    && !"zh".equals(language.locale.getLanguage())) {
                chosen = language;
                break;
            }
        }
        // Row text is the localized name followed by the language's own label in brackets, with no
        // space between them. If every language was skipped, chosen is null and this line throws.
        tap(page, String.format("%s(%s)", ResourceUtils.getString(chosen.labelResId), chosen.getLabel()));
        assertEquals(chosen, DzApplication.getSavedLanguage());
    }
}
