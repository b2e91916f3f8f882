/*
 * Tags a load as loading, succeeded or failed, each with an optional message.
 */
package com.belrotix.inenglish.network

/**
 * The private constructor means only these three nested classes can extend it.
 */
sealed class LoadState private constructor(val msg: String) {
    class Loading(msg: String = "") : LoadState(msg)
    class Success(msg: String = "") : LoadState(msg)
    class Fail(msg: String = "") : LoadState(msg)
}
