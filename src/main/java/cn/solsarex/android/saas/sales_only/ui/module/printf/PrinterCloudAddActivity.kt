/*
 * Lets the user add a new cloud printer or edit an existing one, then saves it through
 * PrintService. start passes an optional PrintCloudSettingEntity, and initView switches to edit
 * mode when that entity's id is non-empty, in which case updateView fills the form; otherwise the
 * form starts empty. The model type comes from a bottom dialog and the shop comes from
 * ShopListActivity through onActivityResult, and both are stored in fields that the save check
 * reads. Saving converts the model code, sends the params and sets RESULT_OK, then either closes
 * the screen (edit) or shows a success dialog that leads to employee assignment (add).
 */
package cn.solsarex.android.saas.sales_only.ui.module.printf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.ToolbarActivity
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.PrintCloudAddParams
import cn.solsarex.android.saas.sales_only.entity.PrintCloudSettingEntity
import cn.solsarex.android.saas.sales_only.entity.Shop
import cn.solsarex.android.saas.sales_only.service.PrintService
import cn.solsarex.android.saas.sales_only.ui.module.common.ShopListActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PrinterCloudAddSuccessDialog
import cn.solsarex.android.saas.sales_only.ui.widget.PrinterModelTypeSelectAdapter
import cn.solsarex.android.saas.sales_only.util.BottomDialogUtils
import cn.solsarex.android.saas.sales_only.util.EmojiInputFilter
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SpanUtil

import kotlinx.android.synthetic.main.activity_printer_cloud_add.*

class PrinterCloudAddActivity : ToolbarActivity() {

    // Dialog code of the chosen model, "E" or "D"; in edit mode any server model_type other than
    // "6" or "7" is kept as it came.
    private var modelType: String? = null
    private var detailEntity: PrintCloudSettingEntity? = null
    // Shop chosen for the printer, set from the edited entity or from the shop list result, and
    // required before saving.
    private var shopId: String? = null

    companion object {
        //entity:编辑时传入的数据
        fun start(context: Activity?, entity: PrintCloudSettingEntity? = null) {
            // A null entity still goes in as the extra, so initView reads null and opens in add
            // mode.
            val intent = Intent(context, PrinterCloudAddActivity::class.java)
            intent.putExtra("entity", entity)
            // If context is null the safe call skips the launch; the outcome returns to the caller
            // under REQUEST_CODE_PRINTER_CLOUD_ADD.
            context?.startActivityForResult(intent, Constant.REQUEST_CODE_PRINTER_CLOUD_ADD)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_printer_cloud_add)
        initView()
    }

    private fun initView() {
        // Edit mode is decided everywhere by a non-empty id rather than by the entity being
        // present, so an entity without an id behaves as an add.
        detailEntity = intent.getSerializableExtra("entity") as PrintCloudSettingEntity?
        setToolbarTitle(if (detailEntity?.id.isNullOrEmpty()) "添加云打印机" else "编辑云打印机")
        // Applies a span with the red colour resource to the "*" in each of the four labels whose
        // fields the save check requires.
        SpanUtil.setTextColorSpan(tv_model_type_name_label, ContextCompat.getColor(this, R.color.color_ff0000), "*")
        SpanUtil.setTextColorSpan(tv_printer_name_label, ContextCompat.getColor(this, R.color.color_ff0000), "*")
        SpanUtil.setTextColorSpan(tv_shop_owner_label, ContextCompat.getColor(this, R.color.color_ff0000), "*")
        SpanUtil.setTextColorSpan(tv_device_no_label, ContextCompat.getColor(this, R.color.color_ff0000), "*")
        // Both text inputs are capped at 30 characters and also pass through EmojiInputFilter.
        et_printer_name.filters = arrayOf(InputFilter.LengthFilter(30), EmojiInputFilter())
        et_device_no.filters = arrayOf(InputFilter.LengthFilter(30), EmojiInputFilter())
        if (!detailEntity?.id.isNullOrEmpty()) {
            updateView()
        }
        //选择打印机型号
        ll_model_type.setOnClickListener {
            showModelTypeSelectDialog()
        }
        //选择分配门店
        ll_shop.setOnClickListener {
            val intent = Intent(this, ShopListActivity::class.java)
            startActivityForResult(intent, Constant.REQUEST_CODE_SHOP_LIST)
        }
        tv_save.setOnClickListener {
            // Checks run in this order and stop at the first missing field, so only one toast
            // shows per tap, and savePrintCloud runs only when all four are filled.
            if (modelType.isNullOrEmpty()) {
                ToastUtils.show("请选择打印机类型")
            } else if (et_printer_name.text.isNullOrEmpty()) {
                ToastUtils.show("请输入打印机名称")
            } else if (shopId.isNullOrEmpty()) {
                ToastUtils.show("请选择分配门店")
            } else if (et_device_no.text.isNullOrEmpty()) {
                ToastUtils.show("请输入设备编号")
            } else {
                savePrintCloud()
            }
        }
    }

