package com.belrotix.inenglish

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.view.View
import com.belrotix.inenglish.common.UserCenter
import java.io.File

class MyApplication : Application() {

    lateinit var context: Context

    /**
     * Units unzip into one folder each under this directory.
     */
    lateinit var textBooksDir: String

    override fun onCreate() {
        super.onCreate()
        // Set before anything else here, so code that runs later can reach the application through
        // the companion.
        application = this
        context = applicationContext
        // True only for builds whose manifest marks them debuggable.
        isDebugMode = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // mkdirs returns false when the folder already exists. The path is kept either way.
        textBooksDir = File(filesDir, "textBooks").apply { mkdirs() }.absolutePath
        UserCenter.syncUser()
    }

    /**
     * Ends with a separator, so callers append a file name directly.
     */
    fun getCacheDirPath(): String = cacheDir.absolutePath + File.separator

    fun gotoMain(activity: Activity) {
        activity.startActivity(Intent(activity, MainActivity::class.java))
    }

    /**
     * Dark status bar icons over the transparent bar that BaseActivity sets up.
     */
    fun setupStatusBar(activity: Activity) {
        val decorView = activity.window.decorView
        // Adds the flag and keeps the flags already set.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }

    companion object {
        /**
         * Null until onCreate runs.
         */
        var application: MyApplication? = null
        var isDebugMode = false
    }
}
