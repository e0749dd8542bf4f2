package com.talnenia.connect.data.model.analysis

data class Chapters(
    val id: String = "",
    val name: String = ""
)
