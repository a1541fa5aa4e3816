/*
 * Exercises the customer-management screens reached from the home grid's 客户管理 tile: filtering,
 * adding, editing and deleting customers, batch maintainers, contact import, e-sign certification,
 * opening debts and phone changes. Each test logs in as the owner and opens the list through
 * openList, which returns once the counter state and the seeded customers have loaded. The tests
 * then walk the screens with follow and returnResult and assert against the stub server's store
 * through the customer lookup. Some tests seed extra rows first, such as customers, owed sales or
 * a paid e-sign package. A small ContentProvider answers the app's contact queries.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.CustomerAmountsNewActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.CustomerTypeListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.FinanceJobsTest;
import cn.solsarex.android.saas.sales_only.ui.module.voucher_center.PackageUseRecordActivity;
import cn.solsarex.android.saas.sales_only.ui.module.voucher_center.VoucherCenterActivity;
import stub.server.Store;
import stub.server.StubServer;

/** The customer list (客户管理) and what opens from it. */
@Config(qualifiers = "w411dp-h2000dp")
public class CustomerJobsTest extends AppTestBase {

    /**
     * Turns the view's text into a String, so it compares equal to String literals in the
     * assertions.
     */
    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /**
     * Looks a customer up by name in the stub store; the tests treat a null result as not stored
     * or deleted.
     */
    private static JsonObject customer(String name) {
        return db().find("customer", "name", name);
    }

    private CustomerManagerListNewActivity openList() {
        return openList(loginAsOwner());
    }

    /**
     * Waits first for the sp_working preference to be true, then for the grid tile. It returns
     * only once a seeded customer is listed, so callers can click rows at once. Passing main in
     * lets a test keep the main activity and return to its grid later.
     */
    private CustomerManagerListNewActivity openList(MainActivity main) {
        waitFor("the counter state", () -> SpUtils.getBoolean("sp_working", false));
        waitFor("the grid", () -> find(root(main), "客户管理") != null);
        clickText(root(main), "客户管理");
        CustomerManagerListNewActivity list = follow(main, CustomerManagerListNewActivity.class);
        waitFor("the customers", () -> find(root(list), "张记果行") != null);
        return list;
    }

    /**
     * Waiting until tv_name equals the clicked name makes sure the detail screen has loaded that
     * customer, not just started.
     */
    private CustomerDetailActivity openDetail(CustomerManagerListNewActivity list, String name) {
        clickText(root(list), name);
        CustomerDetailActivity detail = follow(list, CustomerDetailActivity.class);
        waitFor("the customer's detail", () -> text(detail, R.id.tv_name).equals(name));
        return detail;
    }

