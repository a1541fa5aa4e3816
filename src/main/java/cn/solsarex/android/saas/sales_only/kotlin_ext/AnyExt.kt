package cn.solsarex.android.saas.sales_only.kotlin_ext

import java.lang.reflect.Field
import java.util.HashMap

/**
 * 类型转换：对象不为空且是 T 类型时，以 T 类型执行 block。
 * 返回 CastError 以便继续链式调用。
 */
inline fun <reified T> Any?.cast(block: T.() -> Unit): CastError {
    // The null check is redundant with the is-check, since null is never an instance of a non-null
    // T.
    if (this != null)
        if (this is T) this.block()
    // The returned CastError runs a chained error block only when block did not run.
    return CastError(this !is T)//实现链式调用
}

/**
 * 对象转化为Map
 *
 */
@Throws(IllegalAccessException::class)
fun Any?.toMap(): Map<String, String>? {
    val map: MutableMap<String, String> = HashMap()
    if (this == null)
        return null
    // Only fields declared on the runtime class are read; inherited fields are not included.
    val declaredFields: Array<Field> = this::class.java.declaredFields
    for (field in declaredFields) {
        field.isAccessible = true
        val fieldName: String = field.name
        val value: Any? = field.get(this)
        // Fields holding null are left out of the map rather than mapped to an empty string.
        if (value != null) {
            map[fieldName] = value.toString()
        }
    }
    return map
}
