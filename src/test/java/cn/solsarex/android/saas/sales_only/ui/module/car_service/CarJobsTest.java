/*
 * Drives the car-service flows reached from the home screen's car icon: booking a trip, paying on
 * delivery or online, cancelling, finding orders in the orders tab, picking a place by search,
 * adding an address from pasted text, editing a saved route and ordering from it, and turning
 * finished orders into an expense. The helpers build on each other. openCarService logs in and
 * opens the car home. stopFromBook fills one stop from seeded car_address records, confirmTrip
 * uses it twice to reach a quote, and order completes the confirmation form. Results are read back
 * from the car_order, car_way, car_address and account_log tables through db().
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import stub.server.Store;
import stub.server.StubServer;

/** Calling a vehicle for deliveries, from the home screen's car icon. */
@Config(qualifiers = "w411dp-h2000dp")
public class CarJobsTest extends AppTestBase {

    /**
     * String.valueOf turns null text into "null" instead of throwing, but a missing view still
     * throws on the cast call.
     */
    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** An address-book entry at a seeded place (type 1 loading, 2 unloading). */
    private static JsonObject address(String type, String name, String lat, String lon) {
        // Inserts a car_address for company 1 in 广州市 with the coordinates both flat and nested
        // under lat_lon, and returns the inserted record so callers can attach it to routes.
        return db().insert("car_address", "id", Store.obj("company_id", "1", "type", type, "name", name, "addr", name,
                "city_id", "440100", "city_name", "广州市", "lat", lat, "lon", lon,
                "contacts_name", "陈老板", "contacts_phone_no", "13800000001", "lat_lon", Store.obj("lat", lat, "lon", lon)));
    }

    /**
     * Collects every shown view with that id, depth first in layout order, so index 0 is the first
     * stop row and 1 the second; isShown also excludes views under hidden parents.
     */
    private static List<View> all(View v, int id, List<View> out) {
        if (v.getId() == id && v.isShown()) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }

    private static CarServiceHomeActivity openCarService() {
        MainActivity main = loginAsOwner();
        // Clears the first-visit flag before the car home opens.
        SpUtils.put("sp_car_service_is_first", false);
        // The car icon gets its listener only after the home data are loaded; clicking earlier
        // would do nothing.
        waitFor("the car entry", () -> main.findViewById(R.id.iv_car_service_jump).hasOnClickListeners());
        click(main, R.id.iv_car_service_jump);
        CarServiceHomeActivity home = follow(main, CarServiceHomeActivity.class);
        // The unload prompt appears once the vehicles and the empty stops are shown.
        waitFor("the vehicles and the stops", () -> find(root(home), "去哪里卸货？") != null);
        return home;
    }

    /** Fills stop number {@code row} from the address book. */
    private static void stopFromBook(CarServiceHomeActivity home, int row, String name) {
        // Picks the row'th shown address selector; row 0 is the loading stop and row 1 the
        // unloading stop.
        all(root(home), R.id.tv_select_address, new ArrayList<>()).get(row).performClick();
        AddressBookActivity book = follow(home, AddressBookActivity.class);
        waitFor("the address book", () -> find(root(book), name) != null);
        clickText(root(book), name);
        // Returns the book's result to the car home, which fills the stop with the chosen address.
        returnResult(book, home);
    }

    /** The order confirmation of a trip 江南果菜批发市场 -> 天河城 with the first vehicle, both stops from the address book. */
    private static CarServiceConfirmOrderActivity confirmTrip(CarServiceHomeActivity home) {
        // Seeds one loading and one unloading address, used below as stops 0 and 1.
        address("1", "江南果菜批发市场", "23.177", "113.253");
        address("2", "天河城", "23.132", "113.327");
        stopFromBook(home, 0, "江南果菜批发市场");
        stopFromBook(home, 1, "天河城");
        click(home, R.id.tv_confirm);
        CarServiceConfirmOrderActivity confirm = follow(home, CarServiceConfirmOrderActivity.class);
        // The quote counts as arrived once the first provider's amount ends in 元.
        waitFor("the quote", () -> text(confirm, R.id.tv_service_provider_one_amount).contains("元"));
        return confirm;
    }

