package cn.solsarex.android.saas.sales_only.entity

import cn.solsarex.android.common.entity.BaseResponseData

/**
 * The envelope every server call answers with: code (100 = success), msg and data.
 * ResponseTransformer unwraps it into data or an API error.
 */
class ResponseData<T> : BaseResponseData<T>()
