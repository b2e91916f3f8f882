/*
 * Declares the user endpoints as suspending POST calls. Each call except register takes a request
 * body the caller has already built. Each reply is wrapped in BaseModel and typed by the data that
 * call expects.
 */
package com.belrotix.inenglish.network

import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.UserInfo
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UserService {

    @POST("api/userInterface/getUserInfo")
    suspend fun getUserInfo(@Body body: RequestBody): BaseModel<UserInfo>

    /**
     * In Retrofit, a leading slash resolves from the host root and drops any path in the base
     * address. NetworkService's base address has no path, so these calls reach the same place as
     * the unslashed ones.
     */
    @POST("/api/userInterface/loginWithToken")
    suspend fun loginWithToken(@Body body: RequestBody): BaseModel<UserInfo>

    @POST("/api/userInterface/login")
    suspend fun login(@Body body: RequestBody): BaseModel<UserInfo>

    @POST("/api/userInterface/loginWithWEIXIN")
    suspend fun loginWithWEIXIN(@Body body: RequestBody): BaseModel<UserInfo>

    /**
     * This call is sent as a multipart form, so the caller builds each field or file part. Its
     * reply is parsed as UserInfo, as the login calls' replies are.
     */
    @Multipart
    @POST("api/userInterface/register")
    suspend fun register(@Part files: List<MultipartBody.Part>): BaseModel<UserInfo>

    /**
     * The data is left as Any, so callers must interpret its shape themselves.
     */
    @POST("api/userInterface/getFollowedUsers")
    suspend fun getFollowedUsers(@Body body: RequestBody): BaseModel<Any>

    @POST("api/userInterface/followUser")
    suspend fun followUser(@Body body: RequestBody): BaseModel<Any>

    @POST("api/userInterface/deleteFollowUser")
    suspend fun deleteFollowUser(@Body body: RequestBody): BaseModel<Any>

    @POST("api/userInterface/feedback")
    suspend fun feedback(@Body body: RequestBody): BaseModel<Any>

    @POST("api/userInterface/getStatisticsInfo")
    suspend fun getStatisticsInfo(@Body body: RequestBody): BaseModel<UserInfo.StatisticsInfo>

    @POST("api/userInterface/updateStatisticsInfo")
    suspend fun updateStatisticsInfo(@Body body: RequestBody): BaseModel<UserInfo.StatisticsInfo>

    @POST("api/userInterface/registerAppLog")
    suspend fun registerAppLog(@Body body: RequestBody): BaseModel<Any>
}
