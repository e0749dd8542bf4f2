/*
 * Fragment pager adapter backed by two parallel lists that addFragment fills, one fragment and one
 * title per page. instantiateItem records each fragment the pager actually creates or reattaches,
 * keyed by position, so getFragment returns the live instance even when the FragmentManager
 * supplies a different object than the one passed to addFragment.
 */
package com.talnenia.connect.customviews

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import java.lang.ref.WeakReference
import java.util.ArrayList

class ViewPagerAdapter(manager: FragmentManager) : FragmentPagerAdapter(manager) {

    /**
     * Weak references let fragments the FragmentManager has destroyed be collected instead of
     * being kept alive by this adapter.
     */
    private val instantiatedFragments = SparseArray<WeakReference<Fragment>>()

    private val mFragmentList = ArrayList<Fragment>()
    private val mFragmentTitleList = ArrayList<String>()

    override fun getItem(position: Int): Fragment {
        return mFragmentList[position]
    }

    override fun getCount(): Int {
        return mFragmentList.size
    }

    /**
     * Fragment and title are appended together, so index i in both lists describes the same page.
     */
    internal fun addFragment(fragment: Fragment, title: String) {
        mFragmentList.add(fragment)
        mFragmentTitleList.add(title)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // super returns the fragment the FragmentManager already holds for this position when one
        // exists, which may not be the instance in mFragmentList.
        val fragment: Fragment = super.instantiateItem(container, position) as Fragment
        instantiatedFragments.put(position, WeakReference<Fragment>(fragment))
        return fragment
    }

    internal fun getFragment(position: Int): Fragment? {
        val wr = this.instantiatedFragments.get(position)
        // Null when nothing has been instantiated at this position or the fragment has been
        // garbage-collected.
        return wr?.get()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return mFragmentTitleList[position]
    }
}
