package cn.solsarex.android.saas.sales_only.ui.module.order;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.JsonUtils;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity;
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.service.PrintService;
import cn.solsarex.android.saas.sales_only.ui.module.common.EmployeeListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity;
import cn.solsarex.android.saas.sales_only.ui.module.duomai.DuomaiMainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.duomai.ScanActivity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayApplyActivity;
import cn.solsarex.android.saas.sales_only.ui.module.order.good.GoodsListActivityNew;
import cn.solsarex.android.saas.sales_only.ui.module.printf.SettingsPrinterActivity;
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnOrderActivity;
import cn.solsarex.android.saas.sales_only.ui.module.returnx.SalesReturnOrderListActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.ModifyFeeDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SaleOperatePop;
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesMenuSelectPop;
import cn.solsarex.android.saas.sales_only.util.ClickUtils;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;
import cn.solsarex.android.saas.sales_only.util.HttpUtils;
import cn.solsarex.android.saas.sales_only.util.JsonCacheUtils;
import cn.solsarex.android.saas.sales_only.util.YBXPrintfHelper;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelperDiscountPrice;
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyBoardHelper_Floor_Amount;
import cn.solsarex.android.saas.sales_only.util.printer.BluetoothUtil;
import cn.solsarex.android.saas.sales_only.util.printer.ByteHelper;
import cn.solsarex.android.saas.sales_only.util.printer.PrintManyUtil;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rt.printerlibrary.observer.PrinterObserver;
import java.util.ArrayList;
import java.util.List;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Order detail screen: shows a sales order, lets it be edited while allowed (isCanChange or
 * isModifyOrder), and routes printing to a cloud printer, the SunMi built-in printer or a
 * Bluetooth printer depending on stored settings.
 */
