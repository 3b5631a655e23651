/*
 * Sets both static DzApplication mode flags to false, removes any existing ZuoBi.env from
 * AppPaths.CONFIG_DIR, opens the advanced settings, taps the promo code row, types a string and
 * checks that no file appeared.
 */
package app.settings;

import static app.settings.PageSupport.*;
import static org.junit.Assert.*;

import com.syrovia.common.DzApplication;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.StringIds;

import static editor.menu.MenuTestSupport.enter;

import java.io.File;

import app.storage.AppPaths;

/** The promo code row of the advanced settings: a code that matches neither stored code writes no ZuoBi.env. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PromoCodeTest {

    @Test
    public void unmatchedCodeWritesNoEnvFile() {
        DzApplication.testMode = false;
        DzApplication.debugMode = false;
        File env = new File(AppPaths.CONFIG_DIR + "ZuoBi.env");
        // Deleted first so a file left by an earlier run cannot make the final exists() check
        // true; delete on a missing file just returns false.
        env.delete();
        AdvancedSettingsPage.open(app(), null);
        MyListViewActivity page = started(MyListViewActivity.class);
        tap(page, ResourceUtils.getString(StringIds.wd_advantced_promo_code));
        enter(page, "not-a-code");
        assertFalse(env.exists());
    }
}
