package com.talnenia.connect.data.model.quiz

data class QuestionNumber(
    var questionId: String = ""
)
