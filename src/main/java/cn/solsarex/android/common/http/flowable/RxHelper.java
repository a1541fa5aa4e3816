/*
 * Gives a reusable transformer to apply with compose on a service Flowable.
 */
package cn.solsarex.android.common.http.flowable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.FlowableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Thread switching for service calls.
 */
public class RxHelper {

    /**
     * The request runs on the IO scheduler and its result arrives on the main thread.
     */
    public static <T> FlowableTransformer<T, T> ioMainThread() {
        // subscribeOn puts the subscription, and with it the call, on IO; observeOn moves every
        // later event, errors included, to the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
