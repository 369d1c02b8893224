package cn.com.dorlatec.base.base

/**
 * 功能描述: 网络请求返回数据的基类
 * Subclasses map their own fields onto these four functions; request() in base.ext only uses them.
 */
abstract class BaseResponse<out T> {

    abstract fun isSuccess(): Boolean

    abstract fun getData(): T

    abstract fun getCode(): Int

    abstract fun getMsg(): String
}