    /** The followers are chosen (没有 / 有1人跟车); the agreement is ticked; 确认 is pressed. */
    private static void order(CarServiceConfirmOrderActivity confirm, String followers) {
        click(confirm, R.id.ll_follow_people);
        // The follower choice opens as a dialog; its decor view holds both the options and 确定.
        View follow = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(follow, followers);
        clickText(follow, "确定");
        click(confirm, R.id.rl_agreement);
        click(confirm, R.id.tv_confirm);
    }

    /**
     * Takes the last record of car_order as the newest, so it relies on insertion order and throws
     * on an empty table.
     */
    private static JsonObject newestOrder() {
        List<JsonObject> orders = db().table("car_order");
        return orders.get(orders.size() - 1);
    }

    @Test
    public void vehicleIsBookedAndPaidOnDelivery() {
        CarServiceHomeActivity home = openCarService();
        CarServiceConfirmOrderActivity confirm = confirmTrip(home);
        // 9.1 km in a straight leg: 30.00 for the first 5 km, 4.1 km at 2.50
        assertEquals("40.25元", text(confirm, R.id.tv_service_provider_one_amount));
        click(confirm, R.id.rl_pay_type_one);   // 到付: pay type 2, quoted again, the receiver phone is asked for
        android.app.Dialog quoting = ShadowDialog.getLatestDialog();
        // The quoting dialog closes when the repeat quote for pay on delivery has arrived.
        waitFor("the new quote", () -> !quoting.isShowing());
        type(confirm, R.id.et_contact_phone, "13900000009");
        order(confirm, "有1人跟车");   // chosen after the quote, which stands: the app quotes no follower fee
        CarServiceOrderDetailActivity detail = follow(confirm, CarServiceOrderDetailActivity.class);
        JsonObject order = newestOrder();
        // The server's total_price, plus the 元 suffix, must equal the displayed quote.
        assertEquals(text(confirm, R.id.tv_service_provider_one_amount), Store.s(order, "total_price") + "元");
        // Status 0 is an order waiting for a driver, matching the 等待司机接单 text on the detail
        // screen.
        assertEquals("0", Store.s(order, "order_status"));
        assertEquals("13900000009", Store.s(order, "receiver_phone"));
        // Both stops of the trip are stored in addr_info.
        assertEquals(2, order.getAsJsonArray("addr_info").size());
        waitFor("the order", () -> find(root(detail), "等待司机接单") != null);
        assertEquals("小面包车", text(detail, R.id.tv_vehicle_type_name));
        assertTrue(text(detail, R.id.tv_time).startsWith(Store.today()));   // booked for now
        assertTrue(text(detail, R.id.tv_additional_fee).contains("40.25"));

        // the orders tab (the last 30 days) lists it; a route made from it is named by the vehicle and the time
        click(home, R.id.rb_order);
        waitFor("the order row", () -> find(root(home), "车型：小面包车") != null);
        assertNotNull(find(root(home), "用车时间：" + text(detail, R.id.tv_time)));
        // Saving the trip as a common route is confirmed in posDialog before the routes list is
        // opened from the 更多 menu.
        click(detail, R.id.tv_add_common_route);
        click(dialog(detail, "posDialog"), R.id.tv_determine);
        more(home, R.id.tv_suborder);
        CommonRouteActivity routes = follow(home, CommonRouteActivity.class);
        // The saved route is named by the vehicle name, a space and the order time.
        waitFor("the route", () -> find(root(routes), "路线名称：小面包车 " + text(detail, R.id.tv_time)) != null);
    }

    @Test
    public void onlinePaymentOpensTheCashierAndStaysUnpaid() {
        CarServiceConfirmOrderActivity confirm = confirmTrip(openCarService());
        order(confirm, "没有");
        // Online payment opens the cashier page; without a payment the order stays at status 6
        // with pay_status 0.
        started(confirm, PayWebViewActivity.class);
        JsonObject order = newestOrder();
        assertEquals("6", Store.s(order, "order_status"));
        assertEquals("0", Store.s(order, "pay_status"));
    }

