/*
 * Covers the quiz flow under Robolectric against BackendRule's server: listing quizzes per batch
 * in ParentActivity, opening InstructionsActivity, taking and finishing a quiz in QuizActivity,
 * and the ApplicationDao that keeps per-question status. startQuiz builds the chain from parent to
 * instructions to quiz and keeps the QuizActivity controller in the quiz field, so a test can
 * drive its lifecycle. The page, current and jump extensions find question pages by their fragment
 * argument "no", read the pager position and move through the status grid. Answers are checked on
 * the server's attempt record, in the DAO and in Hawk, and live stats are read back from a
 * Firebase Realtime Database.
 */
package com.talnenia.connect

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.czone.connect.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.quiz.QuizUserResponse
import com.talnenia.connect.persistance.dao.ApplicationDao
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.ui.parent.analysis.QuizAnalysisActivity
import com.talnenia.connect.ui.parent.archive.ArchiveAttemptListActivity
import com.talnenia.connect.ui.parent.instructions.InstructionsActivity
import com.talnenia.connect.ui.parent.instructions.quiz.QuizActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuizTest {
    @get:Rule
    val backend = BackendRule()

    /**
     * Consumes the next queued start, so two calls read two different starts; a null from an empty
     * queue fails at the non-null Intent return type.
     */
    private fun started(a: Activity): Intent = shadowOf(a).nextStartedActivity

    /**
     * Set by startQuiz; takesQuizAndFinishesIt uses it to pause, stop and resume the same
     * activity.
     */
    private lateinit var quiz: ActivityController<QuizActivity>

    @Test
    fun listsQuizzesOfTheChosenBatch() {
        login()
        val a = Robolectric.buildActivity(ParentActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.quizzes_recycler)
        // A lambda, so each call reads the first row again after the list reloads for another
        // batch.
        val name = { list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.quiz_name)?.text }
        waitFor { name() == "Weekly Test 1" }
        assertEquals("Morning Batch", a.findViewById<TextView>(R.id.current_batch).text)

        a.findViewById<TextView>(R.id.current_batch).performClick()
        // Clicking the batch name opens a dialog of batches; row 1 is b2, whose only quiz is the
        // one expected next.
        val batches = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.batches_recycler)
        waitFor { batches.findViewHolderForAdapterPosition(1) != null }
        batches.item(1).performClick()
        waitFor { name() == "Unit Test: Friction and Bonding" }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("b2", Prefs.getString("current_batch_id", ""))

        list.item(0).findViewById<TextView>(R.id.start_test).performClick()
        val start = started(a)
        assertEquals(InstructionsActivity::class.java.name, start.component!!.className)
        assertEquals("quiz2", start.getStringExtra("quiz_id"))
        // These extras are the ones the list passes to the instructions screen; startQuiz builds
        // the same keys by hand for quiz1.
        assertEquals(20L, start.getLongExtra("duration", 0))
        assertEquals(listOf("Answer every question.", "Numeric answers are whole numbers."), start.getStringArrayListExtra("quiz_ins"))
        assertEquals(listOf("Chemistry", "Physics"), start.getStringArrayListExtra("subject_list"))
        list.item(0).findViewById<TextView>(R.id.showAnalysis).performClick()
        val analysis = started(a)
        assertEquals(ArchiveAttemptListActivity::class.java.name, analysis.component!!.className)
        assertEquals("quiz2", analysis.getStringExtra("quiz_id"))
    }

    /** InstructionsActivity as QuizzesFragment opens it for quiz1, then the QuizActivity it starts, with its pages. */
    private fun startQuiz(): QuizActivity {
        login()
        val parent = Robolectric.buildActivity(ParentActivity::class.java).setup().get()
        // The parent screen must finish loading the profile before the instructions screen is
        // opened.
        waitFor { parent.findViewById<TextView>(R.id.profile_name).text == "Riya Sharma" }
        val extras = Intent(RuntimeEnvironment.getApplication(), InstructionsActivity::class.java).putExtra("quiz_id", "quiz1")
            .putExtra("quiz_ins", arrayListOf("Each right answer gives 4 marks.")).putExtra("subject_list", arrayListOf("Physics"))
            .putExtra("duration", 30L)
        val ins = Robolectric.buildActivity(InstructionsActivity::class.java, extras).setup().get()
        waitFor { ins.findViewById<TextView>(R.id.takeExam).text == "Start Test" }
        // The attempt exists on the server once the instructions load, and its id is kept in Prefs
        // under attempt_id.
        assertEquals(backend.server.attempts.single().id, Prefs.getString("attempt_id", ""))
        tap(ins.findViewById(R.id.takeExamRipple))
        // Built from the intent the instructions screen started, so it gets the extras that screen
        // passes on.
        quiz = Robolectric.buildActivity(QuizActivity::class.java, started(ins)).setup()
        val q = quiz.get()
        // Five pages; the test below relies on index 2 being numeric, index 3 a passage with
        // sub-questions q4x and q4y, and index 4 the last.
        waitFor { q.findViewById<ViewPager>(R.id.vpPager).adapter?.count == 5 }
        return q
    }

    /** The view of question page [i] (its fragment has argument "no" = i + 1). */
    private fun QuizActivity.page(i: Int): View {
        // Matched by the "no" argument instead of pager position, because a page's fragment may
        // not exist until the pager creates it; the lambda is re-run until its view exists.
        val fragment = { supportFragmentManager.fragments.firstOrNull { it.arguments?.getInt("no") == i + 1 } }
        waitFor { fragment()?.view != null }
        return fragment()!!.requireView()
    }

    private fun QuizActivity.current() = findViewById<ViewPager>(R.id.vpPager).currentItem

    /** Opens the status grid and taps a question number. */
    private fun QuizActivity.jump(i: Int) {
        // The filter menu item opens the status grid, where position i is question i.
        shadowOf(this).clickMenuItem(R.id.filter)
        val grid = { findViewById<RecyclerView>(R.id.number_que)?.findViewHolderForAdapterPosition(i) }
        waitFor { grid() != null }
        grid()!!.itemView.performClick()
        waitFor { current() == i }
    }

    @Test
    fun takesQuizAndFinishesIt() {
        val q = startQuiz()
        val attempt = backend.server.attempts.single()
        val timer = q.findViewById<TextView>(R.id.toolbar_title)
        val shown = timer.text.toString()
        // Leaving the screen and coming back doesn't stop the countdown.
        quiz.pause().stop().restart().resume()
        shadowOf(q.mainLooper).idleFor(Duration.ofSeconds(2))
        assertTrue("$shown ${timer.text}", shown.matches(Regex("\\d+ min:\\d+ sec")) && timer.text != shown)

        // After these two option taps, the Next tap must have saved q1 on the server as correct
        // and with DAO status 1.
        q.page(0).findViewById<View>(R.id.option1_click_web).performClick()
        q.page(0).findViewById<View>(R.id.option3_click_web).performClick()
        q.page(0).findViewById<View>(R.id.que_next).performClick()
        waitFor { q.current() == 1 }
        assertEquals(true, attempt.responses.getValue("q1").correct)
        assertEquals(1, q.applicationDao.queStatus("q1"))
        // Next again on an answered page moves on by one page only.
        q.page(1).findViewById<View>(R.id.que_prev).performClick()
        waitFor { q.current() == 0 }
        q.page(0).findViewById<View>(R.id.que_next).performClick()
        // A second of wall-clock time passes before the check, so a late extra page move would
        // show up as position 2.
        val settled = System.currentTimeMillis() + 1000
        waitFor { System.currentTimeMillis() > settled }
        assertEquals(1, q.current())

        // Save for review sets status 2 without a server response, as the key list checked later
        // shows.
        q.page(1).findViewById<View>(R.id.saveReview).performClick()
        assertEquals(2, q.applicationDao.queStatus("q2"))
        // The numeric page is timed only while it is shown.
        q.jump(2)
        q.jump(4)
        val away = System.currentTimeMillis() + 3000
        waitFor { System.currentTimeMillis() > away }
        q.jump(2)
        q.page(2).findViewById<EditText>(R.id.user_answer).setText("20")
        q.page(2).findViewById<View>(R.id.que_next).performClick()
        waitFor { q.current() == 3 && attempt.responses["q3"] != null }
        assertEquals(true, attempt.responses.getValue("q3").correct)
        assertTrue("${attempt.responses.getValue("q3").time}", attempt.responses.getValue("q3").time < 3)
        assertEquals(1, q.applicationDao.queStatus("q3"))
        // An option tap on the passage page saves sub-question q4x without a Next tap.
        q.page(3).findViewById<View>(R.id.q1option2_click_web).performClick()
        waitFor { attempt.responses["q4x"] != null }
        assertEquals(false, attempt.responses.getValue("q4x").correct)
        // Responses are kept in save order, and q2, only marked for review, is absent.
        assertEquals(listOf("q1", "q3", "q4x"), attempt.responses.keys.toList())
        // A passage page whose view is made again keeps its sub-question ids once.
        val passage = q.supportFragmentManager.fragments.single { it.arguments?.getInt("no") == 4 }
        // Detaching and attaching rebuilds the fragment's view; the Hawk list under "q4" must
        // still hold each sub-question id once.
        q.supportFragmentManager.beginTransaction().detach(passage).commitNow()
        q.supportFragmentManager.beginTransaction().attach(passage).commitNow()
        assertEquals(listOf("q4x", "q4y"), Hawk.get<List<String>>("q4"))

        shadowOf(q).clickMenuItem(R.id.finish)
        // Finishing from the menu needs the confirm button in the end-quiz dialog; after it, the
        // attempt is finished on the server and analysis opens.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_end_quiz_btn_finish).performClick()
        waitFor { shadowOf(q).peekNextStartedActivity() != null }
        assertEquals(true, attempt.finished)
        assertEquals(QuizAnalysisActivity::class.java.name, started(q).component!!.className)
    }

    /**
     * Reads the newest child under this user's entry for quiz1 through a single-value listener;
     * onCancelled leaves stats null.
     */
    private fun lastLiveStat(): DataSnapshot {
        var stats: DataSnapshot? = null
        FirebaseDatabase.getInstance("https://quiz-live-stats.firebaseio.com").reference.child("quizLiveStats").child("quiz1")
            .child("u1").orderByKey().limitToLast(1).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    stats = dataSnapshot
                }

                override fun onCancelled(databaseError: DatabaseError) {}
            })
        waitFor { stats != null }
        return stats!!.children.single()
    }

    @Test
    fun nextOnLastPageFinishesAttemptAndLiveStats() {
        val q = startQuiz()
        val attempt = backend.server.attempts.single()
        val start = lastLiveStat()
        // The entry written at quiz start, compared without its type field.
        assertEquals(mapOf("attemptId" to attempt.id, "finished" to false, "userName" to "Riya Sharma"), (start.value as Map<*, *>).filterKeys { it != "type" })

        q.jump(4)
        // Next on the last page must finish the attempt just as the menu does.
        q.page(4).findViewById<View>(R.id.que_next).performClick()
        waitFor { shadowOf(q).peekNextStartedActivity() != null }
        assertEquals(true, attempt.finished)
        assertEquals(QuizAnalysisActivity::class.java.name, started(q).component!!.className)
        val end = lastLiveStat()
        // The same key shows that the start entry is updated in place, not added again.
        assertEquals(start.key, end.key)
        assertEquals(listOf(true, "Riya Sharma"), listOf((end.value as Map<*, *>)["finished"], (end.value as Map<*, *>)["userName"]))
    }

    @Test
    fun daoKeepsStatusesByQuestion() {
        // Two DAO instances over one application context; the second sees the first's rows, so the
        // data outlives a single instance.
        val dao = ApplicationDao(RuntimeEnvironment.getApplication())
        listOf("q1", "q2", "q3").forEach { dao.insertUserResponse(QuizUserResponse(it)) }
        dao.updateUserResponse(QuizUserResponse("q1", ques_status = 1, optionId = "[q1a]"))
        dao.updateUserResponse(QuizUserResponse("q2", ques_status = 2, optionId = "null"))

        val restarted = ApplicationDao(RuntimeEnvironment.getApplication())
        // The unknown id q9 reads as 0, like q3, which was inserted but never updated.
        assertEquals(listOf(1, 2, 0, 0), listOf("q1", "q2", "q3", "q9").map(restarted::queStatus))
        assertEquals("[q1a]", restarted.getQuestionStatusById("q1")!!.optionId)
        // Deleting through one instance empties what the other instance reads.
        restarted.deleteAllData()
        assertNull(dao.getQuestionStatusById("q1"))
    }
}
