/*
 * Shows a quiz's instructions, subject list and duration from the launching intent, then lets the
 * user start the quiz only after an attempt id arrives. On create it asks QuizFetchViewModel for
 * an attempt id and observes two LiveData streams, one for the id and one for errors. A non-null
 * id is stored in Prefs together with the quiz id, relabels the button and sets takeExamFlag.
 * Tapping the ripple before then only shows a wait message. Tapping it afterwards opens
 * QuizActivity and finishes this screen.
 */
package com.talnenia.connect.ui.parent.instructions

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.andexert.library.RippleView
import com.czone.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import org.koin.android.ext.android.inject

class InstructionsActivity : AppCompatActivity() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val utils: Utils by inject()
    /**
     * Only the attempt-id observer sets this to true, and the ripple listener reads it to decide
     * whether to start.
     */
    private var takeExamFlag: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructions_actvity)
        toolbarHelper.setToolbarBackButton(this, "Instructions", false)
        val takeExamTextView: Button = findViewById(R.id.takeExam)
        takeExamTextView.typeface= utils.getRegularFont()
        var instructions = ""
        val instructionsLst = intent.getStringArrayListExtra("quiz_ins")
        // Each instruction gets the platform line separator after it, so ["A","B"] becomes
        // "A\nB\n" on Android, with a trailing break.
        for (s in instructionsLst) {
            instructions += s + System.getProperty("line.separator")
        }
        val instructionsTextView: RegularTextView = findViewById(R.id.instruction_text)
        instructionsTextView.text = instructions
        val quizId: String = intent.getStringExtra("quiz_id")
        val subjectLayout: LinearLayout = findViewById(R.id.subject_layout)
        subjectLayout.visibility = View.GONE
        val subjectListTextView: BoldTextView = findViewById(R.id.subject_list)
        subjectListTextView.text = intent.getStringArrayListExtra("subject_list").toString()
        // When the extra is absent, 180 is used and the screen shows "180 Minutes".
        val duration = intent.getLongExtra("duration", 180)
        val durationTextView: BoldTextView = findViewById(R.id.duration_text)
        durationTextView.text = "$duration Minutes"
        val takeExamRipple: RippleView = findViewById(R.id.takeExamRipple)
        // The quiz can only start once an attempt id has been fetched
        takeExamRipple.setOnRippleCompleteListener {
            if (!takeExamFlag) {
                utils.showMessage("Please wait")
                return@setOnRippleCompleteListener
            }
            val bundle = Bundle()
            bundle.putString("quiz_id", quizId)
            bundle.putLong("duration", duration)
            // Only the quiz id and duration go in the bundle, while the attempt id reaches
            // QuizActivity through Prefs.
            utils.startNewActivity(this, bundle, QuizActivity::class.java)
            this@InstructionsActivity.finish()

        }
        quizFetchViewModel.getAttemptId(quizId)
        quizFetchViewModel.attemptId().observe(this, Observer {
            // Null values are skipped, so the flag stays false and taps keep showing the wait
            // message.
            if(it!=null){
                Prefs.putString("attempt_id", it)
                Prefs.putString("current_quiz_id",quizId)
                takeExamTextView.text="Start Test"
                takeExamFlag=true
            }
        })
        // Errors are shown without changing the flag, so the quiz cannot be started after a failed
        // fetch.
        quizFetchViewModel.attemptIdError().observe(this, Observer {
            utils.showError(it)
        })

    }
}
