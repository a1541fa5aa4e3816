/*
 * Runs the product-entry keyboard screen for a sales order, where a cloned GoodsItem is edited
 * through number, weight, tare, sales-volume, price and total fields driven by a
 * KeyboardHelper_Base. Text watchers chain the values: weight minus tare becomes sales volume, and
 * volume times price becomes the rounded total. When the subtotal feature is on and the total
 * field is active, the total divided by the volume sets the price instead. Boolean guard flags
 * switch watchers off around programmatic setText calls so that one edit does not loop back
 * through the others. The helper must be set before onViewCreated, because initFragment,
 * initKeyboard and touch only act when it is non-null. On finish the item is validated, and then
 * either an order is built and handed to the host, or the item is returned through onConfirm;
 * stock, pricing units, the default account and board lists are loaded asynchronously.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.BaseActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.GoodWarnEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.ListData;
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.SalesPriceUnitManagementEntity;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.Stock;
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams;
import cn.solsarex.android.saas.sales_only.service.OrderNewService;
import cn.solsarex.android.saas.sales_only.service.SalesOrderService;
import cn.solsarex.android.saas.sales_only.service.StockService;
import cn.solsarex.android.saas.sales_only.service.SystemConfigService;
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CostPriceAdjustDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesBoardListSelectPop;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SpinnerPopValuationSelectUnit;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView;
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectDialogAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.CommonFilterSelectAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.SalesValuationUnitSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils;
import cn.solsarex.android.saas.sales_only.util.DensityUtil;
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;
import cn.solsarex.android.saas.sales_only.util.NumberUtil;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 键盘 首页 添加
 */
public class KeyboardProductFragment extends Fragment {

    //region 主動注入的值
    private List<Account> account_list;
    /**
     * Single receiving account, filled by getDefaultAccount when limitType is 3 or by a pick in
     * the account dialog. On finish in single mode with the orderDefault state it must be non-null
     * unless multi-account mode is on.
     */
    private Account account;
    private ImageView img_product;
    private TextView tv_name;
    private TextView tv_stock;
    private TextView tvAverageWeight;
    private LinearLayout ll_single;
    private View view_one;
    private TextView tv_customer_value;
    private TextView tv_account_value;
    private AlertDialog dialog_account;
    /**
     * Starts as an empty Customer so that buildSalesOrder gets an object even when no customer was
     * chosen; setCustom replaces it.
     */
    private Customer customer = new Customer();
    private ViewGroup vg_number;
    private ViewGroup vg_weight;
    private ViewGroup vg_tare;
    private ViewGroup vg_valuation;
    private ViewGroup vg_sales_volume;
    private ViewGroup vg_price;
    private ViewGroup vg_total;
    private TextView tv_number;
    private TextView tv_weight;
    private TextView tv_tare;
    private TextView tv_sales_volume_label;
    private TextView tv_valuation_label;
    private TextView tv_price;
    private TextView tv_total;
    private TextView tv_unit_number;
    private TextView tv_unit_weight;
    private TextView tv_unit_tare;
    private ImageView iv_select_valuation_unit;
    private TextView tv_unit_sales_volume;
    private TextView tv_unit_price;
    private TextView tv_unit_total;
    private EditText et_number;
    private EditText et_weight;
    private EditText et_tare;
    private EditText et_sales_volume;
    private EditText et_price;
    private EditText et_total;
    private TextView tv_unit_valuation;
    private View mTopView;
    private NestedScrollView mScrollView;
    private RoundTextView tvProductType;
    private TextView tvBatchInfo;

    /**
     * 开启板号
     **/
    private boolean isOpenBoard = SystemSettingsUtils.isOpenBoard();
    private TextView tvBoardLabel;
    private TextView tvBoardNumber;
    private LinearLayout llSelectBoard;
    /**
     * Kept after the board pop is first shown so that later keyword searches (isSearch true) can
     * swap its data in place instead of opening a new pop.
     */
    private CommonFilterSelectAdapter boardFilterSelectAdapter;
    /*整单时板号不可修改*/
    private boolean isBoardWhole = false;

    /**
     * Lock mode from the arguments. With 1 or 2 and no batch or container number, the number,
     * weight, tare and volume rows are greyed and ignore taps. With 3, the default account is
     * loaded. With 0, every row is enabled and the valuation row is drawn active.
     */
    private int limitType;

    //计价单位
    private String computePriceUnitId;//选中的计价单位
    private String computePriceUnitName;//计价单位文本
    /**
     * Filled asynchronously by getComputePriceUnitList; while it is empty, tapping the valuation
     * row only shows a toast.
     */
    private List<SalesPriceUnitManagementEntity> computeList = new ArrayList<>();//计价单位列表

    private String warehouseId;
    private String roundingType;//舍入方法
    private String roundingMethod;//单据/列表金额的取值方式
    /**
     * Derived in onCreateView from roundingType and precision. It sets how many decimals the total
     * field accepts and how count and setGoodData format the total.
     */
    private int precisionType;//精度值
    private String precision; //精度值
    /**
     * Seeded from the item in setGoodData and replaced by setBoardId. Both are sent with the stock
     * query and written into the item by initCustomized.
     */
    private String boardId;
    private String boardNumber;
    //endregion

    //region 内部参数
    private String touchPosition;//当前选中项
    /**
     * Lets onStart pick the starting field only on the first start, so coming back to the screen
     * keeps the field the user left.
     */
    boolean isFirst = true;
    boolean isDraftBill;
    /**
     * Must be supplied through setKeyboardHelper before onViewCreated. Without it, no next/finish
     * callbacks are registered, touch attaches no field, and the scroll area is not resized.
     */
    private KeyboardHelper_Base helper_base;
    public OnClickListener onClickListener = null;
    public void setOnClickListener(OnClickListener listener){this.onClickListener = listener;}
    /**
     * The first weight (or tare) watcher pass keeps the item's multiple-weighing tag as loaded.
     * Any later pass hides the tag and flags the item as changed, so counter results stop being
     * shown once the value is edited by hand.
     */
    boolean isFirstWeighEntry = true;
    boolean isFirstTareEntry = true;
    private ViewGroup vg_more;
    private ViewGroup vg_weight_more;
    private ViewGroup vg_tare_more;
    private View iv_weight_more_tag;
    private View iv_tare_more_tag;
    /**
     * Set in onCreateView from the sales settings and the item's fixed flag. A fixed item never
     * shows tare or the multiple-weighing and multiple-tare shortcuts.
     */
    boolean state_tare = false;
    boolean state_weight_more = false;
    boolean state_tare_more = false;
    /**
     * Subtotal editing, taken from the arguments. When true, the total row can be focused, price
     * "next" moves to the total, and typing a total back-calculates the price.
     */
    boolean state_total_amount = false;
    /**
     * Replaced in onCreateView by a clone of the item in the arguments; this default instance is
     * only kept when no arguments were supplied.
     */
    private GoodsItem entity = new GoodsItem();
    private boolean isSingle;
    /**
     * Guard flags for the six watchers. Code sets one to false around its own setText so that
     * watcher returns at once, then sets it back to true; only true or false is ever assigned.
     */
    private Boolean isNumberChangeListener = true;
    private Boolean isWeightChangeListener = true;
    private Boolean isTareChangeListener = true;
    private Boolean isSaleVolumeChangeListener = true;
    private Boolean isPriceChangeListener = true;
    private Boolean isTotalChangeListener = true;

    /**
     * Order state codes; onCreateView picks one into state from stored preferences. Only
     * orderDefault shows the account row and requires an account on finish, and orderDraft is
     * passed to checkDataKeyBoard as the draft flag.
     */
    private String orderDefault = "0";
    private String orderPrepare = "10";
    private String orderDraft = "3";
    private String state = "";
    /**
     * Host activity used for the customer list, the account dialogs and cost-adjust dialogs;
     * newInstance sets it first and onAttach sets it again.
     */
    private BaseActivity mContext;
    /**
     * True after the multi-account dialog confirms a list and false after a single account is
     * picked. It decides which of account or account_list is checked on finish and used in the
     * order.
     */
    private Boolean isMultipleAccount = false;
    private Boolean is_requesting = false;
    //endregion

