/*
 * Reads a subtopic string from the launching intent and builds a two-tab pager, videos first and
 * contents second. Each tab's fragment receives that same subtopic under one shared argument key.
 * The layout is set before the tabs are built because the pager, tab strip and progress view all
 * come from it.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.czone.connect.R
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.talnenia.connect.ui.parent.practice.referencefragment.ContentFragment
import com.talnenia.connect.ui.parent.practice.referencefragment.ContentVideosFragment
import com.talnenia.connect.utils.ToolbarHelper
import kotlinx.android.synthetic.main.activity_practice_parent.*
import org.koin.android.ext.android.inject

class ReferenceMaterialActivity : AppCompatActivity() {

    /**
     * This is the argument key both tab fragments get their subtopic under, and it is the same
     * literal key used to read the intent extra.
     */
    private val ARG_SUBTOPIC = "subtopic"
    private val toolbarHelper: ToolbarHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice_parent)
        toolbarHelper.setToolbarBackButton(this, "Reference Material", false)
        // setTabsForSubtopic takes a non-null String, so the launching intent is expected to carry
        // this extra.
        val subtopic = intent.getStringExtra("subtopic")
        setTabsForSubtopic(subtopic)

    }


    private fun setTabsForSubtopic(subtopic: String) {
        val pages = FragmentPagerItems.with(this)
            .add(R.string.videos, ContentVideosFragment::class.java, Bundler().putString(ARG_SUBTOPIC, subtopic).get())
            .add(R.string.contents, ContentFragment::class.java, Bundler().putString(ARG_SUBTOPIC, subtopic).get())
            .create()

        // The tab strip is attached only after the adapter is set, so it builds its tabs from the
        // adapter's page titles.
        val adapter = FragmentPagerItemAdapter(supportFragmentManager, pages)
        viewpager.adapter = adapter
        viewpagerTab.setViewPager(viewpager)
        progress_view.visibility=View.GONE
    }
}
