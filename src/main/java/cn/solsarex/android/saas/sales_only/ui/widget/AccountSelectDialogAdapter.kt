/*
 * Binds accounts for a selection dialog, switching row size and highlight through flags that
 * callers set before binding. isLog picks a compact 44dp row with a 22dp icon; otherwise the row
 * is 52dp with a wrap-sized icon. isSelect turns on a background that marks the row at
 * initPosition. Each account's type id chooses its icon.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Account

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class AccountSelectDialogAdapter(data: MutableList<Account>) :
    BaseQuickAdapter<Account, BaseViewHolder>(R.layout.item_rv_account_select, data) {
    var isSelect = false
    var isLog = false

    var initPosition = -1

    override fun convert(holder: BaseViewHolder, item: Account) {
        val llDialog = holder.getView<LinearLayout>(R.id.ll_dialog)
        val name = holder.getView<TextView>(R.id.tv_name)
        val ivTypeIcon = holder.getView<ImageView>(R.id.iv_type_icon)
        // The icon's existing params are edited in place and then assigned back below, so the view
        // lays out again with the new size and margin.
        val layoutParams = ivTypeIcon.layoutParams as LinearLayout.LayoutParams
        if (isLog) {
            llDialog.layoutParams = LinearLayout.LayoutParams(-1, UiUtils.dp2px(44f))
            llDialog.setPadding(UiUtils.dp2px(6f), 0, 0, 0)
            layoutParams.height = UiUtils.dp2px(22f)
            layoutParams.width = UiUtils.dp2px(22f)
            layoutParams.setMargins(0, 0, UiUtils.dp2px(8f), 0)
        } else {
            // Both branches set every size, padding and margin, so a row bound in the other mode
            // does not keep stale values.
            llDialog.layoutParams = LinearLayout.LayoutParams(-1, UiUtils.dp2px(52f))
            llDialog.setPadding(UiUtils.dp2px(18f), 0, 0, 0)
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.setMargins(0, 0, UiUtils.dp2px(12f), 0)
        }
        ivTypeIcon.layoutParams = layoutParams
        // With isSelect false the background is not touched here. With it true, the row whose
        // layoutPosition equals initPosition gets the highlight shape: for example, initPosition 2
        // marks the third row, and the default -1 marks none.
        if (isSelect) {
            llDialog.setBackgroundResource(
                if (holder.layoutPosition == initPosition) R.drawable.shape_rec_str2_f40c0c_ffeeee_r4
                else R.drawable.shape_rec_str_2_cd_r4
            )
        }
        name.text = item.name
        // Type ids not listed here, including null, fall through to the else icon.
        val imageRes = when (item.accountTypeId) {
            "1" -> R.mipmap.ic_account_type_cash
            "more" -> R.mipmap.ic_account_type_more
            "2" -> R.mipmap.ic_account_type_bank
            "4" -> R.mipmap.ic_account_type_wx
            "5" -> R.mipmap.ic_account_type_ali
            "7" -> R.mipmap.ic_account_type_wx_pay
            "8" -> R.mipmap.ic_account_type_ali
            "credit" -> R.mipmap.ic_account_type_owe
            else -> R.mipmap.ic_account_type_other
        }
        if (imageRes != 0) {
            ivTypeIcon.setImageResource(imageRes)
        }
    }
}
