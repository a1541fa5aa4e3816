/*
 * Drives a numeric-entry panel for one goods line in a sale, covering piece count, weight, tare,
 * unit price, commission, subtotal, rebate price and tax rate. newInstance packs the arguments;
 * onCreateView reads them once, derives the feature states, picks one of six layouts and builds
 * enableList, the ordered field codes the user may focus. onViewCreated then sets visibility,
 * wires the shared KeyboardHelper_Base and fills the inputs while their watchers are muted. Each
 * later edit flows through a TextWatcher into count(), which rebuilds the subtotal, average weight
 * and rebate and tax figures; typing a subtotal instead back-solves the price or the weight. The
 * Finish key converts the values, fills the GoodsItem through init and passes it to
 * OnClickListener.onConfirm only when GoodUtil.checkDataKeyBoard accepts it.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo;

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
import cn.solsarex.android.saas.sales_only.entity.SaleEditAuth;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.service.StockService;
import cn.solsarex.android.saas.sales_only.ui.module.customer.ProductHistoryPriceActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ProductRemarkDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.CommonFilterSelectPop;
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

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 西瓜键盘
 */
public class KeyboardProductFragment extends Fragment {
    /**
     * Working goods item for the whole panel. onCreateView replaces it with the result of
     * CloneObjectUtils.cloneObject on the "data" argument. While editing, its weight and tare hold
     * display-unit values, and count(), countAverageWeight() and countRebateTaxAmount() read them
     * from here rather than from the fields.
     */
    private GoodsItem entity = new GoodsItem();
    /**
     * Input fields. Their text is the value each watcher reacts to, and count() reads count, price
     * and commission straight from them.
     */
    private EditText et_number;
    private EditText et_weight;
    private EditText et_tare;
    private EditText et_price;
    private EditText et_commission;
    private EditText et_total;
    /**
     * Field captions that touch() and setEnableAttr() recolour between the enabled and disabled
     * greys.
     */
    private TextView tv_number;
    private TextView tv_weight;
    private TextView tv_tare;
    private TextView tv_price;
    private TextView tv_commission;
    private TextView tv_total;
    /**
     * Unit captions beside each field. initFragment fills them, and the commission popup rewrites
     * tv_unit_commission when the unit changes.
     */
    private TextView tv_unit_number;
    private TextView tv_unit_weight;
    private TextView tv_unit_tare;
    private TextView tv_unit_price;
    private TextView tv_unit_commission;
    private TextView tv_unit_total;

    /**
     * Rounded containers around each field. They receive the touch events that pick the focused
     * field and carry its red highlight or grey disabled background.
     */
    private ViewGroup vg_number;
    private ViewGroup vg_weight;
    private ViewGroup vg_tare;
    private ViewGroup vg_price;
    private ViewGroup vg_commission;
    private ViewGroup vg_total;

    private ViewGroup vg_more; // 一物多计容器
    private ViewGroup vg_weight_more; // 一物多计重量选择点击区域容器
    private ViewGroup vg_tare_more; // 一物多计皮重选择点击区域容器
    /**
     * Besides marking the item, this tag's visibility decides what the weight counter gets: null
     * while it is shown, the typed weight once it is hidden.
     */
    private View iv_weight_more_tag; // 一物多计重量选择右上角标记显示区域
    private View iv_tare_more_tag; // 一物多计皮重选择右上角标记显示区域

    /**
     * Product header views, filled by setGoodData and by Load for stock.
     */
    private ImageView img_product;
    private TextView tv_stock;
    private TextView tv_name;
    private TextView tvAverageWeight;
    private RoundTextView tvProductType;
    private TextView tvBatchInfo;
    /**
     * Shared number keyboard. The fragment attaches it to one field at a time, and its tag is
     * compared with the field codes "1" to "8" in onNext and in the subtotal watcher.
     */
    private KeyboardHelper_Base helper_base;
    /**
     * Sent with stock requests and set on the entity before the history price page opens.
     */
    private String warehouseId;
    /**
     * Batch rule from the arguments, 0 to 3 per newInstance. Values 1 and 2 lock count, weight and
     * tare while the entity has neither a batch number nor a container number.
     */
    private int limitType;
    /**
     * Subtotal rounding inputs. count() passes all three to UnitUtils.getSubTotalAmount, and
     * roundingType with precision also fixes precisionType.
     */
    private String roundingType;
    private String roundingMethod;
    private String precision;
    /**
     * Mute switches for the watchers below. Code sets a flag false, writes a field with setText,
     * then sets it true, so a value it writes does not start another recompute or overwrite the
     * value the user is typing.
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
     * Customer id, used only when the history price page opens.
     */
    private String customId;
    /**
     * Commission unit code. The code's own notes read 1 as per weight, 2 as per piece and 3 as a
     * percentage, and "0" is handled as no commission. setGoodData seeds it from the entity, the
     * unit popup changes it, and onFinish forces it when commission is off.
     */
    private String customCommissionUnit;
    private Boolean is_select;// 是否是详情页面过来，true新增，false编辑
    private View view_title;
    private NestedScrollView scrollView;

    // 返佣、返税
    private LinearLayout llRebateTax;
    private ViewGroup vgRebatePrice;
    private TextView tvRebatePrice;
    private EditText etRebatePrice;
    private TextView tvUnitRebatePrice;
    private ViewGroup vgTax;
    private TextView tvTax;
    private EditText etTax;
    private RelativeLayout rlRebateTaxAmount;
    private TextView tvRebateAmount;
    private TextView tvTaxAmount;
    private TextView tvTaxTotalAmount;
    /**
     * Rebate, tax and tax-inclusive amounts. setGoodData seeds them from the entity,
     * countRebateTaxAmount recomputes them, and onFinish passes them to entity.init.
     */
    private String rebateAmount;
    private String taxAmount;
    private String amountHaveTax;

    boolean isDraftBill = false;// 是否是暂存页面过来

    private TextView tvRemark;
    /**
     * Remark editor, created on demand by the remark row click.
     */
    private ProductRemarkDialog remarkDialog;

    /**
     * Result of GoodUtil.getPrecisionType(roundingType, precision). It sets the subtotal's allowed
     * decimal digits and its display format through GoodUtil.getDiscountValue.
     */
    private int precisionType;

