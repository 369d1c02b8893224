/*
 * Retrofit GET calls to the file controller: one lists files with empty path and type, one lists
 * PDFs under a given path, and one loads PDF content from a full URL.
 */
package cn.com.dorlatec.chitec.api

import cn.com.dorlatec.chitec.entity.ComplexMenu
import cn.com.dorlatec.chitec.entity.PDFContent
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Url

interface FileService {

    @GET("files/filesCtrl.htm?BLHMI=getFiles&dto.filePath=&dto.fileType=")
    suspend fun getComplexMenu(): ComplexMenu

    @GET("files/filesCtrl.htm?BLHMI=getFiles&dto.fileType=pdf")
    suspend fun getPDFList(@Query("dto.filePath") path: String): ComplexMenu

    @GET
    suspend fun getPDFContent(@Url url: String): PDFContent
}
