/*
 * Drives a bottom-sheet dialog with a custom keyboard for entering one sale line of a product
 * priced in one of several units. The fields are quantity, unit price, commission, subtotal,
 * rebate price and tax rate. createDialog works on a cloned item: it inflates and wires the views,
 * fills them from the item, then asks the presenter for stock, whose results come back through the
 * public return* methods. Text watchers recompute the subtotal, rebate and tax. Typing into the
 * subtotal instead back-solves the price, and boolean flags mute watchers during programmatic
 * writes. On finish the values go into the clone, which is either handed to OnClickListener or,
 * for limitType 3, saved as an order that may then open a QR payment dialog polled once a second.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitEntity;
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitItemEntity;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.GoodCommission;
import cn.solsarex.android.saas.sales_only.entity.GoodWarnEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity;
import cn.solsarex.android.saas.sales_only.entity.SaleEditAuth;
import cn.solsarex.android.saas.sales_only.entity.SellPayEntity;
import cn.solsarex.android.saas.sales_only.entity.SellPayParams;
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryEntity;
import cn.solsarex.android.saas.sales_only.entity.SellPayQueryParams;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.Stock;
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams;
import cn.solsarex.android.saas.sales_only.service.StockService;
import cn.solsarex.android.saas.sales_only.ui.module.customer.ProductHistoryPriceActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesDetailActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.SalesOrderActivityNewPresenter;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CostPriceAdjustDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ProductRemarkDialog;
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base;
import cn.solsarex.android.saas.sales_only.ui.view.pop.CommonFilterSelectPop;
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesBoardListSelectPop;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectDialogAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.CommonFilterSelectAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.ProductMultiUnitSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.BigDecimalUtils;
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils;
import cn.solsarex.android.saas.sales_only.util.DensityUtil;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;
import cn.solsarex.android.saas.sales_only.util.IntegerValueFilter;
import cn.solsarex.android.saas.sales_only.util.QRCodeUtil;
import cn.solsarex.android.saas.sales_only.util.SaleEditAuthUtils;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_MultipleAccount;

import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class KeyBoardHelperMultiUnit {
    private DialogPlus dialog;
    /**
     * Custom keyboard driver. Its tag holds the id ("1".."6") of the field it is attached to,
     * which getNext and the subtotal watcher read to know which field the user is editing.
     */
    private KeyboardHelper_Base keyboardHelperBase;
    /**
     * Read once at construction. When false, agent-FIFO stock requests send no commission unit and
     * the agent commission field is forced to "0".
     */
    private boolean isOpenCommission = SalesSettingsUtils.Companion.isOpenCommission();

    private SaleEditAuth mSaleEditAuth;

    /**
     * Reads the same setting as isOpenCommission, but controls whether the commission box is shown
     * and whether id "3" can enter enableList.
     */
    private boolean isCommissionEnable = SalesSettingsUtils.Companion.isOpenCommission();
    /**
     * Set by createDialog. When true the subtotal box can take focus ("4"), and focusing the price
     * marks an amount change rather than a price change.
     */
    private boolean isSubTotalEnable = false;

    private TextView tvName;
    private ImageView imgProduct;

    private TextView tvStock;

    private LinearLayout llSelectBoard;

    private TextView tvBoardLabel, tvBoardNumber, tvAccountName;

    private LinearLayout llSingle;
    private TextView tvCustomerName;
    private ViewGroup vgNumber, vgPrice, vgCommission, vgTotal;
    private TextView tvBatchInfo;
    private KeyBoardView_Base keyBoardView;
    private EditText etNumber, etPrice, etCommission, etTotal;
    private TextView tvNumber, tvPrice, tvCommission, tvTotal, tvRebatePrice;
    private EditText etRebatePrice;
    private TextView tvUnitNumber, tvUnitPrice, tvUnitCommission, tvUnitTotal, tvUnitRebatePrice;
    private TextView tvTax;
    private EditText etTax;
    private TextView tvRebateAmount;
    private TextView tvTaxAmount;
    private TextView tvTaxTotalAmount;
    private RelativeLayout rlRebateTaxAmount;
    private LinearLayout llRebateTax;
    private ViewGroup vgRebatePrice;
    private ViewGroup vgTax;

    private Boolean isNumberChangeListener = true;
    /**
     * Gates the price watcher so that writes made by countPrice and returnStockResult do not
     * trigger a count() that would overwrite the subtotal they came from.
     */
    private Boolean isPriceChangeListener = isNumberChangeListener;
    private Boolean isCommissionChangeListener = isNumberChangeListener;
    /**
     * Gates the subtotal watcher while it clears its own field after a failed check, so the
     * clearing does not re-enter the watcher.
     */
    private Boolean isTotalChangeListener = isCommissionChangeListener;

    TextView tvRemark;

    /**
     * Starts as an empty Customer and is replaced by setCustom; it goes into the order built by
     * saveOrder.
     */
    private Customer customer = new Customer();

    /**
     * Chooses between account_list (true) and the single account (false) when the order is built
     * and when finish checks that an account is filled in.
     */
    private boolean isMultipleAccount = false;
    /**
     * Derived in createDialog from two stored settings. "0" shows the account row and makes an
     * account mandatory for single orders, "3" is passed as a flag to checkDataKeyBoard, and the
     * value also goes into the built order.
     */
    private String state = "";

    /**
     * unitLevel holds the level string of the selected unit ("1", "2", "3"). In onFinish it picks
     * unit_list index 0, 1 or 2. Rounding type, method and precision come from the caller and
     * drive subtotal rounding.
     */
    private String unitLevel, precision, roundingType, roundingMethod;
    /**
     * Computed in initView from roundingType and precision; sets the decimal digits allowed in the
     * subtotal, rebate and tax fields and how subtotals are formatted.
     */
    private int precisionType;
    private boolean isOpenBoard = SystemSettingsUtils.isOpenBoard();
    /**
     * When true, the rebate/tax section is hidden, ids "5" and "6" are kept out of enableList, and
     * the board selector is shown locked.
     */
    private boolean isBoardWhole;

    private View ll_sell_history;
    private TextView tv_sell_history;

    private Account account;
    private List<Account> account_list;
    private AlertDialog dialog_account;

    /**
     * Filled from each stock result and shown, unit-converted, in the sell history row by
     * setStockData.
     */
    private String product_history_price;

    private String customId;

    private SalesOrderActivityNewPresenter presenter;
    /**
     * boardId and boardNumber start from the item in setGoodData and are replaced through
     * setBoardId. customCommissionUnit starts from the item and changes in
     * showCommissionUnitDialog; countPrice and getTotalCommission branch on "0", "2" and "3".
     */
    private String warehouseId, boardId, boardNumber, customCommissionUnit;
    /**
     * 3 enables the single-order row, a different keyboard layout, the default account and order
     * saving on finish. 1 and 2 lock quantity entry when the item has neither a batch number nor a
     * container number, and 1 also locks the unit and commission-unit selectors.
     */
    private int limitType;
    /**
     * The object returned by cloneObject for the caller's item; every edit in this dialog goes
     * into it, and it is what onConfirm receives.
     */
    GoodsItem entity;
    BaseActivity mContext;
    public OnClickListener onClickListener = null;

    private SellPayQueryParams queryParams;
    /**
     * Poll counter: starts at 1, is sent as the query's times value, and grows by one for each
     * unpaid poll reply until it passes 100.
     */
    private int realTime = 1;
    private DialogPlus payDialog;
    /**
     * Subscription of the payment polling interval; disposed on payment, on giving up, and
     * whenever the pay dialog is dismissed.
     */
    private Disposable timer;
    /**
     * Kept so a board search can refill the list of the pop that is already open instead of
     * opening a new one.
     */
    private CommonFilterSelectAdapter boardFilterSelectAdapter;
    /**
     * Ordered ids of the fields that may take keyboard focus ("1" quantity, "2" price, "3"
     * commission, "4" subtotal, "5" rebate price, "6" tax rate); touch ignores ids not in it and
     * getNext cycles through it.
     */
    private List<String> enableList = new ArrayList<>();
    /**
     * Read once from the stored shop settings; turns the rebate price field and rebate amount line
     * on or off.
     */
    private boolean isShowRebate = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_rebate());
    private boolean isOpenTax = SystemSettingsUtils.isOpenTax();
    /**
     * amountHaveTax, taxAmount and rebateAmount are seeded from the item in setGoodData,
     * recomputed by countRebateTaxAmount, and written back into the item on finish.
     */
    private String amountHaveTax;
    private String taxAmount;
    private String rebateAmount;
    private View mTopView;
    private NestedScrollView mScrollView;
    ProductRemarkDialog remarkDialog;
    private View viewOne;

    public KeyBoardHelperMultiUnit() {
    }

    /**
     * Receives the filled item when finish is pressed for any limitType other than 3.
     */
    public interface OnClickListener {
        void onConfirm(GoodsItem goodsItem);
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnSalesOrderSuccessListener onSalesOrderSuccessListener = null;
    /**
     * Fired at the start of showSaleOrderDialog, before any payment handling.
     */
    public interface OnSalesOrderSuccessListener {
        void onSuccess();
    }
    public void setOnSalesOrderSuccessListener(OnSalesOrderSuccessListener onSalesOrderSuccessListener) {
        this.onSalesOrderSuccessListener = onSalesOrderSuccessListener;
    }

    /**
     * Replaces the customer used to build the order and shows its name; tvCustomerName exists only
     * after createDialog has run.
     */
    public void setCustom(Customer customer1) {
        customer = customer1;
        tvCustomerName.setText(customer.getName());
    }

    /**
     * Stores the chosen board and re-requests its stock with the last argument true, the same
     * value that makes returnStockResult reset the price from the suggested price.
     */
    public void setBoardId(String boardId, String boardNumber){
        this.boardId = boardId;
        this.boardNumber = boardNumber;
        this.tvBoardNumber.setText(boardNumber);
        presenter.getStock(entity, warehouseId, boardId, true);
    }

    /**
     * Builds a GoodsItem from the Stock row, maps isSingle to limitType 3 and otherwise to 0, and
     * delegates with isBoardWhole false.
     */
    public KeyBoardHelperMultiUnit createDialog(BaseActivity mContext, boolean isSingle, Stock item, boolean isSubTotalEnable, String warehouseId
            ,String roundingType, String roundingMethod, String precision, String customId){

        GoodsItem goodsItem = new GoodsItem();
        goodsItem.init(item);
        return createDialog(
                mContext,
                goodsItem,
                isSubTotalEnable,
                isSingle ? 3 : 0,
                warehouseId,
                roundingType,
                roundingMethod,
                precision,
                false,
                customId);
    }

    /**
     * Delegates with isBoardWhole false and returns this helper for chaining.
     */
    public KeyBoardHelperMultiUnit createDialog(BaseActivity mContext, GoodsItem item, boolean isSubTotalEnable, int limitType, String warehouseId
            ,String roundingType, String roundingMethod, String precision, String customId){
        createDialog(
                mContext,
                item,
                isSubTotalEnable,
                limitType,
                warehouseId,
                roundingType,
                roundingMethod,
                precision,
                false,
                customId);
        return this;
    }

    /**
     * Main entry point; it must run before show, setCustom or setBoardId, because those use the
     * views and the presenter created here.
     */
    public KeyBoardHelperMultiUnit createDialog(BaseActivity mContext, GoodsItem item, boolean isSubTotalEnable, int limitType, String warehouseId
            ,String roundingType, String roundingMethod, String precision, boolean isBoardWhole, String customId){
        mSaleEditAuth = SaleEditAuthUtils.INSTANCE.createAuth();
        this.mContext = mContext;
        // The presenter is given this helper, and its results come back through the public return*
        // and show* methods below.
        presenter = new SalesOrderActivityNewPresenter(mContext, this);
        entity = CloneObjectUtils.cloneObject(item);
        this.limitType = limitType;
        this.warehouseId = warehouseId;
        this.roundingType = roundingType;
        this.roundingMethod = roundingMethod;
        this.precision = precision;
        this.customId = customId;
        this.isSubTotalEnable = isSubTotalEnable;
        this.isBoardWhole = isBoardWhole;

        // Example: sp_desk_set "0" gives state "0" whatever sp_stock_set holds; sp_desk_set "1"
        // with sp_stock_set "0" gives "3"; any other combination, including missing keys, gives
        // "10".
        String sp_desk_set = SpUtils.getString("sp_desk_set");
        String sp_stock_set = SpUtils.getString("sp_stock_set");

        if ("0".equals(sp_desk_set)) {
            state = "0";
        } else if ("0".equals(sp_stock_set)) {
            state = "3";
        } else {
            state = "10";
        }

        // Order matters: initView reads limitType, isBoardWhole, roundingType and precision set
        // above. checkEnableList runs after setGoodData because the commission id "3" depends on
        // the unitLevel chosen there.
        initView(LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_multi_unit, null));
        initKeyboard();
        setGoodData();
        checkEnableList();

        // Only single orders need a receiving account up front; the result arrives in
        // returnDefaultAccountResult.
        if (limitType == 3) {
            presenter.getDefaultAccount();
        }

        // Picks the stock source by sale kind: batch FIFO, agent FIFO (which also fetches the
        // agent commission), or plain stock. The plain path passes false as its last argument,
        // while setBoardId passes true.
        if (TransformUtil.INSTANCE.isBatchFifo(entity.is_batch_sell())) {
            presenter.getSelfFifoStock(entity.getProduct_id(), warehouseId);
        } else if (TransformUtil.INSTANCE.isAgentFifo(entity.getAgent_sell_id(), entity.getIfSell())) {
            getStockAgentCommission();
        } else {
            presenter.getStock(entity, warehouseId, boardId,false);
        }

        // Focuses the first enabled field. If none is enabled, all four main boxes get the
        // disabled background and the keyboard shows no keys.
        if (enableList.size() > 0) {
            touch(enableList.get(0));
        } else {
            vgNumber.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            vgPrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            vgCommission.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            vgTotal.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            keyboardHelperBase.showEmptyKeyboard();
        }

        return this;
    }

    /**
     * Rebuilds enableList from auth flags, settings and the current unit; the order of the adds is
     * the order in which onNext moves focus. Example: only price and amount auth, subtotal enabled
     * and rebate shown, with board-whole off, gives ["2", "4", "5"].
     */
    private void checkEnableList() {

        enableList.clear();

        boolean isEnable = true;
        // For limitType 1 or 2, an item with neither a batch number nor a container number cannot
        // have its quantity edited.
        if ((limitType == 1 || limitType == 2) &&
                TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
            isEnable = false;
        }
        if (isEnable && "1".equals(mSaleEditAuth.getPackageAuth())) {
            enableList.add("1");
        }
        if ("1".equals(mSaleEditAuth.getPriceAuth())) {
            enableList.add("2");
        }

        // Commission is only editable when the selected unit is level "1", matching count(), which
        // only adds commission for that level.
        if (isCommissionEnable && "1".equals(unitLevel) && "1".equals(mSaleEditAuth.getCommissionAuth())) {
            enableList.add("3");
        }
        if (isSubTotalEnable && "1".equals(mSaleEditAuth.getAmountAuth())) {
            enableList.add("4");
        }

        if (isShowRebate && !isBoardWhole) {
            enableList.add("5");
        }
        if (isOpenTax && !isBoardWhole) {
            enableList.add("6");
        }

    }

    /**
     * Returns the id after now in enableList, wrapping to the first. Example: list ["1", "2", "4"]
     * with now "4" gives "1", and an id not in the list also gives "1". An empty list gives "",
     * which touch then ignores.
     */
    private String getNext(String now) {
        // Rebuilt first because the unit level may have changed since the last call, which adds or
        // removes the commission id.
        checkEnableList();
        if (enableList.size() < 1) return "";
        int index = -1;
        for (int i=0; i<enableList.size(); i++) {
            if (now.equals(enableList.get(i))) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            if (index >= enableList.size() - 1) {
                index = 0;
            } else {
                index++;
            }
        } else {
            index = 0;
        }
        return enableList.get(index);
    }

    private void initView(View view) {
        mTopView = view.findViewById(R.id.view_title);
        mScrollView = view.findViewById(R.id.scroll_view);
        imgProduct = view.findViewById(R.id.img_product);
        tvName = view.findViewById(R.id.tv_name);
        tvProductType = view.findViewById(R.id.tv_product_type);
        tvBatchInfo = view.findViewById(R.id.tv_batch_info);
        tvStock = view.findViewById(R.id.tv_stock);

        llSelectBoard = view.findViewById(R.id.ll_select_board);
        tvBoardLabel = view.findViewById(R.id.tv_board_label);
        tvBoardNumber = view.findViewById(R.id.tv_board_number);

        tvCustomerName = view.findViewById(R.id.tv_customer_name);
        llSingle = view.findViewById(R.id.ll_single);
        viewOne = view.findViewById(R.id.view_one);

        /*单笔开单*/
        tvAccountName = view.findViewById(R.id.tv_account_name);

        vgNumber = view.findViewById(R.id.vg_number);
        vgPrice = view.findViewById(R.id.vg_price);
        vgCommission = view.findViewById(R.id.vg_commission);
        vgTotal = view.findViewById(R.id.vg_total);

        tvNumber = view.findViewById(R.id.tv_number);
        tvPrice = view.findViewById(R.id.tv_price);
        tvCommission = view.findViewById(R.id.tv_commission);
        // Uses the configured commission name when one is set, otherwise a fixed default label.
        if (SalesSettingsUtils.Companion.getCommissionName() != null && !SalesSettingsUtils.Companion.getCommissionName().isEmpty()) {
            tvCommission.setText(SalesSettingsUtils.Companion.getCommissionName());
        } else {
            tvCommission.setText("销售佣金");
        }

        tvTotal = view.findViewById(R.id.tv_total);

        etNumber = view.findViewById(R.id.et_number);
        etPrice = view.findViewById(R.id.et_price);
        etCommission = view.findViewById(R.id.et_commission);
        etTotal = view.findViewById(R.id.et_total);

        tvUnitNumber = view.findViewById(R.id.tv_unit_number);
        tvUnitPrice = view.findViewById(R.id.tv_unit_price);
        tvUnitCommission = view.findViewById(R.id.tv_unit_commission);
        tvUnitTotal = view.findViewById(R.id.tv_unit_total);
        llRebateTax = view.findViewById(R.id.ll_rebate_tax);
        /*返佣*/
        vgRebatePrice = view.findViewById(R.id.vg_rebate_price);
        tvRebatePrice = view.findViewById(R.id.tv_rebate_price);
        etRebatePrice = view.findViewById(R.id.et_rebate_price);
        tvUnitRebatePrice = view.findViewById(R.id.tv_unit_rebate_price);
        /*税金*/
        vgTax = view.findViewById(R.id.vg_tax);
        tvTax = view.findViewById(R.id.tv_tax);
        etTax = view.findViewById(R.id.et_tax);
        rlRebateTaxAmount = view.findViewById(R.id.rl_rebate_tax_amount);
        tvRebateAmount = view.findViewById(R.id.tv_rebate_amount);
        tvTaxAmount = view.findViewById(R.id.tv_tax_amount);
        tvTaxTotalAmount = view.findViewById(R.id.tv_tax_total_amount);

        // The shared rebate/tax section and its summary line appear only when at least one of the
        // two features is on and the line is not board-whole; each row inside follows its own
        // flag.
        llRebateTax.setVisibility(isShowRebate || isOpenTax ? isBoardWhole ? View.GONE : View.VISIBLE : View.GONE);
        vgRebatePrice.setVisibility(isShowRebate ? View.VISIBLE : View.GONE);
        vgTax.setVisibility(isOpenTax ? View.VISIBLE : View.GONE);
        rlRebateTaxAmount.setVisibility(isShowRebate || isOpenTax ? isBoardWhole ? View.GONE : View.VISIBLE : View.GONE);

        ll_sell_history = view.findViewById(R.id.ll_sell_history);
        tv_sell_history = view.findViewById(R.id.tv_sell_history);
        // The sell history row is shown only when the shop setting is "1".
        if ("1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_history())) {
            ll_sell_history.setVisibility(View.VISIBLE);
        } else {
            ll_sell_history.setVisibility(View.GONE);
        }

        keyBoardView = view.findViewById(R.id.keyboard_view);
        keyboardHelperBase = new KeyboardHelper_Base(mContext, keyBoardView);
        // Single orders use a different keyboard layout from the other modes.
        if (limitType == 3){
            keyboardHelperBase.setXml(R.xml.keyboard_sale_single);
        } else {
            keyboardHelperBase.setXml(R.xml.keyboardnumber2);
        }

        // Each touch listener returns false so the EditText still gets the event. The quantity box
        // only reacts for limitType 0 or 3, or when the item has a batch or container number;
        // touch then checks enableList too.
        vgNumber.setOnTouchListener((v, event) -> {
            if (limitType == 0 || limitType == 3 || !(TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no()))) {
                touch("1");
            }
            return false;
        });
        vgPrice.setOnTouchListener((v, event) -> {
            touch("2");
            return false;
        });
        vgCommission.setOnTouchListener((v, event) -> {
            touch("3");
            return false;
        });
        vgTotal.setOnTouchListener((v, event) -> {
            if (isSubTotalEnable) {
                touch("4");
            }
            return false;
        });
        vgRebatePrice.setOnTouchListener((v, event) -> {
            touch("5");
            return false;
        });
        vgTax.setOnTouchListener((v, event) -> {
            touch("6");
            return false;
        });
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Quantity changes always recompute the subtotal and rebate/tax amounts; there is
                // no mute flag here.
                count();
            }
        });
        etPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips recalculation while price is written programmatically, otherwise the
                // subtotal that produced the price would be recomputed and overwritten.
                if (!isPriceChangeListener) {
                    return;
                }
                count();
            }
        });
        etCommission.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                count();
            }
        });
        etTotal.addTextChangedListener(new TextWatcher() {
            String before = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(!isTotalChangeListener){
                    return;
                }
                // Acts only when the keyboard is attached to the subtotal field, so the writes
                // count() makes to etTotal do not trigger a back-solve of the price.
                if (TextUtils.isEmpty(keyboardHelperBase.getTag()) || !"4".equals(keyboardHelperBase.getTag())) {
                    return;
                }
                // The price watcher is muted while countPrice writes the derived price, so the
                // subtotal the user is typing is kept. Rebate and tax are then recomputed by hand
                // because count() did not run.
                if (checkTotalEnable()) {
                    isPriceChangeListener = false;
                    countPrice(NumberUtils.toDouble(s.toString()));
                    isPriceChangeListener = true;
                    countRebateTaxAmount();
                } else {
                    // With zero quantity the subtotal is cleared under its own mute flag, and
                    // checkTotalEnable has already shown a red toast.
                    isTotalChangeListener = false;
                    etTotal.setText("");
                    etTotal.setSelection(etTotal.length());
                    isTotalChangeListener = true;
                }
            }
        });

        etRebatePrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebate price and tax rate change only the derived amounts, not the subtotal.
                countRebateTaxAmount();
            }
        });
        etTax.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                countRebateTaxAmount();
            }
        });

        // Price and commission allow two decimals; subtotal, rebate price and tax rate allow the
        // number of digits set by precisionType.
        InputFilter[] priceFilters = {new FloorValueFilter().setDigits(2)};
        etCommission.setFilters(priceFilters);
        etPrice.setFilters(priceFilters);
        precisionType = GoodUtil.getPrecisionType(roundingType, precision);
        InputFilter[] totalFilters = {new FloorValueFilter().setDigits(GoodUtil.getDigits(precisionType))};
        etTotal.setFilters(totalFilters);
        etRebatePrice.setFilters(totalFilters);
        etTax.setFilters(totalFilters);

        // Posted so it runs after layout, when heights are known. Example: screen 2000 px with 80
        // dp converted to 240 px gives a limit of 1760. With top 150, scroll 1000 and keyboard 700
        // the total 1850 is over that, so the scroll area shrinks to 1760 - 150 - 700 = 910.
        keyBoardView.post(new Runnable() {
            @Override
            public void run() {
                int screenHeight = DensityUtil.getHeight();
                int deskHeight = 80;
                int keyHeight = keyBoardView.getHeight();
                int topHeight = mTopView.getHeight();
                int scrollHeight = mScrollView.getHeight();
                int dialogHeight = screenHeight - DensityUtil.dip2px(mContext, deskHeight);
                if ((topHeight + scrollHeight + keyHeight) > dialogHeight) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
                    layoutParams.height = dialogHeight - topHeight - keyHeight;
                    mScrollView.setLayoutParams(layoutParams);
                }
            }
        });

        tvRemark = view.findViewById(R.id.tv_remark);
        // A set remark is shown in dark text with the edit icon on the right; an empty one shows a
        // placeholder in grey with the icon on the left. The remark listener below repeats the
        // same styling.
        if (entity.getRemark() != null && !entity.getRemark().isEmpty()) {
            tvRemark.setText(entity.getRemark());
            tvRemark.setTextColor(ContextCompat.getColor(mContext, R.color.color_374151));
            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_edit_flag6, 0);
        } else {
            tvRemark.setText("添加商品备注");
            tvRemark.setTextColor(ContextCompat.getColor(mContext, R.color.color_6b7280));
            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_edit_flag6, 0, 0, 0);
        }

        // Not cancelable, so the sheet closes only through the close button, finish, or saveOrder.
        dialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.BOTTOM)
                .setInAnimation(R.anim.actionsheet_dialog_in)
                .setOutAnimation(R.anim.actionsheet_dialog_out)
                .setCancelable(false)
                .setBackgroundColorResId(mContext.getResources().getColor(R.color.color_transparent))
                .setOnClickListener((dialog, view1) -> {
                    switch (view1.getId()) {
                        case R.id.iv_close:
                            dialog.dismiss();
                            break;
                        case R.id.ll_select_board:
                        case R.id.tv_board_number:
                            getBoardListData(false, null);
                            break;
                        case R.id.rl_remark:
                            // Reuses a remark dialog that exists but is not added. Otherwise a new
                            // one is created whose result updates the item and label and then
                            // drops the reference.
                            if (remarkDialog != null && !remarkDialog.isAdded()) {
                                remarkDialog.show(mContext.getSupportFragmentManager(), "remark");
                                return;
                            }
                            remarkDialog = ProductRemarkDialog.Companion.newInstance(entity);
                            remarkDialog.show(mContext.getSupportFragmentManager(), "remark");
                            remarkDialog.setListener(result -> {
                                entity.setRemark(result);
                                if (!TextUtils.isEmpty(entity.getRemark())) {
                                    tvRemark.setText(entity.getRemark());
                                    tvRemark.setTextColor(ContextCompat.getColor(mContext, R.color.color_374151));
                                    tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_edit_flag6, 0);
                                } else {
                                    tvRemark.setText("添加商品备注");
                                    tvRemark.setTextColor(ContextCompat.getColor(mContext, R.color.color_6b7280));
                                    tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_edit_flag6, 0, 0, 0);
                                }
                                remarkDialog = null;
                            });
                            break;
                        case R.id.tv_unit_commission:
                            showCommissionUnitDialog();
                            break;
                        case R.id.tv_account_name:
                            // The double-click guard prevents two account list requests; the list
                            // comes back through showAccountList.
                            if (!ClickUtils.isFastDoubleClick(R.id.tv_account_name)){
                                presenter.getAccountList();
                            }
                            break;
                        case R.id.tv_customer_name:
                            CustomerListActivity.Companion.start(mContext, true, warehouseId);
                            break;
                        case R.id.ll_click_unit:
                        case R.id.tv_unit_number:
                            // Ignored when touch has disabled the unit label, which happens for
                            // limitType 1 and for limitType 2 items without batch or container
                            // number.
                            if (!tvUnitNumber.isEnabled()) {
                                return;
                            }
                            showMultiUnitDialog();
                            break;
                        case R.id.tv_sell_history:
                            // The history screen gets the current board and warehouse through the
                            // item itself.
                            entity.setBoard_id(boardId);
                            entity.setWarehouse_id(warehouseId);
                            // sellType is "2" for agent or agent FIFO items, "1" when the item has
                            // a batch number or is batch FIFO, and "0" otherwise.
                            String sellType = "0";
                            if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell()) ||
                                    TransformUtil.INSTANCE.isAgentFifo(entity.getAgent_sell_id(), entity.getIfSell())) {
                                sellType = "2";
                            } else if (!(TextUtils.isEmpty(entity.getBatch_number()) && !TransformUtil.INSTANCE.isBatchFifo(entity.is_batch_sell()))) {
                                sellType = "1";
                            }
                            ProductHistoryPriceActivity.Companion.start(mContext, entity, customId, sellType);
                            break;
                        default:
                            break;
                    }
                })
                .create();
    }

    private void initKeyboard() {
        keyboardHelperBase.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
            @Override
            public void onNext() {
                // Moves keyboard focus to the next enabled field, wrapping around.
                touch(getNext(keyboardHelperBase.getTag()));
            }

            @Override
            public void onFinish() {
                // A board-tracked item cannot be finished without a board when the board feature
                // is on.
                if (isOpenBoard && "1".equals(entity.is_board()) && TextUtils.isEmpty(boardNumber)) {
                    ToastUtils.showShort("请选择板号");
                    return;
                }
                if (!GoodUtil.isBeyond(etTotal)) {
                    ToastUtils.showShort("已超出数值范围！");
                    return;
                }
                double price = NumberUtils.toDouble(etPrice);
                double commission = NumberUtils.toDouble(etCommission);
                // Maps unitLevel to an index in unit_list: "2" gives 1, "3" gives 2, and anything
                // else gives 0. Example: unitLevel "3" reads unit_list.get(2), so the list must
                // hold at least three units.
                int level = 0;
                if ("2".equals(unitLevel)) {
                    level = 1;
                } else if ("3".equals(unitLevel)) {
                    level = 2;
                }
                ProductMultiUnitItemEntity itemEntity = entity.getUnit_list().get(level);
                // All entered values, the chosen unit and the derived rebate, tax and
                // tax-inclusive amounts are written into the cloned item before validation, so a
                // failed check leaves them stored there.
                entity.initMultiUnit(boardId, boardNumber, etNumber.getText().toString(), itemEntity.getUnit_id(),
                        itemEntity.getName(),unitLevel,price + "",commission + "",customCommissionUnit, etTotal.getText().toString(),
                        etRebatePrice.getText().toString(), rebateAmount, etTax.getText().toString(), taxAmount, amountHaveTax);
                // The third argument is true only when state is "3", and the fourth only for
                // limitType 1 or 2.
                if (!GoodUtil.checkDataKeyBoard(entity, itemEntity.getName(),state.equals("3"), limitType == 1 || limitType == 2)) {
                    return;
                }
                if (limitType == 3) {
                    // When state is "0" a single order needs either a chosen single account or a
                    // non-empty multi-account list.
                    if (state.equals("0")) {
                        if (!isMultipleAccount && account == null) {
                            ToastUtils.showShort("请填写收款账户");
                            return;
                        }
                        if (isMultipleAccount && (account_list == null || account_list.size() == 0)) {
                            ToastUtils.showShort("请填写收款账户");
                            return;
                        }
                    }

                    // 成本价需要调整时先弹出调价框
                    if (!checkProductCostPrice().isEmpty()) {
                        // The cost-price dialog stops this finish. After the adjustment is saved,
                        // returnStockChangeResult updates the cost price, and finish has to be
                        // pressed again.
                        showCostPriceAdjustDialog(checkProductCostPrice());
                        return;
                    }

                    ArrayList<GoodsItem> items = new ArrayList<>();
                    items.add(entity);
                    // 判断商品成本价是否预警 true 已预警 false 不预警
                    GoodWarnEntity warnEntity = GoodUtil.getWarningList(items);
                    // A forced warning only offers an acknowledge button and blocks saving; a
                    // non-forced warning lets the user confirm and save anyway.
                    if (!TextUtils.isEmpty(warnEntity.getLowerWarningLimitOutName())) {
                        showGoodWarnDialog(true, warnEntity.getLowerWarningLimitOutName());
                        return;
                    }

                    if (!TextUtils.isEmpty(warnEntity.getLowerWarningNoLimitOutName())) {
                        showGoodWarnDialog(false, warnEntity.getLowerWarningNoLimitOutName());
                        return;
                    }

                    saveOrder();
                } else {
                    // For other limit types no order is saved here: the filled item goes to the
                    // listener and the sheet closes.
                    if (onClickListener != null) {
                        onClickListener.onConfirm(entity);
                    }
                    dialog.dismiss();
                }
            }

            @Override
            public void onAdd() {

            }

            @Override
            public void onSub() {

            }

            @Override
            public void onMul() {

            }
        });
    }

    /**
     * Fills every view from the cloned item and decides the unit level. The setText calls at the
     * end fire the watchers, so the subtotal and derived amounts are recomputed as the values
     * arrive.
     */
    private void setGoodData() {
        llSingle.setVisibility(limitType == 3 ? View.VISIBLE : View.GONE);
        // The account row and its separator appear only when state is "0".
        viewOne.setVisibility(state.equals("0") ? View.VISIBLE : View.GONE);
        tvAccountName.setVisibility(state.equals("0") ? View.VISIBLE : View.GONE);
        customCommissionUnit = entity.getCustom_commission_unit();

        // The product image and its full-screen preview depend on a sales setting; tapping does
        // nothing when the item has no image URL.
        if (SalesSettingsUtils.Companion.isShowPreview()) {
            imgProduct.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(entity.getImg_url())
                    .placeholderId(R.mipmap.ic_stock_image_default)
                    .errorId(R.mipmap.ic_stock_image_default)
                    .into(imgProduct);
            imgProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(entity.getImg_url())) {
                        return;
                    }
                    ArrayList<LocalMedia> selectList = new ArrayList<>();
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(entity.getImg_url());
                    selectList.add(localMedia);
                    PictureSelector.create(mContext)
                            .openPreview()
                            .setImageEngine(GlideEngine.Companion.createGlideEngine())
                            .startActivityPreview(0, false, selectList);
                }
            });
        } else {
            imgProduct.setVisibility(View.GONE);
        }

        // The level name, when present, is appended after a dash, and the part after the dash is
        // drawn at size 14.
        String goodName = !TextUtils.isEmpty(entity.getProduct_level_name()) ?
                String.format("%s-%s", entity.getName(), entity.getProduct_level_name()) : entity.getName();
        tvName.setText(goodName);
        SpanUtil.setTextSizeSpanAfter(mContext, tvName, entity.getName(), "-", 14);
        GoodUtil.setGoodFix(mContext, entity.getIfFixed(), tvProductType);

        tvUnitPrice.setText("元/件");
        // Example: a plain item gets "件" and is shown as "元/件". An agent-FIFO item gets "/件" and
        // is shown as is. An agent item with commission unit "3" shows "%", and with "2" it shows
        // "/件" or "元/件" depending on isAgentFifo.
        String commission_unit = TransformUtil.INSTANCE.isAgentFifo(entity.getAgent_sell_id(), entity.getIfSell()) ? "/件" : "件";

        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            switch (customCommissionUnit) {
                case "3":
                    commission_unit = "%";
                    break;
                case "2":
                    commission_unit = entity.isAgentFifo() ? "/件" : "件";
                    break;
                default:
            }
        }
        if ("%".equals(commission_unit)) {
            tvUnitCommission.setText(commission_unit);
        } else {
            if (TransformUtil.INSTANCE.isAgentFifo(entity.getAgent_sell_id(), entity.getIfSell())) {
                tvUnitCommission.setText(commission_unit);
            } else {
                tvUnitCommission.setText(String.format("元/%s", commission_unit));
            }
        }

        // Agent items show container number and owner name separated by two spaces; other items
        // show the batch number. The label is hidden when nothing applies.
        StringBuilder batchInfoText = new StringBuilder();
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            if (!TextUtils.isEmpty(entity.getContainer_no())) {
                batchInfoText.append(entity.getContainer_no());
            }
            if (!TextUtils.isEmpty(entity.getOwner_name())) {
                if (!TextUtils.isEmpty(batchInfoText)) {
                    batchInfoText.append("  ");
                }
                batchInfoText.append(entity.getOwner_name());
            }
        } else if (!TextUtils.isEmpty(entity.getBatch_number())) {
            batchInfoText.append(entity.getBatch_number());
        }
        if (!TextUtils.isEmpty(batchInfoText)) {
            tvBatchInfo.setVisibility(View.VISIBLE);
            tvBatchInfo.setText(batchInfoText);
        } else {
            tvBatchInfo.setVisibility(View.GONE);
        }

        // With no unit chosen yet but a default sell unit set, the level and name come from the
        // matching unit: the last match wins, no match leaves unitLevel unset, and a unit with a
        // null id throws NullPointerException. Otherwise the item's own level is used, or "1" when
        // empty.
        if (TextUtils.isEmpty(entity.getUnit_id()) && !TextUtils.isEmpty(entity.getDefault_sell_unit())) {
            for (ProductMultiUnitItemEntity item: entity.getUnit_list()) {
                if (Objects.requireNonNull(item.getUnit_id()).equals(entity.getDefault_sell_unit())) {
                    unitLevel = item.getLevel();
                    entity.setUnit_name(item.getName());
                }
            }
        } else {
            unitLevel = TextUtils.isEmpty(entity.getUnit_level()) ? "1" : entity.getUnit_level();
        }

        String unitName = TextUtils.isEmpty(entity.getUnit_name()) ? "件" : entity.getUnit_name();
        tvUnitNumber.setText(unitName);
        tvUnitPrice.setText(String.format("元/%s", unitName));
        setNumberInputFilter();
        // The commission box is visible only for the level "1" unit and only when commission is
        // enabled.
        if ("1".equals(unitLevel)) {
            if (isCommissionEnable) {
                vgCommission.setVisibility(View.VISIBLE);
            } else {
                vgCommission.setVisibility(View.GONE);
            }
        } else {
            if (vgCommission.getVisibility() == View.VISIBLE) {
                vgCommission.setVisibility(View.GONE);
            }
        }
        boardNumber = entity.getBoard_number();
        boardId = entity.getBoard_id();
        // The board row appears when boards are on, limitType is not 1, and the item is
        // board-tracked or already has a board. For board-whole lines it is disabled and grey,
        // with no required mark and no arrow.
        if (isOpenBoard && limitType != 1 && ("1".equals(entity.is_board()) || !TextUtils.isEmpty(boardNumber))) {
            llSelectBoard.setVisibility(View.VISIBLE);
            llSelectBoard.setEnabled(!isBoardWhole);
            tvBoardNumber.setEnabled(!isBoardWhole);
            tvBoardLabel.setCompoundDrawablesWithIntrinsicBounds(isBoardWhole ? null : ContextCompat.getDrawable(mContext, R.drawable.ic_required), null, null, null);
            tvBoardLabel.setTextColor(ContextCompat.getColor(mContext, isBoardWhole ? R.color.color_6b7280 : R.color.color_line_title));
            tvBoardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, isBoardWhole ? null : ContextCompat.getDrawable(mContext, R.mipmap.ic_arrow_right_new), null);
            tvBoardNumber.setTextColor(ContextCompat.getColor(mContext, isBoardWhole ? R.color.color_6b7280 : R.color.color_line_title));
            tvBoardNumber.setText(entity.getBoard_number());
        } else {
            llSelectBoard.setVisibility(View.GONE);
        }

        // A positive quantity is shown formatted and an explicit zero as "0"; an empty quantity
        // leaves the field blank. Commission and price are filled only when positive, and the
        // subtotal only when non-zero, formatted by precisionType.
        if (NumberUtils.toDouble(entity.getPackageValue()) > 0) {
            etNumber.setText(NumberUtils.toString(entity.getPackageValue()));
        } else if (!TextUtils.isEmpty(entity.getPackageValue()) && NumberUtils.toDouble(entity.getPackageValue()) == 0) {
            etNumber.setText("0");
            etNumber.setText("0");
        }
        if (NumberUtils.toDouble(entity.getCommissionWithUnit()) > 0) {
            etCommission.setText(NumberUtils.toString(entity.getCommissionWithUnit(), 2));
        }
        if (NumberUtils.toDouble(entity.getPrice()) > 0) {
            etPrice.setText(NumberUtils.toString(entity.getPrice(), 2));
        }

        if (NumberUtils.toDouble(entity.getAmount()) != 0) {
            etTotal.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(entity.getAmount())));
        }
        // These stored amounts are assigned after the setText calls above, so they replace the
        // values count() just computed; the rebate and tax setText calls below recompute them
        // again when those fields are filled.
        taxAmount = entity.getTax_amount();
        amountHaveTax = entity.getAmount_have_tax();
        rebateAmount = entity.getRebate_amount();

        if (isShowRebate) {
            tvUnitRebatePrice.setText(tvUnitPrice.getText());
            if (NumberUtils.toDouble(entity.getRebate_price()) != 0) {
                etRebatePrice.setText(NumberUtils.toStringDecimal(entity.getRebate_price()));
            }
        }
        if (isOpenTax && NumberUtils.toDouble(entity.getTax()) != 0) {
            etTax.setText(NumberUtils.toStringDecimal(entity.getTax()));
        }
    }

    private void setNumberInputFilter() {
        // Level "1" units accept whole numbers only and other levels two decimals; it is reapplied
        // each time the unit level changes.
        InputFilter[] numberFilters = "1".equals(unitLevel) ? new InputFilter[]{new IntegerValueFilter()} : new InputFilter[]{new FloorValueFilter().setDigits(2)};
        etNumber.setFilters(numberFilters);
    }

    private RoundTextView tvProductType;

    private void setStockData() {
        // Stock text is built from the maximum package value and the first and second numbers over
        // the unit list. The history price is unit-converted, or "-" when absent.
        tvStock.setText(String.format("库存: %s", GoodUtil.getMultiUnitStockAttr(entity.getMaxPackageValue() + "", entity.getFirst_number(), entity.getSecond_number(), entity.getUnit_list())));
        if (product_history_price == null || product_history_price.isEmpty()) {
            tv_sell_history.setText("-");
        } else {
            tv_sell_history.setText(String.format("%s%s",
                    NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ||
                            TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed()), product_history_price)),
                    "元/" + entity.getMulti_unit_name()));
        }
    }

    private void getStockAgentCommission() {
        // The commission unit is sent only when commission is open; otherwise null goes to the
        // presenter.
        presenter.getStockAgentCommission(entity.getOwner_id(), entity.getProduct_id(), warehouseId, isOpenCommission ? customCommissionUnit : null);
    }

    /**
     * Reads only the first row, so an empty list throws IndexOutOfBoundsException. It copies stock
     * limits, cost and unit name into the item, and resets the price only when isFirstIn is true.
     */
    public void returnStockResult(List<Stock> data, boolean isFirstIn) {
        product_history_price = data.get(0).getProduct_history_price();
        entity.setMaxPackageValue(NumberUtils.toDouble(data.get(0).getPackageValue()));
        entity.setFirst_number(data.get(0).getFirst_number());
        entity.setSecond_number(data.get(0).getSecond_number());
        entity.setMaxWeight(NumberUtils.toDouble(data.get(0).getWeight()));
        entity.setMetarial_info(data.get(0).getMetarial_info());
        entity.setCost_price(data.get(0).getCost_price());
        entity.setMulti_unit_name(data.get(0).getMulti_unit_name());
        if (isFirstIn) {
            // The price watcher is muted for the whole reset, and count() is called explicitly
            // once before unmuting, so the subtotal is recalculated a single time.
            isPriceChangeListener = false;
            if (TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
                // Fixed multi-unit with a positive suggested price: the price for the current unit
                // is that price divided by the unit's relation_master to two decimals. Example:
                // 120 with relation_master 12 gives 10.00. Level "1" is assumed, with divisor "1",
                // when no unit matches.
                if (BigDecimalUtils.greaterOther(data.get(0).getSuggest_price(), 0)) {
                    entity.setSuggest_price(data.get(0).getSuggest_price());
                    entity.setPrice(data.get(0).getSuggest_price());
                    entity.setUseExternalSuggestPrice(true);
                    String relationMaster = "1";
                    for (int i = 0; i < entity.getUnit_list().size(); i++) {
                        if (unitLevel != null && unitLevel.equals(entity.getUnit_list().get(i).getLevel())) {
                            relationMaster = entity.getUnit_list().get(i).getRelation_master();
                            break;
                        }
                    }
                    // 重置售价（1级单位售价除以单位换算）
                    etPrice.setText(BigDecimalUtils.divRounding(entity.getSuggest_price(), relationMaster, 2).toString());
                } else {
                    // Without a positive suggested price, the level-1 unit's suggested price
                    // becomes the item price, and the field shows the current unit's own suggested
                    // price.
                    String suggestPrice = "0";
                    for (int i = 0; i < entity.getUnit_list().size(); i++) {
                        if ("1".equals(entity.getUnit_list().get(i).getLevel())) {
                            suggestPrice = entity.getUnit_list().get(i).getSuggest_price();
                            break;
                        }
                    }
                    entity.setSuggest_price(suggestPrice);
                    entity.setPrice(suggestPrice);
                    entity.setUseExternalSuggestPrice(false);
                    for (int i = 0; i < entity.getUnit_list().size(); i++) {
                        if (unitLevel != null && unitLevel.equals(entity.getUnit_list().get(i).getLevel())) {
                            etPrice.setText(entity.getUnit_list().get(i).getSuggest_price());
                            break;
                        }
                    }
                }
            } else {
                // 单位售价转换
                String priceWithUnit = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ||
                        TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed()), data.get(0).getSuggest_price()));
                etPrice.setText(priceWithUnit);
            }
            // 价格变化
            count();
            isPriceChangeListener = true;
        }
        setStockData();
    }

    /**
     * Batch-FIFO result: it copies stock limits and the unit name but leaves the price alone.
     */
    public void returnSelfFifoStockResult(GoodCommission goodStock) {
        product_history_price = goodStock.getProduct_history_price();
        entity.setMaxPackageValue(NumberUtils.toDouble(goodStock.getPackage_()));
        entity.setFirst_number(goodStock.getFirst_number());
        entity.setSecond_number(goodStock.getSecond_number());
        entity.setMaxWeight(NumberUtils.toDouble(goodStock.getWeight()));
        entity.setMetarial_info(goodStock.getMetarial_info());
        entity.setMulti_unit_name(goodStock.getMulti_unit_name());
        setStockData();
    }

    public void returnAgentFifoStockResult(GoodCommission goodStock) {
        product_history_price = goodStock.getProduct_history_price();
        // With commission open, the returned agent commission is filled in only when the field is
        // not already positive, so a value the user typed survives a refetch. With commission
        // closed the field is forced to "0".
        if (isOpenCommission) {
            if (NumberUtils.toDouble(etCommission) <= 0)
                etCommission.setText(goodStock.getCustom_CommissionWithUnit());
        } else
            etCommission.setText("0");
        entity.setMaxPackageValue(NumberUtils.toDouble(goodStock.getPackage_()));
        entity.setFirst_number(goodStock.getFirst_number());
        entity.setSecond_number(goodStock.getSecond_number());
        entity.setMaxWeight(NumberUtils.toDouble(goodStock.getWeight()));
        entity.setMetarial_info(goodStock.getMetarial_info());
        entity.setMulti_unit_name(goodStock.getMulti_unit_name());
        setStockData();
    }

    /**
     * Sets the single account and its name without touching isMultipleAccount.
     */
    public void returnDefaultAccountResult(Account account) {
        this.account = account;
        tvAccountName.setText(account.getName());
    }

    /**
     * Shows the accounts in a two-column grid. The "more" entry opens multi-account selection; any
     * other entry becomes the single account and turns multi-account mode off.
     */
    public void showAccountList(ArrayList<Account> accounts) {
        dialog_account = BottomDialogUtils.INSTANCE.showDialog(mContext, R.layout.dialog_account_selelct);
        dialog_account.setCancelable(false);
        View vgRoot = dialog_account.findViewById(R.id.vg_root);
        ImageView ivClose = vgRoot.findViewById(R.id.iv_close);
        RecyclerView rvAccount = vgRoot.findViewById(R.id.recycler_view);
        TextView tvReturn = vgRoot.findViewById(R.id.tv_return);

        AccountSelectDialogAdapter adapter = new AccountSelectDialogAdapter(accounts);
        rvAccount.setLayoutManager(new GridLayoutManager(mContext, 2));
        rvAccount.setAdapter(adapter);

        ivClose.setOnClickListener(view -> dialog_account.dismiss());
        tvReturn.setOnClickListener(view -> dialog_account.dismiss());

        dialog_account.show();
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            Account account = accounts.get(position);
            if ("more".equals(account.getAccountId())) {
                showMultipleAccountList(accounts);
            } else {
                isMultipleAccount = false;
                dialog_account.dismiss();
                this.account = account;
                tvAccountName.setText(this.account.getName());
            }
        });
        // If several accounts were already chosen, the multi-account editor opens at once on top
        // of the list, seeded with the earlier selection.
        if (isMultipleAccount) {
            showMultipleAccountList(accounts);
        }
    }

    private void showMultipleAccountList(ArrayList<Account> accounts) {
        // The amount to split is the subtotal field re-rounded with the system-wide rounding
        // settings, not the line's own rounding parameters.
        KeyboardHelper_MultipleAccount dialog = new KeyboardHelper_MultipleAccount().createDialog(
                mContext,
                accounts,
                this.account_list,
                UnitUtils.INSTANCE.getOrderTotalAmount(
                        SystemSettingsUtils.INSTANCE.getRoundingType(),
                        SystemSettingsUtils.INSTANCE.getRoundingMethod(),
                        SystemSettingsUtils.INSTANCE.getPrecision(),
                        NumberUtils.toDouble(etTotal)));
        // Confirming stores the list, switches to multi-account mode and also closes the account
        // list dialog.
        dialog.setOnClickListener(account_list -> {
            this.account_list = account_list;
            isMultipleAccount = true;
            tvAccountName.setText("多账户");
            if (dialog_account != null && dialog_account.isShowing()) {
                dialog_account.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * isForceWarn chooses between a blocking notice with one button and a question whose positive
     * button saves the order.
     */
    private void showGoodWarnDialog(boolean isForceWarn, String tips) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext).title("提示");
        if (isForceWarn) {
            builder.content(String.format("%s的销售单价低于成本预警价，请修改销售单价", tips)).positiveText("确定");
        } else {
            builder.content(String.format("%s的销售单价低于预警价，是否继续开单？", tips)).positiveText("确定").negativeText("取消").onPositive((dialog1, which) -> saveOrder());
        }
        builder.show();
    }

    private void saveOrder() {
        // The keyboard sheet is dismissed before the save request is sent; the order is built from
        // state, the item, the account choice and the customer.
        dialog.dismiss();
        presenter.saveOrder(GoodUtil.buildSalesOrder(state, entity, isMultipleAccount, account_list, account, customer));
    }

    public void showSaleOrderDialog(String sell_id, String payType, String payAmount) {
        if (onSalesOrderSuccessListener != null) {
            onSalesOrderSuccessListener.onSuccess();
        }

        // Online payment starts only for a non-zero amount, with online pay enabled and payType
        // "7" or "8". "7" is sent as pay_type "3" and "8" as "10"; every other case opens the
        // sales detail screen directly.
        if (!(NumberUtils.toDouble(payAmount) == 0d) && SystemSettingsUtils.isOnlinePay() && ("7".equals(payType) || "8".equals(payType))) {
            // 订单产生 在线支付
            SellPayParams params = new SellPayParams();
            params.setSell_id(sell_id);
            if ("7".equals(payType)) {
                params.setPay_type("3");
            } else {
                params.setPay_type("10");
            }
            presenter.sellPay(params ,payAmount, payType);
        } else {
            SalesDetailActivity.startActionForSuccess(mContext, TextUtils.isEmpty(sell_id) ? "" : sell_id);
        }
    }

    public void returnSellPayResult(SellPayEntity entity, String sell_id, String payAmount, String payType) {
        // A QR dialog opens only when the response carries a code URL; otherwise nothing follows
        // from this call.
        if (entity != null && entity.getPay_data() != null && !TextUtils.isEmpty(entity.getPay_data().getCode_url())) {
            showPayDialog(entity.getPay_data().getCode_url(), entity.getPay_id(), sell_id, payAmount, payType);
        }
    }

    private void showPayDialog(String code_url, String pay_id, String sell_id, String payAmount, String payType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_pay_wx_dialog, null);
        TextView tvPayTitle = view.findViewById(R.id.tv_pay_title);
        TextView tvPayAmount = view.findViewById(R.id.tv_pay_amount);
        ImageView imgFile = view.findViewById(R.id.iv_code);
        TextView tvPayTips = view.findViewById(R.id.tv_pay_tips);

        SpanUtil.setOneTextColorAndSize(mContext,tvPayTitle,
                String.format("向商家%s支付", SpUtils.getString("sp_company_name")), "家", "支", R.style.tvStyleFive, R.style.tvStyleSix);

        SpanUtil.setTextSizeSpan(mContext, tvPayAmount, String.format("¥%s", NumberUtils.toStringDecimal(payAmount)), "¥", 20);

        // The payment URL is rendered as a 500x500 black-on-white QR bitmap, and the image stays
        // empty if creation returns null.
        Bitmap bitmap = QRCodeUtil.createQRCodeBitmap(code_url, 500, 500, "UTF-8", "H", "1", Color.BLACK, Color.WHITE);
        if (bitmap != null) {
            imgFile.setImageBitmap(bitmap);
        }
        tvPayTips.setText(String.format("请使用%s扫一扫支付", "7".equals(payType) ? "微信" : "支付宝"));

        // The pay dialog is not cancelable. Its cancel button asks for confirmation before
        // revoking, and any dismissal disposes the polling timer.
        payDialog = DialogPlus.newDialog(mContext)
                .setContentHolder(new ViewHolder(view))
                .setGravity(Gravity.CENTER)
                .setBackgroundColorResId(mContext.getResources().getColor(R.color.color_transparent))
                .setCancelable(false)
                .setOnClickListener((dialog, view1) -> {
                    if (view1.getId() == R.id.tv_cancel) {
                        showCancelOrderDialog(sell_id);
                    }
                })
                .setOnDismissListener(dialog -> {
                    if (timer != null) {
                        timer.dispose();
                    }
                }).create();
        payDialog.show();

        queryParams = new SellPayQueryParams();
        queryParams.setPay_id(pay_id);
        queryParams.setSell_id(sell_id);

        // The first query fires immediately and then once per second on the main thread, for at
        // most 200 ticks. returnPayOrderResult gives up earlier, once realTime passes 100.
        timer = Observable
                .interval(0,1, TimeUnit.SECONDS)
                .take(200)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> sellPayQuery());
    }

    private void sellPayQuery() {
        // queryParams exists only after a pay dialog has been shown; each query carries the
        // current realTime count.
        if (queryParams != null) {
            queryParams.setTimes(realTime);
            presenter.sellPayQuery(queryParams);
        }
    }

    /**
     * Status "1" stops polling, closes the dialog and opens the success detail. Example of the
     * other branch: realTime starts at 1, so the 100th unpaid reply makes it 101 and polling stops
     * with the same navigation. A null entity is ignored.
     */
    public void returnPayOrderResult(SellPayQueryEntity entity, String sell_id) {
        if (entity != null) {
            if ("1".equals(entity.getPay_status())) {
                if (timer != null) {
                    timer.dispose();
                }
                if (payDialog != null) {
                    payDialog.dismiss();
                }
                SalesDetailActivity.startActionForSuccess(mContext, TextUtils.isEmpty(sell_id) ? "" : sell_id);
            } else {
                realTime++;
                if (realTime > 100) {
                    if (timer != null) {
                        timer.dispose();
                    }
                    if (payDialog != null) {
                        payDialog.dismiss();
                    }
                    SalesDetailActivity.startActionForSuccess(mContext, TextUtils.isEmpty(sell_id) ? "" : sell_id);
                }
            }
        }
    }

    private void showCancelOrderDialog(String sell_id) {
        new MaterialDialog.Builder(mContext)
                .title("温馨提示")
                .content("确定取消订单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive((dialog, which) -> presenter.requestRevoke(sell_id))
                .show();
    }

    /**
     * The pay dialog's dismiss listener disposes the timer, and the detail screen opens with false
     * as its flag.
     */
    public void returnRevokeOrderResult(String sell_id) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        SalesDetailActivity.startActivity(mContext, TextUtils.isEmpty(sell_id) ? "" : sell_id, false);
    }

    /**
     * Moves keyboard focus to the field with the given id if enableList holds it. It first resets
     * every box's style from limitType and auth, then gives the chosen box a red border and
     * attaches the keyboard to its EditText.
     */
    public void touch(String level) {
        boolean isTouch = false;
        for (String item : enableList) {
            if (item.equals(level)) {
                isTouch = true;
                break;
            }
        }
        if (!isTouch) {
            return;
        }
        // limitType 1 locks the unit and commission-unit selectors whatever the item holds; the
        // quantity box looks enabled only when the item has a batch or container number.
        if (limitType == 1) {
            if (TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                setEnableAttr(false);
            } else {
                setEnableAttr(true);
            }
            tvUnitNumber.setEnabled(false);
            tvUnitNumber.setGravity(Gravity.END | Gravity.BOTTOM);
            tvUnitNumber.setPadding(0, 0, 0, 0);
            tvUnitNumber.setBackgroundResource(0);
            tvUnitNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            tvUnitCommission.setEnabled(false);
            tvUnitCommission.setGravity(Gravity.END | Gravity.BOTTOM);
            tvUnitCommission.setPadding(0, 0, 0, 0);
            tvUnitCommission.setBackgroundResource(0);
            tvUnitCommission.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            // For limitType 2 only items without batch or container number get a locked quantity
            // and unit selector, and their padding is kept.
            if (limitType == 2 && TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                setEnableAttr(false);
                tvUnitNumber.setEnabled(false);
                tvUnitNumber.setGravity(Gravity.END | Gravity.BOTTOM);
                tvUnitNumber.setBackgroundResource(0);
                tvUnitNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                setEnableAttr(true);
            }
            // The commission-unit selector stays enabled only for agent-FIFO items; otherwise it
            // is styled as plain text.
            tvUnitCommission.setEnabled(TransformUtil.INSTANCE.isAgentFifo(entity.getAgent_sell_id(), entity.getIfSell()));
            if (!tvUnitCommission.isEnabled()) {
                tvUnitCommission.setEnabled(false);
                tvUnitCommission.setGravity(Gravity.END | Gravity.BOTTOM);
                tvUnitCommission.setPadding(0, 0, 0, 0);
                tvUnitCommission.setBackgroundResource(0);
                tvUnitCommission.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }

        if ("1".equals(mSaleEditAuth.getPriceAuth())) {
            vgPrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
            tvUnitPrice.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
        } else {
            vgPrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            tvPrice.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
            tvUnitPrice.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
        }
        if ("1".equals(mSaleEditAuth.getCommissionAuth())) {
            vgCommission.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            tvCommission.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
            tvUnitCommission.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
        } else {
            vgCommission.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            tvCommission.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
            tvUnitCommission.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
        }
        if (isSubTotalEnable && "1".equals(mSaleEditAuth.getAmountAuth())) {
            vgTotal.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            tvTotal.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
            tvUnitTotal.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
        } else {
            vgTotal.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            tvTotal.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
            tvUnitTotal.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
        }
        // Rebate and tax boxes have no auth check, so they always return to the normal style
        // before the chosen box is highlighted.
        vgRebatePrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
        vgTax.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
        tvRebatePrice.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
        tvTax.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
        tvUnitRebatePrice.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));

        switch (level) {
            case "1":
                vgNumber.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                keyboardHelperBase.attachTo(etNumber);
                // The change flag tells later code which value the user edited. Focusing the price
                // marks an amount change when the subtotal is enabled and a price change
                // otherwise, and ids "5" and "6" set no flag.
                entity.setPackageChange("1");
                break;
            case "2":
                vgPrice.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                keyboardHelperBase.attachTo(etPrice);
                if (isSubTotalEnable) {
                    entity.setAmountChange("1");
                } else {
                    entity.setPriceChange("1");
                }
                break;
            case "3":
                vgCommission.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                keyboardHelperBase.attachTo(etCommission);
                entity.setCommissionChange("1");
                break;
            case "4":
                vgTotal.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                keyboardHelperBase.attachTo(etTotal);
                entity.setAmountChange("1");
                break;
            case "5":
                vgRebatePrice.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                keyboardHelperBase.attachTo(etRebatePrice);
                break;
            case "6":
                vgTax.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                keyboardHelperBase.attachTo(etTax);
                break;
            default:
                break;
        }
    }

    /**
     * The quantity box looks enabled only when enable is true and package auth is "1"; otherwise
     * it gets the grey background and muted text.
     */
    private void setEnableAttr(boolean enable) {
        if (enable) {
            if ("1".equals(mSaleEditAuth.getPackageAuth())) {
                vgNumber.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tvNumber.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
                tvUnitNumber.setTextColor(mContext.getResources().getColor(R.color.color_6b7280));
            } else {
                vgNumber.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tvNumber.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
                tvUnitNumber.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
            }
        } else {
            vgNumber.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            tvNumber.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
            tvUnitNumber.setTextColor(mContext.getResources().getColor(R.color.color_9CA3AF));
        }
    }

    /**
     * Popup variant of unit selection built on a ProductMultiUnitSelectPop. It differs from
     * showMultiUnitDialog in using the item price for level "1" on plain items and dividing the
     * item price rather than the suggested price.
     */
    private void showMultiUnitPopup() {
        ProductMultiUnitSelectPop popup = new ProductMultiUnitSelectPop(mContext);
        List<ProductMultiUnitEntity> multiUnitEntities = new ArrayList<>();
        for (ProductMultiUnitItemEntity unit : entity.getUnit_list()) {
            ProductMultiUnitEntity multiUnitEntity = new ProductMultiUnitEntity();
            multiUnitEntity.setUnit_id(unit.getUnit_id());
            multiUnitEntity.setName(unit.getName());
            multiUnitEntity.setLevel(unit.getLevel());
            multiUnitEntity.setSuggest_price(unit.getSuggest_price());
            multiUnitEntity.setRelation_master(unit.getRelation_master());
            multiUnitEntities.add(multiUnitEntity);
        }
        ProductMultiUnitSelectAdapter adapter = new ProductMultiUnitSelectAdapter(multiUnitEntities);
        adapter.setSelectUnitLevel(unitLevel);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            ProductMultiUnitEntity unitEntity = (ProductMultiUnitEntity) adapter1.getItem(position);
            unitLevel = unitEntity.getLevel();
            // Changing unit clears the quantity and swaps its input filter, because level "1"
            // takes whole numbers and other levels two decimals.
            etNumber.setText(null);
            setNumberInputFilter();

            if ("1".equals(unitLevel)) {
                if (isCommissionEnable) {
                    vgCommission.setVisibility(View.VISIBLE);
                }
            } else {
                // When the commission box disappears while it has focus, focus moves to quantity
                // so the keyboard is not left on a hidden field.
                if (vgCommission.getVisibility() == View.VISIBLE) {
                    vgCommission.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(keyboardHelperBase.getTag()) && "3".equals(keyboardHelperBase.getTag())) {
                        touch("1");
                    }
                }
            }
            if (TextUtils.isEmpty(entity.getBatch_number()) && !"1".equals(entity.is_batch_sell()) &&
                    !TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell()) ) {
                if ("1".equals(unitEntity.getLevel())) {
                    etPrice.setText(entity.getPrice());
                } else {
                    etPrice.setText(unitEntity.getSuggest_price());
                }
            } else {
                // With an external suggested price the item price is divided by the new unit's
                // relation_master; otherwise the unit's own suggested price is used.
                if (entity.getUseExternalSuggestPrice()) {
                    // 添加批次带出价格设计  需要去反算规格价格
                    etPrice.setText(BigDecimalUtils.divRounding(entity.getPrice(), unitEntity.getRelation_master(), 2).toString());
                    // 板种的开单带出商品售价带出的是第一规格的方式，则需要显示批次第一规格售价/当前的规格所对应的relation_master
                } else {
                    etPrice.setText(unitEntity.getSuggest_price());
                }
            }

            tvUnitNumber.setText(unitEntity.getName());
            tvUnitPrice.setText(String.format("元/%s", unitEntity.getName()));
            tvUnitRebatePrice.setText(tvUnitPrice.getText());
            popup.dismiss();

            count();
        });
        popup.setAdapter(adapter);
        popup.show(tvUnitNumber);
    }

    /**
     * Offers commission units: "2" per package unless the item is bulk, "1" per weight unit unless
     * it is fixed multi-unit, and "3" percent in every case.
     */
    private void showCommissionUnitDialog() {
        CommonFilterSelectPop popup = new CommonFilterSelectPop(mContext);
        popup.setTitle("佣金单位");
        List<CommonFilterSelectEntity> filterSelectEntities = new ArrayList<>();
        if (!TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            CommonFilterSelectEntity entity1 = new CommonFilterSelectEntity();
            entity1.setId("2");
            entity1.setName(UnitUtils.INSTANCE.getFixedUnitSting(entity.getIfFixed(), entity.getPackage_unit_name()));
            filterSelectEntities.add(entity1);
        }
        if (!TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
            CommonFilterSelectEntity entity1 = new CommonFilterSelectEntity();
            entity1.setId("1");
            entity1.setName(String.format("/%s", SystemSettingsUtils.INSTANCE.getWeightUnit()));
            filterSelectEntities.add(entity1);
        }
        CommonFilterSelectEntity entity1 = new CommonFilterSelectEntity();
        entity1.setId("3");
        entity1.setName("%");
        filterSelectEntities.add(entity1);

        CommonFilterSelectAdapter adapter = new CommonFilterSelectAdapter(filterSelectEntities);
        adapter.setSelectId(customCommissionUnit);
        popup.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            CommonFilterSelectEntity entity2 = (CommonFilterSelectEntity) adapter1.getItem(position);
            // Picking the current unit only closes the pop. A new unit updates the label, recounts
            // the subtotal and refetches the agent commission.
            if (TextUtils.isEmpty(customCommissionUnit) || !customCommissionUnit.equals(entity2.getId())) {
                customCommissionUnit = entity2.getId();
                String name = "";
                switch (customCommissionUnit) {
                    case "1":
                        name = "/" + SystemSettingsUtils.INSTANCE.getWeightUnit();
                        break;
                    case "2":
                        name = TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ? "/" + entity.getPackage_unit_name() : "/件";
                        break;
                    case "3":
                        name = "%";
                        break;
                    default:
                }
                tvUnitCommission.setText(name);
                count();
                getStockAgentCommission();
            }
            popup.dismiss();
        });
        popup.show(tvUnitCommission);
    }

    /**
     * Lists the item's units keyed by level; the suggested price is carried in value and
     * relation_master in the phone field of the filter entity.
     */
    private void showMultiUnitDialog() {
        CommonFilterSelectPop popup = new CommonFilterSelectPop(mContext);
        popup.setTitle("单位");
        List<CommonFilterSelectEntity> filterSelectEntities = new ArrayList<>();
        for (ProductMultiUnitItemEntity unit : entity.getUnit_list()) {
            CommonFilterSelectEntity entity1 = new CommonFilterSelectEntity();
            entity1.setId(unit.getLevel());
            entity1.setName(unit.getName());
            entity1.setValue(unit.getSuggest_price());
            entity1.setPhone(unit.getRelation_master());
            filterSelectEntities.add(entity1);
        }
        CommonFilterSelectAdapter adapter = new CommonFilterSelectAdapter(filterSelectEntities);
        adapter.setSelectId(unitLevel);
        popup.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            CommonFilterSelectEntity entity2 = (CommonFilterSelectEntity) adapter1.getItem(position);
            unitLevel = entity2.getId();
            etNumber.setText(null);
            setNumberInputFilter();

            if ("1".equals(unitLevel)) {
                if (isCommissionEnable) {
                    vgCommission.setVisibility(View.VISIBLE);
                }
            } else {
                if (vgCommission.getVisibility() == View.VISIBLE) {
                    vgCommission.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(keyboardHelperBase.getTag()) && "3".equals(keyboardHelperBase.getTag())) {
                        touch("1");
                    }
                }
            }
            // Plain items, with no batch, not batch-sold and not agent, take the unit's suggested
            // price. Batch or agent items with an external suggested price divide it by
            // relation_master. Example: 120 with relation_master 12 gives 10.
            if (TextUtils.isEmpty(entity.getBatch_number()) && !"1".equals(entity.is_batch_sell()) &&
                    !TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell()) ) {
                etPrice.setText(NumberUtils.toStringDecimal(entity2.getValue()));
            } else {
                if (entity.getUseExternalSuggestPrice()) {
                    // 添加批次带出价格设计  需要去反算规格价格
                    etPrice.setText(NumberUtils.toStringDecimal(BigDecimalUtils.divRounding(entity.getSuggest_price(), entity2.getPhone(), 2).toString()));
                    // 板种的开单带出商品售价带出的是第一规格的方式，则需要显示批次第一规格售价/当前的规格所对应的relation_master
                } else {
                    etPrice.setText(NumberUtils.toStringDecimal(entity2.getValue()));
                }
            }

            tvUnitNumber.setText(entity2.getName());
            tvUnitPrice.setText(String.format("元/%s", entity2.getName()));
            tvUnitRebatePrice.setText(tvUnitPrice.getText());
            popup.dismiss();

            count();
        });
        popup.show(tvUnitNumber);
    }

    /**
     * Guards the subtotal back-solve against dividing by a zero or negative quantity.
     */
    private boolean checkTotalEnable() {
        if (NumberUtils.toDouble(etNumber.getText().toString()) <= 0) {
            showToast("使用小计功能时候，商品数量不能为0！");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Derives unit price from a typed subtotal. Example, non-agent: total 100, quantity 4,
     * commission 5 gives (100 - 20) / 4 = 20.00. Example, agent with unit "3": total 110,
     * commission 10 gives 110 / 1.1 = 100, then / 4 = 25.00. Agent unit "1" leaves the price at 0.
     */
    private void countPrice(Double total) {
        double num = NumberUtils.toDouble(etNumber);
        double com = NumberUtils.toDouble(etCommission);
        double pri = 0.00d;

        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            if ("0".equals(customCommissionUnit)) {
                pri = (total - 0.00d) / num;
            } else if ("2".equals(customCommissionUnit)) {
                pri = (total - com * num) / num;
            } else if ("3".equals(customCommissionUnit)) {
                pri = NumberUtils.toDouble(total / (1 + 0.01 * com), 2) / num;
            }
        } else {
            pri = (total - com * num) / num;
        }

        pri = NumberUtils.toDouble(pri, 2);
        etPrice.setText(NumberUtils.toString(pri, 2));
    }

    /**
     * Agent items: unit "2" gives quantity × commission, and "3" gives quantity × price ×
     * commission × 0.01 (4 × 25 × 10 % = 10); any other unit adds nothing. Non-agent items always
     * use quantity × commission.
     */
    private Double getTotalCommission() {
        final String numberString = NumberUtils.toString(etNumber);
        final String priceString = NumberUtils.toString(etPrice);
        final String commissionString = NumberUtils.toString(etCommission);

        // 代售模块
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())){
            if ("2".equals(customCommissionUnit)) {
                return NumberUtils.mul(numberString, commissionString);
            } else if ("3".equals(customCommissionUnit)) {
                return NumberUtils.mul(numberString, priceString, commissionString, "0.01");
            } else {
                return 0.00d;
            }
        } else {
            return NumberUtils.mul(numberString, commissionString);
        }
    }

    // 重算小计、返佣金额、税金、含税金额
    private void count() {
        // Example: quantity 4, price 20 and commission 5 on a level "1" unit gives 80 + 20 = 100
        // before rounding; other unit levels add no commission. The result is rounded by the
        // line's settings and formatted by precisionType.
        final String numberString = NumberUtils.toString(etNumber);
        final String priceString = NumberUtils.toString(etPrice);
        String commission = "0";
        if ("1".equals(unitLevel)) {
            commission = NumberUtils.toString(getTotalCommission());
        }

        double total = NumberUtils.add(NumberUtils.mul(numberString,priceString), commission);
        total = UnitUtils.INSTANCE.getSubTotalAmount(roundingType, roundingMethod, precision, total);

        // Writing etTotal fires its watcher, which does nothing unless the keyboard is on the
        // subtotal field.
        etTotal.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(total)));

        countRebateTaxAmount();
    }

    // 重算返佣金额和税金
    private void countRebateTaxAmount() {
        // Rebate amount is quantity × rebate price. Tax is quantity × getTaxAmount(price × rate /
        // 100), floored at zero, and the tax-inclusive amount is tax plus subtotal. Example: 4 ×
        // (25 × 6 / 100 = 1.5) gives 6, and with subtotal 100 that is 106.
        final String numberString = NumberUtils.toString(etNumber);
        final String priceString = NumberUtils.toString(etPrice);

        if (isShowRebate) {
            final String rebatePriceString = NumberUtils.toString(etRebatePrice);
            rebateAmount = NumberUtils.toStringDecimal(NumberUtils.mul(numberString, rebatePriceString));
            tvRebateAmount.setText(String.format("返佣金额：%s", rebateAmount));
        }
        if (isOpenTax) {
            final String total = NumberUtils.toString(etTotal);
            final String tax = NumberUtils.toString(etTax);
            double taxAmountDecimal = NumberUtils.mul(numberString, NumberUtils.mul(UnitUtils.INSTANCE.getTaxAmount(NumberUtils.mul(priceString, tax) / 100)));
            if (taxAmountDecimal < 0d) {
                taxAmountDecimal = 0d;
            }
            taxAmount = NumberUtils.toStringDecimal(taxAmountDecimal);
            tvTaxAmount.setText(String.format("税额：%s", taxAmount));
            amountHaveTax = NumberUtils.toStringDecimal(NumberUtils.add(taxAmount, total));
            tvTaxTotalAmount.setText(String.format("含税金额：%s", amountHaveTax));
            SpanUtil.setTextColorSpanAfter(tvTaxTotalAmount, ContextCompat.getColor(mContext, R.color.color_ed), "含税金额：");
        }
    }

    // 获取板号下拉数据 isSearch 是否是搜索 true 是 false 不是
    private void getBoardListData(boolean isSearch, String search) {
        // Requests boards for the item's container number (agent items) or batch number, flagging
        // no_batch_cancel_stock only when the shop setting is "1". The request is bound to the
        // activity's lifecycle, and a null result shows nothing.
        String no_batch_cancel_stock = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).getNo_batch_cancel_stock()) ? "1" : null;
        StockService service = new StockService();
        service.getProductBoardList(entity.getAgent_sell_id(), TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell()) ?
                entity.getContainer_no() :
                entity.getBatch_number(), warehouseId, entity.getProduct_id(), search, 1, no_batch_cancel_stock)
                .compose(ResponseTransformer.transform())
                .compose(mContext.bindUntilDestroy())
                .subscribe(new HttpObserver<List<ProductBoardEntity>>() {
                    @Override
                    protected void onSucceed(List<ProductBoardEntity> data) throws Exception {
                        if (data != null) {
                            showBoardSelectPop(isSearch, data);
                        }
                    }
                });
    }

    /**
     * A search result refills the open pop's adapter in place; otherwise a new pop opens with the
     * current board preselected. Selecting a board calls setBoardId, which refetches stock, and
     * the search box triggers another request.
     */
    private void showBoardSelectPop(boolean isSearch, List<ProductBoardEntity> data) {
        List<CommonFilterSelectEntity> list = new ArrayList<>();
        for (ProductBoardEntity entity : data) {
            CommonFilterSelectEntity entity1 = new CommonFilterSelectEntity();
            entity1.setId(entity.getId());
            entity1.setName(entity.getBoard_number());
            list.add(entity1);
        }
        if (isSearch) {
            if (boardFilterSelectAdapter != null) {
                boardFilterSelectAdapter.getData().clear();
                boardFilterSelectAdapter.getData().addAll(list);
                boardFilterSelectAdapter.notifyDataSetChanged();
            }
        } else {
            SalesBoardListSelectPop popup = new SalesBoardListSelectPop(mContext, true);
            popup.setTitle("选择板号", "搜索板号");
            boardFilterSelectAdapter = new CommonFilterSelectAdapter(list);
            boardFilterSelectAdapter.setSelectId(boardId);
            popup.setAdapter(boardFilterSelectAdapter);
            boardFilterSelectAdapter.setOnItemClickListener((adapter, view, position) -> {
                CommonFilterSelectEntity entity1 = (CommonFilterSelectEntity) adapter.getItem(position);
                setBoardId(entity1.getId(), entity1.getName());
                popup.dismiss();
            });
            popup.setOnEditorActionListener(search -> getBoardListData(true, search));
            popup.show(llSelectBoard);
        }
    }

    public void show() {
        // The system soft keyboard is hidden first so it does not cover the custom keyboard.
        KeyboardHelper_Base.hideSoftKeyboard(mContext);
        dialog.show();
    }

    private void showToast(String text) {
        ToastUtils.setCustomToast(text, "#ff0000");
    }

    /**
     * Returns a one-item list when the item's cost price needs adjusting and an empty list
     * otherwise; finish shows the adjust dialog only when the list is non-empty.
     */
    private ArrayList<GoodsItem> checkProductCostPrice() {
        ArrayList<GoodsItem> goodsItemArrayList = new ArrayList<>();
        if (GoodUtil.isAdjustCostPrice(entity.getCost_price())) {
            goodsItemArrayList.add(entity);
        }
        return goodsItemArrayList;
    }

    private void showCostPriceAdjustDialog(ArrayList<GoodsItem> data) {
        CostPriceAdjustDialog dialog = CostPriceAdjustDialog.Companion.newInstance(data);
        // Each adjusted item becomes a zero-quantity stock change whose cost price is converted
        // back with getPriceWithUnitInverse. The change is dated with the stored business date,
        // given state "0" and saved through the presenter.
        dialog.setRightListener(datas -> {
            StockChangeSaveParams stockChangeSaveParams = new StockChangeSaveParams();
            List<StockChangeProductParams> productParams = new ArrayList<>();
            for (GoodsItem item : datas) {
                StockChangeProductParams ItemProductParams = new StockChangeProductParams();
                ItemProductParams.setProduct_id(item.getProduct_id());
                ItemProductParams.setWarehouse_id(warehouseId);
                ItemProductParams.setQuantity("0");
                ItemProductParams.setCost_price(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnitInverse(TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) ||
                        TransformUtil.INSTANCE.isFixed(item.getIfFixed()), item.getCost_price_adjust())));
                productParams.add(ItemProductParams);
            }
            stockChangeSaveParams.setTdate(SpUtils.getString("sp_tdate"));
            stockChangeSaveParams.setState("0");
            stockChangeSaveParams.setProducts(productParams);
            presenter.saveStockChange(stockChangeSaveParams);
        });
        dialog.show(mContext.getSupportFragmentManager(), "dialog");
    }

    /**
     * Copies the saved cost price onto the item when product ids match, so the next finish checks
     * against the adjusted cost.
     */
    public void returnStockChangeResult(List<StockChangeProductParams> data) {
        for (StockChangeProductParams item : data) {
            if (Objects.equals(entity.getProduct_id(), item.getProduct_id())) {
                entity.setCost_price(item.getCost_price());
            }
        }
    }
}
