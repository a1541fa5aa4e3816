/*
 * Drives the stock query, the stock sharing screen and the sales reports as the logged-in owner
 * under Robolectric, and checks both what the screens show and what the stub server's store
 * records. Each test starts from a fresh login, and each step waits for the text it needs before
 * clicking on. Sales are seeded straight into the store with sold() before login, so the reports
 * have data when they load. The pick helper works a popup list by calling its adapter's click
 * listener directly.
 */
package cn.solsarex.android.saas.sales_only.ui.module.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.summary.BatchSelectActivity;
import cn.solsarex.android.saas.sales_only.ui.module.summary.OwnerSelectActivity;
import cn.solsarex.android.saas.sales_only.ui.module.summary.PerformanceDetailSummaryActivity;
import cn.solsarex.android.saas.sales_only.ui.module.summary.SaleSummaryProductActivity;
import cn.solsarex.android.saas.sales_only.ui.module.summary.SaleSummaryProductDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.summary.SaleSummaryProductDetailSearchActivity;
import cn.solsarex.android.saas.sales_only.ui.module.summary.SaleSummaryProductSearchEntity;
import stub.server.Store;
import stub.server.StubServer;

/** The stock query, sharing stock, and the sales reports, from the home grid. */
@Config(qualifiers = "w411dp-h2000dp")
public class StockJobsTest extends AppTestBase {

    private static String text(Activity a, int id) {
        // String.valueOf turns a null text into "null" instead of throwing. The id must name a
        // TextView, or the cast fails.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static StockHomeActivity_New openStock() {
        MainActivity main = loginAsOwner();
        // Waiting for the grid label first keeps clickText from failing on a screen that is still
        // loading.
        waitFor("the grid", () -> find(root(main), "库存查询") != null);
        clickText(root(main), "库存查询");
        StockHomeActivity_New stock = follow(main, StockHomeActivity_New.class);
        // Returns only once a 大白菜 row is found, so callers check the totals of a loaded list, not
        // of an empty one.
        waitFor("the stock", () -> find(root(stock), "大白菜") != null);
        return stock;
    }

    /** Today's sale of 3 pieces of 香蕉 for 270.00 to 张记果行. */
    private static JsonObject sold(String orderNo) {
        // The line's amount 270.00 equals the order's total_amount. Two calls therefore give the
        // 540 and the 6 pieces that the report test expects. Product id "2" is also the ref_id
        // that the share test expects for 香蕉.
        JsonArray products = new JsonArray();
        products.add(Store.obj("product_id", "2", "name", "香蕉", "package", "3", "weight", "90", "price", "90",
                "amount", "270.00", "batch_number", "B0301", "agent_sell_id", "0"));
        JsonObject sell = db().insert("sell", "sell_id", Store.obj("company_id", "1", "shop_id", "1", "order_no", orderNo,
                "state", "0", "tdate", Store.today(), "custom_id", "1", "custom_name", "张记果行", "warehouse_id", "1",
                "warehouse_name", "主仓", "sell_user_name", "陈老板", "total_amount", "270.00"));
        sell.add("products", products);
        return sell;
    }

