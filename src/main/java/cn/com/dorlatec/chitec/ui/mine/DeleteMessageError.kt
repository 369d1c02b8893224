package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

/**
 * 批量清理公告
 */
val deleteMessageError = { e: DorlatecException ->
    e.printStackTrace()
    toastLong(e.msg)
}
