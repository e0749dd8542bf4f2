package com.talnenia.connect.data.model.courses

data class SubjectsPojo(
    val subjects: List<Subject> = listOf()
)
