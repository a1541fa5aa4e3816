package cn.solsarex.android.saas.sales_only.ui.module.order;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter;
import com.rt.printerlibrary.observer.PrinterObserver;
import java.util.ArrayList;

public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {
    private TextView tvOrderState;
    private TextView tvOrderNo;
    private TextView tvCustomerName;
    private TextView tvPrintNum;
    private TextView tvSended;
    private TextView tvProductAdd;
    private TextView tvTraceNo;
    private TextView tvDeliveryMan;
    private TextView tvDeliveryStatus;
    private TextView tvReturnHistory;
    private TextView tvSettlementPrice;
    private TextView tvGoodsCategory;
    private TextView tvGoodsAmount;
    private TextView tvPackage;
    private TextView tvWeight;
    private TextView tvDiscount;
    private TextView tvDiscountsPrice;
    private TextView tvDate;
    private ImageView ivSign;
    private LinearLayout llCustomer;
    private LinearLayout llWarehouse;
    private LinearLayout llEmployee;
    private LinearLayout llDeliveryMan;
    private LinearLayout llDeliveryStatus;
    private LinearLayout llCarNum;
    private LinearLayout llProductDetail;
    private LinearLayout llProductDetailText;
    private LinearLayout llEntranceNo;
    TextView tv_entrance_no;
    ImageView imgCarCodeScan;
    private View viewSendMsg;
    private RecyclerView rcyVoucherImage;
    private EditText etCarNumber;
    private EditText etNote;
    private TextView tvWarehouseName;
    private TextView tvWeightText;
    private TextView tvPackageText;
    private TextView tvEmployeeName;
    private View llSign;
    private ImageView ivOnlinePay;
    TextView tv_balance;
    LinearLayout cl_credit;
    TextView tv_credit;
    TextView tv_payment_days;
    RelativeLayout rl_extra_fee;
    TextView tv_agent_extra_amount;
    View vg_agent_extra;
    TextView tvCarNum;
    TextView tv_sales_expenses_amount;
    View vg_sales_expenses;

    private ArrayList<GoodsItem> goodsItems;
    private SalesOrder salesOrder;
    private boolean isModifyOrder;
    private ArrayList<AgentChargeFee> agentOtherAmountList;
    private ArrayList<AgentChargeFee> saleExpensesList;


    /**
     * Inflates the list header and caches its views into fields. Those fields stay null until this
     * runs. Passing a null parent means layout params from the XML root are not applied until the
     * view is attached.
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

        // These header views route their taps to this activity's onClick, which must tell them
        // apart by view.
        tvProductAdd.setOnClickListener(this);
        llCustomer.setOnClickListener(this);
        llWarehouse.setOnClickListener(this);
        tvReturnHistory.setOnClickListener(this);
        tvSettlementPrice.setOnClickListener(this);
        viewSendMsg.setOnClickListener(this);


        return view;
    }

    /**
     * Inflates the list footer and caches its views. The two fee rows use their own listeners
     * instead of the shared onClick.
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

        // The car number is capped at 10 characters and emoji are filtered out. Setting filters
        // replaces any filters the layout declared, so both must be listed together.
        etCarNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new EmojiInputFilter()});
        // The note gets only the emoji filter, so its length is not capped.
        etNote.setFilters(new InputFilter[]{new EmojiInputFilter()});

        tvDiscount.setOnClickListener(this);
        llEmployee.setOnClickListener(this);
        llDeliveryMan.setOnClickListener(this);
        llDeliveryStatus.setOnClickListener(this);
        llCarNum.setOnClickListener(this);
        imgCarCodeScan.setOnClickListener(this);

        // The listener reads isModifyOrder, goodsItems and the fee lists when tapped rather than
        // when it is created. Later assignments to those fields are therefore picked up.
        vg_agent_extra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to show for an unmodified order in state 0 or 7 without extra charges
                if (isModifyOrder || !("0".equals(salesOrder.getState()) || "7".equals(salesOrder.getState())) || agentOtherAmountList.size() != 0) {
                    String owner_ids = "";
                    String agent_sell_ids = "";
                    // Builds two comma-separated id lists in goods order, so position i in one
                    // list matches position i in the other. Two items give "o1,o2" and "a1,a2".
                    for (int i = 0; i < goodsItems.size(); i++) {
                        owner_ids += (goodsItems.get(i).getOwner_id() + ",");
                        agent_sell_ids += (goodsItems.get(i).getAgent_sell_id() + ",");
                    }

                    // Trims the trailing comma. With no goods both strings stay empty and are
                    // passed on as "".
                    if (!TextUtils.isEmpty(owner_ids)) {
                        owner_ids = owner_ids.substring(0, owner_ids.length() - 1);
                    }
                    if (!TextUtils.isEmpty(agent_sell_ids)) {
                        agent_sell_ids = agent_sell_ids.substring(0, agent_sell_ids.length() - 1);
                    }

                    // Mode handed to AgentExtraChargeActivity. Modifying always wins and gives 2.
                    // Otherwise states "3"/"10" give 4, "0"/"7" give 3, and any other state gives
                    // 1. The raw state string is passed as well.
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
        vg_sales_expenses.setOnClickListener(view1 -> {
            // Opens the expenses screen when modifying, for states "3" and "10", or whenever
            // expenses already exist. Otherwise an order with no expenses offers nothing to open.
            if (isModifyOrder || "3".equals(salesOrder.getState()) || "10".equals(salesOrder.getState())
                    || !saleExpensesList.isEmpty()) {
                SaleExpensesActivity.Companion.start(SalesDetailActivity.this, saleExpensesList,
                        (isModifyOrder || !"0".equals(salesOrder.getState())) && !"7".equals(salesOrder.getState()));
            }
        });

        return view;
    }
}
