/*
 * Deletes a directory tree depth-first: each child is removed by a recursive call before its
 * parent, because a non-empty directory cannot be deleted.
 */
package cn.com.dorlatec.chitec.util

import java.io.File

/**
 * 功能描述: 文件工具
 */
object FileUtils {

    /**
     * 删除文件夹下的所有内容（递归）；deleteThisPath 为 true 时连同该路径本身一起删除。
     */
    fun deleteFolderFile(filePath: String, deleteThisPath: Boolean) {
        if (filePath.isEmpty()) return
        val file = File(filePath)
        if (file.isDirectory) {
            file.listFiles()?.forEach {
                deleteFolderFile(it.absolutePath, true)
            }
        }
        if (deleteThisPath) {
            file.delete()
        }
    }
}
