/*
 * Lists expressions as en and cn text pairs in a vertical RecyclerView, and plays the audio clip
 * for an expression when its row is tapped. The adapter reads the count and each item straight
 * from LRCParser when asked, so the list shows whatever LRCParser holds at bind time. Playback
 * goes through SpeechService, using the expression audio file of the current TextBookManager unit.
 */
package com.belrotix.inenglish.ui.textbooks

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
import com.belrotix.inenglish.common.LRCParser
import com.belrotix.inenglish.common.SpeechService
import com.belrotix.inenglish.common.TextBookManager

class TextBookExpressionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_book_expressions)
        findViewById<ImageView>(R.id.back_item).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = RecyclerViewAdapter()
    }

    inner class RecyclerViewAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            var view = LayoutInflater.from(parent.context).inflate(R.layout.expression_item, null)
            return ViewHolder(view)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

        override fun getItemCount(): Int {
            // The count is read from LRCParser on every call, so it must match the index range
            // that expressionsAt accepts in onBindViewHolder.
            return LRCParser.expressionsCount()
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val info = LRCParser.expressionsAt(position)
            holder.itemView.findViewById<TextView>(R.id.textViewEN).text = info.en
            holder.itemView.findViewById<TextView>(R.id.textViewCN).text = info.cn
            // The listener is set again on every bind because holders are recycled, so each new
            // listener captures the info for the position now shown.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // When no unit is loaded, or the unit has no expression audio path, the tap
                    // does nothing. Otherwise the clip that starts at triggerTime and lasts
                    // duration is played from that file.
                    TextBookManager.textBookUnit?.expressionAudioPath?.let {
                        SpeechService.speakWith(info.en, info.triggerTime, info.duration, it)
                    }
                }
            })
        }
    }
}
