/*
 * Wraps a result of any type with a status code, message and total count.
 */
package com.belrotix.inenglish.model

data class BaseModel <T> (
        var code: Int = 0,
        var msg: String = "",
        var data: T?,
        var totalCount: Int  = 0
)
