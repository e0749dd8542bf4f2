/*
 * Shows one passage question for review. newInstance packs the question, its position and a
 * last-element flag into the fragment's arguments. onViewCreated reads the question and position
 * back, shows the number and loads the passage body as HTML into a web view. It then appends one
 * text row per sub-question, listing the options chosen and the options marked correct.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.czone.connect.R
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_question_passage_review.*
import org.koin.android.ext.android.inject

/**
 * Review of a passage: its body, then each sub-question with the given and the right answers.
 */
class QuestionPASSAGEReviewFragment : Fragment() {
    /**
     * Koin supplies this; here it only turns the passage body into an HTML string for the web
     * view.
     */
    private val utils: Utils by inject()

    companion object {
        // The question is serialized under this key, and onViewCreated must read it back with the
        // same key; the position and flag use the literal keys "no" and "last_element".
        private const val QUESTION = "question_key"

        // Values travel in the arguments Bundle rather than through a constructor, because Android
        // re-creates fragments with the no-argument constructor and restores only the arguments.
        fun newInstance(question: QuestionS, position: Int, lastElement: Boolean): QuestionPASSAGEReviewFragment {
            val fragment = QuestionPASSAGEReviewFragment()
            fragment.arguments = Bundle().apply {
                putSerializable(QUESTION, question)
                putInt("no", position)
                putBoolean("last_element", lastElement)
            }
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question_passage_review, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment was created without newInstance, because the arguments
        // would then be null.
        val questionData = arguments!!.getSerializable(QUESTION) as QuestionS
        // The position is shown exactly as passed (position 3 shows "3"), unlike the sub-question
        // rows below, which add one to their zero-based index.
        tv_queNo.text = arguments!!.getInt("no").toString()
        // The charset is given inside the MIME type so that non-ASCII text in the body is read as
        // UTF-8.
        passage_html.loadData(utils.getHtmlString(questionData.body), "text/html; charset=UTF-8", null)

        // i is zero-based, so the first sub-question is labelled "1.".
        questionData.questions.forEachIndexed { i, question ->
            val given = question.options.filter { it.id in question.responses }.joinToString { it.value }
            // The chosen answers are the options whose id is in responses, joined with ", ". With
            // responses holding the ids of options "B" and "C", the row shows "Your answer: B, C".
            // With no responses it shows "Your answer: " followed by nothing. The correct answers
            // are joined the same way.
            val right = question.options.filter { it.correct }.joinToString { it.value }
            // The !! throws if the fragment is no longer attached when this runs.
            val row = RegularTextView(context!!)
            // setPadding takes raw pixels, so this spacing is 16 px, not 16 dp.
            row.setPadding(0, 16, 0, 16)
            // The sub-question body and the option values are inserted into the HTML string as
            // they are, so any markup inside them is rendered rather than shown as text.
            row.text = HtmlCompat.fromHtml("<b>${i + 1}.</b> ${question.body}<br>Your answer: $given<br>Correct answer: $right",
                HtmlCompat.FROM_HTML_MODE_LEGACY)
            // Each row is added after the previous one, which keeps the sub-questions in list
            // order.
            sub_questions.addView(row)
        }
    }
}
