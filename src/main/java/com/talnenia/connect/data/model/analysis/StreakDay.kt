package com.talnenia.connect.data.model.analysis

data class StreakDay(
    val days: Int = 0
)
