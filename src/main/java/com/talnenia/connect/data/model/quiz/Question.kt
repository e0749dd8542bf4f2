package com.talnenia.connect.data.model.quiz

import java.io.Serializable

/**
 * questions holds a passage's sub-questions: an empty list for a plain question.
 */
data class Question(
    val id: String = "",
    val questionType: String = "",
    val body: String = "",
    val options: List<Options> = listOf(),
    val questions: List<Question> = listOf()
) : Serializable
