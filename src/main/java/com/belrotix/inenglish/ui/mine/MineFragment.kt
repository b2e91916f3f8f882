/*
 * Shows the signed-in user's profile page: avatar, name, tip, gender and learning statistics read
 * from UserCenter, plus two grids of entries that open other screens or a share chooser. initData
 * fills both item lists, hands the view model the activity, draws the user info, then registers
 * this fragment as load observer and starts loadData. loadFinished redraws the statistics once
 * loading ends. A later local broadcast with data "userRefreshed" redraws the user info. Both
 * grids use the inner GridViewAdapter, which reads the fragment's lists directly, so click
 * handlers and rows index the same positions.
 */
package com.belrotix.inenglish.ui.mine

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.rishabhharit.roundedimageview.RoundedImageView
import com.belrotix.inenglish.GlideApp
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseFragment
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.model.MineFunctionItem
import com.belrotix.inenglish.network.LoadState
import com.belrotix.inenglish.ui.feedback.FeedbackActivity
import com.belrotix.inenglish.ui.login.LoginActivity
import com.belrotix.inenglish.ui.login.RegisterInfoActivity
import com.belrotix.inenglish.ui.moments.MyMomentsActivity
import com.belrotix.inenglish.ui.privicay.PrivicyActivity

class MineFragment : BaseFragment(), LoadDataObserver {

    private lateinit var viewModel: MineViewModel

    /**
     * Built on first access with section 0, which serves mineDataItem; if no activity is attached
     * at that moment the lazy value is null and stays null.
     */
    private val gridViewAdapter by lazy {
        activity?.let { GridViewAdapter(it, 0) }
    }

    /**
     * Same as above with section 1, which serves otherDataItem.
     */
    private val otherGridViewAdapter by lazy {
        activity?.let { GridViewAdapter(it, 1) }
    }

