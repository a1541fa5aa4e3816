/*
 * Robolectric tests that drive the weighing, pallet, scan, settlement-price and consignment-fee
 * screens end to end. Each test seeds company flags, stock or stored orders, moves through the
 * activities by clicks and the number keyboard, and then checks the stored records that a save
 * changed. The JsonObjects returned when seeding are the ones the saves update in place, so
 * waiting on a held object observes the save. keys and first find the on-screen KeyboardView and
 * feed it key codes through its listener. order() reads the session's sp_tdate, so it needs
 * loginAsOwner() or home() to have run first.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chhd.customkeyboard.CustomKeyboardView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.List;

import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.AccountsTypeListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsSelfListFragmentNew;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.ProductCodeScanActivity;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;
import stub.server.Store;
import stub.server.StubServer;

/** Weighing orders, whole-pallet sale and scan, settlement prices, consignment fees. */
@Config(qualifiers = "w360dp-h800dp")
public class SalesBillingJobsTest extends AppTestBase {

    /**
     * Returns company 1's system_config object. Tests that need a feature switched on add its flag
     * here before they open any screen.
     */
    private static JsonObject config() {
        return db().find("company", "company_id", "1").getAsJsonObject("system_config");
    }

    private static List<JsonObject> sells() {
        // Keeps only company 1's sell records. Tests compare its size before and after a save to
        // tell an edit of an existing order (count unchanged) from a new one.
        return db().where("sell", o -> "1".equals(Store.s(o, "company_id")));
    }

    /** The owner's home screen, counter open, 主仓 the default warehouse. */
    private static MainActivity home() {
        // Waits for sp_working so the counter is open before the grid is used. It then sets
        // warehouse 1, the warehouse every seeded stock row and order line uses.
        MainActivity main = loginAsOwner();
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        SpUtils.put("sp_global_warehouse_id", "1");
        // Waiting for the grid's text means the later clickText calls find their target instead of
        // missing a view that is still loading.
        waitFor("the function grid", () -> find(main.getWindow().getDecorView(), "销售开单") != null);
        return main;
    }

    /** Consigned goods of 李货主 in 主仓: 砂糖橘 in container C0501 (consignment order 7). */
    private static void consignedGoods() {
        // The product has owner 1 and ifTare 1, which makes it consigned goods rather than the
        // shop's own.
        db().insert("product", "product_id", Store.obj("company_id", "1", "cat_id", "1", "cat_name", "水果", "name", "砂糖橘",
                "sku", "", "price", "5.00", "price_unit", "斤", "ifFixed", "0", "ifTare", "1", "ifSell", "1", "fixed_weight", "0",
                "owner_id", "1", "owner_name", "李货主", "is_finish", "0"));
        // The product key is generated on insert, so the product is looked up again by name to get
        // its product_id.
        String id = Store.s(db().where("product", p -> "砂糖橘".equals(Store.s(p, "name"))).get(0), "product_id");
        // Stock of 20 packages and 400 weight. agent_sell_id 7 and container C0501 tie it to the
        // consignment that orangeLine sells from and that the fee test picks.
        db().insert("stock", "stock_id", Store.obj("company_id", "1", "product_id", id, "warehouse_id", "1", "batch_number", "",
                "container_no", "C0501", "agent_sell_id", "7", "quantity", "20", "weight", "400.00", "cost_price", "0"));
    }

    /** A stored order of one line, as the billing screens leave it (state 10 presale, 0 sold). */
    private static JsonObject order(String state, JsonObject line) {
        // Every line gets a fresh id and settle_id 0, whatever the caller put in the line object.
        line.addProperty("id", db().newId());
        line.addProperty("settle_id", "0");
        JsonArray lines = new JsonArray();
        lines.add(line);
        // The total, owed and total-owed amounts all copy the line amount, and received is 0.00,
        // so the whole order is on credit. The order is dated with the session's sp_tdate.
        // trace_no is always 0001, so a test that needs a second trace number overwrites it
        // afterwards.
        JsonObject o = Store.obj("company_id", "1", "shop_id", "1", "order_no", db().orderNo("XS"), "trace_no", "0001",
                "state", state, "custom_id", "1", "custom_name", "张记果行", "warehouse_id", "1", "warehouse_name", "主仓",
                "tdate", SpUtils.getString("sp_tdate"), "total_amount", Store.s(line, "amount"), "received_amount", "0.00",
                "owed_amount", Store.s(line, "amount"), "total_owed_amount", Store.s(line, "amount"),
                "product_name", Store.s(line, "name"), "sell_user_id", "1", "sell_user_name", "陈老板", "create_user_id", "1",
                "return_log", "0", "account_id", "", "account_name", "赊账", "moreAccountFlag", "0", "floor_amount", "0");
        o.add("products", lines);
        // Returns the inserted object, which the tests keep and later inspect for the changes a
        // save makes.
        return db().insert("sell", "sell_id", o);
    }

