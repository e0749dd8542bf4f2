/*
 * Shows one multiple-choice question in review mode: its body, four options, the marks awarded and
 * the solution, with the correct options marked green and wrongly chosen ones marked red. The
 * question arrives serialized in the fragment arguments through newInstance and is read back in
 * onViewCreated, which then does all of the view binding in one pass. Correct marks are applied
 * first and wrong marks second. HTML content is told apart from plain text by the injected
 * DetectHtml, and plain text is wrapped by Utils before it is loaded into each WebView.
 */
package com.talnenia.connect.ui.parent.analysis.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.czone.connect.R
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.analysis.QuestionS
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

/**
 * Both helpers are resolved lazily through Koin, so they are looked up only when first used in
 * onViewCreated.
 */
class QuestionMCQReviewFragment : Fragment() {
    private val utils : Utils by inject()
    private val detectHtml : DetectHtml by inject()

    companion object {
        private const val QUESTION = "question_key"

        // Packs the question (as Serializable), its displayed number and the last-element flag
        // into the arguments Bundle, so the values survive the fragment being recreated.
        fun newInstance(
            question: QuestionS,
            position: Int,
            lastElement:Boolean
        ): QuestionMCQReviewFragment {
            val fragment = QuestionMCQReviewFragment()
            val args = Bundle().apply {
                putSerializable(QUESTION, question)
                putInt("no",position)
                putBoolean("last_element",lastElement)
            }
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Set only in onViewCreated, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var question_data : QuestionS

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_mcq_review, container, false)
    }

