/*
 * Mirrors the shop's JSON with nullable strings; province, city and town are kept as ids, not
 * names.
 */
package cn.solsarex.android.saas.sales_only.entity.duomai

/**
 * The online shop: name, keeper and phone, description, logo (img_url_name), area and pick-up
 * place, and its pictures.
 */
class ShopInfo {
    var id: String? = null
    var name: String? = null
    var person: String? = null
    var phone: String? = null
    var descript: String? = null
    var img_url_name: String? = null
    var province_id: String? = null
    var city_id: String? = null
    var town_id: String? = null
    var mention_name: String? = null
    var imgs: List<Img>? = null

    /**
     * Each picture object carries only img_url, so imgs is a list of these wrappers rather than
     * plain strings.
     */
    class Img {
        var img_url: String? = null
    }
}
