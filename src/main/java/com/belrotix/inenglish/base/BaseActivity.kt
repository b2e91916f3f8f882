/*
 * Gives each screen that extends it an edge-to-edge window with the navigation bar hidden, plus
 * one progress HUD for loading feedback. onCreate builds the HUD first and then sets up the
 * window, so subclasses get both once super.onCreate returns. showLoading opens the HUD. The three
 * hide methods close it plainly, with a success message or with a failure message, and do nothing
 * when it is not showing.
 */
package com.belrotix.inenglish.base

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.thuongnh.zprogresshud.ZProgressHUD
import com.belrotix.inenglish.MyApplication

/**
 * project:InEnglish
 * description: 基于结果包装的Activity
 *
 */
open class BaseActivity : AppCompatActivity(){

    private var progressHUD: ZProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The HUD is created here, so calling showLoading before onCreate throws a
        // NullPointerException.
        progressHUD = ZProgressHUD(this)
        setupWindowUI()
    }

    private fun setupWindowUI() {
        // window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // 设置状态栏颜色
        window.statusBarColor = Color.TRANSPARENT
        // 隐藏导航栏，内容延伸到状态栏下方
        val decorView = window.decorView
        // In immersive sticky mode a swipe shows the bars for a moment, and then they hide again.
        val option = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = option
        // 布局铺满整个屏幕
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // When the application instance is null, the status bar setup is skipped.
        supportActionBar?.hide()
        MyApplication.application?.setupStatusBar(this@BaseActivity)
    }

    fun showLoading(message: String) {
        progressHUD!!.setMessage(message)
        progressHUD!!.show()
    }

    fun hideHUD() {
        progressHUD?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    fun hideHUDWithSuccess(
        message: String,
        dismissListner: ZProgressHUD.OnDialogDismiss
    ) {
        progressHUD?.let {
            if (it.isShowing) {
                // The listener is attached only while the HUD is showing, so it is never called if
                // the HUD is already closed.
                it.setOnDialogDismiss(dismissListner)
                it.dismissWithSuccess(message)
            }
        }
    }

    fun hideHUDWithFail(message: String) {
        progressHUD?.let {
            if (it.isShowing) {
                it.dismissWithFailure(message)
            }
        }
    }
}
