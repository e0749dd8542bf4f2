/*
 * Tests the practice flow against the Backend server: courses and subject cards on the practice
 * tab, subtopics and the recently studied list, reference material, answering practice questions
 * and the analysis screen. Questions are answered through answer(), which waits for each new
 * question page in the activity's fragment container before tapping. Right and wrong counts live
 * in static Constants fields that the practice and analysis screens share, so the last test resets
 * the counts after changing them.
 */
package com.talnenia.connect

import android.content.Intent
import android.widget.ImageView
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.ui.parent.practice.PracticeActivity
import com.talnenia.connect.ui.parent.practice.PracticeAnalysisActivity
import com.talnenia.connect.ui.parent.practice.PracticeAnalyticsBottomSheetFragment
import com.talnenia.connect.ui.parent.practice.PracticeFragment
import com.talnenia.connect.ui.parent.practice.ReferenceMaterialActivity
import com.talnenia.connect.ui.parent.practice.SubtopicActivity
import com.talnenia.connect.ui.parent.practice.referencefragment.ContentFragment
import com.talnenia.connect.ui.parent.practice.referencefragment.ContentVideosFragment
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.cardlibrary.CardFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PracticeTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun practiceTabShowsCoursesSubjectsChaptersAndSubtopics() {
        login()
        val parent = Robolectric.buildActivity(ParentActivity::class.java).setup().get()
        // Position 1 of the bottom navigation is the practice tab.
        parent.findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(1)
        val cards = parent.findViewById<ViewPager>(R.id.viewPager)
        // One card per subject; the two cards arrive over HTTP, so they are awaited.
        waitFor { cards.adapter?.count == 2 }
        assertEquals(1, parent.findViewById<RecyclerView>(R.id.courses_recycler).adapter!!.itemCount)
        // The only course is expected to be stored as the current one.
        assertEquals("course1", Prefs.getString("current_course", ""))
        // The cards are CardFragments in PracticeFragment's child manager; the Physics one is
        // picked by its subject name.
        val physics = parent.supportFragmentManager.fragments.filterIsInstance<PracticeFragment>().single().childFragmentManager.fragments
            .filterIsInstance<CardFragment>().map { it.requireView() }.single { it.findViewById<TextView>(R.id.subject_name).text == "Physics" }
        val chapters = physics.findViewById<RecyclerView>(R.id.chapters_recycler)
        waitFor { chapters.adapter?.itemCount == 2 }
        // view_concepts on the first chapter starts the subtopic screen for it.
        tap(chapters.item(0).findViewById(R.id.view_concepts))
        val subtopics = start(parent).findViewById<RecyclerView>(R.id.subtopics_recycler)
        waitFor { subtopics.adapter?.itemCount == 2 }
        assertEquals("Projectile Motion", subtopics.item(1).findViewById<TextView>(R.id.chapter_name).text)
    }

    @Test
    fun viewConceptsKeepsTheTwoNewestNamesInRecentlyStudied() {
        login()
        // SubtopicActivity is opened directly for chapter c1.
        val intent = Intent().putExtra("chapterId", "c1")
        val subtopics = Robolectric.buildActivity(SubtopicActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.subtopics_recycler)
        // Seeds recently_studied in Hawk when given a list, taps view_concepts on the first
        // subtopic, and returns the stored list.
        val study = { before: List<String>? ->
            if (before != null) Hawk.put("recently_studied", before.toMutableList())
            tap(subtopics.item(0).findViewById(R.id.view_concepts))
            Hawk.get<List<String>>("recently_studied")
        }
        // The tapped name goes first and at most two names stay: [A] becomes [Motion in a Line,
        // A], and [A, B] drops B.
        assertEquals(listOf("Motion in a Line"), study(null))
        assertEquals(listOf("Motion in a Line", "A"), study(listOf("A")))
        assertEquals(listOf("Motion in a Line", "A"), study(listOf("A", "B")))
    }

    @Test
    fun referenceMaterialListsTheSubtopicsVideosAndContents() {
        login()
        // Opened for subtopic st1; its videos and contents load into two ListViews.
        val activity = Robolectric.buildActivity(ReferenceMaterialActivity::class.java, Intent().putExtra("subtopic", "st1")).setup().get()
        // Finds the ListView of the single fragment of the given class.
        val list = { c: Class<*> -> activity.supportFragmentManager.fragments.single(c::isInstance).requireView().findViewById<ListView>(R.id.content_list) }
        waitFor { list(ContentVideosFragment::class.java).adapter != null && list(ContentFragment::class.java).adapter != null }
        assertEquals("Speed and velocity", list(ContentVideosFragment::class.java).adapter.getItem(0))
        assertEquals(1, list(ContentFragment::class.java).adapter.count)
        // A content item reads as its title, a blank line, then its text.
        assertTrue((list(ContentFragment::class.java).adapter.getItem(0) as String).startsWith("Displacement\n\nDisplacement is"))
        // Clicking video 0 is expected to start an activity with that video's address as its data.
        list(ContentVideosFragment::class.java).performItemClick(null, 0, 0)
        assertEquals("https://video.example/st1-1", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun practiceMarksAnswersCountsThemAndFinishesIntoAnalysis() {
        login()
        // A Chapter practice on c1.
        val intent = Intent().putExtra("practice_topic_id", "c1").putExtra("practice_type", "Chapter")
        val controller = Robolectric.buildActivity(PracticeActivity::class.java, intent).setup()
        val practice = controller.get()
        // q1: the last right option (the third) is chosen; q2: the second, a wrong one.
        val q1 = answer(practice, null, R.id.option3_click_web)
        // A correct pick shows the green mark on that option.
        assertEquals(R.drawable.correct_green, shadowOf(q1.findViewById<ImageView>(R.id.correct_or_not3).drawable).createdFromResId)
        // A second tap on submit_answer after marking; answer() then waits for a different page,
        // so this tap is expected to move on.
        tap(q1.findViewById(R.id.submit_answer))
        val q2 = answer(practice, q1, R.id.option2_click_web)
        // A wrong pick is marked incorrect and the right option, the first, is shown in green.
        assertEquals(R.drawable.mark_incorrect, shadowOf(q2.findViewById<ImageView>(R.id.correct_or_not2).drawable).createdFromResId)
        assertEquals(R.drawable.correct_green, shadowOf(q2.findViewById<ImageView>(R.id.correct_or_not1).drawable).createdFromResId)
        // The server's single practice record is expected to show next at 2 after the two answers.
        assertEquals(2, backend.server.practices.values.single().next)
        // The shared static counters hold one right and one wrong answer.
        assertEquals(1 to 1, Constants.RIGHT_COUNT to Constants.INCORRECT_COUNT)

        // The filter menu item opens the analytics sheet; once its view exists it should read 1
        // correct, 1 incorrect, 2 attempted.
        shadowOf(practice).clickMenuItem(R.id.filter)
        waitFor { practice.supportFragmentManager.fragments.any { it is PracticeAnalyticsBottomSheetFragment && it.view != null } }
        val sheet = practice.supportFragmentManager.fragments.filterIsInstance<PracticeAnalyticsBottomSheetFragment>().single().requireView()
        assertEquals(listOf("1", "1", "2"), listOf(R.id.correct_count, R.id.incorrect_count, R.id.attempted_count).map { sheet.findViewById<TextView>(it).text.toString() })

        // Finishing goes through a confirmation dialog whose finish button ends the activity and
        // starts the analysis screen.
        shadowOf(practice).clickMenuItem(R.id.finish)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_end_quiz_btn_finish).performClick()
        assertTrue(practice.isFinishing)
        val analysis = start(practice)
        // The practice activity is destroyed before the analysis is read; 1 right of 2 gives 50.0.
        controller.pause().stop().destroy()
        assertEquals(listOf("1", "1", "50.0"), listOf(R.id.correct_count, R.id.incorrect_count, R.id.accuracy_).map { analysis.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun practiceAnalysisShowsZeroAccuracyWithNothingAnsweredAndFractionsInACommaLocale() {
        // Built with no practice run and counters at 0: accuracy reads 0 with nothing answered.
        val analysis = Robolectric.buildActivity(PracticeAnalysisActivity::class.java).setup().get()
        assertEquals(listOf("0", "0", "0"), listOf(R.id.correct_count, R.id.incorrect_count, R.id.accuracy_).map { analysis.findViewById<TextView>(it).text.toString() })

        val locale = Locale.getDefault()
        // Under Locale.GERMANY the default decimal separator is a comma; the expected dotted
        // strings check that the screen does not use it.
        Locale.setDefault(Locale.GERMANY)
        try {
            // 2 right of 3 gives 66.666…, expected as 66.67.
            Constants.RIGHT_COUNT = 2
            Constants.INCORRECT_COUNT = 1
            Constants.TIME_TAKEN = 10
            val comma = Robolectric.buildActivity(PracticeAnalysisActivity::class.java).setup().get()
            assertEquals(listOf("66.67", "3.34 sec"), listOf(R.id.accuracy_, R.id.total_time_taken).map { comma.findViewById<TextView>(it).text.toString() })
        } finally {
            Locale.setDefault(locale)
            Constants.RIGHT_COUNT = 0
            Constants.INCORRECT_COUNT = 0
        }
    }

    /** Waits for the question page after [previous], taps [option] and submits; returns the page. */
    private fun answer(practice: PracticeActivity, previous: View?, option: Int): View {
        // Compares by identity with the previous page's view, so it waits until the fragment is
        // replaced, not just present.
        waitFor { practice.supportFragmentManager.findFragmentById(R.id.fragment_container)?.view.let { it != null && it !== previous } }
        val page = practice.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.requireView()
        // Answered before the timer's first tick.
        tap(page.findViewById(option))
        // The caller checks the option's mark on the returned page.
        tap(page.findViewById(R.id.submit_answer))
        return page
    }

}
