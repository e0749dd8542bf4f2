package com.talnenia.connect.data.model.analysis

data class SubjectAnalysis(
    val subject: String = "",
    val marks: Int = 0,
    val correct: Int = 0,
    val incorrect: Int = 0,
    val unattempted: Int = 0,
    val time: Int = 0
)
