/*
 * Drives the sales app under Robolectric against the stub server's store. Each test logs in as the
 * owner and opens 销售开单 from the home grid. It adds goods on the number keyboard, then pays in the
 * cashier dialog or holds the order. It then checks the rows written to the store's sell table and
 * the held list kept in SpUtils under sp_designates_list. The helpers are used in order:
 * openSimpleSale gives the sale screen, addApples works on it, and pickCustomer needs the picker
 * already started by a click on rl_custom.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import cn.solsarex.android.common.util.JsonUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.DesignatesActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderActivityNew;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import stub.server.Store;
import stub.server.StubServer;

/** 简易开单 through the cashier, and holding an order, taking it up again or checking it out from the list. */
public class BrevityJobsTest extends AppTestBase {

    /** The simple mode (sell mode "0"); the seeded counter has no desk, so a sale goes through the cashier. */
    private static void simpleMode() {
        // Changes the seeded settings row in place; the tests call this before openSimpleSale, so
        // the value is in the store when the sale screen opens.
        db().find("sales_settings", "set_id", "1").addProperty("sell_mode", "0");
    }

    private static List<JsonObject> sells() {
        // Only rows with company_id "1" count; an empty list means no order was saved, which the
        // tests use both to wait for a save and to show a refusal.
        return db().where("sell", o -> "1".equals(Store.s(o, "company_id")));
    }

