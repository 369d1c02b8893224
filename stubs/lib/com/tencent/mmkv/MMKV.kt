// Stand-in for the MMKV library (com.tencent.mmkv.MMKV), whose native code cannot run here:
// only the members this app calls. This is not MMKV itself; it is a small replacement written
// for this build. Each store is a properties file, filesDir/mmkv/<id>.properties, rewritten on
// every change, so values survive a restart of the app process.
package com.tencent.mmkv

import android.app.Application
import java.io.File
import java.util.Properties

class MMKV private constructor(private val file: File) {
    private val values = Properties()

    init {
        if (file.exists()) file.inputStream().use { values.load(it) }
    }

    fun decodeInt(key: String, defaultValue: Int): Int =
        values.getProperty(key)?.toIntOrNull() ?: defaultValue

    fun decodeBool(key: String, defaultValue: Boolean): Boolean =
        values.getProperty(key)?.toBooleanStrictOrNull() ?: defaultValue

    fun decodeString(key: String, defaultValue: String): String =
        values.getProperty(key) ?: defaultValue

    fun encode(key: String, value: Int): Boolean = put(key, value.toString())

    fun encode(key: String, value: Boolean): Boolean = put(key, value.toString())

    fun encode(key: String, value: String): Boolean = put(key, value)

    fun clearAll() {
        synchronized(this) {
            values.clear()
            save()
        }
    }

    private fun put(key: String, value: String): Boolean {
        synchronized(this) {
            values.setProperty(key, value)
            save()
        }
        return true
    }

    private fun save() {
        file.parentFile?.mkdirs()
        file.outputStream().use { values.store(it, null) }
    }

    companion object {
        private const val DEFAULT_ID = "mmkv.default"
        private var rootDir: File? = null
        private val instances = HashMap<String, MMKV>()

        /** Sets the stores' folder to filesDir/mmkv and returns its path. */
        @JvmStatic
        fun initialize(application: Application): String {
            val dir = File(application.filesDir, "mmkv")
            synchronized(instances) {
                rootDir = dir
                instances.clear()
            }
            return dir.absolutePath
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID(DEFAULT_ID)

        /** The store named [id]; the same instance for the same id until the next initialize. */
        @JvmStatic
        fun mmkvWithID(id: String): MMKV {
            synchronized(instances) {
                val dir = checkNotNull(rootDir) { "You should Call MMKV.initialize() first." }
                return instances.getOrPut(id) { MMKV(File(dir, "$id.properties")) }
            }
        }
    }
}
