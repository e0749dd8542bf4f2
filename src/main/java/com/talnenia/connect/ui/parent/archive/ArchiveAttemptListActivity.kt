/*
 * Lists the attempts of the quiz whose id arrives in the "quiz_id" extra. onCreate registers
 * observers for the attempts and for errors on QuizFetchViewModel before it calls fetchAttempts,
 * so the result, which arrives on the main thread, always finds them. A tap stores the attempt id
 * and quiz id in Prefs and opens QuizAnalysisActivity without extras. onDestroy disposes any
 * request still pending.
 */
package com.talnenia.connect.ui.parent.archive

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.czone.connect.R
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizFetchViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils
import kotlinx.android.synthetic.main.activity_archive_attempt_list.*
import org.koin.android.ext.android.inject

/**
 * The user's attempts of one quiz; a tap opens the analysis of that attempt.
 */
class ArchiveAttemptListActivity : AppCompatActivity() {

    private val toolbarHelper: ToolbarHelper by inject()
    private val quizFetchViewModel: QuizFetchViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archive_attempt_list)
        toolbarHelper.setToolbarBackButton(this, "Attempts", false)
        // This is null if the extra is missing, and the null is passed on to fetchAttempts and to
        // Prefs as it is.
        val quizId = intent.getStringExtra("quiz_id")

        // The observer is tied to this activity's lifecycle, and each result hides the progress
        // indicator.
        quizFetchViewModel.attemptsData().observe(this, Observer { attempts ->
            progress.visibility = View.GONE
            // An empty list shows the message and still installs an empty adapter below.
            if (attempts.isEmpty()) utils.showMessage("No attempts yet")
            attempts_recycler.layoutManager = LinearLayoutManager(this)
            // The analysis screens read the attempt from Prefs.
            attempts_recycler.adapter = AttemptAdapter(attempts) {
                // Both values are written before the start call, so the new screen finds the
                // tapped attempt and this quiz.
                Prefs.putString("attempt_id", it.id)
                Prefs.putString("current_quiz_id", quizId)
                utils.startNewActivity(this, null, QuizAnalysisActivity::class.java)
            }
        })
        // Errors hide the progress indicator too, so it does not keep spinning after a failed
        // request.
        quizFetchViewModel.quizError().observe(this, Observer {
            progress.visibility = View.GONE
            utils.showError(it)
        })
        // This is called only after both observers are registered.
        quizFetchViewModel.fetchAttempts(quizId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This clears the view model's disposables, so a request still in flight no longer sets
        // its LiveData after the screen is gone.
        quizFetchViewModel.disposeElements()
    }
}
