package com.talnenia.connect.data.model.quiz

data class Quiz(
    val id: String = "",
    val quizName: String = "",
    val quizStarts: String = "",
    val quizEnds: String = "",
    val quizDuration: String = "",
    val attempts: Int = 0,
    val instructions: List<String> = listOf(),
    val subjects: List<String> = listOf(),
    val questions: List<Question> = listOf()
)
