/*
 * Checks that a version dropped with removeVersion stays dropped after a simulated restart. A
 * step's version is recorded and then removed, with the main looper drained after each so queued
 * saving work finishes. A new OperationalControl loaded by init must then ask for the step's
 * update.
 */
package com.syrovia.cloud.operational;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.storage.AppPaths;

import com.syrovia.common.DzApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The versions of the start-up steps (Version.bin), kept from one start to the next. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class OperationalControlTest {
    @Test
    public void aRemovedLastVersionIsNotLoadedAgainAtTheNextStart() {
        // The root folder has to exist before any version data can be saved into it.
        new File(AppPaths.ROOT_DIR).mkdirs();
        // The shared instance is saved here and restored in finally so later tests keep the
        // process-wide one.
        OperationalControl was = OperationalControl.sOpControl;
        try {
            OperationalControl.sOpControl = new OperationalControl();
            OperationalControl.sOpControl.checkVersion("step", 1, null);
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            OperationalControl.sOpControl.removeVersion("step");
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();

            OperationalControl.sOpControl = new OperationalControl(); // the next start
            OperationalControl.init();
            boolean[] updated = {false};
            OperationalControl.sOpControl.checkVersion("step", 1, new OperationalControl.OnOperationalNeedUpdateCallback() {
                @Override
                public void onUpdate() {
                    updated[0] = true;
                }
            });
            assertTrue("the removed step runs again", updated[0]);
        } finally {
            OperationalControl.sOpControl = was;
        }
    }
}
