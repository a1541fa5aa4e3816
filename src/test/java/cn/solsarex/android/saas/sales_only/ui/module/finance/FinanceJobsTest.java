/*
 * Drives the finance screens of the sales app end to end: customer statements, collections,
 * receipts, other receivables, crate returns, advance receipts, IOUs, bill sharing and printing,
 * and paged pickers. Each test seeds the stub store through `db()` first, because the screens load
 * their data when they open. It then reaches the screen through the UI (usually the home grid
 * after `loginAsOwner`) or builds the activity directly, and checks both what is shown and the
 * rows the stub server wrote or changed. `owedSale` and `otherReceivable` create debts and raise
 * the customer's owed balance by the same amount. `openOverview` and `openDetail` navigate, while
 * `shown`, `rowWith`, `clickRow` and `more` locate dialogs, rows and list footers. The tall screen
 * qualifier lets lists lay out many rows at once, because a `RecyclerView` creates holders only
 * for rows it has laid out.
 */
package cn.solsarex.android.saas.sales_only.ui.module.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.Dialog;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.CustomerDoc;
import cn.solsarex.android.saas.sales_only.entity.Employee;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.advance_payment.AdvancePaymentDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListTotalActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.BillShareActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.BillShareNewActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomAnalysisActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomLogDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerAmountsDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerBorrowDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerLogPayActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerOwedFragment;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsDetailNewActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.CustomerReceiptsFragment;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.PlasticBoxReturnDetailNewActivity;
import cn.solsarex.android.saas.sales_only.ui.module.finance.detail.ReturnBoxActivity;
import cn.solsarex.android.saas.sales_only.ui.module.home.PlasticBoxListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CustomCollectionConfirmDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CustomCollectionDialog;
import cn.solsarex.android.saas.sales_only.ui.widget.CustomerAmountsDetailByOrderAdapter;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperAdvancePayment;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelperCollectMoneyCash;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;
import stub.server.Store;
import stub.server.StubServer;

/** Customer statements, receipts and the other finance documents. */
@Config(qualifiers = "w400dp-h1400dp")
public class FinanceJobsTest extends AppTestBase {

    /** A sale to the customer of total, of which received was paid: the rest is owed. */
    public static JsonObject owedSale(String customId, String total, String received) {
        // `BigDecimal` subtraction keeps the two decimal places, so ("100.00", "30.00") gives
        // 70.00, and the same value is used for the sale row and the customer's balance.
        BigDecimal owed = new BigDecimal(total).subtract(new BigDecimal(received));
        JsonArray products = new JsonArray();
        // Starts with one product line whose amount is the whole total; callers may append more
        // lines to the returned sale's `products` array, as the trend test does.
        products.add(Store.obj("product_name", "苹果", "quantity", "10", "price", "10", "amount", total));
        // Tests change fields of the returned object afterwards (`tdate`, `create_time`) and
        // expect the screens to list the sale accordingly.
        JsonObject sale = db().insert("sell", "sell_id", Store.obj("company_id", "1", "shop_id", "1", "custom_id", customId,
                "tdate", Store.today(), "state", "0", "order_no", db().orderNo("XS"), "total_amount", total,
                "received_amount", received, "owed_amount", Store.money(owed), "sell_user_id", "1", "create_user_id", "1",
                "create_time", Store.now()));
        sale.add("products", products);
        // The customer's balance is raised by its own call, separate from the sale row, with the
        // same owed amount, so the statement totals and the bills agree.
        db().addOwed("1", customId, owed);
        return sale;
    }

