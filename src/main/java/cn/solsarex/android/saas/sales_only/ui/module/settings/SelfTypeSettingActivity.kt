/*
 * Shows two switches, batch on the left and category on the left, which can never both be on. Each
 * toggle saves its state through SalesSettingsUtils and then uploads the whole settings object
 * through SystemConfigService, so the local save must happen before the upload.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.content.Context
import android.os.Bundle

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import kotlinx.android.synthetic.main.activity_self_type_setting.*

/**
 * @desc 自营商品排版设置
 */
class SelfTypeSettingActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_self_type_setting)
        initData()
    }

    private fun initData() {
        setToolbarTitle("自营商品排版设置")

        // 两个开关互斥：打开一个时关闭另一个
        sv_show_batch_left.isChecked = SalesSettingsUtils.isShowBatchLeft()
        // Turning batch on while category is on clears category both on screen and in storage
        // before batch is saved; turning batch off leaves category as it is.
        sv_show_batch_left.setOnCheckedChangeListener { _, isChecked ->
            if (sv_show_category_left.isChecked and isChecked) {
                sv_show_category_left.isChecked = false
                SalesSettingsUtils.setShowCategoryLeft(false)
            }
            SalesSettingsUtils.setShowBatchLeft(sv_show_batch_left.isChecked)
            // Every toggle sends its own request. There is no batching or debounce.
            updateSystemSettings()
        }

        sv_show_category_left.isChecked = SalesSettingsUtils.isShowCategoryLeft()
        // Mirrors the batch listener with the two switches swapped.
        sv_show_category_left.setOnCheckedChangeListener { _, isChecked ->
            if (sv_show_batch_left.isChecked and isChecked) {
                sv_show_batch_left.isChecked = false
                SalesSettingsUtils.setShowBatchLeft(false)
            }
            SalesSettingsUtils.setShowCategoryLeft(sv_show_category_left.isChecked)
            updateSystemSettings()
        }
    }

    private fun updateSystemSettings() {
        // The request body is the full settings snapshot read back from SalesSettingsUtils, which
        // is why the setters above must run first.
        val observable = SystemConfigService.updateSalesSettings(SalesSettingsUtils.getSystemSettings())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
        observable.subscribe(object : HttpObserver<Any>() {
            // Gives the observer this screen as its context.
            override fun showProgressDialog(): Context? {
                return activity
            }

            // Nothing to do on success because the values were already stored locally before the
            // request.
            override fun onSucceed(t: Any) {
            }
        })
    }
}
