/*
 * Handles a failed list-answers call by printing the exception's stack trace, then showing its msg
 * with toastLong.
 */
package cn.com.dorlatec.chitec.ui.mine

import cn.com.dorlatec.base.exception.DorlatecException
import cn.com.dorlatec.chitec.ext.toastLong

/**
 * <p>list answers error handler</p>
 */
object ListAnswersErrorHandler : (DorlatecException) -> Unit {

    override fun invoke(e: DorlatecException) {
        e.printStackTrace()
        toastLong(e.msg)
    }

}
