/*
 * Robolectric tests for printers, reached from the "my" screen. They choose a cloud printer and a
 * paired Bluetooth printer, add a cloud printer and send a test page, and rename and hide fields
 * of the sale-order print template. They also check the printer library's per-packet
 * acknowledgements when two connections send at once, the narrow receipt separator, and that a
 * closed scanner link delivers no further scans. Screen tests start from a fresh owner login
 * through `my()` or `printers()`, drive views with the base class's `click`/`follow` helpers, and
 * check what the app wrote into the stub store (`db()`) or into `SpUtils` preferences.
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.provider.Settings;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.zip.CRC32;
import org.robolectric.RuntimeEnvironment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvinix.printerlib.VAR;
import com.dorvinix.printerlib.image.PrintCommand;
import com.dorvinix.printerlib.transport.Transport;
import com.google.gson.JsonObject;
import com.itonsoft.uart.Uart;
import com.itonsoft.uart.UartFactory;
import com.solsarex.saas.event.UartResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.ShopListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.my.MyActivity;
import cn.solsarex.android.saas.sales_only.util.UartManager;
import cn.solsarex.android.saas.sales_only.util.printer.PrintUtils_2;
import de.greenrobot.event.EventBus;
import stub.server.Store;
import stub.server.StubServer;

/** Printers and the sales-order print template, from MyActivity. */
public class PrintJobsTest extends AppTestBase {

    /**
     * Logs in as the owner, taps the user icon on the main screen and returns the `MyActivity`
     * that tap started.
     */
    static MyActivity my() {
        MainActivity main = loginAsOwner();
        click(main, R.id.iv_user);
        return follow(main, MyActivity.class);
    }

    /**
     * Goes one screen deeper than `my()`, to the printer settings screen opened by its
     * print-connection row.
     */
    static SettingsPrinterActivity printers() {
        MyActivity my = my();
        click(my, R.id.stv_print_connect);
        return follow(my, SettingsPrinterActivity.class);
    }

