package com.talnenia.connect.data.model.analysis

data class SubtopicAnalysis(
    val subject: String = "",
    val responses: List<ChapterResponse> = listOf()
)

data class ChapterResponse(
    val chapter: String = "",
    val subtopic: List<SubtopicResponse> = listOf()
)

data class SubtopicResponse(
    val subtopic: String = "",
    val correct: Int = 0,
    val inCorrect: Int = 0,
    val marks: Int = 0,
    val responseTime: Int = 0
)
