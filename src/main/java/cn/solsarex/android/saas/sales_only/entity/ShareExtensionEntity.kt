/*
 * Holds the editable text, image address, title, link and goods summary for one share; only
 * share_id may be null.
 */
package cn.solsarex.android.saas.sales_only.entity

data class ShareExtensionEntity(
        /**
         * 可改文案
         */
        var summary: String,

        /**
         * 图片地址
         */
        var img_url: String,

        /**
         * 分享标题
         */
        var title: String,

        /**
         * 分享链接
         */
        var url: String,

        /**
         * 商品/数量
         */
        var share: String,
        var share_id: String?
)
