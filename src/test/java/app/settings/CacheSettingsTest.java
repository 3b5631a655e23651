package app.settings;

import static app.settings.PageSupport.*;
import static org.junit.Assert.*;

import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import app.resources2.StringIds;
import app.storage.AppPaths;

/** Advanced -> cache shows the cache sizes; clearing and confirming removes the logo temp files. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CacheSettingsTest {

    @Test
    public void clearRowRemovesLogoTempFiles() throws Exception {
        File temp = new File(AppPaths.LOGO_DIR + "logo1.png_dtmp");
        temp.getParentFile().mkdirs();
        new FileOutputStream(temp).close();

        CacheSettingsPage.open(app(), null);
        MyListViewActivity page = started(MyListViewActivity.class);
        String clear = ResourceUtils.getString(StringIds.wd_advantced_cache_clear);
        for (int i = 0; i < 100 && find(page.getWindow().getDecorView(), clear) == null; i++) {
            Thread.sleep(50);
            idle();
            layout(page);
        }
        tap(page, clear);
        tap(page, ResourceUtils.getString(StringIds.DzCommon_confirm));
        for (int i = 0; i < 100 && temp.exists(); i++) {
            Thread.sleep(50);
        }
        assertFalse(temp.exists());
    }
}