    private static String text(Activity a, int id) {
        // `String.valueOf` turns a null text into "null" instead of throwing, so a `contains`
        // check on it simply fails.
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static String owed(String customId) {
        // Returns the stored string as it is, for example "70.00" after a 100.00 sale with 30.00
        // paid, or "0.00" once it is collected.
        return Store.s(db().find("customer", "custom_id", customId), "amount_owed");
    }

    /** The statement overview, opened from the home grid. */
    private static CustomerAmountsNewActivity openOverview() {
        MainActivity main = loginAsOwner();
        // Clicking before the entry's text exists would hit nothing, so the test waits for the
        // grid first.
        waitFor("the grid", () -> find(root(main), "客户对账") != null);
        clickText(root(main), "客户对账");
        return follow(main, CustomerAmountsNewActivity.class);
    }

    /** 张记果行's statement, opened from the overview. */
    private static CustomerAmountsDetailActivity openDetail() {
        CustomerAmountsNewActivity overview = openOverview();
        waitFor("the owing customer", () -> find(root(overview), "张记果行") != null);
        clickText(root(overview), "张记果行");
        return follow(overview, CustomerAmountsDetailActivity.class);
    }

    private static <T extends Fragment> T page(CustomerAmountsDetailActivity detail, Class<T> type) {
        // Returns the first fragment of the type, or null if that page has not been created yet;
        // callers wrap it in `waitFor` and check for null.
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The last shown dialog of the type (progress dialogs come and go in between). */
    private static <T extends Dialog> T shown(Class<T> type) {
        // A one-element array, because the lambda may only capture effectively final locals; once
        // set, the found dialog survives later polls.
        Dialog[] d = new Dialog[1];
        waitFor(type.getSimpleName(), () -> {
            List<Dialog> all = ShadowDialog.getShownDialogs();
            // Scans from the newest dialog back and stops at the first match; requiring
            // `isShowing` skips an earlier, dismissed dialog of the same type.
            for (int i = all.size() - 1; i >= 0 && d[0] == null; i--) {
                if (type.isInstance(all.get(i)) && all.get(i).isShowing()) {
                    d[0] = all.get(i);
                }
            }
            return d[0] != null;
        });
        return type.cast(d[0]);
    }

    /** The list row that shows the text. */
    private static View rowWith(RecyclerView rv, String text) {
        // Only looks at children that are laid out, so a row scrolled off screen is not found and
        // the method throws `AssertionError`.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (find(rv.getChildAt(i), text) != null) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    private static void clickRow(Activity a, int recyclerId, int position) {
        RecyclerView rv = a.findViewById(recyclerId);
        // while the list loads, position 0 holds the adapter's loading view, not a row
        waitFor("row " + position, () -> rv.findViewHolderForAdapterPosition(position) != null
                && rv.findViewHolderForAdapterPosition(position).getItemViewType() != BaseQuickAdapter.EMPTY_VIEW);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idles the main looper so that work posted by the click, such as starting the next
        // activity, runs before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void statementOverviewOpensTheCustomer() {
        owedSale("1", "100.00", "30.00");
        CustomerAmountsNewActivity overview = openOverview();
        waitFor("the owing customer", () -> find(root(overview), "张记果行") != null);
        // 100.00 sold with 30.00 received leaves 70 owed, which is what the overview's total
        // should show.
        assertTrue(text(overview, R.id.tv_total_owed_amount).contains("70"));
        click(overview, R.id.vg_search);
        CustomLogSearchActivity search = follow(overview, CustomLogSearchActivity.class);
        type(search, R.id.et_search, "张记");
        waitFor("the match", () -> search.list.size() == 1);
        clickRow(search, R.id.recycler_view, 0);
        CustomerAmountsDetailActivity detail = follow(search, CustomerAmountsDetailActivity.class);
        waitFor("the owed total", () -> text(detail, R.id.tv_total_owed_amount).contains("70"));
        // The search is expected to save its keyword, so the first `search_history` row holds
        // "张记".
        assertEquals("张记", Store.s(db().table("search_history").get(0), "keyword"));
    }

    @Test
    public void statementDetailAndTrend() {
        JsonArray products = owedSale("1", "100.00", "30.00").getAsJsonArray("products");
        // Four product lines in all: the owed page lists only the first three until 更多 is tapped,
        // so 橙子, the fourth, is absent at first.
        for (String name : new String[] {"香蕉", "梨", "橙子"}) {
            products.add(Store.obj("product_name", name, "quantity", "1", "price", "1", "amount", "1"));
        }
        CustomerAmountsDetailActivity detail = openDetail();
        waitFor("the owed sale", () -> page(detail, CustomerOwedFragment.class) != null
                && page(detail, CustomerOwedFragment.class).list.size() == 1);
        waitFor("the first three products", () -> find(root(detail), "梨") != null);
        assertNull(find(root(detail), "橙子"));
        // the receipts page's sticky header gets the column titles too
        waitFor("the sticky receipt columns", () -> page(detail, CustomerReceiptsFragment.class) != null && ((ViewGroup) page(detail,
                CustomerReceiptsFragment.class).requireView().findViewById(R.id.hsv_title_bar).findViewById(R.id.ll_list_title2)).getChildCount() > 0);
        clickText(root(detail), "更多");
        waitFor("the fourth product after 更多", () -> find(root(detail), "橙子") != null);
        click(detail, R.id.tv_custom_info);
        waitFor("the customer pop", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        // The trend entry lives in the popup opened from the customer info, so the click goes to
        // the popup's content view, not the activity.
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_trend);
        CustomAnalysisActivity trend = follow(detail, CustomAnalysisActivity.class);
        LineChart chart = trend.findViewById(R.id.lineChart);
        // The chart gets its data after loading, so the test waits for a first data set with at
        // least one point.
        waitFor("the trend points", () -> chart.getData() != null && !chart.getData().getDataSets().get(0).getValues().isEmpty());
    }

    @Test
    public void todaysNewDebts() {
        owedSale("1", "100.00", "30.00");
        CustomerAmountsNewActivity overview = openOverview();
        // The seeded sale is dated today, so exactly one new debt, "1笔", is counted.
        waitFor("today's debts", () -> text(overview, R.id.tv_today_owe_count).contains("1笔"));
        click(overview, R.id.tv_today_owe_count);
        TodayCustomLogListActivity today = follow(overview, TodayCustomLogListActivity.class);
        waitFor("the customer", () -> find(root(today), "张记果行") != null);
        assertTrue(text(today, R.id.tv_amount).contains("70"));
        clickText(root(today), "张记果行");
        // `started` only reads the intent that was fired, without following it; the test expects
        // `type` "1" when the detail is opened from today's list.
        Intent open = started(today, CustomerAmountsDetailActivity.class);
        assertEquals("1", open.getStringExtra("type"));
    }

    @Test
    public void dunningPosterIsShared() {
        CustomerAmountsNewActivity overview = openOverview();
        click(overview, R.id.tv_collection_top);
        SharePostListActivity posters = follow(overview, SharePostListActivity.class);
        clickRow(posters, R.id.recycler_view, 0);
        waitFor("the platforms", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.view_weixin) != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.view_weixin);
        // A share from the platform panel is expected to raise the poster's `click_count` in the
        // store to "1".
        waitFor("the share counted", () -> "1".equals(Store.s(db().find("collect_post", "id", "1"), "click_count")));
    }

    @Test
    public void owedBillsAreSharedAndCloudPrinted() {
        owedSale("1", "100.00", "30.00");
        owedSale("1", "50.00", "0.00");
        // 70 owed on the first sale, 50 on the second and this 100.00 opening debt make 220, with
        // the balance raised to match.
        db().find("customer", "custom_id", "1").addProperty("init_amount", "100.00");   // an opening debt: 220 owed in all
        db().addOwed("1", "1", new BigDecimal("100.00"));
        CustomerAmountsDetailActivity detail = openDetail();
        click(detail, R.id.tv_share);
        BillShareNewActivity share = follow(detail, BillShareNewActivity.class);
        waitFor("the opening debt and the owed bills", () -> share.list.size() == 3);
        RecyclerView rows = share.findViewById(R.id.recycler_view);
        // the bill that owes 70, then the opening debt (the first row) with it: the text names what the chosen owe
        String[] texts = {"张记果行 欠款 70.00元", "张记果行 欠款 170.00元"};
        // Platform shares are counted from this baseline, so only the shares made in this test are
        // compared.
        int before = ShareSDK.getPlatform(Wechat.NAME).getShared().size();   // what other tests of this run shared
        for (int i = 0; i < 2; i++) {
            // After pass i, the store must hold i + 1 owed share links and the platform i + 1 new
            // shares.
            int shares = i + 1;
            // Pass 0 ticks the partly paid bill; pass 1 also ticks row 0, the opening debt, with
            // the first still checked, so the text becomes 70 + 100 = 170.
            click(i == 0 ? rowWith(rows, "(部分结清)") : rows.findViewHolderForAdapterPosition(0).itemView, R.id.cb_check);
            // a person's next 分享 comes later than the 2.3 s in which a repeated one is ignored
            org.robolectric.util.ReflectionHelpers.setStaticField(cn.solsarex.android.saas.sales_only.util.ClickUtils.class, "lastClickTime", 0L);
            click(share, R.id.tv_share);
            waitFor("the share link", () -> db().where("share", s -> "owed".equals(Store.s(s, "kind"))).size() == shares);
            waitFor("the platforms", () -> share.findViewById(R.id.tv_wx_friend) != null);
            click(share, R.id.tv_wx_friend);
            // Waits for the panel to close so that the next pass finds the share button, not the
            // old panel.
            waitFor("the platforms closed", () -> share.findViewById(R.id.tv_wx_friend) == null);
            assertEquals(before + shares, ShareSDK.getPlatform(Wechat.NAME).getShared().size());
            assertEquals(texts[i], ShareSDK.getPlatform(Wechat.NAME).getShared().get(before + i).toMap().get("text"));
        }

        // With cloud printer type "E" and printer id "P-1" in preferences, the test expects the
        // print to become a `cloud_print` row for device P-1 instead of local printing.
        SpUtils.put("sp_printer_type", "E");
        SpUtils.put("sp_cloud_printer_id", "P-1");
        click(detail, R.id.tv_print);
        BillShareNewActivity print = follow(detail, BillShareNewActivity.class);
        waitFor("the owed bills", () -> print.list.size() == 3);
        RecyclerView bills = print.findViewById(R.id.recycler_view);
        click(bills.findViewHolderForAdapterPosition(1).itemView, R.id.cb_check);   // one bill of the two
        assertEquals("已选1单", text(print, R.id.tv_select_num));
        click(print, R.id.tv_print);
        waitFor("the cloud print", () -> !db().where("cloud_print", p -> "custom_check".equals(Store.s(p, "kind"))
                && "P-1".equals(Store.s(p, "device_id"))).isEmpty());
        // The `ids` column of the print job must hold exactly the one chosen bill's id.
        assertEquals(print.list.get(1).getId(), Store.s(db().table("cloud_print").get(0), "ids"));
    }

    @Test
    public void oneBillIsPickedToBeCollected() {
        owedSale("1", "100.00", "30.00");
        owedSale("1", "50.00", "0.00");
        CustomerAmountsDetailActivity detail = openDetail();
        click(detail, R.id.tv_show_type);   // 按单显示: the bills are picked from the by-order rows
        click(detail, R.id.tv_collection);
        CustomCollectionDialog collection = shown(CustomCollectionDialog.class);
        click(collection.getWindow().getDecorView(), R.id.rl_type_order);   // 按单收款 opens the bills to pick
        BillShareNewActivity bills = follow(detail, BillShareNewActivity.class);
        waitFor("the owed bills", () -> bills.list.size() == 2);
        RecyclerView rows = bills.findViewById(R.id.recycler_view);
        assertTrue(rows.getAdapter() instanceof CustomerAmountsDetailByOrderAdapter);
        click(rows.findViewHolderForAdapterPosition(0).itemView, R.id.cb_check);
        click(bills, R.id.tv_confirm);
        // Hands the picker's result back to the statement, which is expected to pass it on to the
        // collection dialog still on screen.
        returnResult(bills, detail);
        assertEquals("/1单", String.valueOf(((TextView) collection.findViewById(R.id.tv_owed_order_num)).getText()));
        assertEquals("70元", String.valueOf(((TextView) collection.findViewById(R.id.tv_receivable_amount)).getText()));   // the 70.00 owed of the first bill, not 120
    }

    @Test
    public void customerPaysWhatIsOwed() {
        owedSale("1", "100.00", "30.00");
        CustomerAmountsDetailActivity detail = openDetail();
        waitFor("the owed total", () -> text(detail, R.id.tv_total_owed_amount).contains("70"));
        Dialog collection = collectionWithCash(detail);
        click(collection.getWindow().getDecorView(), R.id.tv_submit);
        click(shown(CustomCollectionConfirmDialog.class).getWindow().getDecorView(), R.id.btn_confirm);
        waitFor("the receipt", () -> db().table("receipt").size() == 1);
        // The amount comes from the cash account that `collectionWithCash` filled in with the
        // whole 70.00 owed, so the balance ends at 0.00.
        assertEquals("70.00", Store.s(db().table("receipt").get(0), "amount"));
        assertEquals("0.00", owed("1"));
        // The success dialog must appear before the statement is expected to refresh its total.
        dialog(detail, "collectionSuccess");
        waitFor("the statement refreshed", () -> text(detail, R.id.tv_total_owed_amount).contains("0.00"));
    }

    /**
     * The collection dialog (收款) of the statement, after a tap on the empty cash account has filled in what is still
     * owed and the keyboard that opened is closed.
     */
    private static Dialog collectionWithCash(CustomerAmountsDetailActivity detail) {
        click(detail, R.id.tv_collection);
        Dialog collection = shown(CustomCollectionDialog.class);
        ViewGroup accounts = collection.findViewById(R.id.ll_account_multi);
        // The accounts are added to the dialog after it opens, so the click waits until at least
        // one account row exists.
        waitFor("the accounts", () -> accounts.getChildCount() > 0);
        click(accounts.getChildAt(0), R.id.rl_root);
        click(shown(KeyboardHelperCollectMoneyCash.class).getWindow().getDecorView(), R.id.iv_close);
        return collection;
    }

    /** An other receivable of 50.00 owed by 张记果行. */
    private static JsonObject otherReceivable() {
        // An "QT" numbered document of 50.00, fully owed, with the customer's balance raised by
        // the same 50.00.
        JsonObject o = db().insert("other_receivable", "other_receivable_id", Store.obj("company_id", "1", "shop_id", "1",
                "custom_id", "1", "order_no", db().orderNo("QT"), "tdate", Store.today(), "amount", "50.00", "owed_amount", "50.00",
                "state", "0", "create_user_id", "1", "create_time", Store.now()));
        db().addOwed("1", "1", new BigDecimal("50.00"));
        return o;
    }

    /** The receipt screen (收款) of the other receivable, from the statement's owed page and the receivable's detail. */
    private static CustomerLogPayActivity payOtherReceivable() {
        otherReceivable();
        CustomerAmountsDetailActivity detail = openDetail();
        // The receivable is the only owed document seeded, so the owed page lists exactly one
        // entry.
        waitFor("the receivable", () -> page(detail, CustomerOwedFragment.class) != null
                && page(detail, CustomerOwedFragment.class).list.size() == 1);
        // The test expects adapter position 1 of this list, not 0, to open the receivable's
        // detail.
        clickRow(detail, R.id.recycler_view, 1);
        AccountDebtDetailActivity debt = follow(detail, AccountDebtDetailActivity.class);
        waitFor("the receivable detail", () -> text(debt, R.id.tv_receivable_amount).contains("50"));
        click(debt, R.id.tv_receipt);
        return follow(debt, CustomerLogPayActivity.class);
    }

    @Test
    public void otherReceivableIsCollected() {
        CustomerLogPayActivity pay = payOtherReceivable();
        waitFor("the accounts", () -> ((RecyclerView) pay.findViewById(R.id.rcy_account)).getAdapter().getItemCount() > 1);
        // 多账户 lists the accounts in their order above its 更多, the first one taken up.
        clickRow(pay, R.id.rcy_account, ((RecyclerView) pay.findViewById(R.id.rcy_account)).getAdapter().getItemCount() - 1);
        Dialog multiple = ShadowDialog.getLatestDialog();
        ViewGroup rows = multiple.findViewById(R.id.ll_account_more);
        assertEquals("现金", String.valueOf(((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText()));
        // The last child of the multi-account rows must be the load-more control, after all the
        // accounts.
        assertEquals(R.id.tv_load_more, rows.getChildAt(rows.getChildCount() - 1).getId());
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_amount)).setText("20");   // the shop shows fees and lets them change
        click(rows.getChildAt(0), R.id.img_modify_fee);
        assertNotNull(dialog(pay, "fee"));
        click(multiple.getWindow().getDecorView(), R.id.tv_cancel);
        // After cancelling the multi-account dialog, a single account is picked, and the amount is
        // expected to fill in with the whole 50 owed.
        clickRow(pay, R.id.rcy_account, 0);
        assertEquals("50", text(pay, R.id.et_amount));
        click(pay, R.id.btn_pay);
        waitFor("the receipt", () -> db().table("receipt").size() == 1);
        // Paying the 50 is expected to bring the receivable's own `owed_amount` to "0.00", not
        // only the customer's balance.
        assertEquals("0.00", Store.s(db().table("other_receivable").get(0), "owed_amount"));
    }

    @Test
    public void wechatScanAccountReceiptAsksForTheWechatQrPayment() {
        // The test expects the 微信扫码 account to be offered once the company's `is_online_pay` flag
        // is "1".
        db().find("company", "company_id", "1").getAsJsonObject("system_config").addProperty("is_online_pay", "1");
        CustomerLogPayActivity pay = payOtherReceivable();
        RecyclerView accounts = pay.findViewById(R.id.rcy_account);
        waitFor("the accounts", () -> find(accounts, "微信扫码") != null);
        clickText(accounts, "微信扫码");
        type(pay, R.id.et_amount, "50");
        click(pay, R.id.btn_pay);
        waitFor("the receipt", () -> db().table("receipt").size() == 1);
        // Waits for either outcome, so a screen that closes without a pay request fails on the
        // next assertion instead of timing out.
        waitFor("the pay request or the screen closing", () -> !db().table("receipt_pay").isEmpty() || pay.isFinishing());
        assertEquals("a WeChat pay request", 1, db().table("receipt_pay").size());
        // The pay request row is expected to carry `pay_type` "3" for this account.
        assertEquals("3", Store.s(db().table("receipt_pay").get(0), "pay_type"));
        waitFor("the WeChat QR", () -> find(root(pay), "请使用微信扫一扫支付") != null);
        // paid on the phone: the next poll settles the receipt and the screen closes, which ends its polling
        StubServer.markPaid("receipt_pay", "pay_id", Store.s(db().table("receipt_pay").get(0), "pay_id"));
        waitFor("the screen closed", pay::isFinishing);
    }

    /** A receipt of 70.00 in cash made through the app's own receipt call. */
    private static String receiptOf70() {
        owedSale("1", "100.00", "30.00");
        MainActivity main = loginAsOwner();
        // Builds the receipt body by hand: 70.00 in all, no discount, put entirely on account 1
        // through a single `MultiAccount` entry.
        cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody body = new cn.solsarex.android.saas.sales_only.entity.CustomerReceiptsBody();
        body.setCustom_id("1");
        body.setShop_id("1");
        body.setTdate(Store.today());
        body.setReceipt_type("2");
        body.set_online_order("0");
        body.setAmount("70.00");
        body.setDiscount_amount("0");
        cn.solsarex.android.saas.sales_only.entity.MultiAccount cash = new cn.solsarex.android.saas.sales_only.entity.MultiAccount();
        cash.setAccount_id("1");
        cash.setPrice("70.00");
        java.util.ArrayList<cn.solsarex.android.saas.sales_only.entity.MultiAccount> choose = new java.util.ArrayList<>();
        choose.add(cash);
        body.setChoose(choose);
        // A one-element array carries the id out of the subscriber lambda; `waitFor` polls it
        // until the asynchronous call has delivered.
        String[] id = new String[1];
        cn.solsarex.android.saas.sales_only.service.FinanceService.INSTANCE.newCustomerReceipts(body)
                .subscribe(r -> id[0] = r.getData().getReceipt_id());
        waitFor("the receipt", () -> id[0] != null);
        return id[0];
    }

    /**
     * A plain byte-by-byte search: for "ab" in "xab", i = 0 fails at 'x' and i = 1 matches both
     * bytes; an empty part matches at i = 0.
     */
    private static boolean contains(byte[] all, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= all.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (all[i + j] != part[j]) {
                    // The labeled `continue` leaves the inner loop at the first mismatch and tries
                    // the next start position.
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    @Test
    public void receiptIsPrintedThenRevoked() {
        String id = receiptOf70();
        assertEquals("0.00", owed("1"));
        // Captures the bytes written to the Bluetooth printer, so the print can be searched as raw
        // bytes.
        ByteArrayOutputStream printed = bluetoothPrinter();
        CustomerReceiptsDetailNewActivity receipt = Robolectric.buildActivity(CustomerReceiptsDetailNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerReceiptsDetailNewActivity.class).putExtra("id", id)).setup().get();
        waitFor("the receipt detail", () -> text(receipt, R.id.tv_custom_name).contains("张记果行"));
        click(receipt, R.id.toolbar_more);
        // The name is encoded as GBK before searching, so the test expects the printer output in
        // that encoding.
        waitFor("the printed receipt", () -> contains(printed.toByteArray(), "张记果行".getBytes(Charset.forName("GBK"))));
        click(receipt, R.id.rl_revoke);
        click(dialog(receipt, "common"), R.id.tv_determine);
        waitFor("the revoke", () -> receipt.isFinishing());
        // Revoking is expected to mark the receipt with state "1" and restore the 70.00 to the
        // customer's balance.
        assertEquals("1", Store.s(db().find("receipt", "receipt_id", id), "state"));
        assertEquals("70.00", owed("1"));
    }

    @Test
    public void cratesAreReturnedThenRevoked() {
        CustomerAmountsNewActivity overview = openOverview();
        View toolbar = root(overview);
        // The overview's toolbar right button leads to the older statement list, which holds the
        // crate return action.
        click(toolbar, R.id.toolbar_right);
        CustomerAmountsActivity old = follow(overview, CustomerAmountsActivity.class);
        waitFor("the customers", () -> find(root(old), "张记果行") != null);
        RecyclerView rows = old.findViewById(R.id.recycler_view);
        click(rowWith(rows, "张记果行"), R.id.tv_box_return);
        ReturnBoxActivity returnBox = follow(old, ReturnBoxActivity.class);
        click(returnBox, R.id.tv_select_box);
        PlasticBoxListActivity crates = follow(returnBox, PlasticBoxListActivity.class);
        waitFor("the crates", () -> find(root(crates), "红胶筐") != null);
        clickText(root(crates), "红胶筐");
        Dialog keyboard = ShadowDialog.getLatestDialog();
        ((EditText) keyboard.findViewById(R.id.et_count)).setText("2");
        clickText(keyboard.getWindow().getDecorView(), "确定");
        clickText(root(crates), "移除");
        // After 移除 no "2" is left on the screen, so the line with two crates is gone before three
        // are entered.
        assertNull(find(root(crates), "2"));
        clickText(root(crates), "红胶筐");
        keyboard = ShadowDialog.getLatestDialog();
        ((EditText) keyboard.findViewById(R.id.et_count)).setText("3");
        clickText(keyboard.getWindow().getDecorView(), "确定");
        click(crates, R.id.confirm);
        returnResult(crates, returnBox);
        assertTrue(text(returnBox, R.id.tv_total_deposit).contains("30"));
        click(returnBox, R.id.tv_submit);
        waitFor("the crate return", () -> db().table("metarial_return").size() == 1);
        JsonObject back = db().table("metarial_return").get(0);
        assertEquals("1", Store.s(back, "custom_id"));
        // The return is expected to be stored against the customer with 30.00 in its
        // `owed_amount`.
        assertEquals("30.00", Store.s(back, "owed_amount"));

        PlasticBoxReturnDetailNewActivity detail = Robolectric.buildActivity(PlasticBoxReturnDetailNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlasticBoxReturnDetailNewActivity.class)
                        .putExtra("id", Store.s(back, "return_id"))).setup().get();
        waitFor("the return detail", () -> text(detail, R.id.tv_box_num).startsWith("3"));
        click(detail, R.id.tv_cancel);
        click(dialog(detail, "common"), R.id.tv_determine);
        // Reads the state from the row returned by the query, so the test expects the revoke to
        // show up in that same object.
        waitFor("the revoke", () -> "1".equals(Store.s(back, "state")));
    }

    @Test
    public void advanceReceiptAndIouAreRevoked() {
        JsonObject iou = db().insert("borrow", "borrow_id", Store.obj("company_id", "1", "shop_id", "1", "custom_id", "1",
                "order_no", db().orderNo("JK"), "tdate", Store.today(), "amount", "200.00", "account_name", "现金",
                "state", "0", "create_time", Store.now()));
        db().addOwed("1", "1", new BigDecimal("200.00"));
        CustomerAmountsDetailActivity statement = openDetail();
        AdvancePaymentDetailActivity advance = Robolectric.buildActivity(AdvancePaymentDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AdvancePaymentDetailActivity.class).putExtra("object_id", "1")).setup().get();
        waitFor("the advance receipt", () -> text(advance, R.id.tv_total_amount).contains("300"));
        click(advance, R.id.btn_revoke);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the revoked state", () -> "已撤销".equals(text(advance, R.id.tv_order_state)));
        assertEquals("1", Store.s(db().find("prepare_receipt", "prepare_receipt_id", "1"), "state"));

        // The statement was opened before the revoke and is expected to list the IOU, whose row is
        // found by its 借款 label.
        waitFor("the IOU in the statement", () -> find(root(statement), "借款") != null);
        clickText(root(statement), "借款");
        CustomerBorrowDetailActivity borrow = follow(statement, CustomerBorrowDetailActivity.class);
        waitFor("the IOU", () -> text(borrow, R.id.tv_amount).contains("200"));
        click(borrow, R.id.tv_revoke);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the IOU revoked", () -> "1".equals(Store.s(iou, "state")));
    }
    @Test
    public void collectionRefusesAnEmptyReceipt() {
        owedSale("1", "100.00", "30.00");
        CustomerAmountsDetailActivity detail = openDetail();
        click(detail, R.id.tv_collection);
        CustomCollectionDialog collection = shown(CustomCollectionDialog.class);
        ViewGroup accounts = collection.findViewById(R.id.ll_account_multi);
        waitFor("the accounts", () -> accounts.getChildCount() > 0);
        // Submits without typing any amount, so the dialog must refuse with the toast and no
        // receipt may reach the store.
        click(collection.getWindow().getDecorView(), R.id.tv_submit);
        assertEquals("收款金额必须大于0", ShadowToast.getTextOfLatestToast());
        assertTrue(db().table("receipt").isEmpty());
    }

