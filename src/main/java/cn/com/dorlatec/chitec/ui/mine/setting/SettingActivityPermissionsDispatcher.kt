/*
 * Runs selectHead only after camera and external-storage permissions are held. If both are already
 * granted, the call happens at once. Otherwise the view is kept in a pending request and the
 * system is asked. The activity must forward its result to onRequestPermissionsResult, which
 * grants the request only when every result is granted.
 */
@file:JvmName("SettingActivityPermissionsDispatcher")

package cn.com.dorlatec.chitec.ui.mine.setting

import android.Manifest
import android.view.View
import androidx.core.app.ActivityCompat
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

internal const val REQUEST_SELECTHEAD = 5

internal val PERMISSION_SELECTHEAD = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * Only one request is held; a second check before the result arrives replaces it.
 */
private var PENDING_SELECTHEAD: GrantableRequest? = null

fun SettingActivity.selectHeadWithPermissionCheck(view: View) {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_SELECTHEAD)) {
        selectHead(view)
    } else {
        PENDING_SELECTHEAD = SettingActivitySelectHeadPermissionRequest(this, view)
        ActivityCompat.requestPermissions(this, PERMISSION_SELECTHEAD, REQUEST_SELECTHEAD)
    }
}

fun SettingActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_SELECTHEAD -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                PENDING_SELECTHEAD?.grant()
            }
            // Cleared whether or not the permissions were granted, so a later result cannot replay
            // it.
            PENDING_SELECTHEAD = null
        }
    }
}
