package cn.solsarex.android.common.http.interceptor;

import android.text.TextUtils;

import cn.solsarex.android.common.entity.ParamInfo;
import cn.solsarex.android.common.http.RetrofitProvider;
import cn.solsarex.android.common.util.DigestUtils;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.MultipartBody.Part;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

/**
 * POST requests are fingerprinted by an MD5 of their URL and parameters, and a second POST whose
 * fingerprint is already in RetrofitProvider.mParamList gets its call cancelled.
 */
public class DuplicateCheckInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    // Any exception, including the IOException from a cancelled call, is passed on as an
    // IOException, so the call fails with its real cause.
    Response response = null;
    Request request = chain.request();
    try {
      // The URL is part of the fingerprint, so only the same endpoint given identical parameters
      // produces the same MD5.
      String params = request.url() + "\n" + buildParamsLog(request).toString();
      String curr_md5 = DigestUtils.md5(params);

      List<ParamInfo> mParamList = RetrofitProvider.mParamList;
      if ("POST".equals(request.method())) { //重复请求拦截
        boolean isDuplicate = false;
        for (int i = 0; i < mParamList.size(); i++) {
          if (mParamList.get(i).value.equals(curr_md5)) {
            isDuplicate = true;
            // Cancelling still lets chain.proceed below run, and that call then fails inside the
            // try because the call is cancelled.
            chain.call().cancel();
            break;
          }
        }

        if (!isDuplicate) {
          ParamInfo paramInfo = new ParamInfo();
          paramInfo.value = curr_md5;
          // Each fingerprint carries an expiry 3000 ms ahead, e.g. a POST at t=10000 stores
          // deadTime 13000; nothing in this class ever removes entries.
          paramInfo.deadTime = System.currentTimeMillis() + 3000;
          mParamList.add(paramInfo);
        }
      }

      response = chain.proceed(request);

    } catch (IOException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new IOException(ex);
    }

    return response;
  }

  /**
   * The string is built only for hashing; with the URL in front of it, two requests match exactly
   * when their URL and parameter text are identical.
   */
  private StringBuilder buildParamsLog(Request request) throws Exception {
    StringBuilder requestLog = new StringBuilder();
    RequestBody requestBody = request.body();
    if (requestBody == null) { //get 或者为空请求
      requestLog.append(buildGetLog(request));
    } else if (requestBody instanceof FormBody) {
      requestLog.append(buildFormLog((FormBody) requestBody));
    } else if (requestBody instanceof MultipartBody) {  //上传图片
      requestLog.append(buildMultipartLog((MultipartBody) requestBody));
    } else {  //Raw 字符串参数
      requestLog.append(buildBufferLog(requestBody));
    }
    return requestLog;
  }

  //Getx请求
  private StringBuilder buildGetLog(Request request) throws Exception {
    StringBuilder requestBody = new StringBuilder();
    HttpUrl httpUrl = request.url();
    //Url参数信息
    Set<String> queryParameterNames = httpUrl.queryParameterNames();
    if (queryParameterNames != null && !queryParameterNames
        .isEmpty()) {  //表示get请求的Url 带有参数
      JSONObject jsonObject = new JSONObject();
      requestBody.append("params:\t\t");
      for (String name : queryParameterNames) {
        jsonObject.put(name, httpUrl.queryParameter(name));
      }
      requestBody.append(jsonObject.toString());
      requestBody.append("\n");
    }

    return requestBody;
  }

  //Form请求参数
  private StringBuilder buildFormLog(FormBody formBody) throws Exception {
    StringBuilder requestBody = new StringBuilder();
    if (formBody != null && formBody.size() != 0) {
      requestBody.append("params:\t\t");
      JSONObject jsonObject = new JSONObject();
      for (int i = 0; i < formBody.size(); i++) {
        // Encoded names and values are used, so the fingerprint reflects the form exactly as it is
        // sent.
        jsonObject.put(formBody.encodedName(i), formBody.encodedValue(i));
      }
      requestBody.append(jsonObject.toString());
      requestBody.append("\n");
    }
    return requestBody;
  }

  //上传图片请求参数
  private StringBuilder buildMultipartLog(MultipartBody multipartBody) throws Exception {
    StringBuilder requestBody = new StringBuilder();
    if (multipartBody != null && multipartBody.size() != 0) {
      requestBody.append("params:\t\t");  //Mulitpart请求参数
      List<Part> parts = multipartBody.parts();
      JSONObject jsonObject = new JSONObject();

      for (Part part : parts) {
        Headers headers = part.headers();
        if (headers == null) return requestBody;  //part中的header是必须带的，如无头信息不进行处理
        //包含了disposition、name、fileName等信息
        String name = headers.value(0);

        RequestBody requestPart = part.body();
        MediaType mediaType = requestPart.contentType();
        Buffer buffer = new Buffer();
        // The whole part body is read into memory, even for files, though only text parts keep
        // their value.
        requestPart.writeTo(buffer);
        String value = buffer.readUtf8();

        // A part without a media type stops the loop and returns without appending the JSON,
        // leaving only the "params:" prefix.
        if (mediaType == null) return requestBody;

        if ("text".equals(mediaType.type())) {
          jsonObject.put(name, value);
        } else {
          jsonObject.put(name, "");
        }
      }
      requestBody.append(jsonObject.toString());
      requestBody.append("\n");
    }
    return requestBody;
  }

  //Raw 字符串请求参数
  private StringBuilder buildBufferLog(RequestBody requestBody) throws Exception {
    StringBuilder bufferLog = new StringBuilder();
    Buffer requestBuffer = new Buffer();
    // The body is written into a buffer, so it must be able to be written more than once, since it
    // is sent again later.
    requestBody.writeTo(requestBuffer);
    String bufferString = requestBuffer.readUtf8();
    if (TextUtils.isEmpty(bufferString)) return bufferLog;

    bufferLog.append("params:\t\t").append(bufferString).append("\n");
    return bufferLog;
  }
}
