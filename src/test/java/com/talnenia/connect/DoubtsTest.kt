/*
 * Tests the doubts tab end to end against the Backend server, then the row adapters on their own.
 * The first test opens the tab, waits for subject tabs and pages to load, bookmarks a doubt,
 * answers one with an image, asks a new one, and checks that a pause and resume reloads tabs and
 * lists. The second binds one view holder to two items in turn and checks that the second binding
 * keeps neither the first item's image nor its bookmark mark.
 */
package com.talnenia.connect

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.s
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.czone.connect.R
import com.ogaclejapan.smarttablayout.SmartTabLayout
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.doubts.Doubt
import com.talnenia.connect.data.model.doubts.Solution
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.ui.parent.doubts.DoubtsFragment
import com.talnenia.connect.ui.parent.doubts.DoubtsViewModel
import com.talnenia.connect.ui.parent.doubts.answerdoubt.AnswerDoubtActivity
import com.talnenia.connect.ui.parent.doubts.answerdoubt.SolutionAdapter
import com.talnenia.connect.ui.parent.doubts.answerdoubt.answersheet.AnswerSheetFragment
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter.DoubtsAdapter
import com.talnenia.connect.ui.parent.doubts.subjectdoubt.adapter.PersonalDoubtsAdapter
import com.talnenia.connect.utils.Constants
import com.talnenia.connect.utils.ImageHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DoubtsTest {
    @get:Rule
    val backend = BackendRule()

    @Test
    fun doubtsTabListsBookmarksAnswersAndAsksDoubts() {
        login()
        // The controller is kept so the activity can be paused and resumed at the end.
        val controller = Robolectric.buildActivity(ParentActivity::class.java).setup()
        val parent = controller.get()
        // Position 2 of the bottom navigation is the doubts tab.
        parent.findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(2)
        val doubts = parent.supportFragmentManager.fragments.filterIsInstance<DoubtsFragment>().single()
        val tabs = doubts.requireView().findViewById<SmartTabLayout>(R.id.viewpagertab)
        // Subject tabs arrive over HTTP, so the fourth tab is awaited before any title is read.
        waitFor { (tabs.getTabAt(3) as? TextView)?.text == "Chemistry" }
        assertEquals(listOf("MY DOUBTS", "ALL DOUBTS", "Physics"), (0..2).map { (tabs.getTabAt(it) as TextView).text })
        // Finds a page's list by its fragment's subjectId argument; the first two pages use MY
        // DOUBTS and all_doubts as that id.
        val page = { id: String ->
            doubts.childFragmentManager.fragments.single { it.arguments?.getString("subjectId") == id }.requireView()
                .findViewById<RecyclerView>(R.id.doubts_recycler)
        }
        // Expected rows per page in the seeded data; all counts must hold at the same time.
        val counts = mapOf("MY DOUBTS" to 2, "all_doubts" to 3, "s1" to 2, "s2" to 1)
        waitFor { counts.all { (id, n) -> page(id).adapter?.itemCount == n } }

        // The third all-doubts row is d3; its bookmark should reach the server with category
        // doubt.
        tap(page("all_doubts").item(2).findViewById(R.id.markBookmark))
        waitFor { backend.server.bookmarks.any { it.s("bookmarkId") == "d3" && it.s("category") == "doubt" } }

        tap(page("all_doubts").item(0))
        // Opening a row starts AnswerDoubtActivity for that doubt, with its one existing answer.
        val answer = start(parent) as AnswerDoubtActivity
        val answers = answer.findViewById<RecyclerView>(R.id.answers_recycler)
        waitFor { answers.adapter?.itemCount == 1 }
        assertEquals("Why is displacement a vector?", answer.findViewById<TextView>(R.id.doubt_title).text)
        tap(answer.findViewById(R.id.answer_doubt_ripple))
        waitFor { answer.supportFragmentManager.fragments.any { it is AnswerSheetFragment && it.view != null } }
        val sheet = answer.supportFragmentManager.fragments.filterIsInstance<AnswerSheetFragment>().single().requireView()
        // add_image starts a picker; pickImage answers it with a small file and returns the bytes
        // sent.
        tap(sheet.findViewById(R.id.add_image))
        val photo = pickImage(answer)
        // The upload finishes asynchronously; waiting for UploadedImage in Prefs keeps submit from
        // running before it.
        waitFor { Prefs.getString("UploadedImage", "").isNotEmpty() }
        sheet.findViewById<EditText>(R.id.answer_text).setText("It points from start to end.")
        tap(sheet.findViewById(R.id.submit_answer))
        waitFor { answers.adapter?.itemCount == 2 }
        assertEquals("2 Answers", answer.findViewById<TextView>(R.id.count_answers).text)
        // The new answer is the second solution of the first doubt in the server's db.
        val posted = backend.server.db.getAsJsonArray("doubts")[0].asJsonObject.getAsJsonArray("solutions")[1].asJsonObject
        assertEquals("It points from start to end.", posted.s("solution"))
        // The image url's last segment keys the uploaded bytes, which must equal the picked ones.
        assertArrayEquals(photo, backend.server.uploads.getValue(posted.s("image").substringAfterLast("/")))

        tap(doubts.requireView().findViewById(R.id.floating_action_button))
        val ask = start(parent)
        // Spinner position 1 picks the second subject, s2, as the assertion below expects.
        ask.findViewById<Spinner>(R.id.subject_spinner).setSelection(1)
        ask.findViewById<EditText>(R.id.title_edit).setText("What is a covalent bond?")
        ask.findViewById<EditText>(R.id.description_edit).setText("How is it unlike an ionic one?")
        tap(ask.findViewById(R.id.post_doubt))
        // Posting ends with the ask screen finishing; that is awaited before the toast and db are
        // read.
        waitFor { ask.isFinishing }
        assertEquals("Doubt posted", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.my_custom_toast).text)
        val asked = backend.server.db.getAsJsonArray("doubts").last().asJsonObject
        // The new doubt is last in the db and names the logged-in user u1 as askedBy.
        assertEquals(listOf("s2", "What is a covalent bond?", "u1"), listOf(asked.s("subjectId"), asked.s("title"), asked.s("askedBy")))

        // Pausing and resuming ParentActivity is what the test uses to make the tab reload its
        // tabs and lists.
        controller.pause().resume()
        // The tab strip is the SmartTabLayout's first child; titles are read from its children.
        val strip = tabs.getChildAt(0) as ViewGroup
        val titles = { (0 until strip.childCount).map { (strip.getChildAt(it) as TextView).text.toString() } }
        // MY DOUBTS now has 3 rows: the 2 seeded plus the one just asked.
        waitFor { titles() == listOf("MY DOUBTS", "ALL DOUBTS", "Physics", "Chemistry") && page("MY DOUBTS").adapter?.itemCount == 3 }
        // The reload flag is expected to be cleared once reloading is done.
        assertFalse(Constants.RELOAD_DOUBTS)
    }

    @Test
    fun recycledRowsDropThePreviousImageAndBookmark() {
        login()
        // A bare parent is enough for onCreateViewHolder to inflate rows.
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val images = GlobalContext.get().koin.get<ImageHelper>()
        // One solution with an image and one without, bound into the same holder as a recycled row
        // would be.
        val solutions = SolutionAdapter(listOf(Solution(image = "http://localhost/a.jpg"), Solution(image = null)), images) {}
        val answer = solutions.onCreateViewHolder(parent, 0)
        solutions.onBindViewHolder(answer, 0)
        solutions.onBindViewHolder(answer, 1)
        // The second bind must hide the image view the first one filled.
        assertEquals(View.GONE, answer.itemView.findViewById<View>(R.id.doubt_image).visibility)

        val doubts = listOf(Doubt(id = "d1", title = "One"), Doubt(id = "d2", title = "Two"))
        val model = GlobalContext.get().koin.get<DoubtsViewModel>()
        // Both doubt adapters get the same bookmark check.
        for (adapter in listOf(DoubtsAdapter(doubts, model, images) {}, PersonalDoubtsAdapter(doubts, model, images) {})) {
            // The cast lets the test call the adapter's typed bind methods with a plain
            // ViewHolder.
            @Suppress("UNCHECKED_CAST")
            val rows = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
            val row = rows.onCreateViewHolder(parent, 0)
            rows.onBindViewHolder(row, 0)
            // Bookmark row 0, then rebind the holder to row 1; the mark must not carry over.
            tap(row.itemView.findViewById(R.id.markBookmark))
            rows.onBindViewHolder(row, 1)
            assertNull(row.itemView.findViewById<ImageView>(R.id.markBookmark).drawable)
        }
    }

}
