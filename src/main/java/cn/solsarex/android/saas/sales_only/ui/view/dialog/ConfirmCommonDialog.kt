/*
 * Shows one of several fixed confirmation prompts, chosen by an integer type, with a title, a
 * message and two buttons. newInstance stores the type and optional content in the arguments and
 * keeps the optional styled text in a field. onCreateView sizes the window and inflates the
 * layout, then initView fills the texts by type and wires the buttons. Callers register
 * LeftListener and RightListener through the setters, and each button calls its listener, if one
 * is set, before dismissing the dialog.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.R

class ConfirmCommonDialog : DialogFragment() {

    private var leftListener: LeftListener? = null
    private var rightListener: RightListener? = null
    /**
     * Styled message read only by type 11; newInstance assigns it straight to this field rather
     * than putting it in the arguments Bundle.
     */
    private var spanned: Spanned? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Called while the view is being created so the window is built without a title bar.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.let {
            // The transparent background lets the layout's own shape show through, and 40dp of
            // padding on each side with MATCH_PARENT width keeps the card inset from the screen
            // edges.
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.decorView.setPadding(UiUtils.dp2px(40F), 5, UiUtils.dp2px(40F), 5)
            val params = it.attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        val view = inflater.inflate(R.layout.layout_confirm_dialog, container)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val tvLeft = view.findViewById<TextView>(R.id.tv_left)
        val tvRight = view.findViewById<TextView>(R.id.tv_right)

        // Only type 13 uses this text; every other type ignores it.
        val message = arguments?.getString("content")
        // When the arguments are missing or the type matches no branch, all four views keep the
        // text and background set in the layout. Branches that set no text for a button (for
        // example 4, 7, 8, 9 and 12) leave that button with its layout text.
        when (arguments?.getInt("type")) {
            0 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "是否整单赊欠？"
                tvLeft.text = "取消"
                tvLeft.setBackgroundResource(R.drawable.shape_rec_str_1_cd_r4)
            }
            1 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "收银成功，是否打印销售单？"
                tvLeft.text = "继续开单"
                tvLeft.setBackgroundResource(R.drawable.shape_rec_str_f40c0c_ffeeee_r4)
            }
            2 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "确定作废这笔费用吗?作废后将\n不可恢复!"
                tvLeft.text = "取消"
                tvLeft.setBackgroundResource(R.drawable.shape_rec_str_1_cd_r4)
            }
            3 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "确定删除此客户吗?"
                tvLeft.text = "取消"
                tvLeft.setBackgroundResource(R.drawable.shape_rec_str_1_cd_r4)
            }
            4 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "是否退出登录?"
            }
            5 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "该客户的手机将会收到一条实名\n认证的短信,确认发送?"
                tvLeft.text = "取消"
                tvRight.text = "立即发送"
                tvLeft.setBackgroundResource(R.drawable.shape_rec_str_1_cd_r4)
            }
            6 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "确定撤销此订单?"
                tvLeft.text = "取消"
                tvLeft.setBackgroundResource(R.drawable.shape_rec_str_1_cd_r4)
            }
            7 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "确定作废此收款单吗?作废后将不可恢复!"
                tvLeft.text = "取消"
            }
            8 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "商家实名认证次数不足,请先购买套餐!"
                tvRight.text = "立即购买"
            }
            9 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "客户还未做实名认证,请完成实名认证后再使用签名服务!"
                tvRight.text = "立即认证"
            }
            10 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "商家还未做实名认证，请使用“示例App”或者“示例App柜台端”完成实名认证后再使用签名服务！"
                tvRight.text = "确定"
                // Type 10 ends up with a single right button.
                tvLeft.visibility = View.GONE
            }
            11 -> {
                tvTitle.text = "温馨提示"
                // Taken from the field, not the arguments; if newInstance received no spanned
                // value, the message shows empty.
                tvMessage.text = spanned
                tvLeft.text = "取消"
                tvRight.text = "立即发送"
                tvLeft.setBackgroundResource(R.drawable.shape_rec_str_1_cd_r4)
            }
            12 -> {
                tvTitle.text = "温馨提示"
                tvMessage.text = "确定清空所有数据?数据清空后无法恢复，请谨慎操作！"
                tvLeft.text = "取消"
            }
            13 -> {
                tvTitle.text = "提示"
                tvMessage.text = message
                tvLeft.text = "暂不设置"
                tvRight.text = "设为默认"
            }
        }

        // The listener runs before dismiss; with no listener set, the button only closes the
        // dialog.
        tvLeft.setOnClickListener {
            leftListener?.onClick()
            dismiss()
        }
        tvRight.setOnClickListener {
            rightListener?.onClick()
            dismiss()
        }
    }

    /**
     * The click handlers read the field when clicked, so a listener set after show still takes
     * effect.
     */
    fun setRightListener(rightListener: RightListener) {
        this.rightListener = rightListener
    }

    fun setLeftListener(leftListener: LeftListener) {
        this.leftListener = leftListener
    }

    interface RightListener {
        fun onClick()
    }

    interface LeftListener {
        fun onClick()
    }

    companion object {
        fun newInstance(type: Int, content: String?, spanned: Spanned? = null): ConfirmCommonDialog {
            val fm = ConfirmCommonDialog()
            fm.spanned=spanned
            val args = Bundle()
            args.putInt("type", type)
            args.putString("content", content)
            // Only type 1 can be closed by back or an outside touch. For example, newInstance(3,
            // null) forces the user to pick a button, while newInstance(1, null) does not.
            fm.isCancelable = type == 1
            fm.arguments = args
            return fm
        }
    }
}
