/*
 * Shows a fixed list of Solution items as item_solution rows in a RecyclerView. onCreateViewHolder
 * inflates a row and passes the click callback to a ViewHolder, and onBindViewHolder hands that
 * holder the solution at the position together with the image helper. bindData then fills the
 * row's views and its click listener. The list is only read, and the adapter offers no way to
 * change it after construction.
 */
package com.talnenia.connect.ui.parent.doubts.answerdoubt

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.talnenia.connect.data.model.doubts.Solution
import com.talnenia.connect.utils.ImageHelper
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_solution.*

class SolutionAdapter(private val solutionList: List<Solution>, private val imageHelper: ImageHelper,
                      private val onClick: (Solution) -> Unit) : RecyclerView.Adapter<SolutionAdapter.ViewHolder>() {
    // position is always within 0 until getItemCount, so indexing the list cannot go out of range.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindData(solutionList[position], imageHelper)
    }

    override fun getItemCount(): Int {
        return solutionList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder((LayoutInflater.from(parent.context).inflate(R.layout.item_solution, parent, false)), onClick)
    }

    // Implementing LayoutContainer with containerView lets the synthetic view accessors in
    // bindData look up views inside this row.
    class ViewHolder(override val containerView: View, val onClick: (Solution) -> Unit) : RecyclerView.ViewHolder(
            containerView), LayoutContainer {
        fun bindData(solution: Solution, imageHelper: ImageHelper) {
            // Only the solution image is null-checked; the avatar is passed as is. A recycled row
            // hides the image of the solution it showed before.
            if (solution.image!=null) {
                imageHelper.loadBannerImage(doubt_image, solution.image)
                doubt_image.visibility = View.VISIBLE
            } else
                doubt_image.visibility = View.GONE
            doubt_desc.text = solution.solution
            userName.text = solution.answeredBy.name
            // The shared row layout has a subject view, and it is always hidden for solutions.
            doubt_subject.visibility = View.GONE
            imageHelper.loadProfileImage(userImage, solution.answeredBy.avatar)
            // The listener is set again on each bind, so a recycled row reports the solution it
            // now shows.
            containerView.setOnClickListener { onClick(solution) }
        }
    }
}
