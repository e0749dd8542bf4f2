/*
 * Binds a list of answered questions into RecyclerView rows. Each row shows a question number, the
 * response time in seconds and a Correct or Incorrect label. Clicking a row hands its question to
 * the caller's onClick callback, so what happens on selection is decided outside this adapter.
 */
package com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.talnenia.connect.data.model.analysis.QuestionS
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_individual_recycler.view.*

class IndividualAdapter(
    private val quesList: List<QuestionS>,
    private val onClick: (QuestionS) -> Unit
) :
    RecyclerView.Adapter<IndividualAdapter.ViewHolder>() {

    class ViewHolder(
        override val containerView: View, private val onClick: (QuestionS) -> Unit
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {


        @SuppressLint("SetTextI18n")
        fun bindData(question: QuestionS) {
            // The number comes from the row's adapter position, not from the question itself, so
            // it follows list order: the item at position 0 reads "Question 1".
            val position = adapterPosition + 1
            containerView.question_number.text = "Question $position"
            containerView.time_your.text = question.responseTime.toString() + " sec"

            // The label depends only on isCorrect, so there are just two outcomes, with no
            // separate text for any other state.
            if (question.isCorrect) {
                containerView.isCorrect_textView.text = "Correct"
            } else {
                containerView.isCorrect_textView.text = "Incorrect"
            }
            containerView.setOnClickListener { onClick(question) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_individual_recycler, parent, false)
        return ViewHolder(itemView, onClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bindData(quesList[position])

    override fun getItemCount() = quesList.size
}
