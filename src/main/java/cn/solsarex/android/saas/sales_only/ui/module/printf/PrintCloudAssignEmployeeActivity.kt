/*
 * Shows a shop's employees for one cloud printer in a two-column grid. The user ticks employees
 * one at a time or all at once, then sends the chosen user ids. The list loads in onCreate and
 * reloads on every change to the search text. selectList keeps the chosen user_id values across
 * these reloads, so narrowing the search does not drop earlier picks. count() runs after each
 * change to the selection or the list, to keep the confirm label and the select-all icon current.
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.entity.PrintCloudAssignEmployeeEntity
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.widget.PrintCloudAssignEmployeeAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.blankj.utilcode.util.SizeUtils

import kotlinx.android.synthetic.main.activity_print_cloud_assign_employee.*

//云打印分配员工
class PrintCloudAssignEmployeeActivity : ToolbarActivity() {
    private val assignEmployeeAdapter by lazy { PrintCloudAssignEmployeeAdapter(null) }
    private var shopId: String? = null
    private var id: String? = null
    // Holds the chosen user_id values and decides selection across searches; each row's checked
    // flag ("1" or "0") mirrors it only for the rows now shown.
    private var selectList = arrayListOf<String>()
    // Stays true until the first successful response, which is the only one whose server-side
    // checked flags seed selectList.
    private var isFirstEnter = true

    companion object {
        /**
         * The "shopId" and "id" extras are read back under the same keys in initView; a null
         * context starts nothing.
         */
        fun start(context: Activity?, shopId: String?, id: String?) {
            val intent = Intent(context, PrintCloudAssignEmployeeActivity::class.java)
            intent.putExtra("shopId", shopId)
            intent.putExtra("id", id)
            context?.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_print_cloud_assign_employee)
        initView()
        getPrintCloudAssignEmployeeList()
    }

    private fun initView() {
        setToolbarTitle("分配员工")
        shopId = intent.getStringExtra("shopId")
        id = intent.getStringExtra("id")
        et_search.hint = "搜索员工名称/手机号"
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                // Reloads the whole list with the current text as the keyword.
                getPrintCloudAssignEmployeeList()
            }
        })
        rcy_employee.layoutManager = GridLayoutManager(this, 2)
        rcy_employee.addItemDecoration(SpacesItemDecoration(2, SizeUtils.dp2px(8f), false))

        rcy_employee.adapter = assignEmployeeAdapter
        assignEmployeeAdapter.setOnItemClickListener { adapter, view, position ->
            var item = adapter.getItem(position) as PrintCloudAssignEmployeeEntity

            //处理选中的item
            var isContainsUserId = false
            // Toggles the tapped user in selectList by removing its first match or adding it if
            // absent, e.g. [a, b] becomes [a] on tapping b and [a, c] on tapping c.
            for (i in 0 until selectList.size) {
                if (selectList[i] == item.user_id) {
                    selectList.removeAt(i)
                    isContainsUserId = true
                    break
                }
            }
            if (!isContainsUserId) {
                selectList.add(item.user_id)
            }
            // Flips the row flag on its own, so it stays in step with selectList only if the two
            // agreed before the tap.
            item.checked = if (item.checked == "1") "0" else "1"
            adapter.notifyItemChanged(position)
            count()
        }
        rl_select_all.setOnClickListener {

            // Computed before any change: if every shown row is checked, all shown rows are
            // cleared, otherwise all are checked.
            var isAll = isAllCheck()
            for (item in assignEmployeeAdapter.data) {
                for (item in assignEmployeeAdapter.data) {
                    item.checked = if (!isAll) "1" else "0"
                }
            }
            assignEmployeeAdapter.notifyDataSetChanged()
            // Only the rows currently shown are updated in selectList, so selections hidden by a
            // search filter are kept.
            for (item in assignEmployeeAdapter.data) {
                // Removing before re-adding keeps each shown user in selectList at most once.
                selectList.remove(item.user_id)
                if (item.checked == "1") {
                    selectList.add(item.user_id)
                }
            }
            count()
        }
        tv_confirm.setOnClickListener {
            addPrinterCloudUser()
        }
    }


    private fun getPrintCloudAssignEmployeeList() {
        // Page 0 with size Int.MAX_VALUE asks for every matching employee in a single page.
        PrintService.getPrintCloudAssignEmployeeList(0, Int.MAX_VALUE, et_search.text.toString(), shopId, id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<ListData<PrintCloudAssignEmployeeEntity>>() {
                override fun onSucceed(data: ListData<PrintCloudAssignEmployeeEntity>?) {
                    // Later responses ignore the server flags and re-mark each row from
                    // selectList, so picks made on this screen survive a new search.
                    if (isFirstEnter) {
                        data?.list?.forEach {
                            if (it.checked == "1") {
                                selectList.add(it.user_id)
                            }
                        }
                        isFirstEnter = false
                    } else {
                        //处理选中的item
                        data?.list?.forEach { entityItem ->
                            entityItem.checked = if (selectList.contains(entityItem.user_id)) "1" else "0"
                        }
                    }


                    // Replaces the adapter's contents in place, because the adapter was built with
                    // null data.
                    assignEmployeeAdapter.data.clear()
                    data?.list?.let { assignEmployeeAdapter.data.addAll(it) }
                    assignEmployeeAdapter.notifyDataSetChanged()
                    count()
                }

            })
    }

    private fun count() {
        // The count includes selected users hidden by the current search.
        tv_confirm.text = "确认(${selectList.size} )"
        iv_select_all.setImageResource(if (isAllCheck()) R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)

    }

    private fun isAllCheck(): Boolean {
        // An empty list never counts as all checked, so the select-all icon stays off.
        if (assignEmployeeAdapter.data.isEmpty()) {
            return false
        }
        for (item in assignEmployeeAdapter.data) {
            for (item in assignEmployeeAdapter.data) {
                // Only "0" counts as unchecked here, so any other value passes as checked.
                if (item.checked == "0") {
                    return false
                }
            }
        }
        return true
    }

    private fun addPrinterCloudUser() {

        // Joins selectList with commas, e.g. [u1, u2] gives "u1,u2"; an empty selection sends an
        // empty string.
        val userIds =StringBuilder()
        selectList.forEachIndexed{index, item ->
            userIds.append(item)
            if (index != (selectList.size-1)) {
                userIds.append(",")
            }
        }

        PrintService.addPrinterCloudUser(userIds.toString(), id)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(data: Any?) {
                    ToastUtils.show("分配成功")
                    // Closes the screen only after the server accepts the assignment.
                    finish()
                }
            })
    }
}
