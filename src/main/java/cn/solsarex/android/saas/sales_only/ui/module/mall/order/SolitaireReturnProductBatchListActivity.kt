/*
 * Lets the user pick a batch for a returned product and sends the chosen batch_number and
 * agent_sell_id back to the caller as the activity result. The flag isSolitaireService chooses
 * which of two LujiaService list endpoints is queried. Both endpoints get the same keyword,
 * productType, orderId and storeProductId. The keyword comes from the search box, and every edit
 * triggers a refresh. The list is not paged: each load fetches the whole filtered list.
 */
package cn.solsarex.android.saas.sales_only.ui.module.mall.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.ui.view.ClearEditText
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.LujiaService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.summary.BatchInfoAdapter
import cn.solsarex.android.saas.sales_only.ui.module.summary.CommonBatchInfo
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.chad.library.adapter.base.BaseQuickAdapter

class SolitaireReturnProductBatchListActivity : ListActivity<BatchInfoAdapter, CommonBatchInfo>() {

    private var isSolitaireService:Boolean =false
    private var keyword: String? = null

    companion object {
        /**
         * Launches the picker with REQUEST_CODE_BATCH_INFO_LIST, so the caller receives the picked
         * batch in its onActivityResult under that code.
         */
        fun start(
            activity: Activity,
            productType: String?,
            orderId: String?,
            storeProductId: String?,
            isSolitaireService: Boolean
        ) {
            val intent = Intent(activity, SolitaireReturnProductBatchListActivity::class.java)

            intent.putExtra("productType", productType)
            intent.putExtra("orderId", orderId)
            intent.putExtra("storeProductId", storeProductId)
            intent.putExtra("isSolitaireService",isSolitaireService)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_BATCH_INFO_LIST)
        }
    }

    override fun onInit(savedInstanceState: Bundle?) {

        // A missing extra means false, which selects the mall endpoint.
        isSolitaireService =intent.getBooleanExtra("isSolitaireService",false)
        val text = findViewById<ClearEditText>(R.id.et_search)
        text.hint = "请输入批次号"

        // Every change, including clearing the field, sets the keyword and refreshes; clearing
        // gives an empty keyword, not null.
        findViewById<ClearEditText>(R.id.et_search).addTextChangedListener(object :
            SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                refresh()
            }
        })
    }

    override fun onCreateAdapter(): BatchInfoAdapter {
        return BatchInfoAdapter(list)
    }


    /**
     * isLoadMore is ignored, and the intent extras are read again on every call, so each load
     * repeats the same query with the current keyword.
     */
    override fun onLoad(isLoadMore: Boolean) {
        (if (isSolitaireService)  LujiaService.getSolitaireReturnProductBatchList(
            keyword,
            intent.getStringExtra("productType"),
            intent.getStringExtra("orderId"),
            intent.getStringExtra("storeProductId")
        )else   LujiaService.getMallReturnProductBatchList(
            keyword,
            intent.getStringExtra("productType"),
            intent.getStringExtra("orderId"),
            intent.getStringExtra("storeProductId")
        ))
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<CommonBatchInfo>>() {
                override fun onSucceed(data: ListData<CommonBatchInfo>?) {
                    // A null body or a null list leaves the current items in place.
                    data?.let {
                        it.list?.let {
                            onLoadSuccess(it)
                        }
                    }
                }
            })
    }

    override fun getToolbarTitle(): CharSequence {
        return "选择批次"
    }

    /**
     * list backs the adapter, because it was passed to BatchInfoAdapter, so position indexes the
     * tapped batch.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // The result carries the batch number and agent sell id, and the activity then closes.
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("batchNumber", list[position].batch_number)
            putExtra("agentSellId", list[position].agent_sell_id)
        })
        finish()
    }

    override fun getContentResId(): Int {
        return R.layout.activity_solitaire_return_product_batch_list
    }
}
