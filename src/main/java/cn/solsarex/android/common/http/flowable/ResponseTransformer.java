/*
 * Provides a FlowableTransformer that maps each BaseResponseData to zero or one data values, or to
 * an ApiException error, for HttpObserver to consume.
 */
package cn.solsarex.android.common.http.flowable;

import cn.solsarex.android.common.entity.BaseResponseData;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableTransformer;

/**
 * Unwraps the server envelope: a success answer goes on as its data (an answer without data just
 * completes, which HttpObserver reports as onSucceed(null)); any other code fails the stream with
 * an {@link ApiException} carrying the code, the server's message and the data.
 */
public class ResponseTransformer {

    public static <T> FlowableTransformer<BaseResponseData<T>, T> transform() {
        // concatMap keeps the answers in their arrival order and handles them one at a time.
        return upstream -> upstream.concatMap(response -> {
            if (response == null) {
                return Flowable.<T>empty();
            }
            if (response.isSuccess()) {
                T data = response.getData();
                return data == null ? Flowable.<T>empty() : Flowable.just(data);
            }
            // Example: code 999 with message m becomes ApiException(999, m, data), which
            // HttpObserver reads in onError.
            return Flowable.<T>error(new ApiException(response.getCode(), response.getMsg(), response.getData()));
        });
    }

    /**
     * A server answer with a code other than success.
     */
    public static class ApiException extends RuntimeException {
        /**
         * The code and data are fixed at construction; data is typed as Object, and the observer
         * casts it back.
         */
        private final int code;
        private final Object data;

        public ApiException(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public Object getData() {
            return data;
        }
    }
}
