/*
 * Drives the supplier quality-complaint screens end to end under Robolectric, logging in as the
 * owner and reading or seeding the stub server's store through db(). Each test either walks the
 * filing form (pick a supplier, add a product with a reason, then submit or save a draft) or opens
 * a seeded complaint's detail directly. It then checks both the visible labels and the stored
 * complaint row. A @Before step switches the complaint feature on for company 1. Seeded rows are
 * kept as the objects the store returned, so later assertions read the server's changes straight
 * from them.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import stub.server.Store;
import stub.server.StubServer;

/** Quality complaints to suppliers, from the home grid's 质量投诉单. */
@Config(qualifiers = "w411dp-h2000dp")
public class ComplainJobsTest extends AppTestBase {

    /**
     * Converts the CharSequence from getText into a String, so assertEquals can compare it with a
     * String literal; a styled text object is not equal to a String even when the characters
     * match.
     */
    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** The company lets its users file complaints. */
    @Before
    public void openComplaints() {
        // Runs before every test, so each one starts with is_open_buy_complain set to "1" in
        // company 1's system_config; the object returned by find is changed in place.
        db().find("company", "company_id", "1").getAsJsonObject("system_config").addProperty("is_open_buy_complain", "1");
    }

    /**
     * Every filing test begins here: it logs in as the owner, waits until the home grid shows the
     * complaint entry, taps it, and returns the complaint form that the tap starts.
     */
    private ComplainActivity openComplain() {
        MainActivity main = loginAsOwner();
        waitFor("the complaint entry", () -> find(root(main), "质量投诉单") != null);
        clickText(root(main), "质量投诉单");
        return follow(main, ComplainActivity.class);
    }

    /** A submitted complaint of the owner about 红富士苹果, waiting for the supplier. */
    private static JsonObject waiting(String orderNo) {
        // The products are built as a separate array because Store.obj only takes key and value
        // pairs; the single product carries its batch and its reason.
        JsonArray products = new JsonArray();
        products.add(Store.obj("product_id", "1", "name", "红富士苹果", "batch_number", "B0301", "reason", "烂果多"));
        // The row is seeded as submitted (state "0") and waiting for acceptance (deal_state "1",
        // shown as 待受理), which is the state the close and revoke tests start from.
        JsonObject c = db().insert("complain", "complain_id", Store.obj("company_id", "1", "order_no", orderNo,
                "state", "0", "state_name", "已投诉", "deal_state", "1", "deal_state_name", "待受理",
                "supplier_id", "1", "supplier_name", "烟台果园合作社", "complain_user_id", "1", "complain_user_name", "陈老板",
                "tdate", Store.today(), "product_list", "红富士苹果"));
        // The arrays are added to the object that insert returned, and the detail tests later read
        // the server's changes from that same object.
        c.add("products", products);
        c.add("complain_log_list", new JsonArray());
        return c;
    }

