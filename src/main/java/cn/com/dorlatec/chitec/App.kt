package cn.com.dorlatec.chitec

import android.app.Application
import cn.com.dorlatec.base.DorlatecLib
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.CrashUtils
import com.blankj.utilcode.util.LogUtils

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Library init comes before the crash handler, so a crash inside DorlatecLib.init is not
        // handled by it.
        DorlatecLib.init(this)
        // Any uncaught crash is logged, then the whole app exits.
        CrashUtils.init(object : CrashUtils.OnCrashListener {
            override fun onCrash(crashInfo: CrashUtils.CrashInfo?) {
                LogUtils.e(crashInfo)
                //直接退出应用
                AppUtils.exitApp()
            }
        })
    }
}
