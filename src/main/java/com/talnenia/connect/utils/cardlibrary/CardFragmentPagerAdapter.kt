package com.talnenia.connect.utils.cardlibrary

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.talnenia.connect.data.model.courses.Courses

/**
 * One card per subject. State-based, so a new adapter for another course builds new cards.
 */
class CardFragmentPagerAdapter(fragmentManager: FragmentManager, val baseElevation: Float, private val courses: List<Courses>) :
    FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment = CardFragment.newInstance(courses[position])

    override fun getCount() = courses.size
}
