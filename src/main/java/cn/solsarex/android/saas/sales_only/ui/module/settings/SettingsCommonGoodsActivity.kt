/*
 * Hosts one CommonGoodsSelectSelfFragment, created with the label "自营", together with a save
 * button. On save the fragment's check states are written and the count it reports is shown in a
 * toast. The screen then finishes with RESULT_OK for the caller that opened it through start.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.ui.module.settings.goods.CommonGoodsSelectSelfFragment

import kotlinx.android.synthetic.main.activity_settings_common_goods.*

/**
 * 常用商品设置: pick the goods of each batch that the billing screen lists as common goods. The
 * choice is kept on the phone (per batch, see CommonGoodsSelectFragment); save stores it and
 * returns RESULT_OK.
 */
class SettingsCommonGoodsActivity : ToolbarActivity() {

    private lateinit var selfFragment: CommonGoodsSelectSelfFragment

    override fun onCreateToolbarTitle(): CharSequence {
        return "常用商品"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_common_goods)
        // After recreation the fragment manager already holds the fragment, and reusing it avoids
        // stacking a second one in fl_common_goods.
        val restored = supportFragmentManager.findFragmentById(R.id.fl_common_goods) as? CommonGoodsSelectSelfFragment
        if (restored != null) {
            selfFragment = restored
        } else {
            selfFragment = CommonGoodsSelectSelfFragment.newInstance("自营")
            supportFragmentManager.beginTransaction().add(R.id.fl_common_goods, selfFragment).commit()
        }
        tv_common_goods_save.setOnClickListener {
            // The check states are written before the count is read for the toast.
            selfFragment.setGoodsTotalCheckStates()
            ToastUtils.show("已保存${selfFragment.getSingleTotalCheckStatesCount()}个常用商品")
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        fun start(activity: Activity) {
            // The result arrives in the caller's onActivityResult under
            // Constant.REQUEST_CODE_GOODS_COMMON, which is why start takes an Activity rather than
            // a plain Context.
            activity.startActivityForResult(Intent(activity, SettingsCommonGoodsActivity::class.java), Constant.REQUEST_CODE_GOODS_COMMON)
        }
    }
}
