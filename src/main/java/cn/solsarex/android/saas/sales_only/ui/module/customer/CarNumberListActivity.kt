/*
 * Edits a copy of the plate list passed in as "datas". Plates are added from the text box after
 * normalising, and a tap on a row removes it after a confirm dialog. The full list goes back only
 * when the save button is pressed, so backing out discards every change.
 */
package cn.solsarex.android.saas.sales_only.ui.module.customer

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.widget.CarNumberAdapter

import kotlinx.android.synthetic.main.activity_car_number_list.*

import java.io.Serializable

/**
 * A customer's car numbers ("datas"): plates are added and removed here and the list goes back to
 * the customer form under "datas" when saved.
 */
class CarNumberListActivity : ToolbarActivity() {

    /**
     * The adapter wraps this same list, so each notifyDataSetChanged() redraws from it.
     */
    private val carNumberList = ArrayList<String>()
    private val adapter by lazy { CarNumberAdapter(carNumberList) }

    override fun getToolbarTitle(): CharSequence = "车牌号"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_number_list)
        (intent.getSerializableExtra("datas") as ArrayList<String>?)?.let { carNumberList.addAll(it) }

        rcy_car_number.layoutManager = LinearLayoutManager(this)
        rcy_car_number.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> showDeleteDialog(position) }

        btn_add.setOnClickListener {
            // The input is trimmed and upper-cased before checking, so " ab123 " is stored as
            // "AB123" and typing "ab123" again counts as a duplicate.
            val carNumber = et_car_number.text.toString().trim().uppercase()
            when {
                carNumber.isEmpty() -> ToastUtils.show("请输入车牌号")
                carNumberList.contains(carNumber) -> ToastUtils.show("该车牌号已存在")
                else -> {
                    carNumberList.add(carNumber)
                    adapter.notifyDataSetChanged()
                    // The box is cleared only after a successful add, so a refused plate stays
                    // there for correction.
                    et_car_number.setText(null)
                }
            }
        }
        btn_save.setOnClickListener {
            // The cast picks the Serializable overload of putExtra, and the caller reads the list
            // back under the same key.
            setResult(Activity.RESULT_OK, Intent().putExtra("datas", carNumberList as Serializable))
            finish()
        }
    }

    private fun showDeleteDialog(position: Int) {
        val dialog = CommonConfirmDialog.newInstance("提示", "确定删除车牌号${carNumberList[position]}？")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                // The row removed is the one at the position captured when the dialog opened.
                carNumberList.removeAt(position)
                adapter.notifyDataSetChanged()
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "delete")
    }
}
