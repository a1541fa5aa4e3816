/*
 * Checks three sales-settings screens reached from MyActivity → 设置. settings() is the shared route
 * in, and salesSetting() reads one field of company 1's sales_settings row. Each test changes a
 * setting on screen, waits for the store to change, and then checks what the screens show once the
 * result is handed back.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;

import cn.solsarex.android.saas.sales_only.AppTestBase;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.my.MyActivity;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import stub.server.Store;
import stub.server.StubServer;

/** The sales settings, from MyActivity → 设置. */
public class SettingsJobsTest extends AppTestBase {

    static String salesSetting(String field) {
        // Returns the field as a string from the first sales_settings row of company 1.
        return Store.s(db().find("sales_settings", "company_id", "1"), field);
    }

    static SettingSaleActivity settings() {
        MainActivity main = loginAsOwner();
        click(main, R.id.iv_user);
        MyActivity my = follow(main, MyActivity.class);
        click(my, R.id.settings);
        return follow(my, SettingSaleActivity.class);
    }

    @Test
    public void chooseTheSimpleBillingMode() {
        SettingSaleActivity settings = settings();
        click(settings, R.id.ll_sale_bill_mode);
        SettingSaleBillModeActivity mode = follow(settings, SettingSaleBillModeActivity.class);
        // Picks the first mode and saves it with tv_switch. sell_mode "0" is stored and then shown
        // back as 简洁模式.
        click(mode, R.id.rl_mode_one);
        click(mode, R.id.tv_switch);
        waitFor("the mode saved", () -> "0".equals(salesSetting("sell_mode")));
        // The result is handed back before the label is read, and only then does the label show
        // the new mode.
        returnResult(mode, settings);
        assertEquals("简洁模式", ((TextView) settings.findViewById(R.id.tv_sale_bill_mode)).getText().toString());
    }

    @Test
    public void chooseTheBusinessTypes() {
        SettingSaleActivity settings = settings();
        click(settings, R.id.ll_business_type);
        SettingsGoodsSelectActivity types = follow(settings, SettingsGoodsSelectActivity.class);
        // Each click toggles its box. The asserts show categories end off
        // (is_show_product_category "0") and agent sales end on (product_agent "1").
        click(types, R.id.cb_business_category);
        click(types, R.id.cb_business_agent);
        click(types, R.id.tv_business_save);
        waitFor("the types saved", () -> "0".equals(salesSetting("is_show_product_category")));
        assertEquals("1", salesSetting("product_agent"));
        returnResult(types, settings);
        // The app-wide helper reports categories off, and the summary label lists 代卖 but not 分类.
        assertEquals(false, SalesSettingsUtils.Companion.isShowProductCategory());
        String shown = ((TextView) settings.findViewById(R.id.tv_business_type)).getText().toString();
        assertEquals(true, shown.contains("代卖") && !shown.contains("分类"));
    }

    @Test
    public void favouriteOwnersAndTheDefaultAccount() {
        SettingSaleActivity settings = settings();
        clickText(root(settings), "货主设置");
        OwnerSettingActivity owners = follow(settings, OwnerSettingActivity.class);
        waitFor("the owners", () -> find(root(owners), "周货主") != null);
        clickText(root(owners), "周货主");
        // Tapping 周货主 marks owner 2 as usual, and 农商银行 below marks account 3 in the same way. The
        // settings screen's views are used again after each without going back.
        waitFor("the owner made usual", () -> "1".equals(Store.s(db().find("owner", "owner_id", "2"), "is_usually")));

        clickText(root(settings), "常用结算账户");
        CommonAccountSettingActivity accounts = follow(settings, CommonAccountSettingActivity.class);
        waitFor("the accounts", () -> find(root(accounts), "农商银行") != null);
        clickText(root(accounts), "农商银行");
        waitFor("the account made usual", () -> "1".equals(Store.s(db().find("account", "account_id", "3"), "is_usually")));

        // Crate 2 is made usual and crate 1 is given display order 5 before the screen loads, so
        // both come up in the sort list.
        db().find("metarial", "metarial_id", "2").addProperty("is_usually", "1");
        db().find("metarial", "metarial_id", "1").addProperty("display_order", "5");
        clickText(root(settings), "胶篮设置");
        CommonPlasticBasketActivity crates = follow(settings, CommonPlasticBasketActivity.class);
        clickText(root(crates), "排序");
        CommonPlasticBasketSortActivity sort = follow(crates, CommonPlasticBasketSortActivity.class);
        waitFor("the usual crates", () -> find(root(sort), "泡沫箱") != null && find(root(sort), "红胶筐") != null);
        clickText(root(sort), "完成");
        // 完成 numbers the usual crates from 1: crate 2 gets 1 and crate 1 gets 2, replacing the 5.
        waitFor("the order saved", () -> "2".equals(Store.s(db().find("metarial", "metarial_id", "1"), "display_order")));
        assertEquals("1", Store.s(db().find("metarial", "metarial_id", "2"), "display_order"));
    }
}
