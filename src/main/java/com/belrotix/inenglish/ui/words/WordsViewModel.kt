/*
 * Reads the category list from the words.plist asset and, when asked, reads a category's word file
 * and cover image, both named after its content field. loadData must run first, since it stores
 * the context that the other asset reads use and fills the shared category list. parseWords
 * changes the category objects in that list in place, so the object it returns is the same one the
 * grid keeps.
 */
package com.belrotix.inenglish.ui.words

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable

import androidx.lifecycle.ViewModel

import com.dd.plist.NSArray
import com.dd.plist.NSDictionary
import com.dd.plist.PropertyListParser
import com.belrotix.inenglish.model.WordsCatageryInfo

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.regex.Pattern

class WordsViewModel : ViewModel() {

    private var context: Context? = null

    private val wordCatageries: MutableList<WordsCatageryInfo> = arrayListOf()

    fun numberOfWordsCategery(): Int {
        return wordCatageries.size;
    }

    fun loadData(context: Activity) {
        // Keeps the application context so later word and cover reads can open assets; those reads
        // return nothing useful before this runs.
        this.context = context.applicationContext
        // Clearing first means calling loadData again replaces the list instead of adding
        // duplicates.
        wordCatageries.clear()

        val inputStream = context.assets.open("words.plist")
        // The plist root must be an array whose entries are dictionaries, otherwise these casts
        // throw a ClassCastException.
        val rootDict = inputStream.use { PropertyListParser.parse(it) } as NSArray
        val contentCount = rootDict.count()
        for (i in 0 until contentCount) {
            val dict = rootDict.objectAtIndex(i) as NSDictionary
            wordCatageries.add(WordsCatageryInfo(dict))
        }
    }


    fun wordCatageryInfo(idx: Int): WordsCatageryInfo {
        // An index outside the list throws IndexOutOfBoundsException.
        return wordCatageries.get(idx)
    }

    fun parseWords(idx: Int): WordsCatageryInfo {
        val wordInfo = wordCatageryInfo(idx)
        // Clearing first means opening the same category again does not add its words twice.
        wordInfo.wordsInfo.clear()
        try {
            val inputStream = context?.assets?.open(wordInfo.content)
            val reader = BufferedReader(InputStreamReader(inputStream))
            val lines = reader.use { it.readLines() }
            for (line in lines) {
                // Split each line at its first Chinese character into English and Chinese parts
                for (i in 0 until line.length) {
                    val regEx = "[\u4e00-\u9fa5]"
                    val p = Pattern.compile(regEx)
                    val m = p.matcher(line.get(i).toString())
                    // For example, "apple苹果" first matches at i = 5, giving en "apple" and cn
                    // "苹果". A line with no character in that range adds no word.
                    if (m.find()) {
                        val info = WordsCatageryInfo.WordInfo()
                        info.en = line.substring(0, i)
                        info.cn = line.substring(i)
                        wordInfo.wordsInfo.add(info)
                        break
                    }
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught, and the category is returned with whatever words were
            // added before the failure.
            e.printStackTrace()
        }
        return wordInfo
    }

    fun coverOfWordsCategery(idx: Int): Drawable {
        // The cover asset name is the content name plus ".png", so a content of "x" opens "x.png".
        val inputStream = context?.assets?.open(
            wordCatageries.get(idx).content + ".png"
        )
        return inputStream.use { Drawable.createFromStream(it, null) }
    }
}
