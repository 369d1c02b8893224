/*
 * Holds a deferred selectHead call for the saved view. The activity is held weakly, so if it is
 * gone, both grant and proceed return without acting.
 */
package cn.com.dorlatec.chitec.ui.mine.setting

import android.view.View
import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.GrantableRequest

internal class SettingActivitySelectHeadPermissionRequest(target: SettingActivity, private val view: View) : GrantableRequest {

    private val weakTarget: WeakReference<SettingActivity> = WeakReference(target)

    override fun proceed() {
        val target = weakTarget.get() ?: return
        // Asks the system again using the same code, so the result comes back through
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(target, PERMISSION_SELECTHEAD, REQUEST_SELECTHEAD)
    }

    override fun cancel() {
    }

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.selectHead(view)
    }
}
