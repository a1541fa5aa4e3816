/*
 * Binds order rows for a paged list (the adapter mixes in LoadMoreModule). convert fills a row
 * from an OrderItem: the state picks the status text, its color and which action views appear, and
 * one child view is inflated per product into mLlContainer. Rows with more than two products start
 * collapsed. Tapping view_more flips the item's showFlag and requests a partial rebind with a
 * payload, which onBindViewHolder handles by toggling child visibility and the more label instead
 * of re-inflating. mMode, set through setMode, picks between two actions for state "2" orders, and
 * formatTime turns a deadline string into a countdown for state "0" orders.
 */
package cn.solsarex.android.saas.sales_only.ui.widget.duomai

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.OrderItem
import cn.solsarex.android.saas.sales_only.util.DensityUtil

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Date

class OrderAdapter(data: MutableList<OrderItem>) :
    BaseQuickAdapter<OrderItem, BaseViewHolder>(R.layout.item_duomai_order, data), LoadMoreModule {

    /**
     * A value of 0 shows mTvCall for state "2" orders; any other value shows mTv555 instead. Only
     * convert reads it.
     */
    private var mMode: Int = 0

    /**
     * Nothing is notified here, so rows already bound keep their old action until they are
     * rebound.
     */
    fun setMode(mode: Int) {
        mMode = mode
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full bind, which the base class sends to convert. A
        // non-empty one comes from the view_more click, and this path only refreshes the product
        // rows, the more label and the countdown.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position)
        } else {
            val item = data[position]
            val mLlContainer = holder.getView<LinearLayout>(R.id.mLlContainer)
            val childCount = mLlContainer.childCount
            // With two or fewer product rows nothing is hidden, so visibility stays as convert set
            // it. Otherwise the first two rows always show and the rest follow showFlag; for
            // example, five products collapsed show rows 0 and 1 and hide rows 2 to 4.
            if (childCount > 2) {
                if (item.showFlag) {
                    for (i in 0 until childCount) {
                        val childAt = mLlContainer.getChildAt(i)
                        childAt.visibility = View.VISIBLE
                    }
                } else {
                    for (i in 0 until childCount) {
                        val childAt = mLlContainer.getChildAt(i)
                        if (i < 2) {
                            childAt.visibility = View.VISIBLE
                        } else {
                            childAt.visibility = View.GONE
                        }
                    }
                }
            }
            val mTvMore = holder.getView<TextView>(R.id.mTvMore)
            val mImgMore = holder.getView<ImageView>(R.id.img_more)
            // The label and arrow mirror showFlag: an expanded row offers the collapse text with
            // the up arrow, and a collapsed row offers the more text with the down arrow.
            if (item.showFlag) {
                mTvMore.text = "收起"
                mImgMore.setImageResource(R.mipmap.ic_arrow_up)
            } else {
                mTvMore.text = "查看更多"
                mImgMore.setImageResource(R.mipmap.ic_arrow_down)
            }
            
            // 更新倒计时
            if (item.state == "0") {
                // The countdown is recomputed from the current clock, so each payload bind also
                // refreshes the remaining time.
                val mTvTime = holder.getView<TextView>(R.id.tv_remain_time)
                mTvTime.text = formatTime(item.remaining_time ?: "")
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: OrderItem) {
        val imgAvatar = helper.getView<ImageView>(R.id.img_avatar)
        // A null or empty face falls back to the default avatar.
        if (!TextUtils.isEmpty(item.dm_user_info?.face)) {
            Glide.with(context).load(item.dm_user_info?.face).into(imgAvatar)
        } else {
            imgAvatar.setImageResource(R.mipmap.default_avatar)
        }
        
        val mTvName = helper.getView<TextView>(R.id.tv_member_name)
        mTvName.text = item.dm_user_info?.name
        
        val mTvTime = helper.getView<TextView>(R.id.order_time_tv)
        mTvTime.text = item.create_time
        
        val mTvState = helper.getView<TextView>(R.id.order_state_tv)
        val mTvCancel = helper.getView<TextView>(R.id.tv_cancel)
        val mTvDelivery = helper.getView<TextView>(R.id.tv_delivery)
        val mTvShip = helper.getView<TextView>(R.id.mTv555)
        val mTvMoveSell = helper.getView<TextView>(R.id.mTvMoveSell)
        val mTvCall = helper.getView<TextView>(R.id.mTvCall)
        
        // All five actions start hidden because holders are recycled; each state branch then shows
        // only its own.
        mTvCancel.visibility = View.GONE
        mTvDelivery.visibility = View.GONE
        mTvShip.visibility = View.GONE
        mTvMoveSell.visibility = View.GONE
        mTvCall.visibility = View.GONE
        
        if (item.state == "0") {
            mTvState.text = ""
            mTvCancel.visibility = View.VISIBLE
        } else if (item.state == "1") { // 已提货
            mTvState.text = "已提货"
            mTvState.setTextColor(Color.parseColor("#26ceb4"))
            if (item.move_sell_state == "0") {
                mTvMoveSell.visibility = View.VISIBLE
            }
        } else if (item.state == "2") { // 待提货
            mTvState.text = "待提货"
            mTvState.setTextColor(Color.parseColor("#ed2e2e"))
            mTvDelivery.visibility = View.VISIBLE
            // mTvCall and mTv555 never show together for one row.
            if (mMode == 0) {
                mTvCall.visibility = View.VISIBLE
            } else {
                mTvShip.visibility = View.VISIBLE
            }
        } else if (item.state == "4") { // 已取消
            mTvState.text = "已取消"
            mTvState.setTextColor(Color.parseColor("#888888"))
        }
        // The screens click their own action views (registered with addChildClickViewIds); each
        // shows where its slot above would, and the slot itself is not shown.
        SLOT_ACTIONS.forEach { (id, slot) ->
            helper.setGone(id, helper.getView<View>(slot).visibility != View.VISIBLE || !getChildClickViewIds().contains(id))
        }
        // The slots are hidden only after the loop above has read them. mTvCall is not in this
        // list and keeps the visibility chosen above.
        listOf(mTvCancel, mTvDelivery, mTvShip, mTvMoveSell).forEach { it.visibility = View.GONE }
        
        val mLlContainer = helper.getView<LinearLayout>(R.id.mLlContainer)
        // The container is cleared first because a recycled row still holds the product views of
        // its previous order. A null product_list leaves it empty.
        mLlContainer.removeAllViews()
        
        item.product_list?.forEachIndexed { index, good ->
            val inflate =
                LayoutInflater.from(context).inflate(R.layout.item_order_good, null)
            val imgGood = inflate.findViewById<ImageView>(R.id.img_good)
            if (!TextUtils.isEmpty(good.image)) {
                Glide.with(context).load(good.image)
                    .error(R.mipmap.ic_stock_image_default)
                    .into(imgGood)
            }
            val tvGoodName = inflate.findViewById<TextView>(R.id.tv_good_name)
            tvGoodName.text = good.name
            
            val tvGoodNumber = inflate.findViewById<TextView>(R.id.tv_good_number)
            // An is_fixed of "0" shows the count as a quantity, and "1" or "3" shows the count as
            // total sales. Any other value, null included, shows weight instead of count.
            if (good.is_fixed == "0") {
                tvGoodNumber.text = "数量: ${good.count}件"
            } else if (good.is_fixed == "1" || good.is_fixed == "3") {
                tvGoodNumber.text = "总销量: ${good.count}件"
            } else {
                tvGoodNumber.text = "总销量: ${good.weight}斤"
            }
            
            val tvGoodPrice = inflate.findViewById<TextView>(R.id.tv_good_price)
            tvGoodPrice.text = "单价:" + good.price
            
            val mTvPrice1 = inflate.findViewById<TextView>(R.id.tv_amount)
            mTvPrice1.text = "¥" + good.amount
            
            // The row matches the parent width and wraps its height, with a 10dp top gap converted
            // to pixels.
            val layoutParams = LinearLayout.LayoutParams(-1, -2)
            layoutParams.topMargin = DensityUtil.dip2px(context, 10f)
            mLlContainer.addView(inflate, layoutParams)
            
            // This is the same collapse rule as the payload path, so a full bind and a toggle
            // agree on which rows show.
            if (!item.showFlag && index >= 2) {
                inflate.visibility = View.GONE
            }
            
            val mViewFlag = inflate.findViewById<View>(R.id.mViewFlag)
            // The flag shows only for state "1" orders whose product has a product_id of "0".
            if (item.state == "1" && good.product_id == "0") {
                mViewFlag.visibility = View.VISIBLE
            } else {
                mViewFlag.visibility = View.GONE
            }
        }
        
        val mViewMore = helper.getView<View>(R.id.view_more)
        // The toggle appears only when there are more than two products, matching the childCount >
        // 2 check in the payload path.
        if ((item.product_list?.size ?: 0) > 2) {
            mViewMore.visibility = View.VISIBLE
            mViewMore.setOnClickListener {
                item.showFlag = !item.showFlag
                // Passing a payload sends the rebind through the partial path in onBindViewHolder.
                // layoutPosition is read at click time, so it follows the row if it has moved.
                notifyItemChanged(helper.layoutPosition, "payload")
            }
        } else {
            mViewMore.visibility = View.GONE
        }
        
        val mTvPrice = helper.getView<TextView>(R.id.mTvOriginPrice)
        val mRlRemain = helper.getView<View>(R.id.view_remain)
        // A state "0" order shows the countdown in place of the total, and all other states show
        // the total.
        if (item.state == "0") {
            mRlRemain.visibility = View.VISIBLE
            mTvPrice.visibility = View.GONE
            val orderTimeTv = helper.getView<TextView>(R.id.tv_remain_time)
            orderTimeTv.text = formatTime(item.remaining_time ?: "")
        } else {
            mRlRemain.visibility = View.GONE
            mTvPrice.visibility = View.VISIBLE
            mTvPrice.text = "合计：" + item.total_amount + "元"
        }
    }

    private fun formatTime(cancelTime: String): String {
        // The argument is a deadline in "yyyy-MM-dd HH:mm:ss" using the device time zone. An empty
        // string, including the "" used for a null remaining_time, gives an empty result, and a
        // malformed string makes parse throw.
        if (TextUtils.isEmpty(cancelTime)) return ""
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cancelTime).time
        val nowTime = Date().time
        // Milliseconds are turned into whole seconds, and the fraction is dropped.
        val remainTime = (time - nowTime) / 1000
        // Example: 3903 seconds gives hour 1, minute 5 and second 3, formatted as "01小时05分03秒".
        val hour = remainTime / 60 / 60
        val minute = remainTime / 60 % 60
        val second = remainTime % 60
        var strTime = ""
        // The hour part is left out when it is zero, so 125 seconds becomes "02分05秒". Values above
        // 9 get no leading zero.
        if (hour > 0) {
            strTime += (if (hour > 9) "" else "0") + hour + "小时"
        }
        strTime += (if (minute > 9) "" else "0") + minute + "分"
        strTime += (if (second > 9) "" else "0") + second + "秒"
        return strTime
    }

    companion object {
        /** Action view id to the slot whose visibility it takes: take or cancel a new order, pick up or cancel, convert. */
        private val SLOT_ACTIONS = listOf(R.id.mTvAndDealOrder to R.id.tv_cancel, R.id.mTvDealOrder to R.id.tv_cancel,
            R.id.btn_confirm to R.id.tv_delivery, R.id.btn_cancel to R.id.tv_delivery, R.id.btn_convert to R.id.mTvMoveSell)
    }
}
