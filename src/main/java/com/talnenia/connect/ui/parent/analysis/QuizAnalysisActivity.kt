/*
 * Shows the overall quiz score by adding up the per-subject analysis that the view model fetches,
 * and hands that list on to DetailedAnalysisActivity through Hawk. Each emission is first
 * displayed by setData and then stored under "subject_analysis_data", the key the detailed screen
 * reads to build its subject tabs. When the activity is recreated, a saved flag tells
 * onRestoreInstanceState to reload the stored list from Hawk and redraw the totals. Errors hide
 * the progress bar and are shown through Utils.
 */
package com.talnenia.connect.ui.parent.analysis

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.analysis.SubjectAnalysis
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.quiz_analysis_ui.*
import org.koin.android.ext.android.inject
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class QuizAnalysisActivity : AppCompatActivity(){

    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val utils: Utils by inject()

    private val analysisData = "subject_analysis_data"

    private val toolbarHelper: ToolbarHelper by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quiz_analysis_ui)

        toolbarHelper.setToolbarBackButton(this, "Score", false)

        quizFetchViewModel.getSubjectAnalysis()
        quizFetchViewModel.subjectAnalysis().observe(this, Observer {
            setData(it)
            Hawk.put(analysisData, it)
        })

        quizFetchViewModel.subjectAnalysisError().observe(this, Observer {
            utils.showError(it)
            progress.visibility = View.GONE
        })

        details.typeface = utils.getRegularFont()

        // The detailed screen gets no extras; it depends on the list this activity has already put
        // in Hawk.
        detailed_analysis.setOnRippleCompleteListener {
            utils.startNewActivity(this, null, DetailedAnalysisActivity::class.java )
        }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Marks that the analysis data is already stored in Hawk
        outState.putBoolean(analysisData, true)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        // The flag is true only if onSaveInstanceState ran earlier, so the list is read from Hawk
        // instead of being passed in the Bundle.
        if (savedInstanceState?.getBoolean(analysisData, false) == true) {

            val data = Hawk.get<List<SubjectAnalysis>>(analysisData)
            setData(data)
        }
    }

    private fun setData(it: List<SubjectAnalysis>) {
        var totalMarks = 0
        var totalCorrect = 0
        var totalInCorrect = 0
        var totalTime = 0

        for (subjectAnalysis in it) {
            totalMarks += subjectAnalysis.marks
            totalCorrect += subjectAnalysis.correct
            totalInCorrect += subjectAnalysis.incorrect
            totalTime += subjectAnalysis.time
        }

        user_score.text = totalMarks.toString()
        progress.visibility = View.GONE
        correct_count.text = totalCorrect.toString()
        incorrect_count.text = totalInCorrect.toString()

        analysis_layout.visibility = View.VISIBLE

        val attempts = totalInCorrect + totalCorrect
        // This avoids dividing by zero when nothing was answered, and shows "0" instead.
        if (attempts > 0) {
            val correctRatio = fDiv(totalCorrect, attempts)
            // For example, 7 correct and 2 incorrect gives 7/9 = 0.777…, times 100 is 77.777…,
            // which rounds up to 77.78. With 1 correct of 2, the result is 50.0, which the format
            // turns into "50" and toString turns back into "50.0".
            accuracy_.text = roundOffDecimal((correctRatio * 100)).toString()
        } else {
            accuracy_.text = "0"

        }
        total_time_taken.text = "$totalTime sec"
    }

    private fun roundOffDecimal(number: Double): Double {
        val df = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
        // CEILING always rounds up at the second decimal, so 33.333… becomes 33.34, not 33.33.
        df.roundingMode = RoundingMode.CEILING
        return df.format(number).toDouble()
    }


    private fun fDiv(numerator: Int, denominator: Int): Double {
        return numerator.toDouble().div(denominator)
    }
}
