/*
 * Pager adapter that builds one page fragment per Question, choosing the fragment class from
 * questionType. Each fragment receives the question, its 1-based number and a flag that is true
 * only for the last page.
 */
package com.talnenia.connect.customviews

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionMCQFragment
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionNUMERICFragment
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionPASSAGEFragment
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuestionSCQFragment

class MyPagerAdapter(fragmentManager: FragmentManager, private val list: List<Question>) :
    SmartFragmentStatePagerAdapter(fragmentManager) {

    override fun getCount(): Int {
        return list.size
    }

    override fun getItem(position: Int): Fragment {
        // For a list of 5 questions, only position 4 yields true.
        val lastElement = position == list.size - 1
        // Type strings are matched exactly and case-sensitively, so a value such as "mcq" or any
        // unknown type falls back to the SCQ fragment.
        return when (list[position].questionType) {
            "Numeric" -> QuestionNUMERICFragment.newInstance(list[position], position + 1, lastElement)
            "MCQ" -> QuestionMCQFragment.newInstance(list[position], position + 1, lastElement)
            "SCQ" -> QuestionSCQFragment.newInstance(list[position], position + 1, lastElement)
            "Passage" -> QuestionPASSAGEFragment.newInstance(list[position], position + 1, lastElement)
            else -> QuestionSCQFragment.newInstance(list[position], position + 1, lastElement)
        }
    }


    /**
     * Titles are 0-based ("Page 0" for the first page), while the question numbers passed to
     * fragments are 1-based.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return "Page $position"
    }
}
