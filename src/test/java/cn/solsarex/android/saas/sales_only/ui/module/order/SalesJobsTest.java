/*
 * Robolectric tests, run at a fixed 360×800 dp screen, cover billing, the sales history and what
 * the sales order detail offers. Orders are either made through the UI (home, then 销售开单, then the
 * goods picker and its number keyboard, then the order screen) or put straight into the stub store
 * by sell() and opened with detail(). The objects db() returns are the stored records themselves,
 * so a test can poll a held order for changes the server makes, such as state, share_num or the
 * edited lines. Helpers press the custom keyboard through its listener, look up shown views,
 * popups and dialogs, and search the bytes sent to the printer.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.CustomerListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.customer.ProductHistoryPriceActivity;
import cn.solsarex.android.saas.sales_only.ui.module.my.MyActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew;
import cn.solsarex.android.saas.sales_only.ui.module.printf.PrintfSettingsActivity;
import cn.solsarex.android.saas.sales_only.ui.module.printf.SaleOrderPrintSettingActivity;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;
import stub.server.Store;
import stub.server.StubServer;

/** Billing, the sales history and what the order detail offers. */
@Config(qualifiers = "w360dp-h800dp")
public class SalesJobsTest extends AppTestBase {

    /**
     * Keeps only company 1's rows of the store's sell table, which are the orders the owner's
     * screens create.
     */
    private static List<JsonObject> sells() {
        return db().where("sell", o -> "1".equals(Store.s(o, "company_id")));
    }

    /** The home screen of the owner, with the counter open and 主仓 as the default warehouse. */
    private static MainActivity home() {
        // Billing needs the counter open, so the test waits for sp_working before setting
        // warehouse "1", the 主仓 that sell() also uses.
        MainActivity main = loginAsOwner();
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        SpUtils.put("sp_global_warehouse_id", "1");
        // The function grid loads asynchronously. Its 销售开单 entry is what the billing tests click.
        waitFor("the function grid", () -> find(main.getWindow().getDecorView(), "销售开单") != null);
        return main;
    }

