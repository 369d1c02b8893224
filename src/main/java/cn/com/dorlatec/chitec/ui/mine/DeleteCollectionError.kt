package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

/**
 * 通过服务ID删除常用服务条目
 */
val deleteCollectionError = { e: DorlatecException ->
    e.printStackTrace()
    toastLong(e.msg)
}
