/*
 * Renders each description entry as one text line with the label followed by the content, drawing
 * the label in a dark color and in bold. The bold comes from a ClickableSpan whose click does
 * nothing. The TextView gets LinkMovementMethod and a transparent highlight, so that span stays
 * active without a visible press color.
 */
package cn.solsarex.android.saas.sales_only.ui.widget

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonDescriptionEntity

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CommonDescriptionAdapter(data: MutableList<CommonDescriptionEntity>?): BaseQuickAdapter<CommonDescriptionEntity, BaseViewHolder>(R.layout.item_common_description,data) {

    override fun convert(helper: BaseViewHolder, item: CommonDescriptionEntity) {
        val tvContent = helper.getView<TextView>(R.id.tv_content)

        // Label and content are joined into one string, and indexOf finds where the label starts
        // so the spans can cover it.
        val sp = SpannableString("${item.label}${item.content}")
        // The text, movement method and highlight are set only inside this block, that is, only
        // when label is non-null.
        item.label?.let {
            val start = sp.indexOf(it)
            sp.setSpan(ForegroundColorSpan(Color.parseColor("#111928")),start,start+it.length,Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val clickableSpan = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) { // 代表更新绘制这段文本时的状态
                    ds.isFakeBoldText = true
                }
                // Empty on purpose: the span is used for its drawing state, not for a tap action.
                override fun onClick(widget: View) { }
            }
            sp.setSpan(clickableSpan, start, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            tvContent.text = sp
            //设置可点击
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            // Stops LinkMovementMethod from painting a press highlight over the span.
            tvContent.highlightColor = Color.TRANSPARENT
        }


    }

}
