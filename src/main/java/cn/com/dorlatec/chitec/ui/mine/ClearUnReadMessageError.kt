package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

// 标记为已读
val clearUnReadMessageError = { e: DorlatecException ->
    e.printStackTrace()
    toastLong(e.msg)
}