    /**
     * Expects arguments set by newInstance; without them the !! on arguments throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        question_data = arguments!!.getSerializable(QUESTION) as QuestionS
        requireView().findViewById<RegularTextView>(R.id.tv_queNo).text  = arguments!!.getInt("no").toString()

        //displaying marks here
        if(question_data.marks > 0){
            // Positive marks get an explicit plus sign, so 2 shows "+2", while 0 shows "0" and -1
            // shows "-1".
            requireView().findViewById<BoldTextView>(R.id.marks_awarded).text = "+"+question_data.marks.toString()
        }else{
            requireView().findViewById<BoldTextView>(R.id.marks_awarded).text = question_data.marks.toString()
        }

        // Joins the ids of every correct option into one string, in option order; options with ids
        // "a" to "d" where only "b" is correct give "b".
        var correctIds = StringBuilder()
        for (ids in question_data.options){
            if(ids.correct){
                correctIds.append(ids.id)
            }
        }

        // Each of the four options is checked by index, so the question must have at least four
        // options or this throws IndexOutOfBoundsException.
        if(correctIds.contains(question_data.options[0].id)){
            requireView().findViewById<ImageView>(R.id.correct_or_not1).setImageResource(R.drawable.correct_green)
            setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option1_click_web),R.drawable.show_right)
        }
        if(correctIds.contains(question_data.options[1].id)){
            requireView().findViewById<ImageView>(R.id.correct_or_not2).setImageResource(R.drawable.correct_green)
            setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option2_click_web),R.drawable.show_right)
        }
        if(correctIds.contains(question_data.options[2].id)){
            requireView().findViewById<ImageView>(R.id.correct_or_not3).setImageResource(R.drawable.correct_green)
            setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option3_click_web),R.drawable.show_right)
        }
        if(correctIds.contains(question_data.options[3].id)){
            requireView().findViewById<ImageView>(R.id.correct_or_not4).setImageResource(R.drawable.correct_green)
            setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option4_click_web),R.drawable.show_right)
        }

        // The solution is always revealed in review, loaded as HTML without the plain-text check
        // used for the body and options.
        requireView().findViewById<RegularTextView>(R.id.solution_textView).visibility=View.VISIBLE
        requireView().findViewById<WebView>(R.id.load_answer).loadData(question_data.solution, "text/html; charset=UTF-8", null)

        // Joins the user's response ids in response order so they can be compared as a whole with
        // the joined correct ids.
        var user_response = StringBuilder()
        for(ids in question_data.responses){
            user_response.append(ids.toString())
        }

        // Runs only when the joined strings differ; with correct "b", responses ["b"] skip this,
        // while ["c"] enter it and mark option 3 wrong, leaving option 2 green.
        if(!user_response.toString().contentEquals(correctIds)){
            for (ids in question_data.responses) {

                if(correctIds.contains(ids)){

                }else{
                    // A response that is not among the correct ids is matched against each option
                    // id, and only the first matching option is marked wrong.
                    if(ids == question_data.options[0].id){
                        requireView().findViewById<ImageView>(R.id.correct_or_not1).setImageResource(R.drawable.mark_incorrect)
                        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option1_click_web),R.drawable.show_wrong)
                    }else if(ids == question_data.options[1].id){
                        requireView().findViewById<ImageView>(R.id.correct_or_not2).setImageResource(R.drawable.mark_incorrect)
                        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option2_click_web),R.drawable.show_wrong)
                    }else if(ids == question_data.options[2].id){
                        requireView().findViewById<ImageView>(R.id.correct_or_not3).setImageResource(R.drawable.mark_incorrect)
                        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option3_click_web),R.drawable.show_wrong)
                    }else if(ids == question_data.options[3].id){
                        requireView().findViewById<ImageView>(R.id.correct_or_not4).setImageResource(R.drawable.mark_incorrect)
                        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option4_click_web),R.drawable.show_wrong)
                    }
                }
            }

        }

        // Returning true consumes every touch that reaches the outer frame, so those touches are
        // not passed to views behind it.
        requireView().findViewById<FrameLayout>(R.id.outer).setOnTouchListener { _, _ ->
            // Do Nothing
            true
        }

        // HTML option text is loaded as is; plain text is first converted by utils.getHtmlString,
        // so both render through the same WebView path.
        if(detectHtml.isHtml(question_data.options[0].value)){
            requireView().findViewById<WebView>(R.id.option1_html).loadData(question_data.options[0].value, "text/html; charset=UTF-8", null)
        }else{
            requireView().findViewById<WebView>(R.id.option1_html).loadData(utils.getHtmlString(question_data.options[0].value), "text/html; charset=UTF-8", null)
        }

        if(detectHtml.isHtml(question_data.options[1].value)){
            requireView().findViewById<WebView>(R.id.option2_html).loadData(question_data.options[1].value, "text/html; charset=UTF-8", null)
        }else{
            requireView().findViewById<WebView>(R.id.option2_html).loadData(utils.getHtmlString(question_data.options[1].value), "text/html; charset=UTF-8", null)
        }

        if(detectHtml.isHtml(question_data.options[2].value)){
            requireView().findViewById<WebView>(R.id.option3_html).loadData(question_data.options[2].value, "text/html; charset=UTF-8", null)
        }else{
            requireView().findViewById<WebView>(R.id.option3_html).loadData(utils.getHtmlString(question_data.options[2].value), "text/html; charset=UTF-8", null)
        }

        if(detectHtml.isHtml(question_data.options[3].value)){
            requireView().findViewById<WebView>(R.id.option4_html).loadData(question_data.options[3].value, "text/html; charset=UTF-8", null)
        }else{
            requireView().findViewById<WebView>(R.id.option4_html).loadData(utils.getHtmlString(question_data.options[3].value), "text/html; charset=UTF-8", null)
        }

        // The question body follows the same HTML-or-plain-text rule as the options.
        if(detectHtml.isHtml(question_data.body)){
            requireView().findViewById<WebView>(R.id.question_html).loadData(question_data.body, "text/html; charset=UTF-8", null)
        }else{
            requireView().findViewById<WebView>(R.id.question_html).loadData(utils.getHtmlString(question_data.body), "text/html; charset=UTF-8", null)
        }

    }

    /**
     * Reads all four paddings before setting the background and writes them back afterwards, so
     * the option rows keep their spacing when they turn green or red.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop
        // Setting a background resource can replace the view's padding with the drawable's own
        // padding, which is why the saved values are restored right after.
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

}
