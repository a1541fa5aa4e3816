/*
 * Turns the end of a server call into UI effects. onStart runs the before hook, opens an optional
 * progress dialog and marks the page as loading. Each value goes to onSucceed and then to page
 * success; completion or an error closes the dialog and reports to the page view and the hooks.
 * The done flag lets only the first terminal event do this work, and received lets a completion
 * with no value still count as one success with null. An exception thrown in onSucceed becomes
 * onError, so a subclass's own failure is shown like a network one.
 */
package cn.solsarex.android.common.http.flowable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import cn.solsarex.android.common.mvp.IPageView;
import cn.solsarex.android.common.util.CommonUtils;
import cn.solsarex.android.common.util.ToastUtils;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.rxjava3.subscribers.ResourceSubscriber;
import retrofit2.HttpException;

/**
 * Subscriber of one server call (after ResponseTransformer). Subclasses get the answer in
 * onSucceed and may ask for a progress dialog (showProgressDialog), for page states
 * (showPageView), for no error toast (showToast) and for hooks before and after the call.
 * A failure is toasted, reported to the page view and to onFailed; a server error code also goes
 * to onApiException first.
 */
public abstract class HttpObserver<T> extends ResourceSubscriber<T> {

    /** onPageError type of a failure that is not a server error code (network, parsing). */
    public static final int ERROR_TYPE_NETWORK = -1;

    /** The server's error code of the last failed call (null for a network or parsing failure); onFailed reads it. */
    protected Integer code;

    /**
     * Set only when the dialog was shown; dismissDialog clears it.
     */
    private ProgressDialog progressDialog;
    /**
     * Whether a value has been delivered, so onComplete does not call onSucceed a second time.
     */
    private boolean received;
    /**
     * Set by the first of onComplete and onError; later terminal calls and values are ignored.
     */
    private boolean done;

    protected abstract void onSucceed(T t) throws Exception;

    /**
     * Called after a failure has been toasted and shown; errMsg is the text shown.
     */
    protected void onFailed(Throwable e, String errMsg) {
    }

    /**
     * A context to show a progress dialog on while the call runs; null for none.
     */
    protected Context showProgressDialog() {
        return null;
    }

    /**
     * The page whose loading, success and error states follow this call; null for none.
     */
    protected IPageView showPageView() {
        return null;
    }

    protected void onBefore() {
    }

    /**
     * Called once the call has ended, after success or failure.
     */
    protected void onFinish() {
    }

    /**
     * Whether a failure's message is toasted.
     */
    protected boolean showToast() {
        return true;
    }

    /**
     * The server answered with an error code; context is the dialog context or the current
     * activity, t the answer's data.
     */
    protected void onApiException(Context context, Integer code, String errMsg, T t) {
    }

    @Override
    protected void onStart() {
        onBefore();
        Context context = showProgressDialog();
        // Only an Activity that is not finishing gets a dialog; any other context, including an
        // application context, shows none.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("加载中...");
            progressDialog.setCanceledOnTouchOutside(false);
            // Backing out of the dialog abandons the call.
            progressDialog.setOnCancelListener(dialog -> dispose());
            progressDialog.show();
        }
        IPageView pageView = showPageView();
        if (pageView != null) {
            pageView.onPageLoading();
        }
        // super.onStart requests an unbounded amount, so all of the setup above runs before any
        // value can arrive.
        super.onStart();
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        received = true;
        deliver(t);
    }

    @Override
    public void onComplete() {
        // An answer without data completes without a value; it still counts as success.
        if (!received) {
            received = true;
            deliver(null);
        }
        // If deliver failed, onError has already set done and run the finish steps, so this
        // returns here.
        if (done) {
            return;
        }
        done = true;
        dismissDialog();
        IPageView pageView = showPageView();
        if (pageView != null) {
            pageView.onPageComplete();
        }
        onFinish();
    }

    @Override
    public void onError(Throwable e) {
        if (done) {
            return;
        }
        done = true;
        dismissDialog();
        String errMsg = errorMessage(e);
        // Example: an ApiException with code 999 gives type 999 to onPageError, while a timeout
        // keeps -1.
        int type = ERROR_TYPE_NETWORK;
        if (e instanceof ResponseTransformer.ApiException) {
            ResponseTransformer.ApiException apiException = (ResponseTransformer.ApiException) e;
            type = apiException.getCode();
            code = apiException.getCode();
            Context context = showProgressDialog();
            if (context == null) {
                context = CommonUtils.appCompatActivity;
            }
            @SuppressWarnings("unchecked")
            T data = (T) apiException.getData();
            onApiException(context, apiException.getCode(), errMsg, data);
        }
        // An empty message is never toasted, even when showToast is true.
        if (showToast() && !TextUtils.isEmpty(errMsg)) {
            ToastUtils.show(errMsg);
        }
        IPageView pageView = showPageView();
        if (pageView != null) {
            pageView.onPageError(type, errMsg);
        }
        onFailed(e, errMsg);
        // onFinish runs last on both paths: after onFailed here, and after the page-complete
        // report in onComplete.
        onFinish();
    }

    private void deliver(T t) {
        try {
            onSucceed(t);
            IPageView pageView = showPageView();
            if (pageView != null) {
                pageView.onPageSuccess();
            }
        } catch (Exception e) {
            // A failure inside onSucceed ends the call as a failed one.
            dispose();
            onError(e);
        }
    }

    private void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (RuntimeException ignored) {
                // the activity is already gone
            }
        }
        // The reference is cleared even when the dialog was not showing, so a later call does
        // nothing.
        progressDialog = null;
    }

    private static String errorMessage(Throwable e) {
        // Server errors show the server's own text, and the others map to fixed messages. The
        // IOException check must stay after the timeout and connect checks, because those types
        // are IOExceptions too and would otherwise get the general text.
        if (e instanceof ResponseTransformer.ApiException) {
            return e.getMessage();
        }
        if (e instanceof SocketTimeoutException) {
            return "网络连接超时，请稍后重试";
        }
        if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "网络连接失败，请检查网络";
        }
        if (e instanceof HttpException) {
            return "服务器异常(" + ((HttpException) e).code() + ")，请稍后重试";
        }
        if (e instanceof JsonParseException) {
            return "数据解析失败";
        }
        if (e instanceof IOException) {
            return "网络异常，请稍后重试";
        }
        // Any other error shows its own message, or its class name when it has none.
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