    @Test
    public void orderIsCancelled() {
        // A cancellable order waiting for a driver, of type 2 and paid on delivery, seeded before
        // login so the car icon opens it directly.
        JsonObject order = db().insert("car_order", "id", Store.obj("company_id", "1", "user_id", "1", "order_no", "JC-1",
                "order_status", "0", "order_status_text", "等待司机接单", "can_order_cancel", "1", "pay_type", "2", "type", "2",
                "pay_status", "0", "total_price", "39.00", "car_name", "小面包车", "order_time", Store.now(), "is_finish", "0"));
        // The detail screen reads addr_info, so an empty array is added even though the order has
        // no stops.
        order.add("addr_info", new com.google.gson.JsonArray());
        // With an order under way the home screen's car icon leads to it.
        MainActivity main = loginAsOwner();
        waitFor("the car entry", () -> main.findViewById(R.id.iv_car_service_jump).hasOnClickListeners());
        click(main, R.id.iv_car_service_jump);
        CarServiceOrderDetailActivity detail = follow(main, CarServiceOrderDetailActivity.class);
        waitFor("the order", () -> find(root(detail), "等待司机接单") != null && detail.findViewById(R.id.tv_cancel).isShown());
        // For this type 2 order the cancel button leads to ReasonYmmSelectActivity; type 1 orders
        // use ReasonSelectActivity instead.
        click(detail, R.id.tv_cancel);
        ReasonYmmSelectActivity reason = follow(detail, ReasonYmmSelectActivity.class);
        clickText(root(reason), "临时不用车");
        click(reason, R.id.tv_submit);
        click(dialog(reason, "posDialog"), R.id.tv_determine);
        // Cancelling sets status 13, stores the chosen reason and marks the order finished with
        // is_finish 1.
        waitFor("the cancelled order", () -> "13".equals(Store.s(order, "order_status")));
        assertEquals("临时不用车", Store.s(order, "cancel_reason"));
        assertEquals("1", Store.s(order, "is_finish"));
    }

    @Test
    public void orderIsFoundInTheOrdersTabAndOpened() {
        // A finished order (status 10, is_finish 1) seeded before the car home opens, so the icon
        // still leads to the car home.
        JsonObject order = db().insert("car_order", "id", Store.obj("company_id", "1", "user_id", "1", "order_no", "JC-2",
                "order_status", "10", "order_status_text", "已完成", "pay_type", "2", "type", "2", "remark", "送天河",
                "pay_status", "1", "total_price", "39.00", "car_name", "小面包车", "order_time", Store.now(), "is_finish", "1"));
        order.add("addr_info", new com.google.gson.JsonArray());
        CarServiceHomeActivity home = openCarService();
        // an order under way, booked once the car home is open (before, the home's car icon would lead to it)
        JsonObject other = db().insert("car_order", "id", Store.obj("company_id", "1", "user_id", "1", "order_no", "JC-3",
                "order_status", "0", "order_status_text", "等待司机接单", "can_order_cancel", "1", "need_to_cancel_reason", "1",
                "pay_type", "2", "type", "1", "remark", "送海珠", "pay_status", "0", "total_price", "39.00", "car_name", "小面包车",
                "order_time", Store.now(), "is_finish", "0"));
        other.add("addr_info", new com.google.gson.JsonArray());
        click(home, R.id.rb_order);
        waitFor("the order row", () -> find(root(home), "订单备注：送天河") != null);
        assertNotNull(find(root(home), "再来一单"));   // a finished order offers to book the same trip again
        clickText(root(home), "订单备注：送天河");
        CarServiceOrderDetailActivity detail = follow(home, CarServiceOrderDetailActivity.class);
        // The detail shows the finished order's status text 已完成.
        waitFor("the order", () -> "已完成".equals(text(detail, R.id.tv_status)));

        // An order of another platform (type 1) asking for a reason is cancelled with one from the list.
        clickText(root(home), "订单备注：送海珠");
        CarServiceOrderDetailActivity second = follow(home, CarServiceOrderDetailActivity.class);
        // The second order is the one inserted after the car home opened; its cancel button
        // appears only while the order is under way.
        waitFor("the order under way", () -> "等待司机接单".equals(text(second, R.id.tv_status)) && second.findViewById(R.id.tv_cancel).isShown());
        click(second, R.id.tv_cancel);
        ReasonSelectActivity reason = follow(second, ReasonSelectActivity.class);
        waitFor("the reasons", () -> find(root(reason), "司机迟迟不到") != null);
        clickText(root(reason), "司机迟迟不到");
        click(reason, R.id.tv_submit);
        click(dialog(reason, "posDialog"), R.id.tv_determine);
        // The reason picked from the list is stored as the order's cancel_reason.
        waitFor("the cancelled order", () -> "司机迟迟不到".equals(Store.s(other, "cancel_reason")));
    }

