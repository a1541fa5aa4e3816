/*
 * Takes one ComplainGood from the intent and shows its name and batch. It lets the user edit the
 * reason and writes that reason back into the same object. The object is then returned as the
 * result, and GoodListActivity adds it to its selection only when the result is RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.complain

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.ComplainGood
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter

/**
 * Enters the complaint reason of one good (extra "info") and hands the good back under "info".
 */
class ComplainInputActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complain_input)
        setToolbarTitle("投诉原因")
        // The "info" extra is required, because the non-null cast throws without it.
        val info = intent.getSerializableExtra("info") as ComplainGood
        findViewById<TextView>(R.id.tv_goods_name).text = info.name
        findViewById<TextView>(R.id.tv_batch_no).text = "批次：${info.batch_number}"
        val etReason = findViewById<EditText>(R.id.et_reason)
        // Assigning the array replaces any filters set in the layout. Input is capped at 200
        // characters and also passes through EmojiInputFilter.
        etReason.filters = arrayOf(InputFilter.LengthFilter(200), EmojiInputFilter())
        etReason.setText(info.reason)
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // The text is trimmed before the check, so a reason of only spaces counts as empty and
            // is refused.
            val reason = etReason.text.toString().trim()
            if (reason.isEmpty()) {
                ToastUtils.show("请输入投诉原因")
                return@setOnClickListener
            }
            // Only the reason changes. The id, name, batch and supplier fields set by the caller
            // go back unchanged.
            info.reason = reason
            setResult(Activity.RESULT_OK, Intent().putExtra("info", info))
            finish()
        }
    }
}
