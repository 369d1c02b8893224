package cn.com.dorlatec.chitec.util

import android.content.Context
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

/**
 * 功能描述: 兼容 Android 7.0 的文件 Uri 获取
 * From N on, the manifest needs a FileProvider with authority "<packageName>.fileprovider".
 */
object FileProvider7 {

    fun getUriForFile(context: Context, file: File): Uri {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        } else {
            Uri.fromFile(file)
        }
    }
}
