/*
 * Binds each goods line of a sales document to an item_sales_detail row. Each row gets board
 * grouping headers and separators, an optional product image, and the name with its level. It also
 * gets count, weight and price chosen by goods type, the sales volume, commission, agent or batch
 * info, the rebate, tax and remark panel, and markers driven by the document status. Shop and
 * system settings for rebate, tax and fixed-goods net weight are read once when the adapter is
 * built, while the board, preview and sell template settings are read on every bind. The status
 * set through setSaleStatus only reaches rows when they are bound again.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.common.util.SpUtils;
import cn.solsarex.android.common.util.image.ImageLoader;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity;
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundLinearLayout;
import cn.solsarex.android.saas.sales_only.util.GoodUtil;
import cn.solsarex.android.saas.sales_only.util.NumberUtil;
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.SpanUtil;
import com.blankj.utilcode.util.SpanUtils;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class SalesDetailAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {
    /**
     * Document status compared at the end of convert. "3" and "10" change the row background and
     * show the return icon, and "3" also shows the tag. It must not be null, since convert calls
     * equals on it.
     */
    public String saleStatus = "";
    /**
     * Read once per adapter instance, so a later change to the shop settings only applies to
     * adapters created afterwards. Rebate shows only when the stored value is exactly "1".
     */
    private boolean isShowRebate = "1".equals(SpUtils.get("sp_shop_settings", ShopSetEntity.class).is_show_rebate());// 返佣功能
    private boolean isOpenTax = SystemSettingsUtils.isOpenTax();// 税收功能
    private boolean isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight();// 称重类显示净重

    public SalesDetailAdapter(List<GoodsItem> data) {
        super(R.layout.item_sales_detail, data);
    }

    /**
     * 设置单据状态
     */
    public void setSaleStatus(String saleStatus) {
        // Takes effect only for rows bound after this call.
        this.saleStatus = saleStatus;
    }

    /**
     * Visibility is set in both branches of most checks below because row views are recycled and
     * would otherwise keep the state of another goods item.
     */
    @Override
    protected void convert(BaseViewHolder helper, GoodsItem item) {
        // The source code line is hidden when the item has none. The total is prefixed with ¥ and
        // formatted by numberDeal2.
        helper.setGone(R.id.tv_source_code, TextUtils.isEmpty(item.getSource_code()))
                .setText(R.id.tv_source_code, String.format("溯源码：%s", item.getSource_code()))
                .setText(R.id.tv_goods_total, String.format("¥ %s", NumberUtil.numberDeal2(item.getAmount())));

        View viewLineClassify = helper.getView(R.id.view_line_classify);
        LinearLayout llBoardClassify = helper.getView(R.id.ll_board_classify);
        TextView tvRandom = helper.getView(R.id.tv_random_car);
        TextView tvTag = helper.getView(R.id.tv_tag);
        View viewLineNormal = helper.getView(R.id.view_line_normal);
        ImageView imgProduct = helper.getView(R.id.img_product);
        TextView tvName = helper.getView(R.id.tv_product_name_level);
        LinearLayout llBatchInfo = helper.getView(R.id.ll_batch_info);
        TextView tvBatchNumber = helper.getView(R.id.tv_sales_info);
        TextView tvAgentInfo = helper.getView(R.id.tv_agent_info);
        TextView tvGoodsNumber = helper.getView(R.id.tv_goods_number);
        TextView tvGoodsWeight = helper.getView(R.id.tv_goods_weight);
        TextView tvSalesNumber = helper.getView(R.id.tv_sales_volume);
        TextView tvGoodPrice = helper.getView(R.id.tv_goods_price);
        TextView tvCommission = helper.getView(R.id.tv_commission);
        ImageView imgCarReturn = helper.getView(R.id.img_carry_return);
        LinearLayout llGoodsEdit = helper.getView(R.id.ll_goods_edit);
        RoundLinearLayout llRebateTax = helper.getView(R.id.ll_rebate_tax);
        LinearLayout llRebate = helper.getView(R.id.ll_rebate);
        TextView tvRebatePrice = helper.getView(R.id.tv_rebate_price);
        TextView tvRebateAmount = helper.getView(R.id.tv_rebate_amount);
        LinearLayout llTaxTotal =helper.getView(R.id.ll_tax);
        TextView tvTaxRate = helper.getView(R.id.tv_tax);
        TextView tvTaxAmount = helper.getView(R.id.tv_tax_amount);
        TextView tvTaxTotal = helper.getView(R.id.tv_tax_total_amount);
        TextView tvRemark = helper.getView(R.id.tv_remark);

        // A remark counts only when non-null and non-empty. It can keep the rebate, tax and remark
        // panel open even under calibration pricing.
        boolean isHaveRemark = item.getRemark() == null || item.getRemark().isEmpty() ? false : true;

        // 车次 板块归类
        if (SystemSettingsUtils.isOpenBoard()) {
            tvRandom.setText(item.getBoard_number());

            // 1.第一条商品
            if (helper.getLayoutPosition() - 1 == 0) {
                // 板块为空 vs 板块不为空
                if (TextUtils.isEmpty(item.getBoard_id()) || "0".equals(item.getBoard_id())) {
                    viewLineClassify.setVisibility(View.GONE);
                    llBoardClassify.setVisibility(View.GONE);
                    viewLineNormal.setVisibility(View.VISIBLE);
                } else {
                    viewLineClassify.setVisibility(View.VISIBLE);
                    llBoardClassify.setVisibility(View.VISIBLE);

                    // The bound check keeps the next-item lookup inside the list; for the last
                    // item no lookup is made and viewLineNormal is not touched here.
                    if (helper.getLayoutPosition() < getData().size()) {
                        if (!TextUtils.isEmpty(getData().get(helper.getLayoutPosition()).getBoard_id()) && !"0".equals(getData().get(helper.getLayoutPosition()).getBoard_id())) {
                            // The normal separator hides only when the next item starts a
                            // different board, since that next row then shows its own header.
                            if (item.getBoard_id().equals(getData().get(helper.getLayoutPosition()).getBoard_id())) {
                                viewLineNormal.setVisibility(View.VISIBLE);
                            } else {
                                viewLineNormal.setVisibility(View.GONE);
                            }
                        } else {
                            viewLineNormal.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            // 2.其余商品
            else {
                if (!TextUtils.isEmpty(item.getBoard_id()) && !"0".equals(item.getBoard_id())) {
                    // Index position - 2 is the previous item. A header appears when the previous
                    // item has no board or a different board; an empty or "0" board id counts as
                    // no board.
                    if (TextUtils.isEmpty(getData().get(helper.getLayoutPosition() - 2).getBoard_id()) || "0".equals(getData().get(helper.getLayoutPosition() - 2).getBoard_id())
                            || !item.getBoard_id().equals(getData().get(helper.getLayoutPosition() - 2).getBoard_id())) {
                        viewLineClassify.setVisibility(View.VISIBLE);
                        llBoardClassify.setVisibility(View.VISIBLE);

                        if (helper.getLayoutPosition() < getData().size()) {
                            // 下一条数据有板块
                            if (!TextUtils.isEmpty(getData().get(helper.getLayoutPosition()).getBoard_id()) && !"0".equals(getData().get(helper.getLayoutPosition()).getBoard_id())) {
                                if (item.getBoard_id().equals(getData().get(helper.getLayoutPosition()).getBoard_id())) {
                                    viewLineNormal.setVisibility(View.VISIBLE);
                                } else {
                                    viewLineNormal.setVisibility(View.GONE);
                                }
                            } else {
                                viewLineNormal.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Same board as the previous item: the row continues the group without a
                        // header.
                        llBoardClassify.setVisibility(View.GONE);
                        viewLineNormal.setVisibility(View.VISIBLE);
                        viewLineClassify.setVisibility(View.GONE);
                    }
                } else {
                    // Item without a board gets no header. The group line shows only when the
                    // previous item had a board, closing that group.
                    llBoardClassify.setVisibility(View.GONE);
                    viewLineNormal.setVisibility(View.VISIBLE);

                    if (!TextUtils.isEmpty(getData().get(helper.getLayoutPosition() - 2).getBoard_id()) && !"0".equals(getData().get(helper.getLayoutPosition() - 2).getBoard_id())) {
                        if (TextUtils.isEmpty(item.getBoard_id()) || "0".equals(item.getBoard_id())) {
                            viewLineClassify.setVisibility(View.VISIBLE);
                        } else {
                            viewLineClassify.setVisibility(View.GONE);
                        }
                    } else {
                        viewLineClassify.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // With board mode off there is no grouping, only the plain separator.
            viewLineClassify.setVisibility(View.GONE);
            llBoardClassify.setVisibility(View.GONE);
            viewLineNormal.setVisibility(View.VISIBLE);
        }

        // 商品图片预览
        if (SalesSettingsUtils.Companion.isShowPreview()){
            imgProduct.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().load(item.getImg_url())
                    .placeholderId(R.mipmap.ic_stock_image_default)
                    .errorId(R.mipmap.ic_stock_image_default)
                    .into(imgProduct);
        }else {
            imgProduct.setVisibility(View.GONE);
        }

        tvName.setText(!TextUtils.isEmpty(item.getProduct_level_name()) ? String.format("%s-%s", item.getName(), item.getProduct_level_name()) : item.getName());
        // 产品级别（‘-’之后）使用color_26颜色
        SpanUtil.setTextColorSpanAfter(tvName, item.getName(), getContext().getResources().getColor(R.color.color_26), "-");

        // 销售单位
        boolean sellCalibration = "2".equals(SystemSettingsUtils.getSellTemplateId()) && TransformUtil.INSTANCE.isCalibration(item.getIfFixed()) && !"0".equals(item.getCompute_price_unit_id());

        // sellCalibration is true only when the sell template id is "2", TransformUtil classes the
        // item as calibration and its compute price unit id is not "0". It switches price, unit,
        // sales volume, commission and panel display below. These three strings are filled per
        // goods type and feed the count, price and rebate price texts; totleWeight is the unit
        // after 元/.
        String totlePrice = "";// 单价
        String packageValue = "";// 数量单位
        String totleWeight = "";// 计价单位

        // 规格类
        if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
            // Multi-unit goods show only the count. The price is the before price and both unit
            // labels are the item's unit name.
            tvGoodsNumber.setVisibility(View.VISIBLE);
            tvGoodsWeight.setVisibility(View.GONE);
            totlePrice = item.getBefore_price();
            packageValue = item.getUnit_name();
            totleWeight = item.getUnit_name();
        } else {
            // Fixed goods default the unit to 件 when no package unit name is set. Their price goes
            // through getPriceWithUnit with true, whereas weighed and bulk goods pass false.
            if (TransformUtil.INSTANCE.isFixed(item.getIfFixed())) { // 非称重
                tvGoodsNumber.setVisibility(View.VISIBLE);
                // 【称重】部分开通，净重显示【开通】净重，【未开通】不显示净重
                tvGoodsWeight.setVisibility(isOpenFixedWeight ? View.VISIBLE : View.GONE);
                packageValue = TextUtils.isEmpty(item.getPackage_unit_name()) ? "件" : item.getPackage_unit_name();// 数量单位
                totleWeight = TextUtils.isEmpty(item.getPackage_unit_name()) ? "件" : item.getPackage_unit_name(); // 单位
                totlePrice = UnitUtils.INSTANCE.getPriceWithUnit(true, (item.getBefore_price()));
            } else {
                if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) { // 散斤
                    // Bulk goods show weight only. packageValue is still set to 件 even though the
                    // count view is hidden.
                    tvGoodsNumber.setVisibility(View.GONE);
                    tvGoodsWeight.setVisibility(View.VISIBLE);
                    packageValue = "件";
                } else { // 称重
                    tvGoodsNumber.setVisibility(View.VISIBLE);
                    tvGoodsWeight.setVisibility(View.VISIBLE);
                    packageValue = TextUtils.isEmpty(item.getPackage_unit_name()) ? "件" : item.getPackage_unit_name(); // 单位
                }
                // 校正
                if (sellCalibration) {
                    // Under calibration the price is the item's sales price per compute price
                    // unit, with an empty unit label when that name is missing. Otherwise it is
                    // the before price per system weight unit.
                    totlePrice = item.getSales_price(); // 单价
                    totleWeight = TextUtils.isEmpty(item.getCompute_price_unit_name()) ? "" : item.getCompute_price_unit_name(); // 销售单位
                } else {
                    totlePrice = UnitUtils.INSTANCE.getPriceWithUnit(false, (item.getBefore_price()));
                    totleWeight = SystemSettingsUtils.INSTANCE.getWeightUnit();
                }
            }
        }

        // Each value is rendered at 16sp followed by its unit at 12sp, so the price reads as the
        // number followed by 元/ and the unit.
        CharSequence numberValue = new SpanUtils()
                .append(NumberUtils.toString(item.getPackageValue()))
                .setFontSize(16, true)
                .append(packageValue)
                .setFontSize(12, true)
                .create();
        tvGoodsNumber.setText(numberValue);

        CharSequence priceValue = new SpanUtils()
                .append(NumberUtils.toStringDecimal(totlePrice))
                .setFontSize(16, true)
                .append(String.format("元/%s",totleWeight))
                .setFontSize(12, true)
                .create();
        tvGoodPrice.setText(priceValue);

        // 净重
        CharSequence weight = new SpanUtils()
                .append(NumberUtils.toStringDecimal(item.getNetWeightWithUnit()))
                .setFontSize(16, true)
                .append(SystemSettingsUtils.INSTANCE.getWeightUnit())
                .setFontSize(12, true)
                .create();
        // The weight text is set for every goods type, even where the view was hidden above, and
        // always uses the system weight unit.
        tvGoodsWeight.setText(weight);

        // 销售量
        if (sellCalibration) {
            // Sales volume appears only under calibration, as the sales number plus the compute
            // price unit name when one exists.
            tvSalesNumber.setVisibility(View.VISIBLE);
            String unit = "";
            if (!TextUtils.isEmpty(item.getCompute_price_unit_name())) {
                unit = item.getCompute_price_unit_name();
            }
            tvSalesNumber.setText(NumberUtils.toStringDecimal(item.getSales_number()) + unit);
        } else {
            tvSalesNumber.setVisibility(View.GONE);
        }

        // 计算佣金
        double commission = 0.0;
        // Multi-unit goods get a commission only when they have units and unit level "1".
        // Otherwise commission stays 0 and isAppearCommission keeps it hidden later. Other goods
        // types use the item's total commission.
        boolean isAppearCommission = true;
        if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
            if (item.getUnit_list().size() > 0 && !TextUtils.isEmpty(item.getUnit_level()) && item.getUnit_level().equals("1")) {
                commission = GoodUtil.getMultiUnitCommission(item); // 规格类开启佣金功能
            } else {
                isAppearCommission = false;
            }
        } else {
            commission = item.getTotalCommission();
        }

        // 佣金
        CharSequence strCommission = new SpanUtils()
                .append(NumberUtils.toString(commission, 2))
                .setFontSize(16, true)
                .append("元佣金")
                .setFontSize(12, true)
                .create();
        tvCommission.setText(strCommission);

        // Agent goods show container and owner and check the custom commission. Own goods show the
        // batch number and check the sell commission. In both cases commission is visible only
        // when that value is above 0, the multi-unit rule allowed it and calibration is off. Under
        // calibration it is GONE; otherwise it is INVISIBLE, so the row keeps its space.
        if (item.isAgent()) {
            // The info area hides only when both container number and owner name are empty.
            llBatchInfo.setVisibility(TextUtils.isEmpty(item.getContainer_no()) && TextUtils.isEmpty(item.getOwner_name()) ? View.GONE : View.VISIBLE);
            tvBatchNumber.setVisibility(View.GONE);
            tvAgentInfo.setVisibility(View.VISIBLE);
            tvAgentInfo.setText(String.format("%s  货主: %s", item.getContainer_no(), item.getOwner_name()));

            if (NumberUtils.toDouble(item.getCustom_commission()) > 0 && isAppearCommission) {
                if (sellCalibration) {
                    tvCommission.setVisibility(View.GONE);
                } else {
                    tvCommission.setVisibility(View.VISIBLE);
                }
            } else {
                tvCommission.setVisibility(View.INVISIBLE);
            }
        } else {
            llBatchInfo.setVisibility(TextUtils.isEmpty(item.getBatch_number()) ? View.GONE : View.VISIBLE);
            tvBatchNumber.setVisibility(View.VISIBLE);
            tvAgentInfo.setVisibility(View.GONE);
            tvBatchNumber.setText(item.getBatch_number());

            if (NumberUtils.toDouble(item.getSell_commission()) > 0 && isAppearCommission) {
                if (sellCalibration) {
                    tvCommission.setVisibility(View.GONE);
                } else {
                    tvCommission.setVisibility(View.VISIBLE);
                }
            } else {
                tvCommission.setVisibility(View.INVISIBLE);
            }
        }

        // 返佣、税收、备注
        if (!sellCalibration || isHaveRemark) {
            // The panel is skipped under calibration unless a remark exists. When it runs, each
            // part shows by its own flag, so with calibration and a remark the rebate and tax rows
            // can appear too.
            llRebateTax.setVisibility(isShowRebate || isOpenTax || isHaveRemark ? View.VISIBLE : View.GONE);
            llRebate.setVisibility(isShowRebate ? View.VISIBLE : View.GONE);
            llTaxTotal.setVisibility(isOpenTax ? View.VISIBLE : View.GONE);
            tvRemark.setVisibility(isHaveRemark ? View.VISIBLE : View.GONE);

            // 返佣功能
            if (isShowRebate) {
                // The rebate unit reuses totleWeight, so it matches the unit shown in the price
                // text.
                tvRebatePrice.setText(String.format("返佣单价：%s%s", NumberUtils.toStringDecimal(item.getRebate_price()), String.format("元/%s",totleWeight))); // 元/件/物品单位
                tvRebateAmount.setText(String.format("返佣金额：%s%s", NumberUtils.toStringDecimal(item.getRebate_amount()), "元"));
            }

            // 税收
            if (isOpenTax) {
                tvTaxRate.setText(String.format("税率：%s%s", NumberUtils.toStringDecimal(item.getTax()), "%"));
                tvTaxAmount.setText(String.format("税额：%s%s", NumberUtils.toStringDecimal(item.getTax_amount()),"元"));
                tvTaxTotal.setText(NumberUtils.toStringDecimal(item.getAmount_have_tax()));
            }

            // 备注
            if (isHaveRemark) {
                tvRemark.setText(String.format("商品备注：%s", item.getRemark()));
            }
        } else {
            llRebateTax.setVisibility(View.GONE);
        }

        // 单据状态
        llGoodsEdit.setBackgroundResource((saleStatus.equals("3") || saleStatus.equals("10")) ? R.drawable.shape_rec_str_2_cd_r4 : R.drawable.shape_rec_f3_r4);
        // Status "3" adds the tag on top of what "3" and "10" share: the bordered background set
        // above and the return icon.
        if (saleStatus.equals("3")) {
            tvTag.setVisibility(View.VISIBLE);
        } else {
            tvTag.setVisibility(View.GONE);
        }
        if (saleStatus.equals("3") || saleStatus.equals("10")) {
            imgCarReturn.setVisibility(View.VISIBLE);
        } else {
            imgCarReturn.setVisibility(View.GONE);
        }
    }
}
