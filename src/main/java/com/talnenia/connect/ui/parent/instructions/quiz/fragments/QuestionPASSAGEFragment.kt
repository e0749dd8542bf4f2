/*
 * Shows one reading passage with up to four multiple-choice sub-questions, each drawn in WebViews,
 * and records the user's pick for every sub-question. newInstance packs the Question, its page
 * position and a last-page flag into the arguments. onViewCreated reads them and restores earlier
 * highlights from the sub-question ids Hawk holds under the passage id and the option id the DAO
 * saved for each one. It then loads all texts through setUpOptionsText and wires one click
 * listener per option row. A tap highlights that row through a setq helper and calls prepResponse,
 * which sends the answer with the seconds counted by the setMenuVisibility timer, saves it in
 * ApplicationDao and recomputes the passage's own status row.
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
import com.czone.connect.R
import com.google.gson.GsonBuilder
import com.orhanobut.hawk.Hawk
import com.orhanobut.logger.Logger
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
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * Expects question_data.questions to hold at most four sub-questions with at most four options
 * each. The layout offers exactly four groups of four WebViews, and the lists built in
 * onViewCreated are indexed directly by sub-question and option position.
 */
class QuestionPASSAGEFragment : Fragment() {
    /**
     * Counts seconds since the last submitted answer, or since creation for the first one. The
     * setMenuVisibility timer raises it once per second and prepResponse sends it as responseTime.
     * It starts at 1 and prepResponse sets it back to 0, so the first answer reports one second
     * more than the ticks seen.
     */
    private var timeTaken: Int = 1
    /**
     * Set from the arguments at the start of onViewCreated. The click listeners, prepResponse and
     * setUpOptionsText all read it, so none of them may run before that assignment.
     */
    private lateinit var question_data: Question
    /**
     * Request body for the latest answer. prepResponse replaces it with a fresh map on every call,
     * so no field from an earlier answer carries over.
     */
    private lateinit var map: HashMap<String, Any>

