/*
 * Shows one payment account as a selectable row with its icon, amount, optional sales-fee details
 * and subtotal. The init block inflates the row layout into this LinearLayout and caches its child
 * views. setData sets the name and icon, then hands off to setSaleFeeAmount, which callers can
 * also call alone to refresh the figures. mType picks the row background: 0 gives the white shape,
 * any other value the stroked one. Callers attach click handlers to the whole row and to the
 * fee-edit icon.
 */
package cn.solsarex.android.saas.sales_only.ui.view.item

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.entity.ShopSetEntity
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText

@SuppressLint("ViewConstructor")
class MultipleAccountItem3 @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        private var mType: Int = 0
) : LinearLayout(context, attrs) {

    /**
     * This is read once, when the instance is built, so later changes to the stored settings do
     * not reach an existing row. It is true only when is_fee_can_change() returns exactly "1".
     */
    private val canModifyFee = "1" == SpUtils.get("sp_shop_settings", ShopSetEntity::class.java).is_fee_can_change()

    private var rlRoot: RelativeLayout

    private var tvAccountName: TextView
    private var ivAccountFlag: ImageView
    private var tvAmount: TextView
    private var tvSaleFee: TextView
    private var imgModifyFee: ImageView
    private var rlSaleFee: RelativeLayout
    private var tvSaleFeeAmount: TextView
    private var imgSelect: ImageView
    private var tvSubTotal: TextView

    fun setData(isOpenSaleFee: Boolean, item: Account) {
        tvAccountName.text = item.name
        // Ids "4" and "7" share the WeChat icon, and "5" and "8" share the Alipay icon. Any other
        // value, unknown ids included, gets the generic icon.
        val res = when (item.accountTypeId) {
            "1" -> R.mipmap.ic_account_type_cash2
            "2" -> R.mipmap.ic_account_type_bank_card2
            "4" -> R.mipmap.ic_account_type_wx_pay2
            "5" -> R.mipmap.ic_account_type_ali2
            "7" -> R.mipmap.ic_account_type_wx_pay2
            "8" -> R.mipmap.ic_account_type_ali2
            "more" -> R.mipmap.ic_account_type_more2
            else -> R.mipmap.ic_account_type_other2
        }
        ivAccountFlag.setImageResource(res)

        setSaleFeeAmount(isOpenSaleFee, item)
    }

    fun setSaleFeeAmount(isOpenSaleFee: Boolean, item: Account) {
        // A nonzero price is shown in 22sp text. A zero or unparsable price clears the text and
        // puts back the mType background, the same choice the init block makes.
        if (NumberUtils.toDouble(item.price) != 0.0) {
            tvAmount.textSize = 22f
            tvAmount.text = item.price.formatMoneyText(false, showDecimal = false)
        } else {
            tvAmount.textSize = 15f
            tvAmount.text = null
            if (mType == 0) {
                rlRoot.setBackgroundResource(R.drawable.shape_rec_white_r8)
            } else {
                rlRoot.setBackgroundResource(R.drawable.shape_rec_str_e5e7eb_f9fafb_r8)
            }
        }

        if (isOpenSaleFee) {
            // When the fee is zero the rate label is hidden, but its text is still rewritten.
            tvSaleFee.visibility = if (NumberUtils.toDouble(item.fee) != 0.0) VISIBLE else GONE
            tvSaleFee.text = "手续费率：${NumberUtils.toStringDecimal(item.fee)}%"
            // The fee-amount row depends on price, not fee. So a price of "0" hides it even when
            // service_amount is nonzero.
            rlSaleFee.visibility = if (NumberUtils.toDouble(item.price) != 0.0) VISIBLE else GONE
            imgModifyFee.visibility = if (canModifyFee) VISIBLE else GONE
            tvSaleFeeAmount.text = "¥${NumberUtils.toStringDecimal(item.service_amount).formatMoneyText(false, showDecimal = false)}"

            // The subtotal is service_amount plus price. For example, price 100 and service_amount
            // 0.6 give 100.6 before money formatting.
            val totalAmount = NumberUtils.add(NumberUtils.toString(item.service_amount), NumberUtils.toString(item.price))
            val totalAmountStr = NumberUtils.toStringDecimal(totalAmount)
            tvSubTotal.text = Html.fromHtml(
                    "合计金额: <strong><font color='#111928'>¥${totalAmountStr.formatMoneyText(false, showDecimal = false)}元</font><strong>")
        } else {
            // With fees off, the subtotal text and the edit icon keep whatever an earlier call
            // set.
            tvSaleFee.visibility = GONE
            rlSaleFee.visibility = GONE
        }
    }

    fun setOnItemClickListener(onClickListener: OnClickListener) {
        rlRoot.setOnClickListener(onClickListener)
    }

    fun setModifyFeeOnClickListener(onClickListener: OnClickListener) {
        imgModifyFee.setOnClickListener(onClickListener)
    }

    init {
        // Passing this as the parent attaches the inflated layout to this view, so root is this
        // view, and each lookup searches the inflated children.
        val root: View = LayoutInflater.from(context).inflate(R.layout.item_account_select_multi, this)
        rlRoot = root.findViewById(R.id.rl_root)
        tvAccountName = root.findViewById(R.id.tv_account_name)
        ivAccountFlag = root.findViewById(R.id.iv_account_flag)
        tvAmount = root.findViewById(R.id.tv_amount)
        tvSaleFee = root.findViewById(R.id.tv_sale_fee)
        imgModifyFee = root.findViewById(R.id.img_modify_fee)
        rlSaleFee = root.findViewById(R.id.rl_sale_fee)
        tvSaleFeeAmount = root.findViewById(R.id.tv_sale_fee_amount)
        imgSelect = root.findViewById(R.id.img_select)
        tvSubTotal = root.findViewById(R.id.tv_sub_total)

        if (mType == 0) {
            rlRoot.setBackgroundResource(R.drawable.shape_rec_white_r8)
        } else {
            rlRoot.setBackgroundResource(R.drawable.shape_rec_str_e5e7eb_f9fafb_r8)
        }
    }
}
