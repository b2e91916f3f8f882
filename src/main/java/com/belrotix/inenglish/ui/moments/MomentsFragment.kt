/*
 * Shows a scrolling feed of moments, either everyone's or only the user's own, chosen by a
 * constructor flag kept in the fragment arguments. MomentsViewModel holds the list and does the
 * loading, liking, following and share lookups. The fragment answers its load-state callbacks by
 * pushing the whole list into a BaseQuickAdapter. Pull-to-refresh and scrolling to the end both go
 * through loadData, which waits one second before loading. A local broadcast makes the fragment
 * read the moment held in TextBookManager.momentInfo and either update or insert one row; the same
 * field is written before opening the detail screen.
 */
package com.belrotix.inenglish.ui.moments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.View

import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.belrotix.inenglish.GlideApp
import com.belrotix.inenglish.MainActivity
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseFragment
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.common.TextBookManager
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.MomentInfo
import com.belrotix.inenglish.network.LoadState

import kotlinx.android.synthetic.main.fragment_moments.*
import kotlinx.android.synthetic.main.moment_item.view.*

class MomentsFragment(isMine: Boolean = false) : BaseFragment(),LoadDataObserver {
    // The flag is put in the arguments bundle rather than a plain field, so isSelfMoments reads it
    // later from there.
    init { arguments = Bundle().apply { putBoolean("isMine", isMine) } }
    private lateinit var viewModel : MomentsViewModel
    private val adapter = RecyclerViewAdapter()
    // Read lazily on first use; requireArguments succeeds because init always sets a bundle.
    private val isSelfMoments by lazy { requireArguments().getBoolean("isMine") }
    // Kept so onDestroyView can unregister the same receiver instance it registered.
    private var receiver: BroadcastReceiver? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_moments
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The view model is created and given the mode before super runs, so it is ready when the
        // base class's lifecycle handling continues.
        viewModel = ViewModelProviders.of(this).get(MomentsViewModel::class.java)
        viewModel.isSelfMoments = isSelfMoments
        super.onActivityCreated(savedInstanceState)
        // Only broadcasts with the filter's action arrive here. The "data" extra picks an in-place
        // update or an insert, and any other value is ignored.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val data = intent.getStringExtra("data")
                if ("refresh" == data) {
                    refresh()
                } else if ("momentCreated" == data) {
                    refreshCreatedMoment()
                }
            }
        }.also { receiver = it }, IntentFilter().apply {
            addAction("android.intent.action.CART_BROADCAST")
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stays null, and is skipped, if registration never happened.
        receiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    // Nothing happens when no shared moment is set. The index returned by addMoment is the row
    // that gets the insert animation and is scrolled to.
    private fun refreshCreatedMoment() {
        val moment = TextBookManager.momentInfo
        if (moment != null) {
            val index = viewModel.addMoment(moment)
            recyclerView.adapter?.notifyItemInserted(index)
            recyclerView.scrollToPosition(index)
        }
    }

    private fun refresh() {
        val moment = TextBookManager.momentInfo
        if (moment != null) {
            // A null index means the moment matched no row, so nothing is redrawn.
            val index = viewModel.updateWithMomentInfo(moment)
            index?.run {
                recyclerView.adapter?.notifyItemChanged(index)
            }
        }
    }

    override fun initView(view: View) {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
        // Load-more passes false and pull-to-refresh passes true, so the view model can tell
        // appending from replacing.
        adapter.setOnLoadMoreListener({
            loadData(false)
        }, recyclerView)
        swipeRefreshLayout.setOnRefreshListener {
            loadData(true)
        }
        addMoment.setOnClickListener {
            startActivity(Intent(requireActivity(), AddMonetActivity::class.java))
        }
        // Own-moments mode shows a back button that closes the hosting activity; the feed mode
        // hides it.
        if (isSelfMoments) {
            titleLabel.text = "我的动态"
            back_item.visibility = View.VISIBLE
            back_item.setOnClickListener {
                activity?.finish()
            }
        } else {
            titleLabel.text = "成长圈"
            back_item.visibility = View.GONE
        }
    }

    private fun loadData(refresh: Boolean) {
        // The refresh flag is set inside the delayed block, so each call applies its own value
        // when it runs one second later.
        Handler().postDelayed({
            viewModel.isRefresh = refresh
            initData()
        }, 1000)
    }

    override fun loadFinished() {
    }

    override fun initData() {
        viewModel.addOnLoadObserver(this, this)
        viewModel.loadData(this,this)
    }
    // Loading states are ignored. Any other state replaces the adapter data, then ends or
    // completes load-more and stops the refresh spinner.
    override fun changeLoadState(loadState: LoadState){
        if (loadState is LoadState.Loading) {
            return
        }
        adapter.setNewData(viewModel.moments)
        if (viewModel.isEndData()) adapter.loadMoreEnd(true) else adapter.loadMoreComplete()
        swipeRefreshLayout.isRefreshing = false
    }
    inner class RecyclerViewAdapter : BaseQuickAdapter<MomentInfo, BaseViewHolder>(R.layout.moment_item) {
        override fun convert(helper: BaseViewHolder?, item: MomentInfo?) {
            // This position is captured at bind time and used only for canFollow. The click
            // handlers read layoutPosition at click time instead, so they act on the row's current
            // place.
            val position = helper!!.adapterPosition
            if (item != null && activity != null) {
                GlideApp.with(activity!!).load(item.userAvatar).into(helper.itemView.avatarView)
                helper.itemView.userName.text = item.userEnName
                helper.itemView.timeLabel.text = item.momentDate
                helper.itemView.titleLabel.text = item.momentTitle
                helper.itemView.likeCountLabel.text = item.likeCount.toString()
                if (item.isOwnerLiked){
                    helper.itemView.likeIcon.setImageResource(R.mipmap.dianzan)
                }else{
                    helper.itemView.likeIcon.setImageResource(R.mipmap.zan)
                }
                helper.itemView.commentCountLabel.text = item.commentCount.toString()
                helper.itemView.shareCountLabel.text = "0"
                // momentContents must not be empty; first() throws NoSuchElementException
                // otherwise.
                GlideApp.with(activity!!).load(item.momentContents.first().contentCover).into(helper.itemView.coverView)
                helper.itemView.likeView.setOnClickListener {
                    // Changes the local count and flag first, then records the like in UserCenter,
                    // then tells the view model. For example, a liked moment with 5 likes becomes
                    // unliked with 4. The row is redrawn either way.
                    val clickPosition = helper.layoutPosition
                    val moment = viewModel.momentInfo(clickPosition)
                    if (moment != null) {
                        if (moment.isOwnerLiked){
                            moment.likeCount -= 1
                            moment.isOwnerLiked = false
                            UserCenter.removeLikedMoment(moment.momentId)
                        }else{
                            moment.likeCount += 1
                            moment.isOwnerLiked = true
                            UserCenter.recordLikedMoment(moment.momentId)
                        }
                        viewModel.likeMoment(moment.isOwnerLiked,moment.momentId)
                    }
                    notifyItemChanged(clickPosition)
                }
                // It is reset to hidden on every bind because recycled views could still show a
                // previous row's button.
                helper.itemView.followButton.visibility = View.GONE
                if (viewModel.canFollow(position)) {
                    helper.itemView.followButton.visibility = View.VISIBLE
                }
                helper.itemView.followButton.setOnClickListener {
                    // Assumes the host is MainActivity. The result observer is attached before
                    // follow is called so the response is seen. Success needs code 0 and message
                    // "Success"; anything else shows the failure HUD.
                    val mainActivity = activity as MainActivity
                    mainActivity.showLoading("")
                    val clickPosition = helper.layoutPosition
                    viewModel.observeNextData(activity!!) {
                        val code = viewModel.getCodeValue()
                        if (code == null || code != 0 ||viewModel.getMSGValue() != "Success") {
                            mainActivity.hideHUDWithFail("关注失败！")
                            return@observeNextData

                        }
                         recyclerView.adapter?.notifyItemChanged(clickPosition)
                        mainActivity.hideHUDWithSuccess("关注成功～") {

                        }


                    }
                    viewModel.follow(clickPosition)
                }
                helper.itemView.commentView.setOnClickListener {
                    // Passes the moment to the detail screen through the shared TextBookManager
                    // field, the same field refresh reads when a broadcast arrives.
                    TextBookManager.momentInfo = viewModel.momentInfo(helper.layoutPosition)
                    startActivity(Intent(activity!!,MomentDetailActivity::class.java))
                }
                helper.itemView.shareView.setOnClickListener {
                    share(helper.layoutPosition)

                }
            }
            // Set outside the null check, so every row is clickable.
            helper.itemView.setOnClickListener {
                TextBookManager.momentInfo = viewModel.momentInfo(helper.layoutPosition)
                startActivity(Intent(activity!!,MomentDetailActivity::class.java))
            }
        }

        fun share(position: Int){
            // The pair's first value is the subject and its second is the URL, sent as plain text
            // through a system chooser.
            val title = viewModel.shareInfo(position).first
            val contentUrl = viewModel.shareInfo(position).second
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.type = "text/plain"
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title)
            sharingIntent.putExtra(Intent.EXTRA_TEXT, contentUrl)
            val intent = Intent.createChooser(sharingIntent, "分享")
            startActivity(intent)
        }
    }
}
