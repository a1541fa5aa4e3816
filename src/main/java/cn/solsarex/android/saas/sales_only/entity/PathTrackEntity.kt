/*
 * Groups a path index, driver info, a track list and an address list, all nullable.
 */
package cn.solsarex.android.saas.sales_only.entity

class PathTrackEntity {

    var path_index: String? = null
    var driver_info: DriverInfoEntity? = null
    var path_track_list: List<PathTrackListEntity>? = null
    var addr_info: List<CarServiceDeliverAddressEntity>? = null
}
