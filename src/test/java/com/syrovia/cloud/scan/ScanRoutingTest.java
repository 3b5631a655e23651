package com.syrovia.cloud.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import app.ids.StringIds;
import app.resources2.ViewIds;

import com.syrovia.weidabase.Screens;
import com.syrovia.basescanner.ScanSupport;
import com.syrovia.basescanner.android.HuaWeiCaptureActivity;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.stub.cloud.CloudServer;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.bluetooth.PrinterCapability;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBase64;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.scanurl.PrinterURL;
import com.syrovia.scanurl.TemplateURL;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.scanurl.ScanURL;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.fragment.HomeFragment;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.ScanLoginActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Home tab's scan card: the scan kit stand-in sees the code named by scankit.frame and
 * ScanManager sends it on by kind (ScanURL): a template code downloads its templates from the cloud
 * stand-in and the one downloaded opens in the editor, a printer code connects that printer (the
 * FakePrinter), a scan-login code opens scan login, plain text is shown as it is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ScanRoutingTest {
    // a name BluetoothUtils takes for an SPP printer (see printer/BluetoothPrinterTest)
    static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    /**
     * Answers the Bluetooth driver through the socket shadow of the bonded device.
     */
    final FakePrinter fake = new FakePrinter();

    @Before
    public void agreed() {
        // First start and scan guide marked done, so no intro screen comes between the tap and the
        // capture screen.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
        // the scan guide was gone through on an earlier run
        DzApplication.prefs.put("Course_ScanTemplate", Boolean.FALSE);
    }

    @After
    public void noFrame() {
        System.clearProperty("scankit.frame");
        // Closing the screens here keeps their handlers from reacting in later tests.
        Screens.closeAll(); // the main screens' handlers on the app's notifiers end with the test
    }

    @Test
    public void plainTextIsShown() throws Exception {
        MainActivity main = scanFromHome("Batch 2026-12");

        assertTrue(ShadowToast.showedToast("Batch 2026-12"));
        // Plain text starts no screen.
        assertNull(nextStarted(main));
    }

    @Test
    public void scanLoginCodeOpensScanLogin() throws Exception {
        // {GUID}{type} with the app's number, as the cloud's sign-in page shows it
        String id = ScanURL.encode("sl", "6F9619FF8B86D011B42D00C04FC964FF" + "1", ResourceUtils.getString(DzCommonStrings.app_no));
        MainActivity main = scanFromHome("https://" + ScanURL.sHost + "/sl/" + id);

        assertEquals(ScanLoginActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void printerCodeConnectsThatPrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, an enabled adapter and a bonded device with this name and MAC let the
        // driver find and open the printer.
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        // The fake reads what the driver writes to this socket and feeds its replies back through
        // it.
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid));
        fake.deviceName = NAME;
        fake.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        try {
            // the code on the printer's case: {transport}{dpi and name check}{serial's last two}, the app's number
            PrinterCapability cap = new PrinterCapability();
            BluetoothUtils.getPrinterType(NAME, cap);
            int dpi = 0;
            while (PrinterURL.sSupportedDPIs[dpi] != cap.DPI) dpi++;
            int crc = ScanURL.crc(NAME);
            // The second character packs the CRC above its low 6 bits into the upper bits and the
            // DPI index into the low 3; the third holds the low 6 bits. E.g. crc 200 and dpi index
            // 1 give (3 << 3) | 1 = 25 and 200 & 63 = 8.
            String mark = "" + DzBase64.toChar(PrinterURL.TM_SPP) + DzBase64.toChar((crc >> 6) << 3 | dpi)
                    + DzBase64.toChar(crc & 63) + NAME.substring(NAME.length() - 2);
            String code = "https://" + ScanURL.sHost + "/"
                    + ScanURL.encode(PrinterURL.sCategory, mark, ResourceUtils.getString(DzCommonStrings.app_no));
            scanFromHome(code);

            // the driver's timers run on the main looper's clock
            for (long end = System.currentTimeMillis() + 20000; BluetoothPrinter.getInstance().getPrinterState() != IDzPrinter.PrinterState.Connected; Thread.sleep(20)) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertTrue(ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_printer_state_connecting)));
            assertTrue("the driver talked to the printer at MAC", !fake.getReceived().isEmpty());
        } finally {
            // Disconnected in finally so the printer singleton is not left connected for later
            // tests.
            BluetoothPrinter.getInstance().disconnect();
            fake.detach();
        }
    }

    @Test
    public void templateCodeOpensTheTemplateInTheEditor() throws Exception {
        startCloud();
        // a template uploaded to the cloud and its share code, as the template settings make them
        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(50f);
        label.setLabelHeight(30f);
        File file = File.createTempFile("shared", ".wdfx");
        assertTrue(label.saveToFile(file.getPath(), false));
        // "139" plus up to 8 digits from nanoTime; no zero padding, so e.g. 1234 gives 1391234.
        String phone = "139" + (System.nanoTime() % 100000000L);
        String code = cloud("POST", "/api/WDRegisterCode", "mobile=" + phone).getString("verifyCode");
        cloud("POST", "/api/user", "userPhone=" + phone + "&verifyCode=" + code + "&managePassword=pw");
        String loginID = cloud("POST", "/api/login", "username=" + phone + "&password=pw").getString("loginID");
        String templateID = cloud("POST", "/api/template", "loginID=" + loginID + "&templateName=Shelf+tag&templateContent="
                + URLEncoder.encode(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), StandardCharsets.UTF_8)).getString("templateID");
        // A second template call with type=1 and the app's number returns the share code.
        String scanURL = cloud("POST", "/api/template", "loginID=" + loginID + "&templateID=" + templateID + "&type=1&app="
                + ResourceUtils.getString(DzCommonStrings.app_no)).getString("scanURL");

        MainActivity main = scanFromHome(scanURL);
        // the template list of the code is downloaded and offered; the user downloads it
        ScanSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(app.ids.ViewIds.tv_download) != null);
        ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(app.ids.ViewIds.tv_download).performClick();

        assertEquals(EditorActivity.class.getName(), nextStarted(main));
        // The downloaded template is stored under its template ID.
        assertTrue(OpenedLabels.getRecentOpened(), OpenedLabels.getRecentOpened().endsWith(templateID + ".wdfx"));
        // the editor opens, as the system does, and takes the label the scan left for it (else a later editor would)
        Screens.open(Robolectric.buildActivity(EditorActivity.class));
    }

    @Test
    public void templateCodeTheCloudDoesNotKnowShowsTheScanTemplateError() throws Exception {
        startCloud();
        String id = ScanURL.encode(TemplateURL.sCategory, "G0000000001" + "1", ResourceUtils.getString(DzCommonStrings.app_no));
        MainActivity main = scanFromHome("https://" + ScanURL.sHost + "/l/" + id);

        ScanSupport.waitFor(() -> ShadowToast.showedToast(ResourceUtils.getString(StringIds.DzDataController_msg_error_scan_template)));
        // The failed lookup starts no screen.
        assertNull(nextStarted(main));
    }

    private static CloudServer server;

    /** The cloud stand-in on the port cloud_url names (another run's, once it has held the port for 30 s). */
    private static void startCloud() throws Exception {
        // Started once for the class and stopped by stopCloud.
        if (server != null) return;
        // Retries every 200 ms for up to 30 s. If the port stays taken, server stays null and the
        // calls reach whichever server holds the port.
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

    @AfterClass
    public static void stopCloud() {
        if (server != null) server.stop();
        server = null;
    }

    /** One call to the cloud stand-in; its resultInfo. */
    private static JSONObject cloud(String method, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + CloudServer.DEFAULT_PORT + path).openConnection();
        c.setRequestMethod(method);
        // Every call sends the form as a request body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JSONObject r = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // Status code 0 is taken as success; the whole reply is the failure message.
            assertEquals(r.toString(), 0, r.getIntValue("statusCode"));
            return r.getJSONObject("resultInfo");
        }
    }

    /** Taps the scan card of the Home tab, allows the camera, and lets the capture screen read the code. */
    private static MainActivity scanFromHome(String code) throws Exception {
        MainActivity main = Screens.open(Robolectric.buildActivity(MainActivity.class));
        ScanSupport.idle();
        // The first fragment is the Home tab.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        // Set before the tap, so the capture screen reads this code.
        System.setProperty("scankit.frame", ScanSupport.qrPng(code).getPath());
        home.getView().findViewById(ViewIds.layout_function_scan).performClick();
        ShadowActivity.PermissionsRequest answered = null;
        // Up to three permission prompts, each answered once.
        for (int i = 0; i < 3; i++) answered = ScanSupport.allowNewRequest(main, answered);
        Activity capture = ScanSupport.nextStarted(main, HuaWeiCaptureActivity.class);
        ScanSupport.idle();
        assertTrue("the capture screen closes after the code is read", capture.isFinishing());
        return main;
    }

    private static String nextStarted(Activity activity) {
        // Idles first so starts posted by the scan are recorded.
        ScanSupport.idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null && next.getComponent() == null) next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }
}
