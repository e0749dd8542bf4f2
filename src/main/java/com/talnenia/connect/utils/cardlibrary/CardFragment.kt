/*
 * Shows one subject card. The course passed in the arguments gives the heading, and its id is used
 * to request chapters. newInstance stores the course as a Serializable argument. onViewCreated
 * reads it back, observes the chapter list and the shared error stream, then asks for the
 * chapters, so the list fills when the result arrives.
 */
package com.talnenia.connect.utils.cardlibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.talnenia.connect.data.model.courses.Courses
import com.talnenia.connect.ui.parent.practice.fullcourse.ChapterAdapter
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_card.view.*
import org.koin.android.ext.android.inject

/**
 * A subject's card: its name and its chapters.
 */
class CardFragment : Fragment() {

    private val dashBoardViewModel: DashBoardViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires creation through newInstance; with no arguments the !! throws, and a different
        // type fails the cast.
        val course = arguments!!.getSerializable(COURSE) as Courses
        view.subject_name.text = course.courseName
        // Each chapter result rebuilds the adapter from a mutable copy of the list.
        dashBoardViewModel.chapterResultData().observe(this, Observer { chapters ->
            view.chapters_recycler.layoutManager = LinearLayoutManager(context)
            // Type "Chapter": view concepts opens the chapter's subtopics.
            view.chapters_recycler.adapter = ChapterAdapter(chapters.toMutableList(), context!!, "Chapter")
        })
        // Shows failures from any request made through this view model instance.
        dashBoardViewModel.subjectError().observe(this, Observer {
            utils.showError(it)
        })
        // The course id is sent as the subjectId.
        dashBoardViewModel.getChapterListData(course.id)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the chapter request if it is still running, so a late result is not delivered.
        dashBoardViewModel.disposeElements()
    }

    /**
     * COURSE is the one argument key, written by newInstance and read in onViewCreated.
     */
    companion object {
        private const val COURSE = "course"

        fun newInstance(course: Courses) = CardFragment().apply {
            arguments = Bundle().apply { putSerializable(COURSE, course) }
        }
    }
}
