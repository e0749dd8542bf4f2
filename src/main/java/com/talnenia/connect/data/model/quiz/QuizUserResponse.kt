package com.talnenia.connect.data.model.quiz

/**
 * The local answer of one question: ques_status 0 unanswered, 1 answered, 2 marked for review.
 */
data class QuizUserResponse(
    var ques_id: String = "",
    var passage_id: String = "",
    var ques_status: Int = 0,
    var optionId: String = "",
    var optionValue: String = ""
)
