package cn.solsarex.android.saas.sales_only.ui.module.order;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity;
import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.saas.sales_only.entity.Account;
import cn.solsarex.android.saas.sales_only.entity.AgentChargeFee;
import cn.solsarex.android.saas.sales_only.entity.Customer;
import cn.solsarex.android.saas.sales_only.entity.Employee;
import cn.solsarex.android.saas.sales_only.entity.ExtraCharge;
import cn.solsarex.android.saas.sales_only.entity.GoodItemParams;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.PlasticBox;
import cn.solsarex.android.saas.sales_only.entity.SalesOrder;
import cn.solsarex.android.saas.sales_only.entity.SalesOrderParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeProductParams;
import cn.solsarex.android.saas.sales_only.entity.StockChangeSaveParams;
import cn.solsarex.android.saas.sales_only.entity.UploadImageEntity;
import cn.solsarex.android.saas.sales_only.entity.Warehouse;
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CostPriceAdjustDialog;
import cn.solsarex.android.saas.sales_only.util.CloneObjectUtils;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rt.printerlibrary.observer.PrinterObserver;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;

public class SalesDetailActivity extends ProgressActivity implements View.OnClickListener, PrinterObserver {

    private EditText etCarNumber, etNote;
    private String discountPrice;//优惠价格
    private ArrayList<GoodsItem> goodsItems;
    private String action;//区别入口
    private SalesOrder salesOrder;//单子的详情数据
    private Account account;//结算账户
    private Customer customer;
    private String state;//订单状态

    private String sellId;//单据编号
    private String sellUserId;//跟单员
    private Warehouse warehouse;//仓库

    private Employee employee;//配送人员
    private int selectDeliveryIndex;//配送状态
    private ArrayList<ExtraCharge> extraChargeList;
    private ArrayList<PlasticBox> boxList;//塑料箱
    private List<SalesOrder.Choose> accountList;//结算账户列表
    private Double floorAmount;//抹零金额
    private double saleFeeAmount;//分成后服务费
    private List<Account> account_list;
    private Boolean isMultipleAccount;//多账号支付？
    private SalesDetailPresenter presenter;
    private String orderPrepare;
    private List<UploadImageEntity> uploadImageList;//凭证图片

    private String tDate;

    private ArrayList<AgentChargeFee> agentOtherAmountList;//其他费用
    private ArrayList<AgentChargeFee> saleExpensesList;//销售费用
    TextView tvCarNum;
    TextView tv_entrance_no;
    private boolean isCanModify = false;//是否可修改
    //线上单状态
    private boolean isOnlineOrder = false;
    private boolean isModifyOrder = false;

    /**
     * 成本价预警弹框
     *
     * @param isCostWarning true->成本价预警
     *                      false->销售价预警
     */
    private void showGoodWarnDialog(boolean isCostWarning, String goodName) {
        // In cost warning mode the dialog only informs and submits nothing; in price warning mode
        // confirming goes on to modify or save the order.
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
        // The confirm button sends all adjusted products as one stock-change request;
        // returnStockChangeResult later writes the saved costs back into the goods items.
        costPriceAdjustDialog.setRightListener(goodsItemArrayList -> {

            StockChangeSaveParams stockChangeSaveParams = new StockChangeSaveParams();
            List<StockChangeProductParams> productList = new ArrayList<>();
            for (GoodsItem goodsItem : goodsItemArrayList) {
                StockChangeProductParams stockChangeProductParams = new StockChangeProductParams();
                stockChangeProductParams.setProduct_id(goodsItem.getProduct_id());
                stockChangeProductParams.setWarehouse_id(warehouse.getWarehouse_id());
                // Quantity "0" makes this stock change carry only a new cost price, with no stock
                // movement.
                stockChangeProductParams.setQuantity("0");
                // The adjusted cost price is converted back from the display unit before upload;
                // fixed and fixed-multi-unit goods are both treated as fixed for this conversion.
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
                // Every line with the same product id gets the new cost price, so a product listed
                // twice is updated in both places.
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
        // An online order is always sent with state "10", whatever the current state is.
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

        // The box list is cloned so that removing zero-count boxes does not change the boxList the
        // screen still shows. The totals below still use the full boxList.
        ArrayList<PlasticBox> plasticBoxes = CloneObjectUtils.cloneObject(boxList);
        Iterator<PlasticBox> iterator = plasticBoxes.iterator();
        while (iterator.hasNext()) {
            PlasticBox bean = iterator.next();

            // An empty count or a count that parses to 0 removes the box; if no boxes are left, no
            // materials field is set.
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

                // In multi-account mode the received amount is the sum of the account prices, e.g.
                // 30 + 70.5 = 100.5.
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

                // With no account selected in single-account mode, neither an account id nor a
                // received amount is set.
                if (account != null) {
                    // A credit account sends an empty received amount instead of the order total.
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
            // When the order cannot be settled, the received amount is always "0" and no account
            // data is sent.
            salesOrderParams.setReceived_amount("0");
        }

        // A modified order keeps its original subtotal-edit flag; a new order takes it from the
        // current sales setting.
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

        // Walk-in customers (custom id "0") type the car number into an EditText; other customers
        // use the TextView.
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
                        // Original products are matched by id against the current list; an
                        // original with no id throws here, while current items with an empty id
                        // are new and are skipped.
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
                            // The price and unit labels depend on the goods type: multi-unit goods
                            // use the raw before_price and the chosen unit name, fixed goods use
                            // the package unit, and bulk or weighed goods price by the system
                            // weight unit.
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
                                    // A comma is added only when an earlier field was already
                                    // written for this product.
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
                            // For multi-unit goods the commission is compared only at unit level
                            // "1"; at other levels it stays 0 for the comparison.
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
                            // Only the first original line with a matching id is compared.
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
            // When both the old and new orders use multiple accounts, every old account must match
            // a new one by id and price, and the two lists must be the same size.
            if ("1".equals(salesOrder.getMoreAccountFlag()) && isMultipleAccount) {
                //匹配两个列表
                boolean isMatchAccountPrice = false;
                for (SalesOrder.Choose choose : accountList) {
                    for (Account account : account_list) {
                        if (Objects.requireNonNull(choose.getAccountId()).equals(account.getAccountId()) && NumberUtils.toDouble(choose.getPrice()) == NumberUtils.toDouble(account.getPrice())) {
                            isMatchAccountPrice = true;
                            break;
                        }
                        // This reset means the flag stays true only when the break above ran for a
                        // match.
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
                // In single-account mode a null account throws here, since the account is
                // dereferenced without a check.
                if (!Objects.requireNonNull(account.getAccountId()).equals(salesOrder.getAccount_id())) {
                    isDifAccount = true;
                }
            } else {
                // Switching between single and multiple accounts always counts as a changed
                // account.
                isDifAccount = true;
            }

            if (isDifAccount) {
                modifyLog.append("修改【结算账户】，原数据：");
                //原数据只有单账户
                if (accountList.isEmpty()) {
                    // An original single account with id "0" is logged as credit ("赊账").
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

            // The modify content is sent only when at least one change was logged.
            if (!TextUtils.isEmpty(modifyLog)) {
                //生成了修改日志，上传修改日志给后台
                salesOrderParams.setModify_order_content(modifyLog.toString());
            }
        }

        return salesOrderParams;
    }

}
