/*
 * Drives the give-away flow through the real screens against the stub server's store. Each test
 * opens the give screen for warehouse 1 through openGive and adds goods through the count dialog
 * with giveCount. It then saves, drafts, prints or revokes, and checks both what the screens show
 * and the rows in the sell_give, stock and cloud_print tables. onHand and newest read the store
 * directly. Order rows are fetched once and checked again after later actions, so those checks
 * pass only if the store updates the same objects in place.
 */
package cn.solsarex.android.saas.sales_only.ui.module.give;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import stub.server.Store;
import stub.server.StubServer;

/** Give-away orders, from the home grid's 赠送. */
@Config(qualifiers = "w411dp-h2000dp")
public class GiveJobsTest extends AppTestBase {

    /**
     * Reads a TextView's text as a String; throws ClassCastException if the id is not a TextView,
     * and NullPointerException if it is not in the layout.
     */
    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static JsonObject stock(String productId) {
        // Takes the first stock row whose product_id matches. It throws if the product has no
        // stock row, and ignores any later rows for the same product.
        return db().where("stock", s -> productId.equals(Store.s(s, "product_id"))).get(0);
    }

    /** The give screen of the default warehouse 主仓, opened from the grid. */
    private GiveOrderActivity openGive() {
        MainActivity main = loginAsOwner();
        // Sets warehouse 1, 主仓, as the global warehouse before the grid is tapped, because the
        // wait below expects 主仓's 香蕉 on the screen that opens.
        SpUtils.put("sp_global_warehouse_id", "1");
        SpUtils.put("sp_global_warehouse_name", "主仓");
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        waitFor("the grid", () -> find(root(main), "赠送") != null);
        clickText(root(main), "赠送");
        GiveOrderActivity give = follow(main, GiveOrderActivity.class);
        waitFor("the goods of 主仓", () -> find(root(give), "香蕉") != null);
        return give;
    }

