package cn.solsarex.android.saas.sales_only.entity

/**
 * 分享记录是的分享列表
 */
class ShareLogDetails {
    /**
     * 次数/申请人群/申请详情
     */
    var index = 0

    /**
     * 点击量/描述/商品名称
     */
    var click_num: String? = null

    /**
     * 分享时间/公司名称
     */
    var share_time: String? = null

    /**
     * 申请记录-产品名称
     */
    var product_names: String? = null
}
