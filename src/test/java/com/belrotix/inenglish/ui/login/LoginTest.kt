/*
 * Runs the login screens under Robolectric: the privacy dialog, SMS code login, one-key login from
 * the SIM number with its permission request, WeChat login, registration and profile edit, plus
 * restoring a saved user when the app starts. Before each test the shared helpers start the test
 * backend and sign out, so every test begins with no current user. Results are read from
 * Robolectric shadows: the next started intent, the latest dialog and toast, and the log lines.
 * Each LoginActivity built through loginScreen is recorded, so that the @After step can stop its
 * SMS countdown.
 */
package com.belrotix.inenglish.ui.login

import android.Manifest
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.style.ClickableSpan
import android.widget.EditText
import android.widget.TextView
import android.widget.Button
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belrotix.inenglish.MainActivity
import com.belrotix.inenglish.MyApplication
import com.belrotix.inenglish.R
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.idleFor
import com.belrotix.inenglish.idleUntil
import com.belrotix.inenglish.jpush.PermissionUtils
import com.belrotix.inenglish.model.UserInfo
import com.belrotix.inenglish.signIn
import com.belrotix.inenglish.signOut
import com.belrotix.inenglish.startBackend
import com.belrotix.inenglish.latestDialogTexts
import com.belrotix.inenglish.ui.privicay.PrivicyActivity
import com.belrotix.inenglish.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * The Robolectric application object; one test casts it to MyApplication to run its onCreate
     * again.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The backend is started before signOut, so each test sees it running and begins with no
        // user (the denied-permission test asserts that UserCenter.user() is null without ever
        // signing in).
        startBackend()
        signOut()
    }

    /**
     * Each call takes one intent off the shadow's queue of started activities, so a second call
     * returns the next one, or null when there is none.
     */
    private fun startedActivity(from: android.app.Activity): String? = shadowOf(from).nextStartedActivity?.component?.className

    private val opened = mutableListOf<LoginActivity>()

    /**
     * setup() runs the activity through create, start and resume, and the screen is then recorded
     * for stopCountdowns.
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get().also { opened += it }

    /**
     * Stops the SMS countdowns that the test started, so that their ticks do not reach later tests.
     */
    @After
    fun stopCountdowns() = opened.forEach { it.stopTimer() }

    @Test
    fun savedUserIsRestoredAtStartAndLandsOnTabs() {
        // The user is signed in and then signed out; running the application's onCreate again must
        // still put this user's id back into UserCenter.
        val user = signIn("13800000010")
        signOut()
        (app as MyApplication).onCreate()
        assertEquals(user.userId, UserCenter.userId())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With a user restored, MainActivity starts no other screen and shows its four tabs.
        assertNull(shadowOf(main).nextStartedActivity)
        assertEquals(4, main.findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).tabCount)
        // startBackend() is called here for the backend object it returns, whose appLogs are
        // polled until one entry carries this user's id.
        idleUntil { startBackend().appLogs.any { it["userId"] == user.userId } }
    }

    @Test
    fun privacyDialogUntilAgreedAndItsLinks() {
        val login = loginScreen()
        // The latest dialog is the privacy dialog that the login screen shows when it is set up.
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.tv_xieyi).text as Spannable
        // The agreement text holds two clickable spans. The first one covers 《用户协议》, and in order
        // they are paired with the pages appUserService and appUserPrivacy.
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals("《用户协议》", text.substring(text.getSpanStart(links[0]), text.getSpanEnd(links[0])))
        for ((link, page) in links.zip(listOf("appUserService", "appUserPrivacy"))) {
            link.onClick(dialog.findViewById(R.id.tv_xieyi))
            val privacy = shadowOf(login).nextStartedActivity
            assertEquals(PrivicyActivity::class.java.name, privacy.component!!.className)
            assertEquals("http://app.example/index/$page/", privacy.getStringExtra("url"))
        }

        // The OK button closes the dialog and stores the agreement. After the dialog record is
        // reset, a new login screen shows no dialog, because isPrivacyInfo is now true.
        dialog.findViewById<TextView>(R.id.sercurity_tv_ok).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(UserCenter.isPrivacyInfo())
        ShadowDialog.reset()
        loginScreen()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun cancellingPrivacyClosesTheScreen() {
        val login = loginScreen()
        // The cancel button finishes the login screen itself, not only the dialog.
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.sercurity_tv_cancel).performClick()
        assertTrue(login.isFinishing)
    }

    /**
     * Reads the code from the last "SMSSDK" log line that mentions the phone number, as its final
     * six characters. If no such line exists, last throws.
     */
    private fun sentCode(phone: String): String =
        ShadowLog.getLogsForTag("SMSSDK").last { it.msg.contains(phone) }.msg.takeLast(6)

    /**
     * Types the phone number, asks for a code, and idles so that the request can log its code
     * before the code is read and typed and login is pressed.
     */
    private fun smsLogin(login: LoginActivity, phone: String) {
        login.findViewById<EditText>(R.id.phoneNumField).setText(phone)
        login.findViewById<TextView>(R.id.codeTextView).performClick()
        idleFor(10)
        login.findViewById<EditText>(R.id.codeTextField).setText(sentCode(phone))
        login.findViewById<Button>(R.id.loginButton).performClick()
    }

    @Test
    fun smsLoginRefusesEmptyFieldsAndWrongCodes() {
        val login = loginScreen()
        // With both fields empty, the phone number is checked first. Once a number is typed, the
        // missing code gives the second toast.
        login.findViewById<Button>(R.id.loginButton).performClick()
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.phoneNumField).setText("13800000011")
        login.findViewById<Button>(R.id.loginButton).performClick()
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())

        login.findViewById<TextView>(R.id.codeTextView).performClick()
        idleFor(10)
        // Right after a code is requested, the code button shows the start of the countdown,
        // "120s".
        assertEquals("120s", login.findViewById<TextView>(R.id.codeTextView).text.toString())
        // Adding 1 modulo 1000000 always gives a different six-digit code: "012345" becomes
        // "012346", and "999999" becomes 1000000 % 1000000 = 0, padded to "000000".
        val wrong = ((sentCode("13800000011").toInt() + 1) % 1000000).toString().padStart(6, '0')
        login.findViewById<EditText>(R.id.codeTextField).setText(wrong)
        login.findViewById<Button>(R.id.loginButton).performClick()
        idleFor(10)
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        // A wrong code starts no screen.
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun smsLoginSendsNewUsersToRegistrationAndKnownOnesToMain() {
        val newcomer = loginScreen()
        // The number has no account yet, so login goes on to RegisterInfoActivity.
        smsLogin(newcomer, "13800000012")
        idleUntil { newcomer.isFinishing }
        assertEquals(RegisterInfoActivity::class.java.name, startedActivity(newcomer))

        // Signing in and out leaves 13800000013 as a known account for the SMS login below.
        signIn("13800000013")
        signOut()
        val known = loginScreen()
        // The token login is expected to end with the 登录失败！ toast.
        known.doLoginWithToken("YmFk")
        idleUntil { ShadowToast.getTextOfLatestToast() == "登录失败！" }
        // The failed try is not shown again, and the next login lands once.
        ShadowToast.reset()
        smsLogin(known, "13800000013")
        idleUntil { known.isFinishing }
        // After the reset, no toast is shown at all. The second startedActivity call returning
        // null shows that MainActivity was started only once.
        assertEquals(0, ShadowToast.shownToastCount())
        assertEquals(MainActivity::class.java.name, startedActivity(known))
        assertNull(startedActivity(known))
        assertEquals("13800000013", UserCenter.user()!!.account)
    }

    /**
     * Marks the SIM as ready and sets its line number; test 276 expects this number to become the
     * account.
     */
    private fun simWithNumber(number: String) {
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        telephony.setSimState(TelephonyManager.SIM_STATE_READY)
        telephony.setLine1Number(number)
    }

    @Test
    fun oneKeyLoginAsksForPermissionsThenLogsInWithTheToken() {
        simWithNumber("13900000014")
        val login = loginScreen()
        login.findViewById<Button>(R.id.oneKeyLogin).performClick()
        // The permission screen is started from the application, so it is read from the
        // application's shadow and not from the login screen's.
        val request = shadowOf(app).nextStartedActivity
        assertEquals(PermissionUtils.PermissionActivity::class.java.name, request.component!!.className)
        // The activity is built from the captured intent, and the shadow records the permissions
        // it then requests.
        val asking = Robolectric.buildActivity(PermissionUtils.PermissionActivity::class.java, request).setup().get()
        val asked = shadowOf(asking).lastRequestedPermission
        assertEquals(
            listOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS),
            asked.requestedPermissions.toList()
        )
        // The permissions are granted on the shadow application first. The result is then reported
        // with IntArray(4), all zeros, which is PERMISSION_GRANTED for each of the four.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(4))
        idleUntil { login.isFinishing }
        assertEquals(RegisterInfoActivity::class.java.name, startedActivity(login))
        assertEquals("13900000014", UserCenter.user()!!.account)
    }

    @Test
    fun oneKeyLoginStopsWhenPermissionIsDenied() {
        simWithNumber("13900000015")
        val login = loginScreen()
        login.findViewById<Button>(R.id.oneKeyLogin).performClick()
        val asking = Robolectric.buildActivity(PermissionUtils.PermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val asked = shadowOf(asking).lastRequestedPermission
        // IntArray(4) { -1 } reports PERMISSION_DENIED for all four. idleFor(100) gives any login
        // time to run, and none must follow.
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(4) { -1 })
        idleFor(100)
        assertFalse(login.isFinishing)
        assertNull(UserCenter.user())
    }

    @Test
    fun weChatLoginWithoutTheAppAndWithItsAnswer() {
        // The controller is kept instead of the activity, so that the test can pause and resume
        // the login screen around the WeChat answer.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        login.get().findViewById<Button>(R.id.wxButton).performClick()
        // The WeChat button shows the not-installed toast here instead of sending a request.
        assertEquals("您还没有安装微信App～", ShadowToast.getTextOfLatestToast())

        // WeChat's answer to the authorisation request, as WeChat sends it.
        val extras = Bundle()
        // toBundle writes the response, with its code and errCode 0, into the extras that
        // WXEntryActivity reads.
        SendAuth.Resp().apply { code = "wx-code-16"; errCode = 0 }.toBundle(extras)
        val content = "weixin://sendresp?appid=YOUR_WX_APP_ID"
        val answer = Intent(app, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x27000D00)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"))
        // The login screen is paused while WXEntryActivity handles the answer. That screen
        // finishes at once and leaves the code in LoginActivity.loginWXCode. Resuming the login
        // screen then completes the login and clears the field to "".
        login.pause()
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup().get()
        assertTrue(entry.isFinishing)
        assertEquals("wx-code-16", LoginActivity.loginWXCode)
        login.resume()
        idleUntil { login.get().isFinishing }
        assertEquals("", LoginActivity.loginWXCode)
        // The backend forms the account as "wx:" followed by the code.
        assertEquals("wx:wx-code-16", UserCenter.user()!!.account)
    }

    /**
     * Sets the English and Chinese name fields of the registration screen.
     */
    private fun fill(screen: RegisterInfoActivity, en: String, cn: String) {
        screen.findViewById<EditText>(R.id.enTextField).setText(en)
        screen.findViewById<EditText>(R.id.cnTextField).setText(cn)
    }

    @Test
    fun registrationRefusesMissingFieldsThenReachesMain() {
        val user = signIn("13800000017")
        // Blanking both names makes the registration screen start with empty name fields.
        UserCenter.updateUser(user.apply { enName = ""; name = "" })
        val screen = Robolectric.buildActivity(RegisterInfoActivity::class.java).setup().get()
        val commit = screen.findViewById<Button>(R.id.commitButton)
        commit.performClick()
        // The checks come in a fixed order: picture, then gender, then English name, then Chinese
        // name. Each commit below fixes one and expects the next toast.
        assertEquals("请选择您的图像～", ShadowToast.getTextOfLatestToast())

        // An image is copied into the public Pictures folder, so that choosing item 0 of the
        // picture dialog finds a file to use.
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        File("src/main/res/mipmap-xhdpi/nv_icon.png").copyTo(File(pictures, "me.png"), true)
        screen.findViewById<android.view.View>(R.id.avatarImageView).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        commit.performClick()
        assertEquals("请选择您的性别～", ShadowToast.getTextOfLatestToast())
        screen.findViewById<TextView>(R.id.female).performClick()
        commit.performClick()
        assertEquals("请填写您的英文名～", ShadowToast.getTextOfLatestToast())
        fill(screen, "Lily", "")
        commit.performClick()
        assertEquals("请填写您的中文名～", ShadowToast.getTextOfLatestToast())
        fill(screen, "Lily", "莉莉")
        commit.performClick()
        idleUntil { screen.isFinishing }
        assertEquals(MainActivity::class.java.name, startedActivity(screen))
        val saved = UserCenter.user()!!
        // Choosing female stores gender "1". When no tip is typed, the default tip 做个英语小达人 is
        // saved.
        assertEquals(listOf("Lily", "莉莉", "1", "做个英语小达人"), listOf(saved.enName, saved.name, saved.gender, saved.userTip))
        // The saved avatar is an http URL, not a path on the device.
        assertTrue(saved.avatar.startsWith("http://"))
    }

    @Test
    fun profileEditIsFilledFromTheUserAndBroadcastsTheChange() {
        signIn("13800000018", "Tom")
        var broadcast: String? = null
        var broadcasts = 0
        // The receiver keeps the "data" of the last CART_BROADCAST and counts how many arrived.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcast = intent.getStringExtra("data")
                broadcasts++
            }
        }, IntentFilter("android.intent.action.CART_BROADCAST"))
        // With isEdit set, the screen is filled from the current user. The female option having a
        // background shows the stored gender.
        val edit = Intent(app, RegisterInfoActivity::class.java).putExtra("isEdit", true)
        val screen = Robolectric.buildActivity(RegisterInfoActivity::class.java, edit).setup().get()
        assertEquals("Tom", screen.findViewById<EditText>(R.id.enTextField).text.toString())
        assertNotNull(screen.findViewById<TextView>(R.id.female).background)
        screen.findViewById<EditText>(R.id.tipTextField).setText("I like English")
        val user = UserCenter.user()!!
        // With a user id the backend does not know, the submit fails. The HUD shows the failure
        // text and then hides.
        UserCenter.updateUser(UserInfo().apply { userId = "nobody" })
        screen.findViewById<Button>(R.id.commitButton).performClick()
        idleUntil { latestDialogTexts().contains("✗ 提交失败！") }
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        // Sent again, the earlier failure is not taken for this answer.
        UserCenter.updateUser(user)
        screen.findViewById<Button>(R.id.commitButton).performClick()
        // Right after the second click, the dialog must not show the earlier failure text.
        assertFalse(latestDialogTexts().contains("✗ 提交失败！"))
        idleUntil { screen.isFinishing }
        assertEquals("userRefreshed", broadcast)
        // Only one broadcast arrives, so the failed submit sent none.
        assertEquals(1, broadcasts)
        assertEquals("1", UserCenter.user()!!.gender)
        assertEquals("I like English", UserCenter.user()!!.userTip)
        // In edit mode the screen just finishes, without starting another screen.
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
