/*
 * Shows the basket entries in a two-column pull-to-refresh grid and lets the user flip each
 * entry's state between 0 and 1. Tapping an entry flips that entry, and the two bulk buttons flip
 * every loaded entry at once. Both paths go through setMetarial, which sends the flipped state to
 * OrderNewService and copies the same flip into the adapter's items only after the server accepts
 * it. onLoad loads the list one page at a time, and the toolbar's sort entry opens
 * CommonPlasticBasketSortActivity.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.UiUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketEntity
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketListEntity
import cn.solsarex.android.saas.sales_only.entity.CommonPlasticBasketSetParams
import cn.solsarex.android.saas.sales_only.service.OrderNewService
import cn.solsarex.android.saas.sales_only.ui.view.SpaceGridItemDecoration
import cn.solsarex.android.saas.sales_only.ui.widget.CommonPlasticBasketAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

/**
 * 胶篮设置
 */

class CommonPlasticBasketActivity : PullToRefreshActivity<CommonPlasticBasketAdapter, CommonPlasticBasketEntity>(), View.OnClickListener {

    override fun onInit(savedInstanceState: Bundle?) {

        // The spacing is given in dp and converted to pixels for the current screen density.
        recyclerView.addItemDecoration(SpaceGridItemDecoration(UiUtils.dp2px(this, 10f), false))
        // A tap sends only the tapped entry's id, and an entry without metarial_id gives an empty
        // id list. The entry's current state is passed so that setMetarial can invert it.
        adapter.setOnItemClickListener { adapter, _, i ->
            val entity = adapter.getItem(i) as CommonPlasticBasketEntity
            val metarialIds = arrayListOf<String>()
            entity.metarial_id?.let {
                metarialIds.add(it)
            }
            setMetarial(entity.state, metarialIds, i, false)
        }

        findViewById<LinearLayout>(R.id.ll_all_hide).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_all_show).setOnClickListener(this)

        initToolBarView()
    }

    /**
     * Builds the toolbar from the view_toolbar_agent_settled_detail layout. It hides the print
     * icon and uses the tv_close_account text view as the sort entry.
     */
    private fun initToolBarView() {
        val toolBarView = LayoutInflater.from(this).inflate(R.layout.view_toolbar_agent_settled_detail, null)
        val titleTextView = toolBarView.findViewById<View>(R.id.tv_title) as TextView
        val printIcon = toolBarView.findViewById<View>(R.id.iv_print) as ImageView
        val sortText = toolBarView.findViewById<View>(R.id.tv_close_account) as TextView

        titleTextView.text = "胶篮设置"
        printIcon.visibility = View.GONE
        sortText.visibility = View.VISIBLE
        sortText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_sort_flag_black, 0, 0, 0)
        sortText.text = "排序"

        val backIcon = toolBarView.findViewById<View>(R.id.iv_back) as ImageView
        backIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // Opens the drag-to-reorder screen without passing any data, because that screen fetches
        // the whole list itself.
        sortText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@CommonPlasticBasketActivity, CommonPlasticBasketSortActivity::class.java)
                startActivity(intent)
            }
        })
        setToolbarContainer(toolBarView, false)
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_common_plastic_basket
    }

    /**
     * The grid has two columns; the item decoration added in onInit puts the spacing between
     * cells.
     */
    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(this@CommonPlasticBasketActivity, 2)
    }

    override fun onCreateAdapter(): CommonPlasticBasketAdapter {
        return CommonPlasticBasketAdapter(list)
    }

    override fun onLoad(isLoadMore: Boolean) {
        // listData chooses the start offset, depending on whether this is a refresh or a
        // load-more. Every page asks for Constant.PAGE_NUM entries.
        val start = listData.getPageStart(isLoadMore)
        OrderNewService().getMetarialList(
                start,
                Constant.PAGE_NUM,
                null,
                1
        ).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<CommonPlasticBasketListEntity>() {
                    override fun onSucceed(t: CommonPlasticBasketListEntity?) {
                        // The request's offset is written onto the response before onLoadSuccess,
                        // which takes the whole entity rather than only its list.
                        t!!.start = start
                        onLoadSuccess(t)
                    }

                    override fun showPageView() = pageView
                })
    }

    /**
     * state is the entry's current value, not the target value. The position argument is used only
     * when isAll is false.
     */
    private fun setMetarial(state: Int, metarialIds: ArrayList<String>, position: Int, isAll: Boolean) {
        val params = CommonPlasticBasketSetParams()
        // A current state of 0 is sent as "1", and any other value is sent as "0". For example, an
        // entry with state 0 sends "1" and, on success, ends with local state 1; tapping it again
        // sends "0".
        params.state = if (state == 0) "1" else "0"
        params.return_limit = Constant.PAGE_NUM
        params.return_start = 0
        params.return_list = 0
        params.metarial_ids = metarialIds
        OrderNewService().setMetarial(params)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        // Local items change only inside onSucceed, so a failed request leaves the
                        // grid as it was.
                        if (isAll) {
                            for (basket in adapter.data) {
                                basket.state = if (state == 0) 1 else 0
                            }
                            adapter.notifyDataSetChanged()
                        } else {
                            adapter.data[position]?.state = if (state == 0) 1 else 0
                            adapter.notifyItemChanged(position)
                        }
                        // RESULT_OK tells a caller that started this screen for a result that a
                        // state was changed.
                        setResult(Activity.RESULT_OK)
                    }

                    override fun showPageView() = pageView
                })

    }

    override fun onClick(v: View) {
        // Bulk actions need loaded items, so no request is made when the grid is empty.
        if (adapter.data.isEmpty()) {
            ToastUtils.showShort("数据为空")
            return
        }
        when (v.id) {
            R.id.ll_all_hide -> {
                val metarialIds = arrayListOf<String>()
                for (i in 0 until adapter.data.size) {
                    adapter.data[i].metarial_id?.let {
                        metarialIds.add(it)
                    }
                }
                // Passing a current state of 1 makes setMetarial send "0" for every collected id.
                // Position -1 is ignored in bulk mode.
                setMetarial(1, metarialIds, -1, true)
            }
            R.id.ll_all_show -> {
                val metarialIds = arrayListOf<String>()
                for (i in 0 until adapter.data.size) {
                    adapter.data[i].metarial_id?.let {
                        metarialIds.add(it)
                    }
                }
                // Passing a current state of 0 makes setMetarial send "1", so every loaded entry
                // ends with state 1.
                setMetarial(0, metarialIds, -1, true)
            }
        }
    }
}
