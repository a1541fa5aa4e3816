/*
 * Shows a list of cancellation reasons grouped under category names, lets the user pick one and,
 * after a confirmation dialog, cancels the order whose id was passed in by start. Reasons are
 * fetched from CarService, flattened into one list of name entries and reason entries, and handed
 * to ListActivity through onLoadSuccess. The chosen row is tracked as
 * ReasonSelectAdapter.checkPosition: onItemClick sets it, the submit button checks it, and
 * cancelOrder reads it. On a successful cancel the activity returns RESULT_OK to whoever started
 * it.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.ReasonSelectListEntity
import cn.solsarex.android.saas.sales_only.entity.ReasonSelectMultiEntity
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.ReasonSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import com.chad.library.adapter.base.BaseQuickAdapter
import kotlinx.android.synthetic.main.activity_reason_select.*

class ReasonSelectActivity : ListActivity<ReasonSelectAdapter, ReasonSelectMultiEntity>() {

    companion object {
        /**
         * A null activity launches nothing; otherwise the order id goes in the "id" extra, which
         * cancelOrder reads back later. The activity is started for a result under
         * Constant.REQUEST_CODE_FOR_REASON.
         */
        fun start(context: Activity?, id : String?) {
            if (context == null) return
            val intent = Intent(context, ReasonSelectActivity::class.java)
            intent.putExtra("id", id)
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_FOR_REASON)
        }
    }

    override fun onCreateAdapter(): ReasonSelectAdapter {
        return ReasonSelectAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择取消原因")

        // A checkPosition of -1 means no reason is selected yet, so a toast is shown and no dialog
        // opens.
        tv_submit.setOnClickListener {
            if((adapter as ReasonSelectAdapter).checkPosition == -1) {
                ToastUtils.show("请选择取消原因")
                return@setOnClickListener
            }
            showCancelDialog()
        }
    }

    // isLoadMore is not used, so every load fetches the whole reason list again.
    override fun onLoad(isLoadMore: Boolean) {
        CarService.getCancelReasonList()
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<ReasonSelectListEntity>>() {
                    override fun onSucceed(t: ListData<ReasonSelectListEntity>?) {
                        // Each category adds its name entry followed by one entry per sub_reason.
                        // For example, categories A{a1,a2} and B{b1} become [A, a1, a2, B, b1],
                        // provided no earlier entry's item name matches a later category name.
                        val result = arrayListOf<ReasonSelectMultiEntity>()
                        t?.let {
                            // A null response or null list runs zero iterations, so an empty
                            // result is passed to onLoadSuccess.
                            for(i in 0 until (it.list?.size ?: 0)) {
                                if(result.isNotEmpty()) {
                                    for(j in 0 until result.size) {
                                        // The j loop looks at result[0], which the else branch
                                        // below fills from the first category. If the last entry's
                                        // item name equals the current category name, only that
                                        // category's sub-reasons are appended. Otherwise, when
                                        // result[0] is a header, a new name entry and its
                                        // sub-reasons are appended. Either branch breaks out of
                                        // the loop.
                                        if(result[j].isHeader && result[result.size - 1].item?.name == (it.list?.get(i)?.name)) {
                                            it.list?.get(i)?.sub_reason?.forEach {
                                                result.add(ReasonSelectMultiEntity(it))
                                            }
                                            break
                                        } else if(result[j].isHeader) {
                                            result.add(ReasonSelectMultiEntity(it.list?.get(i)?.name))
                                            it.list?.get(i)?.sub_reason?.forEach {
                                                result.add(ReasonSelectMultiEntity(it))
                                            }
                                            break
                                        } else if (result[j].item?.name == (it.list?.get(i)?.name)) {
                                            it.list?.get(i)?.sub_reason?.forEach {
                                                result.add(ReasonSelectMultiEntity(it))
                                            }
                                        } else {
                                            result.add(ReasonSelectMultiEntity(it.list?.get(i)?.name))
                                            it.list?.get(i)?.sub_reason?.forEach {
                                                result.add(ReasonSelectMultiEntity(it))
                                            }
                                            break
                                        }
                                    }
                                } else {
                                    // The first category always starts the list with its own name
                                    // entry.
                                    result.add(ReasonSelectMultiEntity(it.list?.get(i)?.name))
                                    it.list?.get(i)?.sub_reason?.forEach {
                                        result.add(ReasonSelectMultiEntity(it))
                                    }
                                }
                            }
                        }
                        onLoadSuccess(result)
                    }

                    override fun showProgressDialog(): Context? {
                        return this@ReasonSelectActivity
                    }
                })
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val entity = adapter.getItem(position) as ReasonSelectMultiEntity
        // Name entries cannot be selected. For a reason row, its adapter position becomes the
        // selection, and all rows are redrawn so the check mark shows on the new position.
        if(entity.isHeader) return
        (adapter as ReasonSelectAdapter).checkPosition = position
        adapter.notifyDataSetChanged()
    }

    private fun showCancelDialog() {
        // Cancellation only goes ahead from onConfirm.
        val dialog = CommonConfirmDialog.newInstance("", "确定取消订单？", false, 0, "取消订单", "再想想")
        dialog.show(supportFragmentManager, "posDialog")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                cancelOrder()
            }
        })
    }

    @SuppressLint("CheckResult")
    private fun cancelOrder() {
        // The reason is sent as the name of the selected row's item. The submit guard makes sure
        // checkPosition is not -1 before this runs.
        CarService.cancelOrder(intent.getStringExtra("id"), adapter.getItem(adapter.checkPosition)?.item?.name)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        // RESULT_OK tells the caller, under REQUEST_CODE_FOR_REASON, that the
                        // order was cancelled.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun showProgressDialog(): Context? {
                        return this@ReasonSelectActivity
                    }
                })
    }

    // This layout must contain tv_submit, which onInit reads through the synthetic import.
    override fun onCreateContentResId(): Int {
        return R.layout.activity_reason_select
    }
}
