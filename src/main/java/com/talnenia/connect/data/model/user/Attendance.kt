package com.talnenia.connect.data.model.user

data class Attendance(
    val date: String = "",
    val present: Boolean = false
)
