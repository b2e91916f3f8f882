/*
 * Builds the home screen as tabs over a view pager whose pages are TextBooksFragment instances,
 * one per book type reported by HomeViewModel. initView gets the view model first, then creates
 * the adapter, then links the TabLayout to the same ViewPager so tabs follow the pager's pages and
 * titles.
 */
package com.belrotix.inenglish.ui.home

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.belrotix.inenglish.R
import com.belrotix.inenglish.base.BaseFragment
import com.belrotix.inenglish.ui.textbooks.TextBooksFragment

class HomeFragment : BaseFragment() {

    private lateinit var homeViewModel: HomeViewModel

    override fun initView(view: View) {
        homeViewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        // The adapter is created only while an activity is attached; otherwise the pager gets a
        // null adapter.
        val pagerAdapter = activity?.let { ViewPagerAdapter(childFragmentManager) }
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter
        requireView().findViewById<TabLayout>(R.id.tab_layout)
            .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initData() {
    }

    inner class ViewPagerAdapter(var fm: FragmentManager) :
        FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        private val fragments = ArrayList<Fragment>()

        /**
         * Reads homeViewModel, so the adapter must be created after initView assigns it, or the
         * lateinit access throws.
         */
        init {
            (0 until homeViewModel.numberOfTypes()).forEach { index ->
                val bookType = homeViewModel.type(index)
                val fragment = TextBooksFragment()
                fragment.bookType = bookType
                this.fragments.add(fragment)
            }
        }

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return 1
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return "首页"
        }
    }

}
