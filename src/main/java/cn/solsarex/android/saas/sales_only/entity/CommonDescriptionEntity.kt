package cn.solsarex.android.saas.sales_only.entity

/**
 * A labelled line of an explanation list.
 */
class CommonDescriptionEntity(var label: String?, var content: String?)