    @Test
    public void complaintIsFiledAgainstTheSupplier() {
        ComplainActivity complain = openComplain();
        click(complain, R.id.ll_supplier);
        SupplierListActivity suppliers = follow(complain, SupplierListActivity.class);
        waitFor("the suppliers", () -> find(root(suppliers), "烟台果园合作社") != null);
        clickText(root(suppliers), "烟台果园合作社");
        // returnResult hands the supplier picker's result back to the form, which must then show
        // the chosen supplier's name.
        returnResult(suppliers, complain);
        assertEquals("烟台果园合作社", text(complain, R.id.tv_supplier_name));

        click(complain, R.id.tv_product_add);
        GoodListActivity goods = follow(complain, GoodListActivity.class);
        waitFor("the goods bought from it", () -> find(root(goods), "红富士苹果") != null);
        clickText(root(goods), "红富士苹果");
        ComplainInputActivity input = follow(goods, ComplainInputActivity.class);
        // The reason typed here is what the stored product carries; it is checked below as the
        // first entry of the products array.
        type(input, R.id.et_reason, "烂果多");
        click(input, R.id.btn_confirm);
        returnResult(input, goods);
        // With one product picked, the goods list counts 已选：1 before its confirm button is tapped.
        assertEquals("已选：1", text(goods, R.id.tv_count));
        click(goods, R.id.btn_confirm);
        returnResult(goods, complain);

        type(complain, R.id.et_note, "请尽快处理");
        click(complain, R.id.btn_give);
        // The save completes asynchronously, so the test waits until the latest toast reads 保存成功
        // before it reads the store.
        waitFor("the saved complaint", () -> "保存成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        List<JsonObject> all = db().table("complain");
        // The newest complaint is taken as the last row of the table, which relies on the table
        // listing rows in insertion order.
        JsonObject saved = all.get(all.size() - 1);
        // A submitted complaint is stored with state "0" and deal_state "1", the same values the
        // waiting() seed uses for a complaint waiting for acceptance.
        assertEquals("0", Store.s(saved, "state"));
        assertEquals("1", Store.s(saved, "deal_state"));
        assertEquals("1", Store.s(saved, "supplier_id"));
        assertEquals("请尽快处理", Store.s(saved, "note"));
        assertEquals("烂果多", Store.s(saved.getAsJsonArray("products").get(0).getAsJsonObject(), "reason"));
        // a fresh form for the next complaint
        assertEquals("", text(complain, R.id.tv_supplier_name));
    }

    @Test
    public void historyListsAndSearchesComplaints() {
        // The two waiting complaints differ only in their supplier, so the search below has one
        // row to keep and one row to drop.
        waiting("TS-1");
        JsonObject other = waiting("TS-2");
        other.addProperty("supplier_id", "2");
        other.addProperty("supplier_name", "寿光蔬菜基地");
        ComplainActivity complain = openComplain();
        // a draft about 红富士苹果 first, not yet submitted
        click(complain, R.id.ll_supplier);
        SupplierListActivity suppliers = follow(complain, SupplierListActivity.class);
        waitFor("the suppliers", () -> find(root(suppliers), "烟台果园合作社") != null);
        clickText(root(suppliers), "烟台果园合作社");
        returnResult(suppliers, complain);
        click(complain, R.id.tv_product_add);
        GoodListActivity goods = follow(complain, GoodListActivity.class);
        waitFor("the goods bought from it", () -> find(root(goods), "红富士苹果") != null);
        clickText(root(goods), "红富士苹果");
        ComplainInputActivity input = follow(goods, ComplainInputActivity.class);
        type(input, R.id.et_reason, "个头小");
        click(input, R.id.btn_confirm);
        returnResult(input, goods);
        click(goods, R.id.btn_confirm);
        returnResult(goods, complain);
        // btn_draft saves the complaint without submitting it; the history list later shows it
        // with 受理状态: 未提交.
        click(complain, R.id.btn_draft);
        waitFor("the saved draft", () -> "保存成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Opens the history list through the options menu item whose id is 1.
        shadowOf(complain).clickMenuItem(1);
        ComplainListActivity list = follow(complain, ComplainListActivity.class);
        waitFor("both complaints", () -> find(root(list), "烟台果园合作社") != null && find(root(list), "寿光蔬菜基地") != null);
        waitFor("the draft", () -> find(root(list), "受理状态: 未提交") != null);
        // Typing part of the second supplier's name must hide the first supplier's rows and keep
        // the second supplier's row.
        type(list, R.id.et_search, "寿光");
        waitFor("the searched complaint", () -> find(root(list), "烟台果园合作社") == null);
        assertNotNull(find(root(list), "寿光蔬菜基地"));
    }

    @Test
    public void waitingComplaintIsClosedWithAReason() {
        JsonObject c = waiting("TS-3");
        loginAsOwner();
        // The detail screen is built directly with the complaint's id as an extra instead of being
        // reached through the list, after loginAsOwner has logged the owner in.
        ComplainDetailActivity detail = org.robolectric.Robolectric.buildActivity(ComplainDetailActivity.class,
                new android.content.Intent().putExtra("complain_id", Store.s(c, "complain_id"))).setup().get();
        waitFor("the complaint", () -> "待受理".equals(text(detail, R.id.tv_deal_state)));
        click(detail, R.id.btn_close);
        // The close button shows an AlertDialog whose custom view holds both the reason field and
        // the confirm text.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etv_reason)).setText("已协商退款");
        dialog.findViewById(R.id.tv_confirm).performClick();
        waitFor("the closed complaint", () -> "已关闭".equals(text(detail, R.id.tv_deal_state)));
        // The closed state is read back from the seeded object: deal_state becomes "6" while the
        // label reads 已关闭.
        assertEquals("6", Store.s(c, "deal_state"));
    }

    @Test
    public void waitingComplaintIsRevoked() {
        JsonObject c = waiting("TS-4");
        loginAsOwner();
        ComplainDetailActivity detail = org.robolectric.Robolectric.buildActivity(ComplainDetailActivity.class,
                new android.content.Intent().putExtra("complain_id", Store.s(c, "complain_id"))).setup().get();
        waitFor("the complaint", () -> "待受理".equals(text(detail, R.id.tv_deal_state)));
        click(detail, R.id.btn_revoke);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the revoked complaint", () -> "已撤销".equals(text(detail, R.id.tv_state)));
        // Revoking changes state rather than deal_state: it becomes "7", and the label reads 已撤销.
        assertEquals("7", Store.s(c, "state"));
    }

    @Test
    public void complaintWithoutGoodsIsRefused() {
        // The row count is taken before the attempt and compared at the end to prove that nothing
        // was stored.
        int before = db().table("complain").size();
        ComplainActivity complain = openComplain();
        click(complain, R.id.ll_supplier);
        SupplierListActivity suppliers = follow(complain, SupplierListActivity.class);
        waitFor("the suppliers", () -> find(root(suppliers), "烟台果园合作社") != null);
        clickText(root(suppliers), "烟台果园合作社");
        returnResult(suppliers, complain);
        click(complain, R.id.btn_draft);
        // This is checked without waitFor because the refusal toast is already shown when the
        // click returns; the unchanged count then shows that no complaint row was added.
        assertEquals("请选择商品", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, db().table("complain").size());
    }
}
