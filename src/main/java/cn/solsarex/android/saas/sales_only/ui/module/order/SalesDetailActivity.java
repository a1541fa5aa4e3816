/*
 * Shows one sales order fetched through SalesDetailPresenter and lets the user edit it when its
 * state or the modify flag allows, then turns the edited state back into request parameters to
 * save, modify, revoke or delete it. onInit inflates the header, footer and toolbar views, wires
 * the list and image listeners, registers Bluetooth receivers and binds the Sunmi printer service.
 * onLoad asks the presenter for the plastic box catalog and the order, and returnSalesDetailData
 * copies the reply into shared fields: goodsItems, boxList, extraChargeList, the account fields
 * and the isCanChange, isCanModify and isModifyOrder flags. Edits made through keyboard dialogs
 * and child activities change those same fields and then call UIRefresh or count, so the totals
 * are recomputed from the current lists. Saving runs checkData, then buildSalesOrder, then the
 * presenter; printing branches on the stored printer type into cloud, Bluetooth or Sunmi paths.
 */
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

import android.Manifest;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.text.InputFilter;
import android.util.Base64;
import android.view.Gravity;
import butterknife.OnClick;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.util.CommonUtils;
import cn.solsarex.android.common.util.JsonUtils;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales_only.entity.CustomerCreditEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams;
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodWarnEntity;
import cn.solsarex.android.saas.sales_only.entity.ListData_2;
import cn.solsarex.android.saas.sales_only.entity.PaymentType;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.Share;
import cn.solsarex.android.saas.sales_only.entity.ShareExtensionEntity;
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams;
import cn.solsarex.android.saas.sales_only.event.Event;
import cn.solsarex.android.saas.sales_only.service.CustomerService;
import cn.solsarex.android.saas.sales_only.service.PrintService;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.duomai.DuomaiMainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.ProductCodeScanActivity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew;
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity;
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnOrderActivity;
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnOrderListActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CarCodeEditDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CostPriceAdjustDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ModifyFeeDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PermissionConfirmDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesOrderNewsResultDialog;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesOrderNoDataDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SaleOperatePop;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesDetailAccountAdapter;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesDetailAdvancedAdapter;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesDetailBoxAdapter;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesMenuSelectPop;
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectDialogAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.CarCodeSelectAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils;
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter;
import cn.solsarex.android.saas.sales_only.util.FileUtils;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;
import cn.solsarex.android.saas.sales_only.util.HttpUtils;
import cn.solsarex.android.saas.sales_only.util.JsonCacheUtils;
import cn.solsarex.android.saas.sales_only.util.ShareUtil;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import cn.solsarex.android.saas.sales_only.util.YBXPrintfHelper;
import cn.solsarex.android.saas.sales_only.util.engine.ImageFileCompressEngine;
import cn.solsarex.android.saas.sales_only.util.engine.MeSandboxFileEngine;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelperDiscountPrice;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelper_Box;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelper_Floor_Amount;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_MultipleAccount;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_OtherFee;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO;
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil;
import cn.solsarex.android.saas.sales_only.util.sunmi.SunmiUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.rt.printerlibrary.connect.PrinterInterface;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.subscribers.DisposableSubscriber;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import org.json.JSONObject;

/**
 * Activity for one sales order. It is its own click listener for most header, footer and toolbar
 * views, and it is a PrinterObserver so it can retry printing when the printer connection changes.
 * Most state lives in fields that the presenter callbacks, the dialogs and onActivityResult all
 * read and write, so any new mutation of goodsItems, boxList or the account fields should end with
 * UIRefresh or count to keep the displayed totals in step.
 */