public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {
    private View viewToolbar;
    private IWoyouService iWoyouService;
    private SalesOrder salesOrder;
    private ServiceConnection serviceConnection;
    @BindView(2131362525)
    LinearLayout llBottom;
    int precisionType;
    private SaleOrderPrintSettingAllEntity.PrintSetBean printSet;
    public String printTemplateId;
    private String action;
    private String discountPrice;
    private boolean isModifyOrder;
    private int printNum;
    private String sellId;
    @BindView(2131363530)
    TextView tvAccountReceivedAmount;
    private TextView tvDiscountsPrice;
    @BindView(2131363821)
    TextView tvFloorAmount;
    @BindView(2131364148)
    TextView tvSaleFeeAmount;
    private ArrayList<GoodsItem> goodsItems;
    private String state;
    private String salesStatus;
    private Customer customer;
    private Warehouse warehouse;
    private boolean isOpenExtraCharge;
    private boolean isEditBox;
    private boolean isOpenPlasticBox;
    private List<SalesOrder.Choose> accountList;
    private Double floorAmount;
    private boolean isOpenFloorAmount;
    private double saleFeeAmount;
    private Boolean isRequestAccount;
    private SalesDetailPresenter presenter;
    private List<SaleOrderPrintSettingEntity> printSettingEntities;
    private String orderDefault;
    private String orderPrepare;
    private String orderDraft;
    private boolean isCanChange;
    private boolean isOnlineOrder;
    private boolean cloudPrintFlag;

    /**
     * Binds the SunMi printer service by explicit package and action; iWoyouService stays null
     * until onServiceConnected runs and goes back to null on disconnect, so callers must check it
     * before printing.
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
        // The service is started as well as bound, so it keeps running after this activity
        // unbinds.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    @OnClick({2131364226, 2131362527, 2131362505, 2131362573, 2131362497, 2131361950, 2131362288, 2131363817})
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131362554:
                // The customer can only be changed while the order is editable; otherwise the tap
                // is ignored.
                if (!isModifyOrder && !isCanChange) return;
                CustomerListActivity.Companion.start(this, true, warehouse.getWarehouse_id());
                break;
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
            case 2131362505:
                // While an amount popup is showing, taps on the amount rows are ignored so a
                // second popup never stacks on the first.
                if (isAmountPopVisible()) {
                    return;
                }
                // With extra charges switched on and the order editable, the payment type list is
                // fetched first; otherwise the read-only amount popup (type 1) is shown.
                if ((isCanChange || isModifyOrder) && isOpenExtraCharge) {
                    presenter.getPaymentTypeList();

                } else {
                    showAmountPop(1);
                }
                break;
            case 2131362527:
                if (isAmountPopVisible()) {
                    return;
                }
                if ((isCanChange || isModifyOrder) && isOpenPlasticBox) {
                    // The plastic box data is compared and the UI refreshed only on the first
                    // edit; isEditBox keeps later taps from redoing this and overwriting earlier
                    // box edits.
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
                // Floor amount input needs both an editable order and the floor amount feature
                // turned on; in any other case the tap does nothing.
                if (isCanChange || isModifyOrder) {
                    if (isOpenFloorAmount) {
                        KeyBoardHelper_Floor_Amount keyBoardHelper_floor_fmount = new KeyBoardHelper_Floor_Amount();
                        keyBoardHelper_floor_fmount.createDialog(this)
                                .setOnClickListener((s1, s2) -> {
                                    // The typed floor amount replaces the stored one and count()
                                    // recomputes the totals from it.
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
            case 2131362717:
                // The warehouse can only be changed while the order is still a draft.
                if (!salesStatus.equals(orderDraft)) return;
                WarehouseListActivity.Companion.startFilterWarehouse(this);
                break;
            case R.id.ll_delivery_status:
                // Delivery status can be edited for drafts, prepared orders, or while the order is
                // being modified.
                if (salesStatus.equals(orderDraft) || salesStatus.equals(orderPrepare) || isModifyOrder) {
                    showDeliveryDialog();
                }
                break;
            case 2131362391:
            case R.id.v_new_function:
                SalesMenuSelectPop moreMenuPop = new SalesMenuSelectPop(this);
                moreMenuPop.setOnClickListener(type -> {
                    switch (type) {
                        case 0:
                            GoodsListActivityNew.Companion.startActivity(this);
                            finish();
                            break;
                        case 1:
                            // Copying clears the signature image and resets each item's price to
                            // its before_price, so the new order starts from the original prices;
                            // the order is handed over through the "salesOrder.json" cache file.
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
                            // This menu entry only opens when the order already has a sell id.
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
                // Adding goods needs the order's rounding settings, so without them the tap is
                // ignored; the current goods list is passed through the "productList.json" cache.
                if (salesOrder == null || salesOrder.getRounding_type() == null) return;
                JsonCacheUtils.INSTANCE.saveJsonToCache(this, "productList.json", JsonUtils.toJson(goodsItems));
                GoodsListActivityNew.Companion.startActivity(this, warehouse.getWarehouse_id(), salesOrder.getRounding_type(),
                        salesOrder.getRounding_method(), salesOrder.getPrecision(), customer.getCustom_id());

                break;
            case R.id.ll_car_num:
                if (!TextUtils.isEmpty(customer.getCustom_id())) {
                    // A custom id of "0" blocks the car number list; an empty id still reaches the
                    // request.
                    if (customer.getCustom_id().equals("0")) {
                        return;
                    }
                }
                if (isCanChange || isModifyOrder) {
                    presenter.getCarCodeList(customer.getCustom_id());
                }
                break;
            case R.id.btn_operate:
                if (isAmountPopVisible()) {
                    return;
                }
                // Nothing can be done on an order until the shop is marked as working.
                if (!SpUtils.getBoolean("sp_working", false)) {
                    ToastUtils.show("门店尚未营业，请到柜台进行开档！");
                    return;
                }
                if (salesOrder == null || salesOrder.getActions().isEmpty()) return;
                // While modifying, the operate button saves straight away with the default state
                // instead of showing the action menu.
                if (isModifyOrder) {
                    state = orderDefault;
                    if (checkData()) {
                        requestModify();
                    }
                    break;
                }
                SaleOperatePop operatePop = new SaleOperatePop(this);
                // ONLINE_PAY is removed first and then added back only when allowed, so repeated
                // taps never add it twice.
                if (!salesOrder.getActions().isEmpty()) {
                    salesOrder.getActions().remove("ONLINE_PAY");
                }
                if (isCanChange) {
                    salesOrder.getActions().add(orderDefault);
                    // For an editable order, online pay is offered only in state "0" and only when
                    // the order total is not negative.
                    if ("0".equals(state)) {
                        if (getOrderTotalAmount(false) >= 0) {
                            salesOrder.getActions().add("ONLINE_PAY");
                        }
                    }
                } else {
                    // For a saved order, online pay is offered only while money is still owed,
                    // everything received was received on this order, it is not already an online
                    // order and the total is not negative.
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
                operatePop.setOnClickListener(s -> {
                    // isOnlineOrder records whether the save was started from online pay, so the
                    // save path can tell it apart from a plain save.
                    isOnlineOrder = "ONLINE_PAY".equals(s);
                    if (s.equals(orderDefault)) {
                        if (checkData()) {
                            saveOrder();
                        }
                    } else if (s.equals("MODIFY")) {
                        // Choosing MODIFY switches the screen into edit mode and reloads the
                        // order.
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
                        // A saved order goes to scan-to-pay when online pay is enabled for the
                        // shop, or to the apply page when it is not; an unsaved order is first
                        // checked and saved.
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
                Intent intent = new Intent(this, ScanActivity.class);
                startActivityForResult(intent, Constant.REQUEST_SCAN_REQUEST_CODE);
                break;
            case 2131362497:
                if (isAmountPopVisible()) {
                    return;
                }
                // Guards against a fast double tap that would start two account requests or two
                // popups.
                if (ClickUtils.isFastDoubleClick(v.getId())) return;
                if (!isModifyOrder && !isCanChange) {
                    // On a read-only order the account popup opens only when there are accounts or
                    // some prepaid amount was used.
                    if (accountList.isEmpty()
                            && NumberUtils.toDouble(salesOrder.getTotal_prepare_used_amount()) == 0.0) {
                        return;
                    }
                    showAmountPop(2);
                    break;
                }
                // isRequestAccount stops a second account list request while the first one is
                // still running.
                if (!isRequestAccount) {
                    isRequestAccount = true;
                    presenter.getAccountList();
                }
                break;
            case 2131362288:
                ModifyFeeDialog dialog = ModifyFeeDialog.Companion.newInstance(saleFeeAmount + "");
                dialog.setOnClickListener(result -> {
                    saleFeeAmount = NumberUtils.toDouble(result);
                    tvSaleFeeAmount.setText("手续费：¥"+NumberUtils.toStringDecimal(saleFeeAmount));
                    // The shown received amount always includes the fee: total = received amount +
                    // fee, as the hint dialog below explains.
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

    private void getPrintSet() {
        // Printer types "D" and "E" print through two different cloud services; with no cloud
        // printer id stored, the printer settings screen opens instead.
        if ("D".equals(SpUtils.getString("sp_printer_type"))) {
            if (TextUtils.isEmpty(SpUtils.getString("sp_cloud_printer_id"))) {
                SettingsPrinterActivity.Companion.startActivity(this, Constant.REQUEST_SETTING_PRINTER);
            } else {
                // cloudPrintFlag blocks a second cloud print until the first request finishes;
                // onFinish clears it on success or failure.
                if(cloudPrintFlag) return;
                // printNum counts each print attempt and is shown by setPrintText().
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
            // All other printer types fetch the print settings first and continue in
            // returnPrintSetting().
            presenter.getSellPrintSet(sellId);
        }
    }

    public void returnPrintSetting(SaleOrderPrintSettingAllEntity result) {
        if (result != null) {
            // The stored settings list is replaced, not appended to, so repeated prints don't
            // collect stale entries.
            printSettingEntities.clear();
            printSettingEntities.addAll(result.getList());
            printSet = result.getPrint_set();
            printTemplateId = result.getSell_print_template_id();
            if ("2".equals(SpUtils.getString("sp_print_type"))) {
                // Cloud printing needs at least five setting tables; with fewer, nothing is
                // printed.
                if (printSet != null && printSettingEntities.size() >= 5) {
                    String showLevel = "1";
                    // When hand print set is "1", the "等级" show state comes from the fifth table;
                    // otherwise from the first. If no field matches, the level stays shown ("1").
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

    private void printCloudData(boolean showLevel) {
        byte[] printLabel = YBXPrintfHelper.printfCloudSell(salesOrder, showLevel);
        // The device address is a fixed header plus the current timestamp; it goes into the
        // wrapped print content, which is sent Base64 encoded.
        String deviceAddress = "0 00-00-00-00-00-00 " + ByteHelper.GetTimestamp();
        byte[] newContent = ByteHelper.WrapEPrintContent("".getBytes(), deviceAddress.getBytes(), false, false, printLabel);
        String printData = Base64.encodeToString(newContent, Base64.DEFAULT);
        presenter.uploadCloudPrint(printData);
    }

    private void judgementConnection() {
        //判断打印类型
        if (Constant.SUNMI_MODE) {
            getSalesPrintDetail(0);
            return;
        }
        String type = SpUtils.getString("sp_printer_type");
        // Template "8" only prints on type "B" printers or when no printer type is stored.
        if (!TextUtils.isEmpty(type) && !"B".equals(type) && "8".equals(printTemplateId)) {
            ToastUtils.showShort("暂不支持的打印类型");
            return;
        }
        BluetoothAdapter adapter = BluetoothUtil.getBTAdapter();
        BluetoothDevice device = BluetoothUtil.getDevice(adapter);
        // The print counter only goes up once Bluetooth is confirmed enabled with a device.
        if (PrintManyUtil.INSTANCE.checkBluetoothEnable(activity, adapter, device)) {
            printNum = printNum+1;
            setPrintText();

            if ("A".equals(type) || "B".equals(type) || "F".equals(type)) {
                 // Layout 1 is used for template "1" on types B and F and always on type A; every
                 // other case uses layout 2.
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

}
