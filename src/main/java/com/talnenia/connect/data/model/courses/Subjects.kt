package com.talnenia.connect.data.model.courses

data class Subjects(
    var id: String = "",
    var name: String = ""
)
