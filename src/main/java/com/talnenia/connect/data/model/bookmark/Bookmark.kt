package com.talnenia.connect.data.model.bookmark

data class Bookmark(
    val bookmarkId: String = "",
    val category: String = "",
    val comments: String = ""
)
