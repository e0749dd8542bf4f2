/*
 * Lists attendance records, one row per entry, showing the date and a Present or Absent label
 * coloured with the app's correct or incorrect colour. The adapter passes its stored Context and
 * click callback down to each holder. The holder binds the record and reports it when the row is
 * tapped.
 */
package com.talnenia.connect.ui.parent.profile.attendance

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.czone.connect.R
import com.talnenia.connect.data.model.user.Attendance

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_attendance.view.*

class AttendanceAdapter(private val attendances: List<Attendance>, private val context: Context, private val onClick : (Attendance) -> Unit) :
    RecyclerView.Adapter<AttendanceAdapter.ViewHolder>() {

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bindData(attendances[position], context)


    override fun getItemCount() = attendances.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every holder shares the same callback, and the record it reports is fixed at bind time.
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_attendance, parent, false), onClick
        )
    }

    class ViewHolder(override val containerView: View, val onClick: (Attendance) -> Unit) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        fun bindData(attendance: Attendance, context: Context) {
            // The present flag picks the label and its colour.
            if (attendance.present) {
                containerView.attendance_status_text.text = "Present"
                containerView.attendance_status_text.setTextColor(ContextCompat.getColor(context,
                    R.color.correct_color
                ))
            } else {
                containerView.attendance_status_text.text = "Absent"
                containerView.attendance_status_text.setTextColor(ContextCompat.getColor(context,
                    R.color.incorrect_color
                ))
            }
            // The date string is shown exactly as the record holds it, with no parsing or
            // reformatting.
            containerView.date_text.text = attendance.date
            // Reassigned on every bind, so a recycled row reports the record it currently shows.
            containerView.setOnClickListener { onClick(attendance) }
        }

    }
}
