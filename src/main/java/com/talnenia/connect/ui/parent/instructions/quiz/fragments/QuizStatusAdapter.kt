/*
 * Shows one numbered badge per quiz question in a grid, coloured by the status that ApplicationDao
 * reports for that question's id. onCreateViewHolder inflates item_number and passes the shared
 * click callback into each ViewHolder. onBindViewHolder hands the context, the question and the
 * DAO to bindData, which reads the status, repaints the badge and sets the click listener. The
 * label comes from the adapter position, not from any field of QuestionNumber.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.czone.connect.R
import com.talnenia.connect.customviews.CircularTextView
import com.talnenia.connect.data.model.quiz.QuestionNumber
import com.talnenia.connect.persistance.dao.ApplicationDao

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_number.*

class QuizStatusAdapter(
    private val questionNumbers: List<QuestionNumber>,
    private val applicationDao: ApplicationDao,
    private val context: Context,
    private val onClick: (pos: Int) -> Unit
) : RecyclerView.Adapter<QuizStatusAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The status is read from the DAO on every bind, so a badge shows a changed status only
        // once its item is rebound.
        holder.bindData(context, questionNumbers[position], applicationDao)
    }

    override fun getItemCount(): Int = questionNumbers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_number, parent, false)
        return ViewHolder(view, onClick)
    }

    class ViewHolder(override val containerView: View, private val onClick:(pos:Int) -> Unit ): RecyclerView.ViewHolder(containerView), LayoutContainer{
        fun bindData(context: Context, questionNumber: QuestionNumber, applicationDao: ApplicationDao) {

            // Padding is saved here because setBackgroundResource below can replace the view's
            // padding with the drawable's padding; it is restored after the colour is chosen.
            val paddingBottom = numberView.paddingBottom
            val paddingLeft = numberView.paddingLeft
            val paddingRight = numberView.paddingRight
            val paddingTop = numberView.paddingTop

            // Status 1 uses the attempted colour and white text, status 2 uses yellow and white
            // text, and any other value, including a missing status, uses the unattempted colour
            // and the normal text colour.
            if (applicationDao.queStatus(questionNumber.questionId) == 1) {
                // The cast below needs tags_rounded_corners to load as a GradientDrawable, or it
                // throws ClassCastException.
                numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                (numberView.background as GradientDrawable).setColor(
                    ContextCompat.getColor(
                        context,
                        R.color.attempted
                    )
                )
                numberView.setTextColor(ContextCompat.getColor(context, R.color.white))

            } else if (applicationDao.queStatus(questionNumber.questionId) == 2) {

                numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                (numberView.background as GradientDrawable).setColor(
                    ContextCompat.getColor(
                        context,
                        R.color.yellow
                    )
                )
                numberView.setTextColor(ContextCompat.getColor(context, R.color.white))


            } else {

                numberView.setBackgroundResource(R.drawable.tags_rounded_corners)
                (numberView.background as GradientDrawable).setColor(
                    ContextCompat.getColor(
                        context,
                        R.color.unattempted
                    )
                )
                numberView.setTextColor(ContextCompat.getColor(context, R.color.textColor))

            }

            // These calls run after the status branch on every bind, whatever the status.
            numberView.setStrokeWidth(1)
            numberView.setStrokeColor("#ffffff")
            numberView.setSolidColor("#000000")
            numberView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
            // Position 0 shows "1", position 4 shows "5".
            numberView.text = (adapterPosition + 1).toString()
            // adapterPosition is read when the tap happens, not at bind time, so the callback gets
            // the item's current position, or NO_POSITION (-1) if the item has been removed.
            containerView.setOnClickListener {
                onClick(adapterPosition)
            }
        }
    }
}
