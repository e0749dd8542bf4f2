package com.talnenia.connect.data.model.doubts

data class AskedBy(
    val name: String = "",
    val avatar: String = ""
)
