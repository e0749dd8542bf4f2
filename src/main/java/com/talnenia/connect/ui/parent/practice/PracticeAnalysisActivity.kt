/*
 * Shows the outcome of a practice session from the counts and seconds that the practice screen
 * leaves in the shared Constants fields: correct and incorrect totals, accuracy as a percentage
 * and the average seconds per answered question.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ToolbarHelper
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.android.synthetic.main.activity_practice_analysis.*
import org.koin.android.ext.android.inject

class PracticeAnalysisActivity : AppCompatActivity() {
    private val toolbarHelper by inject<ToolbarHelper>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.czone.connect.R.layout.activity_practice_analysis)
        toolbarHelper.setToolbarBackButton(
            this@PracticeAnalysisActivity,
            "Analysis",
            false
        )
        setData()

    }

    private fun setData() {
        val correctCount = Constants.RIGHT_COUNT
        val incorrectCount = Constants.INCORRECT_COUNT
        val timeTaken = Constants.TIME_TAKEN
        val totalAttempts = correctCount + incorrectCount
        // Computed before any zero check; with no answers this Double division gives NaN or
        // Infinity instead of throwing.
        val timePerQuestion = fDiv(timeTaken, totalAttempts)

        progress.visibility = View.GONE
        correct_count.text = correctCount.toString()
        incorrect_count.text = incorrectCount.toString()
        analysis_layout.visibility = View.VISIBLE
        if (totalAttempts > 0) {
            // For example 7 correct and 2 incorrect give 7 / 9 * 100 = 77.777..., shown as 77.78.
            accuracy_.text =
                roundOffDecimal(fDiv(correctCount, totalAttempts).times(100)).toString()
        } else {
            accuracy_.text = "0"
        }
        total_time_taken.text = "" + roundOffDecimal(timePerQuestion) + " " + "sec"

    }

    private fun roundOffDecimal(number: Double): Double? {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        // CEILING rounds up at the second decimal, so 1.231 becomes 1.24.
        df.roundingMode = RoundingMode.CEILING
        return try {
            df.format(number).toDouble()

        } catch (nfe: NumberFormatException) {
            // Falls back to 0.0 when the formatted text is not a parsable number.
            df.format(0).toDouble()
        }
    }

    private fun fDiv(numerator: Int, denominator: Int): Double {
        return numerator.toDouble() / denominator.toDouble()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the time is reset here; the correct and incorrect counts are cleared in
        // PracticeActivity.onDestroy.
        Constants.TIME_TAKEN = 0
    }
}
