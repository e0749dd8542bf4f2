/*
 * Builds the question-number grid from the question list stored in Hawk under "quiz_data". Each
 * question's id goes into a QuestionNumber, in list order. The adapter gets the injected DAO to
 * colour each badge by status. A tap posts a MessageEvent with the tapped position on the default
 * EventBus.
 */
package com.talnenia.connect.ui.parent.instructions.quiz.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager

import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.data.model.quiz.Question
import com.talnenia.connect.data.model.quiz.QuestionNumber
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.utils.events.MessageEvent

import kotlinx.android.synthetic.main.fragment_quiz_status.*
import org.greenrobot.eventbus.EventBus
import org.koin.android.ext.android.inject

class QuizStatusFragment : Fragment() {

    private lateinit var mAdapter: QuizStatusAdapter
    /**
     * Koin resolves the DAO lazily, the first time this property is read.
     */
    private val applicationDao: ApplicationDao by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_quiz_status, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This must be saved before the view is created; if the key is missing, Hawk returns null
        // and forEach below throws.
        val quizData = Hawk.get<List<Question>>("quiz_data")
        val selectedNumbers = ArrayList<QuestionNumber>()
        quizData.forEach { question ->
            val questionNumber = QuestionNumber()
            questionNumber.questionId = question.id
            selectedNumbers.add(questionNumber)
        }
        // context!! throws if the fragment is detached, which does not happen while onViewCreated
        // runs normally.
        mAdapter = QuizStatusAdapter(
            selectedNumbers,
            applicationDao, context!!
        ) { EventBus.getDefault().post(MessageEvent(it)) }
        // Five columns: for example, 12 questions fill rows of 5, 5 and 2.
        number_que.layoutManager = GridLayoutManager(context, 5)
        number_que.adapter = mAdapter
    }

}
