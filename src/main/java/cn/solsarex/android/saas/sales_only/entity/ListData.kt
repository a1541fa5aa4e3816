package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.entity.BaseListData
import java.io.Serializable

/**
 * Paging reports a next page whenever the last list came back non-empty.
 */
open class ListData<T> : BaseListData<T>(), Serializable {

    /**
     * The start offset is held here; getPageStart returns whatever was last set, 0 by default.
     */
    var start: Int = 0
    private var list = ArrayList<T>()

    override fun getList(): ArrayList<T> = list

    fun setList(list: ArrayList<T>) {
        this.list = list
    }

    /** The same rows under the name many callers read them by (getList_() from Java). */
    val list_: ArrayList<T>
        get() = list

    open override fun getPageStart(): Int {
        return start
    }

    /**
     * An empty list ends paging, so a full final page still triggers one more request.
     */
    override fun isPageNext(): Boolean {
        return list.isEmpty().not()
    }

}
