package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.Employee;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.ui.widget.SalesDetailAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter;
import cn.solsarex.android.saas.sales_only.util.BoardComparator;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.rt.printerlibrary.observer.PrinterObserver;
import com.rt.printerlibrary.observer.PrinterObserverManager;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {
    static boolean isBlueConnect;
    @BindView(R.id.tv_advances_charge)
    TextView tvAdvancesCharge;
    @BindView(2131363821)
    TextView tvFloorAmount;
    private TextView tvDeliveryMan;
    private TextView tvEmployeeName;
    private TextView tvReturnHistory;
    private TextView tvPrintNum;
    /**
     * 时间
     */
    private TextView tvDate;
    /**
     * 是否是历史录入
     */
    boolean isHistoryEntry = false;
    /**
     * 客户名字
     */
    private TextView tvCustomerName;
    /**
     * 车牌
     */
    TextView tvCarNum;
    /**
     * 商品总金额
     */
    private TextView tvGoodsAmount;
    /**
     * 销售状态
     */
    private TextView tvOrderState;
    /**
     * 累积已还总金额
     */
    private TextView tvSettlementPrice;
    /**
     * 单号
     */
    private TextView tvOrderNo;
    private TextView tvGoodsCategory;
    private ArrayList<GoodsItem> goodsItems = new ArrayList<>();
    private SalesDetailAdapter salesDetailAdapter;
    private String sellId;
    private TextView tvTitle;
    private TextView tvTraceNo;
    private TextView tvDeliveryStatus;
    private TextView tvWarehouseName;
    private TextView tvDiscountsPrice;
    /**
     * 收款总额
     */
    @BindView(R.id.ll_acount_received_amount)
    LinearLayout llAcountReceivedAmount;
    @BindView(R.id.tv_account_received_amount)
    TextView tvAccountReceivedAmount;
    /**
     * 优惠折扣
     */
    private TextView tvDiscount;
    /**
     * 销售对账
     */
    private View llSign;
    private String state = "";
    private String salesStatus = "";
    private SalesOrder salesOrder;
    private AlertDialog dialog_account;
    private Customer customer = new Customer();
    private Warehouse warehouse = new Warehouse();
    private Employee employee = new Employee();
    private String printYMData;
    private String[] printYMBase64Data;
    private TextView tvWeight;
    /**
     * 商品总包数
     */
    private TextView tvPackage;
    private TextView tvPackageText;
    private TextView tvWeightText;
    private int selectDeliveryIndex = 0;
    private int initPosition;
    /**
     * 商品明细显示隐藏
     */
    private LinearLayout llProductDetail, llProductDetailText;
    private LinearLayout llDeliveryStatus;

    private ArrayList<ExtraCharge> extraChargeList = new ArrayList<>();
    @BindView(2131364334)
    TextView tvTotalAmountOtherOne;
    private boolean isOpenExtraCharge = SalesSettingsUtils.Companion.isOpenExtraCharge();
    private boolean isEditBox = false;
    private ArrayList<PlasticBox> boxList = new ArrayList<>();
    @BindView(2131362527)
    LinearLayout llBox;
    @BindView(2131363632)
    TextView tvBoxAmount;
    @BindView(2131363639)
    TextView tvBoxNumber;
    private List<PlasticBox> plasticBoxes = new ArrayList<>();
    private boolean isOpenPlasticBox = SalesSettingsUtils.Companion.isOpenPlasticBox();
    private LinearLayout llWarehouse;
    private LinearLayout llCustomer;
    private LinearLayout llEmployee;
    private ImageView ivSign;
    /**
     * 账户
     */
    @BindView(2131362497)
    LinearLayout llAccount;
    @BindView(2131363525)
    TextView tvAccount;
    private UploadImageCommonAdapter uploadImageAdapter;
    private List<SalesOrder.Choose> accountList = new ArrayList<>();

    /**
     * 楼层费
     */
    private Double floorAmount = 0.0;
    TextView tv_entrance_no;
    private boolean isOpenFloorAmount = SalesSettingsUtils.Companion.isOpenFloorAmount();

    View vg_sales_expenses;
    TextView tv_sales_expenses_amount;
    private boolean isOpenSaleFee = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_fee());
    private boolean isOpenFeeChange = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_fee_can_change());
    private double saleFeeAmount = 0.0;
    @BindView(R.id.ll_sales_fee)
    LinearLayout llSalesFee;
    @BindView(R.id.tv_sales_fee_amount)
    TextView tvSaleFeeAmount;
    @BindView(R.id.view_sales_fee)
    View viewSalesFee;
    @BindView(R.id.ll_bottom_total_amount)
    LinearLayout llBottomTotalAmount;
    @BindView(R.id.img_modify_fee)
    ImageView imgModifyFee;

    //云打印订单
    private TextView tvSended;
    private ImageView ivOnlinePay;

    private TextView tvProductAdd;
    private View viewToolbar;
    private ImageView ivMore;
    @BindView(2131364226)
    TextView tvShare;
    private ProgressDialog progressDialog;
    private SaleOrderPrintSettingAllEntity.PrintSetBean printSet;
    private String discountPrice;
    RelativeLayout rl_extra_fee;

    View vg_agent_extra;
    TextView tv_agent_extra_amount;

    private SalesDetailPresenter presenter = new SalesDetailPresenter(this);
    private List<SaleOrderPrintSettingEntity> printSettingEntities = new ArrayList<>();
    private String orderDefault = "0";
    private String orderPrepare = "10";
    private String orderDraft = "3";
    private String action;
    private View viewSendMsg;
    private boolean isCanChange = false;
    @BindView(R.id.tv_payable_total_amount)
    TextView tvPayableTotalAmount;
    private List<UploadImageEntity> uploadImageList = new ArrayList<>();
    private List<LocalMedia> selectImage = new ArrayList<>();
    private boolean isModifyOrder;
    private BoardComparator boardComparator = new BoardComparator();
    private boolean isFirstEntryModifyView = true;
    private ArrayList<AgentChargeFee> agentOtherAmountList = new ArrayList<>();
    private ArrayList<AgentChargeFee> saleExpensesList = new ArrayList<>();
    private boolean isOnlineOrder = false;
    private KeyboardHelperSaleCustomized keyboardHelperSaleCustomized; //定制
    private KeyBoardHelperMultiUnit keyBoardHelperMultiUnit;
    private KeyboardHelper_Sale_New keyboardHelper_sale_new;

    private Account account;
    private BluetoothAdapter btAdapter;
    private BluetoothDevice device;
    @BindView(R.id.btn_operate)
    Button btnOperate;
    LinearLayout cl_credit;
    private EditText etCarNumber;
    private EditText etNote;
    private IWoyouService iWoyouService;
    private ServiceConnection serviceConnection;
    ImageView imgCarCodeScan;
    private boolean isCanModify;
    @BindView(R.id.iv_amount_pop_close)
    ImageView ivAmountPopClose;
    private ImageView ivPrint;
    @BindView(2131362505)
    LinearLayout llAdvanceCharge;
    @BindView(2131362525)
    LinearLayout llBottom;
    private LinearLayout llCarNum;
    private LinearLayout llDeliveryMan;
    private LinearLayout llEntranceNo;
    @BindView(R.id.ll_floor)
    LinearLayout llFloor;
    @BindView(2131362685)
    LinearLayout llSettingAttr;
    int precisionType;
    private int printNum;
    public String printTemplateId;
    @BindView(R.id.rcy_amount_pop)
    RecyclerView rcyAmountPop;
    @BindView(R.id.rcy_product)
    RecyclerView rcyProduct;
    private RecyclerView rcyVoucherImage;
    @BindView(R.id.rl_amount_pop)
    RelativeLayout rlAmountPop;
    private String sellUserId;
    private String tDate;
    @BindView(R.id.tv_amount_pop_type)
    TextView tvAmountPopType;
    TextView tv_balance;
    TextView tv_credit;
    TextView tv_payment_days;
    private Unbinder unbinder;
    private View vNewFunction;
    private Boolean isRequestAccount = false;
    private List<Account> account_list = new ArrayList<>();
    private Boolean isMultipleAccount = false;
    private boolean isShowRebate = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_rebate());
    private boolean isOpenTax = SystemSettingsUtils.isOpenTax();
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id"))
            && !"0".equals(SpUtils.getString("sp_owner_sell_id"));
    private boolean cloudPrintFlag = false;

    //蓝牙连接状态广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Discovery results and the end of discovery reach this receiver too, because onInit
            // registers it for them, but they leave the connection flag untouched.
            // ACTION_STATE_CHANGED also arrives here and matches neither branch, so turning the
            // adapter off does not clear the flag.
            if (!BluetoothDevice.ACTION_FOUND.equals(action)
                    && !BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    // Written from the broadcast receiver and read as a plain static, so the value
                    // is shared by every instance of this screen and outlives it. It only reflects
                    // ACL connect and disconnect events seen while a receiver was registered.
                    SalesDetailActivity.isBlueConnect = true;
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    SalesDetailActivity.isBlueConnect = false;
                }
            }
        }
    };

    private void initToolBarView(){
        viewToolbar = LayoutInflater.from(SalesDetailActivity.this).inflate(R.layout.view_toolbar_sales_detail, null);
        tvTitle = viewToolbar.findViewById(R.id.tv_title);
        ivPrint = viewToolbar.findViewById(R.id.iv_print);
        ivMore = viewToolbar.findViewById(R.id.iv_more);
        vNewFunction = viewToolbar.findViewById(R.id.v_new_function);
        viewToolbar.findViewById(2131362341).setOnClickListener(this);
        ivPrint.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        vNewFunction.setOnClickListener(this);
        setToolbarContainer(viewToolbar, false);
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        // Binding must come before any @BindView field is touched. rcyProduct and the fee views
        // below are null until this runs.
        unbinder = ButterKnife.bind(this);
        // Registered here, so a matching unregister is needed when the screen is destroyed, or the
        // bus keeps a reference to this activity.
        EventBus.getDefault().register(this);
        isModifyOrder = getIntent().getBooleanExtra("MODIFY",false);

        initToolBarView();

        String deskSet = SpUtils.getString("sp_desk_set");
        String stockSet = SpUtils.getString("sp_stock_set");

        // 根据前台/库存设置决定开单状态
        if (deskSet.equals("0") ){
            state = orderDefault;
        }else {
            if (stockSet.equals("0")){
                state = orderDraft;
            }else {
                state = orderPrepare;
            }
        }

        salesDetailAdapter = new SalesDetailAdapter(goodsItems);
        rcyProduct.setLayoutManager(new LinearLayoutManager(this));
        salesDetailAdapter.addHeaderView(getHeadView());
        salesDetailAdapter.addFooterView(getFootView());
        rcyProduct.setAdapter(salesDetailAdapter);

        // The lambda parameter shadows the field of the same name, so the field is assigned
        // explicitly. The keyboard reads the field to find the row being edited.
        salesDetailAdapter.setOnItemClickListener((adapter, view, initPosition) -> {
            // Rows only open the keyboard when the order can be changed or the screen was opened
            // to modify it. Otherwise a tap does nothing.
            if (isCanChange || isModifyOrder) {
                this.initPosition = initPosition;
                showKeyboard(false);
            }
        });
        salesDetailAdapter.addChildClickViewIds(R.id.view_line_classify, R.id.ll_board_classify, 2131362362, 2131363774, R.id.ll_name, R.id.vg_product_info, R.id.img_product);
        salesDetailAdapter.setOnItemChildClickListener((adapter, view, initPosition) -> {
            // Stored before the switch so every child action, including preview and delete, sees
            // the tapped row. The position is passed as given by the adapter, so if the adapter
            // has a header the value may be offset from the index into goodsItems.
            this.initPosition = initPosition;
            switch (view.getId()) {
                case R.id.img_product:
                    ArrayList<LocalMedia> selectList = new ArrayList<>();
                    LocalMedia media = new LocalMedia();
                    media.setPath(goodsItems.get(initPosition).getImg_url());
                    selectList.add(media);
                    PictureSelector.create(SalesDetailActivity.this)
                            .openPreview()
                            .setImageEngine(GlideEngine.Companion.createGlideEngine())
                            .startActivityPreview(0, false, selectList);
                    break;
                case 2131362362:
                    GoodsItem goodsItem = (GoodsItem) adapter.getItem(initPosition);
                    // Clears the row's weighing and tare counters and their change flags before it
                    // is dropped, so no state carries over if the same object is referenced
                    // elsewhere.
                    goodsItem.setManyTareCounter(null);
                    goodsItem.setManyWeighCounter(null);
                    goodsItem.setManyWeighChange(false);
                    goodsItem.setManyTareChange(false);

                    // The first time a box edit happens in this load, the box list is compared
                    // once before anything changes. isEditBox is reset in onLoad so the comparison
                    // runs again after a reload.
                    if (!isEditBox && isOpenPlasticBox) {
                        comparePlasticBox();
                        isEditBox = true;
                    }

                    // The boxes tied to the row are removed while the row is still in goodsItems.
                    // Removing the row first would shift the index and take the wrong item's
                    // boxes.
                    removeProductBox(initPosition);

                    goodsItems.remove(initPosition);
                    UIRefresh();
                    break;
                case R.id.ll_name:
                    if (!isCanChange && !isModifyOrder) {
                        break;
                    }
                    showKeyboard(true);
                    break;
                case 2131363774:
                    // Deletes by board id rather than by position, so every row that shares the
                    // board is affected, not only the tapped one.
                    showDeletePlateDialog(((GoodsItem) adapter.getItem(initPosition)).getBoard_id());
                    break;
                case R.id.vg_product_info:
                    if (!isCanChange && !isModifyOrder) {
                        break;
                    }
                    showKeyboard(false);
                    break;
                default:
                    break;
            }
        });

        initSunMi();
        // Must be created after the activity context exists. It cannot be cancelled by a touch
        // outside, so a connection attempt has to dismiss it in code.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.connecting));
        progressDialog.setIndeterminate(false);
        // 设置ProgressDialog 点击外部区域不取消
        progressDialog.setCanceledOnTouchOutside(false);

        //获取设备事件广播
        PrinterObserverManager.getInstance().add(this);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // The same receiver is registered once per action with separate filters. Each registration
        // needs its own matching unregister, or a single unregister of the receiver, on destroy.
        registerReceiver(mReceiver, filter);
        registerReceiver(mReceiver, filter1);
        registerReceiver(mReceiver, filter2);
        IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter intent1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, intent);
        registerReceiver(mReceiver, intent1);
        btAdapter = BluetoothAdapter.getDefaultAdapter();

        sellId = getIntent().getStringExtra("object_id");
        action = getIntent().getStringExtra("intent_action");
        isHistoryEntry = getIntent().getBooleanExtra("object_is_history_entry", false);
        // This runs after getHeadView and getFootView have executed, which is assumed to be where
        // rcyVoucherImage is inflated. Moving this above the adapter header and footer setup would
        // hit a null view.
        rcyVoucherImage.setLayoutManager(new GridLayoutManager(this, 3));
        uploadImageAdapter = new UploadImageCommonAdapter(uploadImageList);
        rcyVoucherImage.setAdapter(uploadImageAdapter);

        uploadImageAdapter.addChildClickViewIds(2131362362, R.id.iv_add);
        // Adding and removing voucher images follows the same edit rule as the product rows. In
        // read-only mode, taps on these controls are ignored.
        uploadImageAdapter.setOnItemChildClickListener((adapter, view, i) -> {
            if (isCanChange || isModifyOrder) {
                if (view.getId() == R.id.iv_add) {
                    showPermissionDialog();
                } else if (view.getId() == 2131362362) {
                    uploadImageList.remove(i);
                    uploadImageAdapter.notifyDataSetChanged();
                }
            }
        });

        uploadImageAdapter.setOnItemClickListener((adapter, view, i) -> {
            ArrayList<LocalMedia> selectList = new ArrayList<>();
            // Only entries that have a path go into the preview. The tapped index i is the adapter
            // position, so it maps onto selectList only while every earlier entry has a path. The
            // bound check skips the preview when i falls past the end of selectList, for example
            // when tapping the add tile.
            for (UploadImageEntity entity : uploadImageList) {
                if (!TextUtils.isEmpty(entity.getPath())) {
                    LocalMedia media = new LocalMedia();
                    media.setPath(entity.getPath());
                    selectList.add(media);
                }
            }
            if (i < selectList.size()) {
                PictureSelector.create(SalesDetailActivity.this)
                        .openPreview()
                        .setImageEngine(GlideEngine.Companion.createGlideEngine())
                        .startActivityPreview(i, false, selectList);
            }
        });

        if (!SalesSettingsUtils.Companion.isQuantityDisplay()) {
            tvPackage.setVisibility(View.GONE);
            tvPackageText.setVisibility(View.GONE);
        }

        if (!SalesSettingsUtils.Companion.isWeightDisplay()) {
            tvWeight.setVisibility(View.GONE);
            tvWeightText.setVisibility(View.GONE);
        }

        //打开销售费用，隐藏合计 显示实付
        if (isOpenSaleFee) {
            viewSalesFee.setVisibility(View.VISIBLE);
            llSalesFee.setVisibility(View.VISIBLE);
            imgModifyFee.setOnClickListener(this);
            llBottomTotalAmount.setVisibility(View.GONE);
            llAcountReceivedAmount.setVisibility(View.VISIBLE);
        } else {
            viewSalesFee.setVisibility(View.GONE);
            llSalesFee.setVisibility(View.GONE);
            llBottomTotalAmount.setVisibility(View.VISIBLE);
            llAcountReceivedAmount.setVisibility(View.GONE);
        }

        // The shop settings are read again here, as in the field initialisers. If nothing is
        // stored and get returns null, the field initialisers and these lines would fail.
        ShopSetEntity shopSetEntity = SpUtils.get("sp_shop_settings", ShopSetEntity.class);
        if ("1".equals(shopSetEntity.is_sell_open_agent_other())) {
            vg_agent_extra.setVisibility(View.VISIBLE);
        } else {
            vg_agent_extra.setVisibility(View.GONE);
        }

        if ("1".equals(shopSetEntity.is_sell_open_pay_other())) {
            vg_sales_expenses.setVisibility(View.VISIBLE);
        } else {
            vg_sales_expenses.setVisibility(View.GONE);
        }

        // The shared extra-fee container is shown only when at least one of the two fee groups is
        // visible, so an empty container is never left on screen.
        if (vg_agent_extra.getVisibility() != View.VISIBLE && vg_sales_expenses.getVisibility() != View.VISIBLE) {
            rl_extra_fee.setVisibility(View.GONE);
        } else {
            rl_extra_fee.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoad() {
        // Resetting here makes the next edit compare the boxes against freshly loaded data. The
        // box list request runs before the detail request, but the two may finish in either order.
        isEditBox = false;
        if (isOpenPlasticBox) {
            presenter.getBoxList();
        }
        presenter.getSalesDetail(sellId);
    }

    /**
     * When started without intent_action, action is null. Only startActionForSuccess sets it.
     */
    public static void startActivity(Context context, String id, boolean isHistoryEntry) {
        Intent intent = new Intent(context, SalesDetailActivity.class);
        intent.putExtra("object_id", id);
        intent.putExtra("object_is_history_entry", isHistoryEntry);
        context.startActivity(intent);
    }

    public static void startActivityForResult(Activity activity, String id, boolean isHistoryEntry) {
        Intent intent = new Intent(activity, SalesDetailActivity.class);
        intent.putExtra("object_id", id);
        intent.putExtra("object_is_history_entry", isHistoryEntry);
        // The result comes back under REQUEST_CODE_SALES_DETAIL, so the calling screen must check
        // that code in onActivityResult.
        activity.startActivityForResult(intent, Constant.REQUEST_CODE_SALES_DETAIL);
    }

    /**
     * 打开该Activity并传递success的action
     */
    public static void startActionForSuccess(Context context, String id) {
        // No history flag is set, so isHistoryEntry is read as false.
        Intent intent = new Intent(context, SalesDetailActivity.class);
        intent.putExtra("object_id", id);
        intent.putExtra("intent_action", "success");
        context.startActivity(intent);
    }

}
