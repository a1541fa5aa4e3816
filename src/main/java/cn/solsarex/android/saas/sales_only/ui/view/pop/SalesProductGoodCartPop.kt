/*
 * Shows a full-width popup listing the chosen goods, with a count header and, when type is 1, a
 * summed total and a confirm button. The constructor inflates the layout, binds views and handlers
 * in initView, then sets up the window in setPopup. Delete, clear, confirm and item taps go to the
 * optional Listener given through setListener. After the owner changes dataList, refreshGoodView
 * updates the count, total and list height.
 */
package cn.solsarex.android.saas.sales_only.ui.view.pop

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.SalesProductGoodCartAdapter
import cn.solsarex.android.saas.sales_only.util.DensityUtil

/**
 * Shared state is dataList, which both the adapter and the count and total logic read.
 */
class SalesProductGoodCartPop : PopupWindow {

    var context: Context
    private var menuView: View
    var type: Int
    var dataList: ArrayList<GoodsItem>
    private lateinit var rcyShoppingCart: RecyclerView
    private lateinit var mAdapter: SalesProductGoodCartAdapter
    private var mListener: Listener? = null
    private lateinit var tvSelectProductNum: TextView
    private lateinit var llProductLabel: LinearLayout
    private lateinit var tvTotalAmountLabel: TextView
    private lateinit var tvTotalAmount: TextView
    var popHeight: Int
    private lateinit var viewBg: View
    private lateinit var tvConfirm: RoundTextView

    /**
     * Set in initView during construction, so it can be read safely once the object exists.
     */
    val adapter: SalesProductGoodCartAdapter
        get() = mAdapter

    constructor(context: Context, type: Int, dataList: ArrayList<GoodsItem>, popHeight: Int) : super() {
        this.context = context
        this.type = type
        this.dataList = dataList
        this.popHeight = popHeight
        // Must run before initView, because every view lookup goes through menuView.
        menuView = LayoutInflater.from(this.context).inflate(R.layout.layout_sales_product_good_cart_pop, null)
        initView()
        setPopup()
    }

    private fun initView() {
        rcyShoppingCart = menuView.findViewById(R.id.rcy_shopping_cart)
        val lllItemHeader: LinearLayout = menuView.findViewById(R.id.lll_item_header)
        val ivClose: ImageView = menuView.findViewById(R.id.iv_close)
        val tvClear: TextView = menuView.findViewById(R.id.tv_clear)
        viewBg = menuView.findViewById(R.id.view_bg)
        tvSelectProductNum = menuView.findViewById(R.id.tv_select_product_num)
        llProductLabel = menuView.findViewById(R.id.ll_product_label)
        val rlTotal: RelativeLayout = menuView.findViewById(R.id.rl_total)
        tvTotalAmountLabel = menuView.findViewById(R.id.tv_total_amount_label)
        tvTotalAmount = menuView.findViewById(R.id.tv_total_amount)
        tvConfirm = menuView.findViewById(R.id.tv_confirm)
        // The cast assumes the RecyclerView's parent in the layout is a LinearLayout; any other
        // parent throws ClassCastException.
        val linearLayoutManager = rcyShoppingCart.layoutParams as LinearLayout.LayoutParams

        // With more than three items the list is fixed at 270dp and scrolls; with three or fewer
        // it wraps its content.
        if (dataList.size > 3) {
            linearLayoutManager.height = DensityUtil.dip2px(context, 270F)
        } else {
            linearLayoutManager.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

        tvSelectProductNum.text = "已选商品(" + dataList.size + ")"

        ivClose.setOnClickListener {
            dismiss()
        }

        viewBg.setOnClickListener {
            dismiss()
        }

        // Clearing is left to the listener; the popup does not empty dataList itself.
        tvClear.setOnClickListener {
            if (mListener != null) {
                mListener!!.onClear()
            }
        }

        rcyShoppingCart.layoutManager = LinearLayoutManager(context)
        mAdapter = SalesProductGoodCartAdapter(dataList)
        rcyShoppingCart.adapter = mAdapter
        // Only iv_del clicks reach the child listener below, so only it triggers onDelete.
        mAdapter.addChildClickViewIds(R.id.iv_del)
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv_del && mListener != null) {
                mListener!!.onDelete(position)
            }
        }

        // The popup closes before the listener is told, so the listener sees it already dismissed.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            dismiss()
            if (mListener != null) {
                mListener!!.onItemClick(position)
            }
        }

        //type为1时显示合计金额和确认按钮
        if (type == 1) {
            rlTotal.visibility = View.VISIBLE
            var sumAmount = 0.0
            for (item in dataList) {
                sumAmount += NumberUtils.toDouble(item.amount)
            }
            tvTotalAmount.text = NumberUtils.toStringDecimal(sumAmount).formatMoneyText(true, 0.5F, false)
            tvConfirm.setOnClickListener {
                if (mListener != null) {
                    mListener!!.onConfirm()
                }
            }
            // The empty-data placeholder is only set in this mode; other types show a blank list
            // when empty.
            mAdapter.setEmptyView(getEmptyView())
        } else {
            rlTotal.visibility = View.GONE
        }

    }

    private fun getEmptyView(): View {
        val emptyView = View.inflate(context, R.layout.layout_common_empty_view, null)
        val tvNoData = emptyView.findViewById<TextView>(R.id.tv_no_data)
        tvNoData.text = "暂无数据"
        return emptyView
    }

    /**
     * Call after the owner changes dataList, and before or after notifying the adapter.
     */
    fun refreshGoodView() {
        // Labels hidden here are never shown again in this method, even if items are later added.
        if (dataList.isEmpty()) {
            llProductLabel.visibility = View.GONE
            tvTotalAmountLabel.visibility = View.GONE
            tvTotalAmount.visibility = View.GONE
            tvConfirm.setRvBackgroundColor(ContextCompat.getColor(context, R.color.color_F98585))
        }

        tvSelectProductNum.text = "已选商品(${dataList.size})"

        if (type == 1) {
            var sumAmount = 0.0
            for (item in dataList) {
                sumAmount += NumberUtils.toDouble(item.amount)
            }
            tvTotalAmount.text = NumberUtils.toStringDecimal(sumAmount).formatMoneyText(true, 0.5F, false)
        }

        val linearLayoutManager = rcyShoppingCart.layoutParams as LinearLayout.LayoutParams

        // The threshold here is more than four items, unlike the initial layout in initView.
        if (dataList.size > 4) {
            linearLayoutManager.height = DensityUtil.dip2px(context, 270F)
        } else {
            linearLayoutManager.height = LinearLayout.LayoutParams.WRAP_CONTENT
        }

    }

    private fun setPopup() {
        //设置弹出窗体的View
        this.contentView = menuView
        //设置弹出窗体的宽
        this.width = RelativeLayout.LayoutParams.MATCH_PARENT
        //设置弹出窗体的高
        this.height = popHeight
        //设置弹出窗体可点击
        this.isFocusable = true
        // The translucent black root fills the window and dims what lies behind it. Taps on
        // view_bg dismiss the popup.
        menuView.setBackgroundColor(Color.parseColor("#66000000"))
        // With clipping off, the window can be placed partly outside the screen bounds.
        isClippingEnabled = false
    }

    fun setListener(l: Listener) {
        this.mListener = l
    }

    /**
     * Positions passed to the callbacks are the adapter positions of the tapped rows.
     */
    interface Listener {
        fun onDelete(position: Int)

        fun onClear()

        fun onConfirm()

        fun onItemClick(position: Int)
    }


}
