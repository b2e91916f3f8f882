/*
 * Shows a toast with the given message, using the application object as its context.
 */
package com.belrotix.inenglish.common

import android.widget.Toast
import com.belrotix.inenglish.MyApplication

/**
 * Toast工具，统一处理Toast
 */
object ToastUtils {
    fun showShort(msg: String) {
        Toast.makeText(MyApplication.application, msg, Toast.LENGTH_LONG).show()
    }
}
