/*
 * Runs the moments feature under Robolectric: posting through AddMonetActivity, the feed in
 * MainActivity with likes, follows, sharing and opening, paging and pull-to-refresh, the detail
 * screen with comments and likes, recreating the screen, and MyMomentsActivity. feed finds the
 * MomentsFragment's list, openFeed waits for its first page, total asks the backend for the number
 * of moments, and post publishes a moment and waits for the post screen to finish. Moments posted
 * earlier in a test sit at the top of the feed. Opening a row leaves its moment in
 * TextBookManager.momentInfo, which openedMoment reads back.
 */
package com.belrotix.inenglish.ui.moments

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrotix.inenglish.MainActivity
import com.belrotix.inenglish.R
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.idleFor
import com.belrotix.inenglish.idleUntil
import com.belrotix.inenglish.row
import com.belrotix.inenglish.texts
import com.belrotix.inenglish.model.MomentInfo
import com.belrotix.inenglish.network.NetworkService
import com.belrotix.inenglish.signIn
import com.belrotix.inenglish.ui.home.HomeFragment
import com.belrotix.inenglish.ui.mine.MineFragment
import com.belrotix.inenglish.ui.textbooks.TextBooksFragment
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.thuongnh.zprogresshud.ZProgressHUD
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MomentsTest {

    /**
     * Takes the RecyclerView of the first MomentsFragment that MainActivity holds.
     */
    private fun feed(main: MainActivity): RecyclerView =
        main.supportFragmentManager.fragments.first { it is MomentsFragment }.requireView().findViewById(R.id.recyclerView)

    /**
     * MainActivity with its feed's first page shown.
     */
    private fun openFeed(): Pair<MainActivity, RecyclerView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = feed(main)
        // A page holds at most 50 moments, so the first page is loaded when the row count reaches
        // the smaller of the total and 50.
        idleUntil { (list.adapter?.itemCount ?: 0) == minOf(total(), 50) }
        return main to list
    }

    /**
     * Requests one moment per page only to read totalCount, with an empty userId.
     */
    private fun total(): Int = runBlocking {
        NetworkService.momentService.fetchMoments("""{"userId":"","page":"1","pageSize":"1"}""".toRequestBody()).totalCount
    }

    /**
     * Posts a moment through AddMonetActivity, picking the newest video on the device.
     */
    private fun post(title: String): AddMonetActivity {
        // A png is copied as clip.mp4 into the public Movies folder, so that there is a file there
        // for the picker to choose.
        val movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).apply { mkdirs() }
        File("src/main/res/mipmap-xhdpi/dongtai.png").copyTo(File(movies, "clip.mp4"), true)
        val screen = Robolectric.buildActivity(AddMonetActivity::class.java).setup().get()
        screen.findViewById<RelativeLayout>(R.id.cameraView).performClick()
        // Item 0 of the camera dialog picks from the device.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val preview = screen.findViewById<ImageView>(R.id.imageView)
        // The test waits for the preview image before it types the title and commits.
        idleUntil { preview.drawable != null }
        screen.findViewById<EditText>(R.id.editText).setText(title)
        screen.findViewById<TextView>(R.id.commitButton).performClick()
        // The screen finishes once the post has gone through.
        idleUntil { screen.isFinishing }
        return screen
    }

    /**
     * Casts the latest dialog to ZProgressHUD, so it throws if another kind of dialog is the
     * latest one, and collects the texts of its window.
     */
    private fun hudText() = (ShadowDialog.getLatestDialog() as ZProgressHUD).window!!.decorView.let { texts(it) }

    @Test
    fun postingRefusesAnEmptyTitleAndPutsTheMomentOnTopOfTheFeed() {
        signIn("13800000040", "Anna")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.supportFragmentManager.fragments.first { it is MomentsFragment }.requireView().findViewById<TextView>(R.id.addMoment).performClick()
        assertEquals(AddMonetActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A second post screen with no title shows the title toast on commit.
        val empty = Robolectric.buildActivity(AddMonetActivity::class.java).setup().get()
        empty.findViewById<TextView>(R.id.commitButton).performClick()
        assertEquals("请输入标题～", ShadowToast.getTextOfLatestToast())

        post("My first song")
        assertTrue(hudText().contains("✓ 发布成功～"))
        // The new moment is at row 0, with the poster's name.
        val row = feed(main).row(0)
        assertEquals("My first song", row.findViewById<TextView>(R.id.titleLabel).text.toString())
        assertEquals("Anna", row.findViewById<TextView>(R.id.userName).text.toString())
        // The backend's own list of the user's moments has the new one first, with its content
        // stored under a name ending in video.mp4.
        val mine = runBlocking { NetworkService.momentService.fetchMyMoments("""{"userId":"${UserCenter.userId()}","page":"1","pageSize":"9"}""".toRequestBody()) }
        assertEquals("My first song", mine.data!!.first().momentTitle)
        assertTrue(mine.data!!.first().momentContents.first().contentUrl.endsWith("video.mp4"))
    }

    @Test
    fun feedShowsOthersMomentsToLikeFollowShareAndOpen() {
        signIn("13800000041", "Ben")
        // Ben posts and then Cara does, so Cara is the current user and her moment is at the top.
        post("Ben sings")
        val ben = UserCenter.userId()
        signIn("13800000042", "Cara")
        post("Cara reads")
        val (main, list) = openFeed()
        val own = list.row(0)
        assertEquals("Cara reads", own.findViewById<TextView>(R.id.titleLabel).text.toString())
        // The follow button is hidden on the user's own moment.
        assertEquals(View.GONE, own.findViewById<TextView>(R.id.followButton).visibility)
        var others = list.row(1)
        assertEquals("Ben", others.findViewById<TextView>(R.id.userName).text.toString())
        // The share and comment views each show a label and a count, read in that order.
        assertEquals(listOf("分享", "0", "评论", "0"), texts(others.findViewById(R.id.shareView)) + texts(others.findViewById(R.id.commentView)))

        others.findViewById<View>(R.id.likeView).performClick()
        // The row is fetched again after the click before its count is read.
        others = list.row(1)
        assertEquals("1", others.findViewById<TextView>(R.id.likeCountLabel).text.toString())
        idleFor(100)
        // After idling, the backend's liked list for Cara holds exactly this moment's id.
        val liked = runBlocking { NetworkService.momentService.fetchLikedMoment("""{"userId":"${UserCenter.userId()}"}""".toRequestBody()).data!! }
        val moment = openedMoment(list, 1)
        assertEquals(listOf(moment.momentId), liked)

        list.row(1).findViewById<TextView>(R.id.followButton).performClick()
        idleUntil { hudText().contains("✓ 关注成功～") }
        assertEquals(View.GONE, list.row(1).findViewById<TextView>(R.id.followButton).visibility)
        // Following from the feed raises Ben's follower count in the backend to 1.
        val stats = runBlocking { NetworkService.userService.getStatisticsInfo("""{"userId":"$ben"}""".toRequestBody()).data!! }
        assertEquals(1, stats.followersCount)

        list.row(1).findViewById<View>(R.id.shareView).performClick()
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Ben sings", share.getStringExtra(Intent.EXTRA_SUBJECT))
        // The shared text is the base URL followed by index/momentShare?momentId= and the moment's
        // id; the subject is the title.
        assertEquals(NetworkService.baseURL() + "index/momentShare?momentId=" + moment.momentId, share.getStringExtra(Intent.EXTRA_TEXT))

        list.row(1).performClick()
        assertEquals(MomentDetailActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // Opening a row starts MomentDetailActivity and leaves that row's moment in
        // TextBookManager.momentInfo.
        assertEquals(moment.momentId, TextBookManager.momentInfo!!.momentId)

        // Once a new moment is put on top, the rows below still open their own moment.
        post("Cara sings")
        // With the new moment at row 0, Ben's moment has moved from row 1 to row 2.
        assertEquals(moment.momentId, openedMoment(list, 2).momentId)
    }

    /**
     * Clicks the row and returns the moment that the click left in TextBookManager.momentInfo.
     */
    private fun openedMoment(list: RecyclerView, position: Int): MomentInfo {
        list.row(position).performClick()
        return TextBookManager.momentInfo!!
    }

    @Test
    fun feedRefreshesFromTheFirstPageAndLoadsMoreAtTheEnd() {
        val user = signIn("13800000043", "Dan")
        runBlocking {
            // Posts 51 moments titled "Day 0" to "Day 50" straight to the backend, each with
            // 4-byte cover and video parts, so that more than one page exists.
            repeat(51) {
                val parts = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userId", user.userId)
                    .addFormDataPart("momentTitle", "Day $it").addFormDataPart("momentType", "0")
                    .addFormDataPart("cover", "cover.jpg", ByteArray(4).toRequestBody())
                    .addFormDataPart("video", "video.mp4", ByteArray(4).toRequestBody()).build().parts
                NetworkService.momentService.createMoments(parts)
            }
        }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = feed(main)
        idleUntil { list.adapter?.itemCount == 50 }

        val fragment = main.supportFragmentManager.fragments.first { it is MomentsFragment }
        val swipe = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // The refresh listener is read from SwipeRefreshLayout's private field mListener and
        // called directly, which is what a pull gesture calls.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
        (listener as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idleFor(1100)
        idleUntil { list.adapter?.itemCount == 50 && !swipe.isRefreshing }
        // After a refresh the list holds the first page again, newest first, so row 0 is "Day 50".
        assertEquals("Day 50", list.row(0).findViewById<TextView>(R.id.titleLabel).text.toString())
        // Asking for row 49, the last row of the first page, leads to the next page being loaded.
        list.row(49)
        idleFor(1100)
        // Still at the end while the next page loads; then time for a repeated request to come back.
        list.row(49)
        // Two pages hold at most 100 moments, so the list grows to the smaller of the total and
        // 100.
        idleUntil { list.adapter?.itemCount == minOf(total(), 100) }
        // Idles and also sleeps on the real clock, so that an answer to a repeated page request
        // has time to arrive.
        repeat(30) { idleFor(100); Thread.sleep(20) }
        // Every row opens a different moment, so no page was added twice.
        assertEquals(minOf(total(), 100), (0 until list.adapter!!.itemCount).map { openedMoment(list, it).momentId }.toSet().size)
        assertEquals(minOf(total(), 100), list.adapter!!.itemCount)
    }

    @Test
    fun momentPageShowsTheVideoAndTakesCommentsAndLikes() {
        signIn("13800000044", "Eva")
        post("Eva dances")
        val (main, list) = openFeed()
        // The comment view of a row opens MomentDetailActivity.
        list.row(0).findViewById<View>(R.id.commentView).performClick()
        val detail = Robolectric.buildActivity(MomentDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("Eva dances", detail.findViewById<TextView>(R.id.momentTitleLabel).text.toString())
        val player = detail.findViewById<StandardGSYVideoPlayer>(R.id.videoView)
        assertEquals(TextBookManager.momentInfo!!.momentContents.first().contentUrl, player.url)
        // The player is given the moment's first content URL and is playing once the screen is set
        // up.
        assertTrue(player.isInPlayingState)
        idleUntil { detail.findViewById<TextView>(R.id.commentCountLabel).text.toString() == "共有0条评论" }

        detail.findViewById<TextView>(R.id.detail_page_do_comment).performClick()
        var sheet = ShadowDialog.getLatestDialog()
        // A comment of spaces only is refused with the empty-comment toast.
        sheet.findViewById<EditText>(R.id.dialog_comment_et).setText("   ")
        sheet.findViewById<Button>(R.id.dialog_comment_bt).performClick()
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        for (comment in listOf("Nice!", "Well done")) {
            detail.findViewById<TextView>(R.id.detail_page_do_comment).performClick()
            sheet = ShadowDialog.getLatestDialog()
            sheet.findViewById<EditText>(R.id.dialog_comment_et).setText(comment)
            val send = sheet.findViewById<Button>(R.id.dialog_comment_bt)
            // The send button has the plain #FFB568 colour as its background and no tint list on
            // top of it.
            assertEquals(Color.parseColor("#FFB568"), (send.background as ColorDrawable).color)
            assertNull(ViewCompat.getBackgroundTintList(send))
            send.performClick()
            // Sending closes the comment sheet at once.
            assertFalse(sheet.isShowing)
            // The test waits for the success toast while the detail screen stays open.
            idleUntil { ShadowToast.getTextOfLatestToast() == "评论成功～" && !detail.isFinishing }
            // Each comment's answer is reported once, and an earlier answer is not reported again.
            assertEquals(1, ShadowToast.shownToastCount())
            ShadowToast.reset()
        }
        // After both comments the count reads 2, the newest comment is the first row, and the feed
        // row shows the same count.
        assertEquals("共有2条评论", detail.findViewById<TextView>(R.id.commentCountLabel).text.toString())
        val comments = detail.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals("Well done", comments.row(0).findViewById<TextView>(R.id.contentLabel).text.toString())
        assertEquals("2", list.row(0).findViewById<TextView>(R.id.commentCountLabel).text.toString())

        detail.findViewById<ImageView>(R.id.likeIcon).performClick()
        idleFor(100)
        // Liking in the detail screen updates both the detail and the feed row to 1.
        assertEquals("1", detail.findViewById<TextView>(R.id.likeCountLabel).text.toString())
        assertEquals("1", list.row(0).findViewById<TextView>(R.id.likeCountLabel).text.toString())
    }

    @Test
    fun tabsComeBackWhenTheScreenIsRecreated() {
        signIn("13800000046", "Gus")
        post("Gus draws")
        // The controller is kept so that the screen can be recreated.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idleUntil { (feed(controller.get()).adapter?.itemCount ?: 0) > 0 }
        // recreate rebuilds MainActivity, and the test looks the feed up again on the new
        // activity.
        controller.recreate()
        val main = controller.get()
        val list = feed(main)
        idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        val books = home.childFragmentManager.fragments.first { it is TextBooksFragment }.requireView().findViewById<GridView>(R.id.gridView)
        // The textbooks grid inside the home tab's child fragment is loaded before the broadcasts
        // are sent.
        idleUntil { books.adapter.count == 1 }
        // Only the tabs on screen take the broadcasts.
        TextBookManager.momentInfo = openedMoment(list, 0)
        // Both broadcast kinds are sent. The test only passes if handling them throws nothing and
        // the Mine tab still shows the user afterwards.
        for (data in listOf("refresh", "userRefreshed")) {
            LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("android.intent.action.CART_BROADCAST").putExtra("data", data))
            idleFor(10)
        }
        val mine = main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
        assertEquals("Gus", mine.findViewById<TextView>(R.id.userName).text.toString())
    }

    @Test
    fun myMomentsHoldOnlyTheUsersOwn() {
        signIn("13800000045", "Finn")
        post("Finn's song")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val mineFragment = main.supportFragmentManager.fragments.first { it is MineFragment }
        val grid = mineFragment.requireView().findViewById<GridView>(R.id.mineGridView)
        // Cell 1 of the mine grid opens MyMomentsActivity.
        grid.performItemClick(grid.adapter.getView(1, null, grid), 1, 1)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(MyMomentsActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(MyMomentsActivity::class.java, intent).setup()
        // The user has posted exactly one moment, so the page shows one row.
        idleUntil { controller.get().supportFragmentManager.fragments.first { it is MomentsFragment }.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.itemCount == 1 }
        // Recreated, the page is still the user's own.
        val screen = controller.recreate().get()
        val fragment = screen.supportFragmentManager.fragments.first { it is MomentsFragment }.requireView()
        // After recreation the title is still 我的动态, and the one row is the user's own moment.
        assertEquals("我的动态", fragment.findViewById<TextView>(R.id.titleLabel).text.toString())
        val list = fragment.findViewById<RecyclerView>(R.id.recyclerView)
        idleUntil { list.adapter?.itemCount == 1 }
        assertEquals("Finn's song", list.row(0).findViewById<TextView>(R.id.titleLabel).text.toString())
        // The back icon finishes the screen.
        fragment.findViewById<ImageView>(R.id.back_item).performClick()
        assertTrue(screen.isFinishing)
    }
}
