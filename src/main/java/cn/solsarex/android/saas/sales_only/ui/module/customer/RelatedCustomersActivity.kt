/*
 * Lets the user choose up to 20 customers to link to the customer whose id arrives in the
 * "customerId" extra, then saves the links on the server and returns the choice to the caller.
 * Search results fill the main list, and the chosen customers show as chips in rcy_select. Rows in
 * the two lists are matched by custom_id, and each row's isChecked flag is kept in step with
 * selectList whenever either list changes. Confirming sends the joined ids through
 * CustomerService.checkCustomLink, and the activity finishes only after that call succeeds.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ListActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.Customer
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.widget.RelatedCustomersAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.RelatedCustomersSelectAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_related_customers.*
import java.util.concurrent.TimeUnit

class RelatedCustomersActivity : ListActivity<RelatedCustomersAdapter, Customer>() {
    /**
     * Holds the search box text, which is passed to CustomerService.list as the filter; it stays
     * null until the first debounced edit.
     */
    private var keyword: String? = null
    /* 已选列表（用于保存数据，回显列表） */
    private var selectList = ArrayList<Customer>()

    /**
     * The adapter wraps the inherited list, so the rows it shows are the ones onLoadSuccess puts
     * there.
     */
    override fun onCreateAdapter(): RelatedCustomersAdapter {
        return RelatedCustomersAdapter(list)
    }

    /* 已选列表 */
    private val selectAdapter by lazy { RelatedCustomersSelectAdapter(selectList) }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("选择关联的客户")
        /* 上个页面数据回显 */
        (intent.getSerializableExtra("selectList") as ArrayList<Customer>?)?.let {
            selectList.clear()
            selectList.addAll(it)
            selectAdapter.notifyDataSetChanged()
        }
        et_search.hint = "搜索客户名称"

        // 客户名搜索
        RxTextView.afterTextChangeEvents(et_search).skipInitialValue().debounce(Constant.TEXT_CHANGE_TIME_SPANS.toLong(), TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { event ->
                    keyword = et_search.text.toString()
                    // Each debounced edit reloads from the first page with the new keyword;
                    // skipInitialValue stops the starting text from firing a load.
                    onLoad(false)
                }

        // Recyclerview设置
        rcy_select.run {
            adapter = selectAdapter
            // The grid has 9 columns, so a span of 3 fits three chips on a row, 4 fits two, and 9
            // takes a whole row.
            val layoutManager = GridLayoutManager(this@RelatedCustomersActivity, 9)
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // A missing entity or name falls back to the narrow span of 3.
                    val entity = selectAdapter.data[position] as Customer? ?: return 3
                    val length = entity.name?.length ?: return 3
                    // For example, a 2-letter name gets span 3, a 6-letter name gets 4, and a
                    // 15-letter name gets 9, a full row.
                    return when {
                        length >= 14 -> 9
                        length <= 3 -> 3
                        else -> 4
                    }
                }
            }
            rcy_select.layoutManager = layoutManager
            // Tapping a chip removes that customer from the selection.
            selectAdapter.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
                val customer = adapter.getItem(position) as Customer
                val customerAdapter = (this@RelatedCustomersActivity.adapter as RelatedCustomersAdapter)
                // 删除已选的
                for (index in 0..customerAdapter.data.lastIndex) {
                    val customer1 = customerAdapter.data[index] as Customer
                    if (customer.custom_id == customer1.custom_id) {
                        customer1.isChecked = !customer1.isChecked
                        break
                    }
                }
                // The chip position is also the selectList index, because selectAdapter wraps
                // selectList itself.
                selectList.removeAt(position)
                selectAdapter.notifyDataSetChanged()
                customerAdapter.notifyDataSetChanged()
                count()
            })
        }

        // 保存关联并退出
        tv_confirm.setOnClickListener {
            // An empty selection is rejected with a toast before any request is made.
            if (selectList.isNullOrEmpty()) {
                ToastUtils.show("关联客户数量不能为0")
            } else {
                checkCustomLink()
            }
        }
        count()
    }

    /**
     * 列表数据加载
     * @param isLoadMore 是否为加载更多
     */
    override fun onLoad(isLoadMore: Boolean) {
        val pageStart = listData.getPageStart(isLoadMore)
        // With a page size of Integer.MAX_VALUE, one request returns every matching customer.
        CustomerService.list(pageStart, Integer.MAX_VALUE, null, null, null, keyword, "0")
                .compose(ResponseTransformer.transform())
                .compose(this.bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<Customer>>() {
                    override fun onSucceed(t: ListData<Customer>?) {
                        t?.run {
                            // Rows already in selectList are marked checked, so check marks
                            // survive a new search.
                            list.forEach { customer ->
                                selectList.forEach {
                                    if (customer.custom_id == it.custom_id) {
                                        customer.isChecked = true
                                    }
                                }
                            }
                            onLoadSuccess(list)
                        }
                    }
                })
    }

    /**
     * 点击搜索出的条目添加到已选的列表
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        val customer = adapter.getItem(position) as Customer
        /* 不能关联自己 */
        if (customer.custom_id == intent.getStringExtra("customerId")) {
            ToastUtils.show("不能关联自己")
            return
        }
        var isRemove = false
        // Tapping a row toggles it: a selected row is removed, otherwise it is added. The cap of
        // 20 is checked only on adding, so removing still works when 20 are chosen.
        for (i in selectList.indices) {
            if (selectList[i].custom_id == customer.custom_id) {
                selectList.removeAt(i)
                isRemove = true
                break
            }
        }
        if (!isRemove) {
            if (selectList.size >= 20) {
                ToastUtils.show("最多关联20个客户")
                return
            }
            selectList.add(customer)
        }
        selectAdapter.notifyDataSetChanged()
        // The flag is flipped only after the selection has changed; the early returns above leave
        // it as it was.
        customer.isChecked = !customer.isChecked
        adapter.notifyItemChanged(position)
        count()
    }

    /**
     * 保存已选的客户并退出页面
     */
    private fun checkCustomLink() {
        // Joins the ids with commas and no trailing comma, for example ids a, b and c give
        // "a,b,c".
        val stringBuilder = StringBuilder()
        for (i in selectList.indices) {
            if (i != selectList.size - 1) stringBuilder.append(selectList[i].custom_id).append(",")
            else stringBuilder.append(selectList[i].custom_id)
        }
        // The server check must succeed before the result is set, so a failed call keeps the user
        // on this page.
        CustomerService.checkCustomLink(intent.getStringExtra("customerId"), stringBuilder.toString()).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        val intent = Intent()
                        // The ArrayList is put in as a Serializable extra, the same form onInit
                        // reads back.
                        intent.putExtra("selectList", selectList)
                        setResult(Activity.RESULT_OK, intent)
                        finish()
                    }

                    // Returns true from showToast.
                    override fun showToast(): Boolean = true
                })
    }

    /**
     * 计算已选数量
     */
    private fun count() {
        // Called after every change to selectList so the count label stays current.
        tv_select.text = "已选 ${selectList.size} 个客户"
    }

    override fun getContentResId(): Int = R.layout.activity_related_customers

    companion object {
        /**
         * The context is cast to Activity, so a context that is not an Activity throws. The result
         * comes back to the caller under Constant.REQUEST_CODE_RELATED_CUSTOMERS.
         */
        fun start(context: Context, customerId: String?, selectList: ArrayList<Customer>?) {
            (context as Activity).startActivityForResult(Intent(context, RelatedCustomersActivity::class.java).putExtra("customerId", customerId).putExtra("selectList", selectList), Constant.REQUEST_CODE_RELATED_CUSTOMERS)
        }
    }
}
