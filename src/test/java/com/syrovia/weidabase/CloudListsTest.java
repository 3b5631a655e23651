package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.StringResources;
import app.res.ViewIds;
import app.storage.AppPaths;

import com.syrovia.cloud.CloudTestSupport;
import com.syrovia.cloud.font.Font;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.FontListActivity;
import com.syrovia.weidabase.main.LogoListActivity;
import com.syrovia.weidacore.main.MyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The fonts and logos screens (Setting -> fonts / logos; a font row of the editor picks from the
 * font list) show what the cloud stand-in offers, download it and hand back the picked font; a
 * font file picked on the phone is imported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class CloudListsTest extends CloudScreenTest {

    @Test
    public void fontListShowsTheCloudFonts() throws Exception {
        // Started from the Application, the screen is only recorded as an intent. It is built from
        // that intent.
        FontListActivity.start(RuntimeEnvironment.getApplication(), null, false, null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        FontListActivity screen = Screens.open(Robolectric.buildActivity(FontListActivity.class, started));
        View root = screen.getWindow().getDecorView();
        // The layout runs inside the loop because rows appear only after a layout pass. On
        // timeout, the message lists the shown texts.
        CloudStandIn.waitFor(() -> {
            Screens.layout(root);
            return Screens.findText(root, "DejaVuSans") != null;
        }, () -> Screens.texts(root));
    }

    @Test
    public void fontIsDownloadedThenPicked() throws Exception {
        // the font folder and the font manager outlive other tests' applications: start without the font
        Font.FontInfo font = new Font.FontInfo();
        font.fontName = "DejaVuSans";
        FontManager.deleteFont(font);

        Application app = RuntimeEnvironment.getApplication();
        AtomicReference<Object> picked = new AtomicReference<>();
        // onOk receives the picked font. The AtomicReference gives the anonymous callback a holder
        // it can set.
        FontListActivity.start(app, null, true, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                picked.set(data);
            }
        });
        FontListActivity screen = Screens.open(Robolectric.buildActivity(FontListActivity.class,
                shadowOf(app).getNextStartedActivity()));
        View root = screen.getWindow().getDecorView();

        // the first tap on a font not yet here downloads it, the next one picks it
        CloudStandIn.waitFor(() -> row(root) != null, () -> Screens.texts(root));
        row(root).performClick();
        // Waits for both the manager's status and the row's status. If the row still showed the
        // download state, the second tap could start another download instead of picking.
        CloudStandIn.waitFor(() -> available("DejaVuSans") && rowShowsInstalled(root), () -> Screens.texts(root));
        row(root).performClick();
        // Lets the screen finish and the callback run before they are checked.
        Screens.idle();

        assertTrue(screen.isFinishing());
        assertEquals("DejaVuSans", ((Font.FontInfo) picked.get()).fontName);
        assertTrue(new File(AppPaths.FONT_DIR + "DejaVuSans.ttf").isFile());
    }

    @Test
    public void fontFileIsImportedFromThePicker() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "MyFont.ttf");
        Files.write(picked.toPath(), new byte[]{0, 1, 0, 0, 0, 0});
        File imported = new File(AppPaths.FONT_DIR, "MyFont.ttf");
        // Removes a font left by an earlier run, so isFile() proves this run's import.
        imported.delete();
        FontListActivity.start(RuntimeEnvironment.getApplication(), null, false, null);
        FontListActivity screen = Screens.open(Robolectric.buildActivity(FontListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));

        // import: the file source dialog, "file" -> the system picker -> the picked font file
        screen.findViewById(ViewIds.btn_import_font).performClick();
        View sources = Screens.dialog(screen, "ImportFileFragment");
        Screens.findText(sources, ResourceUtils.getString(StringResources.wb_select_file_source_file)).performClick();
        Screens.idle();
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The picker's answer is a file Uri pointing to the cache file written above.
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Screens.idle();

        assertTrue(imported.isFile());
        String received = ResourceUtils.getString(StringResources.DzDataController_font_file_received);
        // The toast may come after the copy ends, so the test waits for it. On timeout, the latest
        // toast's text is reported.
        CloudStandIn.waitFor(() -> ShadowToast.showedToast(received), ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void logoListShowsGroupAndSubgroupAndDownloadsTheLogo() throws Exception {
        // The logo list is static and outlives other tests; the app's start (AppGlobalManager) first
        // sets the list saved on the phone, often empty, then the cloud's: that one is waited for,
        // so a list an earlier test left is not taken for it.
        LogoListActivity[] opened = {null};
        // The one-element array lets the lambda hand out the screen it opened.
        CloudTestSupport.initList(() -> {
            LogoListActivity.start(RuntimeEnvironment.getApplication(), false, null);
            opened[0] = Screens.open(Robolectric.buildActivity(LogoListActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        }, LogoManager.piLogoChanged, LogoManager.WhatLogoList, list -> !((Logo.LogoInfos) list).items.isEmpty());
        LogoListActivity screen = opened[0];
        View root = screen.getWindow().getDecorView();
        RecyclerView logos = screen.findViewById(ViewIds.lv_logo_list);
        // At least two items are needed: the subgroup's title row and one logo cell.
        CloudStandIn.waitFor(() -> logos.getAdapter().getItemCount() >= 2, () -> Screens.texts(root));

        // the group on the left, its subgroup as the grid's title row, then the logo
        Screens.layout(root);
        assertNotNull(Screens.texts(root), Screens.findText(root, "Basic"));
        assertNotNull(Screens.texts(root), Screens.findText(logos, "Shapes"));
        Logo.LogoInfo logo = LogoManager.getLogoInfos().items.get(0);
        assertEquals("Circle", logo.logoName);
        // the shown cell fetches its file
        CloudStandIn.waitFor(() -> {
            Screens.layout(root);
            // The file must exist with content; length() is 0 for a missing file.
            return new File(logo.getLogoFile()).length() > 0;
        });
    }

    /** The font's row on the list, laid out. */
    private static View row(View root) {
        Screens.layout(root);
        return Screens.findText(root, "DejaVuSans");
    }

    /** The font's row was told it is installed (the screen's status message reached it): no download icon or progress. */
    private static boolean rowShowsInstalled(View root) {
        View item = row(root);
        while (item != null && item.findViewById(ViewIds.img_download) == null) item = (View) item.getParent();
        // The icon may be INVISIBLE or GONE, but the progress view must be GONE.
        return item != null && item.findViewById(ViewIds.img_download).getVisibility() != View.VISIBLE
                && item.findViewById(ViewIds.image_downloading).getVisibility() == View.GONE;
    }

    private static boolean available(String name) {
        FontManager.FontStatusInfo status = FontManager.getFontStatus(name);
        // A font with no status is taken as not available.
        return status != null && status.fontStatus == FontManager.FontStatus.IsAvailable;
    }
}
