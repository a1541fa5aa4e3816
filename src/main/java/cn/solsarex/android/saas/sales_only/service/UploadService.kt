/*
 * Sends an image file as a multipart POST to /upload/image along with a type part, and returns the
 * server's string map response.
 */
package cn.solsarex.android.saas.sales_only.service

import cn.solsarex.android.common.http.flowable.RxHelper
import cn.solsarex.android.saas.sales_only.SaasSalesApp
import cn.solsarex.android.saas.sales_only.entity.ResponseData
import cn.solsarex.android.saas.sales_only.util.HttpUtils

import io.reactivex.rxjava3.core.Flowable

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * 上传服务
 */
object UploadService {

    /**
     * 上传图片
     * @param file
     * @param type 类型
     */
    fun image(file: File, type: String): Flowable<ResponseData<Map<String, String>>> {
        // The body reads the file's bytes when the request is written, not here.
        val body: RequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        val part: MultipartBody.Part = MultipartBody.Part.createFormData("file", file.name, body)

        return HttpUtils.retrofit(SaasSalesApp.BASE_URL).create(UploadApi::class.java)
            .image(part, type).compose(RxHelper.ioMainThread())
    }

    interface UploadApi {
        @Multipart
        @POST("/upload/image")
        fun image(@Part part: MultipartBody.Part, @Part("type") type: String): Flowable<ResponseData<Map<String, String>>>
    }
}
