package com.talnenia.connect.data.model.user

data class Performance(
    val subject: String = "",
    val percentile: Int = 0
)
