/*
 * Lets the user tick several stock product batches and hands them back to the calling screen as a
 * Serializable list. A caller opens it through star, passing batches it already chose and a
 * warehouse id, and onInit restores those and wires up the search box, owner list, tabs and
 * confirm button. onLoad fetches the owner list once; that fetch ends in refresh, which comes back
 * to onLoad to page batches from StockService. Each request uses the current type, keyword and
 * warehouse, plus owner_id only when type is "1". onItemClick keeps selectedBatchEntityList and
 * selectedBatchIdList in step, and the row whose batch_number is null is checked while nothing is
 * selected.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.solsarex.android.common.http.flowable.HttpObserver
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.OwnerInfo
import cn.solsarex.android.saas.sales_only.entity.StockProductBatchEntity
import cn.solsarex.android.saas.sales_only.entity.TabEntity
import cn.solsarex.android.saas.sales_only.service.AgentService
import cn.solsarex.android.saas.sales_only.service.StockService
import cn.solsarex.android.saas.sales_only.ui.view.CommonTabLayout2
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundEditView
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.SelectBatchListAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.SelectBatchOwnerAdapter

import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

import java.io.Serializable

class SelectBatchActivity : PullToRefreshActivity<SelectBatchListAdapter, StockProductBatchEntity>() {

    companion object {

        /**
         * Extra key for the returned list; it has the same text as the request extra, so a result
         * can be fed straight back into star.
         */
        val RESULT_selectedBatchEntityList = "selectedBatchEntityList"


        /**
         * The list is cast to Serializable so it can travel as an intent extra; it defaults to an
         * empty list and may be null.
         */
        fun star(
            activity: Activity,
            selectedBatchEntityList: ArrayList<StockProductBatchEntity>? = arrayListOf(),
            warehouse_id: String?
        ) {
            val intent = Intent(activity, SelectBatchActivity::class.java)
            intent.putExtra("selectedBatchEntityList", selectedBatchEntityList as Serializable?)
            intent.putExtra("warehouse_id", warehouse_id)
            activity.startActivityForResult(intent, Constant.REQUEST_CODE_STORE_PRODUCT_BATCH)
        }

    }

    /**
     * keyword is the live search text and type is the tab filter: "" for tab 0, "0" for tab 1, "1"
     * for tab 2.
     */
    var keyword = ""
    var type = ""
    var owner_id: String? = ""

    /**
     * ownerAdapter wraps this same list instance, so the addAll in loadOwnerList is shown once
     * notifyDataSetChanged is called.
     */
    var ownerList = arrayListOf<OwnerInfo>()
    var ownerAdapter = SelectBatchOwnerAdapter(ownerList)

    /**
     * Holds the batch_number of each entry in selectedBatchEntityList, so onLoad can mark fresh
     * rows with a contains check.
     */
    var selectedBatchIdList = arrayListOf<String>()

    var selectedBatchEntityList = arrayListOf<StockProductBatchEntity>()

    var warehouse_id: String? = ""

    override fun onInit(savedInstanceState: Bundle?) {
        // Both the presence check and the null check are needed before the unchecked cast to
        // ArrayList.
        if (intent.hasExtra("selectedBatchEntityList") && intent.getSerializableExtra("selectedBatchEntityList") != null) {
            selectedBatchEntityList =
                intent.getSerializableExtra("selectedBatchEntityList") as java.util.ArrayList<StockProductBatchEntity>
        }
        // The !! means every batch passed in must carry a batch_number, or a null one throws here.
        if (selectedBatchEntityList.isNotEmpty()) {
            selectedBatchEntityList?.forEach { entity ->
                selectedBatchIdList.add(entity.batch_number!!)
            }
        }
        // The confirm label shows the selection count; onItemClick rewrites it after each toggle.
        findViewById<RoundTextView>(R.id.tv_confirm).text = "确定 (${selectedBatchEntityList.size})"

        if (intent.hasExtra("warehouse_id")) {
            warehouse_id = intent.getStringExtra("warehouse_id")
        }

        // The search action hides the keyboard and reloads, but the text watcher below already
        // reloads on every keystroke.
        findViewById<RoundEditView>(R.id.et_search)
                .setOnEditorActionListener { textView, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        KeyboardUtils.hideSoftInput(textView)
                        findViewById<RoundEditView>(R.id.et_search).clearFocus()
                        refresh()
                        return@setOnEditorActionListener true
                    }
                    return@setOnEditorActionListener false
                }
        findViewById<RoundEditView>(R.id.et_search).addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                keyword = s.toString()
                refresh()
            }
        })

        // Pull-to-refresh reloads from the first page by calling onLoad(false) directly.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener { onLoad(false) }

        findViewById<RecyclerView>(R.id.rv_owner).adapter = ownerAdapter
        findViewById<RecyclerView>(R.id.rv_owner).layoutManager = LinearLayoutManager(this)
        // Clicking the owner already chosen does nothing; otherwise only the clicked owner stays
        // checked. openOwnerName is turned off for a real owner id and on for the "" id of the
        // all-owners row.
        ownerAdapter.setOnItemClickListener { _, _, position ->
            if (owner_id != ownerList[position].owner_id) {
                ownerList.forEach { it.isChecked = false }
                ownerList[position].isChecked = true
                owner_id = ownerList[position].owner_id
                if (owner_id != "") {
                    adapter.openOwnerName = false
                } else {
                    adapter.openOwnerName = true
                }
                ownerAdapter.notifyDataSetChanged()
                refresh()
            }
        }

        // Spacing for two columns, matching the two-span grid built in onCreateLayoutManager.
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpacesItemDecoration(2, SizeUtils.dp2px(8f), false))

        initTabLayout()

        // Returns the selection with RESULT_OK and closes; the list returned may be empty.
        findViewById<RoundTextView>(R.id.tv_confirm).setOnClickListener {
            setResult(RESULT_OK, Intent().apply {
                putExtra(RESULT_selectedBatchEntityList, selectedBatchEntityList as Serializable)
            })
            finish()
        }
    }

    override fun onCreateLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(this, 2)
    }

    override fun getToolbarTitle(): CharSequence {
        return "选择批次号"
    }

    /**
     * The tab index sets type, and only tab 2 shows the owner list.
     */
    private fun initTabLayout() {
        val mTabEntities = ArrayList<CustomTabEntity>()
        mTabEntities.add(TabEntity("全部"))
        mTabEntities.add(TabEntity("自营"))
        mTabEntities.add(TabEntity("代卖"))

        findViewById<CommonTabLayout2>(R.id.tab_layout).setTabData(mTabEntities)
        findViewById<CommonTabLayout2>(R.id.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                if (position == 0) {
                    type = ""
                    findViewById<RecyclerView>(R.id.rv_owner).visibility = View.GONE
                } else if (position == 1) {
                    type = "0"
                    findViewById<RecyclerView>(R.id.rv_owner).visibility = View.GONE
                } else if (position == 2) {
                    type = "1"
                    findViewById<RecyclerView>(R.id.rv_owner).visibility = View.VISIBLE
                }
                // openOwnerName is off only on tab 2 with a specific owner. owner_id is kept when
                // leaving tab 2, but onLoad drops it because type is no longer "1".
                if (owner_id != "" && position == 2) {
                    adapter.openOwnerName = false
                } else {
                    adapter.openOwnerName = true
                }
                refresh()
            }

            override fun onTabReselect(position: Int) {
            }
        })
    }

    /**
     * Toggles a batch. Example: rows [null, "", A, B] with nothing chosen, so null is checked.
     * Click A: it is added to both lists and null is unchecked. Click A again: it is removed, both
     * lists are now empty, so null is checked again. Clicking the null row clears every selection.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, v: View, position: Int) {
        super.onItemClick(adapter, v, position)
        if (list[position].batch_number == null) {
            selectedBatchEntityList.clear()
            selectedBatchIdList.clear()
            list.forEach { entity ->
                if (entity.batch_number != null) {
                    entity.isChecked = false
                } else {
                    entity.isChecked = true
                }
            }
        } else {
            if (list[position].isChecked) {
                // removeAt inside this loop is safe only because break follows at once, so
                // iteration never resumes on the changed list.
                for ((index, entity) in selectedBatchEntityList.withIndex()) {
                    if (entity.batch_number == list[position].batch_number) {
                        selectedBatchEntityList.removeAt(index)
                        selectedBatchIdList.remove(entity.batch_number)
                        break
                    }
                }
                // When the last batch is removed, the "all" row is checked again, matching how
                // onLoad marks it.
                if (selectedBatchEntityList.isEmpty()) {
                    for (entity in list) {
                        if (entity.batch_number == null) {
                            entity.isChecked = true
                            break
                        }
                    }
                }
            } else {
                // Adding any real batch unchecks the "all" row.
                selectedBatchEntityList.add(list[position])
                selectedBatchIdList.add(list[position].batch_number!!)
                for (entity in list) {
                    if (entity.batch_number == null) {
                        entity.isChecked = false
                        break
                    }
                }
            }
            // The flag is flipped after the lists are updated, so the branch above tested the
            // row's old state.
            list[position].isChecked = !list[position].isChecked
        }

        adapter!!.notifyDataSetChanged()

        findViewById<RoundTextView>(R.id.tv_confirm).text = "确定 (${selectedBatchEntityList.size})"
    }

    /**
     * Owners must load first. loadOwnerList ends in refresh, which comes back here with a filled
     * ownerList. If that request yields nothing, each later onLoad retries it before fetching any
     * batches.
     */
    override fun onLoad(isLoadMore: Boolean) {
        if (ownerList.isEmpty()) {
            loadOwnerList()
            return
        }
        val start = listData.getPageStart(isLoadMore)
        // takeIf passes owner_id only when type is "1" and null on the other tabs.
        StockService().getProductBatchList(start, Constant.PAGE_NUM, type, warehouse_id, keyword, null, null, owner_id.takeIf { type == "1" }, null, null)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<StockProductBatchEntity>>() {
                    override fun onSucceed(it: ListData<StockProductBatchEntity>?) {
                        if (it != null) {
                            // Extra rows are added only on the first page of an unfiltered,
                            // non-"1" query. Tab 0 starts [null, "", ...] and tab 1 starts ["",
                            // ...]; each add at index 0 pushes the earlier row down.
                            if (keyword == "" && start == 0 && type != "1") {
                                it.list.add(0, StockProductBatchEntity().apply { batch_number = "" })
                                if (type == "") {
                                    // entry without batch number stands for "all batches"
                                    it.list.add(0, StockProductBatchEntity().apply { batch_number = null })
                                }
                            }
                            // Checked state is rebuilt from selectedBatchIdList on every page, so
                            // choices survive tab switches, searches and paging.
                            it.list.forEach { entity ->
                                if (entity.batch_number == null) {
                                    if (selectedBatchEntityList.isEmpty()) {
                                        entity.isChecked = true
                                    } else {
                                        entity.isChecked = false
                                    }
                                } else if (selectedBatchIdList.contains(entity.batch_number!!)) {
                                    entity.isChecked = true
                                } else {
                                    entity.isChecked = false
                                }
                            }
                            it.start = start
                            onLoadSuccess(it)
                        }
                        // The empty view is set after every successful response, even when the
                        // body is null.
                        adapter.setEmptyView(getEmptyView())
                    }
                })
    }

    /**
     * Fetches every owner in one request by asking for Int.MAX_VALUE items from offset 0. It puts
     * an "all owners" row with owner_id "" in front, pre-checked to match the initial owner_id,
     * then calls refresh so onLoad can fetch batches.
     */
    fun loadOwnerList() {
        AgentService.getOwnerListCommon(0, Int.MAX_VALUE, "")
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<OwnerInfo>>() {
                    override fun onSucceed(t: ListData<OwnerInfo>?) {
                        if (t != null) {
                            t.list.add(
                                0,
                                OwnerInfo().apply {
                                    owner_id = ""
                                    name = "全部货主"
                                    isChecked = true
                                })
                            ownerList.addAll(t.list)
                            ownerAdapter.notifyDataSetChanged()
                            refresh()
                        }

                    }
                })
    }

    /**
     * The adapter shares the base class's list, so the checked flags changed in onItemClick and
     * onLoad show directly.
     */
    override fun onCreateAdapter(): SelectBatchListAdapter {
        return SelectBatchListAdapter(list)
    }

    /**
     * A new empty view is inflated on each call.
     */
    private fun getEmptyView(): View {
        return View.inflate(this, R.layout.layout_common_empty_view, null).also {
            it.findViewById<TextView>(R.id.tv_message).text = "暂无批次号"
        }
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_store_product_batch
    }

}
