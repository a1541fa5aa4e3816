/*
 * Robolectric tests of sales returns: a return made from the goods list, a return against a sale
 * from the sale's detail, the return history list, revoking a return from its detail, and the box
 * picker on a return's detail. Tests seed the stub store through `storedReturn`, reach screens
 * through `home()` or `openHistory()`, fill amounts and press the app's number keyboard through
 * `press`, and check `sell_return` rows and stock read back by `onHand`. Each screen test starts
 * from a fresh owner login with the main warehouse set as the global warehouse.
 */
package cn.solsarex.android.saas.sales_only.ui.module.returnx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.List;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.home.PlasticBoxListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesReturnCashierDialog;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;
import stub.server.Store;
import stub.server.StubServer;

/** A return made from the goods list (销售退货), the return history (退货历史), a return's detail. */
@Config(qualifiers = "w411dp-h2000dp")
public class ReturnJobsTest extends AppTestBase {

    /** A stored return of two cases of bananas to 张记果行 by the owner, today, not paid back. */
    private static JsonObject storedReturn(String customId, String customName) {
        // One product line: 2 packages, weight 60, price 3.00, amount 6.00, matching the return's
        // totals.
        JsonArray products = new JsonArray();
        products.add(Store.obj("id", db().newId(), "product_id", "2", "name", "香蕉", "is_fixed", "1", "package", "2",
                "weight", "60", "price", "3.00", "amount", "6.00", "batch_number", "B0301", "sell_id", "0"));
        // Keyed by `return_id`; the returned object is the stored record itself. Tests then watch
        // it for changes the app makes, such as the revoke in `returnIsRevokedFromItsDetail`.
        JsonObject o = db().insert("sell_return", "return_id", Store.obj("company_id", "1", "shop_id", "1",
                "order_no", db().orderNo("XT"), "sell_id", "0", "custom_id", customId, "custom_name", customName,
                "warehouse_id", "1", "warehouse_name", "主仓", "tdate", Store.today(), "state", "0",
                "total_package", "2", "total_weight", "60.00", "total_amount", "6.00", "paid_amount", "0.00",
                "owed_amount", "6.00", "account_id", "0", "account_name", "赊账", "pay_state", "3",
                "pay_state_text", "未退款", "create_user_id", "1", "create_user_name", "陈老板"));
        // Added after the insert on the same object, so the stored return carries its products.
        o.add("products", products);
        return o;
    }

    private static MainActivity home() {
        MainActivity main = loginAsOwner();
        // The global warehouse is set before any goods screen opens.
        SpUtils.put("sp_global_warehouse_id", "1");
        SpUtils.put("sp_global_warehouse_name", "主仓");
        // Waits until the app has recorded the counter as working after login, then until the home
        // grid shows its return tile.
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        waitFor("the grid", () -> find(root(main), "销售退货") != null);
        return main;
    }

    private static SalesReturnOrderListActivity openHistory() {
        MainActivity main = home();
        clickText(root(main), "退货历史");
        return follow(main, SalesReturnOrderListActivity.class);
    }

    /** Presses a key of the app's own number keyboard (a KeyboardView). */
    private static void press(View keyboard, int code) throws Exception {
        // `getOnKeyboardActionListener` is not public, so it is reached by reflection and the
        // listener is called directly instead of touching a key.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(keyboard)).onKey(code, null);
        // Runs the work the key posts to the main looper before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int onHand(String productId) {
        // Reads the first `stock` row for the product and truncates its quantity to an int. It
        // throws if no such row exists.
        return Store.dec(db().where("stock", s -> productId.equals(Store.s(s, "product_id"))).get(0), "quantity").intValue();
    }

