package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

/**
 * 批量清理公告
 */
val deleteMessageError = { it: DorlatecException ->
    it.printStackTrace()
    toastLong(it.msg)
}
