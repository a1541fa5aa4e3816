/*
 * Shows a bottom-sheet dialog for editing one sales-return line and returns the entered values
 * through a callback. showDialogForSaleReturn stores the item and state, inflates the layout,
 * builds the views and prefills them, then creates the DialogPlus; show() only displays what that
 * call built. The pricing mode in ifFixed decides which of the package, weight and sales-volume
 * rows appear. Text watchers call count() to recompute the subtotal, and count() also reports
 * values above the allowed maximum. On confirm, checkData() enforces the return limits before the
 * callback receives quantity, weight, subtotal, unit id, unit level, unit name and sales volume,
 * in that order.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sales_return

import android.app.Activity
import android.text.InputFilter
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.SoftKeyboardUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales.entity.ProductMultiUnitEntity
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.pop.ProductMultiUnitSelectPop
import cn.solsarex.android.saas.sales_only.ui.widget.ProductMultiUnitSelectAdapter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.IntegerValueFilter
import cn.solsarex.android.saas.sales_only.util.SpanUtil
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils

import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.ViewHolder

/**
 * 销售退货
 */
class SaleReturnEditDialog {
    /**
     * Confirm callback set by setOnClickListener and read only when confirm is tapped, so it can
     * be set any time before the user confirms.
     */
    private var onConfirm: ((String?, String?, String?, String?, String?, String?, String?) -> Unit)? = null
    private lateinit var mContext: Activity
    private var dialog: DialogPlus? = null
    private var entity: GoodsReturnItem? = null              //传入的数据对象
    /**
     * Read once when the dialog object is created, not each time it is shown.
     */
    private val isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight()  // 定标时 是否设置按重量计重
    /**
     * Mode flag passed to showDialogForSaleReturn. When it is "0", the unit selector is locked and
     * checkData applies the quantity and weight limits.
     */
    private var state: String? = null
    private var isShowSalesNumber: Boolean = false            //是否显示销售量（按金额/重量计价单位含定标计价） -> 按定标需要显示销售量

    /**
     * Currently selected return unit. initData seeds it from the return_unit_list entry whose
     * level matches the item's unit level, and the unit popup replaces it.
     */
    private var unitId: String? = null
    private var unitName: String? = null
    private var unitLevel: String? = null

    private lateinit var rlRoot: RelativeLayout
    private lateinit var tvGoodsName: TextView
    private lateinit var tvReturnNumber: TextView
    private lateinit var llMultiUnit: LinearLayout
    private lateinit var tvMultiUnitLabel: TextView
    private lateinit var tvMultiUnitName: TextView
    private lateinit var llPackage: LinearLayout
    private lateinit var tvPackageLabel: TextView
    private lateinit var tvPackageSub: TextView
    private lateinit var etPackage: EditText
    private lateinit var tvPackageAdd: TextView
    private lateinit var tvPackageValue: TextView
    private lateinit var llWeight: LinearLayout
    private lateinit var tvWeightUnit: TextView
    private lateinit var tvWeightSub: TextView
    private lateinit var etWeight: EditText
    private lateinit var tvWeightAdd: TextView
    private lateinit var tvWeightValue: TextView
    private lateinit var llSalesVolume: LinearLayout
    private lateinit var tvSalesVolumeUnit: TextView
    private lateinit var tvSalesVolumeSub: TextView
    private lateinit var etSalesVolume: EditText
    private lateinit var tvSalesVolumeAdd: TextView
    private lateinit var tvSalesVolume: TextView
    private lateinit var llSubtotal: LinearLayout
    private lateinit var etSubtotal: EditText

