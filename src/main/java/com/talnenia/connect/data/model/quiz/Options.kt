package com.talnenia.connect.data.model.quiz

import java.io.Serializable

data class Options(
    val id: String = "",
    val value: String = "",
    val correct: Boolean = false
) : Serializable
