/*
 * Subscribes RxJava Flowables for an activity or fragment, and wraps lambdas in Flowables. The
 * observe overloads pass a ResponseData stream through ResponseTransformer and bindUntilDestroy,
 * then give each value to block through an HttpObserver, which can get a context for a progress
 * dialog. The observeSubThreadTask overloads show a dialog on subscribe and hide it on a value,
 * completion or error. Dismissing that dialog disposes the subscription. runOnSubThread and
 * runOnMainThread build single-value Flowables that deliver on the main thread.
 */
package cn.solsarex.android.saas.sales_only.ext

import android.app.Dialog
import android.content.Context

import cn.solsarex.android.common.http.flowable.ResponseTransformer
import cn.solsarex.android.common.ui.activity.BaseActivity
import cn.solsarex.android.common.ui.fragment.BaseFragment
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.util.HttpObserver

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.core.FlowableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers


fun <T> Flowable<ResponseData<T>>.observe(
    activity: BaseActivity,
    showLoading: Boolean = true,
    block: (T) -> Unit
) {
    // The transformer must turn the ResponseData stream into a stream of T, because the
    // HttpObserver<T> below subscribes to its output.
    compose(ResponseTransformer.transform())
        .compose(activity.bindUntilDestroy())
        .subscribe(
            object : HttpObserver<T>() {

                override fun onSucceed(t: T) {
                    block(t)
                }

                override fun showProgressDialog(): Context? {
                    // With showLoading false this returns null, and otherwise the activity itself
                    // is the dialog context.
                    return if (showLoading) activity else null
                }
            }
        )
}

fun <T> Flowable<ResponseData<T>>.observe(
    activity: BaseFragment,
    showLoading: Boolean = true,
    block: (T) -> Unit
) {
    compose(ResponseTransformer.transform())
        .compose(activity.bindUntilDestroy())
        .subscribe(
            object : HttpObserver<T>() {

                override fun onSucceed(t: T) {
                    block(t)
                }

                override fun showProgressDialog(): Context? {
                    // The fragment's context is nullable, so this can return null even when
                    // showLoading is true.
                    return if (showLoading) activity.context else null
                }
            }
        )
}


fun <T> Flowable<T>.observeSubThreadTask(
    activity: BaseActivity,
    loading: Dialog? = null,
    block: ((T) -> Unit)? = null
) {
    // The Disposable is kept so that the dismiss listener below can cancel the subscription.
    val dispose = compose(activity.bindUntilDestroy())
        .doOnSubscribe { loading?.show() }
        .doOnComplete { loading?.dismiss() }
        .doOnError { loading?.dismiss() }
        .subscribe({
            // Each value hides the dialog before block runs, and a null block drops the value. The
            // empty error handler swallows errors.
            loading?.dismiss()
            block?.invoke(it)
        }, { })

    // Closing the loading dialog cancels the running task
    loading?.setOnDismissListener {
        // Subscriptions that have already ended are skipped, so a dismiss after completion does
        // nothing.
        if (dispose != null && !dispose.isDisposed) {
            dispose.dispose()
        }
    }
}

fun <T> Flowable<T>.observeSubThreadTask(
    activity: BaseFragment,
    loading: Dialog? = null,
    block: ((T) -> Unit)?
) {
    // Works like the activity overload, except that block has no default and must be passed, even
    // as null.
    val dispose = compose(activity.bindUntilDestroy())
        .doOnSubscribe { loading?.show() }
        .doOnComplete { loading?.dismiss() }
        .doOnError { loading?.dismiss() }
        .subscribe({
            loading?.dismiss()
            block?.invoke(it)
        }, { })

    // Closing the loading dialog cancels the running task
    loading?.setOnDismissListener {
        if (dispose != null && !dispose.isDisposed) {
            dispose.dispose()
        }
    }
}

/**
 * Runs block once for each subscription on a new thread and emits the result on the main thread.
 * onComplete is never signalled, so the value handler hides the dialog. Flowable.create turns an
 * exception from block into onError.
 */
inline fun <T> runOnSubThread(crossinline block: () -> T): Flowable<T> {
    return Flowable.create<T>(
        FlowableOnSubscribe { emitter -> emitter.onNext(block()) },
        BackpressureStrategy.ERROR
    )
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
}

/**
 * Works like runOnSubThread, but block also runs on the main thread, posted by the scheduler
 * rather than run inline.
 */
inline fun <T> runOnMainThread(crossinline block: () -> T): Flowable<T> {
    return Flowable.create<T>(
        FlowableOnSubscribe { emitter -> emitter.onNext(block()) },
        BackpressureStrategy.ERROR
    )
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
}
