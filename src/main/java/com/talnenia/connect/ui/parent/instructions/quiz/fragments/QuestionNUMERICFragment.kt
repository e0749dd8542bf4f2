/*
 * Shows one numeric-answer quiz page and records the answer. onViewCreated reads the question, its
 * position and its last-page flag from the arguments built by newInstance, renders the body as
 * HTML and restores any saved answer from ApplicationDao. Next sends a typed answer through
 * prepResponse, which posts a response map via QuizFetchViewModel and stores the answer locally,
 * then posts NextQueEvent for the host. The like button writes review status 2 or 0 for the
 * question. setMenuVisibility runs a per-second timer whose count becomes responseTime, and
 * compositeDisposable is shared with prepResponse and onDestroy.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.czone.connect.R
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.like.LikeButton
import com.like.OnLikeListener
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
import kotlinx.android.synthetic.main.fragment_question_numeric.*
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

class QuestionNUMERICFragment : Fragment() {
    private val utils: Utils by inject()
    private val detectHtml : DetectHtml by inject()

    private lateinit var questionData: Question
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val applicationDao : ApplicationDao by inject()
    /**
     * Reused by every prepResponse call, which overwrites the same seven keys each time.
     */
    private val map = HashMap<String, Any>()
    /**
     * Starts at 1 and is only ever incremented, so it adds up across every period the page is
     * visible.
     */
    private var timeTaken = 1
    private val compositeDisposable = CompositeDisposable()

    companion object {
        private const val QUESTION = "question_key"
        @JvmStatic
        fun newInstance(question: Question, position: Int, lastElement: Boolean) =
                QuestionNUMERICFragment().apply {
                    // onViewCreated reads these keys back through arguments!!, so the fragment has
                    // to be created through newInstance.
                    arguments = Bundle().apply {
                        putSerializable(QUESTION, question)
                        putInt("no", position)
                        putBoolean("last_element", lastElement)
                    }
                }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_question_numeric, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        questionData = arguments!!.getSerializable(QUESTION) as Question
        tv_queNo.text = ((arguments!!.getInt("no"))).toString()
        tv_queNo.setOnClickListener {
            // Looks the status up again on each tap, so it shows the latest stored optionValue;
            // nothing happens if there is no row.
            val questionStatus = applicationDao.getQuestionStatusById(questionData.id)
            if (questionStatus!=null) {
                utils.showMessage(questionStatus.optionValue)
            }
        }

            if (arguments!!.getBoolean("last_element")) {
            que_next.text = "Finish"
        }

        if (arguments!!.getInt("no")==1){
             que_prev.visibility = View.GONE
        }

        question_type.text = questionData.questionType

        val questionStatus = applicationDao.getQuestionStatusById(questionData.id)
        // Only status 1 (answered) puts text back in the field; status 2 (marked for review)
        // leaves it empty.
        if (questionStatus?.ques_status==1){
            user_answer.setText(questionStatus.optionValue, TextView.BufferType.EDITABLE)
        }

        user_answer.typeface = utils.regularFont
        que_next.typeface = utils.regularFont
        que_prev.typeface = utils.regularFont

        que_next.setOnClickListener {
            // An empty field skips saving but still moves on. toInt throws NumberFormatException
            // on text such as "3.5" or on a value beyond the Int range.
            if (user_answer.text.isNotEmpty()){
                prepResponse(user_answer.text.toString().toInt())
            }
            EventBus.getDefault().post(NextQueEvent())
        }
        que_prev.setOnClickListener { EventBus.getDefault().post(PreviousQueEvent()) }

        // Bodies that are already HTML load as they are; anything else is wrapped by getHtmlString
        // first.
        if (detectHtml.isHtml(questionData.body)){
            question_html.loadData(questionData.body, "text/html; charset=UTF-8", null)
        }else{
            question_html.loadData(utils.getHtmlString(questionData.body), "text/html; charset=UTF-8", null)
        }

        // Status 2 is the value the liked handler below writes, so a page marked earlier opens
        // with the button liked.
        if (applicationDao.queStatus(questionData.id)==2){
            saveReview.isLiked = true
        }

        saveReview.setOnLikeListener(object : OnLikeListener {
            override fun liked(likeButton: LikeButton) {
                val quizUserResponse = QuizUserResponse()
                quizUserResponse.ques_id = questionData.id
                quizUserResponse.ques_status = 2
                quizUserResponse.optionId = "null"
                applicationDao.updateUserResponse(quizUserResponse)
            }
            override fun unLiked(likeButton: LikeButton) {
                val quizUserResponse = QuizUserResponse()
                quizUserResponse.ques_id = questionData.id
                quizUserResponse.ques_status = 0
                quizUserResponse.optionId = "null"
                applicationDao.updateUserResponse(quizUserResponse)
            }
        })

    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        // Disposes any running interval before a new one may start, so showing the page again does
        // not run two timers at once.
        compositeDisposable.clear()
        if (menuVisible){
            // While this page is the visible one, a one-second interval raises timeTaken on the
            // main thread, so 5 seconds on screen gives a responseTime of 6.
            compositeDisposable.add(Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe { timeTaken++ })
        }
        super.setMenuVisibility(menuVisible)
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }


    /**
     * Called only from Next with a non-empty answer; optionData is the parsed integer.
     */
    private fun prepResponse(optionData: Int){
        // A numeric question has no options, so an empty list becomes a JsonArray and "options" is
        // sent as [].
        val noOptions: ArrayList<Any> = ArrayList()
        val gson: Gson = GsonBuilder().create()
        val jsonElement: JsonElement = gson.toJsonTree(noOptions)
        val jsonArray = jsonElement.asJsonArray
        map["attemptId"] = utils.currentAttemptId
        map["questionId"] = questionData.id
        map["questionType"] = questionData.questionType
        map["responseTime"] = timeTaken
        map["answer"] = optionData
        map["options"] = jsonArray
        map["quizId"] = utils.currentQuizId

        quizFetchViewModel.sendResponseToServer(map)

        // Once disposed, a CompositeDisposable disposes anything added later, so for this instance
        // the timer stays stopped after the first answer, even if the page becomes visible again.
        if (!compositeDisposable.isDisposed){
            compositeDisposable.dispose()
        }

        val quizUserResponse = QuizUserResponse()
        quizUserResponse.ques_id = questionData.id
        // Status 1 with optionValue is what onViewCreated restores and what the number tap shows.
        quizUserResponse.ques_status = 1
        quizUserResponse.optionValue = optionData.toString()
        applicationDao.updateUserResponse(quizUserResponse)
    }

}
