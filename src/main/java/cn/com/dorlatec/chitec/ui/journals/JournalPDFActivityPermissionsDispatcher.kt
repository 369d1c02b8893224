/*
 * Top-level extension functions on JournalPDFActivity that gate its download, display and delete
 * actions behind the external-storage write permission. Each ...WithPermissionCheck function runs
 * its action at once when the permission is held. Otherwise it asks the system, tagging the
 * request with its own request code. The answer only reaches the action when the activity passes
 * its permission result to onRequestPermissionsResult here, which maps the code back to the action
 * or to a denial handler.
 */
@file:JvmName("JournalPDFActivityPermissionsDispatcher")

package cn.com.dorlatec.chitec.ui.journals

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * All three actions ask for the same single permission, but each keeps its own array and request
 * code so the result can be traced back to the action that asked.
 */
private val PERMISSION_DOWNFILE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * Request codes 2, 1 and 0 must stay distinct, since they are the only way
 * onRequestPermissionsResult tells the three actions apart.
 */
private const val REQUEST_DOWNFILE = 2

fun JournalPDFActivity.downFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DOWNFILE)) {
        downFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DOWNFILE, REQUEST_DOWNFILE)
    }
}

private val PERMISSION_DISPLAYFILE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

private const val REQUEST_DISPLAYFILE = 1

fun JournalPDFActivity.displayFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DISPLAYFILE)) {
        displayFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DISPLAYFILE, REQUEST_DISPLAYFILE)
    }
}

private val PERMISSION_DELETEFILE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

private const val REQUEST_DELETEFILE = 0

fun JournalPDFActivity.deleteFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DELETEFILE)) {
        deleteFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DELETEFILE, REQUEST_DELETEFILE)
    }
}

/**
 * An unknown request code matches no branch and is ignored. When the permission is refused, a
 * false rationale flag is taken to mean the user chose never to be asked again, which calls
 * onStorageNeverAskAgain. A true flag calls onStorageDenied.
 */
fun JournalPDFActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_DOWNFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                downFile()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DOWNFILE)) {
                    onStorageNeverAskAgain()
                } else {
                    onStorageDenied()
                }
            }
        }
        REQUEST_DISPLAYFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                displayFile()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DISPLAYFILE)) {
                    onStorageNeverAskAgain()
                } else {
                    onStorageDenied()
                }
            }
        }
        REQUEST_DELETEFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                deleteFile()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DELETEFILE)) {
                    onStorageNeverAskAgain()
                } else {
                    onStorageDenied()
                }
            }
        }
    }
}
