package com.belrotix.inenglish.ui.mine

import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.belrotix.inenglish.MainActivity
import com.belrotix.inenglish.R
import com.belrotix.inenglish.idleUntil
import com.belrotix.inenglish.network.NetworkService
import com.belrotix.inenglish.signIn
import com.belrotix.inenglish.startBackend
import com.belrotix.inenglish.ui.feedback.FeedbackActivity
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {

    @Test
    fun profileShowsTheUserAndTheirStatistics() {
        val fan = signIn("13800000050")
        val user = signIn("13800000051", "Gina")
        runBlocking {
            NetworkService.userService.followUser("""{"followedUserId":"${user.userId}","userId":"${fan.userId}"}""".toRequestBody())
            NetworkService.userService.updateStatisticsInfo("""{"userId":"${user.userId}","learnTime":5400}""".toRequestBody())
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        idleUntil { mine.findViewById<TextView>(R.id.followersLabel).text.toString() == "1" }
        assertEquals("1.50", mine.findViewById<TextView>(R.id.learnLabel).text.toString())
        assertEquals("Gina", mine.findViewById<TextView>(R.id.userName).text.toString())
        assertEquals("女", mine.findViewById<TextView>(R.id.genderLabel).text.toString())

        val others = mine.findViewById<GridView>(R.id.otherGridView)
        others.performItemClick(others.adapter.getView(1, null, others), 1, 1)
        assertEquals(ContactUSActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun feedbackRefusesEmptyTextThenIsKept() {
        signIn("13800000052")
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        screen.findViewById<Button>(R.id.commitButton).performClick()
        assertEquals("请填写您的反馈信息", ShadowToast.getTextOfLatestToast())
        screen.findViewById<EditText>(R.id.editText).setText("More songs, please")
        screen.findViewById<Button>(R.id.commitButton).performClick()
        idleUntil { screen.isFinishing }
        assertTrue(startBackend().feedbacks.last().second == "More songs, please")
    }
}