    private static JsonObject appleLine() {
        // Apple line, product 1: 40 weight at 4.50 gives the stored 180.00, from batch B0301.
        return Store.obj("product_id", "1", "name", "红富士苹果", "is_fixed", "0", "package", "2", "weight", "40", "tare", "0",
                "price", "4.50", "before_price", "4.50", "amount", "180.00", "batch_number", "B0301", "warehouse_id", "1");
    }

    private static JsonObject orangeLine() {
        // Requires consignedGoods() to have run first; otherwise the lookup list is empty and
        // get(0) throws.
        String id = Store.s(db().where("product", p -> "砂糖橘".equals(Store.s(p, "name"))).get(0), "product_id");
        // 40 weight at 5.00 gives 200.00. agent_sell_id 7, container C0501 and owner 1 match the
        // consigned stock row.
        return Store.obj("product_id", id, "name", "砂糖橘", "is_fixed", "0", "is_sell", "1", "agent_sell_id", "7",
                "container_no", "C0501", "owner_id", "1", "package", "2", "weight", "40", "tare", "0", "price", "5.00",
                "before_price", "5.00", "amount", "200.00", "warehouse_id", "1");
    }

    private static SalesDetailActivity detail(JsonObject sell) {
        // The detail screen is opened directly with the order's sell_id as object_id, and setup()
        // takes it through create, start and resume.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SalesDetailActivity.class).putExtra("object_id", Store.s(sell, "sell_id"));
        SalesDetailActivity d = Robolectric.buildActivity(SalesDetailActivity.class, i).setup().get();
        // The wait compares against customer 1's name, which order() always writes, so only orders
        // built by order() are recognised as loaded.
        waitFor("the detail", () -> "张记果行".equals(text(d.findViewById(R.id.tv_customer_name))));
        return d;
    }

