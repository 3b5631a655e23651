/*
 * Drives the net data editor, a DzListViewActivity whose rows are found by their text and tapped.
 * Its rows open either a child API page or an InputDialog. The first test serves three rows under
 * result.list from a local HttpServer, sets the API and the field path, and waits for the
 * test-connection toast that counts them. The second opens the editor from the data list's net tab
 * and checks that saving without an API is refused. It then names the link, points it at an API,
 * maps its field, and checks both the saved .netdata file and the list. Each step is followed by
 * layout or idle so that the views the next step needs exist.
 */
package com.syrovia.weidabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.res.StringResources;
import app.storage.AppPaths;

import com.sun.net.httpserver.HttpServer;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidabase.main.NetDataEditor;
import com.syrovia.weidacore.main.MyApplication;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * A net data source (data files -> remote data): its API and field path are set, and the tried
 * request counts the rows; from the data list's net tab a new link is saved as a .netdata file and listed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class NetDataEditorTest {

    @After
    public void closeScreens() {
        Screens.closeAll();
    }

    @After
    public void removeLink() {
        // the data folder outlives the test's application: the link saved by the test is not left to later tests
        new File(AppPaths.DATA_DIR, "goods.netdata").delete();
    }

    @Test
    public void triedRequestCountsTheRows() throws Exception {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        // Port 0 lets the system choose a free port, which is read back through
        // host.getAddress().getPort() when the URL is typed.
        HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        host.createContext("/goods", ex -> {
            // Three objects under result.list: the field path set below leads to this list, so the
            // toast must report 3.
            byte[] body = "{\"result\":{\"list\":[{\"name\":\"Apple\"},{\"name\":\"Pear\"},{\"name\":\"Plum\"}]}}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/json");
            // The exact body length is sent before the body is written; closing the exchange ends
            // the response.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        host.start();
        try {
            Application context = RuntimeEnvironment.getApplication();
            // openEditor only starts an activity; its intent is taken from the shadow application
            // and built into a screen by Screens.open.
            NetDataEditor.openEditor(context, null, null);
            DzListViewActivity editor = Screens.open(Robolectric.buildActivity(DzListViewActivity.class,
                    shadowOf(context).getNextStartedActivity()));
            View root = editor.getWindow().getDecorView();

            // the request API row opens its page; the URL typed there comes back on confirm
            tap(root, ResourceUtils.getString(StringResources.wb_net_data_request_api));
            DzListViewActivity api = Screens.open(Robolectric.buildActivity(DzListViewActivity.class,
                    shadowOf(editor).getNextStartedActivity()));
            View apiRoot = api.getWindow().getDecorView();
            Screens.layout(apiRoot);
            ((EditText) apiRoot.findViewById(app.res.ViewIds.et_net_data_api))
                    .setText("http://127.0.0.1:" + host.getAddress().getPort() + "/goods");
            // title_option confirms the API page; idling lets the URL reach the editor before the
            // next row is tapped.
            api.findViewById(app.res.ViewIds.title_option).performClick();
            Screens.idle();

            // the field path: result, then list
            for (String field : new String[]{"result", "list"}) {
                tap(root, ResourceUtils.getString(StringResources.wb_net_data_return_add_field));
                // Each add-field tap opens an InputDialog on the editor, and confirming it adds
                // one field, so the two passes set result, then list.
                View dialog = Screens.dialog(editor, "InputDialog");
                assertNotNull(dialog);
                ((EditText) dialog.findViewById(ViewIds.view_edittext1)).setText(field);
                dialog.findViewById(ViewIds.tip_dialog_right_btn).performClick();
                Screens.idle();
            }

            tap(root, ResourceUtils.getString(StringResources.wb_net_data_test_connection));
            // "<connection successful>\n<rows>: 3", looked for among the toasts shown rather than taken
            // as the latest one (a stray toast of an earlier test's thread may come after it)
            String ok = StringUtils.formatString(StringResources.string_format_snsd,
                    ResourceUtils.getString(StringResources.wb_net_data_server_connection_successful),
                    ResourceUtils.getString(StringResources.wb_net_data_returns_num_data_bar), 3);
            CloudStandIn.waitFor(() -> ShadowToast.showedToast(ok), ShadowToast::getTextOfLatestToast);
        } finally {
            // Stopping in finally frees the port whether the toast came or the wait timed out.
            host.stop(0);
        }
    }

    @Test
    public void netTabCreatesALinkWhichIsSavedAndListed() throws Exception {
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        // The data folder is emptied first, so the list holds only the link saved here, as the
        // final count of 1 requires.
        File[] left = new File(AppPaths.DATA_DIR).listFiles();
        for (File f : left == null ? new File[0] : left) f.delete();
        DataListActivity files = Screens.open(Robolectric.buildActivity(DataListActivity.class));
        Screens.layout(files.getWindow().getDecorView());
        // The views are laid out again after the tab click so that the net page's import_file
        // button can be found.
        files.findViewById(app.res.ViewIds.pager_radio_data_net).performClick();
        Screens.layout(files.getWindow().getDecorView());
        files.findViewById(app.res.ViewIds.import_file).performClick();
        DzListViewActivity editor = Screens.open(Robolectric.buildActivity(DzListViewActivity.class,
                shadowOf(files).getNextStartedActivity()));
        View root = editor.getWindow().getDecorView();

        // saving without an API is refused with the editor's message
        editor.findViewById(app.res.ViewIds.title_option).performClick();
        Screens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringResources.wd_tip_please_entry_full_api)));

        tap(root, ResourceUtils.getString(StringResources.wb_net_data_descrption));
        enter(editor, "goods");
        tap(root, ResourceUtils.getString(StringResources.wb_net_data_request_api));
        DzListViewActivity api = Screens.open(Robolectric.buildActivity(DzListViewActivity.class,
                shadowOf(editor).getNextStartedActivity()));
        Screens.layout(api.getWindow().getDecorView());
        ((EditText) api.findViewById(app.res.ViewIds.et_net_data_api)).setText("http://127.0.0.1:1/goods");
        api.findViewById(app.res.ViewIds.title_option).performClick();
        tap(root, ResourceUtils.getString(StringResources.wb_net_data_return_add_field));
        enter(editor, "list");
        editor.findViewById(app.res.ViewIds.title_option).performClick();
        Screens.idle();

        // With a description, an API and a field set, saving finishes the editor; the file is
        // named after the description and stores the field under netDataMap.
        assertTrue(editor.isFinishing());
        File saved = new File(AppPaths.DATA_DIR, "goods.netdata");
        String json = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(json, json.contains("http://127.0.0.1:1/goods") && json.contains("\"netDataMap\":\"list\""));
        RecyclerView list = files.findViewById(app.res.ViewIds.data_recyclerview);
        // The data list stays open behind the editor and must now show exactly the one saved link.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Fills the InputDialog opened by the last tapped row and confirms it, then idles so the value
     * reaches the editor.
     */
    private static void enter(DzListViewActivity screen, String text) {
        View dialog = Screens.dialog(screen, "InputDialog");
        assertNotNull(dialog);
        ((EditText) dialog.findViewById(ViewIds.view_edittext1)).setText(text);
        dialog.findViewById(ViewIds.tip_dialog_right_btn).performClick();
        Screens.idle();
    }

    /**
     * Lays the tree out before searching by text; on a miss, the message lists every text found
     * under root.
     */
    private static void tap(View root, String text) {
        Screens.layout(root);
        View row = Screens.findText(root, text);
        assertNotNull(text + " not in " + Screens.texts(root), row);
        row.performClick();
        Screens.idle();
    }
}
