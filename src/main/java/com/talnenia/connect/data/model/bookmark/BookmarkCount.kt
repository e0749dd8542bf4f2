package com.talnenia.connect.data.model.bookmark

data class BookmarkCount(
    val category: String = "",
    val count: Int = 0
)
