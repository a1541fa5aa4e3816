/*
 * Provides a one-product sale editor: a fragment that shows a GoodsItem's package count, gross
 * weight, tare, unit price, commission and subtotal, and drives them from a shared on-screen
 * keyboard helper. In onCreateView, sale settings and edit permissions choose one of six layouts
 * and an ordered list of editable field tags; touch() and the keyboard's next key move focus along
 * that list. Each field's TextWatcher recalculates dependent values through count(), count_price()
 * or countWeight(). Boolean guard flags mute a watcher while code writes its field, so one
 * recalculation does not start another. On finish, the entries are written into the GoodsItem,
 * validated, checked against cost-price and price-warning rules, and built into a SalesOrderParams
 * for the OnClickListener. setKeyboardHelper must be called before the view is created for
 * keyboard callbacks and focus moves to work.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_single_fifo;

import android.content.Context;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.GoodCommission;
import cn.solsarex.android.saas.sales_only.entity.GoodWarnEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.SaleEditAuth;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams;
import cn.solsarex.android.saas.sales_only.service.OrderNewService;
import cn.solsarex.android.saas.sales_only.service.StockService;
import cn.solsarex.android.saas.sales_only.ui.module.customer.ProductHistoryPriceActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CostPriceAdjustDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ProductRemarkDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.CommonFilterSelectPop;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectDialogAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.CommonFilterSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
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
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_MultipleAccount;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 编辑商品 数字键盘
 */
public class KeyboardProductSingleFragment_FIFO extends Fragment {

    /**
     * Receives the built order, counter requests for added weight or tare, and cost-price change
     * requests. It can also be set through setOnClickListener and may be null until the host sets
     * it.
     */
    public OnClickListener onClickListener;
    /**
     * The product being edited. onCreateView reads it from the arguments or the saved state. It is
     * then changed in place by the weight watchers, the remark dialog, the history click,
     * countWeight and entity.init on finish, and onSaveInstanceState writes it back.
     */
    private GoodsItem entity;
    /**
     * Shared keyboard. touch attaches it to one EditText at a time, and its getTag() value is
     * compared with field tags by the total watcher and the next key.
     */
    private KeyboardHelper_Base helper_base;
    private AlertDialog dialog_account;
    /**
     * Customer id from the arguments, passed on to the sale-history screen.
     */
    private String customId;
    /**
     * Per-field edit permissions, where "1" means editable. Both checkEnableList and the border
     * and colour styling in touch and setEnableAttr read it.
     */
    private SaleEditAuth mSaleEditAuth;

    // 数量、毛重、皮重、单价、佣金、总额
    private TextView tv_name, tvAverageWeight, tvBatchInfo;
    private RoundTextView tvProductType;
    private ImageView img_product;
    private TextView tv_stock;
    private TextView tv_customer_value;
    private TextView tv_account_value;
    private View viewOne;
    private ViewGroup vg_number;
    private ViewGroup vg_weight;
    private ViewGroup vg_tare;
    private ViewGroup vg_price;
    private ViewGroup vg_commission;
    private ViewGroup vg_total;
    private ViewGroup vg_more, vg_weight_more, vg_tare_more;
    private TextView tv_number;
    private TextView tv_weight;
    private TextView tv_tare;
    private TextView tv_price;
    private TextView tv_commission, tv_unit_commission;
    private TextView tv_total;
    private TextView tv_unit_number, tv_unit_weight, tv_unit_tare, tv_unit_price, tv_unit_total;
    private EditText et_number;
    private EditText et_weight;
    private EditText et_tare;
    private EditText et_price;
    private EditText et_commission;
    private EditText et_total;
    private View iv_weight_more_tag, iv_tare_more_tag;
    private TextView tv_weight_more, tv_tare_more;
    /**
     * Each flag is set false around a programmatic setText and true again afterwards, so the
     * matching TextWatcher returns early. Without this, filling one field from code would re-run
     * count() and overwrite the value that was just derived.
     */
    private Boolean isNumberChangeListener = true, isWeightChangeListener = true, isTareChangeListener = true;
    private Boolean isPriceChangeListener = true, isCommissionChangeListener = true, isTotalChangeListener = true;
    /**
     * Last tag accepted by touch while a keyboard helper exists. It is passed to toCounter so the
     * host knows which field had focus.
     */
    private String touchPosition;

    /**
     * Makes onStart move focus to a field only on the fragment's first start, not on every return
     * to the foreground.
     */
    boolean isFirst = true;

    /**
     * Focuses the gross-weight field first so the keyboard is attached to it, then sets the text.
     * Setting the text runs the weight watcher, which stores the weight and recounts the total. If
     * tag "2" is not editable, touch ignores the request but the text is still set.
     */
    public void setWeight(String weight) {
        touch("2");
        et_weight.setText(weight);
    }

    /**
     * Same pattern for tare: focus tag "3", then set the text, which runs the tare watcher and
     * recounts unless it is muted.
     */
    public void setTare(String tare) {
        touch("3");
        et_tare.setText(tare);
    }

