/*
 * Runs a quick sales-order screen. Goods are picked from up to three pages (common, self, agent)
 * into one cart list that the fragments, the cart pop and the keyboards all share. The cart,
 * crates, other fees, note and customer live in this activity's fields. They can be held as JSON
 * in shared preferences and taken up again, or checked by checkData and turned into a
 * SalesOrderParams for the presenter to save. Presenter replies come back through the public
 * return… and show… methods, and activity results deliver the customer, the scan, the board, the
 * images and the held-list outcome.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import cn.solsarex.android.common.ui.activity.ToolbarActivity;
import cn.solsarex.android.common.ui.view.ClearEditText;
import cn.solsarex.android.common.util.JsonUtils;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.StatusBarUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams;
import cn.solsarex.android.saas.sales_only.entity.GoodWarnEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodsCategory;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.ParallelOrder;
import cn.solsarex.android.saas.sales_only.entity.PaymentType;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams;
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.ProductCodeScanActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CostPriceAdjustDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.NoteAndImageInputDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesBrevityCashierDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesOrderNoDataDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductTypeFilterGirdAdapter;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesProductGoodCartPop;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPop_Common;
import cn.solsarex.android.saas.sales_only.ui.widget.FragmentPagerAppAdapter;
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils;
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.HttpUtils;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TimeUtil;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelperBox;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_OtherFee;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 简易开单 (sell mode "0"): goods are picked from the common/self/agent lists into one cart and
 * paid at the cashier dialog, or held (挂单) to be taken up again from SalesBrevityDesignatesActivity.
 * The fragments, the cart pop, the keyboards and the cashier read and write the public state below.
 */
public class SalesBrevityGoodListActivity extends ToolbarActivity implements View.OnClickListener {

    /**
     * Global warehouse from preferences, set in onCreate. It goes into held orders, cost-price
     * stock changes, the customer picker and the saved order.
     */
    public String warehouseId;
    /**
     * Rounding settings: filled in onCreate by returnSystemSettingResult, then passed to GoodUtil
     * for every total and copied into held and saved orders.
     */
    public String roundingType;
    public String roundingMethod;
    public String precision;
    /**
     * Null or empty means no customer is chosen; checkData refuses to save until it is set.
     */
    public String customId;
    /**
     * Null means all categories. A non-empty search word resets it to null, and picking a category
     * in returnCategoryListResult sets it before the lists reload.
     */
    public String categoryId;
    /**
     * The last search text, never null after search() has run; isSearch is true when it is
     * non-empty.
     */
    public String word;
    public boolean isSearch;
    /**
     * Page switches read once when the activity is built; they decide which fragments exist and
     * stay fixed for its lifetime.
     */
    public final boolean isShowGoodsSelf = SalesSettingsUtils.Companion.isOpenGoodsSelf();
    public final boolean isShowGoodsAgent = SalesSettingsUtils.Companion.isOpenGoodsAgent();
    private final boolean isShowGoodsCommon = SalesSettingsUtils.Companion.isShowUsuallyProduct();
    /**
     * The cart. The getter returns this same list, not a copy, so the fragments, the cart pop and
     * the keyboards add to and edit it in place; a good added twice becomes two lines.
     */
    public ArrayList<GoodsItem> productList = new ArrayList<>();

    /**
     * The order state follows the counter settings, as in SalesBrevityDesignatesAdapter: with a desk
     * "10" (presale) when stock goes out at once, else "3" (draft); without a desk "0" (sold), the
     * only state that goes through the cashier dialog.
     */
    public String state;

    /**
     * The open cashier dialog, or null. showSaleOrderDialog dismisses it and clears the field, and
     * a new customer is pushed into it while it is set.
     */
    public SalesBrevityCashierDialog salesBrevityCashierDialog;
    /**
     * Whichever keyboard is showing; onActivityResult hands a chosen board to any of these that is
     * not null.
     */
    public KeyboardHelper_Sale_New keyboardSaleNew;
    public KeyBoardHelperMultiUnit keyBoardHelperMultiUnit;
    public KeyboardHelperSaleCustomized keyboardHelperSaleCustomized;

    /**
     * Crate, other-fee and round-off switches, read once at construction; the first two also hide
     * their bottom-bar entries in onCreate.
     */
    public final boolean isOpenPlasticBox = SalesSettingsUtils.Companion.isOpenPlasticBox();
    public final boolean isOpenExtraCharge = SalesSettingsUtils.Companion.isOpenExtraCharge();
    public final boolean isOpenFloorAmount = SalesSettingsUtils.Companion.isOpenFloorAmount();
    /**
     * Crates and other fees of the current order. The dialogs replace their content wholesale, and
     * clearOrder empties them.
     */
    public ArrayList<PlasticBox> boxList = new ArrayList<>();
    public ArrayList<ExtraCharge> otherList = new ArrayList<>();

    // What the cashier dialog collected (CashierDismissListener copies it back here).
    public String mFloorAmount;
    /**
     * Advance payment used for this order. When it is non-zero, the settlement-account check in
     * checkData is skipped; a change of customer clears it.
     */
    public String advancePaymentAmount;
    /**
     * true: accountList carries one price per account; false: accountId and accountTypeId name a
     * single account.
     */
    public boolean isMultipleAccount;
    public String accountId;
    public String accountFee;
    public String accountTypeId;
    public ArrayList<Account> accountList = new ArrayList<>();
    /**
     * Sale fee collected at the cashier; it reaches the order only when isOpenSaleFee is true.
     */
    public double saleFeeAmount;

    private final SalesBrevityGoodListPresenter presenter = new SalesBrevityGoodListPresenter(this);
    private final boolean isGoodsFifo = SalesSettingsUtils.Companion.isGoodsFifo();
    private final boolean isBatchFifo = SalesSettingsUtils.Companion.isBatchFifo();
    /**
     * Final, so it is set in the constructor from the stored shop settings rather than inline.
     */
    private final boolean isOpenSaleFee;

