/*
 * Shows one practice multiple-choice question with four options in WebViews, lets the user pick an
 * option, and on submit reveals the solution and marks the right and wrong options. The question
 * arrives as a serialized QuestionPractice in the arguments set by newInstance. onViewCreated
 * reads it, finds the correct option id, restores any saved highlight from ApplicationDao and
 * wires the click handlers. Each option tap goes through a setOptionN helper for highlighting and
 * through prepResponse, which records the picked id in userResponseId; the submit handler later
 * compares that id with rightQueId. A one-second timer started from setMenuVisibility feeds
 * timeTaken, and EventBus events tell other code to pause the timer or move to the next question.
 */
package com.talnenia.connect.ui.parent.practice.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.czone.connect.R
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.QuestionPractice
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.DetectHtml
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PauseTimer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

class PracticeQuestionMCQFragment : Fragment() {
    private lateinit var questionData: QuestionPractice
    /**
     * Built afresh by each prepResponse call; because it is lateinit, reading it before any option
     * tap would throw.
     */
    private lateinit var map: HashMap<String, Any>
    private val utils: Utils by inject()
    /**
     * Seconds the page has been visible, starting at 1 rather than 0, so it reads one more than
     * the ticks counted; prepResponse puts it in the map as responseTime.
     */
    private var timeTaken: Int = 1
    private val detectHtml: DetectHtml by inject()
    /**
     * Holds the current interval subscription; it is emptied on every setMenuVisibility call and
     * in onDestroy.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val applicationDao:ApplicationDao by inject()
    /**
     * False until the first submit tap; after that the submit button posts NextQueEvent instead of
     * grading again, so grading and the counters run once per fragment instance.
     */
    private var loadNextQue:Boolean = false
    /**
     * Id of the option the user last tapped; stays empty until an option tap reaches prepResponse.
     */
    private var userResponseId:String = ""
    /**
     * Id of the option flagged correct, filled in onViewCreated before any click handler is set.
     */
    private var rightQueId: String = ""


    companion object{
        private const val QUESTION: String = "question_key"

        fun newInstance(question: QuestionPractice): PracticeQuestionMCQFragment{
            val fragment: PracticeQuestionMCQFragment = PracticeQuestionMCQFragment()
            val bundle = Bundle()
            bundle.putSerializable(QUESTION, question)
            // "no" is always 1 and "last_element" always false here, and onViewCreated shows "no"
            // as the question number.
            bundle.putInt("no", 1)
            bundle.putBoolean("last_element", false)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_practice_question_mcq, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both lines need arguments set, as newInstance does; otherwise !! throws, and the cast
        // needs the stored value to be a QuestionPractice.
        questionData = arguments!!.getSerializable(QUESTION) as QuestionPractice
        requireView().findViewById<RegularTextView>(R.id.tv_queNo).text = arguments!!.getInt("no").toString()


        // Scans all options; if more than one is flagged correct the last one wins, and if none
        // is, rightQueId stays empty and no option is painted green on submit.
        rightQueId = ""
        for (option in questionData.options) {
            if (option.correct) {
                rightQueId = option.id
            }
        }

        // Restore the highlighted option if this question was already answered
        var userStatus = applicationDao.getQuestionStatusById(questionData.id)
        // Only a status of 1 restores a highlight; the when compares the saved optionId with
        // options 0 to 3 in order and does nothing when none match. Indexing here and below needs
        // at least four options.
        if(userStatus!=null && userStatus.ques_status==1) {
            when (userStatus.optionId) {
                (questionData.options[0].id) -> {
                    setOption1()
                }
                (questionData.options[1].id) -> {
                    setOption2()
                }
                (questionData.options[2].id) -> {
                    setOption3()
                }
                (questionData.options[3].id) -> {
                    setOption4()
                }
            }
        }

        requireView().findViewById<Button>(R.id.submit_answer).typeface = utils.regularFont

//      code is to show question and options which can be text/html type data
        if(detectHtml.isHtml(questionData.options[0].value))
            requireView().findViewById<WebView>(R.id.option1_html).loadData(questionData.options[0].value, "text/html; charset=UTF-8", null)
        else
            requireView().findViewById<WebView>(R.id.option1_html).loadData(utils.getHtmlString(questionData.options[0].value), "text/html; charset=UTF-8", null)
        if(detectHtml.isHtml(questionData.options[1].value))
            requireView().findViewById<WebView>(R.id.option2_html).loadData(questionData.options[1].value, "text/html; charset=UTF-8", null)
        else
            requireView().findViewById<WebView>(R.id.option2_html).loadData(utils.getHtmlString(questionData.options[1].value), "text/html; charset=UTF-8", null)
        if(detectHtml.isHtml(questionData.options[2].value))
            requireView().findViewById<WebView>(R.id.option3_html).loadData(questionData.options[2].value, "text/html; charset=UTF-8", null)
        else
            requireView().findViewById<WebView>(R.id.option3_html).loadData(utils.getHtmlString(questionData.options[2].value), "text/html; charset=UTF-8", null)
        if(detectHtml.isHtml(questionData.options[3].value))
            requireView().findViewById<WebView>(R.id.option4_html).loadData(
                questionData.options[3].value,
                "text/html; charset=UTF-8",
                null
            )
        else
            requireView().findViewById<WebView>(R.id.option4_html).loadData(utils.getHtmlString(questionData.options[3].value), "text/html; charset=UTF-8", null)
        if(detectHtml.isHtml(questionData.body))
            requireView().findViewById<WebView>(R.id.question_html).loadData(
                questionData.body,
                "text/html; charset=UTF-8",
                null
            )
        else
            requireView().findViewById<WebView>(R.id.question_html).loadData(utils.getHtmlString(questionData.body), "text/html; charset=UTF-8", null)

//----------------------------------------this section is to handle next question---------------------------------------
        requireView().findViewById<Button>(R.id.submit_answer).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {

                // Second and later taps only ask listeners for the next question.
                if (loadNextQue) {
                    EventBus.getDefault().post(NextQueEvent())
                    loadNextQue = true
                }
                else {
                    // First tap: reveal the solution, paint the right and chosen options, bump the
                    // shared counters and relabel the button so the next tap takes the other
                    // branch.
                    requireView().findViewById<RegularTextView>(R.id.solution_textView).visibility = View.VISIBLE
                    requireView().findViewById<WebView>(R.id.load_answer).loadData(questionData.solution, "text/html; charset=UTF-8", null)

                    // setRightAnswer paints the correct option green first, then setWrongAnswer
                    // paints the chosen option red only when it differs, so the two never paint
                    // the same option.
                    setRightAnswer()
                    setWrongAnswer()
                    loadNextQue = true
                    requireView().findViewById<Button>(R.id.submit_answer).setText("Next")
                }
            }
        })