    /** From home: 销售开单 (the default warehouse 主仓 set beforehand) opens 简易开单. */
    private static SalesBrevityGoodListActivity openSimpleSale() {
        MainActivity main = loginAsOwner();
        // The working flag and a desk setting of "0" must be in SpUtils before the grid is used;
        // the standard-mode test below waits for the working flag alone.
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false) && "0".equals(SpUtils.getString("sp_desk_set")));
        SpUtils.put("sp_global_warehouse_id", "1");
        SpUtils.put("sp_global_warehouse_name", "主仓");
        View home = main.getWindow().getDecorView();
        waitFor("the function grid", () -> find(home, "销售开单") != null);
        clickText(home, "销售开单");
        return follow(main, SalesBrevityGoodListActivity.class);
    }

    /** Presses keys on the shown number keyboard: digits and '.', 'N' next field, 'D' done. */
    public static void press(View root, String keys) {
        KeyBoardView_Base keyboard = shown(root, KeyBoardView_Base.class);
        assertNotNull("no keyboard shown", keyboard);
        try {
            // The listener is reached through the framework's non-public getter, so keys go
            // straight to the handler without touching key views; a failed lookup fails the test
            // as an AssertionError.
            Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
            m.setAccessible(true);
            KeyboardView.OnKeyboardActionListener l = (KeyboardView.OnKeyboardActionListener) m.invoke(keyboard);
            for (char c : keys.toCharArray()) {
                // 'N' is sent as key code -7 and 'D' as -4; any other character is sent as its own
                // char value, so '5' goes as 53 and '.' as 46.
                int code = c == 'N' ? -7 : c == 'D' ? -4 : c;
                // A person's next "done" comes later than the 2.3 s in which a repeated one is ignored.
                org.robolectric.util.ReflectionHelpers.setStaticField(cn.solsarex.android.saas.sales_only.util.ClickUtils.class, "lastClickTime", 0L);
                // Press, key and release are sent in that order, as one tap on a keyboard would
                // send them.
                l.onPress(code);
                l.onKey(code, new int[]{code});
                l.onRelease(code);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Runs the main looper's pending work so that whatever the key handlers posted has run
        // before the caller looks at the views.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first view of the type that is shown. Children are walked from
     * last to first, so of two shown matches the one added later wins. A matching view that is not
     * shown is still searched into, though none of its children can be shown either. Returns null
     * when nothing matches.
     */
    public static <T extends View> T shown(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                T found = shown(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the apple (a calibrated good, priced 4.50 per 斤) in the self list; on the keyboard: 2 件, next, 40 斤, done. */
    private static void addApples(SalesBrevityGoodListActivity sale) {
        View root = sale.getWindow().getDecorView();
        waitFor("the goods", () -> find(root, "红富士苹果") != null);
        clickText(root, "红富士苹果");
        waitFor("the keyboard", () -> shown(root, KeyBoardView_Base.class) != null);
        // Two pieces and 40 斤; at 4.50 per 斤 the line comes to 40 × 4.50 = 180.00, the amount the
        // tests check.
        press(root, "2N40D");
        // The cart holds exactly one line once the done key has been handled.
        waitFor("the apple in the cart", () -> sale.productList.size() == 1);
    }

    private static void pickCustomer(SalesBrevityGoodListActivity sale, android.app.Activity from, String name) {
        // from is the activity that started the picker and sale is the one that gets the chosen
        // customer back.
        CustomerListActivity pick = follow(from, CustomerListActivity.class);
        View list = pick.getWindow().getDecorView();
        waitFor("the customers", () -> find(list, name) != null);
        clickText(list, name);
        returnResult(pick, sale);
    }

    @Test
    public void simpleSaleThroughTheCashier() {
        simpleMode();
        db().find("sales_settings", "set_id", "1").addProperty("product_agent", "1");
        SalesBrevityGoodListActivity sale = openSimpleSale();
        // On the consigned goods' tab an owner is taken off the usual ones with the 移除 of its row.
        click(sale, R.id.tv_agent);
        RecyclerView owners = sale.findViewById(R.id.rcy_owner);
        waitFor("the usual owner", () -> find(owners, "李货主") != null);
        View owner = find(owners, "李货主");
        // The text found sits deep inside the row; walking up until the parent is the RecyclerView
        // gives the row itself, so the 移除 button (id right) is taken from that row and no other.
        while (owner.getParent() != owners) {
            owner = (View) owner.getParent();
        }
        owner.findViewById(R.id.right).performClick();
        // The removal is checked in the store: the owner with id "1" must end with is_usually "0".
        waitFor("the owner no longer usual", () -> "0".equals(Store.s(db().find("owner", "owner_id", "1"), "is_usually")));
        click(sale, R.id.tv_self);
        addApples(sale);
        assertEquals("1", ((android.widget.TextView) sale.findViewById(R.id.tv_select_num)).getText().toString());
        // The amount is kept for the later check that the saved total_amount equals it.
        double amount = Double.parseDouble(sale.productList.get(0).getAmount());
        assertEquals(180.0, amount, 0.001);

        click(sale, R.id.rl_custom);
        pickCustomer(sale, sale, "张记果行");
        // 张记果行 is the seeded customer with id "1".
        assertEquals("1", sale.customId);

        click(sale, R.id.tv_cashier);
        // The dialog is taken as ready only once 现金, the account it starts with, is showing.
        waitFor("the cashier with the default account", () -> sale.salesBrevityCashierDialog != null
                && sale.salesBrevityCashierDialog.isShowing() && find(sale.salesBrevityCashierDialog.getWindow().getDecorView(), "现金") != null);
        click(sale.salesBrevityCashierDialog.getWindow().getDecorView(), R.id.tv_submit);

        waitFor("the order saved", () -> !sells().isEmpty());
        JsonObject sell = sells().get(0);
        // A fully paid sale is saved with state "0" and with received_amount equal to
        // total_amount.
        assertEquals("0", Store.s(sell, "state"));
        assertEquals("1", Store.s(sell, "custom_id"));
        assertEquals("现金", Store.s(sell, "account_name"));
        assertEquals(Store.s(sell, "total_amount"), Store.s(sell, "received_amount"));
        assertEquals(amount, Double.parseDouble(Store.s(sell, "total_amount")), 0.001);
        // After saving, the detail screen opens and the sale screen is cleared for the next order.
        started(sale, SalesDetailActivity.class);
        assertTrue("a new order starts", sale.productList.isEmpty() && sale.customId == null);
    }

    /** In the cashier: 5 元 round-off, then the 175 still due split as 现金 100 and 微信收款 (the rest, 75). */
    @Test
    public void roundOffAndSplitPayment() {
        simpleMode();
        db().find("sales_settings", "set_id", "1").addProperty("floor_amount", "1");
        SalesBrevityGoodListActivity sale = openSimpleSale();
        addApples(sale);
        click(sale, R.id.rl_custom);
        pickCustomer(sale, sale, "张记果行");
        click(sale, R.id.tv_cashier);
        waitFor("the cashier", () -> sale.salesBrevityCashierDialog != null && sale.salesBrevityCashierDialog.isShowing());
        View cashier = sale.salesBrevityCashierDialog.getWindow().getDecorView();

        click(cashier, R.id.rl_floor_amount);
        // The round-off is typed on a keyboard in a separate dialog, the latest one shown, not in
        // the cashier view.
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "5D");
        assertEquals("5元", ((android.widget.TextView) cashier.findViewById(R.id.tv_floor_amount)).getText().toString());

        click(cashier, R.id.tv_multi_account);
        ViewGroup rows = cashier.findViewById(R.id.ll_account_multi);
        waitFor("the accounts", () -> rows.getChildCount() > 1);
        click(rows.getChildAt(0), R.id.rl_root);
        // The first account gets 100; the second gets only done, so it takes what is left: 180 − 5
        // − 100 = 75.
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "100D");
        click(rows.getChildAt(1), R.id.rl_root);
        press(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "D");
        // Nothing is owed once the two payments cover the 175.
        assertEquals("0元", ((android.widget.TextView) cashier.findViewById(R.id.tv_owe_amount)).getText().toString());
        click(cashier, R.id.tv_submit);

        waitFor("the order saved", () -> !sells().isEmpty());
        JsonObject sell = sells().get(0);
        // The saved total is after round-off, 180 − 5 = 175, all of it received, with one choose
        // entry per account and the first at 100.
        assertEquals(5.0, Double.parseDouble(Store.s(sell, "floor_amount")), 0.001);
        assertEquals(175.0, Double.parseDouble(Store.s(sell, "total_amount")), 0.001);
        assertEquals(175.0, Double.parseDouble(Store.s(sell, "received_amount")), 0.001);
        assertEquals(2, sell.getAsJsonArray("choose").size());
        assertEquals(100.0, Double.parseDouble(Store.s(sell.getAsJsonArray("choose").get(0).getAsJsonObject(), "price")), 0.001);
    }

    @Test
    public void saleWithoutCustomerIsRefused() {
        simpleMode();
        SalesBrevityGoodListActivity sale = openSimpleSale();
        addApples(sale);
        click(sale, R.id.tv_cashier);
        waitFor("the cashier", () -> sale.salesBrevityCashierDialog != null && sale.salesBrevityCashierDialog.isShowing());
        // Submitting without a customer only shows the toast and writes no sell row.
        click(sale.salesBrevityCashierDialog.getWindow().getDecorView(), R.id.tv_submit);
        assertEquals("请选择客户", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertTrue(sells().isEmpty());
    }

    @Test
    public void holdTakeUpAndCheckOutFromTheList() {
        simpleMode();
        SalesBrevityGoodListActivity sale = openSimpleSale();
        addApples(sale);
        click(sale, R.id.tv_hold);
        // Holding clears the cart and stores the order in SpUtils as a JSON list of ParallelOrder,
        // whose getGoodNames gives the apple's name.
        assertTrue("the screen starts afresh", sale.productList.isEmpty());
        List<ParallelOrder> held = JsonUtils.parseList(SpUtils.getString("sp_designates_list"), ParallelOrder.class);
        assertEquals(1, held.size());
        assertEquals("红富士苹果", held.get(0).getGoodNames());

        // 取单 → the held list → take it up again: a new screen with the apple, the list empty.
        click(sale, R.id.tv_designates);
        SalesBrevityDesignatesActivity list = follow(sale, SalesBrevityDesignatesActivity.class);
        View rows = list.getWindow().getDecorView();
        waitFor("the held order", () -> find(rows, "取单") != null);
        clickText(rows, "取单");
        // Taking it up opens a new sale screen rather than refilling the old one, and removes the
        // order from the held list.
        SalesBrevityGoodListActivity again = follow(list, SalesBrevityGoodListActivity.class);
        assertEquals("红富士苹果", again.productList.get(0).getName());
        assertTrue(JsonUtils.parseList(SpUtils.getString("sp_designates_list"), ParallelOrder.class).isEmpty());

        // Held again with a customer, then paid from the list (收银 on the row).
        click(again, R.id.rl_custom);
        // 刘家超市 is the customer with id "2", the custom_id checked on the saved order.
        pickCustomer(again, again, "刘家超市");
        click(again, R.id.tv_hold);
        click(again, R.id.tv_designates);
        SalesBrevityDesignatesActivity list2 = follow(again, SalesBrevityDesignatesActivity.class);
        View rows2 = list2.getWindow().getDecorView();
        waitFor("the held order", () -> find(rows2, "收银") != null);
        clickText(rows2, "收银");
        // Here the cashier dialog belongs to the held-list screen and is reached through its
        // getter.
        waitFor("the cashier", () -> list2.getSalesBrevityCashierDialog() != null && list2.getSalesBrevityCashierDialog().isShowing()
                && find(list2.getSalesBrevityCashierDialog().getWindow().getDecorView(), "现金") != null);
        click(list2.getSalesBrevityCashierDialog().getWindow().getDecorView(), R.id.tv_submit);
        waitFor("the order saved", () -> !sells().isEmpty());
        assertEquals("2", Store.s(sells().get(0), "custom_id"));
        assertEquals("0", Store.s(sells().get(0), "state"));
        started(list2, SalesDetailActivity.class);
        // Paying from the list also takes the order out of the held list.
        assertTrue(JsonUtils.parseList(SpUtils.getString("sp_designates_list"), ParallelOrder.class).isEmpty());
    }

    @Test
    public void standardModeTakesAHeldOrderUpInTheOrderScreen() {
        // The held order is built directly with a create time of 1700000000000 and put in SpUtils,
        // without going through the simple screen.
        ParallelOrder order = new ParallelOrder("1", "张记果行", 1700000000000L, "香蕉", "90.00", 1, "1", "0", "{\"products\":[]}");
        MainActivity main = loginAsOwner();
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        SpUtils.put("sp_global_warehouse_id", "1");
        SpUtils.put("sp_designates_list", JsonUtils.toJson(java.util.Collections.singletonList(order)));
        View home = main.getWindow().getDecorView();
        waitFor("the function grid", () -> find(home, "销售开单") != null);
        clickText(home, "销售开单");
        // With this setup, 销售开单 leads to DesignatesActivity instead of the simple sale screen.
        DesignatesActivity list = follow(main, DesignatesActivity.class);
        View rows = list.getWindow().getDecorView();
        waitFor("the held order", () -> find(rows, "取单") != null);
        clickText(rows, "取单");
        // The held order's create time must reach SalesOrderActivityNew as the create_time extra;
        // 0 is what getLongExtra returns if the extra is missing.
        assertEquals(1700000000000L, started(list, SalesOrderActivityNew.class).getLongExtra("create_time", 0L));
    }
}
