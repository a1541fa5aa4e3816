package cn.solsarex.android.saas.sales_only.ui.module.order;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.UiUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.GoodLevelEditEntity;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.ui.module.MainActivity;
import cn.solsarex.android.saas.sales_only.ui.module.duomai.DuomaiMainActivity;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.SalesOrderNewsResultDialog;
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop;
import cn.solsarex.android.saas.sales_only.ui.widget.ProductLevelSelectAdapter;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO;
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rt.printerlibrary.observer.PrinterObserver;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * <pre>
 * 销货单详情页
 * </pre>
 */
public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {

    private SalesOrder salesOrder;
    private Customer customer;
    private Warehouse warehouse;

    private String salesStatus;
    private String action;
    private String sellId;

    private boolean isModifyOrder;
    // 是否可以进行流转
    private boolean isCanChange;

    private String orderDefault;
    private String orderDraft;
    private String orderPrepare;

    LinearLayout cl_credit;
    @BindView(R.id.ll_floor)
    LinearLayout llFloor;
    @BindView(R.id.rcy_product)
    RecyclerView rcyProduct;
    @BindView(R.id.btn_operate)
    Button btnOperate;

    @BindView(R.id.ll_account)
    LinearLayout llAccount;

    TextView tvCarNum;
    TextView tv_agent_extra_amount;
    TextView tv_sales_expenses_amount;

    private EditText etCarNumber;
    private EditText etNote;
    private TextView tvCustomerName;
    private TextView tvWarehouseName;
    private TextView tvDeliveryMan;
    private TextView tvDate;
    private TextView tvEmployeeName;
    private TextView tvDiscount;
    private TextView tvDeliveryStatus;
    private TextView tvProductAdd;
    private TextView tvSended;
    private View viewSendMsg;

    private boolean isEditBox;
    private boolean isOpenPlasticBox;

    private KeyboardHelper_Sale_New keyboardHelper_sale_new;
    private KeyboardHelperSaleCustomized keyboardHelperSaleCustomized;
    private KeyBoardHelperMultiUnit keyBoardHelperMultiUnit;

    private int initPosition;

    private SalesDetailPresenter presenter;

    boolean isHistoryEntry;
    private ArrayList<GoodsItem> goodsItems;
    private ArrayList<AgentChargeFee> agentOtherAmountList;
    private ArrayList<AgentChargeFee> saleExpensesList;

    private boolean isFirstEntryModifyView;

    /**
     * Shows the result dialog only once after a save. The action is set to "success" by the caller
     * and cleared here.
     */
    private void showSuccessDialog(SalesOrder salesOrder) {
        if ("success".equals(action)) {
            // 清空action 防止重复弹框
            action = null;
            SalesOrderNewsResultDialog dialog = new SalesOrderNewsResultDialog().newInstance(salesOrder.getTrace_no(), salesOrder.getProducts().size(), NumberUtils.toDouble(salesOrder.getTotal_amount()), salesOrder);
            dialog.setOnClickListener(type -> {
                // Dialog button types: 1 share, 2 print, 3 close, 5 open the main screen of the
                // other module when a sellId exists, 6 send a sign message.
                if (type == 1) {
                    showShareTypeDialog();
                } else if (type == 2) {
                    getPrintSet();
                } else if (type == 3) {
                    // After an entry from history, the main screen is opened again before this one
                    // closes, so the user does not land on an empty back stack.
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
     * Sets which fields are editable for the order's status. Prepared and draft orders are
     * editable. Other statuses are editable only in modify mode and are read-only otherwise.
     * salesStatus must not be null.
     */
    private void setAttrControl() {
        // For a prepared order, the warehouse field shows the locked style, which is value 1 as
        // the second argument.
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
            // Credit info is loaded only for drafts whose customer id is not "0". Otherwise the
            // credit row is hidden.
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
                // This call replaces the one above it. Extra agent fees are editable only when the
                // list already has entries. Both lists must not be null here.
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
                // In read-only mode the discount control becomes a plain label, and hints are
                // cleared so empty fields show blank.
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
        // The operate button shows for the default status or when the order can still move to
        // another status.
        if (salesStatus.equals(orderDefault) || isCanChange) {
            btnOperate.setVisibility(View.VISIBLE);
        } else {
            btnOperate.setVisibility(View.GONE);
        }
    }


    /**
     * Called after a modify request succeeds. It leaves modify mode and reloads the order.
     * isFirstEntryModifyView marks that the view is being rebuilt.
     */
    public void returnModifyOrderResult() {
        isModifyOrder = false;
        isFirstEntryModifyView = true;
        onLoad();
    }

    /**
     * entryType 1 also reveals the send button. It is always disabled afterwards and the "sent"
     * label is shown, so a message cannot be resent from here.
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
                    // An Iterator is used so rows can be removed during the loop without a
                    // ConcurrentModificationException. Every item on the board is dropped. Items
                    // without a board id are kept.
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
     * Opens the editor for the row at initPosition. The level popup is shown only when levels are
     * wanted, the item has levels, and its product_level_state is exactly "0". An empty or any
     * other state goes straight to the edit keyboard.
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

    private void showProductLevelPopup(GoodsItem item) {
        final ProductMultiUnitSelectPop productSpecificationSelectPop = new ProductMultiUnitSelectPop(SalesDetailActivity.this);
        final ProductLevelSelectAdapter adapter = new ProductLevelSelectAdapter(item.getProduct_level());
        adapter.setSelectLevelId(item.getProduct_level_id());
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            GoodLevelEditEntity levelEditEntity = (GoodLevelEditEntity) adapter1.getItem(position);
            // A level's price is copied in only when the item has no level yet and the order is
            // not being modified, so picking a level never overwrites a price already set on a
            // saved order.
            boolean isOpenValuationType = TextUtils.isEmpty(item.getProduct_level_id()) && !isModifyOrder;
            // Agent items, batch-sold items and items with a batch number keep their own price. A
            // level price of zero or less is also ignored.
            if (!item.isAgent() && "0".equals(item.is_batch_sell()) && TextUtils.isEmpty(item.getBatch_number()) && isOpenValuationType && NumberUtils.toDouble(levelEditEntity.getPrice()) > 0) {
                item.setPrice(levelEditEntity.getPrice());
                // The subtotal is rounded with the order's rounding type, method and precision, so
                // it matches how the order totals are computed.
                double subtotalAmount = UnitUtils.INSTANCE.getSubTotalAmount(salesOrder.getRounding_type(), salesOrder.getRounding_method(), salesOrder.getPrecision(), item.getTotalAmount());
                item.setAmount(subtotalAmount + "");
            }
            item.setProduct_level_id(levelEditEntity.getLevel_id());
            item.setProduct_level_name(levelEditEntity.getName());
            // The item is edited in place and then passed through replaceProduct, so box rows and
            // the list refresh the same way as a keyboard confirm.
            replaceProduct(initPosition, item);
            productSpecificationSelectPop.dismiss();
        });

        productSpecificationSelectPop.setAdapter(adapter);
        productSpecificationSelectPop.setTitle(item.getName());
        productSpecificationSelectPop.show(rcyProduct);
    }

    private void showProductEditDialog(GoodsItem item) {
        // When modifying a saved order, subtotal editing follows the order's own
        // if_can_edit_amount flag, which must be "1". Otherwise it follows the sales setting.
        boolean canEditAmount = isModifyOrder? salesOrder != null && !TextUtils.isEmpty(salesOrder.getIf_can_edit_amount()) && salesOrder.getIf_can_edit_amount().equals("1") :SalesSettingsUtils.Companion.isSubtotalsModified() ;
        // Keyboard mode: 1 when modifying, 2 for a prepared order, 0 otherwise.
        int type = isModifyOrder ? 1 : salesStatus.equals(orderPrepare) ? 2 : 0;
        //没有id的商品按新增处理
        type = TextUtils.isEmpty(item.getId()) ? 0 : type;
        // Calibrated items use the customized keyboard only under sell template "2". Otherwise
        // they fall through to the later checks.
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
                    // Removing uses initPosition, so that index must still point at the edited row
                    // until the dialog closes.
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
    private void replaceProduct(int position, GoodsItem item) {
        if (!isEditBox && isOpenPlasticBox) {
            comparePlasticBox();
            isEditBox = true;
        }
        // The box rows tied to the old item are removed before it leaves the list and rebuilt for
        // the new one after it is back at the same index, so the list order and the box data stay
        // aligned.
        removeProductBox(position);
        goodsItems.remove(position);
        // The confirmed price becomes the before price, so the next edit of this row starts from
        // what was last accepted.
        item.setBefore_price(item.getPrice());
        goodsItems.add(position, item);
        addProductBox(position);
        UIRefresh();
    }

}
