/*
 * Builds Retrofit instances on one shared setup: an OkHttpClient with equal connect, read and
 * write timeouts and an interceptor that stamps the given headers on every request, plus
 * converters and an RxJava 3 call adapter. The three entry points differ only in timeout and in
 * whether POST duplicates are checked. The checking client first prunes expired fingerprints from
 * the static mParamList and then passes the request to DuplicateCheckInterceptor, so every such
 * client in the process shares that list.
 */
package cn.solsarex.android.common.http;

import cn.solsarex.android.common.entity.ParamInfo;
import cn.solsarex.android.common.http.interceptor.DuplicateCheckInterceptor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit clients: every request carries the given header map, answers are read as a
 * plain String (for the HTML print endpoints) or through Gson, and calls return RxJava 3 Flowables.
 */
public class RetrofitProvider {

    /**
     * Fingerprints of recent POSTs, filled by DuplicateCheckInterceptor; entries past their
     * deadTime are dropped before each request of the duplicate-checking client.
     */
    public static final List<ParamInfo> mParamList = new CopyOnWriteArrayList<>();

    /**
     * Applied to connect, read and write alike, so each phase gets up to 30 seconds.
     */
    private static final long TIMEOUT_SECONDS = 30;
    /** newInstance2 serves uploads and raw downloads, which may take longer. */
    private static final long LONG_TIMEOUT_SECONDS = 120;

    public static Retrofit newInstance(String baseUrl, Map<String, String> headers) {
        return build(baseUrl, client(headers, TIMEOUT_SECONDS).build());
    }

    public static Retrofit newInstance2(String baseUrl, Map<String, String> headers) {
        return build(baseUrl, client(headers, LONG_TIMEOUT_SECONDS).build());
    }

    /**
     * A client that cancels a POST whose parameters match one sent in the last 3 seconds (a
     * double tap on save).
     */
    public static Retrofit newInstanceRemoveDuplicate(String baseUrl, Map<String, String> headers) {
        // Interceptors run in the order they are added: the header one from client(), then the
        // pruning one, then DuplicateCheckInterceptor.
        OkHttpClient client = client(headers, TIMEOUT_SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                        long now = System.currentTimeMillis();
                        // Removing while iterating is allowed here because a CopyOnWriteArrayList
                        // iterator walks a snapshot and never throws
                        // ConcurrentModificationException.
                        for (ParamInfo info : mParamList) {
                            // An entry whose deadTime equals now is kept for this request.
                            if (info.deadTime < now) {
                                mParamList.remove(info);
                            }
                        }
                        return chain.proceed(chain.request());
                    }
                })
                .addInterceptor(new DuplicateCheckInterceptor())
                .build();
        return build(baseUrl, client);
    }

    private static OkHttpClient.Builder client(final Map<String, String> headers, long timeoutSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws java.io.IOException {
                        Request.Builder builder = chain.request().newBuilder();
                        if (headers != null) {
                            for (Map.Entry<String, String> header : headers.entrySet()) {
                                // A null key or value is skipped rather than passed to OkHttp;
                                // header() replaces any value of the same name the request already
                                // had.
                                if (header.getKey() != null && header.getValue() != null) {
                                    builder.header(header.getKey(), header.getValue());
                                }
                            }
                        }
                        return chain.proceed(builder.build());
                    }
                });
    }

    private static Retrofit build(String baseUrl, OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();
    }
}