    @Test
    public void onlineCollectionSendsNoAccountEntries() {
        db().find("company", "company_id", "1").addProperty("is_open_online_pay", "1");
        owedSale("1", "100.00", "30.00");
        CustomerAmountsDetailActivity detail = openDetail();
        // The cash account takes the 70 owed, then the customer pays the 70 by scan pay instead.
        Dialog collection = collectionWithCash(detail);
        click(collection.getWindow().getDecorView(), R.id.tv_online_pay);
        KeyboardView.OnKeyboardActionListener keys = ReflectionHelpers.callInstanceMethod(
                shown(KeyboardHelperAdvancePayment.class).findViewById(R.id.keyboard_view), "getOnKeyboardActionListener");
        // Enters 70 on the online-pay keyboard key by key and ends with the done code, as a user's
        // taps would.
        for (int key : new int[]{'7', '0', KeyboardHelper_Base.KEYCODE_DONE}) {
            keys.onKey(key, new int[]{key});
        }
        click(shown(CustomCollectionConfirmDialog.class).getWindow().getDecorView(), R.id.btn_confirm);
        // Fails unless scan pay was started; the receipt is expected to be stored before that
        // screen opens.
        started(detail, ScanPayActivity.class);
        JsonObject receipt = db().table("receipt").get(0);
        assertEquals("1", Store.s(receipt, "is_online_order"));
        assertEquals("70.00", Store.s(receipt, "amount"));
        assertEquals("[]", receipt.get("choose").toString());   // the cash entry stays off an online receipt
    }

