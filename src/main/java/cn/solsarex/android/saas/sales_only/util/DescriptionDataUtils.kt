/*
 * Builds a fixed list of label and explanation pairs for customer debt categories: all debtors,
 * warning, due and overdue.
 */
package cn.solsarex.android.saas.sales_only.util

import cn.solsarex.android.saas.sales_only.entity.CommonDescriptionEntity

import java.util.ArrayList

object DescriptionDataUtils {
    /**
     * Builds a new mutable list on each call in a fixed order of four entries, so callers may
     * change it freely.
     */
    fun getCustomLogDescList(): MutableList<CommonDescriptionEntity> {
        val commonDescriptionEntities: MutableList<CommonDescriptionEntity> = ArrayList()
        commonDescriptionEntities.add(CommonDescriptionEntity("全部欠款客户：", "指有欠款的客户，但未达到预警、到期、逾期的客户"))
        commonDescriptionEntities.add(CommonDescriptionEntity("预警客户：", "指有欠款销售单已达到所设置的预警条件"))
        commonDescriptionEntities.add(CommonDescriptionEntity("到期客户：", "指有欠款销售单已达到所设置的到期条件"))
        commonDescriptionEntities.add(CommonDescriptionEntity("逾期客户：", "指有欠款销售单已逾期未核销差"))
        return commonDescriptionEntities
    }
}
