/*
 * Parses the same "code", "message" and "resultData" envelope as ApiResponse with identical
 * mapping, so BaseResponse callers get data, code and message, with success only at code 200.
 */
package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.base.base.BaseResponse
import com.google.gson.annotations.SerializedName

data class FileApiResponse<T>(
    @SerializedName("code")
    var errorCode: Int,
    @SerializedName("message")
    var errorMsg: String,
    @SerializedName("resultData")
    private val data: T
) : BaseResponse<T>() {

    /**
     * 重写父类的方法，来判断接口请求成功或失败，这里以 200 成功为例
     */
    override fun isSuccess() = errorCode == 200

    override fun getData() = data

    override fun getCode() = errorCode

    override fun getMsg() = errorMsg
}
