/*
 * Keeps one base address and lazily builds one service per API interface through ApiFactory; each
 * service is created on first access and then reused.
 */
package com.belrotix.inenglish.network

object NetworkService {

    private const val BASE_URL = "https://backend.example/"

    fun baseURL(): String {
        return BASE_URL
    }

    val bookService by lazy {
        ApiFactory.createService(BASE_URL, BookService::class.java)
    }

    val momentService by lazy {
        ApiFactory.createService(BASE_URL, MomentService::class.java)
    }

    val userService by lazy {
        ApiFactory.createService(BASE_URL, UserService::class.java)
    }

}
