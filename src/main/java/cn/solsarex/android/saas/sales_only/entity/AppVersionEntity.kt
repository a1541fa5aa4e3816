package cn.solsarex.android.saas.sales_only.entity

class AppVersionEntity {

    var id: String? = null// 版本 ID
    var version: String? = null //当前版本号
    var url: String? = null //app 下载地址
    var force_update: String? = null //1 强制更新  强制更新 0 不强制
    /**
     * This is a string code, not a Boolean, so compare it as text.
     */
    var have_new: String? = null // 0 // 0 有新版本，1 //无新版本
    var update_text: String? = null // 更新文案，
}
