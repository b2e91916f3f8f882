package com.belrotix.inenglish

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Backend
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.UserInfo
import com.belrotix.inenglish.network.NetworkService
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * One backend stand-in for the whole run; the app's services are pointed at it before first use.
 */
object TestBackend {
    /**
     * Inside lazy, the property is set exactly once, before any service created after
     * startBackend.
     */
    val backend: Backend by lazy { Backend().also { System.setProperty("inenglish.baseUrl", it.start()) } }
}

/**
 * Touches the lazy value. Later calls return the same backend.
 */
fun startBackend() = TestBackend.backend

/**
 * Runs the main looper, letting its clock move on, until the condition holds.
 */
fun idleUntil(timeoutMillis: Long = 10000, condition: () -> Boolean) {
    // The timeout is wall-clock time. With the 20 ms sleep, 10 s allows at most about 500 rounds.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // Checked after each step, so the wait can end on the first round.
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        // Real time lets background threads, such as network calls, make progress.
        Thread.sleep(20)
    }
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Forgets the signed-in user that an earlier test left in UserCenter's memory.
 */
fun signOut() {
    // Reads the private field currentUser by name, so renaming that field breaks this at run time.
    UserCenter::class.java.getDeclaredField("currentUser").apply { isAccessible = true }.set(UserCenter, null)
}

/**
 * Signs a registered user in through the app's own services, as LoginActivity and
 * RegisterInfoActivity would, and saves it.
 */
fun signIn(account: String, enName: String = "Amy" + account.takeLast(2)): UserInfo = runBlocking {
    startBackend()
    // Login supplies the userId that registration needs.
    val login = NetworkService.userService.login("""{"userAccount":"$account"}""".toRequestBody())
    // enName defaults from the account's last two characters. For example, account 138000 gives
    // Amy00.
    val parts = MultipartBody.Builder().setType(MultipartBody.FORM)
        .addFormDataPart("userId", login.data!!.userId).addFormDataPart("userGender", "1")
        .addFormDataPart("userTip", "tip").addFormDataPart("userName", "艾米").addFormDataPart("userEnName", enName)
        .build().parts
    val user = NetworkService.userService.register(parts).data!!
    // Saved so UserCenter.user() is non-null for the activities started next.
    UserCenter.updateUser(user)
    user
}

/**
 * Lays the list out on a 720 x 1280 screen scrolled to the row, and gives that row's view.
 */
fun androidx.recyclerview.widget.RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    // Exact specs let the rows be laid out without a real window.
    measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    layout(0, 0, 720, 1280)
    // Throws when no holder exists for the position after layout.
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/**
 * Walks depth-first in child order. Buttons and edit texts are included, since they are TextViews.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.texts() = texts(window.decorView)

fun latestDialogTexts() = texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView)

/**
 * What TTSService last read aloud; null once its engine is shut down.
 */
fun lastSpoken(): String? {
    val service = com.belrotix.inenglish.common.TTSService.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
    // Reads the private field textToSpeech by name.
    val engine = service.javaClass.getDeclaredField("textToSpeech").apply { isAccessible = true }.get(service)
    return shadowOf(engine as android.speech.tts.TextToSpeech).run { if (isShutdown) null else lastSpokenText }
}

/**
 * The MediaPlayer that SpeechService plays clips with.
 */
fun speechPlayer(): android.media.MediaPlayer {
    // mMediaPlayer is a lazy property. Reading the value of its delegate creates the player if it
    // does not exist yet.
    val delegate = com.belrotix.inenglish.common.SpeechService::class.java.getDeclaredField("mMediaPlayer\$delegate")
        .apply { isAccessible = true }.get(com.belrotix.inenglish.common.SpeechService) as Lazy<*>
    return delegate.value as android.media.MediaPlayer
}

/**
 * Lets Robolectric's MediaPlayer play the audio files of a unit folder.
 */
fun playable(dir: java.io.File) = dir.listFiles()!!.filter { it.extension == "mp3" }.forEach {
    org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
        org.robolectric.shadows.util.DataSource.toDataSource(it.path),
        org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(60000, 0)
    )
}
