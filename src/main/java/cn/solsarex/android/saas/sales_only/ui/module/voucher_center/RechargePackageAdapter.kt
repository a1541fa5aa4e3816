/*
 * Binds one package per row: the sign and certification counts through toNumber, the price, and a
 * trial tag shown only when experience is true. The row's two background colours are chosen from
 * item.checked.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import androidx.core.content.ContextCompat
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.recharges.RechargePackageBean
import cn.solsarex.android.saas.sales_only.kotlin_ext.toNumber
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The packages offered in the voucher centre: what each holds, its price and a trial tag. The
 * checked package (picked by VoucherCenterActivity) is outlined in red.
 */
class RechargePackageAdapter(data: MutableList<RechargePackageBean>?) :
    BaseQuickAdapter<RechargePackageBean, BaseViewHolder>(R.layout.item_recharge_package, data) {

    override fun convert(holder: BaseViewHolder, item: RechargePackageBean) {
        holder.setText(R.id.tv_sign_num, "电子签名x${item.sign_num.toNumber()}")
            .setText(R.id.tv_certification_num, "客户实名认证x${item.certification_num.toNumber()}")
            .setText(R.id.tv_price, "¥${item.price ?: ""}")
            .setGone(R.id.tv_experience, !item.experience)
        // Colours are set on every bind, so a changed checked flag shows only after the row is
        // notified and rebound; unchecked rows get color_F3F4F6 for both colours.
        holder.getView<RoundRelativeLayout>(R.id.rl_root).setRvBackgroundColor(
            ContextCompat.getColor(context, if (item.checked) R.color.color_ffeeee else R.color.color_F3F4F6),
            ContextCompat.getColor(context, if (item.checked) R.color.color_F40C0C else R.color.color_F3F4F6)
        )
    }
}
