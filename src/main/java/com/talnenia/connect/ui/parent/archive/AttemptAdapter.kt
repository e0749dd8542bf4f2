/*
 * RecyclerView adapter over a fixed list of attempts. Each item_attempt row shows a one-based
 * attempt number and the attempt's date. Tapping a row hands that attempt to the onClick callback
 * given by the creator.
 */
package com.talnenia.connect.ui.parent.archive

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.talnenia.connect.data.model.quiz.Attempt
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_attempt.view.*

class AttemptAdapter(private val attempts: List<Attempt>, private val onClick: (Attempt) -> Unit) :
    RecyclerView.Adapter<AttemptAdapter.ViewHolder>() {

    // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
    // only so the row's layout params are resolved.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_attempt, parent, false))

    override fun getItemCount() = attempts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bindData(attempts[position], position, onClick)

    class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bindData(attempt: Attempt, position: Int, onClick: (Attempt) -> Unit) {
            // The number comes from the list position, not from the attempt, so position 0 reads
            // "Attempt 1" and the label follows the list's order.
            containerView.attempt_number.text = "Attempt ${position + 1}"
            containerView.attempt_date.text = attempt.date
            // The listener is replaced on every bind, so a recycled row reports the attempt it
            // currently shows.
            containerView.setOnClickListener { onClick(attempt) }
        }
    }
}
