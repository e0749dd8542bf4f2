package com.talnenia.connect.data.model.doubts

data class SingleDoubt(
    val subject: String = "",
    val title: String = "",
    val description: String = "",
    val image: String = "",
    val askedBy: AskedBy = AskedBy(),
    val solutions: List<Solution> = listOf()
)