    /**
     * Stores state and entity before initView and initData run, because both read them. Returns
     * this so calls can be chained with setOnClickListener and show.
     */
    fun showDialogForSaleReturn(context: Activity, item: GoodsReturnItem?, state: String? = null): SaleReturnEditDialog {
        this.mContext = context
        this.entity = item
        this.state = state

        // True only when the sell template id is "2", the item counts as calibration, and
        // compute_price_unit_id is not "0". A missing item makes isCalibration receive null.
        this.isShowSalesNumber = "2" == SystemSettingsUtils.getSellTemplateId() &&
                TransformUtil.isCalibration(item?.ifFixed) && item?.compute_price_unit_id != "0"
        // The views must be found and filled before the dialog wraps them, so initView and
        // initData run ahead of DialogPlus creation.
        val v = View.inflate(context, R.layout.layout_sale_return_edit_dialog, null)
        initView(v)
        initData()

        dialog = DialogPlus.newDialog(context)
            .setContentHolder(ViewHolder(v)).setGravity(Gravity.BOTTOM).setInAnimation(R.anim.actionsheet_dialog_in)
            .setOutAnimation(R.anim.actionsheet_dialog_out).setCancelable(false)
            .setBackgroundColorResId(ContextCompat.getColor(mContext, R.color.color_transparent))
            .setOnClickListener { dialog: DialogPlus, view: View ->
                when (view.id) {
                    // Each minus/plus pair calls GoodUtil.calculationNumber on its own field,
                    // passing false for minus and true for plus.
                    R.id.tv_package_sub -> GoodUtil.calculationNumber(etPackage, false)
                    R.id.tv_package_add -> GoodUtil.calculationNumber(etPackage, true)
                    // Only the unit-name text opens the unit popup; it is disabled when state is
                    // "0".
                    R.id.tv_multi_unit_name -> showMultiUnitPopup()
                    R.id.tv_weight_sub -> GoodUtil.calculationNumber(etWeight, false)
                    R.id.tv_weight_add -> GoodUtil.calculationNumber(etWeight, true)
                    R.id.tv_sales_volume_sub -> GoodUtil.calculationNumber(etSalesVolume, false)
                    R.id.tv_sales_volume_add -> GoodUtil.calculationNumber(etSalesVolume, true)
                    R.id.tv_confirm -> setConfirmData()
                    // The close button hides the soft keyboard before dismissing. The dialog is
                    // not cancelable by touching outside, so this button and back press are the
                    // only ways to close it without confirming.
                    R.id.iv_close -> {
                        SoftKeyboardUtils.hideSoftInput(mContext)
                        dialog.dismiss()     // 关闭
                    }
                }
            }
            .setOnBackPressListener { dialog?.dismiss() }
            .create()
        return this
    }

