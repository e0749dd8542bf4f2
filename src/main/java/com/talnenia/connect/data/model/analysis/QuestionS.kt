package com.talnenia.connect.data.model.analysis

import com.talnenia.connect.data.model.quiz.Options
import java.io.Serializable

/**
 * A question of a finished attempt with the user's responses; questions holds a passage's
 * sub-questions.
 */
data class QuestionS(
    val id: String = "",
    val questionType: String = "",
    val body: String = "",
    val options: List<Options> = listOf(),
    val solution: String = "",
    val responses: List<String> = listOf(),
    val attmptedAnswer: String = "",
    val marks: Int = 0,
    val responseTime: Int = 0,
    val isCorrect: Boolean = false,
    val questions: List<QuestionS> = listOf()
) : Serializable
