/*
 * Renders accounts as grid tiles with a type icon and a name, using a background style chosen by
 * styleType at construction. The selected tile, found by comparing selectId with accountId, always
 * gets a white fill, a color_F40C0C stroke and the img_select view. Other tiles take the style
 * background and a transparent stroke, and hide that view. selectId can be changed through the
 * property or through setSelectId, and convert reads it on each bind.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AccountSelectGridTwoAdapter(data: MutableList<Account>?, var styleType: Int = 0) :
    BaseQuickAdapter<Account, BaseViewHolder>(R.layout.item_account_select_grid_two, data) {
    // styleType 0：白色背景    1：F3F4F6
    // Callers also set it in the call form; @JvmName keeps the setter apart from that function.
    @set:JvmName("setSelectIdValue") var selectId: String? = null
    /**
     * This is a plain assignment, so rows already on screen keep their look until the adapter
     * rebinds them.
     */
    fun setSelectId(id: String?) { selectId = id }

    override fun convert(holder: BaseViewHolder, item: Account) {
        holder.setText(R.id.tv_account, item.name)
        val rlRoot = holder.getView<RoundRelativeLayout>(R.id.rl_root)
        val ivAccountFlag = holder.getView<ImageView>(R.id.iv_account_flag)
        val imgSelect = holder.getView<View>(R.id.img_select)

        val imageRes = when (item.accountTypeId) {
            "1" -> R.mipmap.ic_account_type_cash2
            "2" -> R.mipmap.ic_account_type_bank_card2
            "4" -> R.mipmap.ic_account_type_wx_pay2
            "5" -> R.mipmap.ic_account_type_ali2
            "7" -> R.mipmap.ic_account_type_wx_pay2
            "8" -> R.mipmap.ic_account_type_ali2
            "more" -> R.mipmap.ic_account_type_more2
            "credit" -> R.mipmap.ic_account_type_owe2
            else -> R.mipmap.ic_account_type_other2
        }

        ivAccountFlag.setImageResource(imageRes)

        // Any styleType other than 1 falls back to white, so styleType 0 and, for example, 5 look
        // the same.
        val bgRes = if (styleType == 1) R.color.color_F3F4F6 else R.color.color_white

        if (selectId == item.accountId) {
            rlRoot.setRvBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_white
                )
            )
            rlRoot.setRvStrokeColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_F40C0C
                )
            )
            imgSelect.visibility = View.VISIBLE
        } else {
            rlRoot.setRvBackgroundColor(
                ContextCompat.getColor(
                    context,
                    bgRes
                )
            )
            // The else branch resets fill, stroke and visibility, so a recycled tile that was
            // selected does not keep its border or mark.
            rlRoot.setRvStrokeColor(ContextCompat.getColor(context, R.color.transparent))
            imgSelect.visibility = View.GONE
        }

    }

}
