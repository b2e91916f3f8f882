/*
 * Drives the "Mine" tab of MainActivity: its profile and figures, redrawing them after an edit,
 * the feedback screen, the entries of the other grid, and the record screens that are empty for a
 * new user. mineTab builds MainActivity and returns it with the MineFragment's view. tap clicks a
 * grid cell through a view taken from the adapter, and opened reads the next intent the activity
 * started. Follows and learning time are set up by calling NetworkService directly before the tab
 * is built, so the tab loads them from the backend.
 */
package com.belrotix.inenglish.ui.mine

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belrotix.inenglish.MainActivity
import com.belrotix.inenglish.R
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.idleUntil
import com.belrotix.inenglish.model.UserInfo
import com.belrotix.inenglish.network.NetworkService
import com.belrotix.inenglish.signIn
import com.belrotix.inenglish.startBackend
import com.belrotix.inenglish.latestDialogTexts
import com.belrotix.inenglish.texts
import com.belrotix.inenglish.ui.feedback.FeedbackActivity
import com.belrotix.inenglish.ui.login.RegisterInfoActivity
import com.belrotix.inenglish.ui.privicay.PrivicyActivity
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {

    private fun mineTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Takes the first fragment that is a MineFragment; requireView throws if its view has not
        // been created.
        return main to main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
    }

    /**
     * performItemClick needs a cell view, so the adapter builds a new one for the position, and
     * the position is also passed as the item id.
     */
    private fun GridView.tap(position: Int) = performItemClick(adapter.getView(position, null, this), position, position.toLong())

    /**
     * Each call removes one intent from the shadow's queue. The type is not nullable, so a missing
     * intent fails the test here.
     */
    private fun opened(main: MainActivity): Intent = shadowOf(main).nextStartedActivity

    @Test
    fun profileShowsTheUserAndTheirFiguresAndIsRedrawnWhenRefreshed() {
        // The fan signs in first and Gina second, so Gina is the current user when the tab is
        // built.
        val fan = signIn("13800000050")
        val user = signIn("13800000051", "Gina")
        runBlocking {
            // The fan follows Gina, and Gina's learning time is set to 5400.
            NetworkService.userService.followUser("""{"followedUserId":"${user.userId}","userId":"${fan.userId}"}""".toRequestBody())
            NetworkService.userService.updateStatisticsInfo("""{"userId":"${user.userId}","learnTime":5400}""".toRequestBody())
        }
        val (main, mine) = mineTab()
        // The figures load in the background, so the test waits for the follower count before
        // reading the other labels.
        idleUntil { mine.findViewById<TextView>(R.id.followersLabel).text.toString() == "1" }
        // 5400 shows as "1.50": 5400 / 3600 = 1.5, written with two decimals.
        assertEquals("1.50", mine.findViewById<TextView>(R.id.learnLabel).text.toString())
        assertEquals("0", mine.findViewById<TextView>(R.id.wordsLabel).text.toString())
        assertEquals("Gina", mine.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals("女", mine.findViewById<TextView>(R.id.genderLabel).text.toString())

        mine.findViewById<View>(R.id.editProfileView).performClick()
        val edit = opened(main)
        assertEquals(RegisterInfoActivity::class.java.name, edit.component!!.className)
        // The profile entry opens RegisterInfoActivity in edit mode.
        assertTrue(edit.getBooleanExtra("isEdit", false))
        val screen = Robolectric.buildActivity(RegisterInfoActivity::class.java, edit).setup().get()
        screen.findViewById<EditText>(R.id.enTextField).setText("Gigi")
        screen.findViewById<TextView>(R.id.male).performClick()
        screen.findViewById<Button>(R.id.commitButton).performClick()
        // After the commit the open tab redraws the name and gender by itself, while the learning
        // figure and follower count stay as they were.
        idleUntil { mine.findViewById<TextView>(R.id.userName).text.toString() == "Gigi" }
        assertEquals("男", mine.findViewById<TextView>(R.id.genderLabel).text.toString())
        assertEquals(listOf("1.50", "1"), listOf(mine.findViewById<TextView>(R.id.learnLabel).text.toString(), mine.findViewById<TextView>(R.id.followersLabel).text.toString()))
    }

    /**
     * Builds a feedback screen, types the text, presses commit and returns the screen, so that the
     * caller can check whether it finished.
     */
    private fun feedback(text: String): FeedbackActivity {
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.editText).setText(text)
        screen.findViewById<Button>(R.id.commitButton).performClick()
        return screen
    }

    @Test
    fun feedbackRefusesEmptyTextIsKeptAndReportsAFailedSend() {
        val user = signIn("13800000052")
        val (main, mine) = mineTab()
        // Cell 0 of the other grid opens the feedback screen.
        mine.findViewById<GridView>(R.id.otherGridView).tap(0)
        assertEquals(FeedbackActivity::class.java.name, opened(main).component!!.className)
        feedback("")
        assertEquals("请填写您的反馈信息", ShadowToast.getTextOfLatestToast())
        val sent = feedback("More songs, please")
        idleUntil { sent.isFinishing }
        // The backend keeps each feedback as a pair, and its second value is the text that was
        // sent.
        assertEquals("More songs, please", startBackend().feedbacks.last().second)

        // With a user id the backend does not know, sending fails and the screen stays open.
        UserCenter.updateUser(UserInfo().apply { userId = "nobody" })
        val failed = feedback("Hello?")
        idleUntil { latestDialogTexts().contains("✗ 提交失败！") }
        idleUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertTrue(!failed.isFinishing)
        // Sent again from the same screen, the earlier failure is not taken for this answer.
        UserCenter.updateUser(user)
        failed.findViewById<Button>(R.id.commitButton).performClick()
        // Right after the second click, the dialog must not show the earlier failure text.
        assertFalse(latestDialogTexts().contains("✗ 提交失败！"))
        idleUntil { failed.isFinishing }
    }

    @Test
    fun contactPrivacyAndShareOpenFromTheOtherGrid() {
        signIn("13800000053")
        val (main, mine) = mineTab()
        val others = mine.findViewById<GridView>(R.id.otherGridView)
        // Cells 1, 2 and 3 of the other grid open the contact screen, the privacy page and the
        // share chooser.
        others.tap(1)
        val contact = Robolectric.buildActivity(ContactUSActivity::class.java, opened(main)).setup().get()
        // The contact screen's texts include 客服邮箱, and its back icon finishes it.
        assertTrue(contact.texts().any { it.contains("客服邮箱") })
        contact.findViewById<ImageView>(R.id.back_item).performClick()
        assertTrue(contact.isFinishing)

        others.tap(2)
        val privacy = Robolectric.buildActivity(PrivicyActivity::class.java, opened(main)).setup().get()
        // The privacy page loads its URL into the WebView, which the shadow records as the last
        // loaded URL.
        assertEquals("http://app.example/index/appUserPrivacy/", shadowOf(privacy.findViewById<WebView>(R.id.content_View)).lastLoadedUrl)

        others.tap(3)
        val chooser = opened(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps a share intent whose text is the app's share link.
        assertEquals("http://app.example/index/appShare", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun recordScreensShowTheirEmptyToastAndGoBack() {
        signIn("13800000054")
        val (main, mine) = mineTab()
        val grid = mine.findViewById<GridView>(R.id.mineGridView)
        // Cells 0, 2 and 3 of the mine grid, each paired with the toast its screen shows when the
        // list is empty.
        val screens = mapOf(0 to "您暂时没有学习记录～", 2 to "您暂时没有关注记录～", 3 to "您暂时没有收藏记录～")
        for ((position, toast) in screens) {
            grid.tap(position)
            val intent = opened(main)
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
            val screen = Robolectric.buildActivity(type, intent).setup().get()
            // The user was just created, so each record screen shows its empty-list toast once it
            // is set up.
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            screen.findViewById<ImageView>(R.id.back_item).performClick()
            assertTrue(screen.isFinishing)
        }
    }
}
