/*
 * An error carrying a numeric code and a message, thrown as a Throwable.
 */
package com.belrotix.inenglish.network

class ApiException(val errorCode: Int, val msg: String) : Throwable(msg)
