/*
 * Drives stock-loss orders through the real screens against the stub server's store. openAdd opens
 * the new loss order for warehouse 1. pick goes through GoodsListActivity, presses its custom
 * keyboard's confirm key and hands the picked goods back to the form. Tests then report, save as
 * draft, delete, revoke, copy or search, and check both the screens and the stock_loss and stock
 * rows. Several tests seed stock_loss rows directly and keep the returned objects, so their later
 * checks pass only if the store changes those same objects in place.
 */
package cn.solsarex.android.saas.sales_only.ui.module.loss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.loss.goods.GoodsListActivity;
import stub.server.Store;
import stub.server.StubServer;

/** Stock-loss orders, from the home grid's 报损. */
@Config(qualifiers = "w411dp-h2000dp")
public class LossJobsTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static int onHand(String productId) {
        // Reads the first stock row of the product and returns its quantity as an int; throws if
        // the product has no stock row.
        return Store.dec(db().where("stock", s -> productId.equals(Store.s(s, "product_id"))).get(0), "quantity").intValue();
    }

    private static JsonObject newest() {
        // The last row of stock_loss is taken as the newest order; throws
        // IndexOutOfBoundsException on an empty table.
        List<JsonObject> all = db().table("stock_loss");
        return all.get(all.size() - 1);
    }

    /** The new loss order of the default warehouse 主仓, opened from the grid. */
    private StockLossAddActivity openAdd() {
        MainActivity main = loginAsOwner();
        // Sets warehouse 1, 主仓, as the global warehouse before the grid is tapped; openAdd then
        // waits for that name on the form.
        SpUtils.put("sp_global_warehouse_id", "1");
        SpUtils.put("sp_global_warehouse_name", "主仓");
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        waitFor("the grid", () -> find(root(main), "报损") != null);
        clickText(root(main), "报损");
        StockLossAddActivity add = follow(main, StockLossAddActivity.class);
        waitFor("the default warehouse, shown once the cost-price check answers", () -> "主仓".equals(text(add, R.id.tv_warehouse)));
        return add;
    }

    /** Picks the goods in the loss goods list, types the count on its keyboard and takes the choice back. */
    private static void pick(Activity form, String name, String count) throws Exception {
        // Opens the goods picker from the form; the picker's result is delivered back by
        // returnResult at the end.
        click(form, R.id.tv_product_add);
        GoodsListActivity goods = follow(form, GoodsListActivity.class);
        waitFor("the goods of 主仓", () -> find(root(goods), name) != null);
        clickText(root(goods), name);
        ((EditText) goods.findViewById(R.id.et_number)).setText(count);
        // The keyboard's 确定 key.
        Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
        listener.setAccessible(true);
        ((KeyboardView.OnKeyboardActionListener) listener.invoke(goods.findViewById(R.id.keyboard_view))).onKey(-4, null);
        // Passes when the cart badge shows either the typed count or 1, whichever the badge
        // counts.
        waitFor("the picked goods", () -> count.equals(text(goods, R.id.tv_shopping_cart_number)) || "1".equals(text(goods, R.id.tv_shopping_cart_number)));
        click(goods, R.id.tv_confirm);
        // Hands the picker's result back to the form, which then lists the picked goods.
        returnResult(goods, form);
    }

    @Test
    public void lossIsReportedAndTakenFromStock() throws Exception {
        int before = onHand("2");
        StockLossAddActivity add = openAdd();
        pick(add, "香蕉", "3");
        // One goods line is picked, whatever its count.
        assertEquals("报损商品：1", text(add, R.id.tv_loss_count));
        type(add, R.id.et_note, "压坏");
        click(add, R.id.btn_loss);
        StockLossDetailActivity detail = follow(add, StockLossDetailActivity.class);
        waitFor("the reported order", () -> "已报损".equals(text(detail, R.id.tv_state)));

        JsonObject loss = newest();
        assertEquals("0", Store.s(loss, "state"));
        assertEquals("压坏", Store.s(loss, "note"));
        assertEquals("3", Store.s(loss.getAsJsonArray("products").get(0).getAsJsonObject(), "package"));
        // Reporting takes the pieces out of stock at once: with before = n, stock is now n - 3.
        assertEquals(before - 3, onHand("2"));
        // 3 pieces at the cost price 2.10
        assertEquals("6.30", Store.s(loss, "total_amount"));

        // the slip printed on the Bluetooth receipt printer: the shop, the goods row 3件 - 6.3, the shop's phone, keeper and address
        ByteArrayOutputStream printed = bluetoothPrinter();
        click(detail, R.id.iv_print);
        // The slip is read as GBK; the test waits for the closing text 技术支持 before checking it.
        waitFor("the printed slip", () -> new String(printed.toByteArray(), Charset.forName("GBK")).contains("技术支持"));
        String slip = new String(printed.toByteArray(), Charset.forName("GBK"));
        // (?s) lets .* span lines. The row 3件 - 6.3 is 3 × 2.10.
        assertTrue(slip, slip.contains("门店：一号档口") && slip.matches("(?s).*\\n3件 +- +6\\.3.*"));
        assertTrue(slip, slip.contains("订货电话:020-81230001   联系人:陈老板") && slip.contains("地址: 江南果菜市场 A 区 12 号"));
        // Guards against an empty field printed as null.
        assertFalse(slip, slip.contains("null"));
    }

    @Test
    public void historyListsTheOrdersOfTheWarehouse() {
        // Seeds two reported orders, one in warehouse 1 and one in warehouse 2; the history must
        // list both before searching.
        db().insert("stock_loss", "loss_id", Store.obj("company_id", "1", "order_no", "BS-OLD-1", "state", "0",
                "warehouse_id", "1", "warehouse_name", "主仓", "tdate", Store.today(), "total_amount", "6.30"));
        db().insert("stock_loss", "loss_id", Store.obj("company_id", "1", "order_no", "BS-OLD-2", "state", "0",
                "warehouse_id", "2", "warehouse_name", "冷库", "tdate", Store.today(), "total_amount", "1.20"));
        StockLossAddActivity add = openAdd();
        click(add, R.id.tv_history);
        StockLossActivity history = follow(add, StockLossActivity.class);
        waitFor("both orders", () -> find(root(history), "单号: BS-OLD-1") != null && find(root(history), "单号: BS-OLD-2") != null);

        // Searching for the part OLD-2 must hide BS-OLD-1 and keep BS-OLD-2.
        type(history, R.id.et_search, "OLD-2");
        waitFor("the searched order", () -> find(root(history), "单号: BS-OLD-1") == null);
        assertTrue(find(root(history), "单号: BS-OLD-2") != null);
    }

    @Test
    public void draftIsSavedThenReported() throws Exception {
        int before = onHand("2");
        StockLossAddActivity add = openAdd();
        pick(add, "香蕉", "2");
        click(add, R.id.btn_draft);
        // Saving a draft moves to the draft screen; the new row has state 3 and stock is
        // unchanged.
        StockLossDraftActivity draft = follow(add, StockLossDraftActivity.class);
        JsonObject saved = newest();
        assertEquals("3", Store.s(saved, "state"));
        assertEquals(before, onHand("2"));
        // The draft screen loads its goods on its own, so the count is awaited.
        waitFor("the draft's goods", () -> "报损商品：1".equals(text(draft, R.id.tv_loss_count)));

        type(draft, R.id.et_note, "变质");
        click(draft, R.id.btn_loss);
        follow(draft, StockLossDetailActivity.class);
        // saved was read before reporting, so these checks need the same row changed in place:
        // state 0, the new note, and stock down by 2.
        assertEquals("0", Store.s(saved, "state"));
        assertEquals("变质", Store.s(saved, "note"));
        assertEquals(before - 2, onHand("2"));
    }

    @Test
    public void draftIsDeleted() throws Exception {
        StockLossAddActivity add = openAdd();
        pick(add, "香蕉", "1");
        click(add, R.id.btn_draft);
        StockLossDraftActivity draft = follow(add, StockLossDraftActivity.class);
        String id = Store.s(newest(), "loss_id");
        waitFor("the draft", () -> find(root(draft), "草稿") != null);
        click(draft, R.id.iv_more);
        // The delete entry sits in the popup opened from iv_more, and is then confirmed through
        // the dialog's positive button.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the deleted draft", draft::isFinishing);
        // The row must be gone from stock_loss, looked up by the id read before deleting.
        assertNull(db().find("stock_loss", "loss_id", id));
    }

    @Test
    public void reportedOrderIsRevokedThenCopied() {
        JsonArray products = new JsonArray();
        // One line of 4 pieces at 2.10, matching the seeded total of 8.40.
        products.add(Store.obj("product_id", "2", "name", "香蕉", "is_fixed", "1", "package", "4", "weight", "0",
                "batch_number", "B0301", "cost_price", "2.10"));
        JsonObject loss = db().insert("stock_loss", "loss_id", Store.obj("company_id", "1", "order_no", "BS-R1", "state", "0",
                "warehouse_id", "1", "warehouse_name", "主仓", "tdate", Store.today(), "note", "烂果", "total_amount", "8.40"));
        // The products array is added to the object returned by insert, so the stored order has
        // one goods line.
        loss.add("products", products);
        // Seeding an order does not touch stock, so before is the stock that the revoke must raise
        // by 4.
        int before = onHand("2");
        StockLossAddActivity add = openAdd();
        click(add, R.id.tv_history);
        StockLossActivity history = follow(add, StockLossActivity.class);
        waitFor("the order", () -> find(root(history), "单号: BS-R1") != null);
        clickText(root(history), "单号: BS-R1");
        StockLossDetailActivity detail = follow(history, StockLossDetailActivity.class);
        waitFor("the order's goods", () -> "报损商品：1".equals(text(detail, R.id.tv_loss_count)));

        click(detail, R.id.btn_revoke);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The detail screen closes after the revoke, which leaves the history screen to click
        // again.
        waitFor("the revoke", detail::isFinishing);
        assertEquals("7", Store.s(loss, "state"));
        // Revoking returns the order's 4 pieces to stock.
        assertEquals(before + 4, onHand("2"));

        // A revoked order is copied into a new one.
        clickText(root(history), "单号: BS-R1");
        StockLossDetailActivity again = follow(history, StockLossDetailActivity.class);
        waitFor("the order's goods", () -> "报损商品：1".equals(text(again, R.id.tv_loss_count)));
        click(again, R.id.iv_add);
        // Copying is in the popup opened from iv_add; it opens a new loss form filled from the
        // order.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_copy_order);
        StockLossAddActivity copy = follow(again, StockLossAddActivity.class);
        waitFor("the copied goods", () -> "报损商品：1".equals(text(copy, R.id.tv_loss_count)));
        // The copy carries over the note as well as the goods line.
        assertEquals("烂果", text(copy, R.id.et_note));
    }

    @Test
    public void reportWithoutGoodsIsRefused() {
        int orders = db().table("stock_loss").size();
        StockLossAddActivity add = openAdd();
        // Reporting with no goods must show a toast and store no row.
        click(add, R.id.btn_loss);
        assertEquals("请选择商品", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(orders, db().table("stock_loss").size());
    }

    @Test
    public void revokingARevokedOrderIsRefused() {
        // Seeded already in state 7, so the detail screen opens on a revoked order.
        JsonObject loss = db().insert("stock_loss", "loss_id", Store.obj("company_id", "1", "order_no", "BS-R2", "state", "7",
                "warehouse_id", "1", "tdate", Store.today()));
        loginAsOwner();
        // Opens the detail screen directly with the id extra set to the seeded loss_id, after
        // logging in, instead of going through the grid and the history.
        StockLossDetailActivity detail = org.robolectric.Robolectric.buildActivity(StockLossDetailActivity.class,
                new android.content.Intent().putExtra("id", Store.s(loss, "loss_id"))).setup().get();
        waitFor("the order", () -> "撤销".equals(text(detail, R.id.tv_state)));
        // A revoked order offers no revoke.
        assertEquals(View.GONE, detail.findViewById(R.id.btn_revoke).getVisibility());
    }
}
