/*
 * Keeps the sales module's on/off options and a few text values in one SalesSettings object,
 * stored as a single JSON string under one SpUtils key. Every setter does a read-modify-write:
 * getSystemSettings parses the stored JSON, or builds a fresh SalesSettings when nothing is
 * stored. apply then changes one field, and setSystemSettings writes the whole object back over
 * the old string. Boolean options are held as the strings "1" and "0". Each getter re-reads
 * storage and compares its field with "1". No object is cached between calls, so the next getter
 * sees what a setter just wrote.
 */
package cn.solsarex.android.saas.sales_only.util

import android.text.TextUtils
import cn.solsarex.android.common.util.SpUtils
import cn.solsarex.android.saas.sales_only.entity.SalesSettings
import com.google.gson.Gson

class SalesSettingsUtils {
    /**
     * Companion members act as static helpers; the only shared state is the preference string
     * behind SP_SALES_SETTINGS.
     */
    companion object {
        /**
         * Single preference key under which the whole SalesSettings JSON is kept; every option
         * shares it, so changing the key makes all options load from a fresh SalesSettings.
         */
        private val SP_SALES_SETTINGS = "sp_sales_settings"
        /**
         * Stored value for an enabled option; getters compare with it, so any other value,
         * including null or "0", reads as false.
         */
        private val OPEN = "1"
        /**
         * Stored value for a disabled option; no getter compares with it, so a getter cannot tell
         * "0" apart from an unset field.
         */
        private val CLOSE = "0"

        /**
         * 设置开启商品自编码
         */
        fun setOpenGoodsSelf(value: Boolean) {
            // Pattern shared by every setter below: load the current settings, change only one
            // field inside apply (which returns the same object), then save the whole object, so
            // other options keep their stored values. For example, setOpenGoodsSelf(true) turns a
            // stored product_self of "0" into "1" and rewrites the other fields unchanged.
            setSystemSettings(getSystemSettings().apply {
                product_self = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否开启-商品自编码
         */
        fun isOpenGoodsSelf() = getSystemSettings().product_self == OPEN

        /**
         * 设置开启-商品代码
         */
        fun setOpenGoodsAgent(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                product_agent = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否开启-商品代码
         */
        fun isOpenGoodsAgent() = getSystemSettings().product_agent == OPEN

        /**
         * 设置开启商品可售
         */
        fun setOpenSellUser(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                sell_user = if (value) OPEN else CLOSE
            })
        }

        /**
         * 是否开启-商品可售
         */
        fun isOpenSellUser() = getSystemSettings().sell_user == OPEN


        /**
         * 是否开启车牌
         */
        fun isOpenCarCode() = getSystemSettings().car_number == OPEN

        /**
         * 设置是否开启车牌
         */
        fun setOpenCarCode(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                car_number = if (value) OPEN else CLOSE
            })
        }

        /**
         * 设置默认仓库
         */
        fun setOpenWarehouse(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                wharehouse = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否开启仓库
         */
        fun isOpenWarehouse() = getSystemSettings().wharehouse == OPEN

        /**
         * 设置语音开单
         */
        fun setOpenVoiceSearch(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_open_sound_search = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否打开了语音开单
         */
        fun isOpenVoiceSearch() = getSystemSettings().is_open_sound_search == OPEN

        /**
         *   默认单品成交
         */
        fun setDefaultSingleMode(value: Boolean) {
            // is_single_product is a separate field from sell_mode, whose doc also mentions
            // single-item deals; setting one does not change the other.
            setSystemSettings(getSystemSettings().apply {
                is_single_product = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否默认单品成交
         */
        fun isDefaultSingleMode() = getSystemSettings().is_single_product == OPEN

        /**
         * 点价格前选商品
         */
        fun setGoodsBeforeData(value: Boolean) {
            // is_choose_product_first is likewise kept apart from sell_mode, so switching it
            // leaves getSellMode's value untouched.
            setSystemSettings(getSystemSettings().apply {
                is_choose_product_first = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取-点价格前先选择商品
         */
        fun isGoodsBeforeData(): Boolean {
            return getSystemSettings().is_choose_product_first == OPEN
        }

        /**
         * 是否开启-启用先进先出
         */
        fun setGoodsFifo(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_fifo = if (value) OPEN else CLOSE
            })
        }

        /**
         * Reports true only when is_fifo holds "1", as written by setGoodsFifo(true) or already
         * present in the stored JSON.
         */
        fun isGoodsFifo(): Boolean {
            return getSystemSettings().is_fifo == OPEN
        }

        /**
         * 是否开启-开单时设置代办佣金
         */
        fun setGoodsCommission(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_agent_sell_commission = if (value) OPEN else CLOSE
            })
        }

        /**
         * Reads is_agent_sell_commission, a different field from the sell_commission read by
         * isOpenCommission, so the two options are stored and switched independently.
         */
        fun isGoodsCommission(): Boolean {
            return getSystemSettings().is_agent_sell_commission == OPEN
        }

        /**
         * 是否开启-启用先进先出
         * is_batch_fifo
         */
        fun setBatchFifo(value: Boolean) {
            // is_batch_fifo is a field distinct from the is_fifo used by setGoodsFifo, even though
            // both doc comments carry the same wording, so the two FIFO options change
            // independently.
            setSystemSettings(getSystemSettings().apply {
                is_batch_fifo = if (value) OPEN else CLOSE
            })
        }

        fun isBatchFifo(): Boolean {
            return getSystemSettings().is_batch_fifo == OPEN
        }

        /**
         * 是否开启-固定代办重量
         * is_fix_agent_weight
         */
        fun setFixAgentWeight(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_fix_agent_weight = if (value) OPEN else CLOSE
            })
        }

        fun isFixAgentWeight(): Boolean {
            return getSystemSettings().is_fix_agent_weight == OPEN
        }

        /**
         * 设置-多次过磅
         */
        fun setManyWeigh(value: Boolean) {
            // Writes is_more_weight, the one field that both isManyWeigh and isOpenWeightMore
            // read, so those two getters always agree.
            setSystemSettings(getSystemSettings().apply {
                is_more_weight = if (value) OPEN else CLOSE
            })
        }

        /**
         * 是否设置成了显示平均重量
         */
        fun setAverageWeight(value: Boolean) {
            // Writes is_show_avg_weight; its matching getter is isAverageWeight at the end of the
            // companion.
            setSystemSettings(getSystemSettings().apply {
                is_show_avg_weight = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取-多次过磅
         */
        fun isManyWeigh() = getSystemSettings().is_more_weight == OPEN

        /**
         * 设置语音提示金额
         */
        fun setVoicePrompt(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_open_sound_tips = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取语音提示状态
         */
        fun isVoicePrompt() = getSystemSettings().is_open_sound_tips == OPEN

        /**
         * 设置允许手动修改小计
         */
        fun setSubtotalsModified(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_can_edit_amount = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否允许手动修改小计
         */
        fun isSubtotalsModified(): Boolean {
            return getSystemSettings().is_can_edit_amount == OPEN
        }

        /**
         * 设置开单时自动出现过磅重量
         */
        fun setAutoWeight(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_auto_weight = if (value) OPEN else CLOSE
            })
        }

        fun isAutoWeight(): Boolean {
            return getSystemSettings().is_auto_weight == OPEN
        }

        /**
         * 设置系统推荐价格
         */
        fun setRecommendPrice(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                system_recommend_price = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取系统推荐价格
         */
        fun isRecommendPrice(): Boolean {
            return getSystemSettings().system_recommend_price == OPEN
        }

        /**
         * 设置开单界面是否展示数量
         */
        fun setQuantityDisplay(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_show_total_package = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取开单界面是否展示数量
         */
        fun isQuantityDisplay() = getSystemSettings().is_show_total_package == OPEN

        /**
         * 设置显示商品总重量
         */
        fun setWeightDisplay(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_show_total_weight = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否显示商品总重量
         */
        fun isWeightDisplay() = getSystemSettings().is_show_total_weight == OPEN

        /**
         * 设置是否选择送货人
         */
        fun setDeliveryman(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_choose_send_people = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取设置是否选择送货人
         */
        fun isDeliveryman() = getSystemSettings().is_choose_send_people == OPEN

        /**
         * 是否需要重量置零
         */
        @JvmStatic
        fun isSetWeightZero() = getSystemSettings().is_set_weight_zero == OPEN

        /**
         * 设置是否置零
         */
        fun setWeightZero(value: Boolean) {
            // Writes the field read by isSetWeightZero, which Java code can call as a static
            // method without going through Companion.
            setSystemSettings(getSystemSettings().apply {
                is_set_weight_zero = if (value) OPEN else CLOSE
            })
        }

        /**
         * 设置开单时直接打印
         */
        fun setDirectPrint(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_direct_print = if (value) OPEN else CLOSE
            })
        }


        /**
         * 获取开单时直接打印
         */
        fun isDirectPrint() = getSystemSettings().is_direct_print == OPEN

        /**
         * 是否开启塑料筐
         */
        fun setOpenPlasticBox(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                sell_metarial = if (value) OPEN else CLOSE
            })
        }

        fun isOpenPlasticBox() = getSystemSettings().sell_metarial == OPEN

        /**
         * 是否开启其它费用
         * other_amount
         */
        fun setOpenExtraCharge(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                other_amount = if (value) OPEN else CLOSE
            })
        }

        fun isOpenExtraCharge() = getSystemSettings().other_amount == OPEN

        /**
         * 是否可用去皮
         */
        fun setOpenTare(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                sell_tare = if (value) OPEN else CLOSE
            })
        }

        /**
         * 设置可用多次去皮
         */
        fun setOpenTareMore(value: Boolean) {
            // more_tare is stored apart from sell_tare, so multiple tare can be saved as on while
            // single tare is off; nothing here links the two.
            setSystemSettings(getSystemSettings().apply {
                more_tare = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否可用去皮
         */
        fun isOpenTare() = getSystemSettings().sell_tare == OPEN


        /**
         * 获取是否可用多次去皮
         */
        fun isOpenTareMore() = getSystemSettings().more_tare == OPEN

        /**
         * 获取去皮是否带入上一次的重量
         */
        fun isTareCopyLastWeight() = getSystemSettings().is_tare_copy_last_weight == OPEN

        /**
         * 设置去皮是否带入上一次的重量
         */
        fun setTareCopyLastWeight(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_tare_copy_last_weight = if (value) OPEN else CLOSE
            })
        }

        /**
         * 是否可以多次过磅
         */
        fun isOpenWeightMore() = getSystemSettings().is_more_weight == OPEN

        /**
         * 是否可用折扣
         */
        fun setOpenDiscount(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                product_discount = if (value) OPEN else CLOSE
            })
        }

        fun isOpenDiscount() = getSystemSettings().product_discount == OPEN

        /**
         * 是否可用保底金额
         * floor_amount
         */
        fun setOpenFloorAmount(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                floor_amount = if (value) OPEN else CLOSE
            })
        }

        fun isOpenFloorAmount() = getSystemSettings().floor_amount == OPEN

        /**
         * 是否可用设置日期
         */
        fun setOpenDate(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                tdate = if (value) OPEN else CLOSE
            })
        }

        fun isOpenDate() = getSystemSettings().tdate == OPEN

        /**
         * 是否可用开单扫码
         */
        fun setOpenScan(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_scan = if (value) OPEN else CLOSE
            })
        }

        fun isOpenScan() = getSystemSettings().is_scan == OPEN

        /**
         * delivery_status_set
         * 是否需要选择配送方式
         */
        fun isOpenDelivery() = getSystemSettings().delivery_status_set == OPEN

        /**
         * 设置配送方式
         */
        fun setDelivery(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                // Writes delivery_status_set, the field isOpenDelivery compares with "1".
                delivery_status_set = if (value) OPEN else CLOSE
            })
        }

        /**
         * 设置是否显示进场单号
         */
        fun setEntranceNo(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_show_entrance_no = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否显示进场单号
         */
        fun isOpenEntranceNo() = getSystemSettings().is_show_entrance_no == OPEN

        /**
         * 获取是否显示代办
         */
        fun isOpenCommission() = getSystemSettings().sell_commission == OPEN

        /**
         * 设置显示代办
         */
        fun setOpenCommission(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                sell_commission = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取代办名称
         */
        fun getCommissionName() = getSystemSettings().sell_commission_name

        /**
         * 设置代办名称
         */
        fun setCommissionName(name: String?) {
            setSystemSettings(getSystemSettings().apply {
                // The name is stored as given, null included. Gson leaves null fields out of the
                // JSON by default, so after a null name the stored string has no
                // sell_commission_name entry. getCommissionName then returns whatever a parsed
                // SalesSettings holds for that field.
                sell_commission_name = name
            })
        }


        /**
         * 展示批次库存
         */
        fun isShowBatchLeft() = getSystemSettings().is_show_batch_left == OPEN

        fun setShowBatchLeft(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_show_batch_left = if (value) OPEN else CLOSE
            })
        }


        /**
         * 是否显示分类内的累计库存
         */
        fun isShowCategoryLeft() = getSystemSettings().is_show_category_left == OPEN


        fun setShowCategoryLeft(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_show_category_left = if (value) OPEN else CLOSE
            })
        }

        /**
         * 展示档口商品的分类
         */
        fun setShowProductCategory(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_show_product_category = if (value) OPEN else CLOSE
            })
        }

        fun isShowProductCategory() = getSystemSettings().is_show_product_category == OPEN


        /**
         * 设置开单时是否显示常用商品
         */
        fun setShowUsuallyProduct(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_show_usually_product = if (value) OPEN else CLOSE
            })
        }

        fun isShowUsuallyProduct() = getSystemSettings().is_show_usually_product == OPEN

        /**
         * 销售类型
         *
         * 0 单品成交
         *
         * 1 点价格时选商品
         */
        fun getSellMode() = getSystemSettings().sell_mode

        /**
         * 设置销售类型
         * 0 单品成交
         * 1 点价格时选商品
         */
        fun setSellMode(value: Boolean) {
            // Takes a Boolean, while getSellMode returns the raw stored string. true stores "1"
            // and false stores "0", matching the two codes in the doc comment. Callers of
            // getSellMode must compare with those strings themselves, because OPEN and CLOSE are
            // private.
            setSystemSettings(getSystemSettings().apply {
                sell_mode = if (value) OPEN else CLOSE
            })
        }

        /**
         * 是否显示提示
         */
        fun getSellShowTip() = getSystemSettings().is_show_tip

        /**
         * 是否显示提示
         */
        fun setSellShowTip(value: Boolean) {
            // getSellShowTip returns the raw string rather than a Boolean, so callers see "1"
            // after passing true here and "0" after passing false.
            setSystemSettings(getSystemSettings().apply {
                is_show_tip = if (value) OPEN else CLOSE
            })
        }

        /**
         * 获取是否显示购物车价格提示
         */
        fun getSellShowCartTip() = getSystemSettings().is_show_cart_tip

        /**
         * 是否显示购物车价格提示
         */
        fun setSellShowCartTip(value: Boolean) {
            // Paired with getSellShowCartTip, which likewise returns the stored string rather than
            // a Boolean.
            setSystemSettings(getSystemSettings().apply {
                is_show_cart_tip = if (value) OPEN else CLOSE
            })
        }

        /**
         * 存储系统设置
         */
        fun setSystemSettings(salesSettings: SalesSettings) {
            // Serialises every field of the object and overwrites the previous string. An object
            // not first loaded through getSystemSettings therefore replaces all stored options,
            // not just the changed ones. A new Gson instance is made on each call.
            SpUtils.put(SP_SALES_SETTINGS, Gson().toJson(salesSettings))
        }

        /**
         * 获取系统设置
         */
        fun getSystemSettings(): SalesSettings {
            // Read with only a key; the isEmpty check below handles whatever SpUtils yields when
            // nothing has been saved yet.
            val salesJson = SpUtils.getString(SP_SALES_SETTINGS)
            // TextUtils.isEmpty is true for both null and an empty string, so a missing or blank
            // preference yields a new SalesSettings from its no-argument constructor without
            // reaching Gson.
            return if (TextUtils.isEmpty(salesJson)) {
                SalesSettings()
            } else {
                // Parses the JSON into a new object on every call, so each caller gets its own
                // copy, and changes to it take effect only once it is passed to setSystemSettings.
                // Malformed JSON makes Gson throw an exception, which this method does not catch.
                Gson().fromJson(salesJson, SalesSettings::class.java)
            }
        }

        /**
         * 是否需要打印预览
         */
        fun isShowPreview() = getSystemSettings().is_show_preview == OPEN

        /**
         * Writes is_show_preview, read by isShowPreview; like every setter here, one call costs
         * one parse and one full write of the settings string.
         */
        fun setShowPreview(value: Boolean) {
            setSystemSettings(getSystemSettings().apply {
                is_show_preview = if (value) OPEN else CLOSE
            })
        }

        //获取是否显示平均重量
        fun isAverageWeight() = getSystemSettings().is_show_avg_weight == OPEN

    }
}
