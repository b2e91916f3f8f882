package com.belrotix.inenglish.common

import java.io.File
import java.util.regex.Pattern

/**
 * One shared parser: each parse call clears and refills only its own container, and the other two
 * keep their earlier results.
 */
object LRCParser {

    // <summary>
    // 标准: 保存 歌词元素
    // </summary>
    private val lrcItemsMap = mutableMapOf<String, LRCItemInfo>()
    fun itemForKey(timeKey: String) = lrcItemsMap[timeKey]

    // <summary>
    // 单词: 保存 单词  元素
    // </summary>
    private val lrcWords = mutableListOf<LRCItemInfo>()

    fun wordsCount() = lrcWords.size
    fun wordAt(index: Int) = lrcWords[index]

    // <summary>
    // 句子: 保存  句子   元素
    // </summary>
    private val lrcExpressions = mutableListOf<LRCItemInfo>()

    fun expressionsCount() = lrcExpressions.size
    fun expressionsAt(index: Int) = lrcExpressions[index]

    /// <summary>
    /// 剪切 触发时间元素
    ///    格式:  00:01.32
    /// </summary>
    /// <returns>触发时间.</returns>
    /// <param name="lrcText">原有的歌词文本.</param>
    private fun parseTriggerTime(lrcText: String): Pair<String, Double> {
        // Assumes a tag at the start; a line without "]" or with a tag that is not a time throws,
        // and parseContents skips that line.
        val start = lrcText.indexOf("[") + 1
        val end = lrcText.indexOf("]")
        val totalStr = lrcText.substring(start, end)

        val times = totalStr.split(":")
        val minutes = times.first().toInt() * 60
        val subTimes = times.last().split('.')
        // The fraction is read as decimal digits: "01.32" gives 1.32, "01.320" 1.32, "01.3" 1.3
        // and "01" 1.0.
        val seconds: Double = subTimes.first().toInt() + ("0." + subTimes.getOrElse(1) { "0" }).toDouble()

        // [01:01.32] gives ("01:01.32", 60 + 1.32 = 61.32).
        return Pair(totalStr,(minutes + seconds))
    }

    /// <summary>
    /// 解析       单词:       句子:...    去掉时间元素、两头空格      保存结果
    ///    格式: [00:01.32]I'm knocking on your door. 中文:我要敲你的门。
    ///    单词: [00:01.32]I
    ///    句子: [00:01.32]I'm knocking on your door.
    /// </summary>
    /// <returns>string.</returns>
    /// <param name="lrcText">原有的歌词.</param>
    private fun parseSentence(lrcText: String): Pair<String, String>? {
        if (lrcText.isEmpty()) return null

        val start = lrcText.indexOf("]") + 1
        val end = lrcText.length - 1
        // start is 1 when no "]" was found (indexOf returned -1).
        if (start == 1 || end == 0 || start > end) return null

        var searchString = ""
        var cnIndex: Int = lrcText.length
        for (i in start until lrcText.length) {
            searchString = lrcText[i].toString()
            // The first CJK character starts the Chinese part; with none, cnIndex stays at the
            // end, so the whole text is en and cn is empty.
            val notEnglish = Pattern.compile("[\\u4e00-\\u9fa5]")
            val m = notEnglish.matcher(searchString)
            if (m.find()) {
                cnIndex = i
                break
            }
        }

        try {
            // The English part is everything between "]" and the first Chinese character.
            val enString = lrcText.substring(start, cnIndex)
            val cnString = lrcText.substring(cnIndex)

            val en = enString.trim()
            val cn = cnString.trim()
            return Pair(en,cn)
        } catch(e:Exception) {}

        // Reached only when substring throws.
        return null;
    }

    /// <summary>
    ///       将原文本，解析    单词    +   句子
    ///    时间轴偏移:     示例
    ///    0.08
    ///    了解更多，访问：http://www.qqtn.com/mp3lrc/
    ///    http://www.wymp3.com/
    ///    00:01.32]I'm knocking on your door.中文:我要敲你的门。
    ///    : 4700 ] Kiss me in the shower
    ///    00:10.33]I like it when you take control 当你娓娓而谈
    ///    00:14.32]Where any other man would lose control 恍似还能从头探索
    /// </summary>
    /// <returns>The contents.</returns>
    /// <param name="atPath">文本路径.</param>
    private fun parseContents(atPath: String, itemContainer: Any) {
        val fileRef = File(atPath)
        if (!fileRef.exists()) return

        // 读取 歌词行
        val lyrics = fileRef.readLines()
        lyrics.forEach {
            // Lines of 10 characters or fewer, such as an offset line, are skipped; "[00:01.32]"
            // alone is exactly 10. Longer lines without a time tag are skipped too.
            if (it.isNotEmpty() && it.length > 10) {
                // 解析 触发时间
                val triggerTime = runCatching { parseTriggerTime(it) }.getOrNull() ?: return@forEach // Pair

                // 解析 单词:       句子:...
                val text = parseSentence(it) // Pair
                if (text != null) {
                    val item = LRCItemInfo()
                    item.en = text.first
                    item.cn = text.second
                    item.timeKey = triggerTime.first
                    item.triggerTime = triggerTime.second

                    // Save
                    if (itemContainer === lrcItemsMap) {
                        // Repeated time tags overwrite: the last line with that tag wins.
                        lrcItemsMap[item.timeKey] = item
                    } else if (itemContainer === lrcWords) {
                        lrcWords.add(item)
                    } else if (itemContainer === lrcExpressions) {
                        lrcExpressions.add(item)
                    }
                }
            }
        }
    }

    /***************************************************/
    /**************** Public  ************************/
    /***************************************************/
    // <summary>
    //    标准解析: 单词/句子        根据渲染......   lrcItems的时间间隔,等于    句子的展现时间
    // </summary>
    // <param name="atPath">文本路径.</param>
    fun parse(atPath: String) {
        lrcItemsMap.clear()
        parseContents(atPath, lrcItemsMap)
    }

    // <summary>
    //    句子解析: 句子持续时间     默认10秒、根据渲染......   相邻的句子间隔,等于   句子的展现时间
    // </summary>
    // <param name="atPath">文本路径.</param>
    fun parseExpressions(atPath: String) {
        lrcExpressions.clear()
        parseContents(atPath, lrcExpressions)

        if (lrcExpressions.size > 0) {
            for (i in 0 until lrcExpressions.size) {
                val item = lrcExpressions[i]
                if (i == lrcExpressions.lastIndex) { // 最后一个句子显示10秒
                    item.duration = "10"
                } else {
                    // Lines are used in file order, so a time tag earlier than the one before it
                    // gives a negative duration.
                    item.duration = (lrcExpressions[i + 1].triggerTime - item.triggerTime).toString()
                }
            }
        }
    }

    // <summary>
    //    单词解析: 单词持续时间:     默认10秒 、根据渲染......   相邻的  单词间隔,等于  单词的展现时间
    // </summary>
    // <param name="atPath">文本路径.</param>
    fun parseWords(atPath: String) {
        lrcWords.clear()
        parseContents(atPath, lrcWords)

        if (lrcWords.size > 0) {
            for (i in 0 until lrcWords.size) {
                val item = lrcWords[i]
                if (i == lrcWords.lastIndex) { // 最后一个单词显示10秒
                    item.duration = "10"
                } else {
                    item.duration = (lrcWords[i + 1].triggerTime - item.triggerTime).toString()
                }
            }
        }
    }
}