    @Test
    public void crateReturnRefusesMoreThanTheDeposits() {
        MainActivity main = loginAsOwner();
        Customer customer = new Customer();
        customer.setCustom_id("1");
        customer.setName("张记果行");
        ReturnBoxActivity returnBox = Robolectric.buildActivity(ReturnBoxActivity.class,
                new Intent(main, ReturnBoxActivity.class).putExtra("customer", customer)).setup().get();
        click(returnBox, R.id.tv_select_box);
        PlasticBoxListActivity crates = follow(returnBox, PlasticBoxListActivity.class);
        waitFor("the crates", () -> find(root(crates), "红胶筐") != null);
        clickText(root(crates), "红胶筐");
        Dialog keyboard = ShadowDialog.getLatestDialog();
        ((EditText) keyboard.findViewById(R.id.et_count)).setText("3");
        clickText(keyboard.getWindow().getDecorView(), "确定");
        click(crates, R.id.confirm);
        returnResult(crates, returnBox);
        // 31 is one more than the 30 the crate-return test sees for three crates, so the return is
        // refused.
        type(returnBox, R.id.et_paid_amount, "31");
        click(returnBox, R.id.tv_submit);
        assertEquals("退还金额不能大于押金合计", ShadowToast.getTextOfLatestToast());
        assertTrue(db().table("metarial_return").isEmpty());
    }

