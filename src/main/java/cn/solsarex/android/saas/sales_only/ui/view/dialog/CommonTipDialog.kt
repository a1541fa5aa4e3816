/*
 * Shows a tip dialog with a fixed title and message chosen by an integer type passed through
 * newInstance. onCreateView removes the title bar, makes the window background transparent, pads
 * the window 32dp on the left and right and stretches it to full width before inflating the
 * layout. initView then fills in the texts for the type and makes the confirm button dismiss the
 * dialog. A confirm callback can be registered through setOnClickListener and is kept in the
 * listener field.
 */
package cn.solsarex.android.saas.sales_only.ui.view.dialog

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.util.DensityUtil

class CommonTipDialog: DialogFragment() {

    /**
     * Holds the callback given to setOnClickListener and stays null until one is registered.
     */
    private var listener: OnClickListener? = null

    companion object {
        /**
         * Stores the type under the same "type" key that initView reads back.
         */
        fun newInstance(type: Int) = CommonTipDialog().apply {
            val bundle = Bundle()
            bundle.putInt("type", type)
            this.arguments = bundle
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        // The window's own context is used to convert 32dp to pixels for the left and right
        // padding. Top and bottom padding are zero.
        dialog?.window?.decorView?.setPadding(DensityUtil.dip2px(dialog?.window?.context, 32f), 0, DensityUtil.dip2px(dialog?.window?.context, 32f), 0)
        val params = dialog?.window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        // Assigning the attributes back to the window is what makes it apply the MATCH_PARENT
        // width.
        dialog?.window?.attributes = params

        val rootView = inflater.inflate(R.layout.layout_common_tip_dialog, container)
        initView(rootView)
        return rootView
    }

    @SuppressLint("SetTextI18n")
    private fun initView(rootView: View) {
        // 标题
        val tvTitle = rootView.findViewById<TextView>(R.id.tv_title)
        // 内容部分
        val tvMessage = rootView.findViewById<TextView>(R.id.tv_message)
        // 确认按钮
        val tvConfirm = rootView.findViewById<TextView>(R.id.tv_sure)

        // This is null when no arguments were set and 0 when the key is missing. A null type
        // matches no branch.
        val type = arguments?.getInt("type")
        // Types 5 and 6, negative values and anything above 12 match no branch, so the title and
        // message keep whatever text the layout defines.
        when {
            type == 0 -> {
                tvTitle.text = "销售改单时间限制"
                tvMessage.text = "移动端销售单创建时间如果超出设置的时间，将会隐藏改单按钮。"
            }
            type == 1 -> {
                tvTitle.text = "允许0件数有重量的商品出库"
                tvMessage.text = "仅生效于自营批次且开启了先进先出功能"
            }
            type == 2 -> {
                tvTitle.text = "代卖非标定商品到货重量自动赋值"
                tvMessage.text = "1、该设置不能和代卖批次先进先出同时开启\n" +
                        "2、开启设置后，非标定商品到货重量=净销售重量+其它出库重量\n" +
                        "3、开启设置后到货非标定商品的重量无需填写"
            }
            type == 3 -> {
                tvTitle.text = "四舍五入类型"
                tvMessage.text = "单据金额：对整张单据金额进行四舍五入取整\n" +
                        "商品明细金额：是对每一个商品金额进行四舍五入取整"
            }
            type == 4 -> {
                tvTitle.text = "固定非标定商品批次到货重量值"
                tvMessage.text = "设置开启后，代卖非标定商品批次的到货重量不会根据每件均重倒推赋值到货重量，当批次剩余库存有件数0重量时，将无法出库"
            }
            type == 7 -> {
                tvTitle.text = "关联客户"
                tvMessage.text = "对账、收款时，客户的应收余额将包含所关联客户的应收余额之和"
            }
            type == 8 -> {
                tvTitle.text = "仅客户本人可查看账单"
                tvMessage.text = "开启设置后，客户在小程序查看账单必须先登录且登录的手机号和预留手机号必须一致"
            }
            type == 9 -> {
                tvTitle.text = "限制赊账"
                tvMessage.text = "开启设置后客户不能赊账"
            }
            type == 10 -> {
                tvTitle.text = "欠款额度"
                tvMessage.text = "客户的最大欠款额度，超过该额度客户将不能进行欠款。"
            }
            type == 11 -> {
                tvTitle.text = "预警周期"
                tvMessage.text = "客户含有超出预警周期的欠款单，将进入预警状态。"
            }
            type == 12 -> {
                tvTitle.text = "结算周期"
                tvMessage.text = "结算周期指商家给客户的账期时间，超过账期未付款的销售单，显示为逾期状态。"
            }
        }

        // The confirm button only dismisses the dialog.
        tvConfirm.setOnClickListener {
            dismiss()
        }
    }


    fun setOnClickListener(l: OnClickListener) {
        this.listener = l
    }

    /**
     * Shape of the callback accepted by setOnClickListener: a single onConfirm method.
     */
    interface OnClickListener {
        fun onConfirm()
    }

}
