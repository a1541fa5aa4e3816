/*
 * Holds nullable content and creation time, plus a show flag that starts true.
 */
package cn.solsarex.android.saas.sales_only.entity

class PathTrackListEntity {
    var isShow=true
    var content:String?=null
    var create_time:String?=null
}
