/*
 * Holds one timed lyric line: its tag text, seconds, English text, Chinese text and display
 * duration.
 */
package com.belrotix.inenglish.common

class LRCItemInfo {
    var triggerTime: Double = 0.toDouble()
    var cn: String = ""
    var en: String = ""
    var timeKey: String = ""
    var duration: String = "0.0"
}
