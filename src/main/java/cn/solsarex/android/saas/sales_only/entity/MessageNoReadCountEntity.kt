/*
 * Unread message counters, one per category plus a total, each kept as a nullable string, so
 * callers must parse them before doing any arithmetic.
 */
package cn.solsarex.android.saas.sales_only.entity

class MessageNoReadCountEntity {

    /**
     * total_no_read_msg_count : 6
     * no_read_system_msg_count : 3
     * no_read_notice_msg_count : 2
     * no_read_todo_msg_count : 1
     * no_read_todo_notice_count : 5
     */

    var total_no_read_msg_count: String? = null
    var no_read_system_msg_count: String? = null
    var no_read_notice_msg_count: String? = null
    var no_read_todo_msg_count: String? = null
    var no_read_todo_notice_count: String? = null
}
