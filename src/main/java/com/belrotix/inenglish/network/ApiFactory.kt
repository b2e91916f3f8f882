package com.belrotix.inenglish.network

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The base URL property is read each time a service is created, so it must be set before the first
 * createService.
 */
object ApiFactory {

    /**
     * One client, built on first use and shared by every service.
     */
    private val client by lazy { OkHttpClient.Builder().build() }

    /**
     * The system property inenglish.baseUrl, when set, points every service at another server.
     */
    fun <T> createService(baseUrl: String, service: Class<T>): T = Retrofit.Builder()
        .baseUrl(System.getProperty("inenglish.baseUrl") ?: baseUrl)
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(service)
}
