/*
 * Describes a supplier with contact details and amounts, all kept as nullable strings. Only
 * supplier_id decides identity, because equals and hashCode ignore every other field. Two records
 * with the same id therefore count as one in sets and map keys, even when their names or amounts
 * differ.
 */
package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * 供应商实体类
 */
class Supplier : Serializable {
    /**
     * 供应商id
     */
    var supplier_id: String? = null
    /**
     * 手机号
     */
    var phone: String? = null
    /**
     * 供应商名称
     */
    var name: String? = null
    /**
     * 应付款
     */
    var amount_payable: String? = null

    /**
     * 联系人
     */
    var charge_man: String? = null
    /**
     * 备注
     */
    var init_note: String? = null
    var bill_cycle_val: String? = null
    var state: String? = null
    var init_amount: String? = null
    var tdate: String? = null
    var amount_paid: String? = null
    var supplier_no: String? = null
    var amount_topay: String? = null    // 分管款
    var is_update: String? = null       // 新版金额更新（应付款、应收款、预付款、预收款）

    constructor()

    constructor(supplier_id: String?, name: String?) {
        this.supplier_id = supplier_id
        this.name = name
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Comparing javaClass instead of using an is-check means an instance of a subclass never
        // equals a plain Supplier.
        if (o == null || javaClass != o.javaClass) return false
        val supplier = o as Supplier
        return supplier_id == supplier.supplier_id
    }

    override fun hashCode(): Int {
        // On a null id this is Kotlin's null-safe hashCode, which gives 0. All suppliers without
        // an id share that hash, and they also equal each other.
        return supplier_id.hashCode()
    }

    override fun toString(): String {
        return "Supplier(supplier_id=$supplier_id, amount_payable=$amount_payable, amount_paid=$amount_paid, name=$name, charge_man=$charge_man, bill_cycle_val=$bill_cycle_val, phone=$phone, state=$state, init_amount=$init_amount, tdate=$tdate, init_note=$init_note, supplier_no=$supplier_no, amount_topay=$amount_topay, is_update=$is_update)"
    }


}
