/*
 * Rebuilds the doubts screen's tabs each time the subject list emits: two fixed pages (my doubts
 * and all doubts) come first, then one subject page per subject with a non-empty id. The rebuilt
 * item list goes into a new adapter on the fragment's view pager, and the tab strip is bound to
 * it. The observer reads the fragment's view and child fragment manager, so it must only receive
 * while that view exists.
 */
package com.talnenia.connect.ui.parent.doubts

import androidx.lifecycle.Observer
import com.ogaclejapan.smarttablayout.utils.v4.Bundler
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.courses.Subjects
import com.talnenia.connect.ui.parent.doubts.mydoubts.MyDoubtsFragment
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.SubjectDoubtFragment
import kotlinx.android.synthetic.main.fragment_doubts.view.*

internal class SubjectsObserver(
    private val fragment: DoubtsFragment,
    private val pagerItems: FragmentPagerItems.Creator
) : Observer<List<Subjects>> {

    override fun onChanged(subjects: List<Subjects>?) {


        // A reload rebuilds the tabs rather than appending to them.
        pagerItems.create().clear()
        pagerItems.add(
            "not_important",
            MyDoubtsFragment::class.java,
            Bundler().putString("subjectId", "MY DOUBTS").get()
        )
        pagerItems.add(
            "not_important",
            SubjectDoubtFragment::class.java,
            Bundler().putString("subjectId", "all_doubts").get()
        )

        // On a null emission the items are reset, but no new adapter is set, so the pager keeps
        // its old pages.
        if (subjects != null) {

            // Stores the subject list in Hawk under "subject_list".
            Hawk.put("subject_list", subjects)

            for (sub in subjects) {
                if (sub.id.isNotEmpty()) pagerItems.add(
                    "not_important",
                    SubjectDoubtFragment::class.java,
                    Bundler().putString("subjectId", sub.id).get()
                )
            }

            val adapter = FragmentPagerItemAdapter(
                fragment.childFragmentManager,
                pagerItems.create()
            )

            fragment.requireView().viewpager.adapter = adapter
            // Two fixed pages plus one per subject, e.g. 3 subjects give a limit of 5, so every
            // page stays loaded.
            fragment.requireView().viewpager.offscreenPageLimit = subjects.size + 2
            fragment.requireView().viewpagertab.setViewPager(fragment.requireView().viewpager)


            // Copy of the subjects with a "MY DOUBTS" entry at index 0, used only to style the
            // tabs.
            val list = mutableListOf<Subjects>()
            list.addAll(subjects)
            val sub = Subjects()
            sub.name = "MY DOUBTS"
            sub.id = ""
            list.add(0, sub)
            // Posted, so the styling runs after setViewPager has created the tabs.
            fragment.requireView().viewpagertab.post {
                fragment.utils.setTypefaceForAllTabs(
                    fragment.requireView().viewpagertab,
                    list
                )
            }
        }

    }
}
