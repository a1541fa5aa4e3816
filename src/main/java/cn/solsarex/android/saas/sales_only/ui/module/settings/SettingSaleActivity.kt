/*
 * Shows and edits the sales settings screen. onInit reads the owner-sell flag, the labels and
 * every switch state from SalesSettingsUtils, then attaches the listeners. onLoad builds three
 * tabs that scroll the single ScrollView to section anchors, and the scroll position in turn bolds
 * the matching tab. Most switches store their new value locally through SalesSettingsUtils first,
 * then upload the settings object from getSystemSettings through SystemConfigService. Four rows
 * (batch FIFO, formula costing, editable subtotal, auto weight) work the other way: a row click
 * sends the opposite value, and the switch flips only in onSucceed. initPosition is shared by the
 * tab listener, the scroll listener and setTabLayoutAttr.
 */
package cn.solsarex.android.saas.sales_only.ui.module.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.toolbar.ProgressActivity
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.Constant
import cn.solsarex.android.saas.sales_only.R
import cn.solsarex.android.saas.sales_only.entity.TabEntity
import cn.solsarex.android.saas.sales_only.entity.Warehouse
import cn.solsarex.android.saas.sales_only.service.SystemConfigService
import cn.solsarex.android.saas.sales_only.ui.module.common.WarehouseListActivity
import cn.solsarex.android.saas.sales_only.ui.view.dialog.CommonTipDialog
import cn.solsarex.android.saas.sales_only.ui.view.dialog.PrintFieldNameEditDialog
import cn.solsarex.android.saas.sales_only.util.DataUtils
import cn.solsarex.android.saas.sales_only.util.HttpObserver
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils

import com.afollestad.materialdialogs.MaterialDialog
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

/**
 * 销售设置
 */
class SettingSaleActivity : ProgressActivity(), View.OnClickListener {

    /**
     * Tab titles. Their index order matters: onTabSelect maps 0, 1 and 2 to the top of the scroll
     * view, ll_pref_tare and ll_show_preview.
     */
    private val mTitles = arrayOf("常用设置", "商品设置", "单据设置")
    /**
     * Filled in onLoad with one TabEntity per title, in mTitles order, before being handed to the
     * tab layout.
     */
    private val mTabEntities = ArrayList<CustomTabEntity>()
    /**
     * Index of the tab whose title is currently bold. It is read to un-bold the old title before a
     * new one is bolded, and is updated by both tab taps and scrolling.
     */
    var initPosition = 0
    /**
     * Set once, when the object is constructed. onInit uses it to decide whether the business
     * type, common goods, shipper and batch FIFO rows are shown.
     */
    private val isOwnerSell: Boolean

    init {
        val string = SpUtils.getString("sp_owner_sell_id")
        // True only when the stored owner-sell id is non-null, non-empty and not "0". For example,
        // "" or "0" gives false, and every row stays visible.
        isOwnerSell = !string.isNullOrEmpty() && "0" != SpUtils.getString("sp_owner_sell_id")

    }

    override fun onCreateContentResId(): Int {
        return R.layout.activity_setting_sale
    }

