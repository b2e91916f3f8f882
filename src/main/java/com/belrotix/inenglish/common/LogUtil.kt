/*
 * Wraps Android logging so verbose and info messages are written only when the application reports
 * debug mode, while errors are always logged; calls without a tag use the fixed default tag.
 */
package com.belrotix.inenglish.common

import android.util.Log
import com.belrotix.inenglish.MyApplication

object LogUtil {
    const val TAG = "PetPet"
    fun v(msg: String) {
        if (MyApplication.isDebugMode) {
            Log.v(TAG, msg)
        }
    }

    fun v(tag: String, msg: String) {
        if (MyApplication.isDebugMode) {
            Log.v(tag, msg)
        }
    }

    fun i(tag: String, msg: String) {
        if (MyApplication.isDebugMode) {
            Log.i(tag, msg)
        }
    }

    fun e(msg: String) {
        Log.e(TAG, msg)
    }

}