    @Test
    public void connectACloudPrinter() {
        // Seeds a cloud printer for company 1, shop 1 before the screen opens, so the list shown
        // after picking the cloud model has a row to tap.
        db().insert("cloud_printer", "id", Store.obj("company_id", "1", "shop_id", "1", "model_type", "6", "name", "前台打印机",
                "device_no", "XP-001", "status", "1", "mac", "", "is_printer", false));
        SettingsPrinterActivity printers = printers();
        click(printers, R.id.rl_model_type_select);
        clickText(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content), "芯烨云打印机");
        // The printer type preference changes as soon as the model is picked, before any printer
        // is chosen.
        assertEquals("E", SpUtils.getString("sp_printer_type"));
        waitFor("the cloud printers", () -> find(root(printers), "前台打印机") != null);
        clickText(root(printers), "前台打印机");
        // Tapping a listed printer stores the store's own id for that printer, looked up here by
        // its device number.
        assertEquals(Store.s(db().find("cloud_printer", "device_no", "XP-001"), "id"), SpUtils.getString("sp_cloud_printer_id"));
        waitFor("the screen closed", printers::isFinishing);
    }

    @Test
    public void connectAPairedBluetoothPrinter() {
        // Grants the Bluetooth and location permissions and turns location on before the screen
        // opens, as preconditions for the scan this test expects.
        grant(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice printer = bluetooth.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(printer).setName("便携打印机");
        // The same device is bonded here and also announced as found below.
        shadowOf(bluetooth).setBondedDevices(new HashSet<>(Collections.singletonList(printer)));
        SettingsPrinterActivity printers = printers();
        SpUtils.put("sp_is_location_permission_agree", true);
        click(printers, R.id.rl_model_type_select);
        clickText(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content), "优博讯便携打印机");
        // Each poll advances the main looper by 600 ms, so delayed work the screen posts can run
        // until the adapter reports discovery.
        waitFor("the scan", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return bluetooth.isDiscovering();
        });
        // Stands in for the adapter reporting a device during discovery, using the standard found
        // broadcast with the device as an extra.
        printers.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        waitFor("the found printer", () -> find(root(printers), "便携打印机") != null);
        clickText(root(printers), "便携打印机");
        assertEquals("00:11:22:33:44:66", SpUtils.getString("sp_printer_address"));
        assertEquals("C", SpUtils.getString("sp_printer_type"));
        // Checked right after the tap, with no wait: choosing the Bluetooth printer closes the
        // screen synchronously.
        assertTrue(printers.isFinishing());
    }

    @Test
    public void addACloudPrinterAndPrintATest() {
        SettingsPrinterActivity printers = printers();
        click(printers, R.id.tv_print_cloud_setting);
        PrintCloudSettingActivity list = follow(printers, PrintCloudSettingActivity.class);
        click(list, R.id.tv_add);
        PrinterCloudAddActivity add = follow(list, PrinterCloudAddActivity.class);
        click(add, R.id.ll_model_type);
        // This dialog's list sits under `ll_content`, not `dialog_content` as in the settings
        // screen's model dialog.
        clickText(ShadowDialog.getLatestDialog().findViewById(R.id.ll_content), "芯烨云打印机");
        type(add, R.id.et_printer_name, "前台打印机");
        type(add, R.id.et_device_no, "XP-002");
        click(add, R.id.ll_shop);
        ShopListActivity shops = follow(add, ShopListActivity.class);
        waitFor("the shops", () -> find(root(shops), "一号档口") != null);
        clickText(root(shops), "一号档口");
        // Hands the shop screen's result back to the add screen, which is how the chosen shop
        // reaches the form.
        returnResult(shops, add);
        click(add, R.id.tv_save);
        // Saving is asynchronous, so the test polls the stub store for the new device number.
        waitFor("the printer stored", () -> db().find("cloud_printer", "device_no", "XP-002") != null);
        JsonObject printer = db().find("cloud_printer", "device_no", "XP-002");
        assertEquals("6", Store.s(printer, "model_type"));
        assertEquals("1", Store.s(printer, "shop_id"));

        click(dialog(add, "printerCloudAddSuccessDialog"), R.id.tv_left);
        assertTrue(add.isFinishing());
        // Resumes the list by hand; the wait below relies on the list reloading when it resumes.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor("the printer listed", () -> find(root(list), "前台打印机") != null);
        View row = find(root(list), "前台打印机");
        // Walks up from the name's text view to the row, the direct child of the `RecyclerView`,
        // so the test button found next belongs to this printer's row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_print_test).performClick();
        // Runs the work the click posted to the main looper before polling for the test page.
        shadowOf(Looper.getMainLooper()).idle();
        // A test page shows up as a `cloud_print` record carrying the printer's device number.
        waitFor("the test page sent", () -> db().find("cloud_print", "device_no", "XP-002") != null);
    }

    @Test
    public void renameAndHidePrintFields() {
        MyActivity my = my();
        click(my, R.id.stv_print_settings);
        PrintfSettingsActivity settings = follow(my, PrintfSettingsActivity.class);
        click(settings, R.id.tv_sale_order_setting);
        SaleOrderPrintSettingActivity fields = follow(settings, SaleOrderPrintSettingActivity.class);
        // The field list loads asynchronously; `客户` is one of its rows.
        waitFor("the print fields", () -> find(root(fields), "客户") != null);
        clickText(root(fields), "客户");
        // The rename dialog is looked up under the name `dialog` on the fields screen.
        View dialog = dialog(fields, "dialog");
        ((TextView) dialog.findViewById(R.id.et_name)).setText("买家");
        dialog.findViewById(R.id.rb_font_large).performClick();
        click(dialog, R.id.tv_right);
        // A renamed field is listed as its new name followed by the original one in full-width
        // parentheses.
        waitFor("the new name", () -> find(root(fields), "买家（客户）") != null);
        View plate = find(root(fields), "车牌");
        ((CheckBox) ((View) plate.getParent()).findViewById(R.id.cb_field_show)).setChecked(false);
        click(fields, R.id.tv_save);
        waitFor("the template saved", fields::isFinishing);

        // The saved template is the first `print_set` record; its first list entry holds a
        // `detail` array, where the customer is entry 0 and the plate entry 3.
        JsonObject head = db().table("print_set").get(0).getAsJsonArray("list").get(0).getAsJsonObject();
        JsonObject customer = head.getAsJsonArray("detail").get(0).getAsJsonObject();
        assertEquals("买家", Store.s(customer, "diy_field_name"));
        assertEquals("1", Store.s(customer, "print_font"));
        assertEquals("0", Store.s(head.getAsJsonArray("detail").get(3).getAsJsonObject(), "show_state"));
    }

    /** A printer on the anti-loss protocol: each packet it is sent is acknowledged (done, online) under the packet's own number. */
    static class AckingPrinter extends Transport {
        /**
         * Acknowledgements built by `write`, read back first-in first-out by `readBlocking`.
         */
        final ArrayDeque<byte[]> acks = new ArrayDeque<>();
        Runnable meanwhile;   // what goes on elsewhere while the next acknowledgement is on its way

        /**
         * The remaining transport calls are stubs: the link is always open, permitted and reports
         * status 1, and `send` goes through `write`.
         */
        @Override public boolean open() { return true; }
        @Override public boolean close() { return true; }
        @Override public int read(byte[] data) { return 0; }
        @Override public int send(byte[] data, int size) { return write(data); }
        @Override public void setRetryCount(int count) { }
        @Override public int getStatus() { return 1; }
        @Override public boolean hasPermission() { return true; }

        /**
         * Builds an 11-byte acknowledgement: two header bytes, the sent packet's own number from
         * its byte 2, four fixed bytes, then a CRC32 of those first 7 bytes. The packet must be at
         * least 3 bytes long. It reports every byte as sent.
         */
        @Override
        public int write(byte[] packet) {
            byte[] ack = {0x1A, 0x18, packet[2], 6, 0, 0, 1, 0, 0, 0, 0};
            CRC32 crc = new CRC32();
            crc.update(ack, 0, 7);
            for (int i = 0; i < 4; i++) {
                // Stores the checksum low byte first: i = 0 puts the lowest 8 bits at index 7, i =
                // 3 puts the highest at index 10.
                ack[7 + i] = (byte) (crc.getValue() >> (8 * i));
            }
            acks.add(ack);
            return packet.length;
        }

        @Override
        public int readBlocking(byte[] data, boolean blocking) {
            // Clears `meanwhile` before running it, so the interleaved action happens once even
            // though the other side keeps reading.
            Runnable r = meanwhile;
            meanwhile = null;
            if (r != null) {
                r.run();
            }
            byte[] ack = acks.poll();
            // -1 tells the reader there is nothing to read. `data` must hold at least 11 bytes.
            if (ack == null) {
                return -1;
            }
            System.arraycopy(ack, 0, data, 0, ack.length);
            return ack.length;
        }
    }

    @Test
    public void twoPrintersPrintingAtOnceEachTakeTheirOwnAcknowledgement() {
        // Two transports, so each connection has its own acknowledgement queue.
        AckingPrinter kitchen = new AckingPrinter();
        AckingPrinter counter = new AckingPrinter();
        PrintCommand toKitchen = new PrintCommand(VAR.TransType.TRANS_WIFI, "127.0.0.1:9100");
        PrintCommand toCounter = new PrintCommand(VAR.TransType.TRANS_WIFI, "127.0.0.1:9101");
        toKitchen.setTransport(kitchen);
        toCounter.setTransport(counter);
        assertTrue(toKitchen.openConnection(true) && toCounter.openConnection(true));
        byte[] slip = "1 x apples\n".getBytes();
        // A one-element array, because the lambda cannot assign a local variable but must pass
        // back the other thread's result.
        int[] counterSent = new int[1];
        // while the kitchen's acknowledgement is on its way, the counter's slip goes out on another thread
        kitchen.meanwhile = () -> {
            Thread other = new Thread(() -> counterSent[0] = toCounter.sendData(slip, 512, 0));
            other.start();
            try {
                // Joining keeps the counter's whole send, acknowledgement read included, inside
                // the kitchen's wait for its own acknowledgement.
                other.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        };
        // Both sends must report the full slip length, which shows that each took the
        // acknowledgement for its own packet.
        assertEquals(slip.length, toKitchen.sendData(slip, 512, 0));
        assertEquals(slip.length, counterSent[0]);
    }

    @Test
    public void theNarrowReceiptsSeparatorFitsItsLine() {
        // The narrow receipt's separator is a single line of dashes ending in a newline.
        assertEquals("--------------------------------\n", new PrintUtils_2().appendDottedLine().toString());
    }

    /**
     * EventBus subscriber, found by its `onEvent` method, that collects the content of each scan
     * result in arrival order.
     */
    public static class Scans {
        final List<String> codes = new ArrayList<>();

        public void onEvent(UartResult scan) {
            codes.add(scan.getContent());
        }
    }

    @Test
    public void aClosedScannerLinkSendsNoMoreScans() {
        MainActivity main = loginAsOwner();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Stores a scanner address before `initBluetooth` runs.
        SpUtils.put("sp_bluetooth_address", "00:11:22:33:44:55");
        UartManager scanner = new UartManager(main);
        scanner.initBluetooth();
        // The link the manager just opened, used to simulate incoming scans.
        Uart link = UartFactory.lastUart;
        Scans scans = new Scans();
        EventBus.getDefault().register(scans);
        try {
            link.receive("6901234567890");
            // Gives the scan's delivery to subscribers 600 ms of main-looper time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            scanner.close();   // as the home screen does when it goes
            link.receive("6901234567891");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Only the scan received before `close()` reached the subscriber.
            assertEquals(Collections.singletonList("6901234567890"), scans.codes);
        } finally {
            // Unregisters even on failure, so this subscriber does not stay on the shared default
            // bus for later tests.
            EventBus.getDefault().unregister(scans);
        }
    }
}
