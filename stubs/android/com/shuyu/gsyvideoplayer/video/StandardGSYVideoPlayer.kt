// Stand-in for GSYVideoPlayer (com.shuyu): a video renderer, whose native players cannot run here. It
// shows the video's address and keeps the player's state, and renders no video.
package com.shuyu.gsyvideoplayer.video

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import java.io.File

class StandardGSYVideoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val backButton = ImageView(context)
    val fullscreenButton = TextView(context).apply { text = "全屏"; setTextColor(Color.WHITE) }
    private val titleView = TextView(context).apply { setTextColor(Color.WHITE); gravity = Gravity.CENTER }

    var url = ""
        private set
    var isInPlayingState = false
        private set
    var isFullscreen = false
        private set

    init {
        setBackgroundColor(Color.BLACK)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(backButton, LayoutParams(96, 96, Gravity.START or Gravity.TOP))
        addView(fullscreenButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.BOTTOM))
    }

    fun setShowFullAnimation(show: Boolean) {}

    fun setShowPauseCover(show: Boolean) {}

    /**
     * Ignores the cache, header and title arguments, and prepares no player.
     */
    fun setUpLazy(url: String, cacheWithPlay: Boolean, cachePath: File?, mapHeadData: Map<String, String>?, title: String): Boolean {
        this.url = url
        titleView.text = url
        return true
    }

    fun startPlayLogic() {
        isInPlayingState = url.isNotEmpty()
        titleView.text = if (isInPlayingState) "▶ $url" else url
    }

    /**
     * Only sets a flag and returns nothing, whereas the library opens a separate full-screen
     * player and returns it.
     */
    fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean) {
        isFullscreen = true
    }

    fun release() {
        isInPlayingState = false
        titleView.text = url
    }
}
