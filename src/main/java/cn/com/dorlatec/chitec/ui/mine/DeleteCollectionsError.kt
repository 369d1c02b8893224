/*
 * Prints the stack trace, then shows the exception message as a long toast.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

val deleteCollectionsError = { e: DorlatecException ->
    e.printStackTrace()
    toastLong(e.msg)
}
