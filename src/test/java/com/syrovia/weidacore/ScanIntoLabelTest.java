/*
 * Checks the scan insert path from the editor with the camera permission granted. The
 * scankit.frame system property points at a QR image made by ScanSupport. Each permission request
 * the editor raises is answered as allowed. The test then follows the activities started from the
 * editor, first the capture screen and then the scan result screen. It confirms the result and
 * expects one more child on the label: a TextControl holding the scanned text. The property is
 * cleared after each test.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.syrovia.basescanner.ScanSupport;
import com.syrovia.basescanner.android.HuaWeiCaptureActivity;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.weidacore.fragment.EditorFunctionFragment;
import com.syrovia.weidacore.main.DzScanActivity;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import app.resources2.ViewIds;

/**
 * The editor's insert "scan": the scan kit stand-in sees a QR code (the frame named by
 * scankit.frame), the scan result screen shows its text, and confirming puts a new text control
 * holding that text on the label.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ScanIntoLabelTest {

    @Before
    public void agreed() {
        AppScreens.agreed();
    }

    @After
    public void noFrame() {
        System.clearProperty("scankit.frame");
    }

    /**
     * Idles, then skips started intents that have no component, and requires the next one to name
     * cls. The activity is built and taken through setup from that intent. The call fails when
     * nothing more was started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        ScanSupport.idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) { // e.g. a permission request
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing was started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Answers the activity's newest permission request (if it is not the one given) as allowed. */
    private static ShadowActivity.PermissionsRequest allow(Activity activity, ShadowActivity.PermissionsRequest answered) {
        ScanSupport.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Returns without answering when there is no request or the newest one was already
        // answered, so the caller's loop never answers the same request twice.
        if (request == null || request == answered) return request;
        // Every requested permission is marked granted, both in the result array and in the
        // application's shadow.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // as the system does before it hands the answer over (else the next request is refused at once)
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ScanSupport.idle();
        return request;
    }

    @Test
    public void scannedTextBecomesANewControl() throws Exception {
        EditorActivity editor = LabelEditingTest.newBlankLabel();
        LabelControl label = ((LabelView) editor.findViewById(ViewIds.labelview_editor)).getLabelControl();
        int before = label.getChildCount();
        // The last EditorFunctionFragment among the editor's fragments is the one used.
        EditorFunctionFragment panel = null;
        for (Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditorFunctionFragment) panel = (EditorFunctionFragment) f;
        }
        assertNotNull("the insert panel is open", panel);

        shadowOf(editor.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The frame path must be set before insertScan, and it is the image that ScanSupport.qrPng
        // writes for the given text.
        System.setProperty("scankit.frame", ScanSupport.qrPng("SHELF-0815").getPath());
        panel.insertScan();
        // the editor and then the scan launcher ask for the camera: the user allows both
        ShadowActivity.PermissionsRequest answered = null;
        // Four rounds of answering; a round that finds no new request returns without doing
        // anything.
        for (int i = 0; i < 4; i++) answered = allow(editor, answered);
        HuaWeiCaptureActivity capture = next(editor, HuaWeiCaptureActivity.class);
        ScanSupport.idle();
        assertTrue("the capture screen closes after the code is read", capture.isFinishing());

        DzScanActivity result = next(editor, DzScanActivity.class);
        assertEquals("SHELF-0815", ((TextView) result.findViewById(ViewIds.edittext_view)).getText().toString());
        // The title option button on the result screen confirms the scanned text.
        result.findTitleView(ViewIds.title_option).performClick();
        ScanSupport.idle();

        // Exactly one child was added, and it is the last one on the label.
        assertEquals(before + 1, label.getChildCount());
        Object added = label.getChild(label.getChildCount() - 1);
        assertEquals(TextControl.class, added.getClass());
        assertEquals("SHELF-0815", ((TextControl) added).getContent());
    }
}
