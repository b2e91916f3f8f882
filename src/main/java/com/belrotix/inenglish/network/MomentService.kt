/*
 * Retrofit endpoints for the moments feed: creating, listing, liking, unliking and commenting on
 * moments. Each suspend call is run from a coroutine and takes a RequestBody the caller builds,
 * except creation, which sends multipart parts. Every reply is wrapped in BaseModel.
 */
package com.belrotix.inenglish.network

import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.MomentInfo

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface MomentService {


    // moments service
    @Multipart
    @POST("/api/momentsInterface/createMoments")
    suspend fun createMoments(@Part fileParts: List<MultipartBody.Part>): BaseModel<MomentInfo>

    /**
     * The leading slash makes Retrofit resolve each path from the host root, dropping any path
     * segment in the base URL.
     */
    @POST("/api/momentsInterface/getMoments")
    suspend fun fetchMoments(@Body reqBody: RequestBody): BaseModel<List<MomentInfo>>

    @POST("/api/momentsInterface/getMyMoments")
    suspend fun fetchMyMoments(@Body reqBody: RequestBody): BaseModel<List<MomentInfo>>

    /**
     * Like and unlike return BaseModel<Any>, so only the wrapper's status fields are typed.
     */
    @POST("/api/momentsInterface/likeMoment")
    suspend fun likeMoment(@Body reqBody: RequestBody): BaseModel<Any>

    @POST("/api/momentsInterface/deleteLikeMoment")
    suspend fun unLikedMoment(@Body reqBody: RequestBody): BaseModel<Any>

    @POST("/api/momentsInterface/getLikedMoment")
    suspend fun fetchLikedMoment(@Body reqBody: RequestBody): BaseModel<List<String>>

    @POST("/api/momentsInterface/addCommentForMoment")
    suspend fun addCommentForMoment(@Body reqBody: RequestBody): BaseModel<MomentInfo.MomentCommentInfo>

    @POST("/api/momentsInterface/getMomentComments")
    suspend fun fetchMomentComments(@Body reqBody: RequestBody): BaseModel<List<MomentInfo.MomentCommentInfo>>

}
