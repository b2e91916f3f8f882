// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library); the registry serves only 3.x and
// 4.x, whose API differs.
package com.chad.library.adapter.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter over a list with one item layout; convert binds each row. With a load-more listener,
 * showing the last row asks for more until loadMoreEnd says there is none.
 */
abstract class BaseQuickAdapter<T, K : BaseViewHolder>(private val layoutResId: Int) : RecyclerView.Adapter<K>() {

    private var data: List<T> = ArrayList()
    private var loadMoreListener: RequestLoadMoreListener? = null
    private var recyclerView: RecyclerView? = null
    private var loading = false
    private var loadMoreEnd = false

    protected abstract fun convert(helper: K?, item: T?)

    fun setNewData(data: List<T>?) {
        this.data = data ?: ArrayList()
        notifyDataSetChanged()
    }

    fun setOnLoadMoreListener(listener: RequestLoadMoreListener, recyclerView: RecyclerView) {
        loadMoreListener = listener
        this.recyclerView = recyclerView
    }

    fun loadMoreComplete() {
        loading = false
        loadMoreEnd = false
    }

    /**
     * The gone argument is ignored in this stub, while the library uses it to hide or show its end
     * footer.
     */
    fun loadMoreEnd(gone: Boolean) {
        loading = false
        loadMoreEnd = true
    }

    override fun getItemCount(): Int = data.size

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): K =
        BaseViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false)) as K

    override fun onBindViewHolder(holder: K, position: Int) {
        convert(holder, data[position])
        val listener = loadMoreListener ?: return
        if (position == data.size - 1 && !loading && !loadMoreEnd) {
            loading = true
            recyclerView?.post { listener.onLoadMoreRequested() }
        }
    }

    fun interface RequestLoadMoreListener {
        fun onLoadMoreRequested()
    }
}
