package com.talnenia.connect.data.model.analysis

data class UploadResponse(
    val url: String = ""
)
