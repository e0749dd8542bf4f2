package com.talnenia.connect.data.model.analysis

data class EachChapter(
    var id: String = "",
    var correct: Int = 0,
    var inCorrect: Int = 0,
    var marks: Int = 0,
    var responseTime: Int = 0
)
