package cn.com.dorlatec.base.exception

/**
 * 功能描述: 自定义异常，携带错误码与提示信息
 */
class DorlatecException(val code: Int, val msg: String) : Exception(msg)
