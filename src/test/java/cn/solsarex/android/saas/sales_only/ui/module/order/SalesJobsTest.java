package cn.solsarex.android.saas.sales_only.ui.module.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;
import stub.server.Store;
import stub.server.StubServer;

/** Jobs C1-C14 and L2: billing, the sales history and what the order detail offers. */
public class SalesJobsTest extends AppTestBase {

    private static Store db() {
        return StubServer.current().db;
    }

    private static List<JsonObject> sells() {
        return db().where("sell", o -> "1".equals(Store.s(o, "company_id")));
    }

    /** The home screen of the owner, with the counter open and 主仓 as the default warehouse. */
    private static MainActivity home() {
        MainActivity main = loginAsOwner();
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        SpUtils.put("sp_global_warehouse_id", "1");
        waitFor("the function grid", () -> find(main.getWindow().getDecorView(), "销售开单") != null);
        return main;
    }

    /** Presses keys on the number keyboard shown under root: digits, '>' for next, then done. */
    private static void keys(View root, String digits) {
        KeyboardView kb = first(root, KeyboardView.class);
        assertNotNull("no keyboard", kb);
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(kb, "getOnKeyboardActionListener");
        for (char c : digits.toCharArray()) {
            int code = c == '>' ? KeyboardHelper_Base.KEYCODE_NEXT : c;
            keys.onKey(code, new int[]{code});
        }
        keys.onKey(KeyboardHelper_Base.KEYCODE_DONE, new int[]{KeyboardHelper_Base.KEYCODE_DONE});
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v) && v.isShown()) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void dump(View v, String ind) {
        String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
        System.out.println("DUMP" + ind + v.getClass().getSimpleName() + (v.getId() > 0 ? "#" + v.getResources().getResourceEntryName(v.getId()) : "") + t + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    private static String text(android.app.Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? "" : v.getText().toString();
    }

    @Test
    public void c1StandardSaleIsSavedAndShown() {
        MainActivity main = home();
        clickText(main.getWindow().getDecorView(), "销售开单");
        GoodsListActivityNew goods = follow(main, GoodsListActivityNew.class);
        View root = goods.getWindow().getDecorView();
        try { waitFor("the goods", () -> find(root, "红富士苹果") != null); } catch (AssertionError e) { dump(root, ""); throw e; }
        clickText(root, "红富士苹果");
        keys(root, "10>200");
        waitFor("the cart", () -> goods.getProductList().size() == 1);
        click(goods, R.id.tv_confirm);

        SalesOrderActivityNew order = follow(goods, SalesOrderActivityNew.class);
        type(order, R.id.et_customer_value, "张记");
        waitFor("the customer list", () -> find(order.getWindow().getDecorView(), "张记果行") != null);
        clickText(order.getWindow().getDecorView(), "张记果行");
        waitFor("the customer", () -> "1".equals(order.getCustomerId()));
        click(order, R.id.tv_save);

        SalesDetailActivity detail = follow(order, SalesDetailActivity.class);
        waitFor("the saved order", () -> sells().size() == 1);
        JsonObject sell = sells().get(0);
        assertEquals("1", Store.s(sell, "custom_id"));
        assertEquals("红富士苹果", Store.s(sell, "product_name"));
        try { waitFor("the detail", () -> "张记果行".equals(text(detail, R.id.tv_customer_name))); } catch (AssertionError e) { dump(detail.getWindow().getDecorView(), ""); throw e; }
    }
}
