/*
 * Shows the word categories from WordsViewModel in a grid, each cell with the category name and a
 * cover image. Tapping a cell reads that category's words, stores the result in
 * TextBookManager.wordCatageryInfo and opens WordsDetailActivity, which shows that shared value.
 * initData fills the view model and then refreshes the grid, because the adapter reads its count
 * and items from the view model rather than holding its own copy.
 */
package com.belrotix.inenglish.ui.words

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseFragment
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.model.WordsCatageryInfo

class WordsFragment : BaseFragment() {

    private lateinit var viewModel: WordsViewModel

    companion object {
        fun newInstance() = WordsFragment()
    }

    /**
     * lazy keeps the first result, so if the fragment has no activity when the adapter is first
     * read, it stays null and the grid never gets an adapter.
     */
    private val wordsAdapter: WordsAdapter? by lazy {
        activity?.let { WordsAdapter(it) }
    }

    override fun getLayoutId(): Int = R.layout.words_fragment

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The view model is assigned before the super call runs, so it already exists for any code
        // reached from that call.
        viewModel = ViewModelProviders.of(this).get(WordsViewModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView(rootView: View) {
        requireView().findViewById<GridView>(R.id.gridView).apply {
            adapter = wordsAdapter
        }

        requireView().findViewById<GridView>(R.id.gridView).setOnItemClickListener { parent, view, position, id ->
            TextBookManager.wordCatageryInfo = viewModel.parseWords(position);
            startActivity(Intent(activity, WordsDetailActivity::class.java))

        }
    }



    override fun initData() {
        activity?.let {
            viewModel.loadData(it)
            // A refresh is needed because loadData has just cleared and refilled the list that
            // getCount reads.
            wordsAdapter?.notifyDataSetChanged()
        }

    }

    inner class WordsAdapter(var context: Context) : BaseAdapter() {
        override fun getCount(): Int = viewModel.numberOfWordsCategery()

        override fun getItem(position: Int): WordsCatageryInfo? =viewModel.wordCatageryInfo(position)

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var holder: ViewHolder
            val view: View
            // A new cell is inflated and its child views are cached in the tag, while a recycled
            // cell gets its cached views back from the tag without searching again.
            if (convertView == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(context).inflate(R.layout.book_item, null)
                holder.imageView = view.findViewById(R.id.imageView)
                holder.text = view.findViewById(R.id.textView)
                holder.mRelative = view.findViewById(R.id.Realtive)
                view.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
                view = convertView
            }

            getItem(position)?.let {
                holder.text.text = it.name
                // The cover is decoded from assets again on every bind, with nothing cached.
                holder.imageView.setImageDrawable(
                    viewModel.coverOfWordsCategery(position)
                )
            }

            return view
        }

        inner class ViewHolder {
            lateinit var imageView: ImageView
            lateinit var text: TextView
            lateinit var mRelative: RelativeLayout
        }
    }

}
