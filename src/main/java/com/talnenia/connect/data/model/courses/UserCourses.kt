package com.talnenia.connect.data.model.courses

data class UserCourses(
    val courseOffered: List<CourseOffered> = listOf()
)
