/*
 * Holds one message as nullable strings plus a nested action, and can be passed between Android
 * components as a Parcelable. writeToParcel and the parcel constructor move a fixed subset of the
 * fields in one fixed order, with actions written as a nested Parcelable. The CREATOR companions
 * rebuild each class from a Parcel. getTypeText turns a type code into a label; a null or unknown
 * code falls back to the same label as code 51.
 */
package cn.solsarex.android.saas.sales_only.entity

import android.os.Parcel
import android.os.Parcelable

class MessageEntity() : Parcelable {

    var title: String? = null
    var content: String? = null
    var detail_content:String?=null
    var status: String? = null
    var actions: ActionsEntity? = null
    var message_id: String? = null
    var type: String? = null
    var notice_type: String? = null
    var create_time: String? = null
    var is_read:String?=null

    /**
     * Reads exactly the seven values writeToParcel writes, in the same order; if the two orders
     * drift apart, values land in the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        content = parcel.readString()
        status = parcel.readString()
        // Passing ActionsEntity's class loader lets the Parcel find ActionsEntity.CREATOR to
        // rebuild the nested object.
        actions = parcel.readParcelable(ActionsEntity::class.java.classLoader)
        message_id = parcel.readString()
        type = parcel.readString()
        create_time = parcel.readString()
    }

    // Maps a message type code to its display label
    fun getTypeText(type: String?) = when (type) {
        "50" -> "商城订单"
        "54" -> "系统消息"
        "55" -> "更新通知"
        "49" -> "在线收银"
        "48" -> "微企付"
        "44", "46" -> "系统服务"
        "51" -> "活动公告"
        "45" -> "市场绑定申请"
        "43", "47" -> "物流货运"
        "42" -> "权限申请"
        "20", "40" -> "加入企业邀请"
        "21", "41" -> "加入企业申请"
        "22" -> "权限申请"
        "23" -> "账单缴费提醒"
        else -> "活动公告"
    }
    /**
     * Any field added here must also be read back at the matching position in the parcel
     * constructor.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeString(status)
        parcel.writeParcelable(actions, flags)
        parcel.writeString(message_id)
        parcel.writeString(type)
        parcel.writeString(create_time)
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested action attached to a message; it is parcelled on its own inside the MessageEntity
     * parcel.
     */
    class ActionsEntity() : Parcelable {

        var target: String? = null
        var params: ParamsEntity? = null

        /**
         * Mirrors writeToParcel below, which writes a single string, target.
         */
        constructor(parcel: Parcel) : this() {
            target = parcel.readString()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(target)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion must be named CREATOR so Parcel.readParcelable can find it when rebuilding
         * MessageEntity.actions.
         */
        companion object CREATOR : Parcelable.Creator<ActionsEntity> {
            override fun createFromParcel(parcel: Parcel): ActionsEntity {
                return ActionsEntity(parcel)
            }

            override fun newArray(size: Int): Array<ActionsEntity?> {
                return arrayOfNulls(size)
            }
        }
    }

    class ParamsEntity() : Parcelable{

        var id:String? = null
        var agent_sell_id:String? = null
        var buy_id:String? = null
        var loss_id:String? = null
        var apply_id:String? = null
        var phone:String? = null

        constructor(parcel: Parcel) : this() {
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
        }

        companion object CREATOR : Parcelable.Creator<ParamsEntity> {
            override fun createFromParcel(parcel: Parcel): ParamsEntity {
                return ParamsEntity(parcel)
            }

            override fun newArray(size: Int): Array<ParamsEntity?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Android looks up this CREATOR by name when unparcelling a MessageEntity, for example from an
     * Intent extra; newArray returns a null-filled array of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<MessageEntity> {
        override fun createFromParcel(parcel: Parcel): MessageEntity {
            return MessageEntity(parcel)
        }

        override fun newArray(size: Int): Array<MessageEntity?> {
            return arrayOfNulls(size)
        }
    }
}
