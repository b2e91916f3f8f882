/*
 * Builds a word category from a plist dictionary by reading its name and content entries.
 */
package com.belrotix.inenglish.model

import com.dd.plist.NSString

class WordsCatageryInfo(dictionary: Map<String, Any?>) {
    var name = ""
    var content = ""
    var wordsInfo: MutableList<WordInfo> = ArrayList()
    init {
        val nsName = dictionary["name"] as? NSString
        // A missing key or a value that is not an NSString leaves the field as an empty string.
        if (nsName != null) {
            name = nsName.toString()
        }
        val nsContent = dictionary["content"] as? NSString
        if (nsContent != null) {
            content = nsContent.toString()
        }
    }

    class WordInfo {
        var en = ""
        var cn = ""
    }
}
