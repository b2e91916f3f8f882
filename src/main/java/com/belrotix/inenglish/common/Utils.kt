/*
 * Small Android helpers that convert dp to pixels using the screen density and read an asset file
 * as text.
 */
package com.belrotix.inenglish.common

import android.content.Context
import java.io.BufferedReader
import java.io.InputStreamReader

object Utils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    fun dp2px(context: Context, dipValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel instead of truncating: 10 dp at density 2.75
        // gives 27.5 + 0.5 = 28 px.
        return (dipValue * scale + 0.5f).toInt()
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px
     */
    fun dpToPx(context: Context, dipValue: Float): Int {
        val metrics = context.resources.displayMetrics
        return (dipValue * metrics.density + 0.5f).toInt()
    }

    /**
     * 获取assets文件内容
     */
    fun getFromAssets(context: Context, fileName : String): String? {
        try {
            val inputReader = InputStreamReader(context.resources.assets.open(fileName), "UTF-8")
            val bufReader = BufferedReader(inputReader)
            var line = ""
            var result = ""
            // Lines are joined with no separator, so line breaks in the asset are dropped.
            while (bufReader.readLine()?.also { line = it } != null) result += line
            inputReader.close()
            bufReader.close()
            return result
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Any read error, such as a missing asset, is printed and yields null.
        return null
    }
}
