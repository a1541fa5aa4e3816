/*
 * Screen for creating a customer category. The name field gets emoji and space filters, and the
 * note gets an emoji filter and a 100-character cap. Save validates the name, posts both texts
 * through CustomerService.saveCategory and closes on success. The texts are read from the views at
 * save time, not kept in fields.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.StringUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.service.CustomerService
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpaceInputFilter

class CustomerCategoryAddActivity : ToolbarActivity() {

    override fun getToolbarTitle(): CharSequence {
        return "新增客户分类"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_category_add)
        var mEtName = findViewById<EditText>(R.id.et_name)
        mEtName.setFilters(arrayOf<InputFilter>(EmojiInputFilter(), SpaceInputFilter()))
        var mEtNote = findViewById<EditText>(R.id.et_note)
        mEtNote.setFilters(arrayOf<InputFilter>(InputFilter.LengthFilter(100), EmojiInputFilter()))
        var mBtnSave = findViewById<Button>(R.id.btn_save)
        mBtnSave.setOnClickListener { requestSave() }
    }

    private fun requestSave() {
        // Stops before any request when checkData fails, so a blank name never reaches the
        // service.
        if (!checkData()) {
            return
        }
        var mEtName = findViewById<EditText>(R.id.et_name).getText().toString()
        var mEtNote = findViewById<EditText>(R.id.et_note).getText().toString()
        // The response passes through ResponseTransformer and bindUntilDestroy before the observer
        // sees it.
        CustomerService.saveCategory(mEtName, mEtNote)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any>() {
                    override fun showProgressDialog(): Context {
                        return activity
                    }

                    // The new category is not passed back; success only closes this screen.
                    override fun onSucceed(data: Any?) {
                        finish()
                    }
                })
    }

    private fun checkData(): Boolean {
        // True only when StringUtils.isBlank reports the name field as not blank; the prompt text
        // and the flag are handed to that helper.
        return !StringUtils.isBlank(findViewById<EditText>(R.id.et_name), "请输入分类名称", true)
    }
}
