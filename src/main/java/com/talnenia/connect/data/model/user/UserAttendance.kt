package com.talnenia.connect.data.model.user

data class UserAttendance(
    val attendance: List<Attendance> = listOf()
)
