/*
 * Holds the currently open textbook, unit, word category and moment as shared state and loads
 * their files. Opening a book records it and points each unit that has a content URL at a folder
 * under the app's textbooks directory, named by its unit id. Opening a valid unit records it and
 * hands whichever of audio.lrc, words.lrc and expressions.lrc exist in its folder to LRCParser;
 * missing files are skipped.
 */
package com.belrotix.inenglish.common

import com.belrotix.inenglish.MyApplication
import com.belrotix.inenglish.model.MomentInfo
import com.belrotix.inenglish.model.TextBookUnitInfo
import com.belrotix.inenglish.model.TextBooksInfo
import com.belrotix.inenglish.model.WordsCatageryInfo
import java.io.File

object TextBookManager {
    // 课本
    var textBook: TextBooksInfo? = null
    // 课文
    var textBookUnit: TextBookUnitInfo? = null
    var wordCatageryInfo: WordsCatageryInfo? = null
    // 动态
    var momentInfo: MomentInfo? = null

    fun open(book: TextBooksInfo) {
        textBook = book
        loadUnits()
    }

    fun open(unit: TextBookUnitInfo) {
        // An invalid unit leaves the previously opened unit and its parsed data in place.
        if (!unit.isValide()) {return}
        textBookUnit = unit
        loadUnit()
    }

    private fun loadUnit() {
        val textBookUnit = textBookUnit ?: return
        val lrc = textBookUnit.path + "/audio.lrc"
        val exists = File(lrc).exists()
        if (exists) {
            LRCParser.parse(lrc)
        }
        val wordLrc = textBookUnit.path + "/words.lrc"
        val existsWordLrc = File(wordLrc).exists()
        if (existsWordLrc) {
            LRCParser.parseWords(wordLrc)
        }
        val expressionsLrc = textBookUnit.path + "/expressions.lrc"
        val expressionsLrcExists = File(expressionsLrc).exists()
        if (expressionsLrcExists) {
            LRCParser.parseExpressions(expressionsLrc)
        }
    }

    private fun loadUnits() {
        val textBook = textBook ?: return
        for (unit in textBook.units) {
            val unzipPath = localPathFor(unit) ?: continue
            unit.loadAt(unzipPath)
        }
    }

    private fun localPathFor(unit: TextBookUnitInfo): String? {
        val documentsDir = MyApplication.application?.textBooksDir
        // Units with an empty contentUrl get no local path, and loadUnits skips them.
        if (unit.contentUrl.isEmpty()) return null
        return "$documentsDir/${unit.unitId()}"
    }
}