    override fun onInit(savedInstanceState: Bundle?) {
        setToolbarTitle("设置")

        //是否是委托货主账号
        if (isOwnerSell) {
            // Owner-sell accounts lose these four rows and their divider lines. Click listeners
            // are still attached below, but a GONE view receives no taps.
            findViewById<LinearLayout>(R.id.ll_business_type).visibility = View.GONE
            findViewById<View>(R.id.view_line_business_type).visibility = View.GONE
            findViewById<TextView>(R.id.tv_common_goods).visibility = View.GONE
            findViewById<View>(R.id.view_line_common_goods).visibility = View.GONE
            findViewById<TextView>(R.id.tv_shipper_set).visibility = View.GONE
            findViewById<View>(R.id.view_line_owner_setting).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_batch_fifo).visibility = View.GONE
            findViewById<View>(R.id.view_line_batch_fifo).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_business_type).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line_business_type).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_common_goods).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line_common_goods).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_shipper_set).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line_owner_setting).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_batch_fifo).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line_batch_fifo).visibility = View.VISIBLE
        }
        //全局仓库的更改
        findViewById<TextView>(R.id.tv_default_warehouse).text = SpUtils.getString("sp_global_warehouse_name")
        // Every row registered with this activity goes through onClick, which dispatches on the
        // view id.
        findViewById<LinearLayout>(R.id.ll_business_type).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_default_warehouse).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_common_goods).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_shipper_set).setOnClickListener(this)
        //常用设置
        findViewById<TextView>(R.id.tv_common_plastic_basket).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_common_account).setOnClickListener(this)
        // 批次先进先出要一致
        findViewById<LinearLayout>(R.id.ll_batch_fifo).setOnClickListener(this)
        //启用公式成本核算
        findViewById<LinearLayout>(R.id.ll_goods_fifo).setOnClickListener(this)
        //小计是否可更改
        findViewById<LinearLayout>(R.id.ll_subtotals_modified).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_auto_weight).setOnClickListener(this)
        //自定义往来账款类型
        findViewById<TextView>(R.id.tv_self_type_setting).setOnClickListener(this)
        // 销售开单为简洁模式 还是 完全模式
        findViewById<LinearLayout>(R.id.ll_sale_bill_mode).setOnClickListener(this)

        //销售佣金别名
        findViewById<TextView>(R.id.tv_commission_label).setOnClickListener(this)
        // Shows the stored custom commission name before the user edits anything.
        updateCommissionView()

        // Each switch gets its checked state before its listener is attached, so loading the
        // screen sends no upload.
        setSwitchSetting()
    }

    override fun onLoad() {
        val len = mTitles.size
        // One entity per title, giving three tabs.
        for (i in 0 until len) {
            mTabEntities.add(TabEntity(mTitles[i]))
        }
        findViewById<CommonTabLayout>(R.id.tb_type).setTabData(mTabEntities)
        // Starts on tab 0 with its title bold, which matches initPosition's starting value of 0.
        findViewById<CommonTabLayout>(R.id.tb_type).currentTab = 0
        findViewById<CommonTabLayout>(R.id.tb_type).getTitleView(findViewById<CommonTabLayout>(R.id.tb_type).currentTab).typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        findViewById<CommonTabLayout>(R.id.tb_type).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {

                // Removes bold from the previous title only when the index changed, then bolds the
                // new title and records the new index.
                if (initPosition != position) {
                    findViewById<CommonTabLayout>(R.id.tb_type).getTitleView(initPosition).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                }
                findViewById<CommonTabLayout>(R.id.tb_type).getTitleView(position).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                when (position) {
                    // Tab 0 jumps straight to the top. Tabs 1 and 2 post their scroll so it runs
                    // later from the message queue, after any pending layout, because the anchor's
                    // top value is read at that point.
                    0 -> findViewById<ScrollView>(R.id.scroll_view).fullScroll(ScrollView.FOCUS_UP)
                    1 -> findViewById<ScrollView>(R.id.scroll_view).post(object : Runnable {
                        override fun run() {
                            findViewById<ScrollView>(R.id.scroll_view).scrollTo(0, findViewById<LinearLayout>(R.id.ll_pref_tare).top)
                        }
                    })
                    2 -> findViewById<ScrollView>(R.id.scroll_view).post(object : Runnable {
                        override fun run() {
                            findViewById<ScrollView>(R.id.scroll_view).scrollTo(0, findViewById<LinearLayout>(R.id.ll_show_preview).top)
                        }
                    })
                }
                initPosition = position
            }

            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {
            }
        })

        // i1 is the new vertical scroll offset, and the section whose anchor top it has passed
        // decides the tab. Example: anchors at 800 and 1600. A scrollY of 300 gives tab 0, 1000
        // gives tab 1 (or tab 2 if v_print is partly visible), and 1700 gives tab 2.
        findViewById<ScrollView>(R.id.scroll_view).setOnScrollChangeListener(View.OnScrollChangeListener { _, _, i1, _, _ ->
            val rect = Rect()
            if (i1 >= findViewById<LinearLayout>(R.id.ll_pref_tare).top && i1 < findViewById<LinearLayout>(R.id.ll_show_preview).top) {
                // getLocalVisibleRect is true when any part of v_print is on screen. In that case
                // the last tab lights up even before ll_show_preview reaches the top.
                if (findViewById<View>(R.id.v_print).getLocalVisibleRect(rect)) {
                    setTabLayoutAttr(2)
                } else setTabLayoutAttr(1)
            } else if (i1 >= findViewById<LinearLayout>(R.id.ll_show_preview).top) {
                setTabLayoutAttr(2)
            } else {
                setTabLayoutAttr(0)
            }

        })
    }


    /**
     * Runs on every scroll event. It un-bolds the old title if the index changed, stores the new
     * index, moves the tab indicator through currentTab and bolds the new title.
     */
    private fun setTabLayoutAttr(position: Int) {
        if (initPosition != position) {
            findViewById<CommonTabLayout>(R.id.tb_type).getTitleView(initPosition).typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
        }
        initPosition = position
        findViewById<CommonTabLayout>(R.id.tb_type).currentTab = initPosition
        findViewById<CommonTabLayout>(R.id.tb_type).getTitleView(position).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    }


    /**
     * Loads the business-type summary, the bill-mode text and every switch. sv_batch_fifo,
     * sv_goods_fifo, sv_subtotals_modified and sv_auto_weight get no checked listener; row clicks
     * drive them instead.
     */
    private fun setSwitchSetting() {
        // Joins the enabled business types with "、". The separator is added only when text is
        // already present, so category plus "自营" gives "分类、自营", and with none enabled the label is
        // empty.
        val builder = StringBuilder()
        if (SalesSettingsUtils.isShowProductCategory()) {
            builder.append("分类")
        }
        if (SalesSettingsUtils.isShowUsuallyProduct()) {
            if (!builder.isEmpty()) {
                builder.append("、")
            }
            builder.append("常用商品")
        }
        if (SalesSettingsUtils.isOpenGoodsSelf()) {
            if (!builder.isEmpty()) {
                builder.append("、")
            }
            builder.append("自营")
        }
        if (SalesSettingsUtils.isOpenGoodsAgent()) {
            if (!builder.isEmpty()) {
                builder.append("、")
            }
            builder.append("代卖")
        }
        findViewById<TextView>(R.id.tv_business_type).text = builder

        findViewById<Switch>(R.id.sv_warehouse).isChecked = SalesSettingsUtils.isOpenWarehouse()
        // Pattern used by most switches: store the new value through SalesSettingsUtils, then call
        // the no-argument updateSalesSettings to upload the settings.
        findViewById<Switch>(R.id.sv_warehouse).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setOpenWarehouse(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_open_voice_search).isChecked = SalesSettingsUtils.isOpenVoiceSearch()
        findViewById<Switch>(R.id.sv_open_voice_search).setOnCheckedChangeListener { compoundButton, isChecked ->
            SalesSettingsUtils.setOpenVoiceSearch(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_default_single_mode).isChecked = SalesSettingsUtils.isDefaultSingleMode()
        findViewById<Switch>(R.id.sv_default_single_mode).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setDefaultSingleMode(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_goods_before_data).isChecked = SalesSettingsUtils.isGoodsBeforeData()
        findViewById<Switch>(R.id.sv_goods_before_data).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setGoodsBeforeData(b)
            updateSalesSettings()
        }
        // 启用公式成本核算
        findViewById<Switch>(R.id.sv_goods_fifo).isChecked = SalesSettingsUtils.isGoodsFifo()
        // The formula-costing state decides whether the fix-agent-weight row and its two dividers
        // show. The same rule is applied again in onSucceed after a costing toggle is accepted.
        if (SalesSettingsUtils.isGoodsFifo()) {
            findViewById<View>(R.id.view_line_one).visibility = View.VISIBLE
            findViewById<View>(R.id.view_line_two).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_is_fix_agent_weight).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.view_line_one).visibility = View.GONE
            findViewById<View>(R.id.view_line_two).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_is_fix_agent_weight).visibility = View.GONE
        }

        findViewById<Switch>(R.id.sv_goods_commission).isChecked = SalesSettingsUtils.isGoodsCommission()
        findViewById<Switch>(R.id.sv_goods_commission).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setGoodsCommission(b)
            updateSalesSettings()
        }

        findViewById<TextView>(R.id.tv_is_fix_agent_weight_label).setOnClickListener {
            CommonTipDialog.newInstance(4).show(supportFragmentManager, "commonTipDialog")
        }
        findViewById<Switch>(R.id.sv_is_fix_agent_weight).isChecked = SalesSettingsUtils.isFixAgentWeight()
        findViewById<Switch>(R.id.sv_is_fix_agent_weight).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setFixAgentWeight(b)
            updateSalesSettings()
        }
        // 批次先进先出要一致
        findViewById<Switch>(R.id.sv_batch_fifo).isChecked = SalesSettingsUtils.isBatchFifo()
        // 销售开单为简洁模式 还是 完全模式
        val sellMode = SalesSettingsUtils.getSellMode()
        // Sell mode "1" shows the full-mode label. Any other value returned shows the concise-mode
        // label. onActivityResult repeats this rule.
        if (sellMode == "1") {
            findViewById<TextView>(R.id.tv_sale_bill_mode).text = "完整模式"
        } else {
            findViewById<TextView>(R.id.tv_sale_bill_mode).text = "简洁模式"
        }
        //是否开启皮重选择
        findViewById<Switch>(R.id.sv_pref_tare).isChecked = SalesSettingsUtils.isOpenTare()
        // Turning tare off also forces multi-tare off and hides the copy-weight row. Setting
        // sv_many_tare.isChecked fires that switch's listener, which stores false again and sends
        // a second upload.
        findViewById<Switch>(R.id.sv_pref_tare).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setOpenTare(isChecked)
            if (isChecked) {
                findViewById<Switch>(R.id.sv_many_tare).isClickable = true
                findViewById<LinearLayout>(R.id.ll_tare_copy_weight).visibility = View.VISIBLE
            } else {
                SalesSettingsUtils.setOpenTareMore(false)
                findViewById<Switch>(R.id.sv_many_tare).isChecked = false
                findViewById<LinearLayout>(R.id.ll_tare_copy_weight).visibility = View.GONE
            }
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_many_tare).isChecked = SalesSettingsUtils.isOpenTareMore()
        // Enabling multi-tare while tare is off first switches tare on. That change runs the tare
        // listener, which shows the copy-weight row and uploads, so this path sends two uploads.
        findViewById<Switch>(R.id.sv_many_tare).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked && !findViewById<Switch>(R.id.sv_pref_tare).isChecked) {
                findViewById<Switch>(R.id.sv_pref_tare).isChecked = true
                SalesSettingsUtils.setOpenTare(true)
            }
            SalesSettingsUtils.setOpenTareMore(isChecked)
            updateSalesSettings()
        }

        // At load, the copy-weight row's visibility follows the tare switch, matching what the
        // tare listener does later.
        findViewById<LinearLayout>(R.id.ll_tare_copy_weight).visibility = if (findViewById<Switch>(R.id.sv_pref_tare).isChecked) View.VISIBLE else View.GONE

        findViewById<Switch>(R.id.sv_tare_copy_weight).isChecked = SalesSettingsUtils.isTareCopyLastWeight()
        findViewById<Switch>(R.id.sv_tare_copy_weight).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setTareCopyLastWeight(b)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_many_weigh).isChecked = SalesSettingsUtils.isManyWeigh()
        findViewById<Switch>(R.id.sv_many_weigh).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setManyWeigh(isChecked)
            updateSalesSettings()
        }
        findViewById<Switch>(R.id.sv_average_weight).isChecked = SalesSettingsUtils.isAverageWeight()
        findViewById<Switch>(R.id.sv_average_weight).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setAverageWeight(b)
            updateSalesSettings()
        }
        findViewById<Switch>(R.id.sv_commission).isChecked = SalesSettingsUtils.isOpenCommission()
        findViewById<Switch>(R.id.sv_commission).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setOpenCommission(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_empty_weight).isChecked = SalesSettingsUtils.isSetWeightZero()
        findViewById<Switch>(R.id.sv_empty_weight).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setWeightZero(b)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_open_voice_prompt).isChecked = SalesSettingsUtils.isVoicePrompt()
        findViewById<Switch>(R.id.sv_open_voice_prompt).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setVoicePrompt(b)
            updateSalesSettings()
        }

        // The help dialog is informational only and changes no setting.
        findViewById<TextView>(R.id.tv_subtotals_modified).setOnClickListener {
            MaterialDialog.Builder(this)
                    .content("倒推的单价或重量有可能出现小数点后2位数误差")
                    .positiveText("确定")
                    .show()
        }
        findViewById<Switch>(R.id.sv_subtotals_modified).isChecked = SalesSettingsUtils.isSubtotalsModified()
        // The auto-weight row and its divider show only while editable subtotals is on. onSucceed
        // for switchType 1 keeps the same rule.
        if (findViewById<Switch>(R.id.sv_subtotals_modified).isChecked) {
            findViewById<LinearLayout>(R.id.ll_auto_weight).visibility = View.VISIBLE
            findViewById<View>(R.id.view_auto_weight).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.ll_auto_weight).visibility = View.GONE
            findViewById<View>(R.id.view_auto_weight).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_auto_weight).setOnClickListener {
            MaterialDialog.Builder(this)
                    .content("输入小计和单价，推算重量，只针对非标定和散装商品")
                    .positiveText("确定")
                    .show()
        }
        // This switch changes only through a ll_auto_weight row click, which calls
        // updateSalesSettings(2).
        findViewById<Switch>(R.id.sv_auto_weight).isChecked = SalesSettingsUtils.isAutoWeight()


        findViewById<TextView>(R.id.tv_recommend_price_label).setOnClickListener {
            MaterialDialog.Builder(this)
                    .content("销售指导价为0的商品，默认销售单价为近2天销售次数最多的单价")
                    .positiveText("确定")
                    .show()
        }
        findViewById<Switch>(R.id.sv_recommend_price).isChecked = SalesSettingsUtils.isRecommendPrice()
        findViewById<Switch>(R.id.sv_recommend_price).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setRecommendPrice(b)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_show_preview).isChecked = SalesSettingsUtils.isShowPreview()
        findViewById<Switch>(R.id.sv_show_preview).setOnCheckedChangeListener { compoundButton, b ->
            SalesSettingsUtils.setShowPreview(b)
            updateSalesSettings()
        }
        findViewById<Switch>(R.id.sv_plastic_basket_select).isChecked = SalesSettingsUtils.isOpenPlasticBox()
        findViewById<Switch>(R.id.sv_plastic_basket_select).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setOpenPlasticBox(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_advance_charge).isChecked = SalesSettingsUtils.isOpenExtraCharge()
        findViewById<Switch>(R.id.sv_advance_charge).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setOpenExtraCharge(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_floor_amount).isChecked = SalesSettingsUtils.isOpenFloorAmount()
        findViewById<Switch>(R.id.sv_floor_amount).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setOpenFloorAmount(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_quantity_display).isChecked = SalesSettingsUtils.isQuantityDisplay()
        findViewById<Switch>(R.id.sv_quantity_display).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setQuantityDisplay(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_weight_display).isChecked = SalesSettingsUtils.isWeightDisplay()
        findViewById<Switch>(R.id.sv_weight_display).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setWeightDisplay(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_delivery_status).isChecked = SalesSettingsUtils.isOpenDelivery()
        findViewById<Switch>(R.id.sv_delivery_status).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setDelivery(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_sell_user).isChecked = SalesSettingsUtils.isOpenSellUser()
        findViewById<Switch>(R.id.sv_sell_user).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setOpenSellUser(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_car_number).isChecked = SalesSettingsUtils.isOpenCarCode()
        findViewById<Switch>(R.id.sv_car_number).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setOpenCarCode(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_entrance_no).isChecked = SalesSettingsUtils.isOpenEntranceNo()
        findViewById<Switch>(R.id.sv_entrance_no).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setEntranceNo(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_deliveryman).isChecked = SalesSettingsUtils.isDeliveryman()
        findViewById<Switch>(R.id.sv_deliveryman).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setDeliveryman(isChecked)
            updateSalesSettings()
        }

        findViewById<Switch>(R.id.sv_print).isChecked = SalesSettingsUtils.isDirectPrint()
        findViewById<Switch>(R.id.sv_print).setOnCheckedChangeListener { _, isChecked ->
            SalesSettingsUtils.setDirectPrint(isChecked)
            updateSalesSettings()
        }

    }

    /**
     * Uploads a flip of the batch FIFO flag (isBatchSet) or the formula-costing flag, where isOpen
     * is the switch's current checked state. "0" is sent when isOpen is true and "1" otherwise.
     * Example: costing switch on, so isOpen is true, "0" is sent, and on success
     * setGoodsFifo(false) leaves the switch unchecked.
     */
    private fun updateSalesSettings(isOpen: Boolean, isBatchSet: Boolean) {
        // Changes one field on the object returned by getSystemSettings, then sends that object.
        val salesSettings = SalesSettingsUtils.getSystemSettings()
        if (isBatchSet) {
            salesSettings.set_batch_fifo(if (isOpen) "0" else "1")
        } else {
            salesSettings.set_fifo(if (isOpen) "0" else "1")
        }
        SystemConfigService.updateSalesSettings(salesSettings)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        if (isBatchSet) {
                            // The local flag becomes the opposite of the old switch state, and the
                            // switch is then redrawn from the stored value. Neither switch has a
                            // listener, so this starts no new upload.
                            SalesSettingsUtils.setBatchFifo(!isOpen)
                            findViewById<Switch>(R.id.sv_batch_fifo).isChecked = SalesSettingsUtils.isBatchFifo()
                        } else {
                            // If costing was on and is now off, hide the fix-agent-weight row and
                            // its dividers; otherwise show them. This matches the load rule in
                            // setSwitchSetting.
                            if (isOpen) {
                                findViewById<View>(R.id.view_line_one).visibility = View.GONE
                                findViewById<View>(R.id.view_line_two).visibility = View.GONE
                                findViewById<LinearLayout>(R.id.ll_is_fix_agent_weight).visibility = View.GONE
                            } else {
                                findViewById<View>(R.id.view_line_one).visibility = View.VISIBLE
                                findViewById<View>(R.id.view_line_two).visibility = View.VISIBLE
                                findViewById<LinearLayout>(R.id.ll_is_fix_agent_weight).visibility = View.VISIBLE
                            }
                            SalesSettingsUtils.setGoodsFifo(!isOpen)
                            findViewById<Switch>(R.id.sv_goods_fifo).isChecked = SalesSettingsUtils.isGoodsFifo()
                        }
                    }

                    // Gives HttpObserver this activity as the Context it asks for.
                    override fun showProgressDialog(): Context? {
                        return activity
                    }
                })
    }

    /**
     * With switchType null, uploads the settings object as it is; callers use this after a local
     * setter has already stored the new value. Type 1 sets can_edit_amount and type 2 sets
     * auto_weight, to "0" when the switch is checked and "1" otherwise. Only on success does the
     * switch flip and the new state get saved. Any other type changes no field.
     */
    private fun updateSalesSettings(switchType: Int? = null) {
        val salesSettings = SalesSettingsUtils.getSystemSettings()
        when (switchType) {
            1 -> salesSettings.set_can_edit_amount(if (findViewById<Switch>(R.id.sv_subtotals_modified).isChecked) "0" else "1")
            2 -> salesSettings.set_auto_weight(if (findViewById<Switch>(R.id.sv_auto_weight).isChecked) "0" else "1")
        }
        SystemConfigService.updateSalesSettings(salesSettings)
                .compose(ResponseTransformer.transform())
                .compose(bindUntilDestroy())
                .subscribe(object : HttpObserver<Any?>() {
                    override fun onSucceed(t: Any?) {
                        when (switchType) {
                            1 -> {
                                // Flip the switch first, then store what it now shows. This switch
                                // has no checked listener, so the flip triggers no further upload.
                                findViewById<Switch>(R.id.sv_subtotals_modified).isChecked = !findViewById<Switch>(R.id.sv_subtotals_modified).isChecked
                                SalesSettingsUtils.setSubtotalsModified(findViewById<Switch>(R.id.sv_subtotals_modified).isChecked)
                                // Keeps the auto-weight row tied to the new editable-subtotals
                                // state.
                                if (findViewById<Switch>(R.id.sv_subtotals_modified).isChecked) {
                                    findViewById<LinearLayout>(R.id.ll_auto_weight).visibility = View.VISIBLE
                                    findViewById<View>(R.id.view_auto_weight).visibility = View.VISIBLE
                                } else {
                                    findViewById<LinearLayout>(R.id.ll_auto_weight).visibility = View.GONE
                                    findViewById<View>(R.id.view_auto_weight).visibility = View.GONE
                                }
                            }
                            2 -> {
                                // Same flip-then-store order as type 1, for the auto-weight flag.
                                findViewById<Switch>(R.id.sv_auto_weight).isChecked = !findViewById<Switch>(R.id.sv_auto_weight).isChecked
                                SalesSettingsUtils.setAutoWeight(findViewById<Switch>(R.id.sv_auto_weight).isChecked)
                            }
                        }
                    }

                    override fun showProgressDialog(): Context? {
                        return activity
                    }
                })
    }

    /**
     * A row click either opens a child screen or starts one of the toggles that waits for server
     * confirmation before the switch moves.
     */
    override fun onClick(view: View) {
        when (view.id) {
            // 业务类型设置
            R.id.ll_business_type -> {
                // Uses a request code that onActivityResult checks, so the business-type summary
                // is rebuilt when this screen returns RESULT_OK.
                startActivityForResult(Intent(this, SettingsGoodsSelectActivity::class.java), Constant.REQUEST_CODE_SALES_HOME_LAYOUT_SETTING
                )
            }
            // 常用商品设置
            R.id.tv_common_goods -> startActivityForResult(Intent(this, SettingsCommonGoodsActivity::class.java), Constant.REQUEST_CODE_GOODS_COMMON)

            // 货主设置
            R.id.tv_shipper_set -> startActivity(Intent(this, OwnerSettingActivity::class.java))

            // 常用挑筐设置
            R.id.tv_common_plastic_basket -> {
                startActivity(Intent(this, CommonPlasticBasketActivity::class.java))
            }

            // 全局仓库
            R.id.ll_default_warehouse -> WarehouseListActivity.startFilterWarehouse(this)
            // 选择账户
            R.id.tv_common_account -> {
                startActivity(Intent(this, CommonAccountSettingActivity::class.java))
            }
            // 批次先进先出要一致
            R.id.ll_batch_fifo -> updateSalesSettings(findViewById<Switch>(R.id.sv_batch_fifo).isChecked, true)
            //启用公式成本核算
            R.id.ll_goods_fifo -> updateSalesSettings(findViewById<Switch>(R.id.sv_goods_fifo).isChecked, false)
            //小计是否可更改
            R.id.ll_subtotals_modified -> updateSalesSettings(1)
            //由小计推算重量
            R.id.ll_auto_weight -> updateSalesSettings(2)
            //自定义往来账款类型
            R.id.tv_self_type_setting -> startActivity(Intent(this, SelfTypeSettingActivity::class.java))
            // The mode label is refreshed in onActivityResult when
            // REQUEST_CODE_SETTING_SALES_BILL_MODE comes back with RESULT_OK.
            R.id.ll_sale_bill_mode -> SettingSaleBillModeActivity.start(this)
            //销售佣金别名
            R.id.tv_commission_label -> {
                // Opens the name editor with the stored commission name filled in.
                val printFieldNameEditDialog = PrintFieldNameEditDialog.newInstance("销售佣金",
                        SalesSettingsUtils.getCommissionName(),
                        false, "0",
                        "修改销售佣金名称",

                        false, false, "请输入自定义名称，最多4字")
                printFieldNameEditDialog.setRightListener(object : PrintFieldNameEditDialog.RightListener {
                    // Saves the new name locally, refreshes the label and then uploads the
                    // settings. The font argument is not used here.
                    override fun onClick(diyFieldName: String, font: String?) {
                        SalesSettingsUtils.setCommissionName(diyFieldName)
                        updateCommissionView()
                        updateSalesSettings()
                    }
                })
                printFieldNameEditDialog.show(supportFragmentManager, "dialog")
            }
        }
    }

    /**
     * 处理仓库、业务类型和开单模式页面的返回结果
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results reach the branches below.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (Constant.REQUEST_CODE_WAREHOUSE == requestCode) {
            if (data != null) {
                // The previous warehouse id is read before the new one is stored. Goods data is
                // saved under the old id and restored for the new id only when the id changes.
                // Example: current "A", picked "B": save A, restore B. With no stored id, nothing
                // is saved or restored.
                val currentId = SpUtils.getString("sp_global_warehouse_id")
                val warehouse: Warehouse? = data.getSerializableExtra("intent_warehouse") as Warehouse
                findViewById<TextView>(R.id.tv_default_warehouse).text = warehouse!!.name
                if (!TextUtils.isEmpty(currentId)) {
                    DataUtils.saveGoodsData(currentId)
                    if (currentId != warehouse.warehouse_id) {
                        warehouse.warehouse_id?.let { DataUtils.restoreGoodsData(it) }
                    }
                }
                // Stored after the save and restore step, so currentId above still refers to the
                // previous warehouse.
                SpUtils.put("sp_global_warehouse_id", warehouse.warehouse_id)
                SpUtils.put("sp_global_warehouse_name", warehouse.name)
            }
        } else if (Constant.REQUEST_CODE_SALES_HOME_LAYOUT_SETTING == requestCode && resultCode == Activity.RESULT_OK) {
            // Rebuilds the same business-type summary as setSwitchSetting, from whatever the
            // selection screen left in SalesSettingsUtils.
            val builder = StringBuilder()
            if (SalesSettingsUtils.isShowProductCategory()) {
                builder.append("分类")
            }
            if (SalesSettingsUtils.isShowUsuallyProduct()) {
                if (!builder.isEmpty()) {
                    builder.append("、")
                }
                builder.append("常用商品")
            }
            if (SalesSettingsUtils.isOpenGoodsSelf()) {
                if (!builder.isEmpty()) {
                    builder.append("、")
                }
                builder.append("自营")
            }
            if (SalesSettingsUtils.isOpenGoodsAgent()) {
                if (!builder.isEmpty()) {
                    builder.append("、")
                }
                builder.append("代卖")
            }
            findViewById<TextView>(R.id.tv_business_type).text = builder
        } else if (Constant.REQUEST_CODE_SETTING_SALES_BILL_MODE == requestCode && resultCode == Activity.RESULT_OK) {
            val sellMode = SalesSettingsUtils.getSellMode()
            if (sellMode == "1") {
                findViewById<TextView>(R.id.tv_sale_bill_mode).text = "完整模式"
            } else {
                findViewById<TextView>(R.id.tv_sale_bill_mode).text = "简洁模式"
            }
        }
    }

    /**
     * 更新销售佣金文字
     */
    fun updateCommissionView() {
        // A null or empty custom name shows the plain label. Otherwise the name goes in brackets;
        // for example, the name X gives "销售佣金(X)".
        if (SalesSettingsUtils.getCommissionName().isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_commission_label).text = "销售佣金"
        } else {
            findViewById<TextView>(R.id.tv_commission_label).text = "销售佣金(${SalesSettingsUtils.getCommissionName()})"
        }
    }


    /**
     * Always finishes with RESULT_OK without calling super, so the caller's onActivityResult sees
     * RESULT_OK whether or not anything changed.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Opens this screen with REQUEST_CODE_SETTING_SALES, so the calling Activity receives the
         * result sent when this screen closes.
         */
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, SettingSaleActivity::class.java), Constant.REQUEST_CODE_SETTING_SALES)
        }
    }

}
