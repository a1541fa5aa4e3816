package cn.solsarex.android.saas.sales_only.kotlin_ext

//链式调用,接在 cast 之后使用
class CastError(private val failed: Boolean = true){

    //handle the error
    fun error(block: () -> Unit) {
        // Runs only when the cast did not match.
        if (failed) block()
    }

}