public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {
    /**
     * Static flag, so it is shared by every instance of this activity. Only mReceiver writes it:
     * true on an ACL connected broadcast, false on an ACL disconnected broadcast.
     */
    static boolean isBlueConnect;
    @BindView(R.id.tv_advances_charge)
    TextView tvAdvancesCharge;
    /**
     * Shows the amount entered through the floor-amount keyboard. The same value is kept as a
     * number in floorAmount, which feeds getOrderTotalAmount and buildSalesOrder.
     */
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
    /**
     * Working list of order rows. The SalesDetailAdapter holds this same list object, so each add,
     * remove or sort must be followed by a notify call, which UIRefresh does. Rows are addressed
     * by adapter position through initPosition.
     */
    private ArrayList<GoodsItem> goodsItems = new ArrayList<>();
    private SalesDetailAdapter salesDetailAdapter;
    /**
     * Id of the order, read from the "object_id" extra. Loading, sharing, printing, revoking,
     * deleting and the scan-pay screen all use it.
     */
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
    /**
     * State sent with a normal save. onInit picks it from the desk and stock settings. The modify
     * path sets it to orderDefault before validating, and isCanModify is derived from it rather
     * than from the loaded order's state.
     */
    private String state = "";
    /**
     * State of the order as loaded from the server. It is compared against orderDefault,
     * orderPrepare and orderDraft to decide which fields are editable and which icons are shown.
     */
    private String salesStatus = "";
    private SalesOrder salesOrder;
    private AlertDialog dialog_account;
    /**
     * Starts as an empty object so its getters can be called before the order arrives.
     * returnSalesDetailData fills in the id and name, and the customer picker result replaces the
     * whole object.
     */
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
    /**
     * Index into the three delivery choices in showDeliveryDialog. buildSalesOrder sends it as a
     * string, so choosing the third entry sends "2". Only showDeliveryDialog changes it.
     */
    private int selectDeliveryIndex = 0;
    /**
     * Position of the row last tapped. Keyboard confirm and remove callbacks, the level popup and
     * the board-list result all act on this index, so it must still point at the same row when
     * they fire.
     */
    private int initPosition;
    /**
     * 商品明细显示隐藏
     */
    private LinearLayout llProductDetail, llProductDetailText;
    private LinearLayout llDeliveryStatus;

    /**
     * Advance-charge entries of the order. They are summed into the order total and sent as
     * otherAmount when saving, with each entry's date overwritten.
     */
    private ArrayList<ExtraCharge> extraChargeList = new ArrayList<>();
    @BindView(2131364334)
    TextView tvTotalAmountOtherOne;
    private boolean isOpenExtraCharge = SalesSettingsUtils.Companion.isOpenExtraCharge();
    /**
     * Records whether boxList has already been reconciled with the shop's box catalog
     * (plasticBoxes) in this load. onLoad clears it. The first box-related edit calls
     * comparePlasticBox and sets it, and returnBoxData re-adds every row's boxes only while it is
     * set.
     */
    private boolean isEditBox = false;
    /**
     * Box counts attached to this order. After comparePlasticBox runs it holds the catalog's own
     * PlasticBox objects, so changing a count here also changes the matching entry in
     * plasticBoxes.
     */
    private ArrayList<PlasticBox> boxList = new ArrayList<>();
    @BindView(2131362527)
    LinearLayout llBox;
    @BindView(2131363632)
    TextView tvBoxAmount;
    @BindView(2131363639)
    TextView tvBoxNumber;
    /**
     * Shop box catalog as last returned by presenter.getBoxList through returnBoxData.
     * addProductBox only counts materials that appear in it.
     */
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
    /**
     * Account split of the order as loaded. The read-only account popup uses it, and the modify
     * log compares it with account_list to detect account changes.
     */
    private List<SalesOrder.Choose> accountList = new ArrayList<>();

    /**
     * 楼层费
     */
    private Double floorAmount = 0.0;
    TextView tv_entrance_no;
    private boolean isOpenFloorAmount = SalesSettingsUtils.Companion.isOpenFloorAmount();

    View vg_sales_expenses;
    TextView tv_sales_expenses_amount;
    /**
     * Read from stored shop settings once, when the activity object is created. The result of
     * SpUtils.get is used directly, so the stored shop settings must exist before this activity
     * opens.
     */
    private boolean isOpenSaleFee = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_sell_fee());
    private boolean isOpenFeeChange = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_fee_can_change());
    /**
     * Service fee shown and sent with the order. count recomputes it, the fee dialog overrides it,
     * and buildSalesOrder sends it when isCanModify holds.
     */
    private double saleFeeAmount = 0.0;
    @BindView(R.id.ll_sales_fee)
    LinearLayout llSalesFee;
    @BindView(R.id.tv_sale_fee_amount)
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

    /**
     * Presenter that performs the network requests. It reports back through the public return and
     * show methods of this class.
     */
    private SalesDetailPresenter presenter = new SalesDetailPresenter(this);
    private List<SaleOrderPrintSettingEntity> printSettingEntities = new ArrayList<>();
    /**
     * State codes compared with the server's state strings: "0" for orderDefault, "10" for
     * orderPrepare and "3" for orderDraft.
     */
    private String orderDefault = "0";
    private String orderPrepare = "10";
    private String orderDraft = "3";
    private String action;
    private View viewSendMsg;
    /**
     * True when the loaded order is in state "10" or "3". Together with isModifyOrder it gates
     * every editing action on this screen.
     */
    private boolean isCanChange = false;
    @BindView(R.id.tv_payable_total_amount)
    TextView tvPayableTotalAmount;
    private List<UploadImageEntity> uploadImageList = new ArrayList<>();
    private List<LocalMedia> selectImage = new ArrayList<>();
    /**
     * Edit mode for an already saved order. It comes from the "MODIFY" extra or from the MODIFY
     * action. returnModifyOrderResult clears it and reloads.
     */
    private boolean isModifyOrder;
    private BoardComparator boardComparator = new BoardComparator();
    /**
     * Lets count take the server's total_service_amount on the first editable pass, instead of
     * recomputing the fee from the account rate. count clears it after that pass, and
     * returnModifyOrderResult sets it again.
     */
    private boolean isFirstEntryModifyView = true;
    private ArrayList<AgentChargeFee> agentOtherAmountList = new ArrayList<>();
    private ArrayList<AgentChargeFee> saleExpensesList = new ArrayList<>();
    /**
     * Set from the chosen operate action ("ONLINE_PAY"). When true, buildSalesOrder sends state
     * "10" and is_online_order "1", and checkData skips account validation but requires online pay
     * to be opened.
     */
    private boolean isOnlineOrder = false;
    /**
     * The customized, multi-unit and standard keyboard helpers are kept in fields so that the
     * board-list result in onActivityResult can call setBoardId on the one that is open.
     */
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
    /**
     * Sunmi printer service. It is null until the binding made in initSunMi connects, and it is
     * cleared again on disconnect.
     */
    private IWoyouService iWoyouService;
    private ServiceConnection serviceConnection;
    ImageView imgCarCodeScan;
    /**
     * Derived as state equal to orderDefault, or isModifyOrder. It decides whether checkData
     * validates the receiving account and whether buildSalesOrder sends fee and account data or a
     * received amount of "0".
     */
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
    /**
     * Precision code from GoodUtil.getPrecisionType, based on the order's rounding type and
     * precision. The discount keyboard uses it.
     */
    int precisionType;
    /**
     * Local print counter. It starts from the server's sell_print_num and is raised by one just
     * before each print request, so the label updates without reloading the order.
     */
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
    /**
     * Stops repeated taps on the account row from sending several account-list requests.
     * showAccountList resets it when the list arrives.
     */
    private Boolean isRequestAccount = false;
    /**
     * Accounts being edited for a multi-account payment. buildSalesOrder and getReceivedAmount
     * read from it; the multi-account dialog replaces the list reference.
     */
    private List<Account> account_list = new ArrayList<>();
    private Boolean isMultipleAccount = false;
    private boolean isShowRebate = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_rebate());
    private boolean isOpenTax = SystemSettingsUtils.isOpenTax();
    /**
     * True when a non-empty owner-sell id other than "0" is stored. It hides the settlement-price
     * entry.
     */
    private boolean isOwnerSell = !TextUtils.isEmpty(SpUtils.getString("sp_owner_sell_id"))
            && !"0".equals(SpUtils.getString("sp_owner_sell_id"));
    /**
     * Set while a cloud print request is in flight, so extra taps on print are ignored until the
     * request finishes.
     */
    private boolean cloudPrintFlag = false;

    //蓝牙连接状态广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!BluetoothDevice.ACTION_FOUND.equals(action)
                    && !BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                    SalesDetailActivity.isBlueConnect = true;
                } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                    SalesDetailActivity.isBlueConnect = false;
                }
            }
        }
    };

    /**
     * Inflates the custom toolbar and routes its back, print, more and new-function views to
     * onClick. It must run before returnSalesDetailData, which uses tvTitle, ivPrint, ivMore and
     * vNewFunction.
     */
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
        unbinder = ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        isModifyOrder = getIntent().getBooleanExtra("MODIFY",false);

        initToolBarView();

        // Chooses the submit state. Example: desk set "1" with stock set "0" gives state "3"; desk
        // set "1" with stock set "1" gives "10"; desk set "0" gives "0" whatever the stock setting
        // is.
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

        // The adapter gets the goodsItems object itself, not a copy, and the header and footer
        // views are attached before it is set on the RecyclerView.
        salesDetailAdapter = new SalesDetailAdapter(goodsItems);
        rcyProduct.setLayoutManager(new LinearLayoutManager(this));
        salesDetailAdapter.addHeaderView(getHeadView());
        salesDetailAdapter.addFooterView(getFootView());
        rcyProduct.setAdapter(salesDetailAdapter);

        // A row tap opens the edit keyboard without the level popup, and only when the order is
        // editable or being modified.
        salesDetailAdapter.setOnItemClickListener((adapter, view, initPosition) -> {
            if (isCanChange || isModifyOrder) {
                this.initPosition = initPosition;
                showKeyboard(false);
            }
        });
        // Child views whose taps reach the listener below. Every case first stores the tapped
        // position in initPosition.
        salesDetailAdapter.addChildClickViewIds(R.id.view_line_classify, R.id.ll_board_classify, 2131362362, 2131363774, R.id.ll_name, R.id.vg_product_info, R.id.img_product);
        salesDetailAdapter.setOnItemChildClickListener((adapter, view, initPosition) -> {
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
                // Deletes a row. The weighing counters are cleared on the item, the boxes are
                // reconciled once per load, and then the row's boxes are subtracted. The
                // subtraction must run before the removal because removeProductBox reads the row
                // at that index.
                case 2131362362:
                    GoodsItem goodsItem = (GoodsItem) adapter.getItem(initPosition);
                    goodsItem.setManyTareCounter(null);
                    goodsItem.setManyWeighCounter(null);
                    goodsItem.setManyWeighChange(false);
                    goodsItem.setManyTareChange(false);

                    if (!isEditBox && isOpenPlasticBox) {
                        comparePlasticBox();
                        isEditBox = true;
                    }

                    removeProductBox(initPosition);

                    goodsItems.remove(initPosition);
                    UIRefresh();
                    break;
                // A name tap asks showKeyboard to consider the level popup. The product-info tap
                // below never does.
                case R.id.ll_name:
                    if (!isCanChange && !isModifyOrder) {
                        break;
                    }
                    showKeyboard(true);
                    break;
                // Deletes the tapped row's whole board after confirmation.
                case 2131363774:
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

        // Binds the Sunmi service early, so iWoyouService is likely to be connected by the time a
        // print is requested.
        initSunMi();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getResources().getString(R.string.connecting));
        progressDialog.setIndeterminate(false);
        // 设置ProgressDialog 点击外部区域不取消
        progressDialog.setCanceledOnTouchOutside(false);

        //获取设备事件广播
        PrinterObserverManager.getInstance().add(this);
        // The same receiver is registered under several filters, and onDestroy unregisters it
        // once.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(mReceiver, filter);
        registerReceiver(mReceiver, filter1);
        registerReceiver(mReceiver, filter2);
        IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        IntentFilter intent1 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, intent);
        registerReceiver(mReceiver, intent1);
        btAdapter = BluetoothAdapter.getDefaultAdapter();

        // Extras come from the static start methods. "intent_action" is set only by
        // startActionForSuccess and triggers the one-time success dialog.
        sellId = getIntent().getStringExtra("object_id");
        action = getIntent().getStringExtra("intent_action");
        isHistoryEntry = getIntent().getBooleanExtra("object_is_history_entry", false);
        // Voucher images are shown in a three-column grid. judgePermission caps the total at three
        // images.
        rcyVoucherImage.setLayoutManager(new GridLayoutManager(this, 3));
        uploadImageAdapter = new UploadImageCommonAdapter(uploadImageList);
        rcyVoucherImage.setAdapter(uploadImageAdapter);

        uploadImageAdapter.addChildClickViewIds(2131362362, R.id.iv_add);
        // Adding and deleting voucher images is allowed only while the order is editable or being
        // modified; previewing below is always allowed.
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

        // Builds the preview list from entries that have a path. The tapped index is used only
        // when it falls inside that filtered list.
        uploadImageAdapter.setOnItemClickListener((adapter, view, i) -> {
            ArrayList<LocalMedia> selectList = new ArrayList<>();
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

        // Package and weight totals follow the quantity and weight display settings; they are
        // hidden as label and value pairs.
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

        // The container is hidden only when both the agent-extra row and the sales-expense row are
        // hidden.
        if (vg_agent_extra.getVisibility() != View.VISIBLE && vg_sales_expenses.getVisibility() != View.VISIBLE) {
            rl_extra_fee.setVisibility(View.GONE);
        } else {
            rl_extra_fee.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets isEditBox so the next box edit reconciles against a freshly fetched catalog. The
     * catalog request is issued before the detail request, but their replies arrive independently.
     */
    @Override
    public void onLoad() {
        isEditBox = false;
        if (isOpenPlasticBox) {
            presenter.getBoxList();
        }
        presenter.getSalesDetail(sellId);
    }

    /**
     * Opens the detail screen for an order id, marking whether it was opened from history entry.
     * That flag decides where the success dialog's finish option goes.
     */
    public static void startActivity(Context context, String id, boolean isHistoryEntry) {
        Intent intent = new Intent(context, SalesDetailActivity.class);
        intent.putExtra("object_id", id);
        intent.putExtra("object_is_history_entry", isHistoryEntry);
        context.startActivity(intent);
    }

    /**
     * Same as startActivity, but the caller receives the result under REQUEST_CODE_SALES_DETAIL.
     */
    public static void startActivityForResult(Activity activity, String id, boolean isHistoryEntry) {
        Intent intent = new Intent(activity, SalesDetailActivity.class);
        intent.putExtra("object_id", id);
        intent.putExtra("object_is_history_entry", isHistoryEntry);
        activity.startActivityForResult(intent, Constant.REQUEST_CODE_SALES_DETAIL);
    }

    /**
     * 打开该Activity并传递success的action
     */
    public static void startActionForSuccess(Context context, String id) {
        Intent intent = new Intent(context, SalesDetailActivity.class);
        intent.putExtra("object_id", id);
        intent.putExtra("intent_action", "success");
        context.startActivity(intent);
    }



    /**
     * Inflates the list header and keeps references to its order, customer, warehouse, credit and
     * return views. These fields are null until this runs, so it must precede
     * returnSalesDetailData.
     */
    private View getHeadView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_sales_detail_hv, null);

        viewSendMsg = view.findViewById(R.id.view_send_msg);
        tvSended = view.findViewById(R.id.tv_sended);
        tvOrderState = view.findViewById(R.id.tv_order_state);
        tvOrderNo = view.findViewById(R.id.tv_order_no);
        ivOnlinePay = view.findViewById(R.id.iv_online_pay);
        tvTraceNo = view.findViewById(R.id.tv_trace_no);
        tvPrintNum = view.findViewById(R.id.tv_print_num);

        llCustomer = view.findViewById(R.id.ll_customer);
        tvCustomerName = view.findViewById(R.id.tv_customer_name);

        llWarehouse = view.findViewById(R.id.ll_warehouse);
        tvWarehouseName = view.findViewById(R.id.tv_warehouse_name);

        tvReturnHistory = view.findViewById(R.id.tv_return_history);
        tvProductAdd = view.findViewById(R.id.tv_product_add);
        tvSettlementPrice = view.findViewById(R.id.tv_settlement_price);
        cl_credit = view.findViewById(R.id.cl_credit);
        tv_credit = view.findViewById(R.id.tv_credit);

        tv_balance = view.findViewById(R.id.tv_balance);
        tv_payment_days = view.findViewById(R.id.tv_payment_days);

        tvProductAdd.setOnClickListener(this);
        llCustomer.setOnClickListener(this);
        llWarehouse.setOnClickListener(this);
        tvReturnHistory.setOnClickListener(this);
        tvSettlementPrice.setOnClickListener(this);
        viewSendMsg.setOnClickListener(this);


        return view;
    }

    /**
     * Inflates the list footer holding totals, staff, delivery, fee, date, car number, note,
     * voucher and signature views, and wires their clicks.
     */
    private View getFootView() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_sales_detail_fv, null);

        tvDiscount = view.findViewById(R.id.tv_discount);
        tvDiscountsPrice = view.findViewById(R.id.tv_discounts_price);

        llProductDetail = view.findViewById(R.id.ll_product_detail);
        llProductDetailText = view.findViewById(R.id.ll_product_detail_text);

        tvGoodsCategory = view.findViewById(R.id.tv_goods_category);
        tvPackage = view.findViewById(R.id.tv_package);
        tvWeight = view.findViewById(R.id.tv_weight);
        tvGoodsAmount = view.findViewById(R.id.tv_goods_amount);


        tvPackageText = view.findViewById(R.id.tv_package_text);
        tvWeightText = view.findViewById(R.id.tv_weight_text);

        llEmployee = view.findViewById(R.id.ll_employee);
        tvEmployeeName = view.findViewById(R.id.tv_employee_name);

        llDeliveryMan = view.findViewById(R.id.ll_delivery_man);
        tvDeliveryMan = view.findViewById(R.id.tv_delivery_man);

        llDeliveryStatus = view.findViewById(R.id.ll_delivery_status);
        tvDeliveryStatus = view.findViewById(R.id.tv_delivery_status);

        rl_extra_fee = view.findViewById(R.id.rl_extra_fee);
        vg_agent_extra = view.findViewById(R.id.vg_agent_extra);
        tv_agent_extra_amount = view.findViewById(R.id.tv_agent_extra_amount);

        vg_sales_expenses = view.findViewById(R.id.vg_sales_expenses);
        tv_sales_expenses_amount = view.findViewById(R.id.tv_sales_expenses_amount);

        tvDate = view.findViewById(R.id.tv_date);


        llCarNum = view.findViewById(R.id.ll_car_num);
        tvCarNum = view.findViewById(R.id.tv_car_num);
        etCarNumber = view.findViewById(R.id.et_car_number);
        etNote = view.findViewById(R.id.et_note);
        rcyVoucherImage = view.findViewById(R.id.rcy_voucher_image);

        llSign = view.findViewById(R.id.ll_sign);
        ivSign = view.findViewById(R.id.iv_sign);
        llEntranceNo = view.findViewById(R.id.ll_entrance_no);
        tv_entrance_no = view.findViewById(R.id.tv_entrance_no);
        imgCarCodeScan = view.findViewById(R.id.img_entrance_no_scan);

        // The car number accepts at most ten characters and no emoji; the note only rejects emoji.
        etCarNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new EmojiInputFilter()});
        etNote.setFilters(new InputFilter[]{new EmojiInputFilter()});

        tvDiscount.setOnClickListener(this);
        llEmployee.setOnClickListener(this);
        llDeliveryMan.setOnClickListener(this);
        llDeliveryStatus.setOnClickListener(this);
        llCarNum.setOnClickListener(this);
        imgCarCodeScan.setOnClickListener(this);

        // Opens the agent extra-charge screen. It opens when modifying, when the order is not in
        // state 0 or 7, or when charges already exist.
        vg_agent_extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to show for an unmodified order in state 0 or 7 without extra charges
                if (isModifyOrder || !("0".equals(salesOrder.getState()) || "7".equals(salesOrder.getState())) || agentOtherAmountList.size() != 0) {
                    // Joins every row's owner id and agent sell id with commas, then drops the
                    // trailing comma. Example: owners 5 and 8 give "5,8,", trimmed to "5,8". With
                    // no rows both strings stay empty.
                    String owner_ids = "";
                    String agent_sell_ids = "";
                    for (int i = 0; i < goodsItems.size(); i++) {
                        owner_ids += (goodsItems.get(i).getOwner_id() + ",");
                        agent_sell_ids += (goodsItems.get(i).getAgent_sell_id() + ",");
                    }

                    if (!TextUtils.isEmpty(owner_ids)) {
                        owner_ids = owner_ids.substring(0, owner_ids.length() - 1);
                    }
                    if (!TextUtils.isEmpty(agent_sell_ids)) {
                        agent_sell_ids = agent_sell_ids.substring(0, agent_sell_ids.length() - 1);
                    }

                    // Mode passed to the extra-charge screen: 2 when modifying, 4 for states "3"
                    // and "10", 3 for states "0" and "7", and 1 for any other state.
                    int state;
                    if (isModifyOrder) {
                        state = 2;
                    } else {
                        if ("3".equals(salesOrder.getState()) || "10".equals(salesOrder.getState())) {
                            state = 4;
                        } else if ("0".equals(salesOrder.getState()) || "7".equals(salesOrder.getState())) {
                            state = 3;
                        } else {
                            state = 1;
                        }
                    }
                    AgentExtraChargeActivity.Companion.start(SalesDetailActivity.this, agentOtherAmountList, owner_ids, agent_sell_ids, state, salesOrder.getState());
                }
            }
        });
        // Opens sales expenses when modifying, for states "3" or "10", or when expenses exist. The
        // editable flag is false for a state "7" order, and for an unmodified state "0" order.
        vg_sales_expenses.setOnClickListener(view1 -> {
            if (isModifyOrder || "3".equals(salesOrder.getState()) || "10".equals(salesOrder.getState())
                    || !saleExpensesList.isEmpty()) {
                SaleExpensesActivity.Companion.start(SalesDetailActivity.this, saleExpensesList,
                        (isModifyOrder || !"0".equals(salesOrder.getState())) && !"7".equals(salesOrder.getState()));
            }
        });

        return view;
    }


    /**
     * Presenter callback with the loaded order. It rebuilds every list and flag from the reply and
     * then calls UIRefresh and setAttrControl. Because onLoad runs it again after saves and mode
     * switches, each list is cleared before refilling, so repeated loads never duplicate entries.
     */
    public void returnSalesDetailData(SalesOrder data) {
        salesOrder = data;
        if (isModifyOrder) {
            btnOperate.setText("保存");
        } else {
            btnOperate.setText("操作");
        }
        agentOtherAmountList.clear();
        if (data.getAgent_other_amount() != null && !data.getAgent_other_amount().isEmpty()) {
            agentOtherAmountList.addAll(data.getAgent_other_amount());
        }
        // Expense entries become non-deletable when modifying, and entries whose is_pay is 0 have
        // their id cleared before they are kept.
        saleExpensesList.clear();
        if (data.getSell_other_amount() != null && !data.getSell_other_amount().isEmpty()) {
            for (AgentChargeFee item : data.getSell_other_amount()) {
                if (isModifyOrder) {
                    item.set_can_delete(false);
                }
                if (item.is_pay() == 0) {
                    item.setId(null);
                }
                saleExpensesList.add(item);
            }
        }
        calculateAgent();
        calculateSaleExpenses();
        tvTitle.setText(isModifyOrder ? "修改销售单" : "销售单详情");
        ivPrint.setVisibility(isModifyOrder ? View.GONE : View.VISIBLE);
        ivMore.setVisibility(isModifyOrder ? View.GONE : View.VISIBLE);
        vNewFunction.setVisibility(isModifyOrder ? View.GONE : View.VISIBLE);
        // isCanModify uses the submit state from onInit, not the loaded state. Example: with desk
        // set "0" the submit state is "0", so isCanModify is true for every order that is loaded.
        isCanModify = state.equals(orderDefault) || isModifyOrder;
        salesStatus = data.getState();


        isCanChange = orderPrepare.equals(salesStatus) || orderDraft.equals(salesStatus);

        tvOrderState.setText(data.getStatusText());
        // Status icon: states "0" and "10" get the sales icon, "3" gets the draft icon, and any
        // other state gets the revoke icon.
        setAttrSelectImage(0, salesStatus.equals(orderDefault) || salesStatus.equals(orderPrepare) ? 0 : salesStatus.equals(orderDraft) ? 1 : 2, tvOrderState);
        tvOrderNo.setText(String.format("单号：%s", data.getOrder_no()));
        tvTraceNo.setText(String.format("流水号：%s", data.getTrace_no()));
        printNum = NumberUtils.toInt(data.getSell_print_num());
        setPrintText();
        ivOnlinePay.setVisibility("1".equals(data.is_online_order()) && "1".equals(data.getPay_status()) ? View.VISIBLE : View.GONE);
        tvShare.setVisibility(isModifyOrder ? View.GONE : View.VISIBLE);
        customer.setCustom_id(data.getCustom_id());
        customer.setName(data.getCustom_name());
        tvCustomerName.setText(data.getCustom_name());
        warehouse.setWarehouse_id(data.getWarehouse_id());
        warehouse.setName(data.getWarehouse_name());
        tvWarehouseName.setText(data.getWarehouse_name());
        tvReturnHistory.setVisibility(data.isReturn() ? View.VISIBLE : View.GONE);

        // The settlement-price entry needs every one of these: not an owner sell, loaded state
        // "0", at least one row, at least one agent row, the settle-price setting on, and not
        // modifying.
        if (!isOwnerSell && salesStatus.equals(orderDefault) && !(salesOrder.getProducts().isEmpty())
                && !(GoodUtil.getGoodsAgentList(salesOrder.getProducts()).isEmpty()) && SystemSettingsUtils.INSTANCE.isOpenSettlePrice() && !isModifyOrder) {
            tvSettlementPrice.setVisibility(View.VISIBLE);
        } else {
            tvSettlementPrice.setVisibility(View.GONE);
        }

        // While modifying, the adapter is told the order is in prepare state.
        if (isModifyOrder) {
            salesDetailAdapter.setSaleStatus(orderPrepare);
        } else {
            salesDetailAdapter.setSaleStatus(salesStatus);
        }
        goodsItems.clear();
        // When modifying, each row's price is reset to before_price before the rows are copied, so
        // editing starts from the stored price.
        if (isModifyOrder) {
            for (GoodsItem item : data.getProducts()) {
                item.setPrice(item.getBefore_price());
            }
        }
        goodsItems.addAll(data.getProducts());

        precisionType = GoodUtil.getPrecisionType(data.getRounding_type(), data.getPrecision());
        // An empty discount_value leaves discountPrice unchanged, and count then subtracts nothing
        // for it.
        if (!TextUtils.isEmpty(data.getDiscount_value())) {
            discountPrice = GoodUtil.getDiscountValue(precisionType, data.getDiscount_value());
            tvDiscountsPrice.setText(String.format("-¥ %s", discountPrice));
        }
        sellUserId = data.getSell_user_id();
        employee.setUser_id(data.getDelivery_user_id());
        employee.setName(data.getDelivery_user_name());
        // For delivery man, delivery status and entrance number alike: a value from the server is
        // shown; otherwise the row's visibility follows its setting.
        if (!TextUtils.isEmpty(data.getDelivery_user_name())) {
            tvDeliveryMan.setText(data.getDelivery_user_name());
        }else{
            llDeliveryMan.setVisibility(SalesSettingsUtils.Companion.isDeliveryman() ? View.VISIBLE : View.GONE);
        }
        if (!TextUtils.isEmpty(data.getDeliveryStatusText())) {
            tvDeliveryStatus.setText(data.getDeliveryStatusText());
        }else{
            llDeliveryStatus.setVisibility(SalesSettingsUtils.Companion.isOpenDelivery() ? View.VISIBLE : View.GONE);
        }
        if (!TextUtils.isEmpty(data.getEntrance_no())) {
            tv_entrance_no.setText(data.getEntrance_no());
        }else{
            llEntranceNo.setVisibility(SalesSettingsUtils.Companion.isOpenEntranceNo() ? View.VISIBLE : View.GONE);
        }

        // The entrance-number scan icon is hidden only for a finished ("0") order that is not
        // being modified.
        if (salesStatus.equals(orderDefault) && !isModifyOrder) {
            imgCarCodeScan.setVisibility(View.GONE);
        } else {
            imgCarCodeScan.setVisibility(View.VISIBLE);
        }

        // Walk-in customer "0" keeps the car number in the editable field; any other customer uses
        // the picker-backed text view. freshCarCodeVisibility then decides which of the two is
        // visible.
        if (!TextUtils.isEmpty(data.getCar_number())) {
            if (!TextUtils.isEmpty(customer.getCustom_id()) && customer.getCustom_id().equals("0")){
                etCarNumber.setText(data.getCar_number());
            }else {
                tvCarNum.setText(data.getCar_number());
            }
        }else {
            llCarNum.setVisibility(SalesSettingsUtils.Companion.isOpenCarCode() ? View.VISIBLE : View.GONE);
        }


        etCarNumber.setEnabled(isCanChange || isModifyOrder);

        freshCarCodeVisibility();

        tDate = data.getTdate();
        tvDate.setText(data.getTdate());
        etNote.setText(data.getNote());

        // Server images get their url copied into path, which drives display and preview, and an
        // empty local path.
        uploadImageList.clear();
        for (UploadImageEntity item : data.getVoucher_img_url()) {
            item.setPath(item.getUrl());
            item.setLocalPath("");
            uploadImageList.add(item);
        }
        uploadImageAdapter.isEdit = isCanChange || isModifyOrder;
        uploadImageAdapter.notifyDataSetChanged();

        llSign.setVisibility(TextUtils.isEmpty(data.getSign_image_url()) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(data.getSign_image_url())) {
            ImageLoader.getInstance().load(data.getSign_image_url()).into(ivSign);
        }
        // Operator precedence matters here: the else-if is ((box or extra charge on) and
        // isCanChange), or the order has materials, or the order has other charges.
        if (isModifyOrder && (isOpenPlasticBox || isOpenExtraCharge)) {
            llSettingAttr.setVisibility(View.VISIBLE);
        } else if ((isOpenPlasticBox || isOpenExtraCharge) && isCanChange || !data.getMetarials().isEmpty() || !data.getOtherAmount().isEmpty()) {
            llSettingAttr.setVisibility(View.VISIBLE);
        } else {
            llSettingAttr.setVisibility(View.GONE);
        }
        // The box section appears when modifying with boxes on, when the order already has
        // materials, or when the order is editable with boxes on. The order's materials seed
        // boxList in each of those cases.
        if (isModifyOrder && isOpenPlasticBox) {
            llBox.setVisibility(View.VISIBLE);
            boxList.clear();
            boxList.addAll(data.getMetarials());
            countProductBox();
        } else if (!data.getMetarials().isEmpty() || isCanChange && isOpenPlasticBox) {
            llBox.setVisibility(View.VISIBLE);
            boxList.clear();
            boxList.addAll(data.getMetarials());
            countProductBox();
        } else {
            llBox.setVisibility(View.GONE);
        }
        // Same rule for advance charges: extraChargeList is seeded from the order and its total is
        // shown with two decimals.
        if (isModifyOrder && isOpenExtraCharge) {
            llAdvanceCharge.setVisibility(View.VISIBLE);
            extraChargeList.clear();
            extraChargeList.addAll(data.getOtherAmount());
            tvAdvancesCharge.setText(String.format("¥%s", NumberUtils.toString(GoodUtil.getTotalAdvancesAmount(extraChargeList), 2)));
        } else if (!data.getOtherAmount().isEmpty() || isCanChange && isOpenExtraCharge) {
            llAdvanceCharge.setVisibility(View.VISIBLE);
            extraChargeList.clear();
            extraChargeList.addAll(data.getOtherAmount());
            tvAdvancesCharge.setText(String.format("¥%s", NumberUtils.toString(GoodUtil.getTotalAdvancesAmount(extraChargeList), 2)));
        } else {
            llAdvanceCharge.setVisibility(View.GONE);
        }
        // The floor row shows when modifying with the feature on, when the order has a non-zero
        // floor amount, or when it is editable with the feature on. Otherwise it is INVISIBLE
        // rather than GONE, so it still takes up space.
        if (isModifyOrder && isOpenFloorAmount) {
            llFloor.setVisibility(View.VISIBLE);
            floorAmount = NumberUtils.toDouble(data.getFloor_amount());
            tvFloorAmount.setText(data.getFloor_amount());
        } else if (!TextUtils.isEmpty(data.getFloor_amount()) && NumberUtils.toDouble(data.getFloor_amount()) != 0 || isCanChange && isOpenFloorAmount) {
            llFloor.setVisibility(View.VISIBLE);
            floorAmount = NumberUtils.toDouble(data.getFloor_amount());
            tvFloorAmount.setText(data.getFloor_amount());
        } else {
            llFloor.setVisibility(View.INVISIBLE);
        }

        // The send-message button stays hidden when modifying, when signed, when state is not "0",
        // for walk-in or empty customers, and when nothing is owed.
        if (isModifyOrder) {
            viewSendMsg.setVisibility(View.GONE);
        } else if (data.isSign() || !"0".equals(data.getState()) || "0".equals(data.getCustom_id()) || TextUtils.isEmpty(data.getCustom_id()) || NumberUtils.toDouble(data.getAmount_owed()) == 0) {
            viewSendMsg.setVisibility(View.GONE);
        } else {
            viewSendMsg.setVisibility(View.VISIBLE);
        }

        tvSended.setVisibility("1".equals(data.getSend_msg()) ? View.VISIBLE : View.GONE);

        accountList.clear();
        if (!data.getChooseList().isEmpty()) {
            accountList.addAll(data.getChooseList());
        }

        account_list.clear();
        // Multi-account orders turn each Choose into an Account for editing; single-account orders
        // build one Account from the order's header fields.
        if ("1".equals(data.getMoreAccountFlag())) {
            setAttrSelectImage(3, 0, tvAccount);
            tvAccount.setText("多账户");
            isMultipleAccount = true;
            for (SalesOrder.Choose choose : accountList) {
                Account item = new Account();
                item.setAccountId(choose.getAccountId());
                item.setPrice(choose.getPrice());
                item.setName(choose.getAccount_name());
                item.setService_amount(choose.getService_amount());
                item.setFee(choose.getFee());
                account_list.add(item);
            }

        } else {
            isMultipleAccount = false;
            Account item = new Account();
            // A received amount of zero marks the account as "credit". That type later zeroes the
            // fee in count and sends an empty received amount from buildSalesOrder.
            if (NumberUtils.toDouble(data.getReceived_amount()) == 0) {
                item.setAccountTypeId("credit");
            }
            item.setName(data.getAccount_name());
            item.setAccountId(data.getAccount_id());
            item.setFee(data.getFee());
            account = item;
            // Zero received with zero prepaid use is shown as credit; zero received with some
            // prepaid use is shown as advance payment; otherwise the account name is shown.
            if (NumberUtils.toDouble(data.getReceived_amount()) == 0) {
                if (NumberUtils.toDouble(data.getTotal_prepare_used_amount()) == 0) {
                    setAttrSelectImage(3, 1, tvAccount);
                    tvAccount.setText("赊账");
                } else {
                    setAttrSelectImage(3, 0, tvAccount);
                    tvAccount.setText("预收款");
                }
            } else {
                setAttrSelectImage(3, 0, tvAccount);
                tvAccount.setText(data.getAccount_name());
            }
        }

        // The fee edit icon needs an editable or modified order, the sale-fee and fee-change
        // settings, a single account, and a non-credit account.
        if ((isCanChange || isModifyOrder) && isOpenSaleFee &&
                isOpenFeeChange && (isMultipleAccount == false) &&
                !"credit".equals(account.getAccountTypeId())) {
            imgModifyFee.setVisibility(View.VISIBLE);
        } else {
            imgModifyFee.setVisibility(View.GONE);
        }

        // UIRefresh computes the totals before setAttrControl styles the fields, and the success
        // dialog comes last so it sees a fully filled screen.
        UIRefresh();
        setAttrControl();

        showSuccessDialog(data);

    }


    /**
     * Runs only when the action is "success", and clears the action first so a later reload does
     * not show the dialog again. Dialog choices: 1 share, 2 print, 3 leave (opening the main
     * screen first for history entries), 5 open DuomaiMainActivity, 6 send the sign message.
     */
    private void showSuccessDialog(SalesOrder salesOrder) {
        if ("success".equals(action)) {
            // 清空action 防止重复弹框
            action = null;
            SalesOrderNewsResultDialog dialog = new SalesOrderNewsResultDialog().newInstance(salesOrder.getTrace_no(), salesOrder.getProducts().size(), NumberUtils.toDouble(salesOrder.getTotal_amount()), salesOrder);
            dialog.setOnClickListener(type -> {
                if (type == 1) {
                    showShareTypeDialog();
                } else if (type == 2) {
                    getPrintSet();
                } else if (type == 3) {
                    if (isHistoryEntry) {
                        MainActivity.Companion.startMainActivity(this);
                        finish();
                    }else{
                        finish();
                    }
                } else if (type == 5) {
                    if(!TextUtils.isEmpty(sellId)) {
                        startActivity(new Intent(this, DuomaiMainActivity.class));
                    }
                }else if (type == 6) {
                    presenter.sendSignMessage(salesOrder, 1);
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
            //直接打印，线上订单除外
            if (SalesSettingsUtils.Companion.isDirectPrint() && !"1".equals(salesOrder.is_online_order())) {
                getPrintSet();
            }
        }
    }

    /**
     * Styles the header and footer fields by state. Prepare and draft get editable arrows and an
     * active discount button, with draft also loading customer credit. Other states are editable
     * only while modifying, and otherwise lose their hints and arrows. The operate button shows
     * only for state "0" or an editable order.
     */
    private void setAttrControl() {
        if (salesStatus.equals(orderPrepare)) {
            cl_credit.setVisibility(View.GONE);
            setAttrSelectImage(1, 0, tvCustomerName);
            setAttrSelectImage(1, 1, tvWarehouseName);
            setAttrSelectImage(1, 0, tvEmployeeName);
            setAttrSelectImage(1, 0, tvDeliveryMan);
            setAttrSelectImage(1, 0, tvDeliveryStatus);
            setAttrSelectImage(1, 0, tvCarNum);
            setAttrSelectImage(1, 0, tv_agent_extra_amount);
            setAttrSelectImage(1, 0, tv_sales_expenses_amount);
            tvProductAdd.setVisibility(View.VISIBLE);
            tvDiscount.setEnabled(true);
            tvDiscount.setBackgroundResource(R.drawable.shape_rec_f40c0c_r20);
            tvDiscount.setTextColor(getResources().getColor(R.color.color_white));
            tvDiscount.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_modify_discount_price, 0, 0, 0);
            tvDiscount.setPadding(UiUtils.dp2px(10), UiUtils.dp2px(4), UiUtils.dp2px(10), UiUtils.dp2px(4));
            tvDiscount.setText("优惠");
            etNote.setEnabled(true);
            etNote.setHint("请输入备注信息");
            if (llFloor.getVisibility() == View.VISIBLE)
                llFloor.setBackgroundResource(R.drawable.shape_rec_str_af_r4);
            llAccount.setBackgroundResource(R.drawable.shape_rec_str_af_r4);
        } else if (salesStatus.equals(orderDraft)) {
            // Credit data is loaded only for a draft whose customer is not walk-in "0".
            if(salesOrder != null &&! "0".equals(salesOrder.getCustom_id())){
                getCustomCreditData();
            }else{
                cl_credit.setVisibility(View.GONE);
            }
            setAttrSelectImage(1, 0, tvCustomerName);
            setAttrSelectImage(1, 0, tvWarehouseName);
            setAttrSelectImage(1, 0, tvEmployeeName);
            setAttrSelectImage(1, 0, tvDeliveryMan);
            setAttrSelectImage(1, 0, tvDeliveryStatus);
            setAttrSelectImage(1, 0, tvCarNum);
            setAttrSelectImage(1, 0, tv_agent_extra_amount);
            setAttrSelectImage(1, 0, tv_sales_expenses_amount);
            tvProductAdd.setVisibility(View.VISIBLE);
            tvDiscount.setEnabled(true);
            tvDiscount.setBackgroundResource(R.drawable.shape_rec_f40c0c_r20);
            tvDiscount.setTextColor(getResources().getColor(R.color.color_white));
            tvDiscount.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_modify_discount_price, 0, 0, 0);
            tvDiscount.setPadding(UiUtils.dp2px(10), UiUtils.dp2px(4), UiUtils.dp2px(10), UiUtils.dp2px(4));
            tvDiscount.setText("优惠");
            etNote.setEnabled(true);
            etNote.setHint("请输入备注信息");
            if (llFloor.getVisibility() == View.VISIBLE)
                llFloor.setBackgroundResource(R.drawable.shape_rec_str_af_r4);
            llAccount.setBackgroundResource(R.drawable.shape_rec_str_af_r4);
        } else {
            cl_credit.setVisibility(View.GONE);
            if (isModifyOrder) {
                tvDiscount.setEnabled(true);
                tvDiscount.setBackgroundResource(R.drawable.shape_rec_f40c0c_r20);
                tvDiscount.setTextColor(getResources().getColor(R.color.color_white));
                tvDiscount.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_modify_discount_price, 0, 0, 0);
                tvDiscount.setPadding(UiUtils.dp2px(10), UiUtils.dp2px(4), UiUtils.dp2px(10), UiUtils.dp2px(4));
                tvDiscount.setText("优惠");
                setAttrSelectImage(1, 0, tvCustomerName);
                setAttrSelectImage(1, 1, tvWarehouseName);
                setAttrSelectImage(1, 0, tvEmployeeName);
                setAttrSelectImage(1, 0, tvDeliveryMan);
                setAttrSelectImage(1, 0, tvDeliveryStatus);
                setAttrSelectImage(1, 0, tvCarNum);
                setAttrSelectImage(1, 0, tv_agent_extra_amount);
                setAttrSelectImage(1, agentOtherAmountList.isEmpty() ? 1 : 0, tv_agent_extra_amount);
                setAttrSelectImage(1, saleExpensesList.isEmpty() ? 1 : 0, tv_sales_expenses_amount);
                tvProductAdd.setVisibility(View.VISIBLE);
                etNote.setEnabled(true);
                etNote.setHint("请输入备注信息");
                if (llFloor.getVisibility() == View.VISIBLE)
                    llFloor.setBackgroundResource(R.drawable.shape_rec_str_af_r4);
                llAccount.setBackgroundResource(R.drawable.shape_rec_str_af_r4);
            } else {
                tvDiscount.setEnabled(false);
                tvDiscount.setBackgroundResource(0);
                tvDiscount.setTextColor(getResources().getColor(R.color.color_88));
                tvDiscount.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                tvDiscount.setPadding(0, UiUtils.dp2px(4), 0, UiUtils.dp2px(4));
                tvDiscount.setText("优惠金额");
                tvEmployeeName.setHint(null);
                tvDeliveryMan.setHint(null);
                tvDeliveryStatus.setHint(null);
                tvDate.setHint(null);
                tvCarNum.setHint(null);
                etCarNumber.setHint(null);
                etNote.setHint(null);
                etNote.setEnabled(false);
                setAttrSelectImage(1, 1, tvCustomerName);
                setAttrSelectImage(1, 1, tvWarehouseName);
                setAttrSelectImage(1, 1, tvEmployeeName);
                setAttrSelectImage(1, 1, tvDeliveryMan);
                setAttrSelectImage(1, 1, tvDeliveryStatus);
                setAttrSelectImage(1, 1, tvCarNum);
                setAttrSelectImage(1, agentOtherAmountList.isEmpty() ? 1 : 0, tv_agent_extra_amount);
                setAttrSelectImage(1, saleExpensesList.isEmpty() ? 1 : 0, tv_sales_expenses_amount);
                tvProductAdd.setVisibility(View.GONE);
                if (llFloor.getVisibility() == View.VISIBLE)
                    llFloor.setBackgroundResource(R.drawable.shape_rec_str_d4_f3_r4);
                llAccount.setBackgroundResource(R.drawable.shape_rec_str_d4_f3_r4);
            }
        }
        if (salesStatus.equals(orderDefault) || isCanChange) {
            btnOperate.setVisibility(View.VISIBLE);
        } else {
            btnOperate.setVisibility(View.GONE);
        }
    }


    /**
     * Called after a successful modification. Leaving modify mode and resetting
     * isFirstEntryModifyView makes the reload read the server's fee again.
     */
    public void returnModifyOrderResult() {
        isModifyOrder = false;
        isFirstEntryModifyView = true;
        onLoad();
    }

    /**
     * Entry type 1 comes from the success dialog path and also reveals the button. In every case
     * the button is disabled and the sent label is shown.
     */
    public void refreshSendMsgResult(int entryType) {
        if (entryType == 1) {
            viewSendMsg.setVisibility(View.VISIBLE);
        }
        viewSendMsg.setEnabled(false);
        tvSended.setVisibility(View.VISIBLE);
    }

    /**
     * 删除板号
     *
     * @param boardId 板号
     */
    private void showDeletePlateDialog(String boardId) {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("删除此板号，里面的商品也会同时删除，确定删除？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    Iterator it = goodsItems.iterator();
                    while (it.hasNext()) {
                        GoodsItem goodsItem = (GoodsItem) it.next();
                        if (!TextUtils.isEmpty(goodsItem.getBoard_id()) && goodsItem.getBoard_id().equals(boardId)) {
                            it.remove();
                        }
                    }
                    UIRefresh();
                })
                .show();
    }


    /**
     * The level popup is used only when asked for, when the row has levels, and when its level
     * state is "0"; every other case opens the edit keyboard.
     */
    private void showKeyboard(boolean needShowSpecification) {
        final GoodsItem item = goodsItems.get(initPosition);
        if (!needShowSpecification || item.getProduct_level().isEmpty() || item.getProduct_level().size() <= 0) {
            showProductEditDialog(item);
        } else if (TextUtils.isEmpty(item.getProduct_level_state()) || !item.getProduct_level_state().equals("0")) {
            showProductEditDialog(item);
        } else {
            showProductLevelPopup(item);
        }
    }

    /**
     * Lists the row's levels with the current one selected. Picking a level updates the row and
     * replaces it through replaceProduct, which also adjusts boxes and refreshes.
     */
    private void showProductLevelPopup(GoodsItem item) {
        final ProductMultiUnitSelectPop productSpecificationSelectPop = new ProductMultiUnitSelectPop(SalesDetailActivity.this);
        final ProductLevelSelectAdapter adapter = new ProductLevelSelectAdapter(item.getProduct_level());
        adapter.setSelectLevelId(item.getProduct_level_id());
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            GoodLevelEditEntity levelEditEntity = (GoodLevelEditEntity) adapter1.getItem(position);
            boolean isOpenValuationType = TextUtils.isEmpty(item.getProduct_level_id()) && !isModifyOrder;
            // The level price replaces the row price only when all of these hold: the row is not
            // agent goods, not batch-sold, has no batch number, has no level yet, the order is not
            // being modified, and the level price is positive. The subtotal is then rounded with
            // the order's rounding type, method and precision.
            if (!item.isAgent() && "0".equals(item.is_batch_sell()) && TextUtils.isEmpty(item.getBatch_number()) && isOpenValuationType && NumberUtils.toDouble(levelEditEntity.getPrice()) > 0) {
                item.setPrice(levelEditEntity.getPrice());
                double subtotalAmount = UnitUtils.INSTANCE.getSubTotalAmount(salesOrder.getRounding_type(), salesOrder.getRounding_method(), salesOrder.getPrecision(), item.getTotalAmount());
                item.setAmount(subtotalAmount + "");
            }
            item.setProduct_level_id(levelEditEntity.getLevel_id());
            item.setProduct_level_name(levelEditEntity.getName());
            replaceProduct(initPosition, item);
            productSpecificationSelectPop.dismiss();
        });

        productSpecificationSelectPop.setAdapter(adapter);
        productSpecificationSelectPop.setTitle(item.getName());
        productSpecificationSelectPop.show(rcyProduct);
    }

    /**
     * Chooses a keyboard by product kind and opens it for the row. canEditAmount comes from the
     * order's if_can_edit_amount when modifying, otherwise from the subtotal setting. Mode type is
     * 1 when modifying, 2 for prepare orders and 0 otherwise; rows without an id are always 0.
     */
    private void showProductEditDialog(GoodsItem item) {
        boolean canEditAmount = isModifyOrder? salesOrder != null && !TextUtils.isEmpty(salesOrder.getIf_can_edit_amount()) && salesOrder.getIf_can_edit_amount().equals("1") :SalesSettingsUtils.Companion.isSubtotalsModified() ;
        int type = isModifyOrder ? 1 : salesStatus.equals(orderPrepare) ? 2 : 0;
        //没有id的商品按新增处理
        type = TextUtils.isEmpty(item.getId()) ? 0 : type;
        // Calibration items with sell template "2" use the customized keyboard, fixed multi-unit
        // items the multi-unit keyboard, agent FIFO items the FIFO keyboard, and everything else
        // the standard one. Confirm callbacks replace the row at initPosition, and remove
        // callbacks delete it.
        if (TransformUtil.INSTANCE.isCalibration(item.getIfFixed()) && "2".equals(SystemSettingsUtils.getSellTemplateId())) {
            keyboardHelperSaleCustomized = new KeyboardHelperSaleCustomized();
            String warehouseId = warehouse.getWarehouse_id();
            keyboardHelperSaleCustomized.createDialog(this, item, canEditAmount, type, warehouseId,salesOrder.getRounding_type(), salesOrder.getRounding_method(),salesOrder.getPrecision()).show();
            keyboardHelperSaleCustomized.setOnClickListener(new KeyboardHelperSaleCustomized.OnClickListener() {
                @Override
                public void onConfirm(GoodsItem item) {
                    replaceProduct(initPosition, item);
                }

                @Override
                public void remove(GoodsItem item) {
                    goodsItems.remove(initPosition);
                    UIRefresh();
                }
            });
        } else if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
            keyBoardHelperMultiUnit = new KeyBoardHelperMultiUnit();
            String warehouseId = warehouse.getWarehouse_id();
            keyBoardHelperMultiUnit.createDialog(this, item, canEditAmount, type, warehouseId,salesOrder.getRounding_type(), salesOrder.getRounding_method(),salesOrder.getPrecision(), false,customer.getCustom_id()).show();
            keyBoardHelperMultiUnit.setOnClickListener(goodsItem -> replaceProduct(initPosition, goodsItem));
        } else if (item.isAgentFifo()) {
            KeyboardHelper_Sale_New_FIFO keyboardHelper_sale_fifo = new KeyboardHelper_Sale_New_FIFO();
            String warehouseId = warehouse.getWarehouse_id();
            keyboardHelper_sale_fifo.createDialog(this, item, canEditAmount, type, warehouseId,salesOrder.getRounding_type(), salesOrder.getRounding_method(),salesOrder.getPrecision(), customer.getCustom_id()).show();
            keyboardHelper_sale_fifo.setOnClickListener(new KeyboardHelper_Sale_New_FIFO.OnClickListener() {
                @Override
                public void onConfirm(GoodsItem item) {
                    replaceProduct(initPosition, item);
                }

                @Override
                public void remove(GoodsItem item) {
                    goodsItems.remove(initPosition);
                    UIRefresh();
                }
            });
        } else {
            keyboardHelper_sale_new = new KeyboardHelper_Sale_New();
            String warehouseId = warehouse.getWarehouse_id();
            keyboardHelper_sale_new.createDialog(this, item, canEditAmount, type, warehouseId,salesOrder.getRounding_type(), salesOrder.getRounding_method(),salesOrder.getPrecision(), false,customer.getCustom_id()).show();
            keyboardHelper_sale_new.setOnClickListener(new KeyboardHelper_Sale_New.OnClickListener() {
                @Override
                public void onConfirm(GoodsItem item) {
                    replaceProduct(initPosition, item);
                }

                @Override
                public void remove(GoodsItem item) {
                    goodsItems.remove(initPosition);
                    UIRefresh();
                }
            });
        }
    }
    /**
     * Steps are ordered: reconcile the boxes once per load, subtract the old row's boxes, swap in
     * the new row with before_price set to its price, add the new row's boxes, refresh. Example:
     * the old row carries 5 of box A and the new one 8, so box A ends 3 higher.
     */
    private void replaceProduct(int position, GoodsItem item) {
        if (!isEditBox && isOpenPlasticBox) {
            comparePlasticBox();
            isEditBox = true;
        }
        removeProductBox(position);
        goodsItems.remove(position);
        item.setBefore_price(item.getPrice());
        goodsItems.add(position, item);
        addProductBox(position);
        UIRefresh();
    }



    /**
     * Bottom sheet of the customer's saved car numbers. The add button hides at the server's
     * maximum and the edit button hides when the list is empty. Picking an entry fills tvCarNum.
     * Add and delete call the customer service and change the screen only on success; errors are
     * ignored.
     */
    public void showCarCodeList(ListData_2<String> carCodeList) {
        final ArrayList<String> list = carCodeList.getList();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_car_code_selelct, null);
        RecyclerView rvContent = view.findViewById(R.id.rv_content);
        TextView tvAddCarCode = view.findViewById(R.id.tv_add_car_code);
        TextView tvEditCarCode = view.findViewById(R.id.tv_edit_car_code);
        ViewHolder holder = new ViewHolder(view);
        if (list.size() >= carCodeList.getMax_number()) {
            tvAddCarCode.setVisibility(View.GONE);
        } else if (list.size() <= 0) {
            tvEditCarCode.setVisibility(View.GONE);
        }
        CarCodeSelectAdapter adapter = new CarCodeSelectAdapter(list);
        adapter.setCar_code(tvCarNum.getText().toString());
        rvContent.setLayoutManager(new LinearLayoutManager(this));
        rvContent.setAdapter(adapter);
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener((dialog1, view1) -> {
                    if (view1.getId() == R.id.tv_add_car_code) {
                        dialog1.dismiss();
                        CarCodeEditDialog editDialog
                                = CarCodeEditDialog.newInstance();
                        editDialog.setRightListener(value -> {
                            CustomerService.INSTANCE.addCarCode(customer.getCustom_id(), value)
                                    .compose(ResponseTransformer.transform())
                                    .compose(bindUntilDestroy())
                                    .subscribe(new DisposableSubscriber<Object>() {
                                        @Override
                                        public void onNext(Object result) {
                                            tvCarNum.setText(value);
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {
                                        }
                                    });
                        });
                        editDialog.show(getFragmentManager(), "dialog");
                    } else if (view1.getId() == R.id.tv_edit_car_code) {
                        if (!adapter.is_edit_enable()) {
                            tvEditCarCode.setText("返回");
                            adapter.set_is_edit_enable(true);
                            adapter.notifyDataSetChanged();
                        } else {
                            tvEditCarCode.setText("编辑");
                            adapter.set_is_edit_enable(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).create();
        dialog.show();

        adapter.setOnItemClickListener((baseQuickAdapter, view12, i) -> {
            dialog.dismiss();
            tvCarNum.setText(list.get(i));
        });

        adapter.addChildClickViewIds(R.id.iv_delete);
        adapter.setOnItemChildClickListener((baseQuickAdapter, view13, i) ->
                CustomerService.INSTANCE
                        .deleteCarCode(customer.getCustom_id(), list.get(i))
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(new DisposableSubscriber<Object>() {
                            @Override
                            public void onNext(Object result) {
                                // After a successful delete the list is below the maximum, so add
                                // is shown again; an empty list also leaves edit mode and hides
                                // edit.
                                list.remove(i);
                                adapter.notifyDataSetChanged();
                                if (list.size() == 0) {
                                    tvEditCarCode.setText("编辑");
                                    adapter.set_is_edit_enable(false);
                                    adapter.notifyDataSetChanged();
                                }
                                tvAddCarCode.setVisibility(View.VISIBLE);
                                if (list.size() == 0) {
                                    tvEditCarCode.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        }));
    }

    /**
     * Stores the chosen index for buildSalesOrder and shows the chosen label.
     */
    private void showDeliveryDialog() {
        new MaterialDialog.Builder(this)
                .title("请选择配送状态")
                .items("无", "未配送", "已配送")
                .itemsCallbackSingleChoice(selectDeliveryIndex, (dialog, itemView, which, text) -> {
                    selectDeliveryIndex = which;
                    tvDeliveryStatus.setText(text);
                    return false;
                })
                .show();
    }

    /**
     * Presenter callback with payment types for the advance-charge keyboard. Confirming replaces
     * extraChargeList, shows the sum and recomputes the totals.
     */
    public void showOtherFeeDialog(List<PaymentType> paymentTypes) {
        KeyboardHelper_OtherFee keyboardHelper_otherFee = new KeyboardHelper_OtherFee();
        keyboardHelper_otherFee.createDialog(this, paymentTypes, extraChargeList).show();
        keyboardHelper_otherFee.setOnClickListener((otherAccountList, accountSum) -> {
            SalesDetailActivity.this.extraChargeList.clear();
            SalesDetailActivity.this.extraChargeList.addAll(otherAccountList);
            SalesDetailActivity.this.tvAdvancesCharge.setText(String.format("¥ %s", NumberUtils.toStringDecimal(accountSum)));
            count();
        });
    }
    /**
     * Presenter callback with the box catalog. When box editing has started, every row's boxes are
     * added back, which pairs with the per-row subtraction done before the catalog reload in
     * onActivityResult. Example: a row with 3 boxes is subtracted to 0, then restored to 3.
     */
    public void returnBoxData(List<PlasticBox> boxList) {
        plasticBoxes.clear();
        plasticBoxes.addAll(boxList);
        if(isEditBox) {
            for(int i =0; i< goodsItems.size();i++) {
                addProductBox(i);
            }

        }
        if(isEditBox) {
            UIRefresh();
        }

    }

    /**
     * 减少周转箱数量
     * */
    private void removeProductBox(int position) {
        if(!isOpenPlasticBox){
            return;
        }
        GoodsItem goodsItem = goodsItems.get(position);
        if (goodsItem.getMetarial_info() != null &&
                !TextUtils.isEmpty(goodsItem.getMetarial_info().getMetarial_id())) {
            if (boxList.size() > 0) {
                for (PlasticBox box : boxList) {
                    if (box.getMetarial_id().equals(goodsItem.getMetarial_info().getMetarial_id())) {
                        box.setCount(NumberUtils.toStringDecimal(NumberUtils.sub(NumberUtils.toString(box.getCount()), NumberUtils.toInt(goodsItem.getPackageValue()))));
                        break;
                    }
                }
            }
        }

    }

    /**
     *  增加周转箱数量
     * */
    private void addProductBox(int position) {
        if(!isOpenPlasticBox){
            return;
        }
        GoodsItem goodsItem = goodsItems.get(position);
        if (goodsItem.getMetarial_info() != null&&
                !TextUtils.isEmpty(goodsItem.getMetarial_info().getMetarial_id())) {
            boolean hasThisOne = false;
            for (PlasticBox plasticBox : plasticBoxes) {
                if (plasticBox.getMetarial_id().equals(goodsItem.getMetarial_info().getMetarial_id())) {
                    hasThisOne = true;
                    break;
                }
            }
            if (hasThisOne) {
                if (boxList.size() > 0) {
                    boolean hasAdd = true;
                    for (PlasticBox box : boxList) {
                        if (box.getMetarial_id().equals(goodsItem.getMetarial_info().getMetarial_id())) {
                            box.setCount(NumberUtils.toStringDecimal(NumberUtils.add(NumberUtils.toString(box.getCount()), NumberUtils.toInt(goodsItem.getPackageValue()))));
                            hasAdd = false;
                            break;
                        }
                    }
                    if (hasAdd) {
                        PlasticBox boxes = new PlasticBox();
                        boxes.setCount(NumberUtils.toStringDecimal(NumberUtils.toInt(goodsItem.getPackageValue())));
                        boxes.setMetarial_id(goodsItem.getMetarial_info().getMetarial_id());
                        boxes.setDeposit(goodsItem.getMetarial_info().getDeposit());
                        boxes.setName(goodsItem.getMetarial_info().getName());
                        boxList.add(boxes);
                    }
                } else {
                    PlasticBox boxes = new PlasticBox();
                    boxes.setCount(NumberUtils.toStringDecimal(NumberUtils.toInt(goodsItem.getPackageValue())));
                    boxes.setMetarial_id(goodsItem.getMetarial_info().getMetarial_id());
                    boxes.setDeposit(goodsItem.getMetarial_info().getDeposit());
                    boxes.setName(goodsItem.getMetarial_info().getName());
                    boxList.add(boxes);
                }
            }
        }

        comparePlasticBox();
    }

    /**
     * Copies the count and deposit of each non-zero boxList entry into the matching catalog entry,
     * and toasts the names of entries missing from the catalog. boxList is then replaced by the
     * catalog list. Example: boxList {A:4, X:2} against catalog {A, B} sets A to 4, toasts X, and
     * leaves boxList as [A, B].
     */
    private void comparePlasticBox() {
        boolean hasNoThisOne;
        List<String> names = new ArrayList<>();
        for (PlasticBox box : boxList) {
            hasNoThisOne = true;

            if(NumberUtils.toDouble(box.getCount()) == 0){
                continue;
            }
            for (PlasticBox boxes : plasticBoxes) {
                if (boxes.getMetarial_id().equals(box.getMetarial_id()) ) {
                    hasNoThisOne = false;
                    boxes.setCount(box.getCount());
                    boxes.setDeposit(box.getDeposit());
                    break;
                }
            }
            if(hasNoThisOne) {
                names.add(box.getName());
            }
        }
        if (!names.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < names.size(); i++) {
                sb.append(names.get(i));
                if (i != names.size() - 1) {
                    sb.append(",");
                }
            }
            ToastUtils.showShort( sb + "已被隐藏，请注意数据变动！");
        }

        boxList.clear();
        boxList.addAll(plasticBoxes);
    }

    /**
     * Box keyboard over boxList. Confirming replaces the list with the dialog's result and shows
     * the total count and deposit amount.
     */
    public void showBoxDialog() {
        KeyBoardHelper_Box keyBoardHelper_box = new KeyBoardHelper_Box();
        keyBoardHelper_box.createDialog(this, boxList).show();
        keyBoardHelper_box.setOnClickListener((boxes, totalNumber, totalBoxDepositAmount) -> {
            SalesDetailActivity.this.boxList.clear();
            SalesDetailActivity.this.boxList.addAll(boxes);
            // 总单
            SalesDetailActivity.this.tvBoxNumber.setText(String.format("胶筐    %s个", NumberUtils.toStringDecimal(totalNumber)));
            SalesDetailActivity.this.tvBoxAmount.setText(NumberUtils.toStringDecimal(totalBoxDepositAmount));
            SalesDetailActivity.this.count();
        });
    }

    /**
     * Presenter callback with selectable accounts. The dialog cannot be cancelled by the back key,
     * only by its close and return views. Resetting isRequestAccount allows the next request.
     * Picking "more" opens the multi-account editor; any other account becomes the single account
     * and the totals are recomputed.
     */
    public void showAccountList(final ArrayList<Account> accountList) {
        dialog_account = BottomDialogUtils.INSTANCE.showDialog(activity, R.layout.dialog_account_selelct);
        dialog_account.setCancelable(false);
        View llContent = dialog_account.findViewById(R.id.vg_root);
        ImageView img_close = llContent.findViewById(R.id.img_close);
        RecyclerView accountRv = llContent.findViewById(R.id.rv_content);
        TextView tv_return = llContent.findViewById(R.id.tv_return);
        AccountSelectDialogAdapter accountSelectDialogAdapter = new AccountSelectDialogAdapter(accountList);
        accountRv.setLayoutManager(new GridLayoutManager(this, 2));
        accountRv.setAdapter(accountSelectDialogAdapter);

        img_close.setOnClickListener(v -> dialog_account.dismiss());
        tv_return.setOnClickListener(v -> dialog_account.dismiss());
        if (!dialog_account.isShowing()) {
            dialog_account.show();
        }
        isRequestAccount = false;
        accountSelectDialogAdapter.setOnItemClickListener((baseQuickAdapter, view, position) -> {
            Account account = accountList.get(position);
            if ("more".equals(account.getAccountId())) {
                showMultipleAccountList(accountList);
            } else {
                isMultipleAccount = false;
                if(isOpenSaleFee
                        && isOpenFeeChange
                        && !"credit".equals(account.getAccountTypeId())){
                    imgModifyFee.setVisibility(View.VISIBLE);
                }else{
                    imgModifyFee.setVisibility(View.GONE);
                }
                dialog_account.dismiss();
                SalesDetailActivity.this.account = account;
                SalesDetailActivity.this.tvAccount.setText(SalesDetailActivity.this.account.getName());
                SalesDetailActivity.this.count();
            }
        });
        // An order already in multi-account mode opens the multi-account editor at once, on top of
        // the single-account dialog.
        if (isMultipleAccount) {
            showMultipleAccountList(accountList);
        }
    }

    /**
     * Edits the account split against the current order total. Confirming switches to
     * multi-account mode, adopts the returned list, hides the fee icon and closes the
     * single-account dialog.
     */
    private void showMultipleAccountList(ArrayList<Account> accountList) {
        KeyboardHelper_MultipleAccount ukb = new KeyboardHelper_MultipleAccount();
        KeyboardHelper_MultipleAccount multipleAccount = ukb.createDialog(this, accountList, account_list, getOrderTotalAmount(false));
        multipleAccount.setOnClickListener(account_list -> {
            isMultipleAccount = true;
            if(isOpenSaleFee){
                imgModifyFee.setVisibility(View.GONE);
            }
            SalesDetailActivity.this.account_list = account_list;
            SalesDetailActivity.this.tvAccount.setText("多账户");
            if (dialog_account != null && dialog_account.isShowing()) {
                dialog_account.dismiss();
            }
            SalesDetailActivity.this.count();
        });
        multipleAccount.show();
    }

    /**
     * Share-type picker. Fast repeated taps are ignored, and each option asks the presenter for
     * share data with type null, "2" or "wechat_work".
     */
    private void showShareTypeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_type_select, null);
        ViewHolder holder = new ViewHolder(view);

        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.transparent)
                .setOnClickListener((dialog1, view1) -> {
                    if (ClickUtils.isFastDoubleClick()) {
                        return;
                    }
                    switch (view1.getId()) {
                        case R.id.tv_share_type_one:
                            presenter.shareOrder(sellId, null);
                            dialog1.dismiss();
                            break;

                        case R.id.tv_share_type_two:
                            presenter.shareOrder(sellId, "2");
                            dialog1.dismiss();
                            break;
                        // 企业微信
                        case R.id.tv_share_type_wechat_work:
                            presenter.shareOrder(sellId, "wechat_work");
                            dialog1.dismiss();
                            break;

                        case R.id.tv_cancel:
                            dialog1.dismiss();
                            break;
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Presenter callback with share data. Type "2" shares a decoded image to WeChat. Otherwise,
     * when selling to customers is open, a buyer program link is shared. In any other case a
     * platform picker opens. A real customer's name (not empty or "0") is copied to the clipboard
     * after sharing.
     */
    public void showShareDialog(Share extraEntity, String shareType) {
        if ("2".equals(shareType)) {
            if (!TextUtils.isEmpty(extraEntity.getImage_base64())) {
                Bitmap bitmap = FileUtils.INSTANCE.baseToBitmap(extraEntity.getImage_base64());
                if (bitmap != null) {
                    ShareUtil.shareImage(Wechat.NAME, bitmap);
                    if(!TextUtils.isEmpty(customer.getCustom_id())
                            && !"0".equals(customer.getCustom_id())) {
                        CommonUtils.copyText(this, tvCustomerName.getText().toString());
                    }
                }
            }
        } else {
            // The amount in the message comes from the fee-inclusive total when sale fees are on,
            // otherwise from the payable total. The title is cut at its first "-", so "Shop-Order"
            // becomes "Shop".
            String total = isOpenSaleFee?tvTotalAmountOtherOne.getText().toString():tvPayableTotalAmount.getText().toString();
            if("1".equals(extraEntity.getSell_to_customer_open())) {
                ShareUtil.shareBuyersProgram(this,
                        String.format("%s-%s的销售单(金额:%s)，请查阅!",
                        extraEntity.getTitle().split("-")[0], tvCustomerName.getText().toString(),
                        total), extraEntity.getImage_base64(), sellId, extraEntity.getShare_id());
                if(!TextUtils.isEmpty(customer.getCustom_id())
                        && !"0".equals(customer.getCustom_id())) {
                    CommonUtils.copyText(this, tvCustomerName.getText().toString());
                }
                return;
            }

            View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_select, null);
            ViewHolder holder = new ViewHolder(view);
            DialogPlus dialog = DialogPlus.newDialog(this)
                    .setContentHolder(holder)
                    .setGravity(Gravity.BOTTOM)
                    .setContentBackgroundResource(R.color.color_transparent)
                    .setOnClickListener((dialog1, view1) -> {
                        Share shareEntity = new Share();
                        shareEntity.setContent(extraEntity.getSummary());
                        shareEntity.setTitle(extraEntity.getTitle());
                        shareEntity.setUrl(extraEntity.getUrl());
                        shareEntity.setImg_url(extraEntity.getImg_url());
                        switch (view1.getId()) {
                            case R.id.tv_wx_friend:
                                shareEntity.setPlatformName(Wechat.NAME);
                                ShareUtil.share(shareEntity);
                                dialog1.dismiss();
                                if(!TextUtils.isEmpty(customer.getCustom_id())
                                        && !"0".equals(customer.getCustom_id())) {
                                    CommonUtils.copyText(this, tvCustomerName.getText().toString());
                                }
                                break;
                            case R.id.tv_wx_circle:
                                shareEntity.setPlatformName(WechatMoments.NAME);
                                ShareUtil.share(shareEntity);
                                dialog1.dismiss();
                                if(!TextUtils.isEmpty(customer.getCustom_id())
                                        && !"0".equals(customer.getCustom_id())) {
                                    CommonUtils.copyText(this, tvCustomerName.getText().toString());
                                }
                                break;
                            case R.id.tv_wx_qq:
                                shareEntity.setPlatformName(QQ.NAME);
                                ShareUtil.share(shareEntity);
                                dialog1.dismiss();
                                if(!TextUtils.isEmpty(customer.getCustom_id())
                                        && !"0".equals(customer.getCustom_id())) {
                                    CommonUtils.copyText(this, tvCustomerName.getText().toString());
                                }
                                break;

                            case R.id.tv_cancel:
                                dialog1.dismiss();
                                break;
                        }
                    }).create();
            dialog.show();
        }
    }

    // 拓客分享
    public void showExtensionDialog(ShareExtensionEntity extraEntity) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_share_select, null);
        ViewHolder holder = new ViewHolder(view);
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(holder)
                .setGravity(Gravity.BOTTOM)
                .setContentBackgroundResource(R.color.color_transparent)
                .setOnClickListener((dialog1, view1) -> {
                    Share shareEntity = new Share();
                    shareEntity.setContent(extraEntity.getSummary());
                    shareEntity.setTitle(extraEntity.getTitle());
                    shareEntity.setUrl(extraEntity.getUrl());
                    shareEntity.setImg_url(extraEntity.getImg_url());
                    switch (view1.getId()) {
                        case R.id.tv_wx_friend:
                            shareEntity.setPlatformName(Wechat.NAME);
                            ShareUtil.shareExtension(this, shareEntity, extraEntity.getShare_id());
                            dialog1.dismiss();
                            break;
                        case R.id.tv_wx_circle:
                            shareEntity.setPlatformName(WechatMoments.NAME);
                            ShareUtil.shareExtension(this, shareEntity, extraEntity.getShare_id());
                            dialog1.dismiss();
                            break;
                        case R.id.tv_wx_qq:
                            shareEntity.setPlatformName(QQ.NAME);
                            ShareUtil.shareExtension(this, shareEntity, extraEntity.getShare_id());
                            dialog1.dismiss();
                            break;
                        case R.id.tv_cancel:
                            dialog1.dismiss();
                            break;
                    }
                }).create();
        dialog.show();
    }

    /**
     * 设置TextView的Drawable
     *
     * @param type      Drawable的类型（0:单据状态  1:右箭头  2:上下箭头  3:黑色右箭头）
     * @param start     Drawable的选择（type为0时 0:销售  1:草稿  其他:撤销）
     * @param tv_status TextView
     */

    private void setAttrSelectImage(int type, int start, TextView tv_status) {
        if (type == 0) {
            tv_status.setCompoundDrawablesWithIntrinsicBounds(start == 0 ? getResources().getDrawable(R.mipmap.ic_sales_status) : start == 1 ? getResources().getDrawable(R.mipmap.ic_draft_status) : getResources().getDrawable(R.mipmap.ic_revoke_status), null, null, null);
        } else if (type == 1) {
            tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, start == 0 ? getResources().getDrawable(R.mipmap.ic_arrow_right) : null, null);
        } else if (type == 2) {
            // Only this branch checks for null, because showAmountPop passes null for the account
            // panel.
            if (tv_status != null) {
                tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, start == 0 ? getResources().getDrawable(R.mipmap.ic_arrow_up) : getResources().getDrawable(R.mipmap.ic_arrow_down), null);
            }
        } else if (type == 3) {
            tv_status.setCompoundDrawablesWithIntrinsicBounds(null, null, start == 0 ? getResources().getDrawable(R.mipmap.ic_arrow_black_right) : null, null);
        }
    }


    /**
     * Opens a detail panel above the bottom bar: 0 lists boxes, 1 lists advance charges, and any
     * other value lists accounts. The row is highlighted and the close icon restores its styling.
     * Margins use measured heights, so the views must already be laid out. Example: bar 120,
     * attribute row 80 and fee row 40 give a margin of 240.
     */
    private void showAmountPop(int from) {
        //after click, change color
        switch (from) {
            case 0:
                llBox.setBackgroundResource(R.drawable.shape_rec_str_0cc276_f3_r4);
                break;
            case 1:
                llAdvanceCharge.setBackgroundResource(R.drawable.shape_rec_str_0cc276_f3_r4);
                break;
            default:
                llAccount.setBackgroundResource(R.drawable.shape_rec_str_0cc276_f3_r4);
                break;
        }

        setAttrSelectImage(2, 1, from == 0 ? tvBoxAmount : (from == 1 ? tvAdvancesCharge : null));

        rlAmountPop.setVisibility(View.VISIBLE);
        rcyAmountPop.setLayoutManager(new LinearLayoutManager(this));
        ivAmountPopClose.setOnClickListener(v -> {
            if (rlAmountPop.getVisibility() == View.VISIBLE) {
                rlAmountPop.setVisibility(View.GONE);
                setAttrSelectImage(2, 0, from == 0 ? tvBoxAmount : (from == 1 ? tvAdvancesCharge : null));
                switch (from) {
                    case 0:
                        llBox.setBackgroundResource(R.drawable.shape_rec_str_d4_f3_r4);
                        break;
                    case 1:
                        llAdvanceCharge.setBackgroundResource(R.drawable.shape_rec_str_d4_f3_r4);
                        break;
                    default:
                        llAccount.setBackgroundResource(R.drawable.shape_rec_str_d4_f3_r4);
                        break;
                }
            }
        });

        RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) rlAmountPop.getLayoutParams());
        if (from == 0) {
            SalesDetailBoxAdapter detailBoxAdapter = new SalesDetailBoxAdapter(boxList);
            rcyAmountPop.setAdapter(detailBoxAdapter);
            int height = llBottom.getMeasuredHeight() + llSettingAttr.getMeasuredHeight();
            params.bottomMargin = isOpenSaleFee ? height + llSalesFee.getMeasuredHeight()
                    : height;
            rlAmountPop.setLayoutParams(params);
            tvAmountPopType.setText("胶筐明细");
        } else if (from == 1) {
            SalesDetailAdvancedAdapter detailAdvancedAdapter = new SalesDetailAdvancedAdapter(extraChargeList);
            rcyAmountPop.setAdapter(detailAdvancedAdapter);
            int height = llBottom.getMeasuredHeight() + llSettingAttr.getMeasuredHeight();
            params.bottomMargin = isOpenSaleFee ? height + llSalesFee.getMeasuredHeight()
                    : height;
            rlAmountPop.setLayoutParams(params);
            tvAmountPopType.setText("垫付费用明细");
        } else {
            // The account panel starts with a prepaid entry when prepaid use is not zero, then
            // copies name, price and fee from each chosen account.
            List<SalesOrder.Choose> accountListNew = new ArrayList<>();
            if (NumberUtils.toDouble(salesOrder.getTotal_prepare_used_amount()) != 0) {
                SalesOrder.Choose e = new SalesOrder.Choose();
                e.setAccount_name("预收款");
                e.setPrice(salesOrder.getTotal_prepare_used_amount());
                accountListNew.add(e);
            }

            for (SalesOrder.Choose choose : accountList) {
                SalesOrder.Choose e = new SalesOrder.Choose();
                e.setAccount_name(choose.getAccount_name());
                e.setPrice(choose.getPrice());
                e.setService_amount(choose.getService_amount());
                accountListNew.add(e);
            }
            SalesDetailAccountAdapter detailAccountAdapter = new SalesDetailAccountAdapter(accountListNew);
            detailAccountAdapter.setShowFee(isOpenSaleFee);
            rcyAmountPop.setAdapter(detailAccountAdapter);
            params.bottomMargin = llBottom.getMeasuredHeight();
            rlAmountPop.setLayoutParams(params);
            tvAmountPopType.setText("结算账户");
        }
    }

    /**
     * Skips the explanation dialog once permission was granted before; confirm type 2 continues to
     * the permission request.
     */
    private void showPermissionDialog() {
        if (SpUtils.getBoolean("sp_is_album_permission_agree")) {
            judgePermission();
        } else {
            String desc = getResources().getString(R.string.permission_album_description);
            PermissionConfirmDialog dialog = PermissionConfirmDialog.Companion.newInstance(desc);
            dialog.setOnClickListener(new PermissionConfirmDialog.OnClickListener() {
                @Override
                public void onConfirm(int type) {
                    if (type == 2) {
                        judgePermission();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "permission");
        }
    }

    /**
     * Lets the user pick up to three images in total. Example: one image already uploaded leaves
     * room for two. A grant is remembered so the explanation dialog is skipped next time.
     */
    private void judgePermission() {
        int maxSelectNum = 3;
        if (!uploadImageList.isEmpty()) {
            maxSelectNum = 3 - uploadImageList.size();
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        int finalMaxSelectNum = maxSelectNum;
        rxPermissions
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe(granted -> {
                    if (granted) {
                        SpUtils.put("sp_is_album_permission_agree", true);
                        PictureSelector.create(this)
                                .openGallery(SelectMimeType.ofImage())
                                .setImageEngine(GlideEngine.Companion.createGlideEngine())
                                .setCompressEngine(new ImageFileCompressEngine())
                                .setSandboxFileEngine(new MeSandboxFileEngine())
                                .isPageSyncAlbumCount(true) // 相册列表数量是否同步已选数量
                                .setSelectionMode(SelectModeConfig.MULTIPLE)
                                .isDisplayCamera(true)
                                .isPreviewImage(true)
                                .setMaxSelectNum(finalMaxSelectNum)
                                .forResult(188);
                    } else {
                        ToastUtils.showShort("读取内存卡权限被拒绝");
                    }
                });
    }

    /**
     * Picks the upload file: the crop path for cropped, uncompressed images; the compressed path
     * whenever compressed; otherwise the original path.
     */
    private String getImagePath(int position) {
        String imagePath = "";
        if (selectImage.get(position).isCut() && !selectImage.get(position).isCompressed()) {
            imagePath = selectImage.get(position).getCutPath();
        } else if (selectImage.get(position).isCompressed()
                || (selectImage.get(position).isCut() && selectImage.get(position).isCompressed())) {
            imagePath = selectImage.get(position).getCompressPath();
        } else {
            imagePath = selectImage.get(position).getPath();
        }
        return imagePath;
    }

    private String getImagePrimaryPath(int position) {
        return selectImage.get(position).getPath();
    }

    /**
     * Uploads images one at a time. returnUploadImageData starts the next index only after the
     * current one succeeds, so a missing file or a failed upload ends the chain.
     */
    private void uploadImageData(int index) {
        File file = new File(getImagePath(index));
        if (!file.exists()) {
            ToastUtils.showShort("文件不存在，请修改文件路径");
            return;
        }
        presenter.uploadImageData(index, file);
    }

    /**
     * On success the image is appended with the server url and filename and its original local
     * path, and the next selection is uploaded. On failure the failed selection is dropped and no
     * later ones are uploaded.
     */
    public void returnUploadImageData(boolean isSuccess, int index, Map<String, String> map) {
        if (isSuccess) {
            ToastUtils.showShort("上传成功");
            UploadImageEntity imageEntity = new UploadImageEntity();
            imageEntity.setPath(map.get("url"));
            imageEntity.setUrl(map.get("url"));
            imageEntity.setLocalPath(getImagePrimaryPath(index));
            imageEntity.setFilename(map.get("filename"));
            uploadImageList.add(imageEntity);
            uploadImageAdapter.notifyDataSetChanged();
            if (selectImage.size() > index + 1) {
                uploadImageData(index + 1);
            }
        } else {
            ToastUtils.showShort("上传失败");
            if (!selectImage.isEmpty() && selectImage.size() - 1 >= index) {
                selectImage.remove(index);
            }
        }
    }

    /**
     * Action 1 revokes and action 2 deletes. The revoke request gets true for orders not in state
     * "0", and online-paid orders in state "0" warn that payment is refunded.
     */
    private void showOperateDialog(int action) {
        String content = "";
        if (action == 1) {
            if (salesStatus.equals(orderDefault)) {
                content = "1".equals(salesOrder.is_online_order()) ? "在线支付的订单撤销后支付款将原路退回，是否撤销该销售单？" : "是否撤销该销售单？";
            } else {
                content = "是否撤销该预售单？";
            }
        } else {
            content = "是否删除该草稿单？";
        }
        new MaterialDialog.Builder(activity)
                .title("提醒")
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    if (action == 1) {
                        presenter.requestRevoke(!salesStatus.equals(orderDefault), sellId);
                    } else if (action == 2) {
                        presenter.requestDelete(sellId);
                    }
                })
                .show();
    }

    /**
     * Refreshes box totals and sorts rows by board when boards are on. Sorting reorders goodsItems
     * in place, so positions held from before the refresh may point to other rows. It then
     * notifies the adapter, toggles the detail sections and recomputes the totals.
     */
    private void UIRefresh(){
        if(isOpenPlasticBox){
            countProductBox();
        }

        //排序
        if(SystemSettingsUtils.isOpenBoard()){
            Collections.sort(goodsItems, boardComparator);
        }
        salesDetailAdapter.notifyDataSetChanged();
        llProductDetail.setVisibility(goodsItems.isEmpty() ? View.GONE : View.VISIBLE);
        llProductDetailText.setVisibility(goodsItems.isEmpty() ? View.GONE : View.VISIBLE);

        count();
    }
    public void countProductBox(){
        tvBoxNumber.setText(String.format("胶筐     %s个", GoodUtil.getBoxTotalCount(boxList)));
        tvBoxAmount.setText(String.format("¥%s", NumberUtils.toStringDecimal(GoodUtil.getBoxTotalAmount(boxList))));

    }
    /**
     * Updates counts and amounts from the current lists. The goods amount is goods total minus
     * discount, shown with two decimals: goods 100 and discount "5" show 95.
     */
    private void count() {
        tvGoodsCategory.setText(String.valueOf(goodsItems.size()));
        tvPackage.setText(String.format("%s件", GoodUtil.getTotalCount(goodsItems)));
        tvWeight.setText(String.format("%s%s", GoodUtil.getTotalNetWeight(goodsItems), SystemSettingsUtils.INSTANCE.getWeightUnit()));
        tvGoodsAmount.setText(String.format("¥ %s",NumberUtils.toString(GoodUtil.getGoodsTotalPrice(goodsItems) - NumberUtils.toDouble(discountPrice), 2)));
        double totalAmount = getOrderTotalAmount(false);

        // With sale fees on, read-only orders show the server's fee and total. Editable orders sum
        // the fees of multiple accounts. For a single account the fee is 0 when the total is not
        // above zero or the account is credit, the server's fee on the first pass, and otherwise
        // the account rate applied to the total.
        if (isOpenSaleFee) {
            if ((!isCanChange && !isModifyOrder)) {
                saleFeeAmount = NumberUtils.toDouble(salesOrder.getTotal_service_amount());
                totalAmount = NumberUtils.toDouble(salesOrder.getTotal_amount());
            } else {
                if (isMultipleAccount) {
                    saleFeeAmount = 0;
                    for (Account account : account_list) {
                        saleFeeAmount = NumberUtils.add(saleFeeAmount, NumberUtils.toString(account.getService_amount()));
                    }
                } else {
                    if (totalAmount <= 0) {
                        saleFeeAmount = 0;
                    } else if ("credit".equals(this.account.getAccountTypeId())) {
                        saleFeeAmount = 0;
                    } else {
                        if (isFirstEntryModifyView) {
                            saleFeeAmount = NumberUtils.toDouble(salesOrder.getTotal_service_amount());
                        } else {
                            saleFeeAmount = GoodUtil.getSaleAccountFee(NumberUtils.toString(totalAmount), this.account.getFee());
                        }
                    }
                }
                isFirstEntryModifyView = false;
            }
            //含手续费
            tvSaleFeeAmount.setText(String.format("手续费：¥%s", saleFeeAmount));
            tvTotalAmountOtherOne.setText(String.format("¥%s", NumberUtils.toStringDecimal(totalAmount)));
            // Received amount shown includes the fee. Example: received 100 plus fee 0.6 shows
            // 100.6.
            tvAccountReceivedAmount.setText(NumberUtils.toStringDecimal(getReceivedAmount() + saleFeeAmount));
        } else {
            if (!isCanChange && !isModifyOrder) {
                totalAmount = NumberUtils.toDouble(salesOrder.getTotal_amount());
            }
            tvPayableTotalAmount.setText(String.format("¥%s", NumberUtils.toStringDecimal(totalAmount)));
        }
    }

    /**
     * Sums row tax only when tax is on, then lets GoodUtil combine rows, boxes, charges, floor
     * amount, discount and tax with the order's rounding. isPrint passes a floor amount of 0,
     * giving the base shown by the floor keyboard. salesOrder must already be loaded.
     */
    private double getOrderTotalAmount(boolean isPrint) {
        double totalAmount = 0;
        double taxAmount = 0;
        if (isOpenTax) {
            for (GoodsItem goodsItem : goodsItems) {
                taxAmount = taxAmount + NumberUtils.toDouble(goodsItem.getTax_amount());
            }
        }

        totalAmount = GoodUtil.getTotalAmount(salesOrder.getRounding_type(), salesOrder.getRounding_method(),
                salesOrder.getPrecision(), goodsItems, boxList, extraChargeList,
                isPrint? 0d : floorAmount, NumberUtils.toDouble(discountPrice), taxAmount);
        return totalAmount;
    }

    /**
     * Multi-account sums the account prices. A single non-credit account receives the full order
     * total; credit or no account gives 0.
     */
    private double getReceivedAmount() {
        double price = 0;
        if (isMultipleAccount) {
            for (Account account : account_list) {
                price += NumberUtils.toDouble(account.getPrice());
            }
        } else {
            if (account != null && !"credit".equals(account.getAccountTypeId())) {
                price = getOrderTotalAmount(false);
            }
        }
        return price;
    }

    /**
     * The car number row follows its setting. Walk-in customer "0" gets the free-text field, every
     * other customer the picker text.
     */
    private void freshCarCodeVisibility() {
        if (SalesSettingsUtils.Companion.isOpenCarCode()) {
            llCarNum.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(customer.getCustom_id()) && customer.getCustom_id().equals("0")) {
                tvCarNum.setVisibility(View.GONE);
                etCarNumber.setVisibility(View.VISIBLE);
            } else {
                tvCarNum.setVisibility(View.VISIBLE);
                etCarNumber.setVisibility(View.GONE);
            }
        } else {
            llCarNum.setVisibility(View.GONE);
        }
    }

    /**
     * Validates before saving and returns false at the first failure after showing a toast or
     * dialog. Some dialogs continue the save themselves: the empty-row dialog re-runs this check,
     * and the price warning proceeds directly. Account checks run only when isCanModify holds and
     * the order is not online.
     */
    public Boolean checkData() {
        if (isCanModify && !isOnlineOrder) {
            if ((!isMultipleAccount && account == null)) {
                ToastUtils.showShort("请填写收款账户");
                return false;
            }
            if (!isMultipleAccount && account != null && "more".equals(account.getAccountId())) {
                ToastUtils.showShort("请填写收款账户");
                return false;
            }
            if (isMultipleAccount) {
                if (account_list == null || account_list.size() == 0) {
                    ToastUtils.showShort("请填写收款账户");
                    return false;
                }
            }
        }

        if (goodsItems.isEmpty()) {
            ToastUtils.showShort("请先选择商品");
            return false;
        }

        //判断是否已开通在线收款
        if (isOnlineOrder) {
            if (!"1".equals(SpUtils.getString("sp_open_online_pay"))) {
                ScanPayApplyActivity.Companion.start(
                        this,
                        R.style.AppTheme,
                        Constant.ONLINE_PAY_APPLY_INTRODUCE_URL,
                        HttpUtils.INSTANCE.getHeadParams(),
                        "扫码收银"
                );
                return false;
            }
        }

        // A row counts as empty by kind: fixed and multi-unit rows need a positive package count,
        // bulk rows a positive weight, and calibration rows at least one non-zero value among
        // weight, package and tare.
        ArrayList<String> warnList = new ArrayList<>();
        List<Integer> index = new ArrayList<>();
        for (int i = 0; i < goodsItems.size(); i++) {
            GoodsItem item = goodsItems.get(i);
            if (item.isFixed() || TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
                if (NumberUtils.toDouble(item.getPackageValue()) <= 0) {
                    warnList.add(item.getName());
                    index.add(i);
                }
            } else {
                if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    if (NumberUtils.toDouble(item.getWeight()) <= 0) {
                        warnList.add(item.getName());
                        index.add(i);
                    }
                } else if (TransformUtil.INSTANCE.isCalibration(item.getIfFixed())) {
                    if (NumberUtils.toDouble(item.getWeight()) == 0 && NumberUtils.toDouble(item.getPackageValue()) == 0 && NumberUtils.toDouble(item.getTare()) == 0) {
                        warnList.add(item.getName());
                        index.add(i);
                    }
                }
            }
        }

        //以下代码按索引从大到小排列，防止list remove后 位置改变
        Collections.reverse(index);
        if (!warnList.isEmpty()) {
            SalesOrderNoDataDialog salesOrderNoDataDialog = SalesOrderNoDataDialog.newInstance(warnList);
            salesOrderNoDataDialog.setRightListener(() -> {
                // Indices were reversed, so removal runs from the end; example indices [3, 1]
                // remove row 3 before row 1, keeping 1 valid. Confirming removes the rows,
                // refreshes and runs the whole check again before saving or modifying.
                for (int i : index) {
                    if (i >= 0 && i < goodsItems.size()) {
                        goodsItems.remove(i);
                    }
                }
                UIRefresh();

                if (!goodsItems.isEmpty()) {
                    if (checkData()) {
                        if (isModifyOrder) {
                            requestModify();
                        } else {
                            saveOrder();
                        }
                    }
                } else {
                    ToastUtils.showShort("请先选择商品");
                }
            });
            salesOrderNoDataDialog.show(getSupportFragmentManager(), "dialog");
            return false;
        }

        // Cost-price adjustment comes before the price warnings, and saving stops until the user
        // adjusts.
        if (!checkProductCostPrice().isEmpty()) {
            showCostPriceAdjustDialog(checkProductCostPrice());
            return false;
        }

        GoodWarnEntity warningList = GoodUtil.getWarningList(goodsItems);

        if (!TextUtils.isEmpty(warningList.getLowerWarningLimitOutName())) {
            showGoodWarnDialog(true, warningList.getLowerWarningLimitOutName());
            return false;
        }

        if (!TextUtils.isEmpty(warningList.getLowerWarningNoLimitOutName())) {
            showGoodWarnDialog(false, warningList.getLowerWarningNoLimitOutName());
            return false;
        }

        return true;
    }


    /**
     * 成本价预警弹框
     *
     * @param isCostWarning true->成本价预警
     *                      false->销售价预警
     */
    private void showGoodWarnDialog(boolean isCostWarning, String goodName) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title("提示");
        if (isCostWarning) {
            builder.content(String.format("%s的销售单价低于成本预警价，请修改销售单价", goodName)).positiveText("确定");
        } else {
            builder.content(String.format("%s的销售单价低于预警价，是否继续%s？", goodName, isModifyOrder ? "改单" : "开单")).positiveText("确定").negativeText("取消").onPositive((dialog, which) -> {
                if (isModifyOrder) {
                    requestModify();
                } else {
                    saveOrder();
                }
            });
        }
        builder.show();
    }

    /**
     * 把需要弹出成本价调整框的商品找出来
     */
    private ArrayList<GoodsItem> checkProductCostPrice() {
        ArrayList<GoodsItem> tempList = new ArrayList<>();
        for (GoodsItem goodItem : goodsItems) {
            if (GoodUtil.isAdjustCostPrice(goodItem.getCost_price())) {
                tempList.add(goodItem);
            }
        }
        //去掉重复的商品
        LinkedHashSet<GoodsItem> removeHashSet = new LinkedHashSet<>(tempList);
        return new ArrayList<>(removeHashSet);
    }

    /**
     * 弹出调整成本价框
     */
    private void showCostPriceAdjustDialog(ArrayList<GoodsItem> goodsList) {
        CostPriceAdjustDialog costPriceAdjustDialog = CostPriceAdjustDialog.Companion.newInstance(goodsList);
        costPriceAdjustDialog.setRightListener(goodsItemArrayList -> {

            StockChangeSaveParams stockChangeSaveParams = new StockChangeSaveParams();
            List<StockChangeProductParams> productList = new ArrayList<>();
            for (GoodsItem goodsItem : goodsItemArrayList) {
                StockChangeProductParams stockChangeProductParams = new StockChangeProductParams();
                stockChangeProductParams.setProduct_id(goodsItem.getProduct_id());
                stockChangeProductParams.setWarehouse_id(warehouse.getWarehouse_id());
                stockChangeProductParams.setQuantity("0");
                stockChangeProductParams.setCost_price(NumberUtils.toStringDecimal(UnitUtils.INSTANCE.getPriceWithUnitInverse((TransformUtil.INSTANCE.isFixedMultiUnit(goodsItem.getIfFixed())) || TransformUtil.INSTANCE.isFixed(goodsItem.getIfFixed()), goodsItem.getCost_price_adjust())));
                productList.add(stockChangeProductParams);
            }
            stockChangeSaveParams.setTdate(SpUtils.getString("sp_tdate"));
            stockChangeSaveParams.setState("0");
            stockChangeSaveParams.setProducts(productList);
            presenter.saveStockChange(stockChangeSaveParams);
        });
        costPriceAdjustDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * 保存成功后更新商品的成本价
     */
    public void returnStockChangeResult(List<StockChangeProductParams> params) {
        for (StockChangeProductParams param : params) {
            for (GoodsItem goodsItem : goodsItems) {
                if (Objects.equals(goodsItem.getProduct_id(), param.getProduct_id())) {
                    goodsItem.setCost_price(param.getCost_price());
                }
            }
        }
    }

    /**
     * 网络请求保存单据
     */
    private void saveOrder() {
        presenter.saveOrder(buildSalesOrder());
    }

    /**
     * 构建开单参数
     */
    private SalesOrderParams buildSalesOrder() {
        SalesOrderParams salesOrderParams = new SalesOrderParams();
        salesOrderParams.setSell_id(sellId);//编号
        salesOrderParams.setState(isOnlineOrder ? "10" : state);
        salesOrderParams.set_online_order(isOnlineOrder ? "1" : "0");
        salesOrderParams.setCustom_id(customer.getCustom_id());//客户id
        salesOrderParams.setWarehouse_id(warehouse.getWarehouse_id());//仓库id

        //如果打板功能是关闭的，需要讲打板id置空
        if (!isModifyOrder && !SystemSettingsUtils.isOpenBoard()) {
            for (GoodsItem goodsItem : goodsItems) {
                goodsItem.setBoard_id(null);
                goodsItem.setBoard_number(null);
            }
        }
        //如果佣金功能被关则上传0
        if (!SalesSettingsUtils.Companion.isOpenCommission()) {
            for (GoodsItem goodsItem : goodsItems) {
                if (goodsItem.isAgent()) {
                    goodsItem.setCustom_commission_unit("0");
                }
            }
        }
        //商品信息
        for (GoodsItem goodsItem : goodsItems) {
            GoodItemParams goodItemParams = new GoodItemParams();
            goodItemParams.init(goodsItem);
            salesOrderParams.getProducts().add(goodItemParams);
        }

        //设置优惠金额
        if (NumberUtils.toDouble(discountPrice) > 0) {
            salesOrderParams.setDiscount_type("1");//优惠类型：1
            salesOrderParams.setDiscount_value(discountPrice);
        } else {
            if (TextUtils.isEmpty(discountPrice)) {
                salesOrderParams.setDiscount_value("");
            } else {
                salesOrderParams.setDiscount_value("0");
            }
        }

        // Boxes are cloned so that dropping empty or zero counts does not change the on-screen
        // boxList.
        ArrayList<PlasticBox> plasticBoxes = CloneObjectUtils.cloneObject(boxList);
        Iterator<PlasticBox> iterator = plasticBoxes.iterator();
        while (iterator.hasNext()) {
            PlasticBox bean = iterator.next();

            if (TextUtils.isEmpty(bean.getCount()) || NumberUtils.toInt(bean.getCount()) == 0) {
                //数量为空 或等于0 则移除此材料
                iterator.remove();
            }
        }
        //塑料箱
        if (!plasticBoxes.isEmpty()) {
            salesOrderParams.setMetarials(plasticBoxes);
        }

        //额外费用 运费啊什么的
        if (!extraChargeList.isEmpty()) {
            for (ExtraCharge extraCharge : extraChargeList) {
                extraCharge.setTdate(SpUtils.getString("sp_tdate"));
            }
            salesOrderParams.setOtherAmount(extraChargeList);
        }

        //如果有拿到取整规则，提交取整参数
        if (salesOrder.getRounding_type() != null && salesOrder.getRounding_method() != null && salesOrder.getPrecision() != null) {
            salesOrderParams.setRounding_type(salesOrder.getRounding_type());
            salesOrderParams.setRounding_method(salesOrder.getRounding_method());
            salesOrderParams.setPrecision(salesOrder.getPrecision());
        }
        //商品总价（不算费用）
        salesOrderParams.setOriginalGoodsTotal(NumberUtils.toString(GoodUtil.getGoodsTotalPrice(goodsItems)));
        //实际应收款
        salesOrderParams.setOriginalTotal(NumberUtils.toString(GoodUtil.getTotalAmount(goodsItems, boxList, extraChargeList)));
        //抹零
        salesOrderParams.setFloor_amount(floorAmount.toString());
        //设置税额
        double mTaxTotal = 0;
        // Tax is summed from every row here, without checking the tax setting.
        for (GoodsItem goodsItem : goodsItems) {
            mTaxTotal = mTaxTotal + NumberUtils.toDouble(goodsItem.getTax_amount());
        }
        salesOrderParams.setTax_amount(NumberUtils.toStringDecimal(mTaxTotal));
        //可结算
        if (isCanModify) {
            //设置销售分成费用
            salesOrderParams.setTotal_service_amount(NumberUtils.toStringDecimal(saleFeeAmount));
            //是否多账户
            if (isMultipleAccount) {
                salesOrderParams.setMoreAccountFlag("1");
                List<SalesOrder.Choose> chooseList = new ArrayList<>();
                for (Account account : account_list) {
                    SalesOrder.Choose choose = new SalesOrder.Choose();
                    choose.setAccountId(account.getAccountId());
                    choose.setPrice(account.getPrice());
                    choose.setService_amount(NumberUtils.toStringDecimal(account.getService_amount()));
                    chooseList.add(choose);
                }

                // Multi-account received is the sum of the split: 30 and 70 send "100".
                double receivedAmount = 0;
                for (SalesOrder.Choose choose : chooseList) {
                    receivedAmount = receivedAmount + NumberUtils.toDouble(choose.getPrice());
                }

                //多账户
                if (!chooseList.isEmpty()) {
                    salesOrderParams.setChooseList(chooseList);
                }

                salesOrderParams.setReceived_amount(NumberUtils.toString(receivedAmount));
            } else {
                //单账户
                salesOrderParams.setMoreAccountFlag("0");//0-单账户

                // Credit sends the account id with an empty received amount; other accounts send
                // the full order total.
                if (account != null) {
                    if ("credit".equals(account.getAccountTypeId())) {
                        //赊账
                        salesOrderParams.setAccount_id(account.getAccountId());
                        salesOrderParams.setReceived_amount("");
                    } else {
                        salesOrderParams.setAccount_id(account.getAccountId());
                        salesOrderParams.setReceived_amount(NumberUtils.toStringDecimal(getOrderTotalAmount(false)));
                    }
                }
            }
        } else {
            salesOrderParams.setReceived_amount("0");
        }

        if (isModifyOrder) {
            salesOrderParams.setIf_can_edit_amount(salesOrder.getIf_can_edit_amount());
        } else {
            salesOrderParams.setIf_can_edit_amount(SalesSettingsUtils.Companion.isSubtotalsModified() ? "1" : "0");
        }
        salesOrderParams.setAgent_other_amount(agentOtherAmountList);
        salesOrderParams.setSell_other_amount(saleExpensesList);
        salesOrderParams.setSell_user_id(sellUserId);


        if (employee != null) {
            //设置配送人员
            salesOrderParams.setDelivery_user_id(employee.getUser_id());
        }

        salesOrderParams.setDelivery_status(selectDeliveryIndex + "");

        salesOrderParams.setTdate(tDate);//更改开单日期

        // Walk-in customer "0" takes the car number from the text field, every other customer from
        // the picker text.
        if ( null!=customer && !TextUtils.isEmpty(customer.getCustom_id()) && customer.getCustom_id().equals("0")) {//散户
            salesOrderParams.setCar_number(etCarNumber.getText().toString());//车牌号
        } else {
            salesOrderParams.setCar_number(tvCarNum.getText().toString());//车牌号

        }
        if (!TextUtils.isEmpty(tv_entrance_no.getText().toString())) {
            salesOrderParams.setEntrance_no(tv_entrance_no.getText().toString());
        }

        salesOrderParams.setNote(etNote.getText().toString());//备注
        if (!uploadImageList.isEmpty()) {
            ArrayList<UploadImageEntity> images = new ArrayList<>();
            for (UploadImageEntity bean : uploadImageList) {
                //filename为空的条空项目去掉
                if (!TextUtils.isEmpty(bean.getFilename())) {
                    images.add(bean);
                }
            }
            //上传图片
            salesOrderParams.setVoucher_img_url(images);
        } else {
            salesOrderParams.setVoucher_img_url(new ArrayList<>());
        }


        if (SalesSettingsUtils.Companion.isGoodsFifo()) {
            //打开状态
            salesOrderParams.set_fifo("1");
        } else {
            salesOrderParams.set_fifo("0");
        }

        if (SalesSettingsUtils.Companion.isBatchFifo()) {
            salesOrderParams.set_batch_fifo("1");
        } else {
            salesOrderParams.set_batch_fifo("0");
        }

        salesOrderParams.setPay_type("9");

        //生成修改日志
        //如果是准备单或者是做单进来的修改单子
        if (isModifyOrder || orderPrepare.equals(salesOrder.getState())) {
            StringBuilder modifyLog = new StringBuilder();
            //生成修改日志任务
            List<String> delGoodStr = new ArrayList<>();//删除的商品

            List<String> addGoodStr = new ArrayList<>();//新增的商品
            List<GoodsItem> changeGoodList = new ArrayList<>();//修改的商品

            //生成删除商品日志
            for (GoodsItem goodsItem1 : salesOrder.getProducts()) {
                boolean isDelFlag = false;
                for (GoodsItem goodsItem2 : goodsItems) {
                    if (!TextUtils.isEmpty(goodsItem2.getId())) {
                        // Loaded products must have ids; requireNonNull throws otherwise.
                        if (Objects.requireNonNull(goodsItem1.getId()).equals(goodsItem2.getId())) {
                            isDelFlag = true;
                            break;
                        }
                    }
                }
                if (!isDelFlag) {
                    delGoodStr.add(goodsItem1.getName());
                }
            }
            //删除的商品加入道日志
            if (!delGoodStr.isEmpty()) {
                // Names are wrapped and joined: deleting A and B gives "删除商品【A】，【B】;".
                modifyLog.append("删除商品");
                for (int i = 0; i < delGoodStr.size(); i++) {
                    modifyLog.append(String.format("【%s】", delGoodStr.get(i)));
                    if (i != delGoodStr.size() - 1) {
                        modifyLog.append("，");
                    } else {
                        modifyLog.append(";");
                    }
                }
            }

            //将新增的商品和修改的商品区分开
            for (GoodsItem goodsItem : goodsItems) {
                //如果id为空，则认为是新增商品
                if (TextUtils.isEmpty(goodsItem.getId())) {
                    addGoodStr.add(goodsItem.getName());
                } else {
                    changeGoodList.add(goodsItem);
                }
            }

            //新增商品加入到日志里面
            if (!addGoodStr.isEmpty()) {
                modifyLog.append("新增商品");
                for (int i = 0; i < addGoodStr.size(); i++) {
                    modifyLog.append(String.format("【%s】", addGoodStr.get(i)));
                    if (i != addGoodStr.size() - 1) {
                        modifyLog.append("，");
                    } else {
                        modifyLog.append(";");
                    }
                }
            }

            //生成修改的商品日志
            if (!changeGoodList.isEmpty()) {
                List<String> modifyStr = new ArrayList<>();
                //遍历
                for (GoodsItem currentGood : changeGoodList) {
                    for (GoodsItem originalGood : salesOrder.getProducts()) {
                        StringBuilder modifyGoodItem = new StringBuilder();
                        //判断id相等，则是这个商品
                        if (Objects.requireNonNull(currentGood.getId()).equals(originalGood.getId())) {
                            String price = "";//原始单价
                            String unit = "件";//数量单位
                            String jUnit = "件";//单价单位
                            if (TransformUtil.INSTANCE.isFixedMultiUnit(currentGood.getIfFixed())) {
                                price = originalGood.getBefore_price();
                                if (currentGood.getUnit_list().size() > 0 && !TextUtils.isEmpty(currentGood.getUnit_name())) {
                                    unit = currentGood.getUnit_name();
                                }
                                jUnit = unit;
                            } else if (TransformUtil.INSTANCE.isFixed(currentGood.getIfFixed())) {
                                price = UnitUtils.INSTANCE.getPriceWithUnit(true, originalGood.getBefore_price());
                                unit = currentGood.getPackage_unit_name();
                                jUnit = unit;
                            } else if (TransformUtil.INSTANCE.isBulk(currentGood.getIfFixed())) {
                                //非定量
                                price = UnitUtils.INSTANCE.getPriceWithUnit(false, originalGood.getBefore_price());
                                jUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                            } else {
                                //计重
                                price = UnitUtils.INSTANCE.getPriceWithUnit(false, originalGood.getBefore_price());
                                unit = currentGood.getPackage_unit_name();
                                jUnit = SystemSettingsUtils.INSTANCE.getWeightUnit();
                            }

                            //判断数量
                            if ("1".equals(currentGood.isPackageChange())) {
                                //如果是编辑过数量
                                if (NumberUtils.toDouble(currentGood.getPackageValue()) != NumberUtils.toDouble(originalGood.getPackageValue())) {
                                    modifyGoodItem.append("数量：");
                                    modifyGoodItem.append(String.format("%s%s", NumberUtils.toStringDecimal(originalGood.getPackageValue()), unit));
                                }
                            }

                            //判断重量
                            if ("1".equals(currentGood.isWeightChange())) {
                                //如果是编辑过重量
                                if (NumberUtils.toDouble(currentGood.getWeight()) != NumberUtils.toDouble(originalGood.getWeight())) {
                                    if (!TextUtils.isEmpty(modifyGoodItem)) {
                                        modifyGoodItem.append(",");
                                    }
                                    modifyGoodItem.append("重量：");
                                    modifyGoodItem.append(String.format("%s%s", NumberUtils.toStringDecimal(originalGood.getWeightWithUnit()), SystemSettingsUtils.INSTANCE.getWeightUnit()));
                                }
                            }

                            //判断去皮
                            if ("1".equals(currentGood.isTareChange())) {
                                //如果是编辑过去皮
                                if (NumberUtils.toDouble(currentGood.getTare()) != NumberUtils.toDouble(originalGood.getTare())) {
                                    if (!TextUtils.isEmpty(modifyGoodItem)) {
                                        modifyGoodItem.append(",");
                                    }
                                    modifyGoodItem.append("去皮：");
                                    modifyGoodItem.append(String.format("%s%s", NumberUtils.toStringDecimal(originalGood.getTareWithUnit()), SystemSettingsUtils.INSTANCE.getWeightUnit()));
                                }
                            }

                            //判断价格
                            if ("1".equals(currentGood.isPriceChange())) {
                                //如果是编辑过单价
                                if (NumberUtils.toDouble(currentGood.getBefore_price()) != NumberUtils.toDouble(originalGood.getBefore_price())) {
                                    if (!TextUtils.isEmpty(modifyGoodItem)) {
                                        modifyGoodItem.append(",");
                                    }
                                    modifyGoodItem.append("单价：");
                                    modifyGoodItem.append(String.format("%s元/%s", NumberUtils.toStringDecimal(price), jUnit));
                                }
                            }

                            //判断佣金
                            double commission = 0;
                            if (TransformUtil.INSTANCE.isFixedMultiUnit(currentGood.getIfFixed())) {
                                if (currentGood.getUnit_list().size() > 0 && !TextUtils.isEmpty(currentGood.getUnit_level())) {
                                    if ("1".equals(currentGood.getUnit_level())) {
                                        //修改后的商品的总佣金
                                        commission = GoodUtil.getMultiUnitCommission(currentGood);
                                    }
                                }

                            } else {
                                //修改后的商品的总佣金
                                commission = currentGood.getTotalCommission();
                            }

                            if ("1".equals(currentGood.isCommissionChange())) {
                                //如果是编辑过佣金
                                if (NumberUtils.toDouble(commission) != NumberUtils.toDouble(originalGood.getTotalCommission())) {
                                    if (!TextUtils.isEmpty(modifyGoodItem)) {
                                        modifyGoodItem.append(",");
                                    }
                                    modifyGoodItem.append("佣金：");
                                    modifyGoodItem.append(String.format("%s元佣金", NumberUtils.toStringDecimal(originalGood.getTotalCommission())));
                                }
                            }

                            //判断小计
                            if ("1".equals(currentGood.isAmountChange())) {
                                //如果是编辑过小计
                                if (NumberUtils.toDouble(currentGood.getAmount()) != NumberUtils.toDouble(originalGood.getAmount())) {
                                    if (!TextUtils.isEmpty(modifyGoodItem)) {
                                        modifyGoodItem.append(",");
                                    }
                                    modifyGoodItem.append("小计：");
                                    modifyGoodItem.append(String.format("%s元", NumberUtils.toStringDecimal(originalGood.getAmount())));
                                }
                            }

                            if (!TextUtils.isEmpty(modifyGoodItem)) {
                                modifyStr.add(String.format("修改商品【%s】，原数据：%s;", originalGood.getName(), modifyGoodItem));
                            }
                            break;
                        }
                    }
                }

                if (!modifyStr.isEmpty()) {
                    for (int i = 0; i < modifyStr.size(); i++) {
                        modifyLog.append(modifyStr.get(i));
                    }
                }
            }

            //判断优惠金额
            if (NumberUtils.toDouble(discountPrice) != NumberUtils.toDouble(salesOrder.getDiscount_value())) {
                modifyLog.append(String.format("修改【优惠金额】，原数据：优惠金额：%s;", NumberUtils.toStringDecimal(salesOrder.getDiscount_value())));
            }

            //判断抹零金额
            if (NumberUtils.toDouble(floorAmount) != NumberUtils.toDouble(salesOrder.getFloor_amount())) {
                modifyLog.append(String.format("修改【抹零】，原数据：抹零：%s;", NumberUtils.toStringDecimal(salesOrder.getFloor_amount())));
            }

            //判断结算账户
            boolean isDifAccount = false;
            // Two multi-account splits match only if every original entry finds an edited entry
            // with the same id and price and the lists have equal length. Two single accounts are
            // compared by id, and a mode change always counts as different. Example: original
            // {1:50, 2:50} against edited {1:50, 2:40} differs.
            if ("1".equals(salesOrder.getMoreAccountFlag()) && isMultipleAccount) {
                //匹配两个列表
                boolean isMatchAccountPrice = false;
                for (SalesOrder.Choose choose : accountList) {
                    for (Account account : account_list) {
                        if (Objects.requireNonNull(choose.getAccountId()).equals(account.getAccountId()) && NumberUtils.toDouble(choose.getPrice()) == NumberUtils.toDouble(account.getPrice())) {
                            isMatchAccountPrice = true;
                            break;
                        }
                        isMatchAccountPrice = false;
                    }
                    if (!isMatchAccountPrice) {
                        break;
                    }
                }

                if (!isMatchAccountPrice || account_list.size() != accountList.size()) {
                    isDifAccount = true;
                }
            } else if (!"1".equals(salesOrder.getMoreAccountFlag()) && !isMultipleAccount) {
                if (!Objects.requireNonNull(account.getAccountId()).equals(salesOrder.getAccount_id())) {
                    isDifAccount = true;
                }
            } else {
                isDifAccount = true;
            }

            if (isDifAccount) {
                modifyLog.append("修改【结算账户】，原数据：");
                //原数据只有单账户
                if (accountList.isEmpty()) {
                    modifyLog.append("0".equals(salesOrder.getAccount_id()) ? "赊账" : salesOrder.getAccount_name());
                } else {
                    //原数据是多账户
                    for (int i = 0; i < accountList.size(); i++) {
                        modifyLog.append(accountList.get(i).getAccount_name());
                        modifyLog.append(NumberUtils.toStringDecimal(accountList.get(i).getPrice()));
                        if (i != accountList.size() - 1) {
                            modifyLog.append("，");
                        } else {
                            modifyLog.append(";");
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(modifyLog)) {
                //生成了修改日志，上传修改日志给后台
                salesOrderParams.setModify_order_content(modifyLog.toString());
            }
        }

        return salesOrderParams;
    }


    /**
     * Presenter callback after saving. The screen is reloaded, and a scan-pay save whose result is
     * in prepare state opens scan pay for its total, passing whether the screen was a draft.
     */
    public void showSaleOrderDialog(boolean isScanPay, SalesOrder order) {
        onLoad();
        if (isScanPay && orderPrepare.equals(order.getState())) {
            ScanPayActivity.Companion.start(this, order.getSell_id(), NumberUtils.toStringDecimal(order.getTotal_amount()), 1, orderDraft.equals(salesStatus));
        }
    }

    private void requestModify() {
        presenter.requestModify(buildSalesOrder());
    }

    /**
     * Shows credit limit, owed balance and payment days, each only when present; the container is
     * visible when at least one is shown.
     */
    private void getCustomCreditData() {
        CustomerService.getCustomCreditData(customer.getCustom_id())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(new HttpObserver<CustomerCreditEntity>() {

                    @Override
                    protected void onSucceed(CustomerCreditEntity data) throws Exception {

                        boolean needShow = false;
                        if (!TextUtils.isEmpty(data.getRisk_amount())) {
                            tv_credit.setText("信用额度：¥" + data.getRisk_amount());
                            tv_credit.setVisibility(View.VISIBLE);
                            needShow = true;
                        } else {
                            tv_credit.setVisibility(View.GONE);
                        }
                        //欠款余额
                        if (!TextUtils.isEmpty(data.getOwed_amount())) {
                            tv_balance.setText("欠款余额：¥" + data.getOwed_amount());
                            tv_balance.setVisibility(View.VISIBLE);
                            needShow = true;
                        } else {
                            tv_balance.setVisibility(View.GONE);
                        }
                        //账期
                        if (!TextUtils.isEmpty(data.getPayment_days())) {
                            tv_payment_days.setText("账期：¥" + data.getPayment_days());
                            tv_payment_days.setVisibility(View.VISIBLE);
                            needShow = true;
                        } else {
                            tv_payment_days.setVisibility(View.GONE);
                        }

                        if (needShow) {
                            cl_credit.setVisibility(View.VISIBLE);
                        } else {
                            cl_credit.setVisibility(View.GONE);
                        }


                    }

                    @Override
                    protected android.content.Context showProgressDialog() {
                        return SalesDetailActivity.this;
                    }
                });
    }


    /**
     * Each branch handles the result of one launched screen or system prompt.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new customer clears the car number and re-picks its input field. Credit data loads
        // only for drafts with a non-walk-in customer.
        if (requestCode == Constant.REQUEST_CODE_CUSTOMER && data != null) {
            customer = (Customer) data.getSerializableExtra("intent_customer");
            tvCustomerName.setText(customer.getName());
            tvCarNum.setText(null);
            freshCarCodeVisibility();
            if (customer == null || "0".equals(customer.getCustom_id()) || !salesStatus.equals(orderDraft)) {
                cl_credit.setVisibility(View.GONE);
            } else {
                if (orderDraft.equals(salesStatus)) {
                    getCustomCreditData();
                }
            }
        } else if (requestCode == Constant.REQUEST_CODE_WAREHOUSE && data != null) {
            // Changing the warehouse clears all rows; picking the same warehouse changes nothing.
            Warehouse newWarehouse = (Warehouse) data.getSerializableExtra("intent_warehouse");

            if (!newWarehouse.getWarehouse_id().equals(warehouse.getWarehouse_id())) {
                warehouse = newWarehouse;
                tvWarehouseName.setText(warehouse.getName());
                goodsItems.clear();
                UIRefresh();
            }
        } else if (requestCode == Constant.REQUEST_CODE_GOODS_LIST && resultCode == Activity.RESULT_OK) {
            isEditBox = true;
            String jsonStr = JsonCacheUtils.INSTANCE.loadJsonFromCache(this, "productList.json");
            List<GoodsItem> goodsItemList = JsonUtils.parseList(jsonStr, GoodsItem.class);
            for (int i = 0; i < goodsItems.size(); i++) {
                removeProductBox(i);
            }
            goodsItems.clear();
            if (goodsItemList != null) {
                for (GoodsItem item : goodsItemList) {
                    item.setBefore_price(item.getPrice());
                }
                goodsItems.addAll(goodsItemList);
            }
            JsonCacheUtils.INSTANCE.deleteJsonFromCache(this, "productList.json");

            for (int i = 0; i < goodsItems.size(); i++) {
                addProductBox(i);
            }
            UIRefresh();
        } else if (requestCode == Constant.REQUEST_CODE_EMPLOYEE_LIST && data != null) {
            employee = (Employee) data.getSerializableExtra("employee");
            tvDeliveryMan.setText(employee.getName());
        } else if (requestCode == Constant.REQUEST_PLASTIC_BASKET) {
            if (isOpenPlasticBox) {
                for (int i = 0; i < goodsItems.size(); i++) {
                    removeProductBox(i);
                }
                presenter.getBoxList();
            }
        } else if (requestCode == Constant.REQUEST_SALES_RETURN_ORDER || requestCode == Constant.REQUEST_CODE_SETTLEMENT_PRICE_LIST) {
            action = null;
            onLoad();
        } else if (requestCode == Constant.REQUEST_CONNECT_DEVICE) {
            // 连接设备的结果无需处理
        } else if (requestCode == Constant.REQUEST_ENABLE_BT) {//打开蓝牙后，检查打印机连接
            if (resultCode == RESULT_OK) {
                judgementConnection();
            } else {
                ToastUtils.showShort(R.string.open_bt_faile);
            }
        } else if (requestCode == Constant.REQUEST_SETTING_PRINTER) {
            if (data != null && data.getBooleanExtra("intent_printer_connecting", false)) {
                getPrintSet();
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> obtainMultipleResult = PictureSelector.obtainSelectorList(data);
            if (!obtainMultipleResult.isEmpty()) {
                selectImage.clear();
                selectImage.addAll(obtainMultipleResult);
                uploadImageData(0);
            }
        } else if (requestCode == Constant.REQUEST_CODE_FOR_BOARD_LIST && data != null) {
            String BoardId = data.getStringExtra("BoardId");
            String BoardNumber = data.getStringExtra("BoardNumber");
            GoodsItem goodsItem = salesDetailAdapter.getItem(initPosition);
            if (TransformUtil.INSTANCE.isFixedMultiUnit(goodsItem.getIfFixed())) {
                keyBoardHelperMultiUnit.setBoardId(BoardId, BoardNumber);
            } else if (TransformUtil.INSTANCE.isCalibration(goodsItem.getIfFixed()) && "2".equals(SystemSettingsUtils.getSellTemplateId())) {
                keyboardHelperSaleCustomized.setBoardId(BoardId, BoardNumber);
            } else {
                keyboardHelper_sale_new.setBoardId(BoardId, BoardNumber);
            }
        } else if (requestCode == Constant.REQUEST_CODE_FOR_SCAN_PAY && resultCode == Activity.RESULT_OK && data != null) {
            boolean paySuccess = data.getBooleanExtra("paySuccess", false);
            if (paySuccess) {
                onLoad();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_SCAN_REQUEST_CODE && data != null) {
            try {
                String result = data.getStringExtra("result");
                JSONObject jsonObject = new JSONObject(result);
                String carCode = jsonObject.getString("code");
                tv_entrance_no.setText(carCode);
            } catch (Exception e) {
                ToastUtils.show("未能识别到车次码");
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_CODE_FOR_AGENT_EXTRA && data != null) {
            ArrayList<AgentChargeFee> datas = (ArrayList<AgentChargeFee>) data.getSerializableExtra("datas");
            agentOtherAmountList.clear();
            agentOtherAmountList.addAll(datas);
            calculateAgent();
        } else if (requestCode == Constant.REQUEST_CODE_SALES_EXPENSES && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<AgentChargeFee> saleExpenses = (ArrayList<AgentChargeFee>) data.getSerializableExtra("saleExpenses");
            saleExpensesList.clear();
            saleExpensesList.addAll(saleExpenses);

            calculateSaleExpenses();
        }
    }


    /**
     * Sums the amounts and shows nothing when the sum is zero: 12.5 and 7.5 show "¥20".
     */
    private void calculateAgent() {
        double agentDouble = 0;
        for (int i = 0; i < agentOtherAmountList.size(); i++) {
            agentDouble += NumberUtils.toDouble(agentOtherAmountList.get(i).getAmount());
        }
        if (agentDouble == 0) {
            tv_agent_extra_amount.setText(null);
        } else {
            tv_agent_extra_amount.setText("¥" + NumberUtils.toStringDecimal(agentDouble));
        }
    }


    private void calculateSaleExpenses() {
        double agentDouble = 0;
        for (int i = 0; i < saleExpensesList.size(); i++) {
            agentDouble += NumberUtils.toDouble(saleExpensesList.get(i).getAmount());
        }
        if (agentDouble == 0) {
            tv_sales_expenses_amount.setText(null);
        } else {
            tv_sales_expenses_amount.setText("¥" + NumberUtils.toStringDecimal(agentDouble));
        }
    }

    private boolean isAmountPopVisible() {
        return rlAmountPop.getVisibility() == View.VISIBLE;
    }

    /**
     * Colors only the count within the label, found by matching its text.
     */
    private void setPrintText() {
        int redColor = Color.parseColor("#2f2f2f");
        tvPrintNum.setText(SpanUtil.setTextColorSpanToTag(redColor,
                String.format("打印次数: %s", printNum),
                printNum + ""));
    }


    /**
     * Starts and binds the Sunmi printer service by package and action name. iWoyouService stays
     * null until connected, and the Sunmi print path (printType 0) sends data through it.
     */
    private void initSunMi() {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                iWoyouService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                iWoyouService = IWoyouService.Stub.asInterface(service);
            }
        };
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Handles both the ButterKnife-bound ids and views wired with setOnClickListener. The detail
     * panel blocks most actions while it is open.
     */
    @Override
    @OnClick({2131364226, 2131362527, 2131362505, 2131362573, 2131362497, 2131361950, 2131362288, 2131363817})
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the customer picker only when the order is editable or being modified.
            case 2131362554:
                if (!isModifyOrder && !isCanChange) return;
                CustomerListActivity.Companion.start(this, true, warehouse.getWarehouse_id());
                break;
            // Discount keyboard based on the goods total without commission. Confirming stores the
            // text and recomputes the totals.
            case 2131363789:
                KeyBoardHelperDiscountPrice keyBoardHelper = new KeyBoardHelperDiscountPrice();
                keyBoardHelper.createDialog(this, precisionType, GoodUtil.getGoodsTotalPriceNoCommission(true, goodsItems), discountPrice)
                        .setOnClickListener(s -> {
                            discountPrice = s;
                            tvDiscountsPrice.setText(String.format("-¥ %s", discountPrice));
                            count();
                        });
                keyBoardHelper.show();
                break;
            // Editable orders with advance charges on fetch payment types for editing; otherwise
            // the read-only charge panel opens.
            case 2131362505:
                if (isAmountPopVisible()) {
                    return;
                }
                if ((isCanChange || isModifyOrder) && isOpenExtraCharge) {
                    presenter.getPaymentTypeList();

                } else {
                    showAmountPop(1);
                }
                break;
            // Editable orders with boxes on reconcile once and open the box keyboard; otherwise
            // the read-only box panel opens.
            case 2131362527:
                if (isAmountPopVisible()) {
                    return;
                }
                if ((isCanChange || isModifyOrder) && isOpenPlasticBox) {
                    if (!isEditBox) {
                        comparePlasticBox();
                        UIRefresh();
                        isEditBox = true;
                    }
                    showBoxDialog();

                } else {
                    showAmountPop(0);
                }
                break;
            case R.id.ll_floor:
                if (isAmountPopVisible()) {
                    return;
                }
                if (isCanChange || isModifyOrder) {
                    if (isOpenFloorAmount) {
                        // The floor keyboard receives the order total without the floor amount and
                        // the current floor text.
                        KeyBoardHelper_Floor_Amount keyBoardHelper_floor_fmount = new KeyBoardHelper_Floor_Amount();
                        keyBoardHelper_floor_fmount.createDialog(this)
                                .setOnClickListener((s1, s2) -> {
                                    floorAmount = NumberUtils.toDouble(s1);
                                    tvFloorAmount.setText(s1);
                                    count();
                                })
                                .setGoodAttr(NumberUtils.toStringDecimal(getOrderTotalAmount(true)), tvFloorAmount.getText().toString())
                                .show();
                    }
                }
                break;
            case R.id.ll_delivery_man:
                if (!isCanChange && !isModifyOrder) return;
                EmployeeListActivity.Companion.start(this, SpUtils.getString("sp_shop_id"));
                break;
            // The warehouse can only be changed on drafts.
            case 2131362717:
                if (!salesStatus.equals(orderDraft)) return;
                WarehouseListActivity.Companion.startFilterWarehouse(this);
                break;
            case R.id.ll_delivery_status:
                if (salesStatus.equals(orderDraft) || salesStatus.equals(orderPrepare) || isModifyOrder) {
                    showDeliveryDialog();
                }
                break;
            case 2131362391:
            case R.id.v_new_function:
                SalesMenuSelectPop moreMenuPop = new SalesMenuSelectPop(this);
                // Menu choices: 0 starts a new order and closes; 1 copies the order without its
                // signature and with prices reset into salesOrder.json for the order screen, then
                // closes; 2 prints; 3 opens DuomaiMainActivity.
                moreMenuPop.setOnClickListener(type -> {
                    switch (type) {
                        case 0:
                            GoodsListActivityNew.Companion.startActivity(this);
                            finish();
                            break;
                        case 1:
                            if (salesOrder != null) {
                                salesOrder.setSign_image_url(null);
                                for (GoodsItem item : salesOrder.getProducts()) {
                                    item.setPrice(item.getBefore_price());
                                }
                                JsonCacheUtils.INSTANCE.saveJsonToCache(this, "salesOrder.json", JsonUtils.toJson(salesOrder));
                                SalesOrderActivityNew.Companion.startActivity(this, "copy");
                            }
                            finish();
                            break;
                        case 2:
                            getPrintSet();
                            break;
                        case 3:
                            if (!TextUtils.isEmpty(sellId)) {
                                Intent intent = new Intent(this, DuomaiMainActivity.class);
                                startActivity(intent);
                            }
                            break;
                    }
                });
                moreMenuPop.show(viewToolbar);
                break;
            case 2131364083:
                // Needs the loaded rounding data. The current rows are cached to productList.json
                // for the goods screen, whose result branch reads that cache back.
                if (salesOrder == null || salesOrder.getRounding_type() == null) return;
                JsonCacheUtils.INSTANCE.saveJsonToCache(this, "productList.json", JsonUtils.toJson(goodsItems));
                GoodsListActivityNew.Companion.startActivity(this, warehouse.getWarehouse_id(), salesOrder.getRounding_type(),
                        salesOrder.getRounding_method(), salesOrder.getPrecision(), customer.getCustom_id());

                break;
            case R.id.ll_car_num:
                // Walk-in customer "0" types the car number directly, so no list is fetched.
                if (!TextUtils.isEmpty(customer.getCustom_id())) {
                    if (customer.getCustom_id().equals("0")) {
                        return;
                    }
                }
                if (isCanChange || isModifyOrder) {
                    presenter.getCarCodeList(customer.getCustom_id());
                }
                break;
            // Ignored while the panel is open, before the shop is opened for business, or when the
            // order has no actions. Modify mode sets the submit state to "0" and saves the
            // modification after validation.
            case R.id.btn_operate:
                if (isAmountPopVisible()) {
                    return;
                }
                if (!SpUtils.getBoolean("sp_working", false)) {
                    ToastUtils.show("门店尚未营业，请到柜台进行开档！");
                    return;
                }
                if (salesOrder == null || salesOrder.getActions().isEmpty()) return;
                if (isModifyOrder) {
                    state = orderDefault;
                    if (checkData()) {
                        requestModify();
                    }
                    break;
                }
                SaleOperatePop operatePop = new SaleOperatePop(this);
                // "ONLINE_PAY" is removed and re-added on each tap. Editable orders add the save
                // action "0" and offer online pay when the submit state is "0" and the total is
                // not negative. Other orders offer it when money is owed, received equals total
                // received, the order is not online and the total is not negative.
                if (!salesOrder.getActions().isEmpty()) {
                    salesOrder.getActions().remove("ONLINE_PAY");
                }
                if (isCanChange) {
                    salesOrder.getActions().add(orderDefault);
                    if ("0".equals(state)) {
                        if (getOrderTotalAmount(false) >= 0) {
                            salesOrder.getActions().add("ONLINE_PAY");
                        }
                    }
                } else {
                    if (NumberUtils.toDouble(salesOrder.getAmount_owed()) != 0) {
                        if (NumberUtils.toDouble(salesOrder.getReceived_amount()) == NumberUtils.toDouble(salesOrder.getTotal_received_amount())
                                && !"1".equals(salesOrder.is_online_order())
                                && getOrderTotalAmount(false) >= 0) {

                            salesOrder.getActions().add("ONLINE_PAY");
                        }
                    }
                }
                operatePop.setActions(salesOrder.getActions());
                operatePop.show(llBottom);
                // Saving and online pay validate first. MODIFY reloads in modify mode, REVOKE and
                // DELETE confirm first, and RETURN opens the return screen for a result. Online
                // pay on a finished order opens scan pay for the owed amount, or the application
                // page when online pay is not opened.
                operatePop.setOnClickListener(s -> {
                    isOnlineOrder = "ONLINE_PAY".equals(s);
                    if (s.equals(orderDefault)) {
                        if (checkData()) {
                            saveOrder();
                        }
                    } else if (s.equals("MODIFY")) {
                        action = null;
                        isModifyOrder = true;
                        onLoad();
                    } else if (s.equals("REVOKE")) {
                        showOperateDialog(1);
                    } else if (s.equals("DELETE")) {
                        showOperateDialog(2);
                    } else if (s.equals("RETURN")) {
                        Intent intent = new Intent(this, SalesReturnOrderActivity.class);
                        intent.putExtra("object_sales_order", salesOrder);
                        startActivityForResult(intent, Constant.REQUEST_SALES_RETURN_ORDER);
                    } else if ("ONLINE_PAY".equals(s)) {
                        if (orderDefault.equals(salesStatus)) {
                            if ("1".equals(SpUtils.getString("sp_open_online_pay"))) {
                                ScanPayActivity.Companion.start(this, sellId, salesOrder.getOwed_amount(), 0, false);
                            } else {
                                ScanPayApplyActivity.Companion.start(this, R.style.AppTheme, Constant.ONLINE_PAY_APPLY_INTRODUCE_URL,
                                        HttpUtils.INSTANCE.getHeadParams(), "扫码收银");
                            }
                        } else {
                            if (checkData())
                                saveOrder();
                        }
                    }
                });
                break;
            case 2131364226:
                if (TextUtils.isEmpty(sellId)) return;
                showShareTypeDialog();
                break;
            case R.id.tv_settlement_price:
                SettlementPriceListActivity.Companion.start(this, salesOrder.getSell_id(),
                        GoodUtil.getGoodsAgentList(goodsItems));
                break;
            case R.id.iv_print:
                getPrintSet();
                break;
            case R.id.view_send_msg:
                if (!"1".equals(salesOrder.getSend_msg())) {
                    presenter.sendSignMessage(salesOrder, 2);
                }
                break;
            case R.id.tv_return_history:
                SalesReturnOrderListActivity.Companion.start(this, salesOrder.getSell_id());
                break;
            case R.id.img_entrance_no_scan:
                Intent intent = new Intent(this, ProductCodeScanActivity.class);
                startActivityForResult(intent, Constant.REQUEST_SCAN_REQUEST_CODE);
                break;
            // Read-only orders open the account panel unless there are no accounts and no prepaid
            // use; editable ones fetch the account list once per open.
            case 2131362497:
                if (isAmountPopVisible()) {
                    return;
                }
                if (ClickUtils.isFastDoubleClick(v.getId())) return;
                if (!isModifyOrder && !isCanChange) {
                    if (accountList.isEmpty()
                            && NumberUtils.toDouble(salesOrder.getTotal_prepare_used_amount()) == 0.0) {
                        return;
                    }
                    showAmountPop(2);
                    break;
                }
                if (!isRequestAccount) {
                    isRequestAccount = true;
                    presenter.getAccountList();
                }
                break;
            // Overrides the fee and updates only the fee and received texts. The value holds until
            // the next count call, which recalculates it for editable orders.
            case 2131362288:
                ModifyFeeDialog dialog = ModifyFeeDialog.Companion.newInstance(saleFeeAmount + "");
                dialog.setOnClickListener(result -> {
                    saleFeeAmount = NumberUtils.toDouble(result);
                    tvSaleFeeAmount.setText("手续费：¥"+NumberUtils.toStringDecimal(saleFeeAmount));
                    tvAccountReceivedAmount.setText(NumberUtils.toStringDecimal(getReceivedAmount()+saleFeeAmount));
                });
                dialog.show(getSupportFragmentManager(), "fee");
                break;
            case 2131363817:
                new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("合计金额=实收金额+手续费")
                        .positiveText("确定")
                        .show();
                break;
            case 2131362341:
                finish();
                break;
        }
    }

    /**
     * Printer types "D" and "E" print through the cloud printer, or open printer settings when no
     * cloud printer id is stored. cloudPrintFlag drops taps while a request runs, and the count is
     * raised before the request. Every other type asks the presenter for print settings.
     */
    private void getPrintSet() {
        if ("D".equals(SpUtils.getString("sp_printer_type"))) {
            if (TextUtils.isEmpty(SpUtils.getString("sp_cloud_printer_id"))) {
                SettingsPrinterActivity.Companion.startActivity(this, Constant.REQUEST_SETTING_PRINTER);
            } else {
                if(cloudPrintFlag) return;
                printNum = printNum+1;
                setPrintText();
                cloudPrintFlag = true;
                PrintService.INSTANCE.sellDsPrint(sellId, SpUtils.getString("sp_cloud_printer_id"))
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(new HttpObserver<Object>() {

                            @Override
                            protected void onSucceed(Object result) throws Exception {
                            }

                            @Override
                            protected void onFinish() {
                                cloudPrintFlag = false;
                            }
                        });
            }
        } else if ("E".equals(SpUtils.getString("sp_printer_type"))) {
            if (TextUtils.isEmpty(SpUtils.getString("sp_cloud_printer_id"))) {
                SettingsPrinterActivity.Companion.startActivity(this, Constant.REQUEST_SETTING_PRINTER);
            } else {
                if(cloudPrintFlag) return;
                printNum = printNum+1;
                setPrintText();
                cloudPrintFlag = true;
                PrintService.INSTANCE.sellXpPrint(sellId, SpUtils.getString("sp_cloud_printer_id"))
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(new HttpObserver<Object>() {

                            @Override
                            protected void onSucceed(Object result) throws Exception {
                            }

                            @Override
                            protected void onFinish() {
                                cloudPrintFlag = false;
                            }
                        });
            }
        } else {
            presenter.getSellPrintSet(sellId);
        }
    }

    /**
     * Presenter callback with print settings. When the print type is "2", the level column flag is
     * read from table index 4 if hand-print setting is "1", otherwise from table 0, defaulting to
     * shown. At least five tables are required, otherwise nothing prints. Other print types go to
     * the Bluetooth or Sunmi path.
     */
    public void returnPrintSetting(SaleOrderPrintSettingAllEntity result) {
        if (result != null) {
            printSettingEntities.clear();
            printSettingEntities.addAll(result.getList());
            printSet = result.getPrint_set();
            printTemplateId = result.getSell_print_template_id();
            if ("2".equals(SpUtils.getString("sp_print_type"))) {
                if (printSet != null && printSettingEntities.size() >= 5) {
                    String showLevel = "1";
                    if ("1".equals(printSet.getHand_print_set()) && printSettingEntities.get(4).getDetail() != null) {
                        //取第 5 个表中等级的 ShowState
                        for (SaleOrderPrintSettingEntity.DetailBean detailBean : printSettingEntities.get(4).getDetail()) {
                            if (detailBean.getSet_field_name().equals("等级")) {
                                showLevel = detailBean.getShow_state();
                                break;
                            }
                        }
                    } else {
                        if (printSettingEntities.get(0).getDetail() != null) {
                            //取第 1 个表中等级的 ShowState
                            for (SaleOrderPrintSettingEntity.DetailBean detailBean : printSettingEntities.get(0).getDetail()) {
                                if (detailBean.getSet_field_name().equals("等级")) {
                                    showLevel = detailBean.getShow_state();
                                    break;
                                }
                            }

                        }
                    }
                    printCloudData("1".equals(showLevel));
                }
            } else {
                judgementConnection();
            }
        }
    }

    /**
     * Wraps the label bytes with an empty first argument and an address string built from a fixed
     * prefix plus a timestamp. The result is Base64 encoded and uploaded.
     */
    private void printCloudData(boolean showLevel) {
        byte[] printLabel = YBXPrintfHelper.printfCloudSell(salesOrder, showLevel);
        String deviceAddress = "0 00-00-00-00-00-00 " + ByteHelper.GetTimestamp();
        byte[] newContent = ByteHelper.WrapEPrintContent("".getBytes(), deviceAddress.getBytes(), false, false, printLabel);
        String printData = Base64.encodeToString(newContent, Base64.DEFAULT);
        presenter.uploadCloudPrint(printData);
    }

    /**
     * Sunmi mode prints with type 0. Template "8" is refused for a non-empty printer type other
     * than "B". When Bluetooth is ready, the count rises; type "A" or template "1" uses type 1,
     * while "B" or "F" with another template, and any other printer type, use type 2. Example: "B"
     * with template "3" gives 2.
     */
    private void judgementConnection() {
        //判断打印类型
        if (Constant.SUNMI_MODE) {
            getSalesPrintDetail(0);
            return;
        }
        String type = SpUtils.getString("sp_printer_type");
        if (!TextUtils.isEmpty(type) && !"B".equals(type) && "8".equals(printTemplateId)) {
            ToastUtils.showShort("暂不支持的打印类型");
            return;
        }
        BluetoothAdapter adapter = BluetoothUtil.getBTAdapter();
        BluetoothDevice device = BluetoothUtil.getDevice(adapter);
        if (PrintManyUtil.INSTANCE.checkBluetoothEnable(activity, adapter, device)) {
            printNum = printNum+1;
            setPrintText();

            if ("A".equals(type) || "B".equals(type) || "F".equals(type)) {
                 if ("1".equals(printTemplateId) || !("B".equals(type)) && !("F".equals(type))) {
                    getSalesPrintDetail(1);
                } else {
                    getSalesPrintDetail(2);
                }
            } else {
                getSalesPrintDetail(2);
            }
        }
    }


    @Override
    protected boolean isOpenResumeLoad() {
        return false;
    }

    /**
     * Reads four column flags (batch, vendor, grade, trace code) from table 4 when hand-print
     * setting is "1", otherwise from table 0, each defaulting to "1". Nothing is requested without
     * settings or with fewer than five tables.
     */
    private void getSalesPrintDetail(int printType) {
        if (printSet != null && printSettingEntities.size() >= 5) {
            String isShowBatchNo, isShowVendor, isShowGrade, isShowTraceCode;
            if ("1".equals(printSet.getHand_print_set()) && printSettingEntities.get(4).getDetail() != null) {
                isShowBatchNo = "1";
                isShowVendor = "1";
                isShowGrade = "1";
                isShowTraceCode = "1";
                for (SaleOrderPrintSettingEntity.DetailBean detail : printSettingEntities.get(4).getDetail()) {
                    if (detail.getSet_field_name().equals("批次号")) {//批次号
                        isShowBatchNo = detail.getShow_state();
                    }
                    if (detail.getSet_field_name().equals("货主")) {//货主
                        isShowVendor = detail.getShow_state();
                    }
                    if (detail.getSet_field_name().equals("等级")) {//等级
                        isShowGrade = detail.getShow_state();
                    }
                    if (detail.getSet_field_name().equals("溯源码")) {//溯源码
                        isShowTraceCode = detail.getShow_state();
                    }
                }
            } else {
                if (printSettingEntities.get(0).getDetail() != null) {
                    isShowBatchNo = "1";
                    isShowVendor = "1";
                    isShowGrade = "1";
                    isShowTraceCode = "1";
                    for (SaleOrderPrintSettingEntity.DetailBean detail : printSettingEntities.get(0).getDetail()) {
                        if (detail.getSet_field_name().equals("批次号")) {//批次号
                            isShowBatchNo = detail.getShow_state();
                        }
                        if (detail.getSet_field_name().equals("货主")) {//货主
                            isShowVendor = detail.getShow_state();
                        }
                        if (detail.getSet_field_name().equals("等级")) {//等级
                            isShowGrade = detail.getShow_state();
                        }
                        if (detail.getSet_field_name().equals("溯源码")) {//溯源码
                            isShowTraceCode = detail.getShow_state();
                        }
                    }
                } else {
                    isShowBatchNo = "1";
                    isShowVendor = "1";
                    isShowGrade = "1";
                    isShowTraceCode = "1";
                }
            }
            presenter.getSalesPrintDetail(sellId, printType, printSet.getIs_merge_goods(), isShowBatchNo, isShowVendor, isShowGrade, isShowTraceCode);
        }
    }

    /**
     * Type 2 pushes the flags into every table after the first, when auto-set is "1" and the
     * template is not "7". It then prints on "B"/"F" or "C"/"E" printers. Type 0 sends the bytes
     * to the Sunmi service, and type 1 is not handled here.
     */
    public void returnSalesPrintDetail(SalesOrder bean, int printType,
                                       String auto_set_field, String isShowBatchNo, String isShowVendor, String isShowGrade, String isShowTraceCode) {
        if (printType == 2) {
            if ("1".equals(auto_set_field) && !"7".equals(printTemplateId)) {
                for (int i = 0; i < printSettingEntities.size(); i++) {
                    if (i >= 1) {
                        for (SaleOrderPrintSettingEntity.DetailBean detail : printSettingEntities.get(i).getDetail()) {
                            if (detail.getSet_field_name().equals("批次号")) {//批次号
                                detail.setShow_state(isShowBatchNo);
                            }
                            if (detail.getSet_field_name().equals("货主")) {//货主
                                detail.setShow_state(isShowVendor);
                            }
                            if (detail.getSet_field_name().equals("等级")) {//等级
                                detail.setShow_state(isShowGrade);
                            }
                            if (detail.getSet_field_name().equals("溯源码")) {//溯源码
                                detail.setShow_state(isShowTraceCode);
                            }
                        }
                    }
                }
            }
            String printerType = SpUtils.getString("sp_printer_type");
            if ("B".equals(printerType) || "F".equals(printerType)) {
                PrintManyUtil.INSTANCE.printManyRD(SalesDetailActivity.this, printerType, bean, printSet, printTemplateId, printSettingEntities);
            } else if ("C".equals(printerType) || "E".equals(printerType)) {
                PrintManyUtil.INSTANCE.checkManyOther(SalesDetailActivity.this, bean, printerType, printSet, printTemplateId, printSettingEntities);
            }
        } else if (printType == 0) {
            ArrayList<Byte> bytes = PrintManyUtil.INSTANCE.printManyOther(bean, "E", printSettingEntities);
            new SunmiUtil().sendData(iWoyouService, new ByteHelper().byte_output(bytes));
        }
    }

    /**
     * Keeps the data so event callbacks can print it after connecting. Type "F" and template "1"
     * are refused, and Bluetooth off prompts to enable it first. Only type "A" prints.
     */
    public void returnSalesPrintHTML(String printYMData) {
        this.printYMData = printYMData;
        if ("F".equals(SpUtils.getString("sp_printer_type"))) {
            ToastUtils.show("暂不支持该模板打印");
            return;
        }
        //蓝牙没开打开蓝牙
        if (!btAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, Constant.REQUEST_ENABLE_BT);
            return;
        } else {
            if ("1".equals(printTemplateId)) {
                ToastUtils.show("暂不支持该模板打印");
            } else if ("A".equals(SpUtils.getString("sp_printer_type"))) {
                PrintManyUtil.INSTANCE.printManyYM(activity, printYMData);
            }
        }
    }

    /**
     * Handles printer events with code 2. Depending on the message, it opens printer settings,
     * closes the progress dialog, or prints the stored data unless the template is "1".
     */
    public void onEventMainThread(Event event) {
        if (event.code == 2) {
            if (event.msg == 296) {
                SettingsPrinterActivity.Companion.startActivity(activity, Constant.REQUEST_SETTING_PRINTER);
                progressDialog.dismiss();
            } else if (event.msg == 295) {
                progressDialog.dismiss();
            } else if (event.msg == 291) {
                if ("1".equals(printTemplateId)) {
                    ToastUtils.show("暂不支持该模板打印");
                } else {
                    PrintManyUtil.INSTANCE.printManyYM(this, printYMData);
                }
            } else if (event.msg == 292) {
                ToastUtils.showShort("连接失败,请重新");
                SettingsPrinterActivity.Companion.startActivity(activity, Constant.REQUEST_SETTING_PRINTER);
                progressDialog.dismiss();
            } else if (event.msg == 293) {
                if ("1".equals(printTemplateId)) {
                    ToastUtils.show("暂不支持该模板打印");
                } else {
                    PrintManyUtil.INSTANCE.printManyYM(this, printYMData);
                }
            }
        }
    }

    @Override
    public void printerReadMsgCallback(PrinterInterface printerInterface, byte[] bytes) {
    }

    /**
     * Ignored when no printer type is stored. A state of 1 retries printing on the UI thread; any
     * other state shows a failure toast.
     */
    @Override
    public void printerObserverCallback(final PrinterInterface printerInterface, int i) {
        if (TextUtils.isEmpty(SpUtils.getString("sp_printer_type"))) {
            return;
        }
        runOnUiThread(() -> {
            if (i == 1) {
                ToastUtils.showShort("连接成功！");
                judgementConnection();
            } else {
                ToastUtils.showShort("连接失败");
            }
        });
    }


    @Override
    protected void onStop() {
        super.onStop();
        //停止监听打印机状态
        PrinterObserverManager.getInstance().remove(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //监听打印机状态
        PrinterObserverManager.getInstance().add(this);
    }

    /**
     * Unregisters the event bus and receiver before super.onDestroy, then unbinds the Sunmi
     * service and the ButterKnife views.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mReceiver);

        PrinterObserverManager.getInstance().clear();

        super.onDestroy();
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        unbinder.unbind();
    }

    @Override
    protected int onCreateContentResId() {
        return R.layout.activity_sales_detail;
    }
}
