/*
 * Shows the sales order print settings fetched with getSellPrintSet("0") and sends them back
 * through saveSellPrintSet. onLoad fills settingList, and showTables builds the screen from it: a
 * grey header for each named table, then one inflated row per field. The row's checkbox and edit
 * dialog write straight into the field objects held in settingList. Because of that, save needs no
 * collecting step and just sends the whole list; leaving the page before saving discards the
 * edits.
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.mvp.IPageView
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingAllEntity
import cn.solsarex.android.saas.sales_only.entity.SaleOrderPrintSettingEntity
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PrintFieldNameEditDialog
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import kotlinx.android.synthetic.main.activity_sale_order_print_setting.*

/**
 * 销售单打印设置: every table of the sales order print template with its fields; each field can be
 * switched on or off for printing, renamed and given a large font. Save sends all tables back.
 */
class SaleOrderPrintSettingActivity : ProgressActivity() {

    // The only copy of the settings: rows and dialogs change its field objects in place, and save
    // sends it unchanged in shape.
    private val settingList = ArrayList<SaleOrderPrintSettingEntity>()

    override fun onCreateToolbarTitle(): CharSequence {
        return "销售单打印设置"
    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_sale_order_print_setting
    }

    override fun onInit(savedInstanceState: Bundle?) {
        tv_save.setOnClickListener { save() }
    }

    override fun isOpenResumeLoad(): Boolean {
        return false
    }

    override fun onLoad() {
        PrintService.getSellPrintSet("0")
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<SaleOrderPrintSettingAllEntity>() {
                override fun onSucceed(t: SaleOrderPrintSettingAllEntity?) {
                    // Clearing first makes a repeated load replace the list rather than append to
                    // it; a null response or null list leaves it empty, so no rows are shown.
                    settingList.clear()
                    t?.list?.let { settingList.addAll(it) }
                    showTables()
                }

                override fun showPageView(): IPageView {
                    return pageView
                }
            })
    }

    private fun showTables() {
        // Drops the previous rows so a second load does not stack a new copy under the old one.
        ll_print_tables.removeAllViews()
        val inflater = LayoutInflater.from(this)
        settingList.forEach { table ->
            if (!table.name.isNullOrEmpty()) {
                ll_print_tables.addView(TextView(this).apply {
                    text = table.name
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dp(15), dp(12), dp(15), dp(6))
                    setTextColor(0xff888888.toInt())
                })
            }
            table.detail?.forEach { field ->
                val row = inflater.inflate(R.layout.item_sale_order_print_field, ll_print_tables, false)
                val tvName = row.findViewById<TextView>(R.id.tv_field_name)
                val tvFont = row.findViewById<TextView>(R.id.tv_field_font)
                val cbShow = row.findViewById<CheckBox>(R.id.cb_field_show)
                showField(field, tvName, tvFont)
                // Only show_state "1" counts as checked; "0", null or any other value shows
                // unchecked.
                cbShow.isChecked = field.show_state == "1"
                // The listener is attached after isChecked is set, so filling in the initial state
                // does not write back into the field.
                cbShow.setOnCheckedChangeListener { _, checked -> field.show_state = if (checked) "1" else "0" }
                // The row's own name and font views are passed along, so a dialog edit redraws
                // just this row.
                row.setOnClickListener { editField(field, tvName, tvFont) }
                ll_print_tables.addView(row)
            }
        }
    }

    private fun showField(field: SaleOrderPrintSettingEntity.DetailBean, tvName: TextView, tvFont: TextView) {
        // With diy_field_name "售价" and set_field_name "单价" the row reads "售价（单价）"; an empty custom
        // name, or one equal to the set name, shows just the set name.
        tvName.text = if (field.diy_field_name.isNullOrEmpty() || field.diy_field_name == field.set_field_name) {
            field.set_field_name
        } else {
            "${field.diy_field_name}（${field.set_field_name}）"
        }
        // Only print_font "1" reads as large; null or any other value shows as standard.
        tvFont.text = if (field.print_font == "1") "大字" else "标准"
    }

    private fun editField(field: SaleOrderPrintSettingEntity.DetailBean, tvName: TextView, tvFont: TextView) {
        val dialog = PrintFieldNameEditDialog.newInstance(field.set_field_name, field.diy_field_name, true, field.print_font,
            "修改打印名称", true, true, "请输入打印名称")
        dialog.setRightListener(object : PrintFieldNameEditDialog.RightListener {
            override fun onClick(diyFieldName: String, font: String?) {
                // This only changes the entity in settingList; nothing reaches the server until
                // save runs.
                field.diy_field_name = diyFieldName
                field.print_font = font
                showField(field, tvName, tvFont)
            }
        })
        dialog.show(supportFragmentManager, "dialog")
    }

    private fun save() {
        // Sends every table, edited or not; only on success does it show a toast and close the
        // page.
        PrintService.saveSellPrintSet(settingList)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSucceed(t: Any?) {
                    ToastUtils.show("保存成功")
                    finish()
                }

                override fun showProgressDialog(): Context {
                    return this@SaleOrderPrintSettingActivity
                }
            })
    }

    // The result is truncated toward zero, so 15 at density 1.5 gives 22 px.
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
