package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import cn.solsarex.android.common.http.flowable.ResponseTransformer;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.JsonUtils;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.ToastUtils;
import cn.solsarex.android.saas.sales_only.Constant;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.CustomerCreditEntity;
import cn.solsarex.android.saas.sales_only.entity.Employee;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.service.CustomerService;
import cn.solsarex.android.saas.sales_only.ui.module.online_pay.ScanPayActivity;
import cn.solsarex.android.saas.sales_only.ui.widget.SalesDetailAdapter;
import cn.solsarex.android.saas.sales_only.util.HttpObserver;
import cn.solsarex.android.saas.sales_only.util.JsonCacheUtils;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.rt.printerlibrary.observer.PrinterObserver;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {

    private String orderDraft;
    private String orderPrepare;
    private String action;

    @BindView(R.id.rl_amount_pop)
    RelativeLayout rlAmountPop;
    private TextView tvCustomerName;
    private TextView tvWarehouseName;
    private TextView tvDeliveryMan;
    private TextView tvPrintNum;
    private int printNum;
    private String salesStatus;//销售单状态
    private KeyboardHelper_Sale_New keyboardHelper_sale_new;
    private KeyboardHelperSaleCustomized keyboardHelperSaleCustomized;
    private KeyBoardHelperMultiUnit keyBoardHelperMultiUnit;
    private SalesDetailPresenter presenter;
    private SalesDetailAdapter salesDetailAdapter;
    private Customer customer;

    private Employee employee;
    private Warehouse warehouse;
    private ArrayList<GoodsItem> goodsItems;

    //编辑模式
    private boolean isEditBox = false;

    private boolean isOpenPlasticBox;

    LinearLayout cl_credit;
    TextView tv_credit;
    TextView tv_balance;
    TextView tv_payment_days;
    TextView tv_entrance_no;

    //车次号相关
    TextView tvCarNum, tv_agent_extra_amount, tv_sales_expenses_amount;
    private ArrayList<AgentChargeFee> agentOtherAmountList;

    private ArrayList<AgentChargeFee> saleExpensesList;

    private List<LocalMedia> selectImage;
    private int initPosition;

    /**
     * Reloads first, then opens scan-to-pay only when requested and the order is still in the
     * prepare state; the last argument says whether the screen was a draft.
     */
    public void showSaleOrderDialog(boolean isScanPay, SalesOrder order) {
        onLoad();
        // Comparing with orderPrepare as receiver keeps a null order state from throwing, as long
        // as orderPrepare is set.
        if (isScanPay && orderPrepare.equals(order.getState())) {
            ScanPayActivity.Companion.start(this, order.getSell_id(), NumberUtils.toStringDecimal(order.getTotal_amount()), 1, orderDraft.equals(salesStatus));
        }
    }

    private void requestModify() {
        presenter.requestModify(buildSalesOrder());
    }

    /**
     * Fills the credit panel from the customer's credit data; each of credit limit, owed balance
     * and payment days is shown only when non-empty.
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

                        // The whole panel is hidden when none of the three values came back, so no
                        // empty box is left on screen.
                        if (needShow) {
                            cl_credit.setVisibility(View.VISIBLE);
                        } else {
                            cl_credit.setVisibility(View.GONE);
                        }


                    }

                    // Returning this activity lets the observer show its progress dialog here
                    // while the request runs.
                    @Override
                    protected android.content.Context showProgressDialog() {
                        return SalesDetailActivity.this;
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constant.REQUEST_CODE_CUSTOMER && data != null) {
            customer = (Customer) data.getSerializableExtra("intent_customer");
            tvCustomerName.setText(customer.getName());
            // A new customer invalidates the car number, so it is cleared before the car code
            // row's visibility is recomputed.
            tvCarNum.setText(null);
            freshCarCodeVisibility();
            // A customer id of "0" and any non-draft order both hide the credit panel; credit data
            // is only fetched while the order is still a draft.
            if (customer == null || "0".equals(customer.getCustom_id()) || !salesStatus.equals(orderDraft)) {
                cl_credit.setVisibility(View.GONE);
            } else {
                if (orderDraft.equals(salesStatus)) {
                    getCustomCreditData();
                }
            }
        } else if (requestCode == Constant.REQUEST_CODE_WAREHOUSE && data != null) {
            Warehouse newWarehouse = (Warehouse) data.getSerializableExtra("intent_warehouse");

            // Picking the same warehouse again keeps the goods; a different warehouse clears them,
            // since the items belong to the old one.
            if (!newWarehouse.getWarehouse_id().equals(warehouse.getWarehouse_id())) {
                warehouse = newWarehouse;
                tvWarehouseName.setText(warehouse.getName());
                goodsItems.clear();
                UIRefresh();
            }
        } else if (requestCode == Constant.REQUEST_CODE_GOODS_LIST && resultCode == Activity.RESULT_OK) {
            // Marks the list as edited before it is rebuilt from the cached product list written
            // by the goods picker.
            isEditBox = true;
            String jsonStr = JsonCacheUtils.INSTANCE.loadJsonFromCache(this, "productList.json");
            List<GoodsItem> goodsItemList = JsonUtils.parseList(jsonStr, GoodsItem.class);
            // Every existing row's box data is removed before the list is cleared, because removal
            // works by position and needs the old items still present.
            for (int i = 0; i < goodsItems.size(); i++) {
                removeProductBox(i);
            }
            goodsItems.clear();
            if (goodsItemList != null) {
                for (GoodsItem item : goodsItemList) {
                    // The current price becomes the before-price, so later price edits compare
                    // against the price at selection time.
                    item.setBefore_price(item.getPrice());
                }
                goodsItems.addAll(goodsItemList);
            }
            // The cache file is deleted after reading so a later return from the picker cannot
            // reload a stale list.
            JsonCacheUtils.INSTANCE.deleteJsonFromCache(this, "productList.json");

            // Box data is re-added per position only after the new items are in place, so each
            // index matches its row.
            for (int i = 0; i < goodsItems.size(); i++) {
                addProductBox(i);
            }
            UIRefresh();
        } else if (requestCode == Constant.REQUEST_CODE_EMPLOYEE_LIST && data != null) {
            employee = (Employee) data.getSerializableExtra("employee");
            tvDeliveryMan.setText(employee.getName());
        } else if (requestCode == Constant.REQUEST_PLASTIC_BASKET) {
            // Box data is only rebuilt when plastic boxes are enabled; removal by position comes
            // before the fresh box list is requested.
            if (isOpenPlasticBox) {
                for (int i = 0; i < goodsItems.size(); i++) {
                    removeProductBox(i);
                }
                presenter.getBoxList();
            }
        } else if (requestCode == Constant.REQUEST_SALES_RETURN_ORDER || requestCode == Constant.REQUEST_CODE_SETTLEMENT_PRICE_LIST) {
            // Clearing the pending action before reloading keeps the reload from repeating the
            // action that opened the returned screen.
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
            // An empty selection keeps the previous images; otherwise the list is replaced and
            // uploading starts from index 0.
            if (!obtainMultipleResult.isEmpty()) {
                selectImage.clear();
                selectImage.addAll(obtainMultipleResult);
                uploadImageData(0);
            }
        } else if (requestCode == Constant.REQUEST_CODE_FOR_BOARD_LIST && data != null) {
            String BoardId = data.getStringExtra("BoardId");
            String BoardNumber = data.getStringExtra("BoardNumber");
            // initPosition must still point at the row whose board picker was opened; the row's
            // fixed type and the sell template choose which keyboard receives the board.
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
            // The order is reloaded only on a reported successful payment; a cancelled or failed
            // payment leaves the screen unchanged.
            if (paySuccess) {
                onLoad();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == Constant.REQUEST_SCAN_REQUEST_CODE && data != null) {
            // The scan result must be JSON with a "code" field; any parse failure, including a
            // null result, shows a toast and leaves the entrance number unchanged.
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
     * Sums the agent extra fees; amounts that fail to parse add nothing to the total.
     */
    private void calculateAgent() {
        double agentDouble = 0;
        for (int i = 0; i < agentOtherAmountList.size(); i++) {
            agentDouble += NumberUtils.toDouble(agentOtherAmountList.get(i).getAmount());
        }
        // A zero total clears the field instead of showing "¥0", e.g. fees 5 and -5 also clear it.
        if (agentDouble == 0) {
            tv_agent_extra_amount.setText(null);
        } else {
            tv_agent_extra_amount.setText("¥" + NumberUtils.toStringDecimal(agentDouble));
        }
    }


    /**
     * Same rule as the agent fees: totals the sales expenses and shows nothing when the sum is
     * zero.
     */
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

    private void setPrintText() {
        // Despite the variable name, the colour is dark grey; it highlights only the count inside
        // the label.
        int redColor = Color.parseColor("#2f2f2f");
        // The count text is the span tag, e.g. printNum 3 gives "打印次数: 3" with "3" coloured.
        tvPrintNum.setText(SpanUtil.setTextColorSpanToTag(redColor,
                String.format("打印次数: %s", printNum),
                printNum + ""));
    }
}
