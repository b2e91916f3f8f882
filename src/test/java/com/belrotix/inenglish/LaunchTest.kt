/*
 * Runs the launch path under Robolectric with native graphics. It starts the backend, clears any
 * remembered user and builds MainActivity from the launcher intent. MainActivity must then start
 * LoginActivity, which is built from that intent and must show a dialog containing the agreement
 * phrase. Last, it prints the texts of the screen and the dialog, and draws the activity with the
 * dialog centred over it into one bitmap.
 */
package com.belrotix.inenglish

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.belrotix.inenglish.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Starts the app as a fresh install does, from the launcher activity that the manifest names; it
 * prints what the screen shows and writes it to target/screen.png (the README's start command).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchTest {

    @Test
    fun freshInstallOpensLoginWithPrivacyDialog() {
        // Started first so that the base URL property is set before any service is created.
        startBackend()
        // Clears UserCenter's in-memory user, so this runs as a fresh install even after other
        // tests.
        signOut()
        val launch = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Robolectric only records started activities, so the recorded intent is used to build the
        // login screen below.
        val next = shadowOf(main).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val dialogTexts = texts(dialog.window!!.decorView)
        assertTrue(dialogTexts.any { it.contains("《用户协议》和《隐私政策》") })

        println("Screen: " + login.javaClass.simpleName)
        login.texts().filter { it.isNotBlank() }.forEach { println("  $it") }
        println("Dialog:")
        dialogTexts.filter { it.isNotBlank() }.forEach { println("  $it") }
        val root = login.window.decorView
        // Sized from the laid-out decor view, which is 720 x 1280 px for this qualifier at xhdpi.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        val dialogRoot = dialog.window!!.decorView
        // The dialog is measured here at seven eighths of the screen width, 630 px, with its
        // height left free.
        dialogRoot.measure(View.MeasureSpec.makeMeasureSpec(root.width * 7 / 8, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED)
        dialogRoot.layout(0, 0, dialogRoot.measuredWidth, dialogRoot.measuredHeight)
        // Shifts the canvas so the dialog lands centred; a 400 px high dialog starts at (45, 440).
        canvas.translate((root.width - dialogRoot.width) / 2f, (root.height - dialogRoot.height) / 2f)
        dialogRoot.draw(canvas)
        // The path is relative, so the target folder must already exist under the working
        // directory.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/screen.png")
    }
}
