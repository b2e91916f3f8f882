/*
 * Shows the current user's own moments in a ViewPager whose adapter holds one MomentsFragment
 * created with true.
 */
package com.belrotix.inenglish.ui.moments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseActivity

class MyMomentsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_moments)
        initView()
    }

    private fun initView() {
        findViewById<ViewPager>(R.id.viewPager).adapter =
            ViewPagerAdapter(supportFragmentManager)
    }

    inner class ViewPagerAdapter(var fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Fragments are built once with the adapter and reused, rather than created on each
         * getItem call.
         */
        private val fragments = arrayListOf<Fragment>()

        init {
           // With one entry, getCount returns 1, so the pager asks only for position 0.
           fragments.add(MomentsFragment(true))
        }
        override fun getItem(position: Int): Fragment {

            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * Every page has an empty title.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return ""
        }

    }
}
