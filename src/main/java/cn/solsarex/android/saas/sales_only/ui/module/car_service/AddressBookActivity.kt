/*
 * Shows the user's saved delivery addresses as a paged list that can be searched, added to, edited
 * and deleted. Each load requests one page with the current search text, and replies that no
 * longer match that text are ignored. A tap on a row returns that address to the caller only when
 * the screen was opened with the select flag.
 */
package cn.solsarex.android.saas.sales_only.ui.module.car_service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.PullToRefreshActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CarServiceDeliverAddressEntity
import cn.solsarex.android.saas.sales_only.entity.LatLonEntity
import cn.solsarex.android.saas.sales_only.entity.ListData
import cn.solsarex.android.saas.sales_only.service.CarService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.AddressBookAdapter
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.afollestad.materialdialogs.MaterialDialog
import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_address_book.*

import java.io.Serializable

class AddressBookActivity : PullToRefreshActivity<AddressBookAdapter, CarServiceDeliverAddressEntity>() {

    override fun onCreateAdapter() = AddressBookAdapter(list)

    override fun onInit(savedInstanceState: Bundle?) {
        toolbarTitle = "地址簿"

        et_search.hint = "搜索地址"

        // Every text change reloads from the first page with the new keyword, so typing several
        // characters sends several requests.
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence?) {
                onLoad(false)
            }
        })


        // Registering these child ids is what routes taps on the delete icon and edit label to
        // onItemChildClick.
        adapter.addChildClickViewIds(R.id.iv_delete, R.id.tv_edit)

        tv_add.setOnClickListener {
            AddressAddActivity.start(this)
        }

    }

    override fun onLoad(isLoadMore: Boolean) {
        // Whether this starts a fresh page or continues the list depends on isLoadMore; the offset
        // is kept so the reply can be stamped with it.
        val start: Int = listData.getPageStart(isLoadMore)
        val limit: Int = Constant.PAGE_NUM
        // The keyword is captured at request time so the reply can be checked against the current
        // search text.
        val keyword: String = et_search.text.toString()

        CarService.getAddressBookList(start, limit, keyword)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<ListData<CarServiceDeliverAddressEntity>>() {
                    override fun onSucceed(t: ListData<CarServiceDeliverAddressEntity>?) {
                        // Drops replies that have gone stale: if "ab" was requested but the field
                        // now reads "abc", this reply is ignored and the later "abc" request fills
                        // the list.
                        if (keyword != et_search.text.toString()) return
                        if (t != null) {
                            // Records the offset this page was requested at before onLoadSuccess
                            // receives it.
                            t.start = start

                            // Copy the flat coordinates into the nested lat_lon field
                            for (carServiceDeliverAddressEntity in t.list) {

                                carServiceDeliverAddressEntity.lat_lon =
                                        LatLonEntity().apply {
                                            lat = carServiceDeliverAddressEntity.lat
                                            lon = carServiceDeliverAddressEntity.lon
                                        }

                            }

                            onLoadSuccess(t)
                        }
                        // The empty view is reset on every accepted reply, including a null one.
                        adapter.setEmptyView(getEmptyView())
                    }

                    override fun showPageView(): IPageView {
                        return this@AddressBookActivity
                    }
                })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemChildClick(adapter, view, position)
        val addressBookEntity = adapter.getItem(position) as CarServiceDeliverAddressEntity

        if (view.id == R.id.iv_delete) {
            // The !! throws if an entry arrives without an id.
            showDeleteDialog(addressBookEntity.id!!)
        } else if (view.id == R.id.tv_edit) {
            // Editing passes the entry's id, while the add button above opens the same screen
            // without one.
            AddressAddActivity.start(this, addressBookEntity.id)
        }

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        super.onItemClick(adapter, view, position)
        // Outside select mode a row tap does nothing beyond the base handling.
        if (intent.getBooleanExtra("isSelect", false)) {
            val addressBookEntity = adapter.getItem(position) as CarServiceDeliverAddressEntity
            val intent = Intent()
            // The cast throws at runtime unless the entity class implements Serializable.
            intent.putExtra("addressBookEntity", addressBookEntity as Serializable)
            // The caller reads the chosen address from the "addressBookEntity" extra of the result
            // for REQUEST_CODE_SELECT_ADDRESS_BOOK.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Deletion runs only when the positive button is pressed; cancelling leaves the list
     * untouched.
     */
    private fun showDeleteDialog(id: String) {
        MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("确定删除此地址？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive { _, _ -> deleteAddress(id) }
                .show()
    }

    private fun deleteAddress(id: String) {
        CarService.deleteAddress(id)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("删除成功")
                        // After a delete the list reloads from the first page with the current
                        // keyword instead of removing the row locally.
                        onLoad(false)
                    }

                    // Supplies this activity as the context the observer uses for its progress
                    // dialog.
                    override fun showProgressDialog(): Context {
                        return this@AddressBookActivity
                    }
                })
    }

    /**
     * A new empty view is inflated on each call.
     */
    private fun getEmptyView(): View {
        val emptyView = View.inflate(this, R.layout.layout_common_empty_view, null)

        val tvMsg = emptyView.findViewById<View>(R.id.tv_msg) as TextView
        tvMsg.text = "未添加地址"
        return emptyView
    }

    override fun onCreateContentResId() = R.layout.activity_address_book

    companion object {
        /**
         * A null activity returns silently; startActivityForResult lets the chosen address reach
         * the caller's onActivityResult.
         */
        fun start(context: Activity?, isSelect: Boolean = false) {
            if (context == null) return
            val intent = Intent(context, AddressBookActivity::class.java)
            intent.putExtra("isSelect", isSelect)

            context?.startActivityForResult(intent, Constant.REQUEST_CODE_SELECT_ADDRESS_BOOK)
        }
    }

}
