/*
 * Builds a textbook page from a parsed property-list dictionary: the page's resource name plus a
 * list of hot areas. Each hot area comes from a nested dictionary and holds its text or audio, a
 * pixel Rect and a time offset in seconds. Values that are missing or not stored as strings keep
 * their empty defaults.
 */
package com.belrotix.inenglish.model

import android.graphics.Rect
import android.text.TextUtils
import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.NSString
import kotlin.math.roundToInt

class TextBookPage {

    var resource = ""
    var hotAreas = arrayListOf<HotArea>()
    var contentPath = ""

    /**
     * Only an NSString under "resource" and an NSArray under "hotAreas" are read; each array entry
     * is cast to NSDictionary and becomes one HotArea, in array order.
     */
    constructor(dictionary: Map<String, Any>) {

        (dictionary["resource"] as? NSString)?.let {
            this.resource = it.toString()
        }

        (dictionary["hotAreas"] as? NSArray)?.let { hAreas ->
            for (i in 0 until hAreas.count()) {
                (hAreas.objectAtIndex(i) as NSDictionary).let {
                    this.hotAreas.add(HotArea(it))
                }
            }
        }

    }

    inner class HotArea {

        var audio = ""
        var content = ""
        var duration = ""
        var frame = Rect()
        var timeKey = ""
        private var _hotAreaId = ""
        var timeKeySec = 0.0
        var score = 0
        fun hotAreaId() = _hotAreaId

        /**
         * True when content contains ".wav" anywhere in the string, not only at its end.
         */
        fun isAudio(): Boolean {

            return content.contains(".wav")
        }

        constructor(dictionary: Map<String, Any>) {
            (dictionary["audio"] as? NSString)?.let {
                this.audio = it.toString()
            }
            (dictionary["content"] as? NSString)?.let {
                this.content = it.toString()
            }
            (dictionary["duration"] as? NSString)?.let {
                this.duration = it.toString()
            }
            (dictionary["frame"] as? NSString)?.let {
                // "{{x, y}, {w, h}}" -> x, y, w, h
                (it.toString()
                        .replace("{","")
                        .replace("}","")
                        .replace(" ","")
                        .split(",")).let {
                    // Each part is rounded to the nearest int, and width and height become right
                    // and bottom: "{{10.4, 20.6}, {100, 50}}" gives Rect(10, 21, 110, 71).
                    val l = it[0].toFloat().roundToInt()
                    val t = it[1].toFloat().roundToInt()
                    val w = it[2].toFloat().roundToInt()
                    val h = it[3].toFloat().roundToInt()
                    this.frame = Rect(l, t, l + w, t + h)
                }
            }
            (dictionary["timeKey"] as? NSString)?.let {
                this.timeKey = it.toString()
                // An empty timeKey leaves timeKeySec at 0.0.
                if (!TextUtils.isEmpty(this.timeKey)) {
                    // "mm:ss.cc" -> seconds
                    this.timeKey.split(*":".toCharArray()).let {
                        val timeSec = it.first().toInt() * 60
                        it.last().split(*".".toCharArray()).let {
                            // Minutes times 60, plus seconds, plus the digits after the dot read
                            // as hundredths: "01:23.45" gives 60 + 23 + 0.45 = 83.45.
                            this.timeKeySec = timeSec + (it.first().toInt() + it.last().toInt()/100.0)
                        }
                    }
                }
            }
        }
    }

}
