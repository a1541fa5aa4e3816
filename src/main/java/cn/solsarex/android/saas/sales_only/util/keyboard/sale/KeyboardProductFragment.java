/*
 * Runs the numeric-keypad panel for one line of a sale. It clones the GoodsItem it is given and
 * picks a layout and an ordered list of editable fields, based on product type, tare and
 * commission settings, and edit permissions. Each field is bound in turn to a shared
 * KeyboardHelper_Base. Edits to quantity, weight, tare, price or commission run through count(),
 * which recomputes the subtotal, average weight, rebate and tax. Typing a subtotal works the other
 * way and back-solves weight or unit price. Per-field Boolean guards are cleared around
 * programmatic setText calls so text watchers do not set each other off. Stock, board lists and
 * suggested prices come from StockService. The finished item goes to the host through
 * OnClickListener.onConfirm.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodCommission;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity;
import cn.solsarex.android.saas.sales_only.entity.SaleEditAuth;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.Stock;
import cn.solsarex.android.saas.sales_only.service.StockService;
import cn.solsarex.android.saas.sales_only.ui.module.customer.ProductHistoryPriceActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ProductRemarkDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesBoardListSelectPop;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.ui.widget.CommonFilterSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils;
import cn.solsarex.android.saas.sales_only.util.DensityUtil;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;
import cn.solsarex.android.saas.sales_only.util.NumberUtil;
import cn.solsarex.android.saas.sales_only.util.SaleEditAuthUtils;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Build this through newInstance so every argument key is present. Set the keyboard helper before
 * the view is created, because initFragment and initKeyboard only wire it when it is non-null. Set
 * the OnClickListener to receive confirm and counter events. getActivity() is cast to BaseActivity
 * for every network call, so the host activity must be one.
 */
public class KeyboardProductFragment extends Fragment {
    // 输入框位置
    private static final String POSITION_QUANTITY = "1";
    /**
     * Field keys, stored as strings, run from "1" for quantity to "8" for tax. They serve both as
     * entries of enableList, whose order decides Next navigation, and as the tag compared against
     * helper_base.getTag() in the subtotal watcher.
     */
    private static final String POSITION_WEIGHT = "2";
    private static final String POSITION_TARE = "3";
    private static final String POSITION_PRICE = "4";
    private static final String POSITION_COMMISSION = "5";
    private static final String POSITION_SUBTOTAL = "6";
    private static final String POSITION_REBATE = "7";
    private static final String POSITION_TAX = "8";
    // 用户已修改
    private static final String IS_OP_USER = "1";

