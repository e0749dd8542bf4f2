/*
 * Shows one single-choice quiz question whose body and four options are rendered as HTML in
 * WebViews; it records the user's pick locally and submits it to the server before moving on.
 * newInstance packs the question, its position and a last-page flag into the arguments, which
 * onViewCreated reads to label the page, restore a saved choice from applicationDao and wire the
 * option, navigation and review-flag handlers. Each option tap highlights that option and calls
 * prepResponse, which builds the request map and stores status 1. Next sends that map and waits
 * for the view model's submittedResponse before posting NextQueEvent. While the page is visible,
 * setMenuVisibility runs a one-second timer whose count becomes responseTime.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import com.czone.connect.R
import com.google.gson.GsonBuilder
import com.like.LikeButton
import com.like.OnLikeListener
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class QuestionSCQFragment : Fragment() {

    /**
     * Request body for the server, assigned only in prepResponse; being lateinit, reading it
     * before any option tap or prepResponse call throws.
     */
    lateinit var map: HashMap<String, Any>
    /**
     * Set to true by prepResponse and never reset here; it decides whether Next submits an answer
     * or only advances.
     */
    var markedResponse = false
    private lateinit var question_data:Question
    private val utils: Utils by inject()
    internal val quizFetchViewModel: QuizFetchViewModel by inject()
    /**
     * Not reset when the page is hidden, so it totals time over every visit: 3 ticks, leave, then
     * 2 more ticks gives 1 + 3 + 2 = 6.
     */
    private var timeTaken =1
    private val detectHtml: DetectHtml by inject()
    /**
     * Holds the timer subscription. Once dispose() has run after a submission, RxJava disposes
     * anything added later at once, so this instance's timer cannot restart.
     */
    internal val compositeDisposable = CompositeDisposable()
    private val applicationDao:ApplicationDao by inject()
    companion object {

        private const val QUESTION = "question_key"

        // position is shown as the question number and hides Previous when it is 1; lastElement
        // relabels Next as "Finish".
        fun newInstance(
            question:Question, position: Int, lastElement:Boolean
        ): QuestionSCQFragment = QuestionSCQFragment().apply {
            arguments = Bundle().apply {

                putSerializable(QUESTION, question)
                putInt("no",position)
                putBoolean("last_element",lastElement)


            }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_mcq, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must come from newInstance; without them the !! throws, and the stored
        // value must cast to Question.
        question_data = arguments!!.getSerializable(QUESTION) as Question


        requireView().findViewById<RegularTextView>(R.id.tv_queNo).text = arguments!!.getInt("no").toString()
       if(arguments!!.getBoolean("last_element")){
           requireView().findViewById<Button>(R.id.que_next).text= "Finish"
       }

        if((arguments!!.getInt("no")==1)){
                requireView().findViewById<Button>(R.id.que_prev).visibility=View.GONE
        }
        requireView().findViewById<RegularTextView>(R.id.question_type).text = question_data.questionType

        // A status of 1 means an answer was saved. Its optionId is compared with the ids of the
        // first four options, and the first matching branch wins. No match leaves every option
        // unhighlighted. Restoring only highlights the option and does not call prepResponse, so
        // markedResponse stays false and Next will not resend the answer unless an option is
        // tapped again.
        val quesStatus = applicationDao.getQuestionStatusById(question_data.id)

         if(quesStatus!=null && quesStatus.ques_status==1){
             val id = quesStatus.optionId
             when(id){
                 question_data.options[0].id-> setOption1()
                 question_data.options[1].id-> setOption2()
                 question_data.options[2].id-> setOption3()
                 question_data.options[3].id-> setOption4()

             }
         }

        requireView().findViewById<Button>(R.id.que_next).typeface = utils.getRegularFont()
        requireView().findViewById<Button>(R.id.que_prev).typeface = utils.getRegularFont()
        // Each option and the question body go through the same test: markup that detectHtml
        // accepts is loaded as it is, and anything else is first wrapped by utils.getHtmlString.
        // The code indexes options 0 to 3, so a question with fewer than four options throws here.
        if (detectHtml.isHtml(question_data.options[0].value)) {
            requireView().findViewById<WebView>(R.id.option1_html).loadData(
                question_data.options[0].value,
                "text/html; charset=UTF-8",
                null
            )
        } else
            requireView().findViewById<WebView>(R.id.option1_html).loadData(
                utils.getHtmlString(question_data.options[0].value),
                "text/html; charset=UTF-8",
                null
            )
        if (detectHtml.isHtml(question_data.options[1].value)) {
            requireView().findViewById<WebView>(R.id.option2_html).loadData(
                question_data.options[1].value,
                "text/html; charset=UTF-8",
                null
            )
        } else
            requireView().findViewById<WebView>(R.id.option2_html).loadData(
                utils.getHtmlString(question_data.options[1].value),
                "text/html; charset=UTF-8",
                null
            )

        if (detectHtml.isHtml(question_data.options[2].value)) {
            requireView().findViewById<WebView>(R.id.option3_html).loadData(
                question_data.options[2].value,
                "text/html; charset=UTF-8",
                null
            )
        } else
            requireView().findViewById<WebView>(R.id.option3_html).loadData(
                utils.getHtmlString(question_data.options[2].value),
                "text/html; charset=UTF-8",
                null
            )
        if (detectHtml.isHtml(question_data.options[3].value)) {
            requireView().findViewById<WebView>(R.id.option4_html).loadData(
                question_data.options[3].value,
                "text/html; charset=UTF-8",
                null
            )
        } else
            requireView().findViewById<WebView>(R.id.option4_html).loadData(
                utils.getHtmlString(question_data.options[3].value),
                "text/html; charset=UTF-8",
                null
            )

        // The question body takes the same HTML-or-wrap path as the options.
        if (detectHtml.isHtml(question_data.body)) {
            requireView().findViewById<WebView>(R.id.question_html).loadData(
                question_data.body,
                "text/html; charset=UTF-8",
                null
            )
        } else requireView().findViewById<WebView>(R.id.question_html).loadData(
            utils.getHtmlString(question_data.body),
            "text/html; charset=UTF-8",
            null
        )

        requireView().findViewById<Button>(R.id.que_next).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {

                // An answer picked on this page is submitted first, and the page then waits for
                // the server result instead of advancing at once.
                if (markedResponse) {
                    if (map.isEmpty()) {
                        prepResponse(null)
                    }
                    // Runs on every Next tap, so tapping twice sends the same map twice.
                    quizFetchViewModel.sendResponseToServer(map)


                    // The page advances only once the view model publishes a non-null submitted
                    // response. One observer serves every Next tap.
                    if (!quizFetchViewModel.submittedResponse().hasObservers()) quizFetchViewModel.submittedResponse().observe(this@QuestionSCQFragment, Observer {

                        // A null result does not advance. A non-null one posts NextQueEvent and
                        // disposes the timer container, which stops the responseTime count.
                        if(it!=null){
                            EventBus.getDefault().post(NextQueEvent())
                            if(!compositeDisposable.isDisposed)
                            compositeDisposable.dispose()
                        }
                    })
                } else {
                    // With no answer picked, Next advances without sending anything.
                    EventBus.getDefault().post(NextQueEvent())
                }

            }
        })

        requireView().findViewById<Button>(R.id.que_prev).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
               // Moving back sends nothing and leaves the stored answer as it is.
               EventBus.getDefault().post(PreviousQueEvent())
            }
        })
        requireView().findViewById<LinearLayout>(R.id.option1_click_web).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setOption1()
                // Highlights first, then rebuilds the map and local record with this option's id.
                // A later tap on another option overwrites both, so only the last choice is sent.
                prepResponse(question_data.options[0].id)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.option2_click_web).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setOption2()
                prepResponse(question_data.options[1].id)
            }
        })

        requireView().findViewById<LinearLayout>(R.id.option3_click_web).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setOption3()
                prepResponse(question_data.options[2].id)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.option4_click_web).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                setOption4()
                prepResponse(question_data.options[3].id)
            }
        })

         // Status 2 marks the question as flagged for review and restores the filled state of the
         // like button.
         if(applicationDao.queStatus(question_data.id)==2){
             requireView().findViewById<LikeButton>(R.id.saveReview).isLiked = true
         }
        requireView().findViewById<LikeButton>(R.id.saveReview).setOnLikeListener(object : OnLikeListener{
            // The record written carries status 2 and the string "null" instead of an option id.
            // The restore check above only acts on status 1, so an option saved before cannot be
            // highlighted from this record.
            override fun liked(likeButton: LikeButton?) {

                val quesResponse = QuizUserResponse()

                quesResponse.ques_id = question_data.id
                quesResponse.ques_status = 2
                quesResponse.optionId = "null"
                    applicationDao.updateUserResponse(quesResponse)

            }

            // Unflagging writes status 0 with the string "null" as option id, so neither the flag
            // nor an answer is restored on the next visit.
            override fun unLiked(likeButton: LikeButton?) {

                val quesResponse = QuizUserResponse()

                quesResponse.ques_id = question_data.id
                quesResponse.ques_status = 0
                quesResponse.optionId = "null"

                applicationDao.updateUserResponse(quesResponse)

            }

        })

    }

     /**
      * Becoming the visible page starts a one-second interval on the main thread, and leaving it
      * stops that interval. Each tick adds one to timeTaken.
      */
     override fun setMenuVisibility(menuVisible: Boolean) {
        // Clearing first means repeated visible calls never leave two timers adding to timeTaken
        // at once.
        compositeDisposable.clear()
        if (menuVisible) {

            // The interval is observed on the main thread, so timeTaken is only changed on the
            // same thread that reads it in prepResponse.
            val timeJob = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Consumer<Long> {
                    override fun accept(t: Long) {
                     timeTaken++
                    }
                })
            compositeDisposable.add(timeJob)
        }
         // The superclass call comes after the timer is set up, so the timer state is settled
         // before the fragment's own visibility handling runs.
         super.setMenuVisibility(menuVisible)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running timer when the fragment is destroyed; clear() keeps the container
        // usable, unlike dispose().
        compositeDisposable.clear()
    }

    /**
     * Builds a fresh map on each call and saves a status 1 record locally. A null optId gives an
     * empty options array and stores the string "null" as the option id. For example, tapping
     * option two after 7 ticks gives options ["<id of option two>"] and responseTime 8.
     */
    internal fun prepResponse(optId: String?) {

        map = HashMap<String,Any>()
        val optIds = ArrayList<String>()

        optId?.let { optIds.add(it) }

        // Gson turns the id list into a JsonArray, so the request carries a JSON array even for a
        // single id.
        val optionIds = GsonBuilder().create().toJsonTree(optIds).asJsonArray


        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        // Captures the timer value at the moment of the tap; time spent after the last tap is not
        // sent.
        map["responseTime"] = timeTaken
        map["options"] = optionIds
        map["quizId"] = utils.getCurrentQuizId()

        var quesResponse = QuizUserResponse()

        quesResponse.ques_id = question_data.id
        quesResponse.ques_status = 1
        quesResponse.optionId = optId ?: "null"

        applicationDao.updateUserResponse(quesResponse)
        markedResponse = true
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own padding. Saving
     * all four sides first and setting them again afterwards keeps the option layout unchanged.
     */
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Gives option one the selected background and sets the other three back to the plain border,
     * so only one option looks selected at a time.
     */
    private fun setOption1(){
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option1_click_web)),
            R.drawable.option_clicked)

        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option2_click_web)),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option3_click_web)),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option4_click_web)),
            R.drawable.rounded_border_textview)

    }


    /**
     * Same as setOption1, but with option two selected.
     */
    private fun setOption2(){
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option2_click_web)),
            R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option1_click_web)),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option3_click_web)),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option4_click_web)),
            R.drawable.rounded_border_textview)

    }

    /**
     * Same as setOption1, but with option three selected.
     */
    private fun setOption3(){
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option3_click_web)),
            R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option1_click_web)),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option2_click_web)),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option4_click_web)),
            R.drawable.rounded_border_textview)

    }

    /**
     * Same as setOption1, but with option four selected; the other three are reset in the order
     * two, three, one.
     */
    private fun setOption4(){
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option4_click_web)),
            R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option2_click_web)),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option3_click_web)),
            R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(
            (requireView().findViewById<LinearLayout>(
                R.id.option1_click_web)),
            R.drawable.rounded_border_textview)

    }
}
