package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.util.NumberUtils
import java.io.Serializable

class PlasticBox : Serializable {

    var id: String? = null
    var metarial_id: String? = null
    var name: String? = null
    var deposit: String? = null
    var display_order: String? = null
    var state: String? = null
    var note: String? = null
    var deposit_subtotal: String? = null
    var count: String? = null
    var parallelOrderName: String? = null
    var basket_count: String? = null
    var return_count: String? = null
    var material_id: String? = null
    var return_deposit: String? = null
    var return_subtotal: String? = null

    /**
     * Two boxes count as equal only by metarial_id; the other fields, material_id included, are
     * ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        val box = other as PlasticBox?

        if (metarial_id != box!!.metarial_id) return false


        return true
    }

    /**
     * Hashes the same single field that equals compares, so equal boxes land in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        return if (metarial_id != null) metarial_id!!.hashCode() else 0
    }

    /**
     * Count is read as an integer and deposit as a decimal, so a count of "3" and a deposit of
     * "2.5" give 7.5.
     */
    // Callers use both the property and the call form; @JvmName keeps their JVM names apart.
    val totalPrice: Double @JvmName("totalPriceValue") get() = getTotalPrice()

    fun getTotalPrice(): Double {
        return NumberUtils.toInt(count) * NumberUtils.toDouble(deposit)
    }

    /**
     * 从list中查询index
     */
    fun queryIndexFromList(list: List<PlasticBox>): Int {
        // Returns 0 when no box matches, the same value as a match on the first item.
        var position = 0
        // The scan runs over the whole list, so with duplicate ids the last match wins.
        list.forEachIndexed { index, plasticBox ->
            if (plasticBox.metarial_id == metarial_id) position = index
        }
        return position
    }
}
