/*
 * Lets the user pick a start and end date, requests the student's attendance for that range and
 * the stored batch, and lists the returned records. Both date pickers write into one shared
 * Calendar and print it into their own text view as yyyy-MM-dd. The fetch button later reads those
 * texts back, not the Calendar. Results and errors arrive through two LiveData streams on the
 * injected ProfileViewModel, and each of them hides the progress bar that was shown when the
 * request went out.
 */
package com.talnenia.connect.ui.parent.profile.attendance

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.czone.connect.R
import com.orhanobut.logger.Logger
import com.pixplicity.easyprefs.library.Prefs
import com.talnenia.connect.customviews.BoldTextView
import com.talnenia.connect.customviews.RegularTextView
import com.talnenia.connect.ui.parent.profile.ProfileViewModel
import com.talnenia.connect.utils.ToolbarHelper
import com.talnenia.connect.utils.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.koin.android.ext.android.inject

class AttendanceActivity : AppCompatActivity() {

    private lateinit var attendanceAdapter: AttendanceAdapter
    private val toolbarHelper: ToolbarHelper by inject()
    /**
     * Both pickers share this Calendar, so each dialog opens on whichever date was picked last,
     * start or end.
     */
    private val myCalendar = Calendar.getInstance()
    private val profileViewModel: ProfileViewModel by inject()
    private val utils: Utils by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance)
        toolbarHelper.setToolbarBackButton(this, "Attendance", false)


        val startDate =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                // The dialog's month index is zero-based, as is Calendar.MONTH, so it is stored
                // unchanged; the formatter prints months one-based, so index 2 shows as 03.
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                val startDateTextView = findViewById<RegularTextView>(R.id.start_date_text)
                updateStartDate(startDateTextView)
            }

        val endDate =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                myCalendar.set(Calendar.YEAR, year)
                myCalendar.set(Calendar.MONTH, monthOfYear)
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                val endDateTextView = findViewById<RegularTextView>(R.id.end_date_text)
                updateEndDate(endDateTextView)
            }
        val startDateView = findViewById<LinearLayout>(R.id.start_date)
        startDateView.setOnClickListener {
            // Each tap builds a new dialog seeded from the shared Calendar's current year, month
            // and day.
            DatePickerDialog(
                this,
                startDate,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }
        val endDateView = findViewById<LinearLayout>(R.id.end_date)
        endDateView.setOnClickListener {
            DatePickerDialog(
                this,
                endDate,
                myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        findViewById<RegularTextView>(R.id.getAttendance).setOnClickListener {


            // The request uses whatever the two text views hold, so it reflects only dates already
            // written into them by the pickers.
            val startDateText = findViewById<RegularTextView>(R.id.start_date_text).text.toString()
            val endDateText = findViewById<RegularTextView>(R.id.end_date_text).text.toString()
            // Falls back to an empty batch id when none has been stored under this key.
            val batchId = Prefs.getString("current_batch_id","")
            profileViewModel.getStudentAttendance(startDateText,endDateText,batchId)
            // Shown here, and hidden again only by the data or error observer below.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        }

        // A null value is ignored. An empty list shows a message and closes the screen without
        // hiding the progress bar.
        profileViewModel.attendanceDataUser().observe(this, Observer {
            it?.let {
                Logger.d(it)
                if (it.isNotEmpty()) {
                    // Only the first entry's attendance list is shown. Taps on rows do nothing
                    // because the callback is empty. The application context is passed for the
                    // colour lookups.
                    attendanceAdapter = AttendanceAdapter(it[0].attendance, this.applicationContext) {

                    }
                    // The layout manager and adapter are replaced on every emission, so a repeat
                    // fetch swaps in a fresh list.
                    findViewById<RecyclerView>(R.id.my_attendance_recycler).layoutManager =
                        LinearLayoutManager(this)
                    findViewById<RecyclerView>(R.id.my_attendance_recycler).adapter =
                        attendanceAdapter
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    findViewById<BoldTextView>(R.id.attendance_heading).visibility = View.VISIBLE
                } else {
                    utils.showMessage("No attendance record")
                    finish()
                }
            }
        })
        profileViewModel.profileError().observe(this, Observer {
            it?.let {
                // An error ends the loading state but keeps the screen open, so the user can pick
                // other dates and try again.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                utils.showMessage(it)
            }
        })
    }

    /**
     * Both date helpers format the same shared Calendar, so the text shows whatever date the
     * calling picker has just written.
     */
    private fun updateEndDate(textView: RegularTextView) {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textView.text = sdf.format(myCalendar.time)
    }

    private fun updateStartDate(textView: RegularTextView) {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        textView.text = sdf.format(myCalendar.time)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ties the ViewModel's cleanup to the end of this activity.
        profileViewModel.disposeElements()
    }
}
