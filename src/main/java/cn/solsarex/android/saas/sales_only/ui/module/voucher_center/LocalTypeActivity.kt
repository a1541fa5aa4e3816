/*
 * Shows the accounts passed in by the caller, marks the one whose id was passed as selected, and
 * returns the tapped account's id and name. The caller starts it with start, giving the list, the
 * current id and name, and its own request code. The passed name becomes the toolbar title.
 * Choosing an account sets RESULT_OK with object_id and object_name and closes the screen.
 */
package cn.solsarex.android.saas.sales_only.ui.module.voucher_center

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.entity.Account
import cn.solsarex.android.saas.sales_only.kotlin_ext.CastError
import cn.solsarex.android.saas.sales_only.ui.widget.AccountSelectAdapter

import kotlinx.android.synthetic.main.activity_local_type.*

import java.io.Serializable

class LocalTypeActivity : ToolbarActivity() {

    /**
     * This list backs accountAdapter, which is created lazily from it.
     */
    private val accountList = mutableListOf<Account>()
    private val accountAdapter by lazy { AccountSelectAdapter(accountList) }

    companion object {

        fun start(activity: Activity?, list: MutableList<Account>, object_id: String?, object_name: String?, requestCode: Int) {
            val intent = Intent(activity, LocalTypeActivity::class.java)
            // 支出账户列表
            if (list is Serializable) {
                intent.putExtra("intent_object_data", list)
            }
            CastError()
            // 支出账户id
            intent.putExtra("object_id", object_id)
            // 支出账户name
            intent.putExtra("object_name", object_name)
            // When activity is null, nothing is launched.
            activity?.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(cn.solsarex.android.saas.sales_only.R.layout.activity_local_type)

        setToolbarTitle(intent.getStringExtra("object_name"))

        // 接收账户类型
        rcy_account.layoutManager = LinearLayoutManager(this)
        rcy_account.adapter = accountAdapter
        accountAdapter.selectId = intent.getStringExtra("object_id")
        accountAdapter.setOnItemClickListener { adapter, _, position ->
            val account = adapter.getItem(position) as Account
            // This new Intent shadows the activity's intent inside the listener and carries only
            // the result.
            val intent = Intent()
            intent.putExtra("object_id", account.accountId)
            intent.putExtra("object_name", account.name)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // 显示列表
        (intent.getSerializableExtra("intent_object_data") as? MutableList<Account>)?.also {
            accountAdapter.addData(it)
        }
    }

}
