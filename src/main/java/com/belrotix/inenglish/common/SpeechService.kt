/*
 * Plays one span of an audio file with a single shared MediaPlayer and tells a listener when that
 * span ends. speakWith stops any current playback, loads the file, seeks to the start and plays,
 * and the prepared callback starts a Timer that polls the position every 100 ms. When the span is
 * passed, the timer task stops playback and posts a message to the handler, which calls the
 * listener. Only one clip plays at a time, because each new request calls finish first.
 */
package com.belrotix.inenglish.common

import android.media.MediaPlayer
import android.os.Handler
import android.os.Message
import java.util.Timer
import java.util.TimerTask

object SpeechService {
    var speechListener: SpeechListener? = null

    internal val mMediaPlayer by lazy { MediaPlayer() }
    private var mTimer: Timer? = null

    val handle: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            speechListener?.didPlayFinished()
        }
    }


    internal fun startTimer(duration: Float, startTime: Int) {
        mTimer = Timer()
        val task = object : TimerTask() {
            override fun run() {
                // With startTime 2.5 s (trigger 2500 ms) and duration "1.5", playback stops once
                // the position reaches 4000 ms; a player that is not playing never triggers the
                // stop.
                if (mMediaPlayer.isPlaying && mMediaPlayer.currentPosition >= startTime + (duration * 1000).toInt()) {
                    finish()
                    val message = Message.obtain()
                    message.obj = ""
                    handle.sendMessage(message)
                }
            }

        }
        mTimer!!.schedule(task, 0, 100)
    }

    private fun stopTimer() {
        mTimer?.cancel()
        mTimer = null
    }

    fun finish() {
        stopTimer()
        if (mMediaPlayer.isPlaying) {
            mMediaPlayer.stop()
        }
    }

    /**
     * duration must parse as a float, or toFloat throws when the prepared callback runs.
     */
    fun speakWith(content: String, startTime: Double, duration: String, audioPath: String) {
        finish()
        val triggerTime = (startTime * 1000).toInt()
        mMediaPlayer.reset()
        mMediaPlayer.setDataSource(audioPath)
        // prepare() is synchronous, but the player posts its prepared event to its handler, so the
        // listener set just after it still fires for this clip and starts the timer.
        mMediaPlayer.prepare()
        mMediaPlayer.setOnPreparedListener {
            startTimer(duration.toFloat(), triggerTime)
        }
        mMediaPlayer.seekTo(triggerTime)
        mMediaPlayer.start()
    }

}
