/*
 * Lets the user cancel an order by picking a reason category, then a specific reason, then
 * confirming, after which the cancellation is sent to the server. The category grid drives the
 * reason list. Each category tap rebuilds that list from getReasonList, which reads the category
 * adapter's mSelectId, and clears the reason choice. Submit checks both choices and shows a
 * confirmation dialog. Only on confirm does it call CarService.cancelOrder with the order id
 * passed in through start. On success the activity returns RESULT_OK to its caller and closes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.CommonSingleSelectAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.ReasonYmmSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.blankj.utilcode.util.SizeUtils

import kotlinx.android.synthetic.main.activity_reason_ymm_select.*

class ReasonYmmSelectActivity : ToolbarActivity() {

    // Both adapters start with no data and are filled in initView. getReasonList reads this
    // adapter's mSelectId, so the category must be set before the reason list is first built.
    private val typeSelectAdapter by lazy { CommonSingleSelectAdapter(null) }
    private val reasonYmmSelectAdapter by lazy { ReasonYmmSelectAdapter(null) }

    companion object {
        /**
         * Starts the screen for result with Constant.REQUEST_CODE_FOR_REASON, so the caller can
         * detect RESULT_OK after a cancellation. A null context does nothing. The id extra is read
         * back in cancelOrder.
         */
        fun start(context: Activity?, id: String?) {
            if (context == null) return
            val intent = Intent(context, ReasonYmmSelectActivity::class.java)
            intent.putExtra("id", id)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_REASON)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reason_ymm_select)
        initView()
    }

    private fun initView() {
        toolbarTitle = "取消订单"
        rcy_type.layoutManager = GridLayoutManager(this, 3)
        rcy_type.addItemDecoration(SpacesItemDecoration(3, SizeUtils.dp2px(12f),true))
        val listType = ArrayList<CommonFilterSelectEntity>()
        listType.add(CommonFilterSelectEntity("shipper", "货主原因"))
        listType.add(CommonFilterSelectEntity("driver", "司机原因"))
        listType.add(CommonFilterSelectEntity("other", "其他原因"))
        typeSelectAdapter.setNewData(listType)
        // Preselecting "shipper" before the reason list is built lets the screen open showing the
        // shipper reasons instead of an empty list.
        typeSelectAdapter.mSelectId = "shipper"
        rcy_type.adapter = typeSelectAdapter
        typeSelectAdapter.setOnItemClickListener { adapter, view, position ->
            typeSelectAdapter.mSelectId = (adapter.getItem(position) as CommonFilterSelectEntity).id
            typeSelectAdapter.notifyDataSetChanged()
            //刷新第二层原因数据
            reasonYmmSelectAdapter.checkPosition = -1
            reasonYmmSelectAdapter.data.clear()
            reasonYmmSelectAdapter.data.addAll(getReasonList())
            reasonYmmSelectAdapter.notifyDataSetChanged()
        }

        rcy_reason.layoutManager = LinearLayoutManager(this)
        reasonYmmSelectAdapter.setNewData(getReasonList())
        rcy_reason.adapter = reasonYmmSelectAdapter
        reasonYmmSelectAdapter.setOnItemClickListener { adapter, view, position ->
            reasonYmmSelectAdapter.checkPosition = position
            reasonYmmSelectAdapter.notifyDataSetChanged()
        }
        tv_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (typeSelectAdapter.mSelectId.isNullOrEmpty()) {
                    ToastUtils.showShort("请选择谁的原因")
                    return
                }
                // -1 means no reason was picked, either at start or after the category changed.
                if (reasonYmmSelectAdapter.checkPosition == -1) {
                    ToastUtils.showShort("请选择具体原因")
                    return
                }
                showCancelDialog()
            }
        })
    }

    // Reasons offered for the currently selected reason type
    private fun getReasonList(): MutableList<CommonFilterSelectEntity> {
        // Ids restart at "0" in every category, so an id alone does not identify a reason. That is
        // why cancelOrder sends the reason's name together with the category id. Any other
        // mSelectId yields an empty list.
        val list = ArrayList<CommonFilterSelectEntity>()
        if (typeSelectAdapter.mSelectId.equals("shipper")) {
            list.add(CommonFilterSelectEntity("0", "临时不用车"))
            list.add(CommonFilterSelectEntity("1", "其他平台叫到车了"))
            list.add(CommonFilterSelectEntity("2", "发货下单资料有误/不全"))
            list.add(CommonFilterSelectEntity("3", "特殊要求没有备注"))
            list.add(CommonFilterSelectEntity("4", "货物超高/超长/超宽/超重"))
            list.add(CommonFilterSelectEntity("5", "禁区限行（未和司机沟通）"))
            list.add(CommonFilterSelectEntity("6", "其他"))
        } else if (typeSelectAdapter.mSelectId.equals("driver")) {
            list.add(CommonFilterSelectEntity("0", "联系不上司机"))
            list.add(CommonFilterSelectEntity("1", "司机迟到、爽约"))
            list.add(CommonFilterSelectEntity("2", "司机态度差"))
            list.add(CommonFilterSelectEntity("3", "无法帮忙装卸货/无法提供小推车雨布等服务"))
            list.add(CommonFilterSelectEntity("4", "司机车辆被限行(已告知有禁区)"))
            list.add(CommonFilterSelectEntity("5", "司机错抢"))
            list.add(CommonFilterSelectEntity("6", "司机车型不符合要求"))
            list.add(CommonFilterSelectEntity("7", "司机要求加价/线下交易"))
            list.add(CommonFilterSelectEntity("8", "车牌号与订单显示不一致"))
            list.add(CommonFilterSelectEntity("9", "临时无法装货"))
            list.add(CommonFilterSelectEntity("10", "其他"))
        } else if (typeSelectAdapter.mSelectId.equals("other")) {
            list.add(CommonFilterSelectEntity("0", "车辆距离装货地太远"))
            list.add(CommonFilterSelectEntity("1", "实际接单车辆无法满足要求"))
            list.add(CommonFilterSelectEntity("2", "额外费用未谈拢"))
            list.add(CommonFilterSelectEntity("3", "其他"))
        }
        return list
    }


    private fun showCancelDialog() {
        val posDialog = CommonConfirmDialog.newInstance("", "确定取消订单？", false, 0, "取消订单", "再想想")
        posDialog.show(supportFragmentManager, "posDialog")
        // The order is cancelled only from onConfirm, so closing the dialog any other way sends
        // nothing and keeps the current selections.
        posDialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                cancelOrder()
            }
        })
    }

    private fun cancelOrder() {
        // Sends the order id from the launching intent, the name of the checked reason and the
        // category id. checkPosition cannot be -1 here, because the submit handler returns early
        // in that case. bindUntilDestroy ties the request to this activity's lifetime.
        CarService.cancelOrder(intent.getStringExtra("id"), reasonYmmSelectAdapter.getItem(reasonYmmSelectAdapter.checkPosition)?.name, typeSelectAdapter.mSelectId)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        // The result is set before finish, so the activity that called start
                        // receives RESULT_OK.
                        setResult(Activity.RESULT_OK)
                        this@ReasonYmmSelectActivity.finish()
                    }

                    // Supplies this activity as the context the observer uses for its progress
                    // dialog.
                    override fun showProgressDialog(): Context {
                        return this@ReasonYmmSelectActivity
                    }
                })
    }

}
