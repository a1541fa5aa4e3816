/*
 * Customer analysis list data built on ListData, adding an is_empty string flag.
 */
package cn.solsarex.android.saas.sales_only.entity

class CustomAnalysisListEntity : ListData<CustomAnalysisEntity>(){
    var is_empty: String? = null
}
