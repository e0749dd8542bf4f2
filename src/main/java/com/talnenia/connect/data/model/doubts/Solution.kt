package com.talnenia.connect.data.model.doubts

data class Solution(
    val solution: String = "",
    val image: String? = "",
    val answeredBy: AskedBy = AskedBy()
)
