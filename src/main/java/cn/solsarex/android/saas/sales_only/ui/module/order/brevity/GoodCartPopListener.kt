/*
 * Handles actions from the cart popup of SalesBrevityGoodListActivity. Clear and delete go to the
 * activity's confirmation dialogs together with the popup. Tapping an item opens one of four edit
 * keyboards, chosen by the item's type. Each keyboard gets a listener that holds this object and
 * the tapped position, so a confirmed edit comes back to activity.replaceProduct at that same
 * position.
 */
package cn.solsarex.android.saas.sales_only.ui.module.order.brevity

import cn.solsarex.android.saas.sales_only.entity.GoodsItem
import cn.solsarex.android.saas.sales_only.ui.view.pop.SalesProductGoodCartPop
import cn.solsarex.android.saas.sales_only.util.SalesSettingsUtils
import cn.solsarex.android.saas.sales_only.util.SystemSettingsUtils
import cn.solsarex.android.saas.sales_only.util.TransformUtil
import cn.solsarex.android.saas.sales_only.util.keyboard.sale.KeyboardHelper_Sale_New
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_customized.KeyboardHelperSaleCustomized
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_fifo.KeyboardHelper_Sale_New_FIFO
import cn.solsarex.android.saas.sales_only.util.keyboard.sale_multi_unit.KeyBoardHelperMultiUnit

class GoodCartPopListener(val activity: SalesBrevityGoodListActivity, private val pop: SalesProductGoodCartPop) : SalesProductGoodCartPop.Listener {
    override fun onClear() {
        activity.showClearGoodDialog(pop)
    }

    override fun onDelete(position: Int) {
        activity.showDeleteGoodDialog(pop, position)
    }

    override fun onConfirm() {

    }

    override fun onItemClick(position: Int) {
        val item: GoodsItem? = activity.productList.get(position)
        // The tests are tried in order, so an item that passes more than one gets the first
        // keyboard. The customized keyboard needs both a calibration item and the sell template
        // setting, as text, equal to "2". The multi-unit test, then FIFO, then the default follow.
        if (TransformUtil.isCalibration(item?.ifFixed) && "${SystemSettingsUtils.sellTemplateId}" == "2") {
            activity.run {
                // This replaces any earlier keyboard kept on the activity. Unlike the other three
                // createDialog calls, this one is not given customId.
                keyboardHelperSaleCustomized = KeyboardHelperSaleCustomized()
                keyboardHelperSaleCustomized?.createDialog(this, item, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision)?.show()
                keyboardHelperSaleCustomized?.setOnClickListener(CustomizedKeyboardClickListener(this@GoodCartPopListener, position))
            }
        } else if (TransformUtil.isFixedMultiUnit(item?.ifFixed)) {
            activity.run {
                keyBoardHelperMultiUnit = KeyBoardHelperMultiUnit()
                keyBoardHelperMultiUnit?.createDialog(this, item, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision, customId)?.show()
                keyBoardHelperMultiUnit?.setOnClickListener(MultiUnitKeyboardClickListener(this@GoodCartPopListener, position))
            }
        } else if (item?.isAgentFifo() == true) {
            // Unlike the other branches, this keyboard is not stored in an activity field. Only
            // its own listener links it back to the cart.
            KeyboardHelper_Sale_New_FIFO().run {
                createDialog(activity, item, SalesSettingsUtils.isSubtotalsModified(), 0, activity.warehouseId, activity.roundingType, activity.roundingMethod, activity.precision, activity.customId).show()
                setOnClickListener(FifoKeyboardClickListener(this@GoodCartPopListener, position))
            }
        } else {
            activity.run {
                keyboardSaleNew = KeyboardHelper_Sale_New()
                keyboardSaleNew?.createDialog(this, item, SalesSettingsUtils.isSubtotalsModified(), 0, warehouseId, roundingType, roundingMethod, precision, customId)?.show()
                keyboardSaleNew?.setOnClickListener(SaleKeyboardClickListener(this@GoodCartPopListener, position))
            }
        }
    }
}
