/*
 * Checks how LRCParser turns timed lyric lines into English and Chinese items, and how
 * TextBookUnitInfo loads a unit folder into pages, hot areas and audio paths. LRCParser is used
 * through static calls, so each parse fills state that the later itemForKey, wordAt and
 * expressionsAt calls read back, and every read must follow the parse it checks. The lrc helper
 * writes lines to a fresh temporary file and hands its path to the parser. The unit test works on
 * a copy of the stub seed folder, so renaming and deleting files there leaves the stub unchanged.
 */
package com.belrotix.inenglish.common

import android.graphics.Rect
import com.belrotix.inenglish.model.TextBookUnitInfo
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The rules of the unit files that the textbook jobs rest on: Pages.plist and the .lrc files.
 */
@RunWith(RobolectricTestRunner::class)
class ParsingTest {

    /**
     * The rule makes a new folder for each test and removes it afterwards, so files written by one
     * test are never read by another.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Joins the lines with "\n" into a new file in the temporary folder and returns the file's
     * path, which is what the parse calls take.
     */
    private fun lrc(vararg lines: String) = folder.newFile().apply { writeText(lines.joinToString("\n")) }.path

    @Test
    fun lrcLinesSplitIntoTimeEnglishAndChinese() {
        // The input mixes two offset tags, an untimed title line, fractions of two, one and three
        // digits, a tag with no fraction and a repeated tag, so that one parse covers every case
        // asserted below.
        LRCParser.parse(lrc("[offset:5]", "[offset:500]", "Unit 1 Hello!", "[00:01.50]Hello! I am Wu Yifan. 你好！我是吴一凡。", "[01:02.3]Hi. 嗨。", "[01:02.3]Bye. 再见。", "[00:05]Goodbye!", "[00:07.250]OK. 好。"))
        // Items are found by the tag text exactly as written, so the key is "00:01.50" and not a
        // rounded form of it.
        val hello = LRCParser.itemForKey("00:01.50")!!
        assertEquals("Hello! I am Wu Yifan.", hello.en)
        assertEquals("你好！我是吴一凡。", hello.cn)
        // 0 minutes and 1.50 seconds give 1.5 seconds.
        assertEquals(1.5, hello.triggerTime, 1e-9)
        // The fraction is read as decimal digits, and a repeated tag keeps its last line.
        assertEquals(62.3, LRCParser.itemForKey("01:02.3")!!.triggerTime, 1e-9)
        // A tag with no fraction is read as whole seconds: "00:05" gives 5.0.
        assertEquals(5.0, LRCParser.itemForKey("00:05")!!.triggerTime, 1e-9)
        // ".250" gives 0.25, so "00:07.250" gives 7.25 seconds.
        assertEquals(7.25, LRCParser.itemForKey("00:07.250")!!.triggerTime, 1e-9)
        assertEquals("Bye.", LRCParser.itemForKey("01:02.3")!!.en)
        // A line with English alone keeps all of it.
        assertEquals("Goodbye!", LRCParser.itemForKey("00:05")!!.en)
        // When no Chinese text follows, cn is an empty string and not null.
        assertEquals("", LRCParser.itemForKey("00:05")!!.cn)
        // Header tags such as offset are not stored as items, so looking one up gives null.
        assertNull(LRCParser.itemForKey("offset:5"))
    }

    @Test
    fun wordsAndSentencesLastUntilTheNextLineAndTheLastTenSeconds() {
        LRCParser.parseWords(lrc("[00:00.50]ruler 尺子", "[00:02.00]pencil 铅笔"))
        LRCParser.parseExpressions(lrc("[00:00.80]Hello! 你好！", "[00:03.20]Bye! 再见！", "[00:05.60]OK. 好。"))
        assertEquals(2, LRCParser.wordsCount())
        assertEquals(1.5, LRCParser.wordAt(0).duration.toDouble(), 1e-9)
        // The last word has no next line, so it gets the fixed string "10".
        assertEquals("10", LRCParser.wordAt(1).duration)
        assertEquals(3, LRCParser.expressionsCount())
        // The middle expression lasts 5.60 - 3.20 = 2.4 seconds.
        assertEquals(2.4, LRCParser.expressionsAt(1).duration.toDouble(), 1e-9)
        // Each kind keeps its own lines.
        LRCParser.parseWords(lrc("[00:09.00]eraser 橡皮"))
        assertEquals(3, LRCParser.expressionsCount())
        // The one new word is now at index 0, so the earlier words are not kept in front of it.
        assertEquals("eraser", LRCParser.wordAt(0).en)
    }

    @Test
    fun unitFolderGivesPagesHotAreasAndAudio() {
        val dir = folder.newFolder("unit")
        File("stubs/seed/units/pep3a-u1").copyRecursively(dir)
        // Renaming the main audio to .m4a checks that the unit still finds its audio under that
        // extension.
        File(dir, "audio.mp3").renameTo(File(dir, "audio.m4a"))
        // With the words audio removed, wordsAudioPath is expected to be null.
        File(dir, "words.mp3").delete()
        // Only contentUrl is set; the unit id is taken from the zip file's name without its
        // extension.
        val unit = Gson().fromJson("""{"contentUrl":"http://host/units/pep3a-u1.zip"}""", TextBookUnitInfo::class.java)
        assertEquals("pep3a-u1", unit.unitId())
        unit.loadAt(dir.path)
        // Loading twice must still leave two pages, so a second load does not add the pages again.
        unit.loadAt(dir.path)
        assertTrue(unit.isValide())
        assertEquals(2, unit.pages.size)
        val areas = unit.pages[0].hotAreas
        // Rect takes left, top, right and bottom, so this frame spans 20 to 180 across and 40 to
        // 100 down.
        assertEquals(Rect(20, 40, 180, 100), areas[0].frame)
        assertEquals(1.5, areas[0].timeKeySec, 1e-9)
        assertEquals(0.0, areas[2].timeKeySec, 1e-9)
        // The expected paths are built with File(dir, name), the same way the unit joins the
        // folder and file name.
        assertEquals(File(dir, "audio.m4a").path, unit.audioPath)
        assertNull(unit.wordsAudioPath)
        assertEquals(File(dir, "expressions.mp3").path, unit.expressionAudioPath)
    }
}
