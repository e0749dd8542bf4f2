/*
 * Runs a timed quiz for the quiz id passed in the intent. Once the view model delivers the quiz,
 * the activity stores an empty response row per question and per passage sub-question, pages the
 * top-level questions in a ViewPager and starts a countdown. Question navigation arrives as
 * EventBus events, which are only received between onStart and onStop, and the options menu
 * toggles a status panel or asks to finish. The three finishing paths (next on the last question,
 * the finish dialog and the timeout dialog) each call finishAttempt. A non-null attempt id then
 * opens the analysis screen and closes this one.
 */
package com.talnenia.connect.ui.parent.instructions.quiz

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.transition.Slide
import androidx.viewpager.widget.ViewPager
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.talnenia.connect.customviews.CustomViewPager
import com.talnenia.connect.customviews.MyPagerAdapter
import com.talnenia.connect.customviews.SmartFragmentStatePagerAdapter
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.instructions.quiz.fragments.QuizStatusFragment
import com.talnenia.connect.utils.FirebaseHelper
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import com.talnenia.connect.utils.events.MessageEvent
import com.talnenia.connect.utils.events.NextQueEvent
import com.talnenia.connect.utils.events.PreviousQueEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

class QuizActivity : AppCompatActivity() {

    private lateinit var adapterViewPager: SmartFragmentStatePagerAdapter
    private var countDownTimer: CountDownTimer? = null
    val toolbarHelper: ToolbarHelper by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    /**
     * Number of top-level questions, which is also the page count; it stays 0 until the quiz
     * arrives and bounds forward navigation.
     */
    private var countQue: Int = 0
    /**
     * Lets the filter menu item toggle the status panel open and shut.
     */
    private var fragOpened: Boolean = false
    /**
     * One-shot flag so the low-time warning and colour change happen only once per countdown.
     */
    private var timeBelow5 = false
    val utils: Utils by inject()
    /**
     * A single panel instance is reused every time it is opened or removed.
     */
    private val fragment = QuizStatusFragment()
    val applicationDao: ApplicationDao by inject()
    private lateinit var endDialog: Dialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        // Runs before any response rows are inserted for the quiz requested below.
        applicationDao.deleteAllData()
        toolbarHelper.setUpToolbarQuizActivity(this, "Quiz Activity", false)
        val vpPager = findViewById<ViewPager>(R.id.vpPager)
        val quizId = intent.getStringExtra("quiz_id")
        quizFetchViewModel.fetchQuizById(quizId)
        quizFetchViewModel.quizLoader()
            .observe(this, Observer { chunkLoading ->
                if (chunkLoading != null) {
                    findViewById<ProgressBar>(R.id.progress).visibility =
                        View.GONE
                }
            })
        quizFetchViewModel.attemptId()
            .observe(this, Observer {
                if (it != null) {
                    utils.startNewActivity(this, null, QuizAnalysisActivity::class.java)
                    finish()
                }
            })
        quizFetchViewModel.quizError()
            .observe(this, Observer {
                utils.showError(it!!)
            })
        quizFetchViewModel.quizResult()
            .observe(this, Observer {
                // An empty question list closes the screen before any rows, pages or timer are
                // created.
                if (it.questions.isEmpty()) {
                    utils.showMessage("No questions exist")
                    finish()
                    return@Observer
                }
                if (it != null) {

                        // One empty response per question, plus one per sub-question of a passage
                        for(quest in it.questions){
                            val question = QuizUserResponse()
                            question.ques_id = quest.id
                            applicationDao.insertUserResponse(question)
                            for(question1 in quest.questions!!){
                                val question = QuizUserResponse()
                                question.ques_id = question1.id
                                question.passage_id = quest.id
                                applicationDao.insertUserResponse(question)
                            }
                        }


                    // Stores the top-level question list under the key quiz_data.
                    Hawk.put("quiz_data", it.questions)
                    // Only top-level items are counted, so a passage and its sub-questions
                    // together occupy one page.
                    countQue = it.questions.size
                    adapterViewPager =
                        MyPagerAdapter(supportFragmentManager, it.questions.toMutableList())
                    vpPager.adapter = adapterViewPager
                    FirebaseHelper.setUserExamStartOnFirebase(utils)
                    // The duration extra is in minutes and defaults to 180; for example 30 becomes
                    // 30 × 60 × 1000 = 1,800,000 ms, with a tick every second.
                    countDownTimer = object : CountDownTimer(intent.getLongExtra("duration", 180) * 60 * 1000, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                            toolbarHelper.textViewToolbar?.let { textMinutes ->
                                val  min = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                                // Takes the seconds left over after whole minutes, e.g. 125,000 ms
                                // gives 2 min and 125 − 120 = 5 sec, shown as "2 min:5 sec".
                                val sec = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                                val time = String.format("%d min:%d sec", min, sec)
                                textMinutes.text = time
                                // Minutes are truncated, so this first holds at 4 min 59 sec
                                // remaining; the flag stops the warning from repeating on later
                                // ticks.
                                if (TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) < 5 && !timeBelow5) {
                                    textMinutes.setTextColor(ContextCompat.getColor(this@QuizActivity,R.color.incorrect_color))
                                    utils.showMessage("Quiz is about to finish")
                                    timeBelow5 = true
                                }
                            }
                        }

                        // Fires only if the timer was not cancelled in onDestroy, and it opens the
                        // submit-only dialog.
                        override fun onFinish() {
                            quizTimeOver()
                        }

                    }.start()
                }
            })
    }

    /**
     * Confirms a manual finish: cancel just closes the dialog, and finish closes it and submits
     * the attempt. Each call builds a new dialog and overwrites endDialog.
     */
    private fun showEndDialog(){
        endDialog = Dialog(this)
        endDialog.setContentView(R.layout.finish_quiz_diaog)
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_cancel).setOnClickListener {
            endDialog.dismiss()
        }
        endDialog.findViewById<View>(R.id.dialog_end_quiz_btn_finish).setOnClickListener {
            endDialog.dismiss()
            quizFetchViewModel.finishAttempt(utils)
        }
        endDialog.show()
    }

     /**
      * Shown when the countdown runs out; because it cannot be cancelled, submitting is the only
      * way to close it.
      */
     internal fun quizTimeOver() {
        val dialogTimeout = Dialog(this)
        dialogTimeout.setContentView(R.layout.dialog_quiz_submit)
        dialogTimeout.findViewById<View>(R.id.dialog_timeout_quiz_btn_submit)
            .setOnClickListener {
                dialogTimeout.dismiss()
                quizFetchViewModel.finishAttempt(utils)
            }
        dialogTimeout.setCancelable(false)
        dialogTimeout.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_quiz, menu)
        return super.onCreateOptionsMenu(menu)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.filter) {
            // The same menu item alternately slides the status panel in from the end edge and
            // removes it.
            if (!fragOpened) {
                fragment.enterTransition = Slide(Gravity.END)
                fragment.exitTransition = Slide(Gravity.END)

                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit()
                fragOpened = true
            } else {
                closeFragment()
            }
        }
        if(item.itemId == R.id.finish){
            showEndDialog()
        }
        // Both menu items fall through to the superclass, which leaves the toolbar's own items to
        // be handled there.
        return super.onOptionsItemSelected(item)
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        // A position of -1 is ignored; any other position jumps the pager to that page and closes
        // the status panel.
        if (event.position != -1) {
            findViewById<CustomViewPager>(R.id.vpPager).currentItem = event.position
            closeFragment()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: PreviousQueEvent) {
        // On the first page a previous-question event does nothing.
        if (findViewById<CustomViewPager>(R.id.vpPager).currentItem != 0)
            findViewById<CustomViewPager>(R.id.vpPager).currentItem =
                findViewById<CustomViewPager>(R.id.vpPager).currentItem - 1
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NextQueEvent) {
        // Example: with countQue 10, next on page 9 submits the attempt instead of moving, because
        // 9 + 1 equals the page count.
        if (findViewById<CustomViewPager>(R.id.vpPager).currentItem + 1 != countQue) {
            findViewById<CustomViewPager>(R.id.vpPager).currentItem =
                findViewById<CustomViewPager>(R.id.vpPager).currentItem + 1
        } else {
            quizFetchViewModel.finishAttempt(utils)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering here and unregistering in onStop means navigation events posted while the
        // screen is stopped never reach it.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown keeps running while the screen is stopped, so the quiz still times out;
        // it ends with the screen.
        countDownTimer?.cancel()
        // The view model's elements are released together with the timer.
        quizFetchViewModel.disposeElements()
    }

    /**
     * Clears the toggle flag before removing the shared panel instance, so the next filter tap
     * opens it again.
     */
    private fun closeFragment(){
        fragOpened = false
        val transaction = supportFragmentManager.beginTransaction()
        transaction.remove(fragment)
        transaction.commit()
    }

    /**
     * Back presses never leave directly; they always go through the confirmation dialog.
     */
    override fun onBackPressed() {
        showYesNoDialog()
    }


    private fun showYesNoDialog() {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        dialog.dismiss()
                        // Leaving this way closes the screen without calling finishAttempt, so no
                        // attempt is submitted.
                        finish()
                    }
                    DialogInterface.BUTTON_NEGATIVE ->
                        dialog.dismiss()
                }
            }

        val builder =
            AlertDialog.Builder(this)
        builder.setMessage("Exit test.. All process would be lost?")
            .setPositiveButton("Yes", dialogClickListener)
            .setNegativeButton("No", dialogClickListener).show()
    }
}
