/*
 * Lists car-service orders in a pull-to-refresh page, lets the user tick several, and passes their
 * ids and summed price on to ExpendOrderActivity. onLoad fetches a page from CarService filtered
 * by the search box text and hands it to onLoadSuccess, after which the adapter shows the shared
 * list. Tapping a row or one of its child views flips that entity's is_check flag in place. The
 * confirm button later reads those flags from the adapter data. The list reloads on each search
 * edit and on an OK result for REQUEST_CODE_FOR_OTHER_FEE.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceOrderListEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.widget.CarServiceOrderSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_order_select.*

class OrderSelectActivity : PullToRefreshActivity<CarServiceOrderSelectAdapter, CarServiceOrderListEntity>() {

    companion object {
        /**
         * Starts the page with no extras; a null context means nothing is started.
         */
        fun start(context: Activity?) {
            val intent1 = Intent(context, OrderSelectActivity::class.java)
            context?.startActivity(intent1)
        }
    }

    override fun onCreateContentResId(): Int = R.layout.activity_order_select

    override fun onCreateAdapter(): CarServiceOrderSelectAdapter = CarServiceOrderSelectAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        toolbarTitle = "选择订单"
        et_search.hint = "搜索车型/地址/联系人"
        // afterTextChanged fires on every edit, so each keystroke requests the first page again
        // with the current text.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                onLoad(false)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // parentPosition indexes the adapter rows; the child position is not used.
        adapter.setOnItemChildClickListener (object : CarServiceOrderSelectAdapter.OnItemChildClickListener{
            override fun onClick(parentPosition: Int, position: Int) {
                val mEntity = adapter.getItem(parentPosition) as CarServiceOrderListEntity
                // The flag lives on the entity held in list, so the selection survives redraws
                // until the list is replaced by a reload.
                mEntity.is_check = !mEntity.is_check
                adapter.notifyDataSetChanged()
            }
        })

        tv_confirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Collects the ids and sums total_price of every checked row; for example, checked
                // rows priced "12.5" and "7.5" give a totalPrice of 20.0.
                val orderList = ArrayList<String>()
                var totalPrice = 0.0
                adapter?.data?.forEach {
                    if (it.is_check) {
                        orderList.add(it.id)
                        totalPrice += NumberUtils.toDouble(it.total_price)
                    }
                }
                // With nothing selected the user gets a toast and nothing is started, so
                // ExpendOrderActivity never receives an empty id string.
                if (orderList.isEmpty()){
                    ToastUtils.show("请选择订单")
                    return
                }
                // Joins ids with commas and no trailing separator: ids a, b and c become "a,b,c",
                // and a single id has no comma.
                var result = StringBuilder()
                orderList.forEachIndexed { index, item ->
                    result.append(item)
                    if (index != orderList.size - 1) {
                        result.append(",")
                    }
                }
                // Passes the joined ids and the total, converted back to text through
                // NumberUtils.toString.
                ExpendOrderActivity.start(this@OrderSelectActivity,result.toString(),NumberUtils.toString(totalPrice))

            }
        })
    }



    override fun onLoad(isLoadMore: Boolean) {
        // With false the load starts again from the first page; with true it continues after the
        // rows listData already holds.
        val start = listData.getPageStart(isLoadMore)
        // Only the search text varies between requests; every other filter argument is fixed.
        CarService.getCarServiceOrderList(
                start,
                Constant.PAGE_NUM,"2",et_search.text.toString(), "0",null,null, "1", null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<CarServiceOrderListEntity>>() {
                    override fun showPageView(): IPageView = this@OrderSelectActivity

                    override fun onSucceed(t: ListData<CarServiceOrderListEntity>?) {
                        // A null payload leaves the list, the bottom bar and the empty view
                        // untouched.
                        if (t != null) {
                            // Records the requested start offset on the response before
                            // onLoadSuccess merges it.
                            t.start = start
                            onLoadSuccess(t)
                            // The bottom bar is hidden whenever the list is still empty after this
                            // load.
                            if (list.isEmpty()){
                                rl_bottom.visibility = View.GONE
                            }else{
                                rl_bottom.visibility = View.VISIBLE
                            }
                            // A new empty view is inflated on every successful load.
                            adapter.setEmptyView(getEmptyView())
                        }
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Applies the same toggle as the child-click listener, so tapping anywhere on a row
        // selects or deselects it.
        val mEntity = adapter.getItem(position) as CarServiceOrderListEntity
        mEntity.is_check = !mEntity.is_check
        adapter.notifyDataSetChanged()
    }

    // Returning false opts out of a load on resume, so reloads come only from search edits and
    // onActivityResult.
    override fun isOpenResumeLoad(): Boolean = false

    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.layout_common_empty_view, null)
        val ivImage = emptyView.findViewById<View>(R.id.iv_image) as ImageView
        val tvTips = emptyView.findViewById<View>(R.id.tv_tips) as TextView
        ivImage.setImageResource(R.mipmap.ic_order_empty)
        tvTips.text = "暂无可转单据"
        return emptyView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for this request code refreshes the list; any other result keeps the
        // current rows and their checks.
        if (requestCode == Constant.REQUEST_CODE_FOR_OTHER_FEE && resultCode == Activity.RESULT_OK){
            onLoad(false)
        }
    }
}
