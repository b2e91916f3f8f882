/*
 * Checks the requested permissions against the application context and, for any that are missing,
 * starts a bare PermissionActivity in a new task to run the system dialog. The request reaches
 * that activity through the static pending field, so only one request can be in flight: a second
 * request made before the answer replaces the first, and the first one's callback never fires.
 * Callers build the request with permission, attach a callback, then call request.
 */
package com.belrotix.inenglish.jpush

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belrotix.inenglish.MyApplication

/**
 * Asks for the permissions of the named groups that are not granted yet, then calls onGranted when
 * all of them are held, or onDenied.
 */
class PermissionUtils private constructor(groups: Array<out String>) {

    /**
     * Names found in GROUPS expand to their permissions, so the PHONE group becomes
     * READ_PHONE_STATE and READ_PHONE_NUMBERS. Any other string is taken as a single permission
     * name.
     */
    private val permissions = groups.flatMap { GROUPS[it]?.toList() ?: listOf(it) }
    private var callback: SimpleCallback? = null
    private var missing = arrayOf<String>()

    fun callback(callback: SimpleCallback) = apply { this.callback = callback }

    fun request() {
        // Without the application instance nothing happens and neither callback is called.
        val context = MyApplication.application?.context ?: return
        missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()
        if (missing.isEmpty()) {
            callback?.onGranted()
            return
        }
        // Must be set before the activity starts, because its onCreate reads it.
        pending = this
        context.startActivity(Intent(context, PermissionActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    interface SimpleCallback {
        fun onGranted()
        fun onDenied()
    }

    /**
     * Shows the system's request and reports its answer.
     */
    class PermissionActivity : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val request = pending
            // An activity started with nothing pending just closes.
            if (request == null) {
                finish()
                return
            }
            ActivityCompat.requestPermissions(this, request.missing, REQUEST_CODE)
        }

        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            val request = pending
            // Cleared before the callbacks run, so a callback may start a new request without it
            // being wiped.
            pending = null
            finish()
            // An empty result, which is what a cancelled request gives, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
            if (granted) request?.callback?.onGranted() else request?.callback?.onDenied()
        }
    }

    companion object {
        private const val REQUEST_CODE = 1
        private val GROUPS = mapOf(
            "android.permission-group.STORAGE" to arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            "android.permission-group.PHONE" to arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS
            )
        )
        private var pending: PermissionUtils? = null

        fun permission(vararg groups: String) = PermissionUtils(groups)
    }
}
