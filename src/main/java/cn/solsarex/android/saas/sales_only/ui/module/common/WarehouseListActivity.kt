/*
 * Pull-to-refresh warehouse picker that returns the chosen Warehouse to its caller as an activity
 * result. Launch extras choose the source: a passed-in serialized list is shown as it is,
 * otherwise WarehouseService is queried with the stored shop id unless isAll is set, plus an
 * optional filter. When isStock is set, a synthetic 全部 entry is prepended to the first page, and
 * isReduce records this so the next start can be shifted back by one. Tapping a row puts the
 * warehouse and the launcher's jumpType into the result and finishes.
 */
package cn.solsarex.android.saas.sales_only.ui.module.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.service.WarehouseService
import cn.solsarex.android.saas.sales_only.ui.widget.WarehouseAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

import java.io.Serializable
import java.util.ArrayList

class WarehouseListActivity : PullToRefreshActivity<WarehouseAdapter, Warehouse>() {

    /**
     * Set when the 全部 entry was inserted on page 0, and cleared once the next load has adjusted
     * its start.
     */
    private var isReduce = false //用于记录 是否包含 仓库全部
    private var mFilterWarehouse: String? = null
    override fun onCreateAdapter(): WarehouseAdapter {
        return WarehouseAdapter(list)
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择仓库")
    }

    override fun onLoad(isLoadMore: Boolean) {
        // isAll sends a null shop id instead of the value stored under sp_shop_id.
        val shopId: String? = if (intent.getBooleanExtra("isAll", false)) null else SpUtils.getString("sp_shop_id")
        val fromRequest = intent.getBooleanExtra("isStock", false)
        mFilterWarehouse = intent.getStringExtra("filter_warehouse")
        if (intent.getBooleanExtra("from_lujia", false)){
            // The unchecked cast expects the ArrayList<Warehouse> that startForData puts under
            // datas. This path makes no network call and does no paging.
            val list : ArrayList<Warehouse> = intent.getSerializableExtra("datas") as ArrayList<Warehouse>
            onLoadSuccess(list)
        }else {
            var start = listData.getPageStart(isLoadMore)
            //请求开始页 > 0 && isStock 且已添加 全部 选择项时 开始页减一
            if (fromRequest && start > 0 && isReduce) {
                start--
                isReduce = false
            }

            // The page size is Int.MAX_VALUE, so a single request asks for every matching
            // warehouse.
            WarehouseService.list(start, Int.MAX_VALUE, 0, shopId, mFilterWarehouse).compose(ResponseTransformer.transform()).compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<ListData<Warehouse>>() {
                        override fun onSucceed(data: ListData<Warehouse>?) {
                            data?.apply {
                                // The response's start is overwritten with the requested start, so
                                // the paging state matches what was asked for.
                                this.start = start
                                //如果是 isStock 且为第一页 手动添加一个 仓库为全部的选择项
                                if (fromRequest && start == 0) {
                                    isReduce = true
                                    this.list.add(0, Warehouse("", "全部"))
                                }
                                onLoadSuccess(this)
                            }
                        }

                        override fun showPageView(): IPageView {
                            return this@WarehouseListActivity
                        }

                    })
        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val intent = Intent()
        // The row comes from the adapter's data, which includes the 全部 entry with an empty id when
        // it was added.
        val warehouse = adapter.data[position] as Warehouse
        intent.putExtra("intent_warehouse", warehouse as Serializable)
        // jumpType is echoed back from the launch intent and defaults to 0 when it is absent.
        intent.putExtra("jumpType", getIntent().getIntExtra("jumpType",0))
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun getContentResId(): Int {
        return R.layout.layout_pull_to_refresh
    }

    companion object {

        /**
         * Each starter casts context to Activity, so a context that is not an Activity throws
         * ClassCastException.
         */
        fun start(context: Context) {
            val intent = Intent(context, WarehouseListActivity::class.java)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_WAREHOUSE)
        }

        fun startFilterWarehouse(context: Context) {
            val intent = Intent(context, WarehouseListActivity::class.java)
            intent.putExtra("filter_warehouse", "1")
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_WAREHOUSE)
        }

        fun start(context: Context, requestCode: Int) {
            val intent = Intent(context, WarehouseListActivity::class.java)
            (context as Activity).startActivityForResult(intent, requestCode)
        }

        /**
         * Rows come only from datas, and no shop or filter extras are set.
         */
        fun startForData(context: Context, datas: ArrayList<Warehouse>){
            val intent = Intent(context, WarehouseListActivity::class.java)
            intent.putExtra("from_lujia",true)
            intent.putExtra("datas", datas)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_WAREHOUSE)
        }

        fun startFilterWarehouseForJump(context: Context,jumpType: Int) {
            val intent = Intent(context, WarehouseListActivity::class.java)
            intent.putExtra("filter_warehouse", "1")
            intent.putExtra("jumpType", jumpType)
            (context as Activity).startActivityForResult(intent, Constant.REQUEST_CODE_WAREHOUSE)
        }

        /**
         * This is the only starter that sets isAll.
         */
        fun startForAll(context: Context, requestCode: Int) {
            val intent = Intent(context, WarehouseListActivity::class.java)
            intent.putExtra("isAll", true)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }
}