    /** Picks the row of a popup's list whose item has this name (the popup is not laid out on its own). */
    private static void pick(View popup, String name) {
        // The list must be the content view itself or one of its direct children. Deeper nesting
        // leaves list null, and the adapter lookup then throws a NullPointerException.
        RecyclerView list = popup instanceof RecyclerView ? (RecyclerView) popup : null;
        for (int i = 0; list == null && popup instanceof ViewGroup && i < ((ViewGroup) popup).getChildCount(); i++) {
            View c = ((ViewGroup) popup).getChildAt(i);
            if (c instanceof RecyclerView) {
                list = (RecyclerView) c;
            }
        }
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            // A row matches on its text first. Because of the short-circuit, only rows that fail
            // the text check are cast to Warehouse, so a non-matching row of another type throws a
            // ClassCastException.
            if (String.valueOf(adapter.getData().get(i)).contains(name) || name.equals(((Warehouse) adapter.getData().get(i)).getName())) {
                // This calls the item listener directly, not through a touch, because the popup is
                // never laid out. The adapter must have an item click listener set.
                adapter.getOnItemClickListener().onItemClick(adapter, list, i);
                // Runs whatever the click posted to the main looper before the caller's next wait.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void stockIsListedWithTotalsAndFilteredByWarehouse() {
        StockHomeActivity_New stock = openStock();
        // three goods in stock; 50 + 40 + 30 pieces
        assertEquals("3", text(stock, R.id.tv_type_count));
        // One view holds both figures, with the pieces before the slash: 50 + 40 + 30 = 120.
        assertEquals("120/3100.00", text(stock, R.id.tv_stock_count));

        ((CheckBox) stock.findViewById(R.id.cb_warehouse)).setChecked(true);
        // Checking the box opens a popup, found as the latest popup window recorded by the
        // application's shadow.
        waitFor("the warehouses", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "主仓");
        // 大白菜 disappearing shows that the list has been reloaded for 主仓. 主仓 then has two goods, 香蕉
        // among them.
        waitFor("the goods of 主仓", () -> find(root(stock), "大白菜") == null);
        assertEquals("2", text(stock, R.id.tv_type_count));
        assertNotNull(find(root(stock), "香蕉"));
    }

    @Test
    public void stockIsShared() {
        StockHomeActivity_New stock = openStock();
        click(stock, R.id.tv_right);
        ExtensionStockActivity share = follow(stock, ExtensionStockActivity.class);
        waitFor("the goods", () -> find(root(share), "香蕉") != null);
        clickText(root(share), "香蕉");
        click(share, R.id.fl_share);
        // The share is only recorded after the click, so the test waits until the share table has
        // a row.
        waitFor("the share link", () -> !db().table("share").isEmpty());
        List<JsonObject> shares = db().table("share");
        // The last row is the newest one, the link just made.
        JsonObject link = shares.get(shares.size() - 1);
        assertEquals("stock", Store.s(link, "kind"));
        // "2" is 香蕉's product id, the same one sold() uses.
        assertEquals("2", Store.s(link, "ref_id"));
        // the click on 推广 is counted as a stock share
        assertEquals("3", Store.s(db().table("share_click").get(0), "share_type"));
    }

    @Test
    public void toH5SalesAreSummedThenDetailedPerProductAndPerCustomer() {
        // Both orders are inserted before login, so the report's first load includes them.
        sold("XS-1");
        sold("XS-2");
        MainActivity main = loginAsOwner();
        waitFor("the grid", () -> find(root(main), "销售报表") != null);
        clickText(root(main), "销售报表");
        SaleSummaryProductActivity summary = follow(main, SaleSummaryProductActivity.class);
        waitFor("the summed goods", () -> find(root(summary), "香蕉") != null);
        // two orders of 270.00
        waitFor("the totals", () -> text(summary, R.id.tv_sell_summary_value).contains("540"));
        // 3 pieces in each of the two orders.
        assertEquals("6", text(summary, R.id.tv_sell_summary_package));
        assertEquals("重量(公斤)", text(summary, R.id.tv_sell_summary_weight_unit));   // the company sells by the kilogram

        clickText(root(summary), "香蕉");
        SaleSummaryProductDetailActivity detail = follow(summary, SaleSummaryProductDetailActivity.class);
        // Either text is taken as proof that the order lines have loaded.
        waitFor("the order lines", () -> find(root(detail), "流水号:null") != null || find(root(detail), "270.00") != null);
        waitFor("the detail's totals", () -> "重量(公斤)".equals(text(detail, R.id.tv_sell_summary_weight_unit)));
        click(detail, R.id.iv_tool_right);
        SaleSummaryProductDetailSearchActivity search = follow(detail, SaleSummaryProductDetailSearchActivity.class);
        click(search, R.id.ll_batch);
        BatchSelectActivity batches = follow(search, BatchSelectActivity.class);
        waitFor("the batches", () -> find(root(batches), "B0301") != null);
        clickText(root(batches), "B0301");
        // Hands the chosen batch back to the search screen as its activity result.
        returnResult(batches, search);
        assertEquals("B0301", text(search, R.id.tv_batch));
        click(search, R.id.ll_owner);
        OwnerSelectActivity owners = follow(search, OwnerSelectActivity.class);
        // Only checks that both owners are listed. No owner is picked here; that is covered by the
        // next test.
        waitFor("the owners", () -> find(root(owners), "李货主") != null && find(root(owners), "周货主") != null);

        // The title opens a menu of reports, and 客户业绩明细 is one of its entries.
        click(summary, R.id.tv_title);
        clickText(root(summary), "客户业绩明细");
        // Lets delayed main-looper work, such as the menu closing and the next screen starting,
        // run before follow looks for the started activity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        PerformanceDetailSummaryActivity perf = follow(summary, PerformanceDetailSummaryActivity.class);
        waitFor("the customer's sales", () -> find(root(perf), "张记果行") != null);
    }

    @Test
    public void ownerPickedOnTheDetailFilterFiltersByOwner() {
        loginAsOwner();
        // Starts the search screen directly with a filter already set to warehouse 1, passed under
        // the same extra key that the result comes back under.
        SaleSummaryProductSearchEntity filter = new SaleSummaryProductSearchEntity();
        filter.warehouse_id = "1";
        filter.warehouse_name = "主仓";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SaleSummaryProductDetailSearchActivity.class).putExtra("intent_search_entity", filter);
        SaleSummaryProductDetailSearchActivity search = Robolectric.buildActivity(SaleSummaryProductDetailSearchActivity.class, i).setup().get();
        click(search, R.id.ll_owner);
        OwnerSelectActivity owners = follow(search, OwnerSelectActivity.class);
        waitFor("the owners", () -> find(root(owners), "李货主") != null);
        clickText(root(owners), "李货主");
        returnResult(owners, search);
        assertEquals("李货主", text(search, R.id.tv_owner));
        // Picking an owner must keep the warehouse that came in with the filter.
        assertEquals("主仓", text(search, R.id.tv_warehouse));
        click(search, R.id.tv_submit);
        // Submitting sets the edited entity as the activity result, so it is read back from the
        // shadow's result intent.
        SaleSummaryProductSearchEntity chosen = (SaleSummaryProductSearchEntity) shadowOf(search).getResultIntent().getSerializableExtra("intent_search_entity");
        // 李货主 is stored with owner id 1.
        assertEquals("1", chosen.owner_id);
        assertEquals("1", chosen.warehouse_id);
    }
}
