/*
 * Shows the practice dashboard: a horizontal list of offered courses above a card pager of the
 * subjects in the chosen course. Each time the fragment becomes visible it asks the view model for
 * courses. The course observer picks a course id stored in Utils, requests that course's subjects
 * and builds the course adapter. The subject observer maps each subject into a Courses card and
 * fills the pager, or shows a message when there are none. Tapping a course stores its id,
 * requests its subjects again and marks only that row as shown through resetViews.
 */
package com.talnenia.connect.ui.parent.practice

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.czone.connect.R
import com.connect.talnenia.R as TalneniaR
import com.talnenia.connect.data.model.courses.Courses
import com.talnenia.connect.data.model.courses.Subject
import com.talnenia.connect.ui.parent.practice.courses.CoursesAdapter
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.cardlibrary.CardFragmentPagerAdapter
import com.talnenia.connect.utils.cardlibrary.ShadowTransformer

import org.koin.android.ext.android.inject

class PracticeFragment : Fragment() {
    private val toolbarHelper: ToolbarHelper by inject()
    private val courseList: MutableList<Courses> = ArrayList()
    private val dashBoardViewModel: DashBoardViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbarHelper.setToolbarInFragment(view, activity as AppCompatActivity, "Courses", false)
        dashBoardViewModel.subjectResultData()
            .observe(viewLifecycleOwner, Observer<List<Subject>?> { subjects: List<Subject>? ->
                if (subjects != null) {
                    // The list is cleared only for non-null data, so a null emission leaves the
                    // previous cards in place and they are shown again below.
                    courseList.clear()
                    for (subject in subjects) {
                        val courses = Courses()
                        courses.id = subject.id
                        courses.courseName = subject.name
                        courses.desc = "How the universe behaves with"
                        courses.percentage = 74
                        courses.imageUrl =
                            "https://images.pexels.com/photos/1108812/pexels-photo-1108812.jpeg?auto=compress&cs=tinysrgb&dpr=2&h=750&w=1260x"
                        courseList.add(courses)
                    }
                }
                // An empty non-null list, or a null before any subjects have arrived, ends here
                // with a message instead of a pager.
                if (courseList.isEmpty()) utils.showMessage("No subjects found")
                else
                    setUpViewpager(courseList)
            })

        dashBoardViewModel.subjectError()
            .observe(viewLifecycleOwner, Observer {
                it?.let { error -> utils.showError(error) }
            })

        myViewModel.courseResultData()
            .observe(viewLifecycleOwner, Observer { courseOffered ->
                if (courseOffered != null && courseOffered.courseOffered.isEmpty().not()) {
                    // The first course is chosen only when no id is stored yet, so a selection
                    // made earlier is kept when the courses reload.
                    if (utils.courseId.isEmpty())
                        utils.courseId = courseOffered.courseOffered[0].id
                    dashBoardViewModel.getSubjectList(utils.courseId)
                    mAdapter = CoursesAdapter(courseOffered.courseOffered.toMutableList(),
                        activity!!, imageHelper, utils.courseId, { course, i ->
                            utils.courseId = course.id
                            dashBoardViewModel.getSubjectList(course.id)
                            resetViews(i)
                        })
                    requireView().findViewById<RecyclerView>(TalneniaR.id.courses_recycler).apply {
                        layoutManager = LinearLayoutManager(this@PracticeFragment.context, LinearLayoutManager.HORIZONTAL, false)
                        adapter = mAdapter
                    }
                }

            })

        myViewModel.subjectError().observe(viewLifecycleOwner, Observer {
            utils.showError(it)
        })

    }

    private val myViewModel: DashBoardViewModel by inject()
    private val imageHelper: ImageHelper by inject()
    /**
     * Assigned only in the course observer. resetViews is reached only through this adapter's
     * click callback, so it always runs after the assignment.
     */
    private lateinit var mAdapter: CoursesAdapter

    /**
     * Sets the row at position to VISIBLE and every other row to GONE. For a three-item list and
     * position 1, the rows become GONE, VISIBLE, GONE. An empty list makes the range 0..-1 empty,
     * so nothing changes.
     */
    internal fun resetViews(position: Int) {

        for (mPosition in 0..(mAdapter.list.size - 1)) {
            if (position != mPosition)
                mAdapter.list[mPosition].visibility = View.GONE
            else
                mAdapter.list[mPosition].visibility = View.VISIBLE
        }

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if (menuVisible) {
            myViewModel.getCoursesFromServer()
        }
    }

    private lateinit var mCardAdapter: CardFragmentPagerAdapter

    /**
     * Builds a new adapter on every call, so each subject update replaces the pager's pages rather
     * than adding to them.
     */
    private fun setUpViewpager(courseList: List<Courses>) {
        mCardAdapter = CardFragmentPagerAdapter(
            childFragmentManager,
            dpToPixels(2, context!!),
            courseList
        )

        val mCardShadowTransformer =
            ShadowTransformer(requireView().findViewById<ViewPager>(TalneniaR.id.viewPager), mCardAdapter)
        mCardShadowTransformer.enableScaling(true)
        requireView().findViewById<ViewPager>(TalneniaR.id.viewPager).visibility = View.VISIBLE
        requireView().findViewById<ViewPager>(TalneniaR.id.viewPager).adapter = mCardAdapter
        // Keeps up to eight pages on each side of the current one alive, so their fragments are
        // not recreated while swiping.
        requireView().findViewById<ViewPager>(TalneniaR.id.viewPager).offscreenPageLimit = 8
    }

    /**
     * Converts density-independent units using the screen density: 2 dp at density 3.0 gives 6.0
     * pixels.
     */
    private fun dpToPixels(dp: Int, context: Context): Float {
        return dp * context.resources.displayMetrics.density
    }
}
