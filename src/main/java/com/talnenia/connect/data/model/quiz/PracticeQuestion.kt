package com.talnenia.connect.data.model.quiz

data class PracticeQuestion(
    val data: List<QuestionPractice> = listOf()
)
