/*
 * Holds one flag, pay_success, which stays false until set.
 */
package cn.solsarex.android.saas.sales_only.entity

class CarServicePayEvent {
    var pay_success : Boolean =false
}
