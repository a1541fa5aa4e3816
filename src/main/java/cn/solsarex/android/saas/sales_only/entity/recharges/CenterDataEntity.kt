/*
 * Recharge center data, made of company details plus a list of RechargePackageBean service
 * packages.
 */
package cn.solsarex.android.saas.sales_only.entity.recharges

class CenterDataEntity {

    var company_data: CompanyData? = null
    var service_data: kotlin.collections.List<RechargePackageBean>? = null

    /**
     * Company details, including the remaining certification and signing counts, kept as strings.
     */
    class CompanyData {

        var company_name: String? = null
        var face: String? = null
        var phone: String? = null
        var remaining_certification_num: String? = null
        var remaining_sign_num: String? = null
        var cert_status: String? = null
    }

}
