/*
 * Runs a timed practice session: it asks the injected view model to begin an attempt for the
 * practice type and topic passed in the intent, then fetches questions one at a time with the
 * attempt id that comes back. Each question arrives through LiveData, is shown in a
 * multiple-choice fragment and starts a one-second Rx timer that writes elapsed time to the
 * toolbar and adds to the shared Constants.TIME_TAKEN. EventBus events, received only between
 * onStart and onStop, stop that timer and either fetch the next question or just pause. Finishing
 * from the menu dialog opens the analysis screen, and onDestroy clears the shared counters.
 */
package com.talnenia.connect.ui.parent.practice

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.czone.connect.R
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.data.model.quiz.PracticeAttemptId
import com.talnenia.connect.data.model.quiz.PracticeQuestion
import com.talnenia.connect.ui.parent.practice.fragments.PracticeQuestionMCQFragment
import com.talnenia.connect.ui.parent.practice.viewmodel.DashBoardViewModel
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PauseTimer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_practice.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

@Suppress("NAME_SHADOWING")
class PracticeActivity : AppCompatActivity() {

    private val toolbarHelper by inject<ToolbarHelper>()
    private val utils by inject<Utils>()
    /**
     * Replaced by each startTimer call and unassigned until the first question arrives, so any use
     * has to allow for it never having been set.
     */
    private lateinit var timerDisposable: Disposable
    private lateinit var endDialog: Dialog
    /**
     * Taken from the toolbar on each tick; if the toolbar returns null the previously stored view
     * keeps being written.
     */
    private lateinit var timerTextView: TextView
    /**
     * Empty until the begin-attempt observer fires; every later question fetch, including those
     * from NextQueEvent, uses this id.
     */
    private var attemptId: String = ""
    private val practiceViewModel by inject<DashBoardViewModel>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_practice)
        val practiceType = intent.getStringExtra("practice_type")
        val practiceTopicId = intent.getStringExtra("practice_topic_id")
        toolbarHelper.setUpToolbarQuizActivity(
            this@PracticeActivity,
            "Loading Question",
            false
        )
        practiceViewModel.beginPracticeAttempt(practiceType, practiceTopicId)
        // The attempt id drives the first question fetch and is kept for the fetches that follow.
        practiceViewModel.attemptIdData().observe(this@PracticeActivity, object : Observer<PracticeAttemptId> {
            override fun onChanged(practiceAttempt: PracticeAttemptId) {
                practiceViewModel.fetchPracticeQuestion(practiceAttempt.attemptId)
                attemptId = practiceAttempt.attemptId
            }
        })
        practiceViewModel.practiceQuestionData.observe(this@PracticeActivity, object : Observer<PracticeQuestion> {
            override fun onChanged(practiceQuestion: PracticeQuestion) {
                // Only the first entry of the list is shown; a null or empty list ends the session
                // without opening the analysis screen.
                if (practiceQuestion.data != null && practiceQuestion.data.isNotEmpty()) {
                    replaceFragment(PracticeQuestionMCQFragment.newInstance(practiceQuestion.data[0]))
                    progressBar.visibility = View.GONE
                    // Each question gets a fresh timer that counts from zero, while TIME_TAKEN
                    // keeps summing across all questions.
                    startTimer()
                } else {
                    utils.showMessage("No questions found")
                    finish()
                }
            }
        })
        practiceViewModel.subjectError().observe(this@PracticeActivity, object : Observer<String> {
            override fun onChanged(error: String) {
                utils.showError(error)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun startTimer() {
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(timer: Long?) {
                    // Adds one second per tick to the session total, which
                    // PracticeAnalysisActivity divides by the number of answers.
                    Constants.TIME_TAKEN++
                    toolbarHelper.getTextViewToolbar()?.let {
                        timerTextView = it
                    }
                    // The interval emits 0, 1, 2 and so on, so for the value 75 the text reads 1
                    // min:15 sec (75 - 1 * 60).
                    timerTextView.text = "" + String.format(
                        "%d min:%d sec",
                        TimeUnit.SECONDS.toMinutes(timer!!),
                        timer - TimeUnit.SECONDS.toMinutes(timer) * 60
                    )
                }
            })
    }

    private fun showEndDialog() {
        endDialog = Dialog(this)
        endDialog.setContentView(R.layout.finish_quiz_diaog)
        endDialog.findViewById<RegularTextView>(R.id.tv_dialog_end_quiz).text =
            getString(R.string.endPractice)
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_cancel)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    endDialog.dismiss()
                }
            })
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_finish)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    endDialog.dismiss()
                    // The timer only exists once the first question has been shown
                    if (this@PracticeActivity::timerDisposable.isInitialized && !timerDisposable.isDisposed) {
                        timerDisposable.dispose()
                    }
                    // The analysis screen builds its figures from the shared Constants counters
                    // filled during this session.
                    utils.startNewActivity(
                        this@PracticeActivity,
                        null,
                        PracticeAnalysisActivity::class.java
                    )
                    finish()
                }
            })
        endDialog.show()
    }

    private fun replaceFragment(fragment: androidx.fragment.app.Fragment) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.fragment_container, fragment)
        fragmentTransaction.commit()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(com.czone.connect.R.menu.menu_quiz, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.filter) {
            val bottomSheetFragment = PracticeAnalyticsBottomSheetFragment().newInstance()
            bottomSheetFragment.show(
                supportFragmentManager,
                bottomSheetFragment.tag
            )
        }
        if (item.itemId == R.id.finish) {
            showEndDialog();
        }
        return super.onOptionsItemSelected(item)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NextQueEvent) {
        // Stops the current question's timer; a new one starts when the fetched question reaches
        // the observer.
        if (!timerDisposable.isDisposed) {
            timerDisposable.dispose()
        }
        toolbarHelper.getTextViewToolbar()?.text = "Loading Question"
        practiceViewModel.fetchPracticeQuestion(attemptId)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PauseTimer) {
        // Only stops counting; nothing here restarts it, which happens only when another question
        // arrives.
        if (!timerDisposable.isDisposed) {
            timerDisposable.dispose()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration lasts only while started, so events posted while stopped are not delivered
        // to this screen.
        EventBus.getDefault().register(this);
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::timerDisposable.isInitialized) {
            if (!timerDisposable.isDisposed) {
                timerDisposable.dispose()
            }
        }
        practiceViewModel.disposeElements()
        // The counters are shared statics and are cleared here for the next session, so the
        // analysis screen must read them before this runs.
        Constants.TIME_TAKEN = 0
        Constants.INCORRECT_COUNT = 0;
        Constants.RIGHT_COUNT = 0;
    }
}
