/*
 * Runs the keyboard-driven entry panel for one sale line: it chooses one of six layouts from
 * whether the goods are fixed-pack or loose and whether tare and commission apply, then binds
 * count, weight, tare, unit price, commission and subtotal fields to a shared custom keyboard.
 * Each field's text watcher feeds count(), which rebuilds the subtotal, and typing a subtotal
 * back-solves either weight or price. Boolean listener flags are switched off around code-driven
 * setText calls so one write does not re-enter another watcher. touch() picks the active field and
 * getNext() cycles through enableList, the fields that are both laid out and permitted. On finish
 * the line is validated and packed into SalesOrderParams for the host listener. The expected order
 * is newInstance, setKeyboardHelper, then onCreateView, onViewCreated and onStart.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sale_single;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import cn.solsarex.android.saas.sales_only.entity.ProductBoardEntity;
import cn.solsarex.android.saas.sales_only.entity.SaleEditAuth;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.Stock;
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams;
import cn.solsarex.android.saas.sales_only.service.OrderNewService;
import cn.solsarex.android.saas.sales_only.service.StockService;
import cn.solsarex.android.saas.sales_only.ui.module.customer.ProductHistoryPriceActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.CustomerListActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CostPriceAdjustDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ProductRemarkDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesBoardListSelectPop;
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

public class KeyboardProductSingleFragment extends Fragment {

    /**
     * Host callback for adding to the cart, saving stock cost changes and opening the
     * multi-weighing counter; it can be set here directly or through setOnClickListener.
     */
    public OnClickListener onClickListener = null;
    /**
     * mContext  上下文
     * img_product 商品图片
     * tv_name  商品名称
     * tvProductType  定装商品或者散装商品的标签
     * tvAverageWeight  均重商品的平均重量
     * tvBoardNumber  板号
     * tv_customer_value  客户名称
     * tv_account_value  收款账户
     * viewOne 结算布局 布局1
     */
    private AppCompatActivity mContext;
    private ImageView img_product;
    private TextView tv_name;
    private TextView tvAverageWeight;
    private RoundTextView tvProductType;
    /**
     * Shows the container number and owner for agent goods, or the batch number otherwise;
     * setGoodData hides it when that text is empty.
     */
    private TextView tvBatchInfo;
    /**
     * Filled only by the stock responses, as "库存: " followed by the text GoodUtil builds from the
     * maximum count and weight.
     */
    private TextView tv_stock;
    /**
     * Board row; visible only when boards are enabled and the product either needs a board or
     * already carries one.
     */
    private LinearLayout llSelectBoard;
    private TextView tvBoardNumber;
    private TextView tv_customer_value;
    private TextView tv_account_value;
    private View viewOne;

    /**
     * vg_number  件数
     * vg_weight  重量
     * vg_tare  皮重
     * vg_price  单价
     * vg_commission  佣金
     * vg_total  小计
     */
    private ViewGroup vg_number;
    private ViewGroup vg_weight;
    private ViewGroup vg_tare;
    private ViewGroup vg_price;
    private ViewGroup vg_commission;
    private ViewGroup vg_total;

    /**
     * tv_number 件数标题
     * tv_weight 重量标题
     * tv_tare 皮重标题
     * tv_price 单价标题
     * tv_commission 佣金标题
     * tv_total 小计标题
     */
    private TextView tv_number;
    private TextView tv_weight;
    private TextView tv_tare;
    private TextView tv_price;
    private TextView tv_commission;
    private TextView tv_total;

    /**
     * et_number 件数数值
     * et_weight 重量数值
     * et_tare 皮重数值
     * et_price 单价数值
     * et_commission 佣金数值
     * et_total 小计数值
     */
    private EditText et_number;
    private EditText et_weight;
    private EditText et_tare;
    private EditText et_price;
    private EditText et_commission;
    private EditText et_total;

    /**
     * tv_unit_number  数量主单位
     * tv_unit_weight  重量单位
     * tv_unit_tare  重量皮重单位
     * tv_unit_price  单价单位
     * tv_unit_commission  佣金单位
     * tv_unit_total  金额单位
     */
    private TextView tv_unit_number;
    private TextView tv_unit_weight;
    private TextView tv_unit_tare;
    private TextView tv_unit_price;
    private TextView tv_unit_commission;
    private TextView tv_unit_total;

    /**
     * ll_sell_history 历史售价
     * tv_sell_history
     * vg_more 多次称重
     * vg_weight_more 多次称重重量
     * vg_tare_more 多次称重皮重
     */
    private View ll_sell_history;
    private TextView tv_sell_history;
    private ViewGroup vg_more;
    private ViewGroup vg_weight_more;
    private ViewGroup vg_tare_more;
    private TextView tv_weight_more;
    private TextView tv_tare_more;
    private View iv_weight_more_tag;
    private View iv_tare_more_tag;

    /**
     * Shared keyboard; touch() attaches it to one EditText at a time, and its tag holds the active
     * field code "1" to "6", which onNext and the subtotal watcher read.
     */
    private KeyboardHelper_Base helper_base;
    /**
     * Per-field edit rights where "1" means editable; it must exist before checkEnableList runs in
     * onCreateView.
     */
    private SaleEditAuth mSaleEditAuth;

    /**
     * Kept after the popup is built so a search refresh can swap its data without rebuilding the
     * popup.
     */
    private CommonFilterSelectAdapter boardFilterSelectAdapter;//板号选择弹框

    /**
     * Last field code accepted by touch(); it is forwarded to toCounter so the host knows which
     * field was active.
     */
    private String touchPosition;
    /**
     * The line being edited; watchers write weight into it, stock responses set its limits and
     * material info, and onFinish fills it through init().
     */
    private GoodsItem entity;
    private String warehouseId;  //仓库选择的时候用到
    private String customId;//客户ID
    /**
     * Both board values start from the entity in setGoodData and are replaced by setBoardId when a
     * board is picked.
     */
    private String boardId;//板号ID
    private String boardNumber;//板号
    /**
     * Each watcher returns at once while its flag is false; code sets the flag false, writes the
     * field and sets it back so a programmatic value does not trigger that field's own
     * recalculation.
     */
    private Boolean isNumberChangeListener = true; //件数是否拥有输入监听事件
    private Boolean isWeightChangeListener = true; //重量是否拥有输入监听事件
    private Boolean isTareChangeListener = true; //皮重是否拥有输入监听事件
    private Boolean isPriceChangeListener = true; //单价是否拥有输入监听事件
    private Boolean isCommissionChangeListener = true; //佣金是否拥有输入监听事件
    private Boolean isTotalChangeListener = true; //小计是否拥有输入监听事件
    /**
     * Lets onStart give the first field focus only once, not on every return to the started state.
     */
    boolean isFirst = true; //判断是不是第一次进入的
    private Customer customer = new Customer(); //客户


    /**
     * Field codes in the order the layout lists them, filtered by permission; getNext walks them
     * in this order and wraps around.
     */
    private List<String> enableList = new ArrayList<>(); //储存当前可用的数组  用于轮询
    /**
     * Order state codes; onCreateView picks one from the desk and stock settings, and "0" makes a
     * collection account mandatory on finish.
     */
    private String orderDefault = "0"; //直接收款
    private String orderPrepare = "10"; //准备中
    private String orderDraft = "3"; //草稿
    private String state = ""; //状态
    boolean isWightChange = false; //重量输入有变化
    boolean isTareChange = false; //皮重输入有变化

    /**
     * Read once when the fragment is constructed, so a later settings change does not affect an
     * existing instance.
     */
    private boolean isOpenBoard = SystemSettingsUtils.isOpenBoard(); //是否提货设置开启了板号

    /**
     * Board list and account list requests go through this presenter.
     */
    private KeyboardProductSingleFragment_Presenter presenter = new KeyboardProductSingleFragment_Presenter(this);
    /**
     * Created on the first tap of the remark row and reused while it is not added.
     */
    private ProductRemarkDialog remarkDialog; // 备注
    private TextView tvRemark; // 备注文本
    /**
     * Derived from the rounding type and precision; it sets how many decimals the subtotal field
     * accepts and how count() formats the subtotal.
     */
    private int precisionType; // 抹分方式

    /**
     * state_tare 皮重标签
     * state_weight_more 多次称重标签
     * state_tare_more 多次称重皮重标签
     * state_commission 佣金标签
     * state_total_amount 小计是否可修改
     * total_amount 小计金额
     */
    boolean state_tare = false;
    boolean state_weight_more = false;
    boolean state_tare_more = false;
    boolean state_commission = false;
    boolean state_total_amount = false;
    /**
     * Holds the subtotal most recently computed by count(), after rounding.
     */
    private Double total_amount = 0.0;

    /**
     * 收款账户相关
     * account  收款账户
     * account_list 多账户信息
     * dialog_account 收款账户提示框
     * isMultipleAccount 判断是不是选择了多账户
     * is_requesting 判断是收款账户弹窗是否创建了
     */
    private Account account;
    private List<Account> account_list;
    private AlertDialog dialog_account;
    /**
     * Chooses which account data the finish checks and buildSalesOrder use: account_list when
     * true, the single account when false.
     */
    private Boolean isMultipleAccount = false;
    private Boolean is_requesting = false;//已经点击了收款账号按钮

    /**
     * Used by the host to push a weight; touch("2") only moves focus when weight is enabled, but
     * the text is written either way and the weight watcher then stores it and recalculates.
     */
    public void setWeight(String number) {
        touch("2");
        et_weight.setText(number);

    }

    /**
     * Same as setWeight for tare; writing et_tare fires the tare watcher, which recalculates the
     * subtotal.
     */
    public void setTare(String number) {
        touch("3");
        et_tare.setText(number);
    }

    //设置次数多次称重标签是否显示
    public void setTagWeightVisible(boolean isShow) {
        // The tag marks a value that came from multi-weighing; the weight watcher hides it on
        // manual entry, and tv_weight_more sends null instead of the current text while it is
        // shown.
        iv_weight_more_tag.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    //设置皮重多次称重标签是否显示
    public void setTagTareVisible(boolean isShow) {
        iv_tare_more_tag.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    //设置客户信息
    public void setCustom(Customer data) {
        // The stored customer goes into buildSalesOrder; data must be non-null because its name is
        // read at once.
        customer = data;
        tv_customer_value.setText(data.getName());
    }

    //设置板号
    public void setBoardId(String boardId, String boardNumber) {
        // Called when a board is chosen in the popup; updateStock(true) refetches stock for that
        // board and also rewrites the price with the board's suggested price.
        this.boardId = boardId;
        this.boardNumber = boardNumber;
        tvBoardNumber.setText(this.boardNumber);

        updateStock(true);//更新一下当前商品库存以及售价
    }

    //设置键盘事件
    public void setKeyboardHelper(KeyboardHelper_Base keyboardHelper) {
        // Must be set before onViewCreated, since initKeyboard skips wiring and touch() does
        // nothing while this is null.
        helper_base = keyboardHelper;
    }


    /**
     * Values travel in the arguments bundle so they survive recreation, while the activity
     * reference is set directly and refreshed by onAttach.
     */
    public static KeyboardProductSingleFragment newInstance(GoodsItem data, AppCompatActivity context, String warehouseId, String custom_id) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putString("warehouseId", warehouseId);
        args.putString("custom_id", custom_id);
        KeyboardProductSingleFragment fragment = new KeyboardProductSingleFragment();
        fragment.mContext = context;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the context given to newInstance, which a recreated fragment would not have,
        // with the activity it is attached to.
        if (context instanceof AppCompatActivity) {
            mContext = (AppCompatActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments are kept after reading, so a recreated view reads the same values again.
        if (getArguments() != null) {
            // entity must be non-null here; every following step dereferences it.
            entity = (GoodsItem) getArguments().getSerializable("data");
            warehouseId = getArguments().getString("warehouseId");
            customId = getArguments().getString("custom_id");
        }

        //桌位设置以及库存设置  判断客户信息必填
        String deskSet = SpUtils.getString("sp_desk_set");
        String stockSet = SpUtils.getString("sp_stock_set");

        // Tare applies only to non-fixed goods with the tare setting on; tare multi-weighing needs
        // both the tare and tare-more settings, and weight multi-weighing needs its own setting.
        state_tare = SalesSettingsUtils.Companion.isOpenTare() && !entity.isFixed(); //是否显示皮重只有散货才有
        //是否显示多次称重
        state_tare_more = SalesSettingsUtils.Companion.isOpenTare() && SalesSettingsUtils.Companion.isOpenTareMore() && !entity.isFixed();
        state_weight_more = SalesSettingsUtils.Companion.isOpenWeightMore() && !entity.isFixed();  //是否显示多次称重

        // Agent goods follow the commission setting directly; own goods show commission only when
        // they are not bulk.
        if (TransformUtil.INSTANCE.isAgent(entity.getAgent_sell_id(), entity.getIfSell())) {
            //代卖有佣金的时候结算
            state_commission = SalesSettingsUtils.Companion.isOpenCommission();
        } else {
            if (!TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
                //商品不可散称的时候才设置佣金
                state_commission = SalesSettingsUtils.Companion.isOpenCommission();
            } else {
                //不显示佣金
                state_commission = false;
            }
        }
        //判断小计是否可以修改
        state_total_amount = SalesSettingsUtils.Companion.isSubtotalsModified();


        // The desk setting wins: deskSet "0" gives direct payment whatever stockSet is; otherwise
        // stockSet "0" gives a draft, and anything else gives preparing.
        if ("0".equals(deskSet)) {
            state = orderDefault; //直接收款
        } else if ("0".equals(stockSet)) {
            state = orderDraft; //草稿单
        } else {
            state = orderPrepare; //准备中
        }


        //判断编辑权限
        mSaleEditAuth = SaleEditAuthUtils.INSTANCE.createAuth();

        enableList.clear();
        ArrayList<String> list = new ArrayList<>();


        // Each branch chooses a layout and the field codes it contains: "1" count, "2" weight, "3"
        // tare, "4" price, "5" commission, "6" subtotal; fixed goods never get weight or tare
        // codes.
        int resID = 0;
        //判断后台布局
        if (entity.isFixed()) {
            //定装商品布局
            if (state_commission) {
                list.add("1");
                list.add("4");
                list.add("5");
                list.add("6");
                //定装有佣金
                resID = R.layout.view_keyboard_sale_fixed_tare_2_commission_1_single_new;
            } else {
                list.add("1");
                list.add("4");
                list.add("6");
                //定装没有佣金
                resID = R.layout.view_keyboard_sale_fixed_tare_2_commission_2_single_new;
            }
        } else {
            // Example: loose goods with both tare and commission enabled get all six codes, while
            // loose goods with neither get 1, 2, 4 and 6.
            if (state_tare && state_commission) {
                //散货商品布局
                //有皮重并且有佣金
                list.add("1");
                list.add("2");
                list.add("3");
                list.add("4");
                list.add("5");
                list.add("6");
                resID = R.layout.view_keyboard_sale_unfixed_tare_1_commission_1_single_new;
            } else if (state_tare) {
                //散货商品布局
                //有皮重但是没有佣金
                list.add("1");
                list.add("2");
                list.add("3");
                list.add("4");
                list.add("6");
                resID = R.layout.view_keyboard_sale_unfixed_tare_1_commission_2_single_new;
            } else if (state_commission) {
                //散货商品布局
                //有佣金但是没有皮重
                list.add("1");
                list.add("2");
                list.add("4");
                list.add("5");
                list.add("6");
                resID = R.layout.view_keyboard_sale_unfixed_tare_2_commission_1_single_new;
            } else {
                //散货商品布局
                //没有佣金并且没有皮重
                list.add("1");
                list.add("2");
                list.add("4");
                list.add("6");
                resID = R.layout.view_keyboard_sale_unfixed_tare_2_commission_2_single_new;
            }
        }

        // Filters the layout's codes by edit rights into enableList.
        checkEnableList(list);

        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        View rootView = inflater.inflate(resID, null);
        img_product = rootView.findViewById(R.id.img_product);
        tv_name = rootView.findViewById(R.id.tv_name);
        tvAverageWeight = rootView.findViewById(R.id.tv_average_weight);
        tvProductType = rootView.findViewById(R.id.tv_product_type);
        tvBatchInfo = rootView.findViewById(R.id.tv_batch_info);
        tv_stock = rootView.findViewById(R.id.tv_stock);
        llSelectBoard = rootView.findViewById(R.id.ll_select_board);
        tvBoardNumber = rootView.findViewById(R.id.tv_board_number);
        tv_customer_value = rootView.findViewById(R.id.tv_customer_value);
        tv_account_value = rootView.findViewById(R.id.tv_account_value);
        viewOne = rootView.findViewById(R.id.view_one);
        vg_number = rootView.findViewById(R.id.vg_number);
        vg_weight = rootView.findViewById(R.id.vg_weight);
        vg_tare = rootView.findViewById(R.id.vg_tare);
        vg_price = rootView.findViewById(R.id.vg_price);
        vg_commission = rootView.findViewById(R.id.vg_commission);
        vg_total = rootView.findViewById(R.id.vg_total);
        tv_number = rootView.findViewById(R.id.tv_number);
        tv_weight = rootView.findViewById(R.id.tv_weight);
        tv_tare = rootView.findViewById(R.id.tv_tare);
        tv_price = rootView.findViewById(R.id.tv_price);
        tv_commission = rootView.findViewById(R.id.tv_commission);
        // A custom commission label from the settings is used when it is non-empty; otherwise the
        // default label is shown.
        if (SalesSettingsUtils.Companion.getCommissionName() != null && !SalesSettingsUtils.Companion.getCommissionName().isEmpty()) {
            tv_commission.setText(SalesSettingsUtils.Companion.getCommissionName());
        } else {
            tv_commission.setText("销售佣金");
        }
        tv_total = rootView.findViewById(R.id.tv_total);
        et_number = rootView.findViewById(R.id.et_number);
        et_weight = rootView.findViewById(R.id.et_weight);
        et_tare = rootView.findViewById(R.id.et_tare);
        et_price = rootView.findViewById(R.id.et_price);
        et_commission = rootView.findViewById(R.id.et_commission);
        et_total = rootView.findViewById(R.id.et_total);
        tv_unit_number = rootView.findViewById(R.id.tv_unit_number);
        tv_unit_weight = rootView.findViewById(R.id.tv_unit_weight);
        tv_unit_tare = rootView.findViewById(R.id.tv_unit_tare);
        tv_unit_price = rootView.findViewById(R.id.tv_unit_price);
        tv_unit_commission = rootView.findViewById(R.id.tv_unit_commission);
        tv_unit_total = rootView.findViewById(R.id.tv_unit_total);
        vg_more = rootView.findViewById(R.id.vg_more);
        vg_weight_more = rootView.findViewById(R.id.vg_weight_more);
        vg_tare_more = rootView.findViewById(R.id.vg_tare_more);
        tv_weight_more = rootView.findViewById(R.id.tv_weight_more);
        tv_tare_more = rootView.findViewById(R.id.tv_tare_more);
        iv_weight_more_tag = rootView.findViewById(R.id.iv_weight_more_tag);
        iv_tare_more_tag = rootView.findViewById(R.id.iv_tare_more_tag);

        //散装商品不显示件数
        if (TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
            vg_number.setVisibility(View.GONE);
        } else {
            vg_number.setVisibility(View.VISIBLE);
        }
        //直接收款时显示收款账户
        viewOne.setVisibility(state.equals(orderDefault) ? View.VISIBLE : View.GONE);
        tv_account_value.setVisibility(state.equals(orderDefault) ? View.VISIBLE : View.GONE);

        //均重显示开，均重商品，显示均重值
        tvAverageWeight.setVisibility(SalesSettingsUtils.Companion.isAverageWeight() && TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) ? View.VISIBLE : View.GONE);

        //设置选择板号
        llSelectBoard.setOnClickListener(v -> presenter.getBoardListData(entity, warehouseId, false, null));

        ll_sell_history = rootView.findViewById(R.id.ll_sell_history);
        tv_sell_history = rootView.findViewById(R.id.tv_sell_history);
        //判断历史售价
        if ("1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_history())) {
            //设置显示历史售价
            ll_sell_history.setVisibility(View.VISIBLE);
            //添加点击事件
            tv_sell_history.setOnClickListener(v -> {
                entity.setBoard_id(boardId);
                entity.setWarehouse_id(warehouseId);
                String type;
                if (entity.isAgent() || entity.isAgentFifo()) {
                    type = "2";
                } else if (!TextUtils.isEmpty(entity.getBatch_number()) || entity.isSelfFifo()) {
                    type = "1";
                } else {
                    type = "0";
                }
                ProductHistoryPriceActivity.Companion.start(getContext(), entity, customId, type);
            });
        } else {
            //隐藏历史售价布局
            ll_sell_history.setVisibility(View.GONE);
        }

        //添加方框监听事件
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
        vg_total.setOnTouchListener((v, event) -> {
            // The subtotal box reacts only when the subtotal may be edited at all.
            if (state_total_amount) {
                touch("6");
            }

            return false;
        });
        //添加件数监听事件
        et_number.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isNumberChangeListener)
                    return;

                // For fixed goods the weight follows the count: weight = count × fixed weight,
                // e.g. 3 × 2.5 = 7.5, written with the weight watcher off, then stored on the
                // entity in base units before recalculating.
                if (entity.isFixed()) //定装
                {

                    //定重商品改变件数需修改重量
                    isWeightChangeListener = false;
                    String etWeight = NumberUtils.toString(et_number);
                    String fixedWeight = NumberUtils.toString(entity.getFixedWeightWithUnit());
                    String weight = NumberUtils.toString(NumberUtils.mul(etWeight, fixedWeight));

                    et_weight.setText(weight);


                    isWeightChangeListener = true;

                    //重量默认带单位
                    entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnitInverse(weight));

                    count();

                } else {
                    //均重商品改变件数需修改皮重
                    //修改逻辑为：皮重=件数*原皮重
                    if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) && SalesSettingsUtils.Companion.isOpenTare()) {
                        if (entity.getMetarial_info() != null && NumberUtils.toDouble(entity.getMetarial_info().getWeight()) != 0.0) {
                            et_tare.setText(NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.toInt(et_number), NumberUtils.toDouble(UnitUtils.INSTANCE.getWeightWithUnit(entity.getMetarial_info().getWeight())))));
                        }
                    } else {
                        count();
                    }

                }
            }
        });

        //添加重量监听事件
        et_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isWeightChangeListener)
                    return;

                // Set on every weight edit, including values pushed in by setWeight.
                isWightChange = true;

                // A typed value no longer comes from multi-weighing, so its tag is hidden.
                iv_weight_more_tag.setVisibility(View.GONE);

                // The entity keeps weight in base units, and count() reads it from the entity
                // rather than from the field.
                entity.setWeight(UnitUtils.INSTANCE.getWeightWithUnitInverse(s.toString()));

                count();
            }
        });

        //添加皮重监听事件
        et_tare.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Tare is not stored on the entity here; count() reads it straight from et_tare.
                if (!isTareChangeListener)
                    return;

                isTareChange = true;

                iv_tare_more_tag.setVisibility(View.GONE);

                count();
            }
        });

        //添加单价监听事件
        et_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isPriceChangeListener)
                    return;

                count();
            }
        });
        //添加佣金监听事件
        et_commission.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isCommissionChangeListener)
                    return;
                count();
            }
        });

        //添加小计监听事件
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
                if (!isTotalChangeListener)
                    return;

                // Acts only when the keyboard's active field is the subtotal; when count() writes
                // et_total while another field is active this block is skipped, which keeps the
                // recalculation from looping.
                if (helper_base != null && !(TextUtils.isEmpty(helper_base.getTag())) && helper_base.getTag().equals("6")) {
                    if (is_total_edit_enable()) {
                        // With auto-weight on for calibration or bulk goods the subtotal
                        // back-solves the weight; otherwise it back-solves the price. The target
                        // field's watcher is switched off during the write so the result does not
                        // rewrite the subtotal.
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
                        //不可使用小计时清空小计
                        isTotalChangeListener = false;
                        et_total.setText("");
                        et_total.setSelection(et_total.length());

                        isTotalChangeListener = true;
                    }
                }
            }
        });


        tv_customer_value.setOnClickListener(v -> CustomerListActivity.Companion.start(mContext, true, warehouseId));

        tv_account_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fast double-click guard stops duplicate account requests; is_requesting
                // stays true until showAccountList resets it.
                if (!ClickUtils.isFastDoubleClick(R.id.tv_account_value)) {
                    is_requesting = true;
                    presenter.getAccountList();
                }
            }
        });

        tv_weight_more.setOnClickListener(v -> {
            if (onClickListener != null) {
                // Type 0 opens weight counting and type 1 opens tare counting; null is passed
                // while the tag shows that the value already came from the counter, otherwise the
                // current text is passed.
                onClickListener.toCounter(0, iv_weight_more_tag.getVisibility() == View.VISIBLE ? null : et_weight.getText().toString(), touchPosition);
            }
        });
        tv_tare_more.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.toCounter(1, iv_tare_more_tag.getVisibility() == View.VISIBLE ? null : et_tare.getText().toString(), touchPosition);
            }
        });


        // Count, weight, tare, commission and price share one filter limited to 2 decimals, while
        // the subtotal gets the digit count derived from the rounding settings.
        InputFilter[] binary_miui = {new FloorValueFilter().setDigits(2)};
        et_number.setFilters(binary_miui);
        et_weight.setFilters(binary_miui);
        et_tare.setFilters(binary_miui);
        et_commission.setFilters(binary_miui);
        et_price.setFilters(binary_miui);

        //修改小计的抹分
        precisionType = GoodUtil.getPrecisionType(SystemSettingsUtils.INSTANCE.getRoundingType(), SystemSettingsUtils.INSTANCE.getPrecision());
        int digits = GoodUtil.getDigits(precisionType);
        InputFilter[] binary_miui1 = {new FloorValueFilter().setDigits(digits)};
        et_total.setFilters(binary_miui1);
        tvRemark = rootView.findViewById(R.id.tv_remark);
        RelativeLayout rlRemark = rootView.findViewById(R.id.rl_remark);
        rlRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing dialog that is not currently added is shown again; otherwise a new
                // one is created, so an added dialog is never shown twice.
                if (remarkDialog != null && !remarkDialog.isAdded()) {
                    remarkDialog.show(getChildFragmentManager(), "remark");
                } else {
                    remarkDialog = ProductRemarkDialog.Companion.newInstance(entity);
                    remarkDialog.show(getChildFragmentManager(), "remark");
                    remarkDialog.setListener(new ProductRemarkDialog.OnClickListener() {
                        @Override
                        public void onConfirm(String beizhu) {
                            entity.setRemark(beizhu);
                            // A non-empty remark is shown in dark text with the edit icon at the
                            // end; an empty one shows the placeholder in grey with the icon at the
                            // start.
                            if (!(entity.getRemark() == null || entity.getRemark().isEmpty())) {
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
            }
        });

        // Applies the same remark styling to the value the entity already carries when the view
        // opens.
        if (!(entity.getRemark() == null || entity.getRemark().isEmpty())) {
            tvRemark.setText(entity.getRemark());
            tvRemark.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_374151));
            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_edit_flag6, 0);
        } else {
            tvRemark.setText("添加商品备注");
            tvRemark.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_6b7280));
            tvRemark.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.ic_edit_flag6, 0, 0, 0);
        }

        return rootView;
    }

    /**
     * 检测动态键盘的可用属性
     *
     * @param list 可用属性数值
     */
    private void checkEnableList(ArrayList<String> list) {
        // Example: fixed goods with commission give 1, 4, 5, 6; with price right "0" and a
        // subtotal that may not be edited, enableList becomes [1, 5], provided count and
        // commission rights are "1".
        enableList.clear();
        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            if ("1".equals(value) && "1".equals(mSaleEditAuth.getPackageAuth()) && !TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
                enableList.add(value);
            } else if ("2".equals(value) && "1".equals(mSaleEditAuth.getWeightAuth())) {
                enableList.add(value);
            } else if ("3".equals(value) && "1".equals(mSaleEditAuth.getTareAuth())) {
                enableList.add(value);
            } else if ("4".equals(value) && "1".equals(mSaleEditAuth.getPriceAuth())) {
                enableList.add(value);
            } else if ("5".equals(value) && "1".equals(mSaleEditAuth.getCommissionAuth())) {
                enableList.add(value);
            } else if ("6".equals(value) && "1".equals(mSaleEditAuth.getAmountAuth()) && state_total_amount) {
                enableList.add(value);
            }
        }
    }

    /**
     * 轮询
     *
     * @param tag 当前位置
     * @return 下一个可用位置
     */
    private String getNext(String tag) {
        // An empty list returns "", which touch() then ignores.
        if (enableList.size() < 1)
            return "";
        int i = -1;
        //获取当前轮询类型的索引
        for (int j = 0; j < enableList.size(); j++) {
            if (tag.equals(enableList.get(j))) {
                i = j;
                break;
            }
        }
        // Example with enableList [1, 2, 4, 6]: "4" gives "6", "6" wraps to "1", and a code not in
        // the list restarts at "1".
        if (i >= 0) {
            //再次轮询
            if (i < enableList.size() - 1)
                i++;
            else
                i = 0;
        } else {
            //重新轮询
            i = 0;
        }

        return enableList.get(i);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initFragment hides unused rows before initKeyboard wires the keyboard and setGoodData
        // fills fields with the watchers off; the stock and account requests follow.
        initFragment();
        initKeyboard();
        setGoodData();
        getDefaultAccount();

        //判断自贩库是否需要获取库存
        if (entity.isSelfFifo()) {
            updateSelfFifoStock();
        } else {
            updateStock(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //选中属性
        if (isFirst) {
            // Focuses the first enabled field; when none is enabled every box is greyed and the
            // empty keyboard is shown.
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

        // Cleared after the first start so later starts keep whatever field the user chose.
        isFirst = false;
    }

    /**
     * 初始化fragment
     */
    private void initFragment() {

        // Layouts can contain tare and commission boxes even when the settings turn them off, so
        // they are hidden here.
        if (!state_tare) {
            vg_tare.setVisibility(View.GONE);
        }

        if (!state_commission) {
            vg_commission.setVisibility(View.GONE);
        }

        // The multi-weighing row is hidden when neither option applies; otherwise each sub-row
        // follows its own flag.
        if (!state_weight_more && !state_tare_more) {
            vg_weight_more.setVisibility(View.GONE);
            vg_tare_more.setVisibility(View.GONE);
            vg_more.setVisibility(View.GONE);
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


        // The count unit comes from the product's package unit; weight and tare use the system
        // weight unit.
        String unit_number = entity.getPackage_unit_name();
        tv_unit_number.setText(unit_number);

        String unit_weight = SystemSettingsUtils.INSTANCE.getWeightUnit();
        tv_unit_weight.setText(unit_weight);

        String unit_tare = SystemSettingsUtils.INSTANCE.getWeightUnit();
        tv_unit_tare.setText(unit_tare);

        // Fixed goods are priced per package unit, for example "元/箱" if that is the unit name;
        // other goods are priced per weight unit.
        if (entity.isFixed()) {
            //按件计价
            String unit_price = String.format("元/%s", unit_number);
            tv_unit_price.setText(unit_price);
        } else {
            //按重量计价
            String unit_price = String.format("元/%s", SystemSettingsUtils.INSTANCE.getWeightUnit());
            tv_unit_price.setText(unit_price);
        }

        //佣金单位
        if (entity.isAgent()) {
            String custom_commission_unit = entity.getCustom_commission_unit();
            int custom_commission_type = -1;
            switch (custom_commission_unit) {
                case "1":
                    custom_commission_type = 0; //重量
                    break;
                case "2":
                    custom_commission_type = 1; //件数
                    break;
                case "3":
                    custom_commission_type = 2; //百分比
                    break;
            }
            String com_unit_name = "件";
            switch (custom_commission_type) {
                case 0:
                    com_unit_name = SystemSettingsUtils.INSTANCE.getWeightUnit();
                    break;
                case 1:
                    //件数
                    if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixed(entity.getIfFixed())) {
                        //均重可按件数
                        com_unit_name = entity.getPackage_unit_name();
                    } else {
                        //散货不可按照件数
                        com_unit_name = "件";
                    }
                    break;
                case 2:
                    com_unit_name = "%";
                    break;
            }
            String unit_commission;
            // A percent unit is shown as "%" alone; every other unit is shown as yuan per unit,
            // e.g. "元/件".
            if ("%".equals(com_unit_name)) {
                unit_commission = com_unit_name;
            } else {
                unit_commission = String.format("元/%s", com_unit_name);
            }
            tv_unit_commission.setText(unit_commission);
        } else {
            //默认件
            String unit_commission = String.format("元/%s", "件");
            tv_unit_commission.setText(unit_commission);
        }

    }

    /**
     * 初始化键盘
     */
    private void initKeyboard() {
        if (helper_base != null) {
            helper_base.setOnClickListener(new KeyboardHelper_Base.OnClickListener() {
                @Override
                public void onNext() {
                    // Next moves focus to the following enabled field after the active one,
                    // wrapping to the first.
                    touch(getNext(helper_base.getTag()));
                }

                @Override
                public void onFinish() {

                    Double weight;//总重
                    Double tare;//总皮重
                    Double price;//单价
                    Double commission;
                    //验证是否提货输入为空
                    if (isOpenBoard && "1".equals(entity.is_board()) && TextUtils.isEmpty(boardNumber)) {
                        ToastUtils.show("请选择板号");
                        return;
                    }

                    // isBeyond checks the subtotal field's range; when it fails only the
                    // out-of-range toast is shown.
                    if (GoodUtil.isBeyond(et_total)) {

                        // Weight comes from the entity, already in base units. With the kg setting
                        // off, tare is halved, a weight-based price is doubled and a per-weight
                        // agent commission is doubled; e.g. tare 4 becomes 2.0 and price 3 becomes
                        // 6.0.
                        weight = NumberUtils.toDouble(entity.getWeight());
                        tare = NumberUtils.toDouble(et_tare);
                        price = NumberUtils.toDouble(et_price);
                        commission = NumberUtils.toDouble(et_commission);
                        tare = SystemSettingsUtils.INSTANCE.isOpenKg() ? tare : tare * 0.5;
                        price = entity.isFixed() ? price : !SystemSettingsUtils.INSTANCE.isOpenKg() ? price * 2 : price;
                        commission = entity.isAgent() ? !SystemSettingsUtils.INSTANCE.isOpenKg() && "1".equals(entity.getCustom_commission_unit()) ? commission * 2 : commission : commission;

                        //整合数据
                        entity.init(
                                boardId,
                                boardNumber,
                                !TextUtils.isEmpty(et_number.getText().toString()) || entity.isFixed() ? et_number.getText().toString() : "0",
                                weight.toString(),
                                !TextUtils.isEmpty(et_tare.getText()) ? tare.toString() : "",
                                price.toString(),
                                commission.toString(),
                                entity.getCustom_commission_unit(),
                                et_total.getText().toString(),
                                "0",
                                "0",
                                "0",
                                "0",
                                "0"
                        );

                        //校验商品数据
                        if (GoodUtil.checkDataKeyBoard(entity, state.equals(orderDraft), true, false)) {

                            // Direct payment needs a chosen single account, or a non-empty list
                            // when multiple accounts are chosen.
                            if (state.equals("0")) //直接收款
                            {

                                if (!isMultipleAccount && account == null) {
                                    ToastUtils.showShort("请填写收款账户");
                                    return;
                                }

                                if (isMultipleAccount && (account_list == null || account_list.size() == 0)) {
                                    ToastUtils.showShort("请填写收款账户");
                                    return;
                                }
                            }

                            //检查是否可以保存
                            if (!checkProductCostPrice().isEmpty()) {
                                showCostPriceAdjustDialog(checkProductCostPrice());

                                return;
                            }

                            List<GoodsItem> data = new ArrayList();
                            data.add(entity);

                            // A price below the cost warning blocks with an information dialog,
                            // while a price below the ordinary warning asks for confirmation whose
                            // positive button saves.
                            GoodWarnEntity mGoodWarnEntity = GoodUtil.getWarningList(data);
                            if (!TextUtils.isEmpty(mGoodWarnEntity.getLowerWarningLimitOutName())) {
                                showGoodWarnDialog(true, mGoodWarnEntity.getLowerWarningLimitOutName());
                            } else if (!TextUtils.isEmpty(mGoodWarnEntity.getLowerWarningNoLimitOutName())) {
                                //是否进行销售
                                showGoodWarnDialog(false, mGoodWarnEntity.getLowerWarningNoLimitOutName());
                            } else {
                                saveOrder();
                            }

                        }

                    } else {
                        ToastUtils.show("已超出数值范围！");
                    }
                }

                @Override
                public void onMul() {

                }

                @Override
                public void onAdd() {

                }

                @Override
                public void onSub() {

                }
            });
        }
    }


    /**
     * 加入购物车按钮
     */
    private void saveOrder() {
        // Nothing is built or sent while no host listener is set.
        if (onClickListener != null) {
            SalesOrderParams params = GoodUtil.buildSalesOrder(
                    state,
                    entity,
                    isMultipleAccount,
                    account_list,
                    account, customer);
            onClickListener.onConfirm(params);
        }

    }


    /**
     * 设置商品Item 属性
     */
    private void setGoodData() {
        StringBuilder batch_name = new StringBuilder();

        // Agent goods join container number and owner name with two spaces, e.g. "A  B"; others
        // use the batch number alone.
        if (entity.isAgent()) {
            if (!TextUtils.isEmpty(entity.getContainer_no())) {
                batch_name.append(entity.getContainer_no());
            }

            if (!TextUtils.isEmpty(entity.getOwner_name())) {
                if (!TextUtils.isEmpty(batch_name)) {
                    batch_name.append("  ");
                }
                batch_name.append(entity.getOwner_name());
            }
        } else {
            if (!TextUtils.isEmpty(entity.getBatch_number())) {
                batch_name.append(entity.getBatch_number());
            }
        }

        if (!TextUtils.isEmpty(batch_name)) {
            tvBatchInfo.setVisibility(View.VISIBLE);
            tvBatchInfo.setText(batch_name);
        } else {
            tvBatchInfo.setVisibility(View.GONE);
        }

        // With preview on, the image loads with a default placeholder, and a tap opens a full
        // preview only when a URL exists.
        if (SalesSettingsUtils.Companion.isShowPreview()) {
            //设置显示图片
            img_product.setVisibility(View.VISIBLE);
            ImageLoader.getInstance()
                    .load(entity.getImg_url())
                    .placeholderId(R.mipmap.ic_stock_image_default)
                    .errorId(R.mipmap.ic_stock_image_default)
                    .into(img_product);
            //设置点击图片事件
            img_product.setOnClickListener(v -> {
                if (TextUtils.isEmpty(entity.getImg_url())) return;
                ArrayList<LocalMedia> selectMedias = new ArrayList<>();
                LocalMedia media = new LocalMedia();
                media.setPath(entity.getImg_url());
                selectMedias.add(media);
                PictureSelector
                        .create(mContext)
                        .openPreview()
                        .setImageEngine(GlideEngine.Companion.createGlideEngine())
                        .startActivityPreview(0, false, selectMedias);
            });
        } else {
            //设置隐藏图片
            img_product.setVisibility(View.GONE);
        }

        //显示商品名 后面是商品等级名称
        String goodsName;
        // The level name, when present, follows a "-", and the span shrinks the text after the
        // name to 14.
        if (!TextUtils.isEmpty(entity.getProduct_level_name())) {
            goodsName = String.format("%s-%s", entity.getName(), entity.getProduct_level_name());
        } else {
            goodsName = entity.getName();
        }
        tv_name.setText(goodsName);
        //后面的字体要小
        SpanUtil.setTextSizeSpanAfter(getContext(), tv_name, entity.getName(), "-", 14f);
        GoodUtil.setGoodFix(getContext(), entity.getIfFixed(), tvProductType);

        //修改板号的显示
        boardNumber = entity.getBoard_number();
        boardId = entity.getBoard_id();

        // The board row appears when boards are enabled and the product either needs a board or
        // already has one.
        if (isOpenBoard && ("1".equals(entity.is_board()) || !TextUtils.isEmpty(boardNumber))) {
            llSelectBoard.setVisibility(View.VISIBLE);
            tvBoardNumber.setText(entity.getBoard_number());
        } else {
            llSelectBoard.setVisibility(View.GONE);
        }

        //显示件数和默认显示件数
        if (NumberUtils.toDouble(entity.getPackageValue()) > 0) {
            isNumberChangeListener = false;
            et_number.setText(NumberUtils.toStringDecimal(entity.getPackageValue()));
            isNumberChangeListener = true;
        } else if (!TextUtils.isEmpty(entity.getPackageValue()) && NumberUtils.toDouble(entity.getPackageValue()) == 0) {
            isNumberChangeListener = false;
            et_number.setText("0");
            isNumberChangeListener = true;
        }

        // Only a positive weight is shown; the entity value stays the base-unit source for
        // count().
        if (NumberUtils.toDouble(entity.getWeightWithUnit()) > 0) {
            isWeightChangeListener = false;
            et_weight.setText(NumberUtil.numberDeal2(entity.getWeightWithUnit()));
            entity.setWeight(entity.getWeight()); //设置重量
            isWeightChangeListener = true;
        }

        //皮重
        if (NumberUtils.toDouble(entity.getTareWithUnit()) > 0) {
            isTareChangeListener = false;
            et_tare.setText(NumberUtil.numberDeal2(entity.getTareWithUnit()));
            isTareChangeListener = true;
        } else if (!TextUtils.isEmpty(entity.getTareWithUnit()) && NumberUtils.toDouble(entity.getTareWithUnit()) == 0) {
            isTareChangeListener = false;
            et_tare.setText("0");
            isTareChangeListener = true;
        }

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

        // Any non-zero stored amount, negative included, is shown as saved; setGoodData does not
        // call count(), so it is not recomputed on opening.
        if (NumberUtils.toDouble(entity.getAmount()) != 0) {
            isTotalChangeListener = false;
            et_total.setText(NumberUtils.toString(entity.getAmount(), 2));
            isTotalChangeListener = true;
        }

        // Refreshes the average weight from the values just loaded.
        countAverageWeight();
    }

    /**
     * 获取商品库存信息接口
     */
    private void updateStock(boolean isBoardChange) {
        // The request is tied to the activity's lifetime through bindUntilDestroy, which requires
        // the host to be a BaseActivity.
        new StockService()
                .updateStock(entity, warehouseId, boardId)
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<List<Stock>>() {
                    @Override
                    protected void onSucceed(List<Stock> data) throws Exception {

                        // Only the first stock record is used; an empty or null list leaves the
                        // stock text, limits and history price unchanged.
                        if (data != null && data.size() > 0) {
                            entity.setMaxPackageValue(NumberUtils.toDouble(data.get(0).getPackageValue()));
                            entity.setMaxWeight(NumberUtils.toDouble(data.get(0).getWeight()));

                            //设置商品物料信息
                            entity.setMetarial_info(data.get(0).getMetarial_info());

                            //设置商品库存
                            String stock = String.format("库存: %s",
                                    GoodUtil.getSellStockAttr(entity.getIfFixed(),
                                            entity.getMaxPackageValue() + "",
                                            entity.getMaxWeight() + "",
                                            entity.getPackage_unit_name()
                                    )
                            );
                            tv_stock.setText(stock);

                            // After a board change the price becomes that board's suggested price,
                            // converted for display by fixed or weight pricing, and the subtotal
                            // is recomputed with the price watcher off.
                            if (isBoardChange) {
                                isPriceChangeListener = false;
                                //修改一下商品建议售价 判断要转换为带单位的值
                                boolean isFixed = TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed());
                                et_price.setText(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(isFixed, data.get(0).getSuggest_price())));
                                count();  //更新一下总金额
                                isPriceChangeListener = true;
                            }

                            // The history price is converted like the suggested price and followed
                            // by the current price unit label; "-" is shown when the response has
                            // none.
                            if (data.get(0).getProduct_history_price() != null && !data.get(0).getProduct_history_price().isEmpty()) {
                                tv_sell_history.setText(String.format("%s%s", NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed()), data.get(0).getProduct_history_price())), tv_unit_price.getText().toString()));
                            } else {
                                //初始显示历史售价
                                tv_sell_history.setText("-");
                            }
                        }
                    }
                });
    }

    /**
     * 自贩库商品以另一套接口返回库存
     */
    private void updateSelfFifoStock() {
        new StockService()
                .getBatchSellProduct(entity.getProduct_id(), warehouseId)
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<GoodCommission>() {
                    @Override
                    protected void onSucceed(GoodCommission data) {
                        // Same stock handling as updateStock but through the batch endpoint; the
                        // price is never rewritten here.
                        entity.setMaxPackageValue(NumberUtils.toDouble(data.getPackage_()));
                        entity.setMaxWeight(NumberUtils.toDouble(data.getWeight()));

                        //设置商品物料信息
                        entity.setMetarial_info(data.getMetarial_info());

                        //设置商品库存
                        String stock = String.format("库存: %s",
                                GoodUtil.getSellStockAttr(entity.getIfFixed(),
                                        entity.getMaxPackageValue() + "",
                                        entity.getMaxWeight() + "",
                                        entity.getPackage_unit_name()
                                )
                        );
                        tv_stock.setText(stock);

                        if (data.getProduct_history_price() != null && !data.getProduct_history_price().isEmpty()) {
                            tv_sell_history.setText(String.format("%s%s", NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnit(TransformUtil.INSTANCE.isFixed(entity.getIfFixed()) || TransformUtil.INSTANCE.isFixedMultiUnit(entity.getIfFixed()), data.getProduct_history_price())), tv_unit_price.getText().toString()));
                        } else {
                            //初始显示历史售价
                            tv_sell_history.setText("-");
                        }
                    }
                });
    }

    /**
     * 获取默认收款账户
     */
    private void getDefaultAccount() {
        new OrderNewService()
                .getDefaultAccount()
                .compose(ResponseTransformer.transform())
                .compose(((BaseActivity) getActivity()).bindUntilDestroy())
                .subscribe(new HttpObserver<Account>() {
                    @Override
                    protected void onSucceed(Account data) {
                        // A null default leaves the account unset, and the finish check then asks
                        // for one unless multiple accounts are picked.
                        if (data != null) {
                            account = data;
                            tv_account_value.setText(account.getName());
                        }
                    }
                });
    }

    /**
     * 触摸事件
     *
     * @param positionTag 位置
     */
    public void touch(String positionTag) {
        //指定的按钮不使用
        boolean isContains = false;
        // Codes outside enableList are ignored, which covers disabled fields and the "" returned
        // by getNext for an empty list.
        for (String position : enableList) {
            if (position.equals(positionTag)) {
                isContains = true;
                break;
            }
        }
        if (!isContains) {
            return;
        }
        if (helper_base != null) {

            touchPosition = positionTag;

            //修改键盘为自定义键盘
            helper_base.setXml(R.xml.keyboard_sale_single);

            //设置所有背景为白色
            setEnableAttr(true);

            //判断置灰属性  编辑权限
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

            // A subtotal that may not be edited is always greyed, whatever its permission.
            if (state_total_amount) {
                if ("1".equals(mSaleEditAuth.getAmountAuth())) {
                    vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8);
                    tv_total.setTextColor(getResources().getColor(R.color.color_6b7280));
                    tv_unit_total.setTextColor(getResources().getColor(R.color.color_6b7280));
                } else {
                    vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                    tv_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                    tv_unit_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                }
            } else {
                vg_total.setBackgroundResource(R.drawable.shape_str_e5e7eb_f3f4f6_r8);
                tv_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
                tv_unit_total.setTextColor(getResources().getColor(R.color.color_9CA3AF));
            }

            // The chosen box gets the highlighted border and the keyboard is attached to its
            // input, which also sets the tag read by the subtotal watcher.
            switch (positionTag) {
                case "1": {
                    //件数
                    vg_number.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_number);
                    break;
                }
                case "2": {
                    //重量
                    vg_weight.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_weight);

                    break;
                }
                case "3": {
                    //皮重
                    vg_tare.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_tare);

                    break;
                }
                case "4": {
                    //单价
                    vg_price.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_price);

                    break;
                }
                case "5": {
                    //佣金
                    vg_commission.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_commission);

                    break;
                }
                case "6": {
                    //小计
                    vg_total.setBackgroundResource(R.drawable.shape_str_f40c0c_r8);
                    helper_base.attachTo(et_total);
                    break;
                }
            }
        }
    }


    /**
     * 设置所有编辑框属性
     *
     * @param isResume 是否按编辑权限恢复显示
     */
    private void setEnableAttr(boolean isResume) {
        // true restores each of count, weight and tare from its edit right; false greys all three.
        if (isResume) {
            //根据编辑权限设置显示  1表示可编辑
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
     * 售价低于预警价提示
     *
     * @param isLower 是否低于成本预警价
     */
    private void showGoodWarnDialog(boolean isLower, String goodsNames) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(mContext)
                .title("提示");

        // The cost-price case only informs; the warning-price case lets the user go on with
        // saveOrder.
        if (isLower) {
            dialog.content(String.format("%s的销售单价低于成本预警价，请修改销售单价", goodsNames)).positiveText("确定");
        } else {
            dialog.content(String.format("%s的销售单价低于预警价，是否继续开单？", goodsNames))
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive((dialog1, which) -> saveOrder())
            ;
        }

        dialog.show();
    }


    /**
     * Weight comes from the entity in base units, tare and price are turned into base units, and
     * commission is the total from getTotalCommission. Example with base values weight 10, tare 1,
     * price 2 and commission 3: (10 − 1) × 2 + 3 = 21 before rounding.
     */
    private void count() {
        //总价=（重量-皮重）*单价+佣金，定装为件数*单价+佣金
        String mNumber = NumberUtils.toString(et_number);
        String mWeight = NumberUtils.toString(entity.getWeight());
        String mTare = NumberUtils.toString(et_tare);
        String mPrice = NumberUtils.toString(et_price);

        String mCommission = NumberUtils.toString(getTotalCommission());
        total_amount = 0.0;
        //净重直接为重量-皮重

        String mTareUnit = UnitUtils.INSTANCE.getWeightWithUnitInverse(mTare);
        if (!entity.isFixed()) {
            //散货商品 转为不带单位的
            mPrice = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, mPrice);
        }
        //定重商品
        if (entity.isFixed()) {
            total_amount = NumberUtils.add(Double.valueOf(NumberUtils.mul(mNumber, mPrice)), mCommission);
        } else {
            total_amount = NumberUtils.add(Double.valueOf(NumberUtils.mul(Double.valueOf(NumberUtils.sub(mWeight, mTareUnit)), mPrice)), mCommission);
        }

        //四舍五入抹分
        total_amount = UnitUtils.INSTANCE.getSubTotalAmount(SystemSettingsUtils.INSTANCE.getRoundingType(), SystemSettingsUtils.INSTANCE.getRoundingMethod(), SystemSettingsUtils.INSTANCE.getPrecision(), total_amount);

        //金额小计编辑
        et_total.setText(GoodUtil.getDiscountValue(precisionType, NumberUtils.toString(total_amount)));

        countAverageWeight();
    }

    /**
     * 单价编辑
     *
     * @param total 小计
     */
    private void count_price(Double total) {

        // Back-solves the unit price from a typed subtotal; tare is halved when the kg setting is
        // off so it matches the base-unit weight.
        Double number = NumberUtils.toDouble(et_number);
        Double weight = NumberUtils.toDouble(entity.getWeight());
        Double tare = NumberUtils.toDouble(et_tare);
        Double commission = NumberUtils.toDouble(et_commission);
        tare = SystemSettingsUtils.INSTANCE.isOpenKg() ? tare : tare * 0.5;//斤直接乘数

        Double price = 0.0, reb = 0.0;
        // Agent goods subtract the commission that matches their unit: none for "0", net weight ×
        // commission for "1", count × commission for "2"; percent is handled by dividing instead.
        // Any other unit leaves the price at 0.
        if (entity.isAgent()) {
            commission = "1".equals(entity.getCustom_commission_unit()) && !SystemSettingsUtils.INSTANCE.isOpenKg() ? commission * 2 : commission;

            //点
            if ("0".equals(entity.getCustom_commission_unit())) {
                reb = 0.0;
                //定装
                if (entity.isFixed()) {
                    price = (total - reb) / number;
                } else {
                    price = (total - reb) / (weight - tare);
                }
            } else if ("1".equals(entity.getCustom_commission_unit())) {
                reb = (weight - tare) * commission;
                if (entity.isFixed()) {
                    price = (total - reb) / number;
                } else {
                    price = (total - reb) / (weight - tare);
                }
            } else if ("2".equals(entity.getCustom_commission_unit())) {
                reb = number * commission;
                if (entity.isFixed()) {
                    price = (total - reb) / number;
                } else {
                    price = (total - reb) / (weight - tare);
                }
            } else if ("3".equals(entity.getCustom_commission_unit())) {
                //百分比
                if (entity.isFixed()) {


                    // Percent example for fixed goods: total 110, commission 10, count 2 gives 110
                    // / 1.1 = 100, then 100 / 2 = 50.
                    price = NumberUtils.toDouble(total / (1 + (commission * 0.01)), 2) / number;
                } else {
                    price = NumberUtils.toDouble(total / (1 + (commission * 0.01)), 2) / (weight - tare);
                }
            }
        } else {
            // Example for non-agent fixed goods: total 100, count 4, commission 5 gives reb 20, so
            // price = (100 − 20) / 4 = 20.
            reb = number * commission;
            if (entity.isFixed()) {
                price = (total - reb) / number;
            } else {
                price = (total - reb) / (weight - tare);
            }
        }

        //取2位四舍五入
        Double price2 = NumberUtils.toDouble(price, 2);

        //散货重转成斤
        price2 = entity.isFixed() ? price2 : SystemSettingsUtils.INSTANCE.isOpenKg() ? price2 : price2 * 0.5;

        et_price.setText(NumberUtils.toString(price2, 2));
    }

    /**
     * 重量计算
     * 小计编辑后，对重量值回写
     *
     * @param total 小计（现金）
     */
    private void countWeight(double total) {
        // Back-solves the gross weight from a typed subtotal: net weight comes from the commission
        // rule, then the base-unit tare is added back.
        String number = NumberUtils.toString(et_number);
        String price = NumberUtils.toString(et_price);
        String tare = NumberUtils.toString(et_tare);
        String commission = NumberUtils.toString(et_commission);

        double weight;
        //散货商品 转为不带单位的
        String price_inverse = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        String tare_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);//转散货斤单位

        if (entity.isAgent()) {
            commission = "1".equals(entity.getCustom_commission_unit()) && !SystemSettingsUtils.INSTANCE.isOpenKg() ? NumberUtils.toString(NumberUtils.mul(commission, String.valueOf(2))) : commission;

            // For agent goods: "0" gives total / price, "1" gives total / (price + commission),
            // "2" gives (total − commission × count) / price, "3" gives total / (price × (1 +
            // commission%)), and any other unit gives 0.
            weight = "0".equals(entity.getCustom_commission_unit()) ? NumberUtils.div(Double.valueOf(total), price_inverse) :
                    "1".equals(entity.getCustom_commission_unit()) ? NumberUtils.div(new Number[]{total, NumberUtils.add(price_inverse, commission)}) :
                    "2".equals(entity.getCustom_commission_unit()) ? NumberUtils.div(Double.valueOf(NumberUtils.sub(new Number[]{total, NumberUtils.mul(commission, number)})), price_inverse) :
                            "3".equals(entity.getCustom_commission_unit()) ? NumberUtils.div(new Number[]{total, NumberUtils.add(price_inverse, Double.valueOf(NumberUtils.mul(price_inverse, commission, "0.01")))}) : 0.0;
        } else {
            // Example for non-agent goods: total 50, commission 0, price 5 gives net 10; with tare
            // 2 the stored weight is 12.
            weight = NumberUtils.div(Double.valueOf(NumberUtils.sub(new Number[]{total, NumberUtils.mul(commission, number)})), price_inverse);
        }

        //重量传输不带单位的值
        String weight_send = NumberUtils.toStringDecimal(Double.valueOf(NumberUtils.add(Double.valueOf(weight), tare_inverse)));
        // The entity keeps the base-unit value, and the field shows it converted back to the
        // display unit.
        entity.setWeight(weight_send);

        //显示需要转为带单位
        String weight_show = UnitUtils.INSTANCE.getWeightWithUnit(weight_send);
        et_weight.setText(NumberUtils.toStringDecimal(weight_show));

        countAverageWeight();
    }

    /**
     * 计算均重
     *
     * 均重=(总重量-总皮重)/件数
     */
    private void countAverageWeight() {
        // Only calibration goods show it; e.g. weight 12, tare 2 and count 5 give 2, and a count
        // of 0 shows "0".
        if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed())) {
            String number = NumberUtils.toString(et_number);
            String total_weight = NumberUtils.toString(entity.getWeight());
            String total_tare = NumberUtils.toString(et_tare);

            String weight_total_real = UnitUtils.INSTANCE.getWeightWithUnit(total_weight);

            String average_weight = NumberUtils.toDouble(number) == 0 ? "0" : NumberUtils.toStringDecimal(NumberUtils.div((NumberUtils.toDouble(weight_total_real) - NumberUtils.toDouble(total_tare)), number));

            tvAverageWeight.setText(String.format("均重：%s%s/%s", average_weight, SystemSettingsUtils.INSTANCE.getWeightUnit(), entity.getPackage_unit_name()));
        }
    }

    /**
     * 根据设置属性判断什么时候使用小计
     *
     * @return 是否可以使用小计
     */
    private Boolean is_total_edit_enable() {
        // With auto-weight on, the price check applies only to calibrated and bulk goods, and
        // fixed goods need a count above 0. With auto-weight off, fixed goods need a count above 0 and other
        // goods need a positive net weight. The net weight is read from the displayed fields.
        if (SalesSettingsUtils.Companion.isAutoWeight()) {

            //自动反推重量的情况下 改变 均重 和 裸菜 可计算重量（前提价格不为0）
            if (TransformUtil.INSTANCE.isCalibration(entity.getIfFixed()) || TransformUtil.INSTANCE.isBulk(entity.getIfFixed())) {
                //单价需大于0
                if (NumberUtils.toDouble(et_price.getText().toString()) <= 0) {
                    // A red custom toast explains why the subtotal cannot be used.
                    show("使用自动推算重量的时候，商品单价不能为0！");
                    return false;
                }
            } else if (entity.isFixed() && NumberUtils.toDouble(et_number.getText().toString()) <= 0) {
                show("使用小计功能时候，定装商品件数不能为0！");
                return false;
            }
        } else {
            //定装商品需要件数大于0
            if (entity.isFixed()) {
                if (NumberUtils.toDouble(et_number.getText().toString()) <= 0) {
                    show("使用小计功能时候，定装商品件数不能为0！");
                    return false;
                }
            } else {
                //散装商品如果净重为0也不能修改值
                if ((NumberUtils.toDouble(et_weight.getText().toString()) - NumberUtils.toDouble(et_tare.getText().toString())) <= 0) {
                    show("使用小计功能时候，散装商品净重不能为0！");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 获取总佣金
     *
     * @return 总佣金
     */
    private Double getTotalCommission() {
        // Returns the total commission: for agent goods "1" is net weight × commission (doubled
        // when the kg setting is off), "2" is count × commission, "3" is quantity × price ×
        // commission × 0.01, and other units give 0.
        String number = NumberUtils.toString(et_number);
        String weight = NumberUtils.toString(entity.getWeight());
        String tare = NumberUtils.toString(et_tare);
        String price = NumberUtils.toString(et_price);
        String commission = NumberUtils.toString(et_commission);

        //合并皮重计算
        String tare_inverse = UnitUtils.INSTANCE.getWeightWithUnitInverse(tare);//转散货斤单位
        if (!entity.isFixed()) {
            //散货商品 转为不带单位的
            price = UnitUtils.INSTANCE.getPriceWithUnitInverse(false, price);
        }

        if (entity.isAgent()) {
            if ("1".equals(entity.getCustom_commission_unit()) && !SystemSettingsUtils.INSTANCE.isOpenKg()) {
                commission = NumberUtils.toString(NumberUtils.mul(commission, String.valueOf(2)));
            }

            if ("1".equals(entity.getCustom_commission_unit())) {
                return NumberUtils.mul(NumberUtils.sub(weight, tare_inverse), commission);
            } else if ("2".equals(entity.getCustom_commission_unit())) {
                return NumberUtils.mul(number, commission);
            } else if ("3".equals(entity.getCustom_commission_unit())) {
                //百分比
                if (entity.isFixed()) {
                    // Percent example for bulk goods: net 9, price 2, commission 5 gives 9 × 2 × 5
                    // × 0.01 = 0.9.
                    return NumberUtils.mul(number, price, commission, "0.01");
                } else {
                    return NumberUtils.mul(NumberUtils.sub(weight, tare_inverse), price, commission, "0.01");
                }
            }

            return 0.0;
        } else {
            // Non-agent goods always charge commission per piece.
            return NumberUtils.mul(number, commission);
        }
    }

    /**
     * 收款账户弹框
     *
     * @param list 账户信息
     */
    public void showAccountDialog(ArrayList<Account> list) {
        // Entry point for the account list; it only delegates to showAccountList.
        showAccountList(list);
    }

    /**
     * 显示收款账户的选择
     *
     * @param list 账户列表
     */
    public void showAccountList(ArrayList<Account> list) {
        dialog_account = BottomDialogUtils.INSTANCE.showDialog(getActivity(), R.layout.dialog_account_selelct);
        // The dialog cannot be dismissed by back or outside taps, only by the cancel and return
        // buttons or a selection.
        dialog_account.setCancelable(false);
        View vg_root = dialog_account.findViewById(R.id.vg_root);
        ImageView img_cancel = vg_root.findViewById(R.id.img_cancel);
        RecyclerView recyclerview = vg_root.findViewById(R.id.recyclerview);
        TextView tv_return = vg_root.findViewById(R.id.tv_return);

        AccountSelectDialogAdapter adapter = new AccountSelectDialogAdapter(list);

        recyclerview.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerview.setAdapter(adapter);


        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_account.dismiss();
            }
        });
        tv_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_account.dismiss();
            }
        });

        // Clearing the request flag lets the account button trigger a new request next time.
        is_requesting = false;
        dialog_account.show();

        //选择账户
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                Account entity = list.get(i);
                // The entry with id "more" opens multi-account entry; any other entry becomes the
                // single account and clears the multi-account flag.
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

        // If multiple accounts were already chosen, their dialog opens at once with the earlier
        // selection.
        if (isMultipleAccount)
            showMultipleAccountList(list);

    }

    /**
     * 多账单弹框
     *
     * @param list 多账户信息
     */
    private void showMultipleAccountList(ArrayList<Account> list) {
        // The local name account shadows the field, so the single account is left untouched here;
        // the dialog receives the subtotal rounded by the order rounding settings.
        KeyboardHelper_MultipleAccount account = new KeyboardHelper_MultipleAccount()
                .createDialog(
                        (AppCompatActivity) getActivity(),
                        list,  //多账户账户列表
                        account_list,  //多选情况下已选账户
                        UnitUtils.INSTANCE.getOrderTotalAmount(SystemSettingsUtils.INSTANCE.getRoundingType(), SystemSettingsUtils.INSTANCE.getRoundingMethod(), SystemSettingsUtils.INSTANCE.getPrecision(), NumberUtils.toDouble(et_total)));
        // Confirming stores the chosen list, switches to multi-account mode, shows the "多账户" label
        // and closes the single-account list.
        account.setOnClickListener(account_list -> {
            this.account_list = account_list;
            isMultipleAccount = true;
            tv_account_value.setText("多账户");

            if (dialog_account != null && dialog_account.isShowing())
                dialog_account.dismiss();
        });
        account.show();
    }


    /**
     * 显示商品提货板号选择弹框
     *
     * @param isRefresh 是否是搜索刷新数据 true 刷新数据false 首次进入创建选择弹框
     * @param results   板号信息列表
     */
    void showBoardSelectPop(boolean isRefresh, List<ProductBoardEntity> results) {
        //构建数据源
        List<CommonFilterSelectEntity> result = new ArrayList();

        // Each board is turned into an id and name pair for the shared filter adapter.
        for (ProductBoardEntity entity : results) {
            CommonFilterSelectEntity cfse = new CommonFilterSelectEntity();
            cfse.setId(entity.getId());
            cfse.setName(entity.getBoard_number());
            result.add(cfse);
        }

        // A refresh replaces the adapter's data only when the popup has already been built;
        // otherwise it is ignored.
        if (isRefresh) { //只需要刷新数据
            if (boardFilterSelectAdapter != null) {
                boardFilterSelectAdapter.getData().clear();
                boardFilterSelectAdapter.getData().addAll(result);
                boardFilterSelectAdapter.notifyDataSetChanged();
            }
        } else {
            SalesBoardListSelectPop pop = new SalesBoardListSelectPop(getActivity(), true);
            pop.setTitle("选择板号", "搜索板号");

            boardFilterSelectAdapter = new CommonFilterSelectAdapter(result);
            // Preselects the current board, and picking an item goes through setBoardId, which
            // refreshes stock and price.
            boardFilterSelectAdapter.setSelectId(boardId);

            pop.setAdapter(boardFilterSelectAdapter);

            boardFilterSelectAdapter.setOnItemClickListener((adapter, view, i) -> {
                CommonFilterSelectEntity item = (CommonFilterSelectEntity) adapter.getItem(i);
                setBoardId(item.getId(), item.getName());
                pop.dismiss();
            });

            // Search text asks for the list again in refresh mode, which fills this same adapter.
            pop.setOnEditorActionListener(text -> {
                presenter.getBoardListData(entity, warehouseId, true, text);
            });


            pop.show(llSelectBoard);
        }
    }

    private void show(String text) {
        // Errors are shown as a red custom toast.
        ToastUtils.setCustomToast(text, "#ff0000");
    }


    /**
     * 判断商品是否需要调整成本价
     */
    private ArrayList<GoodsItem> checkProductCostPrice() {
        // A non-empty result means the cost price must be adjusted before saving; an empty one
        // lets onFinish go on.
        ArrayList<GoodsItem> list = new ArrayList<>();
        if (GoodUtil.isAdjustCostPrice(entity.getCost_price())) {
            list.add(entity);
        }
        return list;
    }


    /**
     * 显示商品成本调价弹框
     */
    private void showCostPriceAdjustDialog(ArrayList<GoodsItem> list) {
        CostPriceAdjustDialog dialog = CostPriceAdjustDialog.Companion.newInstance(list);
        // Each adjusted product becomes a zero-quantity stock change that carries only its new
        // cost price, converted to base units by fixed or weight pricing.
        dialog.setRightListener(dialog_list -> {
            //保存库存变更
            StockChangeSaveParams params = new StockChangeSaveParams();

            List<StockChangeProductParams> list1 = new ArrayList<>();
            for (GoodsItem goodsItem : dialog_list) {
                StockChangeProductParams entity = new StockChangeProductParams();
                entity.setProduct_id(goodsItem.getProduct_id());
                entity.setWarehouse_id(warehouseId);

                entity.setQuantity("0");
                //成本价转为不带单位的值
                entity.setCost_price(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnitInverse(TransformUtil.INSTANCE.isFixedMultiUnit(goodsItem.getIfFixed()) || TransformUtil.INSTANCE.isFixed(goodsItem.getIfFixed()), goodsItem.getCost_price_adjust())));
                list1.add(entity);
            }
            // The date comes from preferences and the state is "0"; the host sends the change and
            // answers through returnStockChangeResult.
            params.setTdate(SpUtils.getString("sp_tdate"));
            params.setState("0");
            params.setProducts(list1);

            onClickListener.saveStockChange(params);
        });

        dialog.show(mContext.getSupportFragmentManager(), "dialog");
    }

    /**
     * 库存变更接口返回
     */
    public void returnStockChangeResult(List<StockChangeProductParams> result) {
        // Copies the saved cost price back onto the entity when the product ids match;
        // Objects.equals also handles null ids.
        for (StockChangeProductParams params : result) {
            if (Objects.equals(entity.getProduct_id(), params.getProduct_id())) {
                entity.setCost_price(params.getCost_price());
            }
        }
    }

    /**
     * Implemented by the host to receive cart items, stock cost changes and requests to open the
     * weighing counter.
     */
    public interface OnClickListener {

        /**
         * 商品购物车接口
         */
        void onConfirm(SalesOrderParams params);

        /**
         * 保存库存变更接口
         */
        void saveStockChange(StockChangeSaveParams params);

        /**
         * 跳转到多次称重页面
         */
        void toCounter(Integer type, String value, String touchPosition);
    }

    /**
     * Same as setting the public field; it can be called at any time, and each use checks the
     * current value.
     */
    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

}
