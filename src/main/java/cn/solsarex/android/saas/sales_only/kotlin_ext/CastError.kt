package cn.solsarex.android.saas.sales_only.kotlin_ext

//链式调用,接在 cast 之后使用
class CastError{

    //handle the error
    fun error(block: () -> Unit) {
        // Runs unconditionally; CastError carries no record of whether the cast matched.
        block()
    }

}
