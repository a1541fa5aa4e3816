package cn.solsarex.android.saas.sales_only.entity

/**
 * A piece of a text line; isClick pieces are links and type tells which one was tapped.
 */
class TextViewClickEntity(val text: String, val isClick: Boolean, val type: Int)