        // Each option row both changes the highlight and records its id through prepResponse; a
        // later tap on another row replaces the earlier pick.
        requireView().findViewById<LinearLayout>(R.id.option1_click_web).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                setOption1()
                prepResponse(questionData.options[0].id)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.option2_click_web).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                setOption2()
                prepResponse(questionData.options[1].id)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.option3_click_web).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                setOption3()
                prepResponse(questionData.options[2].id)
            }
        })
        requireView().findViewById<LinearLayout>(R.id.option4_click_web).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                setOption4()
                prepResponse(questionData.options[3].id)
            }
        })
    }

    /**
     * A true value is taken to mean this page is now shown to the user. Each such call subscribes
     * a one-second interval that adds to timeTaken on the main thread, and any call stops the one
     * before. The subscription is held in compositeDisposable.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        compositeDisposable.clear()
        // Called when the visibility of this Fragment changes
        // This Fragment is visible to the user
        if (menuVisible)
        {
            // Example: if the page stays visible for 5 seconds, the interval emits 5 ticks and
            // timeTaken goes from 1 to 6; each tick is moved to the main thread before the
            // increment.
            val disposable= Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { timeTaken++ })
            compositeDisposable.add(disposable)
        }
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running interval when the fragment is destroyed, so nothing keeps counting
        // into it.
        compositeDisposable.clear()
    }

    /**
     * Posts PauseTimer first, then builds a fresh map with the attempt id from utils, the question
     * id, the seconds in timeTaken so far and the picked option as a JSON array. For example, id
     * "a1" gives the array ["a1"]; a null id gives an empty array and leaves userResponseId
     * unchanged.
     */
    private fun prepResponse(optionId: String?) {
        EventBus.getDefault().post(PauseTimer())
        map = HashMap()
        var ids: ArrayList<String> = ArrayList()
        if(optionId !=null)
            ids.add(optionId)
        var gson: GsonBuilder = GsonBuilder()
        // Gson turns the list into a JsonElement tree, and asJsonArray succeeds because a List
        // serializes to a JSON array.
        var jsonTree: JsonElement = gson.create().toJsonTree(ids)
        var jsonArray: JsonArray = jsonTree.asJsonArray
        map.put("practiceAttemptId", utils.currentAttemptId)
        map.put("questionId", questionData.id)
        map.put("responseTime", timeTaken)
        map.put("options",jsonArray)
        if (optionId != null) {
            userResponseId = optionId
        }
    }

