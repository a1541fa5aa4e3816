package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.Employee;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.ui.widget.SalesDetailAdapter;
import cn.solsarex.android.saas.sales_only.ui.widget.UploadImageCommonAdapter;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import com.rt.printerlibrary.observer.PrinterObserver;
import java.util.ArrayList;
import java.util.List;

public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {

    @BindView(R.id.btn_operate)
    Button btnOperate;
    private TextView tvTitle;
    private TextView tvOrderState;
    private TextView tvOrderNo;
    private TextView tvTraceNo;
    private TextView tvCustomerName;
    private TextView tvWarehouseName;
    private TextView tvDate;
    private TextView tvDeliveryMan;
    private TextView tvDeliveryStatus;
    private EditText etCarNumber;
    private EditText etNote;
    private TextView tvDiscountsPrice;
    TextView tvCarNum;
    private TextView tvSettlementPrice;
    private TextView tvSended;

    private ImageView ivOnlinePay;
    private ImageView ivSign;
    private View llSign;

    private View vNewFunction;
    private ImageView ivPrint;
    private ImageView ivMore;

    private View viewSendMsg;

    private String sellUserId;

    private String state;
    private String salesStatus;
    private SalesOrder salesOrder;

    private ArrayList<GoodsItem> goodsItems;

    private TextView tvReturnHistory;

    private SalesDetailAdapter salesDetailAdapter;

    private boolean isModifyOrder;
    private boolean isCanModify;

    private String tDate;

    private String orderDefault;
    private String orderPrepare;
    private String orderDraft;

    TextView tv_entrance_no;

    private LinearLayout llEntranceNo;

    private Employee employee;

    private Warehouse warehouse;

    private LinearLayout llDeliveryStatus;
    private LinearLayout llDeliveryMan;

    private LinearLayout llCarNum;

    private ArrayList<ExtraCharge> extraChargeList;
    private boolean isOpenExtraCharge;
    private ArrayList<PlasticBox> boxList;
    private boolean isOpenPlasticBox;

    private List<SalesOrder.Choose> accountList;
    private List<Account> account_list;

    int precisionType;
    private String discountPrice;

    private Customer customer;

    @BindView(2131362685)
    LinearLayout llSettingAttr;

    @BindView(2131362527)
    LinearLayout llBox;

    @BindView(R.id.ll_advance_charge)
    LinearLayout llAdvanceCharge;

    @BindView(R.id.tv_advances_charge)
    TextView tvAdvancesCharge;

    @BindView(R.id.ll_floor)
    LinearLayout llFloor;

    @BindView(2131363821)
    TextView tvFloorAmount;

    private Double floorAmount;
    private boolean isOpenFloorAmount;

    @BindView(2131363525)
    TextView tvAccount;

    private ArrayList<AgentChargeFee> agentOtherAmountList;

    private Account account;

    private List<UploadImageEntity> uploadImageList;
    private UploadImageCommonAdapter uploadImageAdapter;

    @BindView(R.id.tv_share)
    TextView tvShare;

    private int printNum;

    @BindView(R.id.iv_modify_fee)
    ImageView imgModifyFee;

    private boolean isOpenSaleFee;
    private boolean isOpenFeeChange;

    private Boolean isMultipleAccount;

    private ArrayList<AgentChargeFee> saleExpensesList;


    ImageView imgCarCodeScan;

    private boolean isCanChange;



    private boolean isOwnerSell;

    public void returnSalesDetailData(SalesOrder data) {
        salesOrder = data;
        if (isModifyOrder) {
            btnOperate.setText("保存");
        } else {
            btnOperate.setText("操作");
        }
        // Each list is cleared before refilling, so loading again does not duplicate entries.
        agentOtherAmountList.clear();
        if (data.getAgent_other_amount() != null && !data.getAgent_other_amount().isEmpty()) {
            agentOtherAmountList.addAll(data.getAgent_other_amount());
        }
        saleExpensesList.clear();
        if (data.getSell_other_amount() != null && !data.getSell_other_amount().isEmpty()) {
            for (AgentChargeFee item : data.getSell_other_amount()) {
                // In modify mode every loaded expense row is made non-deletable. The flag is set
                // on the objects taken from data, not on copies.
                if (isModifyOrder) {
                    item.set_can_delete(false);
                }
                // Expense entries with is_pay 0 have their id cleared. Only paid entries keep the
                // id they came with.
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
        // isCanModify comes from the page's own state, not from the loaded order. state must be
        // non-null here.
        isCanModify = state.equals(orderDefault) || isModifyOrder;
        salesStatus = data.getState();


        // Only prepare or draft orders count as changeable. This flag drives the car number field,
        // image editing and the optional rows below.
        isCanChange = orderPrepare.equals(salesStatus) || orderDraft.equals(salesStatus);

        tvOrderState.setText(data.getStatusText());
        // Style index: default or prepare gives 0, draft gives 1, any other state gives 2.
        // salesStatus must be non-null, because equals is called on it.
        setAttrSelectImage(0, salesStatus.equals(orderDefault) || salesStatus.equals(orderPrepare) ? 0 : salesStatus.equals(orderDraft) ? 1 : 2, tvOrderState);
        tvOrderNo.setText(String.format("单号：%s", data.getOrder_no()));
        tvTraceNo.setText(String.format("流水号：%s", data.getTrace_no()));
        // The print count is parsed before setPrintText, which shows it.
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

        // The settlement price shows only for a default-state order with products, at least one
        // agent product, the setting on, and not modifying or owner-sell.
        if (!isOwnerSell && salesStatus.equals(orderDefault) && !(salesOrder.getProducts().isEmpty())
                && !(GoodUtil.getGoodsAgentList(salesOrder.getProducts()).isEmpty()) && SystemSettingsUtils.INSTANCE.isOpenSettlePrice() && !isModifyOrder) {
            tvSettlementPrice.setVisibility(View.VISIBLE);
        } else {
            tvSettlementPrice.setVisibility(View.GONE);
        }

        // In modify mode the adapter is told the order is in prepare state, so rows render as
        // editable whatever the real status is.
        if (isModifyOrder) {
            salesDetailAdapter.setSaleStatus(orderPrepare);
        } else {
            salesDetailAdapter.setSaleStatus(salesStatus);
        }
        goodsItems.clear();
        // Modifying restores each product's price to before_price. The product objects from data
        // are changed in place, before they are added to goodsItems.
        if (isModifyOrder) {
            for (GoodsItem item : data.getProducts()) {
                item.setPrice(item.getBefore_price());
            }
        }
        goodsItems.addAll(data.getProducts());

        // precisionType must be computed before the discount, since the discount is formatted with
        // it. An empty discount leaves the previous text as it was.
        precisionType = GoodUtil.getPrecisionType(data.getRounding_type(), data.getPrecision());
        if (!TextUtils.isEmpty(data.getDiscount_value())) {
            discountPrice = GoodUtil.getDiscountValue(precisionType, data.getDiscount_value());
            tvDiscountsPrice.setText(String.format("-¥ %s", discountPrice));
        }
        sellUserId = data.getSell_user_id();
        employee.setUser_id(data.getDelivery_user_id());
        employee.setName(data.getDelivery_user_name());
        // When a value exists, the row's visibility is left untouched. When it is empty, the row
        // shows only if the matching setting is on. The next two blocks follow the same rule.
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

        if (salesStatus.equals(orderDefault) && !isModifyOrder) {
            imgCarCodeScan.setVisibility(View.GONE);
        } else {
            imgCarCodeScan.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(data.getCar_number())) {
            // A custom_id of "0" puts the car number in the editable field. Any other id puts it
            // in the read-only text.
            if (!TextUtils.isEmpty(customer.getCustom_id()) && customer.getCustom_id().equals("0")){
                etCarNumber.setText(data.getCar_number());
            }else {
                tvCarNum.setText(data.getCar_number());
            }
        }else {
            // No car number: the row depends on the car code setting alone.
            llCarNum.setVisibility(SalesSettingsUtils.Companion.isOpenCarCode() ? View.VISIBLE : View.GONE);
        }


        etCarNumber.setEnabled(isCanChange || isModifyOrder);

        freshCarCodeVisibility();

        tDate = data.getTdate();
        tvDate.setText(data.getTdate());
        etNote.setText(data.getNote());

        uploadImageList.clear();
        // Server images get their URL as path and an empty local path. The voucher list must be
        // non-null for this loop.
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
        // Because && binds tighter than ||, the row shows when the order already has materials or
        // other charges, whatever the switches say. The switches only matter when both lists are
        // empty.
        if (isModifyOrder && (isOpenPlasticBox || isOpenExtraCharge)) {
            llSettingAttr.setVisibility(View.VISIBLE);
        } else if ((isOpenPlasticBox || isOpenExtraCharge) && isCanChange || !data.getMetarials().isEmpty() || !data.getOtherAmount().isEmpty()) {
            llSettingAttr.setVisibility(View.VISIBLE);
        } else {
            llSettingAttr.setVisibility(View.GONE);
        }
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

        if (isModifyOrder) {
            viewSendMsg.setVisibility(View.GONE);
        } else if (data.isSign() || !"0".equals(data.getState()) || "0".equals(data.getCustom_id()) || TextUtils.isEmpty(data.getCustom_id()) || NumberUtils.toDouble(data.getAmount_owed()) == 0) {
            viewSendMsg.setVisibility(View.GONE);
        } else {
            viewSendMsg.setVisibility(View.GONE);
        }

        tvSended.setVisibility("1".equals(data.getSend_msg()) ? View.VISIBLE : View.GONE);

        accountList.clear();
        if (!data.getChooseList().isEmpty()) {
            accountList.addAll(data.getChooseList());
        }

        account_list.clear();
        // A flag of "1" rebuilds account_list from the choose entries, one Account each. Otherwise
        // account_list stays empty and a single account is built from the order fields.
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
            // A received amount of 0 marks the single account as "credit". This also hides the
            // fee-modify icon below.
            if (NumberUtils.toDouble(data.getReceived_amount()) == 0) {
                item.setAccountTypeId("credit");
            }
            item.setName(data.getAccount_name());
            item.setAccountId(data.getAccount_id());
            item.setFee(data.getFee());
            account = item;
            // With nothing received, the label tells credit apart from prepaid: a used prepaid
            // amount of 0 gives "赊账", anything else gives "预收款".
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

        // account is read only after isMultipleAccount == false has passed. In the multi-account
        // branch, account is not reassigned here, so this short-circuit order must stay.
        if ((isCanChange || isModifyOrder) && isOpenSaleFee &&
                isOpenFeeChange && (isMultipleAccount == false) &&
                !"credit".equals(account.getAccountTypeId())) {
            imgModifyFee.setVisibility(View.VISIBLE);
        } else {
            imgModifyFee.setVisibility(View.GONE);
        }

        // These run after every field and flag above has been set.
        UIRefresh();
        setAttrControl();

        showSuccessDialog(data);

    }
}