    /**
     * Each page fragment stays null when its page is switched off, so every use checks for null
     * first.
     */
    private SalesBrevityGoodCommonListFragment commonFragment;
    private SalesBrevityGoodSelfListFragment selfFragment;
    private SalesBrevityGoodAgentListFragment agentFragment;

    /**
     * Note and voucher images; they are only changed through NoteAndImageInputDialog's confirm and
     * by clearOrder or a take-up.
     */
    private String note;
    private final ArrayList<UploadImageEntity> uploadImageList = new ArrayList<>();
    private NoteAndImageInputDialog noteAndImageInputDialog;
    /**
     * Payment types for the other-fee keyboard, loaded lazily the first time the fee entry is
     * tapped.
     */
    private final ArrayList<PaymentType> paymentTypeList = new ArrayList<>();

    private ClearEditText etSearch;
    private ViewPager viewPager;
    private TextView tvCategory, tvCommon, tvSelf, tvAgent;
    private TextView tvCustomName, tvSelectNum, tvTotalAmount, tvBoxCount, tvOtherFee, tvNoteLabel, tvDesignates, tvCashier;
    private View llBottom;

    public SalesBrevityGoodListActivity() {
        // Missing shop settings count as the fee being off; the flag is on only when
        // is_show_sell_fee is "1".
        ShopSetEntity shopSet = SpUtils.get("sp_shop_settings", ShopSetEntity.class);
        isOpenSaleFee = shopSet != null && "1".equals(shopSet.is_show_sell_fee());
    }

    /**
     * 简易开单, or (createTime) the held order with that createTime taken up again.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SalesBrevityGoodListActivity.class));
    }

    /**
     * A null createTime is stored as 0, which onCreate treats as "no held order to take up".
     */
    public static void startActivity(Context context, Long createTime) {
        Intent intent = new Intent(context, SalesBrevityGoodListActivity.class);
        intent.putExtra("createTime", createTime == null ? 0L : createTime);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_brevity_good_list);
        setToolbarTitle("简易开单");
        warehouseId = SpUtils.getString("sp_global_warehouse_id");
        // Fills the rounding fields from what SystemSettingsUtils already holds, so totals work
        // before the presenter's settings request comes back.
        returnSystemSettingResult();
        presenter.getSystemSettings();
        // The state decides the cashier button text below and which checks and pay fields apply
        // when saving. For example, desk "1" with stock "0" gives "3".
        if (!"0".equals(SpUtils.getString("sp_desk_set"))) {
            state = "0".equals(SpUtils.getString("sp_stock_set")) ? "3" : "10";
        } else {
            state = "0";
        }

        etSearch = findViewById(R.id.et_search);
        viewPager = findViewById(R.id.view_pager);
        tvCategory = findViewById(R.id.tv_category);
        tvCommon = findViewById(R.id.tv_common);
        tvSelf = findViewById(R.id.tv_self);
        tvAgent = findViewById(R.id.tv_agent);
        tvCustomName = findViewById(R.id.tv_custom_name);
        tvSelectNum = findViewById(R.id.tv_select_num);
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        tvBoxCount = findViewById(R.id.tv_box_count);
        tvOtherFee = findViewById(R.id.tv_other_fee);
        tvNoteLabel = findViewById(R.id.tv_note_label);
        tvDesignates = findViewById(R.id.tv_designates);
        tvCashier = findViewById(R.id.tv_cashier);
        llBottom = findViewById(R.id.ll_bottom);

        findViewById(R.id.ll_box).setVisibility(isOpenPlasticBox ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_other_fee).setVisibility(isOpenExtraCharge ? View.VISIBLE : View.GONE);
        tvCashier.setText("0".equals(state) ? "收银" : ("3".equals(state) ? "存草稿" : "预售"));
        // Every bottom-bar and tab control goes to onClick; the cashier button alone gets its own
        // listener.
        for (int id : new int[]{R.id.tv_category, R.id.iv_scan, R.id.tv_common, R.id.tv_self, R.id.tv_agent, R.id.ll_box,
                R.id.ll_other_fee, R.id.rl_note, R.id.rl_custom, R.id.rl_shopping_cart, R.id.tv_hold, R.id.tv_designates}) {
            findViewById(id).setOnClickListener(this);
        }
        tvCashier.setOnClickListener(new ShowCashierClickListener(this));
        initSearch();
        initFragment();

