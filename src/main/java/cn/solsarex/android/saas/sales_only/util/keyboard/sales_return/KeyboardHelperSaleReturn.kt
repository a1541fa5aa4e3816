/*
 * Runs a bottom-sheet dialog for editing one goods return item's quantity, weight and refund
 * amount through a custom numeric keyboard instead of the system one. Call initDialog first,
 * because it inflates the layout, binds every lateinit view, wires the keyboard and prefills the
 * fields. Then call show(). Text watchers link the quantity and weight fields for items where
 * TransformUtil.isFixed, and on sell orders each edit reruns count so the refund amount follows,
 * capped at max_return_amount. The keyboard's finish key validates the input, writes unit,
 * quantity, weight and amount back into the same GoodsReturnItem, hands it to
 * OnClickListener.onConfirm and dismisses. The isNumberChangeListener and isWeightChangeListener
 * flags stop one field's programmatic update from echoing back into the other.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard.sales_return

import android.text.InputFilter
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.common.util.image.ImageLoader
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.CommonFilterSelectEntity
import cn.solsarex.android.saas.sales_only.entity.GoodsReturnItem
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.ui.view.pop.CommonFilterSelectPop
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.CommonFilterSelectAdapter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import cn.solsarex.android.saas.sales_only.util.IntegerValueFilter
import cn.solsarex.android.saas.sales_only.util.NumberUtil
import com.blankj.utilcode.util.SpanUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.UnitUtils
import cn.solsarex.android.saas.sales_only.util.engine.GlideEngine
import cn.solsarex.android.saas.sales_only.util.keyboard.KeyboardHelper_Base

import com.blankj.utilcode.util.SizeUtils
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.dialogplus.DialogPlus
import com.orhanobut.dialogplus.OnBackPressListener
import com.orhanobut.dialogplus.ViewHolder

/**
 * Holds state for a single dialog instance; every lateinit field is set inside initDialog, so
 * calling show() before it would throw.
 */
class KeyboardHelperSaleReturn {
    private lateinit var activity: AppCompatActivity
    private lateinit var dialog: DialogPlus
    private lateinit var keyBoardView: KeyBoardView_Base
    private lateinit var keyboardHelperBase: KeyboardHelper_Base
    private lateinit var entity: GoodsReturnItem
    /**
     * When true, the amount is recomputed on every quantity or weight edit and checkData runs
     * before confirming; the header also shows the returnable quantity instead of batch and board
     * details.
     */
    private var isSellOrder = false
    /**
     * Only ever compared with "0". That value can lock the quantity and weight rows, always
     * disables unit switching, and turns on the quantity and weight limit checks in checkData.
     */
    private var state: String? = null

    /**
     * 多单位参数
     */
    private var unitLevel: String? = null
    /**
     * unitId and unitName hold the currently selected unit and are copied into the entity on
     * finish; they are only set from a matching return_unit_list entry or from the unit chooser.
     */
    private var unitId: String? = null
    private var unitName: String? = null

    private lateinit var imgProduct: ImageView
    private lateinit var tvName: TextView
    private lateinit var tvProductType: RoundTextView
    private lateinit var tvReturnNumber: TextView
    private lateinit var tvBoardNumber: TextView
    private lateinit var tvBatchInfo: TextView
    private lateinit var llNumber: LinearLayout
    private lateinit var tvNumber: TextView
    private lateinit var etNumber: EditText
    private lateinit var llClickUnit: FrameLayout
    private lateinit var tvUnitNumber: TextView
    private lateinit var llWeight: LinearLayout
    private lateinit var etWeight: EditText
    private lateinit var tvUnitWeight: TextView
    private lateinit var llTotal: LinearLayout
    private lateinit var etTotal: EditText

    /**
     * These two flags are lowered around a programmatic setText so the other field's watcher skips
     * its own linkage; forgetting to restore one would silently disable that field's linkage.
     */
    private var isNumberChangeListener = true  // 是否允许重量输入框触发数量输入框监听
    private var isWeightChangeListener = true // 是否允许数量输入框触发重量输入框监听
    private var isTotalChangeListener = true

