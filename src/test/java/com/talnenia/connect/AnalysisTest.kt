/*
 * Answers quiz1 through the API against the Backend server, then drives the quiz analysis screens
 * and checks the figures and texts they show. The attempt helper starts, fills and optionally
 * finishes an attempt with the token held in Prefs, so login() runs first. The test stores the
 * attempt and quiz ids in Prefs before opening QuizAnalysisActivity. Each screen opened from
 * another is built from that screen's last started intent with start(), and network-filled views
 * are read only after waitFor has seen them filled.
 */
package com.talnenia.connect

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.czone.connect.R
import com.github.mikephil.charting.charts.PieChart
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.remote.ApiInterface
import com.talnenia.connect.ui.parent.analysis.DetailedAnalysisActivity
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.analysis.depthanalysis.ChapterAnalysisActivity
import com.talnenia.connect.ui.parent.analysis.fragments.HolderActivity
import com.talnenia.connect.ui.parent.archive.ArchiveAttemptListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnalysisTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * A getter, not a stored value: Koin is stopped after each test, so the context is looked up
     * on every access.
     */
    private val koin get() = GlobalContext.get().koin

    /** An attempt of quiz1 answered as the question pages send answers: options, or a numeric answer. */
    private fun attempt(vararg answers: Pair<String, Any>, finish: Boolean = true): String {
        val api = koin.get<ApiInterface>()
        val token = Prefs.getString("token", "")
        // blockingGet waits for each call, so the attempt exists before the first response and
        // responses are sent in order.
        val id = api.startAttempt(token, hashMapOf("quizId" to "quiz1")).blockingGet().id
        for ((question, answer) in answers) {
            val map = hashMapOf("attemptId" to id, "questionId" to question, "responseTime" to 5, "quizId" to "quiz1", "options" to answer)
            // A numeric answer such as 20 goes under answer with an empty options list; list
            // answers stay under options.
            if (answer is Int) map.putAll(mapOf("answer" to answer, "options" to listOf<String>()))
            api.sendResponse(token, map).blockingGet()
        }
        // With finish = false the attempt stays open; the archive test expects such an attempt to
        // be left out of the list.
        if (finish) api.finishAttempt(token, hashMapOf("attemptId" to id)).blockingGet()
        return id
    }

    private fun Activity.textOf(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Order: score, correct, incorrect, accuracy, total time, as in the expected lists below.
     */
    private fun scores(a: Activity) = listOf(R.id.user_score, R.id.correct_count, R.id.incorrect_count, R.id.accuracy_, R.id.total_time_taken).map { a.textOf(it) }

    @Test
    fun showsAnalysisOfTheAnswersGiven() {
        login()
        // Four responses at responseTime 5 each make the expected 20 sec; 3 correct of 4 answered
        // gives 75.0 accuracy.
        Prefs.putString("attempt_id", attempt("q1" to listOf("q1a", "q1c"), "q2" to listOf("q2b"), "q3" to 20, "q4x" to listOf("q4xa")))
        Prefs.putString("current_quiz_id", "quiz1")
        val score = Robolectric.buildActivity(QuizAnalysisActivity::class.java).setup().get()
        // The analysis loads over HTTP on an io thread, so the layout's visibility is awaited
        // before reading.
        waitFor { score.findViewById<View>(R.id.analysis_layout).visibility == View.VISIBLE }
        assertEquals(listOf("11", "3", "1", "75.0", "20 sec"), scores(score))

        tap(score.findViewById(R.id.detailed_analysis))
        val detailed = start(score) as DetailedAnalysisActivity
        val pager = detailed.findViewById<ViewPager>(R.id.viewpager)
        // Three pages: page 0 holds the per-question list, pages 1 and 2 the two subjects.
        waitFor { pager.adapter?.count == 3 }
        val tabs = pager.adapter as FragmentPagerItemAdapter
        assertEquals(listOf("Physics", "Chemistry"), (1..2).map { tabs.getPageTitle(it).toString() })
        val physics = tabs.getPage(1).requireView()
        val pie = physics.findViewById<PieChart>(R.id.piechart).data!!
        // Physics' pie holds 2 correct and 1 incorrect, in the order of the labels checked next.
        assertEquals(listOf(2f, 1f), pie.dataSet.entries.map { it.value })
        assertEquals(listOf("Correct", "Incorrect"), pie.xVals)

        // Opening the first question of page 0 starts HolderActivity, which shows that question's
        // awarded marks.
        tabs.getPage(0).requireView().findViewById<RecyclerView>(R.id.individual_recycler).item(0).performClick()
        val review = start(detailed) as HolderActivity
        waitFor { review.findViewById<TextView>(R.id.marks_awarded)?.text == "+4" }

        physics.findViewById<View>(R.id.view_chapters).performClick()
        val chapters = start(detailed) as ChapterAnalysisActivity
        val kinematics = chapters.findViewById<RecyclerView>(R.id.chapters_recycler).item(0)
        // 2 of 3 right gives 66.666…, shown rounded to two places as 66.67%.
        assertEquals(listOf("Kinematics", "2/3", "66.67%"), listOf(R.id.chapter_name, R.id.correctIncorrect, R.id.valuePercentage)
            .map { kinematics.findViewById<TextView>(it).text.toString() })
        kinematics.performClick()
        waitFor { chapters.findViewById<TextView>(R.id.recommendation3)?.text == "You might improve a bit on Projectile Motion by reading more concepts" }
        assertEquals("Most of the questions in Projectile Motion didn't go well you can improve on this by reading more.",
            chapters.findViewById<TextView>(R.id.recommendation4).text)

        // Chemistry comes after Physics in the subtopic analysis, whose entry hides every recommendation first.
        val bohr = "You performed very good in  Bohr Model keep working hard."
        // Selecting page 2 lets the pager create the Chemistry page; its view is awaited before
        // use.
        pager.currentItem = 2
        waitFor { tabs.getPage(2)?.view != null }
        val chemistry = tabs.getPage(2).requireView()
        waitFor { chemistry.findViewById<TextView>(R.id.recommendation2).text == bohr }
        // isShown also needs every ancestor visible, so this checks the recommendation is
        // displayed and not only filled.
        assertTrue(chemistry.findViewById<View>(R.id.recommendation2).isShown)
        chemistry.findViewById<View>(R.id.view_chapters).performClick()
        val atomic = start(detailed) as ChapterAnalysisActivity
        atomic.findViewById<RecyclerView>(R.id.chapters_recycler).item(0).performClick()
        waitFor { atomic.findViewById<TextView>(R.id.recommendation2)?.text == bohr }
        assertTrue(atomic.findViewById<View>(R.id.recommendation2).isShown)
    }

    @Test
    fun listsFinishedAttemptsAndOpensOneWithNoAnswers() {
        login()
        // Three attempts: a finished one with an answer, a finished one with none, and an
        // unfinished one.
        attempt("q2" to listOf("q2a"))
        val empty = attempt()
        attempt("q1" to listOf("q1a"), finish = false)
        // The quiz id comes in as an intent extra here rather than from Prefs.
        val list = Robolectric.buildActivity(ArchiveAttemptListActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), ArchiveAttemptListActivity::class.java).putExtra("quiz_id", "quiz1")).setup().get()
        val attempts = list.findViewById<RecyclerView>(R.id.attempts_recycler)
        val second = attempts.item(1)
        // Only the two finished attempts are listed; the second row is the empty attempt.
        assertEquals(2, attempts.adapter!!.itemCount)
        second.performClick()
        // Clicking a row stores its attempt id in Prefs before the analysis screen opens.
        assertEquals(empty, Prefs.getString("attempt_id", ""))

        val score = start(list) as QuizAnalysisActivity
        waitFor { score.findViewById<View>(R.id.analysis_layout).visibility == View.VISIBLE }
        // With no answers every figure, accuracy and time included, reads 0.
        assertEquals(listOf("0", "0", "0", "0", "0 sec"), scores(score))
    }
}
