package cn.solsarex.android.saas.sales_only.entity

import java.io.Serializable

/**
 * An extra service of a vehicle order (e.g. loading help), sent back as the server gave it.
 */
class OtherServiceEntity : Serializable {
}
