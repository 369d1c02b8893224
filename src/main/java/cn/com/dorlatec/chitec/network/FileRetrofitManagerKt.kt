@file:JvmName("FileRetrofitManagerKt")

package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.chitec.api.FileService

val fileService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    FileRetrofitManager.INSTANCE.createService(FileService::class.java, "http://203.0.113.10/baapp/")
}
