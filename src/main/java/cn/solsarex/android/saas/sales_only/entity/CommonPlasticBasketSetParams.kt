/*
 * Holds request fields: a metarial_ids list, a state string and three nullable Int return values.
 */
package cn.solsarex.android.saas.sales_only.entity

class CommonPlasticBasketSetParams{
    var metarial_ids:List<String>? = null
    var state:String? = null
    var return_list:Int? = null
    var return_start:Int? = null
    var return_limit:Int? = null
}
