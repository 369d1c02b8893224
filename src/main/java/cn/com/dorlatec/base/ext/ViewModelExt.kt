package cn.com.dorlatec.base.ext

import androidx.lifecycle.viewModelScope
import cn.com.dorlatec.base.base.BaseResponse
import cn.com.dorlatec.base.base.BaseViewModel
import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.base.exception.ExceptionHandle
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.lang.reflect.ParameterizedType

/**
 * 获取对象直接父类的第一个泛型参数的 Class，即页面声明的 ViewModel 类型
 */
@Suppress("UNCHECKED_CAST")
fun <VM> getVmClazz(obj: Any): Class<VM> {
    return (obj.javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
}

/**
 * 发起请求并过滤结果。
 *
 * @param block 请求体；返回 BaseResponse 时按 isSuccess() 拆包，其他结果原样交给 success。
 * @param success 成功回调，参数为 BaseResponse 的 getData()。
 * @param error 失败回调：接口返回失败或请求抛出异常。
 * @param hasLoading 是否显示 Loading，默认不显示。
 */
fun BaseViewModel.request(
    block: suspend () -> Any?,
    success: (Any?) -> Unit,
    error: (DorlatecException) -> Unit = {},
    hasLoading: Boolean = false
) {
    viewModelScope.launch {
        val result = runCatching {
            if (hasLoading)
                showLoading.postValue(true)
            block()
        }
        // Cleared before either callback runs, so a callback that throws cannot leave it showing.
        if (hasLoading)
            showLoading.postValue(false)
        // A request cancelled with its page (viewModelScope cleared) calls neither callback.
        if (!isActive) return@launch
        result.onSuccess {
            if (it is BaseResponse<*>) {
                if (it.isSuccess()) {
                    success(it.getData())
                } else {
                    error(DorlatecException(it.getCode(), it.getMsg()))
                }
            } else {
                success(it)
            }
        }
        result.onFailure {
            it.printStackTrace()
            error(ExceptionHandle.handleException(it))
        }
    }
}
