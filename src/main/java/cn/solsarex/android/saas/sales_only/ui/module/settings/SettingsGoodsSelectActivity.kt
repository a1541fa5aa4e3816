/*
 * Shows four check boxes filled from the locally stored sales settings and saves them in two
 * steps. save copies the flags into the settings object as "1" or "0" strings and sends it to the
 * server. Only when the request succeeds are the same four booleans written back through
 * SalesSettingsUtils and the screen closed with RESULT_OK.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.app.Activity
import android.content.Context
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils

import kotlinx.android.synthetic.main.activity_settings_goods_select.*

/**
 * 业务类型: which goods tabs the billing screen shows (categories, common goods, own goods, agent
 * goods). Save sends the sales settings with the four flags and, once accepted, stores them here
 * and returns RESULT_OK so the settings screen shows the new choice.
 */
class SettingsGoodsSelectActivity : ToolbarActivity() {

    override fun onCreateToolbarTitle(): CharSequence {
        return "业务类型"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings_goods_select)
        cb_business_category.isChecked = SalesSettingsUtils.isShowProductCategory()
        cb_business_usually.isChecked = SalesSettingsUtils.isShowUsuallyProduct()
        cb_business_self.isChecked = SalesSettingsUtils.isOpenGoodsSelf()
        cb_business_agent.isChecked = SalesSettingsUtils.isOpenGoodsAgent()
        tv_business_save.setOnClickListener { save() }
    }

    private fun save() {
        // The flags are read once here, so the success callback stores exactly what was sent even
        // if a box is toggled while the request runs.
        val category = cb_business_category.isChecked
        val usually = cb_business_usually.isChecked
        val self = cb_business_self.isChecked
        val agent = cb_business_agent.isChecked
        // Only these four fields are changed; every other setting goes out as getSystemSettings
        // returns it.
        val salesSettings = SalesSettingsUtils.getSystemSettings().apply {
            is_show_product_category = if (category) "1" else "0"
            is_show_usually_product = if (usually) "1" else "0"
            product_self = if (self) "1" else "0"
            product_agent = if (agent) "1" else "0"
        }
        SystemConfigService.updateSalesSettings(salesSettings)
            .compose(ResponseTransformer.transform())
            .compose(bindUntilDestroy())
            .subscribe(object : HttpObserver<Any?>() {
                override fun onSucceed(t: Any?) {
                    // Local storage is written only after the server accepted the change; on
                    // failure nothing here stores anything or finishes the screen.
                    SalesSettingsUtils.setShowProductCategory(category)
                    SalesSettingsUtils.setShowUsuallyProduct(usually)
                    SalesSettingsUtils.setOpenGoodsSelf(self)
                    SalesSettingsUtils.setOpenGoodsAgent(agent)
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // Hands this activity to HttpObserver as the Context it asks for.
                override fun showProgressDialog(): Context {
                    return this@SettingsGoodsSelectActivity
                }
            })
    }
}