    @Test
    public void returnWithoutAnOrderIsSavedAndTheGoodsComeBack() throws Exception {
        int before = onHand("2");
        // A live view of the table: its size grows when the app stores a return, which the wait
        // below relies on.
        List<JsonObject> returns = db().table("sell_return");
        int stored = returns.size();
        MainActivity main = home();
        clickText(root(main), "销售退货");
        SalesReturnGoodListActivity goods = follow(main, SalesReturnGoodListActivity.class);
        // the goods grid fills from the search box
        type(goods, R.id.et_search, "香蕉");
        View grid = goods.findViewById(R.id.recycler_view);
        waitFor("the goods of 主仓", () -> find(grid, "香蕉") != null);
        clickText(grid, "香蕉");
        ((EditText) goods.findViewById(R.id.et_number)).setText("2");
        ((EditText) goods.findViewById(R.id.et_total)).setText("6");
        press(goods.findViewById(R.id.keyboard_view), KeyboardHelper_Base.KEYCODE_DONE);
        waitFor("the cart", () -> goods.findViewById(R.id.rl_save).isShown());

        click(goods, R.id.rl_save);
        // Picks the cashier dialog out of all shown dialogs by type; `get()` fails the test if it
        // never appeared.
        Dialog cashier = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof SalesReturnCashierDialog).findFirst().get();
        View pay = cashier.getWindow().getDecorView();
        waitFor("the accounts", () -> find(pay, "现金") != null);
        clickText(pay, "现金");
        click(pay, R.id.tv_submit);
        waitFor("the stored return", () -> returns.size() == stored + 1);
        JsonObject o = returns.get(stored);
        assertEquals("0", Store.s(o, "state"));
        assertEquals("2", Store.s(o.getAsJsonArray("products").get(0).getAsJsonObject(), "package"));
        assertEquals("6.00", Store.s(o, "total_amount"));
        // Returning 2 packages adds 2 to the bananas' stock.
        assertEquals(before + 2, onHand("2"));
    }

    @Test
    public void goodsOfASaleAreReturnedAgainstIt() throws Exception {
        int before = onHand("2");
        MainActivity main = home();
        // 5 pieces of bananas sold from the single-goods keyboard of 销售开单
        clickText(root(main), "销售开单");
        GoodsListActivityNew sale = follow(main, GoodsListActivityNew.class);
        click(sale, R.id.tv_good_single);
        waitFor("the goods", () -> find(root(sale), "香蕉") != null);
        clickText(root(sale), "香蕉");
        // The character `'5'` is passed as its key code, as the digit keys use.
        press(sale.findViewById(R.id.keyboard_view), '5');
        press(sale.findViewById(R.id.keyboard_view), KeyboardHelper_Base.KEYCODE_DONE);
        SalesDetailActivity sold = follow(sale, SalesDetailActivity.class);
        waitFor("the sold order", () -> !db().table("sell").isEmpty() && find(root(sold), "香蕉") != null);
        JsonObject sell = db().table("sell").get(0);
        JsonObject line = sell.getAsJsonArray("products").get(0).getAsJsonObject();

        click(sold, R.id.btn_operate);
        // The operate button opens a popup window; its `退货` item starts the return against this
        // sale.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "退货");
        SalesReturnOrderActivity back = follow(sold, SalesReturnOrderActivity.class);
        ListView goods = back.findViewById(R.id.goodsListView);
        // Before any edit, the sale's row shows nothing returned.
        assertNotNull(find(goods, "退货数量：0件"));
        // Clicking the first row selects it for editing; the 5 sold pieces are the most that can
        // be returned.
        goods.performItemClick(goods.getChildAt(0), 0, 0);
        assertNotNull(find(root(back), "可退数量：5件"));
        ((EditText) back.findViewById(R.id.et_number)).setText("2");
        ((EditText) back.findViewById(R.id.et_total)).setText("6");
        press(back.findViewById(R.id.keyboard_view), KeyboardHelper_Base.KEYCODE_DONE);
        assertNotNull(find(goods, "退货数量：2件"));
        // Nothing is paid back now.
        type(back, R.id.et_paid_amount, "0");
        click(back, R.id.tv_return_goods);
        SalesReturnOrderDetailActivity detail = follow(back, SalesReturnOrderDetailActivity.class);

        JsonObject o = db().table("sell_return").stream().filter(r -> Store.s(sell, "sell_id").equals(Store.s(r, "sell_id")))
                .findFirst().get();
        assertEquals("0", Store.s(o, "state"));
        // The sale line's returnable count drops from 5 to 3 after 2 are returned.
        assertEquals("3", Store.s(line, "max_return_package"));
        // Stock ends 3 lower than at the start: 5 sold, 2 returned.
        assertEquals(before - 3, onHand("2"));
        // the return printed on the Bluetooth receipt printer
        ByteArrayOutputStream printed = bluetoothPrinter();
        waitFor("the loaded return", () -> find(root(detail), "香蕉") != null);
        click(detail, R.id.btn_print);
        // its goods row (under 退货数量) reads 2件
        waitFor("the printed return", () -> new String(printed.toByteArray(), Charset.forName("GBK")).matches("(?s).*\\n +2件 .*"));
    }

    @Test
    public void returnsAreListedAndOpen() {
        // Seeds a return for a customer other than the one logged in, which the history still
        // lists.
        storedReturn("2", "刘家超市");
        SalesReturnOrderListActivity list = openHistory();
        waitFor("the return in the list", () -> find(root(list), "刘家超市") != null);
        clickText(root(list), "刘家超市");
        SalesReturnOrderDetailActivity detail = follow(list, SalesReturnOrderDetailActivity.class);
        waitFor("the return's goods", () -> find(root(detail), "香蕉") != null);
    }

    @Test
    public void returnIsRevokedFromItsDetail() {
        JsonObject o = storedReturn("1", "张记果行");
        SalesReturnOrderListActivity list = openHistory();
        waitFor("the return in the list", () -> find(root(list), "张记果行") != null);
        clickText(root(list), "张记果行");
        SalesReturnOrderDetailActivity detail = follow(list, SalesReturnOrderDetailActivity.class);
        waitFor("the loaded return", () -> find(root(detail), "香蕉") != null && detail.findViewById(R.id.btn_revoke).isShown());
        // printed on the shop's cloud printer first
        SpUtils.put("sp_printer_type", "E");
        SpUtils.put("sp_cloud_printer_id", "CP-01");
        // The job count before printing, so the new job is the one at this index.
        int printed = db().table("cloud_print").size();
        click(detail, R.id.btn_print);
        waitFor("the print job", () -> db().table("cloud_print").size() == printed + 1);
        JsonObject job = db().table("cloud_print").get(printed);
        // The job goes to the cloud printer id from the preferences and refers to this return by
        // its `return_id`.
        assertEquals("CP-01", Store.s(job, "device_id"));
        assertEquals(Store.s(o, "return_id"), Store.s(job, "ref_id"));

        clickText(root(detail), "撤销");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The app sets state 7 on the same stored record that `storedReturn` returned.
        waitFor("the revoked return", () -> "7".equals(Store.s(o, "state")));
        waitFor("the revoke button gone", () -> !detail.findViewById(R.id.btn_revoke).isShown());
        assertEquals("7", Store.s(o, "state"));
    }

    @Test
    public void boxPickerLeftWithoutAChoiceKeepsTheBoxes() {
        JsonObject o = storedReturn("1", "张记果行");
        JsonArray boxes = new JsonArray();
        // One box line on the seeded return: 2 red crates with a 10.00 deposit.
        boxes.add(Store.obj("material_id", "1", "name", "红胶筐", "return_count", "2", "return_deposit", "10.00"));
        o.add("materials", boxes);
        SalesReturnOrderListActivity list = openHistory();
        waitFor("the return in the list", () -> find(root(list), "张记果行") != null);
        clickText(root(list), "张记果行");
        SalesReturnOrderDetailActivity detail = follow(list, SalesReturnOrderDetailActivity.class);
        // The adapter is read once and checked again after the picker returns.
        RecyclerView.Adapter<?> shown = ((RecyclerView) detail.findViewById(R.id.rcy_box)).getAdapter();
        waitFor("the return's box", () -> shown.getItemCount() == 1);
        click(detail, R.id.tv_box_add);
        PlasticBoxListActivity picker = follow(detail, PlasticBoxListActivity.class);
        // Leaves the picker without choosing, then delivers its result back to the detail screen,
        // which must keep its single box.
        picker.onBackPressed();
        returnResult(picker, detail);
        assertEquals(1, shown.getItemCount());
    }
}
