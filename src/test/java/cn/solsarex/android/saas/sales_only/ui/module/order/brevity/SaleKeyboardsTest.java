/*
 * Drives the brevity sale screen from the goods list to the cart. typeFor logs in as the owner,
 * opens 销售开单, taps one good, types a key string on the keyboard that opens, and returns the single
 * cart line this makes. Each test first shapes the store from db() with a product, a stock row or
 * the sale template. It then checks the package count, unit or amount on that line, so all of this
 * setup has to be done before typeFor runs.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonParser;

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

    private static GoodsItem typeFor(String good, String keys) {
        // Sell mode "0" is the one SettingsJobsTest shows as 简洁模式. It is written before login, so
        // it is already stored when the app reads the sales settings.
        db().find("sales_settings", "set_id", "1").addProperty("sell_mode", "0");
        MainActivity main = loginAsOwner();
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        // The global warehouse is put only after sp_working is set, so it is in place before the
        // sale screen opens from the grid.
        SpUtils.put("sp_global_warehouse_id", "1");
        View home = main.getWindow().getDecorView();
        waitFor("the function grid", () -> find(home, "销售开单") != null);
        clickText(home, "销售开单");
        SalesBrevityGoodListActivity sale = follow(main, SalesBrevityGoodListActivity.class);
        View root = sale.getWindow().getDecorView();
        waitFor("the goods", () -> find(root, good) != null);
        clickText(root, good);
        // Keys are pressed only once a keyboard view is shown; pressed earlier, they would reach
        // no keyboard.
        waitFor("the keyboard", () -> BrevityJobsTest.shown(root, KeyBoardView_Base.class) != null);
        BrevityJobsTest.press(root, keys);
        waitFor("the line in the cart", () -> sale.productList.size() == 1);
        return sale.productList.get(0);
    }

    /** A fixed good is priced by the package (packages × price, not by weight): 3 of 香蕉 at 3.00 come to 9.00. */
    @Test
    public void fixedGoodIsCountedInPackages() {
        GoodsItem line = typeFor("香蕉", "3D");
        assertEquals(3.0, Double.parseDouble(line.getPackageValue()), 0.001);
        assertEquals(9.0, Double.parseDouble(line.getAmount()), 0.001);
    }

    /** A calibrated good with tare (红富士苹果 at 4.50 a 斤): 2 件, 40 斤 gross, 4 斤 tare → 36 斤 net. */
    @Test
    public void tareComesOffTheWeight() {
        // 2N40N4D types 2, 40 and 4 in the order the comment above lists them. The amount is (40 −
        // 4) × 4.50 = 36 × 4.50 = 162.00.
        GoodsItem line = typeFor("红富士苹果", "2N40N4D");
        assertEquals(162.0, Double.parseDouble(line.getAmount()), 0.001);
    }

    /** A good of several units sold in its default unit (瓶, 24 to the 箱 of 24.00) is priced at 24.00 / 24 a 瓶. */
    @Test
    public void multiUnitGoodIsCountedInItsUnit() {
        // Default sell unit 902 is the 瓶 unit, and its relation_master 24 ties it to the 箱 at
        // 24.00. So 5 瓶 come to 5 × (24.00 / 24) = 5 × 1.00 = 5.00.
        db().insert("product", "product_id", JsonParser.parseString("{product_id:'900',company_id:'1',cat_id:'1',name:'矿泉水',"
                + "price:'24.00',price_unit:'箱',ifFixed:'3',ifTare:'0',owner_id:'0',default_sell_unit:'902',unit_list:["
                + "{unit_id:'901',name:'箱',price:'24.00',level:'1',relation_master:'1'},"
                + "{unit_id:'902',name:'瓶',price:'1.00',level:'2',relation_master:'24'}]}").getAsJsonObject());
        db().table("stock").add(0, Store.obj("stock_id", db().newId(), "company_id", "1", "product_id", "900",
                "warehouse_id", "1", "batch_number", "B0301", "quantity", "10", "weight", "0"));   // first in the list, in view
        GoodsItem line = typeFor("矿泉水", "5D");
        assertEquals("瓶", line.getUnit_name());
        assertEquals(5.0, Double.parseDouble(line.getAmount()), 0.001);
    }

    /**
     * The customized sale template ("2") takes calibrated goods through its own keyboard, priced by the first pricing
     * unit (斤) at a price typed there: 2 件, 40 斤, no tare, so 40 斤 sold at 4.50.
     */
    @Test
    public void customizedTemplateKeyboard() {
        // Template "2" is written into company 1's system_config before typeFor logs in.
        db().find("company", "company_id", "1").getAsJsonObject("system_config").addProperty("sell_template_id", "2");
        // After 2 and 40, the N presses step past the fields left empty until 4.5 is typed as the
        // price. The amount is 40 × 4.50 = 180.00.
        GoodsItem line = typeFor("红富士苹果", "2N40NNN4.5D");
        assertEquals(180.0, Double.parseDouble(line.getAmount()), 0.001);
    }
}
