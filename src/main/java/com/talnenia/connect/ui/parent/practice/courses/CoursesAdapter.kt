/*
 * Binds a mutable list of CourseOffered items into item_course rows for a RecyclerView, and marks
 * one course as selected by comparing each course id with the clicked string. onCreateViewHolder
 * gives each holder the click callback, and onBindViewHolder passes the shared helpers and the
 * indicator list into ViewHolder.bindData on every bind. Taps go straight to the caller's onClick
 * lambda with the course and its current adapter position.
 */
package com.talnenia.connect.ui.parent.practice.courses

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.talnenia.connect.data.model.courses.CourseOffered
import com.talnenia.connect.utils.ImageHelper
import com.talnenia.connect.utils.SpotlightHelper
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_course.view.*

class CoursesAdapter(
    private val courses: MutableList<CourseOffered>,
    private val activity: Activity,
    private val imageHelper: ImageHelper,
    private val clicked: String,
    private val onClick: (course: CourseOffered, position: Int) -> Unit
) : RecyclerView.Adapter<CoursesAdapter.ViewHolder>() {

    // Collects the clicked_course indicator views bound so far. A view is added only if the list
    // does not already hold it, so rebinding a recycled holder adds nothing and the size never
    // exceeds the number of holders created.
    val list = mutableListOf<View>()

    class ViewHolder(override val containerView: View, val onClick: (course: CourseOffered, position: Int) -> Unit) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        fun bindData(
            course: CourseOffered,
            clicked: String,
            imageHelper: ImageHelper,
            activity: Activity,
            list: MutableList<View>
        ) {
            containerView.course_name.setText(course.name)
            // This is an exact, case-sensitive id match. Visibility is set on both branches so a
            // recycled row never keeps the indicator from an earlier course.
            if (!clicked.contentEquals(course.id)) {
                containerView.clicked_course.visibility = View.GONE
            } else {
                containerView.clicked_course.visibility = View.VISIBLE
            }
            if (!list.contains(containerView.clicked_course)) {
                list.add(containerView.clicked_course)
            }
            // This runs on every bind of the first row, so the spotlight is requested again
            // whenever position 0 is rebound.
            if (adapterPosition == 0) {
                SpotlightHelper.showSpotlight(containerView.clicked_course, "Select Courses", "Swipe left and right to select course", activity)
            }
            if (course.logo.isNotEmpty()) {
                imageHelper.loadBannerImage(containerView.courseImageView, course.logo)
            } else {
                imageHelper.loadBannerImage(
                    containerView.courseImageView,
                    "https://images.unsplash.com/photo-1527409335569-f0e5c91fa707?ixlib=rb-1.2.1&ixid=eyJhcHBfaWQiOjEyMDd9&auto=format&fit=crop&w=500&q=60"
                )
            }
            // adapterPosition is read when the tap happens, not at bind time, so it reflects any
            // move since the row was bound.
            containerView.setOnClickListener {
                onClick(course, adapterPosition)
            }
        }
    }

    override fun onBindViewHolder(holder: CoursesAdapter.ViewHolder, position: Int) {
        holder.bindData(courses[position], clicked, imageHelper, activity, list)
    }

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CoursesAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(R.layout.item_course, parent, false), onClick)
    }
}
