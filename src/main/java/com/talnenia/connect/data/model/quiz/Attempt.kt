package com.talnenia.connect.data.model.quiz

data class Attempt(
    val id: String = "",
    val date: String = ""
)