    /**
     * Working copy of the sale line. onCreateView replaces this default with a clone of the "data"
     * argument, so edits reach the caller only through onConfirm. onDestroyView sets it to null,
     * which is why each network callback returns early when it is null.
     */
    private GoodsItem entity = new GoodsItem();
    private String warehouseId;
    private String roundingType;
    private String roundingMethod;
    private String precision;
    private String customId;
    /**
     * 0 applies no batch restriction. With 1 or 2, quantity, weight and tare are locked while the
     * item has neither a batch number nor a container number (see checkEnableList and touch). A
     * value of 1 also keeps the board selector hidden in setGoodData.
     */
    private int limitType;
    private Boolean is_select;
    private String boardId;
    private String boardNumber;
    private boolean isBoardWhole;
    private SaleEditAuth mSaleEditAuth;
    /**
     * One guard per input. A watcher returns at once while its guard is false, so code can write
     * into a field without setting off that field's recalculation. Callers set the guard false
     * just before a setText they want silent and restore it to true right after. Forgetting to
     * restore it leaves that field dead to user edits.
     */
    private Boolean isNumberChangeListener = true;
    private Boolean isWeightChangeListener = true;
    private Boolean isTareChangeListener = true;
    private Boolean isPriceChangeListener = true;
    private Boolean isCommissionChangeListener = true;
    private Boolean isTotalChangeListener = true;
    private Boolean isRebateChangeListener = true;
    private Boolean isTaxChangeListener = true;
    /**
     * isFirst lets onStart focus the first enabled field only on the first start. The two entry
     * flags work per watcher. The first weight or tare watcher pass that gets past its guard only
     * re-applies the multi tag from the stored counter. Every later pass hides the tag and marks
     * the multi data as changed on the entity.
     */
    boolean isFirst = true;
    boolean isFirstWeighEntry = true;
    boolean isFirstTareEntry = true;
    /**
     * Key of the field last accepted by touch(). It is forwarded through toCounter so the host
     * knows which field was active when a counter was opened.
     */
    private String touchPosition; //点击的输入框
    private KeyboardHelper_Base helper_base;
    /**
     * Read once when the fragment object is built, like the rebate and tax switches below. A
     * settings change takes effect only on a new instance.
     */
    private boolean isOpenBoard = SystemSettingsUtils.INSTANCE.isOpenBoard();
    /**
     * Ordered keys of the fields that may take focus. checkEnableList rebuilds it, and touch(),
     * getNext() and onStart() read it.
     */
    private List<String> enableList = new ArrayList<>();
    /**
     * Derived in onCreateView from roundingType and precision. It sets how many decimals et_total
     * accepts and how subtotal values are formatted through GoodUtil.getDiscountValue.
     */
    private int precisionType;//精度类型
    /**
     * Rebate input shows only when the shop setting equals "1". It is read from SpUtils when the
     * field initialiser runs.
     */
    private boolean isShowRebate = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_rebate());// 是否返佣
    private boolean isOpenTax = SystemSettingsUtils.INSTANCE.isOpenTax();// 是否开启税金
    private SalesBoardListSelectPop boardListSelectPop;
    boolean isDraftBill;

    private TextView tv_name;
    private TextView tvAverageWeight;
    private RoundTextView tvProductType;
    private TextView tvBatchInfo;
    private TextView tv_stock;
    private LinearLayout llSelectBoard;
    private TextView tvBoardLabel;
    private TextView tvBoardNumber;
    private View ll_sell_history;
    private ImageView img_product;
    private TextView tv_sell_history;
    private ViewGroup vg_weight;
    private ViewGroup vg_weight_more;
    private ViewGroup vg_tare;
    private ViewGroup vg_tare_more;
    private ViewGroup vg_commission;
    private ViewGroup vg_number;
    private ViewGroup vg_total;
    private ViewGroup vg_price;
    private ViewGroup vg_more;
    private EditText et_commission;
    private TextView tv_commission;
    private TextView tv_weight;
    private EditText et_weight;
    private EditText et_tare;
    private TextView tv_tare;
    private EditText et_number;
    private TextView tv_number;
    private EditText et_total;
    private TextView tv_total;
    private EditText et_price;
    private TextView tv_price;
    private TextView tv_unit_price;
    private TextView tv_unit_number;
    private TextView tv_unit_total;
    private TextView tv_unit_weight;
    private TextView tv_unit_tare;
    private TextView tv_unit_commission;
    private View iv_weight_more_tag;
    private View iv_tare_more_tag;
    private CommonFilterSelectAdapter boardFilterSelectAdapter;
    private LinearLayout llRebateTax;
    private ViewGroup vgRebatePrice;
    private TextView tvRebatePrice;
    private TextView tvUnitRebatePrice;
    private EditText etRebatePrice;
    private ViewGroup vgTax;
    private TextView tvTax;
    private EditText etTax;
    private RelativeLayout rlRebateTaxAmount;
    private TextView tvRebateAmount;
    private TextView tvTaxAmount;
    private TextView tvTaxTotalAmount;
    private View mTopView;
    private NestedScrollView mScrollView;

    /**
     * Feature switches computed in onCreateView. state_tare and state_commission decide which rows
     * exist. The two *_more flags decide whether the multi-weight and multi-tare buttons show.
     * state_total_amount comes from the isSubTotalEnable argument and lets the subtotal be typed
     * directly.
     */
    boolean state_tare = false;
    boolean state_weight_more = false;
    boolean state_tare_more = false;
    boolean state_commission = false;
    boolean state_total_amount = false;
    /**
     * Last computed tax, tax-inclusive and rebate amounts, held as text. setGoodData seeds them
     * from the entity, countRebateTaxAmount refreshes them, and onFinish passes them to
     * entity.init.
     */
    private String taxAmount;
    private String amountHaveTax;
    private String rebateAmount;
    private TextView tvRemark;
    private ProductRemarkDialog remarkDialog;

    /**
     * Writes a weight supplied from outside, for example a counter result, with the weight watcher
     * muted, so that watcher's multi-tag handling is skipped. Focus moves to weight first. touch()
     * ignores the move if weight is not enabled, yet the value is still written. The entity is
     * then updated and count() recomputes totals from it.
     */
    public void setWeight(String weight) {
        isWeightChangeListener = false;
        touch(POSITION_WEIGHT);
        et_weight.setText(weight);
        isWeightChangeListener = true;
        entity.setWeight(weight);
        count();
    }

    /**
     * Same sequence as setWeight, for tare: focus, silent write, entity update, then count().
     * Nothing here changes the tare multi tag; the host controls that through setTagTareVisible.
     */
    public void setTare(String tare) {
        isTareChangeListener = false;
        touch(POSITION_TARE);
        et_tare.setText(tare);
        isTareChangeListener = true;
        entity.setTare(tare);
        count();
    }

    /**
     * Stores the chosen board and refreshes its label. The stock reload passes boardChange as
     * true, which also replaces the unit price with the suggested price returned for this board
     * and recomputes the totals.
     */
    public void setBoardId(String board_id, String board_number) {
        this.boardId = board_id;
        this.boardNumber = board_number;
        tvBoardNumber.setText(boardNumber);
        updateStock(true);
    }

    public void setTagWeightVisible(boolean isVisible) {
        iv_weight_more_tag.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void setTagTareVisible(boolean isVisible) {
        iv_tare_more_tag.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Must be called before onViewCreated. initFragment uses it to size the scroll area and
     * initKeyboard registers the Next and Finish handlers on it, and both skip that work when it
     * is null.
     */
    public void setKeyboardHelper(KeyboardHelper_Base helper){
        this.helper_base = helper;
    }

    /**
     * Packs all inputs into the arguments Bundle. onCreateView reads them back under the same
     * string keys, so a key renamed here must be renamed there too. data and is_select travel
     * through putSerializable, and is_select is read back with getBoolean.
     */
    public static KeyboardProductFragment newInstance(GoodsItem data, Boolean is_select, boolean isSubTotalEnable, int limitType, String warehouseId, String roundingType,
                                                      String roundingMethod, String precision, boolean isBoardWhole, String customId) {
        KeyboardProductFragment fragment = new KeyboardProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("limitType", limitType);
        bundle.putString("warehouseId", warehouseId);
        bundle.putBoolean("isSubTotalEnable", isSubTotalEnable);
        bundle.putString("rounding_type", roundingType);
        bundle.putString("rounding_method", roundingMethod);
        bundle.putString("precision", precision);
        bundle.putSerializable("data", data);
        bundle.putSerializable("is_select", is_select);
        bundle.putSerializable("isBoardWhole", isBoardWhole);
        bundle.putString("custom_id", customId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read once into fields and the Bundle is then cleared. The edit permissions
        // are also built at this point through SaleEditAuthUtils.
        if (getArguments() != null) {
            GoodsItem data = (GoodsItem) getArguments().getSerializable("data");
            // The item is cloned so that typing never changes the caller's GoodsItem. A missing
            // "data" argument gives an empty GoodsItem instead of null.
            entity = data != null ? CloneObjectUtils.cloneObject(data) : new GoodsItem();
            mSaleEditAuth = SaleEditAuthUtils.INSTANCE.createAuth();
            warehouseId = getArguments().getString("warehouseId");
            roundingType = getArguments().getString("rounding_type");
            roundingMethod = getArguments().getString("rounding_method");
            precision = getArguments().getString("precision");
            limitType = getArguments().getInt("limitType", 0);
            is_select = getArguments().getBoolean("is_select");
            isBoardWhole = getArguments().getBoolean("isBoardWhole");
            customId = getArguments().getString("custom_id");
            state_total_amount = getArguments().getBoolean("isSubTotalEnable", false);
            getArguments().clear();
        }

        // True when the desk setting is anything but "0" (a missing value counts too) and the
        // stock setting is exactly "0". It is only passed to GoodUtil.checkDataKeyBoard when the
        // user finishes.
        isDraftBill = (!"0".equals(SpUtils.getString("sp_desk_set")) && "0".equals(SpUtils.getString("sp_stock_set")));

        // Fixed-package items never get tare, multi-tare or multi-weight. The two multi options
        // also need the matching edit permission to equal "1", and multi-tare needs plain tare
        // switched on as well.
        state_tare = SalesSettingsUtils.Companion.isOpenTare() && !entity.isFixed();//皮重
        state_tare_more = SalesSettingsUtils.Companion.isOpenTare() && SalesSettingsUtils.Companion.isOpenTareMore() && !entity.isFixed() && "1".equals(mSaleEditAuth.getTareAuth());//多皮重
        state_weight_more = SalesSettingsUtils.Companion.isOpenWeightMore() && !entity.isFixed() && "1".equals(mSaleEditAuth.getWeightAuth());//多重量
        // For agent sales, commission follows the setting alone. For other sales, bulk items never
        // show commission.
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            state_commission = SalesSettingsUtils.Companion.isOpenCommission();
        } else {
            state_commission = !TransformUtil.INSTANCE.isBulk(entity.getIfFixed()) && SalesSettingsUtils.Companion.isOpenCommission();//佣金
        }

        // The layout and the candidate field order are chosen together. Fixed items skip weight
        // and tare, and each unfixed branch adds tare and/or commission. For example, an unfixed
        // item with tare on and commission off yields quantity, weight, tare, price and subtotal,
        // plus the ..._tare_1_commission_2 layout.
        int layout = R.layout.view_keyboard_sale_fixed_tare_2_commission_2_new;
        enableList.clear();

        List<String> tempList = new ArrayList<>();
        if (entity.isFixed()) { // 定装
            if (state_commission) {
                tempList.add(POSITION_QUANTITY);
                tempList.add(POSITION_PRICE);
                tempList.add(POSITION_COMMISSION);
                tempList.add(POSITION_SUBTOTAL);

                layout = R.layout.view_keyboard_sale_fixed_tare_2_commission_1_new;
            } else {
                tempList.add(POSITION_QUANTITY);
                tempList.add(POSITION_PRICE);
                tempList.add(POSITION_SUBTOTAL);

                layout = R.layout.view_keyboard_sale_fixed_tare_2_commission_2_new;
            }
        } else { // 不定装
            if (state_tare && state_commission) {
                tempList.add(POSITION_QUANTITY);
                tempList.add(POSITION_WEIGHT);
                tempList.add(POSITION_TARE);
                tempList.add(POSITION_PRICE);
                tempList.add(POSITION_COMMISSION);
                tempList.add(POSITION_SUBTOTAL);

                layout = R.layout.view_keyboard_sale_unfixed_tare_1_commission_1_new;
            } else if (state_commission) {
                tempList.add(POSITION_QUANTITY);
                tempList.add(POSITION_WEIGHT);
                tempList.add(POSITION_PRICE);
                tempList.add(POSITION_COMMISSION);
                tempList.add(POSITION_SUBTOTAL);

                layout = R.layout.view_keyboard_sale_unfixed_tare_2_commission_1_new;
            } else if (state_tare) {
                tempList.add(POSITION_QUANTITY);
                tempList.add(POSITION_WEIGHT);
                tempList.add(POSITION_TARE);
                tempList.add(POSITION_PRICE);
                tempList.add(POSITION_SUBTOTAL);

                layout = R.layout.view_keyboard_sale_unfixed_tare_1_commission_2_new;
            } else {
                tempList.add(POSITION_QUANTITY);
                tempList.add(POSITION_WEIGHT);
                tempList.add(POSITION_PRICE);
                tempList.add(POSITION_SUBTOTAL);

                layout = R.layout.view_keyboard_sale_unfixed_tare_2_commission_2_new;
            }
        }

        // Rebate and tax are appended last, so Next reaches them after the subtotal. Both are left
        // out when the whole board is sold.
        if (isShowRebate && !isBoardWhole) {
            tempList.add(POSITION_REBATE);
        }
        if (isOpenTax && !isBoardWhole) {
            tempList.add(POSITION_TAX);
        }

        // Permission filtering happens here. Only the keys that survive can later receive keyboard
        // focus.
        checkEnableList(tempList);

        // Inflated without a parent, so layout params in the root of the layout file are not
        // applied against the container.
        View view = inflater.inflate(layout, null);

        mTopView = view.findViewById(R.id.view_title);
        mScrollView = view.findViewById(R.id.sv_view);
        img_product = view.findViewById(R.id.img_product);
        tv_name = view.findViewById(R.id.tv_name);
        tvAverageWeight = view.findViewById(R.id.tv_average_weight);
        tvProductType = view.findViewById(R.id.tv_product_type);
        tvBatchInfo = view.findViewById(R.id.tv_batch_info);
        tv_stock = view.findViewById(R.id.tv_stock);
        llSelectBoard = view.findViewById(R.id.ll_select_board);
        tvBoardLabel = view.findViewById(R.id.tv_board_label);
        tvBoardNumber = view.findViewById(R.id.tv_board_number);

        vg_number = view.findViewById(R.id.vg_number);
        vg_weight = view.findViewById(R.id.vg_weight);
        vg_tare = view.findViewById(R.id.vg_tare);
        vg_price = view.findViewById(R.id.vg_price);
        vg_commission = view.findViewById(R.id.vg_commission);
        vg_total = view.findViewById(R.id.vg_total);

        tv_number = view.findViewById(R.id.tv_number);
        tv_weight = view.findViewById(R.id.tv_weight);
        tv_tare = view.findViewById(R.id.tv_tare);
        tv_price = view.findViewById(R.id.tv_price);
        tv_commission = view.findViewById(R.id.tv_commission);
        // The commission label uses the configured name when there is one and otherwise falls back
        // to the default text.
        if (SalesSettingsUtils.Companion.getCommissionName() != null && !SalesSettingsUtils.Companion.getCommissionName().isEmpty()) {
            tv_commission.setText(SalesSettingsUtils.Companion.getCommissionName());
        } else {
            tv_commission.setText("销售佣金");
        }
        tv_total = view.findViewById(R.id.tv_total);
        et_number = view.findViewById(R.id.et_number);
        et_weight = view.findViewById(R.id.et_weight);
        et_tare = view.findViewById(R.id.et_tare);
        et_price = view.findViewById(R.id.et_price);
        et_commission = view.findViewById(R.id.et_commission);
        et_total = view.findViewById(R.id.et_total);

        tv_unit_number = view.findViewById(R.id.tv_unit_number);
        tv_unit_weight = view.findViewById(R.id.tv_unit_weight);
        tv_unit_tare = view.findViewById(R.id.tv_unit_tare);
        tv_unit_price = view.findViewById(R.id.tv_unit_price);
        tv_unit_commission = view.findViewById(R.id.tv_unit_commission);
        tv_unit_total = view.findViewById(R.id.tv_unit_total);

        vg_more = view.findViewById(R.id.vg_more);
        vg_weight_more = view.findViewById(R.id.vg_weight_more);
        vg_tare_more = view.findViewById(R.id.vg_tare_more);
        iv_weight_more_tag = view.findViewById(R.id.iv_weight_more_tag);
        iv_tare_more_tag = view.findViewById(R.id.iv_tare_more_tag);
        // The multi-weight and multi-tare tags start visible only if the item already carries
        // counter data.
        iv_weight_more_tag.setVisibility(!TextUtils.isEmpty(entity.getManyWeighCounter()) ? View.VISIBLE : View.GONE);
        iv_tare_more_tag.setVisibility(!TextUtils.isEmpty(entity.getManyTareCounter()) ? View.VISIBLE : View.GONE);

        llRebateTax = view.findViewById(R.id.ll_rebate_tax);
        vgRebatePrice = view.findViewById(R.id.vg_rebate_price);
        tvRebatePrice = view.findViewById(R.id.tv_rebate_price);
        etRebatePrice = view.findViewById(R.id.et_rebate_price);
        tvUnitRebatePrice = view.findViewById(R.id.tv_unit_rebate_price);

        vgTax = view.findViewById(R.id.vg_tax);
        tvTax = view.findViewById(R.id.tv_tax);
        etTax = view.findViewById(R.id.et_tax);

        rlRebateTaxAmount = view.findViewById(R.id.rl_rebate_tax_amount);
        tvRebateAmount = view.findViewById(R.id.tv_rebate_amount);
        tvTaxAmount = view.findViewById(R.id.tv_tax_amount);
        tvTaxTotalAmount = view.findViewById(R.id.tv_tax_total_amount);

        // The whole rebate/tax block and its amount summary appear when either feature is on and
        // the sale is not whole-board. Inside the block, each row follows only its own switch.
        llRebateTax.setVisibility((isShowRebate || isOpenTax) && !isBoardWhole ? View.VISIBLE : View.GONE);
        vgRebatePrice.setVisibility(isShowRebate ? View.VISIBLE : View.GONE);
        vgTax.setVisibility(isOpenTax ? View.VISIBLE : View.GONE);

        rlRebateTaxAmount.setVisibility((isShowRebate || isOpenTax) && !isBoardWhole ? View.VISIBLE : View.GONE);

        // Bulk items have no quantity row. checkEnableList likewise drops quantity for bulk items,
        // so it is never focusable.
        if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            vg_number.setVisibility(View.GONE);
        } else {
            vg_number.setVisibility(View.VISIBLE);
        }

        tvAverageWeight.setVisibility(SalesSettingsUtils.Companion.isAverageWeight() && TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) ? View.VISIBLE : View.GONE);

        llSelectBoard.setOnClickListener(v -> getBoardListData(false, null));

        ll_sell_history = view.findViewById(R.id.ll_sell_history);
        tv_sell_history = view.findViewById(R.id.tv_sell_history);

        // Before the history screen opens, the current board and warehouse are copied into the
        // entity. The type passed is "2" for agent or agent-FIFO items, "1" for items with a batch
        // number or batch FIFO, and "0" otherwise.
        if ("1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_history())) {
            ll_sell_history.setVisibility(View.VISIBLE);
            tv_sell_history.setOnClickListener(v -> {
                entity.setBoard_id(boardId);
                entity.setWarehouse_id(warehouseId);

                String type = "0";
                if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell()) || TransformUtil.INSTANCE.isAgentFifo(entity.getAgent_sell_id(), entity.getIfSell())) {
                    type = "2";
                } else {
                    if (!TextUtils.isEmpty(entity.getBatch_number()) || TransformUtil.INSTANCE.isBatchFifo(entity.is_batch_sell())) {
                        type = "1";
                    }
                }

                ProductHistoryPriceActivity.Companion.start(getContext(), entity, customId, type); //进入售价
            });
        } else {
            ll_sell_history.setVisibility(View.GONE);
        }

        // Each listener returns false so the touch is not consumed and the child views still get
        // it. Quantity, weight and tare ignore touches when limitType is non-zero and the item has
        // neither a batch number nor a container number. touch() also rejects any key missing from
        // enableList.
        vg_number.setOnTouchListener((v, event) -> {
            if (limitType != 0 && TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
            } else {
                touch(POSITION_QUANTITY);//数量
            }
            return false;
        });
        vg_weight.setOnTouchListener((v, event) -> {
            if (limitType != 0 && TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
            } else {
                touch(POSITION_WEIGHT);//重量
            }
            return false;
        });
        vg_tare.setOnTouchListener((v, event) -> {
            if (limitType != 0 && TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
            } else {
                touch(POSITION_TARE);//皮重
            }
            return false;
        });
        vg_price.setOnTouchListener((v, event) -> {
            touch(POSITION_PRICE);//单价
            return false;
        });
        vg_commission.setOnTouchListener((v, event) -> {
            touch(POSITION_COMMISSION);//佣金
            return false;
        });
        vg_total.setOnTouchListener((v, event) -> {
            touch(POSITION_SUBTOTAL);//总价
            return false;
        });
        vgRebatePrice.setOnTouchListener((v, event) -> {
            touch(POSITION_REBATE);//返佣单价
            return false;
        });
        vgTax.setOnTouchListener((v, event) -> {
            touch(POSITION_TAX);//税金
            return false;
        });

        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isNumberChangeListener) return;
                // For fixed items, weight is quantity times the per-package fixed weight. For
                // example, 3 packages at 2.5 gives 7.5, written with the weight watcher muted
                // before count() runs. For calibration items with tare on and a non-zero material
                // weight, quantity times that weight goes into et_tare instead. Its watcher is
                // left active, so it stores the tare and runs count().
                if (entity.isFixed()) {
                    isWeightChangeListener = false;
                    String result = NumberUtils.toString(NumberUtils.mul(NumberUtils.toString(et_number),
                            NumberUtils.toString(entity.getFixedWeightWithUnit())));
                    et_weight.setText(result);
                    isWeightChangeListener = true;
                    entity.setWeight(result);
                    count();
                } else {
                    if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) && SalesSettingsUtils.Companion.isOpenTare() &&
                            entity.getMetarial_info() != null && NumberUtils.toDouble(entity.getMetarial_info().getWeight()) != 0) {
                        et_tare.setText(NumberUtils.toStringDecimal(NumberUtils.mul(new Number[]{NumberUtils.toInt(et_number),
                                NumberUtils.toDouble(UnitUtils.INSTANCE.getWeightWithUnit(entity.getMetarial_info().getWeight()))})));
                    } else {
                        count();
                    }
                }
            }
        });

        et_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isWeightChangeListener) return;
                //当多重按钮为显示时，此时更改重量、皮重、单据则隐藏该按钮，不在显示该按钮，反之则更改也显示
                if (isFirstWeighEntry) {
                    iv_weight_more_tag.setVisibility(!TextUtils.isEmpty(entity.getManyWeighCounter()) ? View.VISIBLE : View.GONE);
                } else {
                    iv_weight_more_tag.setVisibility(View.GONE);
                    entity.setManyWeighChange(true);
                }
                isFirstWeighEntry = false;

                // Raw text goes into the entity. count() and the other calculations read weight
                // from the entity rather than from the field, so this assignment must come before
                // count().
                entity.setWeight(s.toString());
                count();
            }
        });

        et_tare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isTareChangeListener) return;
                if (isFirstTareEntry) {
                    iv_tare_more_tag.setVisibility(!TextUtils.isEmpty(entity.getManyTareCounter()) ? View.VISIBLE : View.GONE);
                } else {
                    iv_tare_more_tag.setVisibility(View.GONE);
                    entity.setManyTareChange(true);
                }
                isFirstTareEntry = false;

                entity.setTare(s.toString());
                count();
            }
        });

        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Price edits only recompute the subtotal. Back-solving from a subtotal writes the
                // price with this guard off, so it does not loop back.
                if (!isPriceChangeListener) return;
                count();
            }
        });

        et_commission.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isCommissionChangeListener) return;
                count();
            }
        });

        et_total.addTextChangedListener(new TextWatcher() {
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
                // This acts only while the keyboard tag is the subtotal key, so subtotals written
                // by count() while another field is focused never trigger back-solving. If
                // is_total_edit_enable passes, auto-weight mode (limitType 0, calibration or bulk)
                // solves for weight, and every other case solves for unit price. The solved
                // field's guard is off while it is written, so the subtotal being typed is not
                // overwritten. If the checks fail, the field is emptied silently and the cursor
                // moved to its end.
                if (!isTotalChangeListener) return;
                if (helper_base != null && !TextUtils.isEmpty(helper_base.getTag()) && POSITION_SUBTOTAL.equals(helper_base.getTag())) {
                    if (is_total_edit_enable()) {
                        if (limitType == 0 && SalesSettingsUtils.Companion.isAutoWeight() && (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isBulk(entity.getIfFixed()))) {
                            isWeightChangeListener = false;
                            countWeight(NumberUtils.toDouble(s.toString()));
                            isWeightChangeListener = true;
                        } else {
                            isPriceChangeListener = false;
                            count_price(NumberUtils.toDouble(s.toString()));
                            isPriceChangeListener = true;
                        }
                        countRebateTaxAmount();
                    } else {
                        isTotalChangeListener = false;
                        et_total.setText("");
                        et_total.setSelection(et_total.length());
                        isTotalChangeListener = true;
                    }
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
                // Rebate edits change only the rebate and tax summary, never the subtotal.
                if (!isRebateChangeListener) return;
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
                // Tax-rate edits also refresh only the rebate and tax amounts.
                if (!isTaxChangeListener) return;
                countRebateTaxAmount();
            }
        });

        // Opens the host's counter for weight (type 0) or tare (type 1). While the multi tag is
        // visible the current value goes out as null; otherwise the field's text is sent.
        vg_weight_more.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.toCounter(0, iv_weight_more_tag.getVisibility() == View.VISIBLE ? null : et_weight.getText().toString(), touchPosition);//重量
            }
        });

        vg_tare_more.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.toCounter(1, iv_tare_more_tag.getVisibility() == View.VISIBLE ? null : et_tare.getText().toString(), touchPosition);//皮重
            }
        });

        // Quantity, weight, tare, commission and price share one filter array limited to two
        // decimals. Rebate and tax reuse it further down. The subtotal instead gets a digit count
        // derived from precisionType.
        InputFilter[] twoFilter = new InputFilter[1];
        twoFilter[0] = new FloorValueFilter().setDigits(2);
        et_number.setFilters(twoFilter);
        et_weight.setFilters(twoFilter);
        et_tare.setFilters(twoFilter);
        et_commission.setFilters(twoFilter);
        et_price.setFilters(twoFilter);

        //动态精度
        precisionType = GoodUtil.getPrecisionType(roundingType, precision);
        InputFilter[] inputFilters = new InputFilter[1];
        inputFilters[0] = new FloorValueFilter().setDigits(GoodUtil.getDigits(precisionType));
        et_total.setFilters(inputFilters);

        etRebatePrice.setFilters(twoFilter);
        etTax.setFilters(twoFilter);

        tvRemark = view.findViewById(R.id.tv_remark);
        RelativeLayout rlRemark = view.findViewById(R.id.rl_remark);
        // A dialog kept from an earlier click is shown again only while it is not added. Otherwise
        // a new one is built from the entity and given a listener that stores the remark, restyles
        // tvRemark and dismisses it.
        rlRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remarkDialog != null && !remarkDialog.isAdded()) {
                    remarkDialog.show(getChildFragmentManager(), "remark");
                    return;
                }
                remarkDialog = ProductRemarkDialog.Companion.newInstance(entity);
                remarkDialog.show(getChildFragmentManager(), "remark");
                remarkDialog.setListener(new ProductRemarkDialog.OnClickListener() {
                    @Override
                    public void onConfirm(String remark) {
                        entity.setRemark(remark);
                        // A non-empty remark shows its text in the darker colour with the edit
                        // icon at the end. An empty one shows the prompt text in grey with the
                        // icon at the start.
                        if (entity.getRemark() != null && !entity.getRemark().isEmpty()) {
                            tvRemark.setText(entity.getRemark());
                            tvRemark.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_374151));
                            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_edit_flag6, 0);
                        } else {
                            tvRemark.setText("添加商品备注");
                            tvRemark.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_6b7280));
                            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_edit_flag6, 0, 0, 0);
                        }
                        remarkDialog.dismiss();
                    }
                });
            }
        });

        // The same styling is applied once at creation so that a remark already on the item is
        // visible right away.
        if (entity.getRemark() != null && !entity.getRemark().isEmpty()) {
            tvRemark.setText(entity.getRemark());
            tvRemark.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_374151));
            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_edit_flag6, 0);
        } else {
            tvRemark.setText("添加商品备注");
            tvRemark.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_6b7280));
            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_edit_flag6, 0, 0, 0);
        }
        return view;
    }

    private void checkEnableList(List<String> tempEnableList) {
        // Keeps a candidate only when its permission equals "1". Quantity also needs a non-bulk
        // item, quantity, weight and tare are dropped while isBatchTare holds, and subtotal also
        // needs state_total_amount. Rebate and tax are always kept. The input order is preserved.
        // For example, limitType 2 with no batch or container and full permissions leaves price,
        // commission, subtotal and any rebate or tax.
        enableList.clear();

        // 开启批次/货主皮重且没有批次、货主时，数量、重量、皮重不可编辑
        boolean isBatchTare = (limitType == 1 || limitType == 2)
                && (TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no()));

        for (int i = 0; i < tempEnableList.size(); i++) {
            String position = tempEnableList.get(i);
            if (POSITION_QUANTITY.equals(position) && "1".equals(mSaleEditAuth.getPackageAuth()) && !TransformUtil.INSTANCE.isBulk(entity.getIfFixed()) && !isBatchTare) {
                enableList.add(position);
            } else if (POSITION_WEIGHT.equals(position) && "1".equals(mSaleEditAuth.getWeightAuth()) && !isBatchTare) {
                enableList.add(position);
            } else if (POSITION_TARE.equals(position) && "1".equals(mSaleEditAuth.getTareAuth()) && !isBatchTare) {
                enableList.add(position);
            } else if (POSITION_PRICE.equals(position) && "1".equals(mSaleEditAuth.getPriceAuth())) {
                enableList.add(position);
            } else if (POSITION_COMMISSION.equals(position) && "1".equals(mSaleEditAuth.getCommissionAuth())) {
                enableList.add(position);
            } else if (POSITION_SUBTOTAL.equals(position) && "1".equals(mSaleEditAuth.getAmountAuth()) && state_total_amount) {
                enableList.add(position);
            } else if (POSITION_REBATE.equals(position) || POSITION_TAX.equals(position)) {
                enableList.add(position);
            }
        }
    }

    /**
     * 先往下走
     *
     * @param tag
     * @return
     */
    private String getNext(String tag) {
        // Returns the key after tag in enableList and wraps from the last back to the first. For
        // [1, 2, 4, 6] and tag "6", the result is "1". An empty list gives "", which touch() then
        // ignores.
        if (enableList.size() < 1) {
            return "";
        }

        int index = -1;
        for (int i = 0; i < enableList.size(); i++) {
            if (tag.equals(enableList.get(i))) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            if (index < enableList.size() - 1) {
                index++;
            } else {
                index = 0;
            }
        }

        return enableList.get(index);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order matters. initFragment hides rows and sets units, initKeyboard wires the
        // helper, and setGoodData fills the fields with their guards off. Only then is stock
        // requested, so the callbacks find the views ready.
        super.onViewCreated(view, savedInstanceState);
        initFragment();
        initKeyboard();
        setGoodData();

        // Batch-FIFO items ask for per-product batch stock. Every other item asks by warehouse and
        // board, with boardChange false so the loaded price is kept.
        if (TransformUtil.INSTANCE.isBatchFifo(entity.is_batch_sell())) {
            updateSelfFifoStock();
        } else {
            updateStock(false);
        }
    }

    /**
     * 初始化键盘页面
     */
    private void initFragment() {
        // Rows hide when their feature is off. The layout alone does not remove them.
        if (!state_tare) {
            vg_tare.setVisibility(View.GONE);
        }
        if (!state_commission) {
            vg_commission.setVisibility(View.GONE);
        }

        boolean isBatchTare = (limitType == 1 || limitType == 2)
                && (TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no()));

        // && binds tighter than ||, so the whole multi row hides when both options are off or when
        // isBatchTare holds. Otherwise each button follows its own flag.
        if (!state_weight_more && !state_tare_more || isBatchTare) {
            vg_more.setVisibility(View.GONE);
            vg_weight_more.setVisibility(View.GONE);
            vg_tare_more.setVisibility(View.GONE);
        } else {
            vg_more.setVisibility(View.VISIBLE);
            if (!state_weight_more) {
                vg_weight_more.setVisibility(View.GONE);
            } else {
                vg_weight_more.setVisibility(View.VISIBLE);
            }
            if (!state_tare_more) {
                vg_tare_more.setVisibility(View.GONE);
            } else {
                vg_tare_more.setVisibility(View.VISIBLE);
            }
        }
        String unit = entity.getPackage_unit_name();
        tv_unit_number.setText(unit);
        tv_unit_weight.setText(SystemSettingsUtils.INSTANCE.getWeightUnit());
        tv_unit_tare.setText(SystemSettingsUtils.INSTANCE.getWeightUnit());

        // Fixed items are priced per package unit and all others per weight unit. The rebate row
        // copies whichever unit text results.
        if (entity.isFixed()) {
            tv_unit_price.setText(String.format("元/%s", unit));
        } else {
            tv_unit_price.setText(String.format("元/%s", SystemSettingsUtils.INSTANCE.getWeightUnit()));
        }
        tvUnitRebatePrice.setText(tv_unit_price.getText());

        // Agent items take the commission unit from custom_commission_unit. "1" gives the weight
        // unit and "3" gives a percent sign. "2" keeps the package unit name for calibration or
        // fixed items and gives "件" otherwise, and any other value also gives "件". Non-agent items
        // always use "件". A percentage is shown bare; other units are prefixed by 元/.
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            switch (entity.getCustom_commission_unit()) {
                case "1":
                    unit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                    break;
                case "2":
                    if (!TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) && !TransformUtil.INSTANCE.isFixed(entity.getIfFixed())) {
                        unit = "件";
                    }

                    break;
                case "3":
                    unit = "%";

                    break;
                default:
                    unit = "件";
                    break;
            }
        } else {
            unit = "件";
        }
        if ("%".equals(unit)) {
            tv_unit_commission.setText(unit);
        } else {
            tv_unit_commission.setText(String.format("元/%s", unit));
        }

        // This is posted so that heights are read after layout. When scroll area, title and
        // keyboard together exceed the screen height minus 80dp, the scroll area is shrunk to what
        // is left. For example, with a 2000px screen, 80dp = 240px, keyboard 800, title 100 and
        // scroll 1000, the total is 1900 > 1760, so the scroll area is set to 860.
        if (helper_base != null) {
            helper_base.getKeyboardView().post(new Runnable() {
                @Override
                public void run() {
                    int screenHeight = DensityUtil.getHeight();
                    int keyboardHeight = helper_base.getKeyboardView().getHeight();
                    int topHeight = mTopView.getHeight();
                    int scrollViewHeight = mScrollView.getHeight();

                    int maxKeyboardHeight = screenHeight - DensityUtil.dip2px(getContext(), 80);

                    if (scrollViewHeight + topHeight + keyboardHeight > maxKeyboardHeight) {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
                        layoutParams.height = maxKeyboardHeight - topHeight - keyboardHeight;
                        mScrollView.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    /**
     * 键盘初始化操作
     */
    private void initKeyboard() {
        if (helper_base != null) {
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onNext() {
                    // Next moves focus to the following enabled field and wraps to the first after
                    // the last.
                    touch(getNext(helper_base.getTag()));
                }

                @Override
                public void onFinish() {
                    // Confirming is blocked while boards are on, the item needs a board and none
                    // is chosen. It is also blocked when GoodUtil.isBeyond rejects the subtotal.
                    if (isOpenBoard && ("1").equals(entity.is_board()) && TextUtils.isEmpty(boardNumber)) {
                        ToastUtils.show("请选择板号");
                    } else {
                        if (!GoodUtil.isBeyond(et_total)) {
                            ToastUtils.show("已超出数值范围！");//数值超过类型最大值
                            return;
                        }

                        // Weight and tare come from the entity; price and commission come from
                        // their fields. Without the kg setting, weight and tare are halved, a
                        // non-fixed price is doubled, and an agent per-weight commission is
                        // doubled before storing. For example, weight 10 becomes 5.0 and price 3
                        // becomes 6.0.
                        Double newWeight = NumberUtils.toDouble(entity.getWeight());
                        Double newTare = NumberUtils.toDouble(entity.getTare());
                        Double newPrice = NumberUtils.toDouble(et_price);
                        Double newCommission = NumberUtils.toDouble(et_commission);

                        if (!SystemSettingsUtils.INSTANCE.isOpenKg()) {
                            newWeight = 0.5 * newWeight;
                        }
                        if (!SystemSettingsUtils.INSTANCE.isOpenKg()) {
                            newTare = 0.5 * newTare;
                        }
                        if (!entity.isFixed()) {
                            if (!SystemSettingsUtils.INSTANCE.isOpenKg()) {
                                newPrice = 2 * newPrice;
                            }
                        }
                        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
                            if (!SystemSettingsUtils.INSTANCE.isOpenKg() && "1".equals(entity.getCustom_commission_unit())) {
                                newCommission = 2 * newCommission;
                            }
                        }

                        // An empty quantity is sent as "0" for non-fixed items. Fixed items pass
                        // the text as typed.
                        entity.init(boardId, boardNumber, TextUtils.isEmpty(et_number.getText().toString()) && !entity.isFixed() ? "0" : et_number.getText().toString(),
                                newWeight.toString(), newTare.toString(), newPrice.toString(),
                                newCommission.toString(), entity.getCustom_commission_unit(), et_total.getText().toString(),
                                etRebatePrice.getText().toString(), rebateAmount, etTax.getText().toString(), taxAmount, amountHaveTax);

                        // The listener hears only about items that pass
                        // GoodUtil.checkDataKeyBoard. On failure, weight and tare in the entity
                        // are passed through getWeightWithUnit instead.
                        if (GoodUtil.checkDataKeyBoard(entity, isDraftBill, false, limitType == 1 || limitType == 2)) {
                            if (onClickListener != null) {
                                onClickListener.onConfirm(entity);
                            }
                        } else {
                            entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnit(entity.getWeight()));
                            entity.setTare(UnitUtils.INSTANCE.getWeightWithUnit(entity.getTare()));
                        }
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
    }

    /**
     * 初始化商品相关信息
     */
    private void setGoodData() {
        // Agent items show container and owner name joined by two spaces, and other items show the
        // batch number. When there is nothing to show, the row is hidden.
        StringBuilder builder = new StringBuilder();

        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            if (!TextUtils.isEmpty(entity.getContainer_no())) {
                builder.append(entity.getContainer_no());
            }
            if (!TextUtils.isEmpty(entity.getOwner_name())) {
                if (!TextUtils.isEmpty(builder)) {
                    builder.append("  ");
                }
                builder.append(entity.getOwner_name());
            }
        } else {
            if (!TextUtils.isEmpty(entity.getBatch_number())) {
                builder.append(entity.getBatch_number());
            }
        }

        if (!TextUtils.isEmpty(builder)) {
            tvBatchInfo.setVisibility(View.VISIBLE);
            tvBatchInfo.setText(builder);
        } else {
            tvBatchInfo.setVisibility(View.GONE);
        }

        // With preview on, the image loads with a default placeholder. Tapping it opens the
        // picture previewer unless the URL is empty.
        if (SalesSettingsUtils.Companion.isShowPreview()) {
            img_product.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(entity.getImg_url())
                    .placeholderId(R.mipmap.ic_stock_image_default)
                    .errorId(R.mipmap.ic_stock_image_default)
                    .into(img_product);

            img_product.setOnClickListener(v -> {
                if (TextUtils.isEmpty(entity.getImg_url())) {
                    return;
                }
                ArrayList<LocalMedia> list = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(entity.getImg_url());
                list.add(media);
                PictureSelector.create(getActivity())
                        .openPreview()
                        .setImageEngine(GlideEngine.Companion.createGlideEngine())
                        .startActivityPreview(0, false, list);
            });
        } else {
            img_product.setVisibility(View.GONE);
        }

        String productName;
        // A level name is appended after a hyphen, as in "name-level". SpanUtil then sizes the
        // text that follows the hyphen.
        if (TextUtils.isEmpty(entity.getProduct_level_name())) {
            productName = entity.getName();
        } else {
            productName = String.format("%s-%s", entity.getName(), entity.getProduct_level_name());
        }
        tv_name.setText(productName);
        SpanUtil.setTextSizeSpanAfter(getContext(), tv_name, entity.getName(), "-", 14);

        GoodUtil.setGoodFix(getContext(), entity.getIfFixed(), tvProductType);

        // The entity's board becomes the current selection. The selector shows when boards are on,
        // limitType is not 1, and the item needs a board or already has one. Whole-board sales
        // disable it and drop the required and arrow icons.
        boardNumber = entity.getBoard_number();
        boardId = entity.getBoard_id();
        if (isOpenBoard && limitType != 1 && ("1".equals(entity.is_board()) || !TextUtils.isEmpty(boardNumber))) {
            llSelectBoard.setVisibility(View.VISIBLE);
            llSelectBoard.setEnabled(!isBoardWhole);
            tvBoardLabel.setCompoundDrawablesWithIntrinsicBounds(isBoardWhole ? null : ContextCompat.getDrawable(getActivity(), R.drawable.ic_required), null, null, null);
            tvBoardLabel.setTextColor(ContextCompat.getColor(getActivity(), isBoardWhole ? R.color.color_6b7280 : R.color.color_line_title));

            tvBoardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, isBoardWhole ? null : ContextCompat.getDrawable(getActivity(), R.mipmap.ic_arrow_right_new), null);
            tvBoardNumber.setTextColor(ContextCompat.getColor(getActivity(), isBoardWhole ? R.color.color_6b7280 : R.color.color_line_title));
            tvBoardNumber.setText(entity.getBoard_number());
        } else {
            llSelectBoard.setVisibility(View.GONE);
        }

        // Each stored value is written with its guard off, so loading never recalculates or marks
        // the multi tags as changed. A zero quantity shows as "0" only when the stored text is
        // non-empty.
        if (NumberUtils.toDouble(entity.getPackageValue()) > 0) {
            isNumberChangeListener = false;
            et_number.setText(NumberUtils.toString(entity.getPackageValue()));
            isNumberChangeListener = true;
        } else {
            if (!TextUtils.isEmpty(entity.getPackageValue()) && NumberUtils.toDouble(entity.getPackageValue()) == 0) {
                isNumberChangeListener = false;
                et_number.setText("0");
                isNumberChangeListener = true;
            }
        }

        // Both the field and entity.weight get the value from getWeightWithUnit, so later
        // calculations read weight in display units. The same holds for tare below.
        if (NumberUtils.toDouble(entity.getWeightWithUnit()) > 0) {
            isWeightChangeListener = false;
            et_weight.setText(NumberUtil.numberDeal2(entity.getWeightWithUnit()));
            entity.setWeight(entity.getWeightWithUnit());
            isWeightChangeListener = true;
        }

        if (NumberUtils.toDouble(entity.getTareWithUnit()) > 0) {
            isTareChangeListener = false;
            et_tare.setText(NumberUtil.numberDeal2(entity.getTareWithUnit()));
            entity.setTare(entity.getTareWithUnit());
            isTareChangeListener = true;
        } else {
            if (!TextUtils.isEmpty(entity.getTareWithUnit()) && NumberUtils.toDouble(entity.getTareWithUnit()) == 0) {
                isTareChangeListener = false;
                et_tare.setText("0");
                isTareChangeListener = true;
            }
        }

        // Commission and price fill only when positive, with two decimals. The subtotal fills when
        // non-zero and is formatted by precisionType.
        if (NumberUtils.toDouble(entity.getCommissionWithUnit()) > 0) {
            isCommissionChangeListener = false;
            et_commission.setText(NumberUtils.toString(entity.getCommissionWithUnit(), 2));
            isCommissionChangeListener = true;
        }

        if (NumberUtils.toDouble(entity.getPriceWithUnit()) > 0) {
            isPriceChangeListener = false;
            et_price.setText(NumberUtils.toString(entity.getPriceWithUnit(), 2));
            isPriceChangeListener = true;
        }

        if (NumberUtils.toDouble(entity.getAmount()) != 0) {
            isTotalChangeListener = false;
            et_total.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(entity.getAmount())));
            isTotalChangeListener = true;
        }

        //返佣、税金
        taxAmount = entity.getTax_amount();
        amountHaveTax = entity.getAmount_have_tax();
        rebateAmount = entity.getRebate_amount();

        if (isShowRebate) {
            if (NumberUtils.toDouble(entity.getRebate_price()) != 0) {
                isRebateChangeListener = false;
                etRebatePrice.setText(NumberUtils.toStringDecimal(entity.getRebate_price()));
                isRebateChangeListener = true;
            }
            tvRebateAmount.setText(String.format("返佣金额：%s", NumberUtils.toStringDecimal(rebateAmount)));
        }

        if (isOpenTax) {
            if (NumberUtils.toDouble(entity.getTax()) != 0) {
                isTaxChangeListener = false;
                etTax.setText(NumberUtils.toStringDecimal(entity.getTax()));
                isTaxChangeListener = true;
            }
            tvTaxAmount.setText(String.format("税额：%s", NumberUtils.toStringDecimal(taxAmount)));
            tvTaxTotalAmount.setText(String.format("含税金额：%s", NumberUtils.toStringDecimal(amountHaveTax)));

            SpanUtil.setTextColorSpanAfter(tvTaxTotalAmount, ContextCompat.getColor(getActivity(), R.color.color_ed), "含税金额：");
        }

        // The average weight is shown from the loaded values, because none of the silent writes
        // above ran count().
        countAverageWeight();
    }

    /**
     * 获取商品库存信息
     */
    private void updateStock(boolean boardChange) {
        // Only the first returned Stock is used. It sets maximum quantity and weight, material
        // info, cost price and the stock label. With boardChange, the price becomes the suggested
        // price converted for fixed or fixed-multi-unit items, and count() runs with the price
        // guard off. The history label joins the converted history price with the current price
        // unit, or shows "-" when absent.
        new StockService()
                .updateStock(entity, warehouseId, boardId)
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<List<Stock>>() {
                    @Override
                    protected void onSucceed(List<Stock> data) throws Exception {
                        // entity is null once the view is destroyed, so a late response is dropped
                        // here.
                        if (entity == null) return;
                        if (data != null && data.size() > 0) {
                            entity.setMaxPackageValue(NumberUtils.toDouble(data.get(0).getPackageValue()));
                            entity.setMaxWeight(NumberUtils.toDouble(data.get(0).getWeight()));
                            entity.setMetarial_info(data.get(0).getMetarial_info());
                            entity.setCost_price(data.get(0).getCost_price());

                            String sellStockAttr = GoodUtil.getSellStockAttr(entity.getIfFixed(), entity.getMaxPackageValue() + "", entity.getMaxWeight() + "", entity.getPackage_unit_name()).toString();
                            tv_stock.setText("库存: " + sellStockAttr);

                            if (boardChange) {
                                isPriceChangeListener = false;
                                String price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.
                                        getPriceWithUnit((TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())), data.get(0).getSuggest_price()));
                                et_price.setText(price);

                                count();
                                isPriceChangeListener = true;
                            }

                            if (data.get(0).getProduct_history_price() != null && !data.get(0).getProduct_history_price().isEmpty()) {
                                tv_sell_history.setText(String.format("%s%s", NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit((TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())), data.get(0).getProduct_history_price())), tv_unit_price.getText().toString()));
                            } else {
                                tv_sell_history.setText("-");
                            }

                        }
                    }
                });
    }

    private void updateSelfFifoStock() {
        // Works like updateStock for batch-FIFO items, using the product's batch-sell data. It
        // sets no cost price and never replaces the unit price.
        new StockService()
                .getBatchSellProduct(entity.getProduct_id(), warehouseId)
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<GoodCommission>() {
                    @Override
                    protected void onSucceed(GoodCommission data) throws Exception {
                        if (entity == null) return;
                        entity.setMaxPackageValue(NumberUtils.toDouble(data.getPackage_()));
                        entity.setMaxWeight(NumberUtils.toDouble(data.getWeight()));
                        entity.setMetarial_info(data.getMetarial_info());

                        String sellStockAttr = GoodUtil.getSellStockAttr(entity.getIfFixed(), entity.getMaxPackageValue() + "", entity.getMaxWeight() + "", entity.getPackage_unit_name()).toString();
                        tv_stock.setText("库存: " + sellStockAttr);

                        if (data.getProduct_history_price() != null && !data.getProduct_history_price().isEmpty()) {
                            tv_sell_history.setText(String.format("%s%s", NumberUtils.toStringDecimal(UnitUtils.INSTANCE.
                                            getPriceWithUnit((TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())), data.getProduct_history_price())),
                                    tv_unit_price.getText().toString()));
                        } else {
                            tv_sell_history.setText("-");
                        }
                    }
                });
    }

    /**
     * 点击item 事件处理
     *
     * @param tag
     */
    public void touch(String tag) {
        // Keys not in enableList are rejected, so locked fields never take focus. Every row is
        // then restyled first. Quantity, weight and tare follow setEnableAttr; price, commission
        // and subtotal follow permissions; rebate and tax are always normal. After that, the
        // chosen row is highlighted and attached.
        boolean enable = false;
        for (String position : enableList) {
            if (position.equals(tag)) {
                enable = true;
                break;
            }
        }
        if (!enable) return;

        if (helper_base != null) {
            touchPosition = tag;
            // The keyboard layout is reset on every touch, before the target field is attached.
            helper_base.setXml(R.xml.keyboardnumber2);
            // Both branches enable the three rows only when a batch number or a container number
            // exists. Any other limitType enables them outright.
            if (limitType == 1) {//开启批次/货主皮重并档口按转置
                if (TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                    setEnableAttr(false);
                } else {
                    setEnableAttr(true);
                }
            } else if (limitType == 2) {//开启批次/货主皮重并档口
                if (!TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no())) {
                    setEnableAttr(true);
                } else {
                    setEnableAttr(false);
                }
            } else {
                setEnableAttr(true);
            }

            if ("1".equals(mSaleEditAuth.getPriceAuth())) {
                vg_price.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_price.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_price.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_price.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_price.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_price.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }
            if ("1".equals(mSaleEditAuth.getCommissionAuth())) {
                vg_commission.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_commission.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_commission.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_commission.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_commission.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_commission.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }
            if (state_total_amount && "1".equals(mSaleEditAuth.getAmountAuth())) {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }

            vgRebatePrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            vgTax.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            tvRebatePrice.setTextColor(getResources().getColor(R.color.color_6b7280));
            tvTax.setTextColor(getResources().getColor(R.color.color_6b7280));
            tvUnitRebatePrice.setTextColor(getResources().getColor(R.color.color_6b7280));

            // Attaching sends keypad input to that EditText, and most cases mark the matching
            // change flag with IS_OP_USER ("1"). Price marks an amount change rather than a price
            // change when subtotal editing is on. Rebate and tax set no flag.
            switch (tag) {
                case POSITION_QUANTITY://数量
                    vg_number.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_number);
                    entity.setPackageChange(IS_OP_USER);
                    break;
                case POSITION_WEIGHT: //重量
                    vg_weight.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_weight);
                    entity.setWeightChange(IS_OP_USER);
                    break;
                case POSITION_TARE: //皮重
                    vg_tare.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_tare);
                    entity.setTareChange(IS_OP_USER);
                    break;
                case POSITION_PRICE: //单价
                    vg_price.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_price);
                    if (state_total_amount) {
                        entity.setAmountChange(IS_OP_USER);
                    } else {
                        entity.setPriceChange(IS_OP_USER);
                    }
                    break;
                case POSITION_COMMISSION: //佣金
                    vg_commission.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_commission);
                    entity.setCommissionChange(IS_OP_USER);
                    break;
                case POSITION_SUBTOTAL: //总价
                    vg_total.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_total);
                    entity.setAmountChange(IS_OP_USER);
                    break;
                case POSITION_REBATE: //返佣
                    vgRebatePrice.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(etRebatePrice);
                    break;
                case POSITION_TAX: //税金
                    vgTax.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(etTax);
                    break;
            }
        }
    }

    /**
     * 开启批次/货主皮重 状态
     *
     * @param is_enable
     */
    private void setEnableAttr(boolean is_enable) {
        // This is styling only. When enabled, each row follows its permission; when disabled, all
        // three are greyed. Whether a field can actually take focus is decided by enableList.
        if (is_enable) {
            if ("1".equals(mSaleEditAuth.getPackageAuth())) {
                vg_number.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_number.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_number.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_number.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_number.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_number.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }
            if ("1".equals(mSaleEditAuth.getWeightAuth())) {
                vg_weight.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_weight.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_weight.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_weight.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_weight.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_weight.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }
            if ("1".equals(mSaleEditAuth.getTareAuth())) {
                vg_tare.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_tare.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_tare.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_tare.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_tare.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_tare.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }
        } else {
            vg_number.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            vg_weight.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            vg_tare.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);

            tv_number.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_weight.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_tare.setTextColor(getResources().getColor(R.color.color_9CA3AF));

            tv_unit_number.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_unit_weight.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_unit_tare.setTextColor(getResources().getColor(R.color.color_9CA3AF));
        }
    }

    /**
     * 动态计算总价
     */
    private void count() {
        // Quantity and price are read from the fields, but weight and tare from the entity. For
        // unfixed items, price and weights go through the inverse unit helpers before multiplying.
        // For example, with weight 12, tare 2, price 3 and total commission 5, the result is (12 −
        // 2) × 3 + 5 = 35 before rounding.
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(entity.getTare());
        String price = NumberUtils.toString(et_price);
        String commission = NumberUtils.toString(getTotalCommission());

        String weightWithUnitInverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(weight);
        String tareWithUnitInverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        if (!entity.isFixed()) {
            price = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        }

        /*
         * 定装：总价 =（数量×单价）+ 总佣金
         * 散装：总价 =（净重×单价）+ 总佣金
         */
        Double total = entity.isFixed() ? NumberUtils.add(NumberUtils.mul(number, price), commission) : NumberUtils.add(NumberUtils.mul(NumberUtils.sub(weightWithUnitInverse, tareWithUnitInverse), price), commission);
        // Rounding follows roundingType, roundingMethod and precision, and the text is then
        // formatted by precisionType. The subtotal watcher stays quiet here because the subtotal
        // is not the focused field.
        total = UnitUtils.INSTANCE.getSubTotalAmount(roundingType, roundingMethod, precision, total);
        et_total.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(total)));

        // Average weight and rebate/tax depend on the same inputs, so they refresh after every
        // subtotal change.
        countAverageWeight();//均重

        countRebateTaxAmount();
    }

    /**
     * 根据总价反算单价
     *
     * @param subTotal
     */
    private void count_price(Double subTotal) {
        // Back-solves the unit price from a typed subtotal. Without the kg setting, weight and
        // tare are halved first. For agent items, commission unit "0" ignores commission, "1"
        // charges it per net weight, "2" per piece, and "3" as a percentage. Example for "3": a
        // fixed item with subtotal 110, commission 10 and 4 pieces gives 110 / 1.1 = 100, then 100
        // / 4 = 25.
        Double d_number = NumberUtils.toDouble(et_number);
        Double d_weight = NumberUtils.toDouble(entity.getWeight());
        Double d_tare = NumberUtils.toDouble(entity.getTare());
        Double d_commission = NumberUtils.toDouble(et_commission);

        if (!SystemSettingsUtils.INSTANCE.isOpenKg()) {
            d_weight = d_weight * 0.5;
        }
        if (!SystemSettingsUtils.INSTANCE.isOpenKg()) {
            d_tare = d_tare * 0.5;
        }

        Double totalCommission = 0.00;
        Double price = 0.00;

        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {//分佣
            //商品单价 = （商品总额-总佣金）÷ 数量
            if ("1".equals(entity.getCustom_commission_unit()) && !SystemSettingsUtils.INSTANCE.isOpenKg()) {
                d_commission = 2 * d_commission;
            }
            if ("0".equals(entity.getCustom_commission_unit())) {
                totalCommission = 0.00;
                if (entity.isFixed()) {
                    price = (subTotal - totalCommission) / d_number;
                } else {
                    price = (subTotal - totalCommission) / (d_weight - d_tare);
                }
            } else if ("1".equals(entity.getCustom_commission_unit())) {
                totalCommission = d_commission * (d_weight - d_tare);
                if (entity.isFixed()) {
                    price = (subTotal - totalCommission) / d_number;
                } else {
                    price = (subTotal - totalCommission) / (d_weight - d_tare);
                }
            } else if ("2".equals(entity.getCustom_commission_unit())) {
                totalCommission = d_commission * d_number;
                if (entity.isFixed()) {
                    price = (subTotal - totalCommission) / d_number;
                } else {
                    price = (subTotal - totalCommission) / (d_weight - d_tare);
                }
            } else if ("3".equals(entity.getCustom_commission_unit())) {
                if (entity.isFixed()) {
                    price = NumberUtils.toDouble(subTotal / (1 + d_commission * 0.01), 2) / d_number;
                } else {
                    price = NumberUtils.toDouble(subTotal / (1 + d_commission * 0.01), 2) / (d_weight - d_tare);
                }
            }
        } else {//普通
            //商品单价 = （总价-总佣金）÷ 数量
            totalCommission = d_commission * d_number;
            if (entity.isFixed()) {
                price = (subTotal - totalCommission) / d_number;
            } else {
                price = (subTotal - totalCommission) / (d_weight - d_tare);
            }
        }

        // The price is rounded to two decimals, then halved for unfixed items when the kg setting
        // is off, so 3.0 becomes 1.5 before it is written with the price guard off.
        price = NumberUtils.toDouble(price, 2);

        //散装按重量单位换算显示单价
        if (!entity.isFixed()) {
            if (!SystemSettingsUtils.INSTANCE.isOpenKg()) {
                price = price * 0.5;
            }
        }
        et_price.setText(NumberUtils.toString(price, 2));
    }

    /**
     * 根据总价反算重量
     * 商品重量 = （总价-总佣金）÷ 单价
     *
     * @param total
     */
    private void countWeight(double total) {
        // Solves gross weight from a typed subtotal: net = (total − commission part) / price, then
        // tare from et_tare is added back. For example, total 50, commission 1, quantity 5, price
        // 3 and tare 2 give (50 − 5) / 3 = 15, then 17. For agent units, "0" ignores commission,
        // "1" divides by price plus commission, and "3" by price × (1 + c%).
        String number = NumberUtils.toString(et_number);
        String price = NumberUtils.toString(et_price);
        String tare = NumberUtils.toString(et_tare);
        String commission = NumberUtils.toString(et_commission);

        price = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        tare = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);

        double weight = 0.00;
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {//分佣
            //商品重量 = （总价-总佣金）÷ 单价
            if ("1".equals(entity.getCustom_commission_unit()) && !SystemSettingsUtils.INSTANCE.isOpenKg()) {
                commission = NumberUtils.toString(NumberUtils.mul(commission, "2"));
            }
            if ("0".equals(entity.getCustom_commission_unit())) {
                weight = NumberUtils.div(new Number[]{total, NumberUtils.toDouble(price)});
            } else if ("1".equals(entity.getCustom_commission_unit())) {
                weight = NumberUtils.div(new Number[]{total, NumberUtils.add(price, commission)});
            } else if ("2".equals(entity.getCustom_commission_unit())) {
                weight = NumberUtils.div(NumberUtils.sub(new Number[]{total, NumberUtils.mul(commission, number)}), price);
            } else if ("3".equals(entity.getCustom_commission_unit())) {
                weight = NumberUtils.div(new Number[]{total, NumberUtils.add(price, NumberUtils.mul(price, commission, "0.01"))});
            }
        } else {//普通
            //商品重量 =（总价-总佣金）÷ 单价
            weight = NumberUtils.div(NumberUtils.sub(new Number[]{total, NumberUtils.mul(commission, number)}), price);
        }

        weight = (Double) NumberUtils.add(weight, tare);
        String weightResult = NumberUtils.toStringDecimal(weight);
        // The gross weight is converted to display units before it goes into both the entity and
        // et_weight, matching how setGoodData stores weight.
        weightResult = UnitUtils.INSTANCE.getWeightWithUnit(weightResult);

        entity.setWeight(weightResult);
        et_weight.setText(NumberUtils.toStringDecimal(weightResult));

        countAverageWeight();//均重
    }

    /**
     * 计算均重
     */
    private void countAverageWeight() {
        // Calibration items only. The result is (weight − tare) / quantity, or "0" when quantity
        // is zero. For example, 12 − 2 over 4 pieces gives 2.5 per package unit.
        if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed())) {
            String number_number = NumberUtils.toString(et_number);
            String weightResult = NumberUtils.toString(entity.getWeight());
            String tareResult = NumberUtils.toString(entity.getTare());
            String averageWeight = "0";

            if (NumberUtils.toDouble(number_number) == 0) {
                averageWeight = "0";
            } else {
                averageWeight = NumberUtils.toStringDecimal(NumberUtils.div((NumberUtils.toDouble(weightResult) - NumberUtils.toDouble(tareResult)), number_number));
            }

            String average_weight_string = String.format("均重：%s%s/%s", averageWeight, SystemSettingsUtils.INSTANCE.getWeightUnit(), entity.getPackage_unit_name());
            tvAverageWeight.setText(average_weight_string);
        }
    }

    /**
     * 计算返佣和税金
     */
    private void countRebateTaxAmount() {

        // Fixed items earn rebate as quantity × rebate price, and other items as net weight ×
        // rebate price; for example, net 10 at 0.5 gives 5. Per-unit tax is price × rate / 100 via
        // getTaxAmount, multiplied by quantity or net weight. Negative tax is clamped to 0. The
        // tax-inclusive amount is tax plus the subtotal text: a fixed item at price 20, rate 13%
        // and 3 pieces gives 7.8, and with subtotal 60 that makes 67.8.
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(entity.getTare());
        String price = NumberUtils.toString(et_price);

        String weightWithUnitInverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(weight);
        String tareWithUnitInverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        String priceWithUnitInverse = UnitUtils.INSTANCE.getPriceWithUnitInverse(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()), price);

        if (isShowRebate) {
            String rebate = NumberUtils.toString(etRebatePrice);
            String rebateWithUnitInverse = UnitUtils.INSTANCE.getPriceWithUnitInverse(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()), rebate);
            //对于定装来说:返佣金额 = 数量 *返佣单价, 对于散装来说:返佣金额 = （净重*返佣单价）
            rebateAmount = NumberUtils.toStringDecimal((Double) (TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ? NumberUtils.mul(number, rebateWithUnitInverse) : NumberUtils.mul(NumberUtils.sub(weightWithUnitInverse, tareWithUnitInverse), rebateWithUnitInverse)));
            tvRebateAmount.setText(String.format("返佣金额：%s", NumberUtils.toStringDecimal(rebateAmount)));
        }

        if (isOpenTax) {
            String unitWeightWithUnit = UnitUtils.INSTANCE.getWeightWithUnit(weightWithUnitInverse);
            String unitTareWithUnit = UnitUtils.INSTANCE.getWeightWithUnit(tareWithUnitInverse);
            String unitPriceWithUnit = UnitUtils.INSTANCE.getPriceWithUnit(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()), priceWithUnitInverse);
            String subTotal = NumberUtils.toString(et_total);
            String tax = NumberUtils.toString(etTax);

            double tax_amount = NumberUtils.mul(new Number[]{UnitUtils.INSTANCE.getTaxAmount(NumberUtils.mul(unitPriceWithUnit, tax) / 100.0)});
            //对于定装来说:税金 = 数量 * ( 单价 * 税率 ), 对于散装来说:税金 = 净重 * ( 单价 * 税率 );
            tax_amount = TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ? NumberUtils.mul(number, tax_amount) : NumberUtils.mul(new Number[]{NumberUtils.sub(unitWeightWithUnit, unitTareWithUnit), tax_amount});
            taxAmount = NumberUtils.toStringDecimal(tax_amount < 0 ? 0 : tax_amount);
            tvTaxAmount.setText(String.format("税额：%s", NumberUtils.toStringDecimal(taxAmount)));

            //含税金额 = 小计 + 税额
            amountHaveTax = NumberUtils.toStringDecimal(NumberUtils.add(taxAmount, subTotal));
            tvTaxTotalAmount.setText(String.format("含税金额：%s", amountHaveTax));

            SpanUtil.setTextColorSpanAfter(tvTaxTotalAmount, ContextCompat.getColor(getActivity(), R.color.color_ed), "含税金额：");
        }
    }

    /**
     * 判断总价编辑是否可用
     *
     * @return
     */
    private Boolean is_total_edit_enable() {
        // In auto-weight mode (limitType 0), calibration or bulk items need a positive price, and
        // fixed items need a positive quantity. Otherwise fixed items need a positive quantity and
        // other items a positive net weight from the fields. A failing check shows a red toast and
        // returns false.
        Boolean is_enable = false;
        if (limitType == 0 && SalesSettingsUtils.Companion.isAutoWeight()) {//重量或总价
            //当计价方式是智能模式或定装或智能模式
            if ((TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) && NumberUtils.toDouble(et_price.getText().toString()) <= 0) {
                //不定装: 商品单价应 > 0
                show("使用自动推算重量的时候，商品单价不能为0！");
                return is_enable;
            } else if (entity.isFixed() && NumberUtils.toDouble(et_number.getText().toString()) <= 0) {
                show("使用小计功能时候，定装商品件数不能为0！");
                return is_enable;
            }
        } else {//数量或净重
            if (entity.isFixed()) {//定装 件数 > 0
                if (NumberUtils.toDouble(et_number.getText().toString()) <= 0) {
                    show("使用小计功能时候，定装商品件数不能为0！");
                    return is_enable;
                }
            } else {
                if (NumberUtils.toDouble(et_weight.getText().toString()) - NumberUtils.toDouble(et_tare.getText().toString()) <= 0) {
                    show("使用小计功能时候，散装商品净重不能为0！");
                    return is_enable;
                }
            }
        }
        is_enable = true;
        return is_enable;
    }

    /**
     * 总佣金
     *
     * @return
     */
    private Double getTotalCommission() {
        // Agent unit "1" charges commission per net weight (doubled without kg), "2" per piece,
        // and "3" as a percentage of quantity or net weight × price; any other unit gives 0. For
        // example, fixed with "3": 4 × 25 × 10 × 0.01 = 10. Ordinary items charge per piece, so
        // quantity 5 with commission 2 gives 10.
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(entity.getTare());
        String price = NumberUtils.toString(et_price);
        String commission = NumberUtils.toString(et_commission);

        String weightWithUnitInverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(weight);
        String tareWithUnitInverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        if (!entity.isFixed()) {
            price = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        }

        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            if ("1".equals(entity.getCustom_commission_unit()) && !SystemSettingsUtils.INSTANCE.isOpenKg()) {
                commission = NumberUtils.toString(NumberUtils.mul(commission, "2"));
            }
            if ("1".equals(entity.getCustom_commission_unit())) {//元/kg
                return (Double) NumberUtils.mul(NumberUtils.sub(weightWithUnitInverse, tareWithUnitInverse), commission);
            } else if ("2".equals(entity.getCustom_commission_unit())) {//元/件
                return (Double) NumberUtils.mul(number, commission);
            } else if ("3".equals(entity.getCustom_commission_unit())) {//百分比
                if (entity.isFixed()) {
                    return (Double) NumberUtils.mul(number, price, commission, "0.01");
                } else {
                    return (Double) NumberUtils.mul(NumberUtils.sub(weightWithUnitInverse, tareWithUnitInverse), price, commission, "0.01");
                }
            } else {
                return 0.0;
            }
        } else {
            return (Double) NumberUtils.mul(number, commission);
        }
    }

    /**
     * 获取板号列表
     *
     * @param isHaveSearch
     * @param key
     */
    private void getBoardListData(final boolean isHaveSearch, String key) {

        // Agent items filter boards by container number and other items by batch number. Page 1 is
        // always requested. The last argument is "1" only when the no-batch control setting equals
        // "1", and null otherwise.
        String containerNo = null;
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            containerNo = entity.getContainer_no();
        } else {
            containerNo = entity.getBatch_number();
        }

        String isControl = SpUtils.get("sp_shop_settings", ShopSetEntity.class).getNo_batch_cancel_stock(); //是否无批次管控
        new StockService()
                .getProductBoardList(entity.getAgent_sell_id(), containerNo, warehouseId, entity.getProduct_id(), key, 1, !"1".equals(isControl) ? null : "1")
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<List<ProductBoardEntity>>() {
                    @Override
                    protected void onSucceed(List<ProductBoardEntity> data) throws Exception {
                        if (entity == null) return;
                        if (data != null) {
                            showBoardSelectPop(isHaveSearch, data);
                        }
                    }
                });
    }

    /**
     * 弹出板号选择弹窗
     *
     * @param isHaveSearch
     * @param data
     */
    private void showBoardSelectPop(boolean isHaveSearch, List<ProductBoardEntity> data) {
        // Boards are mapped to id and board number. A search call refills the existing adapter,
        // while the first call builds the popup with the current board preselected. Picking a row
        // calls setBoardId, which reloads stock and the suggested price.
        List<CommonFilterSelectEntity> mBoardList = new ArrayList<>();
        // Inside this loop the variable named entity is a board row and hides the entity field.
        for (ProductBoardEntity entity : data) {
            CommonFilterSelectEntity selectEntity = new CommonFilterSelectEntity();
            selectEntity.setId(entity.getId());
            selectEntity.setName(entity.getBoard_number());
            mBoardList.add(selectEntity);
        }
        if (isHaveSearch) {
            if (boardFilterSelectAdapter != null) {
                boardFilterSelectAdapter.getData().clear();
                boardFilterSelectAdapter.getData().addAll(mBoardList);
                boardFilterSelectAdapter.notifyDataSetChanged();
            }
        } else {
            boardListSelectPop = new SalesBoardListSelectPop(getActivity(), true);
            boardListSelectPop.setTitle("选择板号", "搜索板号");
            // 板号
            boardFilterSelectAdapter = new CommonFilterSelectAdapter(mBoardList);
            boardFilterSelectAdapter.setSelectId(boardId);
            boardListSelectPop.setAdapter(boardFilterSelectAdapter);
            boardFilterSelectAdapter.setOnItemClickListener((adapter, view, position) -> {
                CommonFilterSelectEntity entity = (CommonFilterSelectEntity) adapter.getItem(position);
                setBoardId(entity.getId(), entity.getName());

                boardListSelectPop.dismiss();
            });

            boardListSelectPop.setOnEditorActionListener(key -> getBoardListData(true, key));
            boardListSelectPop.show(llSelectBoard);
        }
    }

    @Override
    public void onStart() {
        // Only on the first start, the first enabled field takes focus. If none is enabled, every
        // row is greyed and the helper shows an empty keyboard.
        super.onStart();
        if (isFirst) {
            if (enableList.size() > 0) {
                touch(enableList.get(0));
            } else {
                vg_number.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                vg_weight.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                vg_tare.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                vg_price.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                vg_commission.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);

                helper_base.showEmptyKeyboard();
            }
        }
        isFirst = false;
    }

    private void show(String msg) {
        // Error messages use a custom red toast rather than the default ToastUtils.show.
        ToastUtils.setCustomToast(msg, "#ff0000");
    }

    /**
     * Public, so the host may assign it directly or through the setter. Every use checks it for
     * null first.
     */
    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * onConfirm receives the edited clone after validation. toCounter gets type 0 for weight or 1
     * for tare, the current value or null, and the key of the active field.
     */
    public interface OnClickListener {
        void onConfirm(GoodsItem entity);

        void toCounter(Integer type, String weighCounterValues, String position);

        void remove(GoodsItem entity);
    }

    @Override
    public void onDestroyView() {
        // Clearing the entity after the view goes makes pending network callbacks return without
        // touching released views.
        super.onDestroyView();
        if (entity != null) {
            entity = null;
        }
    }
}
