package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

/**
 * 标记为已读(不调用页面的显示loading)
 */
val clearUnReadMessageWithOutProgressError = { e: DorlatecException ->
    e.printStackTrace()
    toastLong(e.msg)
}
