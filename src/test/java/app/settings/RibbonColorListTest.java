package app.settings;

import static app.settings.PageSupport.*;
import static com.syrovia.basescanner.ScanSupport.waitFor;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.syrovia.cloud.consumable.ConsumableInfo;
import com.syrovia.cloud.consumable.ConsumableManager;
import com.syrovia.common.FileUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.storage.AppPaths;

/** Label settings -> paint colour lists the ribbon colours known offline; tapping one hands its colours back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class RibbonColorListTest {
    /**
     * The static ribbon info as the app's start left it; ribbonsBack puts it back.
     */
    private Object known;

    @After
    public void ribbonsBack() {
        // the ribbon list is static and its file lies in the app's folders, which outlive the test
        new File(FileUtils.appendSeparator(AppPaths.DATA_DIR + "Local") + ConsumableManager.fnRibbonInfo).delete();
        // Restores the object read in the test, or null if the test failed before reading it.
        ReflectionHelpers.setStaticField(ConsumableManager.class, "mConsumableInfo", known);
    }

    @Test
    public void tappedRibbonHandsBackItsColours() throws Exception {
        // the app's start runs ConsumableManager.init too: its file read and cloud check end first,
        // and its posted save of what the cloud sent (if a stand-in answers) is written before ours
        waitFor(() -> !consumableWorkRunning());
        // Runs the work init's threads posted to the main thread before the test writes its own
        // file.
        idle();
        known = ReflectionHelpers.getStaticField(ConsumableManager.class, "mConsumableInfo");
        String dir = FileUtils.appendSeparator(AppPaths.DATA_DIR + "Local");
        // mkdirs returns false when the folder already exists; the save only needs it present.
        new File(dir).mkdirs();
        // version 1 is the cloud stand-in's, so where one answers, the version check keeps the list
        FileUtils.saveFileText(dir + ConsumableManager.fnRibbonInfo,
                "{\"version\":\"1\",\"ribbonColors\":[{\"name\":\"Red-Black\",\"no\":1,\"color\":[{\"left\":0,\"width\":0.5,\"hex\":\"FF0000\"},{\"left\":0.5,\"width\":0.5,\"hex\":\"000000\"}]}]}");
        // Reads the file just written, replacing the list the app's start loaded.
        ConsumableManager.init();
        // the file is read on init's work thread, then the version is checked on another
        waitFor(() -> {
            List<ConsumableInfo.RibbonColor> colors = ConsumableManager.getRibbonColors();
            // Both must hold: the list shows the written ribbon and no ConsumableManager thread
            // still runs that could change the list or the file afterwards.
            return colors != null && !colors.isEmpty() && "Red-Black".equals(colors.get(0).getName()) && !consumableWorkRunning();
        });

        // A list, since the anonymous callback can capture only effectively final variables.
        final List<Object> picked = new ArrayList<>();
        RibbonColorListActivity.start(app(), new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                picked.add(data);
            }
        });
        MyListViewActivity page = started(MyListViewActivity.class);
        AbsListView list = listIn(page.getWindow().getDecorView());
        View ribbon = null;
        // The first row with a click listener somewhere in its tree is the ribbon; if none has
        // one, ribbon stays null and the click below throws.
        for (int i = 0; i < list.getChildCount() && ribbon == null; i++) {
            ribbon = clickable(list.getChildAt(i));
        }
        ribbon.performClick();
        idle();
        // The colours come back as hex values joined by commas, in the file's order.
        assertEquals("FF0000,000000", picked.get(0));
    }

    /** Whether a thread of ConsumableManager (file read, version check, download) still runs. */
    private static boolean consumableWorkRunning() {
        // Checks every live thread's stack; a frame of ConsumableManager or of its nested and
        // anonymous classes, whose names start with its name, counts.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(ConsumableManager.class.getName())) return true;
            }
        }
        return false;
    }

    /**
     * Depth-first search for the first AbsListView, the view itself first, or null.
     */
    private static AbsListView listIn(View view) {
        if (view instanceof AbsListView) return (AbsListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AbsListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Depth-first search for the first view with a click listener, the view itself first, or null.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
