package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

/**
 * 提交意见反馈
 */
val addSuggestionError = { e: DorlatecException ->
    e.printStackTrace()
    toastLong(e.msg)
}