    /**
     * Any typed weight change hides this tag again in the weight watcher. The tv_weight_more click
     * reads its visibility to decide whether to send the current weight or null to toCounter.
     */
    public void setTagWeightVisible(boolean visible) {
        iv_weight_more_tag.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTagTareVisible(boolean visible) {
        iv_tare_more_tag.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    //查询 客户和账户 需要的参数
    private final String orderDefault = "0", orderPrepare = "10", orderDraft = "3";
    // 子页面需要传过来的参数，底部状态
    private String state = "";
    boolean isWightChange = false, isTareChange = false;
    /**
     * Starts as an empty Customer rather than null. setCustom replaces it, and buildSalesOrder
     * receives whichever object is current.
     */
    private Customer customer = new Customer();
    /**
     * Writes to tv_customer_value, so it needs the view to have been created.
     */
    public void setCustom(Customer customer) {
        this.customer = customer;
        tv_customer_value.setText(customer.getName());
    }

    /**
     * Must run before onViewCreated: initKeyboard only registers its callbacks if a helper is
     * already set, and onStart calls showEmptyKeyboard on it without a null check.
     */
    public void setKeyboardHelper(KeyboardHelper_Base helper_base) {
        this.helper_base = helper_base;
    }

    //变量/常量
    private Account account;//默认账户
    /**
     * Ordered tags of the fields the user may edit, built by checkEnableList. touch rejects any
     * tag not listed here, and getNext cycles through the list.
     */
    private List<String> enableList = new ArrayList<>();
    /**
     * Warehouse id from the arguments. It is used for the stock and commission request, the
     * customer picker, the history screen and cost-price changes.
     */
    private String warehouseId;
    /**
     * Commission unit code. "1" means per weight unit, "2" per package unit and "3" a percent of
     * the goods value; in count_price and countWeight, "0" adds no commission.
     * showCommissionUnitDialog changes it, and onFinish overwrites it when commission is off.
     */
    private String customCommissionUnit;//商品的销售佣金单位
    /**
     * Read once when the fragment object is created, so a setting changed later does not affect an
     * open editor.
     */
    private boolean isOpenCommission = SalesSettingsUtils.Companion.isOpenCommission();//是否开启销售佣金

    /**
     * Created together with the fragment and given this fragment. Its getAccountList is called
     * when the account row is tapped.
     */
    private KeyboardProductSingleFragment_Presenter_FIFO presenter = new KeyboardProductSingleFragment_Presenter_FIFO(this);
    /**
     * Host activity, set by newInstance and refreshed in onAttach. It is used to start screens and
     * to show dialogs.
     */
    private AppCompatActivity mContext;
    /**
     * Feature switches computed in onCreateView from settings and from whether the product is
     * fixed. They choose the layout, the candidate editable tags and the rows initFragment hides.
     */
    boolean state_tare = false, state_weight_more = false, state_tare_more = false, state_commission = false, state_total_amount = false;
    /**
     * Last subtotal computed by count, after rounding. count_price uses a local variable of the
     * same name instead.
     */
    private Double total_amount = 0.0;
    /**
     * Derived from the system rounding type and precision. It sets the decimal digits allowed in
     * et_total and the format count uses for the subtotal.
     */
    private int precisionType;

    //Account
    private Boolean isMultipleAccount = false, is_requesting = false;
    /**
     * Payment split across several accounts, returned by the multiple-account dialog. onFinish and
     * buildSalesOrder rely on it only when isMultipleAccount is true.
     */
    private List<Account> account_list;

    /**
     * The activity is kept in a field, not in the bundle; onAttach sets it again if the fragment
     * is recreated by the system.
     */
    public static KeyboardProductSingleFragment_FIFO newInstance(GoodsItem entity, AppCompatActivity mContext, String warehouse_id, String id) {
        // Values go into a Bundle so the system can keep them across recreation. onCreateView
        // clears the arguments after reading, so later restores come from onSaveInstanceState.
        KeyboardProductSingleFragment_FIFO instance = new KeyboardProductSingleFragment_FIFO();
        Bundle args = new Bundle();
        args.putString("warehouseId", warehouse_id);
        args.putSerializable("data", entity);
        args.putString("custom_id", id);
        instance.mContext = mContext;
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an AppCompatActivity host replaces mContext; any other host keeps the value set in
        // newInstance.
        if (context instanceof AppCompatActivity) {
            mContext = (AppCompatActivity) context;
        }
    }

    /**
     * Reads the product, derives the state flags and order state, builds the editable tag list,
     * and inflates one of six layouts chosen by fixed, tare and commission. It then wires the
     * watchers, touch listeners, filters and remark row. Field values are filled later by
     * setGoodData, called from onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //获取启动Fragment时候传的数据（商品）
        if (getArguments() != null) {
            warehouseId = getArguments().getString("warehouseId");
            entity = (GoodsItem) getArguments().getSerializable("data");
            customId = getArguments().getString("custom_id");
            // Clearing the arguments means a recreated fragment finds entity still null here. It
            // then reads the copy stored by onSaveInstanceState just below.
            getArguments().clear();
        }
        // Falls back to the saved bundle. The code that follows dereferences entity, so a product
        // must have been found in one of the two sources.
        if (entity == null && savedInstanceState != null) {
            warehouseId = savedInstanceState.getString("warehouseId");
            entity = (GoodsItem) savedInstanceState.getSerializable("data");
            customId = savedInstanceState.getString("custom_id");
        }

        customCommissionUnit = entity.getCustom_commission_unit();
        String sp_desk_set = SpUtils.getString("sp_desk_set");
        String sp_stock_set = SpUtils.getString("sp_stock_set");

        // Fixed products never get tare, added-tare or added-weight entry, whatever the settings.
        // Added tare also needs tare itself to be switched on.
        state_tare = SalesSettingsUtils.Companion.isOpenTare() && !entity.isFixed();
        state_tare_more = SalesSettingsUtils.Companion.isOpenTare() && (SalesSettingsUtils.Companion.isOpenTareMore() && !entity.isFixed());
        state_weight_more = SalesSettingsUtils.Companion.isOpenWeightMore() && !entity.isFixed();
        // For agent-sold items, commission follows the commission setting alone. Other items also
        // lose the commission field when they are bulk.
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            state_commission = isOpenCommission;
        } else {
            state_commission = !TransformUtil.INSTANCE.isBulk(entity.getIfFixed()) && SalesSettingsUtils.Companion.isOpenCommission();
        }
        // Controls whether the subtotal may be typed. checkEnableList needs it for tag "6", and
        // the total row's touch listener needs it as well.
        state_total_amount = SalesSettingsUtils.Companion.isSubtotalsModified();

        // A desk setting of "0" gives the default state, which shows the account row and requires
        // an account. Otherwise a stock setting of "0" gives the draft state, and anything else
        // gives prepare. Example: desk "1" and stock "0" give orderDraft.
        if ("0".equals(sp_desk_set)) {
            state = orderDefault;
        } else if ("0".equals(sp_stock_set)) {
            state = orderDraft;
        } else {
            state = orderPrepare;
        }

        // Permissions are taken once here and reused for the enable list and for every restyle in
        // touch.
        mSaleEditAuth = SaleEditAuthUtils.INSTANCE.createAuth();
        //判断支持修改的属性  0不支持编辑 1支持编辑

        enableList.clear();//先把可编辑列表清空
        // Candidate tags in focus order: 1 count, 2 weight, 3 tare, 4 price, 5 commission, 6
        // total. Fixed products drop weight and tare, and tare or commission is dropped when its
        // switch is off. Example: an unfixed item with tare but no commission gives 1, 2, 3, 4, 6,
        // and layout ids follow the same four cases.
        ArrayList<String> list = new ArrayList<>();
        int layoutId;
        if (entity.isFixed()) {
            if (state_commission) {
                list.add("1");
                list.add("4");
                list.add("5");
                list.add("6");
                layoutId = R.layout.view_keyboard_sale_fixed_tare_2_commission_1_single_new_fifo;
            } else {
                list.add("1");
                list.add("4");
                list.add("6");
                layoutId = R.layout.view_keyboard_sale_fixed_tare_2_commission_2_single_new_fifo;
            }
        } else {
            if (state_tare && state_commission) {
                list.add("1");
                list.add("2");
                list.add("3");
                list.add("4");
                list.add("5");
                list.add("6");
                layoutId = R.layout.view_keyboard_sale_unfixed_tare_1_commission_1_single_new_fifo;
            } else if (state_tare) {
                list.add("1");
                list.add("2");
                list.add("3");
                list.add("4");
                list.add("6");
                layoutId = R.layout.view_keyboard_sale_unfixed_tare_1_commission_2_single_new_fifo;
            } else if (state_commission) {
                list.add("1");
                list.add("2");
                list.add("4");
                list.add("5");
                list.add("6");
                layoutId = R.layout.view_keyboard_sale_unfixed_tare_2_commission_1_single_new_fifo;
            } else {
                list.add("1");
                list.add("2");
                list.add("4");
                list.add("6");
                layoutId = R.layout.view_keyboard_sale_unfixed_tare_2_commission_2_single_new_fifo;
            }
        }

        // Filters the candidates by permission while keeping their order. The first surviving tag
        // is the field onStart focuses.
        checkEnableList(list);

        View fragmentView = inflater.inflate(layoutId, null);
        tv_name = fragmentView.findViewById(R.id.tv_name);
        tvAverageWeight = fragmentView.findViewById(R.id.tv_average_weight);
        tvProductType = fragmentView.findViewById(R.id.tv_product_type);
        tvBatchInfo = fragmentView.findViewById(R.id.tv_batch_info);
        img_product = fragmentView.findViewById(R.id.img_product);
        tv_stock = fragmentView.findViewById(R.id.tv_stock);
        tv_customer_value = fragmentView.findViewById(R.id.tv_customer_value);
        tv_account_value = fragmentView.findViewById(R.id.tv_account_value);
        viewOne = fragmentView.findViewById(R.id.viewOne);
        vg_number = fragmentView.findViewById(R.id.vg_number);
        vg_weight = fragmentView.findViewById(R.id.vg_weight);
        vg_tare = fragmentView.findViewById(R.id.vg_tare);
        vg_price = fragmentView.findViewById(R.id.vg_price);
        vg_commission = fragmentView.findViewById(R.id.vg_commission);
        vg_total = fragmentView.findViewById(R.id.vg_total);
        tv_number = fragmentView.findViewById(R.id.tv_number);
        tv_weight = fragmentView.findViewById(R.id.tv_weight);
        tv_tare = fragmentView.findViewById(R.id.tv_tare);
        tv_price = fragmentView.findViewById(R.id.tv_price);
        tv_commission = fragmentView.findViewById(R.id.tv_commission);
        // A configured commission name replaces the label; a null or empty name falls back to the
        // built-in text.
        if (SalesSettingsUtils.Companion.getCommissionName() != null && !SalesSettingsUtils.Companion.getCommissionName().isEmpty()) {
            tv_commission.setText(SalesSettingsUtils.Companion.getCommissionName());
        } else {
            tv_commission.setText("销售佣金");
        }

        tv_total = fragmentView.findViewById(R.id.tv_total);
        et_number = fragmentView.findViewById(R.id.et_number);
        et_weight = fragmentView.findViewById(R.id.et_weight);
        et_tare = fragmentView.findViewById(R.id.et_tare);
        et_price = fragmentView.findViewById(R.id.et_price);
        et_commission = fragmentView.findViewById(R.id.et_commission);
        et_total = fragmentView.findViewById(R.id.et_total);
        tv_unit_number = fragmentView.findViewById(R.id.tv_unit_number);
        tv_unit_weight = fragmentView.findViewById(R.id.tv_unit_weight);
        tv_unit_tare = fragmentView.findViewById(R.id.tv_unit_tare);
        tv_unit_price = fragmentView.findViewById(R.id.tv_unit_price);
        tv_unit_commission = fragmentView.findViewById(R.id.tv_unit_commission);
        tv_unit_total = fragmentView.findViewById(R.id.tv_unit_total);
        vg_more = fragmentView.findViewById(R.id.vg_more);
        vg_weight_more = fragmentView.findViewById(R.id.vg_weight_more);
        vg_tare_more = fragmentView.findViewById(R.id.vg_tare_more);
        tv_weight_more = fragmentView.findViewById(R.id.tv_weight_more);
        tv_tare_more = fragmentView.findViewById(R.id.tv_tare_more);
        iv_weight_more_tag = fragmentView.findViewById(R.id.iv_weight_more_tag);
        iv_tare_more_tag = fragmentView.findViewById(R.id.iv_tare_more_tag);

        //定装散的状态
        if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            vg_number.setVisibility(View.GONE);
        } else {
            vg_number.setVisibility(View.VISIBLE);
        }

        // The average-weight line appears only for calibrated items and only when the
        // average-weight setting is on. countAverageWeight fills it.
        boolean isAverageWeight = SalesSettingsUtils.Companion.isAverageWeight() && TransformUtil.INSTANCE.isCalibration(entity.getIfFixed());
        tvAverageWeight.setVisibility(isAverageWeight ? View.VISIBLE : View.GONE);


        //根据order_type的不同，是否显示收款账户！（现款）
        viewOne.setVisibility(state.equals(orderDefault) ? View.VISIBLE : View.GONE);

        //现款时显示账户视图
        tv_account_value.setVisibility(state.equals(orderDefault) ? View.VISIBLE : View.GONE);

        //佣金单位的选择
        tv_unit_commission.setOnClickListener(v -> showCommissionUnitDialog());

        //历史售价
        ll_sell_history = fragmentView.findViewById(R.id.ll_sell_history);
        tv_sell_history = fragmentView.findViewById(R.id.tv_sell_history);
        // Clears the board id and sets the warehouse on the shared product before opening the
        // history screen. These changes stay on the product that is later confirmed.
        tv_sell_history.setOnClickListener(v -> {
            //调用历史售价
            entity.setBoard_id("");
            entity.setWarehouse_id(warehouseId);
            ProductHistoryPriceActivity.Companion.start(mContext, entity, customId, "2");
        });
        // The history row is shown only when the stored shop settings flag it with "1".
        if ("1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_history())) {
            ll_sell_history.setVisibility(View.VISIBLE);
        } else {
            ll_sell_history.setVisibility(View.GONE);
        }

        // Every touch listener returns false, so the EditText still receives the event. touch()
        // moves keyboard focus only for tags present in enableList.
        vg_number.setOnTouchListener((v, event) -> {
            touch("1");
            return false;
        });
        vg_weight.setOnTouchListener((v, event) -> {
            touch("2");
            return false;
        });
        vg_tare.setOnTouchListener((v, event) -> {
            touch("3");
            return false;
        });
        vg_price.setOnTouchListener((v, event) -> {
            touch("4");
            return false;
        });
        vg_commission.setOnTouchListener((v, event) -> {
            touch("5");
            return false;
        });
        // The total row asks for focus only when subtotal editing is on. touch would reject tag
        // "6" anyway if checkEnableList left it out.
        vg_total.setOnTouchListener((v, event) -> {
            if (state_total_amount) {
                touch("6");
            }
            return false;
        });

        //监听输入框数值变化
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isNumberChangeListener) {
                    return;
                }

                // For fixed products the weight is derived: count times the fixed weight (in
                // display units) goes into et_weight with its watcher muted. The result is stored
                // on the product in base units, then the total is recounted. Example: 3 packages
                // of fixed weight 20 write 60.
                if (entity.isFixed()) {
                    isWeightChangeListener = false;
                    String weightValue = NumberUtils.toString(NumberUtils.mul(NumberUtils.toString(et_number), NumberUtils.toString(entity.getFixedWeightWithUnit())));
                    et_weight.setText(weightValue);
                    isWeightChangeListener = true;
                    entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnitInverse(weightValue));
                    count();
                } else if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) && SalesSettingsUtils.Companion.isOpenTare() && entity.getMetarial_info() != null && NumberUtils.toDouble(entity.getMetarial_info().getWeight()) != 0){
                    et_tare.setText(NumberUtils.toStringDecimal(NumberUtils.mul(new Number[]{NumberUtils.toInt(et_number), NumberUtils.toDouble(UnitUtils.INSTANCE.getWeightWithUnit(entity.getMetarial_info().getWeight()))})));
                } else {
                    count();
                }
            }
        });

        // A typed gross weight hides the added-weight tag and is stored on the product in base
        // units. count() reads the weight from the product rather than from et_weight, so the
        // store must happen before the recount.
        et_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isWeightChangeListener) {
                    return;
                }

                isWightChange = true;
                iv_weight_more_tag.setVisibility(View.GONE);
                entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnitInverse(s.toString()));
                count();

            }
        });

        // A typed tare hides the added-tare tag. count() reads tare straight from et_tare and
        // converts it itself, so nothing is stored on the product here.
        et_tare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isTareChangeListener) {
                    return;
                }

                isTareChange = true;
                iv_tare_more_tag.setVisibility(View.GONE);
                count();
            }
        });

        // Price and commission edits only recount the subtotal, unless code has muted their
        // watchers while writing a derived value.
        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isPriceChangeListener) {
                    return;
                }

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
                if (!isCommissionChangeListener) {
                    return;
                }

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
                if (!isTotalChangeListener) {
                    return;
                }

                // Reacts only while the keyboard's tag is "6". Totals written by count() while
                // another field has focus therefore do not trigger a back-calculation that would
                // rewrite that field.
                if (helper_base == null || TextUtils.isEmpty(helper_base.getTag()) || !"6".equals(helper_base.getTag())) {
                    return;
                }

                // With auto weight on for calibrated or bulk items, a typed total back-solves the
                // gross weight; otherwise it back-solves the unit price. The target field's
                // watcher is muted so the total is not recomputed. If is_total_edit_enable fails,
                // the total field is emptied with its own watcher muted.
                if (is_total_edit_enable()) {
                    if (SalesSettingsUtils.Companion.isAutoWeight() && (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isBulk(entity.getIfFixed()))) {
                        isWeightChangeListener = false;
                        countWeight(NumberUtils.toDouble(s.toString()));
                        isWeightChangeListener = true;
                    } else {
                        isPriceChangeListener = false;
                        count_price(NumberUtils.toDouble(s.toString()));
                        isPriceChangeListener = true;
                    }
                } else {
                    isTotalChangeListener = false;
                    et_total.setText("");
                    et_total.setSelection(et_total.length());
                    isTotalChangeListener = true;
                }
            }
        });

        /**
         * 客户和收款账户
         */

        tv_customer_value.setOnClickListener(v -> CustomerListActivity.Companion.start(mContext, true, warehouseId));


        // Fast repeated taps are ignored. is_requesting marks a pending account fetch until
        // showAccountList clears it.
        tv_account_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickUtils.isFastDoubleClick(R.id.tv_account_value)) {
                    is_requesting = true;
                    presenter.getAccountList();
                }
            }
        });
        // Asks the host for added-weight entry with type 0. The current text is sent only when the
        // tag is hidden, so a visible tag sends null, along with the focused tag.
        tv_weight_more.setOnClickListener(v -> {
            if (onClickListener != null) {
                int i = iv_weight_more_tag.getVisibility() == View.VISIBLE ? 0 : 1;
                onClickListener.toCounter(0, i == 0 ? null : et_weight.getText().toString(), touchPosition);
            }
        });
        // Same for tare with type 1: null while the added-tare tag is visible, otherwise the
        // current tare text.
        tv_tare_more.setOnClickListener(v -> {
            if (onClickListener != null) {
                int i = iv_tare_more_tag.getVisibility() == View.VISIBLE ? 0 : 1;
                onClickListener.toCounter(1, i == 0 ? null : et_tare.getText().toString(), touchPosition);
            }
        });

        // One filter instance is shared by five fields and limits each to two decimal places.
        InputFilter[] inputFilter = new InputFilter[]{new FloorValueFilter().setDigits(2)};
        //数量、毛重、皮重、佣金、单价设置两位小数
        et_number.setFilters(inputFilter);
        et_weight.setFilters(inputFilter);
        et_tare.setFilters(inputFilter);
        et_commission.setFilters(inputFilter);
        et_price.setFilters(inputFilter);
        //总金额根据设置小数点位数
        precisionType = GoodUtil.getPrecisionType(SystemSettingsUtils.INSTANCE.getRoundingType(), SystemSettingsUtils.INSTANCE.getPrecision());
        InputFilter[] inputFilter1 = new InputFilter[]{new FloorValueFilter().setDigits(GoodUtil.getDigits(precisionType))};
        et_total.setFilters(inputFilter1);

        tvRemark = fragmentView.findViewById(R.id.tv_remark);
        RelativeLayout rlRemark = fragmentView.findViewById(R.id.rl_remark);
        rlRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog, with its confirm listener, is created when none exists or the
                // previous one is still added. Otherwise the existing dialog is shown again and
                // keeps the listener set when it was made.
                if (remarkDialog == null || remarkDialog.isAdded()) {
                    remarkDialog = ProductRemarkDialog.Companion.newInstance(entity);
                } else {
                    remarkDialog.show(getChildFragmentManager(), "remark");
                    return;
                }
                remarkDialog.show(getChildFragmentManager(), "remark");
                remarkDialog.setListener(new ProductRemarkDialog.OnClickListener() {
                    @Override
                    public void onConfirm(String remark) {
                        entity.setRemark(remark);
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
        // The initial remark display uses the same two styles as the confirm handler: remark text
        // with the icon on the right, or the placeholder with the icon on the left.
        if (entity.getRemark() != null && !entity.getRemark().isEmpty()) {
            tvRemark.setText(entity.getRemark());
            tvRemark.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_374151));
            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_edit_flag6, 0);
        } else {
            tvRemark.setText("添加商品备注");
            tvRemark.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_6b7280));
            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_edit_flag6, 0, 0, 0);
        }

        return fragmentView;
    }

    /**
     * Stores the current product, including edits made so far, so onCreateView can restore it
     * after the arguments have been cleared.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("warehouseId", warehouseId);
        outState.putSerializable("data", entity);
        outState.putString("custom_id", customId);
    }

    /**
     * Keeps the candidate tags whose permission is "1", in their original order. Tag "1" also
     * needs a non-bulk product, and tag "6" needs subtotal editing on. Example: candidates 1, 2,
     * 4, 6 with only weight and price permitted give 2, 4.
     */
    private void checkEnableList(ArrayList<String> list) {
        enableList.clear();
        for (int i = 0; i < list.size(); i++) {
            String data = list.get(i);
            if ("1".equals(data) && "1".equals(mSaleEditAuth.getPackageAuth()) && !TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
                enableList.add(data);
            } else if ("2".equals(data) && "1".equals(mSaleEditAuth.getWeightAuth())) {
                enableList.add(data);
            } else if ("3".equals(data) && "1".equals(mSaleEditAuth.getTareAuth())) {
                enableList.add(data);
            } else if ("4".equals(data) && "1".equals(mSaleEditAuth.getPriceAuth())) {
                enableList.add(data);
            } else if ("5".equals(data) && "1".equals(mSaleEditAuth.getCommissionAuth())) {
                enableList.add(data);
            } else if ("6".equals(data) && "1".equals(mSaleEditAuth.getAmountAuth()) && state_total_amount) {
                enableList.add(data);
            }
        }
    }

    /**
     * Returns the tag after the given one in enableList, wrapping to the first. An unknown tag
     * also gives the first, and an empty list gives "", which touch then ignores. Example: list 1,
     * 2, 4 and tag 4 give 1.
     */
    private String getNext(String tag) {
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
                index = index + 1;
            } else {
                index = 0;
            }
        } else {
            index = 0;
        }
        return enableList.get(index);
    }

    /**
     * Order matters. initFragment sets rows and unit labels, initKeyboard registers the keyboard
     * callbacks, and setGoodData fills fields with watchers mostly muted. Agent items then fetch
     * commission and stock, and the default account is requested for every item.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragment();
        initKeyboard();
        setGoodData();

        if (entity.isAgent()) {
            Load();
        }

        getDefaultAccount();
    }

    //获取代卖佣金及库存
    public void Load() {
        new StockService().getStockAgentCommission(entity.getOwner_id(), entity.getProduct_id(), warehouseId, isOpenCommission ? customCommissionUnit : null)
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<GoodCommission>() {
                    @Override
                    protected void onSucceed(GoodCommission entity) throws Exception {
                        // Writing et_commission here goes through its watcher, so the subtotal is
                        // recounted with the fetched value.
                        if (isOpenCommission) {
                            et_commission.setText(entity.getCustom_CommissionWithUnit());
                        } else {
                            et_commission.setText("0");
                        }

                        // The response parameter shadows the field name, so the fragment's product
                        // is reached through the outer this.
                        KeyboardProductSingleFragment_FIFO.this.entity.setMaxPackageValue(NumberUtils.toDouble(entity.getPackage_()));
                        KeyboardProductSingleFragment_FIFO.this.entity.setMaxWeight(NumberUtils.toDouble(entity.getWeight()));
                        tv_stock.setText(String.format("库存: %s", GoodUtil.getSellStockAttr(KeyboardProductSingleFragment_FIFO.this.entity.getIfFixed(), KeyboardProductSingleFragment_FIFO.this.entity.getMaxPackageValue() + "", KeyboardProductSingleFragment_FIFO.this.entity.getMaxWeight() + "", KeyboardProductSingleFragment_FIFO.this.entity.getPackage_unit_name())));
                        if (entity.getProduct_history_price() != null && !entity.getProduct_history_price().isEmpty()) {
                            tv_sell_history.setText(String.format("%s%s",
                                    NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(
                                            (TransformUtil.INSTANCE.isFixed(KeyboardProductSingleFragment_FIFO.this.entity.getIfFixed()) || (TransformUtil.INSTANCE.isFixedMultiUnit(KeyboardProductSingleFragment_FIFO.this.entity.getIfFixed()))), entity.getProduct_history_price()
                                    )), tv_unit_price.getText().toString()));
                        } else {
                            tv_sell_history.setText("-");
                        }
                    }
                });
    }

    /**
     * Requests the default receiving account, bound to the host BaseActivity. A null response
     * leaves any account already chosen untouched.
     */
    private void getDefaultAccount() {
        //获取账户
        new OrderNewService().getDefaultAccount()
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<Account>() {
                    @Override
                    protected void onSucceed(Account account1) {
                        if (account1 != null) {
                            account = account1;
                            tv_account_value.setText(account.getName());
                        }
                    }
                });
    }


    @Override
    public void onStart() {
        super.onStart();
        // On the first start only, focuses the first editable field. If no field is editable,
        // every row is greyed and the keyboard is emptied, which needs helper_base to be set.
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

    /**
     * 隐藏视图
     */
    private void initFragment() {
        //毛重、皮重（没有皮重时隐藏皮重键盘）
        if (!state_tare) vg_tare.setVisibility(View.GONE);
        //销售佣金
        vg_commission.setVisibility(state_commission ? View.VISIBLE : View.GONE);
        //重量加号tag和皮重加号tag（没有毛重加号、皮重加号时，此View也隐藏）
        if (!state_weight_more && !state_tare_more) {
            // Neither added-weight nor added-tare entry applies, so both controls and their shared
            // row are hidden.
            vg_weight_more.setVisibility(View.GONE);
            vg_tare_more.setVisibility(View.GONE);
            vg_more.setVisibility(View.GONE);
        } else {
            // The shared row stays visible if either control applies, and each control is shown by
            // its own switch.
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
        //单位
        String unit_fix_name = entity.getPackage_unit_name();
        // Count uses the package unit name, while weight and tare use the system weight unit.
        tv_unit_number.setText(unit_fix_name);
        tv_unit_weight.setText(SystemSettingsUtils.INSTANCE.getWeightUnit());
        tv_unit_tare.setText(SystemSettingsUtils.INSTANCE.getWeightUnit());
        // Fixed products are priced per package unit; all others are priced per weight unit.
        if (entity.isFixed()) {
            tv_unit_price.setText(String.format("元/%s", unit_fix_name));
        } else {
            tv_unit_price.setText(String.format("元/%s", SystemSettingsUtils.INSTANCE.getWeightUnit()));
        }

        // Default commission label: per weight unit for bulk items, per piece otherwise. Agent
        // items then take the label from customCommissionUnit, and a code outside "1" to "3" keeps
        // the default. Example: an agent item with unit "3" shows "%".
        String price_unit_fix_name1 = TransformUtil.INSTANCE.isBulk(entity.getIfFixed()) ? "/" + SystemSettingsUtils.INSTANCE.getWeightUnit() : "/件";
        String price_unit_fix_name = price_unit_fix_name1;
        if (entity.isAgent()) {
            switch (customCommissionUnit) {
                case "1":
                    price_unit_fix_name = "/" + SystemSettingsUtils.INSTANCE.getWeightUnit();

                    break;
                case "2":
                    price_unit_fix_name = TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) ||
                            TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ? "/" + unit_fix_name : "/件";
                    break;
                case "3":
                    price_unit_fix_name = "%";
                    break;
            }
        }

        tv_unit_commission.setText(price_unit_fix_name);
    }

    /**
     * 键盘监听
     */
    private void initKeyboard() {

        // Without a helper no keyboard callbacks are registered, so the next and finish keys have
        // no effect in this fragment.
        if (helper_base != null) {
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onNext() {
                    //键盘 切换到下一个输入框
                    String next = getNext(helper_base.getTag());
                    touch(next);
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

                // Validates and submits in this order: range check on the total, conversion into
                // stored units, entity.init, data check, account check, cost-price adjustment,
                // price warnings, then saveOrder. Each failing step shows a message or a dialog
                // and stops.
                @Override
                public void onFinish() {

                    // When GoodUtil.isBeyond(et_total) returns false, the total is reported as out
                    // of range and nothing is saved.
                    if (!GoodUtil.isBeyond(et_total)) {
                        ToastUtils.showShort("已超出数值范围！");
                        return;
                    }

                    // Weight comes from the product and is already in stored units. Tare, price
                    // and commission come from the fields as displayed and are converted below.
                    Double weight = NumberUtils.toDouble(entity.getWeight());
                    Double tare = NumberUtils.toDouble(et_tare);
                    Double price = NumberUtils.toDouble(et_price);
                    Double commission = NumberUtils.toDouble(et_commission);

                    // With the kilogram setting off, displayed tare is halved and a per-weight
                    // price doubled before storing; fixed items keep a per-package price. Example:
                    // tare 10 and price 3 become 5 and 6.
                    Double tareDeal = SystemSettingsUtils.INSTANCE.isOpenKg() ? tare : tare * 0.5;
                    if (!entity.isFixed()) {
                        if (!SystemSettingsUtils.INSTANCE.isOpenKg()) price = price * 2;
                    }
                    // Agent commission per weight unit is doubled in the same case, matching the
                    // price conversion.
                    if (entity.isAgent() && !SystemSettingsUtils.INSTANCE.isOpenKg() && "1".equals(customCommissionUnit)) {
                        commission = commission * 2;
                    }

                    // 状态
                    if (!isOpenCommission) {
                        // With commission off, the unit is forced to "1" for bulk items and "2"
                        // otherwise, and the commission is set to zero.
                        customCommissionUnit = TransformUtil.INSTANCE.isBulk(entity.getIfFixed()) ? "1" : "2";
                        commission = 0.0;
                    }
                    // An empty count on a non-fixed item is sent as "0", and an empty tare stays
                    // empty. The total is sent as typed, and the five trailing arguments are each
                    // "0".
                    entity.init(TextUtils.isEmpty(et_number.getText().toString()) && !entity.isFixed() ? "0" : et_number.getText().toString(), weight.toString(), !TextUtils.isEmpty(et_tare.getText()) ? tareDeal.toString() : "",
                            price.toString(), commission.toString(),
                            customCommissionUnit, et_total.getText().toString(), entity.is_batch_sell(), "0", "0", "0", "0", "0"
                    );

                    // The draft state is passed as a flag, so the same check can treat draft
                    // orders differently.
                    if (!GoodUtil.checkDataKeyBoard(entity, state.equals(orderDraft), true, false)) {
                        return;
                    }

                    // State "0" is orderDefault. It needs either a single account or a non-empty
                    // multi-account split before saving.
                    if (state.equals("0")) {
                        if (!isMultipleAccount && account == null) {
                            ToastUtils.showShort("请填写收款账户");
                            return;
                        }
                        if (isMultipleAccount) {
                            if (account_list == null || account_list.size() == 0) {
                                ToastUtils.showShort("请填写收款账户");
                                return;
                            }
                        }
                    }

                    // If the product's cost price needs adjusting, the adjust dialog opens instead
                    // and this pass does not save the order.
                    ArrayList<GoodsItem> adjustProducts = checkProductCostPrice();

                    if (!adjustProducts.isEmpty()) {
                        showCostPriceAdjustDialog(adjustProducts);
                        return;
                    }

                    List<GoodsItem> listPurchase = new ArrayList<>();
                    listPurchase.add(entity);

                    // A warning with a limit blocks saving. A warning without a limit asks first
                    // and saves on confirm.
                    GoodWarnEntity goodWarnEntity = GoodUtil.getWarningList(listPurchase);
                    if (!TextUtils.isEmpty(goodWarnEntity.getLowerWarningLimitOutName())) {
                        showGoodWarnDialog(true, goodWarnEntity.getLowerWarningLimitOutName());
                        return;
                    }
                    if (!TextUtils.isEmpty(goodWarnEntity.getLowerWarningNoLimitOutName())) {
                        showGoodWarnDialog(false, goodWarnEntity.getLowerWarningNoLimitOutName());
                        return;
                    }

                    saveOrder();
                }
            });
        }
    }

    /**
     * 计算订单中此商品需要的参数
     */
    private void saveOrder() {
        // Nothing is sent while no listener is set. buildSalesOrder receives the order state, the
        // product, the account choice and the customer.
        if (onClickListener != null)
            onClickListener.onConfirm(GoodUtil.buildSalesOrder(state, entity, isMultipleAccount, account_list, account, customer));
    }

    private TextView tvRemark;
    private View ll_sell_history;
    private TextView tv_sell_history;
    /**
     * Kept so later taps on the remark row can show the same dialog again instead of creating a
     * new one.
     */
    private ProductRemarkDialog remarkDialog;

    /**
     * 将数据设置到键盘上
     */
    private void setGoodData() {
        // Builds the batch line: container number and owner name joined by two spaces for agent
        // items, the batch number otherwise. The line is hidden when nothing is available.
        StringBuilder remark = new StringBuilder();
        if (entity.isAgent()) {
            if (!TextUtils.isEmpty(entity.getContainer_no())) {
                remark.append(entity.getContainer_no());
            }
            if (!TextUtils.isEmpty(entity.getOwner_name())) {
                if (!TextUtils.isEmpty(remark)) {
                    remark.append("  ");
                }
                remark.append(entity.getOwner_name());
            }
        } else {
            if (!TextUtils.isEmpty(entity.getBatch_number())) {
                remark.append(entity.getBatch_number());
            }
        }

        if (!TextUtils.isEmpty(remark)) {
            tvBatchInfo.setVisibility(View.VISIBLE);
            tvBatchInfo.setText(remark);
        } else {
            tvBatchInfo.setVisibility(View.GONE);
        }

        // The image appears only with the preview setting on, using a default picture as
        // placeholder and on error.
        if (SalesSettingsUtils.Companion.isShowPreview()) {
            img_product.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(entity.getImg_url())
                    .placeholderId(R.mipmap.ic_stock_image_default)
                    .errorId(R.mipmap.ic_stock_image_default)
                    .into(img_product);
            // A tap opens a one-image preview and is ignored when the product has no image URL.
            img_product.setOnClickListener(v -> {
                if (TextUtils.isEmpty(entity.getImg_url())) {
                    return;
                }
                ArrayList<LocalMedia> selectList = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(entity.getImg_url());
                selectList.add(media);
                PictureSelector.create(getActivity())
                        .openPreview()
                        .setImageEngine(GlideEngine.Companion.createGlideEngine())
                        .startActivityPreview(0, false, selectList);
            });
        } else {
            img_product.setVisibility(View.GONE);
        }
        // Shows name and level joined by a dash when a level exists, otherwise the name alone.
        String productLevelName = !TextUtils.isEmpty(entity.getProduct_level_name()) ? String.format("%s-%s", entity.getName(), entity.getProduct_level_name()) : entity.getName();
        tv_name.setText(productLevelName);

        String name = entity.getName();
        SpanUtil.setTextSizeSpanAfter(getContext(), tv_name, name, "-", 14);
        // 商品：定装 散装 标定 显示
        GoodUtil.setGoodFix(getContext(), entity.getIfFixed(), tvProductType);
        //根据商品数据初始化输入框
        if (NumberUtils.toDouble(entity.getPackageValue()) > 0) {
            // Each field is filled with its watcher muted, so loading does not recount. A positive
            // count is shown formatted, an explicit "0" as 0, and an empty value leaves the field
            // blank.
            isNumberChangeListener = false;
            et_number.setText(NumberUtil.numberDeal0(entity.getPackageValue()));
            isNumberChangeListener = true;
        } else if (!TextUtils.isEmpty(entity.getPackageValue()) && NumberUtils.toDouble(entity.getPackageValue()) == 0) {
            isNumberChangeListener = false;
            et_number.setText("0");
            isNumberChangeListener = true;
        }

        // Only a positive weight is shown, in display units; the product keeps the weight in base
        // units.
        if (NumberUtils.toDouble(entity.getWeightWithUnit()) > 0) {
            isWeightChangeListener = false;
            et_weight.setText(NumberUtil.numberDeal2(entity.getWeightWithUnit()));
            entity.setWeight(entity.getWeight());
            isWeightChangeListener = true;
        }

        // Tare follows the same rule as the count: positive values formatted, an explicit zero as
        // "0", empty left blank.
        if (NumberUtils.toDouble(entity.getTareWithUnit()) > 0) {
            isTareChangeListener = false;
            et_tare.setText(NumberUtil.numberDeal2(entity.getTareWithUnit()));
            isTareChangeListener = true;
        } else if (!TextUtils.isEmpty(entity.getTareWithUnit()) && NumberUtils.toDouble(entity.getTareWithUnit()) == 0) {
            isTareChangeListener = false;
            et_tare.setText("0");
            isTareChangeListener = true;
        }

        // With commission off, the field is set to "0" without muting, so count() runs and writes
        // a fresh subtotal. That happens before the stored amount is restored below, which
        // overwrites it whenever the stored amount is non-zero.
        if (isOpenCommission) {
            if (NumberUtils.toDouble(entity.getCommissionWithUnit()) > 0) {
                isCommissionChangeListener = false;
                et_commission.setText(NumberUtils.toString(entity.getCommissionWithUnit(), 2));
                isCommissionChangeListener = true;
            }
        } else {
            et_commission.setText("0");
        }

        if (NumberUtils.toDouble(entity.getPriceWithUnit()) > 0) {
            isPriceChangeListener = false;
            et_price.setText(NumberUtils.toString(entity.getPriceWithUnit(), 2));
            isPriceChangeListener = true;
        }

        // Any non-zero stored amount is restored, negatives included, with the total watcher
        // muted.
        if (NumberUtils.toDouble(entity.getAmount()) != 0) {
            isTotalChangeListener = false;
            et_total.setText(NumberUtils.toString(entity.getAmount(), 2));
            isTotalChangeListener = true;
        }

        // Refreshes the average weight from the loaded values, since the muted watchers did not.
        countAverageWeight();
    }

    /**
     * Moves keyboard focus to the field with the given tag, but only if the tag is in enableList.
     * It restyles every row by permission, highlights the chosen row and attaches the keyboard to
     * its EditText. Unknown or disabled tags change nothing, and without a helper only the
     * permission check runs.
     */
    public void touch(String tag) {
        boolean contains = false;
        for (String touchTag : enableList) {
            if (touchTag.equals(tag)) {
                contains = true;
                break;
            }
        }

        if (!contains) {
            return;
        }

        if (helper_base != null) {
            //记录当前的tag
            touchPosition = tag;
            //设置键盘布局
            helper_base.setXml(R.xml.keyboard_sale_single);
            //将所有小框复原（不连体
            setEnableAttr(true);

            //价格 佣金 金额 背景恢复和字色修改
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
            // The total row looks editable only when subtotal editing is on and permitted, the
            // same rule checkEnableList uses for tag "6".
            if (state_total_amount && "1".equals(mSaleEditAuth.getAmountAuth())) {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }

            // Runs after every row has been restyled, so exactly one row carries the highlight
            // border.
            switch (tag) {
                case "1":   //第1个 数量
                    vg_number.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    //指定该键盘为 et_number 此输入框负责
                    helper_base.attachTo(et_number);
                    break;
                case "2":   //第2个 毛重
                    vg_weight.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_weight);
                    break;
                case "3":   //第3个 皮重
                    vg_tare.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_tare);
                    break;
                case "4":   //第4个 单价
                    vg_price.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_price);
                    break;
                case "5":   //第5个 佣金
                    vg_commission.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_commission);
                    break;
                case "6":   //第6个 金额
                    vg_total.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_total);
                    break;
            }
        }
    }

    /**
     * 数量 重量 皮重的状态 设置
     *
     * @param enable 设置是否可编辑
     */
    private void setEnableAttr(boolean enable) {
        //编辑状态下：按权限设置边框样式和字体颜色
        if (enable) {
            // Styles the count, weight and tare rows by permission: editable rows get the plain
            // border and dark text, others the grey fill and light text.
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
        }
        //非编辑状态下：编辑框灰色底框  字体颜色浅灰
        else {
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
     * 销售单价低于预警价的提示
     */

    private void showGoodWarnDialog(boolean isLimit, String name) {
        // With isLimit the dialog only informs, and the order stays unsaved. Otherwise confirming
        // calls saveOrder directly, which skips the checks onFinish has already passed.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
                .title("提示");

        if (isLimit) {
            builder.content(String.format("%s的销售单价低于成本预警价，请修改销售单价", name))
                    .positiveText("确定");
        } else {
            builder.content(String.format("%s的销售单价低于预警价，是否继续开单？", name))
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog, which) -> {
                        saveOrder();
                    });
        }

        builder.show();
    }

    // 算钱
    private void count() {
        // Recomputes the subtotal. Fixed items use count × price + commission; others use (weight
        // − tare) × price + commission. Tare and non-fixed price are converted to base units
        // first, then the rounding settings apply. Example in base units: weight 50, tare 2, price
        // 3, no commission gives 144.
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(et_tare);
        String price = NumberUtils.toString(et_price);
        // Uses the total commission amount from getTotalCommission, not the per-unit value in the
        // field.
        String commission = NumberUtils.toString(getTotalCommission());
        total_amount = 0.0;

        // Weight already sits in base units on the product, so only tare and the non-fixed price
        // need converting here.
        tare = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        price = entity.isFixed() ? price : UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        if (entity.isFixed()) {
            total_amount = NumberUtils.add(NumberUtils.mul(number, price), commission);
        } else {
            total_amount = NumberUtils.add(NumberUtils.mul(NumberUtils.sub(weight, tare), price), commission);
        }
        total_amount = UnitUtils.INSTANCE.getSubTotalAmount(
                SystemSettingsUtils.INSTANCE.getRoundingType(),
                SystemSettingsUtils.INSTANCE.getRoundingMethod(),
                SystemSettingsUtils.INSTANCE.getPrecision(),
                total_amount
        );
        // Writing et_total fires its watcher, but that watcher acts only while the keyboard's tag
        // is "6".
        et_total.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(total_amount)));

        countAverageWeight();
    }

    /**
     * Back-solves the unit price from a typed total a. Non-agent items and unit "2" subtract count
     * × commission, unit "1" subtracts net weight × commission, unit "3" divides by 1 +
     * commission/100, and unit "0" subtracts nothing. The rest is divided by count for fixed items
     * or net weight otherwise. Example: non-agent, unfixed, total 150, weight 50, tare 0, count 5,
     * commission 0 gives 3.
     */
    private void count_price(Double a) {
        Double number = NumberUtils.toDouble(et_number);
        Double weight = NumberUtils.toDouble(entity.getWeight());
        Double tare = NumberUtils.toDouble(et_tare);
        Double commission = NumberUtils.toDouble(et_commission);
        Double total_amount;
        Double total_commission_price = 0.0;
        Double total_price = 0.0;

        // Tare is halved when the kilogram setting is off, the same conversion onFinish uses
        // before storing.
        tare = SystemSettingsUtils.INSTANCE.isOpenKg() ? tare : tare * 0.5;

        if (entity.isAgent()) {
            if ("1".equals(customCommissionUnit) && !SystemSettingsUtils.INSTANCE.isOpenKg()) {
                commission = commission * 2;
            }
            if ("0".equals(customCommissionUnit)) {
                total_amount = a;
                total_commission_price = 0.0;
                total_price = entity.isFixed() ? total_amount / number : total_amount / (weight - tare);
            } else if ("1".equals(customCommissionUnit)) {
                total_commission_price = (weight - tare) * commission;
                total_amount = a;
                total_price = entity.isFixed() ? (total_amount - total_commission_price) / number : (total_amount - total_commission_price) / (weight - tare);
            } else if ("2".equals(customCommissionUnit)) {
                total_commission_price = number * commission;
                total_amount = a;
                total_price = entity.isFixed() ? (total_amount - total_commission_price) / number : (total_amount - total_commission_price) / (weight - tare);
            } else if ("3".equals(customCommissionUnit)) {
                total_amount = a;
                total_price = entity.isFixed() ? NumberUtils.toDouble(total_amount / (1 + commission * 0.01), 2) / number : NumberUtils.toDouble(total_amount / (1 + commission * 0.01), 2) / (weight - tare);
            }
        } else {
            total_commission_price = number * commission;
            total_amount = a;
            total_price = entity.isFixed() ? (total_amount - total_commission_price) / number : (total_amount - total_commission_price) / (weight - tare);
        }

        // An agent unit outside "0" to "3" leaves the price at 0. The price is rounded to two
        // places, then halved for non-fixed items with the kilogram setting off, giving the
        // displayed per-weight price.
        total_price = NumberUtils.toDouble(total_price, 2);
        //非定装且未开启公斤时换算单价
        total_price = entity.isFixed() ? total_price : SystemSettingsUtils.INSTANCE.isOpenKg() ? total_price : total_price * 0.5;
        et_price.setText(NumberUtils.toString(total_price, 2));
    }

    /**
     * Back-solves gross weight from a typed total. Net weight is the amount after commission
     * divided by price: by price plus per-weight commission for unit "1", by price × (1 +
     * commission/100) for "3". Tare is then added. Example in base units: non-agent, amount 120,
     * commission 0, price 4, tare 2 gives 32.
     */
    private void countWeight(double amount) {
        String number = NumberUtils.toString(et_number);
        String price = NumberUtils.toString(et_price);
        String tare = NumberUtils.toString(et_tare);
        String commission = NumberUtils.toString(et_commission);
        price = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        tare = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);

        double weight = 0.0;
        if (entity.isAgent()) {
            if ("1".equals(customCommissionUnit) && !SystemSettingsUtils.INSTANCE.isOpenKg()) {
                commission = NumberUtils.toString(NumberUtils.mul(commission, "2"));
            }

            if ("0".equals(customCommissionUnit)) {
                weight = NumberUtils.div(amount, price);
            } else if ("1".equals(customCommissionUnit)) {
                weight = NumberUtils.div(amount, NumberUtils.add(price, commission));
            } else if ("2".equals(customCommissionUnit)) {
                weight = NumberUtils.div(NumberUtils.sub(amount, NumberUtils.mul(commission, number)), price);
            } else if ("3".equals(customCommissionUnit)) {
                double tmp1 = NumberUtils.mul(price, commission, "0.01");
                double tmp2 = NumberUtils.add(price, tmp1);
                weight = NumberUtils.div(amount, tmp2);
            }
        } else {
            double tmp1 = NumberUtils.mul(commission, number);
            double tmp2 = NumberUtils.sub(amount, tmp1);
            weight = NumberUtils.div(tmp2, price);
        }

        double tmp1 = NumberUtils.add(weight, tare);
        String newWeight = NumberUtils.toStringDecimal(tmp1);
        // The result is stored in base units on the product, which count() and onFinish read, and
        // shown converted in et_weight.
        entity.setWeight(newWeight);
        String user_weight = UnitUtils.INSTANCE.getWeightWithUnit(newWeight);
        et_weight.setText(NumberUtils.toStringDecimal(user_weight));
        countAverageWeight();
    }

    /**
     * 计算定装均重
     */
    private void countAverageWeight() {
        // Applies only to calibrated items: (weight − tare) in display units divided by the count,
        // or 0 when the count is zero. Example: weight 100, tare 4, count 8 gives 12.
        if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed())) {
            String number = NumberUtils.toString(et_number);
            String weight = NumberUtils.toString(entity.getWeight());
            String tare = NumberUtils.toString(et_tare);
            weight = UnitUtils.INSTANCE.getWeightWithUnit(weight);
            String averageWeight;
            if (NumberUtils.toDouble(number) == 0) {
                averageWeight = "0";
            } else {
                double countWeight = NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare);
                double mul = NumberUtils.div(countWeight, number);
                averageWeight = NumberUtils.toStringDecimal(mul);
            }
            tvAverageWeight.setText(String.format("均重：%s%s/%s", averageWeight, SystemSettingsUtils.INSTANCE.getWeightUnit(), entity.getPackage_unit_name()));
        }
    }

    /**
     * Checks that the back-solve chosen by the total watcher has a usable divisor. Auto-weight
     * needs a positive price, fixed items a positive count, and others a positive displayed weight
     * minus tare. A failure shows a red toast and returns false.
     */
    private Boolean is_total_edit_enable() {
        //判断这个时候小计是否可用
        if (SalesSettingsUtils.Companion.isAutoWeight() && (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isBulk(entity.getIfFixed()))) {
            if (NumberUtils.toDouble(et_price.getText().toString()) <= 0) {
                show("使用自动推算重量的时候，商品单价不能为0！");
                return false;
            }
        } else {
            if (entity.isFixed()) {
                if (NumberUtils.toDouble(et_number.getText().toString()) <= 0) {
                    show("使用小计功能时候，定装商品件数不能为0！");
                    return false;
                }
            } else {
                if (NumberUtils.toDouble(et_weight.getText().toString()) - NumberUtils.toDouble(et_tare.getText().toString()) <= 0) {
                    show("使用小计功能时候，散装商品净重不能为0！");
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * Non-agent items charge count × commission. For agent items: unit "1" is net weight ×
     * commission (doubled with the kilogram setting off), "2" is count × commission, and "3" is a
     * percent of count × price (fixed) or net weight × price. Any other code gives 0. Example:
     * agent, unit "3", fixed, 10 packages at 5 with 2 gives 1.
     */
    private Double getTotalCommission() {
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(et_tare);
        String price = NumberUtils.toString(et_price);
        String commission = NumberUtils.toString(et_commission);

        tare = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        price = entity.isFixed() ? price : UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);

        if (entity.isAgent()) {
            if ("1".equals(customCommissionUnit) && !SystemSettingsUtils.INSTANCE.isOpenKg()) {
                commission = NumberUtils.toString(NumberUtils.mul(commission, "2"));
            }
            if ("1".equals(customCommissionUnit)) {
                return NumberUtils.mul(NumberUtils.sub(weight, tare), commission);
            } else if ("2".equals(customCommissionUnit)) {
                return NumberUtils.mul(number, commission);
            } else if ("3".equals(customCommissionUnit)) {
                return entity.isFixed() ?
                        NumberUtils.mul(number, price, commission, "0.01") :
                        NumberUtils.mul(NumberUtils.sub(weight, tare), price, commission, "0.01");
            } else {
                return 0.0;
            }
        } else {
            return NumberUtils.mul(number, commission);
        }
    }


    /**
     * Forwards the fetched list to showAccountList unchanged.
     */
    public void showAccountDialog(ArrayList<Account> list) {
        showAccountList(list);
    }

    /**
     * 账户列表
     */
    public void showAccountList(ArrayList<Account> list) {
        // Shows the accounts in a two-column bottom sheet that cannot be cancelled. Picking an
        // ordinary account leaves multi-account mode and selects it, and the "more" entry opens
        // the split dialog. If multi-account mode is already on, the split dialog opens straight
        // away.
        dialog_account = BottomDialogUtils.INSTANCE.showDialog(getActivity(), R.layout.dialog_account_selelct);
        dialog_account.setCancelable(false);
        View vgRoot = dialog_account.findViewById(R.id.vg_root);
        ImageView back = vgRoot.findViewById(R.id.iv_back);
        RecyclerView recyclerView = vgRoot.findViewById(R.id.recyclerView);
        TextView ttvReturn = vgRoot.findViewById(R.id.tv_return);

        //绑定适配器
        AccountSelectDialogAdapter adapter = new AccountSelectDialogAdapter(list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_account.dismiss();
            }
        });

        ttvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_account.dismiss();
            }
        });

        // Clears the pending-request mark once the list is on screen.
        is_requesting = false;
        dialog_account.show();

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // This local variable shadows the product field; it holds the tapped account.
                Account entity = list.get(position);
                if ("more".equals(entity.getAccountId())) {
                    showMultipleAccountList(list);
                } else {
                    isMultipleAccount = false;
                    dialog_account.dismiss();
                    account = entity;
                    tv_account_value.setText(account.getName());
                }
            }
        });

        if (isMultipleAccount) {
            showMultipleAccountList(list);
        }
    }

    private void showMultipleAccountList(ArrayList<Account> list) {
        // Opens the split dialog with the existing split and the current subtotal, rounded by the
        // order rounding settings. On confirm it stores the split, switches to multi-account mode,
        // labels the row, and closes the account sheet if it is still showing.
        KeyboardHelper_MultipleAccount helper = (new KeyboardHelper_MultipleAccount()).createDialog((AppCompatActivity) getActivity(), list, account_list, UnitUtils.INSTANCE.getOrderTotalAmount(
                SystemSettingsUtils.INSTANCE.getRoundingType(),
                SystemSettingsUtils.INSTANCE.getRoundingMethod(),
                SystemSettingsUtils.INSTANCE.getPrecision(),
                NumberUtils.toDouble(et_total)
        ));
        helper.setOnClickListener(account_list -> {
            KeyboardProductSingleFragment_FIFO.this.account_list = account_list;
            isMultipleAccount = true;
            tv_account_value.setText("多账户");
            if (dialog_account != null && dialog_account.isShowing()) {
                dialog_account.dismiss();
            }
        });
        helper.show();
    }

    //佣金单位
    private void showCommissionUnitDialog() {
        // Offers per-package (not for bulk items), per-weight (not for fixed multi-unit items) and
        // percent. Choosing the current unit only closes the popup; a new unit updates the label
        // and recounts.
        CommonFilterSelectPop pop = new CommonFilterSelectPop(getActivity());
        pop.setTitle("佣金单位");
        List<CommonFilterSelectEntity> datas = new ArrayList<>();

        // 不是散装才显示件
        if (!TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            CommonFilterSelectEntity sd = new CommonFilterSelectEntity();
            sd.setId("2");
            sd.setName(UnitUtils.INSTANCE.getFixedUnitSting(entity.getIfFixed(), entity.getPackage_unit_name()));
            datas.add(sd);
        }

        // 倍量不显示重量单位
        if (!TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
            CommonFilterSelectEntity kg = new CommonFilterSelectEntity();
            kg.setId("1");
            kg.setName(String.format("/%s", SystemSettingsUtils.INSTANCE.getWeightUnit()));
            datas.add(kg);
        }

        CommonFilterSelectEntity percent = new CommonFilterSelectEntity();
        percent.setId("3");
        percent.setName("%");
        datas.add(percent);

        CommonFilterSelectAdapter adapter = new CommonFilterSelectAdapter(datas);
        adapter.setSelectId(customCommissionUnit);
        pop.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            CommonFilterSelectEntity data = (CommonFilterSelectEntity) adapter1.getItem(position);
            if (!TextUtils.isEmpty(customCommissionUnit) && customCommissionUnit.equals(data.getId())) {
                pop.dismiss();
                return;
            } else {
                customCommissionUnit = data.getId();
            }

            // Uses the same code-to-label mapping as initFragment, but an unmatched code clears
            // the label instead of keeping a default.
            String price_unit_fix_name = "";
            switch (customCommissionUnit) {
                case "1":
                    price_unit_fix_name = "/" + SystemSettingsUtils.INSTANCE.getWeightUnit();
                    break;
                case "2":
                    price_unit_fix_name = TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ? "/" + entity.getPackage_unit_name() : "/件";
                    break;
                case "3":
                    price_unit_fix_name = "%";
                    break;
            }
            tv_unit_commission.setText(price_unit_fix_name);
            count();

            // Reloads the commission from the server for the new unit. Its success handler writes
            // et_commission, which recounts again with the fetched value.
            Load();
            pop.dismiss();
        });

        pop.show(tv_unit_commission);
    }


    /**
     * Shows the message as a custom toast in red, used for the subtotal preconditions.
     */
    private void show(String msg) {
        ToastUtils.setCustomToast(msg, "#ff0000");
    }

    /**
     * Returns a list holding the product when GoodUtil.isAdjustCostPrice accepts its cost price,
     * otherwise an empty list, which lets onFinish continue.
     */
    private ArrayList<GoodsItem> checkProductCostPrice() {
        ArrayList<GoodsItem> list = new ArrayList<>();

        if (GoodUtil.isAdjustCostPrice(entity.getCost_price())) {
            list.add(entity);
        }
        return list;
    }

    /**
     * On confirm, builds a stock-change request for each listed item with quantity "0" and the
     * adjusted cost in base price units, per package for fixed and fixed multi-unit items. The
     * request is dated by the stored trade date and handed to the listener. The order itself is
     * not saved here.
     */
    private void showCostPriceAdjustDialog(ArrayList<GoodsItem> list) {
        CostPriceAdjustDialog dialog = CostPriceAdjustDialog.Companion.newInstance(list);
        dialog.setRightListener(l -> {
            StockChangeSaveParams stockParams = new StockChangeSaveParams();
            List<StockChangeProductParams> products = new ArrayList<>();

            for (GoodsItem item : l) {
                StockChangeProductParams product = new StockChangeProductParams();
                product.setProduct_id(item.getProduct_id());
                product.setWarehouse_id(warehouseId);
                product.setQuantity("0");
                product.setCost_price(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnitInverse(TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed()) || TransformUtil.INSTANCE.isFixed(item.getIfFixed()), item.getCost_price_adjust())));
                products.add(product);
            }

            stockParams.setTdate(SpUtils.getString("sp_tdate"));
            stockParams.setState("0");
            stockParams.setProducts(products);

            onClickListener.saveStockChange(stockParams);
        });
        dialog.show(mContext.getSupportFragmentManager(), "dialog");
    }

    /**
     * Copies the returned cost price onto the product when the ids match, so a later finish checks
     * the updated cost.
     */
    public void returnStockChangeResult(List<StockChangeProductParams> result) {
        for (StockChangeProductParams item : result) {
            if (Objects.equals(entity.getProduct_id(), item.getProduct_id())) {
                entity.setCost_price(item.getCost_price());
            }
        }
    }


    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Callbacks to the host. onConfirm gets the built order; toCounter asks for weight (type 0) or
     * tare (type 1) entry with the current value or null and the focused tag; saveStockChange gets
     * the cost-price request.
     */
    public interface OnClickListener {

        void onConfirm(SalesOrderParams result);

        void toCounter(Integer type, String value, String position);
        void saveStockChange(StockChangeSaveParams result);
    }
}
