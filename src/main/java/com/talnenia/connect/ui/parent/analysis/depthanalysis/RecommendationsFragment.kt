/*
 * Turns per-subtopic quiz analysis for one chapter into up to four recommendation lines. The
 * chapter name comes from the fragment arguments. Once the view exists, the fragment observes the
 * view model's subtopic analysis list. For every response whose chapter matches, it scans the
 * subtopics and updates member fields that track the slowest subtopic, the highest-scoring one,
 * one under 40% correct, and the one with the most wrong answers. Those fields then decide which
 * of four text views get text and which are hidden.
 */
package com.talnenia.connect.ui.parent.analysis.depthanalysis

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.czone.connect.R
import com.orhanobut.logger.Logger
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.EachChapter
import com.talnenia.connect.data.model.analysis.SubtopicAnalysis
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel

import org.koin.android.ext.android.inject

class RecommendationsFragment : Fragment() {
    /**
     * Supplied by Koin; it provides both the analysis list observed below and the error stream.
     */
    private val quizFetchViewModel by inject<QuizFetchViewModel>()

    /**
     * Argument key under which the caller must store the chapter name; the observer matches
     * response chapters against that value exactly.
     */
    private val ARG_CHAPTER = "analysis_data"
    /**
     * Highest marks seen so far in the current emission; it stays 0 when no subtopic has positive
     * marks, which hides the second recommendation.
     */
    private var maxMarks = 0
    /**
     * Longest response time seen so far; paired with subject1, it drives the first recommendation
     * only once it exceeds 300.
     */
    private var maxResponseTime = 0
    /**
     * The subtopic with the most incorrect answers becomes subject4.
     */
    private var maxIncorrect = 0
    /**
     * Subtopic ids chosen for the four recommendations, in view order; an empty string means none
     * has been chosen yet.
     */
    private var subject1 = ""
    private var subject2 = ""
    private var subject3 = ""
    private var subject4 = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recommendations, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws at once if the fragment has no arguments; a missing chapter string fails only
        // later, when the !! below is reached for the first response.
        val chapterName = arguments!!.getString(ARG_CHAPTER)

            //Subtopic Specific analysis
            quizFetchViewModel.subtopicAnalysis
            // Tied to the view lifecycle, so the callback stops once the view is destroyed and
            // requireView() inside it has a view to return.
            quizFetchViewModel.subtopicAnalysisData.observe(viewLifecycleOwner, object : Observer<List<SubtopicAnalysis?>?> {
                    @SuppressLint("SetTextI18n")
                    override fun onChanged(subtopicAnalysis: List<SubtopicAnalysis?>?) {
                        if (subtopicAnalysis != null) {
                            // The tracking fields start afresh for each emission and carry over
                            // between entries. The views are rewritten after every entry, so the
                            // last entry decides what is shown.
                            maxMarks = 0
                            maxResponseTime = 0
                            maxIncorrect = 0
                            subject1 = ""
                            subject2 = ""
                            subject3 = ""
                            subject4 = ""
                            for (s in subtopicAnalysis) {
                                // Recomputed per entry, but from subject3, which is not reset
                                // between entries, so once any entry finds a weak subtopic it
                                // stays true for the rest of the emission.
                                var hasWeakSubtopic = false
                                // A null entry in the list throws here.
                                for (responseS in s!!.responses) {
                                    if (responseS.chapter.contentEquals(
                                            chapterName!!
                                        )
                                    ) {
                                        // Every subtopic of a matching response feeds all four
                                        // trackers independently, so one subtopic can win several
                                        // of them.
                                        for (subtopicS in responseS.subtopic) {
                                            Logger.d(subtopicS.subtopic)
                                            // Copies the subtopic's fields into an EachChapter,
                                            // which is only used for the comparisons below.
                                            val eachChapter = EachChapter()
                                            eachChapter.correct = subtopicS.correct
                                            eachChapter.inCorrect = subtopicS.inCorrect
                                            eachChapter.marks = subtopicS.marks
                                            eachChapter.id = subtopicS.subtopic
                                            eachChapter.responseTime =
                                                subtopicS.responseTime

                                            // The strict comparison keeps the first of equal
                                            // times: for times 120, 400, 400, subject1 is the
                                            // first subtopic with 400.
                                            if (maxResponseTime < eachChapter.responseTime) {
                                                maxResponseTime = eachChapter.responseTime
                                                subject1 = eachChapter.id
                                            }

                                            if (maxMarks < eachChapter.marks) {
                                                maxMarks = eachChapter.marks
                                                subject2 = eachChapter.id
                                            }

                                            // Integer counts go through fDiv so the ratio is not
                                            // truncated. Example: 3 correct and 7 incorrect give
                                            // 30, so the subtopic is weak, while 4 and 6 give
                                            // exactly 40 and are not. With no answers at all the
                                            // ratio is NaN, the comparison is false and the
                                            // subtopic is skipped.
                                            if (fDiv(eachChapter.correct,
                                                    eachChapter.correct + eachChapter.inCorrect) *
                                                100.0 < 40
                                            ) {
                                                // Unlike the other trackers this is not a maximum:
                                                // the last weak subtopic scanned wins.
                                                subject3 = eachChapter.id
                                            }


                                            if (maxIncorrect < eachChapter.inCorrect) {
                                                maxIncorrect = eachChapter.inCorrect
                                                subject4 = eachChapter.id
                                            }
                                        }
                                    }
                                }
                                if (subject3.isNotEmpty())
                                    hasWeakSubtopic = true

                                // Decided on the running maximum, not on this entry alone, so a
                                // slow subtopic from an earlier entry can still show here.
                                if (maxResponseTime > 300) {
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation1)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation1)
                                        .text =
                                        "You took " + maxResponseTime + " seconds in " + subject1 + ".You can improve on it."
                                } else {
                                    // Hidden until a later entry gives it text again.
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation1)
                                        .setVisibility(View.GONE)
                                }

                                if (maxMarks > 0) {
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation2)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation2)
                                        .text =
                                        "You performed very good in  " + subject2 + " keep working hard."
                                } else {
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation2)
                                        .setVisibility(View.GONE)
                                }

                                if (hasWeakSubtopic) {
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation3)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation3)
                                        .text =
                                        "You might improve a bit on " + subject3 + " by reading more concepts"
                                } else {
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation3)
                                        .setVisibility(View.GONE)
                                }

                                if (maxIncorrect > 0) {
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation4)
                                        .visibility = View.VISIBLE
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation4)
                                        .text =
                                        "Most of the questions in " + subject4 + " didn't go well you can improve on this by reading more."
                                } else {
                                    requireView().findViewById<RegularTextView>(com.connect.talnenia.R.id.recommendation4)
                                        .setVisibility(View.GONE)
                                }
                            }
                        }
                    }
                })
            // Errors are observed with an empty handler, so a failure changes nothing on screen.
            quizFetchViewModel.subjectAnalysisError()
                .observe(this, Observer<Any?> { })
        }

       /**
        * Converts both ints to Double before dividing, so 3 and 10 give 0.3 rather than 0; a zero
        * denominator yields NaN or infinity instead of throwing.
        */
       private fun fDiv(numerator: Int, denominator: Int): Double {
        return numerator.toDouble() / denominator.toDouble()
    }

}
