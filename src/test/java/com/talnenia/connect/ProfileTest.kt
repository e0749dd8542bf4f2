/*
 * Drives the parent profile screens under Robolectric against the backend that BackendRule sets
 * up: the profile tab of ParentActivity, AttendanceActivity and EditProfileActivity. Each test
 * first calls loginWithBatch, so the screens find a session and a current batch in Prefs before
 * any activity is built. Results are read back from views, from the Hawk "profile" entry the
 * screens write, and from the server's recorded uploads. Asynchronous loads are awaited with
 * waitFor before asserting, and navigation is checked through the shadow's queue of started
 * activities.
 */
package com.talnenia.connect

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.czone.connect.R
import com.orhanobut.hawk.Hawk
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.data.model.user.Profile
import com.talnenia.connect.data.repository.UserRepository
import com.talnenia.connect.ui.parent.ParentActivity
import com.talnenia.connect.ui.parent.profile.EditProfileActivity
import com.talnenia.connect.ui.parent.profile.ProfileFragment
import com.talnenia.connect.ui.parent.profile.attendance.AttendanceActivity
import com.talnenia.connect.ui.settings.SettingsActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinComponent
import org.koin.core.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ProfileTest : KoinComponent {
    /**
     * The rule sits on a public getter so JUnit applies it to each test; its server field is read
     * back by the photo-upload check.
     */
    @get:Rule
    val backend = BackendRule()

    @Test
    fun profileTabShowsProfileAndPerformanceAndOpensItsScreens() {
        loginWithBatch()
        val parent = Robolectric.buildActivity(ParentActivity::class.java).setup().get()
        // Index 3 selects the profile tab; the lookup below uses single(), so it fails unless
        // exactly one ProfileFragment is attached.
        parent.findViewById<AHBottomNavigation>(R.id.bottom_navigation).setCurrentItem(3)
        val profile = parent.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().requireView()
        val performance = profile.findViewById<RecyclerView>(R.id.performance_recycler)
        // The performance list fills asynchronously; waiting for two rows also makes sure item(1)
        // below exists.
        waitFor { performance.adapter?.itemCount == 2 }
        assertEquals("Riya Sharma", profile.findViewById<TextView>(R.id.profile_name).text)
        assertEquals("Morning Batch", profile.findViewById<TextView>(R.id.batch_name).text)
        // The city is not on this screen, so it is checked in the profile cached in Hawk under
        // "profile".
        assertEquals("Pune", Hawk.get<Profile>("profile").extras.city)
        assertEquals("Chemistry", performance.item(1).findViewById<TextView>(R.id.subjectName).text)
        // Each button is tapped in turn, and nextStartedActivity consumes the intent it queued, so
        // each check sees only the start caused by its own tap.
        for ((button, screen) in listOf(R.id.attendance to AttendanceActivity::class, R.id.edit_profile to EditProfileActivity::class, R.id.settings to SettingsActivity::class)) {
            tap(profile.findViewById(button))
            assertEquals(screen.java.name, shadowOf(parent).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun attendanceListsTheCurrentBatchsDaysAndClosesWhenThereAreNone() {
        loginWithBatch()
        val activity = Robolectric.buildActivity(AttendanceActivity::class.java).setup().get()
        val today = LocalDate.now()
        // A range from a week ago to today; the assertions expect six rows, with row 2 dated four
        // days ago and Absent, and row 3 Present.
        pickDate(activity, R.id.start_date, today.minusDays(7))
        pickDate(activity, R.id.end_date, today)
        tap(activity.findViewById(R.id.getAttendance))
        val list = activity.findViewById<RecyclerView>(R.id.my_attendance_recycler)
        waitFor { list.adapter?.itemCount == 6 }
        assertEquals(listOf(today.minusDays(4).toString(), "Absent"), listOf(R.id.date_text, R.id.attendance_status_text).map { list.item(2).findViewById<TextView>(it).text })
        assertEquals("Present", list.item(3).findViewById<TextView>(R.id.attendance_status_text).text)

        // For a range with no records, the screen is expected to show a toast and finish itself
        // instead of showing an empty list.
        pickDate(activity, R.id.start_date, LocalDate.of(2001, 1, 1))
        pickDate(activity, R.id.end_date, LocalDate.of(2001, 1, 31))
        tap(activity.findViewById(R.id.getAttendance))
        waitFor { activity.isFinishing }
        assertEquals("No attendance record", toast())
    }

    @Test
    fun editProfileChecksFieldsSavesThemAndAPickedPhoto() {
        loginWithBatch()
        // Seeds Hawk with the profile fetched through the Koin-provided repository, so the edit
        // screen opens with the server's values; blockingGet waits for the result.
        Hawk.put("profile", get<UserRepository>().getUserProfile().blockingGet())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = Robolectric.buildActivity(EditProfileActivity::class.java).setup().get()
        val city = activity.findViewById<EditText>(R.id.cityEditText)
        assertEquals("Riya Sharma", activity.findViewById<EditText>(R.id.fullNameEditText).text.toString())
        assertEquals("Pune", city.text.toString())
        // An empty city must be refused with a toast; the Mumbai save that follows is then awaited
        // in Hawk.
        city.setText("")
        tap(activity.findViewById(R.id.saveChanges))
        assertEquals("City cannot be empty", toast())
        city.setText("Mumbai")
        tap(activity.findViewById(R.id.saveChanges))
        waitFor { Hawk.get<Profile>("profile").extras.city == "Mumbai" }

        tap(activity.findViewById(R.id.editPic))
        val photo = pickImage(activity)
        // The avatar becomes non-empty once the upload ends; its last path segment is the key the
        // server stored the bytes under.
        waitFor { Hawk.get<Profile>("profile").extras.avatar.isNotEmpty() }
        assertArrayEquals(photo, backend.server.uploads.getValue(Hawk.get<Profile>("profile").extras.avatar.substringAfterLast("/")))
        // The photo save must keep the earlier city edit.
        assertEquals("Mumbai", Hawk.get<Profile>("profile").extras.city)
    }

    private fun pickDate(activity: Activity, field: Int, date: LocalDate) {
        tap(activity.findViewById(field))
        val dialog = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based while monthValue runs 1 to 12, so January is
        // passed as 0.
        dialog.updateDate(date.year, date.monthValue - 1, date.dayOfMonth)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work posted by the OK click, so the date is in the field
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Logs in and stores the batch as the batch dialog does. */
    private fun loginWithBatch() {
        // The screens read the current batch id and name from these Prefs keys; the profile tab
        // shows the name.
        login()
        Prefs.putString("current_batch_id", "b1")
        Prefs.putString("current_batch", "Morning Batch")
    }
}
