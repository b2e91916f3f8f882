/*
 * Shows the books of one bookType in a grid. TextBooksViewModel supplies the books, and
 * BooksAdapter reads its count and items directly. initData sends the type to the view model,
 * observes its data and load state, then starts loading. New data refreshes the grid, and the load
 * state shows or hides the spinner. Tapping a book opens it in TextBookManager and then starts
 * TextBookUnitsActivity.
 */
package com.belrotix.inenglish.ui.textbooks

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.github.ybq.android.spinkit.SpinKitView
import com.belrotix.inenglish.GlideApp
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseFragment
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.model.BaseModel
import com.belrotix.inenglish.model.TextBooksInfo
import com.belrotix.inenglish.network.LoadState

class TextBooksFragment : BaseFragment(), LoadDataObserver {
    private lateinit var viewModel: TextBooksViewModel

    /**
     * Created on first use; it stays null if the fragment has no activity at that moment, and
     * every call on it is null-safe.
     */
    private val booksAdapter by lazy { activity?.let { BooksAdapter(it) } }

    /**
     * Must be set before initData runs, which sends it to the view model as a string.
     */
    var bookType = 1

    /**
     * Holds no list of its own: the count and the items come from the view model on every call, so
     * notifyDataSetChanged is enough to show new data.
     */
    inner class BooksAdapter(var context: Context) : BaseAdapter() {
        override fun getCount(): Int {
            return viewModel.numberOfBooks()
        }

        override fun getItem(position: Int): TextBooksInfo? {
            return viewModel.textBookInfo(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
         * row is first inflated.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val holder: ViewHolder
            val view: View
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
            // If there is no item at this position, a recycled row keeps whatever name and cover
            // it showed before.
            getItem(position)?.let { item ->
                holder.text.text = item.name
                GlideApp.with(context).load(item.bookCover).into(holder.imageView)
            }

            return view
        }

        inner class ViewHolder {
            lateinit var imageView: ImageView
            lateinit var text: TextView
            lateinit var mRelative: RelativeLayout
        }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before calling super, so viewModel is already set if the base class uses it
        // while handling this callback.
        viewModel = ViewModelProviders.of(this).get(TextBooksViewModel::class.java)
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView(view: View) {
        requireView().findViewById<GridView>(R.id.gridView).apply {
            adapter = booksAdapter
        }
        requireView().findViewById<GridView>(R.id.gridView)
            .onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                viewModel.openTextBook(position)
                startActivity(Intent(activity, TextBookUnitsActivity::class.java))
            }
    }

    override fun initData() {
        viewModel.bookType = bookType.toString()
        // The observed value itself is ignored; any change only refreshes the grid.
        viewModel.data.observe(this, Observer<BaseModel<Any>> {
            loadFinished()
        })

        viewModel.loadState.observe(this, Observer<LoadState> {
            changeLoadState(it)
        })

        viewModel.loadData(this, this)
    }

    override fun loadFinished() {
        booksAdapter?.notifyDataSetChanged()
    }

    /**
     * The spinner shows only while loading; every other state, including failure, hides it.
     */
    override fun changeLoadState(loadState: LoadState) {
        when (loadState) {
            is LoadState.Loading -> {
                requireView().findViewById<SpinKitView>(R.id.progressBar).visibility = View.VISIBLE
            }
            else -> {
                requireView().findViewById<SpinKitView>(R.id.progressBar).visibility = View.GONE
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.text_books_fragment
    }
}
