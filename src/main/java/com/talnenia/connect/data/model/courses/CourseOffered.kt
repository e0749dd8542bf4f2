package com.talnenia.connect.data.model.courses

data class CourseOffered(
    val id: String = "",
    val name: String = "",
    val logo: String = ""
)
