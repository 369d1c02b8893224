/*
 * Gates displayFile and downFile behind the external storage write permission for
 * PDFFileDisplayActivity. Each WithPermissionCheck function runs its action at once when the
 * permission is already granted, or else asks the system under its own request code. The activity
 * forwards the answer to onRequestPermissionsResult, which uses that code to resume the matching
 * action or to report a refusal.
 */
@file:JvmName("PDFFileDisplayActivityPermissionsDispatcher")

package cn.com.dorlatec.chitec.ui.pdf

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Request codes 3 and 4 tell the two pending actions apart, although both ask for the same single
 * permission.
 */
private const val REQUEST_DISPLAYFILE = 3

private val PERMISSION_DISPLAYFILE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun PDFFileDisplayActivity.displayFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DISPLAYFILE)) {
        displayFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DISPLAYFILE, REQUEST_DISPLAYFILE)
    }
}

/**
 * Any request code other than 3 or 4 is ignored.
 */
fun PDFFileDisplayActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    when (requestCode) {
        REQUEST_DISPLAYFILE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                displayFile()
            } else {
                // After a refusal, a false rationale result is treated as never-ask-again, so
                // onStorageNeverAskAgain runs; otherwise onStorageDenied runs.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_DISPLAYFILE)) {
                    onStorageNeverAskAgain()
                } else {
                    onStorageDenied()
                }
            }
        }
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
    }
}
private const val REQUEST_DOWNFILE = 4

private val PERMISSION_DOWNFILE = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun PDFFileDisplayActivity.downFileWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_DOWNFILE)) {
        downFile()
    } else {
        ActivityCompat.requestPermissions(this, PERMISSION_DOWNFILE, REQUEST_DOWNFILE)
    }
}
