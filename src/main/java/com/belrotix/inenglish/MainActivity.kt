/*
 * Shows the main screen only to a signed-in user; with no user from UserCenter it starts
 * LoginActivity and finishes. Otherwise a ViewPager pages through the fixed fragments, TabLayout
 * mirrors the pager, and MainViewModel loads data with this activity as its observer, whose
 * callbacks do nothing.
 */
package com.belrotix.inenglish

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.belrotix.inenglish.base.BaseActivity
import com.belrotix.inenglish.base.LoadDataObserver
import com.belrotix.inenglish.common.UserCenter
import com.belrotix.inenglish.network.LoadState
import com.belrotix.inenglish.ui.MainViewModel
import com.belrotix.inenglish.ui.home.HomeFragment
import com.belrotix.inenglish.ui.login.LoginActivity
import com.belrotix.inenglish.ui.mine.MineFragment
import com.belrotix.inenglish.ui.moments.MomentsFragment
import com.belrotix.inenglish.ui.words.WordsFragment

class MainActivity : BaseActivity(), LoadDataObserver {

    /**
     * Same order and count as titles. getItem hands back these same instances, so each tab's
     * fragment is built once with the activity.
     */
    private val fragments = listOf<Fragment>(HomeFragment(), WordsFragment(), MomentsFragment(false), MineFragment())
    private val titles = listOf("课本", "单词", "成长圈", "我的")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no saved user the app starts at the login screen.
        if (UserCenter.user() == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            // Returning here means no layout is inflated for an activity that is finishing.
            return
        }
        setContentView(R.layout.activity_main)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // A limit equal to the page count keeps every page's view alive once it has been created.
        viewPager.offscreenPageLimit = fragments.size
        // With this behaviour only the page on screen is resumed, and the others stay at started.
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int): Fragment = fragments[position]
            override fun getCount(): Int = fragments.size
            // Tab labels come from here once setupWithViewPager links the two.
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        MainViewModel(this).loadData(this, this)
    }

    /**
     * Load states are not shown on this screen.
     */
    override fun changeLoadState(loadState: LoadState) {
    }

    override fun loadFinished() {
    }
}
