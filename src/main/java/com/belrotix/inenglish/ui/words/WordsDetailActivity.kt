/*
 * Lists the words of the category held in TextBookManager.wordCatageryInfo as English/Chinese rows
 * and speaks a row's English text through TTSService when it is tapped. The screen keeps no data
 * of its own: its title, row count and every row are read from that shared category each time, so
 * the caller must set it before starting the activity.
 */
package com.belrotix.inenglish.ui.words

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.common.TTSService
import com.belrotix.inenglish.common.TextBookManager

class WordsDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_words_detail)
        // If no category has been set, the title is left empty instead of failing.
        findViewById<TextView>(R.id.titleLabel).text =
            TextBookManager.wordCatageryInfo?.name
        findViewById<ImageView>(R.id.back_item).setOnClickListener {
            this.finish()
        }

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@WordsDetailActivity)
            adapter = RecyclerViewAdapter()
        }
    }

    inner class RecyclerViewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Inflating with a null parent means the item layout's own root layout parameters are
            // not applied to the row.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.expression_item, null);
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The row position indexes wordsInfo directly, and getItemCount reads its size from
            // the same list, so positions stay in range as long as that list is not replaced while
            // the screen is shown.
            val wordInfo = TextBookManager.wordCatageryInfo?.wordsInfo?.get(position)
            holder.itemView.findViewById<TextView>(R.id.textViewEN).text =
                wordInfo?.en
            holder.itemView.findViewById<TextView>(R.id.textViewCN).text =
                wordInfo?.cn

            holder.itemView.setOnClickListener {
                // Speak only the part before the first "/"
                var content = it.findViewById<TextView>(R.id.textViewEN).text.toString().split("/")[0]
                // For example, "apple / apples" splits to "apple " and trims to "apple", and text
                // without a "/" is spoken whole.
                content = content.trim()
                TTSService.getInstance(it.context).play(content)
            }
        }

        override fun getItemCount(): Int {
            // With no category set, the list shows zero rows.
            return TextBookManager.wordCatageryInfo?.wordsInfo?.size ?: 0
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        /**
         * The !! throws if a null view is ever passed in.
         */
        inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        }
    }
}
