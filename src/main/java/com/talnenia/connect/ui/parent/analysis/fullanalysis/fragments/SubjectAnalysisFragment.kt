/*
 * Shows one subject's results: a pie chart of correct, incorrect and unattempted counts, and up to
 * four text recommendations drawn from that subject's subtopics. The pie chart is built once in
 * onViewCreated from a list cached under a Hawk key. The recommendations come later, when the view
 * model's subtopic data is observed. Both paths filter on the subject name passed in the fragment
 * arguments. The max and name fields are shared state that the observer resets and then fills
 * during each emission.
 */
package com.talnenia.connect.ui.parent.analysis.fullanalysis.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.czone.connect.R
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
import com.talnenia.connect.data.model.analysis.EachChapter
import com.talnenia.connect.data.model.analysis.SubjectAnalysis
import com.talnenia.connect.ui.parent.analysis.depthanalysis.ChapterAnalysisActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.Utils

import kotlinx.android.synthetic.main.fragment_subject_analysis.*

import org.koin.android.ext.android.inject

class SubjectAnalysisFragment : Fragment() {

    /**
     * Writes chart values as whole numbers by dropping the fraction, so 7.0 is shown as "7".
     */
    class Formatter : ValueFormatter {
        override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
            return "" + value.toInt()
        }
    }

    /**
     * Both dependencies are injected by Koin and resolved lazily on first use.
     */
    private val utils by inject<Utils>()
    private val quizFetchViewModel by inject<QuizFetchViewModel>()
    /**
     * These fields are reset at the start of each observer emission.
     */
    private var maxResponseTime: Int = 0
    private var maxMarks: Int = 0
    private var maxIncorrect: Int = 0
    private var subject1: String = ""
    private var subject2: String = ""
    private var subject3: String = ""
    private var subject4: String = ""
    /**
     * Hawk key for the cached List<SubjectAnalysis> that feeds the pie chart.
     */
    private val analysisData = "subject_analysis_data"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_subject_analysis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val subjectAnalysis = Hawk.get<List<SubjectAnalysis>>(analysisData)
        // A missing "subject_name" argument throws here; the value is used for both the chart and
        // the recommendations.
        val clickedSubject = arguments!!.getString("subject_name")!!
        Logger.d("subject$clickedSubject")
        // Asks the view model to load subtopic analysis; the result is handled by the observer
        // registered below.
        quizFetchViewModel.getSubtopicAnalysis()
        for (subjectData in subjectAnalysis) {
            val subject = subjectData.subject
            // Only exact, case-sensitive matches build the chart.
            if (subject.contentEquals(clickedSubject)) {
                val colors = ArrayList<Int>()
                val entries = ArrayList<Entry>()

                // A zero count adds no slice, so a subject with 0 incorrect answers gets two
                // slices instead of three.
                if (subjectData.correct > 0)
                    entries.add(Entry(subjectData.correct.toFloat(), 0))
                if (subjectData.incorrect > 0)
                    entries.add(Entry(subjectData.incorrect.toFloat(), 1))
                if (subjectData.unattempted > 0)
                    entries.add(Entry(subjectData.unattempted.toFloat(), 2))
                val dataSet = PieDataSet(entries, "")

                // Labels and colors are added under the same conditions and in the same order as
                // the entries above, so each slice gets its matching label and color.
                val labels = ArrayList<String>()
                if (subjectData.correct > 0) {
                    colors.add(ContextCompat.getColor(context!!, R.color.correct_color))
                    labels.add("Correct")
                }

                if (subjectData.incorrect > 0) {
                    labels.add("Incorrect")
                    colors.add(ContextCompat.getColor(context!!, R.color.incorrect_color))
                }

                if (subjectData.unattempted > 0) {
                    labels.add("UnAttempted")
                    colors.add(ContextCompat.getColor(context!!, R.color.yellow))
                }

                val data = PieData(labels, dataSet)
                piechart.data = data
                piechart.holeRadius = 70f
                piechart.setTouchEnabled(false)
                data.setValueFormatter(Formatter())
                dataSet.colors = colors
                dataSet.valueTextSize = 12f
                data.setValueTextColor(ContextCompat.getColor(context!!, R.color.white))
                dataSet.setValueTypeface(utils.getRegularFont())
            }
        }

        // Opens the chapter analysis screen and passes the subject under the key "subject".
        view_chapters.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("subject", clickedSubject)
            utils.startNewActivity(context!!, bundle, ChapterAnalysisActivity::class.java)
        }

        // The observer is tied to this fragment's view lifecycle; a null list is ignored.
        quizFetchViewModel.getSubtopicAnalysisData().observe(viewLifecycleOwner, Observer { subtopics ->
            subtopics ?: return@Observer
            maxResponseTime = 0
            maxMarks = 0
            maxIncorrect = 0
            subject1 = ""
            subject2 = ""
            subject3 = ""
            subject4 = ""
            for (subjectData in subtopics) {
                val subject = subjectData.subject
                // Track the subtopics with the longest response time, most marks, low accuracy and most incorrect answers
                if (subject.contentEquals(clickedSubject))
                    for (response in subjectData.responses) {
                        for (subtopic in response.subtopic) {
                            Logger.d("Name" + subtopic.subtopic)
                            val eachChapter = EachChapter()

                            eachChapter.correct = subtopic.correct
                            eachChapter.inCorrect = subtopic.inCorrect
                            eachChapter.marks = subtopic.marks
                            eachChapter.id = subtopic.subtopic
                            eachChapter.responseTime = subtopic.responseTime
                            // The comparison is strict, so on a tie the first subtopic seen keeps
                            // the slot. Because the max starts at 0, subtopics with 0 or negative
                            // time never set subject1.
                            if (maxResponseTime < eachChapter.responseTime) {
                                maxResponseTime = eachChapter.responseTime
                                subject1 = eachChapter.id
                            }
                            if (maxMarks < eachChapter.marks) {
                                maxMarks = eachChapter.marks
                                subject2 = eachChapter.id
                            }
                            // The accuracy check works like this: correct 3 and inCorrect 7 give
                            // 0.3, which is 30 percent, below 40, so the subtopic is flagged. When
                            // total is 0, fDiv returns NaN, the comparison is false, and nothing
                            // is flagged. Each later low-accuracy subtopic replaces the earlier
                            // name.
                            val total = eachChapter.correct + eachChapter.inCorrect
                            val avg = fDiv(eachChapter.correct, total)
                            val per = avg * 100
                            if (per < 40) {
                                subject3 = eachChapter.id
                            }
                            // This works like the response-time check: ties keep the first
                            // subtopic, and a subtopic with no incorrect answers never sets
                            // subject4.
                            if (maxIncorrect < eachChapter.inCorrect) {
                                maxIncorrect = eachChapter.inCorrect
                                subject4 = eachChapter.id
                                Logger.d("subject " + eachChapter.id)
                            }
                        }
                    }
                // Shown only above 300 seconds. This block runs once per subject entry, and a view
                // hidden by an earlier entry is shown again when a later one gives it text.
                if (maxResponseTime > 300) {
                    recommendation1.visibility = View.VISIBLE
                    recommendation1.text = "You took $maxResponseTime seconds in $subject1.You can improve on it."
                } else
                    recommendation1.visibility = View.GONE

                // maxMarks only rises above 0 when some subtopic had positive marks, so subject2
                // is set whenever this is true.
                if (maxMarks > 0) {
                    recommendation2.visibility = View.VISIBLE
                    recommendation2.text = "You performed very good in  $subject2 keep working hard."
                } else
                    recommendation2.visibility = View.GONE

                // subject3 is non-empty only if some subtopic in this emission scored under 40
                // percent.
                if (subject3.isNotEmpty()) {
                    recommendation3.visibility = View.VISIBLE
                    recommendation3.text = "You might improve a bit on $subject3 by reading more concepts"
                } else
                    recommendation3.visibility = View.GONE
                if (maxIncorrect > 0) {
                    recommendation4.visibility = View.VISIBLE
                    recommendation4.text = "Most of the questions in $subject4 didn't go well you can improve on this by reading more."
                } else
                    recommendation4.visibility = View.GONE
            }
        })
        // Error values from the view model are only logged, with null skipped, and nothing is
        // shown to the user.
        quizFetchViewModel.subjectAnalysisError().observe(this, Observer {
            it?.let {
                Logger.d(it)
            }
        })
    }

    /**
     * Both operands are converted to Double so the division keeps its fraction: 3 and 10 give 0.3,
     * where integer division would give 0.
     */
    private fun fDiv(numerator: Int, denominator: Int): Double {
        return numerator.toDouble() / denominator.toDouble()
    }
}
