package com.syrovia.cloud;

import static com.syrovia.cloud.CloudTestSupport.login;
import static com.syrovia.cloud.CloudTestSupport.newPhone;
import static com.syrovia.cloud.CloudTestSupport.register;
import static com.syrovia.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.storage.AppPaths;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.share.Share;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateBatchRequest;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cloud templates of the logged-in account: upload, list, download, share code, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class TemplateTest {
    /**
     * The remote account that logIn signed in for the current test.
     */
    WdAccount account;

    @BeforeClass
    public static void startServer() throws Exception {
        CloudTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        CloudTestSupport.stopServer();
    }

    @Before
    public void logIn() throws Exception {
        CloudTestSupport.initApp();
        // A fresh number for each test, so register never meets an account already on the server.
        String phone = newPhone();
        register(phone, "pw");
        account = login(phone, "pw");
        // The login starts the account's list download; the next one for the same folder is taken
        // as a repeat while it runs, so it is let finish first.
        Field running = WdLabelTemplateBatchRequest.class.getDeclaredField("downloadDirePath");
        running.setAccessible(true);
        waitFor(() -> running.get(account.batchRequest()) == null);
    }

    @After
    public void logOut() {
        CloudTestSupport.logout();
    }

    /**
     * A local label whose file name (its template id) is an upper-case GUID, the form the upload
     * accepts: saved once, then saved again from that file so the id follows the file name.
     */
    static String saveLabel(String name) {
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        label.setLabelName(name);
        String file = AppPaths.LOCAL_DIR + UUID.randomUUID().toString().toUpperCase() + ".wdfx";
        assertTrue(label.saveToFile(file, false));
        // The second save is of the label loaded from the GUID file, so its template id follows
        // the file name.
        assertTrue(LabelControl.loadLabel(file, new LabelViewSettings(false)).save());
        return file;
    }

    /** Uploads a local label as the template list's upload action does; returns its template id. */
    String upload(String name) throws Exception {
        // Null here would mean the saved file was not read as a template.
        WdLabelTemplate template = WdLabelTemplateCache.loadTemplateWithFilePath(saveLabel(name));
        assertNotNull(template);
        List<WdLabelTemplate> list = new ArrayList<>(Collections.singletonList(template));
        AtomicBoolean uploaded = new AtomicBoolean();
        // The upload is shared only with the account's own user id.
        account.uploadLabelTemplateList(list, Collections.singletonList(account.accountInfo.userID), () -> uploaded.set(true));
        waitFor(uploaded::get);
        return template.templateID;
    }

    WdLabelTemplate listed(String templateID) {
        // The list may be null before any download; a null list and an id that is not listed both
        // give null.
        List<WdLabelTemplate> shown = account.shownLabelTemplateList();
        if (shown != null)
            for (WdLabelTemplate t : shown)
                if (templateID.equalsIgnoreCase(t.templateID)) return t;
        return null;
    }

    @Test
    public void uploadedLabelIsListedDownloadedAndDeleted() throws Exception {
        String id = upload("Shelf label");

        // The upload ends with the account's list downloaded again, templates included.
        AtomicBoolean refreshed = new AtomicBoolean();
        account.downloadLabelTemplateList(false, () -> refreshed.set(true));
        // The callback alone is not enough; the wait also lasts until the batch request reports no
        // list download running, so the checks below see a finished download.
        waitFor(() -> refreshed.get() && !account.batchRequest().isDownloadingTemplateList());
        WdLabelTemplate template = listed(id);
        assertNotNull("listed", template);
        assertEquals("Shelf label", template.templateName);
        // The downloaded copy sits in the account's template folder, named by the template id.
        String downloaded = account.labelTemplateDirePath() + id + ".wdfx";
        assertTrue("downloaded " + downloaded, FileUtils.isExistingFile(downloaded));
        assertEquals("Shelf label", LabelControl.loadLabel(downloaded, new LabelViewSettings(false)).getLabelName());

        AtomicBoolean removed = new AtomicBoolean();
        // Removing the template also deletes its downloaded file, as the next assertion checks.
        account.removeLabelTemplateList(new ArrayList<>(Collections.singletonList(template)), () -> removed.set(true));
        waitFor(removed::get);
        assertFalse("file removed", FileUtils.isExistingFile(downloaded));

        AtomicBoolean again = new AtomicBoolean();
        // A fresh download after the removal must no longer list the id.
        account.downloadLabelTemplateList(false, () -> again.set(true));
        waitFor(() -> again.get() && !account.batchRequest().isDownloadingTemplateList());
        assertEquals(null, listed(id));
    }

    @Test
    public void shareCodeForAnUploadedTemplate() throws Exception {
        String id = upload("Shared label");

        Object[] result = {null};
        // The callback receives either a ShareInfo or another result, whose text becomes the
        // failure message below.
        new Share.ShareRequest().requestOneCode(account.accountInfo.shownLoginId(), id, "WDBQP", r -> result[0] = r);
        waitFor(() -> result[0] != null);
        assertTrue(String.valueOf(result[0]), result[0] instanceof Share.ShareInfo);
        Share.ShareInfo info = (Share.ShareInfo) result[0];
        assertFalse(info.globalID == null || info.globalID.isEmpty());
        // The scan URL must end in the share's global id.
        assertTrue(info.scanURL, info.scanURL.endsWith("/" + info.globalID));
    }
}
