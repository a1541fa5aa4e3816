/*
 * Binds each cart goods item to an item_shopping_cart row: board number, name, total, batch or
 * agent info, board grouping views, and count, weight and price columns chosen by goods type.
 * Layout positions map directly to data indexes here, so position - 1 is the previous item. The
 * count or weight column shows "-" where the goods type has no such value, while the price is
 * always formatted with toStringDecimal.
 */
package cn.solsarex.android.saas.sales_only.ui.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solsarex.android.common.util.NumberUtils;
import cn.solsarex.android.saas.sales_only.R;
import cn.solsarex.android.saas.sales_only.entity.GoodsItem;
import cn.solsarex.android.saas.sales_only.util.NumberUtil;
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils;
import cn.solsarex.android.saas.sales_only.util.TransformUtil;
import cn.solsarex.android.saas.sales_only.util.UnitUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class ShoppingCartAdapter extends BaseQuickAdapter<GoodsItem, BaseViewHolder> {
    private boolean isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight();// 称重类显示净重

    public ShoppingCartAdapter(List<GoodsItem> data) {
        super(R.layout.item_shopping_cart, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, GoodsItem item) {
        // Own goods show the batch number and agent goods show container and owner; setGone hides
        // the other view.
        helper.setText(R.id.tv_random_car, "板号：" + item.getBoard_number())
                .setText(R.id.tv_product_name_level, item.getName())
                .setText(R.id.tv_goods_total, NumberUtil.numberDeal2(item.getAmount()))
                .setGone(R.id.tv_self_info, item.isAgent())
                .setGone(R.id.tv_agent_info, !item.isAgent())
                .setText(R.id.tv_self_info, item.getBatch_number())
                .setText(R.id.tv_agent_info, String.format("%s  %s", item.getContainer_no(), item.getOwner_name()));
        View viewLineClassify = helper.getView(R.id.view_line_classify);
        LinearLayout llBoardClassify = helper.getView(R.id.ll_board_classify);
        TextView tvNumber = helper.getView(R.id.tv_goods_number);
        TextView tvWeight = helper.getView(R.id.tv_goods_weight);
        TextView tvPrice = helper.getView(R.id.tv_goods_price);

        // 车次 板块归类
        if (helper.getLayoutPosition() == 0) {
            viewLineClassify.setVisibility(View.GONE);
            if (TextUtils.isEmpty(item.getBoard_id()) || "0".equals(item.getBoard_id())) {
                llBoardClassify.setVisibility(View.GONE);
            } else {
                llBoardClassify.setVisibility(View.VISIBLE);
            }
        } else {
            // Header and group line both show only when this item and the previous one share the
            // same real board. Otherwise both hide, except that the group line shows when this
            // board id is exactly "0" and the previous item has a board; an empty id does not
            // trigger it. Example: previous A and current A shows both; previous A and current "0"
            // shows only the line.
            if (TextUtils.isEmpty(item.getBoard_id()) || "0".equals(item.getBoard_id())
                    ||  TextUtils.isEmpty(getData().get(helper.getLayoutPosition() - 1).getBoard_id()) || "0".equals(getData().get(helper.getLayoutPosition() - 1).getBoard_id())
                    || !item.getBoard_id().equals(getData().get(helper.getLayoutPosition() - 1).getBoard_id())) {
                if ("0".equals(item.getBoard_id()) && !TextUtils.isEmpty(getData().get(helper.getLayoutPosition() - 1).getBoard_id()) && !"0".equals(getData().get(helper.getLayoutPosition() - 1).getBoard_id())) {
                    viewLineClassify.setVisibility(View.VISIBLE);
                } else {
                    viewLineClassify.setVisibility(View.GONE);
                }
                llBoardClassify.setVisibility(View.GONE);
            } else {
                viewLineClassify.setVisibility(View.VISIBLE);
                llBoardClassify.setVisibility(View.VISIBLE);
            }
        }

        // 销售单位
        boolean sellCalibration = "2".equals(SystemSettingsUtils.getSellTemplateId()) && TransformUtil.INSTANCE.isCalibration(item.getIfFixed()) && !"0".equals(item.getCompute_price_unit_id());

        String totlePrice = ""; // 单价
        String packageValue = ""; // 件数
        String totleWeight = ""; // 重量

        // 规格类
        if (TransformUtil.INSTANCE.isFixedMultiUnit(item.getIfFixed())) {
            // Multi-unit goods show price and count as stored, with no weight.
            totlePrice = item.getPrice();
            packageValue = item.getPackageValue();
            totleWeight = "-";
        } else {
            if (!TransformUtil.INSTANCE.isFixed(item.getIfFixed())) {
                if (TransformUtil.INSTANCE.isBulk(item.getIfFixed())) {
                    // 散斤
                    packageValue = "-";
                    totleWeight = NumberUtils.toStringDecimal(item.getNetWeightWithUnit());
                    totlePrice = UnitUtils.INSTANCE.getPriceWithUnit(false, (item.getPrice()));
                } else {
                    // 称重
                    totleWeight = NumberUtils.toStringDecimal(item.getNetWeightWithUnit());
                    packageValue = item.getPackageValue();
                    // Weighed goods use the sales price under calibration, otherwise the price per
                    // weight unit from getPriceWithUnit with false.
                    totlePrice = sellCalibration ? item.getSales_price() : UnitUtils.INSTANCE.getPriceWithUnit(false, (item.getPrice()));
                }
            } else {
                // 非称重
                packageValue = item.getPackageValue();  // 销量
                totleWeight = isOpenFixedWeight ? NumberUtils.toStringDecimal(item.getNetWeightWithUnit()) : "-";  // 净重
                totlePrice = item.getPrice();
            }
        }
        tvNumber.setText(packageValue);
        tvWeight.setText(totleWeight);
        // The price is formatted with toStringDecimal whichever branch produced it; count and
        // weight texts are set as built above.
        tvPrice.setText(NumberUtils.toStringDecimal(totlePrice));
    }
}