    /** Presses keys on the number keyboard shown under root: digits, '>' for next, then done. */
    private static void keys(View root, String digits) {
        // Takes the first shown KeyboardView in depth-first order, so a hidden keyboard elsewhere
        // in the tree is ignored.
        KeyboardView kb = first(root, KeyboardView.class);
        assertNotNull("no keyboard", kb);
        // The listener getter on KeyboardView is protected, so it is called reflectively and the
        // keys are fed to the listener directly.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(kb, "getOnKeyboardActionListener");
        for (char c : digits.toCharArray()) {
            // A digit goes as its char value, so '2' is sent as 50, and '>' becomes KEYCODE_NEXT.
            // "10>200" sends 49, 48, NEXT, 50, 48, 48 and then DONE.
            int code = c == '>' ? KeyboardHelper_Base.KEYCODE_NEXT : c;
            keys.onKey(code, new int[]{code});
        }
        // DONE is always sent last, then the main looper is idled so the work it posts runs before
        // the caller checks anything.
        keys.onKey(KeyboardHelper_Base.KEYCODE_DONE, new int[]{KeyboardHelper_Base.KEYCODE_DONE});
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth-first, parent before children, and returns the first view of the type that is
     * shown. A hidden match that is a ViewGroup still has its children searched, and the result is
     * null when nothing matches.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + (v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : "") + t + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    private static String text(android.app.Activity a, int id) {
        return text(a.findViewById(id));
    }

    /**
     * Returns an empty string for a null view or a non-TextView, so comparisons in waitFor never
     * throw while a screen is loading.
     */
    private static String text(View v) {
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    @Test
    public void standardSaleIsSavedAndShown() {
        MainActivity main = home();
        // "10>200" enters 10 pieces, moves to the next field and enters 200 kg, the same order of
        // fields as the "2>40" sale below.
        GoodsListActivityNew goods = applesInCart(main, "10>200");
        click(goods, R.id.tv_confirm);

        SalesOrderActivityNew order = follow(goods, SalesOrderActivityNew.class);
        // Customer id "1" is what the saved order's custom_id must then hold.
        chooseCustomer(order, "张记", "张记果行", "1");
        click(order, R.id.tv_save);

        SalesDetailActivity detail = follow(order, SalesDetailActivity.class);
        // The save reaches the server asynchronously, so the test polls the table rather than
        // reading it at once.
        waitFor("the saved order", () -> sells().size() == 1);
        JsonObject sell = sells().get(0);
        assertEquals("1", Store.s(sell, "custom_id"));
        assertEquals("红富士苹果", Store.s(sell, "product_name"));
        waitFor("the detail", () -> "张记果行".equals(text(detail, R.id.tv_customer_name)));
    }

    /** A stored order as the sales screens left it: one line of 红富士苹果, today, in 主仓. */
    private static JsonObject sell(String state, String customId, String customName, String total) {
        // The line keeps 2 pieces, 40 kg at 4.50, while amount and the order totals take the total
        // passed in, not a figure worked out from the line.
        JsonObject line = Store.obj("id", db().newId(), "product_id", "1", "name", "红富士苹果", "define_name", "红富士苹果", "is_fixed", "0", "package", "2",
                "weight", "40", "tare", "0", "price", "4.50", "before_price", "4.50", "amount", total, "batch_number", "B0301");
        JsonArray lines = new JsonArray();
        lines.add(line);
        // Nothing is received, so owed_amount and total_owed_amount both equal the total. order_no
        // comes from the store's XS sequence.
        JsonObject o = Store.obj("company_id", "1", "shop_id", "1", "order_no", db().orderNo("XS"), "trace_no", "0001",
                "state", state, "custom_id", customId, "custom_name", customName, "warehouse_id", "1", "warehouse_name", "主仓",
                "tdate", Store.today(), "total_amount", total, "received_amount", "0.00", "owed_amount", total,
                "total_owed_amount", total, "product_name", "红富士苹果", "sell_user_id", "1", "sell_user_name", "陈老板",
                "create_user_id", "1", "return_log", "0", "account_name", "赊账", "moreAccountFlag", "0", "floor_amount", "0");
        o.add("products", lines);
        // Returns the stored record, keyed by its new sell_id, so later server changes show on it.
        return db().insert("sell", "sell_id", o);
    }

    private static SalesDetailActivity detail(JsonObject sell) {
        // The detail finds the order through the object_id extra. It counts as loaded once the
        // customer name from the record is shown.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SalesDetailActivity.class).putExtra("object_id", Store.s(sell, "sell_id"));
        SalesDetailActivity d = Robolectric.buildActivity(SalesDetailActivity.class, i).setup().get();
        waitFor("the detail", () -> Store.s(sell, "custom_name").equals(text(d, R.id.tv_customer_name)));
        return d;
    }

    private static View popup() {
        // Returns the content of the most recent popup window the app showed, such as the operate
        // or more menu.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Presses the positive button of the latest MaterialDialog, then idles the main looper so the
     * request it posts is sent.
     */
    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void historyListsAndSearchesTheOrders() {
        sell("10", "1", "张记果行", "180.00");
        sell("10", "2", "刘家超市", "90.00");
        MainActivity main = home();
        clickText(main.getWindow().getDecorView(), "销售历史");
        SalesOrderListActivity list = follow(main, SalesOrderListActivity.class);
        View root = list.getWindow().getDecorView();
        waitFor("both orders", () -> find(root, "张记果行") != null && find(root, "刘家超市") != null);
        // Typing filters the list, so only the order whose customer matches "刘家" stays.
        type(list, R.id.et_search, "刘家");
        waitFor("the search", () -> find(root, "张记果行") == null && find(root, "刘家超市") != null);
        clickText(root, "刘家超市");
        SalesDetailActivity detail = follow(list, SalesDetailActivity.class);
        waitFor("the detail", () -> "刘家超市".equals(text(detail, R.id.tv_customer_name)));
    }

    @Test
    public void filterScreenNarrowsTheListToACustomer() {
        sell("10", "1", "张记果行", "180.00");
        sell("10", "2", "刘家超市", "90.00");
        MainActivity main = home();
        clickText(main.getWindow().getDecorView(), "销售历史");
        // The list is built with a controller from the intent home started, so it can be paused
        // and stopped while the filter screens are on top and then restarted, as leaving the
        // filter would do.
        ActivityController<SalesOrderListActivity> screen = Robolectric.buildActivity(SalesOrderListActivity.class,
                started(main, SalesOrderListActivity.class)).setup();
        SalesOrderListActivity list = screen.get();
        View root = list.getWindow().getDecorView();
        waitFor("both orders", () -> find(root, "张记果行") != null && find(root, "刘家超市") != null);
        click(list, R.id.tv_filter);
        SalesOrderListSearchActivity filter = follow(list, SalesOrderListSearchActivity.class);
        screen.pause().stop();
        click(filter, R.id.ll_customer);
        CustomerListActivity customers = follow(filter, CustomerListActivity.class);
        waitFor("the customers", () -> find(customers.getWindow().getDecorView(), "刘家超市") != null);
        clickText(customers.getWindow().getDecorView(), "刘家超市");
        // Hands the picked customer back to the filter screen as the picker's result.
        returnResult(customers, filter);
        click(filter, R.id.ll_product);
        SalesOrderGoodsListSearchActivity goods = follow(filter, SalesOrderGoodsListSearchActivity.class);
        waitFor("the goods", () -> find(goods.getWindow().getDecorView(), "红富士苹果") != null);
        clickText(goods.getWindow().getDecorView(), "红富士苹果");
        click(goods, R.id.tv_confirm);
        returnResult(goods, filter);
        click(filter, R.id.ll_batch);
        SelectBatchActivity batches = follow(filter, SelectBatchActivity.class);
        waitFor("the batches", () -> find(batches.getWindow().getDecorView(), "B0301") != null);
        clickText(batches.getWindow().getDecorView(), "B0301");
        click(batches, R.id.tv_confirm);
        returnResult(batches, filter);
        assertEquals("B0301", text(filter, R.id.tv_batch));
        click(filter, R.id.tv_confirm);
        // The filter's choices go back to the list as its result, and the restart below brings the
        // list to the foreground again.
        returnResult(filter, list);
        screen.restart().resume();
        waitFor("the customer's orders", () -> find(root, "张记果行") == null && find(root, "刘家超市") != null);
    }

    @Test
    public void presaleIsRevokedAndDraftDeleted() {
        loginAsOwner();
        JsonObject presale = sell("10", "1", "张记果行", "180.00");
        SalesDetailActivity d = detail(presale);
        click(d, R.id.btn_operate);
        clickText(popup(), "撤销");
        confirm();
        // The server changes the state of the same record the test holds, so polling it shows when
        // the revoke has been applied.
        waitFor("the revoke", () -> "7".equals(Store.s(presale, "state")));

        // This order is stored with state "3", and its operate popup is used through the delete
        // button rather than the 撤销 text.
        JsonObject draft = sell("3", "2", "刘家超市", "90.00");
        SalesDetailActivity d2 = detail(draft);
        click(d2, R.id.btn_operate);
        click(popup(), R.id.btn_delete);
        confirm();
        waitFor("the delete, and the detail closing on its answer",
                () -> db().find("sell", "sell_id", Store.s(draft, "sell_id")) == null && d2.isFinishing());
    }

    @Test
    public void soldOrderIsModified() {
        // In single-product mode, entering "2>40" and DONE saves the sale at once, so the detail
        // follows from the picker with no confirm click.
        GoodsListActivityNew goods = singleMode(home());
        keys(goods.getWindow().getDecorView(), "2>40");   // sold: 2 pieces, 40 kg at 4.50
        SalesDetailActivity d = follow(goods, SalesDetailActivity.class);
        waitFor("the saved order", () -> sells().size() == 1 && "散客".equals(text(d, R.id.tv_customer_name)));
        JsonObject sold = sells().get(0);
        click(d, R.id.btn_operate);
        click(popup(), R.id.btn_modify);
        waitFor("the modify mode", () -> "修改销售单".equals(text(d, R.id.tv_title)));
        clickText(d.getWindow().getDecorView(), "红富士苹果");
        // Stock is read after tapping the line in modify mode, with the order already saved.
        assertEquals("库存: 48件/960公斤", text(d, R.id.tv_stock));
        click(d, R.id.tv_sell_history);
        ProductHistoryPriceActivity history = follow(d, ProductHistoryPriceActivity.class);
        waitFor("the order's own line", () -> find(history.getWindow().getDecorView(), "散客") != null);
        assertTrue(text(history, R.id.tv_avg_price).startsWith("4.5"));   // the average of its one price, 4.50
        // 3 pieces and 50 kg. The total checked below is 50 × 4.50 = 225.00, so the price is
        // applied to the weight.
        keys(d.getWindow().getDecorView(), "3>50");   // 3 pieces, 50 kg at 4.50
        click(d, R.id.btn_operate);
        // The title returning from 修改销售单 to 销售单详情 shows that the change was saved.
        waitFor("the saved change", () -> "销售单详情".equals(text(d, R.id.tv_title)));
        JsonObject line = sold.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals(3, Store.dec(line, "package").intValue());
        assertEquals(50, Store.dec(line, "weight").intValue());
        assertEquals("225.00", Store.s(sold, "total_amount"));
        assertEquals("0.00", Store.s(sold, "owed_amount"));   // paid in cash
        // The saved modification log records the line's earlier quantity of 2 pieces.
        assertTrue(Store.s(sold, "modify_order_content").startsWith("修改商品【红富士苹果】，原数据：数量：2件"));
    }

    @Test
    public void copyOpensANewOrderWithTheGoods() {
        loginAsOwner();
        SpUtils.put("sp_global_warehouse_id", "1");
        SalesDetailActivity d = detail(sell("10", "1", "张记果行", "180.00"));
        click(d, R.id.iv_more);
        assertNotNull(find(popup(), "多麦小店"));
        click(popup(), R.id.tv_copy_order);
        SalesOrderActivityNew copy = follow(d, SalesOrderActivityNew.class);
        waitFor("the copied goods", () -> find(copy.getWindow().getDecorView(), "红富士苹果") != null);
        assertEquals("张记果行", text(copy, R.id.et_customer_value));
        // The stored total "180.00" is shown on the copy as ¥180.
        assertEquals("¥180", text(copy, R.id.tv_total_amount));
    }

    @Test
    public void boardAfterALineWithoutABoardGetsItsHeading() {
        // Boards are switched on in company 1's stored config before the login.
        db().find("company", "company_id", "1").getAsJsonObject("system_config").addProperty("is_open_board", "1");
        loginAsOwner();
        SpUtils.put("sp_global_warehouse_id", "1");
        JsonObject o = sell("10", "1", "张记果行", "180.00");   // 红富士苹果, on no board
        // Adds a second line on board P-05 after the apple line, which has no board. The copy must
        // still show that board's number.
        o.getAsJsonArray("products").add(Store.obj("id", db().newId(), "product_id", "2", "name", "香蕉", "define_name", "香蕉",
                "is_fixed", "1", "package", "3", "weight", "90", "tare", "0", "price", "30.00", "before_price", "30.00",
                "amount", "90.00", "batch_number", "B0301", "board_id", "5", "board_number", "P-05"));
        SalesDetailActivity d = detail(o);
        waitFor("the goods", () -> find(root(d), "香蕉") != null);
        click(d, R.id.iv_more);
        click(popup(), R.id.tv_copy_order);
        SalesOrderActivityNew copy = follow(d, SalesOrderActivityNew.class);
        waitFor("the copied goods", () -> find(root(copy), "香蕉") != null);
        assertNotNull(find(root(copy), "P-05"));
    }

    @Test
    public void shareSendsTheOrderCard() {
        loginAsOwner();
        JsonObject o = sell("10", "1", "张记果行", "180.00");
        SalesDetailActivity d = detail(o);
        // The share count is taken first, so the check below is for exactly one more share from
        // this test.
        int before = ShareSDK.getPlatform(Wechat.NAME).getShared().size();
        click(d, R.id.tv_share);
        // The type sheet slides out before the platform sheet can show: the server (which answers
        // only while nobody holds its records) is held until then, as a phone's network would be.
        synchronized (db()) {
            click(d.getWindow().getDecorView(), R.id.tv_share_type_one);
            // Moves the main looper on by one simulated second while the lock is held, so the
            // sheet's slide-out ends before the server can answer.
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        waitFor("the platforms", () -> d.getWindow().getDecorView().findViewById(R.id.tv_wx_friend) != null
                && d.getWindow().getDecorView().findViewById(R.id.tv_wx_friend).isShown());
        click(d.getWindow().getDecorView(), R.id.tv_wx_friend);
        List<Platform.ShareParams> shared = ShareSDK.getPlatform(Wechat.NAME).getShared();
        assertEquals(before + 1, shared.size());
        // The new share is the entry at index before, and its title carries the order's customer
        // name.
        assertTrue(String.valueOf(shared.get(before).toMap().get("title")).contains("张记果行"));
        assertEquals("1", Store.s(o, "share_num"));
    }

    @Test
    public void signSmsIsSentToTheCustomer() {
        loginAsOwner();
        // State "0", with the whole 180.00 still owed, is the case the SMS entry needs.
        JsonObject o = sell("0", "1", "张记果行", "180.00");
        SalesDetailActivity d = detail(o);
        // An unsigned sold order of a customer who still owes offers the SMS entry.
        assertEquals(View.VISIBLE, d.findViewById(R.id.view_send_msg).getVisibility());
        click(d, R.id.view_send_msg);
        waitFor("the SMS", () -> !db().table("sms").isEmpty()
                && d.findViewById(R.id.tv_sended).getVisibility() == View.VISIBLE);   // 已发送
        JsonObject sms = db().table("sms").get(0);
        // The SMS goes to the phone stored for customer 1 and carries the order's sell_id.
        assertEquals("13900000001", Store.s(sms, "phone"));
        assertEquals(Store.s(o, "sell_id"), Store.s(sms, "sell_id"));
        assertEquals("1", Store.s(o, "send_msg"));
    }

    @Test
    public void resultDialogOffersTheSignSmsForAnOwedOrder() {
        loginAsOwner();
        JsonObject o = sell("0", "1", "张记果行", "180.00");
        // The intent_action "success" extra makes the detail show its result dialog, tagged
        // "dialog", as soon as it opens.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SalesDetailActivity.class)
                .putExtra("object_id", Store.s(o, "sell_id")).putExtra("intent_action", "success");
        SalesDetailActivity d = Robolectric.buildActivity(SalesDetailActivity.class, i).setup().get();
        View result = dialog(d, "dialog");
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_sign_msg).getVisibility());
        click(result, R.id.tv_sign_msg);
        waitFor("the SMS", () -> !db().table("sms").isEmpty());
        assertEquals(Store.s(o, "sell_id"), Store.s(db().table("sms").get(0), "sell_id"));
    }

    @Test
    public void printSendsTheOrderToTheBluetoothPrinter() {
        // The customer's address and maintainer ids are set in the store before billing, so the
        // slip can print them.
        JsonObject wang = db().find("customer", "custom_id", "3");   // 王记菜行, an opening debt of 800
        wang.addProperty("address", "城东路8号");
        wang.addProperty("user_ids", "1,2");
        MainActivity main = home();
        // Collects the bytes the app writes to the Bluetooth printer.
        ByteArrayOutputStream printed = bluetoothPrinter();
        // every field of the slip switched on in 打印设置 → 销售单
        click(main, R.id.iv_user);
        MyActivity my = follow(main, MyActivity.class);
        click(my, R.id.stv_print_settings);
        PrintfSettingsActivity settings = follow(my, PrintfSettingsActivity.class);
        click(settings, R.id.tv_sale_order_setting);
        SaleOrderPrintSettingActivity fields = follow(settings, SaleOrderPrintSettingActivity.class);
        waitFor("the print fields", () -> find(fields.getWindow().getDecorView(), "维护人") != null);
        ViewGroup rows = fields.findViewById(R.id.ll_print_tables);
        // Ticks the show box of every field row. Rows without one, such as headings, are skipped.
        for (int i = 0; i < rows.getChildCount(); i++) {
            View show = rows.getChildAt(i).findViewById(R.id.cb_field_show);
            if (show != null) {
                ((CheckBox) show).setChecked(true);
            }
        }
        click(fields, R.id.tv_save);
        // The settings screen finishes once the server has saved the template.
        waitFor("the template saved", fields::isFinishing);

        // 红富士苹果 5件 100公斤 at 4.50 and 香蕉 3件 at 3.00, to 王记菜行 on credit
        GoodsListActivityNew goods = applesInCart(main, "5>100");
        View root = goods.getWindow().getDecorView();
        // a person's next "done" comes later than the 2.3 s in which a repeated one is ignored
        ReflectionHelpers.setStaticField(cn.solsarex.android.saas.sales_only.util.ClickUtils.class, "lastClickTime", 0L);
        clickText(root, "香蕉");
        keys(root, "3");
        // Two lines in the cart: the apples, and 香蕉 with 3 pieces.
        waitFor("the cart", () -> goods.getProductList().size() == 2);
        click(goods, R.id.tv_confirm);
        SalesOrderActivityNew order = follow(goods, SalesOrderActivityNew.class);
        chooseCustomer(order, "王记", "王记菜行", "3");
        click(order, R.id.ll_account);
        // The account picker is a dialog whose entries load asynchronously, so the test waits for
        // 赊账 to appear in it.
        waitFor("the accounts", () -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "赊账") != null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "赊账");
        click(order, R.id.tv_save);
        SalesDetailActivity d = follow(order, SalesDetailActivity.class);
        waitFor("the sold order", () -> sells().size() == 1 && "王记菜行".equals(text(d, R.id.tv_customer_name)));
        JsonObject sold = sells().get(0);
        click(d, R.id.iv_print);
        // the company's seeded template (3), with the figures the stand-in worked out from the order and its customer
        waitFor("the printed order", () -> contains(printed, "地址: 江南果菜市场 A 区 12 号"));   // its footer, the last line
        assertTrue(contains(printed, "付款方式: 赊账"));
        assertTrue(contains(printed, "客户：王记菜行") && contains(printed, "单价：4.5") && contains(printed, "本单总金额: 459 元"));
        // 8件 is 5 + 3 pieces. 459 is 100 kg × 4.50 = 450 plus 3 pieces × 3.00 = 9.
        assertTrue(contains(printed, "商品合计   2种   8件/100公斤                 459"));
        assertTrue(Store.s(sold, "payment_time").startsWith(Store.today()));
        assertTrue(contains(printed, "收银时间：" + Store.s(sold, "payment_time")));
        assertTrue(contains(printed, "客户地址：城东路8号") && contains(printed, "维护人：陈老板,李开单"));
        assertTrue(contains(printed, "总欠款: 1259 元"));   // the opening 800 and this order's 459
        assertTrue(contains(printed, "订货电话: 020-81230001  联系人: 陈老板"));
        assertFalse(contains(printed, "null"));   // own goods print no owner after the batch B0301
    }

    /**
     * Copies the bytes while holding the stream's own lock, which its write methods also take, so
     * a write from the printer thread cannot be seen half done.
     */
    private static boolean contains(ByteArrayOutputStream printed, String text) {
        byte[] all;
        synchronized (printed) {
            all = printed.toByteArray();
        }
        // The slip is printed in GBK, so the text is encoded the same way and searched byte by
        // byte. An empty text always matches at position 0.
        byte[] part = text.getBytes(Charset.forName("GBK"));
        outer:
        for (int i = 0; i + part.length <= all.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (all[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /** Types part of the customer's name on the order and picks them from the list that it brings. */
    private static void chooseCustomer(SalesOrderActivityNew order, String typed, String name, String id) {
        // Typing part of the name brings up a matching customer list. The choice is done once the
        // order reports that customer's id.
        type(order, R.id.et_customer_value, typed);
        waitFor("the customer list", () -> find(order.getWindow().getDecorView(), name) != null);
        clickText(order.getWindow().getDecorView(), name);
        waitFor("the customer", () -> id.equals(order.getCustomerId()));
    }

    /** The goods picker from 销售开单 with 红富士苹果 put in its cart through the keys given. */
    private static GoodsListActivityNew applesInCart(MainActivity main, String digits) {
        // Follows 销售开单 to the picker, taps the apples and enters the keys. The caller gets the
        // picker with exactly one line in its cart.
        clickText(main.getWindow().getDecorView(), "销售开单");
        GoodsListActivityNew goods = follow(main, GoodsListActivityNew.class);
        View root = goods.getWindow().getDecorView();
        waitFor("the goods", () -> find(root, "红富士苹果") != null);
        clickText(root, "红富士苹果");
        keys(root, digits);
        waitFor("the cart", () -> goods.getProductList().size() == 1);
        return goods;
    }

    /** The goods picker in single-product mode with its goods shown. */
    private static GoodsListActivityNew singleMode(MainActivity main) {
        clickText(main.getWindow().getDecorView(), "销售开单");
        GoodsListActivityNew goods = follow(main, GoodsListActivityNew.class);
        View root = goods.getWindow().getDecorView();
        // tv_good_single switches to single-product mode before the apples are picked. In that
        // mode the keyboard's DONE saves the order itself.
        click(goods, R.id.tv_good_single);
        waitFor("the goods", () -> find(root, "红富士苹果") != null);
        clickText(root, "红富士苹果");
        return goods;
    }

    @Test
    public void singleProductSaleIsSavedFromTheKeyboard() {
        GoodsListActivityNew goods = singleMode(home());
        keys(goods.getWindow().getDecorView(), "10>200");
        SalesDetailActivity detail = follow(goods, SalesDetailActivity.class);
        waitFor("the saved order", () -> sells().size() == 1);
        assertEquals("红富士苹果", Store.s(sells().get(0), "product_name"));
        waitFor("the detail", () -> "散客".equals(text(detail, R.id.tv_customer_name)));
        // The result dialog comes up after the save. Its 关闭 entry finishes the detail.
        View result = dialog(detail, "dialog");
        assertNotNull(find(result, "多麦小店"));
        clickText(result, "关闭");
        assertTrue(detail.isFinishing());
    }

    @Test
    public void qrPaymentWaitsUntilPaid() {
        // Online payment is switched on for company 1, which makes 微信扫码 available in the account
        // picker.
        db().find("company", "company_id", "1").getAsJsonObject("system_config").addProperty("is_online_pay", "1");
        GoodsListActivityNew goods = singleMode(home());
        View root = goods.getWindow().getDecorView();
        click(root, R.id.tv_account_value);
        waitFor("the accounts", () -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信扫码") != null);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "微信扫码");
        keys(root, "10>200");
        waitFor("the QR payment", () -> !db().table("sell_pay").isEmpty());
        JsonObject pay = db().table("sell_pay").get(0);
        // While the QR payment is unpaid, the order's pay_status is "0" and the picker has started
        // no screen.
        assertEquals("0", Store.s(sells().get(0), "pay_status"));
        assertTrue(shadowOf(goods).getNextStartedActivity() == null);
        // Marking the payment paid on the server lets the waiting picker open the detail. The
        // order's received amount then equals its total.
        StubServer.markPaid("sell_pay", "pay_id", Store.s(pay, "pay_id"));
        started(goods, SalesDetailActivity.class);
        assertEquals("1", Store.s(sells().get(0), "pay_status"));
        assertEquals(Store.s(sells().get(0), "total_amount"), Store.s(sells().get(0), "received_amount"));
    }
}
