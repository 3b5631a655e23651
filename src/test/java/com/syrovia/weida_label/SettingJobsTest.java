package com.syrovia.weida_label;

import static com.syrovia.weida.VersionScreens.follow;
import static com.syrovia.weida.VersionScreens.tap;
import static org.junit.Assert.assertNotNull;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppPaths;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.weida.VersionFlows;
import com.syrovia.weida.VersionScreens;
import com.syrovia.weida.main.DataListActivity;
import com.syrovia.weida_label.main.LogoListActivity;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Version B's Setting tab (version A's setting page, hosted by B's MainActivity): each row opens
 * its screen, and the data files row lists the data folder's files. B's own logo list, once
 * closed, is left alone by later logo changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SettingJobsTest {

    @Before
    public void agreed() {
        VersionScreens.agreed();
    }

    @Test
    public void rowsOpenTheirScreens() {
        com.syrovia.weida.SettingJobsTest.rowsOpenTheirScreens(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void closedLogoListIsLeftAlone() {
        // B's own logo list, which its editor opens
        com.syrovia.weida.SettingJobsTest.closedLogoListIsLeftAlone(LogoListActivity.class,
                () -> LogoManager.piLogoChanged.sendCode(LogoManager.WhatLogoList));
    }

    @Test
    public void dataFilesAreListed() throws Exception {
        File data = new File(AppPaths.DATA_DIR, "parts.csv");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "Name\nNut\n".getBytes(StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(com.syrovia.weida.SettingJobsTest.settingTab(main), R.string.tip_data_file);
        DataListActivity list = follow(main, DataListActivity.class);
        RecyclerView files = list.findViewById(R.id.data_recyclerview);
        VersionScreens.laidOut(list);
        assertNotNull(VersionScreens.texts(files), VersionScreens.findText(files, "parts.csv"));
        data.delete();
    }
}
