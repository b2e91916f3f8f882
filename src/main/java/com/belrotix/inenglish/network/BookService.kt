/*
 * Retrofit endpoints for fetching textbook lists and streaming file downloads.
 */
package com.belrotix.inenglish.network

import android.content.Context

import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.TextBooksInfo

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface BookService {

    @POST("/api/booksInterface/textBooks")
    suspend fun fetchTextBooks(@Body reqBody: RequestBody): BaseModel<List<TextBooksInfo>>

    /**
     * Returns the response unchanged when code is 0; any other code is thrown as an ApiException
     * with the server's code and msg; context is not read.
     */
    private fun <T : BaseModel<List<TextBooksInfo>>> preprocessData(rawData: T, context: Context? = null): T {
        if (rawData.code != 0) {
            throw ApiException(rawData.code, rawData.msg)
        }

        return rawData
    }

    @Streaming
    @GET
    fun downloadFile(
        @Url fileUrl: String
    ): Call<ResponseBody>
}
