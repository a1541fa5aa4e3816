/*
 * Exercises the small-shop screens end to end under Robolectric. Each test logs in as the owner
 * through shopHome, then walks from the shop's home into the settings, order, goods or category
 * screens. It acts there, then polls the records behind db() until the change appears, or reads
 * the refusal toast. The static helpers find views by id or by shown text, click an action inside
 * one list row, and read or confirm the dialog fragment tagged "dialog". Each helper idles the
 * main looper after its click, so work posted by the click runs before the next step. The tests
 * depend on fixture data they wait for: the 145.00 amount, buyers 赵女士 and 钱先生, orders 501 and 502,
 * and products 1 and 2.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderActivityNew;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.ProductCodeScanActivity;
import stub.server.Store;
import stub.server.StubServer;

/** The small online shop (多麦小店), its orders and its goods. */
public class DuomaiJobsTest extends AppTestBase {

    /**
     * A ClassCastException results if the id names a view that is not a TextView.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Builds the home through its whole lifecycle and blocks until the order amount reads 145.00,
     * so every caller starts on a home whose figures have loaded.
     */
    static DuomaiMainActivity shopHome() {
        loginAsOwner();
        DuomaiMainActivity main = Robolectric.buildActivity(DuomaiMainActivity.class).setup().get();
        waitFor("the shop's figures", () -> "145.00".equals(text(main, R.id.mTvOrderAmount)));
        return main;
    }

