package cn.solsarex.android.saas.sales_only.ui.module.order.brevity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import stub.server.Store;
import stub.server.StubServer;

/**
 * The product keyboards of the sale (util/keyboard) by kind of good, as a tap in the goods list opens them: what is
 * typed becomes the line's quantity, weight and amount.
 */
public class SaleKeyboardsTest extends AppTestBase {

    private static Store db() {
        return StubServer.current().db;
    }

    private static GoodsItem typeFor(String good, String keys) {
        db().find("sales_settings", "set_id", "1").addProperty("sell_mode", "0");
        MainActivity main = loginAsOwner();
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        SpUtils.put("sp_global_warehouse_id", "1");
        View home = main.getWindow().getDecorView();
        waitFor("the function grid", () -> find(home, "销售开单") != null);
        clickText(home, "销售开单");
        SalesBrevityGoodListActivity sale = follow(main, SalesBrevityGoodListActivity.class);
        View root = sale.getWindow().getDecorView();
        waitFor("the goods", () -> find(root, good) != null);
        clickText(root, good);
        waitFor("the keyboard", () -> BrevityJobsTest.shown(root, KeyBoardView_Base.class) != null);
        BrevityJobsTest.press(root, keys);
        waitFor("the line in the cart", () -> sale.productList.size() == 1);
        return sale.productList.get(0);
    }

    /** A good sold by the package at a fixed weight (香蕉, 30 斤 a 箱 at 3.00 a 斤): 3 箱. */
    @Test
    public void fixedGoodIsCountedInPackages() {
        GoodsItem line = typeFor("香蕉", "3D");
        assertEquals(3.0, Double.parseDouble(line.getPackageValue()), 0.001);
        assertEquals(270.0, Double.parseDouble(line.getAmount()), 0.001);
    }

    /** A calibrated good with tare (红富士苹果 at 4.50 a 斤): 2 件, 40 斤 gross, 4 斤 tare → 36 斤 net. */
    @Test
    public void tareComesOffTheWeight() {
        GoodsItem line = typeFor("红富士苹果", "2N40N4D");
        assertEquals(162.0, Double.parseDouble(line.getAmount()), 0.001);
    }

    /** A good of several units (香蕉 sold by the 箱 at 90.00): the multi-unit keyboard, 2 箱. */
    @Test
    public void multiUnitGoodUsesItsUnitPrice() {
        db().find("product", "product_id", "2").addProperty("ifFixed", "3");
        GoodsItem line = typeFor("香蕉", "2D");
        assertEquals(180.0, Double.parseDouble(line.getAmount()), 0.001);
    }

    /** The customized sale template ("2") takes calibrated goods through its own keyboard: 2 件, 40 斤. */
    @Test
    public void customizedTemplateKeyboard() {
        db().find("company", "company_id", "1").getAsJsonObject("system_config").addProperty("sell_template_id", "2");
        GoodsItem line = typeFor("红富士苹果", "2N40D");
        assertEquals(180.0, Double.parseDouble(line.getAmount()), 0.001);
    }
}