    /** Opens a screen of the car home's 更多 menu. */
    private static void more(CarServiceHomeActivity home, int item) {
        click(home, R.id.tv_more);
        // The 更多 menu is a popup window, found as the application's latest popup; the item is
        // clicked inside its content view.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    @Test
    public void searchedPlaceIsConfirmedOnTheMap() {
        CarServiceHomeActivity home = openCarService();
        // Pressing the unload prompt opens place search rather than the address book.
        clickText(root(home), "去哪里卸货？");
        AddressSelectActivity select = follow(home, AddressSelectActivity.class);
        type(select, R.id.et_search, "天河");
        waitFor("the place", () -> find(root(select), "天河城") != null);
        clickText(root(select), "天河城");
        AddressMapActivity map = follow(select, AddressMapActivity.class);
        type(map, R.id.et_contacts_phone_no, "13900000009");
        click(map, R.id.tv_confirm);
        // The result passes back twice: the map confirms to the search screen, which hands the
        // place to the car home.
        returnResult(map, select);
        returnResult(select, home);
        waitFor("the stop", () -> find(root(home), "天河城") != null);
    }

    @Test
    public void addressIsAddedFromPastedText() {
        CarServiceHomeActivity home = openCarService();
        more(home, R.id.tv_address_book);
        AddressBookActivity book = follow(home, AddressBookActivity.class);
        // The book starts empty, since this test seeds no car_address.
        waitFor("the empty book", () -> find(root(book), "未添加地址") != null);
        click(book, R.id.tv_add);
        AddressAddActivity add = follow(book, AddressAddActivity.class);
        // Saving before any address is given is refused with the empty-address toast.
        click(add, R.id.tv_save);
        assertEquals("地址不能为空", String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        type(add, R.id.et_address_info, "张三 13911112222 客村地铁站");
        // Recognition splits the pasted line into contact name, phone and place name.
        click(add, R.id.tv_distinguish);
        waitFor("the parsed address", () -> "客村地铁站".equals(text(add, R.id.tv_address_name)));
        assertEquals("张三", text(add, R.id.et_contacts_name));
        ((android.widget.CheckBox) add.findViewById(R.id.cb_unload)).setChecked(true);
        click(add, R.id.tv_save);
        waitFor("the saved address", () -> db().find("car_address", "name", "客村地铁站") != null);
        JsonObject saved = db().find("car_address", "name", "客村地铁站");
        assertEquals("13911112222", Store.s(saved, "contacts_phone_no"));
        // Ticking cb_unload saves the address as type 2, an unloading place.
        assertEquals("2", Store.s(saved, "type"));
        // The latitude comes from looking up the parsed place, since the pasted text carries none.
        assertEquals("23.095", Store.s(saved, "lat"));
    }

    @Test
    public void commonRouteIsOrderedAgainThenDeleted() {
        // A saved route for company 1 with vehicle 1; its two stops are attached below as its
        // address array.
        JsonObject way = db().insert("car_way", "id", Store.obj("company_id", "1", "user_id", "1", "way_name", "送天河",
                "order_vehicle_id", "1", "order_vehicle_name", "小面包车", "load", "0.5", "is_hll_vehicle", "1", "is_ymm_vehicle", "1",
                "is_goods_required", "0"));
        com.google.gson.JsonArray stops = new com.google.gson.JsonArray();
        stops.add(address("1", "江南果菜批发市场", "23.177", "113.253"));
        stops.add(address("2", "天河城", "23.132", "113.327"));
        way.add("address", stops);
        CarServiceHomeActivity home = openCarService();
        more(home, R.id.tv_suborder);
        CommonRouteActivity routes = follow(home, CommonRouteActivity.class);
        waitFor("the route", () -> find(root(routes), "路线名称：送天河") != null);

        // A third address, seeded after the route, is the one added as a via stop.
        address("2", "客村地铁站", "23.095", "113.320");
        click(routes, R.id.tv_edit);
        CommonRouteAddActivity edit = follow(routes, CommonRouteAddActivity.class);
        waitFor("the route's stops", () -> find(root(edit), "天河城") != null);
        // Adding a via address inserts an empty stop at index 1, between the route's two stops.
        clickText(root(edit), "添加途经地址");
        all(root(edit), R.id.rl_no_address, new ArrayList<>()).get(1).performClick();   // the new, empty stop
        // started takes the search screen off the queue, so the follow below finds the address
        // book rather than it.
        started(edit, AddressSelectActivity.class);
        all(root(edit), R.id.tv_select_address, new ArrayList<>()).get(1).performClick();
        AddressBookActivity book = follow(edit, AddressBookActivity.class);
        waitFor("the address book", () -> find(root(book), "客村地铁站") != null);
        clickText(root(book), "客村地铁站");
        returnResult(book, edit);
        click(edit, R.id.tv_save);
        // The saved route now has three stops, with the new one at index 1.
        waitFor("the stop on the route", () -> way.getAsJsonArray("address").size() == 3);
        assertEquals("客村地铁站", Store.s(way.getAsJsonArray("address").get(1).getAsJsonObject(), "name"));
        // Ordering from the route opens the confirmation screen and quotes its stops.
        click(routes, R.id.tv_order);
        CarServiceConfirmOrderActivity confirm = follow(routes, CarServiceConfirmOrderActivity.class);
        waitFor("the quote of the route", () -> text(confirm, R.id.tv_service_provider_one_amount).contains("元"));

        // Deleting asks for confirmation in a MaterialDialog, whose positive button removes the
        // car_way record.
        click(routes, R.id.iv_delete);
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        waitFor("the deleted route", () -> db().find("car_way", "id", Store.s(way, "id")) == null);
    }

    @Test
    public void finishedOrdersBecomeAnExpense() {
        // Two finished orders of 39.00 and 45.50, so the expense should come to 84.5.
        for (String[] o : new String[][]{{"JC-E1", "送货A", "39.00"}, {"JC-E2", "送货B", "45.50"}}) {
            JsonObject order = db().insert("car_order", "id", Store.obj("company_id", "1", "user_id", "1", "order_no", o[0],
                    "remark", o[1], "total_price", o[2], "order_status", "10", "order_status_text", "已完成", "is_finish", "1",
                    "order_time", Store.now()));
            order.add("addr_info", new com.google.gson.JsonArray());
        }
        CarServiceHomeActivity home = openCarService();
        more(home, R.id.tv_create_order);
        OrderSelectActivity select = follow(home, OrderSelectActivity.class);
        waitFor("the finished orders", () -> find(root(select), "订单备注：送货B") != null);
        clickText(root(select), "订单备注：送货A");
        clickText(root(select), "订单备注：送货B");
        click(select, R.id.tv_confirm);
        ExpendOrderActivity expense = follow(select, ExpendOrderActivity.class);
        // 39.00 + 45.50 = 84.50, shown without the trailing zero as 84.5.
        assertEquals("84.5", text(expense, R.id.tv_amount));

        click(expense, R.id.ll_expend_type);
        Activity types = follow(expense, cn.solsarex.android.saas.sales_only.ui.module.common.AccountsTypeListActivity.class);
        waitFor("the expense types", () -> find(root(types), "运费") != null);
        clickText(root(types), "运费");
        returnResult(types, expense);
        click(expense, R.id.ll_account);
        Activity accounts = follow(expense, cn.solsarex.android.saas.sales_only.ui.module.common.AccountListMultipleActivity.class);
        waitFor("the accounts", () -> find(root(accounts), "现金") != null);
        clickText(root(accounts), "现金");
        returnResult(accounts, expense);
        click(expense, R.id.tv_confirm);
        waitFor("the expense", () -> !db().table("account_log").isEmpty());
        // The expense is written to account_log with amount 84.5 and type 2, and each order it
        // covers gets expense_done 1.
        JsonObject doc = db().table("account_log").get(0);
        assertEquals("84.5", Store.s(doc, "amount"));
        assertEquals("2", Store.s(doc, "type"));
        assertEquals("1", Store.s(db().find("car_order", "order_no", "JC-E1"), "expense_done"));
    }
}