    // 上次历史售价
    private View ll_sell_history;
    private TextView tv_sell_history;
    /**
     * Called only by the subtotal watcher before it back-solves. Outside auto-weight mode, fixed
     * goods need a count above zero and all other goods need weight minus tare above zero, so
     * weight 5 with tare 5 gives 0 and is refused. A false result shows a red toast, and the
     * watcher then empties the subtotal field.
     */
    private Boolean is_total_edit_enable() {
        // Auto-weight divides by the unit price, so the price must be positive for calibration and
        // bulk goods. Fixed goods back-solve the price per piece, so their count must be positive.
        // Any other goods type in this mode is allowed without a check.
        if (limitType == 0 && SalesSettingsUtils.Companion.isAutoWeight()) {
            if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
                if (NumberUtils.toDouble(et_price.getText().toString()) <= 0) {
                    show("使用自动推算重量的时候，商品单价不能为0！");
                    return false;
                }
            } else if (entity.isFixed()) {
                if (NumberUtils.toDouble(et_number.getText().toString()) <= 0) {
                    show("使用小计功能时候，定装商品件数不能为0！");
                    return false;
                }
            }
        } else if (entity.isFixed()) {
            if (NumberUtils.toDouble(et_number.getText().toString()) <= 0) {
                show("使用小计功能时候，定装商品件数不能为0！");
                return false;
            }
        } else {
            if (NumberUtils.toDouble(et_weight.getText().toString())
                    - NumberUtils.toDouble(et_tare.getText().toString()) <= 0) {
                show("使用小计功能时候，散装商品净重不能为0！");
                return false;
            }
        }
        return true;
    }

    boolean state_tare = false;             // 是否启用皮重
    boolean state_weight_more = false;      // 是否启用一物多计重量
    boolean state_tare_more = false;        // 是否启用一物多计皮重
    boolean state_commission = false;       // 是否启用销售佣金
    boolean state_total_amount = false;     // 是否启用小计（不用输入商品单价，直接输入每袋总金额）
    private String touchPosition;                   // 当前所在的输入框 1件数 2重量 3皮重 4单价 5佣金 6总售价
    /**
     * Edit permissions from SaleEditAuthUtils.createAuth(). A getter returning "1" lets that field
     * be focused, as filtered in checkEnableList, and gives it the enabled style in touch() and
     * setEnableAttr().
     */
    private SaleEditAuth mSaleEditAuth;

    /**
     * Read once when the fragment is constructed. Load only sends customCommissionUnit when this
     * is true, and onFinish zeroes the commission when it is false.
     */
    private boolean isOpenCommission = SalesSettingsUtils.Companion.isOpenCommission(); // 是否开启销售佣金
    /**
     * Makes onStart focus the first enabled field only on the first start, so returning to the
     * fragment keeps the current focus.
     */
    boolean isFirst = true;// 初次加载标识
    /**
     * The first watched weight change shows the multi-weigh tag according to the entity's counter.
     * Every later change hides the tag and marks setManyWeighChange(true). The tare flag below
     * works the same way.
     */
    boolean isFirstWeighEntry = true;   // 重量是否首次输入
    boolean isFirstTareEntry = true;    // 皮重是否首次输入
    /**
     * Ordered field codes the user may focus. touch() ignores any code not listed, getNext()
     * cycles through it, and onStart focuses its first entry.
     */
    private List<String> enableList = new ArrayList<>();
    /**
     * Read from the stored shop settings when the fragment is constructed. It adds field "7" and
     * shows the rebate row.
     */
    private boolean isShowRebate = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_rebate());  // 是否显示返佣
    /**
     * Adds field "8" and shows the tax row.
     */
    private boolean isOpenTax = SystemSettingsUtils.isOpenTax();    // 开启返税

    /**
     * Filters candidate codes against permissions while keeping their order. For example, fixed
     * goods with commission start as ["1","4","5","6"]; without price permission and with subtotal
     * off, the result is ["1","5"]. Codes "7" and "8" pass with no check.
     */
    private void checkEnableList(List<String> sampleYukuaiEntities) {
        enableList.clear();
        boolean isDisableWeightAndTare = false;  // 是否禁用件数、重量、皮重控件
        // Under batch-only or arrangement-only rules, a line without a batch number or container
        // number cannot have its count, weight or tare edited.
        if (limitType == 1 || limitType == 2) {
            if (TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                isDisableWeightAndTare = true;
            }
        }
        for (int i = 0; i < sampleYukuaiEntities.size(); i++) {
            String string = sampleYukuaiEntities.get(i);
            // Bulk goods never get the count field, which matches vg_number being hidden for bulk
            // goods in onCreateView.
            if ("1".equals(string) && "1".equals(mSaleEditAuth.getPackageAuth()) && !TransformUtil.INSTANCE.isBulk(entity.getIfFixed()) && !isDisableWeightAndTare) {
                enableList.add(string);
            } else if ("2".equals(string) && "1".equals(mSaleEditAuth.getWeightAuth()) && !isDisableWeightAndTare) {
                enableList.add(string);
            } else if ("3".equals(string) && "1".equals(mSaleEditAuth.getTareAuth()) && !isDisableWeightAndTare) {
                enableList.add(string);
            } else if ("4".equals(string) && "1".equals(mSaleEditAuth.getPriceAuth())) {
                enableList.add(string);
            } else if ("5".equals(string) && "1".equals(mSaleEditAuth.getCommissionAuth())) {
                enableList.add(string);
            } else if ("6".equals(string) && "1".equals(mSaleEditAuth.getAmountAuth()) && state_total_amount) {
                enableList.add(string);
            } else if ("7".equals(string) || "8".equals(string)) {
                enableList.add(string);
            }
        }
    }

    /**
     * Returns the code after name in enableList, wrapping from the last back to the first. With
     * ["1","2","4","6"], name "2" gives "4" and name "6" gives "1". An empty list gives "", which
     * touch() ignores because "" is not in the list.
     */
    private String getNext(String name) {
        if (enableList.size() < 1) {
            return "";
        }
        int current = -1;
        for (int i = 0; i < enableList.size(); i++) {
            String tag = enableList.get(i);
            if (name.equals(tag)) {
                current = i;
                break;
            }
        }

        if (current >= 0) {
            current = current < enableList.size() - 1 ? current + 1 : 0;
        }
        return enableList.get(current);
    }

    /**
     * Entry point for a weight supplied from outside the panel. It focuses the weight field, which
     * only takes effect if "2" is enabled, and writes the text with the watcher muted so the
     * multi-weigh tag and change flags stay as they are. It then stores the value and recomputes.
     */
    public void setWeight(String weight) {
        isWeightChangeListener = false;
        touch("2");
        et_weight.setText(weight);
        isWeightChangeListener = true;
        entity.setWeight(weight);
        count();
    }

    /**
     * Tare counterpart of setWeight, with the same muted write, store and recompute.
     */
    public void setTare(String tare) {
        isTareChangeListener = false;
        touch("3");
        et_tare.setText(tare);
        isTareChangeListener = true;
        entity.setTare(tare);
        count();
    }

    /**
     * Lets the host show or hide the multi-weigh marker, for example after the counter page
     * returns.
     */
    public void setTagWeightVisible(boolean isShowTag) {
        iv_weight_more_tag.setVisibility(isShowTag ? View.VISIBLE : View.GONE);
    }

    public void setTagTareVisible(boolean isShowTag) {
        iv_tare_more_tag.setVisibility(isShowTag ? View.VISIBLE : View.GONE);
    }

    /**
     * Must be set before the view is created. initFragment's height fix, initKeyboard's listener
     * and touch() all skip their work when it is null, and onStart calls showEmptyKeyboard on it
     * when no field is enabled.
     */
    public void setKeyboardHelper(KeyboardHelper_Base helper_base) {
        this.helper_base = helper_base;
    }

    /**
     * @param data
     * @param is_select 是否是详情页面过来，true新增，false编辑
     * @param limitType 0可批量 1限批号 2限排列号 3可排列号
     * @param warehouseId 仓库id
     * @param rounding_type 取整方式： 0不取整 1:4舍5入,2四舍六入
     * @param rounding_method 进位选项： 0原样输出，1把小数点移到首位，2小数点后都进位
     * @param precision 保留位数： 001,0.1 是1位数  005,0.05是2位数
     * @param custom_id 客户Id
     */
    public static KeyboardProductFragment newInstance(GoodsItem data, Boolean is_select, boolean isSubTotalEnable, int limitType, String
            warehouseId, String rounding_type, String rounding_method, String precision, String custom_id) {

        // Everything goes into the argument Bundle. onCreateView reads it once and clears it, so a
        // later onCreateView on the same instance keeps the state already held in the fields.
        // isSubTotalEnable becomes state_total_amount.
        KeyboardProductFragment fragment = new KeyboardProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("warehouseId", warehouseId);
        bundle.putBoolean("isSubTotalEnable", isSubTotalEnable);
        bundle.putString("rounding_type", rounding_type);
        bundle.putString("rounding_method", rounding_method);
        bundle.putString("precision", precision);
        bundle.putInt("limitType", limitType);
        bundle.putSerializable("data", data);
        bundle.putString("custom_id", custom_id);
        bundle.putSerializable("is_select", is_select);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads the arguments, derives the tare, multi-count and commission states, chooses a layout,
     * builds enableList, looks up the views and installs the touch listeners, text watchers and
     * input filters. Values are filled in later by setGoodData from onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view;

        // Reads the arguments only when present and non-empty. Clearing them afterwards stops a
        // recreated view from replacing the entity the user has already edited.
        if (getArguments() != null && !getArguments().isEmpty()) {
            entity = CloneObjectUtils.cloneObject((GoodsItem) getArguments().getSerializable("data"));
            warehouseId = getArguments().getString("warehouseId");
            limitType = getArguments().getInt("limitType", 0);
            roundingType = getArguments().getString("rounding_type");
            roundingMethod = getArguments().getString("rounding_method");
            precision = getArguments().getString("precision");
            is_select = getArguments().getBoolean("is_select");
            // Subtotal entry is off unless the caller asks for it. This gates field "6" in
            // checkEnableList, the total touch listener and the total styling in touch().
            state_total_amount = getArguments().getBoolean("isSubTotalEnable", false);
            customId = getArguments().getString("custom_id");
            getArguments().clear();
        }

        //是否草稿单、暂存单/当前是否开启暂存单、寄卖保存暂存
        isDraftBill = !"0".equals(SpUtils.getString("sp_desk_set")) && "0".equals(SpUtils.getString("sp_stock_set"));

        // 启用皮重、启用一物多计重量、启用一物多计皮重（定装无皮重、一物多计）
        state_tare = SalesSettingsUtils.Companion.isOpenTare() && !entity.isFixed();
        // Fixed goods get neither tare nor multi-count. Tare multi-count needs both the tare
        // setting and the tare multi-count setting.
        state_tare_more = SalesSettingsUtils.Companion.isOpenTare() && SalesSettingsUtils.Companion.isOpenTareMore() && !entity.isFixed();
        state_weight_more = SalesSettingsUtils.Companion.isOpenWeightMore() && !entity.isFixed();

        // 启用销售佣金（or代售商品必选，固定单位必选件数 or 散装必选重量）
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            // Agent goods follow the commission setting alone; other goods must also be non-bulk
            // to show commission.
            state_commission = isOpenCommission;
        } else {
            state_commission = !TransformUtil.INSTANCE.isBulk(entity.getIfFixed()) && SalesSettingsUtils.Companion.isOpenCommission();
        }

        // 编辑控件权限
        mSaleEditAuth = SaleEditAuthUtils.INSTANCE.createAuth();
        // Rebuilt below by checkEnableList, which needs mSaleEditAuth and limitType already set.
        enableList.clear();
        // Candidate codes in the order the Next key visits them. One of six layouts is inflated to
        // match: two for fixed goods split by commission, and four for the other goods split by
        // tare and commission.
        List<String> sampleYukuaiEntities = new ArrayList<>();// 启用控件
        if (entity.isFixed()) {
            // 定装商品多计隐藏，皮重隐藏
            if (state_commission) {
                sampleYukuaiEntities.add("1");// 件数
                sampleYukuaiEntities.add("4");// 单价
                sampleYukuaiEntities.add("5");// 佣金
                sampleYukuaiEntities.add("6");// 总金额
                view = inflater.inflate(R.layout.view_keyboard_sale_fixed_tare_2_commission_1_new_fifo, null);
            } else {
                sampleYukuaiEntities.add("1");// 件数
                sampleYukuaiEntities.add("4");// 单价
                sampleYukuaiEntities.add("6");// 总金额
                view = inflater.inflate(R.layout.view_keyboard_sale_fixed_tare_2_commission_2_new_fifo, null);
            }
        } else {
            if (state_tare && state_commission) {
                sampleYukuaiEntities.add("1");// 件数
                sampleYukuaiEntities.add("2");// 重量
                sampleYukuaiEntities.add("3");// 皮重
                sampleYukuaiEntities.add("4");// 单价
                sampleYukuaiEntities.add("5");// 佣金
                sampleYukuaiEntities.add("6");// 总金额
                view = inflater.inflate(R.layout.view_keyboard_sale_unfixed_tare_1_commission_1_new_fifo, null);
            } else if (state_commission) {
                sampleYukuaiEntities.add("1");// 件数
                sampleYukuaiEntities.add("2");// 重量
                sampleYukuaiEntities.add("4");// 单价
                sampleYukuaiEntities.add("5");// 佣金
                sampleYukuaiEntities.add("6");// 总金额
                view = inflater.inflate(R.layout.view_keyboard_sale_unfixed_tare_2_commission_1_new_fifo, null);
            } else if (state_tare) {
                sampleYukuaiEntities.add("1");// 件数
                sampleYukuaiEntities.add("2");// 重量
                sampleYukuaiEntities.add("3");// 皮重
                sampleYukuaiEntities.add("4");// 单价
                sampleYukuaiEntities.add("6");// 总金额
                view = inflater.inflate(R.layout.view_keyboard_sale_unfixed_tare_1_commission_2_new_fifo, null);
            } else {
                sampleYukuaiEntities.add("1");// 件数
                sampleYukuaiEntities.add("2");// 重量
                sampleYukuaiEntities.add("4");// 单价
                sampleYukuaiEntities.add("6");// 总金额
                view = inflater.inflate(R.layout.view_keyboard_sale_unfixed_tare_2_commission_2_new_fifo, null);
            }
        }

        // 返佣、返税
        if (isShowRebate) {
            // Rebate and tax codes are appended after the subtotal, so Next reaches them last
            // before wrapping.
            sampleYukuaiEntities.add("7");
        }
        if (isOpenTax) {
            sampleYukuaiEntities.add("8");
        }

        checkEnableList(sampleYukuaiEntities);
        view_title = view.findViewById(R.id.view_title);
        scrollView = view.findViewById(R.id.scrollView);
        img_product = view.findViewById(R.id.img_product);
        tv_name = view.findViewById(R.id.tv_name);
        tvAverageWeight = view.findViewById(R.id.tv_average_weight);
        tvProductType = view.findViewById(R.id.tv_product_type);
        tvBatchInfo = view.findViewById(R.id.tv_batch_info);
        tv_stock = view.findViewById(R.id.tv_stock);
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
        // A configured commission name replaces the default caption; a null or empty name falls
        // back to it.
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
        // Marks weight and tare as coming from a multi-count whenever the entity already carries
        // that counter's data.
        iv_weight_more_tag.setVisibility(TextUtils.isEmpty(entity.getManyWeighCounter()) ? View.GONE : View.VISIBLE);
        iv_tare_more_tag.setVisibility(TextUtils.isEmpty(entity.getManyTareCounter()) ? View.GONE : View.VISIBLE);

        // 返佣、返税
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

        // The shared rebate and tax section is shown when either feature is on, and each row
        // follows its own switch.
        llRebateTax.setVisibility(isShowRebate || isOpenTax ? View.VISIBLE : View.GONE);
        vgRebatePrice.setVisibility(isShowRebate ? View.VISIBLE : View.GONE);
        vgTax.setVisibility(isOpenTax ? View.VISIBLE : View.GONE);
        rlRebateTaxAmount.setVisibility(isShowRebate || isOpenTax ? View.VISIBLE : View.GONE);

        // Bulk goods have no piece count, so the count row is hidden.
        if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            vg_number.setVisibility(View.GONE);
        } else {
            vg_number.setVisibility(View.VISIBLE);
        }

        // Tapping the commission unit opens the unit picker, which can change customCommissionUnit
        // and reload agent data.
        tv_unit_commission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommissionUnitDialog();
            }
        });

        // Average weight is only meaningful, and only computed, for calibration goods.
        tvAverageWeight.setVisibility(SalesSettingsUtils.Companion.isAverageWeight() && TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) ? View.VISIBLE : View.GONE);

        ll_sell_history = view.findViewById(R.id.ll_sell_history);
        tv_sell_history = view.findViewById(R.id.tv_sell_history);
        if ("1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_history())) {
            ll_sell_history.setVisibility(View.VISIBLE);
            // Clears the entity's board id and sets the warehouse on it before opening the history
            // price page with the customer id.
            tv_sell_history.setOnClickListener(v -> {
                entity.setBoard_id("");
                entity.setWarehouse_id(warehouseId);
                ProductHistoryPriceActivity.Companion.start(getContext(), entity, customId, "2");
            });
        } else {
            ll_sell_history.setVisibility(View.GONE);
        }

        // Each listener returns false so the touch still reaches the field and the scroll view.
        // Count, weight and tare only request focus when limitType is 0 or a batch or container
        // number is present. touch() then rejects any code missing from enableList.
        vg_number.setOnTouchListener((v, event) -> {
            if (limitType == 0 || (!TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no()))) {
                touch("1");
            }
            return false;
        });
        vg_weight.setOnTouchListener((v, event) -> {
            if (limitType == 0 || (!TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no()))) {
                touch("2");
            }
            return false;
        });
        vg_tare.setOnTouchListener((v, event) -> {
            if (limitType == 0 || (!TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no()))) {
                touch("3");
            }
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

        // The subtotal can be focused by touch only when subtotal entry is enabled.
        vg_total.setOnTouchListener((v, event) -> {
            if (state_total_amount) {
                touch("6");
            }
            return false;
        });

        vgRebatePrice.setOnTouchListener((v, event) -> {
            touch("7");
            return false;
        });

        vgTax.setOnTouchListener((v, event) -> {
            touch("8");
            return false;
        });

        et_number.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Muted while code writes the count, for example in setGoodData.
                if (isNumberChangeListener == false)
                    return;

                // Fixed goods derive weight from the count: for example, 3 pieces with a fixed
                // weight of 2.5 each write "7.5". The write is muted so the weight watcher does
                // not hide the multi-weigh tag, and the value is stored and recomputed here
                // instead.
                if (entity.isFixed()) {
                    isWeightChangeListener = false;
                    String tempWeight = NumberUtils.toString(Double
                            .valueOf(NumberUtils.mul(NumberUtils.toString(et_number), NumberUtils.toString(entity.getFixedWeightWithUnit()))));
                    et_weight.setText(tempWeight);
                    isWeightChangeListener = true;
                    entity.setWeight(tempWeight);
                    count();
                } else {
                    // 物料设置不等于0，根据当前件数自动推算皮重（注意单位的转换）=皮重*件数，前提是开启皮重设置
                    // 校准秤 开启皮重选项
                    if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) && SalesSettingsUtils.Companion.isOpenTare()
                            && entity.getMetarial_info() != null && NumberUtils.toDouble(entity.getMetarial_info().getWeight()) != 0) {
                        // For calibration goods with tare on and a non-zero material weight, tare
                        // becomes count × converted material weight, for example 4 × 0.3 = 1.2.
                        // This write is not muted, so the tare watcher stores the value and runs
                        // count().
                        et_tare.setText(NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.toInt(et_number), NumberUtils.toDouble(UnitUtils.INSTANCE.getWeightWithUnit(entity.getMetarial_info().getWeight())))));
                    } else {
                        // All other cases just recompute with the new count.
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
                if (isWeightChangeListener == false)
                    return;

                // The first watched change keeps the tag according to the entity's counter. Later
                // changes mean the user overrode the counted weight, so the tag is hidden and the
                // change is recorded.
                if (isFirstWeighEntry) {
                    iv_weight_more_tag.setVisibility(TextUtils.isEmpty(entity.getManyWeighCounter()) ? View.GONE : View.VISIBLE);
                } else {
                    iv_weight_more_tag.setVisibility(View.GONE);
                    entity.setManyWeighChange(true);
                }
                isFirstWeighEntry = false;
                // Stores the raw text, in display units, which count() then reads from the entity.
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
                if (isTareChangeListener == false)
                    return;

                if (isFirstTareEntry) {
                    iv_tare_more_tag.setVisibility(TextUtils.isEmpty(entity.getManyTareCounter()) ? View.GONE : View.VISIBLE);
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
                // Price and commission edits only trigger a full recompute.
                if (isPriceChangeListener == false)
                    return;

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
                if (isCommissionChangeListener == false)
                    return;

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

                if (isTotalChangeListener == false)
                    return;

                // Acts only while the keyboard is on the subtotal field. count() rewrites et_total
                // whenever another field changes, and without this check each of those writes
                // would back-solve price or weight.
                if (helper_base != null && !TextUtils.isEmpty(helper_base.getTag()) && "6".equals(helper_base.getTag())) {
                    // 判断是否可以输入小计
                    if (is_total_edit_enable()) {
                        // In auto-weight mode, with limitType 0, calibration and bulk goods
                        // back-solve the weight. Every other case back-solves the price. The
                        // target watcher is muted so its recompute does not overwrite the subtotal
                        // being typed.
                        if (limitType == 0 && SalesSettingsUtils.Companion.isAutoWeight() && (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isBulk(entity.getIfFixed()))) {
                            isWeightChangeListener = false;
                            countWeight(NumberUtils.toDouble(s.toString()));
                            isWeightChangeListener = true;
                        } else {
                            isPriceChangeListener = false;
                            count_price(NumberUtils.toDouble(s.toString()));
                            isPriceChangeListener = true;
                        }
                        // count() is skipped in this path, so rebate and tax are refreshed
                        // directly from the new price or weight.
                        countRebateTaxAmount();
                    } else {
                        // Rejected input is cleared with this watcher muted to avoid re-entering,
                        // and the cursor is moved to the end.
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
                if (isRebateChangeListener == false)
                    return;

                // Rebate and tax edits change no subtotal, so only their amounts are recomputed.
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
                if (isTaxChangeListener == false)
                    return;

                countRebateTaxAmount();
            }
        });

        // Position 0 asks the host for the weight counter and 1 for the tare counter. The value is
        // null while the counter tag is shown, otherwise the typed text, and the current field
        // code is passed too.
        vg_weight_more.setOnClickListener(v -> {
            if (onClickListener != null)
                onClickListener.toCounter(0, iv_weight_more_tag.getVisibility() == View.VISIBLE ? null : et_weight.getText().toString(), touchPosition);
        });
        vg_tare_more.setOnClickListener(v -> {
            if (onClickListener != null)
                onClickListener.toCounter(1, iv_tare_more_tag.getVisibility() == View.VISIBLE ? null : et_tare.getText().toString(), touchPosition);
        });

        // 输入限制两位小数
        FloorValueFilter floorValueFilter = new FloorValueFilter();
        // Most inputs share a filter limiting them to two decimals. The subtotal gets its own
        // digit count derived from precisionType below.
        InputFilter[] filters = {floorValueFilter.setDigits(2)};
        et_number.setFilters(filters);
        et_weight.setFilters(filters);
        et_tare.setFilters(filters);
        et_commission.setFilters(filters);
        et_price.setFilters(filters);

        precisionType = GoodUtil.getPrecisionType(roundingType, precision);
        InputFilter[] filters_total = {new FloorValueFilter().setDigits(GoodUtil.getDigits(precisionType))}; // 小计小数位数
        et_total.setFilters(filters_total);

        etRebatePrice.setFilters(filters);
        etTax.setFilters(filters);

        tvRemark = view.findViewById(R.id.tv_remark);
        // Reuses the existing dialog only when it exists and is not currently added. Otherwise a
        // new dialog is built for the entity, and its confirm handler stores the remark, restyles
        // the label and dismisses the dialog.
        view.findViewById(R.id.rl_remark).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (remarkDialog == null || remarkDialog.isAdded()) {
                    remarkDialog = ProductRemarkDialog.Companion.newInstance(entity);
                    remarkDialog.show(getChildFragmentManager(), "remark");
                    remarkDialog.setListener(new ProductRemarkDialog.OnClickListener() {
                        @Override
                        public void onConfirm(String remark) {
                            entity.setRemark(remark);
                            // A non-empty remark shows in dark text with the icon at the end. An
                            // empty one shows the placeholder in grey with the icon at the start.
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
                } else {
                    remarkDialog.show(getChildFragmentManager(), "remark");
                }
            }
        });

        // Applies the same label styling to the remark the entity arrived with.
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

    /**
     * Order matters. initFragment uses the state flags and helper_base; initKeyboard installs the
     * key handlers; setGoodData fills the fields and seeds customCommissionUnit, which Load then
     * reads for agent goods.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initFragment();
        initKeyboard();
        setGoodData();
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            Load();
        }
    }

    /**
     * 获取代售商品佣金、库存及历史售价
     */
    public void Load() {
        // Fetches commission, stock and history price for the current owner, product, warehouse
        // and commission unit. The request is tied to the host activity's lifetime through
        // bindUntilDestroy, which needs the host to be a BaseActivity. The commission unit picker
        // also calls it after a unit change.
        StockService service = new StockService();
        service.getStockAgentCommission(entity.getOwner_id(), entity.getProduct_id(), warehouseId, isOpenCommission ? customCommissionUnit : null)
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<GoodCommission>() {

                    @Override
                    protected void onSucceed(GoodCommission result) throws Exception {
                        // 开启销售佣金，设置佣金字段
                        if (isOpenCommission) {
                            // A commission of zero or less is filled from the server. Any positive
                            // value the user entered is kept, and the write triggers the
                            // commission watcher and count().
                            double commission = NumberUtils.toDouble(et_commission);
                            if (commission <= 0) {
                                et_commission.setText(result.getCustom_CommissionWithUnit());
                            }
                        } else {
                            //未开启时 佣金为0
                            et_commission.setText("0");
                        }
                        // Stores the available package count and weight as maximums on the entity
                        // and shows them as stock text via GoodUtil.getSellStockAttr.
                        entity.setMaxPackageValue(NumberUtils.toDouble(result.getPackage_()));
                        entity.setMaxWeight(NumberUtils.toDouble(result.getWeight()));
                        entity.setMetarial_info(result.getMetarial_info());
                        tv_stock.setText(String.format("库存: %s", GoodUtil.getSellStockAttr(entity.getIfFixed(), entity.getMaxPackageValue() + "",
                                entity.getMaxWeight() + "", entity.getPackage_unit_name())));

                        // The history price is converted to display units, per piece for fixed and
                        // fixed multi-unit goods, and suffixed with the current price unit
                        // caption. An empty value shows "-".
                        if (result.getProduct_history_price() != null && !result.getProduct_history_price().isEmpty()) {
                            tv_sell_history.setText(String.format("%s%s",
                                    NumberUtils.toStringDecimal(
                                            UnitUtils.INSTANCE.getPriceWithUnit(
                                                    TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed()),
                                                    result.getProduct_history_price())),
                                    tv_unit_price.getText().toString()));
                        } else {
                            tv_sell_history.setText("-");
                        }
                    }
                });
    }

    /**
     * 初始化页面
     */
    private void initFragment() {
        // Applies the visibility rules, fills the unit captions and caps the scroll area so the
        // panel fits above the keyboard.
        if (!state_tare) {
            vg_tare.setVisibility(View.GONE);
        }

        vg_commission.setVisibility(state_commission ? View.VISIBLE : View.GONE);

        // Multi-count entry is hidden while a batch-limited line has no batch or container,
        // matching the locked weight and tare fields.
        if ((limitType == 1 || limitType == 2)
                && TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
            // 限批号、限排列号且未指定批号和排列号时隐藏一物多计
            vg_more.setVisibility(View.GONE);
            vg_weight_more.setVisibility(View.GONE);
            vg_tare_more.setVisibility(View.GONE);
        } else {
            if (state_weight_more || state_tare_more) {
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
            } else {
                vg_more.setVisibility(View.GONE);
                vg_weight_more.setVisibility(View.GONE);
                vg_tare_more.setVisibility(View.GONE);
            }
        }

        String nameUnit = entity.getPackage_unit_name();
        tv_unit_number.setText(nameUnit);
        tv_unit_weight.setText(SystemSettingsUtils.INSTANCE.getWeightUnit());
        tv_unit_tare.setText(SystemSettingsUtils.INSTANCE.getWeightUnit());
        // Fixed goods are priced per package unit; all other goods are priced per weight unit. The
        // rebate caption copies whichever applies.
        if (entity.isFixed()) {
            tv_unit_price.setText(String.format("元/%s", nameUnit));
        } else {
            tv_unit_price.setText(String.format("元/%s", SystemSettingsUtils.INSTANCE.getWeightUnit()));
        }
        tvUnitRebatePrice.setText(tv_unit_price.getText());

        String commissionUnit = "";
        // Default commission unit is per weight for bulk goods and per piece otherwise. Agent
        // goods override it from the entity's own unit code, and codes other than 1 to 3 keep the
        // default.
        if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            commissionUnit = "/" + SystemSettingsUtils.INSTANCE.getWeightUnit();
        } else {
            commissionUnit = "/" + "件";
        }
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {// 是否代售商品
            switch (entity.getCustom_commission_unit()) {
                case "1":// 重量
                    commissionUnit = "/" + SystemSettingsUtils.INSTANCE.getWeightUnit();
                    break;
                case "2":// 件数
                    if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixed(entity.getIfFixed())) {
                        commissionUnit = "/" + nameUnit;
                    } else {
                        commissionUnit = "/" + "件";
                    }
                    break;
                case "3":// %
                    commissionUnit = "%";
                    break;
            }
        }
        tv_unit_commission.setText(commissionUnit);

        if (helper_base != null) {
            // Posted so heights are read after layout. If title, scroll area and keyboard together
            // exceed the screen height minus 80dp, the scroll area shrinks to the remainder. For
            // example, a max of 1760px with title 200 and keyboard 800 turns a 900px scroll area
            // into 760px.
            helper_base.getKeyboardView().post(new Runnable() {
                @Override
                public void run() {
                    int screenHeight = DensityUtil.getHeight();
                    int keyboardViewHeight = helper_base.getKeyboardView().getHeight();
                    int viewTopHeight = view_title.getHeight();
                    int scrollViewHeight = scrollView.getHeight();
                    int maxHeight = screenHeight - DensityUtil.dip2px(getContext(), 80);
                    if (scrollViewHeight + viewTopHeight + keyboardViewHeight > maxHeight) {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                        params.height = maxHeight - viewTopHeight - keyboardViewHeight;
                        scrollView.setLayoutParams(params);
                    }
                }
            });
        }
    }

    /**
     * 初始化西瓜键盘
     */
    private void initKeyboard() {
        // Only Next and Finish do anything; the add, subtract and multiply keys are ignored in
        // this panel.
        if (helper_base != null) {
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onAdd() {

                }

                @Override
                public void onSub() {

                }

                @Override
                public void onMul() {

                }

                @Override
                public void onNext() {
                    // Moves focus to the field after the one the keyboard is on, wrapping at the
                    // end of enableList.
                    touch(getNext(helper_base.getTag()));
                }

                @Override
                public void onFinish() {
                    // GoodUtil.isBeyond decides whether the subtotal is within range. Out-of-range
                    // values only show a toast and keep the panel open.
                    if (GoodUtil.isBeyond(et_total)) {
                        Double weight = NumberUtils.toDouble(entity.getWeight());
                        Double tare = NumberUtils.toDouble(entity.getTare());
                        Double price = NumberUtils.toDouble(et_price);
                        Double commission = NumberUtils.toDouble(et_commission);

                        // Converts to storage units when isOpenKg is false by halving weight and
                        // tare and doubling the per-weight price, while fixed goods keep their
                        // price. For example, weight 20, tare 2 and price 3 become 10, 1 and 6.
                        // Agent per-weight commission is doubled for the same reason.
                        weight = SystemSettingsUtils.INSTANCE.isOpenKg() ? weight : weight * 0.5;
                        tare = SystemSettingsUtils.INSTANCE.isOpenKg() ? tare : tare * 0.5;
                        price = !entity.isFixed() ? (SystemSettingsUtils.INSTANCE.isOpenKg() ? price : price * 2) : price;
                        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
                            commission = !SystemSettingsUtils.INSTANCE.isOpenKg() && "1".equals(customCommissionUnit) ? commission * 2 : commission;
                        }
                        // With commission off the amount becomes 0, and the unit is set to per
                        // piece ("2") for non-bulk goods or per weight ("1") for bulk goods.
                        if (!isOpenCommission) {
                            customCommissionUnit = !TransformUtil.INSTANCE.isBulk(entity.getIfFixed()) ? "2" : "1";
                            commission = 0.0;
                        }

                        // A blank count on non-fixed goods is sent as "0". Fixed goods pass the
                        // field text as it is.
                        entity.init(
                                TextUtils.isEmpty(et_number.getText().toString()) && !entity.isFixed() ? "0"
                                        : et_number.getText().toString(),
                                weight.toString(),
                                tare.toString(),
                                price.toString(),
                                commission.toString(),
                                customCommissionUnit,
                                et_total.getText().toString(),
                                entity.is_batch_sell(),
                                etRebatePrice.getText().toString(),
                                rebateAmount,
                                etTax.getText().toString(),
                                taxAmount,
                                amountHaveTax);

                        // 添加到已选商品（数量操作）
                        if (GoodUtil.checkDataKeyBoard(entity, isDraftBill, false, limitType == 1 || limitType == 2)) {
                            // The listener receives the entity only after
                            // GoodUtil.checkDataKeyBoard accepts it.
                            if (onClickListener != null) {
                                onClickListener.onConfirm(entity);
                            }
                        } else {
                            //校验未通过，重量、皮重恢复为显示单位
                            entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnit(entity.getWeight()));
                            // On rejection, the weight and tare held on the entity are converted
                            // back with getWeightWithUnit, so the watchers and count() keep
                            // working in display units for the next attempt.
                            entity.setTare(UnitUtils.INSTANCE.getWeightWithUnit(entity.getTare()));
                        }
                    } else {
                        ToastUtils.show("已超出数值范围！");
                    }
                }
            });
        }
    }

    /**
     * 填充商品数据
     */
    private void setGoodData() {
        // Seeds the commission unit from the entity before Load or any recompute reads it.
        customCommissionUnit = entity.getCustom_commission_unit();

        StringBuilder sbBatchInfo = new StringBuilder();
        // Agent goods show the container number and the owner name joined by two spaces, for
        // example container C01 and owner A give "C01  A". Other goods show only the batch number,
        // and the row hides when the text is empty.
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            if (!TextUtils.isEmpty(entity.getContainer_no())) {
                sbBatchInfo.append(entity.getContainer_no());
            }
            if (!TextUtils.isEmpty(entity.getOwner_name())) {
                if (!TextUtils.isEmpty(sbBatchInfo)) {
                    sbBatchInfo.append("  ");
                }
                sbBatchInfo.append(entity.getOwner_name());
            }
        } else {
            if (!TextUtils.isEmpty(entity.getBatch_number())) {
                sbBatchInfo.append(entity.getBatch_number());
            }
        }

        if (!TextUtils.isEmpty(sbBatchInfo)) {
            tvBatchInfo.setVisibility(View.VISIBLE);
            tvBatchInfo.setText(sbBatchInfo);
        } else {
            tvBatchInfo.setVisibility(View.GONE);
        }

        // With preview on, the product image is loaded with a default placeholder. Tapping it
        // opens a full-screen preview only when the image URL is non-empty.
        if (SalesSettingsUtils.Companion.isShowPreview()) {
            img_product.setVisibility(View.VISIBLE);
            ImageLoader.getInstance()
                    .load(entity.getImg_url())
                    .placeholderId(R.mipmap.ic_stock_image_default)
                    .errorId(R.mipmap.ic_stock_image_default)
                    .into(img_product);
            img_product.setOnClickListener(v -> {
                if (TextUtils.isEmpty(entity.getImg_url())) {
                    return;
                }
                ArrayList<LocalMedia> localMedia = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(entity.getImg_url());
                localMedia.add(media);
                PictureSelector.create(getActivity())
                        .openPreview()
                        .setImageEngine(GlideEngine.Companion.createGlideEngine())
                        .startActivityPreview(0, false, localMedia);
            });
        } else {
            img_product.setVisibility(View.GONE);
        }

        // A product level, when present, is appended to the name as "name-level".
        String proName = !TextUtils.isEmpty(entity.getProduct_level_name()) ? String.format("%s-%s", entity.getName(), entity.getProduct_level_name()) : entity.getName();
        tv_name.setText(proName);
        SpanUtil.setTextSizeSpanAfter(getContext(), tv_name, entity.getName(), "-", 14);

        GoodUtil.setGoodFix(getContext(), entity.getIfFixed(), tvProductType);

        // The count is written muted so fixed goods do not recompute weight from it. A stored zero
        // shows as "0" only when the string is non-empty, so an empty value leaves the field
        // empty.
        if (NumberUtils.toDouble(entity.getPackageValue()) > 0) {
            isNumberChangeListener = false;
            et_number.setText(NumberUtils.toString(entity.getPackageValue()));
            isNumberChangeListener = true;
        } else if (!TextUtils.isEmpty(entity.getPackageValue()) && NumberUtils.toDouble(entity.getPackageValue()) == 0) {
            isNumberChangeListener = false;
            et_number.setText("0");
            isNumberChangeListener = true;
        }

        // A positive weight is shown through numberDeal2, and the entity weight is switched to the
        // display-unit value that count() and the other calculations expect. Tare below follows
        // the same pattern, with an explicit zero shown as "0".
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
        } else if (!TextUtils.isEmpty(entity.getTareWithUnit()) && NumberUtils.toDouble(entity.getTareWithUnit()) == 0) {
            isTareChangeListener = false;
            et_tare.setText("0");
            isTareChangeListener = true;
        }

        // 开启销售佣金，设置佣金字段
        if (isOpenCommission) {
            // A positive commission is shown with two decimals. With commission off the field is
            // set to "0" unmuted, which runs count().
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

        // Written after the other fields, so a stored non-zero amount replaces any subtotal that
        // count() produced when the commission was set to "0".
        if (NumberUtils.toDouble(entity.getAmount()) != 0) {
            isTotalChangeListener = false;
            et_total.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(entity.getAmount())));
            isTotalChangeListener = true;
        }

        // Stored rebate and tax amounts are shown as they are until the next countRebateTaxAmount
        // run replaces them.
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

        // Shows the starting average weight, since every field above was written with its watcher
        // muted.
        countAverageWeight();
    }

    /**
     * 切换当前选中的输入框
     *
     * @param touchPosition
     */
    public void touch(String touchPosition) {
        // Ignores any code missing from enableList, so neither a tap nor Next can focus a disabled
        // field. With a keyboard present, it records the code, reloads the number key layout,
        // restyles every field as enabled or disabled, then highlights the chosen field and
        // attaches the keyboard to it.
        Boolean is_find_item = false;
        for (String item : enableList) {
            if (item.equals(touchPosition)) {
                is_find_item = true;
                break;
            }
        }
        if (is_find_item == false)
            return;

        if (helper_base != null) {
            this.touchPosition = touchPosition;
            helper_base.setXml(R.xml.keyboardnumber2);
            // 限批号、限排列号时，未指定批号和排列号则件数、重量、皮重禁用
            if (limitType == 1) { // 限批号
                // The batch-only and arrangement-only rules use the same test: with neither a
                // batch nor a container, count, weight and tare are greyed out whatever the
                // permissions.
                if (TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                    setEnableAttr(false);
                } else {
                    setEnableAttr(true);
                }
            } else if (limitType == 2) { // 限排列号
                if (TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) { // 批号和排列号都为空
                    setEnableAttr(false);
                } else {
                    setEnableAttr(true);
                }
            } else {
                setEnableAttr(true);
            }

            // 单价权限判断
            if ("1".equals(mSaleEditAuth.getPriceAuth())) {
                // Price, commission and subtotal get the enabled style only with their permission,
                // and the subtotal additionally needs subtotal entry on.
                vg_price.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_price.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_price.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_price.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_price.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_price.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }

            // 佣金权限判断
            if ("1".equals(mSaleEditAuth.getCommissionAuth())) {
                vg_commission.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_commission.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_commission.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_commission.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_commission.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_commission.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }

            // 金额权限判断
            if (state_total_amount && "1".equals(mSaleEditAuth.getAmountAuth())) {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }

            // 返佣、返税
            vgRebatePrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            // Rebate and tax have no permission check and are always reset to the enabled style
            // before the highlight is applied.
            vgTax.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);

            tvRebatePrice.setTextColor(getResources().getColor(R.color.color_6b7280));
            tvTax.setTextColor(getResources().getColor(R.color.color_6b7280));

            tvUnitRebatePrice.setTextColor(getResources().getColor(R.color.color_6b7280));

            // Marks which value the user touched on the entity. Focusing price marks an amount
            // change when subtotal entry is on, otherwise a price change, and rebate and tax set
            // no flag.
            switch (touchPosition) {
                case "1":
                    vg_number.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_number);
                    entity.setPackageChange("1");
                    break;
                case "2":
                    vg_weight.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_weight);
                    entity.setWeightChange("1");
                    break;
                case "3":
                    vg_tare.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_tare);
                    entity.setTareChange("1");
                    break;
                case "4":
                    vg_price.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_price);
                    if (state_total_amount) {
                        entity.setAmountChange("1");
                    } else {
                        entity.setPriceChange("1");
                    }
                    break;
                case "5":
                    vg_commission.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_commission);
                    entity.setCommissionChange("1");
                    break;
                case "6":
                    vg_total.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_total);
                    entity.setAmountChange("1");
                    break;
                case "7":
                    vgRebatePrice.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(etRebatePrice);
                    break;
                case "8":
                    vgTax.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(etTax);
                    break;
            }
        }
    }

    /**
     * 设置件数、重量、皮重输入框是否可用的样式
     */
    private void setEnableAttr(Boolean enable) {
        // With enable true, each of count, weight and tare is styled by its own permission. With
        // enable false, all three are greyed regardless of permissions.
        if (enable) {
            // 件数权限判断
            if ("1".equals(mSaleEditAuth.getPackageAuth())) {
                vg_number.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_number.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_number.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_number.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_number.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_number.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }

            // 重量权限判断
            if ("1".equals(mSaleEditAuth.getWeightAuth())) {
                vg_weight.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_weight.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_weight.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_weight.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_weight.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_weight.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }

            // 皮重权限判断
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
            // 禁用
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
     * 根据件数、重量、皮重、单价、佣金，算出总计
     */
    private void count() {
        // Weight and tare come from the entity in display units and are converted, and the price
        // is converted for non-fixed goods. Fixed goods total count × price + commission; the
        // others total (weight − tare) × price + commission. For example, ignoring unit
        // conversion, 4 pieces at 12.5 with commission 2 give 52, and 10 minus 1 at 3 with no
        // commission give 27.
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(entity.getTare());
        String price = NumberUtils.toString(et_price);
        String commission = NumberUtils.toString(getTotalCommission());

        String weight_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(weight);
        String tare_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        if (!entity.isFixed()) {
            price = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        }

        Double total = 0D;
        if (entity.isFixed()) {
            total = NumberUtils
                    .add(Double.valueOf(NumberUtils.mul(number, price)), commission);
        } else {
            total = NumberUtils
                    .add(Double.valueOf(NumberUtils.mul(Double.valueOf(NumberUtils.sub(weight_inverse, tare_inverse)), price)), commission);
        }

        // Applies the configured rounding type, method and precision before display formatting.
        double subTotal = UnitUtils.INSTANCE.getSubTotalAmount(roundingType, roundingMethod, precision, total);


        // This write fires the subtotal watcher, but that watcher returns unless the keyboard is
        // on field "6".
        et_total.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(subTotal)));

        // 均重
        countAverageWeight();

        // 返佣、返税
        countRebateTaxAmount();
    }

    /**
     * 根据总计、件数、重量、佣金，反算单价
     */
    private void count_price(Double total) {
        // Back-solves the unit price from a typed subtotal. Without agent rules, price = (total −
        // count × commission) ÷ count for fixed goods or ÷ net weight otherwise, for example (100
        // − 4 × 1) ÷ 4 = 24. is_total_edit_enable requires a positive count or net weight first in
        // the non-auto-weight cases.
        Double number = NumberUtils.toDouble(et_number);
        Double weight = NumberUtils.toDouble(entity.getWeight());
        Double tare = NumberUtils.toDouble(entity.getTare());
        Double commission = NumberUtils.toDouble(et_commission);

        // Weight and tare are halved when isOpenKg is false, matching the conversion onFinish
        // applies.
        weight = SystemSettingsUtils.INSTANCE.isOpenKg() ? weight : weight * 0.5;
        tare = SystemSettingsUtils.INSTANCE.isOpenKg() ? tare : tare * 0.5;

        Double price = 0.0;
        Double commissionTotal = 0.0;
        Double finishPrice = 0.0;
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            // 佣金单位（1按重量 2按件数 3按比例）
            commission = "1".equals(customCommissionUnit) && !SystemSettingsUtils.INSTANCE.isOpenKg() ? commission * 2 : commission;

            // Agent goods subtract commission by unit: nothing for "0", net weight × rate for "1",
            // and count × rate for "2". For "3" the total is divided by 1 + rate/100 and rounded
            // to two decimals, so 110 at 10% over 5 net weight gives 100 ÷ 5 = 20.
            if ("0".equals(customCommissionUnit)) {
                commissionTotal = 0D;
                if (entity.isFixed()) {
                    price = (total - commissionTotal) / number;//此时单位为件
                } else {
                    price = (total - commissionTotal) / (weight - tare);//此时单位为千克（公斤）
                }

            } else if ("1".equals(customCommissionUnit)) {
                commissionTotal = (weight - tare) * commission;
                if (entity.isFixed()) {
                    price = (total - commissionTotal) / number;//此时单位为件
                } else {
                    price = (total - commissionTotal) / (weight - tare);//此时单位为千克（公斤）
                }

            } else if ("2".equals(customCommissionUnit)) {
                commissionTotal = number * commission;
                if (entity.isFixed()) {
                    price = (total - commissionTotal) / number;//此时单位为件
                } else {
                    price = (total - commissionTotal) / (weight - tare);//此时单位为千克（公斤）
                }
            } else if ("3".equals(customCommissionUnit)) {
                if (entity.isFixed()) {
                    price = NumberUtils.toDouble(total / (1 + commission * 0.01), 2) / number;//此时单位为件
                } else {
                    price = NumberUtils.toDouble(total / (1 + commission * 0.01), 2) / (weight - tare);//此时单位为千克（公斤）
                }
            }
        } else {
            commissionTotal = number * commission;
            if (entity.isFixed()) {
                price = (total - commissionTotal) / number;//此时单位为件
            } else {
                price = (total - commissionTotal) / (weight - tare);//此时单位为千克（公斤）
            }
        }


        // The price is rounded to two decimals, then non-fixed goods convert back with ×0.5 when
        // isOpenKg is false. The caller mutes the price watcher around this write.
        price = NumberUtils.toDouble(price, 2);
        if (!entity.isFixed()) {
            finishPrice = SystemSettingsUtils.INSTANCE.isOpenKg() ? price : price * 0.5;
        } else {
            finishPrice = price;
        }
        et_price.setText(NumberUtils.toString(finishPrice, 2));
    }

    /**
     * 根据总计，算出重量
     */
    private void countWeight(double total) {
        // Back-solves the gross weight from a typed subtotal. Net weight is total ÷ price for unit
        // "0", total ÷ (price + rate) per weight, (total − rate × count) ÷ price per piece, and
        // total ÷ (price × (1 + rate/100)) for a percentage. Goods that are not agent goods use
        // the per-piece formula.
        String number = NumberUtils.toString(et_number);
        String price = NumberUtils.toString(et_price);
        String tare = NumberUtils.toString(et_tare);
        String commission = NumberUtils.toString(et_commission);

        double weight = 0.0;

        String price_inverse = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        String tare_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            // 佣金单位（1按重量 2按件数 3按比例）
            commission = "1".equals(customCommissionUnit) && !SystemSettingsUtils.INSTANCE.isOpenKg() ? NumberUtils.toString(NumberUtils.mul(commission, "2")) : commission;

            if ("0".equals(customCommissionUnit)) {
                weight = NumberUtils.div(total, price_inverse);
            } else if ("1".equals(customCommissionUnit)) { // 按重量
                weight = NumberUtils.div(total, NumberUtils.add(price_inverse, commission));
            } else if ("2".equals(customCommissionUnit)) { // 按件数
                weight = NumberUtils.div(NumberUtils.sub(total, NumberUtils.mul(commission, number)), price_inverse);
            } else if ("3".equals(customCommissionUnit)) { // 按比例
                weight = NumberUtils.div(total, NumberUtils.add(price_inverse, NumberUtils.mul(price_inverse, commission, "0.01")));
            }
        } else {
            weight = NumberUtils.div(NumberUtils.sub(total, NumberUtils.mul(commission, number)), price_inverse);
        }
        // Adds back the converted tare to get gross weight. For example, ignoring unit conversion,
        // total 60 at price 3 with no commission and tare 2 gives 22, which is then stored on the
        // entity and shown in display units.
        String finishWeight = NumberUtils.toStringDecimal(NumberUtils.add(weight, tare_inverse));
        finishWeight = UnitUtils.INSTANCE.getWeightWithUnit(finishWeight);
        entity.setWeight(finishWeight);
        et_weight.setText(NumberUtils.toStringDecimal(finishWeight));
        countAverageWeight();
    }

    /**
     * 根据重量、皮重、件数，算出均重
     */
    private void countAverageWeight() {
        // Only calibration goods show it. Average = (weight − tare) ÷ count, or "0" when the count
        // is zero, so 25 minus 1 over 4 pieces shows 6.
        if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed())) {
            String number = NumberUtils.toString(et_number);
            String weight_temp = NumberUtils.toString(entity.getWeight());
            String tare_temp = NumberUtils.toString(entity.getTare());
            String average = NumberUtils.toDouble(number) == 0 ? "0" : NumberUtils.toStringDecimal(NumberUtils.div(NumberUtils.toDouble(weight_temp) - NumberUtils.toDouble(tare_temp), number));
            tvAverageWeight.setText(String.format("均重：%s%s/%s", average, SystemSettingsUtils.INSTANCE.getWeightUnit(), entity.getPackage_unit_name()));
        }
    }

    /**
     * 根据价格，算出返佣、返税
     */
    private void countRebateTaxAmount() {
        // Rebate amount is count × rebate price for fixed goods and net weight × rebate price
        // otherwise, using converted prices. For example, 5 pieces at 2 give 10.
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(entity.getTare());
        String price = NumberUtils.toString(et_price);

        String weight_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(weight);
        String tare_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        String price_inverse = UnitUtils.INSTANCE.getPriceWithUnitInverse(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()), price);

        if (isShowRebate) {
            // 返佣
            String rebate_price = NumberUtils.toString(etRebatePrice);
            String rebate_price_inverse = UnitUtils.INSTANCE.getPriceWithUnitInverse(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()), rebate_price);

            rebateAmount = NumberUtils.toStringDecimal(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ?
                    NumberUtils.mul(number, rebate_price_inverse) :
                    NumberUtils.mul(NumberUtils.sub(weight_inverse, tare_inverse), rebate_price_inverse));
            tvRebateAmount.setText(String.format("返佣金额：%s", NumberUtils.toStringDecimal(rebateAmount)));
        }

        if (isOpenTax) {
            // 返税
            weight = UnitUtils.INSTANCE.getWeightWithUnit(weight_inverse);
            tare = UnitUtils.INSTANCE.getWeightWithUnit(tare_inverse);
            price = UnitUtils.INSTANCE.getPriceWithUnit(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()), price_inverse);

            // The subtotal is read from the field, so this must run after count() or a back-solve
            // has written it.
            String total = NumberUtils.toString(et_total);
            String tax = NumberUtils.toString(etTax);//税率
            //报价 × 发票抬头税率 ÷ 100。
            double taxValue = NumberUtils.mul(UnitUtils.INSTANCE.getTaxAmount(NumberUtils.mul(price, tax) / 100));
            double tax_amount = TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) ?
                    NumberUtils.mul(number, taxValue) :
                    NumberUtils.mul(NumberUtils.sub(weight, tare), taxValue);
            taxAmount = NumberUtils.toStringDecimal(tax_amount < 0 ? 0 : tax_amount);
            tvTaxAmount.setText(String.format("税额：%s", NumberUtils.toStringDecimal(taxAmount)));
            amountHaveTax = NumberUtils.toStringDecimal(NumberUtils.add(taxAmount, total));//含税金额
            tvTaxTotalAmount.setText(String.format("含税金额：%s", amountHaveTax));
            SpanUtil.setTextColorSpanAfter(tvTaxTotalAmount, ContextCompat.getColor(getActivity(), R.color.color_ed), "含税金额：");
        }
    }

    /**
     * 获取总佣金
     */
    private Double getTotalCommission() {
        // Goods that are not agent goods charge count × rate. Agent goods charge by unit, for
        // example net weight 8 at 0.5 gives 4, and 4 pieces at price 10 with 5% give 2. Unit "0"
        // or an unrecognised unit falls through to 0.
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(entity.getTare());
        String price = NumberUtils.toString(et_price);
        String commission = NumberUtils.toString(et_commission);

        String weight_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(weight);
        String tare_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);
        if (!entity.isFixed()) {
            price = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        }

        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            // A per-weight agent rate is doubled when isOpenKg is false, so it matches the
            // converted weight.
            commission = "1".equals(customCommissionUnit) && !SystemSettingsUtils.INSTANCE.isOpenKg() ? NumberUtils.toString(NumberUtils.mul(commission, "2")) : commission;

            // 佣金单位（1按重量 2按件数 3按比例）
            if ("1".equals(customCommissionUnit)) {
                return NumberUtils.mul(NumberUtils.sub(weight_inverse, tare_inverse), commission);
            } else if ("2".equals(customCommissionUnit)) {
                return NumberUtils.mul(number, commission);
            } else if ("3".equals(customCommissionUnit)) {
                if (entity.isFixed()) {
                    return NumberUtils.mul(number, price, commission, "0.01");
                } else {
                    return NumberUtils.mul(NumberUtils.sub(weight_inverse, tare_inverse), price, commission, "0.01");
                }
            }
        } else {
            return NumberUtils.mul(number, commission);
        }
        return 0d;
    }

    /**
     * 显示提示
     */
    private void show(String msg) {
        // Shows the message as a red custom toast.
        ToastUtils.setCustomToast(msg, "#ff0000");
    }

    private void showCommissionUnitDialog() {
        // Offers per piece ("2") unless the goods are bulk, per weight ("1") unless they are fixed
        // multi-unit, and a percentage ("3") in every case. Choosing a different unit updates the
        // caption, recomputes and calls Load; choosing the current unit only closes the popup.
        CommonFilterSelectPop pop = new CommonFilterSelectPop(getActivity());
        pop.setTitle("佣金单位");
        List<CommonFilterSelectEntity> data = new ArrayList<>();
        if (!TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            CommonFilterSelectEntity entity1 = new CommonFilterSelectEntity();
            entity1.setId("2");
            entity1.setName(UnitUtils.INSTANCE.getFixedUnitSting(entity.getIfFixed(), entity.getPackage_unit_name()));
            data.add(entity1);
        }
        if (!TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed())) {
            CommonFilterSelectEntity entity2 = new CommonFilterSelectEntity();
            entity2.setId("1");
            entity2.setName(String.format("/%s", SystemSettingsUtils.INSTANCE.getWeightUnit()));
            data.add(entity2);
        }

        CommonFilterSelectEntity entity3 = new CommonFilterSelectEntity();
        entity3.setId("3");
        entity3.setName("%");
        data.add(entity3);
        CommonFilterSelectAdapter adapter = new CommonFilterSelectAdapter(data);
        adapter.setSelectId(customCommissionUnit);
        pop.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            CommonFilterSelectEntity listEntity = (CommonFilterSelectEntity) adapter1.getItem(position);
            if (TextUtils.isEmpty(customCommissionUnit) || !customCommissionUnit.equals(listEntity.getId())) {
                customCommissionUnit = listEntity.getId();
                String commissionUnit = "";
                switch (customCommissionUnit) {
                    case "1":
                        commissionUnit = "/" + SystemSettingsUtils.INSTANCE.getWeightUnit();
                        break;

                    case "2":
                        if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixed(entity.getIfFixed())) {
                            commissionUnit = "/" + entity.getPackage_unit_name();
                        } else {
                            commissionUnit = "/" + "件";
                        }
                        break;

                    case "3":
                        commissionUnit = "%";
                        break;
                }
                tv_unit_commission.setText(commissionUnit);
                count();

                Load();
            }
            pop.dismiss();

        });
        pop.show(tv_unit_commission);
    }


    /**
     * 监听选择
     */
    public interface OnClickListener {

        /**
         * Receives the filled entity once Finish passes validation.
         */
        void onConfirm(GoodsItem entity);

        void remove(GoodsItem entity);

        /**
         * Position is 0 for the weight counter and 1 for the tare counter, with the preset value
         * and the currently focused field code.
         */
        void toCounter(Integer position, String value, String touchPosition);
    }

    /**
     * Host callback. Finish, the counter clicks and the multi-count areas all skip their call when
     * it is null.
     */
    public OnClickListener onClickListener = null;

    public void setOnClickListener(OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On first start, focus goes to the first enabled field. With none enabled, every field is
        // greyed and the keyboard shows its empty state.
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
}
