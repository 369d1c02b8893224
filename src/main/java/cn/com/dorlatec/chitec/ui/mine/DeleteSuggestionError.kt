package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

/**
 * 删除意见反馈
 */
val deleteSuggestionError = { e: DorlatecException ->
    e.printStackTrace()
    toastLong(e.msg)
}
