package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.weidacore.main.BasePrintActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.PrintLabelActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import app.res5.StringResources;
import app.resources2.ViewIds;

/** The print screen with the FakePrinter connected as the printer list connects: its pages arrive. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintToPrinterTest {
    static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    final FakePrinter fake = new FakePrinter();

    @Before
    public void attachFakePrinter() throws Exception {
        AppScreens.agreed();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothSocket socket = Shadow.extract(adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid));
        fake.deviceName = NAME;
        fake.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    @After
    public void quit() {
        DzPrinterManager.fini();
        fake.detach();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void printButtonSendsTheLabelForEachCopy() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get(); // starts DzPrinterManager
        AppScreens.idle();
        // as the printer list does when a printer is tapped
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(NAME, MAC, IDzPrinter.AddressType.SPP.value()),
                DzPrinterManager.DzConnectCause.Manual);
        waitFor(() -> !DzPrinterManager.isCurrPrinterDisconnected());

        LabelControl label = LabelControl.create(null, new LabelViewSettings(true));
        label.setLabelWidth(40);
        label.setLabelHeight(30);
        String file = new File(main.getFilesDir(), "print_test.wdfx").getAbsolutePath();
        assertTrue(label.saveToFile(file, false));

        PrintLabelActivity.launch(main, null, file, false, null);
        Intent next = shadowOf(main).getNextStartedActivity();
        PrintLabelActivity print = Robolectric.buildActivity(PrintLabelActivity.class, next).setup().get();
        AppScreens.idle();
        Field f = BasePrintActivity.class.getDeclaredField("copiesItem");
        f.setAccessible(true);
        ((StepperItem) f.get(print)).setValue(2000); // 2 copies (kept as thousandths)

        print.findViewById(ViewIds.btn_label_print).performClick();
        waitFor(() -> copiesPrinted() >= 2 && DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        AppScreens.idleFor(500);
        assertFalse(print.getSupportFragmentManager().findFragmentByTag("PrintLabelDialog") != null);
        for (FakePrinter.Page page : fake.getPages()) {
            assertEquals(40, page.width);   // 40 mm at 8 dots/mm
            assertEquals(240, page.height); // 30 mm
            assertEquals(240, page.rows.size());
        }
        assertEquals(2, copiesPrinted());
    }

    @Test
    public void homePrinterBadgeShowsTheConnectedPrinter() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppScreens.idle();
        View badge = main.findViewById(ViewIds.home_title_printer);
        String notConnected = ResourceUtils.getString(StringResources.wdvc_printer_state_not_connected);
        assertNotNull(AppScreens.findText(badge, notConnected));

        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(NAME, MAC, IDzPrinter.AddressType.SPP.value()),
                DzPrinterManager.DzConnectCause.Manual);
        waitFor(() -> !DzPrinterManager.isCurrPrinterDisconnected());
        AppScreens.idleFor(200);
        assertNull(AppScreens.findText(badge, notConnected));
        assertNotNull("the name without its last '-' part", AppScreens.findText(badge, "FAKE"));
    }

    int copiesPrinted() {
        int copies = 0;
        for (FakePrinter.Page page : fake.getPages()) copies += page.copies;
        return copies;
    }
}