    /**
     *
     * @param isSingle                   是否是商品列表
     * @param entity                     数据对象
     * @param issubtotalenable           小计是否开启
     * @param limitType                  库存锁定方式
     * @param warehouseId                仓库ID
     * @param roundingType               单据/列表金额的操作方法类型
     * @param roundingMethod             单据/列表金额的取值方式
     * @param precision                  精度值
     * @param isBoardWholeBillModify    整单（用于添加商品列表时不可修改）
     * @return
     */
    public static KeyboardProductFragment newInstance(BaseActivity context, boolean isSingle,
                                                      GoodsItem entity,
                                                      boolean issubtotalenable,
                                                      int limitType,
                                                      String warehouseId,
                                                      String roundingType,
                                                      String roundingMethod,
                                                      String precision,
                                                      boolean isBoardWholeBillModify) {
        // Stores all configuration in the arguments bundle so the fragment can be rebuilt from it.
        // The item goes in as a Serializable and is cloned when the view is created.
        KeyboardProductFragment fragment = new KeyboardProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("limitType", limitType);
        bundle.putBoolean("isSingle", isSingle);
        bundle.putString("warehouseId", warehouseId);
        bundle.putBoolean("isSubTotalEnable", issubtotalenable);
        bundle.putString("rounding_type", roundingType);
        bundle.putString("rounding_method", roundingMethod);
        bundle.putString("precision", precision);
        bundle.putSerializable("data", entity);
        bundle.putSerializable("isBoardWhole", isBoardWholeBillModify);
        // The activity reference is set directly on the instance and not in the bundle. If the
        // fragment is recreated by the system, onAttach sets it again.
        fragment.mContext = context;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Public no-argument constructor, which the fragment framework needs to recreate the instance;
     * configuration comes only from the arguments.
     */
    public KeyboardProductFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // When the host is not a BaseActivity, mContext keeps whatever newInstance assigned.
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            mContext = (BaseActivity) context;
        }
    }

    /**
     * 重量选择
     */
    public void setWeight(String srt_value) {
        // Called by the host with a weight, for example from the counter screen. Focus moves to
        // the weight field, and the text is set with the weight watcher off, so the
        // multiple-weighing tag and the first-entry flag are left alone.
        isWeightChangeListener = false;
        touch("2");//点击下一位，选中第二项

        et_weight.setText(srt_value);//设置重量
        isWeightChangeListener = true;
        entity.setWeight(srt_value);

        // The volume watcher is off so that count runs once, explicitly, below. For example,
        // weight 12.5 with tare 0.5 puts 12 in sales volume before the total is recalculated.
        isSaleVolumeChangeListener = false;
        //重量选择后；皮重为0；则重量传给销量
        //重量-皮重赋值给销量
        String str1 = NumberUtils.toString(et_weight);
        String str2 = NumberUtils.toString(et_tare);
        double sale_value = NumberUtils.sub(str1, str2);//销量
        et_sales_volume.setText(NumberUtils.toStringDecimal(sale_value));
        isSaleVolumeChangeListener = true;

        count();//重量发生变化，重新计算数值
    }

    /**
     * 车板号选择
     */
    public void setBoardId(String boardId, String boardNumber) {
        // Stores the picked board and shows its number, then reloads stock for that board so the
        // shown limits match it.
        this.boardId = boardId;
        this.boardNumber = boardNumber;
        tvBoardNumber.setText(boardNumber);
        updateStock(true);
    }

    /**
     * 皮重选择
     */
    public void setTare(String srt_value) {
        // Same flow as setWeight for tare: focus moves to the tare field, the value is set without
        // the tare watcher, volume becomes weight minus tare, and the total is recalculated.
        isTareChangeListener = false;
        touch("3");//点击下一位, 选中第三项

        et_tare.setText(srt_value);//设置皮重
        isTareChangeListener = true;
        entity.setTare(srt_value);

        isSaleVolumeChangeListener = false;
        //皮重选择后；皮重为0；则重量传给销量
        //重量-皮重赋值给销量
        String str1 = NumberUtils.toString(et_weight);
        String str2 = NumberUtils.toString(et_tare);
        double sale_value = NumberUtils.sub(str1, str2);//销量
        et_sales_volume.setText(NumberUtils.toStringDecimal(sale_value));
        isSaleVolumeChangeListener = true;

        count();
    }

    /**
     * 客户选择回调
     */
    public void setCustom(Customer customer) {
        // Receives the customer chosen in the customer list and shows its name; saveOrder later
        // passes it into the order.
        this.customer = customer;
        tv_customer_value.setText(customer.getName());
    }


    public void setTagWeightVisible(boolean visible) {
        // Lets the host show or hide the multiple-weighing tag, for example after returning from
        // the counter screen.
        iv_weight_more_tag.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTagTareVisible(boolean visible) {
        iv_tare_more_tag.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setKeyboardHelper(KeyboardHelper_Base helper_base) {
        // Has to happen before onViewCreated, since initFragment and initKeyboard read this
        // reference only once.
        this.helper_base = helper_base;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order matters. initFragment needs the state flags read in onCreateView. setGoodData
        // fills the fields with their watchers off, so loaded values are not recalculated. Unit,
        // account and stock loads then run asynchronously and fill labels when they return.
        initFragment();
        initKeyboard();
        setGoodData();
        getComputePriceUnitList();

        if (limitType == 3) {
            getDefaultAccount();
        }
        updateStock(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the configuration once and then clears the bundle, so a later onCreateView on the
        // same instance keeps the edited item instead of cloning the original again.
        if (getArguments() != null && !getArguments().isEmpty()) {
            entity = CloneObjectUtils.cloneObject((GoodsItem) getArguments().getSerializable("data"));
            isSingle = getArguments().getBoolean("isSingle");
            warehouseId = getArguments().getString("warehouseId");
            roundingType = getArguments().getString("rounding_type");//舍入方法
            roundingMethod = getArguments().getString("rounding_method");//单据/列表金额的取值方式
            precision = getArguments().getString("precision");
            limitType = getArguments().getInt("limitType", 0);
            isBoardWhole = getArguments().getBoolean("isBoardWhole");
            state_total_amount = getArguments().getBoolean("isSubTotalEnable", false);//小计功能
            // The arguments are cleared after reading, so a recreated view finds an empty bundle
            // and keeps the field values already set.
            getArguments().clear();
        }

        // Chooses the order state from two stored settings: the desk setting "0" gives
        // orderDefault; otherwise the stock setting "0" gives orderDraft; anything else gives
        // orderPrepare. For example, desk "1" with stock "0" gives orderDraft.
        String desk = SpUtils.getString("sp_desk_set");
        String get_stock = SpUtils.getString("sp_stock_set");
        if ("0".equals(desk)) {
            state = orderDefault;
        } else if ("0".equals(get_stock)) {
            state = orderDraft;
        } else {
            state = orderPrepare;
        }

        //皮重状态;
        state_tare = SalesSettingsUtils.Companion.isOpenTare() && !entity.isFixed();//开启了就显示
        state_tare_more = SalesSettingsUtils.Companion.isOpenTare() && SalesSettingsUtils.Companion.isOpenTareMore() && !entity.isFixed();//非固定数量
        state_weight_more = SalesSettingsUtils.Companion.isOpenWeightMore() && !entity.isFixed();//非固定数量

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.view_keyboard_sale_customized, null);
        RoundTextView roundTvFixed;

        mTopView = rootView.findViewById(R.id.view_title);
        mScrollView = rootView.findViewById(R.id.sv_contain);

        img_product = rootView.findViewById(R.id.img_product);
        tv_name = rootView.findViewById(R.id.tv_name);
        tvAverageWeight = rootView.findViewById(R.id.tv_average_weight);
        roundTvFixed = rootView.findViewById(R.id.tv_product_type);
        tvProductType = roundTvFixed;
        tvBatchInfo = rootView.findViewById(R.id.tv_batch_info);
        tv_stock = rootView.findViewById(R.id.tv_stock);
        ll_single = rootView.findViewById(R.id.ll_single);
        tv_customer_value = rootView.findViewById(R.id.tv_customer_value);
        tv_account_value = rootView.findViewById(R.id.tv_account_value);
        view_one = rootView.findViewById(R.id.view_one);
        llSelectBoard = rootView.findViewById(R.id.ll_select_board);
        tvBoardLabel = rootView.findViewById(R.id.tv_board_label);
        tvBoardNumber = rootView.findViewById(R.id.tv_board_number);
        vg_number = rootView.findViewById(R.id.vg_number);
        vg_weight = rootView.findViewById(R.id.vg_weight);
        vg_tare = rootView.findViewById(R.id.vg_tare);
        vg_valuation = rootView.findViewById(R.id.vg_valuation);
        vg_sales_volume = rootView.findViewById(R.id.vg_sales_volume);
        vg_price = rootView.findViewById(R.id.vg_price);
        vg_total = rootView.findViewById(R.id.vg_total);
        tv_number = rootView.findViewById(R.id.tv_number);
        tv_weight = rootView.findViewById(R.id.tv_weight);
        tv_tare = rootView.findViewById(R.id.tv_tare);
        tv_price = rootView.findViewById(R.id.tv_price);
        tv_valuation_label = rootView.findViewById(R.id.tv_valuation_label);
        tv_sales_volume_label = rootView.findViewById(R.id.tv_sales_volume_label);
        tv_total = rootView.findViewById(R.id.tv_total);
        et_number = rootView.findViewById(R.id.et_number);
        et_weight = rootView.findViewById(R.id.et_weight);
        et_tare = rootView.findViewById(R.id.et_tare);
        tv_unit_valuation = rootView.findViewById(R.id.tv_unit_valuation);
        et_sales_volume = rootView.findViewById(R.id.et_sales_volume);
        et_price = rootView.findViewById(R.id.et_price);
        et_total = rootView.findViewById(R.id.et_total);
        tv_unit_number = rootView.findViewById(R.id.tv_unit_number);
        tv_unit_weight = rootView.findViewById(R.id.tv_unit_weight);
        tv_unit_tare = rootView.findViewById(R.id.tv_unit_tare);
        iv_select_valuation_unit = rootView.findViewById(R.id.iv_select_valuation_unit);
        tv_unit_sales_volume = rootView.findViewById(R.id.tv_unit_sales_volume);
        tv_unit_price = rootView.findViewById(R.id.tv_unit_price);
        tv_unit_total = rootView.findViewById(R.id.tv_unit_total);
        vg_more = rootView.findViewById(R.id.vg_more);
        vg_weight_more = rootView.findViewById(R.id.vg_weight_more);
        vg_tare_more = rootView.findViewById(R.id.vg_tare_more);
        iv_weight_more_tag = rootView.findViewById(R.id.iv_weight_more_tag);
        iv_tare_more_tag = rootView.findViewById(R.id.iv_tare_more_tag);

        // Bulk items have no package count, so the number row is hidden.
        if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            vg_number.setVisibility(View.GONE);
        } else {
            vg_number.setVisibility(View.VISIBLE);
        }
        // Shows the multiple-weighing and multiple-tare tags when the item already carries counter
        // data.
        iv_weight_more_tag.setVisibility(!TextUtils.isEmpty(entity.getManyWeighCounter()) ? View.VISIBLE : View.GONE);
        iv_tare_more_tag.setVisibility(!TextUtils.isEmpty(entity.getManyTareCounter()) ? View.VISIBLE : View.GONE);
        //均重开关
        tvAverageWeight.setVisibility(SalesSettingsUtils.Companion.isAverageWeight() && TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) ? View.VISIBLE : View.GONE);

        // The customer/account block is shown only in single (home) mode, and the account row only
        // when the state is also orderDefault.
        ll_single.setVisibility(isSingle ? View.VISIBLE : View.GONE);//首页才显示。
        view_one.setVisibility(state.equals(orderDefault) && isSingle ? View.VISIBLE : View.GONE);//首页跟充当新单同时才显示
        tv_account_value.setVisibility(state.equals(orderDefault) && isSingle ? View.VISIBLE : View.GONE);

        // Opens the customer list; the chosen customer reaches this fragment through setCustom.
        tv_customer_value.setOnClickListener(v -> CustomerListActivity.Companion.start(mContext, true, warehouseId));
        tv_account_value.setOnClickListener(v -> {
            // Fast repeated taps are ignored, so only one account request and dialog is started.
            if (!ClickUtils.isFastDoubleClick(R.id.tv_account_value)) {
                is_requesting = true;
                getAccountList();
            }
        });
        // Loads the full board list (no search keyword) and opens the picker.
        llSelectBoard.setOnClickListener(v -> getBoardListData(false, null));
        // The touch handlers return false so the touch still reaches the child views. When
        // limitType is not 0 and the item has no batch or container number, a tap does not change
        // focus, which keeps these rows locked.
        vg_number.setOnTouchListener((v, event) -> {
            if (limitType == 0 || !TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no())) {
                touch("1");
            }
            return false;
        });
        vg_weight.setOnTouchListener((v, event) -> {
            if (limitType == 0 || !TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no())) {
                touch("2");
            }
            return false;
        });
        vg_tare.setOnTouchListener((v, event) -> {
            if (limitType == 0 || !TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no())) {
                touch("3");
            }
            return false;
        });
        // Uses a click instead of touch. It is blocked for limitType 1 or 2 whatever the batch,
        // and it needs the unit list loaded before the pop can open.
        vg_valuation.setOnClickListener(v -> {
            if (limitType == 1 || limitType == 2) {
                return;
            }
            if (computeList.isEmpty()) {
                show("请添加计价单位");
                return;
            }
            touch("4");
            showValuationUnitDialog(computeList);

        });
        vg_sales_volume.setOnTouchListener((v, event) -> {
            if (limitType == 0 || !TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no())) {
                touch("5");
            }
            return false;
        });
        // Price can always be focused; total only when subtotal editing is on.
        vg_price.setOnTouchListener((v, event) -> {
            touch("6");
            return false;
        });
        vg_total.setOnTouchListener((v, event) -> {
            if (state_total_amount)
                touch("7");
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
                // Returns when a programmatic set has switched this watcher off, for example in
                // setGoodData.
                if (!isNumberChangeListener) {
                    return;
                }
                // For fixed items the weight follows the count: weight = number × fixed weight per
                // package, for example 3 × 20 gives 60. The weight watcher is bypassed, so count
                // runs here directly.
                if (entity.isFixed()) {
                    isWeightChangeListener = false;
                    String weight = NumberUtils.toString(NumberUtils.mul(NumberUtils.toString(et_number), NumberUtils.toString(entity.getFixedWeightWithUnit())));
                    et_weight.setText(weight);
                    isWeightChangeListener = true;
                    entity.setWeight(weight);
                    count();
                    return;
                }

                // For calibration items with tare on and a non-zero packaging weight, tare = count
                // × packaging weight; for example 4 × 0.5 gives 2. The tare watcher stays on, so
                // it recalculates volume and total.
                if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) && SalesSettingsUtils.Companion.isOpenTare() && entity.getMetarial_info() != null && NumberUtils.toDouble(entity.getMetarial_info().getWeight()) != 0) {
                    //皮重 = 数量 * 单个包材重量
                    int num_count = NumberUtils.toInt(et_number);
                    String currentWeight = UnitUtils.INSTANCE.getWeightWithUnit(entity.getMetarial_info().getWeight());
                    double alone_weight = NumberUtils.toDouble(currentWeight);
                    double sub_tare = NumberUtils.mul(new Number[]{num_count, alone_weight});
                    String deal_tare = NumberUtils.toStringDecimal(sub_tare);
                    et_tare.setText(deal_tare);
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
                // Returns when setWeight or setGoodData is writing the value.
                if (!isWeightChangeListener) {
                    return;
                }
                // The first pass keeps the tag as loaded. Later passes hide it and mark the item
                // as changed by hand, which also changes what the weight shortcut sends to
                // toCounter.
                if (isFirstWeighEntry) {
                    iv_weight_more_tag.setVisibility(!TextUtils.isEmpty(entity.getManyWeighCounter()) ? View.VISIBLE : View.GONE);
                } else {
                    iv_weight_more_tag.setVisibility(View.GONE);
                    entity.setManyWeighChange(true);
                }
                isFirstWeighEntry = false;

                // 手动修改过重量后，不再显示多次计重的角标
                entity.setWeight(s.toString());


                // Volume is written with its watcher off and count is called once below; for
                // example, weight 10 with tare 1.5 gives volume 8.5.
                isSaleVolumeChangeListener = false;
                //重量-皮重赋值给销量
                String str1 = NumberUtils.toString(s);
                String str2 = NumberUtils.toString(et_tare);
                double sale_value = NumberUtils.sub(str1, str2);//销量
                et_sales_volume.setText(NumberUtils.toStringDecimal(sale_value));
                isSaleVolumeChangeListener = true;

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
                // Returns when setTare or setGoodData is writing the value.
                if (!isTareChangeListener) {
                    return;
                }
                if (isFirstTareEntry) {
                    iv_tare_more_tag.setVisibility(!TextUtils.isEmpty(entity.getManyTareCounter()) ? View.VISIBLE : View.GONE);
                } else {
                    iv_tare_more_tag.setVisibility(View.GONE);
                    entity.setManyTareChange(true);
                }
                isFirstTareEntry = false;


                // The item's tare follows the field, for the same reason as weight.
                entity.setTare(s.toString());
                //销量=重量-皮重值
                String str1 = NumberUtils.toString(et_weight);
                String str2 = NumberUtils.toString(s);
                double sale_value = NumberUtils.sub(str1, str2);//销量
                // The volume watcher is not switched off here, so count runs from that watcher and
                // again below; both calls give the same total.
                et_sales_volume.setText(NumberUtils.toStringDecimal(sale_value));

                count();
            }
        });
        et_sales_volume.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Returns when code other than the user is writing the volume; otherwise the total
                // is recalculated from the new volume.
                if (!isSaleVolumeChangeListener) {
                    return;
                }//销量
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
                // Switched off while count_price writes a back-calculated price, so the price
                // change does not rebuild the total the user is typing.
                if (!isPriceChangeListener){
                    return ;
                }

                count();
            }
        });
        et_total.addTextChangedListener(new TextWatcher() {
            String before = "";//上一次的值

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                before = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // count writes the total with this watcher on, but nothing happens unless the
                // keyboard tag is "7", so recalculated totals do not start a back-calculation.
                if (!isTotalChangeListener) {
                    return;
                }

                if (helper_base != null && !TextUtils.isEmpty(helper_base.getTag())) {
                    String v = helper_base.getTag();
                    if ("7".equals(v)) {
                        // Volume must be above zero before dividing. For example, total 30 with
                        // volume 12 sets the price to 2.5.
                        if (is_total_edit_enable()) {
                            isPriceChangeListener = false;
                            count_price(NumberUtils.toDouble(s.toString()));
                            isPriceChangeListener = true;
                        } else {
                            //没有销量、不允许修改总金额
                            isTotalChangeListener = false;
                            et_total.setText("");
                            et_total.setSelection(et_total.length());
                            isTotalChangeListener = true;
                            return;
                        }
                    }
                }
            }
        });

        // Opens the counter for weight (type 0) or tare (type 1). When the tag is showing, null is
        // sent, because the value already comes from counter data; otherwise the current field
        // text is sent as the starting value.
        vg_weight_more.setOnClickListener(v -> {
            if (onClickListener != null)
                onClickListener.toCounter(0, iv_weight_more_tag.getVisibility() == View.VISIBLE ? null : et_weight.getText().toString(), touchPosition);
        });

        vg_tare_more.setOnClickListener(v -> {
            if (onClickListener != null)
                onClickListener.toCounter(1, iv_tare_more_tag.getVisibility() == View.VISIBLE ? null : et_tare.getText().toString(), touchPosition);
        });

        //输入小数位数限制
        InputFilter[] filters = {
                new FloorValueFilter().setDigits(2)
        };
        // Quantity, weight, tare, price and volume are limited to two decimals; the total uses a
        // digit count derived from the rounding precision.
        et_number.setFilters(filters);
        et_weight.setFilters(filters);
        et_tare.setFilters(filters);
        et_price.setFilters(filters);
        et_sales_volume.setFilters(filters);
        // Computed before the total filter is built, because the filter's digit count depends on
        // it.
        precisionType = GoodUtil.getPrecisionType(roundingType, precision);
        InputFilter[] filters_total = {
                new FloorValueFilter().setDigits(GoodUtil.getDigits(precisionType))
        };
        et_total.setFilters(filters_total);

        return rootView;
    }

    /**
     * 初始化控件显示与滚动区高度
     */
    private void initFragment() {
        // Tare is hidden when it is off for this item; the flag was set in onCreateView.
        if (!state_tare) {
            vg_tare.setVisibility(View.GONE);
        }

        // The multiple-weighing and multiple-tare shortcuts can only appear when the rows are
        // editable, meaning limitType is neither 1 nor 2 or a batch or container number exists.
        // Each shortcut then follows its own flag, and the container hides when both are off.
        if ((limitType != 1 && limitType != 2)
                || !TextUtils.isEmpty(entity.getBatch_number())
                || !TextUtils.isEmpty(entity.getContainer_no())) {
            if (!state_weight_more && !state_tare_more) {
                vg_more.setVisibility(View.GONE);
                vg_weight_more.setVisibility(View.GONE);
                vg_tare_more.setVisibility(View.GONE);
            } else {
                vg_more.setVisibility(View.VISIBLE);
                if (!state_weight_more)
                    vg_weight_more.setVisibility(View.GONE);
                else
                    vg_weight_more.setVisibility(View.VISIBLE);

                if (!state_tare_more)
                    vg_tare_more.setVisibility(View.GONE);
                else
                    vg_tare_more.setVisibility(View.VISIBLE);
            }
        } else {
            vg_more.setVisibility(View.GONE);
            vg_weight_more.setVisibility(View.GONE);
            vg_tare_more.setVisibility(View.GONE);
        }

        //单位
        String package_unit = entity.getPackage_unit_name();
        tv_unit_number.setText(package_unit);
        tv_unit_weight.setText(SystemSettingsUtils.INSTANCE.getWeightUnit());
        tv_unit_tare.setText(SystemSettingsUtils.INSTANCE.getWeightUnit());

        if (helper_base != null) {
            // 键盘布局完成后，调整滚动区高度
            helper_base.getKeyboardView().post(new Runnable() {
                @Override
                public void run() {
                    // 获取屏幕可用高度
                    int screenUseHeight = DensityUtil.getHeight();
                    // 键盘可视高度
                    int keyboardHeight = helper_base.getKeyboardView().getHeight();
                    // 标题高度
                    int topHeight = mTopView.getHeight();
                    // 滚动区高度
                    int contentHeight = mScrollView.getHeight();
                    // 预留高度
                    int statusbarHeight = DensityUtil.dip2px(getContext(), 80);
                    // 屏幕可用高度 减去 预留高度
                    int minHeight = screenUseHeight - statusbarHeight;
                    // 内容总高度 大于 屏幕可用高度 （计算出滚动区的实际有效高度）
                    if ((topHeight + contentHeight + keyboardHeight) > minHeight) {
                        // 获取滚动区高度属性
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
                        // 修改滚动区高度
                        params.height = minHeight - topHeight - keyboardHeight;
                        // 重新设置滚动区高度
                        mScrollView.setLayoutParams(params);
                    }
                }
            });
        }
    }

    private void initKeyboard() {
        if (helper_base != null) {
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onNext() {//下一步
                    // Next moves focus along number, weight, tare, volume, price, total, skipping
                    // rows that are hidden or locked. Tag "4" has no case, so next does nothing
                    // while the valuation row is selected.
                    String tag = helper_base.getTag();
                    switch (tag) {
                        case "1": {//数量
                            touch("2");
                            break;
                        }
                        case "2": {//重量
                            // After weight: tare when it is on. Otherwise, if limitType is neither
                            // 0 nor 2 and there is no batch or container number, it skips the
                            // volume and goes to price; in every other case it goes to volume.
                            if (state_tare) {
                                touch("3");
                            } else if (limitType != 0 && limitType != 2 && TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                                touch("6");
                            } else {
                                touch("5");
                            }
                            break;
                        }
                        case "3": {//皮重
                            if (limitType != 0 && limitType != 2 && TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                                touch("6");
                            } else {
                                touch("5");
                            }
                            break;
                        }
                        case "5": {//销量
                            touch("6");
                            break;
                        }
                        case "6": {//单价
                            // After price: total when subtotal editing is on; otherwise back to
                            // number when rows are editable; otherwise it stays on price, since
                            // that is the only editable field.
                            if (state_total_amount) {
                                touch("7");//小计功能  下一位置为金额
                            } else if ((limitType != 1 && limitType != 2) || !TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no())) {
                                touch("1");
                            } else {
                                touch("6");
                            }
                            break;
                        }
                        case "7": {//金额
                            if ((limitType != 1 && limitType != 2) || !TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no())) {
                                touch("1");
                            } else {
                                touch("6");
                            }
                            break;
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

                /**完成*/
                @Override
                public void onFinish() {
                    // Checks in order: board when required, pricing unit, volume, price, then the
                    // total range. Each failure shows a toast and returns before anything on the
                    // item is changed.
                    if (isOpenBoard && "1".equals(entity.is_board()) && TextUtils.isEmpty(boardNumber)) {
                        ToastUtils.show("请选择板号");
                        return;
                    }
                    if (TextUtils.isEmpty(computePriceUnitId)) {
                        ToastUtils.show("请选择计价单位");
                        return;
                    }
                    if (TextUtils.isEmpty(et_sales_volume.getText())) {
                        ToastUtils.show("请输入销量");
                        return;
                    }
                    if (TextUtils.isEmpty(et_price.getText())) {
                        ToastUtils.show("请输入单价");
                        return;
                    }

                    if (!GoodUtil.isBeyond(et_total)) {
                        ToastUtils.show("已超出数值范围！");
                        return;
                    }
                    // The item's weight and tare are in display units; when the kilogram unit is
                    // off they are halved before being stored. For example, 10 becomes 5.0. Every
                    // later early return converts them back with getWeightWithUnit, so a retry
                    // starts from display units again.
                    Double weight, tare;
                    weight = NumberUtils.toDouble(entity.getWeight());
                    tare = NumberUtils.toDouble(entity.getTare());
                    if (!SystemSettingsUtils.INSTANCE.isOpenKg()) {//未开启公斤单位时减半
                        weight = weight * 0.5;
                    }
                    tare = SystemSettingsUtils.INSTANCE.isOpenKg() ? tare : tare * 0.5;

                    // An empty number for a non-fixed item is stored as "0"; fixed items pass the
                    // field text as it is.
                    entity.initCustomized(boardId, boardNumber, TextUtils.isEmpty(et_number.getText().toString()) && !entity.isFixed() ? "0" : et_number.getText().toString(), weight.toString(),
                            tare.toString(), computePriceUnitId, computePriceUnitName, et_sales_volume.getText().toString(), et_price.getText().toString(), et_total.getText().toString());
                    // Validation gets the draft flag and whether the stock lock (limitType 1 or 2)
                    // applies.
                    if (GoodUtil.checkDataKeyBoard(entity, state.equals(orderDraft), false, limitType == 1 || limitType == 2)) {
                        if (isSingle) {
                            // Only the orderDefault state requires an account: a single account,
                            // or a non-empty multi-account list when multi-account mode is on.
                            if (state.equals(orderDefault)) {
                                if (!isMultipleAccount && account == null) {
                                    ToastUtils.showShort("请填写收款账户");
                                    entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnit(entity.getWeight()));
                                    entity.setTare(UnitUtils.INSTANCE.getWeightWithUnit(entity.getTare()));
                                    return;
                                }
                                if (isMultipleAccount && (account_list == null || account_list.size() == 0)) {
                                    ToastUtils.showShort("请填写收款账户");
                                    entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnit(entity.getWeight()));
                                    entity.setTare(UnitUtils.INSTANCE.getWeightWithUnit(entity.getTare()));
                                    return;
                                }
                            }

                            // A product flagged for cost adjustment opens the adjust dialog
                            // instead of saving. After the host reports the result through
                            // returnStockChangeResult, the next finish checks again.
                            if (!checkProductCostPrice().isEmpty()) {
                                entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnit(entity.getWeight()));
                                entity.setTare(UnitUtils.INSTANCE.getWeightWithUnit(entity.getTare()));
                                showCostPriceAdjustDialog(checkProductCostPrice());
                                return;
                            }

                            // Price warnings: a cost-warning name blocks with a message only,
                            // while a plain warning asks the user and saves on confirm. With
                            // neither, the order is saved at once.
                            List<GoodsItem> data = new ArrayList<>();
                            data.add(entity);
                            GoodWarnEntity goodWarnEntity = GoodUtil.getWarningList(data);
                            if(!TextUtils.isEmpty(goodWarnEntity.getLowerWarningLimitOutName())){
                                showGoodWarnDialog(true,goodWarnEntity.getLowerWarningLimitOutName());
                            }else if(!TextUtils.isEmpty(goodWarnEntity.getLowerWarningNoLimitOutName())){
                                showGoodWarnDialog(false,goodWarnEntity.getLowerWarningNoLimitOutName());
                            }else {
                                saveOrder();
                            }
                        } else {
                            // List mode hands the converted item back to the host instead of
                            // saving.
                            if (onClickListener != null) {
                                onClickListener.onConfirm(entity);
                            }
                        }
                    } else {
                        //校验未通过，重量、皮重换回显示单位
                        entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnit(entity.getWeight()));
                        entity.setTare(UnitUtils.INSTANCE.getWeightWithUnit(entity.getTare()));
                    }
                }
            });
        }
    }

    private void setGoodData() {
        StringBuilder batchInfo = new StringBuilder();
        // Agent items show container number and owner joined by two spaces, for example "C1  O1";
        // other items show the batch number. With nothing to show, the row is hidden.
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            if (!TextUtils.isEmpty(entity.getContainer_no())) {
                batchInfo.append(entity.getContainer_no());
            }
            if (!TextUtils.isEmpty(entity.getOwner_name())) {
                if (!TextUtils.isEmpty(batchInfo)) {
                    batchInfo.append("  ");
                }
                batchInfo.append(entity.getOwner_name());
            }
        } else {
            if (!TextUtils.isEmpty(entity.getBatch_number())) {
                batchInfo.append(entity.getBatch_number());
            }
        }
        if (!TextUtils.isEmpty(batchInfo)) {
            tvBatchInfo.setVisibility(View.VISIBLE);
            tvBatchInfo.setText(batchInfo);
        } else {
            tvBatchInfo.setVisibility(View.GONE);
        }
        // With preview on, the image loads with a default picture, and a tap opens a full-size
        // preview when the item has an image URL.
        if (SalesSettingsUtils.Companion.isShowPreview()) {
            img_product.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(entity.getImg_url()).placeholderId(R.mipmap.ic_stock_image_default).errorId(R.mipmap.ic_stock_image_default).into(img_product);
            //大图预览
            img_product.setOnClickListener(v -> {
                if (TextUtils.isEmpty(entity.getImg_url())) {
                    return;
                }
                ArrayList<LocalMedia> images = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(entity.getImg_url());
                images.add(media);
                PictureSelector.create(getActivity())
                        .openPreview()
                        .setImageEngine(GlideEngine.Companion.createGlideEngine())
                        .startActivityPreview(0, false, images);
            });

        } else {
            img_product.setVisibility(View.GONE);
        }
        String product_level_name = entity.getProduct_level_name();
        // Builds "name-level" when a level exists; the span call then shrinks the text after the
        // "-".
        String name = !TextUtils.isEmpty(product_level_name) ? String.format("%s-%s", entity.getName(), product_level_name) : entity.getName();
        this.tv_name.setText(name);
        //文字调成小号：插入字体
        SpanUtil.setTextSizeSpanAfter(getContext(), this.tv_name, entity.getName(), "-", 14);

        GoodUtil.setGoodFix(getContext(), entity.getIfFixed(), tvProductType);
        // Board values start from the item, so a board already set is kept and shown.
        boardNumber = this.entity.getBoard_number();
        boardId = this.entity.getBoard_id();
        // The board row shows when boards are on, limitType is not 1, and the item either needs a
        // board or already has one. It is disabled and greyed when isBoardWhole is set.
        if (isOpenBoard && limitType != 1 && ("1".equals(entity.is_board()) || !TextUtils.isEmpty(boardNumber))) {
            llSelectBoard.setVisibility(View.VISIBLE);
            llSelectBoard.setEnabled(!isBoardWhole);
            tvBoardLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, isBoardWhole ? null : ContextCompat.getDrawable(getActivity(), R.drawable.ic_required), null);
            tvBoardLabel.setTextColor(ContextCompat.getColor(getActivity(), isBoardWhole ? R.color.color_6b7280 : R.color.color_line_title));
            tvBoardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, isBoardWhole ? null : ContextCompat.getDrawable(getActivity(), R.mipmap.ic_arrow_right_new), null);
            tvBoardNumber.setTextColor(ContextCompat.getColor(getActivity(), isBoardWhole ? R.color.color_6b7280 : R.color.color_line_title));
            tvBoardNumber.setText(entity.getBoard_number());
        } else {
            llSelectBoard.setVisibility(View.GONE);
        }
        // Loaded values go in with each watcher off, so no recalculation runs. A package value of
        // "0" is shown as "0", while an empty one leaves the field blank.
        if (NumberUtils.toDouble(entity.getPackageValue()) > 0) {
            isNumberChangeListener = false;
            et_number.setText(NumberUtils.toString(entity.getPackageValue()));
            isNumberChangeListener = true;
        } else if (!TextUtils.isEmpty(entity.getPackageValue()) && NumberUtils.toDouble(entity.getPackageValue()) == 0) {
            isNumberChangeListener = false;
            et_number.setText("0");
            isNumberChangeListener = true;
        }

        if (NumberUtils.toDouble(entity.getWeightWithUnit()) > 0) {
            isWeightChangeListener = false;
            et_weight.setText(NumberUtil.numberDeal2(entity.getWeightWithUnit()));
            // The item's weight is switched to display units here, which is the form onFinish
            // expects before it converts.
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

        if (NumberUtils.toDouble(entity.getSales_number()) > 0) {
            isSaleVolumeChangeListener = false;
            et_sales_volume.setText(NumberUtils.toStringDecimal(entity.getSales_number()));
            isSaleVolumeChangeListener = true;
        }

        if (NumberUtils.toDouble(entity.getSales_price()) > 0) {
            isPriceChangeListener = false;
            et_price.setText(NumberUtils.toStringDecimal(entity.getSales_price()));
            isPriceChangeListener = true;
        }

        // Any non-zero amount is restored, formatted by precision type, rather than recalculated
        // from volume and price.
        if (NumberUtils.toDouble(entity.getAmount()) != 0) {
            isTotalChangeListener = false;
            et_total.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(entity.getAmount())));
            isTotalChangeListener = true;
        }
        // Refreshes the average-weight label from the loaded number, weight and tare.
        countAverageWeight();
    }

    public void touch(String tag) {
        // Stored even without a helper, so toCounter still gets the last tag. The styling below
        // only runs when a helper is present.
        touchPosition = tag;
        if (helper_base != null) {
            // For limitType 1 or 2, the number, weight, tare and volume rows are greyed when the
            // item has no batch or container number; in every other case they look enabled.
            if (limitType == 1) {
                if (TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                    setEnableAttr(false);
                } else {
                    setEnableAttr(true);
                }
            } else if (limitType == 2 && TextUtils.isEmpty(entity.getBatch_number()) && TextUtils.isEmpty(entity.getContainer_no())) {
                setEnableAttr(false);
            } else {
                setEnableAttr(true);
            }
            // Price, valuation and total are reset to their idle look before the chosen row is
            // highlighted. Valuation looks active only when limitType is 0, and total only when
            // subtotal editing is on.
            vg_price.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            tv_price.setTextColor(getResources().getColor(R.color.color_6b7280));
            tv_unit_price.setTextColor(getResources().getColor(R.color.color_6b7280));
            if (limitType == 0) {
                vg_valuation.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_valuation_label.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_valuation.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_valuation_label.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }
            tv_unit_valuation.setTextColor(getResources().getColor(R.color.color_6b7280));
            if (state_total_amount) {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_6b7280));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_6b7280));
            } else {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }
            // Highlights the chosen row and attaches the keyboard to its field, and marks on the
            // item which value the user touched. Price marks an amount change when subtotal
            // editing is on and a price change otherwise; valuation is only highlighted, since its
            // pop does the input.
            switch (tag) {
                case "1": {//数量
                    vg_number.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_number);
                    entity.setPackageChange("1");
                    break;
                }
                case "2": {//重量
                    vg_weight.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_weight);
                    entity.setWeightChange("1");
                    break;
                }
                case "3": {//皮重
                    vg_tare.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_tare);
                    entity.setTareChange("1");
                    break;
                }
                case "4": {//计价单位
                    vg_valuation.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    break;
                }
                case "5": {//销量
                    vg_sales_volume.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_sales_volume);
                    break;
                }
                case "6": {//单价
                    vg_price.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_price);
                    if (state_total_amount) {
                        entity.setAmountChange("1");
                    }else {
                        entity.setPriceChange("1");
                    }
                    break;
                }
                case "7": {//金额
                    vg_total.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_total);
                    entity.setAmountChange("1");
                    break;
                }
            }
        }
    }

    /**
     * Switches the four lockable rows (number, weight, tare, volume) between the normal look and
     * the greyed one; only appearance changes, while tapping is gated by the touch handlers.
     */
    private void setEnableAttr(boolean is) {
        if (is) {
            vg_number.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            vg_weight.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            vg_tare.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            vg_sales_volume.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
            tv_number.setTextColor(getResources().getColor(R.color.color_6b7280));
            tv_weight.setTextColor(getResources().getColor(R.color.color_6b7280));
            tv_tare.setTextColor(getResources().getColor(R.color.color_6b7280));
            tv_sales_volume_label.setTextColor(getResources().getColor(R.color.color_6b7280));
            tv_unit_number.setTextColor(getResources().getColor(R.color.color_6b7280));
            tv_unit_weight.setTextColor(getResources().getColor(R.color.color_6b7280));
            tv_unit_tare.setTextColor(getResources().getColor(R.color.color_6b7280));
            tv_unit_sales_volume.setTextColor(getResources().getColor(R.color.color_6b7280));
        } else {
            vg_number.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            vg_weight.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            vg_tare.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            vg_sales_volume.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
            tv_number.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_weight.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_tare.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_sales_volume_label.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_unit_number.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_unit_weight.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_unit_tare.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            tv_unit_sales_volume.setTextColor(getResources().getColor(R.color.color_9CA3AF));
        }
    }


    /**
     * 刷新库存
     */
    private void updateStock(boolean change_borad) {
        // Queries stock for the item, warehouse and current board. Only the first result is used;
        // it sets the item's maximum package count and weight, the packaging info the number
        // watcher uses for tare, and the cost price checked on finish. A null or empty result
        // leaves everything unchanged. The observer's parameter hides the field, hence the
        // qualified access.
        StockService service = new StockService();

        service.updateStock(entity, warehouseId, boardId).compose(ResponseTransformer.transform()).compose(((BaseActivity) getActivity()).bindUntilDestroy()).subscribe(new HttpObserver<List<Stock>>() {
            @Override
            protected void onSucceed(List<Stock> entity) throws Exception {
                if(entity == null || entity.size()<=0){
                    return;
                }
                KeyboardProductFragment.this.entity.setMaxPackageValue(NumberUtils.toDouble(entity.get(0).getPackageValue()));
                KeyboardProductFragment.this.entity.setMaxWeight(NumberUtils.toDouble(entity.get(0).getWeight()));
                KeyboardProductFragment.this.entity.setMetarial_info(entity.get(0).getMetarial_info());
                KeyboardProductFragment.this.entity.setCost_price(entity.get(0).getCost_price());
                tv_stock.setText(String.format("库存: %s", GoodUtil.getSellStockAttr(KeyboardProductFragment.this.entity.getIfFixed(), KeyboardProductFragment.this.entity.getMaxPackageValue() + "", KeyboardProductFragment.this.entity.getMaxWeight() + "", KeyboardProductFragment.this.entity.getPackage_unit_name())));
            }
        });
    }

    /**
     * 计价单位列表。
     */
    private void getComputePriceUnitList() {
        // The server list replaces computeList only when it is non-empty. The item's own unit wins
        // unless it is empty or "0"; otherwise the first listed unit is used. If neither exists,
        // the id stays unset and onFinish stops.
        SystemConfigService.INSTANCE.getComputePriceUnitList()
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<ListData<SalesPriceUnitManagementEntity>>() {

                    @Override
                    protected void onSucceed(ListData<SalesPriceUnitManagementEntity> list) {
                        if (list != null && !list.getList_().isEmpty()) {
                            computeList.clear();
                            computeList.addAll(list.getList_());
                        }
                        if (!TextUtils.isEmpty(entity.getCompute_price_unit_id()) && !"0".equals(entity.getCompute_price_unit_id())) {//返回内有计价单位
                            computePriceUnitId = entity.getCompute_price_unit_id();
                            computePriceUnitName = entity.getCompute_price_unit_name();
                        } else {
                            if (!computeList.isEmpty()) {
                                computePriceUnitId = computeList.get(0).getUnit_id();
                                computePriceUnitName = computeList.get(0).getUnit_name();
                            }
                        }
                        tv_unit_valuation.setText(computePriceUnitName);
                        tv_unit_sales_volume.setText(computePriceUnitName);
                        // The price unit label is "元/" followed by the unit name, with an empty
                        // suffix when no name is set.
                        tv_unit_price.setText(String.format("元/%s", !TextUtils.isEmpty(computePriceUnitName) ? computePriceUnitName : ""));
                    }
                });
    }

    /**
     * 获取默认账户
     */
    private void getDefaultAccount() {
        // Only called when limitType is 3. A non-null result becomes the single account and its
        // name is shown.
        OrderNewService orderService = new OrderNewService();
        orderService.getDefaultAccount()
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<Account>() {
                    @Override
                    protected void onSucceed(Account list) {
                        if (list != null) {
                            account = list;
                            tv_account_value.setText(account.getName());
                        }
                    }
                });
    }

    /**
     * 计价单位选择
     *
     * @param mData data
     */
    private void showValuationUnitDialog(List<SalesPriceUnitManagementEntity> mData) {
        SalesValuationUnitSelectAdapter adapter;
        // The pop is shown first and then sized: more than five units caps it at five 50dp rows,
        // otherwise it wraps its content.
        adapter = new SalesValuationUnitSelectAdapter(mData);
        SpinnerPopValuationSelectUnit popWindow = new SpinnerPopValuationSelectUnit(getActivity());
        popWindow.setAdapter(adapter);
        popWindow.show(vg_valuation);
        if (mData.size() > 5) {
            popWindow.getLayoutParams().height = UiUtils.dp2px(50) * 5;
        } else {
            popWindow.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            SalesPriceUnitManagementEntity entity = (SalesPriceUnitManagementEntity) adapter1.getItem(position);
            // Picking a unit updates the id and name used on finish and the three unit labels,
            // then closes the pop.
            computePriceUnitId = entity.getUnit_id();
            computePriceUnitName = entity.getUnit_name();
            tv_unit_valuation.setText(computePriceUnitName);
            tv_unit_sales_volume.setText(computePriceUnitName);
            tv_unit_price.setText(String.format("元/%s", computePriceUnitName));
            popWindow.dismiss();
        });
    }

    /**
     * 获取账户列表。
     */
    public void getAccountList() {
        // Adds two extra entries to the server list: credit at the front, with an empty first
        // constructor value, and the multi-account entry at the end, which the dialog's click
        // handler recognises by the account id "more".
        SalesOrderService.INSTANCE.getUsuallyAccountList()
                .compose(ResponseTransformer.transform())
                .compose(mContext.bindUntilDestroy())
                .subscribe(new HttpObserver<ArrayList<Account>>() {
                    @Override
                    protected void onSucceed(ArrayList<Account> list) throws Exception {
                        //添加赊账
                        Account credit = new Account("", "赊账");
                        credit.setAccountTypeId("credit");
                        Account account = new Account("more", "多账户");
                        account.setAccountTypeId("more");
                        list.add(0, credit);
                        list.add(account);
                        showAccountDialog(list);
                    }
                });
    }

    public void showAccountDialog(ArrayList<Account> list) {
        // The dialog cannot be dismissed by tapping outside; only the close and return controls
        // close it.
        dialog_account = BottomDialogUtils.INSTANCE.showDialog(mContext, R.layout.dialog_account_selelct);
        dialog_account.setCancelable(false);
        View vg_root = dialog_account.findViewById(R.id.vg_root);
        ImageView iv_close = vg_root.findViewById(R.id.iv_close);
        RecyclerView rv_recycler = vg_root.findViewById(R.id.rv_recycler);
        TextView tv_return = vg_root.findViewById(R.id.tv_return);
        AccountSelectDialogAdapter mAdapter = new AccountSelectDialogAdapter(list);
        rv_recycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        rv_recycler.setAdapter(mAdapter);
        iv_close.setOnClickListener(v -> dialog_account.dismiss());
        tv_return.setOnClickListener(v -> dialog_account.dismiss());
        is_requesting = false;
        dialog_account.show();
        // Picking an ordinary account leaves multi-account mode and closes the dialog; picking the
        // multi-account entry opens the split dialog over it.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Account item = list.get(position);
            //多账户
            if ("more".equals(item.getAccountId())) {
                showMultipleAccountList(list);
                return;
            }
            isMultipleAccount = false;
            dialog_account.dismiss();
            account = item;
            tv_account_value.setText(account.getName());
        });
        // When multi-account mode is already on, the split dialog opens straight away so the
        // existing split can be edited.
        if (isMultipleAccount) {
            showMultipleAccountList(list);
        }
    }

    private void showMultipleAccountList(ArrayList<Account> list) {
        // The split dialog gets the selectable accounts, the current split and the order total.
        // The total is the current total field rounded with the system-wide rounding settings, not
        // this fragment's arguments.
        KeyboardHelper_MultipleAccount kbp = new KeyboardHelper_MultipleAccount().createDialog(
                (AppCompatActivity) getActivity(), list, account_list,
                UnitUtils.INSTANCE.getOrderTotalAmount(SystemSettingsUtils.INSTANCE.getRoundingType(),
                        SystemSettingsUtils.INSTANCE.getRoundingMethod(),
                        SystemSettingsUtils.INSTANCE.getPrecision(),
                        NumberUtils.toDouble(et_total))
        );
        kbp.setOnClickListener(account_list -> {
            // A confirmed split switches to multi-account mode and closes the account dialog if it
            // is still open.
            this.account_list = account_list;
            isMultipleAccount = true;
            tv_account_value.setText("多账户");
            if (dialog_account != null && dialog_account.isShowing())
                dialog_account.dismiss();
        });
        kbp.show();
    }

    /**
     * 价格预警提示
     *
     * @param b 是否为成本预警（不可继续开单）
     */
    private void showGoodWarnDialog(boolean b, String name) {
        MaterialDialog.Builder statusDialog = new MaterialDialog.Builder(mContext).title("提示");
        // The blocking variant has only an OK button, so the user must change the price. The other
        // variant saves the order when the user confirms.
        if (b) {
            statusDialog.content(String.format("%s的销售单价低于成本预警价，请修改销售单价", name)).positiveText("确定");
        } else {
            statusDialog.content(String.format("%s的销售单价低于预警价，是否继续开单？", name)).positiveText("确定").negativeText("取消").onPositive((dialog, which) -> saveOrder());
        }
        statusDialog.show();
    }

    /**
     * 合计算法
     */
    private void count() {//合计:销量*单价
        // Total = volume × price, then rounded by the subtotal rules and formatted by precision
        // type. For example, 12 × 2.5 gives 30 before rounding. The total watcher sees this write
        // but skips it unless the keyboard tag is "7".
        double sale = NumberUtils.mul(NumberUtils.toString(et_sales_volume), NumberUtils.toString(et_price)); // 销量*单价
        double total = UnitUtils.INSTANCE.getSubTotalAmount(roundingType, roundingMethod, precision, sale);
        et_total.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(total)));
        countAverageWeight();
    }

    /**
     * 合计/销量=单价
     */
    private void count_price(Double total) {
        // Only reached after is_total_edit_enable confirmed a positive volume. The price is
        // written with the price watcher already off, as set by the caller.
        double total_sale = NumberUtils.toDouble(et_sales_volume);//销量
        double i_price = total / total_sale;//单价
        String deal_price = NumberUtils.toStringDecimal(i_price);
        et_price.setText(deal_price);
    }

    /**
     * 计算均重
     */
    private void countAverageWeight() {
        // Average = (weight − tare) / number, using the item's weight and tare; a zero number
        // shows "0". For example, weight 60, tare 2 and number 4 give 14.5.
        if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed())) {
            String num = NumberUtils.toString(et_number);
            String weight = NumberUtils.toString(entity.getWeight());
            String tare = NumberUtils.toString(entity.getTare());
            String averageWeight = NumberUtils.toDouble(num) == 0 ? "0" : NumberUtils.toStringDecimal(NumberUtils.div((NumberUtils.toDouble(weight) - NumberUtils.toDouble(tare)), num));
            tvAverageWeight.setText(String.format("均重：%s%s/%s", averageWeight, SystemSettingsUtils.INSTANCE.getWeightUnit(), entity.getPackage_unit_name()));
        }
    }

    /**
     * 小计是否可修改
     *
     * @return 销量大于0时可修改
     */
    private boolean is_total_edit_enable() {
        // Shows a red toast and refuses when the volume is zero or negative, so count_price never
        // divides by a non-positive volume.
        double sales = NumberUtils.toDouble(et_sales_volume.getText().toString());
        if (sales <= 0) {
            show("使用小计功能时候，销量不能为0！");
            return false;
        }
        return true;
    }

    /**
     * Toasts shown through here use a red colour.
     */
    private void show(String s) {
        ToastUtils.setCustomToast(s,"#ff0000");
    }

    /**
     * Host callbacks: onConfirm returns the item in list mode, onSaveOrder receives the built
     * order in single mode, toCounter opens multiple weighing, and saveStockChange receives cost
     * adjustments.
     */
    public interface OnClickListener {
        void remove(GoodsItem entity);

        void onConfirm(GoodsItem entity);

        void toCounter(Integer type, String number, String position);

        void onSaveOrder(SalesOrderParams order);

        void saveStockChange(StockChangeSaveParams params);
    }

    private ArrayList<GoodsItem> checkProductCostPrice() {
        // Holds at most one item, since only the current item is checked against the cost-adjust
        // rule.
        ArrayList<GoodsItem> changePriceProduct = new ArrayList<>();
        if (GoodUtil.isAdjustCostPrice(entity.getCost_price())) {
            changePriceProduct.add(entity);
        }
        return changePriceProduct;
    }

    private void showCostPriceAdjustDialog(ArrayList<GoodsItem> changePriceProduct) {
        CostPriceAdjustDialog dialog = CostPriceAdjustDialog.Companion.newInstance(changePriceProduct);
        // Each adjusted product becomes a stock-change entry with quantity "0" and the adjusted
        // cost price. Weight-based products (fixed or fixed multi-unit) have the price converted
        // back with the inverse unit conversion before it is formatted.
        dialog.setRightListener(changePoints -> {
            //库存调整入参
            StockChangeSaveParams changeParams = new StockChangeSaveParams();
            List<StockChangeProductParams> list = new ArrayList<>();
            for (GoodsItem stockStatsBean : changePoints) {
                StockChangeProductParams params = new StockChangeProductParams();
                params.setProduct_id(stockStatsBean.getProduct_id());
                params.setWarehouse_id(warehouseId);
                params.setQuantity("0");
                boolean isWeight = TransformUtil.INSTANCE.isFixedMultiUnit(stockStatsBean.getIfFixed()) ||
                        TransformUtil.INSTANCE.isFixed(stockStatsBean.getIfFixed());
                String cost_price = NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnitInverse(isWeight, stockStatsBean.getCost_price_adjust()));
                params.setCost_price(cost_price);
                list.add(params);
            }
            // The change uses the stored document date and state "0" and is passed to the host to
            // submit.
            changeParams.setTdate(SpUtils.getString("sp_tdate"));
            changeParams.setState("0");
            changeParams.setProducts(list);
            onClickListener.saveStockChange(changeParams);
        });
        dialog.show(mContext.getSupportFragmentManager(), "dialog");
    }

    /**
     * 成本调整后刷新
     * @param data
     */
    public void returnStockChangeResult(List<StockChangeProductParams> data) {
        // Copies adjusted cost prices onto the item when product ids match, so the next finish's
        // cost check uses the new price.
        for (StockChangeProductParams params : data) {
            if (Objects.equals(entity.getProduct_id(), params.getProduct_id())){
                entity.setCost_price(params.getCost_price());
            }
        }
    }

    private void saveOrder() {
        if (onClickListener != null) {
            // Uses the current state, the item, the chosen account or split, and the customer; the
            // host carries out the save.
            onClickListener.onSaveOrder(GoodUtil.buildSalesOrder(state, entity, isMultipleAccount, account_list, account, customer));
        }
    }

    /**
     * 获取板号列表
     *
     * @param isSearch isSearch
     * @param keyword  keyword
     */
    private void getBoardListData(boolean isSearch, String keyword) {

        // The direction flag is "1" only when the shop setting no_batch_cancel_stock is "1";
        // otherwise it is null. Agent items search by container number, others by batch number,
        // always on page 1.
        String contraryDirection = !"1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).getNo_batch_cancel_stock()) ? null : "1";
        StockService service = new StockService();
        service.getProductBoardList(entity.getAgent_sell_id(),
                        TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell()) ?
                                entity.getContainer_no() : entity.getBatch_number(),
                        warehouseId, entity.getProduct_id(), keyword, 1, contraryDirection)
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<List<ProductBoardEntity>>() {
                    @Override
                    protected void onSucceed(List<ProductBoardEntity> entity) throws Exception {
                        // Only a null result is dropped; an empty list still opens or clears the
                        // picker.
                        if(entity == null){
                            return;
                        }
                        showBoardSelectPop(isSearch, entity);
                    }
                });
    }

    /**
     * 选择板号弹出框
     *
     * @param isSearch isSearch
     * @param list     list
     */
    private void showBoardSelectPop(boolean isSearch, List<ProductBoardEntity> list) {
        // Board entries are mapped to generic id/name items. A search only refreshes the adapter
        // of the pop already open and returns; otherwise a new pop is built with the current board
        // preselected.
        List<CommonFilterSelectEntity> data = new ArrayList<>();
        for (ProductBoardEntity productBoardEntity : list) {
            CommonFilterSelectEntity commonFilterSelectEntity = new CommonFilterSelectEntity();
            commonFilterSelectEntity.setId(productBoardEntity.getId());
            commonFilterSelectEntity.setName(productBoardEntity.getBoard_number());
            data.add(commonFilterSelectEntity);
        }
        if (isSearch) {
            if (boardFilterSelectAdapter != null) {
                boardFilterSelectAdapter.getData().clear();
                boardFilterSelectAdapter.getData().addAll(data);
                boardFilterSelectAdapter.notifyDataSetChanged();
            }
            return;
        }
        SalesBoardListSelectPop popWindow = new SalesBoardListSelectPop(getActivity(), true);
        popWindow.setTitle("选择板号", "搜索板号");
        boardFilterSelectAdapter = new CommonFilterSelectAdapter(data);
        boardFilterSelectAdapter.setSelectId(boardId);
        popWindow.setAdapter(boardFilterSelectAdapter);
        boardFilterSelectAdapter.setOnItemClickListener((adapter, view, position) -> {
            CommonFilterSelectEntity item = (CommonFilterSelectEntity) adapter.getItem(position);
            setBoardId(item.getId(), item.getName());
            popWindow.dismiss();
        });
        // A keyword search reruns the query with isSearch true, so results go into this same pop.
        popWindow.setOnEditorActionListener(keyword -> getBoardListData(true, keyword));
        popWindow.show(llSelectBoard);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the starting field on the first start only. Locked items without a batch or
        // container number start on price; all others start on the package count.
        if (isFirst) {
            if (limitType == 1 || limitType == 2) {
                if (!TextUtils.isEmpty(entity.getBatch_number()) || !TextUtils.isEmpty(entity.getContainer_no())) {
                    touch("1");
                } else {
                    touch("6");
                }
            } else {
                touch("1");
            }
        }
        isFirst = false;
    }
}
