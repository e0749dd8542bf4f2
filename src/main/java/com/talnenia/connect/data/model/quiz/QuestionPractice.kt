package com.talnenia.connect.data.model.quiz

import java.io.Serializable

data class QuestionPractice(
    val id: String = "",
    val body: String = "",
    val solution: String = "",
    val options: List<Options> = listOf()
) : Serializable
