/*
 * Package usage numbers for the user, with total and remaining counts for signing and
 * certification, all kept as strings.
 */
package cn.solsarex.android.saas.sales_only.entity.recharges

class UserPackageBean {

    var sign_num: String? = null
    var certification_num: String? = null
    var remaining_certification_num: String? = null // 剩余认证次数
    var remaining_sign_num: String? = null
}