    /** Clicks the action (by id) in the list row that shows the text. */
    static void clickRowAction(Activity a, String rowText, int actionId) {
        // The wait only proves the row exists; find runs again below because the predicate's
        // result is not kept.
        waitFor("a row with " + rowText, () -> find(root(a), rowText) != null);
        View v = find(root(a), rowText);
        // Climbs from the matched text to the view whose parent is the RecyclerView, that is, the
        // row's root. The action id is then looked up only inside that row, never in other rows
        // that carry the same id.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        v.findViewById(actionId).performClick();
        // Runs what the click posted, so a dialog or request it starts is in place for the
        // caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the (platform) CommonChooseDialog2 the activity shows. */
    static void confirm(Activity a) {
        // Both the tagged fragment and its view must exist: a fragment is added before its view is
        // created, so checking the tag alone could reach a null view.
        waitFor("the confirm dialog", () -> a.getFragmentManager().findFragmentByTag("dialog") != null
                && a.getFragmentManager().findFragmentByTag("dialog").getView() != null);
        a.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tv_comfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content line of the (platform) CommonChooseDialog2 the activity shows. */
    static String dialogContent(Activity a) {
        waitFor("the dialog", () -> a.getFragmentManager().findFragmentByTag("dialog") != null
                && a.getFragmentManager().findFragmentByTag("dialog").getView() != null);
        // Callers compare this line with a customer's name followed by the phone number.
        return ((TextView) a.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.tv_content)).getText().toString();
    }

    static JsonObject dmOrder(String id) {
        // Looks up a dm_order record by order_id. The tests read its state, move_sell_state and
        // sell_order_sn, and convertAPickedUpOrderOnce sets state through the returned object.
        return db().find("dm_order", "order_id", id);
    }

    @Test
    public void editTheShopAndShareIt() {
        DuomaiMainActivity main = shopHome();
        click(main, R.id.mViewSetting);
        ShopSettingActivity setting = follow(main, ShopSettingActivity.class);
        waitFor("the shop's details", () -> "鲜果多麦小店".equals(text(setting, R.id.et_shop_name)));
        type(setting, R.id.et_shop_name, "鲜果多麦二店");
        click(setting, R.id.tv_shop_save);
        // Polls the dm_store record with id 1 rather than the screen, so the check proves the new
        // name reached the records.
        waitFor("the shop saved", () -> "鲜果多麦二店".equals(Store.s(db().find("dm_store", "dm_store_id", "1"), "name")));
        // Hands the settings result back to the home before the home's share view is used.
        returnResult(setting, main);

        click(main, R.id.mViewShare);
        // The share sheet is the latest platform dialog. Its WeChat entry is expected to add one
        // share_click row with channel_type 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_weixin).performClick();
        waitFor("the share recorded", () -> !db().table("share_click").isEmpty());
        assertEquals("1", Store.s(db().table("share_click").get(0), "channel_type"));
    }

    @Test
    public void takeAnOrderThenHandItOver() {
        DuomaiMainActivity main = shopHome();
        // 赵女士's order 501 is taken from the home list, and only the accepted confirm dialog is
        // expected to move its state to 2.
        clickRowAction(main, "赵女士", R.id.mTvAndDealOrder);
        confirm(main);
        waitFor("the order taken", () -> "2".equals(Store.s(dmOrder("501"), "state")));

        click(main, R.id.mViewOrder);
        DuomaiOrderListActivity orders = follow(main, DuomaiOrderListActivity.class);
        // On the order list, 钱先生's order 502 is confirmed and is expected to end with state 1.
        clickRowAction(orders, "钱先生", R.id.btn_confirm);
        confirm(orders);
        waitFor("the order picked up", () -> "1".equals(Store.s(dmOrder("502"), "state")));

        // The buyer's pickup code, scanned on the shop's home, opens the order.
        SpUtils.put("sp_is_camera_permission_agree", true);
        // The stored camera consent and the CAMERA grant are both in place before the scan menu
        // item is tapped, so the scan screen can be followed at once.
        grant(Manifest.permission.CAMERA);
        shadowOf(main).clickMenuItem(R.id.menu_scan);
        ProductCodeScanActivity scan = follow(main, ProductCodeScanActivity.class);
        ((ZBarView) scan.findViewById(R.id.z_bar)).deliver("DM20240301501");
        // Returning the scanner's result is what hands the code back to the home. The detail
        // followed next must show 赵女士, the buyer of order 501.
        returnResult(scan, main);
        OrderDetailActivity detail = follow(main, OrderDetailActivity.class);
        waitFor("the order's detail", () -> find(root(detail), "客户:赵女士") != null);
    }

    @Test
    public void convertAPickedUpOrderOnce() {
        DuomaiMainActivity main = shopHome();
        click(main, R.id.mViewNeedDeal);
        clickRowAction(main, "钱先生", R.id.mTvCall);
        // The call action shows the customer's name and phone number as the dialog's content.
        assertEquals("钱先生 13700000002", dialogContent(main));

        dmOrder("502").addProperty("state", "1");   // picked up
        // Stored before the order list opens, just like the state set above, so both are in place
        // when the detail loads.
        SpUtils.put("sp_global_warehouse_id", "1");
        click(main, R.id.mViewOrder);
        DuomaiOrderListActivity orders = follow(main, DuomaiOrderListActivity.class);
        waitFor("the order", () -> find(root(orders), "钱先生") != null);
        clickText(root(orders), "钱先生");
        OrderDetailActivity detail = follow(orders, OrderDetailActivity.class);
        // Waits for both the customer line and the visible 转销售单 button, so the click below never
        // lands before the detail has loaded.
        waitFor("the loaded order with 转销售单", () -> "客户:钱先生".equals(text(detail, R.id.mTvName))
                && detail.findViewById(R.id.mTvChangeSale).getVisibility() == View.VISIBLE);
        click(detail, R.id.mViewCall);
        assertEquals("钱先生 13700000002", dialogContent(detail));
        // Cancels the call dialog through the tagged fragment's view, so no call dialog is left
        // over the detail before the conversion.
        click(detail.getFragmentManager().findFragmentByTag("dialog").getView(), R.id.tv_cancel);

        click(detail, R.id.mTvChangeSale);
        SalesOrderActivityNew sale = follow(detail, SalesOrderActivityNew.class);
        waitFor("the order's goods", () -> find(root(sale), "香蕉") != null);
        click(sale, R.id.tv_save);
        // Conversion shows as move_sell_state 1 on order 502. The next line links it to the sale:
        // the sell row with dm_order_id 502 must have its order_no stored as sell_order_sn.
        waitFor("the order converted", () -> "1".equals(Store.s(dmOrder("502"), "move_sell_state")));
        assertEquals(Store.s(db().find("sell", "dm_order_id", "502"), "order_no"), Store.s(dmOrder("502"), "sell_order_sn"));

        // The detail still open offers it again; the second sale is refused.
        click(detail, R.id.mTvChangeSale);
        // The detail opened before the conversion was not reloaded, so its button is still
        // offered, and this second conversion is the one that must be refused.
        SalesOrderActivityNew again = follow(detail, SalesOrderActivityNew.class);
        waitFor("the order's goods", () -> find(root(again), "香蕉") != null);
        type(again, R.id.et_note, "再转一次");   // not the same request, which the app's duplicate guard would drop
        click(again, R.id.tv_save);
        // another toast may come after it, and a plain-text one has no view
        waitFor("the refusal", () -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(t ->
                t.getView() instanceof TextView && "该订单已转销售单".contentEquals(((TextView) t.getView()).getText())));
        // Exactly one sell row may refer to order 502 after the refusal.
        assertEquals(1, db().where("sell", o -> "502".equals(Store.s(o, "dm_order_id"))).size());
        // Opening the order again from the list loads its current state, which must read 已转销售单
        // with the button gone.
        clickText(root(orders), "钱先生");
        OrderDetailActivity after = follow(orders, OrderDetailActivity.class);
        waitFor("已转销售单", () -> "已转销售单".equals(text(after, R.id.mTvStatus)));
        assertEquals(View.GONE, after.findViewById(R.id.mTvChangeSale).getVisibility());
    }

    @Test
    public void addAGoodInACategory() {
        DuomaiMainActivity main = shopHome();
        click(main, R.id.mViewGood);
        GoodManageActivity goods = follow(main, GoodManageActivity.class);
        waitFor("the shop's goods", () -> find(root(goods), "红富士苹果") != null);
        click(goods, R.id.mImgAdd);
        GoodEditActivity edit = follow(goods, GoodEditActivity.class);
        type(edit, R.id.et_good_name, "砂糖橘");
        type(edit, R.id.et_good_price, "6.50");
        click(edit, R.id.tv_good_save);
        // Saving with a name and price but no category is refused at once, so the toast is read
        // without waiting, and no dm_product row named 砂糖橘 may exist.
        assertEquals("请选择商品分类", ShadowToast.getTextOfLatestToast());
        assertNull(db().find("dm_product", "dm_product_name", "砂糖橘"));
        waitFor("the categories", () -> find(root(edit), "时令水果") != null);
        clickText(root(edit), "时令水果");
        click(edit, R.id.tv_good_save);
        waitFor("the good saved", () -> db().find("dm_product", "dm_product_name", "砂糖橘") != null);
        // category_ids must be a JSON array holding only the string 1, the category picked above.
        assertEquals("[\"1\"]", db().find("dm_product", "dm_product_name", "砂糖橘").get("category_ids").toString());
        returnResult(edit, goods);
        // Checked only after returnResult has handed the saved good back to the goods list.
        waitFor("the new good listed", () -> find(root(goods), "砂糖橘") != null);
    }

    @Test
    public void hotGoodsKeepTheirOrderAndBatchTakesGoodsOff() {
        DuomaiMainActivity main = shopHome();
        click(main, R.id.mViewGood);
        GoodManageActivity goods = follow(main, GoodManageActivity.class);
        click(goods, R.id.mViewHotGood);
        HotGoodSettingActivity hot = follow(goods, HotGoodSettingActivity.class);
        waitFor("the hot goods", () -> find(root(hot), "红富士苹果") != null);
        click(hot, R.id.tv_hot_add);
        waitFor("the goods to add", () -> find(root(hot), "香蕉") != null);
        // 香蕉 is product 2. After the save it must carry market_attr 1 and hot_order 2, placed
        // after 红富士苹果, which is already a hot good.
        clickText(root(hot), "香蕉");
        click(hot, R.id.tv_hot_save);
        // Save is tapped twice, and the checks below still expect the single position 2.
        click(hot, R.id.tv_hot_save);
        waitFor("the hot goods saved", () -> "1".equals(Store.s(db().find("dm_product", "dm_product_id", "2"), "market_attr")));
        assertEquals("2", Store.s(db().find("dm_product", "dm_product_id", "2"), "hot_order"));

        click(goods, R.id.mTvMultiManager);
        GoodBatchActivity batch = follow(goods, GoodBatchActivity.class);
        waitFor("the goods", () -> find(root(batch), "香蕉") != null);
        clickText(root(batch), "香蕉");
        // Only the ticked 香蕉 may change: product 2 must reach status 2 while product 1 keeps
        // status 1.
        click(batch, R.id.tv_batch_down);
        waitFor("the good taken off", () -> "2".equals(Store.s(db().find("dm_product", "dm_product_id", "2"), "status")));
        assertEquals("1", Store.s(db().find("dm_product", "dm_product_id", "1"), "status"));
    }

    @Test
    public void aCategoryWithGoodsCannotBeDeleted() {
        DuomaiMainActivity main = shopHome();
        click(main, R.id.mViewGood);
        GoodManageActivity goods = follow(main, GoodManageActivity.class);
        click(goods, R.id.mTvCateManager);
        CategoryListActivity categories = follow(goods, CategoryListActivity.class);
        waitFor("the categories", () -> find(root(categories), "新鲜蔬菜") != null);
        clickText(root(categories), "新鲜蔬菜");
        // Tapping a category shows its actions as a MaterialDialog. 删除 then opens a second
        // MaterialDialog, whose positive button confirms the delete.
        MaterialDialog actions = (MaterialDialog) ShadowDialog.getLatestDialog();
        clickText(actions.getView(), "删除");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the refusal", () -> "该分类下还有商品，不能删除".equals(ShadowToast.getTextOfLatestToast()));
        // Category 2 must keep its name, since the delete is refused while 新鲜蔬菜 still has goods.
        assertEquals("新鲜蔬菜", Store.s(db().find("dm_category", "category_id", "2"), "name"));
    }
}
