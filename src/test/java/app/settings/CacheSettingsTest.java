/*
 * Plants an empty logo temp file, opens the cache page, then taps clear and confirm. It polls
 * until the clear row can be found and keeps the list's adapter at that point. After confirming,
 * it polls until that adapter has been replaced, and only then checks that the file is gone.
 */
package app.settings;

import static app.settings.PageSupport.*;
import static com.syrovia.basescanner.ScanSupport.waitFor;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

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
        // Creates the logo folder if needed, so the empty file can be written.
        temp.getParentFile().mkdirs();
        new FileOutputStream(temp).close();

        CacheSettingsPage.open(app(), null);
        MyListViewActivity page = started(MyListViewActivity.class);
        String clear = ResourceUtils.getString(StringIds.wd_advantced_cache_clear);
        // the rows are built once a background thread has measured the cache folders
        waitFor(() -> {
            // Lays the page out on every poll, since rows can only be found by text after a
            // layout.
            layout(page);
            return find(page.getWindow().getDecorView(), clear) != null;
        });
        ListAdapter measured = listIn(page.getWindow().getDecorView()).getAdapter();
        tap(page, clear);
        tap(page, ResourceUtils.getString(StringIds.DzCommon_confirm));
        // a background thread deletes, then the page measures again on another one and rebuilds its rows
        waitFor(() -> listIn(page.getWindow().getDecorView()).getAdapter() != measured);
        assertFalse(temp.exists());
    }

    private static AbsListView listIn(View view) {
        // Searches depth-first and returns the first list view in the tree, or null when there is
        // none.
        if (view instanceof AbsListView) return (AbsListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