        // A take-up has to run before the setCustom and set…Attr calls below, so that they show
        // the restored customer, crates, fees and note.
        long createTime = getIntent().getLongExtra("createTime", 0L);
        if (createTime != 0L) {
            takeUpHeldOrder(createTime);
        }
        // After a take-up, the TextView already holds the held customer's name, so reading it back
        // keeps that name. With no customer, the label resets to "选择客户".
        setCustom(customId, customId == null ? null : tvCustomName.getText().toString());
        setBoxAttr();
        setOtherFeeAttr();
        setNoteAttr();
        // Draws the cart count and total and the held-order count for the first time.
        fresh();
    }

    /**
     * Plain getters over the public fields, for the fragments and helpers.
     */
    public String getWarehouseId() {
        return warehouseId;
    }

    public String getRoundingType() {
        return roundingType;
    }

    public String getRoundingMethod() {
        return roundingMethod;
    }

    public String getPrecision() {
        return precision;
    }

    public String getCustomId() {
        return customId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getWord() {
        return word;
    }

    public ArrayList<GoodsItem> getProductList() {
        return productList;
    }

    /**
     * Rereads the three rounding values from SystemSettingsUtils; nothing is recomputed here, so
     * totals change only on the next fresh().
     */
    public void returnSystemSettingResult() {
        roundingType = SystemSettingsUtils.getRoundingType();
        roundingMethod = SystemSettingsUtils.getRoundingMethod();
        precision = SystemSettingsUtils.getPrecision();
    }

    private void initSearch() {
        // Emoji are filtered out of the search box. Typing triggers a search only after the text
        // has been quiet for Constant.TEXT_CHANGE_TIME_SPANS ms, and skipInitialValue stops a
        // search at subscription time. The IME search key searches at once.
        etSearch.setFilters(new InputFilter[]{new EmojiInputFilter()});
        RxTextView.afterTextChangeEvents(etSearch)
                .skipInitialValue()
                .debounce(Constant.TEXT_CHANGE_TIME_SPANS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> search());
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
    }

    /**
     * A word searches in the common tab (as 搜索结果) when it is shown, else reloads the self/agent lists
     * with it; an empty word brings the common goods back.
     */
    private void search() {
        // The debounced search can fire after the user has left, so nothing is touched once the
        // activity is finishing.
        if (isFinishing()) {
            return;
        }
        word = etSearch.getText() == null ? "" : etSearch.getText().toString();
        isSearch = !TextUtils.isEmpty(word);
        if (isSearch) {
            // A search always runs across all categories, so the category filter and its label are
            // reset.
            categoryId = null;
            tvCategory.setText("全部分类");
        }
        // With a common page, only that page is refreshed; the self and agent pages reload with
        // the word only when there is no common page.
        if (commonFragment != null) {
            tvCommon.setText(isSearch ? "搜索结果" : "常用商品");
            commonFragment.showCommonList();
        } else {
            reloadGoods();
        }
    }

    private void reloadGoods() {
        // isAdded guards pages that have not been attached to the pager yet.
        if (selfFragment != null && selfFragment.isAdded()) {
            selfFragment.setCategoryId(false);
        }
        if (agentFragment != null && agentFragment.isAdded()) {
            agentFragment.refresh();
        }
    }

    /**
     * Pages are added in the fixed order common, self, agent, skipping the ones switched off; the
     * tab of each missing page is hidden.
     */
    private void initFragment() {
        List<Fragment> fragments = new ArrayList<>();
        if (isShowGoodsCommon) {
            commonFragment = new SalesBrevityGoodCommonListFragment();
            fragments.add(commonFragment);
        }
        if (isShowGoodsSelf) {
            selfFragment = new SalesBrevityGoodSelfListFragment();
            fragments.add(selfFragment);
        }
        if (isShowGoodsAgent) {
            agentFragment = new SalesBrevityGoodAgentListFragment();
            fragments.add(agentFragment);
        }
        tvCommon.setVisibility(commonFragment != null ? View.VISIBLE : View.GONE);
        tvSelf.setVisibility(selfFragment != null ? View.VISIBLE : View.GONE);
        tvAgent.setVisibility(agentFragment != null ? View.VISIBLE : View.GONE);
        // An offscreen limit as large as the page count keeps every page alive, so fresh() and
        // reloadGoods() reach all of them. The Math.max keeps the limit at least 1 when no page is
        // on.
        viewPager.setOffscreenPageLimit(Math.max(1, fragments.size()));
        viewPager.setAdapter(new FragmentPagerAppAdapter(getSupportFragmentManager(), fragments));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCheckAttr(fragments.get(position));
            }
        });
        // The first page present gets the checked tab style, because onPageSelected does not fire
        // for the initial page.
        if (!fragments.isEmpty()) {
            setCheckAttr(fragments.get(0));
        }
    }

    /**
     * Marks the tab whose fragment is current: red background and white text for it, white and
     * grey for the others.
     */
    private void setCheckAttr(Fragment current) {
        TextView[] tabs = {tvCommon, tvSelf, tvAgent};
        Fragment[] owners = {commonFragment, selfFragment, agentFragment};
        for (int i = 0; i < tabs.length; i++) {
            // The null check keeps a hidden page's tab from matching when both sides are null.
            boolean checked = owners[i] != null && owners[i] == current;
            tabs[i].setBackgroundResource(checked ? R.drawable.shape_rec_f40c0c_r0 : R.drawable.shape_rec_ffffff_str_0_null_r0);
            tabs[i].setTextColor(ContextCompat.getColor(this, checked ? R.color.color_white : R.color.color_30));
        }
    }

    /**
     * Finds the page by identity in the adapter; a null fragment for a hidden page matches
     * nothing, so the pager stays where it is.
     */
    private void showPage(Fragment fragment) {
        FragmentPagerAppAdapter adapter = (FragmentPagerAppAdapter) viewPager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_category) {
            // The category pop opens from returnCategoryListResult once the presenter has the
            // category statistics.
            presenter.getCatStat();
        } else if (id == R.id.iv_scan) {
            ProductCodeScanActivity.Companion.start(this);
        } else if (id == R.id.tv_common) {
            showPage(commonFragment);
        } else if (id == R.id.tv_self) {
            showPage(selfFragment);
        } else if (id == R.id.tv_agent) {
            showPage(agentFragment);
        } else if (id == R.id.ll_box) {
            // Crates and payment types are fetched only on first use. The presenter's reply
            // (returnBoxData, or returnOtherFeeList with true) then opens the same dialog a later
            // tap opens directly.
            if (boxList.isEmpty()) {
                presenter.getBoxList();
            } else {
                showBoxDialog();
            }
        } else if (id == R.id.ll_other_fee) {
            if (paymentTypeList.isEmpty()) {
                presenter.getPaymentTypeList(true);
            } else {
                showOtherFeeDialog();
            }
        } else if (id == R.id.rl_note) {
            showNoteAndImageInputDialog();
        } else if (id == R.id.rl_custom) {
            CustomerListActivity.Companion.start(this, true, warehouseId);
        } else if (id == R.id.rl_shopping_cart) {
            // An empty cart does not open the pop.
            if (!productList.isEmpty()) {
                showGoodCartPop();
            }
        } else if (id == R.id.tv_hold) {
            holdOrder();
        } else if (id == R.id.tv_designates) {
            SalesBrevityDesignatesActivity.Companion.start(this);
        }
    }

    // ---- goods ----

    public void addProduct(GoodsItem item) {
        productList.add(item);
        fresh();
    }

    /**
     * The item edited from the cart goes back into the slot it was opened from.
     */
    public void replaceProduct(int position, GoodsItem item) {
        // An out-of-range position leaves the cart unchanged, but the screen is still redrawn.
        if (position >= 0 && position < productList.size()) {
            productList.set(position, item);
        }
        fresh();
    }

    /**
     * Cart count and total, and the selection marks of the lists.
     */
    private void fresh() {
        tvSelectNum.setText(String.valueOf(productList.size()));
        tvSelectNum.setVisibility(productList.isEmpty() ? View.GONE : View.VISIBLE);
        // The bottom total leaves out round-off and advance payment; see getTotalAmount.
        tvTotalAmount.setText(NumberUtils.toStringDecimal(getTotalAmount()) + "元");
        if (commonFragment != null && commonFragment.isAdded()) {
            commonFragment.fresh();
        }
        if (selfFragment != null && selfFragment.isAdded()) {
            selfFragment.fresh();
        }
        if (agentFragment != null && agentFragment.isAdded()) {
            agentFragment.fresh();
        }
        // The held count is read back from preferences on every redraw, so it is current after
        // holding, taking up, or returning from the held list.
        tvDesignates.setText(String.format("取单(%d)", heldOrders().size()));
    }

    /**
     * Item tax counts only when tax is switched on; otherwise 0 is passed to the totals.
     */
    private double getTaxAmount() {
        double tax = 0.0;
        if (SystemSettingsUtils.isOpenTax()) {
            for (GoodsItem item : productList) {
                tax += NumberUtils.toDouble(item.getTax_amount());
            }
        }
        return tax;
    }

    /**
     * Goods, crates and other fees, rounded as set, less round-off (unless isFloor) and advance payment.
     */
    private double getOrderTotalAmount(boolean isFloor) {
        // isFloor true drops the round-off from the total, while the advance payment is always
        // taken off.
        return GoodUtil.getTotalAmount(roundingType, roundingMethod, precision, productList, boxList, otherList,
                isFloor ? 0.0 : NumberUtils.toDouble(mFloorAmount), 0.0, getTaxAmount(), NumberUtils.toDouble(advancePaymentAmount));
    }

    /**
     * The on-screen total: goods, crates, fees and tax, rounded as set, with no round-off and no
     * advance payment taken off.
     */
    private double getTotalAmount() {
        return GoodUtil.getTotalAmount(roundingType, roundingMethod, precision, productList, boxList, otherList, 0.0, 0.0, getTaxAmount());
    }

    private void showGoodCartPop() {
        // The pop height reaches from the screen top to the bottom bar: the bar's top within the
        // content, plus the toolbar and status bar above it. The bar stays visible below the pop.
        int height = llBottom.getTop() + toolbar.getHeight() + StatusBarUtils.getStatusBarHeight(this);
        SalesProductGoodCartPop pop = new SalesProductGoodCartPop(this, 0, productList, height);
        pop.setListener(new GoodCartPopListener(this, pop));
        pop.showAtLocation(llBottom, Gravity.TOP, 0, 0);
    }

    public void showClearGoodDialog(SalesProductGoodCartPop pop) {
        // Clears the goods only; crates, fees, note and customer stay.
        CommonConfirmDialog dialog = CommonConfirmDialog.Companion.newInstance("提示", "确定清空商品？", true, Gravity.CENTER, "确定", "取消");
        dialog.setOnClickListener(() -> {
            productList.clear();
            fresh();
            if (pop != null) {
                pop.dismiss();
            }
            dialog.dismiss();
        });
        dialog.show(getSupportFragmentManager(), "common");
    }

    public void showDeleteGoodDialog(SalesProductGoodCartPop pop, int position) {
        CommonConfirmDialog dialog = CommonConfirmDialog.Companion.newInstance("提示", "确定删除该商品？", true, Gravity.CENTER, "确定", "取消");
        dialog.setOnClickListener(() -> {
            // The range check covers a position made stale by an earlier delete. The pop is closed
            // once the cart is empty, since it would have nothing to list.
            if (position >= 0 && position < productList.size()) {
                productList.remove(position);
            }
            if (pop != null) {
                pop.getAdapter().notifyDataSetChanged();
                if (productList.isEmpty()) {
                    pop.dismiss();
                } else {
                    pop.refreshGoodView();
                }
            }
            fresh();
            dialog.dismiss();
        });
        dialog.show(getSupportFragmentManager(), "common");
    }

    /**
     * The grid marks the current category, with "" standing for none. Picking one stores its id
     * and label, closes the pop and reloads only the self and agent pages.
     */
    public void returnCategoryListResult(List<GoodsCategory> categoryList) {
        SpinnerPop_Common pop = new SpinnerPop_Common(this);
        ProductTypeFilterGirdAdapter adapter = new ProductTypeFilterGirdAdapter(new ArrayList<>(categoryList));
        adapter.setCategoryId(categoryId == null ? "" : categoryId);
        pop.setAdapter(new GridLayoutManager(this, 3), adapter);
        adapter.setOnItemClickListener((a, view, position) -> {
            GoodsCategory category = (GoodsCategory) a.getItem(position);
            categoryId = category.getCat_id();
            tvCategory.setText(category.getName());
            pop.dismiss();
            reloadGoods();
        });
        pop.show(tvCategory);
    }

    // ---- customer, crates, other fees, note ----

    private void setCustom(String id, String name) {
        customId = id;
        tvCustomName.setText(TextUtils.isEmpty(id) ? "选择客户" : name);
    }

    /**
     * A null reply is treated as no crates; the crate keyboard opens either way.
     */
    public void returnBoxData(List<PlasticBox> list) {
        boxList.clear();
        if (list != null) {
            boxList.addAll(list);
        }
        showBoxDialog();
    }

    private void showBoxDialog() {
        KeyBoardHelperBox box = new KeyBoardHelperBox(this, boxList, 0);
        // The keyboard returns a full new list that replaces the old one, so crates set to zero
        // stay in boxList until buildSalesOrder filters them out.
        box.setOnClickListener((newBoxList, totalNumber, totalDepositAmount) -> {
            boxList.clear();
            boxList.addAll(newBoxList);
            setBoxAttr();
            fresh();
        });
        box.show();
    }

    private void setBoxAttr() {
        // The label stays blank for a zero total, for example "0"; otherwise it reads as a count,
        // such as "3个".
        String count = GoodUtil.getBoxTotalCount(boxList);
        tvBoxCount.setText(NumberUtils.toDouble(count) == 0.0 ? "" : count + "个");
    }

    /**
     * Payment types are replaced on every reply; the keyboard opens only when the reply was asked
     * for by a tap.
     */
    public void returnOtherFeeList(List<PaymentType> list, boolean isShowDialog) {
        paymentTypeList.clear();
        if (list != null) {
            paymentTypeList.addAll(list);
        }
        if (isShowDialog) {
            showOtherFeeDialog();
        }
    }

    private void showOtherFeeDialog() {
        // The keyboard gets the current fees to edit, and its confirm replaces otherList with what
        // it returns.
        KeyboardHelper_OtherFee helper = new KeyboardHelper_OtherFee().createDialog(this, paymentTypeList, otherList);
        helper.setOnClickListener((list, amount) -> {
            otherList.clear();
            otherList.addAll(list);
            setOtherFeeAttr();
            fresh();
        });
        helper.show();
    }

    private void setOtherFeeAttr() {
        double amount = GoodUtil.getTotalAdvancesAmount(otherList);
        tvOtherFee.setText(amount == 0.0 ? "" : NumberUtils.toStringDecimal(amount) + "元");
    }

    private void showNoteAndImageInputDialog() {
        // The dialog is kept in a field so that image picks and upload results from
        // onActivityResult and the presenter reach the one that is open.
        noteAndImageInputDialog = new NoteAndImageInputDialog(this, note, uploadImageList, 0);
        noteAndImageInputDialog.setRightListener((noteInput, images) -> {
            note = noteInput;
            uploadImageList.clear();
            uploadImageList.addAll(images);
            setNoteAttr();
        });
        noteAndImageInputDialog.show();
    }

    private void setNoteAttr() {
        // The label shows the note itself. Without a note it reads "修改备注" when images are
        // attached, else "备注".
        if (!TextUtils.isEmpty(note)) {
            tvNoteLabel.setText(note);
        } else {
            tvNoteLabel.setText(uploadImageList.isEmpty() ? "备注" : "修改备注");
        }
    }

    /**
     * The dialog's upload request goes to the presenter, and the reply comes back through
     * returnUploadImageData with the same position so the dialog updates the right slot.
     */
    public void uploadImageData(int position, File file) {
        presenter.uploadImageData(position, file);
    }

    public void returnUploadImageData(boolean isSuccess, int position, Map<String, String> data) {
        if (noteAndImageInputDialog != null) {
            noteAndImageInputDialog.returnUploadImageData(isSuccess, position, data);
        }
    }

    // ---- hold (挂单) and take up ----

    private List<ParallelOrder> heldOrders() {
        // Always a new mutable list, never null: no stored JSON, or JSON that does not parse,
        // gives an empty list.
        String json = SpUtils.getString("sp_designates_list");
        List<ParallelOrder> list = TextUtils.isEmpty(json) ? null : JsonUtils.parseList(json, ParallelOrder.class);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Puts the order on screen into the held list (sp_designates_list, shared with the standard mode's
     * DesignatesActivity) and starts afresh.
     */
    private void holdOrder() {
        if (productList.isEmpty()) {
            ToastUtils.show("请先选择商品");
            return;
        }
        // The held copy is a SalesOrder serialised to JSON inside a ParallelOrder. The lists are
        // copied into new ArrayLists, but the goods, crates and fees inside them are the same
        // objects.
        SalesOrder order = new SalesOrder();
        order.setWarehouse_id(warehouseId);
        order.setRounding_type(roundingType);
        order.setRounding_method(roundingMethod);
        order.setPrecision(precision);
        order.setCustom_id(customId);
        // The name is read from the label, since no field keeps it; without a customer it is null.
        order.setCustom_name(customId == null ? null : tvCustomName.getText().toString());
        order.setProducts(new ArrayList<>(productList));
        order.setMetarials(new ArrayList<>(boxList));
        order.setOtherAmount(new ArrayList<>(otherList));
        order.setFloor_amount(mFloorAmount);
        order.setNote(note);
        order.setVoucher_img_url(new ArrayList<>(uploadImageList));
        // The current time in ms becomes createTime, the key that startActivity(context,
        // createTime) and takeUpHeldOrder later use to find this entry. Name summary, total, line
        // count, quantity and weight are stored alongside for the list screen.
        ParallelOrder parallelOrder = new ParallelOrder(customId, order.getCustom_name(), System.currentTimeMillis(),
                GoodUtil.getGoodNames(productList), NumberUtils.toStringDecimal(getTotalAmount()), productList.size(),
                GoodUtil.getTotalCount(productList), GoodUtil.getTotalWeight(productList), JsonUtils.toJson(order));
        parallelOrder.setWarehouseId(warehouseId);
        // Read, append, write back: the whole list is rewritten on every hold.
        List<ParallelOrder> list = heldOrders();
        list.add(parallelOrder);
        SpUtils.put("sp_designates_list", JsonUtils.toJson(list));
        // The screen empties only after the held list has been written.
        clearOrder();
        ToastUtils.show("挂单成功");
    }

    /**
     * The held order leaves the list: it is now on screen, and can be held again.
     */
    private void takeUpHeldOrder(long createTime) {
        List<ParallelOrder> list = heldOrders();
        Iterator<ParallelOrder> iterator = list.iterator();
        while (iterator.hasNext()) {
            ParallelOrder parallelOrder = iterator.next();
            // Every entry with this createTime is taken out. An entry whose JSON does not parse is
            // still removed, and if two entries shared the time, the later one's content would
            // stay on screen.
            if (parallelOrder.getCreateTime() != createTime) {
                continue;
            }
            SalesOrder order = JsonUtils.parse(parallelOrder.getSalesOrderJson(), SalesOrder.class);
            if (order != null) {
                productList.clear();
                productList.addAll(order.getProducts());
                boxList.clear();
                boxList.addAll(order.getMetarials());
                otherList.clear();
                otherList.addAll(order.getOtherAmount());
                mFloorAmount = order.getFloor_amount();
                note = order.getNote();
                uploadImageList.clear();
                uploadImageList.addAll(order.getVoucher_img_url());
                // A held order without a customer keeps whatever customer the screen already has.
                if (!TextUtils.isEmpty(order.getCustom_id())) {
                    customId = order.getCustom_id();
                    tvCustomName.setText(order.getCustom_name());
                }
            }
            iterator.remove();
        }
        // The shortened list is written back even when no entry matched.
        SpUtils.put("sp_designates_list", JsonUtils.toJson(list));
    }

    /**
     * Back to an empty order: goods, crates, fees, note, customer and what the cashier collected.
     */
    private void clearOrder() {
        productList.clear();
        boxList.clear();
        otherList.clear();
        note = null;
        uploadImageList.clear();
        // Only setCustom updates the customer label, so the customer is reset through it instead
        // of by clearing customId.
        setCustom(null, null);
        clearCashier();
        setBoxAttr();
        setOtherFeeAttr();
        setNoteAttr();
        fresh();
    }

    /**
     * accountList gets a new list rather than being cleared, so any holder of the old list keeps
     * its content.
     */
    private void clearCashier() {
        mFloorAmount = null;
        advancePaymentAmount = null;
        isMultipleAccount = false;
        accountId = null;
        accountFee = null;
        accountTypeId = null;
        accountList = new ArrayList<>();
        saleFeeAmount = 0.0;
    }

    // ---- check and save ----

    /**
     * True when the order may be saved now; otherwise a toast says why, or a dialog takes over (goods
     * without quantity, cost prices to adjust, prices under the warning price) and saves on its own.
     */
    public boolean checkData(boolean isOnlineOrder, String state) {
        if (productList.isEmpty()) {
            ToastUtils.show("请先选择商品");
            return false;
        }
        if (TextUtils.isEmpty(customId)) {
            ToastUtils.show("请选择客户");
            return false;
        }
        // A settlement account is needed only for a sold ("0"), offline order with no advance
        // payment. With multiple accounts, any non-zero price is enough; for example, prices "0"
        // and "50" pass.
        if ("0".equals(state) && !isOnlineOrder && NumberUtils.toDouble(advancePaymentAmount) == 0.0) {
            boolean hasAccount = false;
            if (isMultipleAccount) {
                for (Account account : accountList) {
                    if (NumberUtils.toDouble(account.getPrice()) != 0.0) {
                        hasAccount = true;
                    }
                }
            } else {
                hasAccount = !TextUtils.isEmpty(accountId);
            }
            if (!hasAccount) {
                ToastUtils.show("请填写结算账户");
                return false;
            }
        }
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        // A line counts as empty by its unit kind. Fixed and fixed-multi-unit lines need a package
        // count above 0, and bulk lines a weight above 0. Calibration lines are empty only when
        // weight, package count and tare are all 0, and other kinds are never empty.
        for (int i = 0; i < productList.size(); i++) {
            GoodsItem good = productList.get(i);
            boolean empty;
            if (good.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(good.getIfFixed())) {
                empty = NumberUtils.toDouble(good.getPackageValue()) <= 0;
            } else if (TransformUtil.INSTANCE.isBulk(good.getIfFixed())) {
                empty = NumberUtils.toDouble(good.getWeight()) <= 0;
            } else if (TransformUtil.INSTANCE.isCalibration(good.getIfFixed())) {
                empty = NumberUtils.toDouble(good.getWeight()) == 0.0 && NumberUtils.toDouble(good.getPackageValue()) == 0.0
                        && NumberUtils.toDouble(good.getTare()) == 0.0;
            } else {
                empty = false;
            }
            if (empty) {
                names.add(good.getName());
                positions.add(i);
            }
        }
        if (!names.isEmpty()) {
            SalesOrderNoDataDialog dialog = SalesOrderNoDataDialog.newInstance(names);
            dialog.setRightListener(() -> {
                // Removing from the last position back keeps earlier positions valid. With
                // positions [1, 3], removing 1 first would shift the old item 3 to index 2. The
                // size check skips a position the cart has meanwhile lost.
                for (int i = positions.size() - 1; i >= 0; i--) {
                    if (positions.get(i) < productList.size()) {
                        productList.remove((int) positions.get(i));
                    }
                }
                fresh();
                if (productList.isEmpty()) {
                    ToastUtils.show("请先选择商品");
                } else if (checkData(isOnlineOrder, state)) {
                    saveOrder(isOnlineOrder, state);
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
            return false;
        }
        ArrayList<GoodsItem> adjust = checkProductCostPrice();
        if (!adjust.isEmpty()) {
            showCostPriceAdjustDialog(adjust);
            return false;
        }
        // Warning-price checks come last. A limited warning blocks the save and only shows OK; an
        // unlimited one lets the user save anyway from the dialog.
        GoodWarnEntity warn = GoodUtil.getWarningList(productList);
        if (!TextUtils.isEmpty(warn.getLowerWarningLimitOutName())) {
            showGoodWarnDialog(true, warn.getLowerWarningLimitOutName(), isOnlineOrder, state);
            return false;
        } else if (!TextUtils.isEmpty(warn.getLowerWarningNoLimitOutName())) {
            showGoodWarnDialog(false, warn.getLowerWarningNoLimitOutName(), isOnlineOrder, state);
            return false;
        }
        return true;
    }

    private void showGoodWarnDialog(boolean isLimit, String names, boolean isOnlineOrder, String state) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title("提示");
        if (isLimit) {
            builder.content(String.format("%s的销售单价低于成本预警价，请修改销售单价", names)).positiveText("确定");
        } else {
            builder.content(String.format("%s的销售单价低于预警价，是否继续开单？", names))
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> saveOrder(isOnlineOrder, state));
        }
        builder.show();
    }

    private ArrayList<GoodsItem> checkProductCostPrice() {
        // A LinkedHashSet keeps cart order and drops an item equal to one already collected.
        LinkedHashSet<GoodsItem> list = new LinkedHashSet<>();
        for (GoodsItem item : productList) {
            if (GoodUtil.isAdjustCostPrice(item.getCost_price())) {
                list.add(item);
            }
        }
        return new ArrayList<>(list);
    }

    private void showCostPriceAdjustDialog(ArrayList<GoodsItem> adjustList) {
        CostPriceAdjustDialog dialog = CostPriceAdjustDialog.Companion.newInstance(adjustList);
        dialog.setRightListener(data -> {
            // Each adjusted item becomes a stock-change line with quantity "0", so only its cost
            // price changes. The price passes through getPriceWithUnitInverse with the fixed flag
            // set for fixed and fixed-multi-unit goods.
            ArrayList<StockChangeProductParams> products = new ArrayList<>();
            for (GoodsItem item : data) {
                StockChangeProductParams params = new StockChangeProductParams();
                params.setProduct_id(item.getProduct_id());
                params.setWarehouse_id(warehouseId);
                params.setQuantity("0");
                params.setCost_price(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnitInverse(
                        TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) || TransformUtil.INSTANCE.isFixed(item.getIfFixed()),
                        item.getCost_price_adjust())));
                products.add(params);
            }
            StockChangeSaveParams saveParams = new StockChangeSaveParams();
            saveParams.setTdate(TimeUtil.getDate());
            saveParams.setState("0");
            saveParams.setProducts(products);
            presenter.saveStockChange(saveParams);
        });
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Writes each saved cost price onto every cart item with the same product id, duplicates
     * included. GoodUtil.isAdjustCostPrice then sees the new value on the next checkData.
     */
    public void returnStockChangeResult(List<StockChangeProductParams> adjustProducts) {
        for (StockChangeProductParams params : adjustProducts) {
            for (GoodsItem item : productList) {
                if (TextUtils.equals(params.getProduct_id(), item.getProduct_id())) {
                    item.setCost_price(params.getCost_price());
                }
            }
        }
    }

    /**
     * Online (scan to pay) needs the online payment opened; without it the application page opens instead.
     */
    public void saveOrder(boolean isOnlineOrder, String state) {
        // Without online pay turned on, an online order opens the application page with the
        // request headers and is not saved.
        if (isOnlineOrder && !"1".equals(SpUtils.getString("sp_open_online_pay"))) {
            Intent intent = new Intent(this, ScanPayApplyActivity.class);
            intent.putExtra("url", Constant.ONLINE_PAY_APPLY_INTRODUCE_URL);
            intent.putExtra("title", "扫码收银");
            intent.putExtra("headers", (Serializable) HttpUtils.INSTANCE.getHeadParams());
            intent.putExtra("type", 0);
            startActivity(intent);
            return;
        }
        presenter.saveOrder(buildSalesOrder(isOnlineOrder, state));
    }

    /**
     * Builds the request from the screen state. It also changes cart goods and fees in place: the
     * board is cleared when boards are off, agent commission is zeroed when commission is off, and
     * every kept fee gets today's date.
     */
    private SalesOrderParams buildSalesOrder(boolean isOnlineOrder, String state) {
        SalesOrderParams sale = new SalesOrderParams();
        sale.setState(state);
        sale.setIs_online_order(isOnlineOrder ? "1" : null);
        sale.setCustom_id(customId);
        sale.setWarehouse_id(warehouseId);
        sale.setNote(note);
        sale.setTdate(TimeUtil.getDate());
        for (GoodsItem good : productList) {
            if (!SystemSettingsUtils.isOpenBoard()) {
                good.setBoard_id(null);
                good.setBoard_number(null);
            }
            if (!SalesSettingsUtils.Companion.isOpenCommission() && good.isAgent()) {
                good.setCustom_commission_unit("0");
            }
            GoodItemParams params = new GoodItemParams();
            params.init(good);
            sale.getProducts().add(params);
        }
        // No order-level discount is sent from this screen: the type is always "0" and the value
        // is empty.
        sale.setDiscount_type("0");
        sale.setDiscount_value("");
        ArrayList<PlasticBox> boxes = new ArrayList<>();
        // Crates are cloned before filtering, so boxList keeps its zero-count rows, and the order
        // gets metarials only when at least one crate has a count. Fees, by contrast, are always
        // set, possibly as an empty list.
        for (PlasticBox box : CloneObjectUtils.cloneObject(boxList)) {
            if (NumberUtils.toInt(box.getCount()) != 0) {
                boxes.add(box);
            }
        }
        if (!boxes.isEmpty()) {
            sale.setMetarials(boxes);
        }
        ArrayList<ExtraCharge> charges = new ArrayList<>();
        for (ExtraCharge charge : otherList) {
            if (NumberUtils.toDouble(charge.getAmount()) != 0.0) {
                charge.setTdate(TimeUtil.getDate());
                charges.add(charge);
            }
        }
        sale.setOtherAmount(charges);
        sale.setRounding_type(roundingType);
        sale.setRounding_method(roundingMethod);
        sale.setPrecision(precision);
        sale.setOriginalGoodsTotal(NumberUtils.toStringDecimal(GoodUtil.getGoodsTotalPrice(productList)));
        sale.setOriginalTotal(NumberUtils.toStringDecimal(GoodUtil.getTotalAmount(productList, boxList, otherList)));
        sale.setFloor_amount(NumberUtils.toStringDecimal(mFloorAmount));
        // received_amount defaults to "0" and stays so when a single account has no accountId.
        sale.setReceived_amount("0");
        // Sums every item's tax amount with no check of the tax switch.
        double taxAmount = 0.0;
        for (GoodsItem item : productList) {
            taxAmount += NumberUtils.toDouble(item.getTax_amount());
        }
        sale.setTax_amount(NumberUtils.toStringDecimal(taxAmount));
        sale.setTotal_service_amount(isOpenSaleFee ? NumberUtils.toStringDecimal(saleFeeAmount) : "0");
        // Multiple accounts send one Choose per non-zero price, and the received amount is their
        // sum. For example, prices 30, 0 and 20 give two entries and "50".
        if (isMultipleAccount) {
            ArrayList<SalesOrder.Choose> chooseList = new ArrayList<>();
            double received = 0.0;
            for (Account account : accountList) {
                if (NumberUtils.toDouble(account.getPrice()) != 0.0) {
                    SalesOrder.Choose choose = new SalesOrder.Choose();
                    choose.setAccountId(account.getAccountId());
                    choose.setPrice(account.getPrice());
                    choose.setService_amount(NumberUtils.toStringDecimal(account.getService_amount()));
                    chooseList.add(choose);
                    received += NumberUtils.toDouble(account.getPrice());
                }
            }
            sale.setMoreAccountFlag("1");
            sale.setChooseList(chooseList);
            sale.setReceived_amount(NumberUtils.toStringDecimal(received));
        } else {
            sale.setMoreAccountFlag("0");
            if (!TextUtils.isEmpty(accountId)) {
                sale.setAccount_type_id(accountTypeId);
                // The credit account is sent as account id "0" with an empty received amount. Any
                // other account receives the full order total after round-off and advance payment.
                if ("credit".equals(accountTypeId)) {
                    sale.setAccount_id("0");
                    sale.setReceived_amount("");
                } else {
                    sale.setAccount_id(accountId);
                    sale.setReceived_amount(NumberUtils.toStringDecimal(getOrderTotalAmount(false)));
                }
            }
        }
        sale.setVoucher_img_url(new ArrayList<>(uploadImageList));
        sale.setIf_can_edit_amount(SalesSettingsUtils.Companion.isSubtotalsModified() ? "1" : "0");
        sale.setIs_fifo(isGoodsFifo ? "1" : "0");
        sale.setIs_batch_fifo(isBatchFifo ? "1" : "0");
        sale.setPay_type("9");
        sale.setTotal_prepare_used_amount(NumberUtils.toStringDecimal(advancePaymentAmount));
        return sale;
    }

    /**
     * Saved: the screen starts a new order, the lists show the new stock, and the order opens.
     */
    public void showSaleOrderDialog(String sellId, String accountTypeId, String totalAmount, boolean isOnlineOrder) {
        // The cashier dialog is closed and its field cleared before the order is reset, so a later
        // customer result does not reach a dismissed dialog.
        if (salesBrevityCashierDialog != null) {
            salesBrevityCashierDialog.dismiss();
            salesBrevityCashierDialog = null;
        }
        clearOrder();
        // Runs the current word again so the lists reload after the sale.
        search();
        SalesDetailActivity.startActionForSuccess(this, sellId);
        // For an online order, the scan-to-pay page opens above the order detail with the returned
        // total.
        if (isOnlineOrder) {
            ScanPayActivity.Companion.start(this, sellId, totalAmount, 1, true);
        }
    }

    private void showExitDialog() {
        new MaterialDialog.Builder(this).content("当前操作未完成，是否取消？").positiveText("是").negativeText("否")
                .onPositive((dialog, which) -> finish())
                .show();
    }

    @Override
    public void onBackPressed() {
        // Only goods in the cart trigger the confirmation; crates, fees or a note alone let the
        // screen close at once.
        if (!productList.isEmpty()) {
            showExitDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Constant.REQUEST_CODE_CUSTOMER.equals(requestCode)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Customer customer = (Customer) data.getSerializableExtra("intent_customer");
                // Picking the same customer again changes nothing. A new customer clears the
                // advance payment, so neither the account check nor total_prepare_used_amount
                // reuses the amount taken for the previous one, and an open cashier dialog is
                // updated.
                if (customer != null && !TextUtils.equals(customer.getCustom_id(), customId)) {
                    setCustom(customer.getCustom_id(), customer.getName());
                    advancePaymentAmount = null;
                    if (salesBrevityCashierDialog != null) {
                        salesBrevityCashierDialog.updateCustomInfo(customId, customer.getName());
                    }
                }
            }
        } else if (Constant.REQUEST_CODE_SALES_BREVITY_DESIGNATES.equals(requestCode)) {
            // The held-order screen may ask for this one to close; otherwise the redraw updates
            // the held count.
            if (data != null && data.getBooleanExtra("isClose", false)) {
                finish();
            } else {
                fresh();
            }
        } else if (Constant.REQUEST_SCAN_REQUEST_CODE.equals(requestCode)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Setting the scanned code as text fires the debounced search, just like typing.
                etSearch.setText(data.getStringExtra("result"));
            }
        } else if (Constant.REQUEST_CODE_FOR_BOARD_LIST.equals(requestCode)) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String boardId = data.getStringExtra("BoardId");
                String boardNumber = data.getStringExtra("BoardNumber");
                // The chosen board goes to whichever of these keyboards exists.
                if (keyboardSaleNew != null) {
                    keyboardSaleNew.setBoardId(boardId, boardNumber);
                }
                if (keyBoardHelperMultiUnit != null) {
                    keyBoardHelperMultiUnit.setBoardId(boardId, boardNumber);
                }
            }
        } else if (requestCode == 188) {
            // The picked images go to the note dialog, but only while it exists.
            if (data != null && noteAndImageInputDialog != null) {
                ArrayList<LocalMedia> selectList = PictureSelector.obtainSelectorList(data);
                noteAndImageInputDialog.returnSelectImgResult(selectList);
            }
        }
    }
}
