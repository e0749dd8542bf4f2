/*
 * Shows a fixed list of quizzes in a RecyclerView, one row per quiz, with its name, start and end
 * times, duration in minutes and attempt count. The onClick lambda given to the adapter is passed
 * to each ViewHolder and runs when a row's start button is tapped. The analysis button instead
 * builds a Bundle with the quiz id and has Utils open ArchiveAttemptListActivity.
 */
package com.talnenia.connect.ui.parent.dashboard

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.czone.connect.R
import com.talnenia.connect.data.model.quiz.Quiz
import com.talnenia.connect.ui.parent.archive.ArchiveAttemptListActivity
import com.talnenia.connect.utils.Utils

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_quiz_layout.view.*

class QuizzesAdapter(
    private val quizList: List<Quiz>,
    private val context: Context,
    private val utils: Utils,
    private val onClick: (Quiz) -> Unit
) :
    RecyclerView.Adapter<QuizzesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuizzesAdapter.ViewHolder {
        // The row is inflated without attaching it to the parent, because RecyclerView attaches it
        // itself.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_quiz_layout, parent, false), onClick
        )
    }

    override fun getItemCount(): Int {
        return quizList.size
    }

    override fun onBindViewHolder(holder: QuizzesAdapter.ViewHolder, position: Int) {
        // The holder keeps no context or Utils, so both are passed in again on every bind.
        holder.bindData(quizList[position], context, utils)
    }

    class ViewHolder(override val containerView: View, val onClick: (Quiz) -> Unit) : RecyclerView.ViewHolder(
        containerView
    ),
        LayoutContainer {

        @SuppressLint("SetTextI18n")
        fun bindData(quiz: Quiz, context: Context, utils: Utils) {
            with(containerView) {
                quiz_name.text = quiz.quizName
                start_time.text = quiz.quizStarts
                end_time.text = quiz.quizEnds

            }

            // A duration of "0" is shown as the default of 180 minutes
            if (quiz.quizDuration.contentEquals("0")) {
                containerView.duration_time.text = "180 mins"
            } else {
                containerView.duration_time.text = quiz.quizDuration + " mins"
            }

            // -1 attempts means unlimited
            if (quiz.attempts != -1) {
                // Only counts above 1 are pluralised, so 3 shows "3 Attempts" while 1 or 0 shows
                // "Attempt".
                if (quiz.attempts > 1)
                    containerView.attempts_text.text = "Attempts"
                else
                    containerView.attempts_text.text = "Attempt"

                // Adding the Int to an empty string turns it into text for the TextView.
                containerView.no_of_attempts.text = "" +quiz.attempts
            } else {
                containerView.no_of_attempts.text = "Unlimited"
                containerView.attempts_text.text = "Attempts"

            }

            // Both listeners are set again on every bind, so a recycled row acts on the quiz it
            // now shows.
            containerView.showAnalysis.setOnClickListener {
                val bundle = Bundle()
                bundle.putString("quiz_id", quiz.id)
                utils.startNewActivity(context, bundle, ArchiveAttemptListActivity::class.java)
            }

            containerView.start_test.setOnClickListener {
                onClick(quiz)
            }
        }
    }
}