    //显示打印机型号选择
    private fun showModelTypeSelectDialog() {
        val dialog = BottomDialogUtils.showDialog(this, R.layout.dialog_printer_model_type_select)
        // Not cancelable, so the dialog closes only through the close icon or by picking an item.
        dialog.setCancelable(false)
        val contentView = dialog.findViewById<LinearLayout>(R.id.ll_content)
        val tvCancel = contentView?.findViewById<View>(R.id.iv_cancel) as ImageView
        val rcyModelType = contentView?.findViewById<View>(R.id.rcy_model_type) as RecyclerView
        tvCancel.setOnClickListener { dialog.dismiss() }
        rcyModelType.layoutManager = LinearLayoutManager(this)
        val list = ArrayList<CommonFilterSelectEntity>()
        list.add(CommonFilterSelectEntity("E", "芯烨云打印机", "(80mm热敏)"))
        list.add(CommonFilterSelectEntity("D", "得实云打印机", "(针式)"))
        val printerModelTypeSelectAdapter = PrinterModelTypeSelectAdapter(list)
        // Passes the current code to the adapter so a reopened dialog knows the earlier choice.
        printerModelTypeSelectAdapter.selectId = modelType
        rcyModelType.adapter = printerModelTypeSelectAdapter
        printerModelTypeSelectAdapter.setOnItemClickListener { adapter, _, position ->
            val entity = adapter.getItem(position) as CommonFilterSelectEntity
            modelType = entity.id
            // The label is the name followed by the value text, the same suffix form that
            // updateView builds when editing.
            tv_model_type_name.text = entity.name + entity.value
            dialog.dismiss()
        }
    }

    private fun updateView() {
        if (null != detailEntity) {
            // Converts the server codes "6" and "7" to the dialog's "E" and "D" so that the dialog
            // selection and the reverse mapping in savePrintCloud line up.
            modelType = when (detailEntity!!.model_type) {
                "6" -> "E"
                "7" -> "D"
                else -> detailEntity!!.model_type
            }
            tv_model_type_name.text = when (modelType) {
                "E" -> detailEntity!!.model_type_name + "(80mm热敏)"
                "D" -> detailEntity!!.model_type_name + "(针式)"
                else -> detailEntity!!.model_type_name
            }
            et_printer_name.setText(detailEntity!!.name)
            shopId = detailEntity!!.shop_id
            tv_shop_name.text = detailEntity!!.shop_name
            et_device_no.setText(detailEntity!!.device_no)
        }
    }

    private fun savePrintCloud() {
        val params = PrintCloudAddParams()
        // Null in add mode, and the edited printer's id otherwise.
        params.id = detailEntity?.id
        // Reverse of updateView's mapping: "E" goes out as "6" and "D" as "7"; any other code
        // passes the non-empty check but is sent as an empty string.
        params.model_type = when (modelType) {
            "E" -> "6"
            "D" -> "7"
            else -> ""
        }
        params.name = et_printer_name.text.toString()
        params.shop_id = shopId
        // Fixed type value sent with every save from this screen.
        params.type = "2"
        params.device_no = et_device_no.text.toString()
        // The request is composed with bindUntilDestroy; the observer overrides only onSucceed,
        // plus showProgressDialog, which supplies this activity as the Context.
        PrintService.savePrintCloud(params).compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<PrintCloudSettingEntity>() {
                    override fun onSucceed(t: PrintCloudSettingEntity?) {
                        // RESULT_OK is set before either branch, so the caller sees success
                        // whether the screen finishes now or after the dialog.
                        setResult(RESULT_OK)
                        if (detailEntity?.id.isNullOrEmpty()) {
                            // A new printer's id comes from the response; t may be null, which
                            // passes a null id to the dialog.
                            showAddSuccessDialog(t?.id)
                        } else {
                            finish()
                        }
                    }

                    override fun showProgressDialog(): Context {
                        return this@PrinterCloudAddActivity
                    }
                })
    }

    //显示云打印机添加成功弹框
    private fun showAddSuccessDialog(id: String?) {
        val dialog = PrinterCloudAddSuccessDialog.newInstance()
        dialog.setRightListener(object : PrinterCloudAddSuccessDialog.RightListener {
            override fun onClick() {
                // Opens employee assignment for the new printer in the chosen shop, then closes
                // this screen; the cancel listener below only closes it.
                PrintCloudAssignEmployeeActivity.start(this@PrinterCloudAddActivity, shopId, id)
                finish()
            }
        })
        dialog.setCancelListener(object : PrinterCloudAddSuccessDialog.CancelListener {
            override fun onClick() {
                finish()
            }
        })
        dialog.show(supportFragmentManager, "printerCloudAddSuccessDialog")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful shop list result with data updates the shop; if the extra is missing,
        // shopId becomes null and the save check asks for a shop again.
        if (requestCode == Constant.REQUEST_CODE_SHOP_LIST && resultCode == Activity.RESULT_OK && data != null) {
            val shop = data.getSerializableExtra("shop") as Shop?
            shopId = shop?.shop_id
            tv_shop_name.text = shop?.name
        }
    }
}