    /**
     * Entries for the first grid in on-screen order; the click handler reads identify at the
     * clicked position from this list.
     */
    private val mineDataItem = mutableListOf<MineFunctionItem>()
    /**
     * Kept so onDestroyView can unregister the same receiver; null until onActivityCreated
     * registers one.
     */
    private var receiver: BroadcastReceiver? = null
    private val otherDataItem = mutableListOf<MineFunctionItem>()

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Assigned before the super call; initData reads viewModel, so this must happen before any
        // call to initData.
        viewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)
        super.onActivityCreated(savedInstanceState)

        val broadcastManager = LocalBroadcastManager.getInstance(
            requireActivity()
        )
        val intentFilter = IntentFilter()
        // Only broadcasts with this action reach the receiver below.
        intentFilter.addAction("android.intent.action.CART_BROADCAST")
        // The receiver is registered on the local broadcast manager while the view exists and is
        // unregistered in onDestroyView; only a "data" extra equal to "userRefreshed" triggers a
        // redraw.
        broadcastManager.registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    val data = intent.getStringExtra("data")
                    if ("userRefreshed" == data) {
                        updateUserInfo()
                    }
                }
            }.also { receiver = it },
            intentFilter
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters from the same LocalBroadcastManager instance the receiver was registered
        // with.
        receiver?.let { LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(it) }
    }

    override fun initView(view: View) {
        requireView().findViewById<GridView>(R.id.mineGridView).adapter = gridViewAdapter

        // Position indexes mineDataItem because this grid's adapter serves that list; an identify
        // not matched here does nothing.
        requireView().findViewById<GridView>(R.id.mineGridView).onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
                when (mineDataItem[position].identify) {
                    "ID_MyStudy"->{
                        startActivity(Intent(activity, LearnHistoryActivity::class.java))
                    }
                    "ID_MyMoments" -> {
                        startActivity(Intent(activity, MyMomentsActivity::class.java))
                    }
                    "ID_MyFollows" -> {
                        startActivity(Intent(activity, FollowersActivity::class.java))
                    }
                    "ID_MyFav" -> {
                        startActivity(Intent(activity, FavoriteActivity::class.java))
                    }
                }
            }

        requireView().findViewById<GridView>(R.id.otherGridView).adapter =
            otherGridViewAdapter
        // Same scheme for the second grid, indexing otherDataItem.
        requireView().findViewById<GridView>(R.id.otherGridView).onItemClickListener =
            AdapterView.OnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
                when (otherDataItem[position].identify) {
                    "ID_Feedback"->{
                        startActivity(Intent(activity, FeedbackActivity::class.java))
                    }
                    "ID_ContactUS"->{
                        startActivity(Intent(activity, ContactUSActivity::class.java))
                    }
                    "ID_AppPrivacy"->{
                        // The privacy page gets its address through the "url" extra, taken from
                        // LoginActivity.PRIVACY_URL.
                        startActivity(Intent(activity, PrivicyActivity::class.java).putExtra("url", LoginActivity.PRIVACY_URL))
                    }
                    "ID_ShareApp" -> {
                        // Builds a plain-text ACTION_SEND with subject and text, then wraps it in
                        // a chooser so the user picks the target app each time.
                        var shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND
                        shareIntent.type = "text/plain"
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,  "灵芽-小学英语")
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://app.example/index/appShare")
                        shareIntent = Intent.createChooser(shareIntent, "分享")
                        startActivity(shareIntent)
                    }
                }
            }

        requireView().findViewById<LinearLayout>(R.id.editProfileView).setOnClickListener {
            val intent = Intent(activity, RegisterInfoActivity::class.java)
            // isEdit true tells RegisterInfoActivity to open for editing an existing profile.
            intent.putExtra("isEdit", true)
            startActivity(intent)
        }
    }

    override fun initData() {
        // Cleared first so a repeated initData rebuilds the lists instead of appending; a second
        // call still leaves four entries in each.
        mineDataItem.clear()
        var item = MineFunctionItem()
        item.identify = "ID_MyStudy"
        item.title = "我的学习"
        item.icon = R.mipmap.lishi
        mineDataItem.add(item)

        item = MineFunctionItem()
        item.identify = "ID_MyMoments"
        item.title = "我的动态"
        item.icon = R.mipmap.dongtai
        mineDataItem.add(item)

        item = MineFunctionItem()
        item.identify = "ID_MyFollows"
        item.title = "我的关注"
        item.icon = R.mipmap.guanzhu
        mineDataItem.add(item)

        item = MineFunctionItem()
        item.identify = "ID_MyFav"
        item.title = "我的收藏"
        item.icon = R.mipmap.shoucang
        mineDataItem.add(item)

        otherDataItem.clear()
        item = MineFunctionItem()
        item.identify = "ID_Feedback"
        item.title = "帮助与反馈"
        item.icon = R.mipmap.wentifankui
        otherDataItem.add(item)

        item = MineFunctionItem()
        item.identify = "ID_ContactUS"
        item.title = "联系我们"
        item.icon = R.mipmap.kefu
        otherDataItem.add(item)

        item = MineFunctionItem()
        item.identify = "ID_AppPrivacy"
        item.title = "隐私权政策"
        item.icon = R.mipmap.yinsibaohu
        otherDataItem.add(item)

        item = MineFunctionItem()
        item.identify = "ID_ShareApp"
        item.title = "分享App"
        item.icon = R.mipmap.share_app
        otherDataItem.add(item)

        // The view model receives the activity as context before loadData runs.
        viewModel.context = requireActivity()

        // Draws whatever UserCenter holds now, before any loading has finished.
        updateUserInfo()

        // The observer is added before loadData starts.
        viewModel.addOnLoadObserver(this, this)

        viewModel.loadData(this, this)
    }

    /**
     * Called when loading ends; statistics are re-read from UserCenter rather than from the view
     * model.
     */
    override fun loadFinished() {
        updateStatisticsInfo()
    }

    private fun updateStatisticsInfo()
    {
        val user = UserCenter.user()
        if (null != user)
        {
            // Counts are joined to "" to make strings: TextView.setText with an Int would look up
            // a string resource; words 120 becomes "120".
            requireView().findViewById<TextView>(R.id.learnLabel).setText(user.statisticsInfo.learnTimeDes())
            requireView().findViewById<TextView>(R.id.wordsLabel).setText("" + user.statisticsInfo.words)
            requireView().findViewById<TextView>(R.id.followersLabel).setText("" + user.statisticsInfo.followersCount)
        }
    }

    /**
     * With no user nothing is touched, so the views keep their previous contents.
     */
    private fun updateUserInfo() {
        val user = UserCenter.user()

        if(null!=user)
        {
            activity?.let {
                // Glide shows default_avatar while the avatar request runs.
                GlideApp.with(it).load(user.avatar).placeholder(R.mipmap.default_avatar).into(requireView().findViewById<RoundedImageView>(R.id.avatarView))
            }
            requireView().findViewById<TextView>(R.id.userName).setText(user.enName)
            requireView().findViewById<TextView>(R.id.desLabel).setText(user.userTip)
            requireView().findViewById<TextView>(R.id.genderLabel).setText(user.genderDes())
            // isFemale picks nv_icon; every other case, including unknown gender, gets nan_icon.
            if (user.isFemale()) {
                requireView().findViewById<ImageView>(R.id.genderView).setImageResource(R.mipmap.nv_icon)
            } else {
                requireView().findViewById<ImageView>(R.id.genderView).setImageResource(R.mipmap.nan_icon)
            }
            // Statistics are redrawn together with the profile so both reflect the same user
            // object.
            updateStatisticsInfo()
        }
    }

    /**
     * Load state changes are ignored; only loadFinished updates the page.
     */
    override fun changeLoadState(loadState: LoadState) {

    }

    /**
     * section 0 serves mineDataItem and 1 serves otherDataItem; any other value gives a count of 0
     * and null items. Being inner, it reads the fragment's current lists on every call.
     */
    inner class GridViewAdapter(var context: Context, var section: Int) : BaseAdapter() {

        inner class ViewHolder {
            lateinit var imageView: ImageView
            lateinit var text: TextView
            lateinit var mRelative: RelativeLayout
        }

        /**
         * Null for an unknown section; getView then leaves the row unfilled.
         */
        override fun getItem(position: Int): MineFunctionItem? {
            if(section==0){
                return mineDataItem[position]
            }
            else if(section==1){
                return otherDataItem[position]
            }
            return null
        }

        /**
         * The position doubles as the row id.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            if(section==0){
                return mineDataItem.size
            }
            else if(section==1){
                return otherDataItem.size
            }
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val viewHolder: ViewHolder
            val view: View
            // A row is inflated only when no recycled view is offered; its ViewHolder goes in the
            // tag so recycled rows skip findViewById.
            if (convertView == null) {
                viewHolder = ViewHolder()
                // Inflated without a parent, so the item layout's root layout parameters are not
                // applied.
                view = LayoutInflater.from(context).inflate(R.layout.function_item, null)
                //初始化布局
                viewHolder.imageView =
                    view.findViewById(R.id.imageView)
                viewHolder.text = view.findViewById(R.id.textView)
                viewHolder.mRelative = view.findViewById(R.id.Realtive)
                view.tag = viewHolder
            } else {
                view = convertView
                // A recycled row must come from this adapter, since the cast expects the
                // ViewHolder set above.
                viewHolder = view.tag as ViewHolder
            }

            val data = getItem(position)

            if (data != null) {
                // Title and icon come from the item at this position in the section's list.
                viewHolder.text.text = data.title
                viewHolder.imageView.setImageResource(data.icon)
            }

            return view
        }
    }

}
