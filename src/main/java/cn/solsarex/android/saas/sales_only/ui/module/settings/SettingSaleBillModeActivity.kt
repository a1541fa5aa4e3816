/*
 * Lets the user choose one of two sale bill modes, stored as the strings "0" and "1", and preview
 * sample images for each. Tapping a mode row only changes the pending selection and its icons.
 * Nothing is stored until tv_switch is tapped. That tap writes the mode into SalesSettingsUtils
 * and uploads all settings. On success it returns RESULT_OK to the caller, which launched this
 * screen with REQUEST_CODE_SETTING_SALES_BILL_MODE.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import kotlinx.android.synthetic.main.activity_setting_sale_bill_mode.*

class SettingSaleBillModeActivity : ToolbarActivity() {
    // Read once when the activity is constructed. If the stored value is neither "0" nor "1", both
    // mode icons start unselected.
    private var selectModel = SalesSettingsUtils.getSellMode()

    companion object {
        fun start(context: Activity?) {
            val intent = Intent(context, SettingSaleBillModeActivity::class.java)
            // The caller receives the result in onActivityResult under this request code.
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_SETTING_SALES_BILL_MODE)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting_sale_bill_mode)
        initView()
    }

    private fun initView() {
        setToolbarTitle("开单模式")
        iv_select_mode_one.setImageResource(if (selectModel == "0") R.mipmap.ic_button_select_02 else R.mipmap.ic_button_select_01)
        // These labels are set only here and not in the click handlers, so they mark the saved
        // mode rather than the pending choice.
        tv_select_mode_one.visibility = if (selectModel == "0") View.VISIBLE else View.GONE
        rl_mode_one.setOnClickListener {
            // Tapping the already selected mode does nothing.
            if (selectModel == "0") return@setOnClickListener
            selectModel = "0"
            iv_select_mode_one.setImageResource(R.mipmap.ic_button_select_02)
            iv_select_mode_two.setImageResource(R.mipmap.ic_button_select_01)
        }
        // The first argument picks the image set (0 for mode one's three images, otherwise mode
        // two's two images), and the second is the page to open at.
        rl_sale_bill_mode_img_one.setOnClickListener { previewImg(0, 0) }
        rl_sale_bill_mode_img_two.setOnClickListener { previewImg(0, 1) }
        rl_sale_bill_mode_img_three.setOnClickListener { previewImg(0, 2) }
        iv_select_mode_two.setImageResource(if (selectModel != "1") R.mipmap.ic_button_select_01 else R.mipmap.ic_button_select_02)
        tv_select_mode_two.visibility = if (selectModel != "1") View.GONE else View.VISIBLE
        rl_mode_two.setOnClickListener {
            if (selectModel == "1") return@setOnClickListener
            selectModel = "1"
            iv_select_mode_one.setImageResource(R.mipmap.ic_button_select_01)
            iv_select_mode_two.setImageResource(R.mipmap.ic_button_select_02)
        }
        rl_sale_bill_mode_img_four.setOnClickListener { previewImg(1, 0) }
        rl_sale_bill_mode_img_five.setOnClickListener { previewImg(1, 1) }
        tv_switch.setOnClickListener {
            updateSystemSettings()
        }
    }

    private fun previewImg(type: Int, position: Int) {
        // For example, previewImg(1, 1) builds [four, five] and opens at five, so the preview
        // title reads "2/2".
        val imgList = ArrayList<Int>()
        if (type == 0) {
            imgList.add(R.mipmap.ic_sale_bill_mode_img_one)
            imgList.add(R.mipmap.ic_sale_bill_mode_img_two)
            imgList.add(R.mipmap.ic_sale_bill_mode_img_three)
        } else {
            imgList.add(R.mipmap.ic_sale_bill_mode_img_four)
            imgList.add(R.mipmap.ic_sale_bill_mode_img_five)
        }
        PhotoPreviewActivity.start(this@SettingSaleBillModeActivity, position, imgList)
    }

    private fun updateSystemSettings() {
        // Maps the string to a boolean: only "1" gives true.
        SalesSettingsUtils.setSellMode(selectModel == "1")
        val observable = SystemConfigService.updateSalesSettings(SalesSettingsUtils.getSystemSettings())
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
        observable.subscribe(object : HttpObserver<Any?>() {
            override fun onSucceed(t: Any?) {
                // The result and the close happen only after a successful upload. On failure the
                // screen stays open with the local value already changed.
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun showProgressDialog(): Context? {
                // Gives the observer this screen as its context.
                return this@SettingSaleBillModeActivity
            }
        })
    }
}
