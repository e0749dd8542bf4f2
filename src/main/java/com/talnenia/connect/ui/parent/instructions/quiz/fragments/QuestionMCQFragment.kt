/*
 * Shows one multiple-choice quiz question with four tappable options, restores earlier answers
 * from the local DAO, and signals moves to the next or previous question through EventBus events.
 * newInstance packs the question, its position and a last-question flag into the arguments, and
 * onViewCreated reads them back, renders the body and options as HTML in WebViews and wires every
 * click handler. An option tap changes three things together: a boolean flag, the option's
 * background and the option's membership in optionsList. A per-second interval runs only while
 * setMenuVisibility reports the page visible. On Next, prepResponse turns optionsList and that
 * elapsed count into a request map and a stored status-1 row before the ViewModel sends the map.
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
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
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
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

/**
 * Must be built through newInstance, because onViewCreated force-reads the question and flag from
 * the arguments.
 */
class QuestionMCQFragment : Fragment() {

    /**
     * Set once in onViewCreated from the arguments, and read afterwards by every click handler and
     * by prepResponse.
     */
    private lateinit var question_data: Question
    /**
     * Each of the four flags is true while its option shows the selected background. Only the
     * matching setOptionN and deSetOptionN methods change them, and the click handlers read them
     * to decide which way to toggle.
     */
    private var setOption1 = false
    private var setOption2 = false
    private var setOption3 = false
    private var setOption4 = false
    /**
     * Counts from 1, not 0, and gains one per second while this page is shown. For example, 5
     * seconds on screen give 6, which is sent as responseTime.
     */
    private var timeTaken = 1
    /**
     * Holds at most the single interval subscription that setMenuVisibility creates.
     */
    val compositeDisposable =
        CompositeDisposable()
    /**
     * Ids of the currently selected options, and any number of them may be selected. mutableSetOf
     * keeps insertion order, so the JSON array and the stored string list ids in the order they
     * were tapped, and a set ignores a repeated add.
     */
    val optionsList: MutableSet<String> = mutableSetOf()
    /**
     * Rebuilt by each prepResponse call. The Next handler reads it only after prepResponse has
     * filled it.
     */
    lateinit var map: HashMap<String, Any>
    val quizFetchViewModel: QuizFetchViewModel by inject()
    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()
    private val applicationDao: ApplicationDao by inject()


