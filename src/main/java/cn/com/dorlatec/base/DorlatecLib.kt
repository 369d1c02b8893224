/*
 * Sets up app-wide services at startup: init prepares MMKV storage from the Application, installs
 * a crash handler that logs each crash report, and then configures logging so Logcat output is on
 * only in debug builds.
 */
package cn.com.dorlatec.base

import android.app.Application
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CrashUtils
import com.blankj.utilcode.util.LogUtils
import com.tencent.mmkv.MMKV

/**
 * 功能描述: Lib框架管理类
 */
class DorlatecLib private constructor() {
    companion object {

        private lateinit var logConfig: LogUtils.Config

        /**
         * Call this once before any LocalCache property is read or written, because its MMKV
         * stores need MMKV to be initialized first.
         */
        fun init(application: Application) {
            // 使用MMKV存储数据
            MMKV.initialize(application)
            // 初始化全局崩溃捕捉
            initCrashHandler()
            // 初始化日志
            initLog()
        }

        // 初始化日志，只有在Debug模式时才在Logcat打印日志
        private fun initLog() {
            logConfig = LogUtils.getConfig()
                .setGlobalTag("Dorlatec")
                .setLogSwitch(AppUtils.isAppDebug())
                .setSingleTagSwitch(false)
        }

        // 全局捕捉异常
        private fun initCrashHandler() {
            CrashUtils.init { crashInfo ->
                LogUtils.e(crashInfo)
            }
        }

    }
}