    /** Opens an item of the list's menu (批量设置维护人 / 客户通讯录). */
    private static void menu(Activity list, int item) {
        click(list, R.id.iv_menu);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), item);
    }

    @Test
    public void listOpensTheCustomerDetail() {
        CustomerManagerListNewActivity list = openList();
        click(list, R.id.cb_filter);
        FilterActivity filter = follow(list, FilterActivity.class);
        click(filter, R.id.vg_customer_type);
        CustomerTypeListActivity types = follow(filter, CustomerTypeListActivity.class);
        waitFor("the types", () -> find(root(types), "批发") != null);
        clickText(root(types), "批发");
        returnResult(types, filter);
        click(filter, R.id.btn_search);
        returnResult(filter, list);
        // Once the wholesale type filter applies, a non-wholesale customer must drop out of the
        // list while a wholesale one stays.
        waitFor("the wholesale customers only", () -> find(root(list), "刘家超市") == null);
        assertTrue(find(root(list), "王记菜行") != null);
        CustomerDetailActivity detail = openDetail(list, "张记果行");
        // The detail labels prefix the phone with 手机号： and the type with 客户分类：.
        assertEquals("手机号：13900000001", text(detail, R.id.tv_phone));
        assertEquals("客户分类：批发", text(detail, R.id.tv_type));
    }

    @Test
    public void newCustomerIsStoredAndListed() {
        CustomerManagerListNewActivity list = openList();
        click(list, R.id.img_add);
        CustomerAddActivity add = follow(list, CustomerAddActivity.class);
        type(add, R.id.et_name, "周记水果");
        type(add, R.id.et_tel, "13900000009");
        // The 30 typed here is stored as bill_cycle_val, as asserted below.
        type(add, R.id.et_cycle, "30");
        click(add, R.id.vg_category);
        CustomerCategoryListActivity categories = follow(add, CustomerCategoryListActivity.class);
        waitFor("the categories", () -> find(root(categories), "零售") != null);
        clickText(root(categories), "零售");
        returnResult(categories, add);
        assertEquals("零售", text(add, R.id.tv_category));
        click(add, R.id.vg_car_number);
        CarNumberListActivity cars = follow(add, CarNumberListActivity.class);
        // The plate is entered in lower case, but both the form label and the stored array show it
        // upper-cased: 粤a12345 becomes 粤A12345.
        type(cars, R.id.et_car_number, "粤a12345");
        click(cars, R.id.btn_add);
        click(cars, R.id.btn_save);
        returnResult(cars, add);
        assertEquals("粤A12345", text(add, R.id.tv_car_number));
        click(add, R.id.tv_save);
        // The save goes to the stub server, so the test polls the store for the new customer
        // instead of the screen.
        waitFor("the stored customer", () -> customer("周记水果") != null);
        JsonObject stored = customer("周记水果");
        assertEquals("13900000009", Store.s(stored, "phone"));
        assertEquals("30", Store.s(stored, "bill_cycle_val"));
        // The 零售 category picked above is stored as type_id "2".
        assertEquals("2", Store.s(stored, "type_id"));
        assertEquals("粤A12345", stored.getAsJsonArray("car_number").get(0).getAsString());
        // After the add screen's result returns to the list, the list must show the new customer.
        returnResult(add, list);
        waitFor("the new customer in the list", () -> find(root(list), "周记水果") != null);
    }

    /** The customer picker of 批量设置维护人, from the customer list's menu, once it lists the customers. */
    private CustomerSelectActivity customerPicker() {
        CustomerManagerListNewActivity list = openList();
        menu(list, R.id.tv_batch_setting_maintainer);
        CustomerSelectActivity select = follow(list, CustomerSelectActivity.class);
        waitFor("the customers", () -> find(root(select), "刘家超市") != null);
        return select;
    }

    /** Confirms the picked customers and gives them the named staff member as their maintainer. */
    private static void confirmWithMaintainer(CustomerSelectActivity select, String name) {
        click(select, R.id.btn_confirm);
        // Confirming the selection opens the staff picker; picking a name and tapping tv_confirm
        // saves, and callers poll the store afterwards.
        BatchSettingMaintainerActivity maintainers = follow(select, BatchSettingMaintainerActivity.class);
        waitFor("the staff", () -> find(root(maintainers), name) != null);
        clickText(root(maintainers), name);
        click(maintainers, R.id.tv_confirm);
    }

    @Test
    public void maintainerIsSetForTheChosenCustomers() {
        CustomerSelectActivity select = customerPicker();
        clickText(root(select), "刘家超市");
        confirmWithMaintainer(select, "李开单");
        // The chosen staff member is stored as user_ids "2" on the picked customer only; the
        // unpicked customer keeps no user_ids.
        waitFor("the maintainer stored", () -> "2".equals(Store.s(customer("刘家超市"), "user_ids")));
        assertNull(Store.s(customer("张记果行"), "user_ids"));
    }

    @Test
    public void chosenCustomersAreKeptWhenASearchFindsNone() {
        CustomerSelectActivity select = customerPicker();
        clickText(root(select), "刘家超市");
        clickText(root(select), "张记果行");
        // A search with no match hides the rows, yet the counter still reads two customers chosen.
        type(select, R.id.et_search, "黄记");
        waitFor("no customer found", () -> find(root(select), "张记果行") == null);
        assertEquals("已选 2 个客户", text(select, R.id.tv_select_num));
        // Clearing the search brings the rows back, and both earlier picks still reach the store
        // on confirm.
        type(select, R.id.et_search, "");
        waitFor("the customers again", () -> find(root(select), "张记果行") != null);
        confirmWithMaintainer(select, "李开单");
        waitFor("the maintainer stored", () -> "2".equals(Store.s(customer("刘家超市"), "user_ids")));
        assertEquals("2", Store.s(customer("张记果行"), "user_ids"));
    }

    /** The phone's contacts, as the contacts provider answers ContactUtils. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two rows, whatever the uri, projection or selection: the
            // phone number in data1 and the name in display_name. The other operations change
            // nothing.
            MatrixCursor c = new MatrixCursor(new String[]{"data1", "display_name"});
            c.addRow(new Object[]{"13700000001", "赵六"});
            c.addRow(new Object[]{"13700000002", "钱七"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void phoneContactsAreImported() {
        // Registers the provider under the contacts authority so the app's contact queries reach
        // it; READ_CONTACTS is granted before the list opens.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        grant(Manifest.permission.READ_CONTACTS);
        CustomerManagerListNewActivity list = openList();
        menu(list, R.id.tv_contact_add);
        ContactListActivity contacts = follow(list, ContactListActivity.class);
        waitFor("the contacts", () -> find(root(contacts), "赵六") != null);
        // Only the clicked contact is imported and stored with its phone; the other contact stays
        // absent.
        clickText(root(contacts), "赵六");
        click(contacts, R.id.btn_import);
        waitFor("the imported customer", () -> customer("赵六") != null);
        assertEquals("13700000001", Store.s(customer("赵六"), "phone"));
        assertNull(customer("钱七"));
    }

    /** E-sign open, and a package of {@code certifications} customer certifications bought and marked paid. */
    private static void esignPackagePaid(String certifications) {
        db().find("company", "company_id", "1").addProperty("esign_open", "1");
        JsonObject bought = db().insert("sign_order", "order_id", Store.obj("company_id", "1", "pay_id", "P-1", "service_id", "2",
                "sign_num", "0", "certification_num", certifications, "create_time", Store.now(), "paid", "0"));
        // The order_id that insert assigned is read back, so exactly this order is marked paid.
        StubServer.markPaid("sign_order", "order_id", Store.s(bought, "order_id"));
    }

    @Test
    public void certificationLinkOpensInTheBrowser() {
        esignPackagePaid("2");
        CustomerManagerListNewActivity list = openList();
        click(list, R.id.inner_send_dx);
        clickText(dialog(list, "commonBottomSelectDialog"), "立即实名认证");
        // Lambdas can only capture effectively final locals, so a one-slot array carries the
        // started intent out of the waitFor condition.
        Intent[] browser = new Intent[1];
        waitFor("the link in the browser", () -> (browser[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, browser[0].getAction());
        // With certifications left, 立即实名认证 starts a view intent whose link carries a cert_id.
        assertTrue(browser[0].getDataString().contains("/eSign/cert?cert_id="));
    }

    @Test
    public void certificationWithNoneLeftOffersAPackage() {
        // Only one certification is bought. Texting the certification link uses it, so the later
        // 立即实名认证 finds none left and offers a package, and the voucher center shows x0.
        esignPackagePaid("1");
        CustomerManagerListNewActivity list = openList();
        click(list, R.id.inner_send_dx);
        clickText(dialog(list, "commonBottomSelectDialog"), "发送实名认证短信");
        // The right button of the text-message dialog sends the link; success shows the 发送短信成功
        // toast.
        click(dialog(list, "send_msg"), R.id.tv_right);
        waitFor("the link texted", () -> "发送短信成功".equals(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        click(list, R.id.inner_send_dx);
        clickText(dialog(list, "commonBottomSelectDialog"), "立即实名认证");
        // The right button of BuyPackageDialog leads to the voucher center.
        click(dialog(list, "BuyPackageDialog"), R.id.tv_right);
        VoucherCenterActivity center = follow(list, VoucherCenterActivity.class);
        waitFor("none left", () -> text(center, R.id.tv_number_remaining).endsWith("客户实名认证x0"));
        click(center, R.id.tv_used_record);
        PackageUseRecordActivity uses = follow(center, PackageUseRecordActivity.class);
        // The certification tab of the usage record lists the customer whose certification was
        // used.
        click(uses, R.id.tv_tab_cert);
        waitFor("the certification used", () -> find(root(uses), "客户:  刘家超市") != null);
    }

    @Test
    public void editedCustomerIsSavedAndAnUnusedOneDeleted() {
        // A fresh customer with no sales, so it can be deleted at the end of the edit.
        db().insert("customer", "custom_id", Store.obj("company_id", "1", "name", "孙记果行", "phone", "13900000005",
                "type_id", "2", "state", "0", "init_amount", "0.00", "is_star", 0));
        // A second customer on a 30-day cycle (bill_cycle_unit "1"), used for the reset case
        // below.
        JsonObject zhao = db().insert("customer", "custom_id", Store.obj("company_id", "1", "name", "赵记果行", "phone", "13900000006",
                "type_id", "2", "state", "0", "init_amount", "0.00", "is_star", 0, "bill_cycle_val", "30", "bill_cycle_unit", "1"));
        for (String id : new String[] {"3", Store.s(zhao, "custom_id")}) {   // 王记菜行 and 赵记果行, each on a 30-day cycle
            // Each of the two gets an unpaid sale of 100.00 dated ten days back, which is what the
            // cycle change below acts on.
            FinanceJobsTest.owedSale(id, "100.00", "0.00").addProperty("tdate", LocalDate.now().minusDays(10).toString());
        }
        MainActivity main = loginAsOwner();
        CustomerManagerListNewActivity list = openList(main);
        CustomerDetailActivity detail = openDetail(list, "孙记果行");
        click(detail, R.id.btn_edit);
        CustomerUpdateActivity edit = follow(detail, CustomerUpdateActivity.class);
        waitFor("the stored customer in the form", () -> text(edit, R.id.et_name).equals("孙记果行"));
        assertEquals("13900000005", text(edit, R.id.et_tel));
        click(edit, R.id.ll_related_customers);
        RelatedCustomersActivity related = follow(edit, RelatedCustomersActivity.class);
        waitFor("the customers to relate", () -> find(root(related), "张记果行") != null);
        clickText(root(related), "张记果行");
        // Picking one customer to relate shows the count; the pick is stored in link_custom_list.
        assertEquals("已选 1 个客户", text(related, R.id.tv_select));
        click(related, R.id.tv_confirm);
        returnResult(related, edit);
        type(edit, R.id.et_name, "孙记生鲜");
        type(edit, R.id.et_cycle, "7");
        click(edit, R.id.tv_save);
        View cycle = dialog(edit, "common");   // the bill cycle changed: reset the unpaid orders' cycle?
        assertTrue(find(cycle, "结账周期已修改，是否重置未付款订单的账期？") != null);
        assertTrue(find(cycle, "不重置") != null);
        // Choosing 重置 stores is_reset_sell_pay_tdate as "1", together with the new cycle of 7.
        clickText(cycle, "重置");
        waitFor("the edited customer", () -> customer("孙记生鲜") != null);
        assertEquals("13900000005", Store.s(customer("孙记生鲜"), "phone"));
        assertEquals("7", Store.s(customer("孙记生鲜"), "bill_cycle_val"));
        assertEquals("1", Store.s(customer("孙记生鲜"), "is_reset_sell_pay_tdate"));
        assertEquals("2", Store.s(customer("孙记生鲜"), "type_id"));
        // The related customer is stored by its id, "1" here.
        assertEquals("1", Store.s(customer("孙记生鲜").getAsJsonArray("link_custom_list").get(0).getAsJsonObject(), "custom_id"));

        // Without sales the customer can be deleted; the detail screen finishes once the delete
        // succeeds.
        click(detail, R.id.btn_delete);
        click(dialog(detail, "delete"), R.id.tv_determine);
        waitFor("the customer deleted", () -> customer("孙记生鲜") == null && detail.isFinishing());

        // A sale unpaid for 10 days, its customer's cycle cut from 30 days to 5: 不重置 keeps its due date, 重置 makes it overdue.
        for (String[] owingEdit : new String[][] {{"王记菜行", "不重置"}, {"赵记果行", "重置"}}) {
            CustomerDetailActivity owing = openDetail(list, owingEdit[0]);
            click(owing, R.id.btn_edit);
            CustomerUpdateActivity cycleEdit = follow(owing, CustomerUpdateActivity.class);
            waitFor("the stored customer in the form", () -> text(cycleEdit, R.id.et_name).equals(owingEdit[0]));
            // Worked example, counted from the sale date: a 10-day-old sale on a 30-day cycle
            // still has 20 days to pay, while a 5-day cycle puts its due date 5 days in the past.
            type(cycleEdit, R.id.et_cycle, "5");
            click(cycleEdit, R.id.tv_save);
            // The second entry of each pair picks which button of the cycle dialog is tapped.
            clickText(dialog(cycleEdit, "common"), owingEdit[1]);
            waitFor("the new cycle", () -> "5".equals(Store.s(customer(owingEdit[0]), "bill_cycle_val")));
        }
        // The main activity's grid is still there, so the statements screen opens from it after
        // the detail screens.
        clickText(root(main), "客户对账");
        CustomerAmountsNewActivity statements = follow(main, CustomerAmountsNewActivity.class);
        waitFor("the owing customers", () -> find(root(statements), "王记菜行") != null && find(root(statements), "赵记果行") != null);
        clickText(root(statements), "逾期客户");
        // Under 逾期客户, only the customer whose unpaid sale was reset stays listed.
        waitFor("the overdue customers", () -> find(root(statements), "王记菜行") == null && find(root(statements), "赵记果行") != null);
    }

    @Test
    public void openingDebtIsAdjustedAndRecorded() {
        CustomerDetailActivity detail = openDetail(openList(), "张记果行");
        click(detail, R.id.tv_init_owed);
        CustomerOwedActivity owed = follow(detail, CustomerOwedActivity.class);
        // the shop check's answer fills the amount (one shop: the per-shop rows hide), so typing waits for it
        waitFor("the opening debt form", () -> owed.findViewById(R.id.ll_shop).getVisibility() == View.GONE);
        type(owed, R.id.et_amount, "500");
        click(owed, R.id.btn_save);
        // The amount typed as 500 is stored with two decimals, as "500.00", and the record list
        // shows it as the adjusted amount.
        waitFor("the new opening debt", () -> "500.00".equals(Store.s(customer("张记果行"), "init_amount")));
        click(detail, R.id.tv_init_record);
        InitAmountRecordListActivity records = follow(detail, InitAmountRecordListActivity.class);
        waitFor("the adjustment record", () -> find(root(records), "调整后金额：500") != null);
    }

    @Test
    public void phoneIsChangedWithCodesSentToTheOldAndTheNewPhone() {
        CustomerManagerListNewActivity list = openList();
        CustomerDetailActivity detail = openDetail(list, "张记果行");
        click(detail, R.id.tv_modify_phone);
        CustomerModifyPhoneActivity change = follow(detail, CustomerModifyPhoneActivity.class);
        click(change, R.id.tv_send_old_msg);
        // The code is read from the stub server's record of the "reset" SMS sent to that number,
        // once that record exists.
        waitFor("the code to the old phone", () -> StubServer.smsCode("reset", "13900000001") != null);
        type(change, R.id.et_old_phone_msg, StubServer.smsCode("reset", "13900000001"));
        click(change, R.id.tv_confirm);
        // The new-phone step only shows after the old phone's code has been confirmed.
        waitFor("the new phone step", () -> change.findViewById(R.id.et_new_phone).isShown());
        type(change, R.id.et_new_phone, "13900000019");
        click(change, R.id.tv_send_new_msg);
        waitFor("the code to the new phone", () -> StubServer.smsCode("reset", "13900000019") != null);
        type(change, R.id.et_new_phone_msg, StubServer.smsCode("reset", "13900000019"));
        click(change, R.id.tv_auth);
        Intent[] link = new Intent[1];
        // The same one-slot array carries the started intent out of the lambda; its link points at
        // the customer's edit page with the customer's id.
        waitFor("the customer's edit link", () -> (link[0] = shadowOf(change).getNextStartedActivity()) != null);
        assertEquals("zhimadimaishou://activity:8800/EditOrAddCustomer?id=1", link[0].getDataString());
        // The detail screen is opened again from the list to check that the stored phone changed.
        CustomerDetailActivity again = openDetail(list, "张记果行");
        waitFor("the new phone", () -> text(again, R.id.tv_phone).equals("手机号：13900000019"));
    }

    @Test
    public void customerWithDebtIsNotDeleted() {
        CustomerDetailActivity detail = openDetail(openList(), "王记菜行");
        click(detail, R.id.btn_delete);
        click(dialog(detail, "delete"), R.id.tv_determine);
        // The refusal toast says the customer still owes money, and the row stays in the store.
        waitFor("the refusal", () -> "该客户还有欠款，不能删除".equals(
                String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertTrue(customer("王记菜行") != null);
    }
}
