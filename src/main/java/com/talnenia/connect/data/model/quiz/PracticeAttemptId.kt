package com.talnenia.connect.data.model.quiz

data class PracticeAttemptId(
    val attemptId: String = ""
)
