/*
 * Lists the phone's contacts, narrows them by the search text, and either hands back one tapped
 * contact or imports every checked one as a customer. allContacts holds everything read once
 * READ_CONTACTS is granted, and shownContacts is the filtered subset the adapter draws. Both lists
 * hold the same MyContacts objects, so a check made on a visible row is also seen in allContacts.
 * count() and importSelected() read allContacts, so checks hidden by the current search still
 * count and are still sent. The listeners are set before the permission is asked, and filter()
 * then runs over the freshly read list.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.MyContacts
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.widget.ContactAdapter
import cn.solsarex.android.saas.sales_only.util.ContactUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import com.tbruyelle.rxpermissions2.RxPermissions

import kotlinx.android.synthetic.main.activity_contact_list.*

/**
 * 手机通讯录. Type 1 (客户管理) picks any number of phone contacts and imports them as customers;
 * type 3 (叫车地址) picks one contact and hands its "name" and "phone" back to the caller
 * (REQUEST_CODE_CONTACT_LIST_ADD).
 */
class ContactListActivity : ToolbarActivity() {

    // Read from the "type" extra, which defaults to 1; every value other than 3 takes the
    // multi-select path.
    private var type = 1
    // Stays empty when the permission is refused, so the list shows nothing and the count stays at
    // 0.
    private val allContacts = ArrayList<MyContacts>()
    // The adapter holds this very list, so filter() clears and refills it in place rather than
    // replacing it.
    private val shownContacts = ArrayList<MyContacts>()
    private val adapter by lazy { ContactAdapter(shownContacts) }

    override fun getToolbarTitle(): CharSequence = "手机通讯录"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)
        type = intent.getIntExtra("type", 1)
        adapter.type = type
        // The single-pick mode hides the bottom bar with select-all, the count and the import
        // button.
        ll_bottom.visibility = if (type == 3) View.GONE else View.VISIBLE

        rcy_contact.layoutManager = LinearLayoutManager(this)
        rcy_contact.adapter = adapter
        // The position indexes shownContacts, because that is the list the adapter is drawing.
        adapter.setOnItemClickListener { _, _, position ->
            val contact = shownContacts[position]
            if (type == 3) {
                setResult(Activity.RESULT_OK, Intent().putExtra("name", contact.name).putExtra("phone", contact.phone))
                finish()
            } else {
                // The flag is set on the shared object, so allContacts sees it and count()
                // includes it.
                contact.select = !contact.select
                adapter.notifyItemChanged(position)
                count()
            }
        }
        et_search.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                filter(s.toString())
            }
        })
        cb_select_all.setOnClickListener {
            // Only the visible contacts are set. For example, if a search shows 3 of 50 contacts,
            // checking select-all marks those 3, and checks made earlier on hidden contacts are
            // left as they were.
            shownContacts.forEach { it.select = cb_select_all.isChecked }
            adapter.notifyDataSetChanged()
            count()
        }
        btn_import.setOnClickListener { importSelected() }
        // Shows a count of 0 before any contacts are loaded.
        count()

        RxPermissions(this).request(Manifest.permission.READ_CONTACTS).subscribe { granted ->
            if (granted) {
                // The list is cleared and reloaded, then the current search text is applied, so
                // anything typed while the permission dialog was open is honoured.
                allContacts.clear()
                allContacts.addAll(ContactUtils.getAllContacts(this))
                filter(et_search.text.toString())
            } else {
                ToastUtils.show("读取通讯录权限被拒绝")
            }
        }
    }

    // An empty keyword shows everything. Otherwise the keyword must appear as a substring of the
    // name or the phone, and a null name or phone never matches. For example, "138" matches the
    // phone "13800001111".
    private fun filter(keyword: String) {
        shownContacts.clear()
        allContacts.filterTo(shownContacts) {
            keyword.isEmpty() || it.name?.contains(keyword) == true || it.phone?.contains(keyword) == true
        }
        adapter.notifyDataSetChanged()
    }

    private fun count() {
        tv_select_num.text = "已选 ${allContacts.count { it.select }} 人"
    }

    // With nothing checked, a toast is shown and no request is made.
    private fun importSelected() {
        val selected = allContacts.filter { it.select }
        if (selected.isEmpty()) {
            ToastUtils.show("请选择联系人")
            return
        }
        // The request is bound to this activity's lifetime. On success, RESULT_OK is sent back
        // without data so the caller reloads its list.
        CustomerService.importCustomer(selected)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun onSucceed(t: Any?) {
                        ToastUtils.show("导入成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun showProgressDialog(): Context = this@ContactListActivity
                })
    }

    companion object {
        /**
         * The answer reaches the caller's onActivityResult under REQUEST_CODE_CONTACT_LIST_ADD.
         */
        fun start(context: Activity, type: Int) {
            val intent = Intent(context, ContactListActivity::class.java).putExtra("type", type)
            context.startActivityForResult(intent, Constant.REQUEST_CODE_CONTACT_LIST_ADD)
        }
    }
}
