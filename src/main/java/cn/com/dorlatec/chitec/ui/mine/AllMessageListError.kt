/*
 * Reports a failed message-list load by printing the stack trace, then showing the exception's msg
 * in a long toast.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

object AllMessageListError : (DorlatecException) -> Unit {
    override fun invoke(e: DorlatecException) {
        e.printStackTrace()
        toastLong(e.msg)
    }
}
