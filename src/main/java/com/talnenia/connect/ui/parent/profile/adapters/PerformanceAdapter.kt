/*
 * Shows per-subject performance rows, each with the subject name, a percentile label and a
 * progress bar filled to that same percentile. The adapter inflates one row layout per holder and
 * gives the caller's click callback to every holder, which reports the bound Performance when its
 * row is tapped.
 */
package com.talnenia.connect.ui.parent.profile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.czone.connect.R
import com.talnenia.connect.data.model.user.Performance

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_performance.view.*

class PerformanceAdapter(private val performances: List<Performance>, private val onClick : (Performance) -> Unit) :
    RecyclerView.Adapter<PerformanceAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bindData(performances[position])


    override fun getItemCount() = performances.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_performance, parent, false), onClick
        )
    }

    class ViewHolder(override val containerView: View, val onClick: (Performance) -> Unit) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bindData(performance: Performance) {
            // One number drives both the label and the bar, so a percentile of 72 reads "72
            // Percentile" and sets progress to 72.
            containerView.subjectName.text = performance.subject
            containerView.percentile_text.text = "${performance.percentile} Percentile"
            containerView.subject_percentile_progress.progress = performance.percentile
            // The listener is reassigned on every bind, so a recycled row reports the item it now
            // shows rather than an earlier one.
            containerView.setOnClickListener { onClick(performance) }
        }

    }
}