//  sets the background drawable while keeping the view's current padding
    private fun setViewBackgroundWithoutResettingPadding(v: View, backgroundResId: Int) {
        // setBackgroundResource can apply the new drawable's own padding, so the four paddings are
        // read first and put back afterwards.
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Called by the option 1 tap and by the restore step in onViewCreated; setOption2 to
     * setOption4 follow the same pattern for their own rows.
     */
    private fun setOption1() {
        /*
        This function marks one option as clicked and resets the rest to the default background
         */
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option1_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setOption2() {
        /*
        This function marks one option as clicked and resets the rest to the default background
         */
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option2_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setOption3() {
        /*
        This function marks one option as clicked and resets the rest to the default background
         */
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option3_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option1_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option4_click_web), R.drawable.rounded_border_textview)
    }
    private fun setOption4() {
        /*
        This function marks one option as clicked and resets the rest to the default background
         */
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option4_click_web), R.drawable.option_clicked)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option2_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option3_click_web), R.drawable.rounded_border_textview)
        setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option1_click_web), R.drawable.rounded_border_textview)
    }
    /**
     * Does nothing when the pick matches rightQueId. Otherwise it finds which of the four options
     * was picked, shows the incorrect mark and red background on it and adds one to
     * Constants.INCORRECT_COUNT. With no pick, userResponseId is empty, so unless some option id
     * is also empty no branch runs and nothing is counted.
     */
    private fun setWrongAnswer() {
        if (!userResponseId.contentEquals(rightQueId)) {
            if (userResponseId == questionData.options[0].id) {
                requireView().findViewById<ImageView>(R.id.correct_or_not1).setImageResource(R.drawable.mark_incorrect)
                setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option1_click_web), R.drawable.show_wrong)
                Constants.INCORRECT_COUNT++
            }
            else if (userResponseId == questionData.options[1].id) {
                requireView().findViewById<ImageView>(R.id.correct_or_not2).setImageResource(R.drawable.mark_incorrect)
                setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option2_click_web), R.drawable.show_wrong)
                Constants.INCORRECT_COUNT++
            }
            else if(userResponseId == questionData.options[2].id) {
                requireView().findViewById<ImageView>(R.id.correct_or_not3).setImageResource(R.drawable.mark_incorrect)
                setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option3_click_web), R.drawable.show_wrong)
                Constants.INCORRECT_COUNT++
            }
            else if (userResponseId == questionData.options[3].id) {
                requireView().findViewById<ImageView>(R.id.correct_or_not4).setImageResource(R.drawable.mark_incorrect)
                setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option4_click_web), R.drawable.show_wrong)
                Constants.INCORRECT_COUNT++
            }
        }
    }

    /**
     * Adds one to Constants.RIGHT_COUNT when the pick equals rightQueId, then marks the correct
     * option among the four with the green tick and background whether or not the user chose it.
     * Both counters live in Constants, so they keep growing over every question graded while the
     * process runs.
     */
    private fun setRightAnswer() {
        if (userResponseId.contentEquals(rightQueId)) {
            Constants.RIGHT_COUNT++
        }
        if (rightQueId == questionData.options[0].id) {
            requireView().findViewById<ImageView>(R.id.correct_or_not1).setImageResource(R.drawable.correct_green)
            setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option1_click_web), R.drawable.show_right)
        }
        else if(rightQueId == questionData.options[1].id) {
            requireView().findViewById<ImageView>(R.id.correct_or_not2).setImageResource(R.drawable.correct_green)
            setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option2_click_web), R.drawable.show_right)
        }
        else if(rightQueId == questionData.options[2].id) {
            requireView().findViewById<ImageView>(R.id.correct_or_not3).setImageResource(R.drawable.correct_green)
            setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option3_click_web), R.drawable.show_right)
        }
        else if(rightQueId == questionData.options[3].id) {
            requireView().findViewById<ImageView>(R.id.correct_or_not4).setImageResource(R.drawable.correct_green)
            setViewBackgroundWithoutResettingPadding(requireView().findViewById<LinearLayout>(R.id.option4_click_web), R.drawable.show_right)
        }
    }

}
