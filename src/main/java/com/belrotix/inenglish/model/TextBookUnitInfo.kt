/*
 * Describes one textbook unit and loads its downloaded content from a directory. loadAt reads
 * Pages.plist into TextBookPage objects and records which audio, words and expressions files
 * exist, preferring .mp3 over .m4a. isValide then reports whether a load found both a path and
 * pages.
 */
package com.belrotix.inenglish.model

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.PropertyListParser
import java.io.File

class TextBookUnitInfo {

    val bookId = ""
    var path = ""
    val contentUrl = ""
    val name = ""
    var pages = arrayListOf<TextBookPage>()
    var audioPath : String? = null
    var wordsAudioPath : String? = null
    var expressionAudioPath : String? = null
    private var downloading = false

    fun setDownloading(downloading: Boolean) {
        this.downloading = downloading
    }

    fun isDownloading() = downloading

    fun unitId(): String {

        // Takes the last path segment and cuts it at its first dot: "a/b/u12.zip" gives "u12".
        // With no slash or no dot, that step keeps the whole string.
        return this.contentUrl.substringAfterLast("/").substringBefore(".")
    }

    fun loadAt(pathDir: String) {
        this.path = pathDir
        // Pages are cleared before the file check, so a missing Pages.plist leaves no pages, skips
        // the audio lookup, and makes isValide false.
        this.pages.clear()
        File("${this.path}/Pages.plist").let {
            if (!it.exists()) {
                return
            }

            (PropertyListParser.parse(it) as NSArray).let {
                for (i in 0 until it.count()) {
                    this.pages.add(TextBookPage(it.objectAtIndex(i) as NSDictionary))
                }
            }
        }
        "${this.path}/audio.mp3".let {
            if (File(it).exists()) {
                // If neither file exists, the audio path keeps its earlier value rather than being
                // reset to null; the same holds for the words and expressions paths.
                this.audioPath = it
            }
            else {
                "${this.path}/audio.m4a".let {
                    if (File(it).exists()) {
                        this.audioPath = it
                    }
                }
            }
        }
        "${this.path}/words.mp3".let {
            if (File(it).exists()) {
                this.wordsAudioPath = it
            }
            else {
                "${this.path}/words.m4a".let {
                    if (File(it).exists()) {
                        this.wordsAudioPath = it
                    }
                }
            }
        }
        "${this.path}/expressions.mp3".let {
            if (File(it).exists()) {
                this.expressionAudioPath = it
            }
            else {
                "${this.path}/expressions.m4a".let {
                    if (File(it).exists()) {
                        this.expressionAudioPath = it
                    }
                }
            }
        }
    }

    fun isValide(): Boolean {

        return (!this.path.isEmpty() && !this.pages.isEmpty())
    }

}
