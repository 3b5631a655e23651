/*
 * Runs the home screen's jobs under Robolectric against a label saved earlier in the same test,
 * then checks where each job leads. The checks cover page numbers on the shown label, the activity
 * started next, dialog fragments found by tag, toasts, files on disk and records on a local
 * CloudServer. savedLabel builds and saves the label through the editor, so MainActivity's
 * HomeFragment shows it as the recent label; home, dialogView and shownLabel reach into that
 * fragment. The upload test talks to the server both directly over HTTP through cloud and through
 * the app's account classes. The recreation tests show a dialog, recreate the activity and check
 * the dialog returns with its content; after each test the account is logged out.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.item.AccountItem;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.StringUtils;
import com.syrovia.stub.cloud.CloudServer;
import com.syrovia.view.DzListView;
import com.syrovia.weidabase.main.UploadSelectUserActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.scan.TemplateDialog;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.MessageDialog;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidacore.fragment.HomeFragment;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintLabelActivity;
import com.syrovia.weidacore.main.TemplateActivity;
import com.syrovia.basescanner.android.HuaWeiCaptureActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import app.res5.StringResources;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.storage.AppPaths;

/**
 * Home's jobs on the recent label: it is shown and paged through its data rows, printed, shared,
 * uploaded and deleted; the create card's template and scan entries and the scan card.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class HomeJobsTest {

    @Before
    public void agreed() {
        AppScreens.agreed();
    }

    @After
    public void signedOut() {
        // the team a test logged in stays logged in for later tests (and classes) otherwise
        AccountSupport.logout();
    }

    /** A label made on the new-label page and saved in the editor (with a column bound to 3 CSV rows). */
    static LabelControl savedLabel(boolean withRows) throws Exception {
        // Starts from a new blank label in the editor. With rows, a one-column CSV (header Name,
        // then three rows) is written to the app's files folder, a text is bound to its [Name]
        // column, and the file is attached, which must succeed. The paging test relies on these
        // three rows giving pages 1 to 3.
        EditorActivity editor = LabelEditingTest.newBlankLabel();
        LabelView labelView = editor.findViewById(ViewIds.labelview_editor);
        LabelControl label = labelView.getLabelControl();
        if (withRows) {
            File csv = new File(editor.getFilesDir(), "fruit.csv");
            Files.write(csv.toPath(), "Name\r\nApple\r\nPear\r\nPlum\r\n".getBytes(StandardCharsets.UTF_8));
            TextControl text = (TextControl) label.createControl("Text");
            text.setContentType(ContentControl.ContentType.Excel);
            text.setDataColumnName("[Name]");
            label.addChild(text);
            assertTrue(label.setDataFile(csv.getPath()));
        }
        // title_option_2 saves the label from the editor's title bar, making it the recent label
        // Home shows. The returned LabelControl is the editor's live model.
        editor.findTitleView(ViewIds.title_option_2).performClick();
        AppScreens.idle();
        return label;
    }

    static HomeFragment home(MainActivity main) {
        AppScreens.idle();
        // Home is expected to be the first fragment of MainActivity's manager; the looper is idled
        // first so it is attached.
        return (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
    }

    static View dialogView(Fragment host, String tag) {
        AppScreens.idle();
        // Looks in the host fragment's child manager, where Home shows its dialogs, and fails
        // naming the tag when none is there. It returns the DialogFragment's window decor view for
        // searching by text.
        Fragment dialog = host.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is shown", dialog);
        return ((DialogFragment) dialog).getDialog().getWindow().getDecorView();
    }

    static LabelControl shownLabel(HomeFragment home) {
        // The shown label is the model of Home's main_label_viewer LabelView.
        return ((LabelView) home.getView().findViewById(ViewIds.main_label_viewer)).getLabelControl();
    }

    @Test
    public void recentLabelIsShownAndPagedThroughItsRows() throws Exception {
        String name = savedLabel(true).getLabelName();
        // A new MainActivity is built after saving, so Home loads that label; it opens on page 1.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        View view = home.getView();
        assertNotNull(AppScreens.findText(view, name));
        LabelControl shown = shownLabel(home);
        assertEquals(1, shown.getCurrentPageNo());

        // Right steps one row, end jumps to the last, left steps back and start returns to the
        // first. Each click is followed by 50 ms of looper time before the page number is read;
        // with 3 rows, pressing right on page 3 keeps it at 3.
        view.findViewById(ViewIds.iv_pageright).performClick();
        AppScreens.idleFor(50);
        assertEquals(2, shown.getCurrentPageNo());
        view.findViewById(ViewIds.iv_pageend).performClick();
        AppScreens.idleFor(50);
        assertEquals(3, shown.getCurrentPageNo());
        view.findViewById(ViewIds.iv_pageright).performClick(); // no row after the last
        AppScreens.idleFor(50);
        assertEquals(3, shown.getCurrentPageNo());
        view.findViewById(ViewIds.iv_pageleft).performClick();
        AppScreens.idleFor(50);
        assertEquals(2, shown.getCurrentPageNo());
        view.findViewById(ViewIds.iv_pagestart).performClick();
        AppScreens.idleFor(50);
        assertEquals(1, shown.getCurrentPageNo());
    }

    @Test
    public void printOpensThePrintScreenWithTheLabel() throws Exception {
        LabelControl saved = savedLabel(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        home.getView().findViewById(ViewIds.layout_function_print).performClick();
        AppScreens.idle();
        // Print starts an activity. Its intent is used to build the PrintLabelActivity, whose
        // LabelView must have loaded the same file the editor saved.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PrintLabelActivity.class.getName(), next.getComponent().getClassName());
        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class, next).setup().get();
        AppScreens.idle();
        LabelView printed = print.findViewById(ViewIds.labelview_label_print);
        assertEquals(saved.getFileName(), printed.getFileName());
    }

    @Test
    public void deleteAsksThenRemovesTheLocalLabel() throws Exception {
        String file = savedLabel(false).getFileName();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        home.getView().findViewById(ViewIds.layout_function_delete).performClick();
        AppScreens.idle();
        // Delete first shows a confirmation fragment tagged uploadDialog on the activity's
        // manager; the file still exists until that dialog's delete entry is pressed.
        Fragment ask = main.getSupportFragmentManager().findFragmentByTag("uploadDialog");
        assertNotNull("the delete is confirmed first", ask);
        assertTrue(FileUtils.isExistingFile(file));
        View delete = AppScreens.clickableFor(((DialogFragment) ask).getDialog().getWindow().getDecorView(),
                ResourceUtils.getString(StringIds.wd_delete_template));
        delete.performClick();
        // 500 ms of looper time lets the delete and its success toast run before the file is
        // checked.
        AppScreens.idleFor(500);
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_deleted_successfully)));
        assertFalse(FileUtils.isExistingFile(file));
    }

    @Test
    public void onlineTemplateIsNotDeleted() throws Exception {
        // a label of the official (online) templates, opened last
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        // The file goes under ROOT_DIR, plus the online account's folder, plus /0/. It is saved
        // directly from a 40 by 30 label model rather than through the editor.
        String dir = AppPaths.ROOT_DIR + WdAccountConfiguration.getWdOnlineAccount().accountInfo.direPath + "/0/";
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        String file = dir + "ONLINE01.wdfx";
        new File(dir).mkdirs();
        assertTrue(label.saveToFile(file, false));
        // Recording the file as opened makes the next MainActivity's Home show it, which the first
        // assertion checks.
        OpenedLabels.onLabelOpened(file);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        assertEquals(file, ((LabelView) home.getView().findViewById(ViewIds.main_label_viewer)).getFileName());
        home.getView().findViewById(ViewIds.layout_function_delete).performClick();
        AppScreens.idle();
        // For this file, Delete only shows a toast that templates cannot be deleted: no
        // confirmation appears and the file stays.
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_template_cannot_delete)));
        assertNull("nothing to confirm", main.getSupportFragmentManager().findFragmentByTag("uploadDialog"));
        assertTrue(FileUtils.isExistingFile(file));
    }

    @Test
    public void shareSendsTheLabelFile() throws Exception {
        savedLabel(false);
        // the app's folders were fixed when its first test ran; the file provider's external root
        // follows this test's storage folder, so point it back at theirs
        String root = AppPaths.ROOT_DIR;
        // Keeps the part of ROOT_DIR before /Android/data/ as the external storage root. ROOT_DIR
        // must contain that segment, or indexOf gives -1 and substring throws.
        ShadowEnvironment.setExternalStorageDirectory(new File(root.substring(0, root.indexOf("/Android/data/"))).toPath());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        home.getView().findViewById(ViewIds.layout_function_share).performClick();
        // Share first shows a chooser fragment, whose label option is picked by its text.
        View choose = dialogView(home, "ShareImageFragment");
        AppScreens.clickableFor(choose, ResourceUtils.getString(StringIds.wd_share_dialog_label)).performClick();
        Intent chooser = null;
        // Looks for the share sheet on the application's shadow for up to 10 s of wall time,
        // idling the looper each round.
        for (long end = System.currentTimeMillis() + 10000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            AppScreens.idle();
            chooser = shadowOf(main.getApplication()).getNextStartedActivity();
        }
        assertNotNull("the share sheet opens", chooser);
        // The started activity is a chooser wrapping an ACTION_SEND whose stream URI must end in
        // .wdfx. The file behind it is found in AppPaths.SHARE_DIR by the URI's last segment and
        // must not be empty.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString(), uri.getPath().endsWith(".wdfx"));
        File shared = new File(AppPaths.SHARE_DIR, uri.getLastPathSegment());
        assertTrue("the shared file holds the label", shared.length() > 0);
    }

    @Test
    public void uploadWithoutLoginOpensLogin() throws Exception {
        // Logging out the remote account makes Upload refuse with a toast and start LoginActivity
        // instead.
        WdAccountConfiguration.getWdRemoteAccount().logout(null);
        savedLabel(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        home.getView().findViewById(ViewIds.layout_function_upload).performClick();
        AppScreens.idle();
        assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.wd_template_cannot_upload)));
        assertEquals(LoginActivity.class.getName(), AppScreens.nextStarted(main));
    }

    @Test
    public void uploadAfterLoginSendsTheLabelToThePickedUser() throws Exception {
        startCloud();
        // n is below 100000000 and makes the worker's name and phone differ between runs; for
        // example, n = 12345678 gives worker12345678 and phone 13612345678.
        long n = System.nanoTime() % 100000000L;
        // the stand-in's sample team, logged in with its factory password, gets a user
        String team = "DemoTeam", password = StringUtils.appendAt("team");
        // Logs in to the server over HTTP as the team to get a loginID, then creates the worker
        // under it. cloud asserts statusCode 0 for each call, and the returned userID identifies
        // the worker in the final check.
        String factoryLogin = cloud("POST", "/api/login", "username=" + team + "&password=" + enc(password))
                .getJSONObject("resultInfo").getString("loginID");
        String workerID = cloud("POST", "/api/user", "loginID=" + enc(factoryLogin) + "&username=worker" + n
                + "&userPhone=136" + n + "&userPassword=" + enc(StringUtils.appendAt("pw")))
                .getJSONObject("resultInfo").getString("userID");

        savedLabel(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        // the app logged in as the team, with its users fetched, as the login page leaves it
        AtomicBoolean loggedIn = new AtomicBoolean();
        // The app logs in by itself and reports through the callback, which sets loggedIn. Waiting
        // on it keeps the user-list request from running before the account is filled in.
        WdAccountManager.loginWithUsername(team, null, password,
                WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath, null, () -> loggedIn.set(true));
        PrintToPrinterTest.waitFor(loggedIn::get);
        WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
        AtomicBoolean listed = new AtomicBoolean();
        // Fetches the team's users with the logged-in ID and saves them as child accounts, which
        // the user picker lists.
        WdAccountRequest.downloadAccountListWithLoginId(account.accountInfo.shownLoginId(),
                DzApplication.Language.SIMPLIFIED_CHINESE.code, (failed, infos) -> {
                    account.saveChildAccountInfos(infos);
                    listed.set(true);
                });
        PrintToPrinterTest.waitFor(listed::get);

        // Upload by a logged-in team opens UploadSelectUserActivity, which is built from that
        // intent.
        home.getView().findViewById(ViewIds.layout_function_upload).performClick();
        AppScreens.idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("the team picks the users first", UploadSelectUserActivity.class.getName(), next.getComponent().getClassName());
        UploadSelectUserActivity pick = Robolectric.buildActivity(UploadSelectUserActivity.class, next).setup().get();
        DzListView users = pick.findViewById(ViewIds.searched_label_list);
        // Laying out the decor view gives the list its child views. The worker's row is then
        // clicked through performItemClick, with getChildAt offset by the first visible position
        // because child indexes count only shown rows.
        PrintHistoryTest.layout(pick.getWindow().getDecorView());
        for (int i = 0; i < users.getCount(); i++) {
            Object item = users.getItemAtPosition(i);
            if (item instanceof AccountItem && ("worker" + n).equals(((AccountItem) item).getAccountInfo().username)) {
                users.performItemClick(users.getChildAt(i - users.getFirstVisiblePosition()), i, users.getItemIdAtPosition(i));
            }
        }
        pick.findViewById(ViewIds.title_btn_confirm).performClick();
        AppScreens.idle();
        // the action sheet's "upload" (the last view showing the word: Home's own button comes first)
        View upload = null;
        // Collects every visible view in the main window that shows the upload word and keeps the
        // last one. It then climbs to the nearest ancestor with a click listener, since the text
        // view itself may not be clickable.
        for (View v : texts(main.getWindow().getDecorView(), ResourceUtils.getString(StringIds.DzCommon_upload))) upload = v;
        while (!upload.hasOnClickListeners()) upload = (View) upload.getParent();
        assertTrue("the sheet is shown over Home", upload != home.getView().findViewById(ViewIds.layout_function_upload));
        upload.performClick();

        // Succeeds once the server's template list for the team has an item whose userIDs contain
        // the worker's ID. String.valueOf turns a missing field into the text "null" instead of
        // failing.
        PrintToPrinterTest.waitFor(() -> {
            JSONArray items = cloud("GET", "/api/version/template?loginID=" + enc(factoryLogin), null)
                    .getJSONObject("resultInfo").getJSONArray("items");
            for (int i = 0; i < items.size(); i++) {
                JSONObject t = items.getJSONObject(i);
                if (String.valueOf(t.getString("userIDs")).contains(workerID)) return true;
            }
            return false;
        });
    }

    /**
     * Holds the server this class started, reused by later startCloud calls; it stays null while
     * none has been started here.
     */
    private static CloudServer server;

    @AfterClass
    public static void stopCloud() {
        // Stops the server after the class and clears the field, so a later startCloud binds
        // again.
        if (server != null) server.stop();
        server = null;
    }

    /** The cloud stand-in on its port (or another run's, after 30 s), where the app's cloud_url points. */
    static synchronized void startCloud() throws Exception {
        // Declared synchronized, so concurrent callers cannot both bind. Retries every 200 ms for
        // up to 30 s; if the port stays held, the loop ends quietly and requests reach the server
        // already listening there.
        if (server != null) return;
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            try {
                server = new CloudServer(CloudServer.DEFAULT_PORT, Files.createTempDirectory("cloud").toFile());
                server.start();
                return;
            } catch (BindException e) {
                server = null; // another run's stand-in holds the port
            }
        }
    }

    static JSONObject cloud(String method, String path, String form) throws Exception {
        // Sends one request to the server on localhost at DEFAULT_PORT. A non-null form is sent as
        // a UTF-8 form-urlencoded body, which needs setDoOutput. The reply is parsed as JSON and
        // must carry statusCode 0, with the whole reply as the failure message; an HTTP error
        // status makes getInputStream throw instead.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CloudServer.DEFAULT_PORT + path).openConnection();
        c.setRequestMethod(method);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject r = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertEquals(r.toString(), 0, r.getIntValue("statusCode"));
            return r;
        }
    }

    static String enc(String s) {
        // Form-encodes a value in UTF-8 for the bodies and query strings above; for example, a
        // space becomes + and @ becomes %40.
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static List<View> texts(View view, String text) {
        List<View> found = new ArrayList<>();
        // Searches depth-first in child order for visible TextViews whose text equals text
        // exactly. A view that is not VISIBLE is skipped along with its whole subtree, so hidden
        // layouts never match. The list keeps tree order, which the upload test relies on to take
        // the last match.
        if (view == null || view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i), text));
        }
        return found;
    }

    @Test
    public void createFromTemplateAndByScan() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        // The create card opens NewLabelFragment, whose template entry starts TemplateActivity.
        home.getView().findViewById(ViewIds.layout_function_create).performClick();
        AppScreens.clickableFor(dialogView(home, "NewLabelFragment"),
                ResourceUtils.getString(StringIds.wd_advantced_cache_industry)).performClick();
        AppScreens.idle();
        assertEquals(TemplateActivity.class.getName(), AppScreens.nextStarted(main));

        DzApplication.prefs.put("Course_ScanTemplate", Boolean.FALSE); // the scan guide was seen
        // With the guide marked as seen and the camera granted, the scan entry asks for
        // permissions. Up to four rounds of allow answer each new request before the capture
        // activity is expected.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.getView().findViewById(ViewIds.layout_function_create).performClick();
        AppScreens.clickableFor(dialogView(home, "NewLabelFragment"),
                ResourceUtils.getString(StringIds.wd_scan_for_label)).performClick();
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 4; i++) answered = allow(main, answered);
        assertEquals(HuaWeiCaptureActivity.class.getName(), nextComponent(main));
    }

    @Test
    public void homeShowingCommonTemplatesIsRecreated() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Opens the common-templates dialog, recreates the activity, and opens it again; the
        // dialog must still show its list.
        home(main.get()).getView().findViewById(ViewIds.layout_function_common).performClick();
        dialogView(home(main.get()), "CommonTemplate");
        main.recreate(); // as on turning the phone
        home(main.get()).getView().findViewById(ViewIds.layout_function_common).performClick();
        assertNotNull("the list is shown", dialogView(home(main.get()), "CommonTemplate").findViewById(ViewIds.list_labels));
    }

    @Test
    public void homeAskingForTheCameraIsRecreated() throws Exception {
        DzApplication.prefs.put("Course_ScanTemplate", Boolean.FALSE); // the scan guide was seen
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        home(main.get()).getView().findViewById(ViewIds.layout_function_scan).performClick();
        // The explanation text is read before and after recreation and must be non-empty and
        // identical both times.
        AppScreens.idleFor(200); // the explanation shows while the system asks
        String tip = shownText(main.get(), "PermissionExplanationDialog", app.res5.ViewIds.tip_dialog_desc);
        assertFalse(tip.isEmpty());
        main.recreate(); // as on turning the phone
        assertEquals(tip, shownText(main.get(), "PermissionExplanationDialog", app.res5.ViewIds.tip_dialog_desc));
    }

    @Test
    public void homeShowingScannedTemplatesIsRecreated() throws Exception {
        WdLabelTemplate template = new WdLabelTemplate();
        template.templateID = "T1";
        template.templateName = "Shelf tag";
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // as a scanned template code's templates are offered when they name their material
        new TemplateDialog(AppPaths.DOWNLOAD_DIR, List.of(template), null).show(main.get().getSupportFragmentManager(), "templateDialog");
        main.recreate();
        assertEquals("Shelf tag", shownText(main.get(), "templateDialog", app.ids.ViewIds.tv_template_name_content));
    }

    @Test
    public void homeAskingToUseARecognisedLabelIsRecreated() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // as a recognised label's template is offered to be opened
        new MessageDialog("Use it?", "Shelf tag recognised", "Cancel", "OK", null).show(main.get().getSupportFragmentManager(), "MessageDialog");
        // After recreation the message must appear exactly once in the restored dialog.
        main.recreate();
        AppScreens.idle();
        DialogFragment dialog = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("MessageDialog");
        assertEquals(1, texts(dialog.getDialog().getWindow().getDecorView(), "Shelf tag recognised").size());
    }

    /** The text a view shows in the dialog fragment the activity shows under this tag. */
    static String shownText(MainActivity main, String tag, int id) {
        AppScreens.idle();
        // Unlike dialogView, this looks in the activity's manager rather than a fragment's child
        // manager, and reads the text through the Dialog's findViewById.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " is shown", dialog);
        return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void scanCardShowsTheGuideFirstThenScans() throws Exception {
        // With the guide not yet seen, the scan card first shows the ScanTemplate guide. The test
        // steps through it with next, next and start, each found by its text.
        DzApplication.prefs.put("Course_ScanTemplate", Boolean.TRUE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = home(main);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        home.getView().findViewById(ViewIds.layout_function_scan).performClick();
        for (int step : new int[]{StringResources.DzCommon_next, StringResources.DzCommon_next, StringResources.DzCommon_start}) {
            AppScreens.clickableFor(dialogView(home, "ScanTemplate"), ResourceUtils.getString(step)).performClick();
        }
        ShadowActivity.PermissionsRequest answered = null;
        for (int i = 0; i < 4; i++) answered = allow(main, answered);
        assertEquals(HuaWeiCaptureActivity.class.getName(), nextComponent(main));
        // Finishing the guide stores false for Course_ScanTemplate; the TRUE default in get makes
        // a missing key fail the assertion.
        assertEquals("the guide is not shown again", Boolean.FALSE, DzApplication.prefs.get("Course_ScanTemplate", Boolean.TRUE));
    }

    /** Answers the activity's newest permission request (if not the one given) as allowed. */
    static ShadowActivity.PermissionsRequest allow(Activity activity, ShadowActivity.PermissionsRequest answered) {
        AppScreens.idle();
        // Returns the newest request unchanged when there is none or it was answered in the
        // previous call, so callers can loop a fixed number of times. Otherwise every requested
        // permission is granted in the shadow and reported as granted to
        // onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return request;
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Clears the activity's pending-request flag, which would otherwise make it treat the next
        // permission request as overlapping this one.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        AppScreens.idle();
        return request;
    }

    static String nextComponent(Activity from) {
        // Drains started intents in order, skipping implicit ones. It returns the first explicit
        // component's class name, or null when none remains.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null) return i.getComponent().getClassName();
        }
        return null;
    }
}
