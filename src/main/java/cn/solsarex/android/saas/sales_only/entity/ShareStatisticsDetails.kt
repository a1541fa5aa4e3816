package cn.solsarex.android.saas.sales_only.entity

/**
 * @desc 分享统计分享申请详情
 */
class ShareStatisticsDetails {
    /**
     * Business types and view types both start at 0, so an Int alone does not tell which set it
     * belongs to.
     */
    companion object {
        /**
         * 销售分享类型
         */
        const val BUSINESS_TYPE_SELL_SHARE = 0

        /**
         * 进货分享类型
         */
        const val BUSINESS_TYPE_PROCHASE_SHARE = 1

        /**
         * 库存分享类型
         */
        const val BUSINESS_TYPE_STOCK_SHARE = 2

        /**
         * 分享申请数据类型 - 分享点击量
         */
        const val VIEW_TYPE_SHARE_CLICK_COUNT = 0

        /**
         * 分享申请数据类型 - 申请人群
         */
        const val VIEW_TYPE_APPLY_PEOPLE_COUNT = 1

        /**
         * 分享申请数据类型 - 商品描述
         */
        const val VIEW_TYPE_DESC = 2

        /**
         * 分享申请数据类型 - 申请详情
         */
        const val VIEW_TYPE_APPLY_DETAIL = 3

        /**
         * 无业务类型
         */
        const val BUSINESS_TYPE_NONE = -1
    }
    /**
     * 地址/文案
     */
    var itemDesc: String? = null

    /**
     * 申请数据类型
     */
    var viewType = VIEW_TYPE_APPLY_DETAIL

    /**
     * 次数/申请人群/申请详情
     */
    var itemCount: String? = null

    /**
     * 分享时间
     */
    var create_time: String? = null

    /**
     * 公司名称
     */
    var company: String? = null

    /**
     * 联系人
     */
    var contact: String? = null

    /**
     * 手机号
     */
    var phone: String? = null

    /**
     * 地址
     */
    var address: String? = null

    /**
     * 业务类型
     */
    var businessType = -1

    /**
     * The no-argument constructor keeps viewType as VIEW_TYPE_APPLY_DETAIL and businessType as -1,
     * matching BUSINESS_TYPE_NONE.
     */
    constructor() {}

    /**
     * @param itemDesc 地址/文案
     * @param itemCount  次数/申请人姓名
     * @param viewType     创建类型
     * @param businessType 业务类型
     */
    constructor(itemDesc: String? = null, itemCount: String? = null, viewType: Int = 0, businessType: Int) {
        // The secondary constructor defaults viewType to 0, the click-count view, unlike the
        // property default, the apply-detail view; businessType has no default and must be passed.
        this.itemDesc = itemDesc
        this.itemCount = itemCount
        this.viewType = viewType
        this.businessType = businessType
    }
}
