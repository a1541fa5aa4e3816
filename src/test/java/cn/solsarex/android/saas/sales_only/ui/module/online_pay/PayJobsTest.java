/*
 * Robolectric tests for taking money: online payment by scanning the customer's code, the
 * online-pay application page, pairing a Bluetooth barcode scanner, cash and POS card receipts,
 * and the rounding of POS amounts. Sales to pay are inserted with owedSale(), and most screens are
 * built directly with Robolectric from an intent that carries the sale. receipts() and posAmount()
 * work together: one opens the receipts screen, the other pushes one card payment to the terminal
 * service and returns the amount it was asked for, in fen. Results are checked on the sale's
 * JsonObject, and the assertions expect the server's changes to show up in that same object.
 */
package cn.solsarex.android.saas.sales_only.ui.module.online_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.itonsoft.uart.UartFactory;
import com.icbc.smartpos.transservice.aidl.ITransService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.ListBean;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.NewAccountListMultipleActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.SalesOrderReceiptListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.SalesOrderReceiptsActivity;
import cn.solsarex.android.saas.sales_only.ui.module.my.MyActivity;
import cn.solsarex.android.saas.sales_only.web.AndroidtoJs;
import stub.server.Store;
import stub.server.StubServer;

/** Taking money online, by scanner and on the POS terminal. */
public class PayJobsTest extends AppTestBase {

    /** A sold order of 100.00 that the customer still owes. */
    static JsonObject owedSale() {
        // Inserts an unpaid sale of 100.00 with nothing received. The returned object is the one
        // that later assertions read owed_amount from.
        return db().insert("sell", "sell_id", Store.obj("company_id", "1", "shop_id", "1", "order_no", "XS-TEST", "state", "0",
                "custom_id", "1", "custom_name", "张记果行", "total_amount", "100.00", "received_amount", "0.00", "owed_amount", "100.00"));
    }

    @Test
    public void scanTheCustomersCodeAndWaitForThePayment() {
        // Online pay is switched on for the company before login, so the pay screen gets its pay
        // types.
        db().find("company", "company_id", "1").addProperty("is_open_online_pay", "1");
        loginAsOwner();
        JsonObject sell = owedSale();
        SpUtils.put("sp_is_camera_permission_agree", true);
        grant(Manifest.permission.CAMERA);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanPayActivity.class)
                .putExtra("sellId", Store.s(sell, "sell_id")).putExtra("totalAmount", "100").putExtra("orderType", 1);
        ScanPayActivity pay = Robolectric.buildActivity(ScanPayActivity.class, intent).setup().get();
        RadioButton wx = pay.findViewById(R.id.rb_wx_pay);
        waitFor("the shop's pay types", wx::isShown);
        wx.performClick();
        // With the chosen pay type a 0.60 service amount is added, so the screen shows and charges
        // 100 + 0.60 = ¥100.6.
        assertEquals("¥100.6", ((TextView) pay.findViewById(R.id.tv_amount)).getText().toString());
        ((ZBarView) pay.findViewById(R.id.z_bar)).deliver("134512345678901234");
        waitFor("the payment asked", () -> !db().table("online_pay").isEmpty());
        JsonObject payment = db().table("online_pay").get(0);
        assertEquals("134512345678901234", Store.s(payment, "auth_code"));
        assertEquals("0.60", Store.s(payment, "total_service_amount"));

