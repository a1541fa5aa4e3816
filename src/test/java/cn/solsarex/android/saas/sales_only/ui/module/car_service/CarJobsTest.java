package cn.solsarex.android.saas.sales_only.ui.module.car_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import stub.server.Store;
import stub.server.StubServer;

/** Jobs J1-J5: calling a vehicle for deliveries, from the home screen's car icon. */
public class CarJobsTest extends AppTestBase {

    private static Store db() {
        return StubServer.current().db;
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** An address-book entry at a seeded place (type 1 loading, 2 unloading). */
    private static JsonObject address(String type, String name, String lat, String lon) {
        return db().insert("car_address", "id", Store.obj("company_id", "1", "type", type, "name", name, "addr", name,
                "city_id", "440100", "city_name", "广州市", "lat", lat, "lon", lon,
                "contacts_name", "陈老板", "contacts_phone_no", "13800000001", "lat_lon", Store.obj("lat", lat, "lon", lon)));
    }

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
        SpUtils.put("sp_car_service_is_first", false);
        waitFor("the car entry", () -> main.findViewById(R.id.iv_car_service_jump).hasOnClickListeners());
        click(main, R.id.iv_car_service_jump);
        CarServiceHomeActivity home = follow(main, CarServiceHomeActivity.class);
        waitFor("the vehicles and the stops", () -> find(root(home), "去哪里卸货？") != null);
        return home;
    }

    /** Fills stop number {@code row} from the address book. */
    private static void stopFromBook(CarServiceHomeActivity home, int row, String name) {
        all(root(home), R.id.tv_select_address, new ArrayList<>()).get(row).performClick();
        AddressBookActivity book = follow(home, AddressBookActivity.class);
        waitFor("the address book", () -> find(root(book), name) != null);
        clickText(root(book), name);
        returnResult(book, home);
    }

    @Test
    public void j1VehicleIsBookedAndPaidOnDelivery() {
        address("1", "江南果菜批发市场", "23.177", "113.253");
        address("2", "天河城", "23.132", "113.327");
        CarServiceHomeActivity home = openCarService();
        stopFromBook(home, 0, "江南果菜批发市场");
        stopFromBook(home, 1, "天河城");
        click(home, R.id.tv_confirm);
        CarServiceConfirmOrderActivity confirm = follow(home, CarServiceConfirmOrderActivity.class);
        waitFor("the quote", () -> text(confirm, R.id.tv_service_provider_one_amount).contains("元"));

        click(confirm, R.id.rl_pay_type_two);
        type(confirm, R.id.et_contact_phone, "13900000009");
        click(confirm, R.id.ll_follow_people);
        View follow = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(follow, "没有");
        clickText(follow, "确定");
        click(confirm, R.id.iv_agreement);
        click(confirm, R.id.tv_confirm);
        CarServiceOrderDetailActivity detail = follow(confirm, CarServiceOrderDetailActivity.class);

        List<JsonObject> orders = db().table("car_order");
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals("0", Store.s(order, "order_status"));
        assertEquals("13900000009", Store.s(order, "receiver_phone"));
        assertEquals(2, order.getAsJsonArray("addr_info").size());
        waitFor("the order", () -> find(root(detail), "等待司机接单") != null);
    }

    @Test
    public void j4OrderIsCancelled() {
        JsonObject order = db().insert("car_order", "id", Store.obj("company_id", "1", "user_id", "1", "order_no", "JC-1",
                "order_status", "0", "order_status_text", "等待司机接单", "can_order_cancel", "1", "pay_type", "2", "type", "2",
                "pay_status", "0", "total_price", "39.00", "car_name", "小面包车", "order_time", Store.now(), "is_finish", "0"));
        order.add("addr_info", new com.google.gson.JsonArray());
        CarServiceHomeActivity home = openCarService();
        click(home, R.id.rb_order);
        waitFor("the orders", () -> find(root(home), "等待司机接单") != null);
        clickText(root(home), "等待司机接单");
        CarServiceOrderDetailActivity detail = follow(home, CarServiceOrderDetailActivity.class);
        waitFor("the order", () -> detail.findViewById(R.id.tv_cancel).isShown());
        click(detail, R.id.tv_cancel);
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
