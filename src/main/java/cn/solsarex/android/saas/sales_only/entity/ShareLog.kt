/*
 * Groups ShareLogDetails under one date string; list may be null.
 */
package cn.solsarex.android.saas.sales_only.entity

/**
 * The share records of one day.
 */
class ShareLog {
    var date: String? = null
    var list: List<ShareLogDetails>? = null
}
