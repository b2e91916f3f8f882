/*
 * Serves the page images and tappable hot areas of the unit that TextBookManager holds when this
 * view model is created. Every accessor returns an empty value (0, null or an empty Rect) when
 * there is no unit, and otherwise expects position and hotAreaPosition to be valid indexes. speak
 * plays a hot area either through TTSService or as a clip of the unit's audio through
 * SpeechService. finishSpeak reports learning time to the server before stopping speech.
 */
package com.belrotix.inenglish.ui.textbooks

import android.content.Context
import android.graphics.Rect
import android.net.Uri
import com.belrotix.inenglish.base.BaseViewModel
import com.belrotix.inenglish.common.LRCParser
import com.belrotix.inenglish.common.SpeechService
import com.belrotix.inenglish.common.TTSService
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.common.launch
import com.belrotix.inenglish.model.TextBookPage
import com.belrotix.inenglish.model.TextBookUnitInfo
import java.io.File
import java.util.Date

class TextBookPageViewModel: BaseViewModel() {

    /**
     * Read once at construction, so a unit opened later through TextBookManager is not seen by
     * this instance.
     */
    private val unitInfo: TextBookUnitInfo? = TextBookManager.textBookUnit

    /**
     * Session start in epoch milliseconds; recordTime reports the elapsed time since this point
     * and starts the clock again.
     */
    private var startTime = Date().time

    fun numberOfPages(): Int {
        unitInfo ?: return 0
        return unitInfo.pages.size
    }

    fun contentURIOfPage(position: Int): Uri? {
        unitInfo ?: return null
        return Uri.fromFile(File("${unitInfo.path}/${unitInfo.pages[position].resource}"))
    }

    /**
     * 热区数量
     */
    fun numberOfHotAreasForPage(position: Int): Int {
        unitInfo ?: return 0
        return unitInfo.pages[position].hotAreas.size
    }
    /**
     * 热区 Frame
     */
    fun frameOfHotAreasForPage(position: Int, hotAreaPosition: Int): Rect {
        unitInfo ?: return Rect()
        return unitInfo.pages[position].hotAreas[hotAreaPosition].frame
    }
    fun contentOfHotAreasForPage(position: Int, hotAreaPosition: Int): Pair<String, String>? {
        unitInfo ?: return null
        // Text comes from LRCParser by the hot area's timeKey; the pair is (en, cn), or null when
        // the parser has no entry.
        val info = LRCParser.itemForKey(unitInfo.pages[position].hotAreas[hotAreaPosition].timeKey)
        if (info != null)
            return Pair(info.en, info.cn)
        return null
    }
    fun audioPathOfHotAreasForPage(position: Int, hotAreaPosition: Int): String? {
        unitInfo ?: return null
        // The positions are not used: every hot area shares the unit's single audio file.
        return unitInfo.audioPath
    }

    fun speak(position: Int, hotAreaPosition: Int, context: Context) {
        unitInfo ?: return
        val hotArea = unitInfo.pages[position].hotAreas[hotAreaPosition]
        // With no audio file for the unit, the hot area's content is read by text-to-speech
        // instead.
        unitInfo.audioPath ?: let {
            TTSService.getInstance(context).play(hotArea.content)
            return
        }
        // A non-positive start second means there is no clip to cut, so this also falls back to
        // text-to-speech.
        if (hotArea.timeKeySec <= 0)
            TTSService.getInstance(context).play(hotArea.content)
        else
            SpeechService.speakWith(hotArea.content, hotArea.timeKeySec, hotArea.duration, unitInfo.audioPath!!)
    }
    private fun recordTime() = launch({
        val time = Date().time - startTime
        // Moves the clock to now so the next report covers only new time, e.g. start 10000 and now
        // 70000 send 60.0 seconds and leave startTime at 70000.
        startTime += time
        val body = mapOf("userId" to UserCenter.userId(), "learnTime" to time/1000.0).toRequestBody()
        val model = userService.updateStatisticsInfo(body)
        // Local statistics change only when code is 0 and msg is "Success"; the empty error
        // handler drops failures.
        if (model.code == 0 && model.msg == "Success")
            model.data?.let { UserCenter.updateStatisticsInfo(it) }
    }, {   })

    /**
     * Reports learning time before stopping speech; each call sends the time since the last
     * report.
     */
    fun finishSpeak() {
        recordTime()
        SpeechService.finish()
    }
}
