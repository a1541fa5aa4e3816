/*
 * Renders accounts as grid tiles, each with a type icon and a name. The tile whose accountId
 * equals selectId gets a white fill, a #F40C0C stroke and the img_select view. Other tiles get a
 * color_F9FAFB fill, a #F9FAFB stroke and a hidden select view. selectId is read on each bind, so
 * a new value shows only after the rows rebind.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundRelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AccountSelectGridAdapter(data: MutableList<Account>?) :
    BaseQuickAdapter<Account, BaseViewHolder>(R.layout.item_account_select_grid, data) {

    var selectId: String? = null

    override fun convert(holder: BaseViewHolder, item: Account) {
        holder.setText(R.id.tv_account, item.name)
        val rlRoot = holder.getView<RoundRelativeLayout>(R.id.rl_root)
        val ivAccountFlag = holder.getView<ImageView>(R.id.iv_account_flag)
        val imgSelect = holder.getView<View>(R.id.img_select)

        // This mapping has no "credit" case, so credit accounts get the else icon here.
        val imageRes = when (item.accountTypeId) {
            "1" -> R.mipmap.ic_account_type_cash2
            "2" -> R.mipmap.ic_account_type_bank_card2
            "4" -> R.mipmap.ic_account_type_wx_pay2
            "5" -> R.mipmap.ic_account_type_ali2
            "7" -> R.mipmap.ic_account_type_wx_pay2
            "8" -> R.mipmap.ic_account_type_ali2
            "more" -> R.mipmap.ic_account_type_more2
            else -> R.mipmap.ic_account_type_other2
        }

        ivAccountFlag.setImageResource(imageRes)

        // The check uses ==, so a null selectId can only match an account whose accountId is also
        // null.
        if (selectId == item.accountId) {

            rlRoot.setRvBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_white
                )
            )
            rlRoot.setRvStrokeColor(Color.parseColor("#F40C0C"))
            imgSelect.visibility = View.VISIBLE
        } else {
            rlRoot.setRvBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_F9FAFB
                )
            )
            // Both branches set fill, stroke and visibility, so a recycled tile never keeps the
            // selected look.
            rlRoot.setRvStrokeColor(Color.parseColor("#F9FAFB"))
            imgSelect.visibility = View.GONE
        }

    }

}