    /** Presses keys on the number keyboard shown under root: digits, '>' for next, then done. */
    private static void keys(View root, String digits) {
        // Uses the first shown keyboard under root. The assertion fails here, rather than with a
        // null pointer later, when no keyboard is up.
        KeyboardView kb = first(root, KeyboardView.class);
        assertNotNull("no keyboard", kb);
        // KeyboardView's getter for its action listener is protected, so it is called reflectively
        // and the keys are sent straight to the listener.
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(kb, "getOnKeyboardActionListener");
        for (char c : digits.toCharArray()) {
            // The character > becomes KEYCODE_NEXT and every other character is sent as its own
            // char code. For example, "1>30" sends the codes of 1, NEXT, 3 and 0.
            int code = c == '>' ? KeyboardHelper_Base.KEYCODE_NEXT : c;
            keys.onKey(code, new int[]{code});
        }
        // DONE is always sent last, so an empty string just confirms whatever the keyboard already
        // holds.
        keys.onKey(KeyboardHelper_Base.KEYCODE_DONE, new int[]{KeyboardHelper_Base.KEYCODE_DONE});
        // Running the main looper lets the work posted by DONE finish before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first, parent before children. isShown() skips views that are hidden themselves or sit
     * under a hidden ancestor. Returns null when nothing matches.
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

    private static String text(View v) {
        // Returns the empty string for null or any non-TextView, so the comparisons that use it
        // never throw.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** Picks the row with this text on a list screen started by caller for a result, and hands the result back. */
    private static void pick(android.app.Activity caller, Class<? extends android.app.Activity> type, String row) {
        // The list activity started by caller is followed, its row is awaited and clicked, and its
        // result is then handed back to caller.
        android.app.Activity list = follow(caller, type);
        waitFor(row, () -> find(list.getWindow().getDecorView(), row) != null);
        clickText(list.getWindow().getDecorView(), row);
        returnResult(list, caller);
    }

    @Test
    public void weighedOrderIsFoundByTraceNumberGoodsAddedAndSaved() {
        // Turns on hand_user_sell_auth in the company config before logging in.
        config().addProperty("hand_user_sell_auth", "1");
        MainActivity main = home();
        // A presale order (state 10) and a sold order (state 0). order() numbers both 0001, so the
        // sold one is renumbered 0002 to be found on its own.
        JsonObject weighed = order("10", appleLine());
        JsonObject sold = order("0", Store.obj("product_id", "2", "name", "香蕉", "is_fixed", "1", "package", "2", "weight", "60",
                "tare", "0", "price", "80", "before_price", "80", "amount", "160.00", "batch_number", "B0301", "warehouse_id", "1"));
        sold.addProperty("trace_no", "0002");
        clickText(main.getWindow().getDecorView(), "称重开单");
        WeightActivity weight = follow(main, WeightActivity.class);
        View root = weight.getWindow().getDecorView();
        waitFor("the trace list", () -> find(root, "张记果行") != null);

        // Focus on the trace-number field makes the custom pad type into it.
        weight.findViewById(R.id.et_trace_no).requestFocus();
        CustomKeyboardView pad = first(root, CustomKeyboardView.class);
        for (String key : new String[]{"9", "确定"}) {   // no order has trace number 9 today
            clickText(pad, key);
        }
        waitFor("the refusal", () -> "没有流水号为 9 的单据".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The 删除 key clears the 9 left from the refused search before 0001 is typed.
        for (String key : new String[]{"删除", "0", "0", "0", "1", "确定"}) {
            clickText(pad, key);
        }
        // The heading is the customer name, five spaces, then the trace number.
        waitFor("the order", () -> text(weight.findViewById(R.id.tv_name_and_batch)).equals("张记果行     0001"));
        // The weighed line's name opens its keyboard, and its 删除 takes it off the order.
        androidx.recyclerview.widget.RecyclerView lines = weight.findViewById(R.id.rv_product);
        waitFor("the weighed line", () -> lines.getChildCount() == 1);
        lines.getChildAt(0).findViewById(R.id.ll_name).performClick();
        waitFor("the line's keyboard", () -> first(root, KeyboardView.class) != null);
        keys(root, "");   // done, the line as it was
        // a person's next "done" comes later than the 2.3 s in which a repeated one is ignored
        ReflectionHelpers.setStaticField(cn.solsarex.android.saas.sales_only.util.ClickUtils.class, "lastClickTime", 0L);
        // Deleting the only line leaves the adapter empty; the bananas added next become the
        // order's single line.
        lines.getChildAt(0).findViewById(R.id.btn_del).performClick();
        waitFor("the line taken off", () -> lines.getAdapter().getItemCount() == 0);

        click(weight, R.id.tv_product_add);
        GoodsListActivityNew goods = follow(weight, GoodsListActivityNew.class);
        waitFor("the goods", () -> find(goods.getWindow().getDecorView(), "香蕉") != null);
        clickText(goods.getWindow().getDecorView(), "香蕉");
        keys(goods.getWindow().getDecorView(), "3");
        // The amount 3 typed for the bananas puts exactly one line in the cart.
        waitFor("the cart", () -> goods.getProductList().size() == 1);
        click(goods, R.id.tv_confirm);
        returnResult(goods, weight);
        type(weight, R.id.et_car_number, "粤A12345");
        click(weight, R.id.tv_save);

        // The save edits the held presale object: the bananas replace the removed apple line, and
        // the order count stays at two.
        waitFor("the saved order", () -> weighed.get("products").toString().contains("香蕉"));
        assertEquals("粤A12345", Store.s(weighed, "car_number"));
        assertEquals(1, weighed.getAsJsonArray("products").size());
        assertEquals(2, sells().size());

        // A sold order (the shop's default mode) is changed by its save as a modify changes it.
        JsonObject apples = db().find("stock", "stock_id", "1");
        // Stock row 1's quantity and weight are read before the sold order is edited, so the
        // change the save makes can be measured.
        BigDecimal packages = Store.dec(apples, "quantity"), kilos = Store.dec(apples, "weight");
        // Going back leaves the trace field holding 0001; four 删除 presses clear it before 0002 is
        // typed.
        weight.onBackPressed();
        weight.findViewById(R.id.et_trace_no).requestFocus();
        for (String key : new String[]{"删除", "删除", "删除", "删除", "0", "0", "0", "2", "确定"}) {
            clickText(pad, key);
        }
        waitFor("the sold order", () -> text(weight.findViewById(R.id.tv_serial_number)).endsWith("(已收银)"));
        click(weight, R.id.tv_product_add);
        GoodsListActivityNew more = follow(weight, GoodsListActivityNew.class);
        waitFor("the goods", () -> find(more.getWindow().getDecorView(), "红富士苹果") != null);
        clickText(more.getWindow().getDecorView(), "红富士苹果");
        // Package 1, weight 30, tare 1, price 5: 29 net at 5 is 145.00. With the order's 160.00 of
        // bananas that is the asserted 305.00.
        keys(more.getWindow().getDecorView(), "1>30>1>5");
        waitFor("the cart", () -> more.getProductList().size() == 2);   // the order's 香蕉 and the 红富士苹果
        click(more, R.id.tv_confirm);
        returnResult(more, weight);
        type(weight, R.id.et_car_number, "粤B66K88");
        click(weight, R.id.tv_save);

        waitFor("the changed order", () -> sold.getAsJsonArray("products").size() == 2);
        assertEquals("305.00", Store.s(sold, "total_amount"));
        assertEquals("粤B66K88", Store.s(sold, "car_number"));
        // Saving the sold order moved stock: one package and 29 weight off stock row 1.
        assertEquals(packages.subtract(BigDecimal.ONE), Store.dec(apples, "quantity"));
        // compareTo is used because BigDecimal.equals also compares scale, so 29 and 29.00 would
        // count as different.
        assertEquals(0, kilos.subtract(BigDecimal.valueOf(29)).compareTo(Store.dec(apples, "weight")));
    }

    @Test
    public void discountDialogShowsTheGoodsTotalLeftAfterALineIsDeleted() {
        config().addProperty("hand_user_sell_auth", "1");
        MainActivity main = home();
        JsonObject weighed = order("10", appleLine());   // 180.00 of 红富士苹果 and 160.00 of 香蕉
        JsonObject bananas = Store.obj("id", db().newId(), "settle_id", "0", "product_id", "2", "name", "香蕉", "is_fixed", "1",
                "package", "2", "weight", "60", "tare", "0", "price", "80", "before_price", "80", "amount", "160.00",
                "batch_number", "B0301", "warehouse_id", "1");
        // The banana line is added to the stored order's own array, making two lines totalling
        // 340.00.
        weighed.getAsJsonArray("products").add(bananas);
        weighed.addProperty("selling_amount", "340.00");   // the goods total, as /sell/save stores it
        clickText(main.getWindow().getDecorView(), "称重开单");
        WeightActivity weight = follow(main, WeightActivity.class);
        View root = weight.getWindow().getDecorView();
        waitFor("the trace list", () -> find(root, "张记果行") != null);
        clickText(root, "张记果行");
        androidx.recyclerview.widget.RecyclerView lines = weight.findViewById(R.id.rv_product);
        waitFor("the two lines", () -> lines.getChildCount() == 2);

        // Child 1 is the banana line, second in the stored array.
        lines.getChildAt(1).findViewById(R.id.btn_del).performClick();   // 香蕉 taken off
        waitFor("the line taken off", () -> lines.getAdapter().getItemCount() == 1);
        click(weight, R.id.btn_discount);
        // The dialog shows the total of the remaining lines: 340.00 minus 160.00 leaves 180.00.
        assertEquals("商品合计(元)：180.00", text(dialog(weight, "").findViewById(R.id.tv_total_receivable_amount)));
    }

    @Test
    public void wholePalletGoesToTheOrderAndIsSaved() {
        // is_open_board switches on pallet selling.
        config().addProperty("is_open_board", "1");
        // Two stock rows for products 1 and 2 share board_id 11 and board number A01, each with 5
        // packages, weighing 200.00 and 150.00.
        for (String[] p : new String[][]{{"1", "200.00"}, {"2", "150.00"}}) {
            db().insert("stock", "stock_id", Store.obj("company_id", "1", "product_id", p[0], "warehouse_id", "1", "batch_number", "B0302",
                    "board_id", "11", "board_number", "A01", "quantity", "5", "weight", p[1], "cost_price", "2.00"));
        }
        MainActivity main = home();
        clickText(main.getWindow().getDecorView(), "销售开单");
        GoodsListActivityNew goods = follow(main, GoodsListActivityNew.class);
        View root = goods.getWindow().getDecorView();
        waitFor("the goods", () -> find(root, "红富士苹果") != null);
        // The goods fragment is taken from the fragment manager, because its view holds the batch
        // checkbox and the whole-pallet entry.
        GoodsSelfListFragmentNew self = null;
        for (androidx.fragment.app.Fragment f : goods.getSupportFragmentManager().getFragments()) {
            if (f instanceof GoodsSelfListFragmentNew) {
                self = (GoodsSelfListFragmentNew) f;
            }
        }
        assertNotNull(self);
        click(goods, R.id.rl_self);
        ((android.widget.CheckBox) self.requireView().findViewById(R.id.cb_batch)).setChecked(true);
        View selfView = self.requireView();
        waitFor("the boards", () -> find(selfView, "整板销售") != null);
        clickText(selfView, "整板销售");

        BoardWholeSellActivity board = follow(goods, BoardWholeSellActivity.class);
        View boardRoot = board.getWindow().getDecorView();
        waitFor("the pallet", () -> find(boardRoot, "红富士苹果") != null && find(boardRoot, "香蕉") != null);
        assertEquals("板号：A01", text(board.findViewById(R.id.tv_board_number)));
        View banana = ((ViewGroup) board.findViewById(R.id.rcy_board_whole)).getChildAt(1);   // after 红富士苹果
        click(banana, R.id.rl_goods_price);
        keys(boardRoot, "20");   // 5 boxes of 香蕉 at 20: 100.00 instead of 15.00
        // The total uses grouping separators. The bananas' 100.00 plus 900.00 for the apples makes
        // 1,000.00.
        assertEquals("1,000.00", text(board.findViewById(R.id.tv_total_amount)));
        click(board, R.id.tv_confirm);

        SalesOrderActivityNew order = follow(board, SalesOrderActivityNew.class);
        waitFor("the pallet's goods", () -> find(order.getWindow().getDecorView(), "香蕉") != null);
        click(order, R.id.tv_save);
        waitFor("the saved order", () -> sells().size() == 1);
        JsonArray lines = sells().get(0).getAsJsonArray("products");
        assertEquals(2, lines.size());
        // The first saved line keeps the pallet's board_id. The stored total has no grouping
        // separator, unlike the screen.
        assertEquals("11", Store.s(lines.get(0).getAsJsonObject(), "board_id"));
        assertEquals("100.00", Store.s(lines.get(1).getAsJsonObject(), "amount"));
        assertEquals("1000.00", Store.s(sells().get(0), "total_amount"));
    }

    @Test
    public void scannedCodeSearchesTheGoods() {
        MainActivity main = home();
        clickText(main.getWindow().getDecorView(), "销售开单");
        GoodsListActivityNew goods = follow(main, GoodsListActivityNew.class);
        View root = goods.getWindow().getDecorView();
        waitFor("the goods", () -> find(root, "红富士苹果") != null && find(root, "香蕉") != null);
        click(goods, R.id.img_bar_code_scan);
        ProductCodeScanActivity scan = follow(goods, ProductCodeScanActivity.class);
        // The camera permission is granted before the permission dialog is confirmed, so the
        // scanner view can take the delivered code.
        grant(Manifest.permission.CAMERA);
        click(dialog(scan, "permission"), R.id.btn_confirm);
        ((ZBarView) scan.findViewById(R.id.z_bar)).deliver("香蕉");
        returnResult(scan, goods);
        // The code searches the list: only the bananas remain.
        waitFor("the search", () -> find(root, "香蕉") != null && find(root, "红富士苹果") == null);
    }

    @Test
    public void settlementPriceOfConsignedGoodsIsSaved() {
        // is_settle_price turns on the settlement-price screen on the detail.
        config().addProperty("is_settle_price", "1");
        loginAsOwner();
        consignedGoods();
        JsonObject fixedLine = orangeLine();
        fixedLine.addProperty("is_fixed", "1");   // by the package: the price screen takes the stored prices as they are
        // With is_fixed set, the amount 10.00 stands as given.
        fixedLine.addProperty("amount", "10.00");
        JsonObject sold = order("10", fixedLine);
        SalesDetailActivity presale = detail(sold);
        click(presale, R.id.btn_operate);   // saved again through /sell/save
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.btn_sales);
        // sell_other_amount appears only after the re-save, which marks the order as saved again.
        waitFor("the saved order", () -> sold.has("sell_other_amount"));
        // A new detail screen is opened so it loads the re-saved order.
        SalesDetailActivity d = detail(sold);
        click(d, R.id.tv_settlement_price);
        SettlementPriceListActivity list = follow(d, SettlementPriceListActivity.class);
        waitFor("the goods", () -> find(list.getWindow().getDecorView(), "砂糖橘") != null);
        clickText(list.getWindow().getDecorView(), "砂糖橘");
        SetSettlementPriceActivity set = follow(list, SetSettlementPriceActivity.class);
        assertEquals("5", text(set.findViewById(R.id.et_settlement_price)));   // settled at the sale price until set
        type(set, R.id.et_settlement_price, "5");   // 5 + 0.5 is more than the sale price 5: refused
        type(set, R.id.et_sold_price, "0.5");
        click(set, R.id.btn_confirm);
        assertEquals("结算单价 + 销售费用 不能大于 销售单价", ShadowToast.getTextOfLatestToast());
        // The refusal keeps the price screen open, so the values can be corrected in place.
        assertFalse(set.isFinishing());
        // 4 plus 0.5 is 4.5, not more than the sale price 5, so this is accepted.
        type(set, R.id.et_settlement_price, "4");
        type(set, R.id.et_sold_price, "0.5");
        click(set, R.id.btn_confirm);
        returnResult(set, list);
        waitFor("the new price", () -> find(list.getWindow().getDecorView(), "结算单价：4") != null);
        click(list, R.id.btn_confirm);
        JsonObject line = sold.getAsJsonArray("products").get(0).getAsJsonObject();
        // Closing the list marks the end of its save. The line object read above is the one that
        // save fills in.
        waitFor("the saved price", list::isFinishing);
        // The values are parsed as numbers so that either 4 or 4.00 passes.
        assertEquals(4.0, Double.parseDouble(Store.s(line, "settle_price")), 0.001);
        assertEquals(0.5, Double.parseDouble(Store.s(line, "sold_price")), 0.001);
    }

    @Test
    public void advanceFeeAndSaleExpenseAreSavedWithTheOrder() {
        loginAsOwner();
        consignedGoods();
        JsonObject presale = order("10", orangeLine());
        SalesDetailActivity d = detail(presale);
        View list = d.findViewById(R.id.tv_customer_name);
        // Climbs from the customer field to the enclosing RecyclerView, whose header holds that
        // field.
        while (!(list instanceof androidx.recyclerview.widget.RecyclerView)) {
            list = (View) list.getParent();
        }
        androidx.recyclerview.widget.RecyclerView rows = (androidx.recyclerview.widget.RecyclerView) list;   // the fee rows sit in the footer, below the goods
        // Scrolling to the last item binds the footer so its fee rows exist to click. Idling the
        // looper lets the layout pass run.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();

        // The agent fee is charged against consignment C0501, as freight, paid from the cash
        // account, 30.
        click(d, R.id.vg_agent_extra);
        AgentExtraChargeActivity agent = follow(d, AgentExtraChargeActivity.class);
        click(agent, R.id.view_add);
        View row = agent.findViewById(R.id.recycler_view);
        click(row, R.id.view_batch);
        pick(agent, SellAgentListActivity.class, "C0501");
        click(row, R.id.view_account_type);
        pick(agent, AccountsTypeListActivity.class, "运费");
        click(row, R.id.view_account);
        pick(agent, AccountListActivity.class, "现金");
        type(agent, R.id.et_amount, "30");
        click(agent.getWindow().getDecorView(), R.id.tv_submit);
        returnResult(agent, d);

        click(d, R.id.vg_sales_expenses);
        SaleExpensesActivity expenses = follow(d, SaleExpensesActivity.class);
        View expenseRow = expenses.findViewById(R.id.recycler_view);
        click(expenseRow, R.id.tv_payment_type);
        pick(expenses, AccountsTypeListActivity.class, "装卸费");
        click(expenseRow, R.id.tv_account);
        pick(expenses, AccountListActivity.class, "现金");
        // The expense row has a type and an account but no amount, so the save is refused.
        click(expenses, R.id.tv_save);   // no amount yet: refused
        assertEquals("费用1请输入金额", ShadowToast.getTextOfLatestToast());
        type(expenses, R.id.et_amount, "12");
        click(expenses, R.id.tv_save);
        returnResult(expenses, d);

        // Selling from the popup saves the order together with both fees.
        click(d, R.id.btn_operate);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.btn_sales);
        waitFor("the saved fees", () -> presale.has("sell_other_amount"));
        // The agent fee keeps its container number, and its amount is stored as typed, without
        // decimals.
        JsonObject fee = presale.getAsJsonArray("agent_other_amount").get(0).getAsJsonObject();
        assertEquals("C0501", Store.s(fee, "container_no"));
        assertEquals("30", Store.s(fee, "amount"));
        JsonObject expense = presale.getAsJsonArray("sell_other_amount").get(0).getAsJsonObject();
        assertEquals("装卸费", Store.s(expense, "payment_type_name"));
        assertEquals("12", Store.s(expense, "amount"));
    }
}