    /**
     * 初始化控件
     */
    private fun initView(rootView: View?) {
        if (null != rootView) {
            rlRoot = rootView.findViewById(R.id.rl_root)

            tvGoodsName = rootView.findViewById(R.id.tv_goods_name)
            tvReturnNumber = rootView.findViewById(R.id.tv_return_number)

            llMultiUnit = rootView.findViewById(R.id.ll_multi_unit)
            tvMultiUnitLabel = rootView.findViewById(R.id.tv_multi_unit_label)
            tvMultiUnitName = rootView.findViewById(R.id.tv_multi_unit_name)

            llPackage = rootView.findViewById(R.id.ll_package)
            tvPackageLabel = rootView.findViewById(R.id.tv_package_label)
            tvPackageSub = rootView.findViewById(R.id.tv_package_sub)
            etPackage = rootView.findViewById(R.id.et_package)
            tvPackageAdd = rootView.findViewById(R.id.tv_package_add)
            tvPackageValue = rootView.findViewById(R.id.tv_package_value)

            llWeight = rootView.findViewById(R.id.ll_weight)
            tvWeightUnit = rootView.findViewById(R.id.tv_weight_unit)
            tvWeightSub = rootView.findViewById(R.id.tv_weight_sub)
            etWeight = rootView.findViewById(R.id.et_weight)
            tvWeightAdd = rootView.findViewById(R.id.tv_weight_add)
            tvWeightValue = rootView.findViewById(R.id.tv_weight_value)

            llSalesVolume = rootView.findViewById(R.id.ll_sales_volume)
            tvSalesVolumeUnit = rootView.findViewById(R.id.tv_sales_volume_unit)
            tvSalesVolumeSub = rootView.findViewById(R.id.tv_sales_volume_sub)
            etSalesVolume = rootView.findViewById(R.id.et_sales_volume)
            tvSalesVolumeAdd = rootView.findViewById(R.id.tv_sales_volume_add)
            tvSalesVolume = rootView.findViewById(R.id.tv_sales_volume)

            llSubtotal = rootView.findViewById(R.id.ll_subtotal)
            etSubtotal = rootView.findViewById(R.id.et_subtotal)

            // 设置布局大小
            val dm = DisplayMetrics()
            // The root is given 75% of the screen height, e.g. 1440 px on a 1920 px display.
            mContext.windowManager.defaultDisplay.getMetrics(dm)
            rlRoot.layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (dm.heightPixels * 0.75).toInt()
            )

            // 设置小数点后位数
            var decimalFilters: Array<InputFilter> = arrayOf(FloorValueFilter().setDigits(2))
            // All three fields share the same filter array instance. etPackage gets its own filter
            // later, from setNumberInputFilter.
            etWeight.filters = decimalFilters
            etSalesVolume.filters = decimalFilters
            etSubtotal.filters = decimalFilters

            // 多单位
            llMultiUnit.visibility =
                if (TransformUtil.isFixedMultiUnit(entity?.ifFixed)) View.VISIBLE else View.GONE

            // 必填项标记
            SpanUtil.setTextColorSpan(tvMultiUnitLabel, ContextCompat.getColor(mContext, R.color.color_ff0000), "*")
            // Puts a red asterisk on the unit, package and weight labels. The sales-volume label
            // gets its asterisk in initData, after its text is set.
            SpanUtil.setTextColorSpan(tvPackageLabel, ContextCompat.getColor(mContext, R.color.color_ff0000), "*")
            SpanUtil.setTextColorSpan(tvWeightUnit, ContextCompat.getColor(mContext, R.color.color_ff0000), "*")

            // In state "0", the unit selector is disabled, loses its drawable and turns grey. An
            // item that is null or an agent item, or one with a batch number, keeps its editors.
            // An item without a batch number has every editor and +/- button swapped for read-only
            // value text.
            if (state == "0") {
                tvMultiUnitName.isEnabled = false
                tvMultiUnitName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                tvMultiUnitName.setTextColor(ContextCompat.getColor(mContext, R.color.color_88))
                if (entity == null || entity?.isAgent == true) {
                    setFixedWeightAttr()
                } else if (entity?.batch_number.isNullOrEmpty()) {
                    tvPackageSub.visibility = View.GONE
                    etPackage.visibility = View.GONE
                    tvPackageAdd.visibility = View.GONE
                    tvPackageValue.visibility = View.VISIBLE
                    tvWeightSub.visibility = View.GONE
                    etWeight.visibility = View.GONE
                    tvWeightAdd.visibility = View.GONE
                    tvWeightValue.visibility = View.VISIBLE
                    tvSalesVolumeSub.visibility = View.GONE
                    etSalesVolume.visibility = View.GONE
                    tvSalesVolumeAdd.visibility = View.GONE
                    tvSalesVolume.visibility = View.VISIBLE
                } else {
                    setFixedWeightAttr()
                }
            } else {
                setFixedWeightAttr()
            }
        }
    }

    /**
     * Fills the views from entity and does nothing when it is null. It also picks rows by pricing
     * mode, builds the "can return" text and registers the text watchers.
     */
    private fun initData() {
        entity?.let {


            // With name "Apple" and level name "A", the title becomes "Apple-A"; an empty level
            // name leaves just "Apple".
            var goodsName = if (it.product_level_name.isNullOrEmpty()) it.name
            else String.format("%s-%s", it.name, it.product_level_name)
            var maxReturnQuantity = ""
            tvGoodsName.text = goodsName

            // An empty unit level defaults to "1". Both the integer-only filter and the unit popup
            // compare against this value.
            unitLevel = if (it.unit_level.isNullOrEmpty()) "1" else it.unit_level
            // isFixedMultiUnit is checked first, then bulk, then fixed. Every other mode shows
            // both package and weight rows.
            if (TransformUtil.isFixedMultiUnit(it.ifFixed)) {
                llPackage.visibility = View.VISIBLE
                llWeight.visibility = View.GONE
                maxReturnQuantity = it.max_return_package

                // 显示可退多单位信息
                entity?.let {
                    // When several units share the level, the last match wins.
                    it.return_unit_list?.forEach {
                        if (unitLevel == it.level) {
                            unitId = it.unit_id
                            unitName = it.name
                            tvMultiUnitName.text = unitName
                        }
                    }
                }
            } else if (TransformUtil.isBulk(it.ifFixed)) {
                llPackage.visibility = View.GONE
                llWeight.visibility = View.VISIBLE
                // The limit text is the raw string concatenation of the max weight and the
                // configured weight unit name.
                maxReturnQuantity = it.maxReturnWeightWithUnit + SystemSettingsUtils.getWeightUnit()
            } else if (TransformUtil.isFixed(it.ifFixed)) {
                llPackage.visibility = View.VISIBLE
                llWeight.visibility = if (isOpenFixedWeight) View.VISIBLE else View.GONE
                maxReturnQuantity = it.max_return_package + it.package_unit_name
            } else {
                // When the sales number is shown, the limit is expressed in the pricing unit.
                // Otherwise package and weight limits are concatenated into one string.
                llPackage.visibility = View.VISIBLE
                llWeight.visibility = View.VISIBLE
                maxReturnQuantity = if (isShowSalesNumber) {
                    it.max_return_sales_number + it.compute_price_unit_name
                } else {
                    it.max_return_package + it.package_unit_name + it.maxReturnWeightWithUnit + SystemSettingsUtils.getWeightUnit()
                }
            }
            tvReturnNumber.text = "可退数量：$maxReturnQuantity"
            // Must run after unitLevel is set above, because the filter choice depends on it.
            setNumberInputFilter()

            // Zero values leave the editor empty, but the read-only text always shows the value,
            // including zero.
            if (NumberUtils.toDouble(it.packageValue) != 0.0) {
                etPackage.setText(NumberUtils.toStringDecimal(it.packageValue))
            }
            tvPackageValue.text = NumberUtils.toStringDecimal(it.packageValue)
            if (NumberUtils.toDouble(it.weight) != 0.0) {
                // The zero check uses weight, while the text shown uses weightWithUnit.
                etWeight.setText(NumberUtils.toStringDecimal(it.weightWithUnit))
            }
            tvWeightValue.text = NumberUtils.toStringDecimal(it.weightWithUnit)
            if (isShowSalesNumber) {
                llSalesVolume.visibility = View.VISIBLE
                tvSalesVolumeUnit.text = "退货量(${it.compute_price_unit_name})*"
                SpanUtil.setTextColorSpan(tvSalesVolumeUnit, ContextCompat.getColor(mContext, R.color.color_ff0000), "*")
                if (NumberUtils.toDouble(it.sales_number) != 0.0) {
                    etSalesVolume.setText(NumberUtils.toStringDecimal(it.sales_number))
                }
                tvSalesVolume.text = NumberUtils.toStringDecimal(it.sales_number)
            } else {
                llSalesVolume.visibility = View.GONE
            }
            if (NumberUtils.toDouble(it.amount) != 0.0) {
                etSubtotal.setText(NumberUtils.toStringDecimal(it.amount))
            }

            // Watchers are added after prefilling, so the initial setText calls do not trigger
            // count(). When the sales number is shown, package and weight edits no longer
            // recompute the subtotal.
            etPackage.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(text: CharSequence?) {
                    if (!isShowSalesNumber) {
                        count(1)
                    }
                }
            })

            etWeight.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(text: CharSequence?) {
                    if (!isShowSalesNumber) {
                        count(2)
                    }
                }
            })

            etSalesVolume.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(text: CharSequence?) {
                    if (isShowSalesNumber) {
                        // Type 4 only validates the sales volume against its maximum; it does not
                        // change the subtotal.
                        count(4)
                    }
                }
            })

            etSubtotal.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChange(text: CharSequence?) {
                    // Every subtotal change, including the ones count() itself writes, re-enters
                    // count(3), which only checks the amount limit.
                    count(3)
                }
            })
        }
    }

    // 计算总值
    private fun count(type: Int) {
        //数量
        var quantity = NumberUtils.toString(etPackage)
        var maxReturnQuantity = 0.0
        if (TransformUtil.isFixedMultiUnit(entity?.ifFixed)) {
            entity?.return_unit_list?.forEach {
                if (it.level == unitLevel) {
                    maxReturnQuantity = NumberUtils.toDouble(it.can_return_num)
                }
            }
        } else {
            maxReturnQuantity = NumberUtils.toDouble(entity?.max_return_package)
        }

        //重量
        var weightWithUnit = NumberUtils.toString(etWeight)

        //最大可退
        var maxReturnWeight = NumberUtils.toDouble(entity?.maxReturnWeightWithUnit)
        // Types 3 and 4 fall through to the checks at the end without touching any field.
        if (type == 3 || type == 4) {              //输入金额或退货量时不重新计算
        } else {
            if (TransformUtil.isFixed(entity?.ifFixed)) {    //定额
                var totalAmount = NumberUtils.mul(quantity, NumberUtils.toString(entity?.price))

                //转换重量为输入的数量*定额重
                if (type == 1 && TransformUtil.isFixed(entity?.ifFixed)) {
                    if (etPackage.text.isNullOrEmpty()) {       //如果没数量，清空重量
                        etWeight.setText(null)
                    } else {
                        val weight = NumberUtils.mul(NumberUtils.toString(entity?.fixed_weight), quantity)
                        etWeight.setText(
                            NumberUtils.toStringDecimal(UnitUtils.getWeightWithUnit(weight.toString()))
                        )
                    }
                }

                //计算总额
                totalAmount = NumberUtils.add(entity?.getCommission(NumberUtils.toString(etWeight), quantity), totalAmount)
                // A non-positive total clears the subtotal. E.g. price 10 × 3 packages plus 0
                // commission gives 30; with max_return_amount 25 the field shows 25.
                if (totalAmount > 0) {
                    if (totalAmount >= NumberUtils.toDouble(entity?.max_return_amount)) {
                        etSubtotal.setText(NumberUtils.toStringDecimal(entity?.max_return_amount))
                    } else {
                        etSubtotal.setText(NumberUtils.toStringDecimal(totalAmount))
                    }
                } else {
                    etSubtotal.setText(null)
                }
            } else if (TransformUtil.isFixedMultiUnit(entity?.ifFixed)) {
                // 不定标多单位
                var price = 0.0
                var commission = 0.0
                entity?.return_unit_list?.forEach {
                    if (it.level == unitLevel) {
                        price = NumberUtils.toDouble(it.price)
                        commission = NumberUtils.toDouble(it.commission)
                    }
                }
                var totalAmount = NumberUtils.mul(quantity, price)
                val totalComm = NumberUtils.mul(quantity, commission)
                // E.g. quantity 2, unit price 5, unit commission 0.5 gives 10 + 1 = 11.
                totalAmount = NumberUtils.add(totalComm, totalAmount)
                if (totalAmount > 0) {
                    if (totalAmount >= NumberUtils.toDouble(entity?.max_return_amount)) {
                        etSubtotal.setText(NumberUtils.toStringDecimal(entity?.max_return_amount))
                    } else {
                        etSubtotal.setText(NumberUtils.toStringDecimal(totalAmount))
                    }
                } else {
                    etSubtotal.setText(null)
                }
            } else {    //不定额/定标
                // The displayed weight is converted back with getWeightWithUnitInverse before it
                // is multiplied by the unit price.
                var totalAmount = NumberUtils.mul(
                    UnitUtils.getWeightWithUnitInverse(weightWithUnit), NumberUtils.toString(entity?.price)
                ) //计算总额 = 重量*单价
                totalAmount = NumberUtils.add(entity?.getCommission(NumberUtils.toString(etWeight), quantity), totalAmount)
                if (totalAmount > 0) {
                    if (totalAmount >= NumberUtils.toDouble(entity?.max_return_amount)) {
                        etSubtotal.setText(NumberUtils.toStringDecimal(entity?.max_return_amount))
                    } else {
                        etSubtotal.setText(NumberUtils.toStringDecimal(totalAmount))
                    }
                } else {
                    etSubtotal.setText(null)
                }
            }
        }

        // This only shows a toast; the entered value stays in the field, and checkData blocks
        // confirming later.
        if ((type == 3) && (NumberUtils.toDouble(etSubtotal) > NumberUtils.toDouble(entity?.max_return_amount))) {
            ToastUtils.show("退款金额不能大于${NumberUtils.toStringDecimal(entity?.max_return_amount)}元")
            return
        }
        if ((type == 4) && (NumberUtils.toDouble(etSalesVolume) > NumberUtils.toDouble(entity?.max_return_sales_number))) {
            ToastUtils.show("退货量不能大于${NumberUtils.toStringDecimal(entity?.max_return_sales_number)}")
            return
        }
    }

    /**
     * Copies each return unit into a ProductMultiUnitEntity list, preselects the current unitId,
     * and anchors the popup under the unit row.
     */
    private fun showMultiUnitPopup() {
        var spinnerPop = ProductMultiUnitSelectPop(mContext)
        var list = ArrayList<ProductMultiUnitEntity>()
        entity?.return_unit_list?.forEach {
            list.add(
                ProductMultiUnitEntity().apply {
                    unit_id = it.unit_id
                    name = it.name
                    level = it.level
                    price = it.price
                    commission = it.commission
                    can_return_num = it.can_return_num
                }
            )
        }
        var adapter = ProductMultiUnitSelectAdapter(list).apply { selectUnitId = unitId }
        spinnerPop.setAdapter(adapter)
        spinnerPop.show(llMultiUnit)
        adapter.setOnItemClickListener { adapter, view, position ->
            var item = adapter.getItem(position) as ProductMultiUnitEntity?
            if (unitLevel == item?.level) {
                spinnerPop.dismiss()
                return@setOnItemClickListener
            }

            unitLevel = item?.level
            unitId = item?.unit_id
            unitName = item?.name

            // Switching to level "1" clears the quantity. Setting new filters does not re-filter
            // text already typed, so a decimal would otherwise remain under the integer-only
            // filter.
            if ("1" == unitLevel) {
                etPackage.setText(null)
            }
            setNumberInputFilter()

            tvMultiUnitName.text = item?.name
            // Recomputes the subtotal with the new unit's price and commission, as if the package
            // had been edited.
            count(1)
            spinnerPop.dismiss()
        }
    }

    /**
     * 按什么单位输入，最小单位只能够输入整数，其他单位保留两位小数
     */
    private fun setNumberInputFilter() {
        // Integer-only input applies only to level "1" of a multi-unit item. Every other unit or
        // mode uses the two-digit decimal filter.
        val decimalFilters: Array<InputFilter> = if (unitLevel == "1" && TransformUtil.isFixedMultiUnit(entity?.ifFixed))
            arrayOf(IntegerValueFilter())
        else arrayOf(FloorValueFilter().setDigits(2))

        etPackage.filters = decimalFilters
    }

    /**
     * Has effect only when fixed-weight calculation is enabled and the item is fixed. Then the
     * weight editor becomes a non-editable right-aligned value with no +/- buttons, since count(1)
     * fills it.
     */
    private fun setFixedWeightAttr() {
        if (isOpenFixedWeight) {
            if (TransformUtil.isFixed(entity?.ifFixed)) { // 按定额且设置计算重量时，重量输入框不可编辑，重量增减按钮隐藏
                etWeight.setBackgroundResource(R.color.transparent)
                etWeight.isEnabled = false
                etWeight.gravity = Gravity.CENTER_VERTICAL or Gravity.RIGHT
                tvWeightSub.visibility = View.GONE
                tvWeightAdd.visibility = View.GONE
                tvWeightValue.visibility = View.GONE
            }
        }
    }

    /**
     * 确定 获取 数量、重量、金额
     */
    private fun setConfirmData() {
        // Nothing is returned or dismissed if any limit check fails.
        if (!checkData()) return
        val quantity = NumberUtils.toStringDecimal(etPackage.text)
        var weight = NumberUtils.toDouble(etWeight)
        val subtotal = NumberUtils.toStringDecimal(etSubtotal.text)   //金额
        if (!SystemSettingsUtils.isOpenKg()) {    //如果未开启计公斤模式
            // When kilogram mode is off, the entered weight is halved before it is passed to the
            // callback.
            weight /= 2;    //重量除以2
        }

        onConfirm?.let {
            // Arguments follow the callback's declared order. The sales volume is passed even when
            // its row is hidden.
            it(quantity, NumberUtils.toString(weight), subtotal, unitId, unitLevel, unitName, NumberUtils.toStringDecimal(etSalesVolume.text))
        }

        dialog?.dismiss()
    }

    // 显示提示框
    fun show() {
        // Does nothing until showDialogForSaleReturn has created the dialog.
        dialog?.show()
    }

    /**
     * Checks quantity, then weight, then sales volume, then amount. The first value over its limit
     * shows a toast, focuses its field and returns false.
     */
    private fun checkData(): Boolean {
        val quantity = NumberUtils.toDouble(etPackage)

        var maxReturnQuantity = 0.0
        if (TransformUtil.isFixedMultiUnit(entity?.ifFixed)) {
            entity?.return_unit_list?.forEach {
                if (it.level == unitLevel) {
                    maxReturnQuantity = NumberUtils.toDouble(it.can_return_num)
                }
            }
        } else {
            maxReturnQuantity = NumberUtils.toDouble(entity?.max_return_package)
        }

        if (state == "0" && !TransformUtil.isBulk(entity?.ifFixed)) {
            // The quantity limit is skipped while the read-only package text is visible. The unit
            // in the message is the selected unit name for multi-unit items, otherwise the package
            // unit.
            if (tvPackageValue.visibility == View.GONE && (quantity > maxReturnQuantity)) {
                val unit: String? = if (TransformUtil.isFixedMultiUnit(entity?.ifFixed))
                    unitName else entity?.package_unit_name
                ToastUtils.show("退货数量不能大于${NumberUtils.toStringDecimal(maxReturnQuantity)}$unit")
                etPackage.requestFocus()
                return false
            }
        }

        // The weight limit applies only in state "0" for bulk or calibration items, and is
        // compared in displayed units against maxReturnWeightWithUnit.
        if (state == "0" && tvPackageValue.visibility == View.GONE
            && (TransformUtil.isBulk(entity?.ifFixed) || (TransformUtil.isCalibration(entity?.ifFixed)))
        ) {
            val weight = NumberUtils.toDouble(etWeight)
            val maxReturnWeight = NumberUtils.toDouble(entity?.maxReturnWeightWithUnit)
            if (weight > maxReturnWeight) {
                ToastUtils.show("退货重量不能大于${NumberUtils.toStringDecimal(maxReturnWeight)}${SystemSettingsUtils.getWeightUnit()}")
                etWeight.requestFocus()
                return false
            }
        }

        if (isShowSalesNumber) {
            if (NumberUtils.toDouble(etSalesVolume) > NumberUtils.toDouble(entity?.max_return_sales_number)) {
                ToastUtils.show("退货量不能大于${NumberUtils.toStringDecimal(entity?.max_return_sales_number)}")
                etSalesVolume.requestFocus()
                return false
            }
        }

        // The amount limit applies in every state and mode; an empty subtotal passes.
        if (NumberUtils.toDouble(etSubtotal) > NumberUtils.toDouble(entity?.max_return_amount)) {
            ToastUtils.show("退款金额不能大于${NumberUtils.toStringDecimal(entity?.max_return_amount)}元")
            etSubtotal.requestFocus()
            return false
        }
        return true
    }

    /**
     * Stores the confirm callback and returns this for chaining. Setting it again replaces the
     * earlier callback.
     */
    fun setOnClickListener(onConfirm: ((quantity: String?, weight: String?, subtotal: String?, unitId: String?, unitLevel: String?, unitName: String?, salesVolume: String?) -> Unit)): SaleReturnEditDialog {
        this.onConfirm = onConfirm
        return this
    }
}