    @Test
    public void oldStatementTakesACustomRangeOnlyInOrder() {
        owedSale("1", "100.00", "30.00");
        CustomerAmountsNewActivity overview = openOverview();
        click(root(overview), R.id.toolbar_right);
        CustomerAmountsActivity old = follow(overview, CustomerAmountsActivity.class);
        waitFor("the customers", () -> find(root(old), "张记果行") != null);
        RecyclerView rows = old.findViewById(R.id.recycler_view);
        click(rowWith(rows, "张记果行"), R.id.content);
        CustomLogDetailActivity log = follow(old, CustomLogDetailActivity.class);
        waitFor("the sale", () -> log.list.size() == 1);
        click(log, R.id.view_date_anchor);
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "自定义");
        // The end date is set earlier than the start date, and the confirm button must refuse it
        // with a toast.
        log.mTvStart.setText("2030-01-02");
        log.mTvEnd.setText("2030-01-01");
        log.mDateConfirmView.performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        log.mTvEnd.setText("2030-01-03");
        log.mDateConfirmView.performClick();
        // Once the order is valid, the label shows the range, and the date tab switches to 自定义.
        assertEquals("2030-01-02 至 2030-01-03", text(log, R.id.tv_date_custom));
        assertEquals("自定义", text(log, R.id.tv_date));
        waitFor("the range applied", () -> log.list.isEmpty());
    }

    @Test
    public void billShareStartedForACustomerListsItsOwedBillsOfTheDates() {
        owedSale("1", "100.00", "30.00");
        // Dated before today, this sale is outside the range asked for, so only the 70.00 bill is
        // listed.
        owedSale("1", "50.00", "0.00").addProperty("tdate", "2020-01-01");   // owed from before the dates asked for
        MainActivity main = loginAsOwner();
        Customer customer = new Customer();
        customer.setCustom_id("1");
        BillShareActivity.Companion.start(main, customer, Store.today(), Store.today());
        BillShareActivity share = follow(main, BillShareActivity.class);
        waitFor("today's owed bill", () -> share.list.size() == 1);
        assertEquals("70.00", share.list.get(0).getOwed_amount());
    }

    /** The list's load-more footer: loadMoreToLoading() is the user scrolling onto it (or tapping it after a failed page). */
    private static BaseLoadMoreModule more(Activity a) {
        // The load-more module belongs to the adapter of the screen's `R.id.recycler_view`, which
        // is expected to be a `BaseQuickAdapter`.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter()).getLoadMoreModule();
    }

    /** Scrolls down (tapping the footer again after a failed page) until no page follows. */
    private static void scrollToTheEnd(ListActivity<?, ?> a) {
        waitFor("the first page", () -> !a.list.isEmpty());
        waitFor("the end of the list", () -> {
            // Complete means a page was loaded and another may follow, and Fail means the last
            // page failed; both ask for the next page again. Polling stops at End.
            if (more(a).getLoadMoreStatus() == LoadMoreStatus.Complete || more(a).getLoadMoreStatus() == LoadMoreStatus.Fail) {
                more(a).loadMoreToLoading();
            }
            return more(a).getLoadMoreStatus() == LoadMoreStatus.End;
        });
    }

    @Test
    public void billPickedBeforeStaysPickedOnTheSecondPage() {
        JsonObject oldest = owedSale("1", "10.00", "0.00");
        // Its older `create_time` puts it last, at index 200, so it arrives only with the second
        // page of 200.
        oldest.addProperty("create_time", "2000-01-01 08:00:00");   // listed last: on the second page of 200
        for (int i = 0; i < 200; i++) {
            owedSale("1", "1.00", "0.00");
        }
        MainActivity main = loginAsOwner();
        CustomerDoc picked = new CustomerDoc();   // picked on an earlier visit of the picker
        picked.setId(Store.s(oldest, "sell_id"));
        picked.setOwed_amount("10.00");
        BillShareNewActivity bills = Robolectric.buildActivity(BillShareNewActivity.class, new Intent(main, BillShareNewActivity.class)
                .putExtra("mType", 2).putExtra("customId", "1").putExtra("selectList", new ArrayList<>(Collections.singletonList(picked)))).setup().get();
        waitFor("the first page", () -> bills.list.size() == 200);
        assertEquals("已选1单", text(bills, R.id.tv_select_num));
        more(bills).loadMoreToLoading();
        waitFor("the second page", () -> bills.list.size() == 201);
        // The row loaded on the second page must come back checked, because its id matches the
        // preselected one.
        assertTrue(bills.list.get(200).isChecked());
        click(bills, R.id.tv_confirm);
        List<?> chosen = (List<?>) shadowOf(bills).getResultIntent().getSerializableExtra("checkList");
        assertEquals(1, chosen.size());
        // The returned `checkList` holds the one picked bill, not a duplicate from the first and
        // second pages.
        assertEquals(picked.getId(), ((CustomerDoc) chosen.get(0)).getId());
    }

    /** 30 more staff of the first shop: with 陈老板 and 李开单, 32 employees, pages of 15. */
    private static void thirtyMoreStaff() {
        for (int i = 1; i <= 30; i++) {
            JsonArray companies = new JsonArray();
            companies.add(Store.obj("company_id", "1", "shop_id", "1", "role_id", "3", "role_name", "开单员"));
            // Phone numbers 13900000001 to 13900000030 keep the new users distinct, each with the
            // same shop and role.
            db().insert("user", "user_id", Store.obj("name", "店员" + i, "phone", String.valueOf(13900000000L + i))).add("companies", companies);
        }
    }

    @Test
    public void employeePickerWithAllPagesThroughEveryEmployee() {
        thirtyMoreStaff();
        MainActivity main = loginAsOwner();
        EmployeeListTotalActivity.Companion.start(main);
        EmployeeListTotalActivity picker = follow(main, EmployeeListTotalActivity.class);
        scrollToTheEnd(picker);
        assertEquals("全部", picker.list.get(0).getName());
        // 32 employees plus the 全部 entry make 33 distinct names, so no page was skipped or
        // repeated.
        assertEquals(33, picker.list.stream().map(Employee::getName).distinct().count());
    }

    @Test
    @Config(qualifiers = "w400dp-h700dp")   // the first page fills the screen: the next one comes when the user scrolls
    public void employeePageThatFailedIsAskedAgainFromTheSamePlace() {
        thirtyMoreStaff();
        MainActivity main = loginAsOwner();
        EmployeeListActivity.Companion.startForAll(main, "1", null);
        EmployeeListActivity picker = follow(main, EmployeeListActivity.class);
        // 16 = the 全部 entry + a first page of 15.
        waitFor("全部 and the first page", () -> picker.list.size() == 16);
        JsonArray notACompany = new JsonArray();
        notACompany.add("1");
        JsonObject broken = db().insert("user", "user_id", Store.obj("name", "坏记录"));
        broken.add("companies", notACompany);   // the stand-in fails the next page
        more(picker).loadMoreToLoading();
        waitFor("the failed page", () -> more(picker).getLoadMoreStatus() == LoadMoreStatus.Fail);
        // Removing the broken record before scrolling on lets the failed page load again from the
        // same offset, so the count still comes to 33.
        db().remove("user", broken);
        scrollToTheEnd(picker);
        assertEquals(33, picker.list.stream().map(Employee::getName).distinct().count());
    }
}
