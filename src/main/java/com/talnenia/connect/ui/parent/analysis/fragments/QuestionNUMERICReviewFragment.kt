/*
 * Displays one numeric-answer question in review mode: the question text, the solution and the
 * learner's recorded answer. All of this comes from a serialized question passed in through the
 * fragment arguments. Instances must be built with newInstance, because onViewCreated reads those
 * arguments with !! and expects the question under the QUESTION key and the number under "no".
 * Tapping the question number looks up a stored status for the question and shows its option
 * value.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.czone.connect.R
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.fragment_question_numeric_review.*
import org.koin.android.ext.android.inject

class QuestionNUMERICReviewFragment : Fragment() {

    private val utils: Utils by inject()
    private val detectHtml : DetectHtml by inject()

    private val applicationDao: ApplicationDao by inject()
    private lateinit var questionData : QuestionS

    companion object {
        private const val QUESTION = "question_key"

        fun newInstance(question: QuestionS, position: Int, lastElement: Boolean): QuestionNUMERICReviewFragment {
            val fragment = QuestionNUMERICReviewFragment()
            val bundle = Bundle().apply {
                putSerializable(QUESTION, question)
                putInt("no", position)
                putBoolean("last_element", lastElement)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_question_numeric_review, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast assumes the stored value is a QuestionS, so a missing key or any other type
        // makes this line throw.
        questionData = arguments!!.getSerializable(QUESTION) as QuestionS

        tv_queNo.text = arguments!!.getInt("no").toString()
        user_answer.typeface = utils.getRegularFont()

        tv_queNo.setOnClickListener {
            // The message appears only when the lookup returns a non-null status for this
            // question's id.
            applicationDao.getQuestionStatusById(questionData.id)?.let { response ->
                utils.showMessage(response.optionValue)
            }
        }

        solution_textView.visibility=View.VISIBLE
        load_answer.loadData(questionData.solution,"text/html; charset=UTF-8",null)

        // The attempted answer is shown read-only
        user_answer.setText(questionData.attmptedAnswer.toString(), TextView.BufferType.EDITABLE)
        // Setting the key listener to null is what blocks keyboard input, even though the text is
        // set with the EDITABLE buffer type.
        user_answer.keyListener = null

        // A body that already contains HTML is loaded as it is. Plain text is first passed through
        // utils.getHtmlString and then loaded as HTML.
        if (detectHtml.isHtml(questionData.body)) {
            question_html.loadData(questionData.body, "text/html; charset=UTF-8", null)
        }else{
            question_html.loadData(utils.getHtmlString(questionData.body),"text/html; charset=UTF-8",null)
        }

    }

}