    /** Picks the goods on the give screen and types the count on the give keyboard. */
    private static void giveCount(GiveOrderActivity give, String name, String count) {
        clickText(root(give), name);
        // The count keyboard is the newest dialog, so it must be fetched after the click on the
        // goods and before any other dialog opens.
        View keyboard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) keyboard.findViewById(R.id.et_count)).setText(count);
        clickText(keyboard, "确定");
    }

    private static int onHand(String productId) {
        return Store.dec(stock(productId), "quantity").intValue();
    }

    private static JsonObject newest() {
        java.util.List<JsonObject> all = db().table("sell_give");
        // Treats the last row of sell_give as the newest order; throws IndexOutOfBoundsException
        // if the table is empty.
        return all.get(all.size() - 1);
    }

    @Test
    public void giveAwayIsStoredTakenFromStockAndShown() {
        // Stock is read before anything is given, so the later check can require a drop of exactly
        // 2.
        int before = onHand("2");
        GiveOrderActivity give = openGive();
        giveCount(give, "香蕉", "2");
        waitFor("the line", () -> text(give, R.id.tv_total).contains("2件"));
        // 2 pieces at the stock's cost price 2.10, shown on the give screen and then on the stored order's detail
        String[] row = {"数量：2件", "成本单价：¥2.1", "小计：¥4.2"};
        for (String shown : row) {
            // The shown text is passed as the assertion message, so a failure names the missing
            // row.
            assertNotNull(shown, find(root(give), shown));
        }
        click(give, R.id.btn_save);
        GiveOrderDetailActivity detail = follow(give, GiveOrderDetailActivity.class);
        waitFor("the stored order", () -> "已赠送".equals(text(detail, R.id.tv_state)));
        for (String shown : row) {
            assertNotNull(shown, find(root(detail), shown));
        }

        JsonObject order = newest();
        JsonObject line = order.getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("2", Store.s(line, "package"));
        // 2 pieces at today's price of 3.00
        assertEquals("6.00", Store.s(order, "total_amount"));
        // Giving takes the pieces out of stock as soon as the order is saved: with before = n,
        // stock must now be n - 2.
        assertEquals(before - 2, onHand("2"));
        assertEquals("散客", Store.s(order, "custom_name"));
    }

    @Test
    public void givenOrderIsListedPrintedAndRevoked() {
        int before = onHand("2");
        GiveOrderActivity give = openGive();
        // 香蕉 2件 at the cost price 2.10, 红富士苹果 1件 22公斤 at 3.20
        giveCount(give, "香蕉", "2");
        clickText(root(give), "红富士苹果");
        View keyboard = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) keyboard.findViewById(R.id.et_count)).setText("1");
        ((EditText) keyboard.findViewById(R.id.et_weight)).setText("22");
        clickText(keyboard, "确定");
        click(give, R.id.btn_save);
        // Only checks that the detail screen was started; the test stays on the give screen and
        // opens the history from there.
        started(give, GiveOrderDetailActivity.class);
        JsonObject order = newest();

        click(give, R.id.btn_history);
        SalesGiveOrderListActivity list = follow(give, SalesGiveOrderListActivity.class);
        // The list shows orders only after loading, so the test waits for the customer row before
        // clicking.
        waitFor("the order in the list", () -> find(root(list), "客户: 散客") != null);
        // the newest order comes first (the customer name itself takes no clicks)
        clickText(root(list), "商品: 香蕉,红富士苹果");
        GiveOrderDetailActivity detail = follow(list, GiveOrderDetailActivity.class);
        waitFor("the order", () -> "已赠送".equals(text(detail, R.id.tv_state)));

        // the slip on the Bluetooth receipt printer: each line's cost, their sum, the shop's phone, keeper and address
        ByteArrayOutputStream printed = bluetoothPrinter();
        click(detail, R.id.btn_print);
        // The slip arrives in GBK bytes; the test waits until the closing text 技术支持 appears so
        // that the whole slip has been written.
        waitFor("the printed slip", () -> new String(printed.toByteArray(), Charset.forName("GBK")).contains("技术支持"));
        String slip = new String(printed.toByteArray(), Charset.forName("GBK"));
        // (?s) lets .* cross line breaks, so each pattern only needs its row to begin after a
        // newline. 2 × 2.10 gives 4.2; 22公斤 × 3.20 gives 70.4.
        assertTrue(slip, slip.matches("(?s).*\\n2件 +- +4\\.2.*") && slip.matches("(?s).*\\n1件 +22公斤 +70\\.4.*"));
        // The total sums the two line costs: 4.2 + 70.4 = 74.60.
        assertTrue(slip, slip.contains("本单总金额: 74.60"));
        assertTrue(slip, slip.contains("订货电话:020-81230001   联系人:陈老板") && slip.contains("地址: 江南果菜市场 A 区 12 号"));
        // Guards against an empty field being printed as the word null.
        assertFalse(slip, slip.contains("null"));

        // With these two settings, the same print button must add a cloud_print row instead of
        // writing to the Bluetooth stream.
        SpUtils.put("sp_printer_type", "E");
        SpUtils.put("sp_cloud_printer_id", "CP-01");
        // Counting the jobs first makes index jobs the new row, whose ref_id must be the order's
        // sell_give_id.
        int jobs = db().table("cloud_print").size();
        click(detail, R.id.btn_print);
        waitFor("the print job", () -> db().table("cloud_print").size() == jobs + 1);
        assertEquals(Store.s(order, "sell_give_id"), Store.s(db().table("cloud_print").get(jobs), "ref_id"));

        click(detail, R.id.btn_revoke);
        click(dialog(detail, "revoke"), R.id.tv_determine);
        waitFor("the revoked order", () -> "已撤销".equals(text(detail, R.id.tv_state)));
        // order was fetched before the revoke, so this passes only if the revoke changes that
        // stored row to state 7.
        assertEquals("7", Store.s(order, "state"));
        // the two pieces went back to stock
        assertEquals(before, onHand("2"));
    }

    @Test
    public void draftIsKeptThenGivenFromTheList() {
        int before = onHand("2");
        // The table size is taken first: the draft adds one row, and giving the draft later must
        // not add a second.
        int orders = db().table("sell_give").size();
        GiveOrderActivity give = openGive();
        giveCount(give, "香蕉", "1");
        click(give, R.id.btn_draft);
        waitFor("the draft", () -> "已存为草稿".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        JsonObject draft = newest();
        // A draft is stored with state 3 and leaves stock untouched.
        assertEquals("3", Store.s(draft, "state"));
        assertEquals(before, onHand("2"));

        click(give, R.id.btn_history);
        SalesGiveOrderListActivity list = follow(give, SalesGiveOrderListActivity.class);
        waitFor("the draft in the list", () -> find(root(list), "草稿") != null);
        // the newest order, the draft, comes first
        clickText(root(list), "商品: 香蕉");
        GiveOrderDraftActivity edit = follow(list, GiveOrderDraftActivity.class);
        waitFor("the draft's line", () -> text(edit, R.id.tv_total).contains("1件"));
        click(edit, R.id.btn_save);
        // The wait watches the draft row itself, which must turn to state 0 when it is given.
        waitFor("the given order", () -> "0".equals(Store.s(draft, "state")));
        assertEquals(orders + 1, db().table("sell_give").size());
        // Stock drops only when the draft is given, not when it is saved.
        assertEquals(before - 1, onHand("2"));
    }

    @Test
    public void emptyOrderIsRefused() {
        int orders = db().table("sell_give").size();
        GiveOrderActivity give = openGive();
        // Saving with no goods picked must show a toast and store nothing.
        click(give, R.id.btn_save);
        assertEquals("请选择赠送商品", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, db().table("sell_give").size());
    }
}