    /**
     * Decided once in initView; when false, the quantity and weight rows ignore taps and get a
     * greyed background in touch.
     */
    private var isCanModify = true   // 是否可以编辑
    /**
     * Read once when the helper is constructed, so a settings change only applies to dialogs
     * created afterwards.
     */
    private val isOpenFixedWeight = SystemSettingsUtils.isOpenFixedWeight() // 是否开启同步定重品重量

    /**
     * The order of calls matters: initView creates the views and the dialog, initKeyboard needs
     * keyboardHelperBase from initView, and setGoodData fills the views. Returning this allows
     * chaining show().
     */
    fun initDialog(
        activity: AppCompatActivity,
        isSellOrder: Boolean,
        entity: GoodsReturnItem,
        state: String? = null
    ): KeyboardHelperSaleReturn {
        this.activity = activity
        this.entity = entity
        this.isSellOrder = isSellOrder
        this.state = state
        // Inflated without a parent; DialogPlus hosts it through the ViewHolder built in initView.
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_keyboard_sale_return, null)
        initView(view)
        initKeyboard()
        setGoodData()
        return this
    }

    /**
     * 初始化 view
     */
    private fun initView(view: View) {
        imgProduct = view.findViewById(R.id.img_product)
        tvName = view.findViewById(R.id.tv_name)
        tvProductType = view.findViewById(R.id.tv_product_type)
        tvReturnNumber = view.findViewById(R.id.tv_return_number)
        tvBatchInfo = view.findViewById(R.id.tv_batch_info)
        tvBoardNumber = view.findViewById(R.id.tv_board_number)
        llNumber = view.findViewById(R.id.ll_number)
        tvNumber = view.findViewById(R.id.tv_number)
        etNumber = view.findViewById(R.id.et_number)
        llClickUnit = view.findViewById(R.id.ll_click_unit)
        tvUnitNumber = view.findViewById(R.id.tv_unit_number)
        llWeight = view.findViewById(R.id.ll_weight)
        etWeight = view.findViewById(R.id.et_weight)
        tvUnitWeight = view.findViewById(R.id.tv_unit_weight)
        llTotal = view.findViewById(R.id.ll_total)
        etTotal = view.findViewById(R.id.et_total)
        keyBoardView = view.findViewById(R.id.keyboard_view)
        // The base helper drives keyBoardView with the keyboardnumber2 key layout and is later
        // attached to whichever EditText is focused.
        keyboardHelperBase = KeyboardHelper_Base(activity, keyBoardView)
        keyboardHelperBase.setXml(R.xml.keyboardnumber2)

        // Weight and total share a two-digit floor filter; the quantity filter is set separately
        // in setNumberInputFilter because it depends on the selected unit level.
        var filter = arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        etWeight.filters = filter
        etTotal.filters = filter

        // Editing is locked only when state is "0", the item is not an agent item, and
        // batch_number is null or empty. For example, state "0" with isAgent false and
        // batch_number "" gives false; any other state gives true.
        isCanModify = if (state == "0") {
            if (entity.isAgent) {
                true
            } else {
                !entity.batch_number.isNullOrEmpty()
            }
        } else {
            true
        }

        // 件价商品支持点击切换单位
        if (TransformUtil.isFixedMultiUnit(entity.ifFixed) && state != "0") {
            llClickUnit.isEnabled = true
            tvUnitNumber.isEnabled = true
            tvUnitNumber.gravity = Gravity.CENTER
            tvUnitNumber.setTextColor(
                ContextCompat.getColor(activity, R.color.color_line_title)
            )
            tvUnitNumber.setPadding(SizeUtils.dp2px(8f), 0, SizeUtils.dp2px(8f), 0)
            tvUnitNumber.setBackgroundResource(R.drawable.shape_rec_str_1_d1d5db_r4)
            tvUnitNumber.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.mipmap.ic_arrow_down6,
                0
            )
        } else {
            llClickUnit.isEnabled = false
            tvUnitNumber.isEnabled = false
            tvUnitNumber.gravity = Gravity.END or Gravity.BOTTOM
            tvUnitNumber.setTextColor(
                ContextCompat.getColor(activity, R.color.color_6b7280)
            )
            tvUnitNumber.setPadding(0, 0, 0, 0)
            tvUnitNumber.setBackgroundResource(0)
            tvUnitNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Each listener returns false so the touch still reaches the row's own views; it only
        // moves the highlight and keyboard. Locked rows are skipped, while the total row is always
        // selectable.
        llNumber.setOnTouchListener { _, _ ->
            if (!isCanModify) {
                return@setOnTouchListener false
            }
            touch("1")
            false
        }
        llWeight.setOnTouchListener { _, _ ->
            if (!isCanModify) {
                return@setOnTouchListener false
            }
            touch("2")
            false
        }
        llTotal.setOnTouchListener { _, _ ->
            touch("3")
            false
        }

        // 定重品数量与重量联动，销售单时重新计算金额
        etNumber.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (!isNumberChangeListener) {
                    return
                }
                if (TransformUtil.isFixed(entity.ifFixed)) {
                    isWeightChangeListener = false
                    etWeight.setText(
                        NumberUtils.toStringDecimal(
                            UnitUtils.getWeightWithUnit(
                                (NumberUtils.toDouble(
                                    entity.fixed_weight
                                ) * NumberUtils.toDouble(s)).toString()
                            )
                        )
                    )
                    isWeightChangeListener = true
                }
                // Type 1 recomputes the refund amount from the current quantity and weight.
                if (isSellOrder) {
                    count(1)
                }
            }
        })
        // The inverse of the quantity watcher: for fixed items, quantity is the typed weight
        // divided by fixed_weight, then passed through getWeightWithUnitInverse. A zero
        // fixed_weight clears the quantity instead of dividing. Because the quantity watcher is
        // muted during that setText, count(1) is called here directly, and the early return skips
        // count(2).
        etWeight.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (!isWeightChangeListener) {
                    return
                }
                if (TransformUtil.isFixed(entity.ifFixed)) {
                    isNumberChangeListener = false
                    val text = if (NumberUtils.toDouble(entity.fixed_weight) == 0.0) {
                        null
                    } else {
                        NumberUtils.toStringDecimal(
                            UnitUtils.getWeightWithUnitInverse(
                                NumberUtils.toString(
                                    NumberUtils.div(
                                        NumberUtils.toString(s),
                                        NumberUtils.toString(entity.fixed_weight)
                                    )
                                )
                            )
                        )
                    }
                    etNumber.setText(text)
                    if (isSellOrder) {
                        count(1)
                    }
                    isNumberChangeListener = true
                    return
                }
                if (isSellOrder) {
                    count(2)
                }
            }
        })
        // Type 3 only checks the typed amount against max_return_amount and never rewrites the
        // total field itself.
        etTotal.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(s: CharSequence) {
                if (isSellOrder) {
                    count(3)
                }
            }
        })

        // Outside taps cannot close the sheet; back press and the cancel view dismiss it
        // explicitly. Every dismissal path reaches onDismissListener. The unit views open the unit
        // chooser, and initView enables them only for multi-unit items.
        dialog = DialogPlus.newDialog(activity)
            .setContentHolder(ViewHolder(view))
            .setGravity(Gravity.BOTTOM)
            .setInAnimation(R.anim.actionsheet_dialog_in)
            .setOutAnimation(R.anim.actionsheet_dialog_out)
            .setCancelable(false)
            .setContentBackgroundResource(ContextCompat.getColor(activity, R.color.transparent))
            .setOnBackPressListener(object : OnBackPressListener {
                override fun onBackPressed(plus: DialogPlus) {
                    // The builder result has already been assigned to dialog by the time this
                    // callback can run.
                    dialog.dismiss()
                }
            })
            .setOnDismissListener(object : com.orhanobut.dialogplus.OnDismissListener {
                override fun onDismiss(plus: DialogPlus) {
                    onDismissListener?.onDismiss()
                }
            })
            .setOnClickListener(object : com.orhanobut.dialogplus.OnClickListener {
                override fun onClick(plus: DialogPlus, view: View) {
                    when (view.id) {
                        R.id.tv_cancel -> plus.dismiss()
                        R.id.ll_click_unit, R.id.tv_unit_number -> {
                            showMultiUnitDialog()
                        }
                    }
                }
            })
            .create()
    }

    /**
     * 初始化 keyboard
     */
    private fun initKeyboard() {
        // The keyboard's next key cycles focus. From quantity it goes to weight for calibration
        // items, or for fixed items when weight sync is on, and to total otherwise. Weight goes to
        // total. Total wraps back to the first editable field, or stays on total when editing is
        // locked.
        keyboardHelperBase.onClickListener = object : KeyboardHelper_Base.OnClickListener {
            override fun onNext() {
                when (keyboardHelperBase.tag) {
                    "1" -> {
                        if (TransformUtil.isCalibration(entity.ifFixed)
                            || (isOpenFixedWeight && TransformUtil.isFixed(entity.ifFixed))
                        ) {
                            touch("2")
                        } else {
                            touch("3")
                        }
                    }
                    "2" -> {
                        touch("3")
                    }
                    "3" -> {
                        if (isCanModify) {
                            if (TransformUtil.isBulk(entity.ifFixed)) {
                                touch("2")
                            } else {
                                touch("1")
                            }
                        } else {
                            touch("3")
                        }
                    }
                }
            }

            // Validation order: checkData on sell orders only, then a range check on each of the
            // three fields. Any failure shows a message and leaves the dialog open without
            // touching the entity.
            override fun onFinish() {
                if (isSellOrder) {
                    if (!checkData()) {
                        return
                    }
                }
                if (!GoodUtil.isBeyond(etNumber)) {
                    ToastUtils.showShort("已超出数值范围！")
                    return
                }
                if (!GoodUtil.isBeyond(etWeight)) {
                    ToastUtils.showShort("已超出数值范围！")
                    return
                }
                if (!GoodUtil.isBeyond(etTotal)) {
                    ToastUtils.showShort("已超出数值范围！")
                    return
                }
                // Weight is converted back with getWeightWithUnitInverse because the field shows
                // values produced by getWeightWithUnit.
                val number = NumberUtils.toStringDecimal(etNumber.text)
                val weight =
                    UnitUtils.getWeightWithUnitInverse(etWeight.text.toString())
                val amount = NumberUtils.toStringDecimal(etTotal.text)
                // The entity is changed in place, and the same object is passed to onConfirm. For
                // items that never matched a return_unit_list entry, unitId and unitName are still
                // null here and are written as such.
                entity.unit_level = unitLevel
                entity.unit_id = unitId
                entity.unit_name = unitName
                entity.packageValue = number
                entity.weight = NumberUtils.toStringDecimal(weight)
                entity.amount = amount
                onClickListener?.onConfirm(entity)
                dialog.dismiss()
            }

            // The add, subtract and multiply keys are given no behaviour.
            override fun onAdd() {
            }

            override fun onSub() {
            }

            override fun onMul() {
            }
        }
    }

    /**
     * 初始化 数据
     */
    private fun setGoodData() {
        // Falls back to the default stock image while loading and on error. Tapping opens a
        // single-image preview only when img_url is non-empty.
        ImageLoader.getInstance().load(entity.img_url)
            .placeholderId(R.mipmap.ic_stock_image_default).errorId(R.mipmap.ic_stock_image_default)
            .into(imgProduct)
        imgProduct.setOnClickListener {
            if (TextUtils.isEmpty(entity.img_url)) {
                return@setOnClickListener
            }
            val selectList = ArrayList<LocalMedia>()
            val media = LocalMedia()
            media.setPath(entity.img_url)
            selectList.add(media)
            PictureSelector.create(activity)
                .openPreview()
                .setImageEngine(GlideEngine.createGlideEngine())
                .startActivityPreview(0, false, selectList)
        }
        // Appends product_level_name after a hyphen when it exists, e.g. name "A" with level "B"
        // shows "A-B".
        tvName.text =
            if (!TextUtils.isEmpty(entity.product_level_name)) "${entity.name}-${entity.product_level_name}"
            else entity.name

        GoodUtil.setGoodFix(activity, entity.ifFixed, tvProductType)

        // An entity without unit_level starts on level "1", which matters for setNumberInputFilter
        // and for unit lookups in count and checkData.
        unitLevel = if (TextUtils.isEmpty(entity.unit_level)) "1" else entity.unit_level
        // 可退数量
        var maxReturnNumberValue: String
        // 默认展示单位
        var unitName = entity.package_unit_name
        // Each item kind decides which rows are visible and how the returnable text is built.
        // Multi-unit items show quantity only, and their unit comes from the return_unit_list
        // entry whose level matches unitLevel. Bulk items show weight only. Fixed items show
        // quantity, plus weight when sync is on. All other items show both, with the quantity,
        // package unit, weight and system weight unit joined without separators.
        if (TransformUtil.isFixedMultiUnit(entity.ifFixed)) {
            llNumber.visibility = View.VISIBLE
            llWeight.visibility = View.GONE
            maxReturnNumberValue = entity.max_return_package
            entity.return_unit_list?.forEach {
                if (unitLevel == it.level) {
                    // 默认展示单位
                    unitId = it.unit_id
                    this.unitName = it.name
                    unitName = this.unitName
                }
            }
        } else if (TransformUtil.isBulk(entity.ifFixed)) {
            llNumber.visibility = View.GONE
            llWeight.visibility = View.VISIBLE
            maxReturnNumberValue =
                "${NumberUtils.toStringDecimal(entity.maxReturnWeightWithUnit)}${SystemSettingsUtils.getWeightUnit()}"
        } else if (TransformUtil.isFixed(entity.ifFixed)) {
            llNumber.visibility = View.VISIBLE
            llWeight.visibility = if (isOpenFixedWeight) View.VISIBLE else View.GONE
            maxReturnNumberValue = StringBuilder()
                .append(NumberUtils.toStringDecimal(entity.max_return_package))
                .append(entity.package_unit_name).toString()
            if (isOpenFixedWeight) {
                maxReturnNumberValue += "${NumberUtils.toStringDecimal(
                    entity.maxReturnWeightWithUnit
                )}${SystemSettingsUtils.getWeightUnit()}"
            }
        } else {
            llNumber.visibility = View.VISIBLE
            llWeight.visibility = View.VISIBLE
            maxReturnNumberValue = StringBuilder()
                .append(NumberUtils.toStringDecimal(entity.max_return_package))
                .append(entity.package_unit_name)
                .append(NumberUtils.toStringDecimal(entity.maxReturnWeightWithUnit))
                .append(SystemSettingsUtils.getWeightUnit()).toString()
        }
        // On sell orders the header shows the returnable text. Otherwise it shows container_no and
        // owner_name separated by two spaces when agent_sell_id is above zero, else batch_number
        // if present. The board number appears only when the board setting is on and board_number
        // is non-empty.
        if (isSellOrder) {
            tvReturnNumber.visibility = View.VISIBLE
            tvReturnNumber.text = "可退数量：$maxReturnNumberValue"
            tvBatchInfo.visibility = View.GONE
            tvBoardNumber.visibility = View.GONE
        } else {
            tvReturnNumber.visibility = View.GONE
            tvBatchInfo.visibility = View.VISIBLE
            if (NumberUtils.toDouble(entity.agent_sell_id) > 0) {
                tvBatchInfo.text = SpanUtils().append(entity.container_no).append("  ")
                    .append(entity.owner_name).create()
                tvBatchInfo.visibility = View.VISIBLE
            } else if (entity.batch_number.isNullOrEmpty()) {
                tvBatchInfo.visibility = View.GONE
            } else {
                tvBatchInfo.visibility = View.VISIBLE
                tvBatchInfo.text = entity.batch_number
            }
            if (SystemSettingsUtils.isOpenBoard()
                && !TextUtils.isEmpty(entity.board_number)
            ) {
                tvBoardNumber.visibility = View.VISIBLE
                tvBoardNumber.text = "板号：${entity.board_number}"
            } else {
                tvBoardNumber.visibility = View.GONE
            }
        }

        // 数量
        if (NumberUtils.toDouble(entity.packageValue) != 0.0) {
            isNumberChangeListener = false
            etNumber.setText(NumberUtils.toStringDecimal(entity.packageValue))
            isNumberChangeListener = true
        }
        // 重量
        if (NumberUtils.toDouble(UnitUtils.getWeightWithUnit(entity.weight)) != 0.0) {
            isWeightChangeListener = false
            etWeight.setText(
                NumberUtil.numberDeal2(
                    UnitUtils.getWeightWithUnit(
                        entity.weight
                    )
                )
            )
            isWeightChangeListener = true
        }
        // 退款金额
        if (NumberUtils.toDouble(entity.amount) != 0.0) {
            // Not muted: on sell orders this fires count(3), which only checks the prefilled
            // amount against the cap.
            etTotal.setText(NumberUtil.numberDeal2(entity.amount))
        }
        // 单位
        tvUnitNumber.text = unitName
        tvUnitWeight.text = SystemSettingsUtils.getWeightUnit()

        // Must come after unitLevel is settled above, because the quantity filter depends on it.
        setNumberInputFilter()
    }

    /**
     * 获取焦点
     */
    private fun touch(tag: String) {
        // Every row is reset to its idle background first, greyed for quantity and weight when
        // locked. Then the tagged row gets the highlight and the keyboard. An unknown tag only
        // resets the rows.
        if (isCanModify) {
            llNumber.setBackgroundResource(R.drawable.shape_rec_str_2_e5e7eb_r8)
            llWeight.setBackgroundResource(R.drawable.shape_rec_str_2_e5e7eb_r8)
        } else {
            llNumber.setBackgroundResource(R.drawable.shape_rec_str_2_e5e7eb_f3f4f6_r8)
            llWeight.setBackgroundResource(R.drawable.shape_rec_str_2_e5e7eb_f3f4f6_r8)
        }
        llTotal.setBackgroundResource(R.drawable.shape_rec_str_2_e5e7eb_r8)
        when (tag) {
            "1" -> {
                llNumber.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
                keyboardHelperBase.attachTo(etNumber)
            }
            "2" -> {
                llWeight.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
                keyboardHelperBase.attachTo(etWeight)
            }
            "3" -> {
                llTotal.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
                keyboardHelperBase.attachTo(etTotal)
            }
        }
    }

    /**
     * 计算金额
     */
    private fun count(type: Int) {
        // Types 1 and 2 recompute the amount, type 3 checks the amount cap and type 4 checks
        // max_return_sales_number. The limit values gathered just below are not used in the
        // calculation.
        val packageValue = NumberUtils.toString(etNumber)
        var maxReturnPackageValue: Double = 0.0
        if (TransformUtil.isFixedMultiUnit(entity.ifFixed)) {
            entity.return_unit_list?.forEach {
                if (it.level == unitLevel) {
                    maxReturnPackageValue = NumberUtils.toDouble(it.can_return_num)
                }
            }
        } else {
            maxReturnPackageValue = NumberUtils.toDouble(entity.max_return_package)
        }
        val weight = NumberUtils.toString(etWeight)
        val maxReturnWeightWithUnit = NumberUtils.toDouble(entity.maxReturnWeightWithUnit)

        // 退款金额不允许变动
        if (type != 3 && type != 4) {
            // For fixed items, amount is entity.getCommission(weight, quantity) plus quantity
            // times price. For multi-unit items, it is quantity times the selected level's
            // commission plus quantity times its price, e.g. 3 × 1 + 3 × 20 = 63; with no matching
            // level, both rates stay 0. Other items add getCommission to the inverse-converted
            // weight times price.
            val amountCount =
                if (TransformUtil.isFixed(entity.ifFixed)) {
                    NumberUtils.add(
                        entity.getCommission(
                            NumberUtils.toString(
                                etWeight
                            ), packageValue
                        ),
                        NumberUtils.mul(packageValue, NumberUtils.toString(entity.price))
                    )
                } else if (TransformUtil.isFixedMultiUnit(entity.ifFixed)) {
                    var price = 0.0
                    var commission = 0.0
                    entity.return_unit_list?.forEach {
                        if (it.level == unitLevel) {
                            price = NumberUtils.toDouble(it.price)
                            commission = NumberUtils.toDouble(it.commission)
                        }
                    }
                    NumberUtils.add(
                        NumberUtils.mul(packageValue, commission),
                        NumberUtils.mul(
                            packageValue,
                            price
                        )
                    )
                } else {
                    NumberUtils.add(
                        entity.getCommission(NumberUtils.toString(etWeight), packageValue),
                        NumberUtils.mul(
                            UnitUtils.getWeightWithUnitInverse(weight),
                            NumberUtils.toString(entity.price)
                        )
                    )
                }
            // A positive result is capped at max_return_amount, e.g. 63 against a cap of 50 writes
            // 50. Zero or a negative result clears the field. Either write fires the total
            // watcher, i.e. count(3).
            if (amountCount > 0) {
                if (amountCount >= NumberUtils.toDouble(entity.max_return_amount)) {
                    etTotal.setText(NumberUtils.toStringDecimal(entity.max_return_amount))
                } else {
                    etTotal.setText(NumberUtils.toStringDecimal(amountCount))
                }
            } else {
                etTotal.setText(null)
            }
        }

        // 控制最大退款金额
        if (type == 3) {
            val totalValue = NumberUtils.toDouble(etTotal)
            if (totalValue > NumberUtils.toDouble(entity.max_return_amount)) {
                ToastUtils.show(
                    "退款金额不能大于${NumberUtils.toStringDecimal(entity.max_return_amount)}元"
                )
                return
            }
        }

        // 控制最大退货量
        if (type == 4) {
            val totalValue = NumberUtils.toDouble(etTotal)
            if (totalValue > NumberUtils.toDouble(entity.max_return_sales_number)) {
                ToastUtils.show(
                    "退货量不能大于${NumberUtils.toStringDecimal(entity.max_return_sales_number)}"
                )
            }
        }
    }

    /**
     * 多单位弹框
     */
    private fun showMultiUnitDialog() {
        // Each return_unit_list entry becomes a selectable row: level as id, unit_id as value and
        // cost_price in the phone slot. The row whose id equals unitLevel starts selected.
        val commonFilterSelectPop = CommonFilterSelectPop(activity)
        commonFilterSelectPop.setTitle("单位")
        val list = ArrayList<CommonFilterSelectEntity>()
        entity.return_unit_list?.forEach {
            val commonFilterSelectEntity = CommonFilterSelectEntity()
            commonFilterSelectEntity.id = it.level
            commonFilterSelectEntity.name = it.name
            commonFilterSelectEntity.value = it.unit_id
            commonFilterSelectEntity.phone = it.cost_price
            list.add(commonFilterSelectEntity)
        }
        val adapter = CommonFilterSelectAdapter(list)
        adapter.selectId = unitLevel
        commonFilterSelectPop.setAdapter(adapter)
        adapter.setOnItemClickListener { adapter, _, position ->
            val entity = adapter.getItem(position) as CommonFilterSelectEntity
            // Re-selecting the current unit just closes the popup and leaves the quantity and
            // amount untouched.
            if (unitLevel == entity.id) {
                commonFilterSelectPop.dismiss()
                return@setOnItemClickListener
            }
            unitLevel = entity.id
            unitId = entity.value
            unitName = entity.name
            // Changing filters does not re-filter text that is already there, so switching to
            // level "1" clears the quantity to avoid keeping a decimal that the integer filter
            // would reject.
            if ("1" == unitLevel) {
                etNumber.setText(null)
            }
            setNumberInputFilter()
            tvUnitNumber.text = entity.name
            if (isSellOrder) {
                count(1)
            }
            commonFilterSelectPop.dismiss()
        }
        commonFilterSelectPop.show(tvUnitNumber)
    }

    /**
     * 设置 数量输入框单位 输入过滤
     */
    private fun setNumberInputFilter() {
        // Only level "1" of a fixed multi-unit item is limited to whole numbers; every other case
        // allows two decimal places.
        val filter = if (unitLevel == "1" && TransformUtil.isFixedMultiUnit(
                entity.ifFixed
            )
        ) {
            arrayOf<InputFilter>(IntegerValueFilter())
        } else {
            arrayOf<InputFilter>(FloorValueFilter().setDigits(2))
        }
        etNumber.filters = filter
    }

    fun show() {
        // The system soft keyboard is hidden so only the custom keyboard shows. Focus then starts
        // on weight for bulk items, on quantity otherwise, and on total when editing is locked.
        KeyboardHelper_Base.hideSoftKeyboard(activity)
        if (isCanModify) {
            if (TransformUtil.isBulk(entity.ifFixed)) {
                touch("2")
            } else {
                touch("1")
            }
        } else {
            touch("3")
        }
        dialog.show()
    }

    /**
     * Returns false at the first failed limit, after showing a message and moving focus to the
     * offending field. For multi-unit items, the quantity limit is the selected level's
     * can_return_num; otherwise it is max_return_package.
     */
    private fun checkData(): Boolean {
        val packageValue = NumberUtils.toDouble(etNumber)
        var maxReturnPackageValue = 0.0
        if (TransformUtil.isFixedMultiUnit(entity.ifFixed)) {
            entity.return_unit_list?.forEach {
                if (it.level == unitLevel) {
                    maxReturnPackageValue = NumberUtils.toDouble(it.can_return_num)
                }
            }
        } else {
            maxReturnPackageValue = NumberUtils.toDouble(entity.max_return_package)
        }

        // 退货退菜售后处单 如果是定数品，比较件数
        if (state == "0") {
            if (TransformUtil.isBulk(entity.ifFixed)) {
                // do nothing
            } else {
                if (isCanModify) {
                    if (packageValue > maxReturnPackageValue) {
                        val unit = if (TransformUtil.isFixedMultiUnit(entity.ifFixed)) {
                            unitName
                        } else {
                            entity.package_unit_name
                        }
                        ToastUtils.show(
                            "退货数量不能大于${NumberUtils.toStringDecimal(
                                maxReturnPackageValue
                            )}$unit"
                        )
                        touch("1")
                        return false
                    }
                }
            }
        }

        // The weight limit applies only when state is "0", for bulk or calibration items. Both
        // sides are in the displayed weight unit.
        if (state == "0") {
            // 退货退菜售后处单 如果是散斤品，比较重量
            if (TransformUtil.isBulk(entity.ifFixed)
                || TransformUtil.isCalibration(entity.ifFixed)
            ) {
                if (isCanModify) {
                    val weightValue = NumberUtils.toDouble(etWeight)
                    val maxReturnWeightWithUnit =
                        NumberUtils.toDouble(entity.maxReturnWeightWithUnit)
                    if (weightValue > maxReturnWeightWithUnit) {
                        ToastUtils.show(
                            "退货重量不能大于${NumberUtils.toStringDecimal(
                                maxReturnWeightWithUnit
                            )}${SystemSettingsUtils.getWeightUnit()}"
                        )
                        touch("2")
                        return false
                    }
                }
            }
        }

        // The amount cap applies in every state; with an empty or unparsable max_return_amount,
        // any positive amount fails.
        val totalValue = NumberUtils.toDouble(etTotal)
        if (totalValue > NumberUtils.toDouble(entity.max_return_amount)) {
            ToastUtils.show("退款金额不能大于${NumberUtils.toStringDecimal(entity.max_return_amount)}元")
            touch("3")
            return false
        }
        return true
    }

    /**
     * onConfirm receives the entity already updated in onFinish, not a copy.
     */
    interface OnClickListener {
        fun onConfirm(goodsItem: GoodsReturnItem)
    }

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }

    interface OnDismissListener {
        fun onDismiss()
    }

    /**
     * Called from the DialogPlus dismiss callback, so it fires after cancel, back press and
     * confirm alike.
     */
    var onDismissListener: OnDismissListener? = null
}