        // After the looper runs, the sale still owes 100.00, because nothing is received until the
        // payment row is marked paid.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("100.00", Store.s(sell, "owed_amount"));
        StubServer.markPaid("online_pay", "pay_id", Store.s(payment, "pay_id"));
        Intent status = started(pay, PayStatusActivity.class);
        // The status screen receives the total, service amount included, as a string; it is
        // compared as a number within 0.001.
        assertEquals(100.6, Double.parseDouble(status.getStringExtra("totalAmount")), 0.001);
        assertEquals("0.00", Store.s(sell, "owed_amount"));
    }

    @Test
    public void theApplyPageLeadsToTheApplication() {
        MainActivity main = loginAsOwner();
        click(main, R.id.iv_user);
        MyActivity my = follow(main, MyActivity.class);
        click(my, R.id.tv_open_online_pay);
        ScanPayApplyActivity intro = follow(my, ScanPayApplyActivity.class);
        ShadowWebView web = Shadow.extract(intro.findViewById(R.id.web_view));
        // The intro page is a web view, and apply() is called directly on the bridge object. It
        // starts the application screen with a url under /applyStore/introduce.
        assertTrue(web.getLastLoadedUrl().endsWith("/lakala/advertisement"));
        new AndroidtoJs(intro, intro.findViewById(R.id.web_view)).apply();
        Intent apply = started(intro, ScanPayApplyActivity.class);
        assertTrue(apply.getStringExtra("url").contains("/applyStore/introduce"));
    }

    @Test
    public void connectABluetoothScanner() {
        MainActivity main = loginAsOwner();
        ShadowBluetoothAdapter bt = shadowOf(BluetoothAdapter.getDefaultAdapter());
        // The adapter is enabled, location is granted and the scanner is bonded, all before the
        // connect screen opens.
        bt.setEnabled(true);
        grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothDevice scanner = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(scanner).setName("扫码枪");
        bt.setBondedDevices(Collections.singleton(scanner));

        click(main, R.id.iv_user);
        MyActivity my = follow(main, MyActivity.class);
        click(my, R.id.stv_uart_connect);
        BarcodeScannerConnectActivity connect = follow(my, BarcodeScannerConnectActivity.class);
        // The found broadcast goes to the connect screen, and the looper runs so its receiver
        // lists the device by name.
        connect.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, scanner));
        shadowOf(Looper.getMainLooper()).idle();
        clickText(connect.getWindow().getDecorView(), "扫码枪");
        // Choosing the device saves its address and closes the screen.
        assertEquals("00:11:22:33:44:55", SpUtils.getString("sp_bluetooth_address"));
        assertTrue(connect.isFinishing());
        // The home screen's UART manager links up with the saved scanner.
        assertEquals("00:11:22:33:44:55", UartFactory.lastUart.getConnectedDevice().getAddress());
    }

    @Test
    public void takeCashAndTryThePosTerminal() {
        loginAsOwner();
        JsonObject sell = owedSale();
        SalesOrderReceiptsActivity receipts = receipts(sell);
        // 120 is more than the 100.00 owed, and the test expects no sell_charge row from
        // confirming it.
        type(receipts, R.id.et_amount, "120");
        find(receipts.getWindow().getDecorView(), "现金").performClick();
        click(receipts, R.id.btn_confirm);
        assertTrue(db().table("sell_charge").isEmpty());

        // 30 is taken in cash: 100.00 − 30 = 70.00 still owed.
        type(receipts, R.id.et_amount, "30");
        click(receipts, R.id.btn_confirm);
        waitFor("the cash taken", () -> "70.00".equals(Store.s(sell, "owed_amount")));

        // A card payment on the terminal: the stand-in terminal answers unpaid, nothing is received.
        assertEquals(2000L, posAmount(receipts, "20"));
        // The request for 20 was 2000 fen, and the owed 70.00 stays unchanged.
        assertEquals("70.00", Store.s(sell, "owed_amount"));

        // The order's receipt log (收款流水, no caller either) lists the cash taken.
        SalesOrderReceiptListActivity log = Robolectric.buildActivity(SalesOrderReceiptListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SalesOrderReceiptListActivity.class)
                        .putExtra(SalesOrderReceiptListActivity.EXTRA_ID, Store.s(sell, "sell_id"))).setup().get();
        // The log is built with the sale id in EXTRA_ID and must list the 30.00 cash receipt.
        waitFor("the cash in the log", () -> find(log.getWindow().getDecorView(), "¥30.00") != null);

        // The POS accounts' picker (账户列表, no caller) hands back the accounts with what was typed for them.
        NewAccountListMultipleActivity accounts = Robolectric.buildActivity(NewAccountListMultipleActivity.class).setup().get();
        waitFor("the accounts", () -> find(accounts.getWindow().getDecorView(), "现金") != null);
        View cash = find(accounts.getWindow().getDecorView(), "现金");
        ((TextView) ((View) cash.getParent()).findViewById(R.id.et_price)).setText("20");
        clickText(accounts.getWindow().getDecorView(), "提交");
        // The picker returns the accounts as a serializable ListBean under "account", and its
        // first product holds the typed price.
        ListBean chosen = (ListBean) shadowOf(accounts).getResultIntent().getSerializableExtra("account");
        assertEquals("20", chosen.getProducts().get(0).getPrice());
    }

    @Test
    public void posTerminalIsChargedTheAmountRoundedToFen() {
        loginAsOwner();
        // 1.13 must give 113 fen. As a double, 1.13 × 100 comes out just below 113, so a
        // truncating conversion would give 112.
        assertEquals(113L, posAmount(receipts(owedSale()), "1.13"));
    }

    /** The receipts screen (收款) for a sale that owes 100.00, once its accounts are listed. */
    private static SalesOrderReceiptsActivity receipts(JsonObject sell) {
        // The screen gets the order through the intent. Its owed_amount is therefore set here to
        // the same 100.00 as owedSale().
        SalesOrder order = new SalesOrder();
        order.setSell_id(Store.s(sell, "sell_id"));
        order.setOwed_amount("100.00");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalesOrderReceiptsActivity.class).putExtra("salesOrder", order);
        SalesOrderReceiptsActivity receipts = Robolectric.buildActivity(SalesOrderReceiptsActivity.class, intent).setup().get();
        // The accounts load after a delay, and 现金 appearing means the list is ready.
        waitFor("the accounts", () -> find(receipts.getWindow().getDecorView(), "现金") != null);
        return receipts;
    }

    /** Takes amount by card on the bank account's POS terminal; gives the fen the terminal was asked for. */
    private static long posAmount(SalesOrderReceiptsActivity receipts, String amount) {
        // Clears the requests the terminal service has recorded, so index 0 is this call's
        // request.
        ITransService.Stub.REQUESTS.clear();
        // Selects the bank account tied to the POS terminal and confirms the amount. A
        // MaterialDialog then asks which kind of receipt to take.
        find(receipts.getWindow().getDecorView(), "农商银行").performClick();
        type(receipts, R.id.et_amount, amount);
        click(receipts, R.id.btn_confirm);
        MaterialDialog kind = (MaterialDialog) ShadowDialog.getLatestDialog();
        clickText(kind.getView(), "POS刷卡");
        waitFor("the terminal", () -> !ITransService.Stub.REQUESTS.isEmpty());
        // The third recorded argument is a Bundle whose AMOUNT is in fen; for example, 20 gives
        // 2000.
        return ((android.os.Bundle) ITransService.Stub.REQUESTS.get(0)[2]).getLong("AMOUNT");
    }
}
