package com.talnenia.connect.data.model.practice

import com.talnenia.connect.data.model.analysis.Chapters

data class SubtopicsData(
    val subTopics: List<Chapters> = listOf()
)
