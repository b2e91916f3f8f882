/*
 * Shows the detail screen for one moment: author header, video playback, like state and a comment
 * list, all read from the view model's moment and comment accessors. onCreate fills the header and
 * like views, wires the back, comment and like handlers, then initData subscribes to data and
 * loadState before calling loadData. Every data change runs loadFinished, which redraws the list
 * and the comment count. Like and comment results also run likeMomentFinished or
 * addCommentFinished, which refresh the screen and may broadcast a "refresh" intent. The adapter
 * is an inner class that reads the activity's viewModel, so the list size and rows follow the view
 * model's current state.
 */
package com.belrotix.inenglish.ui.moments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.rishabhharit.roundedimageview.RoundedImageView
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.belrotix.inenglish.GlideApp
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.common.ToastUtils
import com.belrotix.inenglish.network.LoadState

class MomentDetailActivity : BaseActivity(), LoadDataObserver {

    /**
     * Created once per activity instance; the handlers and the adapter all read and write this
     * same object.
     */
    private val viewModel = MomentDetailViewModel()
    /**
     * Replaced on every showCommentDialog call; the submit handler dismisses whatever this field
     * holds when it runs.
     */
    private var dialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_moment_detail)
        // Both run before initData calls loadData, so they use whatever moment the view model
        // holds when it is constructed.
        updateBaseInfo()
        updateLikeInfo()
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = RecyclerViewAdapter(this)
        val backButton = findViewById<ImageView>(R.id.back_item)
        backButton.setOnClickListener {
            val videoView = findViewById<StandardGSYVideoPlayer>(R.id.videoView)
            // The player is released only when it is in a playing state; otherwise the screen just
            // closes.
            if (videoView.isInPlayingState) {
                findViewById<StandardGSYVideoPlayer>(R.id.videoView).release()
            }
            finish()
        }
        val doCommentButton = findViewById<TextView>(R.id.detail_page_do_comment)
        doCommentButton.setOnClickListener {
            showCommentDialog()
        }

        val likeIcon = findViewById<ImageView>(R.id.likeIcon)
        likeIcon.setOnClickListener {
            // Each tap waits for its own result only, so likeMomentFinished runs once per tap;
            // initData's observer also fires, refreshing the comment list.
            viewModel.observeNextData(this) {
                likeMomentFinished()
            }
            viewModel.likeMoment()
        }
        initData()
    }

    private fun showCommentDialog() {
        dialog = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.comment_dialog_layout, null)
        val etComment: EditText = view.findViewById(R.id.dialog_comment_et)
        val btComment: Button = view.findViewById(R.id.dialog_comment_bt)
        dialog!!.setContentView(view)
        // BottomSheetDialog wraps the content in its own container, so this lookup only works
        // after setContentView has attached the view.
        val parent = view.parent as View
        val behavior = BottomSheetBehavior.from(parent)
        // measure(0, 0) measures with UNSPECIFIED in both dimensions, so measuredHeight is the
        // content's natural height, and the sheet opens fully expanded.
        view.measure(0, 0)
        behavior.peekHeight = view.measuredHeight
        btComment.setOnClickListener {
            // The predicate strips every leading and trailing char with code at or below a space,
            // which covers control characters as well as spaces.
            val comment = etComment.text.toString().trim { it <= ' ' }
            if (!TextUtils.isEmpty(comment)) {
                dialog!!.dismiss()
                showLoading("添加评论")
                // Like the like-icon handler, each submitted comment waits for its own result
                // only, so addCommentFinished runs once per submission.
                viewModel.observeNextData(this) {
                    addCommentFinished()
                }
                viewModel.addComment(comment)
            } else {
                ToastUtils.showShort("评论内容不能为空")
            }
        }
        etComment.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
                // Only the button colour depends on length. The click handler accepts any
                // non-empty trimmed text, so a one- or two-character comment is still submitted.
                if (!TextUtils.isEmpty(s) && s.length > 2) {
                    btComment.setBackgroundColor(Color.parseColor("#FFB568"))
                } else {
                    btComment.setBackgroundColor(Color.parseColor("#D8D8D8"))
                }
            }

            override fun afterTextChanged(editable: Editable) {}
        })
        dialog!!.show()
    }


    private fun initData() {
        // Runs for every data emission, including those that follow a like or a new comment.
        viewModel.data.observe(this, Observer {
            loadFinished()
        })
        viewModel.loadState.observe(this, Observer {
            changeLoadState(it)
        })
        viewModel.loadData(this, this)
    }

    private fun updateBaseInfo() {
        // Both update methods do nothing when viewModel.moment is null, leaving the layout's default
        // views.
        viewModel.moment?.let {
            GlideApp.with(this)
                .load(it.userAvatar)
                .into(findViewById<RoundedImageView>(R.id.avatarView))

            findViewById<TextView>(R.id.userName)
                .text = it.userEnName
            findViewById<TextView>(R.id.dateLabel)
                .text = it.momentDate
            findViewById<TextView>(R.id.momentTitleLabel)
                .text = it.momentTitle
            findViewById<TextView>(R.id.shareCountLabel)
                .text = "0"
            val videoPlayer = findViewById<StandardGSYVideoPlayer>(R.id.videoView)
            videoPlayer.backButton.visibility = View.GONE
            videoPlayer.setShowFullAnimation(true)
            videoPlayer.setShowPauseCover(false)
            videoPlayer.fullscreenButton.setOnClickListener {
                findViewById<StandardGSYVideoPlayer>(R.id.videoView)
                    .startWindowFullscreen(this, false, true)
            }
            // first() throws if momentContents is empty, so a moment needs at least one content
            // entry here.
            findViewById<StandardGSYVideoPlayer>(R.id.videoView)
                .setUpLazy(it.momentContents.first().contentUrl,
                    true,
                    null,
                    null, "")

            // Playback starts as soon as the header is filled in, with no user action.
            findViewById<StandardGSYVideoPlayer>(R.id.videoView)
                .startPlayLogic()
        }
    }

    private fun updateLikeInfo() {
        viewModel.moment?.let {
            findViewById<TextView>(R.id.likeCountLabel)
                .text = it.likeCount.toString()
            // isOwnerLiked alone picks the icon, and likeCount sets the label.
            if (it.isOwnerLiked) {
                findViewById<ImageView>(R.id.likeIcon)
                    .setImageResource(R.mipmap.dianzan)
            } else {
                findViewById<ImageView>(R.id.likeIcon)
                    .setImageResource(R.mipmap.zan)
            }
        }
    }

    private fun updateCommentInfo() {
        viewModel.moment?.let {
            findViewById<TextView>(R.id.commentCountLabel)
                .text = String.format("共有%d条评论", it.commentCount)
        }
    }

    private fun notifyUpdate() {
        val intent = Intent();
        // The same intent, with extra "data" = "refresh", goes out through LocalBroadcastManager
        // and as a system broadcast, so receivers registered either way get it.
        intent.setAction("android.intent.action.CART_BROADCAST");
        intent.putExtra("data", "refresh");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        sendBroadcast(intent);//发送广播出去
    }

    inner class RecyclerViewAdapter(val mContext: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.comment_item, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // When commentInfo returns null, the recycled row keeps the values from its previous
            // binding, because nothing here clears them.
            val info = viewModel.commentInfo(position)
            info?.let {
                GlideApp.with(mContext)
                    .load(it.userAvatar)
                    .into(holder.itemView.findViewById<RoundedImageView>(R.id.avatarView))

                holder.itemView.findViewById<TextView>(R.id.userName)
                    .text = it.userEnName
                holder.itemView.findViewById<TextView>(R.id.timeLabel)
                    .text = it.commentDate
                holder.itemView.findViewById<TextView>(R.id.contentLabel)
                    .text = it.commentContent

                // The row is tagged with its adapter position; the click listener below does
                // nothing.
                holder.itemView.setTag(position)
            }
            holder.itemView.setOnClickListener {
            }
        }

        override fun getItemCount(): Int {
            // The list size is whatever the view model reports when it is asked, so
            // notifyDataSetChanged must follow any change to it.
            return viewModel.numberOfMomentComments()
        }

        override fun getItemViewType(position: Int): Int {
            return super.getItemViewType(position)
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }
    }

    override fun loadFinished() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // The adapter is set in onCreate before initData runs, so this check passes once the
        // screen is built.
        if (recyclerView.adapter != null) {
            recyclerView.adapter?.notifyDataSetChanged()
        }
        updateCommentInfo()
    }

    fun addCommentFinished() {
        val res = viewModel.getMSGValue()

        // The toast and broadcast happen only for a non-empty message other than "Success". A
        // null, empty or "Success" result just hides the HUD and reloads the list.
        if (res != null && res.isNotEmpty() && res != "Success") {
            ToastUtils.showShort(res)
            notifyUpdate()
        }
        // This closes the loading HUD that showLoading opened before the comment was sent.
        hideHUD()
        loadFinished()
    }

    fun likeMomentFinished() {
        // Re-reads like state from the view model's moment, then broadcasts so other screens can
        // refresh.
        updateLikeInfo()
        notifyUpdate()
    }

    /**
     * Load-state changes are observed in initData but ignored here.
     */
    override fun changeLoadState(loadState: LoadState) {

    }

}
