/*
 * Binds message-center entries to a load-more list. Each row shows a type label, title, optional
 * content, time and an unread dot. The message type picks the leading icon. A coloured status
 * badge shows the approval state, except for status "0" and type "48".
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.MessageEntity
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class MessageSettingAdapter(data: MutableList<MessageEntity>) :
    BaseQuickAdapter<MessageEntity, BaseViewHolder>(R.layout.item_message_setting, data),
    LoadMoreModule {

    /**
     * Called for each row. The chained setters fill the text fields and toggle visibility in a
     * single pass before the icon and badge are set.
     */
    override fun convert(helper: BaseViewHolder, item: MessageEntity) {
        val ivFlag = helper.getView<ImageView>(R.id.iv_flag)
        val tvStatus = helper.getView<RoundTextView>(R.id.tv_status)
        // Content is hidden when null or empty. The unread dot shows only when is_read equals "0"
        // exactly, so any other value, including null, hides it.
        helper.setText(R.id.tv_type_text, item.getTypeText(item.type))
            .setText(R.id.tv_title, item.title)
            .setGone(R.id.tv_content, item.content.isNullOrEmpty())
            .setText(R.id.tv_content, item.content)
            .setText(R.id.tv_time, item.create_time)
            .setGone(R.id.iv_un_read_flag, item.is_read != "0")

        // 按消息类型显示图标
        when (item.type) {
            "20", "21",
            "22", "40",
            "41", "42",
            "45", "46" -> {
                // Types 20–22, 40–42, 45 and 46 share this icon. All comparisons are exact string
                // matches.
                ivFlag.setImageResource(R.mipmap.ic_message_type_one_flag)
            }
            "43", "47" -> {
                ivFlag.setImageResource(R.mipmap.ic_message_type_two_flag)
            }
            "48" -> {
                ivFlag.setImageResource(R.mipmap.ic_message_type_five_flag)
            }
            "49" -> {
                ivFlag.setImageResource(R.mipmap.ic_message_type_seven_flag)
            }
            "50" -> {
                ivFlag.setImageResource(R.mipmap.ic_message_type_six_flag)
            }
            "55" -> {
                ivFlag.setImageResource(R.mipmap.ic_message_type_update_flag)
            }
            else -> {
                // Any type not listed above, including null, gets this icon.
                ivFlag.setImageResource(R.mipmap.ic_message_type_three_flag)
            }
        }
        // The badge is hidden for status "0" or for type "48" whatever its status. Every other
        // combination shows it.
        tvStatus.visibility =
            if ((item.status == "0") || item.type == "48") {
                View.GONE
            } else {
                View.VISIBLE
            }
        when {
            // Each status sets its own label, and sets a matching background and text color
            // through RoundTextView.setRvBackgroundColor and setTextColor. Status 1 shows 已同意
            // (agreed).
            item.status == "1" -> {
                tvStatus.text = "已同意"
                tvStatus.setRvBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.color_ebfffc
                    )
                )
                tvStatus.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_26
                    )
                )
            }
            // Status 3 shows 已撤销 (withdrawn) in grey tones.
            item.status == "3" -> {
                tvStatus.text = "已撤销"
                tvStatus.setRvBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.color_f5
                    )
                )
                tvStatus.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_88
                    )
                )
            }
            // Status 2 shows 已拒绝 (rejected) with a red text color on a pale red background.
            item.status == "2" -> {
                tvStatus.text = "已拒绝"
                tvStatus.setRvBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.color_fff3f3
                    )
                )
                tvStatus.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_f11a1a
                    )
                )
            }
            // Status 4 shows 待认证 (pending verification) in blue. A status outside 1–4 matches no
            // branch, so the badge's text and colors are not changed here.
            item.status == "4" -> {
                tvStatus.text = "待认证"
                tvStatus.setRvBackgroundColor(
                    ContextCompat.getColor(
                        context, R.color.color_E8F3FF
                    )
                )
                tvStatus.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.color_1A89FF
                    )
                )
            }
        }
    }
}
