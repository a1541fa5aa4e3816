/*
 * Mixes server fields with screen state: isChecked starts false on every instance, and state is 0
 * until set.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * An account in the common-accounts setting: state 0 hidden, is_default "1" the default account;
 * isChecked is the on-screen choice.
 */
class CommonAccountSettingEntity {
    var account_id: String? = null
    var name: String? = null
    var state: Int = 0
    var is_default: String? = null
    var isChecked: Boolean = false
}
