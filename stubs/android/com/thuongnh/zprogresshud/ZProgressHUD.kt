// Stand-in for the ZProgressHUD library (com.thuongnh.zprogresshud), which no registry serves.
package com.thuongnh.zprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.widget.TextView

/**
 * A progress dialog with a message; the success and failure forms show their message for a
 * moment, then dismiss, and the OnDialogDismiss listener runs once the dialog is gone.
 */
class ZProgressHUD(context: Context) : Dialog(context) {

    private val messageView = TextView(context).apply {
        gravity = Gravity.CENTER
        setPadding(48, 48, 48, 48)
        setTextColor(Color.WHITE)
        setBackgroundColor(0xCC000000.toInt())
    }
    private var dialogDismiss: OnDialogDismiss? = null

    init {
        setContentView(messageView)
        setCancelable(false)
        setOnDismissListener {
            val listener = dialogDismiss
            dialogDismiss = null
            listener?.onDismiss()
        }
    }

    fun setMessage(message: String) {
        messageView.text = message
    }

    fun setOnDialogDismiss(listener: OnDialogDismiss) {
        dialogDismiss = listener
    }

    fun dismissWithSuccess(message: String) = dismissShowing("✓ $message")

    fun dismissWithFailure(message: String) = dismissShowing("✗ $message")

    private fun dismissShowing(message: String) {
        messageView.text = message
        Handler(Looper.getMainLooper()).postDelayed({ if (isShowing) dismiss() }, SHOW_RESULT_MILLIS)
    }

    fun interface OnDialogDismiss {
        fun onDismiss()
    }

    companion object {
        const val SHOW_RESULT_MILLIS = 1000L
    }
}
