package com.syrovia.cloud;

import static com.syrovia.cloud.CloudTestSupport.login;
import static com.syrovia.cloud.CloudTestSupport.newPhone;
import static com.syrovia.cloud.CloudTestSupport.register;
import static com.syrovia.cloud.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import app.print.PrintManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The print count the app reports to the cloud once pages have printed (app.print.PrintManager). */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class PrintRecordTest {
    /**
     * Counts this class as a user of the shared server; only the first user starts it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        CloudTestSupport.startServer();
    }

    /**
     * The last user to leave stops the server and deletes its data folder.
     */
    @AfterClass
    public static void stopServer() {
        CloudTestSupport.stopServer();
    }

    @After
    public void logOut() {
        CloudTestSupport.logout();
    }

    /** The print records the cloud holds for a template. */
    static JSONObject received(String templateID) throws Exception {
        File file = new File(CloudTestSupport.dataDir, "store/prints.json");
        if (!file.isFile()) return null;
        JSONArray items = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getJSONArray("items");
        // Walks from the last item back, so the newest record for the template is returned.
        for (int i = items == null ? 0 : items.size() - 1; i >= 0; i--)
            if (templateID.equals(items.getJSONObject(i).getString("templateID"))) return items.getJSONObject(i);
        return null;
    }

    @Test
    public void printedPagesAreReported() throws Exception {
        CloudTestSupport.initApp();
        String phone = newPhone();
        register(phone, "pw");
        WdAccount account = login(phone, "pw");
        PrintManager.init(RuntimeEnvironment.getApplication());

        // A 40 x 30 label saved under an upper-case GUID file name, which becomes the template id
        // matched below.
        String file = TemplateTest.saveLabel("Printed label");
        LabelControl label = LabelControl.loadLabel(file, new LabelViewSettings(false));
        Bitmap page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        PrintManager.onLabelPrinted(label, label, page, page, 3);

        String templateID = FileUtils.getBaseName(file);
        JSONObject[] record = {null};
        waitFor(() -> (record[0] = received(templateID)) != null);
        assertEquals(3, record[0].getIntValue("pages"));
        assertEquals(account.accountInfo.factoryID, record[0].getString("factoryID"));
        // 40 is the width saveLabel sets.
        assertEquals(40, record[0].getIntValue("labelWidth"));
    }

    @Test
    public void pagesPrintedOfflineAreReportedWithTheNextPrint() throws Exception {
        CloudTestSupport.initApp();
        String phone = newPhone();
        register(phone, "pw");
        login(phone, "pw");
        PrintManager.init(RuntimeEnvironment.getApplication());

        String file = TemplateTest.saveLabel("Offline label");
        String templateID = FileUtils.getBaseName(file);
        LabelControl label = LabelControl.loadLabel(file, new LabelViewSettings(false));
        Bitmap page = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // With the server stopped, the report cannot be delivered.
        CloudTestSupport.pauseServer();
        try {
            PrintManager.onLabelPrinted(label, label, page, page, 3);
            // the report fails; the 3 pages are kept on the phone
            waitFor(() -> {
                // Runs the pending save on each poll; the loop ends once PrintInfo.bin names this
                // template.
                PrintManager.runPendingSave();
                return String.valueOf(FileUtils.readFileText(GlobalManager.sPrivatePath + "PrintInfo.bin")).contains(templateID);
            });
        } finally {
            // Resumed in finally, so a failure above still leaves the server up for later tests
            // and stopServer.
            CloudTestSupport.resumeServer();
        }
        PrintManager.onLabelPrinted(label, label, page, page, 2);

        JSONObject[] record = {null};
        waitFor(() -> (record[0] = received(templateID)) != null);
        // 5 is the 3 pages kept offline plus the 2 of this print.
        assertEquals(5, record[0].getIntValue("pages"));
    }
}
