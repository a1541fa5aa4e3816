/*
 * Shows a bottom-sheet dialog where the user picks plastic boxes and edits each one's count and
 * deposit price on a custom on-screen keyboard. On each show the caller's list is copied into
 * boxList, so edits stay local until confirm passes boxList to the OnClickListener. The dialog
 * toggles between a two-column selection grid (mViewIndex 0) and a single-box edit panel
 * (mViewIndex 1). A grid tap or a SalesBoxCartPop item sets mCurrentPosition and calls
 * refreshBoxInfoUi, and the keyboard's finish action writes the values back and returns to the
 * grid. Deletes and clears from the cart pop go through confirm dialogs, and every change ends
 * with countBoxTotal.
 */
package cn.solsarex.android.saas.sales_only.util.keyboard

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.util.NumberUtils
import cn.solsarex.android.common.util.ToastUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.PlasticBox
import cn.solsarex.android.saas.sales_only.kotlin_ext.formatMoneyText
import cn.solsarex.android.saas.sales_only.ui.listener.SimpleTextWatcher
import cn.solsarex.android.saas.sales_only.ui.module.settings.CommonPlasticBasketActivity
import cn.solsarex.android.saas.sales_only.ui.view.SpacesItemDecoration
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonConfirmDialog
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.KeyBoardView_Base
import cn.solsarex.android.saas.sales_only.ui.view.keyboard.TouchLinearLayout
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesBoxCartPop
import cn.solsarex.android.saas.sales_only.ui.view.roundview.RoundTextView
import cn.solsarex.android.saas.sales_only.ui.widget.PlasticBoxKeyBoardAdapter
import cn.solsarex.android.saas.sales_only.util.FloorValueFilter
import cn.solsarex.android.saas.sales_only.util.GoodUtil
import com.blankj.utilcode.util.SizeUtils

/**
 * When selectType is 2, the layout is relabelled and the basket-settings entry and its hint and
 * divider are hidden; other values keep the layout defaults.
 */
