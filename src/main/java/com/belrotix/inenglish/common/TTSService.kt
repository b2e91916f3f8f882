/*
 * Keeps one process-wide TextToSpeech engine built on the application context. getInstance creates
 * it lazily with double-checked locking. The engine reports readiness asynchronously to init,
 * which applies language, pitch and rate only when initialisation succeeded. play speaks text on
 * the music stream, and destroy shuts the engine down and clears the singleton.
 */
package com.belrotix.inenglish.common

import android.content.Context
import android.media.AudioManager
import android.speech.tts.TextToSpeech
import java.util.HashMap
import java.util.Locale

class TTSService private constructor(context: Context) {

    private val mContext: Context
    private val textToSpeech: TextToSpeech?
    init {
        //使用ApplicationContext更加安全
        mContext = context.applicationContext
        textToSpeech = TextToSpeech(mContext, TextToSpeech.OnInitListener { status -> init(status) })
    }

    private fun init(i: Int) {
        if (i == TextToSpeech.SUCCESS) {
            //设置朗读语言
            textToSpeech!!.setLanguage(Locale.SIMPLIFIED_CHINESE)
            //设置音调，值越大声音越尖（女生），值越小则变成男声，1.0是常规
            textToSpeech.setPitch(1.0f)
            //设置语速
            textToSpeech.setSpeechRate(1.5f)
        }
    }

    fun play(text: String) {
        val streamType = AudioManager.STREAM_MUSIC
        // The params map routes the utterance to STREAM_MUSIC, so its volume follows the media
        // volume.
        val myHashAlarm = HashMap<String, String>()
        myHashAlarm[TextToSpeech.Engine.KEY_PARAM_STREAM] = streamType.toString()

        // QUEUE_FLUSH drops any utterance still playing or queued, so after rapid calls only the
        // last text is heard.
        textToSpeech?.speak(text, TextToSpeech.QUEUE_FLUSH, myHashAlarm)
    }

    /**
     * After shutdown the singleton is dropped, so the next getInstance builds a new engine.
     */
    fun destroy() {
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        singleton = null
    }

    companion object {
        private var singleton: TTSService? = null

        /**
         * Only the first caller's context is used; later contexts are ignored until destroy clears
         * the instance.
         */
        fun getInstance(context: Context): TTSService {
            if (singleton == null) {
                synchronized(TTSService::class.java) {
                    if (singleton == null) {
                        singleton = TTSService(context)
                    }
                }
            }
            return singleton!!
        }
    }
}
