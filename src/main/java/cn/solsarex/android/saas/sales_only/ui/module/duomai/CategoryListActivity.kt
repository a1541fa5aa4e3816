/*
 * Shows the shop's goods categories in one RecyclerView that switches between a manage adapter and
 * a sort adapter, both over the same list. In manage mode a tap opens an action menu whose choices
 * call the service to rename, hide or show, or delete, and each success reloads the list from the
 * server. In sort mode the touch helper is attached and drags start from the sort adapter's
 * handle. The next tap on the sort button sends the list's current order and leaves sort mode only
 * once that save succeeds.
 */
package cn.solsarex.android.saas.sales_only.ui.module.duomai

import android.os.Bundle
import android.text.InputType
import android.view.View

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.duomai.GoodCategory
import cn.solsarex.android.saas.sales_only.service.DuomaiService
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.CategoryManageAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.CategorySortAdapter
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.DragListener
import cn.solsarex.android.saas.sales_only.ui.widget.duomai.ItemTouchCallback
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.afollestad.materialdialogs.MaterialDialog

import kotlinx.android.synthetic.main.activity_duomai_category_list.*

/**
 * 分类管理: the shop's goods categories. A category can be added, renamed, hidden or shown (state
 * "0" shown, "1" hidden) and deleted; in sort mode the rows are dragged by their handle and the new
 * order is saved.
 */
class CategoryListActivity : ToolbarActivity() {

    // The one list behind both adapters and the drag callback. Each load clears and refills it in
    // place instead of replacing it, so all three keep seeing the same object.
    private val categories = ArrayList<GoodCategory>()
    private val manageAdapter = CategoryManageAdapter(categories)
    private val sortAdapter = CategorySortAdapter(categories)
    // Built with the same list and the sort adapter, so a drag works on the list that saveSort
    // later reads. It is only attached to the view while sorting.
    private val touchHelper = ItemTouchHelper(ItemTouchCallback(categories, sortAdapter))
    private var isSorting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duomai_category_list)
        setToolbarTitle("分类管理")

        rv_duomai_category.layoutManager = LinearLayoutManager(this)
        rv_duomai_category.adapter = manageAdapter
        // A drag starts only when the sort adapter reports its handle touched; a null holder is
        // ignored.
        sortAdapter.setDragListener(object : DragListener {
            override fun onDrag(holder: RecyclerView.ViewHolder?) {
                holder?.let { touchHelper.startDrag(it) }
            }
        })
        manageAdapter.setOnItemClickListener { _, _, position -> showActions(categories[position]) }

        tv_category_add.setOnClickListener { editName(null) }
        tv_category_sort.setOnClickListener {
            // The first tap starts sort mode and a tap in sort mode saves. Sort mode ends only in
            // the save's success callback, so after a failed save the user stays in sort mode with
            // the dragged order.
            if (isSorting) saveSort() else setSorting(true)
        }
        loadData()
    }

    private fun setSorting(sorting: Boolean) {
        isSorting = sorting
        tv_category_sort.text = if (sorting) "完成" else "排序"
        tv_category_add.visibility = if (sorting) View.GONE else View.VISIBLE
        // Passing null detaches the helper, so rows cannot be dragged in manage mode. The add
        // button is hidden while sorting and the adapter is swapped last.
        touchHelper.attachToRecyclerView(if (sorting) rv_duomai_category else null)
        rv_duomai_category.adapter = if (sorting) sortAdapter else manageAdapter
    }

    private fun loadData() {
        DuomaiService.getCategoryList()
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<List<GoodCategory>>() {
                override fun onSucceed(t: List<GoodCategory>?) {
                    // Replaces the contents in place and notifies both adapters, since the one not
                    // on screen now is shown later over the same list. A null result leaves the
                    // list empty.
                    categories.clear()
                    t?.let { categories.addAll(it) }
                    manageAdapter.notifyDataSetChanged()
                    sortAdapter.notifyDataSetChanged()
                }
            })
    }

    private fun showActions(category: GoodCategory) {
        // A category counts as shown only when its state is exactly "0"; any other value offers
        // "显示", which sends "0". The which index follows the order of the items: 0 renames, 1
        // hides or shows, 2 deletes.
        val show = category.state == "0"
        MaterialDialog.Builder(this)
            .title(category.name ?: "")
            .items("修改名称", if (show) "隐藏" else "显示", "删除")
            .itemsCallback { _, _, which, _ ->
                when (which) {
                    0 -> editName(category)
                    1 -> setState(category, if (show) "1" else "0")
                    2 -> confirmDelete(category)
                }
            }
            .show()
    }

    /** Adds a category (category null) or renames one. */
    private fun editName(category: GoodCategory?) {
        MaterialDialog.Builder(this)
            .title(if (category == null) "新增分类" else "修改名称")
            .inputType(InputType.TYPE_CLASS_TEXT)
            .input("请输入分类名称", category?.name ?: "", false) { _, input ->
                val name = input.toString().trim()
                // The dialog is built to refuse empty input, but spaces alone get past it. After
                // trimming they are caught here and no request is sent.
                if (name.isEmpty()) {
                    ToastUtils.show("请输入分类名称")
                } else {
                    // A new category sends an empty id, and a rename sends the category's own id
                    // (or an empty one if it has none). In both cases the list is reloaded on
                    // success.
                    DuomaiService.addOrEditCategory(category?.category_id ?: "", name)
                        .compose(ResponseTransformer.transform())
                        .compose(bindUntilDestroy())
                        .subscribe(object : HttpObserver<Any>() {
                            override fun onSucceed(t: Any?) {
                                ToastUtils.show("保存成功")
                                loadData()
                            }
                        })
                }
            }
            .positiveText("确定")
            .negativeText("取消")
            .show()
    }

    private fun setState(category: GoodCategory, state: String) {
        DuomaiService.setCategorySate(category.category_id ?: "", state)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    loadData()
                }
            })
    }

    private fun confirmDelete(category: GoodCategory) {
        MaterialDialog.Builder(this)
            .content("是否确定删除分类“${category.name}”？")
            .positiveText("删除")
            .negativeText("取消")
            .onPositive { _, _ ->
                DuomaiService.deleteCategory(category.category_id ?: "")
                    .compose(ResponseTransformer.transform())
                    .compose(bindUntilDestroy())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onSucceed(t: Any?) {
                            ToastUtils.show("删除成功")
                            loadData()
                        }
                    })
            }
            .show()
    }

    private fun saveSort() {
        // Sends the ids in the list's current order, with a null id becoming an empty string. For
        // example, after dragging C above A in [A, B, C] it sends [C, A, B].
        DuomaiService.categorySort(categories.map { it.category_id ?: "" })
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("排序已保存")
                    setSorting(false)
                    loadData()
                }
            })
    }
}