@SuppressLint("SetTextI18n")
class KeyBoardHelperBox(
        var mContext: BaseActivity,
        var mOriginList: ArrayList<PlasticBox>?,
        private var selectType: Int = 0
) : AlertDialog(mContext, R.style.BottomDialog) {

    private lateinit var rcyBox: RecyclerView
    private lateinit var llBoxSelect: LinearLayout
    private lateinit var llBoxEdit: LinearLayout
    private lateinit var llTitle: LinearLayout

    private lateinit var tvTotalBoxCount: TextView
    private lateinit var tvTotalBoxAmount: TextView

    private lateinit var tvBoxName: TextView
    private lateinit var etNumber: EditText
    private lateinit var etPrice: EditText
    private lateinit var tvBoxAmount: TextView

    private lateinit var vgNumber: TouchLinearLayout;
    private lateinit var vgPrice: TouchLinearLayout;

    private lateinit var rlBottom: RelativeLayout

    private var keyboardHelperBase: KeyboardHelper_Base? = null
    private lateinit var keyboardView: KeyBoardView_Base
    /**
     * Kept in step with the keyboard XML in use and the highlighted frame: keyboard_box3 with a
     * red number frame for 0, keyboard_box2 with a red price frame for 1.
     */
    private var mEditInputIndex = 0 // 0:number；1:price

    /**
     * Index into boxList of the box being edited; refreshBoxInfoUi and onFinish both read boxList
     * at this index, so it must be set before either runs.
     */
    var mCurrentPosition = 0
    /**
     * The close button reads this to decide between going back to the grid (1) and dismissing the
     * dialog (0).
     */
    var mViewIndex = 0
    /**
     * Holds working copies rather than the caller's objects, so count and deposit changes do not
     * touch mOriginList until confirm hands this list out.
     */
    val boxList = ArrayList<PlasticBox>()

    /**
     * The adapter wraps this same list instance, so clearing and refilling it followed by
     * notifyDataSetChanged is enough to refresh the grid.
     */
    private val boxAdapter by lazy { PlasticBoxKeyBoardAdapter(boxList)}

    private var onClickListener: OnClickListener? = null

    fun setOnClickListener(listener: OnClickListener?) {
        onClickListener = listener
    }
    /**
     * Set when a cart pop item opens the edit panel, so the pop's dismiss listener does not
     * re-show the title and grid over it; the listener then resets it.
     */
    var isCartPopEditBox = false

    /**
     * The no-title feature has to be requested before any content is set, and setContentView only
     * runs later in initView.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    /**
     * Every show rebuilds the list and inflates a new layout with a new keyboard helper, so
     * unconfirmed edits from an earlier show are dropped.
     */
    override fun show() {
        super.show()
        boxList.clear()
        // Only deposit, count, name and metarial_id are carried into each copy.
        mOriginList?.forEach{
            boxList.add(PlasticBox().apply {
                deposit = it.deposit
                count = it.count
                name = it.name
                metarial_id = it.metarial_id
            })
        }
        boxAdapter.notifyDataSetChanged()
        initView()
        window?.setGravity(Gravity.BOTTOM)
        val layoutParams = WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        window?.setLayout(layoutParams.width, layoutParams.height)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // AlertDialog may set FLAG_ALT_FOCUSABLE_IM when its content has no editable view;
        // clearing it lets the two EditTexts take input-method focus.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
    }

    /**
     * Looks up all views, applies the selectType labels, wires listeners and ends in the grid
     * state with totals filled before setting the content view.
     */
    private fun initView() {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_keyboard_helper_box, null)

        llBoxSelect = view.findViewById(R.id.ll_box_select)
        llTitle = view.findViewById(R.id.ll_title)
        val tvSelectBoxLabel: TextView = view.findViewById(R.id.tv_select_box_label)
        val tvSelectBoxHint: TextView = view.findViewById(R.id.tv_select_box_hint)
        val viewSelectBoxDivider: View = view.findViewById(R.id.view_select_box_divider)
        val tvPlasticBasket: TextView = view.findViewById(R.id.tv_plastic_basket)
        rcyBox = view.findViewById(R.id.rcy_box)
        rlBottom = view.findViewById(R.id.rl_bottom)
        val rlSelect: RelativeLayout = view.findViewById(R.id.rl_select)
        tvTotalBoxCount = view.findViewById(R.id.tv_total_box_count)
        tvTotalBoxAmount = view.findViewById(R.id.tv_total_box_amount)
        val rtvConfirm: RoundTextView = view.findViewById(R.id.rtv_confirm)

        llBoxEdit = view.findViewById(R.id.ll_box_edit)
        tvBoxName = view.findViewById(R.id.tv_box_name)
        vgNumber = view.findViewById(R.id.vg_number)
        vgPrice = view.findViewById(R.id.vg_price)
        etNumber = view.findViewById(R.id.et_number)
        etPrice = view.findViewById(R.id.et_price)
        val tvPriceLabel: TextView = view.findViewById(R.id.tv_price_label)
        tvBoxAmount = view.findViewById(R.id.tv_box_amount)
        keyboardView = view.findViewById(R.id.keyboard_view)

        if (selectType == 2) {
            tvSelectBoxLabel.text = "退筐"
            tvSelectBoxHint.visibility = View.GONE
            viewSelectBoxDivider.visibility = View.GONE
            tvPlasticBasket.visibility = View.GONE
            tvPriceLabel.text = "押金单价"
        }

        // Must run after keyboardView is found, since the helper is built on it and the touch
        // listeners below call it.
        initKeyBoard()

        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            // From the edit panel this returns to the grid and restores the title and grid if the
            // cart pop had hidden them; otherwise it closes the dialog.
            if(mViewIndex == 1){
                mViewIndex = 0
                llBoxSelect.visibility = View.VISIBLE
                rlBottom.visibility = View.VISIBLE
                if (llTitle.visibility == View.GONE) {
                    llTitle.visibility = View.VISIBLE
                }
                if (rcyBox.visibility == View.GONE) {
                    rcyBox.visibility = View.VISIBLE
                }
                llBoxEdit.visibility = View.GONE
            }else{
                dismiss()
            }
        }

        // Opens the basket settings screen for a result and closes this dialog; handling that
        // result is up to the hosting activity.
        tvPlasticBasket.setOnClickListener {
            val intent = Intent(mContext, CommonPlasticBasketActivity::class.java)
            mContext.startActivityForResult(intent, Constant.REQUEST_PLASTIC_BASKET)
            dismiss()
        }

        rcyBox.layoutManager = GridLayoutManager(mContext, 2)
        rcyBox.addItemDecoration(SpacesItemDecoration(2, SizeUtils.dp2px(8f), false))
        rcyBox.adapter = boxAdapter
        // Opens the edit panel for the tapped box.
        boxAdapter.setOnItemClickListener { _, _, position ->
            mCurrentPosition = position
            llBoxSelect.visibility = View.GONE
            rlBottom.visibility = View.GONE
            llBoxEdit.visibility = View.VISIBLE
            mViewIndex = 1
            refreshBoxInfoUi()
        }

        // Only the price field gets this filter, which limits it to two decimal places; the number
        // field has none.
        val filter = FloorValueFilter().setDigits(2)
        etPrice.filters = arrayOf(filter)
        // Switches the keyboard only when price was active; returning false keeps the touch
        // flowing to the normal view handling.
        vgNumber.setOnTouchListener { v, event ->
            if (mEditInputIndex == 1) {
                mEditInputIndex = 0

                keyboardHelperBase?.setXml(R.xml.keyboard_box3)
                keyboardHelperBase?.attachTo(etNumber)
                vgNumber.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
                vgPrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8)
            }
            false
        }
        // The line amount under the fields is recomputed on every keystroke in either field.
        etNumber.addTextChangedListener(object : SimpleTextWatcher(){
            override fun onTextChange(s: CharSequence) {
                countBox()
            }
        })
        vgPrice.setOnTouchListener { v, event ->
            if (mEditInputIndex == 0) {
                mEditInputIndex = 1

                keyboardHelperBase?.setXml(R.xml.keyboard_box2)
                keyboardHelperBase?.attachTo(etPrice)
                vgNumber.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8)
                vgPrice.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
            }
            false
        }
        etPrice.addTextChangedListener(object : SimpleTextWatcher(){
            override fun onTextChange(s: CharSequence) {
                countBox()
            }
        })

        // The cart pop gets only boxes whose count NumberUtils.toInt reads as non-zero; for counts
        // "3", "" and "0" only the first box is passed. The filtered list holds the same
        // PlasticBox objects as boxList. Nothing opens when no box has a count.
        rlSelect.setOnClickListener {
            val box = boxList.filter { NumberUtils.toInt(it.count) != 0 }
            if (box.isEmpty()){
                return@setOnClickListener
            }

            // The title and grid are hidden while the pop is open, and the arrow icon is flipped
            // until it is dismissed.
            llTitle.visibility = View.GONE
            rcyBox.visibility = View.GONE
            tvTotalBoxCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_down8, 0)

            val salesBoxCartPop = SalesBoxCartPop(
                    mContext,
                    selectType,
                    box as MutableList<PlasticBox>,
                    rlBottom.top
            )
            salesBoxCartPop.showAtLocation(rlBottom, Gravity.TOP, 0, 0)
            salesBoxCartPop.setOnDismissListener {
                tvTotalBoxCount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_up8, 0)
                if (isCartPopEditBox){
                    isCartPopEditBox = false
                }else{
                    llTitle.visibility = View.VISIBLE
                    rcyBox.visibility = View.VISIBLE
                }
            }
            salesBoxCartPop.setListener(object : SalesBoxCartPop.Listener {
                override fun onDelete(position: Int, boxId: String) {
                    showDeleteBoxDialog(salesBoxCartPop, position, boxId)
                }

                // Looks the box up in boxList by metarial_id. If it is found, the edit panel opens
                // for it. The pop is dismissed either way.
                override fun onItemClick(boxId: String) {
                    val index = boxList.indexOfFirst {
                        boxId == it.metarial_id
                    }
                    if (index != -1){
                        isCartPopEditBox = true
                        mCurrentPosition = index
                        llBoxSelect.visibility = View.GONE
                        rlBottom.visibility = View.GONE
                        llBoxEdit.visibility = View.VISIBLE
                        mViewIndex = 1
                        refreshBoxInfoUi()
                    }
                    salesBoxCartPop.dismiss()
                }

                override fun onClear() {
                    showClearGoodDialog(salesBoxCartPop)
                }

                override fun onConfirm() {

                }
            })
        }
        // Sums deposit times count over every box, e.g. deposits 2.5 and 10 with counts 4 and 1
        // give 20.0 and a total count of 5. The full boxList, zero-count boxes included, is passed
        // on with the total rounded to two places, but only when GoodUtil.isBeyond returns true;
        // otherwise a toast is shown.
        rtvConfirm.setOnClickListener {
            var totalDeposit = 0.0;
            for (box in boxList) {
                totalDeposit += NumberUtils.toDouble(box.deposit) * NumberUtils.toInt(box.count)
            }
            var totalCount = 0
            for (box in boxList) {
                totalCount += NumberUtils.toInt(box.count)
            }

            if (GoodUtil.isBeyond(totalDeposit)){
                onClickListener?.onConfirm(boxList, totalCount, NumberUtils.toDouble(totalDeposit, 2))
                dismiss()
            }else{
                ToastUtils.showLong("已超出数值范围！")
            }
        }

        // The dialog always opens on the grid, whatever state the previous layout was left in.
        llBoxSelect.visibility = View.VISIBLE
        rlBottom.visibility = View.VISIBLE
        llBoxEdit.visibility = View.GONE

        countBoxTotal()
        setContentView(view)
    }

    /**
     * The helper starts on keyboard_box3, matching mEditInputIndex 0 and the number field.
     */
    private fun initKeyBoard() {
        keyboardHelperBase = KeyboardHelper_Base(mContext, keyboardView)
        keyboardHelperBase?.setXml(R.xml.keyboard_box3)
        keyboardHelperBase?.setOnClickListener(object : KeyboardHelper_Base.OnClickListener {
            // The next key flips the active field and its keyboard layout, the same switch the two
            // touch listeners make.
            override fun onNext() {
                if (mEditInputIndex == 0) {
                    mEditInputIndex = 1

                    keyboardHelperBase?.setXml(R.xml.keyboard_box2)
                    keyboardHelperBase?.attachTo(etPrice)
                    vgNumber.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8)
                    vgPrice.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
                } else {
                    mEditInputIndex = 0

                    keyboardHelperBase?.setXml(R.xml.keyboard_box3)
                    keyboardHelperBase?.attachTo(etNumber)
                    vgNumber.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
                    vgPrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8)
                }
            }

            override fun onAdd() {
            }

            override fun onMul() {
            }

            // This writes into the number field even when the price field is active.
            override fun onSub() {
                etNumber.setText("-")
                keyboardHelperBase?.setIs_reset_text(false)
            }

            // Checks the count times price product with GoodUtil.isBeyond. On success the raw
            // field texts, e.g. "3" and "2.50", are stored on boxList[mCurrentPosition], and the
            // view returns to the grid with the title and grid restored. On failure a toast is
            // shown and the panel stays open.
            override fun onFinish() {
                if (GoodUtil.isBeyond(NumberUtils.mul(NumberUtils.toString(etNumber), NumberUtils.toString(etPrice)))){
                    val box = boxList[mCurrentPosition]
                    box.count = etNumber.text.toString()
                    box.deposit = etPrice.text.toString()

                    mViewIndex = 0
                    llBoxSelect.visibility = View.VISIBLE
                    rlBottom.visibility = View.VISIBLE
                    if (llTitle.visibility == View.GONE) {
                        llTitle.visibility = View.VISIBLE
                    }
                    if (rcyBox.visibility == View.GONE) {
                        rcyBox.visibility = View.VISIBLE
                    }
                    llBoxEdit.visibility = View.GONE
                    boxAdapter.notifyDataSetChanged()

                    countBoxTotal()
                }else{
                    ToastUtils.showLong("已超出数值范围！")
                }
            }
        })
    }

    /**
     * Always resets to the number field. A deposit that parses to 0 leaves the price field empty
     * rather than showing zero.
     */
    internal fun refreshBoxInfoUi() {
        mEditInputIndex = 0
        val box = boxList[mCurrentPosition]
        tvBoxName.text = box.name
        etNumber.setText(box.count)
        if (NumberUtils.toDouble(box.deposit) != 0.0){
            etPrice.setText(NumberUtils.toStringDecimal(box.deposit))
        }else{
            etPrice.setText(null)
        }

        keyboardHelperBase?.setXml(R.xml.keyboard_box3)
        keyboardHelperBase?.attachTo(etNumber)
        vgNumber.setBackgroundResource(R.drawable.shape_str_f40c0c_r8)
        vgPrice.setBackgroundResource(R.drawable.shape_str_e5e7eb_r8)
        countBox()
    }

    /**
     * Both totals come from GoodUtil over the whole boxList, so this must run after any count or
     * deposit change for the footer to match.
     */
    private fun countBoxTotal() {
        tvTotalBoxCount.text = String.format("已选(%s个)", GoodUtil.getBoxTotalCount(boxList))
        tvTotalBoxAmount.text = NumberUtils.toStringDecimal(GoodUtil.getBoxTotalAmount(boxList)).formatMoneyText()
    }

    /**
     * Uses the live text of both fields rather than the stored box, so it shows the amount before
     * onFinish saves it.
     */
    private fun countBox() {
        val amount = NumberUtils.toStringDecimal(NumberUtils.mul(NumberUtils.toString(etNumber), NumberUtils.toString(etPrice)))
        tvBoxAmount.text = amount.formatMoneyText()
    }

    /**
     * The pop drops its row by position, and the first boxList entry with that metarial_id has its
     * count blanked if non-zero. The grid and totals are then refreshed.
     */
    internal fun showDeleteBoxDialog(
            salesBoxCartPop: SalesBoxCartPop,
            position: Int,
            boxId: String
    ) {
        val dialog = CommonConfirmDialog.newInstance("提示", "确定删除该胶筐？")
        dialog.show(mContext.supportFragmentManager, "common")
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                salesBoxCartPop.deleteBox(position)
                for (box in boxList) {
                    if (box.metarial_id == boxId){
                        if(NumberUtils.toInt(box.count) != 0){
                            box.count = ""
                        }
                        break
                    }
                }

                boxAdapter.notifyDataSetChanged()
                countBoxTotal()
                dialog.dismiss()
            }
        })
    }

    /**
     * Dismissing the pop first lets its dismiss listener, with isCartPopEditBox false, bring back
     * the title and grid. Every non-zero count is then blanked.
     */
    internal fun showClearGoodDialog(salesBoxCartPop: SalesBoxCartPop) {
        val dialog = CommonConfirmDialog.newInstance("提示", "确定清空胶筐？")
        dialog.show(
                (mContext as BaseActivity).supportFragmentManager,
                "common"
        )
        dialog.setOnClickListener(object : CommonConfirmDialog.OnClickListener {
            override fun onConfirm() {
                salesBoxCartPop.dismiss()
                boxList.forEach{
                    if (NumberUtils.toInt(it.count) != 0){
                        it.count = ""
                    }
                }

                boxAdapter.notifyDataSetChanged()
                countBoxTotal()
                dialog.dismiss()
            }
        })
    }

    /**
     * Receives the working list, its total count and the two-place deposit total on confirm.
     */
    interface OnClickListener {
        fun onConfirm(boxList: List<PlasticBox>, totalCount: Int?, totalAmount : Double?)
    }
}