    private val utils: Utils by inject()
    private val detectHtml: DetectHtml by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    /**
     * Ids of the sub-questions in display order. setUpOptionsText fills it and writes it to Hawk
     * under the passage id, where a later onViewCreated finds it to restore picks.
     */
    private val questionIdList = mutableListOf<String>()
    private val applicationDao: ApplicationDao by inject()
    /**
     * Holds the one-second timer subscription. It is shared by setMenuVisibility, the next button
     * and onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_passage, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every later step reads question_data, so it is taken from the arguments first. A missing
        // entry makes the non-null cast throw.
        question_data = requireArguments().getSerializable(QUESTION) as Question

        // The position passed to newInstance is shown as the question number. It also decides,
        // further down, whether the previous button is hidden.
        requireView().findViewById<RegularTextView>(R.id.tv_queNo).text =
            requireArguments().getInt("no").toString()
        requireView().findViewById<Button>(R.id.que_next).typeface =
            utils.getRegularFont()
        requireView().findViewById<Button>(R.id.que_prev).typeface =
            utils.getRegularFont()
        // On the last page of the quiz the next button reads Finish, but it still posts the same
        // NextQueEvent.
        if (requireArguments().getBoolean("last_element")) {
            requireView().findViewById<Button>(R.id.que_next)
                .setText("Finish")
        }

        // Leaving the page through next stops the timer. Disposing the composite, rather than
        // clearing it, also makes RxJava dispose at once any subscription added to it later, so
        // this instance counts no further seconds.
        requireView().findViewById<Button>(R.id.que_next).setOnClickListener {
            EventBus.getDefault().post(NextQueEvent())
            if(!compositeDisposable.isDisposed){
                compositeDisposable.dispose()
            }

        }

        // Position 1 is the first page, which has nothing before it.
        if (requireArguments().getInt("no") == 1) {
            requireView().findViewById<Button>(R.id.que_prev)
                .visibility = View.GONE

        }
        requireView().findViewById<RegularTextView>(R.id.question_type)
            .setText(question_data.questionType)

        // Navigation is left to EventBus subscribers; this fragment only posts the event.
        requireView().findViewById<Button>(R.id.que_prev).setOnClickListener { EventBus.getDefault().post(PreviousQueEvent()) }

        // Restores earlier picks. The list read here is the one setUpOptionsText stored on an
        // earlier display, so on the very first display it is absent and nothing is highlighted.
        // The size of the stored list bounds i, while the DAO supplies the chosen option id for
        // each sub-question.
        val que_data = Hawk.get<List<String>>(question_data.id)
        if (que_data != null) {
            for (i in que_data.indices) {
                for (j in 0 until question_data.questions[i].options.size) {
                    // The branch index i selects both the sub-question read from the DAO and the
                    // setq helper group that is highlighted; 0 maps to the setq1 helpers.
                    if (i == 0) {
                        val subQuestionStatus =
                            applicationDao.getQuestionStatusById(question_data.questions[0].id)
                        // The !! throws if the DAO has no row for this sub-question. The when
                        // branches are tried in order, so options[k] is read only after the
                        // earlier ids failed to match. A saved id that matches none of the four
                        // leaves the group unhighlighted.
                        when (subQuestionStatus!!.optionId) {
                            question_data.questions[0].options[0].id -> {
                                setq1option1()
                            }
                            question_data.questions[0].options[1].id -> {
                                setq1option2()
                            }
                            question_data.questions[0].options[2].id -> {
                                setq1option3()
                            }
                            question_data.questions[0].options[3].id -> {
                                setq1option4()
                            }
                        }


                    }
                    // Same lookup for the second sub-question, highlighting its row through the
                    // setq2 helpers.
                    if (i == 1) {
                        val subQuestionStatus =
                            applicationDao.getQuestionStatusById(question_data.questions[1].id)
                        when (subQuestionStatus!!.optionId) {
                            question_data.questions[1].options[0].id -> {
                                setq2option1()
                            }
                            question_data.questions[1].options[1].id -> {
                                setq2option2()
                            }
                            question_data.questions[1].options[2].id -> {
                                setq2option3()
                            }
                            question_data.questions[1].options[3].id -> {
                                setq2option4()
                            }
                        }
                    }
                    // Third sub-question, restored through the setq3 helpers.
                    if (i == 2) {
                        val subQuestionStatus =
                            applicationDao.getQuestionStatusById(question_data.questions[2].id)
                        when (subQuestionStatus!!.optionId) {
                            question_data.questions[2].options[0].id -> {
                                setq3option1()
                            }
                            question_data.questions[2].options[1].id -> {
                                setq3option2()
                            }
                            question_data.questions[2].options[2].id -> {
                                setq3option3()
                            }
                            question_data.questions[2].options[3].id -> {
                                setq3option4()
                            }
                        }

                    }

                    // Fourth sub-question, restored through the setq4 helpers. Any stored index
                    // beyond 3 matches none of these branches.
                    if (i == 3) {
                        val subQuestionStatus =
                            applicationDao.getQuestionStatusById(question_data.questions[3].id)
                        when (subQuestionStatus!!.optionId) {
                            question_data.questions[3].options[0].id -> {
                                setq4option1()
                            }
                            question_data.questions[3].options[1].id -> {
                                setq4option2()
                            }
                            question_data.questions[3].options[2].id -> {
                                setq4option3()
                            }
                            question_data.questions[3].options[3].id -> {
                                setq4option4()
                            }
                        }

                    }


                }
            }
        }

        // The WebViews are gathered in display order so setUpOptionsText can address them by
        // sub-question index i and option index j. For example, option 3 of sub-question 2 is
        // option2_body[2].
        val que_body: MutableList<WebView> = mutableListOf()
        que_body.add(requireView().findViewById(R.id.question1_html))
        que_body.add(requireView().findViewById(R.id.question2_html))
        que_body.add(requireView().findViewById(R.id.question3_html))
        que_body.add(requireView().findViewById(R.id.question4_html))

        val option1_body: MutableList<WebView> = mutableListOf()
        option1_body.add(requireView().findViewById(R.id.q1option1_html))
        option1_body.add(requireView().findViewById(R.id.q1option2_html))
        option1_body.add(requireView().findViewById(R.id.q1option3_html))
        option1_body.add(requireView().findViewById(R.id.q1option4_html))

        val option2_body: MutableList<WebView> = mutableListOf()
        option2_body.add(requireView().findViewById(R.id.q2option1_html))
        option2_body.add(requireView().findViewById(R.id.q2option2_html))
        option2_body.add(requireView().findViewById(R.id.q2option3_html))
        option2_body.add(requireView().findViewById(R.id.q2option4_html))

        val option3_body: MutableList<WebView> = mutableListOf()
        option3_body.add(requireView().findViewById(R.id.q3option1_html))
        option3_body.add(requireView().findViewById(R.id.q3option2_html))
        option3_body.add(requireView().findViewById(R.id.q3option3_html))
        option3_body.add(requireView().findViewById(R.id.q3option4_html))

        val option4_body: MutableList<WebView> = mutableListOf()
        option4_body.add(requireView().findViewById(R.id.q4option1_html))
        option4_body.add(requireView().findViewById(R.id.q4option2_html))
        option4_body.add(requireView().findViewById(R.id.q4option3_html))
        option4_body.add(requireView().findViewById(R.id.q4option4_html))



        // Loads the sub-question and option texts and stores the id list in Hawk. This runs after
        // the restore above, so the list written here serves the next display, not this one.
        setUpOptionsText(que_body, option1_body, option2_body, option3_body, option4_body)


        // Each option row highlights itself first and then submits. The indices passed to
        // prepResponse must match the row; for example, q1option1 sends questions[0].options[0]
        // together with questions[0].id.
        requireView().findViewById<LinearLayout>(R.id.q1option1_click_web).setOnClickListener {
            setq1option1()
            prepResponse(
                question_data.questions[0].options[0].id,
                question_data.questions[0].options[0].value,
                question_data.questions[0].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q1option2_click_web).setOnClickListener {
            setq1option2()
            prepResponse(
                question_data.questions[0].options[1].id,
                question_data.questions[0].options[1].value,
                question_data.questions[0].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q1option3_click_web).setOnClickListener {
            setq1option3()
            prepResponse(
                question_data.questions[0].options[2].id,
                question_data.questions[0].options[2].value,
                question_data.questions[0].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q1option4_click_web).setOnClickListener {
            setq1option4()
            prepResponse(
                question_data.questions[0].options[3].id,
                question_data.questions[0].options[3].value,
                question_data.questions[0].id
            )
        }



        // Rows for the second sub-question use questions[1], and each highlights itself through
        // the setq2 helpers.
        requireView().findViewById<LinearLayout>(R.id.q2option1_click_web).setOnClickListener {
            setq2option1()
            prepResponse(
                question_data.questions[1].options[0].id,
                question_data.questions[1].options[0].value,
                question_data.questions[1].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q2option2_click_web).setOnClickListener {
            setq2option2()
            prepResponse(
                question_data.questions[1].options[1].id,
                question_data.questions[1].options[1].value,
                question_data.questions[1].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q2option3_click_web).setOnClickListener {
            setq2option3()
            prepResponse(
                question_data.questions[1].options[2].id,
                question_data.questions[1].options[2].value,
                question_data.questions[1].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q2option4_click_web).setOnClickListener {
            setq2option4()
            prepResponse(
                question_data.questions[1].options[3].id,
                question_data.questions[1].options[3].value,
                question_data.questions[1].id
            )
        }



        // Rows for the third sub-question use questions[2].
        requireView().findViewById<LinearLayout>(R.id.q3option1_click_web).setOnClickListener {
            setq3option1()
            prepResponse(
                question_data.questions[2].options[0].id,
                question_data.questions[2].options[0].value,
                question_data.questions[2].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q3option2_click_web).setOnClickListener {
            setq3option2()
            prepResponse(
                question_data.questions[2].options[1].id,
                question_data.questions[2].options[1].value,
                question_data.questions[2].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q3option3_click_web).setOnClickListener {
            setq3option3()
            prepResponse(
                question_data.questions[2].options[2].id,
                question_data.questions[2].options[2].value,
                question_data.questions[2].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q3option4_click_web).setOnClickListener {
            setq3option4()
            prepResponse(
                question_data.questions[2].options[3].id,
                question_data.questions[2].options[3].value,
                question_data.questions[2].id
            )
        }


        // Rows for the fourth sub-question use questions[3]. A passage with fewer than four
        // sub-questions makes these indices fail only when a row is tapped, not at setup.
        requireView().findViewById<LinearLayout>(R.id.q4option1_click_web).setOnClickListener {
            setq4option1()
            prepResponse(
                question_data.questions[3].options[0].id,
                question_data.questions[3].options[0].value,
                question_data.questions[3].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q4option2_click_web).setOnClickListener {
            setq4option2()
            prepResponse(
                question_data.questions[3].options[1].id,
                question_data.questions[3].options[1].value,
                question_data.questions[3].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q4option3_click_web).setOnClickListener {
            setq4option3()
            prepResponse(
                question_data.questions[3].options[2].id,
                question_data.questions[3].options[2].value,
                question_data.questions[3].id
            )
        }
        requireView().findViewById<LinearLayout>(R.id.q4option4_click_web).setOnClickListener {
            setq4option4()
            prepResponse(
                question_data.questions[3].options[3].id,
                question_data.questions[3].options[3].value,
                question_data.questions[3].id
            )
        }

        // Text that already carries markup is loaded as it is, while plain text is first wrapped
        // by utils.getHtmlString. setUpOptionsText applies the same check to every sub-question
        // and option.
        if (detectHtml.isHtml(question_data.body)) {
            requireView().findViewById<WebView>(R.id.passage_html)
                .loadData(question_data.body, "text/html; charset=UTF-8", null)
        } else {
            requireView().findViewById<WebView>(R.id.passage_html)
                .loadData(utils.getHtmlString(question_data.body), "text/html; charset=UTF-8", null)
        }

    }

    /**
     * Starts the per-passage answer timer when the pager reports this page as visible, and stops
     * it when the page is hidden.
     */
    override fun setMenuVisibility(visible: Boolean) {
        // Clearing first means repeated visible calls never stack two intervals, which would count
        // two seconds for every real second. A hidden page just stops counting, and timeTaken
        // keeps its value for the next visit.
        compositeDisposable.clear()
        if (visible) {
            // Ticks are observed on the main thread, the same thread that runs the click handlers
            // reading timeTaken. For example, a page visible for 5 s before the first tap reports
            // 1 + 5 = 6.
            val disp = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    timeTaken++
                }

            compositeDisposable.add(disp)
        }
        super.setMenuVisibility(visible)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any running interval when the fragment itself is destroyed.
        compositeDisposable.clear()
    }

    /**
     * Submits one sub-question answer and keeps local state in step. The server receives the map,
     * the DAO row for the sub-question gets status 1 and the option id, and then the passage row
     * is recomputed. optionData is the option's value text, which may be HTML, and it is sent as
     * the answer.
     */
    private fun prepResponse(optionId: String, optionData: String, questionId: String) {
        map = hashMapOf()
        val mList: MutableList<String> = mutableListOf()
        mList.add(optionId)

        // The chosen id travels as a one-element JSON array; an option id o7 becomes ["o7"].
        val selectedOptionObject =
            GsonBuilder().create().toJsonTree(mList).asJsonArray

        map["attemptId"] = utils.getCurrentAttemptId()
        map["questionId"] = questionId
        // Each sub-question is reported as a single-choice MCQ on its own.
        map["questionType"] = "MCQ"
        map["responseTime"] = timeTaken
        map["options"] = selectedOptionObject
        map["answer"] = optionData
        map["quizId"] = utils.getCurrentQuizId()

        quizFetchViewModel.sendResponseToServer(map)
        // The reset comes after the map has captured the value, so the next answer reports only
        // the seconds since this one.
        timeTaken = 0
        val question = QuizUserResponse()
        question.ques_id = questionId
        question.ques_status = 1
        question.optionId = optionId

        // The sub-question is saved before the loop below, so the one just answered already reads
        // as answered there.
        applicationDao.updateUserResponse(question)
        var allAnswered: Boolean = true
        // The passage counts as complete only when no sub-question has status 0. With four
        // sub-questions and three answered, allAnswered ends false and the passage row is set back
        // to 0.
        question_data.questions.forEach { subQuestion ->
            if (applicationDao.queStatus(subQuestion.id) == 0) {
                allAnswered = false
            }
        }

        // Both branches throw through !! if the passage itself has no status row. The row is
        // written in both cases, so it always mirrors the current sub-question states.
        if (allAnswered) {
            val mq = applicationDao.getQuestionStatusById(question_data.id)
            mq!!.ques_status = 1
            applicationDao.updateUserResponse(mq)

        } else {
            val mq = applicationDao.getQuestionStatusById(question_data.id)
            mq!!.ques_status = 0
            applicationDao.updateUserResponse(mq)

        }

    }

    /**
     * Fills the four-by-four WebView grid from question_data and makes each populated
     * sub-question's container visible. The lists must be in display order, as onViewCreated
     * builds them, because entries are picked purely by index.
     */
    private fun setUpOptionsText(
        que_body: MutableList<WebView>,
        optionList1: MutableList<WebView>,
        optionList2: MutableList<WebView>,
        optionList3: MutableList<WebView>,
        optionList4: MutableList<WebView>
    ) {
        // counter only numbers the log lines, producing passage1 up to passage4 after the passage
        // id.
        var counter = 0
        // A recreated view lists the sub-questions afresh.
        questionIdList.clear()
        question_data.questions.indices.forEach { i ->
            Logger.d(question_data.id + "passage" + ++counter)
            questionIdList.add(question_data.questions[i].id)
            // Same choice as for the passage body: markup is loaded as it is, and plain text is
            // wrapped first.
            if (detectHtml.isHtml(question_data.questions[i].body)) {
                que_body[i].loadData(
                    question_data.questions[i].body,
                    "text/html; charset=UTF-8",
                    null
                )
            } else {
                que_body[i].loadData(
                    utils.getHtmlString(
                        question_data.questions[i].body
                    ), "text/html; charset=UTF-8", null
                )
            }

            // Containers are shown from inside the option loop, so a sub-question with no options
            // keeps whatever visibility the layout gives its container.
            for (j in 0 until question_data.questions[i].options.size) {
                // Index i picks both the option list and the container: 0 maps to optionList1 and
                // first_mcq.
                if (i == 0) {
                    if (detectHtml.isHtml(question_data.questions[0].options[j].value)) {
                        optionList1[j].loadData(
                            question_data.questions[0].options[j].value,
                            "text/html; charset=UTF-8",
                            null
                        )
                    } else {
                        optionList1[j].loadData(
                            utils.getHtmlString(
                                question_data.questions[0].options[j].value
                            ),
                            "text/html; charset=UTF-8",
                            null
                        )
                    }
                    (requireView().findViewById<LinearLayout>(R.id.first_mcq)).visibility =
                        View.VISIBLE
                }
                // Second sub-question: optionList2 and second_mcq.
                if (i == 1) {
                    if (detectHtml.isHtml(question_data.questions[1].options[j].value)) {
                        optionList2[j].loadData(
                            question_data.questions[1].options[j].value,
                            "text/html; charset=UTF-8",
                            null
                        )
                    } else {
                        optionList2[j].loadData(
                            utils.getHtmlString(
                                question_data.questions[1].options[j].value
                            ),
                            "text/html; charset=UTF-8",
                            null
                        )
                    }
                    (requireView().findViewById<LinearLayout>(R.id.second_mcq)).visibility =
                        View.VISIBLE
                }
                // Third sub-question: optionList3 and third_mcq.
                if (i == 2) {
                    if (detectHtml.isHtml(question_data.questions[2].options[j].value)) {
                        optionList3[j].loadData(
                            question_data.questions[2].options[j].value,
                            "text/html; charset=UTF-8",
                            null
                        )
                    } else {
                        optionList3[j].loadData(
                            utils.getHtmlString(
                                question_data.questions[2].options[j].value
                            ),
                            "text/html; charset=UTF-8",
                            null
                        )
                    }
                    (requireView().findViewById<LinearLayout>(R.id.third_mcq)).visibility =
                        View.VISIBLE
                }
                // Fourth sub-question: optionList4 and fourth_mcq. For i of 4 or more no branch
                // matches, but que_body[i] above has already been indexed.
                if (i == 3) {
                    if (detectHtml.isHtml(question_data.questions[3].options[j].value)) {
                        optionList4[j].loadData(
                            question_data.questions[3].options[j].value,
                            "text/html; charset=UTF-8",
                            null
                        )
                    } else {
                        optionList4[j].loadData(
                            utils.getHtmlString(
                                question_data.questions[3].options[j].value
                            ), "text/html; charset=UTF-8", null
                        )
                    }
                    (requireView().findViewById<LinearLayout>(R.id.fourth_mcq)).visibility =
                        View.VISIBLE
                }
            }
        }

        // Saved after the loop so the stored list holds the ids of every sub-question shown.
        Hawk.put(question_data.id, questionIdList)
    }

    companion object {
        /**
         * Bundle key for the serialized Question; onViewCreated reads it back through the same
         * constant.
         */
        private const val QUESTION = "question_key"

        /**
         * Builds the page for one passage. position is the one-based page number that is shown and
         * compared with 1, and lastElement switches the next label to Finish. The plain keys used
         * here must match the ones onViewCreated reads.
         */
        fun newInstance(
            question: Question,
            position: Int,
            lastElement: Boolean
        ): QuestionPASSAGEFragment {
            val fragment = QuestionPASSAGEFragment()
            val args = Bundle()
            args.putSerializable(QUESTION, question)
            args.putInt("no", position)
            args.putBoolean("last_element", lastElement)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * setBackgroundResource can replace the view's padding with the drawable's own padding, so the
     * four values are saved first and put back afterwards. Otherwise each highlight change could
     * shift the row's content.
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
     * Marks option 1 of the first sub-question as picked and resets its other three rows. It
     * touches no other group, so picks in the other sub-questions stay highlighted. Both the taps
     * and the restore in onViewCreated call it.
     */
    private fun setq1option1() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option1_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Option 2 of the first sub-question gets the picked background, and rows 1, 3 and 4 get the
     * plain border.
     */
    private fun setq1option2() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option2_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 3 of the first sub-question. The other rows are reset in a different order,
     * which does not matter because each reset stands alone.
     */
    private fun setq1option3() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option3_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 4 of the first sub-question and resets rows 1 to 3.
     */
    private fun setq1option4() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option4_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q1option1_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 4 of the fourth sub-question. Exactly one row of the group ends with
     * option_clicked.
     */
    private fun setq4option4() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option4_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option1_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 3 of the fourth sub-question and resets rows 1, 2 and 4.
     */
    private fun setq4option3() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option3_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 2 of the fourth sub-question.
     */
    private fun setq4option2() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option2_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 1 of the fourth sub-question and resets the rest of that group.
     */
    private fun setq4option1() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option1_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q4option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 4 of the third sub-question. Like all setq helpers, it looks the rows up
     * through requireView, so it throws if called without a view.
     */
    private fun setq3option4() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option4_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option2_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 3 of the third sub-question.
     */
    private fun setq3option3() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option3_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 2 of the third sub-question and resets rows 1, 3 and 4.
     */
    private fun setq3option2() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option2_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 1 of the third sub-question.
     */
    private fun setq3option1() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option1_click_web),
            R.drawable.option_clicked
        )


        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option4_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q3option3_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 4 of the second sub-question and resets rows 1 to 3.
     */
    private fun setq2option4() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option4_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option3_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 3 of the second sub-question.
     */
    private fun setq2option3() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option3_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 2 of the second sub-question.
     */
    private fun setq2option2() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option2_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option1_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option4_click_web),
            R.drawable.rounded_border_textview
        )
    }

    /**
     * Picks option 1 of the second sub-question and resets rows 2 to 4; the other three groups are
     * left as they are.
     */
    private fun setq2option1() {
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option1_click_web),
            R.drawable.option_clicked
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option2_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option3_click_web),
            R.drawable.rounded_border_textview
        )
        setViewBackgroundWithoutResettingPadding(
            requireView().findViewById<LinearLayout>(R.id.q2option4_click_web),
            R.drawable.rounded_border_textview
        )
    }
}
