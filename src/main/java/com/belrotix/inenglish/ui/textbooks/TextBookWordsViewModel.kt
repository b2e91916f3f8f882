/*
 * Plays a textbook unit's word list one word at a time through SpeechService and reports dictation
 * progress to dictateListener. dictate() starts or pauses. While listening, this object is the
 * speech listener, so each finished playback calls didPlayFinished, which speaks the next word
 * until the list ends.
 */
package com.belrotix.inenglish.ui.textbooks

import com.belrotix.inenglish.common.LRCItemInfo
import com.belrotix.inenglish.common.LRCParser
import com.belrotix.inenglish.common.SpeechListener
import com.belrotix.inenglish.common.SpeechService
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.model.TextBookUnitInfo

class TextBookWordsViewModel : SpeechListener {

    override fun didPlayFinished() {
        checkListening()
    }

    private var isListening = false
    /**
     * Runs one ahead of the word being spoken, because speakAt increments it before playing.
     */
    private var currentIndex = 0

    var dictateListener: DictateListener? = null

    fun countOfWords(): Int {
        return LRCParser.wordsCount()
    }

    fun wordEnAt(position: Int): String {
        return LRCParser.wordAt(position).en
    }

    fun wordCnAt(position: Int): String {
        return LRCParser.wordAt(position).cn
    }

    /**
     * For 3 words, dictation speaks positions 0, 1 and 2 while currentIndex becomes 1, 2 and 3. At
     * 3 it reports completion, resets to 0 and stops listening, so the next finished playback
     * speaks nothing more. Audio plays only when the open unit has a wordsAudioPath.
     */
    fun speakAt(position: Int) {
        if (isListening) {
            currentIndex++
            if (currentIndex == countOfWords()) {
                dictateListener?.dictateDidChanged(currentIndex, true)
                currentIndex = 0
                isListening = false
            } else {
                dictateListener?.dictateDidChanged(currentIndex, !isListening)
            }
        }
        val lrcItemInfo: LRCItemInfo = LRCParser.wordAt(position)
        val textBookUnit: TextBookUnitInfo? = TextBookManager.textBookUnit
        textBookUnit?.wordsAudioPath?.let { mp3Path ->
            SpeechService.speakWith(
                lrcItemInfo.en,
                lrcItemInfo.triggerTime,
                lrcItemInfo.duration,
                mp3Path
            )
        }
    }

    /**
     * Unlike a pause through dictate(), this also resets progress and detaches the speech
     * listener.
     */
    fun finishDictate() {
        isListening = false
        currentIndex = 0
        SpeechService.speechListener = null
        SpeechService.finish()
    }

    /**
     * Resuming after a pause continues from the saved currentIndex instead of starting over.
     */
    fun dictate() {
        isListening = !isListening
        if (isListening) {
            SpeechService.speechListener = this
            speakAt(currentIndex)
        } else {
            dictateListener?.dictateDidPause()
            SpeechService.finish()
        }
    }

    private fun checkListening() {
        if (!isListening) {
            return
        }
        speakAt(currentIndex)
    }
}
