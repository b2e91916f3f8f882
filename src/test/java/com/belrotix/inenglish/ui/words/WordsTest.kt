/*
 * Robolectric tests for the word categories. The words tab shows three categories, a chosen one
 * opens its word list, and clicking a word reads its English aloud, also after the speech engine
 * has been destroyed. A second test calls WordsViewModel directly to check how each word line is
 * split into its English and Chinese parts.
 */
package com.belrotix.inenglish.ui.words

import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrotix.inenglish.MainActivity
import com.belrotix.inenglish.R
import com.belrotix.inenglish.common.TTSService
import com.belrotix.inenglish.lastSpoken
import com.belrotix.inenglish.row
import com.belrotix.inenglish.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WordsTest {

    @Test
    fun categoryOpensItsWordsAndReadsOneAloud() {
        signIn("13800000020")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = main.supportFragmentManager.fragments.first { it is WordsFragment }
        val grid = fragment.requireView().findViewById<GridView>(R.id.gridView)
        // There are three categories, and the first one, "动物", has a picture.
        assertEquals(3, grid.adapter.count)
        val cell = grid.adapter.getView(0, null, grid)
        assertEquals("动物", cell.findViewById<TextView>(R.id.textView).text.toString())
        assertNotNull(cell.findViewById<ImageView>(R.id.imageView).drawable)

        grid.performItemClick(cell, 0, 0)
        // The intent recorded from the grid click is passed to buildActivity, so the detail screen
        // opens for the category that was clicked.
        val detail = Robolectric.buildActivity(WordsDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("动物", detail.findViewById<TextView>(R.id.titleLabel).text.toString())
        val list = detail.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(5, list.adapter!!.itemCount)
        // Index 4 is the last of the five words in this category.
        val row = list.row(4)
        assertEquals("兔子", row.findViewById<TextView>(R.id.textViewCN).text.toString())
        row.performClick()
        assertEquals("rabbit", lastSpoken())
        // Once released, the next word is read by a new engine.
        TTSService.getInstance(detail).destroy()
        row.performClick()
        assertEquals("rabbit", lastSpoken())
    }

    @Test
    fun wordLinesSplitAtTheFirstChineseCharacter() {
        // The activity is built but not set up; it only serves as the Context for loadData.
        val activity = Robolectric.buildActivity(MainActivity::class.java).get()
        val viewModel = WordsViewModel()
        viewModel.loadData(activity)
        val fruits = viewModel.parseWords(1).wordsInfo
        // "ice cream" comes out whole, so the English part is cut only where the Chinese begins,
        // not at a space.
        assertEquals(listOf("apple", "banana", "orange", "pear", "grape", "ice cream"), fruits.map { it.en })
        assertEquals("冰淇淋", fruits.last().cn)
        // Choosing the category again gives its words once.
        assertEquals(6, viewModel.parseWords(1).wordsInfo.size)
        // A slash inside the English part is kept as written.
        assertEquals("rabbit/bunny", viewModel.parseWords(0).wordsInfo.last().en)
    }
}