    /**
     * Has to match the key that newInstance uses for the question.
     */
    private val QUESTION = "question_key"


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_question_mcq, container, false)
    }


    companion object {

        /**
         * **Fragment Method**
         *
         * Creates the fragment for a question with its position and whether it is the last one
         *
         */

        fun newInstance(
            question: Question,
            position: Int,
            lastElement: Boolean
        ): QuestionMCQFragment {
            val questionMCQFragment =
                QuestionMCQFragment()
            val args = Bundle()
            // "no" is the position shown as the question number, and "last_element" changes the
            // Next label.
            args.putSerializable("question_key", question)
            args.putInt("no", position)
            args.putBoolean("last_element", lastElement)
            questionMCQFragment.arguments = args
            return questionMCQFragment
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws if the arguments are missing or hold no Question under this key.
        question_data = arguments?.getSerializable(QUESTION) as Question

        // The position is shown exactly as passed: position 3 shows "3".
        requireView().findViewById<RegularTextView>(R.id.tv_queNo).text =
            arguments?.getInt("no")?.toString()

        // Only the label changes. The click handler set below is the same for the last question.
        if (arguments?.getBoolean("last_element")!!) {
            requireView().findViewById<Button>(R.id.que_next).text = "Finish"
        }

        // The Previous button is hidden only for position 1, so positions are expected to count
        // from 1.
        if (arguments?.getInt("no") == 1) {
            requireView().findViewById<Button>(R.id.que_prev).visibility = View.GONE
        }

        requireView().findViewById<RegularTextView>(R.id.question_type).text =
            question_data.questionType



        // Returns the stored status row for this question, or null when none exists.
        val queStatusData = applicationDao.getQuestionStatusById(question_data.id)


        // Status 1 is what prepResponse stores. Its optionId is the set's text form, so an id
        // counts as selected when it appears in that text: for example, "[a, c]" restores the
        // options with ids a and c. Rows with status 0 or 2 restore no selection.
        if (queStatusData != null && (queStatusData.ques_status == 1)) {
            if (queStatusData.optionId.contains(question_data.options[0].id)) {
                if (!optionsList.contains(question_data.options[0].id))
                    optionsList.add(question_data.options[0].id)
                setOption1()
            }
            if (queStatusData.optionId.contains(question_data.options[1].id)) {
                if (!optionsList.contains(question_data.options[1].id))
                    optionsList.add(question_data.options[1].id)

                setOption2()
            }
            if (queStatusData.optionId.contains(question_data.options[2].id)) {
                if (!optionsList.contains(question_data.options[2].id))
                    optionsList.add(question_data.options[2].id)

                setOption3()
            }
            if (queStatusData.optionId.contains(question_data.options[3].id)) {
                if (!optionsList.contains(question_data.options[3].id))
                    optionsList.add(question_data.options[3].id)

                setOption4()
            }
        }

        // Applies the shared regular font to both navigation buttons.
        requireView().findViewById<Button>(R.id.que_next).typeface = utils.regularFont
        requireView().findViewById<Button>(R.id.que_prev).typeface = utils.regularFont



        // Text that already looks like HTML is loaded as is. Plain text is first wrapped by
        // utils.getHtmlString. The other three options and the body below follow the same rule.
        if (detectHtml.isHtml(question_data.options[0].value)) {
            requireView().findViewById<WebView>(R.id.option1_html)
                .loadData(
                    question_data.options[0].value,
                    "text/html; charset=UTF-8",
                    null
                )

        } else requireView().findViewById<WebView>(R.id.option1_html)
            .loadData(
                utils.getHtmlString(question_data.options[0].value),
                "text/html; charset=UTF-8",
                null
            )

        if (detectHtml.isHtml(question_data.options[1].value)) {
            requireView().findViewById<WebView>(R.id.option2_html)
                .loadData(question_data.options[1].value, "text/html; charset=UTF-8", null)

        } else requireView().findViewById<WebView>(R.id.option2_html)
            .loadData(
                utils.getHtmlString(question_data.options[1].value),
                "text/html; charset=UTF-8",
                null
            )

        if (detectHtml.isHtml(question_data.options[2].value)) {
            requireView().findViewById<WebView>(R.id.option3_html)
                .loadData(
                    question_data.options[2].value,
                    "text/html; charset=UTF-8",
                    null
                )
        } else requireView().findViewById<WebView>(R.id.option3_html)
            .loadData(
                utils.getHtmlString(question_data.options[2].value),
                "text/html; charset=UTF-8",
                null
            )

        if (detectHtml.isHtml(question_data.options[3].value)) {
            requireView().findViewById<WebView>(R.id.option4_html)
                .loadData(
                    question_data.options[3].value,
                    "text/html; charset=UTF-8",
                    null
                )
        } else requireView().findViewById<WebView>(R.id.option4_html)
            .loadData(
                utils.getHtmlString(question_data.options[3].value),
                "text/html; charset=UTF-8",
                null
            )

        // The question body goes through the same HTML check as the options.
        if (detectHtml.isHtml(question_data.body)) {
            requireView().findViewById<WebView>(R.id.question_html)
                .loadData(
                    question_data.body,
                    "text/html; charset=UTF-8",
                    null
                )
        } else requireView().findViewById<WebView>(R.id.question_html)
            .loadData(
                utils.getHtmlString(question_data.body),
                "text/html; charset=UTF-8",
                null
            )


        requireView().findViewById<Button>(R.id.que_next).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // With nothing selected, the handler moves on without sending anything or storing
                // a new row, so any earlier stored row for this question is left as it was.
                if (optionsList.isEmpty()) {
                    EventBus.getDefault().post(NextQueEvent())
                } else {
                    // prepResponse has to run first: it fills map, which is lateinit, and it
                    // stores the status-1 row locally before the server call is made.
                    prepResponse(optionsList)
                    quizFetchViewModel.sendResponseToServer(map)
                    // Moving to the next question waits for a non-null submitted response. A null
                    // value leaves the user on this question. One observer serves every Next tap.
                    if (!quizFetchViewModel.submittedResponse().hasObservers()) quizFetchViewModel.submittedResponse()
                        .observe(this@QuestionMCQFragment, Observer {
                            if (it != null) {
                                EventBus.getDefault().post(NextQueEvent())
                                // Disposing, unlike clear, also makes any later add to this
                                // container dispose at once, so this page's timer stays stopped
                                // after an answer has been submitted.
                                if (!compositeDisposable.isDisposed)
                                    compositeDisposable.dispose()
                            }
                        })
                }
            }
        })

        // Moves back without building a response or storing the current selection.
        requireView().findViewById<Button>(R.id.que_prev).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                EventBus.getDefault().post(PreviousQueEvent())
            }
        })


        // Tapping a selected option clears both its background and its id, and tapping an
        // unselected one sets both, so optionsList and the flag keep matching. The three handlers
        // below do the same for their options.
        requireView().findViewById<LinearLayout>(R.id.option1_click_web)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (setOption1) {
                        deSetOption1()
                        optionsList.remove(question_data.options[0].id)
                    } else {
                        setOption1()
                        optionsList.add(question_data.options[0].id)
                    }
                }
            })


        requireView().findViewById<LinearLayout>(R.id.option2_click_web)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (setOption2) {
                        deSetOption2()
                        optionsList.remove(question_data.options[1].id)
                    } else {
                        setOption2()
                        optionsList.add(question_data.options[1].id)
                    }
                }
            })

        requireView().findViewById<LinearLayout>(R.id.option3_click_web)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (setOption3) {
                        deSetOption3()
                        optionsList.remove(question_data.options[2].id)
                    } else {
                        setOption3()
                        optionsList.add(question_data.options[2].id)
                    }
                }
            })

        requireView().findViewById<LinearLayout>(R.id.option4_click_web)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (setOption4) {
                        deSetOption4()
                        optionsList.remove(question_data.options[3].id)
                    } else {
                        setOption4()
                        optionsList.add(question_data.options[3].id)
                    }
                }
            })

        // Status 2 is the one the like listener below writes, so the button opens already liked
        // for a question marked that way.
        if (applicationDao.queStatus(question_data.id) == 2) {
            requireView().findViewById<LikeButton>(R.id.saveReview).isLiked = true
        }

        requireView().findViewById<LikeButton>(R.id.saveReview)
            .setOnLikeListener(object : OnLikeListener {
                // Writes status 2 with the text "null" as optionId. Because restoring needs status
                // 1, no options are reselected for this question afterwards.
                override fun liked(likeButton: LikeButton) {
                    val userResponse =
                        QuizUserResponse()
                    userResponse.ques_id = question_data.id
                    userResponse.ques_status = 2
                    userResponse.optionId = "null"
                    applicationDao.updateUserResponse(userResponse)
                }

                // Writes status 0, which neither restores options nor shows the button as liked.
                override fun unLiked(likeButton: LikeButton) {
                    val userResponse =
                        QuizUserResponse()
                    userResponse.ques_id = question_data.id
                    userResponse.ques_status = 0
                    userResponse.optionId = "null"
                    applicationDao.updateUserResponse(userResponse)
                }
            })


    }


    /**
     * The fragment is only timed while setMenuVisibility reports it as visible. Each call stops
     * the running interval, and a true call subscribes a new one-second interval into
     * compositeDisposable.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        // clear disposes the running interval but keeps the container usable for the new one added
        // below.
        compositeDisposable.clear()
        if (menuVisible) {
            val disposable: Disposable =
                Observable.interval(
                    1,
                    TimeUnit.SECONDS
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Long?> {
                        override fun accept(aLong: Long?) {
                            timeTaken += 1
                        }
                    })

            compositeDisposable.add(disposable)
        }
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the interval if it is still running when the fragment goes away.
        compositeDisposable.clear()
    }


    /**
     * **Fragment Method**
     *
     * This method builds the request map for the selected options and saves them as the user response
     *
     *
     * @param optionsListArray: the list containing selected options
     *
     */

    fun prepResponse(optionsListArray: Set<String>) {
        // A new map on every call, so values from a previous tap are never carried over.
        map = HashMap()
        val gson: Gson = GsonBuilder().create()
        // Gson serialises the set as a JSON array, for example ["a","c"], which is sent as
        // options.
        val jsonElement: JsonElement = gson.toJsonTree(optionsListArray)
        val jsonArray: JsonArray = jsonElement.asJsonArray

        // The attempt and quiz ids come from utils, not from the question itself.
        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = question_data.id
        map["questionType"] = question_data.questionType
        // The count at the moment Next is tapped, which includes the starting value of 1.
        map["responseTime"] = timeTaken
        map["options"] = jsonArray
        map["quizId"] = utils.getCurrentQuizId()

        val userResponse =
            QuizUserResponse()
        userResponse.ques_id = question_data.id
        // The Kotlin set's text form, for example "[a, c]". onViewCreated searches this text when
        // it restores selections.
        userResponse.optionId = optionsListArray.toString()
        userResponse.ques_status = 1

        applicationDao.updateUserResponse(userResponse)

    }

    /**
     * setBackgroundResource can replace the view's padding with the padding of the new drawable.
     * Saving the four values first and reapplying them afterwards keeps the option's spacing the
     * same in both states.
     */
    private fun setViewBackgroundWithoutResettingPadding(
        v: View,
        backgroundResId: Int
    ) {
        val paddingBottom = v.paddingBottom
        val paddingLeft = v.paddingLeft
        val paddingRight = v.paddingRight
        val paddingTop = v.paddingTop
        v.setBackgroundResource(backgroundResId)
        v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }


    /**
     * Gives the option the selected drawable and sets its flag. setOption2 to setOption4 do the
     * same for their own options, and onViewCreated also calls them when it restores a stored
     * answer.
     */
    private fun setOption1() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById(R.id.option1_click_web),
            R.drawable.option_clicked
        )
        setOption1 = true
    }

    private fun setOption2() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById(R.id.option2_click_web),
            R.drawable.option_clicked
        )
        setOption2 = true
    }

    private fun setOption3() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById(R.id.option3_click_web),
            R.drawable.option_clicked
        )
        setOption3 = true
    }

    private fun setOption4() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById(R.id.option4_click_web),
            R.drawable.option_clicked
        )
        setOption4 = true
    }

    /**
     * Restores the unselected rounded-border drawable and clears the flag. deSetOption2 to
     * deSetOption4 do the same for their own options.
     */
    private fun deSetOption1() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById(R.id.option1_click_web),
            R.drawable.rounded_border_textview
        )
        setOption1 = false
    }

    private fun deSetOption2() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById(R.id.option2_click_web),
            R.drawable.rounded_border_textview
        )
        setOption2 = false
    }

    private fun deSetOption3() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById(R.id.option3_click_web),
            R.drawable.rounded_border_textview
        )
        setOption3 = false
    }

    private fun deSetOption4() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById(R.id.option4_click_web),
            R.drawable.rounded_border_textview
        )
        setOption4 = false
    }


}
