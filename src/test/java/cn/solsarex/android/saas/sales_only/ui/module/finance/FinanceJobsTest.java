package cn.solsarex.android.saas.sales_only.ui.module.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

import org.junit.Test;

import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity;
import stub.server.Store;
import stub.server.StubServer;

/** Jobs G1-G10: customer statements, receipts and the other finance documents. */
public class FinanceJobsTest extends AppTestBase {

    private static Store db() {
        return StubServer.current().db;
    }

    /** A sale to the customer of total, of which received was paid: the rest is owed. */
    static JsonObject owedSale(String customId, String total, String received) {
        BigDecimal owed = new BigDecimal(total).subtract(new BigDecimal(received));
        JsonArray products = new JsonArray();
        products.add(Store.obj("product_name", "苹果", "quantity", "10", "price", "10", "amount", total));
        JsonObject sale = db().insert("sell", "sell_id", Store.obj("company_id", "1", "shop_id", "1", "custom_id", customId,
                "tdate", Store.today(), "state", "0", "order_no", db().orderNo("XS"), "total_amount", total,
                "received_amount", received, "owed_amount", Store.money(owed), "sell_user_id", "1", "create_user_id", "1",
                "create_time", Store.now()));
        sale.add("products", products);
        db().addOwed("1", customId, owed);
        return sale;
    }

    private static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(android.app.Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    @Test
    public void g1StatementOverviewOpensTheCustomer() {
        owedSale("1", "100.00", "30.00");
        MainActivity main = loginAsOwner();
        waitFor("the grid", () -> find(root(main), "客户对账") != null);
        clickText(root(main), "客户对账");
        CustomerAmountsNewActivity overview = follow(main, CustomerAmountsNewActivity.class);
        waitFor("the owing customer", () -> find(root(overview), "张记果行") != null);
        assertTrue(text(overview, R.id.tv_total_owed_amount).contains("70"));
        clickText(root(overview), "张记果行");
        CustomerAmountsDetailActivity detail = follow(overview, CustomerAmountsDetailActivity.class);
        waitFor("the owed total", () -> text(detail, R.id.tv_total_owed_amount).contains("70"));
    }
}
