/*
 * Robolectric tests walk through the textbook screens on a 360×640dp screen: the home tab's book
 * grid, the unit list that downloads a unit and then opens it, a download that fails, and the
 * page, words and sentences screens of an opened unit. Every test signs in first through setUp.
 * The screen tests call openUnit before building their activity, because openUnit is what opens a
 * fetched book and then one of its units in TextBookManager. The unit's files come from a seeded
 * folder under stubs/seed/units rather than from a download.
 */
package com.belrotix.inenglish.ui.textbooks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.belrotix.inenglish.MainActivity
import com.belrotix.inenglish.R
import com.belrotix.inenglish.common.LRCParser
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.common.SpeechService
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.idleFor
import com.belrotix.inenglish.idleUntil
import com.belrotix.inenglish.row
import com.belrotix.inenglish.lastSpoken
import com.belrotix.inenglish.model.TextBooksInfo
import com.belrotix.inenglish.network.NetworkService
import com.belrotix.inenglish.playable
import com.belrotix.inenglish.signIn
import com.belrotix.inenglish.soulplanet.view.SoulPlanetsView
import com.belrotix.inenglish.ui.home.HomeFragment
import com.belrotix.inenglish.speechPlayer
import com.github.ybq.android.spinkit.SpinKitView
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TextBooksTest {

    @Before
    fun setUp() {
        // Every test in this file signs in with this number, except the page test, which then
        // signs in a second one.
        signIn("13800000030")
    }

    /**
     * Stops the clip and SpeechService's poll that the test started, so that no tick reaches later tests.
     */
    @After
    fun stopPlayback() = SpeechService.finish()

    /**
     * runBlocking holds the test thread until the suspend call returns. The request asks for
     * bookType "1" and keeps the first book; `!!` throws if data is null, and first() throws if
     * the list is empty.
     */
    private fun fetchBook(): TextBooksInfo = runBlocking {
        NetworkService.bookService.fetchTextBooks("""{"bookType":"1"}""".toRequestBody()).data!!.first()
    }

    /**
     * Opens a unit as TextBookUnitsActivity does once it is on the device.
     */
    private fun openUnit(index: Int = 0) {
        // The folder number is one more than the index: index 0 gives pep3a-u1 and index 1 gives
        // pep3a-u2.
        val unitDir = File("stubs/seed/units/pep3a-u${index + 1}")
        // The book must be opened first, or `textBook!!` on the next line throws. The unit is
        // loaded from the folder, and only then opened as the current unit.
        TextBookManager.open(fetchBook())
        TextBookManager.textBook!!.units[index].loadAt(unitDir.path)
        TextBookManager.open(TextBookManager.textBook!!.units[index])
        playable(unitDir)
    }

    @Test
    fun homeTabListsTheBooksOfItsTypeAndOpensOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val books = home.childFragmentManager.fragments.first { it is TextBooksFragment }.requireView()
        val grid = books.findViewById<GridView>(R.id.gridView)
        // The assertions below need the grid to hold its one book; once it does, the loading
        // spinner is expected to be gone.
        idleUntil { grid.adapter.count == 1 }
        assertEquals(View.GONE, books.findViewById<SpinKitView>(R.id.progressBar).visibility)
        // Passing a null convertView makes the adapter inflate a fresh cell to read and click.
        val cell = grid.adapter.getView(0, null, grid)
        assertEquals("三年级上册", cell.findViewById<TextView>(R.id.textView).text.toString())
        grid.performItemClick(cell, 0, 0)
        // Robolectric records the started intent instead of launching it, so only the target class
        // is checked.
        assertEquals(TextBookUnitsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Clicking the cell also opened the book in TextBookManager, and that book has two units.
        assertEquals(2, TextBookManager.textBook!!.units.size)
    }

    @Test
    fun unitIsDownloadedThenOpensAndIsFoundAgain() {
        // The book is opened before the screen is built, so the screen shows this book's name and
        // units.
        TextBookManager.open(fetchBook())
        val screen = Robolectric.buildActivity(TextBookUnitsActivity::class.java).setup().get()
        assertEquals("三年级上册", screen.findViewById<TextView>(R.id.bookName).text.toString())
        val units = screen.findViewById<RecyclerView>(R.id.unitRecycleView)
        // A unit that is not on the device shows "下载". Once it is downloaded and valid, the label
        // changes to "学习".
        assertEquals("下载", units.row(0).findViewById<TextView>(R.id.unitState).text.toString())
        units.row(0).performClick()
        val unit = TextBookManager.textBook!!.units[0]
        idleUntil { unit.isValide() }
        assertFalse(unit.isDownloading())
        assertEquals(2, unit.pages.size)
        assertEquals("学习", units.row(0).findViewById<TextView>(R.id.unitState).text.toString())

        // The second click on the now valid unit starts the page screen and makes this unit the
        // current one, instead of downloading again.
        units.row(0).performClick()
        assertEquals(TextBookPageActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(unit, TextBookManager.textBookUnit)
        // The unit's timed lines are loaded, so the line at 00:06.00 can be looked up.
        assertEquals("Goodbye!", LRCParser.itemForKey("00:06.00")!!.en)

        // Opening a freshly fetched book again still finds unit 0 valid, so the download stays on
        // the device. Unit 1 was never downloaded, so it is not valid.
        TextBookManager.open(fetchBook())
        assertTrue(TextBookManager.textBook!!.units[0].isValide())
        assertFalse(TextBookManager.textBook!!.units[1].isValide())
    }

    @Test
    fun failedDownloadIsReportedAndCanBeTriedAgain() {
        // The first unit's contentUrl is reused with pep3a-u1 changed to pep3a-u9, giving an
        // address that the test expects to have no content behind it.
        val missing = fetchBook().units[0].contentUrl.replace("pep3a-u1", "pep3a-u9")
        val book = Gson().fromJson("""{"name":"Lost","units":[{"name":"Unit 9","contentUrl":"$missing"}]}""", TextBooksInfo::class.java)
        TextBookManager.open(book)
        val screen = Robolectric.buildActivity(TextBookUnitsActivity::class.java).setup().get()
        val units = screen.findViewById<RecyclerView>(R.id.unitRecycleView)
        units.row(0).performClick()
        // After the failure the label goes back to "下载" and the view model holds no download, so
        // clicking the row again starts a new try.
        idleUntil { ShadowToast.getTextOfLatestToast() == "下载失败，请重试～" }
        assertEquals("下载", units.row(0).findViewById<TextView>(R.id.unitState).text.toString())
        assertFalse(screen.viewModel.hasDownload())
    }

    @Test
    fun pageHotAreasPlayTheirClipOrReadAloudAndBackReportsLearningTime() {
        // This second number keeps the learnTime read back at the end apart from the user the
        // other tests sign in.
        signIn("13800000031")
        openUnit()
        var broadcast: String? = null
        // The receiver stores the "data" extra of the local broadcast, which the back button is
        // expected to send as "userRefreshed".
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                broadcast = intent.getStringExtra("data")
            }
        }, IntentFilter("android.intent.action.CART_BROADCAST"))
        // Taken before the screen opens, so the elapsed seconds bound the learning time from
        // above.
        val opened = System.currentTimeMillis()
        val page = Robolectric.buildActivity(TextBookPageActivity::class.java).setup().get()
        idleFor(100)
        // The real sleep makes at least a second of wall-clock time pass; without it the lower
        // bound of 1.0 at the end could fail. For example, a run that takes 1300 ms in all
        // requires a learnTime between 1.0 and 1.3.
        Thread.sleep(1000)
        val content = page.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewPager).getChildAt(0) as android.view.ViewGroup
        // The page holds four children; children 1 and 3 are the hot areas this test clicks.
        assertEquals(4, content.childCount)
        val first = content.getChildAt(1)
        // A clicked area is marked as selected, shows its Chinese line, and starts the unit's clip
        // at 1500 ms.
        first.performClick()
        assertTrue(first.isSelected)
        idleFor(0)
        assertEquals("你好！我是吴一凡。", page.findViewById<TextView>(R.id.textViewCN).text.toString())
        assertTrue(speechPlayer().isPlaying)
        assertEquals(1500, speechPlayer().currentPosition)

        // Clicking another area clears the first one's selection. This area reads "Good morning!"
        // aloud instead of playing the clip.
        content.getChildAt(3).performClick()
        assertFalse(first.isSelected)
        assertEquals("Good morning!", lastSpoken())

        page.findViewById<ImageView>(R.id.words_item).performClick()
        assertEquals(TextBookWordsActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        page.findViewById<ImageView>(R.id.sentence_item).performClick()
        assertEquals(TextBookExpressionsActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        // Back closes the page, and the learning time is then reported. The local user gets a
        // positive learnTime, and the server's value must lie between 1 second and the seconds
        // elapsed since `opened`.
        page.findViewById<ImageView>(R.id.back_item).performClick()
        assertTrue(page.isFinishing)
        idleUntil { broadcast == "userRefreshed" }
        assertTrue(UserCenter.user()!!.statisticsInfo.learnTime.toDouble() > 0)
        val learnt = runBlocking { NetworkService.userService.getStatisticsInfo("""{"userId":"${UserCenter.userId()}"}""".toRequestBody()).data!! }
        assertTrue(learnt.learnTime.toDouble() in 1.0..(System.currentTimeMillis() - opened) / 1000.0)
    }

    @Test
    fun wordsArePlanetsThatPlayAndDictationWalksThroughThem() {
        openUnit()
        val words = Robolectric.buildActivity(TextBookWordsActivity::class.java).setup().get()
        val planets = words.findViewById<SoulPlanetsView>(R.id.soulPlanetView)
        // There is one planet per word: four words, and so four children.
        assertEquals(4, planets.childCount)
        planets.getChildAt(1).performClick()
        idleFor(0)
        assertEquals(View.VISIBLE, words.findViewById<LinearLayout>(R.id.tipView).visibility)
        assertEquals("铅笔", words.findViewById<TextView>(R.id.textViewCN).text.toString())
        assertEquals(2000, speechPlayer().currentPosition)

        // The dictation dialog counts the same four words as the planets.
        words.findViewById<TextView>(R.id.textTingXie).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("共计：4个单词", dialog.findViewById<TextView>(R.id.countLabel).text.toString())
        val start = dialog.findViewById<TextView>(R.id.startView)
        // Start turns the button into "暂停" and begins at word 1; the count is then expected to
        // move on to word 2 by itself.
        start.performClick()
        assertEquals("暂停", start.text.toString())
        val count = dialog.findViewById<TextView>(R.id.currentCountLabel)
        assertEquals("1", count.text.toString())
        idleUntil { count.text.toString() == "2" }
        // A second click pauses: the label goes back to "开始" and the player stops.
        start.performClick()
        assertEquals("开始", start.text.toString())
        assertFalse(speechPlayer().isPlaying)
        dialog.findViewById<TextView>(R.id.doneView).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun sentencesListTheirLinesAndPlayTheirClip() {
        openUnit()
        val screen = Robolectric.buildActivity(TextBookExpressionsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The unit has three sentence rows; the row at index 1 plays the clip from 3200 ms.
        assertEquals(3, list.adapter!!.itemCount)
        val row = list.row(1)
        assertEquals("What's your name?", row.findViewById<TextView>(R.id.textViewEN).text.toString())
        assertEquals("你叫什么名字？", row.findViewById<TextView>(R.id.textViewCN).text.toString())
        row.performClick()
        idleFor(0)
        assertTrue(speechPlayer().isPlaying)
        assertEquals(3200, speechPlayer().currentPosition)

        // After unit 2 is opened, a newly built screen lists that unit's sentences, so its first
        // row differs from unit 1's.
        openUnit(1)
        val second = Robolectric.buildActivity(TextBookExpressionsActivity::class.java).setup().get()
        assertEquals("Good morning!", second.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<TextView>(R.id.textViewEN).text.toString())
    }
}
