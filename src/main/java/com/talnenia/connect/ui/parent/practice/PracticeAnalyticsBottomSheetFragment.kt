/*
 * Shows a bottom sheet summarising a practice session. It reads the correct and incorrect counts
 * held in Constants and writes them and their total into three text views. It also turns their
 * ratio into a whole-number percentage for a circular progress bar. The counts are read once, in
 * onViewCreated, and the division and rounding helpers serve only that percentage.
 */
package com.talnenia.connect.ui.parent.practice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.czone.connect.R
import com.connect.talnenia.R as TalneniaR
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.orhanobut.logger.Logger
import com.talnenia.connect.customviews.CircularProgressBar
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.utils.Constants

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PracticeAnalyticsBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * Returns a new fragment with no arguments; because it is an instance method, it has to be
     * called on an existing instance.
     */
    fun newInstance(): PracticeAnalyticsBottomSheetFragment {
        return PracticeAnalyticsBottomSheetFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bottom_sheet_analytics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val correct = Constants.RIGHT_COUNT
        val incorrect = Constants.INCORRECT_COUNT
        // The attempted count is derived rather than stored: correct 3 and incorrect 1 give 4.
        val attempted = correct + incorrect
        // Progress is left unset when the accuracy can't be computed or parsed
        try {
            // Example: correct 2 and incorrect 1 give 2/3 × 100 ≈ 66.667, which rounding turns
            // into 66.67 and toInt into 66.
            val accuracy = fDiv(correct, attempted) * 100
            try {
                Logger.d("Correct $correct Inc $incorrect acc $accuracy")

                requireView().findViewById<CircularProgressBar>(TalneniaR.id.circularProgress).setProgress(
                    roundOffDecimal(accuracy).toInt()
                )
            } catch (e: Exception) {
            }

        } catch (e: Exception) {
        }

        requireView().findViewById<CircularProgressBar>(TalneniaR.id.circularProgress).setProgressColor(
            R.color.colorAccentDarkThem
        )
        requireView().findViewById<CircularProgressBar>(TalneniaR.id.circularProgress).setTextColor(R.color.colorAccentDarkThem)

        requireView().findViewById<RegularTextView>(TalneniaR.id.correct_count).setText(correct.toString())
        requireView().findViewById<RegularTextView>(TalneniaR.id.incorrect_count).setText(incorrect.toString())
        requireView().findViewById<RegularTextView>(TalneniaR.id.attempted_count).setText(attempted.toString())


    }

    /**
     * Formats to at most two decimals, rounding toward positive infinity, then parses the text
     * back, so 66.6667 becomes "66.67" and then 66.67.
     */
    private fun roundOffDecimal(number: Double): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.US))
        df.roundingMode = RoundingMode.CEILING
        // A fixed locale keeps '.' as the separator so the text parses back.
        return df.format(number).toDouble()
    }

    /**
     * Both counts are converted before dividing, so 3 and 4 give 0.75 rather than the integer
     * quotient 0.
     */
    private fun fDiv(numerator: Int, denominator: Int): Double {
        return numerator.toDouble() / denominator.toDouble()
    }
}
