/*
 * Robolectric tests that drive the mall order screens reached from the home grid as a logged-in
 * owner: the order list, order and return details, conversion to a sale, batch picking,
 * sales-return history and pickup scanning. Each test starts from home() or orders(), picks up
 * each started screen with follow(), and waits with waitFor() because screens fill in their data
 * after a delay. The app and the tests share state through db() and SpUtils, so a row edited
 * before the screens open, as in acceptAReturnBuildsASalesReturn, is what the app later loads.
 * After each confirm dialog, the result is checked by reading server rows back with field().
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.qrcode.zbar.ZBarView;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.ChangeToSaleActivity;
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.OrderDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.OrderListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.ServiceOrderDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.SolitaireOrderDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.mall.order.SolitaireReturnProductBatchListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.mall.scan.ScanActivity;
import cn.solsarex.android.saas.sales_only.ui.module.mall.scan.ScanResultActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnOrderDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnOrderListActivity;
import stub.server.Store;
import stub.server.StubServer;

/** The mall's orders from the home grid (订单管理, 订单核销). */
public class MallJobsTest extends AppTestBase {

    /**
     * Reads one field, as a string, from the row of table whose idField equals id. Each call looks
     * the row up again, so a waitFor polling it sees the server's latest write.
     */
    static String field(String table, String idField, String id, String field) {
        return Store.s(db().find(table, idField, id), field);
    }

    /** The owner of the company with a mall (have_store), on the home screen. */
    static MainActivity home() {
        MainActivity main = loginAsOwner();
        // Waits for the 订单管理 entry to be drawn, because clicking it before it exists would find no
        // view.
        waitFor("the mall entries", () -> find(main.getWindow().getDecorView(), "订单管理") != null);
        return main;
    }

    static OrderListActivity orders() {
        MainActivity main = home();
        clickText(main.getWindow().getDecorView(), "订单管理");
        return follow(main, OrderListActivity.class);
    }

