/*
 * Serializable batch entry whose identity is its batch_number alone. This makes it work as a key
 * in sets and maps, and as a display item that shows its name.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

class BatchInfo : Serializable {

    var shop_id: String? = null
    var batch_number: String = ""
    var count: String = ""
    var name: String = ""

    constructor()

    constructor(batch_number: String, name: String) {
        this.batch_number = batch_number
        this.name = name
    }

    /**
     * Only the exact class and batch_number decide equality, so two entries with the same number
     * but different names or counts are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BatchInfo
        if (batch_number != other.batch_number) return false
        return true
    }

    /**
     * Hashes batch_number only, which keeps it consistent with equals.
     */
    override fun hashCode(): Int {
        return batch_number.hashCode()
    }

    /**
     * Converting to a string yields the name, not the batch number.
     */
    override fun toString(): String {
        return name
    }

}
