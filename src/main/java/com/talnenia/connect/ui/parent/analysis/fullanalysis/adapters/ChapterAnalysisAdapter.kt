/*
 * Binds a list of chapter results into RecyclerView rows. Each row shows the chapter id, correct
 * over total attempts, and an accuracy percentage drawn both as a progress value and as text.
 * Total is correct plus incorrect, accuracy is computed in floating point, and the text value is
 * rounded up to two decimals. Tapping a row passes its chapter to the onClick callback supplied by
 * the caller.
 */
package com.talnenia.connect.ui.parent.analysis.fullanalysis.adapters

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.czone.connect.R
import com.talnenia.connect.data.model.analysis.EachChapter
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_chapter_analysis_recycler.view.*

class ChapterAnalysisAdapter(
    private val quesList: List<EachChapter>,
    private val onClick: (EachChapter) -> Unit
) :
    RecyclerView.Adapter<ChapterAnalysisAdapter.ViewHolder>() {

    class ViewHolder(
        override val containerView: View, private val onClick: (EachChapter) -> Unit
    ) : RecyclerView.ViewHolder(containerView), LayoutContainer {

        @SuppressLint("SetTextI18n")
        fun bindData(chapterAnalysis: EachChapter) {

            containerView.chapter_name.text = chapterAnalysis.id
            val totalQuestions = chapterAnalysis.correct + chapterAnalysis.inCorrect
            containerView.correctIncorrect.text = chapterAnalysis.correct.toString() + "/" + totalQuestions


                // With no attempts the division is skipped, so a chapter with zero correct and
                // zero incorrect shows 0% instead of the NaN that 0.0/0.0 would give.
                if (0 < totalQuestions) {
                    val accuracy = fDiv(chapterAnalysis.correct, totalQuestions)
                    val accuracyPercentage = accuracy * 100
                    // Example: 1 correct out of 3 gives 33.333..., so the bar gets 33 because
                    // toInt truncates, while the text shows 33.34% because of the ceiling rounding
                    // below.
                    containerView.accuracy_data.progress = accuracyPercentage.toInt()
                    containerView.valuePercentage.text =roundOffDecimal(accuracyPercentage).toString() + "%"
                }
                else{
                    containerView.accuracy_data.progress = 0
                    containerView.valuePercentage.text = "0%"
                }
            containerView.setOnClickListener { onClick(chapterAnalysis) }
        }
        private fun roundOffDecimal(number: Double): Double {

            // A fixed locale keeps '.' as the separator so the result parses back
            val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
            // CEILING rounds toward positive infinity, so any remaining fraction pushes the second
            // decimal up, as in 66.666... becoming 66.67.
            df.roundingMode = RoundingMode.CEILING
            // The "#.##" pattern drops trailing zeros, so 50.0 formats as "50", which parses back
            // to 50.0 and is shown as "50.0%".
            return df.format(number).toDouble()

        }
        private fun fDiv(numerator: Int, denominator: Int): Double {
            // Converting both operands before dividing avoids integer division, which would turn
            // 2/3 into 0.
            return numerator.toDouble() / denominator.toDouble()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_chapter_analysis_recycler, parent, false)
        return ViewHolder(itemView, onClick)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bindData(quesList[position])

    override fun getItemCount() = quesList.size
}