    /** Clicks the row action (by view id) of the list row showing the text. */
    static void clickRowAction(Activity a, String rowText, int actionId) {
        // Waits for the text first, so the row lookup below always works on a view that exists.
        waitFor("a row with " + rowText, () -> find(root(a), rowText) != null);
        View v = find(root(a), rowText);
        // Climbs from the matching text view to the direct child of the RecyclerView, which is the
        // whole row. The action is then searched only within that row, never in a neighbouring row
        // that uses the same id. The text must lie inside a RecyclerView row for this walk to
        // stop.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        View action = v.findViewById(actionId);
        // A hidden action fails here with a clear assertion instead of a click that does nothing.
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
        // Runs what the click posted to the main looper, such as showing the confirm dialog,
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog fragment with the tag shown by the activity or any of its fragments. */
    static View shownDialog(androidx.fragment.app.FragmentActivity a, String tag) {
        View[] found = new View[1];
        // The one-element array carries the view out of the lambda, which can only capture
        // effectively final locals. Assigning inside the condition keeps the view from the very
        // poll that succeeded.
        waitFor("dialog " + tag, () -> (found[0] = dialogIn(a.getSupportFragmentManager(), tag)) != null);
        return found[0];
    }

    private static View dialogIn(FragmentManager fm, String tag) {
        // Checks this manager's own tag first, then recurses depth-first into each fragment's
        // child manager, so a dialog shown by a nested fragment is also found. Null means there is
        // no match yet.
        Fragment f = fm.findFragmentByTag(tag);
        // A tagged dialog whose view is still null has not been created, so it counts as not shown
        // and the caller keeps waiting.
        if (f instanceof DialogFragment && f.getView() != null) {
            return f.getView();
        }
        for (Fragment child : fm.getFragments()) {
            View v = dialogIn(child.getChildFragmentManager(), tag);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void shipADeliveryOrder() {
        OrderListActivity list = orders();
        // Order 101 is the self-pickup order, so its detail line names the pickup store.
        waitFor("the self-pickup order", () -> find(root(list), "张记果行 13900000001") != null);
        clickText(root(list), "张记果行 13900000001");
        OrderDetailActivity self = follow(list, OrderDetailActivity.class);
        waitFor("the pickup store", () -> "提货门店: 一号档口".contentEquals(((TextView) self.findViewById(R.id.tv_shop_name)).getText()));
        assertEquals("张记果行 13900000001", ((TextView) self.findViewById(R.id.tv_info)).getText().toString());   // the buyer
        click(self, R.id.img_call);
        // The call icon starts a dial intent whose data carries the same number shown in the buyer
        // line.
        assertEquals("tel:13900000001", String.valueOf(shadowOf(self).getNextStartedActivity().getData()));
        assertEquals("¥270.00", ((TextView) self.findViewById(R.id.tv_total_amount)).getText().toString());
        clickText(root(self), "转销售单");
        // started() only checks that the conversion screen was launched with this order id; that
        // screen is driven in convertAMallOrderIntoASale.
        assertEquals("101", started(self, ChangeToSaleActivity.class).getStringExtra("order_id"));

        // The list is still open behind the detail. Its delivery tab holds order 102, which is
        // shipped through the row's service action and the confirm dialog.
        click(list, R.id.tv_type_delivery);
        clickRowAction(list, "刘家超市 13900000002", R.id.tv_service);
        click(shownDialog(list, "dialog"), R.id.tv_confirm);
        // The server row must change first. The list then shows 已发货, and a detail opened
        // afterwards agrees.
        waitFor("the order shipped", () -> "1".equals(field("store_order", "order_id", "102", "order_status")));
        waitFor("the list to show it", () -> find(root(list), "已发货") != null);
        clickText(root(list), "刘家超市 13900000002");
        OrderDetailActivity detail = follow(list, OrderDetailActivity.class);
        waitFor("the order's detail", () -> "已发货".contentEquals(((TextView) detail.findViewById(R.id.tv_order_status)).getText()));
    }

    @Test
    public void convertAMallOrderIntoASale() {
        OrderListActivity list = orders();
        // img_action2 on the row of order 101 opens the conversion screen directly, without going
        // through the detail.
        clickRowAction(list, "张记果行 13900000001", R.id.img_action2);
        ChangeToSaleActivity convert = follow(list, ChangeToSaleActivity.class);
        waitFor("the order's warehouse", () -> "主仓".contentEquals(((TextView) convert.findViewById(R.id.tv_warehouse)).getText()));
        // The totals are the order's: 3 pieces, 70.00 斤 net and ¥270.00, the same amount the
        // detail shows in shipADeliveryOrder.
        assertEquals("总数量: 3件", ((TextView) convert.findViewById(R.id.tv_total_number)).getText().toString());
        assertEquals("总净重: 70.00斤", ((TextView) convert.findViewById(R.id.tv_total_weight)).getText().toString());
        assertEquals("¥ 270.00", ((TextView) convert.findViewById(R.id.tv_good_amount)).getText().toString());
        click(convert, R.id.tv_confirm);
        // Confirming takes a second step in the tagged dialog, and the screen finishes once the
        // sale is saved.
        click(shownDialog(convert, "dialog"), R.id.tv_determine);
        waitFor("the sale", convert::isFinishing);
        // The order's relation_sell_id must differ from "0"; it is used to read the new sell row,
        // whose total must equal the order's 270.00.
        String sellId = field("store_order", "order_id", "101", "relation_sell_id");
        assertNotEquals("0", sellId);
        JsonObject sell = db().find("sell", "sell_id", sellId);
        assertEquals("270.00", Store.s(sell, "total_amount"));
        assertEquals("2", field("store_order", "order_id", "101", "order_status"));
        clickText(root(list), "张记果行 13900000001");
        OrderDetailActivity detail = follow(list, OrderDetailActivity.class);
        // The detail fills tv_order_no and shows tv_nav_sell only after its data loads. Waiting
        // for both avoids clicking a link that is not yet visible.
        waitFor("the loaded order's linked sale", () -> ((TextView) detail.findViewById(R.id.tv_order_no)).length() > 0
                && detail.findViewById(R.id.tv_nav_sell).getVisibility() == View.VISIBLE);
        click(detail, R.id.tv_nav_sell);
        // The sales detail receives, as object_id, the same sale id that is stored on the order.
        assertEquals(sellId, started(detail, SalesDetailActivity.class).getStringExtra("object_id"));
    }

    @Test
    public void cancelASolitaireOrderAndSeeItsReturns() {
        OrderListActivity list = orders();
        // view_tab2 switches the list to solitaire orders, whose rows live in relay_order rather
        // than store_order.
        click(list, R.id.view_tab2);
        clickRowAction(list, "张记果行 13900000001", R.id.tv_cancel);
        click(shownDialog(list, "dialog"), R.id.tv_confirm);
        // The row is waited for first and then the toast, each in turn.
        waitFor("the order cancelled", () -> "3".equals(field("relay_order", "order_id", "201", "order_status")));
        waitFor("the answer", () -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Rows under 售后订单 put two spaces between the name and the phone, so the searched text must
        // match that spacing exactly.
        clickText(root(list), "售后订单");
        waitFor("the solitaire return", () -> find(root(list), "刘家超市  13900000002") != null);
    }

    @Test
    public void shipASolitaireOrder() {
        OrderListActivity list = orders();
        click(list, R.id.view_tab2);
        waitFor("the solitaire order", () -> find(root(list), "张记果行 13900000001") != null);
        clickText(root(list), "张记果行 13900000001");
        SolitaireOrderDetailActivity detail = follow(list, SolitaireOrderDetailActivity.class);
        waitFor("its detail", () -> "JL20240301201".contentEquals(((TextView) detail.findViewById(R.id.tv_order_no)).getText()));
        // Solitaire amounts are shown without decimals (¥80, -¥0), unlike the mall order's
        // ¥270.00.
        assertEquals("-¥0", ((TextView) detail.findViewById(R.id.tv_discount_amount)).getText().toString());
        assertEquals("¥80", ((TextView) detail.findViewById(R.id.tv_total_amount)).getText().toString());
        clickText(root(detail), "转销售单");
        assertEquals("201", started(detail, ChangeToSaleActivity.class).getStringExtra("order_id"));
        // The send action is clicked on the list behind the detail. Once confirmed, the send sets
        // relay_order 201 to status "2".
        clickRowAction(list, "张记果行 13900000001", R.id.tv_send);
        click(shownDialog(list, "dialog"), R.id.tv_confirm);
        waitFor("the order done", () -> "2".equals(field("relay_order", "order_id", "201", "order_status")));
        waitFor("the answer", () -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rejectAReturn() {
        OrderListActivity list = orders();
        // tv_type_service switches the list to returns; return 301 is a row of store_return_order.
        click(list, R.id.tv_type_service);
        waitFor("the return", () -> find(root(list), "王记菜行  13900000003") != null);
        clickText(root(list), "王记菜行  13900000003");
        ServiceOrderDetailActivity detail = follow(list, ServiceOrderDetailActivity.class);
        waitFor("the return's detail", () -> "部分烂果".contentEquals(((TextView) detail.findViewById(R.id.tv_return_desc)).getText()));
        click(detail, R.id.tv_reject);
        // The reject screen is a plain Dialog rather than a tagged DialogFragment, so it is taken
        // from ShadowDialog instead of shownDialog().
        android.app.Dialog reject = ShadowDialog.getLatestDialog();
        ((TextView) reject.findViewById(R.id.etv_reason)).setText("已超过退货期限");
        reject.findViewById(R.id.tv_confirm).performClick();
        // The typed reason is stored on the row as reject_reason, and the status becomes "2".
        waitFor("the return rejected", () -> "2".equals(field("store_return_order", "return_id", "301", "order_status")));
        assertEquals("已超过退货期限", field("store_return_order", "return_id", "301", "reject_reason"));
        clickText(root(list), "王记菜行  13900000003");
        ServiceOrderDetailActivity rejected = follow(list, ServiceOrderDetailActivity.class);
        waitFor("the rejected return", () -> "已拒绝".contentEquals(((TextView) rejected.findViewById(R.id.tv_state)).getText()));
        // Once a return is rejected, its detail no longer offers 同意退款.
        assertNull(find(root(rejected), "同意退款"));
    }

    @Test
    public void acceptAReturnBuildsASalesReturn() {
        // Both server rows are edited before home() logs in, so the screens load the changed data.
        db().find("store_return_order", "return_id", "301").getAsJsonArray("product_list").get(0).getAsJsonObject()
                .addProperty("product_type", "2");   // own goods kept by batch: the batch is picked
        // Fixed weight is switched on for the company; the solitaire return further down relies on
        // it to count a case at its fixed weight.
        db().find("company", "company_id", "1").getAsJsonObject("system_config").addProperty("is_open_fixed_weight", "1");
        MainActivity main = home();
        SpUtils.put("sp_global_warehouse_id", "1");   // 退货历史 opens in the default warehouse
        SpUtils.put("sp_global_warehouse_name", "主仓");
        clickText(root(main), "订单管理");
        OrderListActivity list = follow(main, OrderListActivity.class);
        click(list, R.id.tv_type_service);
        waitFor("the return", () -> find(root(list), "王记菜行  13900000003") != null);
        clickText(root(list), "王记菜行  13900000003");
        ServiceOrderDetailActivity detail = follow(list, ServiceOrderDetailActivity.class);
        waitFor("the return's detail", () -> "部分烂果".contentEquals(((TextView) detail.findViewById(R.id.tv_return_desc)).getText()));
        // ll_batch opens the batch list. Picking B0301 and handing its result back fills tv_batch
        // on the detail.
        click(detail, R.id.ll_batch);
        SolitaireReturnProductBatchListActivity batches = follow(detail, SolitaireReturnProductBatchListActivity.class);
        waitFor("the batches", () -> find(root(batches), "B0301") != null);
        clickText(root(batches), "B0301");
        // returnResult passes the batch screen's result to the detail screen that started it.
        returnResult(batches, detail);
        assertEquals("批次：B0301", String.valueOf(((TextView) detail.findViewById(R.id.tv_batch)).getText()));
        // Returns quantity 0 with amount 45. The sales return that this creates must carry the
        // customer's name and total 45.00.
        type(detail, R.id.et_number, "0");
        type(detail, R.id.et_amount, "45");
        click(detail, R.id.tv_change_sale_return);
        click(shownDialog(detail, "dialog"), R.id.tv_confirm);
        waitFor("the return accepted", () -> "1".equals(field("store_return_order", "return_id", "301", "order_status")));
        // The sales return is found by the return order's return_order_no, which ties the two rows
        // together.
        JsonObject back = db().find("sell_return", "order_no", field("store_return_order", "return_id", "301", "return_order_no"));
        assertEquals("王记菜行", Store.s(back, "custom_name"));
        assertEquals("45.00", Store.s(back, "total_amount"));
        assertEquals("1010.00", field("stock", "stock_id", "1", "weight"));

        // 接龙订单 → 售后订单: one case of bananas (fixed, 30 kg a case) back; its sales return in 退货历史
        click(list, R.id.view_tab2);
        clickText(root(list), "售后订单");
        waitFor("the solitaire return", () -> find(root(list), "刘家超市  13900000002") != null);
        clickText(root(list), "刘家超市  13900000002");
        // This return is row 401 of relay_return_order; accepting it sets status "1", as for the
        // mall return above.
        ServiceOrderDetailActivity relay = follow(list, ServiceOrderDetailActivity.class);
        waitFor("its detail", () -> "少发一件".contentEquals(((TextView) relay.findViewById(R.id.tv_return_desc)).getText()));
        // One case at 30 kg a case gives 1 × 30 = 30, so the history detail shows 退货总重量：30公斤.
        type(relay, R.id.et_number, "1");
        type(relay, R.id.et_amount, "90");
        click(relay, R.id.tv_change_sale_return);
        click(shownDialog(relay, "dialog"), R.id.tv_confirm);
        waitFor("the return accepted", () -> "1".equals(field("relay_return_order", "return_id", "401", "order_status")));
        // main is still alive, so 退货历史 is opened from the home screen this test started on.
        clickText(root(main), "退货历史");
        SalesReturnOrderListActivity history = follow(main, SalesReturnOrderListActivity.class);
        waitFor("the sales return", () -> find(root(history), "刘家超市") != null);
        clickText(root(history), "刘家超市");
        SalesReturnOrderDetailActivity returnDetail = follow(history, SalesReturnOrderDetailActivity.class);
        waitFor("its goods", () -> find(root(returnDetail), "香蕉") != null);
        assertNotNull(find(root(returnDetail), "退货数量：1件"));
        assertEquals("退货总重量：30公斤", ((TextView) returnDetail.findViewById(R.id.total_return_weight)).getText().toString());
    }

    @Test
    public void verifyAPickupByScanning() {
        MainActivity main = home();
        // The camera agreement and the permission are both set before 订单核销 is clicked, so the scan
        // screen can start its camera.
        SpUtils.put("sp_is_camera_permission_agree", true);
        grant(Manifest.permission.CAMERA);
        clickText(root(main), "订单核销");
        ScanActivity scan = follow(main, ScanActivity.class);
        ZBarView camera = scan.findViewById(R.id.z_bar);
        // deliver() hands a code to the scanner view, and it is called only after the camera
        // reports that it is scanning.
        waitFor("the camera", camera::isScanning);
        // The scanned code is the buyer's phone number. The result screen lists that buyer's
        // pending pickup orders, two at first.
        camera.deliver("13900000001");
        ScanResultActivity result = follow(scan, ScanResultActivity.class);
        waitFor("the buyer's orders", () -> find(root(result), "该客户有2笔待提货订单") != null);
        View row = find(root(result), "张记果行 13900000001");
        assertNotNull(row);
        clickRowActionOfOrder(result, "SC20240301101");
        click(shownDialog(result, "dialog"), R.id.tv_confirm);
        // Picking up order 101 sets its store_order status to "2", and the screen reloads to show
        // one order left.
        waitFor("the pickup done", () -> "2".equals(field("store_order", "order_id", "101", "order_status")));
        waitFor("one order left", () -> find(root(result), "该客户有1笔待提货订单") != null);
    }

    /** Clicks 发货 in the row of the mall (not solitaire) order. */
    private static void clickRowActionOfOrder(ScanResultActivity result, String orderNo) {
        // Checks only the rows currently attached to the RecyclerView and clicks the first one
        // whose solitaire flag is hidden. orderNo is used only in the failure message.
        RecyclerView rv = result.findViewById(R.id.recycler_view);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            if (row.findViewById(R.id.tv_solitaire_flag).getVisibility() != View.VISIBLE) {
                row.findViewById(R.id.tv_send_product).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when every attached row carries the solitaire flag.
        throw new AssertionError("no row of order " + orderNo);
    }
}
