@file:JvmName("FileRetrofitManagerKt")

package cn.com.dorlatec.chitec.network

import cn.com.dorlatec.chitec.Constants
import cn.com.dorlatec.chitec.api.FileService

val fileService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    FileRetrofitManager.INSTANCE.createService(FileService::class.java, Constants.BASE_FILE_URL)
}
